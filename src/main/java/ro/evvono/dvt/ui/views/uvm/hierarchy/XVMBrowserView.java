/*
 * Shows a two-pane view: an upper tree of components and a lower tree of the members of the
 * selected component, both filled from the IXVMBrowserViewContributor instances registered with
 * DVTViewContributors. Build events, preference changes, toolbar toggles, text-filter edits and
 * component selection all go through update(onlyMembers, keepSelection). That method stores both
 * flags in fields, puts an "Updating..." placeholder into the affected tree or trees, then cancels
 * and reschedules a single UpdateJob. The two callbacks this class gives that job are
 * updateNonGuiPart and updateGuiPart. The first asks every contributor for input and collects
 * element lists and filter flags into fields; the second reads those fields back to fill the
 * content providers, header labels and filter icons. Those flags and lists are the state the
 * update pipeline depends on, so they must be set before the job is scheduled.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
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
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Acts as the UpdateJob's callback target (IUpdateJobImpl), listens to the plugin preference
 * store, and is told through IXvmFactoryInitListener when the model factory is ready so it can
 * rerun the job.
 */
public class XVMBrowserView extends XVMBrowserViewCommon implements IUpdateJobImpl, IPropertyChangeListener, IRfFilterableTreeAccessor, IXvmFactoryInitListener {
	/**
	 * Tree ids used by getTree, getTreeRootElement and the key listeners; any id other than
	 * MEMBERS_TREE_ID resolves to the components tree.
	 */
	public static final String COMPONENTS_TREE_ID = "ctree";
	public static final String MEMBERS_TREE_ID = "mtree";

	/**
	 * Text-filter ids; stringMatcherUpdated does a members-only update for MEMBERS_FILTER_ID and a
	 * full update for any other id.
	 */
	public final static String COMPONENTS_FILTER_ID = "cfilter";
	public final static String MEMBERS_FILTER_ID = "mfilter";

	/**
	 * Returned by OverrideMethods.getId as the action's identifier.
	 */
	private static final String OVERRIDE_METHODS_ACTION_ID = "ro.evvono.dvt.views.hierarchy.OverrideAction"; //$NON-NLS-1$

