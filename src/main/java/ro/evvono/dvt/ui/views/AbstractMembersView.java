/*
 * Shows the members of one element chosen in a companion tree view, in a single-select virtual
 * table, and leaves to subclasses the choice of contributor, help text and no-members text. It
 * borrows the tree view's site and selection listeners. updateMembers stores the element, picks a
 * label provider, builds an optional promote matcher and records the sort kind. It then calls
 * showFilteredMembers, which asks the contributor for input filtered by the "default-filter" text,
 * sorts it and sets it on the table. Edits to the text filter re-enter showFilteredMembers through
 * stringMatcherUpdated, and a double-click hands the selected member, tagged with its parent
 * element, back to the contributor.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.comparators.PromoteComparator;
import ro.evvono.dvt.utils.CompositeComparator;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class AbstractMembersView extends AbstractFilteredView {

	/** The EnumSet Kind of this view */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);

	/**
	 * Supplies the site, the selection listeners and the project; construction fails when it is
	 * null, so an instance never holds null here.
	 */
	private AbstractFilteredView fTreeView;

	/** The table that contains the members */
	private TableViewer fTable;

	/** The default label provider */
	private IMembersLabelProvider fDefaultLabelProvider = new DVTBaseLabelProvider();

	/**
	 * Label provider now set on the table: the contributor's provider for the current element, or
	 * fDefaultLabelProvider when there is none.
	 */
	private IMembersLabelProvider fTableLabelProvider;

	/**
	 * One-shot flag: cleanFilter sets it to false so the next stringMatcherUpdated call returns
	 * without refreshing and sets it back to true.
	 */
	private AtomicBoolean fUpdateFromFilter = new AtomicBoolean(true);

	/**
	 * Matcher for member names that are promoted and shown in bold; null means no promotion.
	 */
	private StringMatcher fPortToPromote;

	/**
	 * Element whose members are shown; cleanView resets it to null.
	 */
	private IDVTElementWrapper selectedElement;

	/**
	 * A sort kind other than ALPHABETICAL or CATEGORY adds no comparator beyond promotion.
	 */
	private SortKind fSortKind;

	/** Information about the number of members/elements */
	private Label fInfoLabel;

	/** Indicates whether the view is using an additional label for content filter indication */
	private boolean fContentFilteringEnabled;

	/** Indication for a content filter */
	private Label fContentFilteredIndication;

	/**
	 * Set from installContextMenuAndSelectionListener once the table exists.
	 */
	public MenuManager contextMenuManager;

	/**
	 * Create the wrapper view for a given sub-view.
	 *
	 */
	public AbstractMembersView(AbstractFilteredView treeView, boolean contentFilteringEnabled) {
		fContentFilteringEnabled = contentFilteringEnabled;
		fTreeView = treeView;
		if (treeView == null) {
			throw new IllegalArgumentException("The sub-view should have a non-null tree view");
		}
	}

	public void initAndShow(Composite parent) {
		// Site and listeners must be in place before createPartControl builds the table and
		// installs its selection listener.
		setSite(fTreeView.getSite());
		setSelectionChangedListeners(fTreeView.getSelectionChangedListeners());
		createPartControl(parent);
	}

	@Override
	public void createUpperPartControl(Composite parent) {

		// When content filtering is disabled, fContentFilteredIndication and fInfoLabel stay null
		// and every later use of them is guarded by a null check.
		if (!fContentFilteringEnabled) {
			// if no additional panel is requested for content filter indication, just return
			return;
		}
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(container);
		
		// content filters icon indication
		fContentFilteredIndication = new Label(container, SWT.NONE);
		// Starts disabled; showFilteredMembers enables it only while the contributor reports
		// content-filtered input.
		fContentFilteredIndication.setEnabled(false);
		fContentFilteredIndication.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));
		fContentFilteredIndication.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fContentFilteredIndication.setToolTipText("Content Filters matched!");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).grab(false, false).applyTo(fContentFilteredIndication);

		// information label
		fInfoLabel = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fInfoLabel);
	}

	@Override
	public void customCreatePartControl(Composite parent) {
		// The ids "default-filter" and "default-tree" are the same ones used later by
		// getStringMatcher, getKeyListener and getTextFilter.
		createTextFilter("default-filter", parent, "default-tree", false);
		setTextFilterMessage("default-filter", "Filter by: name");

		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		fTable = new TableViewer(tableComposite,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		fTable.setContentProvider(new DVTMembersViewContentProvider());
		fTableLabelProvider = fDefaultLabelProvider;
		fTable.setLabelProvider(fTableLabelProvider);

		Control control = getControl();
		if (control != null) {
			control.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					gotoSelectedElement(null);
				}
			});
			
			control.addKeyListener(getKeyListener("default-filter", "default-tree"));
		}
		
		if (fTable != null) {
			contextMenuManager = installContextMenuAndSelectionListener(fTable.getTable());
		}
	}

	private Control getControl() {
		if (fTable == null) {
			return null;
		}
		return fTable.getControl();
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// treeId is ignored, and the call does nothing unless exactly one wrapper is selected and
		// the current element has a contributor.
		IDVTElementWrapper wrapper = getSelectedWrapper(null);
		if (wrapper == null) {
			return;
		}
		if (getViewContributor(selectedElement) == null) {
			return;
		}
		// Attaches the shown element as the member's parent so the contributor can resolve the
		// member in context.
		wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MEMBER_PARENT_WRAPPER, selectedElement);
		getViewContributor(selectedElement).gotoSelectedMember(fTreeView.getProject(), wrapper);
	}

	public IDVTElementWrapper getSelectedElement() {
		return selectedElement;
	}

	/**
	 * selectedElement must be assigned first, because computeCurrentLabelProvider reads it; a null
	 * portToPromote turns promotion off.
	 */
	public void updateMembers(IDVTElementWrapper element, String portToPromote, SortKind sortKind) {
		// save the new element
		selectedElement = element;
		// set the new label provider
		computeCurrentLabelProvider();
		fPortToPromote = portToPromote == null ? null
				: ViewsUtils.createCamelCaseOrRegexMatcher(portToPromote, true, false);
		fSortKind = sortKind;
		showFilteredMembers();
	}

	/**
	 * Starts from the default provider and keeps it at the first missing link: no element, no
	 * contributor, or a contributor without a members label provider.
	 */
	private void computeCurrentLabelProvider() {
		fTableLabelProvider = fDefaultLabelProvider;
		if (selectedElement == null) {
			return;
		}
		IDVTViewWithMembersContributor viewContributor = getViewContributor(selectedElement);
		if (viewContributor == null) {
			return;
		}
		IMembersLabelProvider membersViewLabelProvider = viewContributor.getMembersViewLabelProvider();
		if (membersViewLabelProvider == null) {
			return;
		}
		fTableLabelProvider = membersViewLabelProvider;
	}

	private void showFilteredMembers() {
		// set the matcher
		fTableLabelProvider.setBoldMatcher(fPortToPromote);
		fTable.setLabelProvider(fTableLabelProvider);

		IDVTViewWithMembersContributor viewContributor = getViewContributor(selectedElement);
		// With no contributor, cleanView(true) shows the help list (or NO_MATCHES_FOUND when
		// filtered) and also nulls selectedElement.
		if (viewContributor == null) {
			// make the table empty
			cleanView(true);
			// clear the objections raised for this members view
			ObjectionManager.getInstance().clearForMembers(this);
			return;
		}
		MembersViewInput input = viewContributor.getMembersInput(selectedElement, getStringMatcher("default-filter"));
		List<IDVTElementWrapper> elements = input.getElements();
		// A contributor that returns null elements is treated as having no members.
		if (elements == null) {
			elements = Collections.emptyList();
		}
		if (fInfoLabel != null) {
			fInfoLabel.setText("");
			DVTBaseLabelProvider elementLabelProvider = viewContributor.getLabelProvider(selectedElement);
			// The count label is skipped for language elements; otherwise it reads the element's
			// label, then " [", the count, the unit text from ViewsUtils.getUnitName, and "]".
			if (!(selectedElement.getRfElement() instanceof DVTLanguageElement) && elementLabelProvider != null) {
				int nofMembers = elements.size();
				String elementLabel = elementLabelProvider.getText(selectedElement);
				String members = ViewsUtils.getUnitName("member", nofMembers, " ", "");
				fInfoLabel.setText(elementLabel + " [" + nofMembers + members + "]");
			}
		}
		// Comparators are added in the order promotion, category, label; category mode also sorts
		// by label.
		CompositeComparator<IDVTElementWrapper> compositeComparator = new CompositeComparator<IDVTElementWrapper>();
		if (fPortToPromote != null) {
			compositeComparator.add(new PromoteComparator(fPortToPromote, fTableLabelProvider));
		}
		if (fSortKind == SortKind.ALPHABETICAL) {
			compositeComparator.add(new LabelProviderWrapperComparator(fTableLabelProvider, true));
		} else if (fSortKind == SortKind.CATEGORY) {
			// sort by category
			compositeComparator.add(viewContributor.getMembersCategoryComparator());
			// also sort by label
			compositeComparator.add(new LabelProviderWrapperComparator(fTableLabelProvider, true));
		}
		Collections.sort(elements, compositeComparator);
		
		// activate highlight indication
		if (fContentFilteredIndication != null) {
			fContentFilteredIndication.setEnabled(input.isContentFiltered());
		}
		
		// Empty-state order: help for language elements, then content-filtered, then
		// text-filtered, then the subclass message. For example, a text filter that hides
		// everything on content-filtered input shows GUI_FILTERED_EMPTY_CONTENT, because the
		// content check comes first.
		if (elements.isEmpty()) {
			if (selectedElement.getRfElement() instanceof DVTLanguageElement) {
				elements = getHelpMsg();
			} else if (input.isContentFiltered()) {
				elements = GUI_FILTERED_EMPTY_CONTENT;
			} else if (isFiltered()) {
				elements = NO_MATCHES_FOUND;
			} else {
				elements = getNoMembersMsg();
			}
		}
		fTable.setInput(elements);
		// Drops any selection carried over from the previous input.
		fTable.setSelection(null);

		// clear the objections raised for this members view
		ObjectionManager.getInstance().clearForMembers(this);
	}

	/**
	 * List shown when the element has members but none were returned and no filter is active.
	 */
	protected abstract List<IDVTElementWrapper> getNoMembersMsg();

	@Override
	public void stringMatcherUpdated(String textFilterId) {
		// Consumes the flag set by cleanFilter so that clearing the text does not rebuild the
		// table.
		if (!fUpdateFromFilter.get()) {
			fUpdateFromFilter.set(true);
			return;
		}
		showFilteredMembers();
		fTable.setSelection(null);
	}

	@Override
	public Tree getTree(String treeId) {
		return null;
	}

	@Override
	public Object getTreeRootElement(String treeId) {
		return null;
	}

	@Override
	public void setFocus() {
		Control control = getControl();
		if (control == null) {
			return;
		}
		control.setFocus();
	}

	@Override
	public IDVTElementWrapper getSelectedWrapper(String treeId) {
		// Yields null for no selection, a multiple selection, or a non-wrapper item; getSelection
		// returns null before the table exists or after it is disposed.
		StructuredSelection sel = (StructuredSelection) getSelection(treeId);
		if (sel == null || sel.size() != 1) {
			return null;
		}
		Object elem = sel.getFirstElement();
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
	public TreeViewContentProvider getExpandableContentProvider() {
		return null;
	}

	@Override
	public IDVTView getParentView() {
		return fTreeView;
	}

	/**
	 * Returns null both before customCreatePartControl runs and after the table control is
	 * disposed.
	 */
	@Override
	public ISelection getSelection() {
		if (fTable != null) {
			if (fTable.getControl() != null && !fTable.getControl().isDisposed()) {
				return fTable.getSelection();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void update(BuildEvents updateEvent) {
	}

	@Override
	public void refreshSelection(IResource resource) {
	}

	public void cleanFilter() {
		Text textFilter = getTextFilter("default-filter");
		// Does nothing when no text filter is active, so the suppression flag is set only when the
		// text actually changes.
		if (isFiltered()) {
			fUpdateFromFilter.set(false);
			textFilter.setText("");
			textFilter.setMessage("Filter by: name");
			Display d = Display.getCurrent();
			// The background is changed only on a thread that has a current Display.
			if (d != null) {
				DVTColorUtil.INSTANCE.setBackground(textFilter, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
			}
			setFocus();
		}
	}

	/**
	 * State is reset before the disposal check, so selection and promotion are cleared even when
	 * the table is already gone.
	 */
	public void cleanView(boolean showEmptyMessage) {
		selectedElement = null;
		fPortToPromote = null;
		fTableLabelProvider.setBoldMatcher(fPortToPromote);
		if (fTable == null || fTable.getControl() == null || fTable.getControl().isDisposed())
			return;

		if (fInfoLabel != null) {
			fInfoLabel.setText("");
		}

		// An active text filter overrides both choices with NO_MATCHES_FOUND; otherwise
		// showEmptyMessage picks the help list or an empty list.
		boolean noMatchesFound = isFiltered();// Check if a text filter is active
		List<IDVTElementWrapper> elements = getHelpMsg();
		if (!showEmptyMessage) {
			elements = new ArrayList<IDVTElementWrapper>();
		}
		if (noMatchesFound) {
			elements = NO_MATCHES_FOUND;
		}
		if (fContentFilteredIndication != null) {
			// disable the indication
			fContentFilteredIndication.setEnabled(false);
		}
		fTable.setInput(elements);
		fTable.setSelection(null);
	}

	@Override
	public void clean() {
	}

	/**
	 * Test hook returning the list most recently set as the table input.
	 */
	public List<?> testHelpGetMembers() {
		return (List<?>) fTable.getInput();
	}

	public IMembersLabelProvider testHelpGetLabelProvider() {
		return fTableLabelProvider;
	}

	/**
	 * Returning null means the element has nothing to show; callers then clean the view or skip
	 * navigation.
	 */
	protected abstract IDVTViewWithMembersContributor getViewContributor(IDVTElementWrapper element);

	/**
	 * Shown for language elements and when the view is cleaned with showEmptyMessage set.
	 */
	protected abstract List<IDVTElementWrapper> getHelpMsg();

	@Override
	/*
	 * Dispose the labels and clean the view
	 */
	public void dispose() {
		// The labels are disposed and nulled before cleanView, so cleanView skips the info label;
		// cleanView(false) leaves an empty list, or NO_MATCHES_FOUND when filtered.
		if (fContentFilteredIndication != null && !fContentFilteredIndication.isDisposed()) {
			// dispose the indication
			fContentFilteredIndication.dispose();
		}
		fContentFilteredIndication = null;

		if (fInfoLabel != null && !fInfoLabel.isDisposed()) {
			// dispose the information label
			fInfoLabel.dispose();
		}
		fInfoLabel = null;
		cleanView(false);
		super.dispose();
	}

	/**
	 * Reports false when the table has not been created.
	 */
	public boolean isFocused() {
		Control control = getControl();
		if (control == null) {
			return false;
		}
		return control.isFocusControl();
	}

	/**
	 * Returns the same static set for every instance.
	 */
	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}
}
