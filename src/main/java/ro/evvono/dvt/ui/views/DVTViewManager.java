package ro.evvono.dvt.ui.views;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.interpreter.XUpdateEvent;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.guifilters.DVTMarkerViewsUpdater;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;

public class DVTViewManager extends DVTViewManagerCommon implements IResourceSelectionChangeListener, IWindowListener {
	/**
	 * Map managing the instances
	 */
	private static Map<IWorkbenchWindow, DVTViewManager> fInstances = new HashMap<IWorkbenchWindow, DVTViewManager>();
	/**
	 * The Search view id.
	 */
	private static final String SEARCH_VIEW_ID = "org.eclipse.search.ui.views.SearchView";
	/**
	 * Set containing all the managed views.
	 */
	private final Set<IDVTView> fViews = Collections
			.newSetFromMap(new ConcurrentHashMap<IDVTView, Boolean>());
	private IWorkbenchWindow fWorkbenchWindow;
	/**
	 * Synchronization object.
	 */
	private static final Object fSyncInstance = new Object();

	/**
	 * An IPartListener2 for catching part changes. For DVT, used only for
	 * refreshing dirty views
	 */
	private IPartListener2 fPartListener;

	/**
	 * Constructor managing also the listener for the project changes
	 * 
	 * @param window
	 *            a DVT specific workbench window (editor, etc)
	 */
	public DVTViewManager(IWorkbenchWindow window) {

		// A manager built for a null window keeps fWorkbenchWindow null; clearAllViews and
		// notifyViewsWithBuildEventsInternal check for this and do nothing.
		if (window == null) {
			return;
		}

		fWorkbenchWindow = window;
		registerPartListener(window);

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		workspace.addResourceChangeListener(new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				try {
					IResourceDelta eventDelta = event.getDelta();
					if (eventDelta == null) {
						return;
					}
					IProject[] projects = ResourcesPlugin.getWorkspace()
							.getRoot().getProjects();

					// Handle changes in content_filters.xml
					for (IProject project : projects) {
						if (!project.isAccessible()) {
							continue;
						}
						// The path is relative to each project, so a filters file anywhere else in
						// the tree is ignored. Every accessible project with a changed filters
						// file gets its own GUI_FILTERS_PROJECT notification.
						IResourceDelta delta = eventDelta
								.findMember(project.getFullPath().append(".dvt/content_filters.xml"));
						// react on content change, replacement, moves, addition,
						// removal or change of the filters file
						if ((delta != null)
								&& ((delta.getFlags() & IResourceDelta.CONTENT) != 0
										|| (delta.getFlags() & IResourceDelta.REPLACED) != 0
										|| (delta.getFlags() & IResourceDelta.MOVED_FROM) != 0
										|| (delta.getFlags() & IResourceDelta.MOVED_TO) != 0
										|| delta.getKind() == IResourceDelta.ADDED
										|| delta.getKind() == IResourceDelta.CHANGED
										|| delta.getKind() == IResourceDelta.REMOVED)) {
							notifyViewsWithBuildEvents(
									BuildEvents.GUI_FILTERS_PROJECT, project,
									ViewsUtils.ALL_VIEWS);
						}
					}

					// Handle projects being opened
					event.getDelta().accept(new IResourceDeltaVisitor() {
						@Override
						public boolean visit(IResourceDelta delta)
								throws CoreException {
							if (delta == null) {
								return false;
							}

							// The root must return true so the visitor goes on to the project
							// deltas, which are its direct children.
							if (delta.getResource() instanceof IWorkspaceRoot) {
								return true;
							}

							if (!(delta.getResource() instanceof IProject)) {
								return false;
							}

							final IProject project = (IProject) delta
									.getResource();

							if (!projectWasOpened(project, delta)) {
								return false;
							}

							final Object tryRestore = project.getSessionProperty(DVTStartupConstants.QN_DVT_TRY_RESTORE);
							final boolean tryRestoreAux = tryRestore instanceof Boolean && ((Boolean) tryRestore).booleanValue();

							// The view refresh is posted to the UI thread because resource change
							// events arrive on whatever thread changed the workspace. The restore
							// flag is read here, before posting, so the posted code sees the value
							// as it was when the project opened.
							PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
								try {
									for (IDVTView view : fViews) {
										if (!view.getKind().contains(ViewKind.PROJECT_INFORMATION)
												&& !view.getKind().contains(ViewKind.FILE_INFORMATION)
												&& !view.getKind().contains(ViewKind.DYNAMIC_ELEMENT_INFORMATION)) {
											continue;
										}
										// The project is taken from the delta captured by the
										// lambda; it is the same project checked by
										// projectWasOpened above.
										view.setInput(new ViewDataContainer((IProject) delta.getResource(),
												null));

										// When the project carries the try-restore session
										// property set to true, the view only gets the new project
										// as input and skips the selection update.
										if (tryRestoreAux) {
											continue;
										}
										// update the view with the current selection
										ViewsUtils.updateView(view, null, false);
									}
								} catch (Throwable e1) {
									DVTLogger.INSTANCE.logError(e1);
								}
							});

							// no need to go further down the tree
							return false;
						}

						private boolean projectWasOpened(IProject project,
								IResourceDelta delta) {
							// OPEN is set both when a project opens and when it closes, so
							// isOpen() is what tells an open apart from a close.
							if ((delta.getFlags() & IResourceDelta.OPEN) != 0
									&& project.isOpen()) {
								return true;
							}
							return false;
						}
					});

				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);

				}

			}

		});

		// listen for resource selection changes in this window
		DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(
				window, this);

		// Registration with the build event manager and the workbench window listener is undone in
		// dispose when this window closes.
		BuildEventManager.getInstance().registerListener(this);
		PlatformUI.getWorkbench().addWindowListener(this);

		PlatformUI.getWorkbench().getWorkingSetManager()
				.addPropertyChangeListener(new IPropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						if (IWorkingSetManager.CHANGE_WORKING_SET_CONTENT_CHANGE
								.equals(event.getProperty())) {
							DynamicLaunchConfigToolbar.INSTANCE.refresh();
						}
					}
				});
	}

	/**
	 * Adds the part listener
	 * 
	 * @param window
	 */
	private void registerPartListener(IWorkbenchWindow window) {
		IPartService partService = window
				.getService(IPartService.class);

		if (partService == null) {
			return;
		}

		fPartListener = new IPartListener2() {

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// getPart(true) may restore the part. Dirty DVT views are updated when they become
				// visible.
				IWorkbenchPart part = partRef.getPart(true);
				if (part instanceof IDVTView) {
					IDVTView dvtView = (IDVTView) part;
					// if view is dirty, update it
					if (dvtView.isDirty()) {
						ViewsUtils.updateView(dvtView, null, true);
					}
				}
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
			}
		};

		partService.addPartListener(fPartListener);
	}

	/**
	 * Removes the part listener
	 */
	private void disposePartListener() {
		IPartService partService = fWorkbenchWindow
				.getService(IPartService.class);

		if (partService == null) {
			return;
		}

		// The same listener instance added in registerPartListener has to be passed here; it stays
		// null if the window had no part service.
		partService.removePartListener(fPartListener);
	}

	/**
	 * Gets the DVTViewManager for the specified workbench window
	 * 
	 * @param window
	 *            the reference to the DVT workbench window (from the DVT editor
	 *            for example)
	 * @return the DVTViewManager for the specified instance
	 */
	public static DVTViewManager getInstanceByWorkbenchWindow(
			IWorkbenchWindow window) {
		// A null window is never cached: each call with null builds a new manager, and that
		// manager has no window, so its constructor registers no listeners.
		DVTViewManager instance = null;
		// The static lock keeps two threads from building two managers for the same window, which
		// would register duplicate listeners.
		synchronized (fSyncInstance) {
			if (window != null) {
				instance = fInstances.get(window);
			}
			if (instance == null) {
				instance = new DVTViewManager(window);
				if (window != null) {
					fInstances.put(window, instance);
				}
			}
		}

		return instance;
	}

	/**
	 * Gets the DVTViewManager for the current workbench window
	 * 
	 * @return the DVTViewManager for the current window instance
	 */
	public static DVTViewManager getInstanceByCurrentWorkbenchWindow() {
		return getInstanceByWorkbenchWindow(Utils.getActiveWorkbenchWindow());
	}

	/**
	 * Register a DVTView (to be called by the view's createPartControl method)
	 * 
	 * @param view
	 *            the view to be registered
	 */
	public void registerView(IDVTView view) {
		fViews.add(view);

		// if view hasn't been successfully registered, log an exception with
		// the id that is not registered
		String viewId = view.getId();
		// The view is still registered and updated even when its id is unknown; the error is only
		// logged.
		if (!ViewsUtils.ALL_VIEWS.contains(viewId)) {
			DVTLogger.INSTANCE.logError(new RuntimeException(
					"Incomplete view register for: " + viewId));
		}

		// In interpreter mode, interpreter views are bound to the last selected project and get
		// the INTERPRETER_MODE event instead of the usual update.
		if (view instanceof IInterpreterViews
				&& IInterpreterViewsCommon.isInterpreterMode()) {
			view.setInput(new ViewDataContainer(DVTPlugin.getSelectionManager()
					.getLastSelectedProject(), null));
			view.update(BuildEvents.INTERPRETER_MODE);
		} else {
			// Only views that show project, file or dynamic element information start bound to the
			// last selected project; the others keep their current input.
			if (view.getKind().contains(ViewKind.PROJECT_INFORMATION)
					|| view.getKind().contains(ViewKind.FILE_INFORMATION)
					|| view.getKind().contains(
							ViewKind.DYNAMIC_ELEMENT_INFORMATION)) {
				view.setInput(new ViewDataContainer(DVTPlugin
						.getSelectionManager().getLastSelectedProject(), null));
			}

			ViewsUtils.updateView(view, null, false);
		}

	}

	/**
	 * Unregister a DVTView.
	 * 
	 * @param view
	 *            the view to be unregistered
	 */
	public void unregisterView(IDVTView view) {
		fViews.remove(view);
	}

	/**
	 * Clear all Views.
	 */
	public void clearAllViews() {

		if (fWorkbenchWindow == null) {
			return;
		}

		for (IDVTView view : fViews) {
			if (view == null) {
				continue;
			}
			view.clean();
		}
	}

	/**
	 * Notify all registered views taking into account their dependencies.
	 * 
	 * @param event
	 *            the kind of build event that refreshed the code model
	 * @param project
	 *            the project that raised the build event
	 * @param views
	 *            set of views that is refreshed; another type of dependency
	 *            processing
	 */
	@Override
	public void notifyViewsWithBuildEventsInternal(
			final BuildEvents event,
			final IProject project, Set<?> classes, Set<String> views) {

		if (fWorkbenchWindow == null) {
			return;
		}

		// The filters are reloaded first, so the views updated in the loop below see the new
		// filter set.
		if (event == BuildEvents.FULL_BUILD
				|| event == BuildEvents.GUI_FILTERS_PROJECT) {
			// on full build or gui filters project change need to reload
			// preference filters from project
			boolean guiFiltersEnabled = GUIFiltersHandler.isFilteringEnabled();
			loadGuiFilters(project, guiFiltersEnabled);
			// update the active editor outline, and trigger update on all other
			// open editors
			updateGuiFilteredViews(event);
		} else if (event == BuildEvents.GUI_FILTERS_WORKSPACE) {
			// on gui filters workspace change, see if the filters are enabled or disabled
			boolean guiFiltersEnabled = GUIFiltersHandler.isFilteringEnabled();
			if (guiFiltersEnabled) {
				loadGuiFilters(project, guiFiltersEnabled);
				// update the active editor outline, and trigger update on all other
				// open editors
				updateGuiFilteredViews(event);
			} else {
				// disabling the filter, so remove all filters except Preference filters
				removeNonPreferenceFilters();
				// update the active editor outline, and trigger update on all other
				// open editors
				updateGuiFilteredViews(event);
			}

		}

		for (IDVTView view : fViews) {

			if (view == null) {
				continue;
			}

			if (!ViewsUtils.ALL_VIEWS.contains(view.getId())) {
				DVTLogger.INSTANCE.logError(new RuntimeException(
						"Unsupported view update: " + view.getId()));
			}

			// if the views are specified, we need to find view that we have to
			// notify
			if (views != null && !views.contains(view.getId())) {
				continue;
			}

			// see if the view can handle the build event
			if (canHandleBuildEvent(event, view.getKind()) == false) {

				// if we can't handle build event, update the view only when it
				// has a parent view that is not among the specified views
				final IDVTView parentView = view.getParentView();
				if (parentView == null) {
					continue;
				} 
				// If the parent is among the requested views, the parent's own update is expected
				// to cover this view, so it is not notified twice.
				if (views == null || views.contains(parentView.getId())) {
					continue;
				}
			}

			// we need to notify only the views of instances that are specified
			if (classes != null && !classes.contains(view.getClass())) {
				continue;
			}

			// Updates run later on the UI thread, so a view may have been unregistered or had its
			// input changed by the time this runs; the project check inside therefore reads the
			// view's container at run time, not at dispatch time.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					// if the view contains a resource that doesn't belong to
					// the current project selection, don't update
					ViewDataContainer currentDataContainer = view
							.getDataContainer();
					// Views showing no container still get updated; only a view bound to a
					// different project is skipped. The check compares projects by equality,
					// not by reference.
					if (currentDataContainer != null
							&& !Objects.equals(project, currentDataContainer.getProject())) {
						return;
					}

					if (event == BuildEvents.CLEAN_BUILD) {
						view.clean();
					} else {
						ViewsUtils.updateView(view, event, false);
					}

				}

			});
		}

		// UML diagrams are refreshed for every event except a clean build. Filter changes pass
		// null instead of the project, so diagrams are refreshed without being tied to one
		// project.
		if (event != BuildEvents.CLEAN_BUILD) {
			DUMLEditorFactory.getInstance().refreshUMLDiagrams(
					fWorkbenchWindow,
					event == BuildEvents.GUI_FILTERS_PROJECT
							|| event == BuildEvents.GUI_FILTERS_WORKSPACE ? null
							: project);
		}

		// invalidate the AI tools registry cache
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE
				.getAiHostContributor();
		if (aiHostContributor != null) {
			aiHostContributor.invalidateAIToolsRegistryCache();
		}

	}

	/**
	 * Removes all filters except the in-code preference filters
	 */
	@Override
	protected synchronized void removeNonPreferenceFilters() {
		Iterator<GUIFilter> iter;
		Iterator<List<GUIFilter>> iterOuter = fGuiFilters.values().iterator();
		while (iterOuter.hasNext()) {
			List<GUIFilter> filters = iterOuter.next();
			iter = filters.iterator();
			while (iter.hasNext()) {
				GUIFilter filter = iter.next();
				if (filter.getType() != GUIFilter.FilterType.PREFERENCE) {
					filters.remove(filter);
				}
			}
		}
	}

	private boolean canHandleProjectClose(EnumSet<ViewKind> viewKinds) {
		if (viewKinds.contains(ViewKind.NO_INFORMATION)) {
			return false;
		}
		return true;
	}

	/**
	 * @param event
	 */
	@Override
	protected void updateGuiFilteredViews(final BuildEvents event) {
		DVTMarkerViewsUpdater.updateMarkerViews();
		// Without an active page there is no editor or view to refresh, although the marker views
		// above are still updated.
		if (fWorkbenchWindow.getActivePage() == null) {
			return;
		}
		fWorkbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				IEditorPart editor = fWorkbenchWindow.getActivePage()
						.getActiveEditor();
				// Only the active editor's outline is rebuilt at once, and only for filter events.
				// The other DVT editors are marked dirty so they can rebuild later.
				if (editor != null
						&& editor.getAdapter(IContentOutlinePage.class) instanceof DVTLazyOutlinePage
						&& (event == BuildEvents.GUI_FILTERS_PROJECT || event == BuildEvents.GUI_FILTERS_WORKSPACE)) {
					DVTLazyOutlinePage page = (DVTLazyOutlinePage) editor
							.getAdapter(IContentOutlinePage.class);
					page.update(true);
				}
				for (IEditorReference editorReference : fWorkbenchWindow
						.getActivePage().getEditorReferences()) {
					// getEditor(false) does not restore editors that were never opened in this
					// session, so those are left alone.
					IEditorPart editorPart = editorReference.getEditor(false);
					// force update on the other (non active) editors
					// active editors are initial refreshed above, not as an
					// inactive editor
					if (editorPart instanceof DVTEditor
							&& editorPart != editor) {
						DVTEditor inactiveEditor = (DVTEditor) editorPart;
						Object page = inactiveEditor
								.getAdapter(IContentOutlinePage.class);
						if (page instanceof DVTLazyOutlinePage) {
							((DVTLazyOutlinePage) page).setDirty(true);
						}
					}
				}
				for (IViewReference viewReference : fWorkbenchWindow.getActivePage()
						.getViewReferences()) {
					if (SEARCH_VIEW_ID.equals(viewReference.getId())) {
						// trigger the refresh of the search page
						ISearchResultViewPart searchResultView = (ISearchResultViewPart) viewReference.getView(true);
						if (searchResultView != null) {
							ISearchResultPage searchViewPage = searchResultView.getActivePage();
							if (searchViewPage instanceof BaseFileSearchPage) {
								((BaseFileSearchPage)searchViewPage).refresh(true);
							}
						}
					}
				}


				//
				// force refresh of breadcrumb in scope breadcrumb visible mode
				//
				if (event == BuildEvents.GUI_FILTERS_PROJECT || event == BuildEvents.GUI_FILTERS_WORKSPACE){
					for (IEditorReference editorReference : Utils
							.getCurrentlyOpenEditorReferences()) {
						IWorkbenchPart visibleEditor = editorReference
								.getPart(false);
						if (!(visibleEditor instanceof DVTEditor)) {
							continue;
						}
						DVTEditor dvtEditor = (DVTEditor) visibleEditor;
						// force refresh of the breadcrumb labels
						if (fWorkbenchWindow.getActivePage().isPartVisible(visibleEditor)) {
							dvtEditor.updateBreadcrumbLabels(ScopeBreadcrumbViewer.class);
						}
					}
				}
			}
		});

	}	
	
	/**
	 * Notify a project close to all views.
	 * 
	 * @param project
	 *            project being closed
	 */
	public void notifyProjectClose(final IProject project) {
		// notifies the listeners that at this point something was modified
		BuildEventManager.getInstance().notifyXModelListenerResourceChanges(project,
				XUpdateEvent.PROJECT_CLOSE);

		for (final IDVTView view : fViews) {

			if (view == null) {
				continue;
			}

			// Views of kind NO_INFORMATION are skipped on project close.
			if (canHandleProjectClose(view.getKind()) == false) {
				continue;
			}

			// This uses syncExec, unlike the other notifications, so every matching view has
			// already been cleared and updated when this method returns to the caller handling the
			// close.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					ViewDataContainer currentDataContainer = view
							.getDataContainer();

					if (currentDataContainer == null) {
						return;
					}

					IProject currentProject = currentDataContainer.getProject();

					if (currentProject == null) {
						return;
					}

					// Projects are matched by name. The view is given an empty container and then
					// updated, so it shows no information.
					if (currentProject.getName().equals(project.getName())) {
						view.setInput(new ViewDataContainer(null, null));
						// update the view with empty information
						ViewsUtils.updateView(view, null, false);
					}
				}
			});
		}
	}

	/**
	 * Check if we can handle project selection changed or we should ignore it
	 * 
	 * @param viewKind
	 *            kind of the view
	 * @return true to handle project selection change false to ignore it
	 */
	private boolean canHandleProjectSelectionChanged(
			EnumSet<ViewKind> viewKind) {
		// do not handle project selection change in this cases
		if (viewKind.contains(ViewKind.NO_INFORMATION)
				|| viewKind.contains(ViewKind.FIXED_ELEMENT_INFORMATION)) {
			return false;
		}
		return true;
	}

	private boolean canHandleResourceSelectionChanged(
			EnumSet<ViewKind> viewKind) {
		// do not handle if view doesn't have resource kind
		if (viewKind.contains(ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED)) {
			return true;
		}
		return false;
	}

	/**
	 * Update all views for a specified project
	 * 
	 * @param resource
	 */
	private void projectSelectionChanged(final IResource resource) {

		if (resource == null) {
			return;
		}

		final IProject newProject = resource.getProject();

		// notifies the listeners that at this point something was modified
		BuildEventManager.getInstance().notifyXModelListenerResourceChanges(newProject,
				XUpdateEvent.RESOURCE_SELECTION);

		for (final IDVTView view : fViews) {

			if (view == null) {
				continue;
			}

			if (canHandleProjectSelectionChanged(view.getKind()) == false) {
				continue;
			}

			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					// early exit
					if (resource == null) {
						return;
					}

					// Set new project, update view, update selection only in
					// case current project is changed
					ViewDataContainer currentDataContainer = view
							.getDataContainer();

					// A view without a data container is left unchanged, even though its kind
					// could handle the change.
					if (currentDataContainer == null) {
						return;
					}

					IProject currentProject = currentDataContainer.getProject();

					// The input is replaced only when the project differs by name or none is set,
					// so selecting another resource in the same project does not reset the view.
					if (currentProject == null
							|| !newProject.getName().equals(
									currentProject.getName())) {
						view.setInput(new ViewDataContainer(newProject, null));
						// full update
						ViewsUtils.updateView(view, null, false);
					}
				}
			});
		}
	}
	
	/**
	 * Refresh selection for a specified resource
	 * @param resource
	 */
	private void refreshSelection(final IResource resource) {

		for (final IDVTView view : fViews) {

			if (view == null) {
				continue;
			}

			// handle only views that can handle resource selection changes
			if (canHandleResourceSelectionChanged(view.getKind()) == false) {
				continue;
			}

			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					// early exit
					if (resource == null) {
						return;
					}
					
					IProject project = resource.getProject();
					// refresh the selection only if the resource belongs to
					// the project of the view
					ViewDataContainer currentDataContainer = view
							.getDataContainer();
					if (currentDataContainer == null) {
						return;
					}

					IProject currentProject = currentDataContainer.getProject();
					if (currentProject == null) {
						return;
					}
					
					// Only the selection is refreshed, and only when the resource's project has
					// the same name as the view's project.
					if (currentProject.getName().equals(project.getName())) {
						view.refreshSelection(resource);
					}
				}
			});
		}
	}

	/**
	 * Resource selection changed.
	 * @param resource
	 */
	@Override
	public void resourceSelectionChanged(final IResource resource) {
		// The project switch is handled first. Both methods post their work to the UI thread in
		// this order, so the view is normally bound to the new project before its selection
		// refresh runs.
		projectSelectionChanged(resource);
		refreshSelection(resource);
	}

	
	/**
	 * Window activation.
	 * 
	 * @param window window
	 */
	@Override
	public void windowActivated(final IWorkbenchWindow window) {
		//we do not need to handle this event
		return;		
	}

	/**
	 * Window deactivation.
	 * 
	 * @param window window
	 */
	@Override
	public void windowDeactivated(final IWorkbenchWindow window) {
		//we do not need to handle this event
		return;
	}

	/**
	 * Window closing event.
	 * 
	 * @param window window
	 */
	@Override
	public void windowClosed(final IWorkbenchWindow window) {
		// Managers of other windows also get this event, so only the one that owns the closed
		// window disposes itself.
		if (window == fWorkbenchWindow) {
			dispose();
		}
	}

	/**
	 * Window opening.
	 * 
	 * @param window window
	 */
	@Override
	public void windowOpened(final IWorkbenchWindow window) {
		//we do not need to handle this event
		return;
	}

	/**
	 * Get the collection of DVT views that are manages by this manager.
	 * 
	 * @return the views
	 */
	public Set<IDVTView> getViews() {
		// The live concurrent set is returned. Changes made through it change the registered
		// views, and iterating it while views register does not throw.
		return fViews;
	}

	/**
	 * Window closed.
	 */
	private void dispose() {
		BuildEventManager.getInstance().unregisterListener(this);
		DVTPlugin.getSelectionManager().removeResourceSelectionChangeListener(
				fWorkbenchWindow, this);
		// Removing the map entry means a later lookup for this window builds a new manager.
		fInstances.remove(fWorkbenchWindow);
		disposePartListener();
		PlatformUI.getWorkbench().removeWindowListener(this);
	}

	/**
	 * Update all labels from a set of views.
	 * 
	 * @param classes
	 *            set of instances of the kind of view that we need to update
	 */
	public void updateViewLabels(Set<?> classes,
			EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdate) {
		for (IDVTView view : fViews) {
			// we need to notify only the views of instances that are specified
			if (classes != null && !classes.contains(view.getClass())) {
				continue;
			}
			ViewsUtils.updateViewLabels(view, labelUpdate);
		}
	}
}