	/**
	 * Single placeholder row shown while the job runs; update copies it into a fresh ArrayList for
	 * each provider, so no provider is handed this shared static list.
	 */
	private static final List<IDVTElementWrapper> UPDATE_JOB_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new BasicElementWrapper("Updating..."));
		}		
	};

	private static final String XVM_BROWSER_DIALOG_TITLE = "UVM Browser View Member Filters"; //$NON-NLS-1$
		
	/**
	 * Loaded once per class; the order of this list is the order in which contributor results are
	 * appended to the merged component and member lists.
	 */
	private static final List<IXVMBrowserViewContributor> fAllXVMBrowserContributors = DVTViewContributors.getInstance().getAllInstanceOf(IXVMBrowserViewContributor.class);

	/**
	 * Filled in the constructor with one entry per language kind; if two contributors report the
	 * same kind, the later one in the list replaces the earlier one.
	 */
	private final Map<LanguageKind, IXVMBrowserViewContributor> fAllXVMBrowserContributorsByLanguageKind = new EnumMap<LanguageKind, IXVMBrowserViewContributor>(LanguageKind.class);

	/**
	 * Created once in the constructor; cancel followed by schedule on this job is how every
	 * refresh in this view is triggered.
	 */
	private final UpdateJob fUpdateJob;

	/**
	 * Shared by both content providers and also used for the text and image of the members-pane
	 * header for the selected component.
	 */
	private DVTLabelProviderProxy<IXVMBrowserViewContributor> fLabelProvider = new DVTLabelProviderProxy<IXVMBrowserViewContributor>(IXVMBrowserViewContributor.class, "default-tree");

	/** Content filter indicator labels. */
	private Label fMembersContentFiltersLabel;
	/**
	 * Enabled, and on newer Eclipse also given the enabled icon, when a contributor reports
	 * GUI-filtered components.
	 */
	private Label fTreeContentFiltersLabel;

	/** Components info label. */
	private Label fInfoComponents;

	/** Components tree. */
	private Tree fXVMComponentsTree;
	/**
	 * Provider for the components tree; dispose sets it to null, and updateGuiPart then returns
	 * early because of its null check.
	 */
	private TreeViewContentProvider fXVMComponentsTreeContentProvider;
	/**
	 * Rebuilt only on full updates; on members-only updates the previous list stays, and
	 * getTreeRootElement keeps returning it.
	 */
	private List<IDVTElementWrapper> fXVMComponentsElements;

	/** Override a method. */
	private OverrideMethods fOverrideMethods = new OverrideMethods();

	/** Toggle the group by package. */
	private GroupByPackageAction fGroupByPackageAction = new GroupByPackageAction();

	/** Prepend package action. */
	private PrependPackageAction fPrependPackageAction = new PrependPackageAction();

	/**
	 * When checked, the other member toolbar actions are disabled; its state is read from and
	 * written back to PrefConst.
	 */
	private XVMMembersAction fXVMMembersAction = new XVMMembersAction();
	/**
	 * Created in createToolbar rather than here because it needs the shell that its dialog opens
	 * on.
	 */
	private FilterMembersAction fFilterMembersAction;
	private SortByCategory fSortByCategoryAction = new SortByCategory();
	private ShowOnlyPublicAction fShowOnlyPublicAction = new ShowOnlyPublicAction();
	private ShowPredefinedAction fShowPredefinedAction = new ShowPredefinedAction();
	private ShowAllInheritedAction fShowAllInheritedAction = new ShowAllInheritedAction();

	/** Members tree. */
	private Tree fMembersTree;
	private TreeViewContentProvider fXVMMembersContentProvider;
	private CLabel fInfoMembers;

	/** Tool bar manager. */
	private ToolBarManager fMembersToolBarManager;

	/** Remember the last selected element. */
	private IDVTElementWrapper fSelectedComponentWrapper;
	/**
	 * Compared by identity in the components selection listener to ignore repeated selection of
	 * the same wrapper, and passed to ViewsUtils.selectElement when a full update must keep the
	 * old selection.
	 */
	private IDVTElementWrapper fLastSelectedComponentElement = null;

	/** Whether the next update refreshes only the members tree. */
	private boolean fUpdateOnlyMembers = false;
	/**
	 * Recreated empty at the start of every job run, then filled from all contributors.
	 */
	private List<IDVTElementWrapper> fMemberElements;

	/**
	 * Read only on the full-update path of updateNonGuiPart; members-only updates never change the
	 * component selection.
	 */
	private boolean fKeepOldSelection;

	/**
	 * Kept so the Override entry can be inserted into or removed from the members context menu as
	 * the selection changes.
	 */
	private MenuManager fMembersMenu;

	/**
	 * Reset to false at the start of each job run and then ORed across contributors, so one
	 * contributor reporting filtered content is enough to light the icon.
	 */
	private boolean fHasGUIFilteredMembers;
	private boolean fHasGUIFilteredTree;

	/**
	 * Set when a contributor reports that searching filtered out elements; this takes priority
	 * over the other empty-tree messages in updateGuiPart and updateMembers.
	 */
	private boolean fHasSearchedElementFiltered;
	private boolean fHasSearchedMemberFiltered;

	/**
	 * Icons for the two filter-indicator labels; the disabled one is used only on Eclipse 4.19 or
	 * newer.
	 */
	private Image fContentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
	private Image fContentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

	/**
	 * Builds the update job and indexes contributors by language kind, then registers for
	 * factory-ready notifications; dispose removes that registration.
	 */
	public XVMBrowserView() {
		fUpdateJob = new UpdateJob("Update UVM Browser View", this);
		for (IXVMBrowserViewContributor viewContributor : fAllXVMBrowserContributors) {
			fAllXVMBrowserContributorsByLanguageKind.put(viewContributor.getLanguageKind(), viewContributor);
		}

		DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);
	}

	/**
	 * Builds a vertical sash with the components pane above and the members pane below. The order
	 * matters: the members ToolBarManager must exist before createToolbar, which clears and fills
	 * it, and the content providers are created last because they wrap the already-built trees.
	 */
	@Override
	public void customCreatePartControl(Composite parent) {

		// propertyChange reacts only to the "uvmcomponentsview.prefs_changed" key, running a
		// members-only update.
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.vlogdt.help.XVMBrowserView");

		GridData parentLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		parent.setLayoutData(parentLayoutData);

		// components composite layout
		GridLayout componentCompositeLayout = new GridLayout(1, true);
		componentCompositeLayout.marginWidth = 0;
		componentCompositeLayout.marginHeight = 0;
		componentCompositeLayout.verticalSpacing = 0;

		// top level sash from
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);

		//================================ COMPONENT TREE setup ==================================//
		Composite componentComposite = new Composite(sashForm, SWT.NONE);
		componentComposite.setLayout(componentCompositeLayout);

		Composite labelComposite = new Composite(componentComposite, SWT.NONE);
		GridLayout labelLayout = new GridLayout(2, false);
		labelComposite.setLayout(labelLayout);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// will display a filter icon when filter was applied
		fTreeContentFiltersLabel = new Label(labelComposite, SWT.NONE);

		// On Eclipse 4.19 or newer the icon swaps between enabled and disabled images; on older
		// versions the enabled image is kept and only setEnabled changes its appearance.
		if (EclipseUtils.isAtLeastEclipse419()) {
			fTreeContentFiltersLabel.setImage(fHasGUIFilteredTree ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		} else {
			fTreeContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
		}
		fTreeContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fTreeContentFiltersLabel.setToolTipText("Content Filters matched!");
		// The flag is still false here because no job has run yet, so the label starts disabled.
		fTreeContentFiltersLabel.setEnabled(fHasGUIFilteredTree);

		fInfoComponents = new Label(labelComposite, SWT.LEFT);
		fInfoComponents.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		// create text filter
		createTextFilter(COMPONENTS_FILTER_ID, componentComposite, COMPONENTS_TREE_ID, false);
		setTextFilterMessage(COMPONENTS_FILTER_ID, "Filter by: name");

		Composite componentTreeComposite = new Composite(componentComposite, SWT.NONE);
		GridData componentTreeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		componentTreeComposite.setLayoutData(componentTreeLayoutData);
		GridLayout componentTreeCompositeLayout = new GridLayout();
		componentTreeCompositeLayout.marginWidth = 0;
		componentTreeCompositeLayout.marginHeight = 0;
		componentTreeCompositeLayout.verticalSpacing = 0;
		componentTreeComposite.setLayout(componentTreeCompositeLayout);

		// ================================ COMPONENT TREE ================================ //
		fXVMComponentsTree = new Tree(componentTreeComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		fXVMComponentsTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The returned menu is not kept for this tree; only the members tree's menu gets the
		// dynamic Override entry.
		installContextMenuAndSelectionListener(fXVMComponentsTree);
		fXVMComponentsTree.addKeyListener(getKeyListener(COMPONENTS_FILTER_ID, COMPONENTS_TREE_ID));

		// double click on the components tree
		fXVMComponentsTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Navigates to the element first, then records the wrapper as last selected, so
				// the selection event for the same wrapper does not trigger another members
				// update.
				gotoSelectedElement(COMPONENTS_TREE_ID);
				fSelectedComponentWrapper = getSelectedWrapper(COMPONENTS_TREE_ID);
				if (fSelectedComponentWrapper == null) {
					return;
				}
				fLastSelectedComponentElement = fSelectedComponentWrapper;
				HistoryItem tmpHist = getWrapperAsHistoryElement(fSelectedComponentWrapper, 0);
				if (tmpHist == null) {
					return;
				}
			}
		});

		// add the selection listener
		fXVMComponentsTree.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			// Shows the selected component's comment in the status line and reloads only the
			// members tree for it.
			public void widgetSelected(SelectionEvent e) {
				fSelectedComponentWrapper = getSelectedWrapper(COMPONENTS_TREE_ID);

				if (fSelectedComponentWrapper == null) {
					return;
				}

				// Example: clicking the same component twice fires widgetSelected both times, but
				// the second call finds the same wrapper instance and returns without reloading.
				if (fLastSelectedComponentElement != null && fLastSelectedComponentElement == fSelectedComponentWrapper) {
					return;
				}

				fLastSelectedComponentElement = fSelectedComponentWrapper;

				// Without a contributor for the wrapper, the status line and members tree are left
				// unchanged.
				IXVMBrowserViewContributor viewContributor = getViewContributor(fLastSelectedComponentElement);

				if (viewContributor == null) {
					return;
				}

				String comment = viewContributor.getComment(fSelectedComponentWrapper);

				// The contributor's comment must be non-null here. Example: a 200-character
				// comment is cut to its first 150 characters plus "...", 153 characters in all.
				if (comment.length() > 150) {
					comment = comment.substring(0, 150) + "...";
				}

				getViewSite().getActionBars().getStatusLineManager().setMessage(comment);
				// The components tree keeps its content; only the members of the newly selected
				// component are recomputed.
				update(true, false);
			}
		});

		// ================================ MEMBER TREE setup ================================ //
		Composite membersComposite = new Composite(sashForm, SWT.NONE);
		GridLayout membersCompositeLayout = new GridLayout(1, true);
		membersCompositeLayout.marginWidth = 0;
		membersCompositeLayout.marginHeight = 0;
		membersCompositeLayout.verticalSpacing = 0;
		membersComposite.setLayout(membersCompositeLayout);

		// tool bar composite
		Composite toolBarComposite = new Composite(membersComposite, SWT.BORDER);
		GridLayout toolBarCompositeLayout = new GridLayout(4, false);
		toolBarCompositeLayout.marginHeight = 0;
		toolBarCompositeLayout.verticalSpacing = 0;
		toolBarComposite.setLayout(toolBarCompositeLayout);
		toolBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// will display a filter icon when filter was applied
		fMembersContentFiltersLabel = new Label(toolBarComposite, SWT.NONE);

		if (EclipseUtils.isAtLeastEclipse419()) {
			fMembersContentFiltersLabel.setImage(fHasGUIFilteredMembers ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
		} else {
			fMembersContentFiltersLabel.setImage(fContentFiltersEnabledIcon);
		}
		fMembersContentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		fMembersContentFiltersLabel.setToolTipText("Content Filters matched!");
		fMembersContentFiltersLabel.setEnabled(fHasGUIFilteredMembers);

		Label sep = new Label(toolBarComposite, SWT.VERTICAL | SWT.SEPARATOR);
		GridData sepData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Sizes the vertical separator to the height of the filter icon label so both line up in
		// the row.
		sepData.heightHint = fMembersContentFiltersLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		sep.setLayoutData(sepData);

		fInfoMembers = new CLabel(toolBarComposite, SWT.NONE);
		fInfoMembers.setFont(parent.getFont());
		fInfoMembers.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));

		ToolBar membersToolBar = new ToolBar(toolBarComposite, SWT.FLAT);
		membersToolBar.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, true));
		// Must be created before createToolbar is called further down, since that method clears
		// and fills this manager.
		fMembersToolBarManager = new ToolBarManager(membersToolBar);

		// create text filter
		createTextFilter(MEMBERS_FILTER_ID, membersComposite, MEMBERS_TREE_ID, false);
		setTextFilterMessage(MEMBERS_FILTER_ID, "Filter by: name");

		// members tree
		Composite membersTreeComposite = new Composite(membersComposite, SWT.NONE);
		GridData membersTreeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		membersTreeComposite.setLayoutData(membersTreeLayoutData);
		GridLayout membersTreeCompositeLayout = new GridLayout();
		membersTreeCompositeLayout.marginWidth = 0;
		membersTreeCompositeLayout.marginHeight = 0;
		membersTreeCompositeLayout.verticalSpacing = 0;
		membersTreeComposite.setLayout(membersTreeCompositeLayout);

		// Called before the members tree exists; the actions it adds need no tree at construction,
		// and the shell becomes the parent of the filter dialog.
		createToolbar(this.getViewSite().getShell());

		// ================================ MEMBER TREE ================================ //
		fMembersTree = new Tree(membersTreeComposite, SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		fMembersTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// install the context menu
		fMembersMenu = installContextMenuAndSelectionListener(fMembersTree);
		fMembersTree.addKeyListener(getKeyListener(MEMBERS_FILTER_ID, MEMBERS_TREE_ID));

		// double click on the members tree
		fMembersTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				gotoSelectedElement(MEMBERS_TREE_ID);
			}

			// Focusing the members tree makes getSelection() report the member selection; the
			// Override menu entry is then rebuilt from the current selections of both trees.
			public void mouseDown(MouseEvent e) {
				fMembersTree.setFocus();

				if (isOverrideMethodsActionEnabled()) {
					IXVMBrowserViewContributor viewContributor = getViewContributor(getSelectedMemberElement());
					if (viewContributor != null) {

						LanguageKind languageKind = viewContributor.getLanguageKind();
						if (languageKind.equals(LanguageKind.E)) {
							fOverrideMethods.setAllDescriptionsToText("Override");
						} else if (languageKind.equals(LanguageKind.VLOG)) {
							fOverrideMethods.setAllDescriptionsToText("Override");
						}
					}

					// Removing before inserting keeps the Override entry from being added a second
					// time on repeated clicks; it is placed at the top of the menu.
					fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
					fMembersMenu.insert(0, new ActionContributionItem(fOverrideMethods));
					fMembersMenu.insert(1, new Separator());
				} else {
					fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
				}

				// The enabled state is recomputed from the selections of both trees in every case.
				fOverrideMethods.setEnabled(isOverrideMethodsActionEnabled());
			}
		});

		// Mirrors mouseDown's Override-menu handling, then shows the member's comment in the
		// status line; unlike component selection, this triggers no update.
		fMembersTree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				if (isOverrideMethodsActionEnabled()) {
					IXVMBrowserViewContributor viewContributor = getViewContributor(getSelectedMemberElement());
					if (viewContributor != null) {

						LanguageKind languageKind = viewContributor.getLanguageKind();
						if (languageKind.equals(LanguageKind.E)) {
							fOverrideMethods.setAllDescriptionsToText("Override");
						} else if (languageKind.equals(LanguageKind.VLOG)) {
							fOverrideMethods.setAllDescriptionsToText("Override");
						}
					}

					fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
					fMembersMenu.insert(0, new ActionContributionItem(fOverrideMethods));
					fMembersMenu.insert(1, new Separator());
				} else {
					fMembersMenu.remove(new ActionContributionItem(fOverrideMethods));
				}

				fOverrideMethods.setEnabled(isOverrideMethodsActionEnabled());

				IDVTElementWrapper selectedMember = getSelectedMemberElement();

				if (selectedMember == null) {
					return;
				}

				IXVMBrowserViewContributor viewContributor = getViewContributor(selectedMember);
				if (viewContributor == null) {
					return;
				}

				String comment = viewContributor.getComment(selectedMember);

				// Same 150-character cut as for components: a 151-character comment becomes 150
				// characters plus "...".
				if (comment.length() > 150) {
					comment = comment.substring(0, 150) + "...";
				}

				getViewSite().getActionBars().getStatusLineManager().setMessage(comment);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Both providers share fLabelProvider; they are created last because each wraps an
		// already-built tree.
		fXVMComponentsTreeContentProvider = new TreeViewContentProvider(fXVMComponentsTree, fLabelProvider);
		fXVMMembersContentProvider = new TreeViewContentProvider(fMembersTree, fLabelProvider);
		// updateGuiPart sets this again before each full fill of the components tree.
		fExpandLevel = -1;
	}

	/**
	 * Clears both toolbars first, so calling this again does not add duplicate items. Component
	 * actions go to the view's own toolbar and member actions to the local toolbar in the members
	 * pane, with enabled states matching the members-mode toggle.
	 */
	private void createToolbar(Composite parent) {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager componentsToolBarManager = actionBars.getToolBarManager();

		componentsToolBarManager.removeAll();
		fMembersToolBarManager.removeAll();

		componentsToolBarManager.add(fPrependPackageAction);
		componentsToolBarManager.add(fGroupByPackageAction);

		componentsToolBarManager.add(new AbstractFilteredView.ExpandAllAction());
		componentsToolBarManager.add(new AbstractFilteredView.CollapseAllAction());
		actionBars.updateActionBars();

		//members tool bar
		fMembersToolBarManager.add(fXVMMembersAction);

		fFilterMembersAction = new FilterMembersAction(parent);
		fMembersToolBarManager.add(fFilterMembersAction);
		fMembersToolBarManager.add(fSortByCategoryAction);

		fMembersToolBarManager.add(new Separator());
		fMembersToolBarManager.add(fShowOnlyPublicAction);
		fMembersToolBarManager.add(fShowPredefinedAction);
		fMembersToolBarManager.add(fShowAllInheritedAction);

		// Filters, category sort and visibility toggles are disabled while members mode is
		// checked; XVMMembersAction.run keeps them in step afterwards.
		fFilterMembersAction.setEnabled(!fXVMMembersAction.isChecked());
		fSortByCategoryAction.setEnabled(!fXVMMembersAction.isChecked());
		fShowOnlyPublicAction.setEnabled(!fXVMMembersAction.isChecked());
		fShowPredefinedAction.setEnabled(!fXVMMembersAction.isChecked());
		fShowAllInheritedAction.setEnabled(!fXVMMembersAction.isChecked());

		fMembersToolBarManager.update(true);
		componentsToolBarManager.update(true);
		// getControl() is the ToolBar; two parents up is the members composite, which is laid out
		// again so the newly filled toolbar gets its size.
		fMembersToolBarManager.getControl().getParent().getParent().layout();
	}

	/**
	 * Reacts only to this one preference key; any other change in the plugin store is ignored.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("uvmcomponentsview.prefs_changed")) {
			this.update(true, false);
		}
	}

	/**
	 * Every build event leads to a full rebuild without keeping the old selection, whatever the
	 * event kind.
	 */
	@Override
	public void update(BuildEvents updateEvent) {
		this.update(false, false);
	}

	/**
	 * Central refresh entry. The flags are stored before anything else, so the job later reads the
	 * values of the most recent call. With no accessible project that has the DVT nature, the view
	 * is cleaned instead of scheduling the job.
	 */
	private void update(boolean updateOnlyMembers, boolean keepOldSelection) {
		try {
			this.fUpdateOnlyMembers = updateOnlyMembers;
			this.fKeepOldSelection = keepOldSelection;
			// the tree/members tree is not created => just exit
			if (fXVMComponentsTree == null) {
				return;
			}

			IProject project = getProject();
			if (project == null || !(project.isAccessible() && Utils.hasDvtNature(project))) {
				// no accessible DVT project selected
				clean();
			} else {
				// else just update the UVM tree
				if (fUpdateOnlyMembers) {
					// On a members-only update the components tree keeps its current rows and only
					// the members pane shows the placeholder.
					fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), 1);
				} else {
					fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), 1);
					fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(UPDATE_JOB_MESSAGE_INPUT), 1);
				}

				// Cancelling before scheduling means rapid successive calls end in one pending run
				// that uses the latest flags.
				fUpdateJob.cancel();
				fUpdateJob.schedule();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collects contributor results into fields for updateGuiPart. The flags and member list are
	 * reset first; the component list is reset only for a full update. Cancellation is checked
	 * before each contributor, and an early return leaves the lists holding only what the earlier
	 * contributors added.
	 */
	public void updateNonGuiPart(UpdateJob updateJob) {
		try {
			fHasGUIFilteredMembers = false;
			fHasGUIFilteredTree = false;

			fHasSearchedElementFiltered = false;
			fHasSearchedMemberFiltered = false;

			fMemberElements = new ArrayList<IDVTElementWrapper>();
			// On members-only updates the component list from the last full update is kept as the
			// root of the upper tree.
			if (!fUpdateOnlyMembers) {
				fXVMComponentsElements = new ArrayList<IDVTElementWrapper>();
			}

			for (IXVMBrowserViewContributor viewContributor : fAllXVMBrowserContributors) {
				if (ViewsUtils.isCanceled(updateJob)) {
					return;
				}

				IProject project = getProject();
				// Tells the contributor whether the project has more than one DVT nature.
				boolean isMultipleNatureProject = ViewsUtils.hasMoreThanOneDVTNature(project);

				XVMBrowserViewInput input;
				// Members-only path: a single input request for the current
				// fSelectedComponentWrapper, from which only member elements and member filter
				// flags are used.
				if (fUpdateOnlyMembers) {
					input = viewContributor.getInput(new XVMBrowserViewInputConfigurator(this, project, getStringMatcher(COMPONENTS_FILTER_ID), // component filter
							getStringMatcher(MEMBERS_FILTER_ID), // member filter
							fSelectedComponentWrapper, this.fUpdateOnlyMembers, updateJob, isMultipleNatureProject));

					List<IDVTElementWrapper> memberElements = input.getMemberElements();

					fHasGUIFilteredMembers = fHasGUIFilteredMembers || input.hasGUIFilteredMembers();
					fHasSearchedMemberFiltered = fHasSearchedMemberFiltered || input.hasSearchedMemberFiltered();

					if (memberElements != null) {
						fMemberElements.addAll(memberElements);
					}
				} else {
					// Full path, first request: with fUpdateOnlyMembers false it yields the
					// component elements and component filter flags.
					input = viewContributor.getInput(new XVMBrowserViewInputConfigurator(this, project, getStringMatcher(COMPONENTS_FILTER_ID), // component filter
							getStringMatcher(MEMBERS_FILTER_ID), // member filter
							fSelectedComponentWrapper, this.fUpdateOnlyMembers, updateJob, isMultipleNatureProject));

					fHasGUIFilteredTree = fHasGUIFilteredTree || input.hasGUIFilteredTree();
					fHasSearchedElementFiltered = fHasSearchedElementFiltered || input.hasSearchedElementFiltered();

					List<IDVTElementWrapper> componentElements = input.getComponentElements();
					if (componentElements == null) {
						componentElements = new ArrayList<IDVTElementWrapper>();
					}

					// Without keeping the old selection, selectElement is called with a null
					// element, then the first wrapper found depth-first that has a selected
					// element becomes the selected component.
					if (!fKeepOldSelection) {
						ViewsUtils.selectElement(viewContributor, getStringMatcher(COMPONENTS_FILTER_ID), componentElements, null);
						setSelectedElement(componentElements);
						fLastSelectedComponentElement = fSelectedComponentWrapper;
					} else {
						// When keeping the selection, the previous wrapper is looked up in the new
						// elements; if that fails, the code falls back to the same first-match
						// choice as above.
						boolean selected = ViewsUtils.selectElement(viewContributor, getStringMatcher(COMPONENTS_FILTER_ID), componentElements, fLastSelectedComponentElement);
						if (!selected) {
							ViewsUtils.selectElement(viewContributor, getStringMatcher(COMPONENTS_FILTER_ID), componentElements, null);
							setSelectedElement(componentElements);
							fLastSelectedComponentElement = fSelectedComponentWrapper;
						}
					}

					fXVMComponentsElements.addAll(componentElements);

					// Second request with the flag inverted asks for the members of the component
					// chosen just above, so a full update makes two getInput calls per
					// contributor.
					XVMBrowserViewInput onlyMembersInput = viewContributor.getInput(new XVMBrowserViewInputConfigurator(this, project, getStringMatcher(COMPONENTS_FILTER_ID), // component filter
							getStringMatcher(MEMBERS_FILTER_ID), // member filter
							fSelectedComponentWrapper, !this.fUpdateOnlyMembers, updateJob, isMultipleNatureProject));

					List<IDVTElementWrapper> memberElements = onlyMembersInput.getMemberElements();

					fHasGUIFilteredMembers = fHasGUIFilteredMembers || input.hasGUIFilteredMembers();
					fHasSearchedMemberFiltered = fHasSearchedMemberFiltered || input.hasSearchedMemberFiltered();

					if (memberElements != null) {
						fMemberElements.addAll(memberElements);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Pushes the results of updateNonGuiPart into the widgets. It returns early once dispose has
	 * set the filter label to null, and again if providers, elements, header label or project are
	 * missing, for example before the first job run has filled fXVMComponentsElements.
	 */
	public void updateGuiPart(UpdateJob updateJob) {
		try {

			if (fMembersContentFiltersLabel == null) {
				return;
			}

			if (EclipseUtils.isAtLeastEclipse419()) {
				fMembersContentFiltersLabel.setImage(fHasGUIFilteredMembers ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fMembersContentFiltersLabel.setEnabled(fHasGUIFilteredMembers);

			if (EclipseUtils.isAtLeastEclipse419()) {
				fTreeContentFiltersLabel.setImage(fHasGUIFilteredTree ? fContentFiltersEnabledIcon : fContentFiltersDisabledIcon);
			}
			fTreeContentFiltersLabel.setEnabled(fHasGUIFilteredTree);

			// fXVMComponentsElements stays null until the first job run has been through
			// updateNonGuiPart.
			if (fXVMComponentsTreeContentProvider == null || fXVMMembersContentProvider == null || fXVMComponentsElements == null || fInfoComponents == null || getProject() == null) {
				return;
			}

			// Members-only runs leave the components tree untouched and then refresh the members
			// header below.
			if (fUpdateOnlyMembers) {
				updateMembers();
			} else {
				fExpandLevel = -1;

				// Empty-tree message priority: search-filtered first, then any active name
				// matcher, then GUI-filtered, and otherwise the no-data message.
				if (fXVMComponentsElements.isEmpty()) {

					if (fHasSearchedElementFiltered) {
						fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
					} else if (getStringMatcher(COMPONENTS_FILTER_ID) != null) {
						fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
					} else if (fHasGUIFilteredTree) {
						fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
					} else {
						fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
					}

					// With no components, nothing can be selected, so the members filter is
					// disabled and the members pane and header are cleared.
					this.getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);

					fSelectedComponentWrapper = null;

					// update project header and clear the members section
					fInfoComponents.setText("[" + getProject().getName() + "] ");
					ProjectColorUtils.setFgBg(this, getProject().getName());

					fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(), 1);
					fInfoMembers.setText("");
					fInfoMembers.setImage(null);

					fMembersToolBarManager.update(true);

					// Returns early so the members header is not filled from the selected
					// component, which was set to null above.
					return;
				} else {
					fXVMComponentsTreeContentProvider.setInput(fXVMComponentsElements, fExpandLevel);
					this.getTextFilter(MEMBERS_FILTER_ID).setEnabled(true);
					updateMembers();
				}
			}

			// Header of the members pane shows the label and image of the selected component.
			String text = fLabelProvider.getText(fSelectedComponentWrapper);
			fInfoMembers.setText(text);
			fInfoMembers.setImage(fLabelProvider.getImage(fSelectedComponentWrapper));

			fInfoComponents.setText("[" + getProject().getName() + "] ");
			ProjectColorUtils.setFgBg(this, getProject().getName());

			fMembersToolBarManager.update(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Fills the members tree from fMemberElements or, when it is empty, chooses one message.
	 * Example: no members, no search filtering and a matcher with an empty pattern falls through
	 * to GUI_FILTERED_EMPTY_CONTENT if GUI filtering hid members, else NO_DATA_MESSAGE.
	 */
	private void updateMembers() {
		StringMatcher stringMatcher = getStringMatcher(MEMBERS_FILTER_ID);
		if (fMemberElements.isEmpty()) {

			if (fHasSearchedMemberFiltered) {
				fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
			} else if (stringMatcher != null && !stringMatcher.getPattern().isEmpty()) {
				fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_MATCHES_FOUND), fExpandLevel);
			} else if (fHasGUIFilteredMembers) {
				fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(GUI_FILTERED_EMPTY_CONTENT), fExpandLevel);
			} else {
				fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), fExpandLevel);
			}
		} else {
			fXVMMembersContentProvider.setInput(fMemberElements, fExpandLevel);
		}
	}

	/**
	 * Clean the view, showing either the project header or the
	 * "no DVT project selected" message.
	 */
	private void cleanView() {
		// update icon and user section headers
		fInfoMembers.setText("");
		fInfoMembers.setImage(null);

		// With both trees emptied there is no member to override.
		fOverrideMethods.setEnabled(false);

		IProject project = getProject();

		try {
			// Same project test as in update: no project, an inaccessible one or one without the
			// DVT nature shows the prompt to select a project or file.
			if (project == null || !(project.isAccessible() && Utils.hasDvtNature(project))) {
				fInfoComponents.setText("[no DVT Project or file selected]");
				ProjectColorUtils.setFgBg(this, null);

				fTreeContentFiltersLabel.setEnabled(false);
				fMembersContentFiltersLabel.setEnabled(false);
				// Only the components tree shows the prompt; the members tree is emptied below in
				// both branches.
				fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(INPUT_SELECT_PROJECT_OR_FILE), 1);

				getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);
			} else {
				fInfoComponents.setText("[" + project.getName() + "] ");
				ProjectColorUtils.setFgBg(this, project.getName());

				fMembersContentFiltersLabel.setEnabled(false);
				fTreeContentFiltersLabel.setEnabled(false);
				fXVMComponentsTreeContentProvider.setInput(new ArrayList<IDVTElementWrapper>(NO_DATA_MESSAGE), 1);

				getTextFilter(MEMBERS_FILTER_ID).setEnabled(false);
			}

			// Members are cleared whichever branch ran.
			fXVMMembersContentProvider.setInput(new ArrayList<IDVTElementWrapper>(), 1);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Set the selected elements.
	 * 
	 * @param children the list of children to check.
	 * @return <b>true</b> if selected, <b>false</b> otherwise
	 */
	private boolean setSelectedElement(List<IDVTElementWrapper> children) {
		// A null list finds nothing and leaves fSelectedComponentWrapper unchanged.
		if (children == null) {
			return false;
		}

		// Depth-first pre-order search: each wrapper is checked before its children. Example: for
		// [A(B, C), D], where only B and D have selected elements, B is chosen and the search
		// stops before C and D.
		for (IDVTElementWrapper wrapper : children) {
			if (wrapper.getSelectedElement() != null) {
				fSelectedComponentWrapper = wrapper;
				return true;
			}

			// go innerly and see if a child has a selected element
			List<IDVTElementWrapper> grandChildren = wrapper.getChildren();
			if (grandChildren != null && !grandChildren.isEmpty()) {
				if (setSelectedElement(grandChildren)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Disposes the components tree and the labels, then sets the fields to null, so a late
	 * update() or updateGuiPart returns through its null checks; the factory-ready listener added
	 * in the constructor is removed before the superclass cleanup.
	 */
	public void dispose() {

		if (fXVMComponentsTree != null && !fXVMComponentsTree.isDisposed()) {
			fXVMComponentsTree.dispose();
		}

		if (fInfoComponents != null && !fInfoComponents.isDisposed()) {
			fInfoComponents.dispose();
		}

		if (fMembersContentFiltersLabel != null && !fMembersContentFiltersLabel.isDisposed()) {
			fMembersContentFiltersLabel.dispose();
		}

		if (fTreeContentFiltersLabel != null && !fTreeContentFiltersLabel.isDisposed()) {
			fTreeContentFiltersLabel.dispose();
		}

		fXVMComponentsTree = null;
		fXVMComponentsTreeContentProvider = null;

		fInfoComponents = null;

		fMembersContentFiltersLabel = null;
		fTreeContentFiltersLabel = null;

		DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListeners(this);
		super.dispose();
	}

	/**
	 * Focus goes to the components tree.
	 */
	public void setFocus() {
		fXVMComponentsTree.setFocus();
	}

	/**
	 * May return null when no contributor handles the wrapper's element; callers check for that
	 * before use.
	 */
	private IXVMBrowserViewContributor getViewContributor(IDVTElementWrapper wrapper) {
		return DVTViewContributors.getInstance().getViewContributor(wrapper, IXVMBrowserViewContributor.class);
	}

	/**
	 * Opens the selected element through its contributor; it does nothing when the tree has no
	 * usable selection or no contributor matches.
	 */
	public void gotoSelectedElement(String treeId) {
		IDVTElementWrapper selectedWrapper = getSelectedWrapper(treeId);
		IXVMBrowserViewContributor viewContributor = this.getViewContributor(selectedWrapper);

		if (selectedWrapper == null || viewContributor == null) {
			return;
		}

		viewContributor.gotoElement(getProject(), selectedWrapper);
	}

	/**
	 * Any id other than MEMBERS_TREE_ID returns the components tree.
	 */
	public Tree getTree(String treeId) {
		if (treeId.equals(MEMBERS_TREE_ID)) {
			return fMembersTree;
		}
		return fXVMComponentsTree;
	}

	/**
	 * Returns the merged element lists; either can be null before the first job run.
	 */
	public Object getTreeRootElement(String treeId) {
		if (treeId.equals(MEMBERS_TREE_ID)) {
			return fMemberElements;
		}
		return fXVMComponentsElements;
	}

	// actions
	class XVMMembersAction extends Action {
		public XVMMembersAction() {
			super("UVM Members Mode", Action.AS_CHECK_BOX);
			setDescription("UVM Members Mode");
			setToolTipText("UVM Members Mode");
			setImageDescriptor(DVTImages.UVM);
			setChecked(PrefConst.getUVMBrowserViewShowUVMMembers());
		}

		public void run() {
			PrefConst.setUVMBrowserViewShowUVMMembers(this.isChecked());

			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			DVTViewManager.loadGuiFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);
			fFilterMembersAction.setEnabled(!this.isChecked());
			fSortByCategoryAction.setEnabled(!this.isChecked());
			fShowOnlyPublicAction.setEnabled(!this.isChecked());
			fShowPredefinedAction.setEnabled(!this.isChecked());
			fShowAllInheritedAction.setEnabled(!this.isChecked());
			update(true, true);
		}
	}

	/**
	 * Changes how component labels are built, so it runs a full update while trying to keep the
	 * current component selected.
	 */
	class PrependPackageAction extends Action {
		public PrependPackageAction() {
			super("Prepend Package Name", Action.AS_CHECK_BOX);
			setDescription("Prepend Package Name");
			setToolTipText("Prepend Package Name");
			setImageDescriptor(DVTImages.PREPEND_PACKAGE);
			setChecked(PrefConst.getUVMBrowserViewPrependPackage());
		}

		public void run() {
			PrefConst.setUVMBrowserViewPrependPackage(this.isChecked());
			XVMBrowserView.this.update(false, true);
		}
	}

	/**
	 * Changes the component tree structure, so it runs a full update and lets the contributors
	 * choose the selection again.
	 */
	class GroupByPackageAction extends Action {
		public GroupByPackageAction() {
			super("Group by Package", Action.AS_CHECK_BOX);
			setDescription("Group by Package");
			setToolTipText("Group by Package");
			setImageDescriptor(DVTImages.OUTLINE_PACKAGE);
			setChecked(PrefConst.getUVMBrowserViewGroupByPackage());
		}

		public void run() {
			PrefConst.setUVMBrowserViewGroupByPackage(this.isChecked());
			update(false, false);
		}
	}

	/**
	 * This and the following check-box actions change only member presentation, so each stores its
	 * preference and runs a members-only update.
	 */
	class SortByCategory extends Action {
		SortByCategory() {
			super("Category Sort", Action.AS_CHECK_BOX);
			setDescription("Sort by Category");
			setToolTipText("Sort Members by Category");
			setImageDescriptor(DVTImages.CATEGORY_SORT);
			setChecked(PrefConst.getUVMBrowserViewSortByCategory());
		}

		public void run() {
			PrefConst.setUVMBrowserViewSortByCategory(this.isChecked());
			update(true, false);
		}
	}

	class ShowOnlyPublicAction extends Action {
		ShowOnlyPublicAction() {
			super("Show Only Public Members", Action.AS_CHECK_BOX);
			setDescription("Show Only Public Members");
			setToolTipText("Show Only Public Members");
			setImageDescriptor(DVTImages.SHOW_PUBLIC);
			setChecked(PrefConst.getUVMBrowserViewShowOnlyPublic());
		}

		public void run() {
			PrefConst.setUVMBrowserViewShowOnlyPublic(this.isChecked());
			update(true, false);
		}
	}

	class ShowAllInheritedAction extends Action {
		ShowAllInheritedAction() {
			super("Show All Inherited Members", Action.AS_CHECK_BOX);
			setDescription("Show All Inherited Members");
			setToolTipText("Show All Inherited Members");
			setImageDescriptor(DVTImages.INHER_CO);
			setChecked(PrefConst.getUVMBrowserViewShowAllInherited());
		}

		public void run() {
			PrefConst.setUVMBrowserViewShowAllInherited(this.isChecked());
			update(true, false);
		}
	}

	class ShowPredefinedAction extends Action {
		ShowPredefinedAction() {
			super("Show All Predefined Members", Action.AS_CHECK_BOX);
			setDescription("Show All Predefined Members");
			setToolTipText("Show All Predefined Members");
			setImageDescriptor(DVTImages.SHOW_PREDEFINED);
			setChecked(PrefConst.getUVMBrowserViewShowPredefined());
		}

		public void run() {
			PrefConst.setUVMBrowserViewShowPredefined(this.isChecked());
			update(true, false);
		}
	}

	/**
	 * Opens a dialog of member kinds to show. The offered entries depend on the language of the
	 * selected component, and nothing opens while no component can be turned into a history item.
	 */
	class FilterMembersAction extends Action {
		private final static String SHOW_DECLARATION_CLASS = "Show [declaration class]"; //$NON-NLS-1$
		private final static String SHOW_DECLARATION_STRUCT = "Show [declaration struct]"; //$NON-NLS-1$
		private final static String SHOW_METHODS = "Show methods"; //$NON-NLS-1$
		private final static String SHOW_TASKS = "Show tasks"; //$NON-NLS-1$
		private final static String SHOW_FUNCTIONS = "Show functions"; //$NON-NLS-1$
		private final static String SHOW_EVENTS = "Show events"; //$NON-NLS-1$
		private final static String SHOW_FIELDS = "Show fields"; //$NON-NLS-1$

		/**
		 * Shell owner for the dialog, supplied by createToolbar.
		 */
		private Composite fParent;

		public FilterMembersAction(Composite parent) {
			super("&Filters...", Action.AS_PUSH_BUTTON);
			setImageDescriptor(DVTImages.FILTER);
			this.fParent = parent;
		}

		public void run() {
			if (getWrapperAsHistoryElement(fSelectedComponentWrapper, 0) == null) {
				return;
			}

			// The dialog's list is built in createDialogArea and read in okPressed; both use the
			// same history-item language test, so they agree on which entries exist.
			StatusDialog dialog = new StatusDialog(this.fParent.getShell()) {
				private CheckboxTableViewer fCheckBoxList;

				protected Control createDialogArea(Composite parent) {
					Composite containerComposite = new Composite(parent, SWT.NONE);
					GridLayout containerCompositeLayout = new GridLayout();
					containerCompositeLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
					containerCompositeLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
					containerCompositeLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
					containerCompositeLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
					containerComposite.setLayout(containerCompositeLayout);
					containerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					containerComposite.setFont(parent.getFont());

					// composite info
					Label info = new Label(containerComposite, SWT.LEFT);
					info.setText("S&elect the elements to include on the view:");

					// add the CheckboxTableViewer
					fCheckBoxList = CheckboxTableViewer.newCheckList(containerComposite, SWT.BORDER);
					fCheckBoxList.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					fCheckBoxList.setLabelProvider(createLabelProvider());
					fCheckBoxList.setContentProvider(new ArrayContentProvider());

					// composite select/deselect all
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

					HistoryItem historyItem = getWrapperAsHistoryElement(fSelectedComponentWrapper, 0);

					// VLOG components get five entries (fields, events, functions, tasks,
					// declaration class), each checked from its stored preference.
					if (historyItem != null && historyItem.getLanguage().equals(LanguageKind.VLOG)) {
						fCheckBoxList.setInput(new String[] { SHOW_FIELDS, SHOW_EVENTS, SHOW_FUNCTIONS, SHOW_TASKS, SHOW_DECLARATION_CLASS });

						fCheckBoxList.setChecked(SHOW_FIELDS, PrefConst.getUVMBrowserViewShowFields());
						fCheckBoxList.setChecked(SHOW_EVENTS, PrefConst.getUVMBrowserViewShowEvents());
						fCheckBoxList.setChecked(SHOW_FUNCTIONS, PrefConst.getUVMBrowserViewShowFunctions());
						fCheckBoxList.setChecked(SHOW_TASKS, PrefConst.getUVMBrowserViewShowTasks());
						fCheckBoxList.setChecked(SHOW_DECLARATION_CLASS, PrefConst.getUVMBrowserViewShowDefinitionLayer());

						selectAll.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked(SHOW_FIELDS, true);
								fCheckBoxList.setChecked(SHOW_EVENTS, true);
								fCheckBoxList.setChecked(SHOW_FUNCTIONS, true);
								fCheckBoxList.setChecked(SHOW_TASKS, true);
								fCheckBoxList.setChecked(SHOW_DECLARATION_CLASS, true);
							}
						});

						deselectAll.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked(SHOW_FIELDS, false);
								fCheckBoxList.setChecked(SHOW_EVENTS, false);
								fCheckBoxList.setChecked(SHOW_FUNCTIONS, false);
								fCheckBoxList.setChecked(SHOW_TASKS, false);
								fCheckBoxList.setChecked(SHOW_DECLARATION_CLASS, false);
							}
						});
					} else if (historyItem != null && historyItem.getLanguage().equals(LanguageKind.E)) {
						fCheckBoxList.setInput(new String[] { SHOW_FIELDS, SHOW_EVENTS, SHOW_METHODS, SHOW_DECLARATION_STRUCT });

						fCheckBoxList.setChecked(SHOW_FIELDS, PrefConst.getUVMBrowserViewShowFields());
						fCheckBoxList.setChecked(SHOW_EVENTS, PrefConst.getUVMBrowserViewShowEvents());
						fCheckBoxList.setChecked(SHOW_METHODS, PrefConst.getUVMBrowserViewShowMethods());
						fCheckBoxList.setChecked(SHOW_DECLARATION_STRUCT, PrefConst.getUVMBrowserViewShowDefinitionLayer());

						selectAll.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked(SHOW_FIELDS, true);
								fCheckBoxList.setChecked(SHOW_EVENTS, true);
								fCheckBoxList.setChecked(SHOW_METHODS, true);
								fCheckBoxList.setChecked(SHOW_DECLARATION_STRUCT, true);
							}
						});

						deselectAll.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								fCheckBoxList.setChecked(SHOW_FIELDS, false);
								fCheckBoxList.setChecked(SHOW_EVENTS, false);
								fCheckBoxList.setChecked(SHOW_METHODS, false);
								fCheckBoxList.setChecked(SHOW_DECLARATION_STRUCT, false);
							}
						});
					}

					applyDialogFont(containerComposite);
					return containerComposite;
				}

				// Shows each string entry as it is, with no image.
				private IBaseLabelProvider createLabelProvider() {
					return new LabelProvider() {

						public Image getImage(Object element) {
							return null;
						}

						public String getText(Object element) {
							if (element instanceof String) {
								return (String) element;
							}
							return null;
						}
					};
				}

				// Writes back only the preferences for the entries shown for this language; both
				// declaration entries map to the DefinitionLayer preference. After the dialog
				// closes, GUI filters are reloaded and the members tree is rebuilt. A null history
				// item returns before super.okPressed, so the dialog stays open.
				protected void okPressed() {
					HistoryItem historyItem = getWrapperAsHistoryElement(fSelectedComponentWrapper, 0);

					if (historyItem == null) {
						return;
					}

					if (historyItem.getLanguage().equals(LanguageKind.VLOG)) {
						PrefConst.setUVMBrowserViewShowFields(fCheckBoxList.getChecked(SHOW_FIELDS));
						PrefConst.setUVMBrowserViewShowEvents(fCheckBoxList.getChecked(SHOW_EVENTS));
						PrefConst.setUVMBrowserViewShowFunctions(fCheckBoxList.getChecked(SHOW_FUNCTIONS));
						PrefConst.setUVMBrowserViewShowTasks(fCheckBoxList.getChecked(SHOW_TASKS));
						PrefConst.setUVMBrowserViewShowDefinitionLayer(fCheckBoxList.getChecked(SHOW_DECLARATION_CLASS));
					} else if (historyItem.getLanguage().equals(LanguageKind.E)) {
						PrefConst.setUVMBrowserViewShowFields(fCheckBoxList.getChecked(SHOW_FIELDS));
						PrefConst.setUVMBrowserViewShowEvents(fCheckBoxList.getChecked(SHOW_EVENTS));
						PrefConst.setUVMBrowserViewShowMethods(fCheckBoxList.getChecked(SHOW_METHODS));
						PrefConst.setUVMBrowserViewShowDefinitionLayer(fCheckBoxList.getChecked(SHOW_DECLARATION_STRUCT));
					}

					super.okPressed();
					boolean filtering = GUIFiltersHandler.isFilteringEnabled();
					DVTViewManager.loadGuiFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);
					XVMBrowserView.this.update(true, false);
				}
			};
			dialog.setTitle(XVM_BROWSER_DIALOG_TITLE);
			dialog.setHelpAvailable(false);
			dialog.open();
		}
	}

	/**
	 * Context-menu action that asks the member's contributor to override the selected member in
	 * the selected component; it needs a wrapper selected in both trees.
	 */
	class OverrideMethods extends Action {

		OverrideMethods() {
			super("Override");
			setDescription("Override");
			setToolTipText("Override");
		}

		public String getActionDefinitionId() {
			return super.getActionDefinitionId();
		}

		public String getId() {
			return OVERRIDE_METHODS_ACTION_ID;
		}

		/**
		 * Reads the live SWT selection of both trees rather than the stored wrapper fields; only
		 * the first item of each selection is used.
		 */
		public void run() {
			TreeItem[] selectedMembers = fMembersTree.getSelection();
			TreeItem[] selectedComponents = fXVMComponentsTree.getSelection();

			if (selectedMembers == null || selectedMembers.length == 0 || !(selectedMembers[0].getData() instanceof IDVTElementWrapper)) {
				return;
			}

			if (selectedComponents == null || selectedComponents.length == 0 || !(selectedComponents[0].getData() instanceof IDVTElementWrapper)) {
				return;
			}

			IDVTElementWrapper selectedMemberWrapper = (IDVTElementWrapper) selectedMembers[0].getData();
			IDVTElementWrapper selectedComponentWrapper = (IDVTElementWrapper) selectedComponents[0].getData();

			if (selectedComponentWrapper == null || selectedMemberWrapper == null) {
				return;
			}

			IXVMBrowserViewContributor viewContributor = getViewContributor(selectedMemberWrapper);

			if (viewContributor == null) {
				return;
			}

			viewContributor.overrideMethod(selectedComponentWrapper, selectedMemberWrapper);
		}

		/**
		 * Sets label, description and tooltip together; the mouse and selection handlers call this
		 * before placing the entry in the menu.
		 */
		public void setAllDescriptionsToText(String text) {
			setText(text);
			setDescription(text);
			setToolTipText(text);
		}

	}

	/**
	 * Check if the override methods enabled.
	 * 
	 * @return <b>true</b> if override method is enabled, <b>false</b> otherwise
	 */
	private boolean isOverrideMethodsActionEnabled() {
		TreeItem[] selectedComponents = fXVMComponentsTree.getSelection();
		TreeItem[] selectedMembers = fMembersTree.getSelection();

		if (selectedComponents == null || selectedComponents.length == 0 || !(selectedComponents[0].getData() instanceof IDVTElementWrapper)) {
			return false;
		}

		if (selectedMembers == null || selectedMembers.length == 0 || !(selectedMembers[0].getData() instanceof IDVTElementWrapper)) {
			return false;
		}

		IDVTElementWrapper selectedComponentWrapper = (IDVTElementWrapper) selectedComponents[0].getData();
		IDVTElementWrapper selectedMemberWrapper = (IDVTElementWrapper) selectedMembers[0].getData();

		IXVMBrowserViewContributor viewContributor = getViewContributor(selectedMemberWrapper);

		if (viewContributor == null) {
			return false;
		}

		return viewContributor.canShowOverrideMethodMenuEntry(selectedComponentWrapper, selectedMemberWrapper);
	}

	/**
	 * Called when a filter's text changes; redraw is suspended on both trees around the update
	 * call, which sets the placeholder rows and schedules the job.
	 */
	public void stringMatcherUpdated(String textFilterId) {
		try {
	
			fXVMComponentsTree.setRedraw(false);
			fMembersTree.setRedraw(false);
	
			if (textFilterId.equals(MEMBERS_FILTER_ID)) {
				update(true, false);
			} else {
				update(false, false);
			}
	
			fXVMComponentsTree.setRedraw(true);
			fMembersTree.setRedraw(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null for a null wrapper or when no contributor matches; otherwise the contributor
	 * builds the item, receiving the updateHistory value, which is 0 at every call in this class.
	 */
	private HistoryItem getWrapperAsHistoryElement(IDVTElementWrapper selectedComponentWrapper, int updateHistory) {
		if (selectedComponentWrapper == null) {
			return null;
		}

		IXVMBrowserViewContributor viewContributor = getViewContributor(selectedComponentWrapper);

		if (viewContributor == null) {
			return null;
		}

		return viewContributor.createHistoryItemForWrapper(selectedComponentWrapper, this.getProject(), updateHistory);
	}

	/**
	 * Returns the first selected member's wrapper, or null when there is no selection or its data
	 * is not a wrapper.
	 */
	private IDVTElementWrapper getSelectedMemberElement() {
		TreeItem[] selectedMembers = fMembersTree.getSelection();

		if (selectedMembers == null || selectedMembers.length == 0 || selectedMembers[0].getData() == null) {
			return null;
		}

		if (!(selectedMembers[0].getData() instanceof IDVTElementWrapper)) {
			return null;
		}

		return (IDVTElementWrapper) selectedMembers[0].getData();
	}

	/**
	 * Chooses the members tree's selection only while that tree has focus; in every other case the
	 * components selection is reported.
	 */
	public ISelection getSelection() {
		if (fMembersTree.isFocusControl()) {
			return getSelection(MEMBERS_TREE_ID);
		}
		return getSelection(COMPONENTS_TREE_ID);
	}

	public void refreshSelection(IResource resource) {
	}

	/**
	 * Cancels any scheduled job run before clearing, so the placeholder state is replaced by the
	 * cleaned view.
	 */
	public void clean() {
		fUpdateJob.cancel();
		cleanView();
	}

	public ILabelProvider getTreeLabelProvider() {
		return fLabelProvider;
	}

	/**
	 * All three search accessors use the "default-filter" key.
	 */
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

	/**
	 * Member names are not provided by this view; callers get null.
	 */
	public List<String> getMemberNames(IDVTElementWrapper node) {
		// not needed here
		return null;
	}

	public UpdateJob getUpdateJob() {
		return fUpdateJob;
	}

	/**
	 * The components provider is returned, not the members one, so callers of this accessor act on
	 * the upper tree.
	 */
	public TreeViewContentProvider getExpandableContentProvider() {
		return fXVMComponentsTreeContentProvider;
	}

	/**
	 * The composite holding the filter icon and the components header gets the project background
	 * color; the header label itself gets the foreground.
	 */
	public Control getControlToColorBg() {
		return fInfoComponents.getParent();
	}

	public Control getControlToColorFg() {
		return fInfoComponents;
	}

	/**
	 * Reruns the job with the flags left by the last update call and sets no placeholder rows.
	 */
	public void postXvmReadyUpdate() {
		fUpdateJob.cancel();
		fUpdateJob.schedule();
	}

	/**
	 * Checks the box and then runs the action, doing what a click would do; the group-by variant
	 * below works the same way.
	 */
	public void testSetCheckPrependPackageButton(boolean check) {
		fPrependPackageAction.setChecked(check);
		fPrependPackageAction.run();
	}

	public void testSetCheckGroupByPackageButton(boolean check) {
		fGroupByPackageAction.setChecked(check);
		fGroupByPackageAction.run();
	}
}
