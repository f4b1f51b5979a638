/*
 * Shows, in a single-selection table, the ports (or actions, for PSS) of the element selected in
 * the owning verification hierarchy view's tree. updatePortsUsingTreePath records the path,
 * language kind and the lazy view's contributor label provider and promote matcher, then
 * showFilteredPorts fetches the members through the contributor, filtered by the "default-filter"
 * text, tags them with their instance, sorts them and sets them as table input, or a message list
 * when there are none. A filter change re-runs showFilteredPorts on the last path. The table is
 * created in customCreatePartControl, reached through initAndShow, so that must run before
 * updates. Double-click navigation and the copy-path context action go through the contributor.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTMembersViewContentProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

public class VerificationHierarchyPortsView extends VerificationHierarchyPortsViewCommon {
    /**
     * Id returned by CopyHierarchyPath.getId and looked for among the contributor's additional
     * action ids when the context menu is filled.
     */
    public static final String COPY_HIERARCHY_PATH = "ro.evvono.dvt.ui.views.verification.hierarchy.copyHierarchyPath";

    // An indication shown to the user when instructions should be given about how the view should be used
    public static final List<IDVTElementWrapper> INPUT_VERIFICATION_HIERARCHY_PORTS_VIEW = Arrays.asList(
            (IDVTElementWrapper) new BasicElementWrapper("Select an element in the"),//$NON-NLS-1$
            new BasicElementWrapper("Verification Hierarchy tree")  ,       //$NON-NLS-1$
            new BasicElementWrapper("to see its ports."));                  //$NON-NLS-1$

    // the widget displaying the ports
    private TableViewer table;

    /**
     * Wrapper of selectedPath, attached to every listed port as PORT_INSTANCE and rendered in the
     * info label; reset to null by cleanView.
     */
    private IDVTElementWrapper selectedWrapperPath;

    // used to decorate with bold the port which is also searched in tree
    private StringMatcher memberToPromote;

    // a label showing the selected element and its number of members
    private Label infoLabel;

    // indicates whether the displayed content is GUI filtered
    private Label guiFilteredIndication;

    // internal state: whether GUI filtered elements were detected
    private boolean hasGUIFilteredElements;

    // save the last selected path for the ports so we can reevaluate the view when the filter changes
    private TreePath lastSelectedPath;

    /**
     * Result of installContextMenuAndSelectionListener; while it is null, createTreeContextMenu
     * adds no menu listener.
     */
    private MenuManager contextMenuManager;

    // language kind of the current selection, used to retrieve the associated contributor
    private LanguageKind currentLanguageKind;

    /**
     * One shared instance, re-added each time the menu is shown.
     */
    private final Action copyInstancePathAction = new CopyHierarchyPath();

    /**
     * The provider must be non-null, otherwise the base constructor throws
     * IllegalArgumentException.
     */
    public VerificationHierarchyPortsView(VerificationHierarchyView provider) {
        super(provider);
    }

    public Objection getObjection() {
        return Objection.VERIFICATION_HIERARCHY_PORTS_VIEW;
    }

    public Object getSelectedPath() {
        return selectedPath;
    }

    /**
     * Resolves the contributor from the language kind stored by the last updatePortsUsingTreePath,
     * while the port listing itself uses the lazy view's current contributor.
     */
    private IVHViewContributor getCurrentContributor() {
        return VHViewUtils.getViewContributor(currentLanguageKind);
    }

    /**
     * The site and selection listeners come from the owning lazy view and are set before the
     * controls are built; a non-empty filterText is applied silently only after createPartControl,
     * once the filter field can exist.
     */
    public void initAndShow(Composite parent, String filterText) {
        setSite(lazyView.getViewSite());
        setSelectionChangedListeners(lazyView.getSelectionChangedListeners());
        createPartControl(parent);
        if (filterText != null && !filterText.isEmpty()) {
            initTextFilterSilent("default-filter", filterText);
        }
    }

    /**
     * Null until customCreatePartControl has created the table.
     */
    public Control getControl() {
        if (table == null) {
            return null;
        }
        return table.getControl();
    }

    public boolean isFocused() {
        if (getControl() == null) {
            return false;
        }
        return getControl().isFocusControl();
    }

    @Override
    public void setFocus() {
        Control control = getControl();
        if (control != null) {
            control.setFocus();
        }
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
     * The view shows a table, not a tree, so no tree or root is exposed for any id.
     */
    @Override
    public Tree getTree(String treeId) {
        return null;
    }

    @Override
    public Object getTreeRootElement(String treeId) {
        return null;
    }

    /**
     * @return An instance of {@link StringMatcher} to be used to filter the content of the ports.
     */
    @Override
    protected StringMatcher getStringMatcherForPorts() {
        // Uses the same filter id as the text field created in customCreatePartControl, so the
        // listed ports follow what the user types.
        return getStringMatcher("default-filter");
    }

    protected List<IDVTElementWrapper> getHelpMsg() {
        return INPUT_VERIFICATION_HIERARCHY_PORTS_VIEW;
    }

    public List<IDVTElementWrapper> getNoMembersMsg() {
        // For PSS the table lists actions, so the empty message changes; a null language kind
        // yields "No ports.".
        String noPortsMsg = ((currentLanguageKind != null) && (currentLanguageKind == LanguageKind.PSS)) ?
                        "No actions." : //$NON-NLS-1$
                        "No ports."; //$NON-NLS-1$
        return Arrays.asList((IDVTElementWrapper) new BasicElementWrapper(noPortsMsg));
    }

    /**
     * A null path clears the view and shows the help message. Otherwise the state is stored first,
     * then the promote matcher is built and handed to the label provider, because
     * showFilteredPorts sorts and bolds with it; for example portToPromote "clk" makes the ports
     * matched by the camel-case or regex matcher come first in bold.
     */
    public void updatePortsUsingTreePath(TreePath path, String portToPromote, LanguageKind languageKind) {

        if (path == null) {
            cleanView(true);
            return;
        }

        selectedPath = path;
        currentLanguageKind = languageKind;
        selectedWrapperPath = new DVTTreeElementWrapper(path);
        IVHViewContributor contributor = lazyView.getCurrentContributor();
        // The contributor's provider is taken as is; unlike getCurrentTableLabelProvider there is
        // no fallback to defaultLabelProvider here.
        tableLabelProvider = contributor.getMembersViewLabelProvider();
        setPortOrGenericToPromote(
                portToPromote == null ? null : ViewsUtilsCommon.createCamelCaseOrRegexMatcher(portToPromote, true, false));

        tableLabelProvider.setBoldMatcher(portOrGenericToPromote);
        showFilteredPorts(path);
    }

    /**
     * Also the re-filter entry point: it reapplies the bold matcher and label provider, remembers
     * the argument for later filter changes, and rebuilds the table content.
     */
    private void showFilteredPorts(TreePath selectionPath) {
        tableLabelProvider.setBoldMatcher(portOrGenericToPromote);
        table.setLabelProvider(tableLabelProvider);
        lastSelectedPath = selectionPath;

        // Members are read for selectedPath with the current ports filter; the argument is kept
        // only in lastSelectedPath.
        MembersViewInput input = getMembersInput(selectedPath);

        // A null input leaves the table content as it was.
        if (input == null) {
            return;
        }

        List<IDVTElementWrapper> elements = input.getElements();
        if (elements == null) {
            elements = Collections.emptyList();
        }

        // mark each port with the instance it belongs to
        for (IDVTElementWrapper member: elements) {
            member.setAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE, selectedWrapperPath);
        }

        // write info
        if (infoLabel != null) {
            infoLabel.setText("");

            // The text is built only when the lazy view has a label provider; the count and the
            // unit name from ViewsUtilsCommon go in brackets after the element's label.
            DVTBaseLabelProvider elementLabelProvider = (DVTBaseLabelProvider) lazyView.getLabelProvider();
            if (elementLabelProvider != null) {
                // Number of Members Info
                int nofMembers = elements.size();
                String elementLabel = elementLabelProvider.getText(selectedWrapperPath);
                String members = ViewsUtilsCommon.getUnitName("member", nofMembers, " ", //$NON-NLS-1$ //$NON-NLS-2$
                    "");
                infoLabel.setText(elementLabel + " [" + nofMembers + members + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        // Sorting happens while the list still holds real ports; the message lists chosen below
        // replace it only afterwards.
        sortOrPromotePorts(elements);

        if (guiFilteredIndication != null) {
            guiFilteredIndication.setEnabled(input.isContentFiltered());
        }

        // Message priority for an empty result: a language element selection shows help, then
        // GUI-filtered content, then an active text filter with no matches, and finally the plain
        // no ports or actions message.
        if (elements.isEmpty()) {

            if (selectedWrapperPath.getRfElement() instanceof DVTLanguageElement) {
                elements = getHelpMsg();
            } else if (input.isContentFiltered()) {
                elements = AbstractFilteredView.GUI_FILTERED_EMPTY_CONTENT;
            } else if (isFiltered()) {
                elements = AbstractFilteredView.NO_MATCHES_FOUND;
            } else {
                elements = getNoMembersMsg();
            }

        }
        table.setInput(elements);
        // Clears any row selection left over from the previous content.
        table.setSelection(null);

        ObjectionManager.getInstance().clearForMembers(this);
    }

    @Override
    public void update(BuildEvents updateEvent) {

        VerificationHierarchyView lazyVHView = lazyView;
        if (lazyVHView == null) {
            return;
        }

        TreePath element = lazyVHView.getLazyTree().getSelection();
        updatePortsUsingTreePath(element, lazyVHView.getTreeSearchPort(), lazyVHView.getCurrentLanguageKind());

        IDVTModel model = lazyVHView.getModel(LazyVHModel.class);
        if (!(model instanceof LazyVHModel)) {
            return;
        }

        // The flag is OR-ed, so once the model reports GUI-filtered elements the indication stays
        // enabled until cleanView resets it to false.
        hasGUIFilteredElements = hasGUIFilteredElements || ((LazyVHModel) model).hasGUIFilteredElements();
        if (guiFilteredIndication != null) {
            guiFilteredIndication.setEnabled(hasGUIFilteredElements);
        }

    }

    /**
     * Resets selection, promote matcher and GUI-filter state and touches only widgets that are not
     * disposed. With showEmptyMessage false the table is emptied instead of showing help, but an
     * active text filter shows NO_MATCHES_FOUND in both cases.
     */
    public void cleanView(boolean showEmptyMessage) {

        selectedWrapperPath = null;
        selectedPath = null;
        lastSelectedPath = null;
        memberToPromote = null;

        if (tableLabelProvider != null) {
            tableLabelProvider.setBoldMatcher(memberToPromote);
        }

        hasGUIFilteredElements = false;
        if ((guiFilteredIndication != null) && !guiFilteredIndication.isDisposed()) {
            guiFilteredIndication.setEnabled(false);
        }

        if ((infoLabel != null) && !infoLabel.isDisposed()) {
            infoLabel.setText("");
        }

        if ((table == null) || (table.getControl() == null) || table.getControl().isDisposed()) {
            return;
        }

        boolean noMatchesFound = isFiltered();

        List<IDVTElementWrapper> elements = getHelpMsg();
        if (!showEmptyMessage) {
            elements = new ArrayList<>();
        }

        if (noMatchesFound) {
            elements = AbstractFilteredView.NO_MATCHES_FOUND;
        }

        if ((table == null) || (table.getControl() == null) || table.getControl().isDisposed()) {
            return;
        }

        table.setInput(elements);
        table.setSelection(null);
    }

    @Override
    public void clean() {
        cleanView(true);
    }

    @Override
    public void dispose() {
        DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);
        fDataContainer = null;

        // remove the inspect listener
        removeSelectionChangedListener(InspectViewSelectionListener.getInstance());
        DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);

        DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);

        super.dispose();
    }

    @Override
    public void customCreatePartControl(Composite parent) {
        // The filter is bound to "default-tree"; the same ids are used by the key listener and the
        // selection lookups below.
        this.createTextFilter("default-filter", parent, "default-tree", false);
        setTextFilterMessage("default-filter", "Filter by: name"); //$NON-NLS-1$

        // Create the table that will show the ports.
        Composite tableComposite = new Composite(parent, SWT.NONE);
        GridData compositeGridData = new GridData(GridData.FILL_BOTH);
        tableComposite.setLayoutData(compositeGridData);
        tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        // SWT.SINGLE keeps at most one selected row, which fits getSelectedWrapper accepting only
        // a selection of exactly one.
        table = new TableViewer(tableComposite, (SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL));
        table.setContentProvider(new DVTMembersViewContentProvider());
        // The default provider stays in place until updatePortsUsingTreePath installs the
        // contributor's.
        tableLabelProvider = defaultLabelProvider;
        table.setLabelProvider(tableLabelProvider);

        // focus the table on click and go to the selected element on double click
        getControl().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {

                Object source = e.getSource();

                if (source instanceof Table) {
                    VerificationHierarchyPortsView.this.setFocus();
                }
            }

            public void mouseDoubleClick(MouseEvent e) {
                // The tree id does not matter: gotoSelectedElement reads the table selection.
                VerificationHierarchyPortsView.this.gotoSelectedElement("default-tree");
            }
        });

        getControl().addKeyListener(getKeyListener("default-filter", "default-tree"));

        // Add a context menu to the table.
        contextMenuManager = installContextMenuAndSelectionListener(table.getTable());
        createTreeContextMenu();
    }

    protected void createTreeContextMenu() {

        if (contextMenuManager == null) {
            return;
        }

        // set a method for listing and adding the interested actions
        contextMenuManager.setRemoveAllWhenShown(true);
        contextMenuManager.addMenuListener(manager -> addToTreeContextMenu(manager,
                getCurrentContributor().getAdditionalContextMenuActionIds(getSelectedWrapper("default-tree"))));

    }

    private void addToTreeContextMenu(final IMenuManager manager, List<String> additionalActions) {

        // A null manager or a null or empty action list adds nothing.
        if ((manager == null) || (additionalActions == null) || additionalActions.isEmpty()) {
            return;
        }

        IContributionItem[] items = manager.getItems();
        Set<String> itemsIds = new HashSet<String>();

        for (IContributionItem item : items) {
            itemsIds.add(item.getId());
        }

        for (String actionID : additionalActions) {

            // Only this id adds anything, as a separator followed by the shared copy action; other
            // ids are ignored.
            if (COPY_HIERARCHY_PATH.equals(actionID))    {
                manager.add(new Separator());
                manager.add(copyInstancePathAction);
            }
        }
    }

    @Override
    public void refreshSelection(IResource resource) {
        // Do nothing
    }

    @Override
    public TreeViewContentProvider getExpandableContentProvider() {
        return null;
    }

    @Override
    public void gotoSelectedElement(String treeID) {
        // Nothing happens unless exactly one port is selected; the selected path is attached as
        // MEMBER_PARENT_WRAPPER so the contributor can resolve the member within its instance.
        IDVTElementWrapper wrapper = getSelectedWrapper(null);
        if (wrapper == null) {
            return;
        }
        wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MEMBER_PARENT_WRAPPER, selectedPath);
        IVHViewContributor currentContributor = lazyView.getCurrentContributor();
        currentContributor.gotoSelectedMember(lazyView.getProject(), wrapper);

    }

    @Override
    public ISelection getSelection(String treID) {
        return getSelection();
    }

    @Override
    public ISelection getSelection() {

        // Null when the controls were never created or are disposed.
        if ((table == null) || (table.getControl() == null) || table.getControl().isDisposed()) {
            return null;
        }

        return table.getSelection();
    }

    @Override
    public IDVTElementWrapper getSelectedWrapper(String treeId) {
        StructuredSelection selection = (StructuredSelection) getSelection(treeId);
        if ((selection == null) || (selection.size() != 1)) {
            return null;
        }
        Object elem = selection.getFirstElement();
        if (!(elem instanceof IDVTElementWrapper)) {
            return null;
        }
        return (IDVTElementWrapper) elem;
    }

    @Override
    public void stringMatcherUpdated(String textFilterId) {
        // we have to pass to table the filter pattern
        showFilteredPorts(lastSelectedPath);
    }

    /**
     * The returned input may be one of the message lists rather than ports.
     */
    public List<?> testHelpGetMembers() {
        return (List<?>) table.getInput();
    }

    public IMembersLabelProvider testHelpGetLabelProvider() {
        return tableLabelProvider;
    }

    /**
     * Copies the hierarchy path of the selected port within selectedPath through the lazy view's
     * contributor.
     */
    public class CopyHierarchyPath extends Action {

        public CopyHierarchyPath() {
            super("Copy Hierarchy Path"); //$NON-NLS-1$
            setDescription("Copy Hierarchy Path"); //$NON-NLS-1$
            setToolTipText("Copy the hierarchy path of the element"); //$NON-NLS-1$
        }

        @Override
        public String getId() {
            return COPY_HIERARCHY_PATH;
        }

        @Override
        public void run() {
            IDVTElementWrapper port = VerificationHierarchyPortsView.this.getSelectedWrapper("default-tree");
            lazyView.getCurrentContributor().copyHierarchyPathAction(selectedPath, port);
        }
    }

    /**
     * Uses the contributor for the parent's own language kind, independent of the view state; note
     * that the contributor receives the child first and the parent second.
     */
    public void doCopyHierarchyWirePathAction(IDVTElementWrapper parent, Object child) {
        LanguageKind languageKind = parent.getLanguageKind();
        IVHViewContributor viewContributor = VHViewUtils.getViewContributor(languageKind);
        viewContributor.copyHierarchyPathAction(child, parent);
    }

}
