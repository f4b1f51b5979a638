package ro.evvono.dvt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Manages the text selection, both in the editors and trough context menu from Project Navigator. The manager will
 * notify all listeners that registered to receive the last selected resource event.
 */
public class DVTSelectionManager
{
	/**
	 * Every map is keyed by workbench window, so selection state and listeners are tracked
	 * separately for each window.
	 */
	private HashMap<IWorkbenchWindow, Set<IResourceSelectionChangeListener>> fResourceSelectionChangeListeners = new HashMap<IWorkbenchWindow, Set<IResourceSelectionChangeListener>>();
	private HashMap<IWorkbenchWindow, IResource> fLastSelectedResourceMap = new HashMap<IWorkbenchWindow, IResource>();
	private HashMap<IWorkbenchWindow, IWorkbenchPart> fLastSelectedPartMap = new HashMap<IWorkbenchWindow, IWorkbenchPart>();
	/**
	 * Windows whose page already has the selection listener, used to avoid registering twice.
	 */
	private HashSet<IWorkbenchWindow> fResourceSelectionChangeRegistered = new HashSet<IWorkbenchWindow>();
	private HashMap<IWorkbenchWindow, ISelection> fLastSelection = new HashMap<IWorkbenchWindow, ISelection>();

	/**
	 * After this call every field is null, so any later listener callback or public call would
	 * throw NullPointerException.
	 */
	public void dispose()
	{
		fLastSelectedResourceMap.clear();
		fLastSelectedResourceMap = null;

		fLastSelectedPartMap.clear();
		fLastSelectedPartMap = null;

		fResourceSelectionChangeRegistered.clear();
		fResourceSelectionChangeRegistered = null;

		fResourceSelectionChangeListeners.clear();
		fResourceSelectionChangeListeners = null;

		fLastSelection.clear();
		fLastSelection = null;
	}

	/**
	 * The listener is registered before the initial project is set, so the initial notification
	 * uses a fully hooked window.
	 */
	public void pluginStarted()
	{
		registerResourceListener();

		// register also the initial selection event
		setInitialSelectedProject();

		// try to select the initial selected project inside project navigator
		if( getLastSelectedProject() != null )
		{
			BasicNewResourceWizard.selectAndReveal( getLastSelectedProject(), PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow() );
		}
	}

