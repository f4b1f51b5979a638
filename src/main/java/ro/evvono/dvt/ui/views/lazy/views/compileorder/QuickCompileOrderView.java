/*
 * A resizable, titled dialog that shows one project's compile order as a lazy tree. It is backed
 * by a single CompileOrderModel built in the constructor and returned for every model key.
 * setInput sets the titles and info text and then calls update. If the active editor is a DVT
 * editor whose file has a contributor, update reveals that file in the tree; otherwise it
 * refreshes the whole tree. The "default-filter" text filter drives searching:
 * stringMatcherUpdated pushes it into the tree and starts a search, and getMessageText picks the
 * empty-tree message from the filter text and the model's filtered state.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Quick Compile Order view.
 * 
 */
public class QuickCompileOrderView extends DVTQuickLazyView implements IRfFilterableTreeAccessor {

	public static final String ID = "ro.evvono.dvt.ui.views.QuickCompileOrderView";
	public static final String TITLE = "Quick Compile Order";
	private static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: file name (use / for hierarchy)";
	private static final String INFO_TEXT = "Search patterns may contain: * = any string, ? = any character.";


	// stores a reference to the label provider used to populate the lazy tree
	DVTLabelProviderProxy<ICompileOrderViewContributor> labelProvider = new DVTLabelProviderProxy<ICompileOrderViewContributor>(
			ICompileOrderViewContributor.class, "default-tree");

	/**
	 * Read by getTitle to add the "*" prefix and reported by isFiltered.
	 */
	private boolean hasGUIFilteredElements;
	private CompileOrderModel quickCompileOrderModel;
	private final CompileOrderTestUtils lazyTreeTestUtils = new CompileOrderTestUtils(this);

	/**
	 * Constructs and opens a small dialog that displays the compile order in a
	 * lazy tree view. This constructor should be used when a project is also
	 * available.
	 */
	public QuickCompileOrderView(Shell parent, IProject project) {
		// The dialog gets a title bar and can be resized; the project is stored by the superclass
		// and read here as the project field.
		super(parent, SWT.RESIZE | SWT.TITLE, project);
		// The model is built with getLabelProvider rather than the field, so it gets a provider
		// even if the field was still null.
		quickCompileOrderModel = new CompileOrderModel(getLabelProvider(), project, this, false);
		// set default text filter message (gray border, helper text)
		setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
	}

	@Override
	protected String getTitle() {
		// For a project named core with GUI-filtered elements, this gives "*Quick Compile Order
		// [core]"; with no project the bracket part is dropped.
		return new StringBuilder().append(hasGUIFilteredElements ? "*" : "")
				.append(TITLE)
				.append((project != null) ? new StringBuilder().append(" [").append(project.getName()).append("]").toString() : "")
				.toString();
	}

