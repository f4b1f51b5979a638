package ro.evvono.dvt.ui.views.typehierarchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

public class TypeHierarchyView extends TypeHierarchyViewCommon implements IUpdateJobImpl, IXvmFactoryInitListener{

	// ID constants
	public static final String HIERARCHY_TREE_ID = "htree";
	public static final String MEMBERS_TREE_ID = "mtree";
	public static final String HIERARCHY_FILTER_ID = "hfilter";
	public static final String MEMBERS_FILTER_ID = "mfilter";

	private static final String OVERRIDE_METHODS_ACTION_ID = "ro.evvono.dvt.ui.views.typehierarchy.OverrideAction";

	private static final List<ITHViewContributor> fAllHierarchyContributors =
			DVTViewContributors.getInstance().getAllInstanceOf(ITHViewContributor.class);
	
	private final Map<LanguageKind, ITHViewContributor> fAllHierarchyContributorsByLanguageKind = new EnumMap<LanguageKind, ITHViewContributor>(LanguageKind.class);

	private final UpdateJob fUpdateJob;
	
	/**
	 * Label provider for both trees
	 */
	private DVTLabelProviderProxy<ITHViewContributor> fLabelProvider = new DVTLabelProviderProxy<ITHViewContributor>(ITHViewContributor.class,"default-tree");
	// icon shown when GUI filters matched some of the members
	private Label fGUIFilteredMembersIndication;
	// top label with the project and the selected element name
	private Label fInfoHierarchy;

	// hierarchy tree related members
	private Tree fHierarchyTree;
	private TreeViewContentProvider fHierarchyTreeContentProvider;
	private List<IDVTElementWrapper> fHierarchyElements; // list of elements put into the tree viewer

	private HierarchyHistoryAction fHierarchyHistoryAction = new HierarchyHistoryAction();
	private OverrideMethods fOverrideMethods = new OverrideMethods();
	
	private ShowTypeAction fShowTypeAction = new ShowTypeAction();
	private ShowSubtypeAction fShowSubtypeAction = new ShowSubtypeAction();
	private ShowSupertypeAction fShowSupertypeAction = new ShowSupertypeAction();
	private PrependPackageAction fPrependPackageAction = new PrependPackageAction();

	private SortByCategory fSortByCategoryAction = new SortByCategory();

	// actions for the members tree toolbar
	private ShowOnlyPublicAction fShowOnlyPublicAction = new ShowOnlyPublicAction();
	private ShowPredefinedAction fShowPredefinedAction = new ShowPredefinedAction();
	private ShowAllInheritedAction fShowAllInheritedAction = new ShowAllInheritedAction();

	// members tree related members		
	private Tree fMembersTree;
	private TreeViewContentProvider fMembersContentProvider;
	private CLabel fInfoMembers;
	private ToolBarManager fMembersToolBarManager; // the toolbar for members tree

	private IDVTElementWrapper fSelectedHierarchyWrapper;		// the selected element in hierarchy tree view
	private IDVTElementWrapper fLastSelectedHierarchyElement = null; // remember the last selected element in hierarchy view

	/** Store if the update will apply only for members tree */
	private boolean fUpdateOnlyMembers = false;
	
	/** In case E has Verilog predefined elements -- show them correctly */
	private boolean fOverrideShowPredefined = false;
	
	private List<IDVTElementWrapper> fMemberElements;	// list of elements put into members tree viewer

	/** Used in update phase to know if to keep the old selection or not. When before update the same 
	 *  element was selected. */
	private boolean fKeepOldSelection;

	private MenuManager fMembersMenu;

	private boolean fHasGUIFilteredMembers;