	private void registerResourceListener()
	{
		// Workbench listeners must be added on the UI thread, so calling this from elsewhere fails
		// the assertion.
		Assert.isTrue( Display.getCurrent() != null, "Trying to register a selection listener on non-UI thread" );

		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			if( workbench == null )
			{
				return;
			}

			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if( workbenchWindow == null )
			{
				return;
			}

			// Returns early on a second call for the same window so its page does not get
			// duplicate listeners.
			if( fResourceSelectionChangeRegistered.contains( workbenchWindow ) )
			{
				// already registered
				return;
			}

			IWorkbenchPage activePage = workbenchWindow.getActivePage();
			if( activePage == null )
			{
				return;
			}

			ISelectionListener selectionListener = new SelectionListener();

			activePage.addSelectionListener( selectionListener );

			IPartListener partListener = getPartListener( workbenchWindow );
			activePage.addPartListener( partListener );

			// Windows opened later get the same selection listener through this window listener.
			IWindowListener windowListener = new WindowListener( selectionListener );
			PlatformUI.getWorkbench().addWindowListener( windowListener );

			// The window is marked only after every listener is attached, so a failure partway
			// through lets a later call retry.
			fResourceSelectionChangeRegistered.add( workbenchWindow );
		}
		catch( Exception e )
		{
			DVTLogger.INSTANCE.logError( e );
		}
	}

	private IPartListener getPartListener( final IWorkbenchWindow workbenchWindow )
	{
		return new IPartListener()
		{
			@Override
			public void partOpened( IWorkbenchPart part )
			{
			}

			@Override
			public void partDeactivated( IWorkbenchPart part )
			{
			}

			@Override
			public void partClosed( IWorkbenchPart part )
			{
				// Both the connect diagram link and the remembered part are cleared when a part
				// closes, so neither keeps a closed editor.
				removeConnectDiagram( part );

				removeLastSelectedPart( workbenchWindow, part );
			}

			@Override
			public void partBroughtToTop( IWorkbenchPart part )
			{
			}

			@Override
			public void partActivated( IWorkbenchPart part )
			{
			}
		};
	}

	private void removeConnectDiagram( IWorkbenchPart part )
	{
		// only interested when connect view is touched
		if( !( part instanceof DDiagramEditor ) )
		{
			return;
		}

		RefactoringConnectView view = (RefactoringConnectView)ViewsUtils.getViewById(
			"ro.evvono.dvt.ui.views.RefactoringConnectView", false );

		if( view == null )
		{
			return;
		}

		DDiagramEditor connectDiagram = view.getEditor();
		if( connectDiagram == null )
		{
			return;
		}

		// Closing another diagram editor must not detach the one the connect view is showing.
		if( connectDiagram != part )
		{
			return;
		}

		// the connect diagram was closed, detach it from the view
		view.setEditor( null );
	}

	private void removeLastSelectedPart( final IWorkbenchWindow workbenchWindow, IWorkbenchPart part )
	{
		// The reference comparison clears the entry only when the closing part is exactly the one
		// remembered.
		if( fLastSelectedPartMap.get( workbenchWindow ) != part )
		{
			return;
		}

		fLastSelectedPartMap.remove( workbenchWindow );
	}

	/**
	 * Notify DVT listeners even if no selection changed yet. Used only for initial selected resource
	 */
	private void notifySelectionListenersForInitialProject( IResource resource )
	{
		// Because setting the resource already notifies listeners on a change, listeners may be
		// called twice here.
		setLastSelectedResource( resource );

		Set<IResourceSelectionChangeListener> listeners = fResourceSelectionChangeListeners.get( Utils
			.getActiveWorkbenchWindow() );
		if( listeners == null )
		{
			return;
		}

		for( IResourceSelectionChangeListener listener : listeners )
		{
			listener.resourceSelectionChanged( resource );
		}
	}

	/**
	 * Sets the initially selected project when the plugin starts or a workbench window is opened. It will try to find
	 * the more relevant project, based on opened editor or project navigator selection.
	 *
	 * If not found, then set the first found as the initial selected project
	 */
	private void setInitialSelectedProject()
	{
		try
		{
			LinkedList<IProject> availableProjects = getAvailableProjects();
			if( availableProjects == null || availableProjects.isEmpty() )
			{
				// there are no DVT projects opened
				notifySelectionListenersForInitialProject( null );
				return;
			}

			// When only one DVT project is open it wins, even over the active editor's file.
			if( availableProjects.size() == 1 )
			{
				// we have only one DVT project opened, select it
				notifySelectionListenersForInitialProject( availableProjects.getFirst() );
				return;
			}

			// else we have more DVT projects opened
			// first check the active editor
			IFile file = getSelectedFile();
			// The active editor's file is preferred over the navigator selection when several
			// projects are open.
			if( file != null )
			{
				// select the resource for the current project
				notifySelectionListenersForInitialProject( file );
				return;
			}

			// if the editor is not opened, see most recently selected project in navigator
			IResource selectedResource = getSelectedResourceFromNavigator();
			if( selectedResource != null )
			{
				// select the resource for the current project
				notifySelectionListenersForInitialProject( selectedResource );
				return;
			}

			// we have more DVT projects and a selection is not available
			// just use the first project found
			notifySelectionListenersForInitialProject( availableProjects.getFirst() );

		}
		catch( Exception e )
		{
			DVTLogger.INSTANCE.logError( e );
		}
	}

	private LinkedList<IProject> getAvailableProjects()
	{
		LinkedList<IProject> availableProjects = new LinkedList<IProject>();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if( workspace == null )
		{
			return availableProjects;
		}

		IWorkspaceRoot root = workspace.getRoot();
		if( root == null )
		{
			return availableProjects;
		}

		IProject[] allProjects = root.getProjects();
		// Only accessible projects with the DVT nature are counted; closed projects are skipped.
		if( allProjects.length == 0 )
		{
			// there are no projects
			return availableProjects;
		}

		// we have projects, now eliminate according to criteria
		for( IProject iProject : allProjects )
		{
			if( !iProject.isAccessible() )
			{
				// closed or inaccessible projects are not interesting
				continue;
			}

			if( !ro.evvono.dvt.utils.Utils.hasDvtNature( iProject ) )
			{
				// this is not a DVT project
				continue;
			}

			// store eligible project
			availableProjects.add( iProject );
		}

		return availableProjects;
	}

	private IFile getSelectedFile()
	{
		//get the active editor
		IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
		if( editor == null )
		{
			return null;
		}

		IEditorInput editorInput = editor.getEditorInput();
		if( editorInput == null )
		{
			return null;
		}

		// Null when the editor input is not backed by a workspace file.
		IFile file = editorInput.getAdapter( IFile.class );
		return file;
	}

	/**
	 * Get the most recently selected resource from Project Explorer.
	 *
	 * @return Returns null if there is no resource selection, single resource selection if that is the case.
	 */
	private IResource getSelectedResourceFromNavigator()
	{
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			if( workbench == null )
			{
				return null;
			}

			IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if( activeWorkbenchWindow == null )
			{
				return null;
			}

			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if( activePage == null )
			{
				return null;
			}

			IViewPart view = activePage.findView( "org.eclipse.ui.navigator.ProjectExplorer" );
			if( view == null )
			{
				return null;
			}

			IWorkbenchPartSite site = view.getSite();
			if( site == null )
			{
				return null;
			}

			ISelectionProvider selectionProvider = site.getSelectionProvider();
			if( selectionProvider == null )
			{
				return null;
			}

			ISelection selection = selectionProvider.getSelection();
			if( !( selection instanceof IStructuredSelection ) )
			{
				return null;
			}

			// Multiple selections are treated as no selection, so choosing falls back to the first
			// project.
			if( ( (IStructuredSelection)selection ).size() != 1 )
			{
				//only single element selected
				return null;
			}

			Object selected = ( (IStructuredSelection)selection ).getFirstElement();
			if( !( selected instanceof IResource ) )
			{
				return null;
			}

			IResource selectedResource = (IResource)selected;
			return selectedResource;
		}
		catch( Exception e )
		{
			DVTLogger.INSTANCE.logError( e );
			return null;
		}
	}

	/**
	 * Structured selections give their single resource, and text selections give the active
	 * editor's file; any other selection gives null.
	 */
	protected IResource getResource( IWorkbenchPartSite site )
	{
		try
		{
			if( site == null )
			{
				return null;
			}

			IWorkbenchPage page = site.getPage();
			if( page == null )
			{
				return null;
			}

			ISelection selection = page.getSelection( );
			if( selection == null )
			{
				return null;
			}

			if( selection instanceof IStructuredSelection )
			{
				// Empty or multi-element selections give null rather than picking one element.
				if( ( (IStructuredSelection)selection ).size() != 1 )
				{
					//only single element selected
					return null;
				}

				Object selected = ( (IStructuredSelection)selection ).getFirstElement();
				if( selected == null )
				{
					return null;
				}

				if( !( selected instanceof IResource ) )
				{
					return null;
				}

				IResource selectedResource = (IResource)selected;
				return selectedResource;
			}
			if( selection instanceof TextSelection )
			{
				IEditorPart editor = page.getActiveEditor();
				if( editor == null )
				{
					return null;
				}

				IEditorInput editorInput = editor.getEditorInput();
				if( editorInput == null )
				{
					return null;
				}

				IFile file = editorInput.getAdapter( IFile.class );
				return file;
			}
			return null;
		}
		catch( Exception e )
		{
			DVTLogger.INSTANCE.logError( e );
			return null;
		}
	}

	private void notifyResourceSelectionChangeListeners( IWorkbenchPart part, IResource resource )
	{
		// With no part, the active window is used, so notifications from other threads or other
		// windows may land in whichever window is active.
		IWorkbenchWindow activeWorkbenchWindow = null;
		if( part == null )
		{
			activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
		}
		else
		{
			activeWorkbenchWindow = part.getSite().getWorkbenchWindow();
		}

		IResource prevResource = fLastSelectedResourceMap.get( activeWorkbenchWindow );
		IWorkbenchPart prevWorkbenchPart = fLastSelectedPartMap.get( activeWorkbenchWindow );

		// Compares by reference, so the same resource in a different part still notifies.
		if( resource == prevResource && part == prevWorkbenchPart )
		{
			return; // the same resource that was already selected
		}

		//if a resource was previously selected in this window
		if( prevResource != null )
		{
			IProject prevProject = prevResource.getProject();
			IProject nextProject = null;
			if( resource != null )
			{
				nextProject = resource.getProject();
			}
			// the selected project has changed
			if( prevProject != nextProject )
			{
				// load the GUI filters of the newly selected project
				boolean filtering = GUIFiltersHandler.isFilteringEnabled();
				DVTViewManager.loadGuiFilters( nextProject, filtering );
			}
		}

		// remember the last selected resource and part
		fLastSelectedResourceMap.put( activeWorkbenchWindow, resource );
		fLastSelectedPartMap.put( activeWorkbenchWindow, part );

		// notify the listeners
		Set<IResourceSelectionChangeListener> listeners = fResourceSelectionChangeListeners.get( activeWorkbenchWindow );
		if( listeners == null )
		{
			return;
		}

		for( IResourceSelectionChangeListener listener : listeners )
		{
			listener.resourceSelectionChanged( resource );
		}
	}

	/**
	 * Puts null entries instead of removing them, so the next selection in this window always
	 * notifies.
	 */
	public void resetLastSelectedResource( IWorkbenchWindow window )
	{
		fLastSelectedResourceMap.put( window, null );

		fLastSelectedPartMap.put( window, null );
	}

	/**
	 * Adds an object which implements {@link IResourceSelectionChangeListener} to be notified when the resource changes
	 * in the given window.
	 *
	 * @param activeWindow
	 * @param listener
	 */
	public void addResourceSelectionChangeListener( IWorkbenchWindow activeWindow,
			IResourceSelectionChangeListener listener )
	{
		Set<IResourceSelectionChangeListener> listeners = fResourceSelectionChangeListeners.get( activeWindow );
		if( listeners == null )
		{
			listeners = new HashSet<IResourceSelectionChangeListener>();
			fResourceSelectionChangeListeners.put( activeWindow, listeners );
		}
		listeners.add( listener );
	}

	/**
	 * Adds an object which implements {@link IResourceSelectionChangeListener} to be notified when the resource changes
	 * in the active window.
	 *
	 * @param listener
	 */
	public void addResourceSelectionChangeListener( IResourceSelectionChangeListener listener )
	{
		addResourceSelectionChangeListener( Utils.getActiveWorkbenchWindow(), listener );
	}

	/**
	 * Remove the given selection change listener from the given window
	 * 
	 * @param activeWindow
	 * @param listener
	 */
	public void removeResourceSelectionChangeListener( IWorkbenchWindow activeWindow,
		IResourceSelectionChangeListener listener )
	{
		// Allows removal after dispose, when the map is null.
		if( ( fResourceSelectionChangeListeners != null ) && ( activeWindow != null ) )
		{
			Set<IResourceSelectionChangeListener> listeners = fResourceSelectionChangeListeners.get( activeWindow );
			if( listeners != null )
			{
				listeners.remove( listener );
			}
		}
	}

	private class SelectionListener implements ISelectionListener
	{

		@Override
		public void selectionChanged( IWorkbenchPart part, ISelection selection )
		{
			if( part == null )
			{
				return;
			}

			// save the last selection
			fLastSelection.put( part.getSite().getWorkbenchWindow(), selection );

			// First the part's own adapter is tried, then the Project Explorer selection, then a
			// text editor's input.
			IResource resource = part.getAdapter( IResource.class );
			if( resource == null )
			{
				if( part instanceof ProjectExplorer )
				{
					resource = getResource( part.getSite() );
				}
			}

			// determine the resource from editor
			if( resource == null )
			{
				if( part instanceof TextEditor )
				{
					if( ( (TextEditor)part ).getEditorInput() != null )
					{
						resource = ( (TextEditor)part ).getEditorInput().getAdapter( IResource.class );
					}
				}
			}

			if( resource == null )
			{
				return;
			}
			
			// The local file path is updated before listeners are notified.
			OpenLocalFileActionFix.setOpenLocalFilePath( resource );

			// notify the listeners
			notifyResourceSelectionChangeListeners( part, resource );

		}
	}

	/**
	 * Used to register the partListener and selection listener in newly opened workbench window.
	 */
	private class WindowListener implements IWindowListener
	{

		/**
		 * One selection listener instance is shared by the first window and all windows opened
		 * later.
		 */
		private ISelectionListener fSelectionListener;

		/**
		 * Maps each window to its part listener so that windowClosed can remove exactly that
		 * listener.
		 */
		private Map<IWorkbenchWindow, IPartListener> fPartListenersMap;

		/**
		 *
		 * @param selectionListener - current selection listener
		 */
		public WindowListener( ISelectionListener selectionListener )
		{
			this.fSelectionListener = selectionListener;
			this.fPartListenersMap = new LinkedHashMap<IWorkbenchWindow, IPartListener>();
		}

		@Override
		public void windowOpened( final IWorkbenchWindow window )
		{
			IWorkbenchPage activePage = window.getActivePage();
			if( activePage == null )
			{
				return;
			}

			if( fSelectionListener != null )
			{
				activePage.addSelectionListener( fSelectionListener );
			}

			// adding the window to a set of registered windows.
			fResourceSelectionChangeRegistered.add( window );

			// register also the initial selected element
			setInitialSelectedProject();

			// also select it in project explorer
			if( getLastSelectedProject() != null )
			{
				BasicNewResourceWizard.selectAndReveal( getLastSelectedProject(), window );
			}

			// create a part listener for the new window
			IPartListener partListener = new IPartListener()
			{
				@Override
				public void partOpened( IWorkbenchPart part )
				{
				}

				@Override
				public void partDeactivated( IWorkbenchPart part )
				{
				}

				@Override
				public void partClosed( IWorkbenchPart part )
				{
					// Unlike the first window's listener, this does not detach the connect
					// diagram.
					removeLastSelectedPart( window, part );
				}

				@Override
				public void partBroughtToTop( IWorkbenchPart part )
				{
				}

				@Override
				public void partActivated( IWorkbenchPart part )
				{
				}

			};
			fPartListenersMap.put( window, partListener );

			activePage.addPartListener( partListener );
		}

		@Override
		public void windowDeactivated( IWorkbenchWindow window )
		{
		}

		@Override
		public void windowClosed( IWorkbenchWindow window )
		{
			// If the window has no active page at close time, its listeners stay attached.
			IWorkbenchPage activePage = window.getActivePage();
			if( activePage == null )
			{
				return;
			}
			
			if( fSelectionListener != null )
			{
				activePage.removeSelectionListener( fSelectionListener );
			}

			IPartListener partListener = fPartListenersMap.remove( window );
			
			if( partListener == null )
			{
				return;
			}
			
			activePage.removePartListener( partListener );
		}

		@Override
		public void windowActivated( IWorkbenchWindow window )
		{
		}
	}

	public ISelection getLastSelection()
	{
		return fLastSelection.get( Utils.getActiveWorkbenchWindow() );
	}

	public IResource getLastSelectedResource()
	{
		return fLastSelectedResourceMap.get( Utils.getActiveWorkbenchWindow() );
	}

	public void setLastSelectedResource( IWorkbenchWindow activeWorkbenchWindow, IResource resource )
	{
		if( activeWorkbenchWindow == null )
		{
			return;
		}

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if( activePage == null )
		{
			// Without a page or active part, the notification falls back to the window that is
			// active at the time.
			notifyResourceSelectionChangeListeners( null, resource );
			return;
		}

		IWorkbenchPart activePart = activePage.getActivePart();
		if( activePart == null )
		{
			notifyResourceSelectionChangeListeners( null, resource );
			return;
		}

		notifyResourceSelectionChangeListeners( activePart, resource );
	}

	public void setLastSelectedResource( IResource resource )
	{
		setLastSelectedResource( Utils.getActiveWorkbenchWindow(), resource );
	}

	public IProject getLastSelectedProject()
	{
		IWorkbenchWindow activeWindow = Utils.getActiveWorkbenchWindow();
		IResource resource = fLastSelectedResourceMap.get( activeWindow );
		if( resource == null )
		{
			return null;
		}
		IProject project = resource.getProject();
		return project;
	}

	/**
	 * Selects a resource in the given window.
	 *
	 * @param resource
	 * @param window
	 */
	public void selectAndReveal( IResource resource, IWorkbenchWindow window )
	{
		try
		{
			if( window == null || window.getActivePage() == null )
			{
				// Listeners are notified before the explorer reveals the resource, so they see the
				// selection even if the reveal fails.
				notifyResourceSelectionChangeListeners( null, resource );
			}
			else
			{
				notifyResourceSelectionChangeListeners( window.getActivePage().getActivePart(), resource );
			}

			BasicNewResourceWizard.selectAndReveal( resource, window );

			IWorkbenchPage activePage = Utils.getActivePage();

			if( activePage == null )
			{
				return;
			}

			// Opens the Project Explorer if it is not shown, then selects the resource in it.
			IViewPart projectExplorer = activePage.showView( "org.eclipse.ui.navigator.ProjectExplorer" );

			if( projectExplorer == null )
			{
				return;
			}

			IWorkbenchPartSite projectExplorerSite = projectExplorer.getSite();
			if( projectExplorerSite == null )
			{
				return;
			}

			ISelectionProvider projectExplorerSelectionProvider = projectExplorerSite.getSelectionProvider();
			if( projectExplorerSelectionProvider == null )
			{
				return;
			}

			projectExplorerSelectionProvider.setSelection( new StructuredSelection( resource ) );
		}
		catch( Exception e )
		{
			DVTLogger.INSTANCE.logError( e );
		}
	}
}
