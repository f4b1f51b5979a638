/*
 * Shows, in a table, the members of the element selected in the owning TypesView tree, with an
 * info label, a content-filter indicator and a text filter above it. update reads the tree
 * selection and search text and calls updatePortsUsingTreePath. That method wraps the selected
 * element, builds the bold/promote matcher, picks a label provider and hands off to
 * showFilteredPorts. showFilteredPorts asks RfMixedLangManager for the filtered members, sorts
 * them, substitutes placeholder rows when the list is empty, and sets the table input. The
 * selection state fields are shared by these methods, and cleanView resets all of them; text
 * filter changes replay showFilteredPorts for lastSelectedPath.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTMembersViewContentProvider;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.SortKind;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.comparators.PromoteComparator;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.CompositeComparator;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Shows the members of the element selected in the {@link TypesView} tree.
 * <p>
 * The members can be filtered by a text filter.
 */
@SuppressWarnings ("restriction")
public class TypesMembersView extends TypesMembersViewCommon {

    // Null until customCreatePartControl runs; showFilteredPorts, getTable and testGetMembers use
    // it without a null check, so they need the part control to exist.
    private TableViewer table;

    // Initial table label provider, used until the first selection picks a provider through
    // getCurrentTableLabelProvider.
    private IMembersLabelProvider defaultLabelProvider = new DVTRfLabelProvider();
    // Replaced on each new selection, and also on every getCurrentTableLabelProvider call, which
    // writes this field as a side effect.
    private IMembersLabelProvider tableLabelProvider;

    // Owning tree view, never null after construction; supplies the project, the tree selection,
    // the element label provider and the workbench site.
    private TypesView lazyView;

    /**
     * Selected wrapper in the tree on which the table input is based
     */
    private IDVTElementWrapper selectedWrapperPath;
    /** The String matcher to pull to TOP the elements which match this matcher */
    private StringMatcher memberToPromote;
    /** The value extracted from {@link #selectedWrapperPath} */
    private IRfNamedElement selectedElement;
    /** The label to say about the selected tree element the number of member ports */
    private Label infoLabel;
    // Null until the first setSortKind call; in that case showFilteredPorts adds only the promote
    // comparator, if any.
    private SortKind sortKind;

    // Enabled state signals that content filters hid elements; on Eclipse 4.19+ its image is also
    // swapped between the two icons below.
    private Label contentFiltersLabel;

