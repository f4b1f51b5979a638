/*
 * Shows the hid objects gathered by every IHHViewContributor in a lazy virtual tree, with a filter
 * box, toolbar toggles and a label that sums up the counts. update() checks the project, shows an
 * in-progress placeholder and reschedules updateJob. updateNonGuiPart rebuilds elements and the
 * counters from the contributors and caps how many elements are kept. updateGuiPart reads that
 * shared state to set the label text, the colours and the tree input. Double-click and the
 * right-click menu both turn the selected wrapper's hid object into GoToOffsetAction entries that
 * open an editor at the occurrence's offset.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.PlainElementWrapper;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

public class HidHolderView extends HidHolderViewCommon implements IUpdateJobImpl, IRfFilterableTreeAccessor {
	/**
	 * Looked up once when the class loads and shared by all view instances; every update walks
	 * this list in the same order, and each contributor supplies the input for one language kind.
	 */
	private static final List<IHHViewContributor> allHHContributors = DVTViewContributors.getInstance().getAllInstanceOf(IHHViewContributor.class);
		
	public static final int MAX_NOF_MENU_ENTRIES = 15;
	/**
	 * Mutable static cap shared by every instance; testCollectHidHoldersForProject raises it for
	 * the length of its run.
	 */
	public static int MAX_NOF_HID_OBJECTS_SHOWN = 50000;
	/* Counts hom many times the view had to truncate the displayed elements, because to many to be shown*/
	private int viewLimitReached = 0;
	private TreeViewContentProvider lazyContentProvider;
	private Tree tree;
	/**
	 * These three counters are summed over all contributors; they are zeroed in cleanNonGui and at
	 * the start of updateNonGuiPart.
	 */
	private int matchCount;
	private int totalCount;
	private int uniqueOperatorsCount;	
	/**
	 * The job is handed this view as its IUpdateJobImpl, so it calls back into updateNonGuiPart
	 * and updateGuiPart.
	 */
	private final UpdateJob updateJob = new UpdateJob("Update Hid Holder View", this);
	private SashForm mainSashForm;
	private Label treeLabel;
	private SashForm upperSashForm;
	private Composite sashChildTree;
	
	/**
	 * Tree roots: either one language header per contributing language, or the flat children of a
	 * single language.
	 */
	private List<IDVTElementWrapper> elements;
	/**
	 * The tree id "default-tree" ties this label provider to the same id used for the filter link,
	 * selection lookup and go-to.
	 */
	private final DVTLabelProviderProxy<IHHViewContributor> treeLabelProvider = new DVTLabelProviderProxy<IHHViewContributor>(IHHViewContributor.class, "default-tree");

	/**
	 * Indexed by ShowActionKind ordinal and filled by createShowActions, so entry k always belongs
	 * to the k-th enum constant.
	 */
	private final Action[] showActions = new ShowAction[ShowActionKind.values().length];
	/**
	 * Starts with three kinds enabled; ShowAction.run adds or removes a kind here, and
	 * isShowActionEnabled exposes this set to other code.
	 */
	Set<ShowActionKind> enabledShowActions = EnumSet.of(ShowActionKind.SHOW_HIDS, ShowActionKind.SHOW_UNRESOLVED, ShowActionKind.SHOW_OPERATORS);
	
	/**
	 * Resets the input to the whole project with no selected element, then reruns the update.
	 */
	private final Action selectTopAction = new Action("Show All", DVTImages.VERIFICATION_HIERARCHY_TOP) {
		@Override
		public void run() {
			setInput(new ViewDataContainer(getProject(), null));
			update(null);
		}
	};
	
	/**
	 * Static and shared by all instances; the zero margins and spacing let nested composites fill
	 * the view.
	 */
	private static GridLayout layout = new GridLayout(1, true);
	private static GridLayout twoPartLayout;
	static {
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0; // these lines make the canvas fill the whole view
		twoPartLayout = new GridLayout(2, false);
		twoPartLayout.marginWidth = 0;
		twoPartLayout.marginHeight = 0;
		twoPartLayout.verticalSpacing = 0; // these lines make the canvas fill the whole view
	}

	/**
	 * Returns a fresh copy so the tree never holds the shared constant list itself.
	 */
	private static List<IDVTElementWrapper> getHelpMsg() {
		return new ArrayList<IDVTElementWrapper>(INPUT_VERIFICATION_HIERARCHY_VIEW); 
	}

	/**
	 * Each kind carries the text used for both the action label and its tooltip, plus its toolbar
	 * image.
	 */
	public static enum ShowActionKind {
		SHOW_COMPLETE_PATH("Show Complete Path", DVTImages.PREPEND_PACKAGE),
		SHOW_QUALIFIERS("Show Qualifiers", DVTImages.SHOW_PREDEFINED),
		SHOW_UNRESOLVED("Show Unresolved", DVTImages.SHOW_BUILD_REPORT),
		SHOW_SCOPE("Show Scope", DVTImages.SHOW_BUILD_LOG_FILE),
		SHOW_SECONDARY_SCOPE("Show Secondary Scope", DVTImages.PREPROC_IFNDEF),
		SHOW_HIDS("Show Hids", DVTImages.ALL_CO),
		SHOW_OPERATORS("Show Operators", DVTImages.DESC_ADD_CORRECTION),
		SHOW_ONLY_COMPLETE("Show Only Complete", DVTImages.SCRIPT_REFACTOR),
		SHOW_PREDEFINED("Show Predefined", DVTImages.SHOW_PREDEFINED),	
		;
		
		String text;
		ImageDescriptor imageDescriptor;
		
		ShowActionKind(String text, ImageDescriptor img) {
			this.text = text;
			this.imageDescriptor = img;
		}
	}
	
	/**
	 * A null kind returns false.
	 */
	public boolean isShowActionEnabled(ShowActionKind action) {
		if (action != null && enabledShowActions.contains(action)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check-box action whose initial checked state comes from enabledShowActions; run flips the
	 * kind's membership and then calls update(null) so the tree is rebuilt with the new set.
	 */
	private class ShowAction extends Action {
		ShowActionKind action;
		ShowAction(ShowActionKind action) {
			super(action.text, IAction.AS_CHECK_BOX);
			this.setImageDescriptor(action.imageDescriptor);
			this.setToolTipText(action.text);
			setChecked(isShowActionEnabled(action));
			this.action = action;
		}
		@Override
		public void run() {
			if (isShowActionEnabled(action)) {
				enabledShowActions.remove(action);
			} else {
				enabledShowActions.add(action);
			}
			update(null);
		}
	}
	
	/**
	 * Builds a vertical sash holding a composite that contains the label and a horizontal sash.
	 * The context menu must be built after the tree, because getControl() returns the tree and
	 * would still be null.
	 */
	public void customCreatePartControl(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(layout);
		
		mainSashForm = new SashForm(parent, SWT.VERTICAL);
		mainSashForm.setLayout(layout);
		mainSashForm.setFont(parent.getFont());
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite fUpperSashFormComposite = new Composite(mainSashForm, SWT.NONE);
		fUpperSashFormComposite.setLayout(layout);
		fUpperSashFormComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		treeLabel = new Label(fUpperSashFormComposite, SWT.LEFT);
		treeLabel.setFont(mainSashForm.getFont());
		treeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		upperSashForm = new SashForm(fUpperSashFormComposite, SWT.HORIZONTAL);
		upperSashForm.setLayout(twoPartLayout);
		upperSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createViewToolbar();	
		createTreeViewPart();
		createTreeContextMenu();
	}
	
	/** text filter widget and lazy tree, in the sash form */
	private void createTreeViewPart() {
		sashChildTree = new Composite(upperSashForm, SWT.NONE);
		sashChildTree.setLayout(layout);
		sashChildTree.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		// The filter id "default-filter" is linked to the tree id "default-tree"; the
		// getTreeSearch* methods read the same filter id.
		createTextFilter("default-filter", sashChildTree, "default-tree", true);
		
		setTextFilterFont("default-filter", mainSashForm.getFont());
		setTextFilterMessage("default-filter", "Filter by: hierarchical name .port");
		
		Composite treeComposite = new Composite(sashChildTree, SWT.NONE);
		treeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		FillLayout fLayout = new FillLayout(SWT.HORIZONTAL);
		treeComposite.setLayout(fLayout);
		// SWT.VIRTUAL lets the content provider create items on demand, and SWT.SINGLE means a
		// selection always refers to at most one element.
		tree = new Tree(treeComposite, SWT.VIRTUAL | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		lazyContentProvider = new TreeViewContentProvider(tree, treeLabelProvider);
		fExpandLevel = -1;
		
		// Double-click runs the first go-to action of the selection, without qualifiers.
		tree.addMouseListener(new MouseAdapter() {
	        public void mouseDoubleClick(MouseEvent e) { 
	        	gotoSelectedElement("default-tree"); 
	        }
		});
				
	}
	
	private void createViewToolbar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
		toolbarManager.add(selectTopAction);
		createShowActions();
		// The toolbar order is Show All, then the show actions in enum order.
		for (Action showAction : showActions) {
			toolbarManager.add(showAction);
		}
		
		toolbarManager.update(true);
	}
	
	private void createShowActions() {
		for (ShowActionKind actionType : ShowActionKind.values()) {
			// Using the ordinal as the index keeps the array aligned with the enum. Each call
			// replaces the action objects.
			showActions[actionType.ordinal()] = new ShowAction(actionType);
		}
	}
	
	/**
	  this is the menu that pops up on right click in the tree
	 */
	
	private void createTreeContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each display and refilled from the current selection, so
		// entries from an earlier selection never linger.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		// Attached to the tree, so this must run after createTreeViewPart.
		Menu menu = menuMgr.createContextMenu(getControl());
		getControl().setMenu(menu);
	}
	
	private void fillContextMenu(IMenuManager mgr) {
		IDVTElementWrapper selectedWrapper = getSelectedWrapper("default-tree");
		// The context menu follows the SHOW_QUALIFIERS toggle, while double-click always passes
		// false.
		fillContextMenu(selectedWrapper, mgr, isShowActionEnabled(ShowActionKind.SHOW_QUALIFIERS));
	}	
	
	private void fillContextMenu(IDVTElementWrapper selectedWrapper, IMenuManager mgr, boolean showQualifiers) {
		// A null manager, or a selection with no actions, leaves the menu empty.
		if (mgr == null) {
			return;
		}
		List<GoToOffsetAction> actions = getGoToActions(selectedWrapper, showQualifiers);
		if (actions == null || actions.isEmpty()) {
			return;
		}
		
		for (GoToOffsetAction goToOffsetAction : actions) {
			mgr.add(goToOffsetAction);
		}
	}
	
	/** helper function for the action used when trying to go to a specific file at an offset */
	private static void goToOffsetAndPath(int offset, ParserPath parserPath, String text) {
		if (parserPath == null || offset < 0) { 
			return;
		}
		// The length of the selected region is the text length, or 1 when text is null; for
		// example, text "a.b" at offset 120 selects 120 to 123.
		int length = text != null ? text.length() : 1;
		// A file inside the last selected project opens as a workspace file. Otherwise the
		// absolute path is opened in the default text editor.
		IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(DVTPlugin.getSelectionManager().getLastSelectedProject(), parserPath.path);
		if (iFile != null) {
			DVTFileUtils.getInstance().openEditor(iFile, new Region(offset, length));
		} else {
			DVTFileUtils.getInstance().openEditorWithOffset(new File(parserPath.path), offset, length, true, "org.eclipse.ui.DefaultTextEditor");
		}		
	}
	
	/** 
	 * Builds the go-to actions for the hid object wrapped by the selected element.
	 */
	private List<GoToOffsetAction> getGoToActions(IDVTElementWrapper selectedWrapper, boolean showQualifiers) {
		Object obj = selectedWrapper != null ? selectedWrapper.getRfElement() : null;
		// Only HHWrapper elements yield actions; any other selected object gives an empty list.
		if (!(obj instanceof HHWrapper)) {
			return Collections.emptyList();
		}
		IHidObject element = ((HHWrapper) obj).getHidObject();
		if (element == null) {
			return Collections.emptyList();
		}
		
		ParserPath parserPath = ((HHWrapper) obj).getParserPath();
		Hid hid = null;
		// This string is passed on as the text whose length sizes the editor selection.
		String text = HidUtils.toString(element, true, false);
		
		// The kind decides which occurrence is used and which qualifier class labels it:
		// HidOperatorQualifier for operators, HidQualifier otherwise.
		switch (element.getHidKind()) {
			case OPERATOR:
				return getGoToActions(text, parserPath, ((IHidOccurrenceHolder) element).getOccurrence(), HidOperatorQualifier.class, null, showQualifiers); 
				
			case HID:
				return getGoToActions(text, parserPath, ((IHidOccurrenceHolder) element).getOccurrence(), HidQualifier.class, null, showQualifiers); 
				
			case ACCESS:
				HidAccess access = (HidAccess) element;
				// Only the first select is used, so isSelect() is expected to imply a non-empty
				// select list.
				if (access.isSelect()) {
					// hid access with selects
					IHidObject select = access.getSelects().get(0);
					switch (select.getHidKind()) {
						// For an ACCESS select the select's own parent hid is used, while for
						// IMPLICIT the outer access's parent hid is used.
						case ACCESS:
							hid = ((HidAccess) select).getParentHid();
							if (hid != null) {
								return getGoToActions(text, parserPath, hid.getOccurrence(), HidQualifier.class, access.getAccessKind(), showQualifiers); 
							}
							return Collections.emptyList();
							
						case IMPLICIT:
							hid = access.getParentHid();
							if (hid != null) {
								return getGoToActions(text, parserPath, hid.getOccurrence(), HidQualifier.class, access.getAccessKind(), showQualifiers); 
							}
							return Collections.emptyList();
							
						case HID:
							return getGoToActions(text, parserPath, ((IHidOccurrenceHolder) select).getOccurrence(), HidQualifier.class, access.getAccessKind(), showQualifiers); 
							
						case OPERATOR:
							return getGoToActions(text, parserPath, ((IHidOccurrenceHolder) select).getOccurrence(), HidOperatorQualifier.class, access.getAccessKind(), showQualifiers); 
							
						default:
							return Collections.emptyList();
					}
				}
				
				// With arguments, the first argument's occurrence is used, and its qualifier class
				// depends on HidUtils.isHid.
				if (access instanceof IHidAccessArgs) {
					// take the first argument
					List<? extends IHidObject> argValues = ((IHidAccessArgs) access).getArgumentValues();
					if (argValues != null && !argValues.isEmpty()) {
						IHidObject argumentValue = argValues.get(0);
						@SuppressWarnings("rawtypes")
						Class clazzQualifier = HidUtils.isHid(argumentValue) ? HidQualifier.class : HidOperatorQualifier.class;
						return getGoToActions(text, parserPath, ((IHidOccurrenceHolder) argumentValue).getOccurrence(), clazzQualifier, access.getAccessKind(), showQualifiers); 
					}
				}
				
				// Last fallback for an access: its parent hid. A null parent, and the kinds not
				// handled above, fall through to the empty list.
				hid = ((HidAccess)element).getParentHid();
				if (hid != null) {
					return getGoToActions(text, parserPath, hid.getOccurrence(), HidQualifier.class, access.getAccessKind(), showQualifiers); 
				}
		}
		
		return Collections.emptyList();
	}

	/** 
	 * Creates a menu entry that opens the file at the occurrence's line/offset,
	 * optionally labelled with the access kind and the qualifiers of the given class.
	 */
	private List<GoToOffsetAction> getGoToActions(String text, ParserPath parserPath, HidOccurrence hidOccurrence, 
			@SuppressWarnings("rawtypes") Class clazzQualifier, Integer accessKind, boolean showQualifiers) {
		// A null occurrence gives an empty list; otherwise exactly one action is returned.
		if (hidOccurrence == null) {
			return Collections.emptyList();
		}
		
		List<GoToOffsetAction> actions = new ArrayList<GoToOffsetAction>();
		StringBuilder qualifiers = new StringBuilder();
		// With qualifiers on and an access kind present, the label suffix is "<access kind>,
		// <qualifiers>"; with qualifiers off it stays empty.
		if (showQualifiers) {
			if (accessKind != null) {
				qualifiers.append(HHViewUtils.serializeAccessKind(accessKind)).append(", ");
			}
			qualifiers.append(HHViewUtils.serializeQualifiers(hidOccurrence, clazzQualifier));
		}
		actions.add(new GoToOffsetAction(hidOccurrence.getLine(), hidOccurrence.getOffset(), qualifiers.toString(), parserPath, text));
		return actions;
	}
	
	/**
	 * The line number is used only for the label; run uses the offset, path and text.
	 */
	static class GoToOffsetAction extends Action {
		int offset;
		int line;
		ParserPath path;
		String text;
		private GoToOffsetAction(int line, int offset, String qualifiers, ParserPath path, String text) {
			super("Go to offset (" + line + " , " + offset + ")" + (qualifiers != null && !qualifiers.isEmpty() ? " [" + qualifiers + "]" : ""));
			this.text = text;
			this.path = path;
			this.offset = offset;
			this.line = line;
		}
		public void run() {
			HidHolderView.goToOffsetAndPath(offset, path, text);
		}
	}

	protected org.eclipse.swt.widgets.Control getControl() {
		return tree;
	}
	
	@Override
	public void clean() {
		// The job is cancelled first so that a running update cannot refill elements after they
		// are cleared.
		updateJob.cancel();
		cleanNonGui();
		cleanGui();
	}
	
	private void cleanNonGui() {
		if (elements != null) {
			elements.clear();
		} 
		totalCount = 0;
		matchCount = 0;
		uniqueOperatorsCount = 0;
		viewLimitReached = 0;
	}
	
	private void cleanGui() {
		// Nothing to do if the widgets were never created or are already disposed.
		if (lazyContentProvider == null || tree == null || tree.isDisposed()) {
			return;
		}
		if (treeLabel == null || treeLabel.isDisposed()) {
			return;
		}
		
		IProject project = getProject();
		List<IDVTElementWrapper> treeInput = null;

		// An unusable project gets the help message and default colours; a valid one gets the
		// normal label, project colours and the NO_DATA placeholder.
		boolean incorrectProject = project == null || !project.isAccessible() || !Utils.hasDvtNature(project);

		if (incorrectProject) {
			treeLabel.setText("[no DVT Project or file selected]");
			ProjectColorUtils.setFgBg(this, null);
		} else {
			treeLabel.setText(getTreeLabelText());
			ProjectColorUtils.setFgBg(this, getProject().getName());
		}
		
		if (incorrectProject) {
			treeInput = getHelpMsg();
		} else {
			treeInput = new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE);
		}

		lazyContentProvider.setInput(treeInput, -1);
	}

	@Override
	public void refreshSelection(IResource resource) {
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		IDVTElementWrapper wrapper = getSelectedWrapper(treeId);
		if (wrapper == null) { 
			return; 
		}
		
		// go to the first available option
		List<GoToOffsetAction> actions = getGoToActions(wrapper, false);
		if (actions == null || actions.isEmpty()) {
			return; 
		}
		actions.get(0).run();		
	}

	@Override
	public void stringMatcherUpdated(String textFilterId) {
		try {
			// Redraw is turned off while the tree is rebuilt after the filter text changes, then
			// turned back on.
			tree.setRedraw(false);
			update(null);
			tree.setRedraw(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public Tree getTree(String treeId) {
		return tree;
	}

	@Override
	public Object getTreeRootElement(String treeId) {
		Tree gui = getTree(treeId);
		if (gui != null) {
			// The tree's data slot holds the current input root.
			return gui.getData(); //input is stored here 
		}
		return null;
	}
	
	private String getTreeLabelText() {
		if (getProject() == null) {
			return "";
		}

		AbstractHHViewContributor.HHHistoryItem<?> fHidHolderHistoryItem = getHistoryItem();
		// The scope shown in brackets is the history item's hid holder if there is one, otherwise
		// the project name.
		String scopeName = fHidHolderHistoryItem != null && fHidHolderHistoryItem.getHidHolder() != null ? 
				fHidHolderHistoryItem.getHidHolder().toString() : getProject().getName();
		StringBuilder labelBuilder = new StringBuilder().append("[").append(scopeName).append("]");
		if (viewLimitReached != 0) {
			// The counter is multiplied by the cap: if two contributors were truncated at 50000,
			// the label reads "[! Only the first 100000 hid objects are shown]".
			labelBuilder.append(new StringBuilder("[! Only the first ").append(viewLimitReached * MAX_NOF_HID_OBJECTS_SHOWN).append(" hid objects are shown]").toString());
		}

		// Without a filter, the total is shown only when positive, e.g. "[p][3 hid objects]". With
		// a filter it is always matched/total, e.g. "[p][2/3 hid objects]".
		if (getStringMatcher("default-filter") == null) {
			if (totalCount > 0) {
				labelBuilder.append("[").append(totalCount).append(totalCount == 1 ? " hid object]" : " hid objects]");
			}
		} else {
			labelBuilder.append("[").append(matchCount).append("/").append(totalCount).append(" hid objects]");
		}
		// Appends, for example, "[1 unique operator]" or "[4 unique operators]".
		if (uniqueOperatorsCount > 0) {
			labelBuilder.append("[").append(uniqueOperatorsCount ).append(" unique ").append(uniqueOperatorsCount == 1 ? "operator]" : "operators]");
		}
		return labelBuilder.toString();
	}

	@Override
	public AbstractHHViewContributor.HHHistoryItem<?> getHistoryItem() {
		return (AbstractHHViewContributor.HHHistoryItem<?>) super.getHistoryItem();
	}

	@Override
	public void update(BuildEvents updateEvent) {
		try {
			// The tree is null before the part control is created or after dispose, so updates are
			// ignored then.
			if (tree == null) {
				return;
			}

			IProject project = getProject();
			// For a missing, closed or non-DVT project, clean() shows the help message instead of
			// running the job.
			if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
				// just clean up the GUI here
				clean();
				return;
			}
			// If this check on the project fails, the method returns with the tree left as it is.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}
			
			// Clears the label and shows the update-in-progress placeholder while the job runs.
			treeLabel.setText("");
			ProjectColorUtils.setFgBg(this, null);
			lazyContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);
				
			// Cancelling before scheduling means a pending run is replaced by a fresh one that
			// sees the current settings.
			updateJob.cancel();
			updateJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void setFocus() {
		if (tree != null && !tree.isDisposed()) {
			tree.setFocus();
		}
	}

	@Override
	public void updateNonGuiPart(UpdateJob updateJob) {
		// A new list rather than clear(), because updateGuiPart passed the previous list itself to
		// the tree as its input.
		elements = new ArrayList<IDVTElementWrapper>();
		totalCount = 0;
		matchCount = 0;
		uniqueOperatorsCount = 0;
		viewLimitReached = 0;
		// Cancellation is checked before starting and before each contributor; returning early
		// leaves only partial results.
		if (ViewsUtils.isCanceled(updateJob)) { 
			return; 
		}
		
		HistoryItem hhItem = getHistoryItem();
		// With no history item, every contributor is asked for the whole project, and each
		// language that has elements gets its own header.
		if (hhItem == null) {
			IProject project = getProject();
			List<PlainElementWrapper> languageHeaders = new ArrayList<PlainElementWrapper>(3);
			for (IHHViewContributor contributor : allHHContributors) {
				if (ViewsUtils.isCanceled(updateJob)) { 
					return; 
				}
				
				HHViewInput input = contributor.getInput(new HHViewInputConfigurator(project, this));
				if (input == null) {
					continue;
				}
				PlainElementWrapper languageHeader = PlainElementWrapper.of(contributor.getLanguageKind());
				handleMaxNofElements(input.getElements(), 
						(IDVTElementWrapper elem) -> languageHeader.addChild(elem));
				if (languageHeader.hasChildren()) {
					languageHeaders.add(languageHeader);
				}
				
				totalCount += input.getTotalCount();
				matchCount += input.getMatchCount();
				uniqueOperatorsCount += input.getUniqueOperatorsCount();
			}
			
			// Several languages keep their headers as roots; exactly one is flattened to its
			// children; none leaves elements empty.
			if (languageHeaders.size() > 1) {
				elements.addAll(languageHeaders);
			} else if (languageHeaders.size() == 1) {
				elements.addAll(languageHeaders.get(0).getChildren());
			}
		} else {
			// With a history item, only the first contributor whose language matches the item is
			// used, and its elements go in without a header.
			Optional<IHHViewContributor> findFirst = allHHContributors.stream()
					.filter(provider -> provider.getLanguageKind() == hhItem.getLanguage())
					.findFirst();
			if (!findFirst.isPresent()) {
				return;
			}
			IHHViewContributor contributor = findFirst.get();
			HHViewInput input = contributor.getInput(new HHViewInputConfigurator(hhItem, this));
			if (input == null) {
				return;
			}
			handleMaxNofElements(input.getElements(), 
					(IDVTElementWrapper elem) -> elements.add(elem));
			
			totalCount += input.getTotalCount();
			matchCount += input.getMatchCount();
			uniqueOperatorsCount += input.getUniqueOperatorsCount();
		}
	}

	/**
	 * With the cap at 50000 and a 60000-element source, indices 0 to 50000 reach the handler. At i
	 * = 50001 viewLimitReached goes up by one and the loop stops, so each truncated source counts
	 * once.
	 */
	private void handleMaxNofElements(List<IDVTElementWrapper> source, Consumer<IDVTElementWrapper> handler) {
		if (source == null || source.isEmpty() || handler == null) {
			return;
		}
		
		//now iterate through the elements and run the handler on them
		//but only until MAX_NOF_HID_OBJECTS_SHOWN is reached
		int inputSize = source.size();
		for (int i = 0; i < inputSize; i++) {
			if (i > MAX_NOF_HID_OBJECTS_SHOWN) {
				viewLimitReached++;
				break;
			}
			handler.accept(source.get(i));
		}
	}
		
	@Override
	public void updateGuiPart(UpdateJob updateJob) {
		if (lazyContentProvider == null || tree == null || tree.isDisposed()) {
			return;
		}
		if (treeLabel == null || treeLabel.isDisposed()) {
			return;
		}
		
		fExpandLevel = -1;
		List<IDVTElementWrapper> treeInput = null;
		treeLabel.setText(getTreeLabelText());
		if (getProject() == null) {
			ProjectColorUtils.setFgBg(this, null);
		} else {
			ProjectColorUtils.setFgBg(this, getProject().getName());
		}
		
		if (elements == null || elements.isEmpty()) {
			treeInput = new ArrayList<IDVTElementWrapper>(AbstractFilteredView.NO_DATA_MESSAGE);
		} else {
			treeInput = elements;
		}
		
		lazyContentProvider.setInput(treeInput, fExpandLevel);
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return treeLabelProvider;
	}
	
	@Override
	public void dispose() {
		// After the job is cancelled and the widgets disposed, the fields are nulled so that later
		// update or updateGuiPart calls return early.
		updateJob.cancel();
		if (tree != null && !tree.isDisposed()) {
			tree.dispose();
		}
		tree = null;
		if (treeLabel != null && !treeLabel.isDisposed()) { 
			treeLabel.dispose();
		}
		treeLabel = null;
		lazyContentProvider = null;
		elements = null;
		super.dispose();
	}

	@Override
	public UpdateJob getUpdateJob() {
		return updateJob;
	}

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
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Object getRoots() {
		return elements;
	}

	/**
	 * the methods below are for testing only!
	 */
	
	public void testSetShowHids(boolean value) {
		// The XOR acts only when the wanted state differs from the current one. run() toggles the
		// flag and triggers an update, and then the call waits on the HIDHOLDER objection.
		if(value ^ isShowActionEnabled(ShowActionKind.SHOW_HIDS)){
			showActions[ShowActionKind.SHOW_HIDS.ordinal()].run();
			ObjectionManager.getInstance().waitFor(Objection.HIDHOLDER);
		}
	}

	public void testSetShowOperators(boolean value) {
		if(value ^ isShowActionEnabled(ShowActionKind.SHOW_OPERATORS)){
			showActions[ShowActionKind.SHOW_OPERATORS.ordinal()].run();
			ObjectionManager.getInstance().waitFor(Objection.HIDHOLDER);
		}
	}

	public void testSetShowPredefined(boolean value) {
		if(value ^ isShowActionEnabled(ShowActionKind.SHOW_PREDEFINED)){
			showActions[ShowActionKind.SHOW_PREDEFINED.ordinal()].run();
			ObjectionManager.getInstance().waitFor(Objection.HIDHOLDER);
		}
	}
	
	public int testGetHidObjectsInHierarchyCount(){
		return totalCount;
	}
	
	public int testGetUniqueOperatorsCount(){
		return uniqueOperatorsCount;
	}

	/**
	 * This method collects hid objects for a project given as parameter.
	 * The parameter 'showHids' specify if HidAccesses and Hids are collected and shown.
	 * The parameter 'showPredefined' specify if predefines types are collected and shown.
	 * 
	 * @param project
	 * @param showHids
	 * @param showPredefined
	 */
	public void testCollectHidHoldersForProject(IProject project, boolean showHids, boolean showPredefined) {
		// Runs the contributors directly on the calling thread, bypassing updateJob. It can only
		// turn SHOW_HIDS and SHOW_PREDEFINED off, never back on.
		elements = new ArrayList<IDVTElementWrapper>();
		createShowActions();
		if(showHids == false) {
			enabledShowActions.remove(ShowActionKind.SHOW_HIDS);
		}
		if (showPredefined==false){
			enabledShowActions.remove(ShowActionKind.SHOW_PREDEFINED);
		}
		// Integer.MAX_VALUE means the cap check never fires, so nothing is truncated. Afterwards
		// the cap is set back to the literal 50000, not to the value it held before.
		MAX_NOF_HID_OBJECTS_SHOWN = Integer.MAX_VALUE;
		
		List<PlainElementWrapper> languageHeaders = new ArrayList<PlainElementWrapper>(3);
		for (IHHViewContributor contributor : allHHContributors) {
			HHViewInput input = contributor.getInput(new HHViewInputConfigurator(project, this));
			if (input == null) {
				continue;
			}
			PlainElementWrapper languageHeader = PlainElementWrapper.of(contributor.getLanguageKind());
			handleMaxNofElements(input.getElements(), elem -> languageHeader.addChild(elem));
			if (languageHeader.hasChildren()) {
				languageHeaders.add(languageHeader);
			}
				
			totalCount += input.getTotalCount();
			matchCount += input.getMatchCount();
			uniqueOperatorsCount += input.getUniqueOperatorsCount();
		}
			
		MAX_NOF_HID_OBJECTS_SHOWN  = 50000;
		
		// Same grouping rule as in updateNonGuiPart.
		if (languageHeaders.size() > 1) {
			elements.addAll(languageHeaders);
		} else if (languageHeaders.size() == 1) {
			elements.addAll(languageHeaders.get(0).getChildren());
		}
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return lazyContentProvider;
	}

	@Override
	public Control getControlToColorBg() {
		// The label is the control coloured with the project's background and foreground colours.
		return treeLabel;
	}

	@Override
	public Control getControlToColorFg() {
		return treeLabel;
	}

}