	/**
	 * Getter for labelProvider.
	 * 
	 */
	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		// The field initializer has not yet run if this is called during superclass construction,
		// so a missing proxy is created here.
		if (labelProvider == null) {
			labelProvider = new DVTLabelProviderProxy<ICompileOrderViewContributor>(ICompileOrderViewContributor.class, "default-tree");
		}
		return labelProvider;
	}

	@Override
	protected String getId() {
		return ID;
	}

	@Override
	public void update() {

		try {
			IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();

			// General Update, the case where you can not find editor path
			if (!(editor instanceof DVTEditor)) {
				// A null editor also lands here, because instanceof is false for null.
				getLazyTree().doAction(
						LazyTreeAction.UPDATE_VIEW,
						new LazyTreeUpdateViewActionArguments(this, quickCompileOrderModel, true, false, false,
								Objection.QUICK_COMPILEORDER));
			} else {

				IFile fileCurrent = ((DVTEditor) editor).getCurrentFile();

				// Get all language analyzer mapped to the specified file.
                List<? extends IDVTFileInstance> fileInstances = RfMixedLangManager.getInstance().getFileInstances(
                        project, DVTFileUtils.getInstance().resource2parser(fileCurrent));

				// In case there are no language analyzers associated with that file.
				if (fileInstances == null || fileInstances.isEmpty()) {
					getLazyTree().doAction(
							LazyTreeAction.UPDATE_VIEW,
							new LazyTreeUpdateViewActionArguments(this, quickCompileOrderModel, true, false, false,
									Objection.QUICK_COMPILEORDER));
					return;
				}

				// When the file maps to several instances, only the first is used to pick the
				// contributor and the path.
				IDVTFileInstance fileInstance = fileInstances.get(0);

				ICompileOrderViewContributor viewContributor = getViewContributor(fileInstance);
				if (viewContributor == null) {
					getLazyTree().doAction(
							LazyTreeAction.UPDATE_VIEW,
							new LazyTreeUpdateViewActionArguments(this, quickCompileOrderModel, true, false, false,
									Objection.QUICK_COMPILEORDER));
					return;
				}
				// The nature count is passed so that the path matches how the tree groups files
				// when a project has several DVT natures.
				TreePath treePathCurrentFile = viewContributor.getTreePath(fileInstance, ViewsUtils.hasMoreThanOneDVTNature(project));
				// The current file is revealed in the existing tree instead of rebuilding it.
				getLazyTree().doAction(LazyTreeAction.REVEAL_IN_VIEW, new LazyTreeRevealInViewActionArguments(treePathCurrentFile, false, Objection.QUICK_COMPILEORDER));
			}
		} catch (Exception e) {
			// Failures are only logged, so the dialog keeps whatever content it already had.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Looks up the contributor by file instance, for use by update.
	 */
	private ICompileOrderViewContributor getViewContributor(IDVTFileInstance fileInstance) {
		return DVTViewContributors.getInstance().getViewContributor(fileInstance, ICompileOrderViewContributor.class);
	}

	@Override
	protected void gotoSelectedElement() {

		// Without a project there is nothing to navigate in, so selection is ignored.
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
	protected void goToElement(TreePath selectedPath) {
		// Callers must pass a non-null path; gotoSelectedElement checks for null first.
		Object selectedElement = selectedPath.getElement();

		if (!(selectedElement instanceof IDVTElementWrapper)) {
			return;
		}

		IDVTElementWrapper selectedWrapper = (IDVTElementWrapper) selectedElement;

		ICompileOrderViewContributor contrib = DVTViewContributors.getInstance().getViewContributor(selectedWrapper,
				ICompileOrderViewContributor.class);
		// With no contributor nothing opens, but the close rule below still applies.
		if (contrib != null) {
			contrib.gotoElement(project, selectedWrapper);
		}

		Object element = selectedWrapper.getRfElement();

		// The dialog stays open for language elements and plain strings and closes for any other
		// wrapped element.
		if (!(element instanceof DVTLanguageElement) && !(element instanceof String)) {
			this.close();
		}
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelKey) {
		// The key is ignored; every request gets the same compile-order model.
		return quickCompileOrderModel;
	}

	@Override
	public Objection getObjection() {
		return Objection.QUICK_COMPILEORDER;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.QUICK_COMPILE_ORDER;
	}

	@Override
	public CompileOrderTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	@Override
	public void selectionChanged() {

	}

	@Override
	public void setInput(Object information) {
		try {
			// If this plugin check on the project returns false, the title, info text and tree are
			// left unchanged.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}

			// The title is computed twice, once for the shell and once for the dialog's title
			// area, so the "*" and project parts stay in step.
			getShell().setText(getTitle());
			setTitleText(getTitle());

			setInfoText(INFO_TEXT);
			// update runs last, after the texts are set, so the reveal or refresh happens with the
			// dialog already labelled.
			update();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// The search bar is refreshed from the current filter first, so the search uses the latest
		// pattern.
		getLazyTree().setSearchBar(getTextFilterObject("default-filter"));
		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, getObjection()));
	}

	@Override
	public String getMessageText() {
		IDVTModel model = getModel(IModel.class);

		if (model instanceof CompileOrderModel) {
			// If filter text is present, the message is GUI_FILTERED when a searched element was
			// filtered and NO_MATCHES_FOUND otherwise. With empty text, it is GUI_FILTERED when
			// elements are GUI-filtered and NO_DATA otherwise.
			if (!getTextFilterObject("default-filter").getTextFilterText().isEmpty()) {
				if (((CompileOrderModel) model).hasSearchedElementFiltered()) {
					return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
			} else {
				if (((CompileOrderModel) model).hasGUIFilteredElements()) {
					return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_DATA.getMessage();
				}
			}
		}
		// Reached only if the model is not a CompileOrderModel, which includes a null model.
		return "Select a DVT Project or file.";
	}

	@Override
	public boolean supportsDecorations() {

		return true;
	}

	public List<IDVTElementWrapper> getCompiledFiles() {
		// Returns an empty, unmodifiable list instead of null when there is no model.
		if (quickCompileOrderModel == null) {
			return Collections.emptyList();
		}
		return quickCompileOrderModel.getCompiledFiles();
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return labelProvider;
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// Uses the same "default-filter" id that the constructor and getMessageText use, so search
		// and messages follow one filter.
		return getSearchSegments("default-filter");
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		return getSearchStrictness("default-filter");
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public boolean isFiltered() {
		return hasGUIFilteredElements;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

}