    private Image contentFiltersEnabledIcon = DVTImages.imageCache
            .getImage(DVTImages.GUI_FILTERS_ICON_MINI);
    private Image contentFiltersDisabledIcon = DVTImages.imageCache
            .getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);
    // Only update ORs this flag, so it stays true across updates until cleanView resets it to
    // false.
    private boolean hasGUIFilteredElements;

    // Path last passed to showFilteredPorts; a repeat of the same path is skipped, and a text
    // filter change re-shows this path.
    private TreePath lastSelectedPath;

    // Fails fast because almost every method dereferences lazyView.
    public TypesMembersView(TypesView provider) {
        if (provider == null) {
            throw new IllegalArgumentException(
                    TypesMembersView.class.getName()
                            + " requires non-null "
                            + TypesView.class.getName());
        }

        lazyView = provider;
    }

    public Objection getObjection() {
        return Objection.TYPES_MEMBERS_VIEW;
    }

    @Override
    public Control getControlToColorBg() {
        return null;
    }

    @Override
    public Control getControlToColorFg() {
        return null;
    }

    /**
     * Clean in full old data if necessary: null selected objects and reset label.
     */
    @Override
    public void clean() {
        cleanView(true);
    }

    @Override
    public void refreshSelection(IResource resource) {
        // not implemented
    }

    @Override
    public TreeViewContentProvider getExpandableContentProvider() {
        return null;
    }

    /**
     * Opens the selected member.
     */
    @Override
    public void gotoSelectedElement(String treeId) {
        // Null unless exactly one table row is selected and that row is an IDVTElementWrapper, so
        // nothing happens for empty or placeholder selections.
        IDVTElementWrapper wrapper = getSelectedWrapper(null);

        if (wrapper == null) {
            return;
        }

        // Tell the manager which element owns the member
        wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MEMBER_PARENT_WRAPPER, selectedElement);

        // Opens the member within the TypesView project; selectedElement may be null here when the
        // tree selection was not a named element or was a dummy element.
        RfMixedLangManager.getInstance().gotoSelectedMember(lazyView.getProject(), wrapper);
    }

    /**
     * 
     * @param treeId
     *            not used, only one view allowed in structure
     */
    @Override
    public IDVTElementWrapper getSelectedWrapper(String treeId) {
        // getSelection returns null when the table is missing or disposed, and that case is
        // handled by the null check that follows.
        StructuredSelection selection = (StructuredSelection) getSelection(treeId);
        if (selection == null || selection.size() != 1) {
            return null;
        }

        Object elem = selection.getFirstElement();
        if (!(elem instanceof IDVTElementWrapper)) {
            return null;
        }
        return (IDVTElementWrapper) elem;
    }

    @Override
    public ISelection getSelection(String treeId) {
        return getSelection();
    }

    @Override
    public ISelection getSelection() {
        // Guards against calls before the table is created or after its widget was disposed.
        if (table != null && (table.getControl() != null && !table.getControl().isDisposed())) {
            return (table.getSelection());
        }
        return null;
    }

    /**
     * If {@link StringMatcher} filter was updated.
     */
    @Override
    public void stringMatcherUpdated(String textFilterId) {
        // Rebuilds the list for the last shown tree path with the new text filter, without
        // re-reading the tree selection.
        showFilteredPorts(lastSelectedPath);
    }

    @Override
    public Tree getTree(String treeId) {
        return null;
    }

    @Override
    public Object getTreeRootElement(String treeId) {
        return null;
    }

    public Control getControl() {
        // Null before customCreatePartControl has built the table.
        if (table == null) {
            return null;
        }
        return table.getControl();
    }

    public boolean isFocused() {
        if (getControl() == null) {
            return false;
        } else {
            return getControl().isFocusControl();
        }
    }

    public Label getContentFilteredIndication() {
        return contentFiltersLabel;
    }

    public Label getInfoLabel() {
        return infoLabel;
    }

    public List<?> testGetMembers() {
        // Unwraps the current table input, skipping rows that are not wrappers or whose element is
        // not an IRfNamedElement, so placeholder rows are left out of the result.
        List<?> input = (List<?>) table.getInput();

        List<IRfNamedElement> ports = new ArrayList<IRfNamedElement>();
        for (Object obj : input) {
            if (!(obj instanceof IDVTElementWrapper)) {
                continue;
            }

            Object elem = ((IDVTElementWrapper) obj).getRfElement();
            if (!(elem instanceof IRfNamedElement)) {
                continue;
            }

            ports.add((IRfNamedElement) elem);
        }

        return ports;
    }

    @Override
    public void update(final BuildEvents updateEvent) {
        TypesView typesView = lazyView;
        if (typesView == null) {
            return;
        }

        // The current lazy tree selection; when it equals lastSelectedPath,
        // updatePortsUsingTreePath does no rebuild.
        TreePath element = typesView.getLazyTree().getSelection();

        updatePortsUsingTreePath(element, typesView.getTreeSearchPort());

        // Update the content filters indicator
        IDVTModel model = typesView.getModel(TypesModel.class);
        if (!(model instanceof TypesModel)) {
            return;
        }

        // Sticky OR: once any update sees GUI-filtered elements, the indicator stays on until
        // cleanView.
        hasGUIFilteredElements =
                hasGUIFilteredElements || ((TypesModel) model).hasGUIFilteredElements();

        // update indicator icon
        if (EclipseUtils.isAtLeastEclipse419()) {
            // Only 4.19+ swaps the icon; older releases show the state through setEnabled alone.
            contentFiltersLabel.setImage(DVTImages.imageCache
                    .getImage((hasGUIFilteredElements)
                            ? DVTImages.GUI_FILTERS_ICON_MINI : DVTImages.GUI_FILTERS_ICON_MINI_DISABLED));
        }

        contentFiltersLabel.setEnabled(hasGUIFilteredElements);
    }

    @Override
    public void setFocus() {
        Control control = getControl();
        if (control != null) {
            control.setFocus();
        }
    }

    @Override
    public void dispose() {
        // Detaches from the view manager, the inspect selection listener and the preference store
        // before the superclass disposes the part.
        DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);
        fDataContainer = null;

        removeSelectionChangedListener(InspectViewSelectionListener.getInstance());
        DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);
        DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
        super.dispose();
    }

    /**
     * 
     * @param showEmptyMessage
     *            when TRUE shows "Select an element in the ..." message, otherwise leaves the
     *            table empty
     */
    public void cleanView(boolean showEmptyMessage) {
        // Drops every piece of selection state, so the next updatePortsUsingTreePath cannot be
        // skipped as a same-path repeat.
        selectedWrapperPath = null;
        selectedElement = null;
        lastSelectedPath = null;
        memberToPromote = null;
        if (tableLabelProvider != null) {
            // memberToPromote is null at this point, so this turns bolding off.
            tableLabelProvider.setBoldMatcher(memberToPromote);
        }

        hasGUIFilteredElements = false;

        if ((contentFiltersLabel != null) && !contentFiltersLabel.isDisposed()) {
            contentFiltersLabel.setEnabled(hasGUIFilteredElements);
        }

        if (infoLabel != null && !infoLabel.isDisposed()) {
            infoLabel.setText("");
        }

        // The labels above are reset even when the table does not exist yet; only the table input
        // needs it.
        if (table == null || (table.getControl() == null || table.getControl().isDisposed())) {
            return;
        }

        // An active text filter takes precedence: NO_MATCHES_FOUND replaces both the help message
        // and the empty list.
        boolean noMatchesFound = isFiltered();

        List<IDVTElementWrapper> elements = getHelpMsg();
        if (!showEmptyMessage) {
            elements = new ArrayList<IDVTElementWrapper>();
        }

        if (noMatchesFound) {
            elements = NO_MATCHES_FOUND;
        }

        if (table != null && (table.getControl() != null && !table.getControl().isDisposed())) {
            table.setInput(elements);
            table.setSelection(null);
        }
    }

    @Override
    public void customCreatePartControl(Composite parent) {
        // Create a information label at the top
        Composite labelComposite = new Composite(parent, SWT.NONE);
        // Two columns: the filter indicator icon, then the info label, which grabs the remaining
        // width.
        GridLayout labelLayout = new GridLayout(2, false);
        labelComposite.setLayout(labelLayout);
        GridData labelGridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        labelComposite.setLayoutData(labelGridData);

        contentFiltersLabel = new Label(labelComposite, SWT.NONE);
        // On older Eclipse releases the image is always the enabled icon, and the disabled look
        // comes only from setEnabled.
        if (EclipseUtils.isAtLeastEclipse419()) {
            contentFiltersLabel.setImage(DVTImages.imageCache
                    .getImage((hasGUIFilteredElements)
                            ? DVTImages.GUI_FILTERS_ICON_MINI : DVTImages.GUI_FILTERS_ICON_MINI_DISABLED));
        } else {
            contentFiltersLabel.setImage(DVTImages.imageCache
                    .getImage(DVTImages.GUI_FILTERS_ICON_MINI));
        }
        contentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // Enabled only after update or showFilteredPorts sees content filtering.
        contentFiltersLabel.setToolTipText("Content Filters matched!");
        contentFiltersLabel.setEnabled(hasGUIFilteredElements);

        infoLabel = new Label(labelComposite, SWT.NONE);
        infoLabel.setFont(labelComposite.getFont());
        infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Add text filters
        createTextFilter("default-filter", parent, "default-tree", false);
        // add default message for default filter
        setTextFilterMessage("default-filter", "Filter by: name");

        // create the table composite
        Composite tableComposite = new Composite(parent, SWT.NONE);
        GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(compositeGridData);
        tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

        // create the table
        table = new TableViewer(tableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
        // Hands the table a plain List of wrappers, the shape that setInput receives everywhere in
        // this class.
        table.setContentProvider(new DVTMembersViewContentProvider());
        // The field and the table start with the same provider; showFilteredPorts later sets the
        // table to the current field value.
        tableLabelProvider = defaultLabelProvider;
        table.setLabelProvider(tableLabelProvider);

        // Add a mouse listener for double click events
        table.getControl().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                // Clicking the table moves focus to it, so key handling and isFocused follow the
                // table.
                Object source = e.getSource();
                if (source instanceof Table) {
                    TypesMembersView.this.setFocus();
                }
            }

            public void mouseDoubleClick(MouseEvent event) {
                // Opens the member under the cursor's selection through gotoSelectedElement.
                gotoSelectedElement("default-tree");
            }
        });

        // Key presses in the table are routed to the text filter/tree handling registered under
        // these ids.
        getControl().addKeyListener(getKeyListener("default-filter", "default-tree"));

        installContextMenuAndSelectionListener(table.getTable());
    }

    public Control getTable() {
        return table.getControl();
    }

    /**
     * Will be shown when no element is selected in the TypesView tree.
     */
    private List<IDVTElementWrapper> getHelpMsg() {
        // Three rows that read as one sentence, one line per table row.
        return (Arrays.asList(new IDVTElementWrapper[] {
                new BasicElementWrapper("Select an element in the"), //$NON-NLS-1$
                new BasicElementWrapper("Types View"), //$NON-NLS-1$
                new BasicElementWrapper("to see its members.") //$NON-NLS-1$
        }));
    }

    public void setSortKind() {
        // Example: when the sort-by-type preference is true, showFilteredPorts orders by member
        // category first, then by label.
        sortKind =
                PrefConst.getTypesViewSortByType() ? SortKind.CATEGORY
                        : SortKind.ALPHABETICAL;
    }

    /**
     * Called by {@link TypesView} to create this view.
     */
    public void initAndShow(Composite parent, String filterText) {
        // Site and listeners come from TypesView before createPartControl, so this embedded part
        // shares its site and selection listeners.
        setSite(lazyView.getViewSite());

        setSelectionChangedListeners(lazyView.getSelectionChangedListeners());

        createPartControl(parent);

        if (filterText != null && !filterText.isEmpty()) {
            // Pre-fills the text filter only when non-empty text is given; null or empty text
            // leaves the filter untouched.
            initTextFilterSilent("default-filter", filterText);
        }
    }

    /**
     * Put on SCREEN ALL the content for selected "top" entity in initial tree {@link TypesModel}.
     * 
     * @param path
     *            the selected tree path
     * @param portToPromote
     *            pattern of the members to pull to the top, or null
     */
    public void updatePortsUsingTreePath(TreePath path, String portToPromote) {

        // No path, or a path whose element is neither a named element nor a wrapper, shows the
        // help message instead of members.
        if (path == null
                ||
                // if there is no selection
                (!(path.getElement() instanceof IRfNamedElement) && !(path.getElement() instanceof IDVTElementWrapper))) {
            cleanView(true);
            // notify the objection manager
            ObjectionManager.getInstance().clearForMembers(this);
            return;
        }

        // Re-selecting the same path keeps the table as is, but still clears the member objections
        // as a full rebuild would.
        if (path.equals(lastSelectedPath)) {
            // do nothing, same selection again
            ObjectionManager.getInstance().clearForMembers(this);
            return;
        }

        Object element = null;
        // A bare IRfNamedElement path is wrapped, so the members shown are its own.
        if (path.getElement() instanceof IDVTElementWrapper) {
            // A wrapper is used as given; a bare named element is wrapped, so later code always
            // works on selectedWrapperPath.
            selectedWrapperPath = (IDVTElementWrapper) path.getElement();
            element = ((IDVTElementWrapper) path.getElement()).getRfElement();
        } else {
            selectedWrapperPath = new DVTTreeElementWrapper(path.getElement());
            element = path.getElement();
        }

        // compute and save matcher and the element
        memberToPromote =
                portToPromote == null ? null : ViewsUtils.createCamelCaseOrRegexMatcher(
                        portToPromote, true, false);

        // Applied to the provider that is about to be replaced; showFilteredPorts reapplies the
        // matcher to the new one.
        tableLabelProvider.setBoldMatcher(memberToPromote);

        // Non-named elements and RfDummyElement both become null, so gotoSelectedElement passes
        // null as the member parent.
        selectedElement = (element instanceof IRfNamedElement) ? (IRfNamedElement) element : null;
        if (selectedElement instanceof RfDummyElement) {
            selectedElement = null; // clean it up and treat as NullRfNamedElement
        }

        setSortKind();

        // Picks the provider for this node before showFilteredPorts installs it on the table.
        tableLabelProvider = getCurrentTableLabelProvider(selectedWrapperPath);

        showFilteredPorts(path);
    }

    /**
     * Show the members of the selected element using the text filter if set and the selected
     * sorting.
     * 
     * @param selectionPath
     *            the selected tree path
     */
    private void showFilteredPorts(TreePath selectionPath) {

        // Reapplied each time because updatePortsUsingTreePath or a previous call may have swapped
        // in a new provider instance.
        tableLabelProvider.setBoldMatcher(memberToPromote);

        table.setLabelProvider(tableLabelProvider);

        // filter mode: combine filters
        MembersViewInput input =
                RfMixedLangManager.getInstance().getMembersInput(
                        lazyView.getProject(),
                        selectedWrapperPath,
                        getStringMatcher("default-filter"),
                        getCurrentTableLabelProvider(selectedWrapperPath),
                        true);

        // Saved before the null-input return, so a selection with no input is not retried on
        // reselect and the table keeps its old rows.
        lastSelectedPath = selectionPath;

        if (input == null) {
            return;
        }

        List<IDVTElementWrapper> elements = input.getElements();

        // A null element list is treated as empty, so the empty-list branches below pick a
        // placeholder row.
        if (elements == null) {
            elements = Collections.emptyList();
        }

        // Example: with 3 members, the label reads the tree label of the selection, then " [3",
        // the unit text from getUnitName, and "]"; it stays blank for a DVTLanguageElement such as
        // a help row.
        if (infoLabel != null) {
            infoLabel.setText("");

            DVTBaseLabelProvider elementLabelProvider =
                    (DVTBaseLabelProvider) lazyView.getLabelProvider();

            // Do not process this INFORMATION msg in case user selected the helpMsg
            if (!(selectedWrapperPath.getRfElement() instanceof DVTLanguageElement)
                    && elementLabelProvider != null) {
                int nofMembers = elements.size();

                String elementLabel = elementLabelProvider.getText(selectedWrapperPath);
                String members = ViewsUtils.getUnitName("member", nofMembers, " ", "");
                infoLabel.setText(elementLabel + " [" + nofMembers + members + "]");
            }
        }

        // Second step -> Sort members
        CompositeComparator<IDVTElementWrapper> compositeComparator =
                new CompositeComparator<IDVTElementWrapper>();

        // build a comparator expression
        if (memberToPromote != null) {
            // Added first, so members matching the promote pattern are ordered before the other
            // comparators are consulted.
            compositeComparator.add(new PromoteComparator(memberToPromote, tableLabelProvider));
        }

        // CATEGORY groups members with the manager's category comparator before label order;
        // ALPHABETICAL uses label order only.
        if (sortKind == SortKind.ALPHABETICAL) {
            compositeComparator.add(new LabelProviderWrapperComparator(tableLabelProvider, true));
        } else if (sortKind == SortKind.CATEGORY) {
            compositeComparator.add(RfMixedLangManager.getInstance().getMembersCategoryComparator(
                    lazyView.getProject(), selectedWrapperPath));
            compositeComparator.add(new LabelProviderWrapperComparator(tableLabelProvider, true));
        }

        // Sorts the list returned by the manager in place, before any placeholder list is
        // substituted.
        Collections.sort(elements, compositeComparator);

        if (contentFiltersLabel != null) {
            // enable disable indicator icon
            if (EclipseUtils.isAtLeastEclipse419()) {
                // Indicator follows the content filtering of this input only, unlike update, which
                // keeps a sticky flag.
                contentFiltersLabel.setImage((input.isContentFiltered())
                        ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
            }

            contentFiltersLabel.setEnabled(input.isContentFiltered());
        }

        // Order of empty cases: help message for a help-row selection, then no text matches, then
        // everything hidden by content filters, then a plain "No members." row.
        if (elements.isEmpty()) {
            if (selectedWrapperPath.getRfElement() instanceof DVTLanguageElement) {
                elements = getHelpMsg();
            } else if (isFiltered()) { // text filter only
                elements = NO_MATCHES_FOUND;
            } else if (input.isContentFiltered()) {
                /** Might happen that filter erases all and needs an indication */
                elements = AbstractFilteredView.GUI_FILTERED_EMPTY_CONTENT;
            } else {
                elements = Arrays.asList(new IDVTElementWrapper[] {
                        new BasicElementWrapper("No members.") });
            }
        }

        // Member objections are cleared only after the new input is set, at the end of every full
        // rebuild.
        table.setInput(elements);
        table.setSelection(null);

        // CLEAR previous boundaries for this computation
        ObjectionManager.getInstance().clearForMembers(this);
        return;
    }

    public IMembersLabelProvider getCurrentTableLabelProvider(IDVTElementWrapper node) {
        // Also assigns tableLabelProvider, so comparators built later in showFilteredPorts use the
        // provider from the most recent call.
        IProject project = lazyView.getProject();

        tableLabelProvider = RfMixedLangManager.getInstance().getMembersLabelProvider(project, node);
        // Falls back to a fresh default provider when the manager has none for this node, so the
        // field is never left null.
        if (tableLabelProvider == null) {
            tableLabelProvider = new DVTRfLabelProvider();
        }

        return tableLabelProvider;
    }
}
