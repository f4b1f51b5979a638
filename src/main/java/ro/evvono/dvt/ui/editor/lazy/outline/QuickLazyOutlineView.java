/*
 * Shows the active editor's elements as a filterable tree in a popup tied to one editor and its
 * project. The model and its provider are built on the first call to getModel or getLabelProvider
 * and share one provider. update clears the model cache and has the lazy tree run an UPDATE_VIEW
 * action with this view and the model. The title and message text come from the model's filter
 * state and the text in the "default-filter" field. Choosing an element selects its line in the
 * editor and closes the popup, and close always runs dispose, which drops the model, provider,
 * editor and actions.
 */
package ro.evvono.dvt.ui.editor.lazy.outline;

import antlr.collections.AST;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class QuickLazyOutlineView extends DVTQuickLazyView implements IRfFilterableTreeAccessor {

    private static final String TITLE = "Quick Outline";
    private static final String ID = "ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView";

    /**
     * Created by getModel on first request and released by dispose.
     */
    private LazyOutlineModel model;
    /**
     * Label and content provider for this view
     */
    protected AbstractLazyOutlineProvider provider;
    protected DVTEditor editor;

    protected IAction categorySelectAction;
    protected IAction lexicalSortingAction;
    protected IAction categorySortingAction;

    /**
     * Created once per view and bound to this instance.
     */
    private LazyOutlineTestUtils lazyTreeTestUtils = new LazyOutlineTestUtils(this);

    /**
     * Property change listener that refreshes the view when the outline preferences change.
     */
    protected IPropertyChangeListener propertyChangeListener = event -> {
        // Other property changes are ignored, so only the outline.prefs_changed key leads to a
        // rebuild.
        if (event.getProperty().equals("outline.prefs_changed")) {
            update();
        }
    };

    protected QuickLazyOutlineView(DVTEditor editor) {
        // The popup is parented on the active workbench window's shell, can be resized, shows a
        // title, and takes its project from the editor.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.RESIZE | SWT.TITLE, editor.getProject());
        this.editor = editor;

        // The provider exists here only if the superclass constructor already created it through
        // getModel or getLabelProvider; in that case it receives the editor.
        if (provider != null) {
            provider.setEditor(editor);
        }

        // Registers the text filter under the "default-filter" key, which getMessageText and the
        // tree search accessors below read back.
        setTextFilterMessage("default-filter", "Filter by: name");
    }

    @Override
    public void setCancelActionEnabled(final boolean enabled) {}

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
        // The class argument is not consulted, so every call returns the same model. If the
        // provider is missing, it is created first so that the model and the label provider share
        // it.
        if (model == null) {
            if (provider == null) {
                provider = createProvider();
            }
            model = new LazyOutlineModel(provider, this);
        }
        return model;
    }

    @Override
    public LazyTreeIteratorType getIteratorType() {
        return LazyTreeIteratorType.QUICK_LAZY_OUTLINE;
    }

    @Override
    public Objection getObjection() {
        return Objection.QUICK_OUTLINE;
    }

    @Override
    public LazyOutlineTestUtils getLazyTreeTestUtils() {
        return lazyTreeTestUtils;
    }

    @Override
    public boolean supportsDecorations() {
        return true;
    }

    @Override
    public void setInput(Object information) {
        try {
            // When this check on the project returns false, the method returns without setting the
            // title or filling the tree. The information argument is never read, and any exception
            // is logged instead of thrown.
            if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
                return;
            }

            getShell().setText(getTitle());
            setTitleText(getTitle());
            update();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public String getMessageText() {
        // With filter text present, the search-specific flags are checked; without it, the general
        // ones are. In each branch preference filtering outranks content filtering. For example,
        // typed text with no preference-filtered match but a content-filtered one gives
        // GUI_FILTERED, and an empty filter with nothing filtered gives NO_DATA.
        if (!getTextFilterObject("default-filter").getTextFilterText().isEmpty()) {
            if (model.hasSearchedElementPreferenceFiltered()) {
                return LazyTreeMessageCompositeType.OUTLINE_ELEMENT_FILTERED.getMessage();
            } else {
                if (model.hasSearchedElementContentFiltered()) {
                    return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
                } else {
                    return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
                }
            }
        } else {
            if (model.hasPreferenceFilteredElements()) {
                return LazyTreeMessageCompositeType.OUTLINE_ELEMENT_FILTERED.getMessage();
            } else {
                if (model.hasContentFilteredElements()) {
                    return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
                } else {
                    return LazyTreeMessageCompositeType.NO_DATA.getMessage();
                }
            }
        }
    }

    @Override
    protected String getTitle() {
        IDVTModel model = getModel(IDVTModel.class);

        // A model that is not an ILazyOutlineModel gives an empty title.
        if (!(model instanceof ILazyOutlineModel)) {
            return "";
        }

        final ILazyOutlineModel outlineModel = (ILazyOutlineModel) model;

        final boolean hasGUIFilters = outlineModel.hasContentFilteredElements() || outlineModel.hasPreferenceFilteredElements();

        // For example, a project named core with content-filtered elements gives "*Quick Outline
        // [core]". Without filters the star is dropped, and without a project the bracketed name
        // is dropped.
        return (hasGUIFilters ? "*" : "") + TITLE + (project != null ? " [" + project.getName() + "]" : "");
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider() {
        if (provider == null) {
            provider = createProvider();
        }
        return provider.getLabelProvider();
    }

    @Override
    protected void gotoSelectedElement() {
        // Nothing happens without a project or a selected path.
        if (project == null) {
            return;
        }
        TreePath selectedPath = getSelectedPath();
        if (selectedPath == null) {
            return;
        }
        goToElement(selectedPath);
    }

    @Override
    protected void goToElement(TreePath selection) {
        try {
            Object element = selection.getElement();
            if (element == null) {
                return;
            }

            int line = -1;

            // Only definition elements and wrappers holding an AST node carry a line. Any other
            // element returns without moving the editor, so line is never used while still -1.
            if (element instanceof IRfDefElement) {
                line = ((IRfDefElement) element).getStartLine();
            } else if (element instanceof IDVTElementWrapper) {

                if (((IDVTElementWrapper) element).getRfElement() instanceof AST) {
                    line = ((AST) ((IDVTElementWrapper) element).getRfElement()).getLine();
                } else {
                    return;
                }
            } else {
                return;
            }

            line = line == 0 ? 0 : line - 1;
            IDocument document = editor.getDocument();
            if (document == null) {
                return;
            }

            // Selects the whole target line, then closes the popup, which also disposes it. A line
            // outside the document makes getLineOffset throw BadLocationException, which is
            // logged.
            editor.selectAndReveal(document.getLineOffset(line), document.getLineLength(line));
            close();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void update(boolean doPostUpdateJobs) {
        update();
    }

    @Override
    public void update() {
        // The cache is cleared before the tree action so the rebuilt tree reads fresh model data.
        model.clearCache();
        getLazyTree().doAction(//
                LazyTreeAction.UPDATE_VIEW, //
                new LazyTreeUpdateViewActionArguments(//
                        this, //
                        getModel(IModel.class), //
                        false, //
                        true, //
                        true, //
                        getObjection()));
    }

    @Override
    protected String getId() {
        return ID;
    }

    public Comparator<TreePath> getComparator() {
        // Returns null until getModel has created the model.
        if (model == null) {
            return null;
        }
        return model.getComparator();
    }

    @Override
    protected void fillDialogMenu(IMenuManager dialogMenu) {
        super.fillDialogMenu(dialogMenu);

        // The actions are created just before being added, so createLanguageSpecificActions must
        // assign all three action fields. The category filter action goes under "Filters", and the
        // lexical and category sorters go under "Sorters".
        createLanguageSpecificActions();

        dialogMenu.add(new Separator("Filters"));
        dialogMenu.add(categorySelectAction);

        dialogMenu.add(new Separator("Sorters"));

        dialogMenu.add(lexicalSortingAction);
        dialogMenu.add(categorySortingAction);
    }

    @Override
    public boolean close() {
        // The superclass close result is returned after dispose has run, whatever that result is.
        boolean val = super.close();
        dispose();
        return val;
    }

    @Override
    public void dispose() {
        // The model is cleaned while still referenced, then every field is nulled before the
        // superclass releases its own resources.
        if (model != null) {
            model.clean();
        }

        model = null;
        provider = null;
        editor = null;
        categorySelectAction = null;
        categorySortingAction = null;
        lexicalSortingAction = null;
        propertyChangeListener = null;

        super.dispose();
    }

    /**
     * Creates the filter and sorting actions added to the dialog menu.
     */
    protected abstract void createLanguageSpecificActions();

    /**
     * @return a bound implementation of {@link AbstractLazyOutlineProvider}
     */
    protected abstract AbstractLazyOutlineProvider createProvider();

    @Override
    public ILabelProvider getTreeLabelProvider() {
        return getLabelProvider();
    }

    /**
     * The search segment, strictness and port accessors all read the "default-filter" field
     * registered in the constructor.
     */
    @Override
    public StringMatcher[] getTreeSearchSegments() {
        return getSearchSegments("default-filter");
    }

    @Override
    public boolean[] getTreeSearchStrictness() {
        return getSearchStrictness("default-filter");
    }

    @Override
    public String getTreeSearchPort() {
        return getSearchPort("default-filter");
    }

    @Override
    public List<String> getMemberNames(IDVTElementWrapper node) {
        // No member names are provided for filtering
        return null;
    }

    @Override
    public boolean isFiltered() {
        // Reports only content filtering; preference-filtered elements do not count here, although
        // they do count for the title star.
        return model.hasContentFilteredElements();
    }

    @Override
    public UpdateJob getUpdateJob() {
        // This view has no update job to report.
        return null;
    }
}
