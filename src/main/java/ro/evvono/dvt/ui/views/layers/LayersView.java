/*
 * Shows, in a virtual SWT tree, the layers that a per-language contributor computes for the
 * current history item, with an info label and a name filter above the tree. update() records the
 * item in the toolbar history, shows a placeholder and reschedules an UpdateJob that is handed
 * this view. updateNonGuiPart asks the contributor for input and stores the elements, counters and
 * column flags in shared fields. updateGuiPart renders those fields: it rebuilds the toolbar and
 * column widths and fills the tree. Toolbar actions store their choice in the preferences and call
 * update(null) so that the layers are computed again.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * View used to display a layers collection
 */
public class LayersView extends LayersViewCommon implements IUpdateJobImpl
{
	/**
	 * Filled once in the constructor from the inherited contributor list and keyed by each
	 * contributor's language; if two contributors report the same language, the later one replaces
	 * the earlier.
	 */
	private final Map<LanguageKind, ILayersViewContributor> fAllLayerContributorsByLanguageKind = new EnumMap<>(LanguageKind.class);

	/* --- Update Job --- */
	private final UpdateJob fUpdateJob;

	/* --- LabelProviders --- */
	private DVTLabelProviderProxy<ILayersViewContributor> fLabelProvider;

	/* --- GUI --- */
	private Label fInfo;
	private Tree fTree;
	private TreeViewContentProvider fLazyContentProvider;

	/**
	 * Copied from the last computed input. It narrows Name and Comment to make room for the Scope
	 * column, and it enables the type-layer radio buttons; it is reset to false when there is no
	 * history item.
	 */
	private boolean fShowScopeColumn;

	/**
	 * Copied from the last computed input as well, and it only decides whether the method-layers
	 * collect button is enabled.
	 */
	private boolean fShowECollectMethodLayers;

	/* --- Actions --- */
	private LayersHistoryAction fLayersHistoryAction = new LayersHistoryAction();
	/**
	 * The action instances live as long as the view; createToolbar removes every toolbar item and
	 * adds these same objects again on each redraw, so their checked state carries over.
	 */
	private ShowVlogTypeAction fShowVlogTypeAction = new ShowVlogTypeAction();
	private ShowVlogSubtypeAction fShowVlogSubtypeAction = new ShowVlogSubtypeAction();
	private ShowVlogSupertypeAction fShowVlogSupertypeAction = new ShowVlogSupertypeAction();
	private EMethodLayersCollect fEMethodLayersCollectAction = new EMethodLayersCollect();
	private ShowETypeAction fShowETypeAction = new ShowETypeAction();
	private ShowESubtypeAction fShowESubtypeAction = new ShowESubtypeAction();
	private ShowESubtypeSupertypeAction fShowESubSupertypeAction = new ShowESubtypeSupertypeAction();
	private ShowESupertypeAction fShowESupertypeAction = new ShowESupertypeAction();

	/* --- Columns --- */
	private TreeColumn fNameColumn;
	private TreeColumn fScopeColumn;
	private TreeColumn fCommentColumn;
	private TreeColumn fPackageColumn;
	private TreeColumn fLineColumn;
	private TreeColumn fSourceColumn;

	/* --- Constants --- */

	// column sizes, in percent of the tree width
	public static final int COLUMN_SIZE_METHOD_NAME = 20;

	public static final int COLUMN_SIZE_NAME = 30;
	public static final int COLUMN_SIZE_SCOPE = 20;
	public static final int COLUMN_SIZE_E_PCKG = 10;

	/**
	 * The METHOD_ variants replace the plain ones whenever the Scope column is shown.
	 */
	public static final int COLUMN_SIZE_METHOD_COMMENT = 30;
	public static final int COLUMN_SIZE_COMMENT = 40;

	/**
	 * The _E variants apply to E-like languages, which also get the Package column, so the shares
	 * still add up to 100.
	 */
	public static final int COLUMN_SIZE_FILE = 20;
	public static final int COLUMN_SIZE_FILE_E = 15;