	public TypeHierarchyView() {
		fUpdateJob = new UpdateJob("Update Hierarchy View", this);
		// When two contributors report the same language kind, the one listed later replaces the
		// earlier one.
		for(ITHViewContributor viewContributor: fAllHierarchyContributors){
			fAllHierarchyContributorsByLanguageKind.put(viewContributor.getLanguageKind(), viewContributor);
		}
		// The view registers itself so it can refresh once the model is ready; dispose() removes
		// it again.
		DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);
	}

	@Override
	public void customCreatePartControl(Composite parent) {
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(parentLayoutData);

		// create a sash composite containing the 2 views
		GridLayout hierarchyCompositeLayout = new GridLayout(1, true);
		hierarchyCompositeLayout.marginWidth = 0;
		hierarchyCompositeLayout.marginHeight = 0;
		hierarchyCompositeLayout.verticalSpacing = 0;
		final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);

		// SECTION: 1st View, the Hierarchy tree
		{
			Composite hierarchyComposite = new Composite(sashForm, SWT.NONE);
			hierarchyComposite.setLayout(hierarchyCompositeLayout);

			Composite labelComposite = new Composite(hierarchyComposite, SWT.NONE);
			GridLayout labelLayout = new GridLayout(1, false);
			labelComposite.setLayout(labelLayout);
			labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			// add top label
			fInfoHierarchy = new Label(labelComposite, SWT.LEFT);
			fInfoHierarchy.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

			// add text filter
			createTextFilter(HIERARCHY_FILTER_ID, hierarchyComposite, HIERARCHY_TREE_ID, false);
			setTextFilterMessage(HIERARCHY_FILTER_ID, "Filter by: name");

			// add tree viewer
			Composite componentTreeComposite = new Composite(hierarchyComposite, SWT.NONE);
			final GridData hierarchyTreeLayoutData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
			componentTreeComposite.setLayoutData(hierarchyTreeLayoutData);
			final GridLayout hierarchyTreeCompositeLayout = new GridLayout();
			hierarchyTreeCompositeLayout.marginWidth = 0;
			hierarchyTreeCompositeLayout.marginHeight = 0;
			hierarchyTreeCompositeLayout.verticalSpacing = 0;
			componentTreeComposite.setLayout(hierarchyTreeCompositeLayout);
			fHierarchyTree = new Tree(componentTreeComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
			fHierarchyTree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

			installContextMenuAndSelectionListener(fHierarchyTree);
		
			fHierarchyTree.addKeyListener(getKeyListener(HIERARCHY_FILTER_ID, HIERARCHY_TREE_ID));
			fHierarchyTree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					gotoSelectedElement(HIERARCHY_TREE_ID);
					// The double-click result is stored as the last selection so that the
					// selection listener does not rebuild the members for the same node.
					fSelectedHierarchyWrapper = getSelectedWrapper(HIERARCHY_TREE_ID);
					if(fSelectedHierarchyWrapper == null){
						return;
					}
					fLastSelectedHierarchyElement = fSelectedHierarchyWrapper;
				}
				public void mouseDown(MouseEvent e) {
				}
			});
			fHierarchyTree.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
					fSelectedHierarchyWrapper = getSelectedWrapper(HIERARCHY_TREE_ID);
					if(fSelectedHierarchyWrapper == null){
						return;
					}
					
					// Rows whose element is a String are message rows such as the loading or
					// no-data text, so selecting them must not start a members update.
					if(fSelectedHierarchyWrapper.getRfElement() instanceof String){
						return;
					}

					// Reference equality with the last handled wrapper stops a repeated selection
					// event on the same node from starting another members-only update.
					if(fLastSelectedHierarchyElement != null && fLastSelectedHierarchyElement == fSelectedHierarchyWrapper){
						return;
					}
					fLastSelectedHierarchyElement = fSelectedHierarchyWrapper;
					
					HistoryItem historyItem = getHistoryItem();
					ITHViewContributor viewContributor = getViewContributor(historyItem);
					if(viewContributor == null){
						return;
					}
					
					LanguageKind languageKind = historyItem.getLanguage();
					// Only E and SLN have the predefined-members override; for them the Show
					// Predefined toggle is disabled while the override applies.
					if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
						
						if(viewContributor.shouldOverrideShowPredefined(fSelectedHierarchyWrapper)){							
							fOverrideShowPredefined = true;
							//disable the action
							fShowPredefinedAction.setEnabled(false);
						}else{
							fOverrideShowPredefined = false;
							fShowPredefinedAction.setEnabled(true);
						}
					}
						
					// get comment and display it to status bar
					String comment = viewContributor.getComment(fSelectedHierarchyWrapper);
					// Comments longer than 150 characters are cut to 150 and get "..." added, so
					// the status line shows at most 153 characters.
					if(comment.length() > 150){
						comment = comment.substring(0, 150) + "...";
					}
					getViewSite().getActionBars().getStatusLineManager().setMessage(comment);

					// Only the members tree is rebuilt and the current selection is kept, since
					// the user chose a node inside the hierarchy already on screen.
					update(true, false);
				}
			});
		}
		// end hierarchy tree section

		// SECTION: 2nd View, the Members tree
		{

			Composite membersComposite = new Composite(sashForm, SWT.NONE);
			GridLayout membersCompositeLayout = new GridLayout(1, true);
			membersCompositeLayout.marginWidth = 0;
			membersCompositeLayout.marginHeight = 0;
			membersCompositeLayout.verticalSpacing = 0;
			membersComposite.setLayout(membersCompositeLayout);

			// add tool bar
			Composite toolBarComposite = new Composite(membersComposite, SWT.BORDER);
			// 4 columns: icon, separator, text info, toolbar 
			GridLayout toolBarCompositeLayout = new GridLayout(4, false);
			toolBarCompositeLayout.marginHeight = 0;
			toolBarCompositeLayout.verticalSpacing = 0;
			toolBarComposite.setLayout(toolBarCompositeLayout);
			toolBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			// add the indication image to first column
			fGUIFilteredMembersIndication = new Label(toolBarComposite, SWT.NONE);
			fGUIFilteredMembersIndication.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));
			fGUIFilteredMembersIndication.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
			fGUIFilteredMembersIndication.setToolTipText("Content Filters matched!");
			fGUIFilteredMembersIndication.setEnabled(fHasGUIFilteredMembers);
			// add separator
			Label sep = new Label(toolBarComposite, SWT.SEPARATOR | SWT.VERTICAL);
			GridData sepData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			sepData.heightHint = fGUIFilteredMembersIndication.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			sep.setLayoutData(sepData);
			// add info text on third column
			fInfoMembers = new CLabel(toolBarComposite, SWT.NONE);
			fInfoMembers.setFont(parent.getFont());
			fInfoMembers.setLayoutData(new GridData(SWT.FILL, GridData.CENTER | GridData.VERTICAL_ALIGN_BEGINNING, true, true));
			// add tool bar on fourth column
			ToolBar membersToolBar = new ToolBar(toolBarComposite, SWT.FLAT);
			membersToolBar.setLayoutData(new GridData(GridData.END, GridData.CENTER | GridData.VERTICAL_ALIGN_BEGINNING, false, true));
			this.fMembersToolBarManager = new ToolBarManager(membersToolBar);
			
			// add text filter for members tree
			createTextFilter(MEMBERS_FILTER_ID, membersComposite, MEMBERS_TREE_ID, false);
			setTextFilterMessage(MEMBERS_FILTER_ID, "Filter by: name");

			// add tree viewer
			Composite membersTreeComposite = new Composite(membersComposite, SWT.NONE);
			final GridData membersTreeLayoutData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
			membersTreeComposite.setLayoutData(membersTreeLayoutData);
			final GridLayout membersTreeCompositeLayout = new GridLayout();
			membersTreeCompositeLayout.marginWidth = 0;
			membersTreeCompositeLayout.marginHeight = 0;
			membersTreeCompositeLayout.verticalSpacing = 0;
			membersTreeComposite.setLayout(membersTreeCompositeLayout);
			fMembersTree = new Tree(membersTreeComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
			fMembersTree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

			fMembersMenu = installContextMenuAndSelectionListener(fMembersTree);
			
			fMembersTree.addKeyListener(getKeyListener(MEMBERS_FILTER_ID, MEMBERS_TREE_ID));
			fMembersTree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					gotoSelectedElement(MEMBERS_TREE_ID);
				}
				public void mouseDown(MouseEvent e) {
					fMembersTree.setFocus();
					
					// The Override entry and its label are recalculated on each mouse press so
					// that the context menu opened by the same click is up to date.
					if(isOverrideMethodsActionEnabled() == true){
						ITHViewContributor viewContributor = getViewContributor(getSelectedMemberElement());
						if(viewContributor != null){
							LanguageKind languageKind = viewContributor.getLanguageKind();
	
							// set the override action text for e/SLN and Verilog contexts
							if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
								fOverrideMethods.setAllDescriptionsToText("Override");
							}else if(languageKind.equals(LanguageKind.VLOG)){
								fOverrideMethods.setAllDescriptionsToText("Override");
							}
						}
						
						// override should be the first entry in context menu and separator added after it
						fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
						fMembersMenu.insert(0, new ActionContributionItem(fOverrideMethods));
						fMembersMenu.insert(1, new Separator());
					}else{
						// not available: remove the entry from the context menu
						fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
					}

					fOverrideMethods.setEnabled(isOverrideMethodsActionEnabled());

					
				}
			});
			fMembersTree.addSelectionListener(new SelectionListener(){
				public void widgetSelected(SelectionEvent e) {
					// The enabled state is computed once and reused, because the selection does
					// not change while this handler runs.
					boolean overrideMethodsActionEnabled = isOverrideMethodsActionEnabled();
					if(overrideMethodsActionEnabled == true){
						ITHViewContributor viewContributor = getViewContributor(getHistoryItem());
						if(viewContributor != null){
							LanguageKind languageKind = viewContributor.getLanguageKind();
							// set the override action text for e/SLN and Verilog contexts
							if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
								fOverrideMethods.setAllDescriptionsToText("Override");
							}else if(languageKind.equals(LanguageKind.VLOG)){
								fOverrideMethods.setAllDescriptionsToText("Override");
							}
						}

						// override should be the first entry in context menu and separator added after it
						fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
						fMembersMenu.insert(0, new ActionContributionItem(fOverrideMethods));
						fMembersMenu.insert(1, new Separator());
					}else{
						// not available: remove the entry from the context menu
						fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
					}

					// enable/disable the override action
					fOverrideMethods.setEnabled(overrideMethodsActionEnabled);
					
					// get the selected element from members tree
					IDVTElementWrapper selectedMember = getSelectedMemberElement();
					if(selectedMember == null){
						return;
					}
					
					HistoryItem historyItem = getHistoryItem();
					ITHViewContributor viewContributor = getViewContributor(historyItem);
					if(viewContributor == null){
						return;
					}
					
					// get comment and display it to status bar
					String comment = viewContributor.getComment(selectedMember);
					if(comment.length() > 150){
						comment = comment.substring(0, 150) + "...";
					}
					getViewSite().getActionBars().getStatusLineManager().setMessage(comment);
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		} // end member tree section

		// Both trees share one label provider, so the header text and icon match the rows in the
		// hierarchy tree.
		fHierarchyTreeContentProvider = new TreeViewContentProvider(fHierarchyTree, fLabelProvider);
		fMembersContentProvider = new TreeViewContentProvider(fMembersTree, fLabelProvider);
	} // end createPartControl

	/**
	 * Create toolbar buttons and assign tooltip and action to be done on click
	 */
	private void createToolbar(final Composite parent){
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager hierarchyToolBarManager = actionBars.getToolBarManager();

		// Both managers are emptied first because this method runs on every GUI update; without
		// this the same buttons would be added again each time.
		hierarchyToolBarManager.removeAll();
		fMembersToolBarManager.removeAll();

		// main toolbar, add on it
		hierarchyToolBarManager.add(fHierarchyHistoryAction);	// add back / forward buttons
		hierarchyToolBarManager.add(new Separator());
		hierarchyToolBarManager.add(fPrependPackageAction);
		hierarchyToolBarManager.add(new Separator());
		hierarchyToolBarManager.add(fShowTypeAction);
		hierarchyToolBarManager.add(fShowSupertypeAction);
		hierarchyToolBarManager.add(fShowSubtypeAction);
		hierarchyToolBarManager.add(new Separator());		
		hierarchyToolBarManager.add(new AbstractFilteredView.ExpandAllAction());
		hierarchyToolBarManager.add(new AbstractFilteredView.CollapseAllAction());

		//
		// members toolbar (in the header row of the members tree)
		//
		fMembersToolBarManager.add(new FilterMembersAction(parent));
		fMembersToolBarManager.add(fSortByCategoryAction);
		fMembersToolBarManager.add(new Separator());
		fMembersToolBarManager.add(fShowOnlyPublicAction);
		fMembersToolBarManager.add(fShowPredefinedAction);
		fMembersToolBarManager.add(fShowAllInheritedAction);

		fMembersToolBarManager.update(true);
		hierarchyToolBarManager.update(true);
	}

	/**
	 * Will add the current element to history.
	 */
	private void addToHistory(){
		HistoryItem historyItem = getHistoryItem();
		if(historyItem == null){
			return;
		}

		fHierarchyHistoryAction.addElement(historyItem);
	}

	@Override
	public void update(BuildEvents updateEvent) {
		try{
			// in case that an element in hierarchy is force loaded to be added to history
			// the notify update event will have as data the object that should be used
			// as the beging of the hierarchy and not the selected element (that maybe is not part
			// of the hierarchy of that class)
			HistoryItem historyItem = getHistoryItem();
			if (historyItem != null) {
				UpdateViewEvent ev = (UpdateViewEvent) historyItem;
				// UPDATE_HIERARCHY_HISTORY marks an event that should be added to history
				if (ev.getUpdateHistory() == UpdateViewEvent.UPDATE_HIERARCHY_HISTORY) {
					addToHistory();
				}
			}
			update(false, false);
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** Update only members part */
	private void update(boolean updateOnlyMembers, boolean keepOldSelection) {
		try{
			fUpdateOnlyMembers = updateOnlyMembers;
			fKeepOldSelection = keepOldSelection; 
			
			// sanity - we're wiped
			if(fHierarchyTree == null){
				return;
			}
	
			// retrieve the history item; can be null in case of invalid selection
			HistoryItem historyItem = getHistoryItem();
			// A missing item or one that is not an UpdateViewEvent cannot be cast later in the GUI
			// step, so the view is cleared instead.
			if(historyItem == null || !(historyItem instanceof UpdateViewEvent )){				
				cleanView();				
				return;
			}
	
			// The loading message replaces only the tree being rebuilt, so a members-only update
			// leaves the hierarchy tree and its selection in place.
			if(fUpdateOnlyMembers == true){
				// clean only members tree and display the 'loading' message
				fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);			
			}else{
				// display the 'loading' message in the hierarchy tree
				fHierarchyTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), fExpandLevel);
			}
			
			// exec the job for update
			fUpdateJob.cancel();
			fUpdateJob.schedule();
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/** Obtains elements for both trees -- the object type depends on the selected language
	 */
	@Override
	public void updateNonGuiPart(UpdateJob updateJob) {
		try{
			// retrieve the history item; can be null in case of invalid selection
			HistoryItem historyItem = getHistoryItem();
			ITHViewContributor viewContributor = getViewContributor(historyItem);
			if(viewContributor == null){
				return;
			}

			if(ViewsUtils.isCanceled(updateJob)){
				return;
			}

			THViewInput input;
			// This method reads fUpdateOnlyMembers and fKeepOldSelection as set by the last call
			// to update(boolean, boolean); they must be assigned before the job is scheduled.
			if(fUpdateOnlyMembers == true){
				fMemberElements = new ArrayList<IDVTElementWrapper>();
				
				// get the original history item
				HistoryItem tmpHist = getWrapperAsHistoryElement(fSelectedHierarchyWrapper, 0);
				if(tmpHist == null){
					return;
				}

				List<IDVTElementWrapper> origElems;
				input = viewContributor.getInput(new THViewInputConfigurator(tmpHist, getStringMatcher(HIERARCHY_FILTER_ID), getStringMatcher(MEMBERS_FILTER_ID), fUpdateOnlyMembers, fOverrideShowPredefined, false, updateJob));
				origElems = input.getMemberElements();
				fHasGUIFilteredMembers = input.hasGUIFilteredMembers();
				fMemberElements.addAll(origElems);
			}else{ // update both trees
				fHierarchyElements = new ArrayList<IDVTElementWrapper>();
				fMemberElements = new ArrayList<IDVTElementWrapper>();

				List<IDVTElementWrapper> hierarchyElems;

				input = viewContributor.getInput(new THViewInputConfigurator(historyItem, getStringMatcher(HIERARCHY_FILTER_ID), getStringMatcher(MEMBERS_FILTER_ID), fUpdateOnlyMembers, fOverrideShowPredefined, false, updateJob));
				hierarchyElems = input.getHierarchyElements();
				
				// get a selection only on the first run 
				if(fKeepOldSelection == false){
					ViewsUtils.selectElement(viewContributor, getStringMatcher(HIERARCHY_FILTER_ID), hierarchyElems, historyItem);
					setSelectedElement(hierarchyElems);
					fLastSelectedHierarchyElement = fSelectedHierarchyWrapper;
				}else{
					// try first to keep the old selected hierarchy item (before refresh/recompile)
					boolean selected = ViewsUtils.selectElement(viewContributor, getStringMatcher(HIERARCHY_FILTER_ID), hierarchyElems, fLastSelectedHierarchyElement);

					// if not found then select the itme send by that history wich is the original selected item from DS tree
					if(selected == false){
						ViewsUtils.selectElement(viewContributor, getStringMatcher(HIERARCHY_FILTER_ID), hierarchyElems, historyItem);
						setSelectedElement(hierarchyElems);
						fLastSelectedHierarchyElement = fSelectedHierarchyWrapper;
					}
				}

				// This is computed after the selection step because it depends on which hierarchy
				// wrapper ended up selected.
				fOverrideShowPredefined = viewContributor.shouldOverrideShowPredefined(fSelectedHierarchyWrapper);
				
				fHierarchyElements.addAll(hierarchyElems);
				
				// The members are fetched in a second pass, keyed on the hierarchy wrapper chosen
				// above, with the members-only flag passed inverted (true here), so the member
				// list follows the selected node and not the original history item.
				THViewInput onlyMembersInput = viewContributor.getInput(new THViewInputConfigurator(getWrapperAsHistoryElement(fSelectedHierarchyWrapper, 0), getStringMatcher(HIERARCHY_FILTER_ID), getStringMatcher(MEMBERS_FILTER_ID), !fUpdateOnlyMembers, fOverrideShowPredefined, false, updateJob));
				List<IDVTElementWrapper> memberElems = onlyMembersInput.getMemberElements();
				fHasGUIFilteredMembers = onlyMembersInput.hasGUIFilteredMembers();			

				// build the result structure
				
				fMemberElements.addAll(memberElems);

			}
			
			// The E/SLN predefined-members override is checked again after the rebuild because the
			// selected hierarchy wrapper may have changed.
			LanguageKind languageKind = historyItem.getLanguage();
			if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
				
				if(viewContributor.shouldOverrideShowPredefined(fSelectedHierarchyWrapper)){							
					fOverrideShowPredefined = true;
					//disable the action
					fShowPredefinedAction.setEnabled(false);
				}else{
					fOverrideShowPredefined = false;
					fShowPredefinedAction.setEnabled(true);
				}
			}
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/** Populate the elements on UI */
	@Override
	public void updateGuiPart(UpdateJob updateJob){
		try{
			// retrieve the name of the selected element to display it ...
			HistoryItem historyItem = getHistoryItem();
			if(historyItem == null){
				return;
			}

			String cElemInfo = "";
			if(historyItem.getLanguage() == LanguageKind.VLOG){
				cElemInfo = ((UpdateViewEvent)historyItem).getElementName();
			}else if(historyItem.getLanguage() == LanguageKind.PSS){
				cElemInfo = ((UpdateViewEvent)historyItem).getElementName();
			}else if(historyItem.getLanguage() == LanguageKind.MSDL){
				cElemInfo = ((UpdateViewEvent)historyItem).getElementName();
			}else{
				cElemInfo = ((UpdateViewEvent)historyItem).getEdtElementFullName().toString();
				// For languages other than those above, the full name is cut to the second
				// dot-separated part; for "a.b.c" the label shows "b".
				if(cElemInfo.contains("."))
					cElemInfo = cElemInfo.split("\\.")[1];
			}

			// show 'No data' message if element is not located in XVM
			// case when navigating to items in workspace
			if (fHierarchyElements.isEmpty() == true && fUpdateOnlyMembers == false){
				// Expanding all levels lets the single message row show without the user opening a
				// node.
				fExpandLevel = AbstractTreeViewer.ALL_LEVELS;
				
				StringMatcher stringMatcher = getStringMatcher(HIERARCHY_FILTER_ID);
				
				if (stringMatcher != null && !stringMatcher.getPattern().isEmpty()){
					// change the error message in case something was introduced in filter
					fHierarchyTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
					fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(), fExpandLevel);
				}else{
					fHierarchyTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
					fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(), fExpandLevel);
				}
				fInfoMembers.setText("");
				fInfoMembers.setImage(null);
				getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);
				// update the toolbar as in this case notify update events were enabled/disabled
				createToolbar(getViewSite().getShell());
				return;
			}

			getTextFilter(MEMBERS_FILTER_ID).setEnabled(true);

			IProject project = getProject();
			if(fHierarchyTreeContentProvider != null &&
					fMembersContentProvider != null && 
					fHierarchyElements != null && 
					fInfoHierarchy != null &&
					project != null){
				// from the list of elements construct the hierarchy/members trees
				// update the 'hierarchy tree' can change when we match only members tree
				if(fUpdateOnlyMembers == false){
					fHierarchyTreeContentProvider.setInput(fHierarchyElements, fExpandLevel);
				}

				StringMatcher stringMatcher = getStringMatcher(MEMBERS_FILTER_ID);
				
				// verify to display different message for members when there is filter text set
				if(fMemberElements.isEmpty() == true){
					if (stringMatcher != null && !stringMatcher.getPattern().isEmpty()){
						// change the error message in case something was introduced in filter
						fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
					}else if(fHasGUIFilteredMembers){
						// change the message in case of gui filters matched this object
						fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
					}else{
						fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
					}
				}else{
					fMembersContentProvider.setInput(fMemberElements, fExpandLevel);
				}

				ITHViewContributor viewContributor = getViewContributor(historyItem);
				// Without a contributor, a selected node or a usable event there is nothing to
				// describe, so the header labels are reset and the method returns before the
				// toolbar is rebuilt.
				if(viewContributor == null || 
						fSelectedHierarchyWrapper == null || 
						!(historyItem instanceof UpdateViewEvent)){
					// update the icon indication
					fGUIFilteredMembersIndication.setEnabled(false);

					// show the message for no class selected
					fInfoHierarchy.setText("[No class selected]");
					// update background/foreground color
					ProjectColorUtils.setFgBg(this, null);

					// clean the message from members view and the associated image
					fInfoMembers.setText("");
					fInfoMembers.setImage(null);

					return;
				}

				// adjust top label even if empty (no children)
				// members tree should contain the selected element
				// get its text and image to be displayed 
				String text = fLabelProvider.getText(fSelectedHierarchyWrapper);
				fInfoMembers.setText(text);
				fInfoMembers.setImage(fLabelProvider.getImage(fSelectedHierarchyWrapper));

				// update the icon indication
				fGUIFilteredMembersIndication.setEnabled(fHasGUIFilteredMembers);

				// update the top text part
				fInfoHierarchy.setText("[" + project.getName() + "] " + cElemInfo);
				
				// update background/foreground color
				ProjectColorUtils.setFgBg(this, project.getName());

				// update the members toolbar
				fMembersToolBarManager.update(true);
			}

			// The toolbars are rebuilt after every update because createToolbar clears both
			// managers and adds everything again.
			createToolbar(getViewSite().getShell());
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void cleanView() {
		// no active selected object... clean the view
		fInfoHierarchy.setText("");
		ProjectColorUtils.setFgBg(this, null);
		fGUIFilteredMembersIndication.setEnabled(false);
		fHierarchyTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_TYPE_HIERARCHY_VIEW),fExpandLevel);
		fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(),fExpandLevel);
		// disable the members text filter
		getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);
		fInfoMembers.setText("");
		fInfoMembers.setImage(null);
		fOverrideMethods.setEnabled(false);
		createToolbar(getViewSite().getShell());
	}

	/** Return true if the 'selected' icon is found; 
	 * Mark the element that is actually 'selected' (as one of the hierarchy elements can be the 
	 * initially selected one) 
	 */
	private boolean setSelectedElement(List<IDVTElementWrapper> elements) {
		for(IDVTElementWrapper wrapper : elements){
			Object selected = wrapper.getSelectedElement();
			if(selected != null){
				fSelectedHierarchyWrapper = wrapper;
				return true;
			}
			List<IDVTElementWrapper> children = wrapper.getChildren();
			if(children != null && !children.isEmpty()){
				if(setSelectedElement(children)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		if (fHierarchyTree != null && !fHierarchyTree.isDisposed()) {
			fHierarchyTree.dispose();
		}
		if (fInfoHierarchy != null && !fInfoHierarchy.isDisposed()) {
			fInfoHierarchy.dispose();
		}
		if (fGUIFilteredMembersIndication != null && !fGUIFilteredMembersIndication.isDisposed()){
			fGUIFilteredMembersIndication.dispose();
		}

		// The fields are set to null after disposal so that update() and other later calls can
		// detect that the view is gone.
		fHierarchyTree = null;
		fInfoHierarchy = null;
		fHierarchyTreeContentProvider = null;
		fGUIFilteredMembersIndication = null;
		
		// The listener is removed before super.dispose() so that a model-ready notification cannot
		// refresh a view that is being torn down.
		DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListeners(this);

		super.dispose();
	}

	@Override
	public void setFocus() {
		fHierarchyTree.setFocus();
	}
	
	private ITHViewContributor getViewContributor(IDVTElementWrapper wrapper){
		return DVTViewContributors.getInstance().getViewContributor(wrapper, ITHViewContributor.class);
	}
	
	/**
	 * Contributors are looked up by the language of the history item; null means the view has
	 * nothing to show.
	 */
	private ITHViewContributor getViewContributor(HistoryItem historyItem){
		if(historyItem == null){
			return null;
		}
		return fAllHierarchyContributorsByLanguageKind.get(historyItem.getLanguage());
	}
	
	@Override
	public void gotoSelectedElement(String treeId){
		IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
		ITHViewContributor viewContributor = getViewContributor(selectedWrapper);
		if(selectedWrapper == null || viewContributor == null){
			return;
		}
		viewContributor.gotoElement(getProject(), new GotoDataContainer(selectedWrapper, getHistoryItem()));
	}

	@Override
	public Tree getTree(String treeId){
		// Any id other than MEMBERS_TREE_ID selects the hierarchy tree.
		if(treeId.equals(MEMBERS_TREE_ID)){
			return fMembersTree;
		}else{
			return fHierarchyTree;
		}
	}
	
	@Override
	public Object getTreeRootElement(String treeId){
		if(treeId.equals(MEMBERS_TREE_ID)){
			return fMemberElements;
		}else{
			return fHierarchyElements;
		}
	}

	/**
	 * Prepend package names toggle button action
	 */
	class PrependPackageAction extends Action{
		public PrependPackageAction(){
			super("Prepend Package Name", AS_CHECK_BOX);
			setDescription("Prepend Package Name");
			setToolTipText("Prepend Package Name");
			setImageDescriptor(DVTImages.PREPEND_PACKAGE);
			setChecked(PrefConst.getTHViewPrependPackage());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			PrefConst.setTHViewPrependPackage(isChecked());

			// Prepending package names changes the hierarchy labels, so both trees are rebuilt
			// while the current selection is kept.
			update(false, true);
		}
	}

	/**
	 * The history action for back/forward support
	 */
	class HierarchyHistoryAction extends HistoryAction{
		@Override
		public void openHistoryItem(HistoryItem item) {
			IProject newProject = Utils.getProject(((UpdateViewEvent)item).getProjectName());
			TypeHierarchyView.this.setInput(new ViewDataContainer(newProject, item));
			// The cast to BuildEvents picks the public update overload, which also applies the
			// history rule for the new input.
			TypeHierarchyView.this.update((BuildEvents)null);
		}

		@Override
		public boolean checkHistoryItem(HistoryItem item) {
			return true;
		}
	}

	/**
	 * Show supertype hierarchy radio action
	 */
	class ShowSupertypeAction extends Action{
		ShowSupertypeAction(){
			super("Show Supertype Hierarchy", IAction.AS_RADIO_BUTTON);
			setDescription("Show Supertype Hierarchy");
			setToolTipText("Show Supertype Hierarchy");
			setImageDescriptor(DVTImages.SUPER_CO);
			setChecked(PrefConst.getTHViewShowSupertype());
		}

		public void run() {
			PrefConst.setTHViewShowSupertype(isChecked());
			// refresh only when enabling it, not when disabling it
			if(isChecked()){
				update(false, true);
			}
		}
	}

	/**
	 * Show subtype hierarchy radio action
	 */
	class ShowSubtypeAction extends Action{
		ShowSubtypeAction(){
			super("Show Subtype Hierarchy", IAction.AS_RADIO_BUTTON);
			setDescription("Show Subtype Hierarchy");
			setToolTipText("Show Subtype Hierarchy");
			setImageDescriptor(DVTImages.SUB_CO);
			setChecked(PrefConst.getTHViewShowSubtype());
		}

		public void run() {
			PrefConst.setTHViewShowSubtype(isChecked());
			// refresh only when enabling it, not when disabling it
			if(isChecked()){
				update(false, true);
			}
		}
	}

	/**
	 * Show full type hierarchy radio action
	 */
	class ShowTypeAction extends Action{
		ShowTypeAction(){
			super("Show Full Type Hierarchy", IAction.AS_RADIO_BUTTON);
			setDescription("Show Full Type Hierarchy");
			setToolTipText("Show Full Type Hierarchy");
			setImageDescriptor(DVTImages.HIERARCHY_CO);
			setChecked(PrefConst.getTHViewShowType());
		}

		public void run() {
			PrefConst.setTHViewShowType(isChecked());
			// refresh only when enabling it, not when disabling it
			if(isChecked()){
				update(false, true);
			}			
		}
	}	

	/**
	 * Sort members by category (variables, tasks, etc.) action
	 */
	class SortByCategory extends Action{
		SortByCategory(){
			super("Category Sort", IAction.AS_CHECK_BOX);
			setDescription("Sort by Category");
			setToolTipText("Sort Members by Category");
			setImageDescriptor(DVTImages.CATEGORY_SORT);
			setChecked(PrefConst.getTHViewSortByCategory());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			PrefConst.setTHViewSortByCategory(isChecked());

			update(true, false);
		}
	}

	/**
	 * Show only public members toggle button action
	 */
	class ShowOnlyPublicAction extends Action{
		ShowOnlyPublicAction(){
			super("Show Only Public Members", IAction.AS_CHECK_BOX);
			setDescription("Show Only Public Members");
			setToolTipText("Show Only Public Members");
			setImageDescriptor(DVTImages.SHOW_PUBLIC);
			setChecked(PrefConst.getTHViewShowOnlyPublic());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			PrefConst.setTHViewShowOnlyPublic(isChecked());

			update(true, false);
		}
	}

	/**
	 * Show all inherited members toggle button action
	 */
	class ShowAllInheritedAction extends Action{
		ShowAllInheritedAction(){
			super("Show All Inherited Members", IAction.AS_CHECK_BOX);
			setDescription("Show All Inherited Members");
			setToolTipText("Show All Inherited Members");
			setImageDescriptor(DVTImages.INHER_CO);
			setChecked(PrefConst.getTHViewShowAllInherited());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			PrefConst.setTHViewShowAllInherited(isChecked());

			update(true, false);
		}
	}

	/**
	 * Show all predefined members toggle button action
	 */
	class ShowPredefinedAction extends Action{
		ShowPredefinedAction(){
			super("Show All Predefined Members", IAction.AS_CHECK_BOX);
			setDescription("Show All Predefined Members");
			setToolTipText("Show All Predefined Members");
			setImageDescriptor(DVTImages.SHOW_PREDEFINED);
			setChecked(PrefConst.getTHViewShowPredefined());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			PrefConst.setTHViewShowPredefined(isChecked());

			update(true, false);
		}
	}


	/**
	 * Push button action for 'Filters...' of members tree
	 */
	class FilterMembersAction extends Action {
		private Composite fParent;

		public FilterMembersAction(Composite parent) {
			super("&Filters...", IAction.AS_PUSH_BUTTON);
			this.setImageDescriptor(DVTImages.FILTER);
			fParent = parent;
		}

		@Override
		public void run() {
			// if nothing in the view everything should be disabled
			HistoryItem historyItem = getHistoryItem();
			if(historyItem == null){
				return;
			}

			StatusDialog dialog = new StatusDialog(fParent.getShell()) {
				private CheckboxTableViewer fCheckBoxList;
				@Override
				protected Control createDialogArea(Composite parent) {
					Composite containerComposite = new Composite(parent, SWT.NONE);

					GridLayout containerCompositeLayout = new GridLayout();
					containerCompositeLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
					containerCompositeLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
					containerCompositeLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
					containerCompositeLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
					containerComposite.setLayout(containerCompositeLayout);
					GridData containerCompositeLayoutData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
					containerComposite.setLayoutData(containerCompositeLayoutData);
					containerComposite.setFont(parent.getFont());

					Label info = new Label(containerComposite, SWT.LEFT);
					info.setText("S&elect the elements to include on the view:");

					// create a set of checkboxes
					fCheckBoxList = CheckboxTableViewer.newCheckList(containerComposite, SWT.BORDER); 
					fCheckBoxList.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
					fCheckBoxList.setLabelProvider(createLabelProvider());
					fCheckBoxList.setContentProvider(new ArrayContentProvider());

					// select/deselect all buttons
					Composite buttons = new Composite(containerComposite, SWT.NONE);

					GridLayout buttonsLayout = new GridLayout(2, false);
					buttonsLayout.marginWidth = 0;
					buttonsLayout.marginHeight = 0;
					buttons.setLayout(buttonsLayout);
					buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1));

					Button selectAll = new Button(buttons, SWT.NONE);
					selectAll.setText("Select All");
					Button deselectAll = new Button(buttons, SWT.NONE);
					deselectAll.setText("Deselect All");

					// add items to the checkbox viewer
					HistoryItem historyItem = getHistoryItem();
					LanguageKind languageKind = historyItem.getLanguage();
					if(languageKind == LanguageKind.VLOG){
						fCheckBoxList.setInput(new String[]{"Show fields", "Show events", "Show functions", "Show tasks", "Show [declaration class]"});
						fCheckBoxList.setChecked("Show fields", PrefConst.getTHViewShowFields());
						fCheckBoxList.setChecked("Show events", PrefConst.getTHViewShowEvents());
						fCheckBoxList.setChecked("Show functions", PrefConst.getTHViewShowFunctions());
						fCheckBoxList.setChecked("Show tasks", PrefConst.getTHViewShowTasks());
						fCheckBoxList.setChecked("Show [declaration class]", PrefConst.getTHViewShowDefinitionLayer());

						selectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", true);
								fCheckBoxList.setChecked("Show events", true);
								fCheckBoxList.setChecked("Show functions", true);
								fCheckBoxList.setChecked("Show tasks", true);
								fCheckBoxList.setChecked("Show [declaration class]", true);
							}
						});
						deselectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", false);
								fCheckBoxList.setChecked("Show events", false);
								fCheckBoxList.setChecked("Show functions", false);
								fCheckBoxList.setChecked("Show tasks", false);
								fCheckBoxList.setChecked("Show [declaration class]", false);
							}
						});

					}else if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
						fCheckBoxList.setInput(new String[]{"Show fields", "Show events", "Show methods", "Show [declaration class]"});
						fCheckBoxList.setChecked("Show fields", PrefConst.getTHViewShowFields());
						fCheckBoxList.setChecked("Show events", PrefConst.getTHViewShowEvents());
						fCheckBoxList.setChecked("Show methods", PrefConst.getTHViewShowMethods());
						fCheckBoxList.setChecked("Show [declaration class]", PrefConst.getTHViewShowDefinitionLayer());

						selectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", true);
								fCheckBoxList.setChecked("Show events", true);
								fCheckBoxList.setChecked("Show methods", true);
								fCheckBoxList.setChecked("Show [declaration class]", true);
							}
						});
						deselectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", false);
								fCheckBoxList.setChecked("Show events", false);
								fCheckBoxList.setChecked("Show methods", false);
								fCheckBoxList.setChecked("Show [declaration class]", false);
							}
						});

					}else if(languageKind == LanguageKind.PSS){
						fCheckBoxList.setInput(new String[]{"Show fields", "Show functions", "Show [declaration class]"});
						fCheckBoxList.setChecked("Show fields", PrefConst.getTHViewShowFields());
						fCheckBoxList.setChecked("Show functions", PrefConst.getTHViewShowFunctions());
						fCheckBoxList.setChecked("Show [declaration class]", PrefConst.getTHViewShowDefinitionLayer());

						selectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", true);
								fCheckBoxList.setChecked("Show functions", true);
								fCheckBoxList.setChecked("Show [declaration class]", true);
							}
						});
						deselectAll.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked("Show fields", false);
								fCheckBoxList.setChecked("Show functions", false);
								fCheckBoxList.setChecked("Show [declaration class]", false);
							}
						});

					}
					applyDialogFont(containerComposite);
					return containerComposite;
				}
				
				private IBaseLabelProvider createLabelProvider() {
					return new LabelProvider() {
						@Override
						public Image getImage(Object element) {
							// TODO Add an image for filters
							return null;
						}
						@Override
						public String getText(Object element) {
							if (element instanceof String)
								return (String) element;
							else return null;
						}
					};
				}

				@Override
				protected void okPressed() {
					// persist the changes to preferences
					HistoryItem historyItem = getHistoryItem();
					if(historyItem == null){
						return;
					}

					LanguageKind languageKind = historyItem.getLanguage();
					if(languageKind == LanguageKind.VLOG){
						PrefConst.setTHViewShowFields(fCheckBoxList.getChecked("Show fields"));
						PrefConst.setTHViewShowEvents(fCheckBoxList.getChecked("Show events"));
						PrefConst.setTHViewShowFunctions(fCheckBoxList.getChecked("Show functions"));
						PrefConst.setTHViewShowTasks(fCheckBoxList.getChecked("Show tasks"));
						PrefConst.setTHViewShowDefinitionLayer(fCheckBoxList.getChecked("Show [declaration class]"));

					}else if(languageKind == LanguageKind.E || languageKind == LanguageKind.SLN){
						PrefConst.setTHViewShowFields(fCheckBoxList.getChecked("Show fields"));
						PrefConst.setTHViewShowEvents(fCheckBoxList.getChecked("Show events"));
						PrefConst.setTHViewShowMethods(fCheckBoxList.getChecked("Show methods"));
						PrefConst.setTHViewShowDefinitionLayer(fCheckBoxList.getChecked("Show [declaration class]"));

					}else if(languageKind == LanguageKind.PSS){
						PrefConst.setTHViewShowFields(fCheckBoxList.getChecked("Show fields"));
						PrefConst.setTHViewShowFunctions(fCheckBoxList.getChecked("Show functions"));
						PrefConst.setTHViewShowDefinitionLayer(fCheckBoxList.getChecked("Show [declaration class]"));
					}

					// The preferences are saved before the dialog closes, and the GUI filters are
					// reloaded before the members are rebuilt so the refresh uses the new filter
					// state.
					super.okPressed();

					// refresh content of this view when OK is pressed
					// but first load the GUI filters for the last selected project
					boolean filtering = GUIFiltersHandler.isFilteringEnabled();
					DVTViewManager.loadGuiFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);

					update(true, false);
				}
			};

			dialog.setTitle("Type Hierarchy View Member Filters");
			dialog.setHelpAvailable(false);
			dialog.open();
		}
	}
	
	class OverrideMethods extends Action{
		OverrideMethods(){
			super("Override");
			setDescription("Override");
			setToolTipText("Override");
		}
		
		@Override
		public String getActionDefinitionId() {
			return super.getActionDefinitionId();
		}
		
		@Override
		public String getId() {
			return OVERRIDE_METHODS_ACTION_ID;
		}

		public void run() {
			TreeItem[] selMember = fMembersTree.getSelection();
			TreeItem[] selHierarchy = fHierarchyTree.getSelection();

			// These checks match isOverrideMethodsActionEnabled, because the action can run after
			// the selection has changed since it was enabled.
			if(selMember == null || 
					selMember.length == 0 || 
					!(selMember[0].getData() instanceof IDVTElementWrapper)){
				return;
			}

			if(selHierarchy == null || 
					selHierarchy.length == 0 || 
					!(selHierarchy[0].getData() instanceof IDVTElementWrapper)){
				return;
			}

			IDVTElementWrapper selMemberWrapper = (IDVTElementWrapper)selMember[0].getData();

			IDVTElementWrapper selHierarchyWrapper = (IDVTElementWrapper)selHierarchy[0].getData();
			if(selHierarchyWrapper != null && selMemberWrapper != null){
				ITHViewContributor viewContributor = getViewContributor(getHistoryItem());
				if(viewContributor == null){
					return;
				}
				viewContributor.overrideMethod(selHierarchyWrapper, selMemberWrapper);
			}
		}
		
		public void setAllDescriptionsToText(String text){
			setText(text);
			setDescription(text);
			setToolTipText(text);
		}
	}
	
	/**
	 * Check some criteria for enabling the 'override' action for methods from members. Can be changed only from the contributor
	 */
	private boolean isOverrideMethodsActionEnabled() {
		TreeItem[] selMember = fMembersTree.getSelection();
		TreeItem[] selHierarchy = fHierarchyTree.getSelection();

		if(selMember == null || 
				selMember.length == 0 || 
				!(selMember[0].getData() instanceof IDVTElementWrapper)){
			return false;
		}

		if(selHierarchy == null || 
				selHierarchy.length == 0 || 
				!(selHierarchy[0].getData() instanceof IDVTElementWrapper)){
			return false;
		}

		IDVTElementWrapper selMemberWrapper = (IDVTElementWrapper)selMember[0].getData();
		IDVTElementWrapper selHierarchyWrapper = (IDVTElementWrapper)selHierarchy[0].getData();
		if(selHierarchyWrapper != null && selMemberWrapper != null){
			ITHViewContributor viewContributor = getViewContributor(getHistoryItem());
			if(viewContributor == null){
				return false;
			}
			return viewContributor.canShowOverrideMethodMenuEntry(selHierarchyWrapper, selMemberWrapper);
		}

		return false;
	}

	@Override
	public void stringMatcherUpdated(String textFilterId) {
		try{
			// set for both trees to not redraw: this avoids constant flickering when text is typed fast
			fHierarchyTree.setRedraw(false);
			fMembersTree.setRedraw(false);
	
			// execute Job to refresh the view structure and redraw
			if(textFilterId.equals(MEMBERS_FILTER_ID)){
				update(true, false);
			}else{
				update(false, false);
			}
	
			fHierarchyTree.setRedraw(true);
			fMembersTree.setRedraw(true);
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Return a history item based on provided wrapper and from historyItem retrieve other thing for
	 * a complete item.
	 */
	private HistoryItem getWrapperAsHistoryElement(IDVTElementWrapper selHierarchyWrapper, int updateHistory){
		if(selHierarchyWrapper == null){
			return null;
		}
		ITHViewContributor viewContributor = getViewContributor(getHistoryItem());
		if(viewContributor == null){
			return null;
		}
		return viewContributor.createHistoryItemForWrapper(selHierarchyWrapper, getProject(), updateHistory);
	}

	/** Returns an wrapper from members tree based on the selection. In case it was not selected or an 
	 *  invalid data was selected, will return NULL
	 */
	private IDVTElementWrapper getSelectedMemberElement(){
		// Both trees use SWT.SINGLE, so only the first selected item is read.
		TreeItem[] sel = fMembersTree.getSelection();
		if(sel == null || sel.length == 0 || sel[0].getData() == null){
			return null;
		}
		if(!(sel[0].getData() instanceof IDVTElementWrapper)){
			return null;
		}
		return ((IDVTElementWrapper)sel[0].getData());
	}
	
	/** Return the selected element from the focused tree */
	@Override
	public ISelection getSelection() {
		// The tree with keyboard focus decides which selection is returned; when neither tree has
		// focus, the hierarchy tree's selection is used.
		if(fMembersTree.isFocusControl()){
			return getSelection(MEMBERS_TREE_ID);
		}else{
			return getSelection(HIERARCHY_TREE_ID);
		}
	}

	/** Selection changes do not refresh this view */
	@Override
	public void refreshSelection(IResource resource) {
	}

	@Override
	public void clean() {
		// members/hierarchy trees, top label, members label = clean them	
		fUpdateJob.cancel();
		fHierarchyTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE),fExpandLevel);
		fMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(),fExpandLevel);
		ProjectColorUtils.setFgBg(this, null);
		fInfoMembers.setText("");
		fInfoMembers.setImage(null);
		// disable the members text filter
		getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);
	}	

	public DVTBaseLabelProvider testGetLabelProvider() {
		return fLabelProvider;
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return fHierarchyTreeContentProvider;
	}

	@Override
	public Control getControlToColorBg() {
		return fInfoHierarchy.getParent();
	}

	@Override
	public Control getControlToColorFg() {
		return fInfoHierarchy;
	}


	/**
	 * @see ro.evvono.dvt.model.IXvmFactoryInitListener#postXvmReadyUpdate()
	 */
	@Override
	public void postXvmReadyUpdate() {
		// When the model becomes ready the job is rescheduled with whatever update flags were set
		// last.
		fUpdateJob.cancel();
		fUpdateJob.schedule();
	}
}
