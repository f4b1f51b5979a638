/*
 * Shows the coverage elements of the current project in a two-column virtual tree, with a row
 * above it holding a content-filter icon and an info line of counts. A refresh enters through
 * update, from build events, filter text changes or the category sort toggle. update checks the
 * project, puts a placeholder in the tree and reschedules fUpdateJob, which is built with this
 * view as its IUpdateJobImpl. updateNonGuiPart asks every registered coverage contributor for a
 * CoverageViewInput and sums its counts into shared fields. updateGuiPart reads fElements, the six
 * counters and fHasGUIFilteredElements to fill the tree and the info line.
 */
package ro.evvono.dvt.ui.views.coverage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.PropertyChangeEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * @brief <p> Displays the cover groups of the selected project</p>
 */
public class CoverageView extends CoverageViewCommon implements IUpdateJobImpl {
	/* Content Provider (must be filtered)*/
	private static final List<ICoverageViewContributor> fAllCoverageContibutors = DVTViewContributors.getInstance()
			.getAllInstanceOf(ICoverageViewContributor.class);
	/**
	 * Created in the constructor with this view as its implementation. update asks it to cancel
	 * before each schedule, and updateNonGuiPart polls ViewsUtils.isCanceled between contributors
	 * so a superseded run stops early.
	 */
	private final UpdateJob fUpdateJob;
	/**
	 * Proxy bound to the "default-tree" id that resolves labels through ICoverageViewContributor
	 * instances; the tree's content provider and getLabelProvider both use this same instance.
	 */
	private DVTLabelProviderProxy<ICoverageViewContributor> fLabelProvider = new DVTLabelProviderProxy<ICoverageViewContributor>(
			ICoverageViewContributor.class, "default-tree");

	/**
	 * Written by updateGuiPart and clean; its parent composite is the background target returned
	 * by getControlToColorBg.
	 */
	private Label fInfo;
	private Tree fTree;
	private TreeViewContentProvider fLazyContentProvider;

	/*actions*/
	private SortByTypeAction fSortByTypeAction;
	private CollapseAllAction fCollapseAllAction;
	private ExpandAllAction fExpandAllAction;

	// number of cover groups, cover items and cover assertions (total and not filtered)
	private int fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems, fNrNotFilteredCoverItems;
	private int fNrTotalCoverAsserts, fNrNotFilteredCoverAsserts;
	/**
	 * Rebuilt from all contributors' elements by each updateNonGuiPart run. It stays null until
	 * the first run, so updateGuiPart returns early before then.
	 */
	private List<IDVTElementWrapper> fElements;
	private Label fContentFiltersLabel;
	/**
	 * updateNonGuiPart only ORs contributor flags into this field, so update resets it to false
	 * before scheduling. It drives the filter icon, the label's enabled state and the choice of
	 * empty-tree message.
	 */
	private boolean fHasGUIFilteredElements;
	/**
	 * From Eclipse 4.19 on (EclipseUtils.isAtLeastEclipse419), the label switches between these
	 * two icons; otherwise it keeps the enabled one.
	 */
	private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
	private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

	public CoverageView() {
		fUpdateJob = new UpdateJob("Update Coverage View", this);
	}

	@Override
	public void customCreatePartControl(final Composite parent) {
		// Single column with no margins or spacing; children stack in creation order: the icon and
		// info row, whatever createTextFilter adds, then the tree composite.
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);

		final GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		final Composite labelComposite = new Composite(parent, SWT.NONE);
		GridLayout labelLayout = new GridLayout(2, false);
		labelComposite.setLayout(labelLayout);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Left cell of the two-column row; fInfo takes the right cell and grabs the spare width.
		fContentFiltersLabel = new Label(labelComposite, SWT.NONE);