	public static final int COLUMN_SIZE_LINE = 10;
	public static final int COLUMN_SIZE_LINE_E = 5;

	public LayersView()
	{
		super();
		// "default-tree" is the same tree id that the filter, key listener and gotoSelectedElement
		// use, so all of them work on the one tree.
		fLabelProvider = new DVTLabelProviderProxy<ILayersViewContributor>(ILayersViewContributor.class,
				"default-tree");

		fUpdateJob = new UpdateJob("Update Layers View", this);

		// fAllLayersContributors comes from the superclass and is ready once super() has run,
		// which is why the map is built last.
		for (ILayersViewContributor contrib : fAllLayersContributors)
			this.fAllLayerContributorsByLanguageKind.put(contrib.getLanguageKind(), contrib);
	}

	@Override
	public void customCreatePartControl(Composite parent)
	{
		// Single column with no margins or spacing, so the info label, the filter bar and the tree
		// composite sit flush one under another.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		/* === Info Label === */
		fInfo = new Label(parent, SWT.LEFT);
		fInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/* === Filter Bar === */
		createTextFilter("default-filter", parent, "default-tree", false);
		// The filter is created bound to "default-tree"; getStringMatcher("default-filter") later
		// returns its pattern to the contributor and to updateGuiPart.
		setTextFilterMessage("default-filter", "Filter by: name");

		Composite composite = new Composite(parent, SWT.NONE);
		GridData compositeGridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(compositeGridData);
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		composite.setLayout(fillLayout);

		// SWT.VIRTUAL lets TreeViewContentProvider create rows only as they become visible, and
		// SINGLE limits the selection to one row, which moveTableSelection relies on.
		fTree = new Tree(composite,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		fTree.setHeaderVisible(true);
		fLazyContentProvider = new TreeViewContentProvider(fTree, fLabelProvider);

		/* === Keyboard Listeners === */
		fTree.addKeyListener(getKeyListener("default-filter", "default-tree"));

		/* === Mouse Listeners === */
		fTree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				// Opens the element of the double-clicked row, the same step that toolbar
				// navigation ends with.
				gotoSelectedElement("default-tree");
			}
		});

		/* === Context Menu or Selection Listeners === */
		installContextMenuAndSelectionListener(fTree);
	}

	/**
	 * Called from redrawView on every GUI refresh, so the language-specific buttons follow the
	 * current history item. The enablement reflects the flags from the most recent input.
	 */
	private void createToolbar()
	{
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager tbm = actionBars.getToolBarManager();
		tbm.removeAll();

		tbm.add(fLayersHistoryAction);
		tbm.add(new Separator());

		tbm.add(new Action("Jump to Next Layer", DVTImages.SEARCH_NEXT_A)
		{

			@Override
			public void run()
			{
				moveTableSelection(1, true);
			}
		});
		tbm.add(new Action("Jump to Previous Layer", DVTImages.SEARCH_PREV_A)
		{
			@Override
			public void run()
			{
				moveTableSelection(-1, true);
			}
		});
		tbm.add(new Separator());

		HistoryItem historyItem = getHistoryItem();
		// Only E and VLOG items get type-layer buttons. SLN, although E-like for the columns, and
		// every other language get only the history and the next and previous buttons.
		if (historyItem != null && historyItem.getLanguage() == LanguageKind.E)
		{
			tbm.add(fShowETypeAction);
			tbm.add(fShowESubSupertypeAction);
			tbm.add(fShowESubtypeAction);
			tbm.add(fShowESupertypeAction);
			tbm.add(new Separator());
			tbm.add(fEMethodLayersCollectAction);

			fShowESubtypeAction.setEnabled(fShowScopeColumn);
			fShowESubSupertypeAction.setEnabled(fShowScopeColumn);
			fShowESupertypeAction.setEnabled(fShowScopeColumn);
			fShowETypeAction.setEnabled(fShowScopeColumn);
			fEMethodLayersCollectAction.setEnabled(fShowECollectMethodLayers);

		}
		else if (historyItem != null && historyItem.getLanguage() == LanguageKind.VLOG)
		{
			tbm.add(fShowVlogTypeAction);
			tbm.add(fShowVlogSubtypeAction);
			tbm.add(fShowVlogSupertypeAction);

			fShowVlogTypeAction.setEnabled(fShowScopeColumn);
			fShowVlogSubtypeAction.setEnabled(fShowScopeColumn);
			fShowVlogSupertypeAction.setEnabled(fShowScopeColumn);
		}

		// Refreshing the action bars and forcing the manager update makes the newly added items
		// visible at once.
		getViewSite().getActionBars().updateActionBars();
		tbm.update(true);
	}

	/**
	 * Moves through the top-level rows only, since getItems returns root items. It finds the
	 * selection's index by a linear scan. With 5 rows and wrap set, step 1 from index 4 goes to 0,
	 * and step -1 from index 0 goes to 4.
	 */
	private void moveTableSelection(int step, boolean wrap)
	{
		if (fTree == null)
		{
			return;
		}

		TreeItem[] selection = fTree.getSelection();
		TreeItem[] allItems = fTree.getItems();
		if (selection == null || selection.length == 0 || selection[0].getData() == null)
		{
			return;
		}
		// Rows whose data is not an element wrapper do not start navigation.
		if (!(selection[0].getData() instanceof IDVTElementWrapper))
		{
			return;
		}

		int currentIndex = -1;
		for (TreeItem treeItem : allItems)
		{
			currentIndex++;
			if (treeItem.equals(selection[0]))
			{
				break;
			}
		}
		int nextIndex = currentIndex + step;

		if (currentIndex == allItems.length - 1 && step == 1)
		{
			if (!wrap)
			{
				return;
			}
			nextIndex = 0;
		}
		if (currentIndex == 0 && step == -1)
		{
			if (!wrap)
			{
				return;
			}
			nextIndex = allItems.length - 1;
		}
		fTree.setSelection(allItems[nextIndex]);

		gotoSelectedElement("default-tree");
	}

	private void addToHistory()
	{
		HistoryItem historyItem = getHistoryItem();
		if (historyItem == null)
		{
			return;
		}
		// Adds the current item to the toolbar history drop-down; a null item adds nothing.
		fLayersHistoryAction.addElement(historyItem);
	}

	@Override
	public void setInput(ViewDataContainer dataContainer)
	{
		// The value has to be decided before super.setInput, because localEv is still the
		// previously shown item and the equality test compares the new event with it. History
		// items are cast to UpdateViewEvent here.
		if (dataContainer != null)
		{
			// determines whether or not to show the associated type, for E files
			UpdateViewEvent remoteEv = (UpdateViewEvent) dataContainer.getHistoryItem();
			UpdateViewEvent localEv = (UpdateViewEvent) getHistoryItem();
			if (remoteEv != null && localEv != null && remoteEv.getLanguage() == LanguageKind.E)
			{
				// Triggering the same E item again from the action, while the tree lacks focus and
				// an associated type exists, flips between the type and its associated type. Any
				// other E request clears it, and non-E requests keep the current value.
				if (remoteEv.getEdtIsTriggeredFromAction() && !fTree.isFocusControl() &&
						remoteEv.getEdtHasAssociatedType() && remoteEv.equals(localEv))
				{
					fShowAssociatedType = !fShowAssociatedType;
				}
				else
				{
					fShowAssociatedType = false;
				}
			}
		}

		super.setInput(dataContainer);
	}

	@Override
	public void update(BuildEvents updateEvent)
	{
		// The event argument is never read; the actions and the filter pass null just to request a
		// recompute.
		try
		{
			if (getHistoryItem() == null)
			{
				fShowScopeColumn = false;
				fShowECollectMethodLayers = false;
			}
			else
			{
				UpdateViewEvent ev = (UpdateViewEvent) getHistoryItem();
				// UPDATE_LAYERS_HISTORY records the item in the toolbar history. Other
				// values, as used when reopening an item from the history, leave the history
				// unchanged.
				if (ev.getUpdateHistory() == UpdateViewEvent.UPDATE_LAYERS_HISTORY)
				{
					addToHistory();
				}
			}

			// The history is recorded before this check, so an update that arrives before the part
			// control exists or after dispose still reaches the history.
			if (fTree == null)
			{
				return;
			}

			/* === No Data === */
			if (getHistoryItem() == null)
			{
				resetElementCount();
				fInfo.setText("");
				ProjectColorUtils.setFgBg(this, null);
				fLazyContentProvider.setInput(new ArrayList<>(INPUT_LAYERS_VIEW), fExpandLevel);
				return;
			}
			// Until the job finishes, the tree shows the update message instead of stale rows.
			fLazyContentProvider.setInput(new ArrayList<>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);

			// Cancelling first lets a pending or running computation give way to this newer
			// request; updateNonGuiPart checks for cancellation before the expensive getInput
			// call.
			fUpdateJob.cancel();
			fUpdateJob.schedule();
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateNonGuiPart(UpdateJob updateJob)
	{
		try
		{
			/*
			 * Before recalculating the elements, always reset element count
			 */
			resetElementCount();

			// A fresh list each run: every early return below leaves it empty with zeroed
			// counters, which updateGuiPart then shows as a no-data or no-match message.
			fElements = new ArrayList<>();

			HistoryItem historyItem = getHistoryItem();

			ILayersViewContributor contentProvider = getViewContributor(historyItem);
			if (contentProvider == null)
			{
				return;
			}

			if (ViewsUtils.isCanceled(updateJob))
			{
				return;
			}

			/*
			 * Get Input
			 */
			LayersViewInput input = contentProvider.getInput(new LayersViewInputConfigurator(historyItem,
					getStringMatcher("default-filter"), updateJob, fShowAssociatedType));

			List<IDVTElementWrapper> origElems = input.getElements();

			// Runs on the contributor's own list before the copy into fElements, so that the
			// element matching the history item is the one selected.
			ViewsUtils.selectElement(contentProvider, null, origElems, historyItem);
			fElements.addAll(origElems);
			fNrLayers = input.getTotalLayers();
			fNrFiles = input.getTotalFiles();
			fNrNotFilteredLayers = input.getNotFilteredLayers();
			fNrNotFilteredFiles = input.getNotFilteredFiles();
			fShowScopeColumn = input.showScopeColumn();
			fShowECollectMethodLayers = input.showECollectMethodLayers();
			fBulkDataInfo = input.getBulkDataInfo();
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void updateGuiPart(UpdateJob updateJob)
	{
		try
		{
			IProject project = getProject();

			// Runs first so that the toolbar and the column widths already reflect the flags that
			// updateNonGuiPart just set.
			redrawView();

			if (fLazyContentProvider != null && fElements != null && fInfo != null && project != null)
			{
				fExpandLevel = -1;

				StringMatcher sm = getStringMatcher("default-filter");

				/*
				 * Set the elements to the tree
				 */
				if (fElements.isEmpty())
				{
					// An empty result with a non-empty pattern such as "foo" shows the no-matches
					// message; an empty or absent pattern shows the no-data message.
					if (sm != null && !sm.getPattern().isEmpty())
					{
						fLazyContentProvider.setInput(new ArrayList<>(NO_MATCHES_FOUND), fExpandLevel);
					}
					else
					{
						fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);
					}
				}
				else
				{
					fLazyContentProvider.setInput(fElements, fExpandLevel);
				}

				// Defaulted to "" so that the tooltip below never receives null.
				if (fBulkDataInfo == null)
				{
					fBulkDataInfo = "";
				}

				fInfo.setText(computeLayersViewInfo(getHistoryItem(), project, ""));
				ProjectColorUtils.setFgBg(this, project.getName());
				fInfo.setToolTipText(fBulkDataInfo);
			}

			if (fInfo == null)
			{
				return;
			}
			// Re-layout lets the label resize to its new text.
			fInfo.getParent().layout();
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void dispose()
	{
		// Widgets are disposed only if they are still alive. The fields are then nulled so that
		// later update calls stop at the fTree check.
		if (fTree != null && !fTree.isDisposed())
		{
			fTree.dispose();
		}
		if (fInfo != null && !fInfo.isDisposed())
		{
			fInfo.dispose();
		}

		if (fNameColumn != null)
		{
			fNameColumn.dispose();
		}
		if (fScopeColumn != null)
		{
			fScopeColumn.dispose();
		}
		if (fCommentColumn != null)
		{
			fCommentColumn.dispose();
		}
		if (fPackageColumn != null)
		{
			fPackageColumn.dispose();
		}
		if (fLineColumn != null)
		{
			fLineColumn.dispose();
		}
		if (fSourceColumn != null)
		{
			fSourceColumn.dispose();
		}

		fTree = null;
		fInfo = null;

		fLazyContentProvider = null;
		fInfo = null;
		super.dispose();
	}

	@Override
	public void setFocus()
	{
		fTree.setFocus();
	}

	private void redrawView()
	{
		createToolbar();

		// Before the tree is laid out its width is 0; 1000 stands in so the percentage widths are
		// still non-zero.
		int n = fTree.getSize().x;
		if (n == 0)
			n = 1000;

		// Columns are created once and appended in creation order, while widths and titles are
		// recomputed on every redraw.
		if (fNameColumn == null)
		{
			fNameColumn = new TreeColumn(fTree, SWT.LEFT, 0);
			fNameColumn.setText("Name");
			fNameColumn.setMoveable(true);
		}
		fNameColumn.setWidth(n * (fShowScopeColumn ? COLUMN_SIZE_METHOD_NAME : COLUMN_SIZE_NAME) / 100);

		if (fScopeColumn == null)
		{
			fScopeColumn = new TreeColumn(fTree, SWT.LEFT);
			fScopeColumn.setMoveable(true);
		}

		// change Scope column name depending on language
		LanguageKind languageKind = getHistoryItem() != null ? getHistoryItem().getLanguage() : null;
		fScopeColumn.setText(getHistoryItem() != null && isELikeLanguage(languageKind) ? "Struct Layer" : "Scope");
		// A width of 0 hides the Scope column without removing it.
		fScopeColumn.setWidth(n * (fShowScopeColumn ? COLUMN_SIZE_SCOPE : 0) / 100);

		if (fCommentColumn == null)
		{
			fCommentColumn = new TreeColumn(fTree, SWT.LEFT);
			fCommentColumn.setText("Comment");
			fCommentColumn.setMoveable(true);
		}
		fCommentColumn
				.setWidth(n * (fShowScopeColumn ? COLUMN_SIZE_METHOD_COMMENT : COLUMN_SIZE_COMMENT) / 100);

		// The Package column is created and sized only for E-like items, so it ends up after Line
		// when the first item shown was not E-like.
		if (getHistoryItem() != null && isELikeLanguage(languageKind))
		{
			if (fPackageColumn == null)
			{
				fPackageColumn = new TreeColumn(fTree, SWT.LEFT);
				fPackageColumn.setText("Package");
				fPackageColumn.setMoveable(true);
			}
			fPackageColumn.setWidth(n * COLUMN_SIZE_E_PCKG / 100);
		}

		if (fSourceColumn == null)
		{
			fSourceColumn = new TreeColumn(fTree, SWT.LEFT);
			fSourceColumn.setMoveable(true);
		}
		fSourceColumn.setText(getHistoryItem() != null && isELikeLanguage(languageKind) ? "Source Module" : "Source File");
		fSourceColumn.setWidth(n * (getHistoryItem() != null && isELikeLanguage(languageKind) ? COLUMN_SIZE_FILE_E : COLUMN_SIZE_FILE) / 100);

		if (fLineColumn == null)
		{
			fLineColumn = new TreeColumn(fTree, SWT.LEFT);
			fLineColumn.setText("Line");
			fLineColumn.setMoveable(true);
		}
		fLineColumn.setWidth(n * (getHistoryItem() != null && isELikeLanguage(languageKind) ? COLUMN_SIZE_LINE_E : COLUMN_SIZE_LINE) / 100);
	}

	/**
	 * E and SLN share the E column layout and column titles.
	 */
	private boolean isELikeLanguage(LanguageKind languageKind)
	{
		if (languageKind == LanguageKind.E || languageKind == LanguageKind.SLN)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the appropriate content provider for the layers view, based on the language of the given history item.
	 *
	 * @param historyItem
	 *            - the selected history item
	 *
	 * @return the found content provider, or null if nothing is found
	 */
	private ILayersViewContributor getViewContributor(HistoryItem historyItem)
	{
		if (historyItem == null)
		{
			return null;
		}

		return fAllLayerContributorsByLanguageKind.get(historyItem.getLanguage());
	}

	@Override
	public Tree getTree(String treeId)
	{
		// The view owns a single tree, so the id is ignored.
		return fTree;
	}

	@Override
	public Object getTreeRootElement(String treeId)
	{
		return fElements;
	}

	/**
	 * Radio buttons whose initial state comes from the stored preference. run saves the new state
	 * and recomputes only when this action ends up checked, so switching between radios triggers a
	 * single update.
	 */
	class ShowVlogSupertypeAction extends Action
	{

		ShowVlogSupertypeAction()
		{
			super("Show Supertype Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Supertype Layers");
			setToolTipText("Show Supertype Layers");

			setImageDescriptor(DVTImages.SUPER_CO);

			setChecked(PrefConst.getLayersViewShowVlogSupertypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowVlogSupertypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class ShowVlogSubtypeAction extends Action
	{
		ShowVlogSubtypeAction()
		{
			super("Show Subtype Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Subtype Layers");
			setToolTipText("Show Subtype Layers");

			setImageDescriptor(DVTImages.SUB_CO);

			setChecked(PrefConst.getLayersViewShowVlogSubtypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowVlogSubtypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class ShowVlogTypeAction extends Action
	{
		ShowVlogTypeAction()
		{
			super("Show Full Type Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Full Type Layers");
			setToolTipText("Show Full Type Layers");

			setImageDescriptor(DVTImages.HIERARCHY_CO);

			setChecked(PrefConst.getLayersViewShowVlogTypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowVlogTypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class LayersHistoryAction extends HistoryAction
	{
		@Override
		public void openHistoryItem(HistoryItem item)
		{
			// The project is resolved by the name stored in the event, and the item is then shown
			// through the same setInput and update path as a new request.
			IProject newProject = Utils.getProject(((UpdateViewEvent) item).getProjectName());
			LayersView.this.setInput(new ViewDataContainer(newProject, item));
			LayersView.this.update(null);
		}

		@Override
		public boolean checkHistoryItem(HistoryItem item)
		{
			// Every history item is accepted.
			return true;
		}

	}

	class ShowESupertypeAction extends Action
	{

		ShowESupertypeAction()
		{
			super("Show Supertype Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Supertype Layers");
			setToolTipText("Show Supertype Layers");

			setImageDescriptor(DVTImages.SUPER_CO);

			setChecked(PrefConst.getLayersViewShowESupertypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowESupertypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class ShowESubtypeAction extends Action
	{
		ShowESubtypeAction()
		{
			super("Show Subtype Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Subtype Layers");
			setToolTipText("Show Subtype Layers");

			setImageDescriptor(DVTImages.SUB_CO);

			setChecked(PrefConst.getLayersViewShowESubtypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowESubtypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class ShowESubtypeSupertypeAction extends Action
	{
		ShowESubtypeSupertypeAction()
		{
			// "&&" is the escape for a literal ampersand in JFace action text, so the label shows
			// a single "&".
			super("Show Subtype && Supertype Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Subtype && Supertype Layers");
			setToolTipText("Show Subtype && Supertype  Layers");

			setImageDescriptor(DVTImages.HIERARCHY_CO);

			setChecked(PrefConst.getLayersViewShowESubtypeSupertypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowESubtypeSupertypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	class ShowETypeAction extends Action
	{
		ShowETypeAction()
		{
			super("Show Full Type Layers", IAction.AS_RADIO_BUTTON);

			setDescription("Show Full Type Layers");
			setToolTipText("Show Full Type Layers");

			setImageDescriptor(DVTImages.ALL_CO);

			setChecked(PrefConst.getLayersViewShowETypeLayers());
		}

		@Override
		public void run()
		{
			PrefConst.setLayersViewShowETypeLayers(isChecked());

			if (isChecked())
			{
				update(null);
			}
		}
	}

	/**
	 * A plain push button, unlike the radio actions. It hands the currently shown elements to the
	 * contributor for the item's language and does nothing when there is no item, no elements or
	 * no contributor.
	 */
	private class EMethodLayersCollect extends Action
	{
		@Override
		public void run()
		{
			if (getHistoryItem() == null || fElements == null || fElements.isEmpty())
			{
				return;
			}

			ILayersViewContributor layersViewContentProvider = getViewContributor(getHistoryItem());
			if (layersViewContentProvider == null)
			{
				return;
			}

			layersViewContentProvider.collectEMethodLayers(fElements);

		}

		EMethodLayersCollect()
		{
			super("Method Layers Collect", DVTImages.METHOD_LAYERS_COLLECT);
		}
	}

	@Override
	public void stringMatcherUpdated(String textFilterId)
	{
		try
		{
			// Redraw stays off while update swaps the tree input, so the placeholder does not
			// flicker in between; update logs its own exceptions, so redraw is turned back on.
			fTree.setRedraw(false);
			update(null);
			fTree.setRedraw(true);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void refreshSelection(IResource resource)
	{
	}

	/**
	 * Clears all four counters that computeLayersViewInfo reports.
	 */
	private void resetElementCount()
	{
		fNrFiles = 0;
		fNrLayers = 0;
		fNrNotFilteredFiles = 0;
		fNrNotFilteredLayers = 0;
	}

	@Override
	public void clean()
	{
		// Cancelling stops a running computation from refilling the tree after it has been
		// cleared.
		fUpdateJob.cancel();

		resetElementCount();
		fLazyContentProvider.setInput(new ArrayList<>(NO_DATA_MESSAGE), fExpandLevel);

		IProject project = getProject();
		if (project == null || fBulkDataInfo == null)
		{
			return;
		}

		// The label puts the project name first and removes line breaks from the bulk info, so
		// "a\nb" in project p shows as "[p] ab"; the tooltip keeps the original text.
		fInfo.setText("[" + project.getName() + "] " + DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, fBulkDataInfo, ""));
		ProjectColorUtils.setFgBg(this, project.getName());
		fInfo.setToolTipText(fBulkDataInfo);
	}

	public DVTBaseLabelProvider testGetLabelProvider()
	{
		return fLabelProvider;
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider()
	{
		return fLazyContentProvider;
	}

	/**
	 * Foreground and background both point at the info label, so ProjectColorUtils.setFgBg colors
	 * only that label and not the tree.
	 */
	@Override
	public Control getControlToColorBg()
	{
		return fInfo;
	}

	@Override
	public Control getControlToColorFg()
	{
		return fInfo;
	}
}
