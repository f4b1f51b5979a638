/*
 * Shows a project's compile order in a lazy tree, backed by one of two models: a plain
 * compile-order model, or a build-configuration model used while build-config argument files are
 * shown. update, stringMatcherUpdated and the two toggle setters all recompute the active model.
 * They pass it the current project, the errors-only flag and the tree search segments and
 * strictness, then refresh the header label and the content-filter indicator through
 * updateViewLabelInfo. createViewSpecificPartControl builds the tree, both labels and the text
 * filter; infoLabel exists only after it runs, and update and clean both write to it. The Go To
 * and navigate actions turn the selected tree element into an IDVTElementWrapper and pass it to
 * that element's view contributor.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.CollapseAllAction;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.utils.Utils;

/**
 * <h1>CompileOrderView</h1>
 *
 * <pre>
 * <b>Description</b>:
 * This class controls the Compile Order Tree View and extends the
 * {@link CompileOrderViewCommon} class.
 * </pre>
 */
public class CompileOrderView extends CompileOrderViewCommon
{
	/**
	 * Label provider shared by the tree and by both models; getLabelProvider recreates it if it is
	 * ever null, while getTreeLabelProvider returns the field as it stands.
	 */
	DVTLabelProviderProxy<ICompileOrderViewContributor> fLabelProvider = new DVTLabelProviderProxy<ICompileOrderViewContributor>(ICompileOrderViewContributor.class,
			"default-tree");