		// older Eclipse versions always show the enabled icon
		if (EclipseUtils.isAtLeastEclipse419()) {
			fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		} else {
			fContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
		}
		fContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fContentFiltersLabel.setToolTipText("Content Filters matched!");
		// Before this point update returns early because fTree is null, so the flag still holds
		// false and the label starts disabled until a finished update enables it.
		fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);

		fInfo = new Label(labelComposite, SWT.LEFT);
		fInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// "default-filter" and "default-tree" are the keys used again by the key listener,
		// gotoSelectedElement, getSearchSegments and getStringMatcher. Renaming one means changing
		// every use.
		createTextFilter("default-filter", parent, "default-tree", false);
		setTextFilterMessage("default-filter", "Filter by: hierarchical name");

		Composite composite = new Composite(parent, SWT.NONE);
		GridData compositeGridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(compositeGridData);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		// create toolbar with sort by actions
		createToolbar(parent);

		//Create Tree
		fTree = new Tree(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		fTree.setHeaderVisible(true);
		TreeColumn covergroups = new TreeColumn(fTree, SWT.LEFT);
		covergroups.setText("Cover groups");
		covergroups.setWidth(400);
		TreeColumn comments = new TreeColumn(fTree, SWT.LEFT);
		comments.setText("Comments");
		comments.setWidth(100);
		fLazyContentProvider = new TreeViewContentProvider(fTree, fLabelProvider);
		Menu coverageMenu = new Menu(fTree);
		fTree.setMenu(coverageMenu);

		// Keys go to the shared filter handler; a double-click opens the selected element through
		// gotoSelectedElement.
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));
		fTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				gotoSelectedElement("default-tree");
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}
		});
		// create menu and make it visible
		installContextMenuAndSelectionListener(fTree);
	}

	/**
	 * Adds the actions to the view's toolbar in the order: sort, separator, expand all, collapse
	 * all.
	 */
	private void createToolbar(final Composite parent) {
		// get the action bars
		final IActionBars actionBars = getViewSite().getActionBars();
		// get the tool bar manager from the top level menu of the view
		final IToolBarManager tbm = actionBars.getToolBarManager();
		fCollapseAllAction = new CollapseAllAction();
		fExpandAllAction = new ExpandAllAction();
		fSortByTypeAction = new SortByTypeAction();
		// add actions to the toolbar
		tbm.add(fSortByTypeAction);
		tbm.add(new Separator());
		tbm.add(fExpandAllAction);
		tbm.add(fCollapseAllAction);
	}

	/**
	 * @brief Action to sort the elements by category; the state is stored in the preferences
	 */
	class SortByTypeAction extends Action {
		public SortByTypeAction() {
			// AS_CHECK_BOX makes each click toggle the checked state; the constructor seeds that
			// state from PrefConst.
			super("Category Sort", IAction.AS_CHECK_BOX);
			setDescription("Sort by Category");
			setToolTipText("Sort Elements by Category");
			setImageDescriptor(DVTImages.CATEGORY_SORT);
			// initialize the status
			setChecked(PrefConst.getCoverageViewSortByType());
		}

		@Override
		public void run() {
			// Stores the new state before calling update, because updateNonGuiPart reads
			// PrefConst.getCoverageViewSortByType when it builds each contributor's configurator.
			PrefConst.setCoverageViewSortByType(isChecked());
			update(null);
		}
	}

	@Override
	public void update(BuildEvents updateEvent) {
		try {
			// The tree is null before customCreatePartControl and after dispose, so requests in
			// those phases are ignored.
			if (fTree == null) {
				return;
			}
			IProject project = getProject();
			// With no project, an inaccessible one, or one without a DVT nature, clean shows the
			// select-a-project prompt and no job is scheduled.
			if (project == null || !(project != null && project.isAccessible()) || !Utils.hasDvtNature(project)) {
				clean();
				return;
			}
			// If this plugin check on the project fails, the update stops here and the tree keeps
			// what it showed before.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}
			// The placeholder stays until updateGuiPart replaces the input.
			fLazyContentProvider.setInput(new ArrayList<>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);

			fHasGUIFilteredElements = false;

			fUpdateJob.cancel();
			fUpdateJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateNonGuiPart(UpdateJob updateJob) {
		try {
			// The counters and the element list start fresh each run, because every contributor's
			// values are added on top of them.
			resetElementCount();
			fElements = new ArrayList<IDVTElementWrapper>();
			boolean firstElemSelected = false;
			// Contributors are queried in list order. A cancelled job returns at the next check,
			// leaving fElements and the counters partly filled.
			for (ICoverageViewContributor coverageViewContentProvider : fAllCoverageContibutors) {
				if (ViewsUtils.isCanceled(updateJob)) {
					return;
				}
				IProject project = getProject();
				// Each contributor gets its own configurator with the current project, the
				// filter's segments and strictness, whether the project has more than one DVT
				// nature, the sort preference and this job.
				CoverageViewInput input = coverageViewContentProvider.getInput(new CoverageViewInputConfigurator(project,
						getSearchSegments("default-filter"), getSearchStrictness("default-filter"), ViewsUtils.hasMoreThanOneDVTNature(project),
						PrefConst.getCoverageViewSortByType(), updateJob));
				List<IDVTElementWrapper> origElems = input.getElements();
				/*
				 * Once an element was selected by one contributor, the remaining contributors are not asked to select one.
				 */
				if (!firstElemSelected && !origElems.isEmpty()) {
					// getLightStringMatcher narrows the filter to its last hierarchy segment, so
					// selection is tried on the leaf name; the matcher is null when
					// getStringMatcher returns null.
					firstElemSelected = ViewsUtils.selectFirstElement(coverageViewContentProvider, getLightStringMatcher(), origElems);
				}
				fElements.addAll(origElems);

				// Example: two contributors reporting 3 of 5 and 1 of 2 cover groups give 4 not
				// filtered of 7 total, shown later as 4/7.
				fNrTotalCoverGroups += input.getTotalCoverGroups();
				fNrNotFilteredCoverGroups += input.getNotFilteredCoverGroups();
				fNrTotalCoverItems += input.getTotalCoverItems();
				fNrNotFilteredCoverItems += input.getNotFilteredCoverItems();
				fNrTotalCoverAsserts += input.getTotalCoverAsserts();
				fNrNotFilteredCoverAsserts += input.getNotFilteredCoverAsserts();
				fHasGUIFilteredElements = fHasGUIFilteredElements || input.hasGUIFilteredElements();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateGuiPart(UpdateJob updateJob) {
		try {
			IProject project = getProject();
			// These fields are null after dispose, and fElements is null before the first non-GUI
			// run; in either case nothing is drawn.
			if (fLazyContentProvider == null || fElements == null || fInfo == null || project == null) {
				return;
			}
			fExpandLevel = -1;
			StringMatcher sm = getStringMatcher("default-filter");
			// An empty result picks a message. With a non-empty filter pattern it reports no
			// matches. Without one it reports that content filters hid everything if any
			// contributor flagged GUI-filtered elements, and no data otherwise.
			if (fElements.isEmpty()) {
				if (sm == null || sm.getPattern().isEmpty()) {
					if (fHasGUIFilteredElements) {
						fLazyContentProvider.setInput(new ArrayList<>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
					} else {
						fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);
					}
				} else {
					fLazyContentProvider.setInput(new ArrayList<>(NO_MATCHES_FOUND), fExpandLevel);
				}
			} else {
				fLazyContentProvider.setInput(fElements, fExpandLevel);
			}

			StringBuilder infoText = new StringBuilder();
			infoText.append("[").append(project.getName()).append("]").append("[");
			// Show cover groups number (filtered cover groups if present)
			// Ex: "2/2 cover groups"
			if (fNrTotalCoverGroups == fNrNotFilteredCoverGroups) {
				infoText.append(fNrTotalCoverGroups);
			} else {
				infoText.append(fNrNotFilteredCoverGroups).append("/").append(fNrTotalCoverGroups);
			}
			// getUnitName receives the total count. For example, totals 7 and not filtered 4 give
			// "[proj][4/7" followed by the unit text and "][".
			infoText.append(ViewsUtils.getUnitName("cover group", fNrTotalCoverGroups, " ", "")).append("][");

			// Show cover items number (filtered cover items if present).
			// Ex: "2 cover items"
			if (fNrTotalCoverItems == fNrNotFilteredCoverItems) {
				infoText.append(fNrTotalCoverItems);
			} else {
				infoText.append(fNrNotFilteredCoverItems).append("/").append(fNrTotalCoverItems);
			}

			// The assertion segment is added only when the project has the
			// ro.evvono.vlogdt.VlogNature nature and the total assertion count is non-zero;
			// otherwise the items segment closes the line.
			if (project.getNature("ro.evvono.vlogdt.VlogNature") == null || fNrTotalCoverAsserts == 0) {
				infoText.append(ViewsUtils.getUnitName("cover item", fNrTotalCoverItems, " ", "")).append("]");
			} else {
				infoText.append(ViewsUtils.getUnitName("cover item", fNrTotalCoverItems, " ", "")).append("][");

				// Show cover assertions number (filtered cover assertions if present).
				// Ex: "2 cover assertions"
				if (fNrTotalCoverAsserts == fNrNotFilteredCoverAsserts) {
					infoText.append(fNrTotalCoverAsserts);
				} else {
					infoText.append(fNrNotFilteredCoverAsserts).append("/").append(fNrTotalCoverAsserts);
				}

				infoText.append(ViewsUtils.getUnitName("cover assertion", fNrTotalCoverAsserts, " ", "")).append("]");
			}
			fInfo.setText(infoText.toString());
			ProjectColorUtils.setFgBg(this, project.getName());

			// older Eclipse versions keep the icon set at creation
			if (EclipseUtils.isAtLeastEclipse419()) {
				fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * @return a StringMatcher for the pattern from the current StringMatcher. 
	 * The difference is that the new StringMatcher only matches the last hierarchy segment.
	 */
	private StringMatcher getLightStringMatcher() {
		StringMatcher currentStringMatcher = getStringMatcher("default-filter");
		if (currentStringMatcher == null) {
			return null;
		}
		// Strips each "//" marker that prepareText appends, so "top/sub/cg//" becomes
		// "top/sub/cg".
		String currentPattern = currentStringMatcher.getPattern().replace("//", "");
		// if no hierarchy then match the whole pattern
		if (!currentPattern.contains("/")) {
			return new StringMatcher(currentPattern, true, false);
		}
		// Continuing the example, the split gives top, sub and cg; the last part, cg, becomes *cg,
		// while a part already starting with * is kept as is.
		String[] parts = currentPattern.split("/");
		String newPattern = parts[parts.length - 1];
		if (!newPattern.startsWith("*")) {
			newPattern = new StringBuilder("*").append(newPattern).toString();
		}
		return new StringMatcher(newPattern, true, false);
	}

	/**
	 * @brief default dispose method
	 */
	public void dispose() {
		// Each widget is disposed only if still alive. The fields are then nulled so that update
		// and updateGuiPart return early afterwards.
		if (fTree != null && !fTree.isDisposed()) {
			fTree.dispose();
		}
		if (fInfo != null && !fInfo.isDisposed()) {
			fInfo.dispose();
		}
		if (fContentFiltersLabel != null && !fContentFiltersLabel.isDisposed()) {
			fContentFiltersLabel.dispose();
		}
		fTree = null;
		fInfo = null;
		fLazyContentProvider = null;
		fContentFiltersLabel = null;
		super.dispose();
	}

	/**
	 * @brief default method to assign the focus to the Tree
	 */
	public void setFocus() {
		fTree.setFocus();
	}

	/**
	 * @brief default property change method.
	 * 
	 * @param event
	 */
	public void propertyChange(final PropertyChangeEvent event) {

	}

	private ICoverageViewContributor getViewContributor(IDVTElementWrapper wrapper) {
		return DVTViewContributors.getInstance().getViewContributor(wrapper, ICoverageViewContributor.class);
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// Does nothing without a selection or when no coverage contributor claims the wrapper;
		// otherwise the owning contributor navigates to the element in the current project.
		IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
		if (selectedWrapper == null) {
			return;
		}
		ICoverageViewContributor contributor = getViewContributor(selectedWrapper);
		if (contributor == null) {
			return;
		}
		contributor.gotoElement(getProject(), selectedWrapper);
	}

	public void stringMatcherUpdated(String textFilterId) {
		try {
			// remove flickering when refreshing the view
			fTree.setRedraw(false);
			// update catches its own exceptions, so redraw is always switched back on; the tree
			// contents change again when the scheduled job finishes.
			update(null);
			fTree.setRedraw(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public Tree getTree(String treeId) {
		return fTree;
	}

	@Override
	public Object getTreeRootElement(String treeId) {
		return fTree.getData();
	}

	public DVTLabelProviderProxy<ICoverageViewContributor> getLabelProvider() {
		return fLabelProvider;
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		// Non-blank text that does not already end in "//" gets "//" appended, so "top/cg" becomes
		// "top/cg//"; blank text is returned unchanged.
		if (text.trim().length() != 0 && (!(text.endsWith("//")) || !(text.endsWith("/")))) {
			text += "//";
		}

		return text;
	}

	@Override
	public void refreshSelection(IResource resource) {

	}

	/**
	 * Called before each non-GUI run and from clean, so the sums in updateNonGuiPart start from
	 * zero.
	 */
	private void resetElementCount() {
		//number of coverage groups (filtered and unfiltered)
		fNrTotalCoverGroups = 0;
		fNrNotFilteredCoverGroups = 0;

		// number of cover items (filtered and unfiltered)
		fNrTotalCoverItems = 0;
		fNrNotFilteredCoverItems = 0;

		// number of coverage asserts (filtered and unfiltered)	
		fNrTotalCoverAsserts = 0;
		fNrNotFilteredCoverAsserts = 0;

	}

	public void clean() {
		// remove all children and reset info
		fUpdateJob.cancel();
		resetElementCount();
		IProject project = getProject();
		// Without a usable DVT project the view shows a prompt and disables the filter icon.
		// Otherwise it shows the project name with 0 cover groups, because the counters were just
		// reset, and the no-data message.
		if (!(project != null && project.isAccessible()) || !Utils.hasDvtNature(project)) {
			fInfo.setText("[no DVT Project or file selected]");
			ProjectColorUtils.setFgBg(this, null);
			fLazyContentProvider.setInput(new ArrayList<>(INPUT_SELECT_PROJECT_OR_FILE), fExpandLevel);
			fContentFiltersLabel.setEnabled(false);
			return;
		}
		fInfo.setText("[" + project.getName() + "]" + "[" + fNrTotalCoverGroups + " cover groups]");
		ProjectColorUtils.setFgBg(this, project.getName());
		fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);

		// older Eclipse versions keep the icon set at creation
		if (EclipseUtils.isAtLeastEclipse419()) {
			fContentFiltersLabel.setImage(fHasGUIFilteredElements ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		}
		fContentFiltersLabel.setEnabled(fHasGUIFilteredElements);

	}

	public TreeViewContentProvider getExpandableContentProvider() {
		return fLazyContentProvider;
	}

	@Override
	public Control getControlToColorBg() {
		// The background goes to the row holding the filter icon and fInfo, and the foreground
		// goes to fInfo alone.
		return fInfo.getParent();
	}

	@Override
	public Control getControlToColorFg() {
		return fInfo;
	}
}