	private Label contentFiltersLabel = null;
	/**
	 * True when the active model reported elements hidden by GUI content filters; update resets it
	 * to false before recomputing, and updateViewLabelInfo only ORs new results into it, so once
	 * set it stays set until the next update.
	 */
	private boolean fHasGUIFilteredElements;
	/**
	 * On Eclipse 4.19 or later the indicator swaps between these two icons; on older versions it
	 * always shows the enabled icon and only its enabled state changes.
	 */
	private Image contentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);
	private Image contentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);

	private Label infoLabel;

	/**
	 * Provides the SWT label inside the view.
	 */
	public Label getLabelProjectInfo()
	{
		return infoLabel;
	}

	private Composite childComposite;

	/**
	 * Hint text placed in the default search field by createViewSpecificPartControl.
	 */
	public static final String FILTER_BY_HIERARCHICAL_NAME = "Filter by: hierarchical name";

	/**
	 * Created in createToolBar; setCancelActionEnabled dereferences it, so the toolbar must be
	 * built before the tree reports operation state.
	 */
	private Action cancelAction;
	/**
	 * Both models are built at field initialization with whatever getProject returns at that
	 * moment; each recompute call later passes the current project explicitly.
	 */
	private CompileOrderModel lazyCompileOrderModel = new CompileOrderModel((DVTBaseLabelProvider) getLabelProvider(), getProject(), this, false);
	private BCCompileOrderModelCommon lazyBCCompileOrderModel = new BCCompileOrderModel((DVTBaseLabelProvider) getLabelProvider(), getProject(), this, false);

	/**
	 * Refreshes the view contents for the current project.
	 */
	@Override
	public void update(BuildEvents updateEvent)
	{
		try
		{
			IProject project = getProject();
			// A missing, closed or non-DVT project empties the view instead of computing a compile
			// order.
			if (project == null || (project != null && !project.isAccessible()) || !Utils.hasDvtNature(project))
			{
				clean();
				return;
			}
			// If this check fails the method returns without cleaning, so the tree keeps whatever
			// it showed before.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265"))
				return;

			// A null event is a full refresh: the view is cleared, the header and project colors
			// are reset, and nothing is computed until the project's build is done or its state
			// was restored. A non-null event skips all of this and recomputes at once.
			if (null == updateEvent)
			{
				clean();

				infoLabel.setText("[" + project.getName() + "]");

				if (project.isAccessible() && Utils.hasDvtNature(project))
				{
					ProjectColorUtils.setFgBg(this, getProject().getName());
				}

				RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);
				if (!rfProject.isBuildDone() && !rfProject.isState(RfProjectState.RESTORED))
				{
					return;
				}
			}

			final LazyTree lazyTree = getLazyTree();
			if (lazyTree == null)
				return;

			// Reset before recomputing so the indicator reflects only the filtering found in this
			// pass.
			fHasGUIFilteredElements = false;

			// The view's flag picks the model; the same choice is repeated in the UPDATE_VIEW
			// arguments below, so the tree always shows the model that was just recomputed.
			if(getShowBuildConfigArgFiles())
			{
				// The build-config hierarchy is initialized for the current project before that
				// model recomputes, matching setShowBuildConfigArgFiles.
				initBuildConfigHirearchy();
				lazyBCCompileOrderModel.recompute(getProject(), getShowBuildConfigArgFiles(), getTreeSearchSegments(), getTreeSearchStrictness());
			}
			else
			{
				lazyCompileOrderModel.recompute(getProject(), fShowFilesWithErrors.get(), getTreeSearchSegments(), getTreeSearchStrictness());
			}

			updateViewLabelInfo();

			lazyTree.doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this, getShowBuildConfigArgFiles() ? lazyBCCompileOrderModel : lazyCompileOrderModel, true, true,
					false, Objection.COMPILEORDER));
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Overriden to handle everything we need to clear for this view
	 */
	@Override
	public void clean()
	{
		// The tree is emptied only if it exists, but both models' caches are cleared whatever mode
		// is active.
		if (getLazyTree() != null)
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(null));

		lazyCompileOrderModel.clearModelCaches();
		lazyBCCompileOrderModel.clearModelCaches();

		IProject project = getProject();
		// The header reads either a selection prompt or the bare project name, and the project
		// colors are reset to the default in both cases.
		if (project == null || (project != null && !project.isAccessible()) || !Utils.hasDvtNature(project))
		{
			infoLabel.setText("[no DVT Project or file selected]");
			ProjectColorUtils.setFgBg(this, null);
		}
		else
		{
			infoLabel.setText(project.getName());
			ProjectColorUtils.setFgBg(this, null);
		}
	}

	@Override
	public Control getControlToColorBg()
	{
		// The project background color goes on the label row (the info label's parent) and the
		// foreground color on the label itself.
		return getLabelProjectInfo().getParent();
	}

	@Override
	public Control getControlToColorFg()
	{
		return getLabelProjectInfo();
	}

	@Override
	public void gotoSelectedElement(String treeId)
	{
		try
		{
			// Only the first selected item is used, and only when its data is a TreePath whose
			// element is a wrapper that adapts to an IResource.
			TreeItem[] sel = getLazyTree().getTree().getSelection();
			if (sel == null || sel.length == 0 || !(sel[0].getData() instanceof TreePath))
				return;

			TreePath wrapper = (TreePath) sel[0].getData();
			Object element = wrapper.getElement(); // the currently selected element
			if(!(element instanceof IDVTElementWrapper))
				return;

			IResource adapter = ((IDVTElementWrapper) element).getAdapter(IResource.class);
			if(adapter == null)
				return;
			// The element is stored on its resource under FILE_INSTANCE_QN before the contributor
			// navigates to it.
			adapter.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, element);
			getViewContributor((IDVTElementWrapper) element).gotoElement(getProject(), element);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates any custom toolbar items for this view.
	 */
	@Override
	public void createToolBar()
	{
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();

		toolBarManager.removeAll();

		// add to tool bar only when needed
		if (toolBarManager.getItems().length > 0)
			toolBarManager.add(new Separator());

		// Cancelling disables the button at once; only setCancelActionEnabled turns it back on.
		cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS)
		{
			@Override
			public void run()
			{
				getLazyTree().cancelOperations();
				setEnabled(false);
			}
		};
		cancelAction.setEnabled(false);
		cancelAction.setToolTipText("Cancel Current Operation");
		toolBarManager.add(cancelAction);

		LazyTree lazyTree = getLazyTree();

		// custom toolbar action
		showBuildConfigArgFilesAction = new ShowBuildConfigArgFilesAction(this);
		showOnlyFilesWithErrorsAction = new ShowOnlyFilesWithErrorsAction(this);
		toolBarManager.add(showBuildConfigArgFilesAction);
		toolBarManager.add(showOnlyFilesWithErrorsAction);
		toolBarManager.add(new Separator());

		toolBarManager.add(new ExpandAllAction(lazyTree));
		toolBarManager.add(new CollapseAllAction(lazyTree));

		// Forces the toolbar to rebuild with the items added above.
		toolBarManager.update(true);
	}

	@Override
	public void setCancelActionEnabled(boolean isEnabled)
	{
		cancelAction.setEnabled(isEnabled);
	}

	@Override
	public IProject getProject()
	{
		// Returns null when no data container or no project is set, which every caller treats as
		// "no DVT project".
		if(dataContainer != null && dataContainer.getProject() != null)
			return dataContainer.getProject();
		return null;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass)
	{
		if (modelClass == null)
			return null;

		// Only IModel requests are answered. The build-config model is returned when its own flag
		// is on, and setShowBuildConfigArgFiles keeps that flag in step with the view's flag.
		if (modelClass == IModel.class)
		{
			if(lazyBCCompileOrderModel != null && lazyBCCompileOrderModel.isShowBuildConfigArgFiles())
			{
				// provide lazy model
				return lazyBCCompileOrderModel;
			}
			else if (lazyCompileOrderModel != null)
			{
				// provide lazy model
				return lazyCompileOrderModel;
			}
		}

		return null;
	}

	@Override
	public ILabelProvider getLabelProvider()
	{
		if (fLabelProvider == null)
		{
			fLabelProvider = new DVTLabelProviderProxy<ICompileOrderViewContributor>(ICompileOrderViewContributor.class, "default-tree");
		}
		return fLabelProvider;
	}

	@Override
	public ILabelProvider getTreeLabelProvider()
	{
		return fLabelProvider;
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider()
	{
		return null; // no elements can be expanded here
	}

	@Override
	public LazyTreeIteratorType getIteratorType()
	{
		return LazyTreeIteratorType.LAZY_COMPILE_ORDER;
	}

	@Override
	public String prepareText(String textFilterId, String text)
	{
		return text;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId)
	{
		// Unlike update, this reads the build-config model's flag to pick the model and issues a
		// SEARCH action rather than UPDATE_VIEW. fHasGUIFilteredElements is not reset here, so the
		// indicator keeps any earlier result.
		if(lazyBCCompileOrderModel.isShowBuildConfigArgFiles())
		{
			lazyBCCompileOrderModel.recompute(getProject(), getShowBuildConfigArgFiles(), getTreeSearchSegments(), getTreeSearchStrictness());
		}
		else
		{
			lazyCompileOrderModel.recompute(getProject(), fShowFilesWithErrors.get(), getTreeSearchSegments(), getTreeSearchStrictness());
		}
		updateViewLabelInfo();
		getLazyTree().doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, Objection.COMPILEORDER));
	}

	/**
	 * Update view label with the current project info and the content filters indicator.
	 */
	private void updateViewLabelInfo()
	{
		// Returns only when both models are null; otherwise the active one is asked for its filter
		// state.
		if (lazyCompileOrderModel == null && lazyBCCompileOrderModel == null)
			return;

		IProject project = getProject();
		// update the project info
		infoLabel.setText(getHeader(project, true));

		if (project != null && project.isAccessible() && Utils.hasDvtNature(project))
		{
			ProjectColorUtils.setFgBg(this, getProject().getName());
		}

		if(lazyBCCompileOrderModel.isShowBuildConfigArgFiles())
		{
			// Example: update resets the flag to false and the model reports hidden elements, so
			// it becomes true; a later search whose recompute reports none leaves it true until
			// the next update.
			fHasGUIFilteredElements = fHasGUIFilteredElements || lazyBCCompileOrderModel.hasGUIFilteredElements();
		}
		else
		{
			fHasGUIFilteredElements = fHasGUIFilteredElements || lazyCompileOrderModel.hasGUIFilteredElements();
		}

		if (EclipseUtils.isAtLeastEclipse419())
		{
			contentFiltersLabel.setImage(fHasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
		}

		contentFiltersLabel.setEnabled(fHasGUIFilteredElements);
	}

	@Override
	public String getMessageText()
	{
		// Detailed messages come only from a CompileOrderModel. With search text, the message says
		// whether matches were hidden by GUI filters or none were found; without search text, it
		// says whether elements were filtered or there is no data. Any other model yields NO_DATA.
		if ((getProject() != null && getProject().isAccessible() && Utils.hasDvtNature(getProject())))
		{
			IDVTModel model = getModel(IModel.class);
			if (model instanceof CompileOrderModel)
			{
				if (!getTextFilter("default-filter").getText().isEmpty())
				{
					if (((CompileOrderModel) model).hasSearchedElementFiltered())
						return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
					else
						return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
				else
				{
					if (((CompileOrderModel) model).hasGUIFilteredElements())
						return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
					else
						return LazyTreeMessageCompositeType.NO_DATA.getMessage();
				}
			}
			else
			{
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
		}
		else
			return "Select a DVT Project or file.";
	}

	private Composite labelContainer;

	/**
	 * Create the contents of the view. Add the Tree to the inner {@link org.eclipse.swt.widgets.Composite}.
	 */
	@Override
	protected void createViewSpecificPartControl(Composite parent)
	{

		// The tree is registered with the view and given its label provider before any widgets are
		// created, since install below places it in childComposite.
		final LazyTree lazyTree = new LazyTree(this);
		setLazyTree(lazyTree);
		lazyTree.setLabelProvider(getLabelProvider(), true);

		// One column with no margins or spacing stacks the label row, the text filter and the
		// tree.
		childComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		childComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		childComposite.setLayout(layout);

		labelContainer = new Composite(childComposite, SWT.NONE);
		// Two columns: the content-filter icon first, then the info label, which takes the
		// remaining width.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5,5).applyTo(labelContainer);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(labelContainer);

		contentFiltersLabel = new Label(labelContainer, SWT.NONE);
		// At creation the flag is still false, so on 4.19 or later the disabled icon is shown
		// until a recompute finds filtered elements.
		if (EclipseUtils.isAtLeastEclipse419())
		{
			contentFiltersLabel.setImage(fHasGUIFilteredElements ? contentFiltersEnabledIcon : contentFiltersDisabledIcon);
		}
		else
		{
			contentFiltersLabel.setImage(contentFiltersEnabledIcon);
		}

		contentFiltersLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		contentFiltersLabel.setToolTipText("Content Filters matched!");
		contentFiltersLabel.setEnabled(fHasGUIFilteredElements);

		infoLabel = new Label(labelContainer, SWT.LEFT);
		infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The "default-filter" and "default-tree" ids connect the text filter, the tree's search
		// bar and the key listener below; the search bar is set before install.
		createTextFilter("default-filter", childComposite, "default-tree", false);

		TextFilterObject filter = getTextFilterObject("default-filter");
		filter.setTextFilterMessage(FILTER_BY_HIERARCHICAL_NAME);
		lazyTree.setSearchBar(filter);

		lazyTree.install(childComposite);

		// Tree selections are forwarded to the Inspect view listener.
		addSelectionChangedListener(InspectViewSelectionListener.getInstance());

		lazyTree.getTree().addKeyListener(getKeyListener("default-filter", "default-tree"));
	}

	@Override
	public void updateLabels(EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdateKind)
	{
		super.updateLabels(labelUpdateKind);
	}

	/**
	 * Test helper bound to this view, created once with the view.
	 */
	private final CompileOrderTestUtils lazyTreeTestUtils = new CompileOrderTestUtils(this);

	@Override
	public CompileOrderTestUtils getLazyTreeTestUtils()
	{
		return lazyTreeTestUtils;
	}

	@Override
	public void selectionChanged()
	{
		// do nothing
	}

	/**
	 * Created once and reused each time the context menu opens.
	 */
	private Action fGoToIncludeMenuItem = new GoToInclude();
	private Action fGoToImportMenuItem = new GoToImport();
	private ShowBuildConfigArgFilesAction showBuildConfigArgFilesAction;
	private ShowOnlyFilesWithErrorsAction showOnlyFilesWithErrorsAction;

	@Override
	protected void createCustomContextMenu(IMenuManager manager)
	{
		// compile order context specific items
		TreePath selection = getLazyTree().getSelection();
		if (selection == null)
			return;
		Object element = selection.getElement();
		if (!(element instanceof IDVTElementWrapper))
			return;
		ICompileOrderViewContributor viewContributor = getViewContributor((IDVTElementWrapper) element);
		if (viewContributor.canShowGotoIncludeMenu((IDVTElementWrapper) element))
		{
			manager.add(new Separator());
			manager.add(fGoToIncludeMenuItem);
		}
		if (viewContributor.canShowGotoImportMenu((IDVTElementWrapper) element))
		{
			manager.add(new Separator());
			manager.add(fGoToImportMenuItem);
		}
	}

	class GoToInclude extends Action
	{
		public GoToInclude()
		{
			super("Go To Include", IAction.AS_PUSH_BUTTON);
			setDescription("Go To Include");
			setToolTipText("Go To Include");
		}

		@Override
		public void run()
		{
			gotoIncludeAction();
		}
	}

	class GoToImport extends Action
	{
		public GoToImport()
		{
			super("Go To Import", IAction.AS_PUSH_BUTTON);
			setDescription("Go To Import");
			setToolTipText("Go To Import");
		}

		@Override
		public void run()
		{
			gotoImportAction();
		}
	}

	public void gotoIncludeAction()
	{
		// Both actions act on the current selection and return quietly when there is no wrapper or
		// no contributor for it.
		IDVTElementWrapper selectedWrapper = getSelectedWrapper();
		if (selectedWrapper == null || getViewContributor(selectedWrapper) == null)
			return;

		getViewContributor(selectedWrapper).gotoInclude(getProject(), selectedWrapper);
	}

	public void gotoImportAction()
	{
		IDVTElementWrapper selectedWrapper = getSelectedWrapper();
		if (selectedWrapper == null || getViewContributor(selectedWrapper) == null)
			return;

		getViewContributor(selectedWrapper).gotoImport(getProject(), selectedWrapper);
	}

	public IDVTElementWrapper getSelectedWrapper()
	{
		TreePath selection = getLazyTree().getSelection();
		// Returns null unless the selected tree path's element is an IDVTElementWrapper.
		if (selection != null && selection.getElement() instanceof IDVTElementWrapper)
			return (IDVTElementWrapper) selection.getElement();
		return null;
	}

	@Override
	public Objection getObjection()
	{
		return Objection.COMPILEORDER;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator)
	{

	}

	@Override
	public void setShowFilesWithErrors(boolean checked)
	{
		// Only the plain model is recomputed, even while build-config files are shown, and no
		// LazyTree action is issued here.
		fShowFilesWithErrors.set(checked);
		lazyCompileOrderModel.recompute(getProject(), fShowFilesWithErrors.get(), getTreeSearchSegments(), getTreeSearchStrictness());
		updateViewLabelInfo();
	}

	@Override
	public void setShowBuildConfigArgFiles(boolean checked)
	{
		// The view's flag and the model's own flag are set together, because update and
		// getCompiledFiles read the view flag while getModel and stringMatcherUpdated read the
		// model flag.
		fShowBuildConfigArgFiles.set(checked);
		lazyBCCompileOrderModel.setShowBuildConfigArgFiles(checked);
		if (!checked)
		{
			lazyCompileOrderModel.recompute(getProject(), fShowFilesWithErrors.get(), getTreeSearchSegments(), getTreeSearchStrictness());
		}
		else
		{
			initBuildConfigHirearchy();
			lazyBCCompileOrderModel.recompute(getProject(), fShowBuildConfigArgFiles.get(), getTreeSearchSegments(), getTreeSearchStrictness());
		}
		updateViewLabelInfo();
	}

	@Override
	public boolean supportsDecorations()
	{
		return true;
	}

	/**
	 * In build-config mode this returns the build-config model's parsed files; otherwise it
	 * returns the plain model's compiled files.
	 */
	public List<IDVTElementWrapper> getCompiledFiles()
	{
		if(getShowBuildConfigArgFiles())
		{
			return lazyCompileOrderModel == null ? Collections.emptyList() : lazyBCCompileOrderModel.getParsedFiles();
		}
		else
		{
			return lazyCompileOrderModel == null ? Collections.emptyList() : lazyCompileOrderModel.getCompiledFiles();
		}
	}

	public ShowBuildConfigArgFilesAction getShowBuildConfigArgFilesAction()
	{
		return showBuildConfigArgFilesAction;
	}

	public ShowOnlyFilesWithErrorsAction getShowOnlyFilesWithErrorsAction()
	{
		return showOnlyFilesWithErrorsAction;
	}

	/**
	 * The project is set before the hierarchy is built, so the hierarchy always matches the view's
	 * current project; it runs before every build-config recompute.
	 */
	public void initBuildConfigHirearchy()
	{
		lazyBCCompileOrderModel.setProject(getProject());
		lazyBCCompileOrderModel.initBuildConfigHierarchy();
	}

}
