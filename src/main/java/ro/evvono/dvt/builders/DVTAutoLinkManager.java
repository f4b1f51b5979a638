package ro.evvono.dvt.builders;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.internal.resources.ICoreConstants;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.ProjectDescriptionReader;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.ResourceInfo;
import org.eclipse.core.internal.resources.VariableDescription;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Singleton holding per-session auto-link state: a cached copy of the project's link map, a stack
 * of callers sharing that cache, a file-info cache and per-project error bits. None of these
 * fields is synchronized, so callers are expected to serialize access.
 */
public enum DVTAutoLinkManager implements DVTAutoLinkManagerCommon
{
	INSTANCE;
	
	public final static String	DVT_AUTO_LINK_CALLER_NAME        = "Auto Link Manager";
	private final static String	QN_AUTO_LINK_ROOT                = "ro.evvono.dvt.AutoLinkRoot";
	private final static String	QN_USER_LINK_PATH                = "ro.evvono.dvt.UserLinkPath";
	public static final String	DIRTY_AUTOLINKED_FILE            = "DirtyAutolinkedFile";
	public final static QualifiedName	QN_DIRTY_AUTOLINKED_FILE  = new QualifiedName(
			            "ro.evvono.dvt",
			            DIRTY_AUTOLINKED_FILE);
	public static final String	DIRTY_PRJ_DESCRIPTION_FILE       = "DirtyProjectDescriptionFile";
	public final static QualifiedName	QN_DIRTY_PRJ_DESCRIPTION_FILE = new QualifiedName(
			            "ro.evvono.dvt",
			            DIRTY_PRJ_DESCRIPTION_FILE);
	private static final String	AUTO_LINK_ROOT_LABEL             = "+dvt_auto_link_root+";
	
	
	// caching mechanism
	private HashMap<IPath, LinkDescription>	fCachedLinksMap;
	/**
	 * Names of the callers that currently hold the cached link map; each getCachedLinks pushes a
	 * name and each putCachedLinks must pop the same name, and the description is written only
	 * when the stack empties.
	 */
	private Deque<String>	fGetLinksCacheStack;

	public static DVTAutoLinkManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Set from the platform file separator; every Windows-specific drive translation below
	 * depends on it.
	 */
	private static boolean		fOSWindows = File.separatorChar == '\\';
	
	/**
	 * Keep track of projects that have auto-linking preference set to use 
	 * Eclipse Links.
	 */
	private Set<IProject> fProjectsUsingLinks = new HashSet<IProject>();
	
	// matches ${VAR}, $VAR and %VAR% environment variable references
	private static Pattern SYS_VAR = Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)|(%[a-zA-Z_][a-zA-Z0-9_]*%))", Pattern.MULTILINE);
	
	@Override
	public boolean isWindows() {
		return fOSWindows;
	}
	
	/**
	 * Marks the files of a project's autolinked subfolder as obsolete.
	 * The folder may be "DVT Auto-Linked" or one of its subfolders.
	 */
	public void dirtyAutoLink(IProject project, String subFolderName) throws CoreException {

		IFolder directory = null;

		// by default work with the DVT Auto-Linked folder
		directory = project.getFolder("DVT Auto-Linked");
		if ( ! directory.exists() ) {
			return;
		}

		// maybe the given subFolder is a subfolder of the DVT Auto-Linked folder
		if ( ! subFolderName.equals("DVT Auto-Linked")) {
			directory = directory.getFolder(subFolderName);
			if ( ! directory.exists() ) {
				return;
			}
		}
		// call main method which works on IFolders
		dirtyAutoLink(project, directory);
	}
	
	/**
	 * Flags every file under the folder, at any depth, with the dirty session property. Folders
	 * are never flagged; they are removed later only when they end up empty.
	 */
	public void dirtyAutoLink(IProject project, IFolder directory) throws
					CoreException {
		
		directory.accept(new IResourceVisitor() {

			public boolean visit(IResource resource) throws CoreException {
				if (resource instanceof IFile) {
					resource.setSessionProperty(QN_DIRTY_AUTOLINKED_FILE, true);

					// Files have no children, so there is nothing further to visit below them.
					return false;
				} else {
					return true;
				}
			}
		});
	}
	
	/**
	 * Inverse translation of OS drive for windows. 
	 * 
	 * Translation: ':' -> U+1393
	 * 
	 * @param fullPath The full path of the file that is the destination of the 
	 * auto-linked file.
	 * @return The translated path.
	 */
	public String inverseTranslateAutoLinkedFileFullPath(String fullPath) {
		
		if (fullPath == null) {
			return null;
		}
		
		if (fOSWindows) {
			return fullPath.replace(':', '\u1393');
		}
		
		return fullPath;
	}
	
	/**
	 * Given an autolinked file update its dirty status if necessary
	 */
	public void validateAutoLink(IProject project, IFile file) throws CoreException {
		// sanity checks
		if (project == null || file == null || file.getProject() == null) {
			return;
		}

		/*
		 * check if the file is autolinked in this project; if yes; then unset the
		 * dirty property
		 */
		if (file.getProject().getName().equals(project.getName())
		    && file.getProjectRelativePath().segment(0).equals(
		        "DVT Auto-Linked")) {
			file.setSessionProperty(QN_DIRTY_AUTOLINKED_FILE, null);
		}
	}
	
	/**
	 * Remove files and links that were marked as obsolete. The processing
	 * is done only for the given subFolderName, which can be "DVT Auto-Linked".
	 */
	public void removeDirtyAutoLink(IProject project, String subFolderName,
	    						Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

		IFolder autolinkFolder = project.getFolder("DVT Auto-Linked");
		if ( ! autolinkFolder.exists() ) {
			return;
		}

		try {
			// maybe the given subFolder is a subfolder of the DVT Auto-Linked folder
			if ( ! subFolderName.equals("DVT Auto-Linked")) {
				autolinkFolder = autolinkFolder.getFolder(subFolderName);
				if ( ! autolinkFolder.exists() ) {
					return;
				}
			}
			
			// Editors have to be collected before anything is deleted, so that each editor showing
			// a removed file can be closed first.
			Map<IResource, IEditorPart> openEditors = collectOpenEditors(project);
			boolean noMembers = recursiveVisitAndRemove(autolinkFolder, openEditors, cachedLinksMap);

			// A folder is removed only when every member was removed, so folders still holding
			// valid files are kept.
			if (noMembers) {
				fastRemoveLink(project, autolinkFolder, cachedLinksMap);
			}
		} catch (CoreException e) {
			// rethrow it
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * Returns the DVT editors of the active page that show files under this project's auto-linked
	 * folder, keyed by resource. Workbench access runs synchronously on the UI thread; with no
	 * workbench or display, the map comes back empty.
	 */
	private Map<IResource, IEditorPart> collectOpenEditors(final IProject project) {

		// get the workbench
		final Map<IResource, IEditorPart> openEditors = new HashMap<IResource, IEditorPart>();
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return openEditors;
		}

		// collect the editors on UI sync
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return openEditors;
		}

		display.syncExec(new Runnable() {

			public void run() {

				// get the active window
				final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				if (activeWorkbenchWindow == null) {
					return;
				}

				// get the active page
				final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage == null) {
					return;
				}

				// get all the open editor references
				final IEditorReference[] references = activePage.getEditorReferences();
				if (references == null) {
					return;
				}

				for (final IEditorReference reference : references) {

					// get the editor
					final IEditorPart editor = reference.getEditor(false);
					if (editor != null && editor instanceof DVTEditor) {

						// get the project of the editor
						final IFile file = (IFile) editor.getAdapter(IResource.class);
						// The editor input is assumed to adapt to an IFile; any other adapter type
						// would fail this cast.
						if (file != null && file.getProject().getName().equals(project.getName())
								&& file.getProjectRelativePath().segment(0).equals(
		          							"DVT Auto-Linked")) {
							
							openEditors.put(editor.getAdapter(IResource.class), editor);
						}
					}
				}
			}
		});

		return openEditors;
	}
	
	/**
	 * Drops both the shared link map and its caller stack, so the next getCachedLinks reloads the
	 * map from the project description. The project argument is not used.
	 */
	public void cleanCachedLinks(IProject project) {
		fGetLinksCacheStack = null;
		fCachedLinksMap     = null;
	}
	
	public boolean autolinkUsingLinksForProject(IProject project) {
		return fProjectsUsingLinks.contains(project);
	}
	
	public void setProjectAutolinkUsingLinks(IProject project, boolean autolinkUsingLinks) {
		if(autolinkUsingLinks) {
			fProjectsUsingLinks.add(project);
		} else {
			fProjectsUsingLinks.remove(project);
		}
	}
	
	/**
	 * The first caller copies the description's links into a new map, and nested callers get the
	 * same map back. The caller name is pushed on every call, even when the map is already cached,
	 * so each call needs a matching putCachedLinks.
	 */
	private Map<IPath, LinkDescription> getCachedLinks(IProject project, String callerName) {
		
		if ( fGetLinksCacheStack == null) {
			fGetLinksCacheStack = new ArrayDeque<String>();
		}

		fGetLinksCacheStack.push(callerName);
		
		if ( fCachedLinksMap != null ) {
			return fCachedLinksMap;
		}
		
		// Works on the live internal description instead of a copy from getDescription, so later
		// changes act on the project directly.
		ProjectDescription projectDescription = ((Project)project).internalGetDescription();
		Map<IPath, LinkDescription> linksMap = projectDescription.getLinks();

		fCachedLinksMap = new HashMap<IPath, LinkDescription>();
		if ( linksMap != null ) {
			fCachedLinksMap.putAll(linksMap);
		}
		
		return fCachedLinksMap;
	}
	
	/**
	 * Pops the caller and pushes the map back into the description on every pop. Only the
	 * outermost pop writes the .project file and clears the cache. A caller name that does not
	 * match the top of the stack clears the cache and throws.
	 */
	private void putCachedLinks(IProject project, boolean checkUpdateProjectDescIsConsistent, String callerName) throws CoreException {
		if ( fGetLinksCacheStack == null || fGetLinksCacheStack.isEmpty() ) {
			return;
		}
		
		String oldCallerName = fGetLinksCacheStack.peek();
		if ( ! oldCallerName.equals(callerName) ) {
			cleanCachedLinks(project);
			throw new RuntimeException("Inconsistent state 1 (no pop for caller " + oldCallerName + ")");
		}
		fGetLinksCacheStack.pop();
		
		if (fCachedLinksMap == null) {
			return;
		}
		
		ProjectDescription projectDescription = ((Project)project).internalGetDescription();
		
		// An empty map is stored as null, meaning the description has no links at all.
		if ( fCachedLinksMap.isEmpty() ) {
			// no links left
			projectDescription.setLinkDescriptions(null);
		} else {
			// A copy is stored so that later edits to the cache do not change the description
			// until the next put.
			projectDescription.setLinkDescriptions(new HashMap<IPath, LinkDescription>(fCachedLinksMap));
		}

		if ( fGetLinksCacheStack.isEmpty() ) {
			// This is the last pop
			updateProjectDescription(project);
			cleanCachedLinks(project);
		} else {
			// This check only applies to nested pops that asked for it. Any file-info cache hit
			// since the last cleanFileInfoCache counts here.
			if ( fNofFileInfoCacheHits != 0 && checkUpdateProjectDescIsConsistent) {
				// We got a cache hit from FileInfo cache while returning
				// from a nested getCachedLinks/putCachedLinks pair
				cleanCachedLinks(project);
				throw new RuntimeException("Inconsistent state 2 (no pop for caller " + oldCallerName + ")");
			}
		}
	}
	
	/**
	 * Remove all dirty files and emptied folders under the specified folder. Returns
	 * true if the given folder became empty as a result of the method call, or
	 * false otherwise.
	 */
	private boolean recursiveVisitAndRemove(IFolder folder, final Map<IResource, IEditorPart> openEditors, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

		boolean noMembers = true;
		IResource[] members = folder.members(); 

		IProject project = folder.getProject();
		
		for (IResource member : members) {

			// folders
			if (member instanceof IFolder) {

				boolean subDirectoryNoMembers = recursiveVisitAndRemove((IFolder) member, openEditors, cachedLinksMap);
				if (subDirectoryNoMembers) {
					fastRemoveLink(project, member, cachedLinksMap);
					project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, true);
				}
				// A folder that still holds anything keeps this folder from counting as empty.
				noMembers &= subDirectoryNoMembers;
				
			} else
			
			// files
			if (member instanceof IFile) {

				// always remove dirty files
				if (member.getSessionProperty(QN_DIRTY_AUTOLINKED_FILE) != null) {
					closeEditor(openEditors, member);
					fastRemoveLink(project, member, cachedLinksMap);
					project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, true);
				} else {
					// Clean files survive, so the folder containing them survives too.
					noMembers = false;
				}

			}
		}
		
		return noMembers;
	}
	

	
	/**
	 * Does nothing when the resource has no open editor. The editor is closed with save set to
	 * true on the UI thread, and any error is logged and not passed up.
	 */
	private void closeEditor(final Map<IResource, IEditorPart> openEditors, IResource member) {

		final IEditorPart openEditor = openEditors.get(member);
		if (openEditor == null) {
			return;
		}

		// get workbench
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		// set the the editor to close on UI sync
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}

		display.syncExec(new Runnable() {

			public void run() {
				try {

					// get the active window
					final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
					if (activeWorkbenchWindow == null) {
						return;
					}

					// get the active page
					final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage == null) {
						return;
					}

					// close the editor
					activePage.closeEditor(openEditor, true);

				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}
	
	/**
	 * Create a new link to an existing file. If the destination file already
	 * exists but is not resolved, it is linked again.
	 */
	public IFile autoLinkFile(IProject project, IFolder directory, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

		if (project == null || directory == null || filePath == null) {
			return null;
		}
		
		// return the file resource
		IFile file = directory.getFile(Path.fromOSString(filePath.lastSegment()));

		/*
		 * if the destination file does not exists simply link it; if the file
		 * exists but is not resolved, it gets "removed" - i.e. created/linked
		 * again
		 */
		boolean fileExists = file.exists();
		// For a linked file, a null location means its target cannot be resolved, for example an
		// undefined path variable.
		if (!fileExists || file.getLocation() == null ) {
			if (fileExists) {
				fastRemoveLink(project, file, cachedLinksMap);
			}

			fastCreateLink(project, filePath, file, cachedLinksMap);
			project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, true);
		}

		return file; 
	}
	
	/**
	 * Create a new link to an existing file under a root whose path contains
	 * environment variables. If the destination file already exists but is not
	 * resolved, it is linked again.
	 */
	private IFile autoLinkFileInRoot(IProject project, IFolder directory, IPath directoryPath, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

		if (project == null || directory == null || filePath == null) {
			return null;
		}
		
		// return the file resource
		IFile file = directory.getFile(Path.fromOSString(filePath.lastSegment()));

		/*
		 * if the destination file does not exists simply link it; if the file
		 * exists but is not resolved, it gets "removed" - i.e. created/linked
		 * again
		 */
		boolean fileExists = file.exists();
		if (!fileExists || file.getLocation() == null ) {
			// link target is the root based path converted to the DVT environment variables
			filePath = Path.fromOSString(ResourceFilterUtils.toDvtEnvVars(
					   directoryPath.append(filePath.lastSegment()).toOSString())
			);
			
			if (fileExists) {
				fastRemoveLink(project, file, cachedLinksMap);
			}

			fastCreateLink(project, filePath, file, cachedLinksMap);
			project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, true);
		}

		return file; 
	}

	@Override
	public boolean hasEnviromentVariable(IProject project, IPath path) {
		
		String pathText = path.toOSString();
		
		// first check for quick return
		if (pathText.indexOf('$') == -1 && pathText.indexOf('%') == -1) {
			return false;
		}
		
		Matcher matcher = SYS_VAR.matcher(pathText);

		// so, now we better have a match
		return matcher.find();
	}
	
	/**
	 * Compute which is the index of the first path segment relative to its root
	 * path which is not found on the autolink root path.
	 */
	private int filePathSegmentIndex(IProject project, AutoLinkRoot root, IPath filePath) {

		// the configured value for the root
		IPath pathRoot  = root.getExpandedPath();

		// roots without an expanded path are not autolinked
		if (pathRoot == null) {
			return -1;
		}
		
		// the path we want to autolink
		IPath dirPath   = filePath.removeLastSegments(1);

		// get the root path segment of the autolink root
		int pathRootLength = pathRoot.segmentCount();

		// the common part of the paths
		int commonSegmentLength = pathRootLength <= dirPath.segmentCount() ? pathRootLength : -1;
		return commonSegmentLength;
	}
	
	/**
	 * Create a link to the given file under the DVT Auto-Linked folder of a root
	 * whose path contains environment variables.
	 */
	private IFile createAutoLinkInRootVariable(IProject project, AutoLinkRoot root, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
		
		if ( project == null || root == null || filePath == null) {
			return null;
		}

		// get the path from the root 
		IPath directoryPath  = root.getPath();
		
		/* get the DVT Auto-Linked folder;
		 * if the folder does not exist create one.
		 */
		IFolder directory    = project.getFolder("DVT Auto-Linked");
		if (! directory.exists()) {
			fastCreateLink(project, null, directory, cachedLinksMap);
		}
		
		// get the auto-link root folder
		directory	         = directory.getFolder(root.getAlias());
		if (! directory.exists()) {
			fastCreateLink(project, null, directory, cachedLinksMap);
		}
		
		/*
		 * using the value of the root paths and the right side of the formed
		 * relative path we get the number of path segments that were factored
		 * out by the root - these are not reflected in the DVT Auto-Linked
		 * folder 
		 */
		int segmentIndex     = filePathSegmentIndex(project, root, filePath);
		if (segmentIndex == -1) {
			return null;
		}

		/*
		 * Create the folders leading to the file's directory, skipping the
		 * segments shared with the root path
		 */ 
		for ( int i = segmentIndex; i < filePath.segmentCount() - 1; ++i ) {
			
			// the next segment
			String   nextSegment = filePath.segment(i);

			// update the path with the new segment 
			directoryPath = directoryPath.append(nextSegment);
			
			// get the folder for the segment
			directory	 = directory.getFolder(nextSegment);
			if (! directory.exists()) {
				fastCreateLink(project, null, directory, cachedLinksMap);
			}
		}
		
		// now the directory should point to file's directory
		return autoLinkFileInRoot(project, directory,directoryPath, filePath, cachedLinksMap);
	}
	
	/**
	 * Create a link to the given file under the DVT Auto-Linked folder of a root
	 * whose path contains no environment variables.
	 */
	private IFile createAutoLinkInRootPath(IProject project, AutoLinkRoot root, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
		
		if ( project == null || root == null || filePath == null) {
			return null;
		}

		/* get the DVT Auto-Linked folder;
		 * if the folder does not exist create one.
		 */
		IFolder directory    = project.getFolder("DVT Auto-Linked");
		if (! directory.exists()) {
			fastCreateLink(project, null, directory, cachedLinksMap);
		}
		
		// get the auto-link root folder
		directory	         = directory.getFolder(root.getAlias());
		if (! directory.exists()) {
			fastCreateLink(project, null, directory, cachedLinksMap);
		}
		
		/*
		 * using the value of the root paths and the right side of the formed
		 * relative path we get the number of path segments that were factored
		 * out by the root - these are not reflected in the DVT Auto-Linked
		 * folder 
		 */
		int segmentIndex     = filePathSegmentIndex(project, root, filePath);
		if (segmentIndex == -1) {
			return null;
		}

		/*
		 * Create the folders leading to the file's directory, skipping the
		 * segments shared with the root path
		 */ 
		for ( int i = segmentIndex; i < filePath.segmentCount() - 1; ++i ) {
			
			// the next segment
			String   nextSegment = filePath.segment(i);

			// get the folder for the segment
			directory	 = directory.getFolder(nextSegment);
			if (! directory.exists()) {
				fastCreateLink(project, null, directory, cachedLinksMap);
			}
		}
		
		// now the directory should point to file's directory
		return autoLinkFile(project, directory, filePath, cachedLinksMap);
	}
	
	/**
	 * Create a new link to an existing file on a Auto-Linked Root.
	 */
	private IFile createAutoLinkInRoots(IProject project, AutoLinkRoot root, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
		
		// validate arguments
		if (project == null || root == null || filePath == null) {
			return null;
		}

		/*
		 *  if the root path contains environment variables link through them;
		 *  otherwise link using the plain root path
		 */
		if (hasEnviromentVariable(project, root.getPath())) {
			return createAutoLinkInRootVariable(project, root, filePath, cachedLinksMap);
		} else {
			return createAutoLinkInRootPath(project, root, filePath, cachedLinksMap);
		}
	}
	
	/**
	 * Create a new link to an existing file through all its ancestor folders
	 * starting with "DVT Auto-Linked" folder. If one of the ancestor folders
	 * does not exists it is created. If the link already exists it is not
	 * replaced.
	 */
	private IFile createAutoLinkInFolder(IProject project, IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
		
		// validate arguments
		if (project == null || filePath == null) {
			return null;
		}

		// Get the DVT Auto-Linked folder
		IFolder directory = project.getFolder("DVT Auto-Linked");
		if (!directory.exists()) {
			fastCreateLink(project, null, directory, cachedLinksMap);
		}
		
		// create the path of the iterations ignoring the last segment which the file name,
		IPath dirPath = filePath.removeLastSegments(1);
		
		// on windows the drive is migrated from C: to C followed by U+1393
		if (fOSWindows) {
			String device = dirPath.getDevice();
			if (device != null) {
				directory = directory.getFolder(device.substring(0, device.length() - 1) + '\u1393');
			}
			// On Windows this creates the drive folder, or re-checks the base folder when the path
			// has no device.
			if (!directory.exists()) {
				fastCreateLink(project, null, directory, cachedLinksMap);
			}
		}
		
		// create a new link starting from the directories leading to the file
		for ( int i = 0; i < dirPath.segmentCount(); ++i ) {
			// the next segment
			String   nextSegment = dirPath.segment(i);

			// get the folder for the segment
			directory	 = directory.getFolder(nextSegment);

			// does the folder exists?
			if (! directory.exists()) {
				fastCreateLink(project, null, directory, cachedLinksMap);
			}
		}
		
		// now the directory should point to file's directory
		return autoLinkFile(project, directory, filePath, cachedLinksMap);
	}
	
	/**
	 * Create a link to the given file under the "DVT Auto-Linked" folder.
	 * The folder containing the file on the file system is mirrored; for
	 * files under an auto-linked root the structure is mirrored relative to
	 * the root.
	 */
	public IFile createAutoLink(IProject project, IPath filePath, Map<String,
			AutoLinkRoot> currAutoLinkedRoots, Map<IPath, LinkDescription> cachedLinksMap, boolean checkExists) 
	throws CoreException {
		
		// sanity check; we want unmanaged absolute paths
		if (checkExists && filePath.isAbsolute() && ! filePath.toFile().exists()) {
			return null;
		}
		
		/*
		 * check if one of the defined auto-linked roots are a match for the
		 * given path
		 */
		AutoLinkRoot root = DVTFileUtils.getInstance().autoLinkRootForFile(filePath,
				  						currAutoLinkedRoots);
		
		if (root != null) {
			// is case of match 
			return createAutoLinkInRoots(project, root, filePath, cachedLinksMap);
		} else {
			// otherwise just create an auto-link within DVT Auto-Linked folder
			return createAutoLinkInFolder(project, filePath, cachedLinksMap);
		}
	} 
	
	/**
	 * Children are removed before their parent, so no parent is removed while it still has
	 * members.
	 */
	private void recursiveRemoveLinkDirectory(IProject project, IFolder folder, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

		// iterate members
		IResource[] members = folder.members();
		for (IResource member : members) {

			// folders
			if (member instanceof IFolder) {

				recursiveRemoveLinkDirectory(project, (IFolder) member, cachedLinksMap);
			}
			// remove resource from the project
			fastRemoveLink(project, member, cachedLinksMap);
		}
		
		// remove the resource folder
		fastRemoveLink(project, folder, cachedLinksMap);
	}
	
	/**
	 * With no cache map, this updates the description and deletes through the workspace API. With
	 * a cache map, it changes only the map and removes the resource straight from the workspace
	 * tree, and the description is updated when the map is put back.
	 */
	public void fastRemoveLink(IProject project, IResource resource, Map<IPath, LinkDescription> cachedLinksMap) throws
						CoreException {

		ProjectDescription projectDescription = ((Project)project).internalGetDescription();

		IPath projectRelativePath = resource.getProjectRelativePath();
		
		if ( cachedLinksMap == null ) {
			// remove the link from the project description
			projectDescription.setLinkLocation(projectRelativePath, null);
			
			// remove the resource from the workspace
			resource.delete(true, null);
		} else {
			cachedLinksMap.remove(projectRelativePath);
			
			fastRemoveVirtualResource((Resource) resource);
		}
	}
	
	private void fastCreateLink(IProject project, IPath filePath, IResource resource, 
			        Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
		// Files link to their absolute location on disk. Folders are always virtual.
		URI uri = (resource instanceof IFile ? URIUtil.toURI(filePath) : LinkDescription.VIRTUAL_LOCATION);
		IPath projectRelativePath = resource.getProjectRelativePath();
		LinkDescription linkDescription = new LinkDescription(resource, uri);
		
		// Link descriptions are recorded only for projects set to use Eclipse links. Otherwise the
		// resource exists only in the workspace tree.
		if(autolinkUsingLinksForProject(resource.getProject())) {
			if ( cachedLinksMap == null ) {
				ProjectDescription projectDescription = ((Project)project).internalGetDescription();
				
				// record the link
				projectDescription.setLinkLocation(resource.getProjectRelativePath(), linkDescription);
			} else {
				cachedLinksMap.put(projectRelativePath, linkDescription);
			}			
		} 

		if (resource instanceof IFile) {
			fastCreateVirtualResource((Resource) resource, filePath, uri, linkDescription);
		} else if (resource instanceof IFolder) {
			fastCreateVirtualResource((Resource) resource, null, LinkDescription.VIRTUAL_LOCATION, linkDescription);
		}
		
	}
	
	/**
	 * Writes the project description to the .project file if it was marked dirty.
	 */
	public final void updateProjectDescription(IProject project) throws CoreException {
		
		if (!project.isAccessible()) {
			return;
		}
		
		if ( project.getSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE) == null ) {
			return;
		}
		
		project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, null);						

		IFolder directory = project.getFolder("DVT Auto-Linked");
		Workspace workspace = (Workspace) project.getWorkspace();
		IProgressMonitor monitor = Policy.monitorFor(null);
		try {
			ISchedulingRule rule = workspace.getRuleFactory().createRule(directory);
			try {
				workspace.prepareOperation(rule, monitor);
				workspace.beginOperation(true);
				IFile projectFile = project.getFile(".project");
				if (!projectFile.isReadOnly()) {
					((Project)project).writeDescription(IResource.NONE);
				}
			} finally {
					
				// endOperation is always called, even when the write fails, so the prepare/begin
				// pair never stays open.
				reflectionWorkspaceEndOperation(workspace, rule, false,
				    EclipseUtils.isAtLeastEclipse47()?null:Policy.subMonitorFor(monitor, 1));
			}
		} finally {
			monitor.done();
		} 
	}
	
	/**
	 * Must be paired with endWorkspaceOperation. The workspace operation calls may throw, and
	 * nothing here ends the operation on failure.
	 */
	public final void startWorkspaceOperation(IProject project, boolean createNewTree) throws CoreException {
		Workspace workspace = (Workspace) project.getWorkspace();
		workspace.prepareOperation(project, new NullProgressMonitor());
		workspace.beginOperation(createNewTree);
	}
	
	public final void endWorkspaceOperation(IProject project, boolean build) throws CoreException {
		Workspace workspace = (Workspace) project.getWorkspace();
		reflectionWorkspaceEndOperation(workspace, project, build,
		    				    			    				    EclipseUtils.isAtLeastEclipse47()?null:new NullProgressMonitor());
	}
	/**
	 * Adds the resource directly to the workspace tree and links it to localLocation without going
	 * through IResource.createLink. Checks are limited to fetching file info.
	 */
	private final void fastCreateVirtualResource(Resource resource, IPath filePath, URI localLocation, LinkDescription linkDescription) 
	      throws CoreException {
		Workspace workspace = (Workspace) resource.getWorkspace();
		// Pre-validate the resource.
		IFileInfo fileInfo = assertLinkRequirements(resource, filePath, localLocation);
		// create the resource in the workspace tree
		ResourceInfo info = workspace.createResource(resource, false);
		boolean autolinkUsingLinks = autolinkUsingLinksForProject(resource.getProject());
		// Without Eclipse links, plain files get NULL_STAMP. Otherwise M_LINK is set on
		// the info, as with folders.
		if(!autolinkUsingLinks && !(resource instanceof IFolder)) {
			info.setModificationStamp(IResource.NULL_STAMP);
		}else{
			info.set(ICoreConstants.M_LINK);
		}
		if (linkDescription.isGroup()) {
			info.set(ICoreConstants.M_VIRTUAL);
		}
		resource.getLocalManager().link(resource, localLocation, fileInfo);
		// Virtual resources get a current stamp so they count as existing.
		if(localLocation == LinkDescription.VIRTUAL_LOCATION) {
			info.setModificationStamp(System.currentTimeMillis());
		}
	}
	
	 /**
	  * Removes the resource's markers and tree entry without touching the disk.
	  * Workspace.deleteResource is not public, so it is called through reflection, and failures
	  * are only logged, leaving the properties to be deleted anyway.
	  */
	 private void fastRemoveVirtualResource(Resource resource) throws CoreException {
		    Workspace workspace = (Workspace) resource.getWorkspace();
		    // delete the resource from the workspace tree.
		    if (resource.exists()) {
		      // remove all markers for this resource and its descendents.
		      workspace.getMarkerManager().removeMarkers(resource, IResource.DEPTH_INFINITE);
		      try {
					Class clazz = workspace.getClass();
					Method deleteResource = clazz.getDeclaredMethod("deleteResource", IResource.class);
					deleteResource.setAccessible(true);
					deleteResource.invoke(workspace, resource);
				} catch (InvocationTargetException e) {
					DVTLogger.INSTANCE.logError(e.getCause());
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
		      resource.getPropertyManager().deleteResource(resource);
		    }
	  }
	  
	 /**
	  * File info cached by path. Entries are never invalidated except through removeFileInfo or
	  * cleanFileInfoCache, so a file that changes on disk keeps its stale info.
	  */
	 private Map<IPath, IFileInfo> fFileInfoCache = new ConcurrentHashMap<IPath, IFileInfo>();
		private int fNofFileInfoCacheHits;
		private int fNofFileInfoCalls;
		
		public void cleanFileInfoCache() {
			fNofFileInfoCacheHits = 0;
			fNofFileInfoCalls     = 0;
			fFileInfoCache.clear();
		}
	  
		public final void printFileInfoCacheStat() {
		}
		
		 /**
		  * Any failure yields an empty FileInfo, which does not get cached. The counters are plain
		  * ints, so concurrent callers can lose updates.
		  */
		 public final IFileInfo fetchFileInfo(IPath filePath) {
				try {
					fNofFileInfoCalls++;
					IFileInfo fileInfo = fFileInfoCache.get(filePath);
					if ( fileInfo != null ) {
						fNofFileInfoCacheHits += 1;
						return fileInfo;
					}
					IFileStore store = EFS.getStore(URIUtil.toURI(filePath));
					fileInfo         = store.fetchInfo();
					fFileInfoCache.put(filePath, fileInfo);
					return fileInfo;
				} catch (Exception e) {
					return new FileInfo();
				}
			}
		 
		 public final void removeFileInfo(IPath filePath) {
				try {
					fFileInfoCache.remove(filePath);
				} catch (Exception ignore) {
					
				}
		 }
		 
		 public final IFileInfo getCachedFileInfo(IPath filePath) {
				try {
					return fFileInfoCache.get(filePath);
				} catch (Exception ignore) {
					return null;
				}
		 }
	  
	 /**
	  * Virtual folders need no disk lookup. For everything else the cache is tried first by
	  * filePath; for folders filePath is null, and ConcurrentHashMap.get throws on a null key.
	  */
	 private final IFileInfo assertLinkRequirements(Resource resource, IPath filePath, URI localLocation) throws CoreException {
		    //this should be a virtual folder
		    if (resource instanceof IFolder && LinkDescription.VIRTUAL_LOCATION.equals(localLocation))
		      return new FileInfo(resource.getName());
		    // Assume everything else is a file.
		    
		    IFileInfo fileInfo = fFileInfoCache.get(filePath);
		    if ( fileInfo != null ) {
		    	fNofFileInfoCacheHits += 1;
		    	return fileInfo;
		    }
		    URI resolved = resource.getPathVariableManager().resolveURI(localLocation);
		    fileInfo = fetchFileInfo(URIUtil.toPath(resolved));
		    return fileInfo;
	  }
	 
	 /**
	  * Compares the persisted alias-to-path list with the current build configuration. Any
	  * difference rewrites the list and removes the whole auto-linked folder so that it is rebuilt
	  * from scratch.
	  */
	 public void updateAutoLinkRoots(IProject project, Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

			/*
			 * read previous list of persisted roots and the current list of roots
			 * set on build configuration
			 */
			String prevAutoLinkedRoots = getUnlimitedSizePersistentProperty(project, QN_AUTO_LINK_ROOT);
			Map<String, AutoLinkRoot> currAutoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);
			// Starts with every current alias. An alias left in this set at the end means a root
			// was added, removed or moved.
			Set<String> aliasesWorkingCopy = new HashSet<String>(currAutoLinkedRoots.keySet());

			/*
			 * parse previous roots - remove from the working copy the aliases
			 * that remain unchanged
			 */
			if (prevAutoLinkedRoots != null) {

				String autoLinkRootDesc;
				int index, endIndex = 0, startIndex = 0;
				// A previous entry has the form "+dvt_auto_link_root+alias=/expanded/path\n". Text
				// after the last newline is ignored.
				while ((endIndex = prevAutoLinkedRoots.indexOf('\n', startIndex)) != -1) {

					autoLinkRootDesc = prevAutoLinkedRoots.substring(startIndex, endIndex);
					startIndex = endIndex + 1;

					/*
					 * parse prev auto link root for its alias and canonical absolute
					 * path
					 */
					index = autoLinkRootDesc.indexOf('=');
					// Only entries without '=' are skipped. The label is assumed to be present and
					// is not checked.
					if (index == -1 && index < AUTO_LINK_ROOT_LABEL.length()) {
						continue;
					}

					String alias = autoLinkRootDesc.substring(AUTO_LINK_ROOT_LABEL.length(), index);
					IPath expandedPath = Path.fromOSString(autoLinkRootDesc.substring(index + 1));

					/*
					 * look for the root with the same alias - if not found or
					 * changed this alias is kept in the working copy
					 */
					AutoLinkRoot autoLinkedRoot = null;
					if ((autoLinkedRoot = currAutoLinkedRoots.get(alias)) != null
					    && autoLinkedRoot.getExpandedPath().equals(expandedPath)) {
						aliasesWorkingCopy.remove(alias);
					} else {
						// An alias that was removed or changed is added back, so the set can never
						// be empty when a root is gone.
						aliasesWorkingCopy.add(alias);
					}
				}
			}

			// update the persistent data of auto_link_roots
			if (!aliasesWorkingCopy.isEmpty()) {
				// rewrite the persisted roots with the current ones
				StringBuilder currAutoLinkedRootsString = new StringBuilder();
				for (AutoLinkRoot autoLinkRoot : currAutoLinkedRoots.values()) {

					currAutoLinkedRootsString.append(AUTO_LINK_ROOT_LABEL).append(autoLinkRoot.getAlias()).append('=');
					currAutoLinkedRootsString.append(autoLinkRoot.getExpandedPath().toOSString()).append('\n');
				}
				setUnlimitedSizePersistentProperty(project, QN_AUTO_LINK_ROOT, currAutoLinkedRootsString.toString());

				// delete the DVT Auto-Linked folder if it exists
				IResource autolinkFolder = project.getFolder("DVT Auto-Linked");
				if (autolinkFolder.exists()) {
					recursiveRemoveLinkDirectory(project, (IFolder) autolinkFolder, cachedLinksMap);
					project.setSessionProperty(QN_DIRTY_PRJ_DESCRIPTION_FILE, true);
				}
			}
			// Runs even when nothing changed, so user-created links are re-validated against the
			// current roots.
			restoreUserLinked(project, true);	
		} 
	 
	 /**
	  * Marks as dirty all the autolinked structure from the 'subFolderName' folder,
	  * which can be either "DVT Auto-Linked" or one of its subfolders.
	  */
		private boolean cleanAutoLinked(IProject project, String subFolderName) {

			try {

				IPath autoLinkedPathPrefix = Path.fromOSString("DVT Auto-Linked");
				if ( ! subFolderName.equals("DVT Auto-Linked")) {
					autoLinkedPathPrefix = autoLinkedPathPrefix.append(subFolderName);
				}
				IFolder directory = project.getFolder(autoLinkedPathPrefix);
				if (directory != null && directory.exists()) {
					
					IFile projectFile = project.getFile(".project");
					boolean readOnly = projectFile.getResourceAttributes().isReadOnly();
					
					if (!readOnly) {
						// the removal is done by the caller
						dirtyAutoLink(project, directory);
					}
				}

				return true;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);

				return false;
			}
		} 
		
		  /** 
			 * For a virtual container creates the file on disk and links it;
			 * otherwise returns the container's file.
			 */
			public IFile getFile(IContainer container, String fileName, IProgressMonitor monitor) throws CoreException {
				IFile result = null;
				if (container.isVirtual()) {
					final IPath containerPath = DVTFileUtils.getInstance().resolveAutoLinkPath(container);
					final IPath filePath = Path.fromOSString(translateAutoLinkedFileFullPath(
							DVTFileUtils.getInstance().makeUNCPath(containerPath.append(fileName)).toOSString()));
					try {
						final File file = filePath.toFile();
						if (!file.exists()) {
							file.createNewFile();
							result = ((IFolder) container).getFile(fileName);
							result.createLink(filePath, IResource.VIRTUAL, monitor);
							saveUserAutolinked(result.getProject(), filePath.makeAbsolute());
						}
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				} else {
					result = container.getFile(Path.fromOSString(fileName));
				}
				return result;
			} 
		  /**
		   * Appends the path as a new line. Duplicates are not removed here; restoreUserLinked
		   * drops them when it rewrites the list.
		   */
		  public void saveUserAutolinked(IProject project, IPath fullPath) throws CoreException {
				String userLinkPaths = getUnlimitedSizePersistentProperty(project, QN_USER_LINK_PATH);
				userLinkPaths = (userLinkPaths == null)?
				  fullPath.toOSString() + "\n" :
				  userLinkPaths + fullPath.toOSString() + "\n";
				setUnlimitedSizePersistentProperty(project, QN_USER_LINK_PATH, userLinkPaths);
			}
		  
		  /**
		   * Keeps only the user links that still resolve, or that are created again when create is
		   * set. The list is rewritten from a set, so order is lost and duplicates collapse.
		   */
		  public boolean restoreUserLinked(IProject project, boolean create) {
				try {
					String currUserLinkPaths = getUnlimitedSizePersistentProperty(project, QN_USER_LINK_PATH);
					Set<String> validUserLinkPaths = new HashSet<String>();
					if (currUserLinkPaths != null) {
						String userLinkPath;
						int endIndex = 0, startIndex = 0;
						while ((endIndex = currUserLinkPaths.indexOf('\n', startIndex)) != -1) {

							userLinkPath = currUserLinkPaths.substring(startIndex, endIndex);
							startIndex = endIndex + 1;
							IFile file = DVTFileUtils.getInstance().findProjectFile(project, userLinkPath);
							Map<String, AutoLinkRoot> roots = BuildConfigManager.getAutoLinkedRoots(project);
							// A path that is not found is tried again relative to its auto-link
							// root.
							if (file == null) {
									AutoLinkRoot foundRoot = DVTFileUtils.getInstance().autoLinkRootForFile(Path.fromOSString(userLinkPath), roots);
									IPath tailAutoLinkPath =  DVTFileUtils.getInstance().equalPathFromAutoLinkRoot(
											Path.fromOSString(userLinkPath),
											foundRoot
								);
								if (tailAutoLinkPath != null) {
										file = project.getFile(Path.fromOSString("DVT Auto-Linked").append(tailAutoLinkPath));
								}
							}
							if (file != null && file.exists() && file.getLocation() != null) {
								validateAutoLink(project, file);
								validUserLinkPaths.add(userLinkPath);
							} else if (create) {
								/*
								 * The last test is to supress proposing creation of
								 * missing autolinks to the user. Those autolinks will get
								 * restored if needed when they will be edited. This means
								 * that the original filtering editor input name might not
								 * be suggested to the user.
								 */
								if (file != null) {
									createAutoLink(project, Path.fromOSString(userLinkPath), roots, null, false);
									validUserLinkPaths.add(userLinkPath);
								}
							}
						}
						StringBuilder nextUserLinkPaths = new StringBuilder("");
						for (String validUserLinkPath : validUserLinkPaths) {
							nextUserLinkPaths.append(validUserLinkPath).append('\n');
						}
						setUnlimitedSizePersistentProperty(project, QN_USER_LINK_PATH, nextUserLinkPaths.toString());
					}					
					return true;
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);

					return false;
				}
			} 
		  /**
		   * Kept as a file in the project's working area and not as a persistent property, so
		   * there is no size limit. The name of the file is the key.
		   */
		  private void setUnlimitedSizePersistentProperty(IProject project, String qualifiedName, String content) {
				IPath workingLocation   = project.getWorkingLocation("auto_linked");
				DVTFileUtils.getInstance().writeStringToFile(workingLocation.append(qualifiedName).toFile(), content, false);
			} 
		  
		  private String getUnlimitedSizePersistentProperty(IProject project, String qualifiedName) {
				IPath workingLocation   = project.getWorkingLocation("auto_linked");
				return DVTFileUtils.getInstance().readFileContent(workingLocation.append(qualifiedName).toFile());
			} 
		  /**
		   * Resets the project's error bits, rebuilds the roots inside the cached-link operation,
		   * then clears and restores the links. The order matters: the environment variables have
		   * to be in the description before the roots are re-linked.
		   */
		  public void prepareFullBuildAutoLink(final IProject project) throws CoreException {
		 		fErrorsMap.put(project, 0);
		 		
		 		startWorkspaceOperation(project, true);
		 		try {
		 		IAutoLinkOperation op = new IAutoLinkOperation() {
					public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
						writeAutoLinkRootEnvVarsToProjectDescription(project);
						updateAutoLinkRoots(project, cachedLinksMap);
					}
				};
				modifyWorkspaceOperation(project, DVT_AUTO_LINK_CALLER_NAME, op, false);

				/*
				 * restore the links on the DVT Auto-Linked folder; will also update
				 * the project description file it necessary
				 */
		 		cleanAutoLinked(project, "DVT Auto-Linked");
		 		restoreUserLinked(project, false);
		 		} finally {
				// make the changes effective
		 		endWorkspaceOperation(project, false);
		 		}
		 	}
		  private final static String	AUTOLINK_ROOT_ENV_VAR_PREFIX = "AUTOLINK_ROOT_VAR-";
		  /**
		   * Writes the auto link root environment variables to the project description,
		   * removing the ones that are no longer defined.
		   */
		 private void writeAutoLinkRootEnvVarsToProjectDescription(IProject project) {
				if (!(project instanceof Project)) {
					return;
				}
				ProjectDescription projectDescription = ((Project) project).internalGetDescription();

				if (projectDescription == null) {
					return;
				}
				boolean changed = false;
				// get the data for the autolink root variables
				Map<String, String> rootsToEnvVarsMap = Collections.emptyMap();

				if (autolinkUsingLinksForProject(project)) {
					@SuppressWarnings("unchecked")
					List<Invocation> invocations = BuildConfigManager.getInvocations(project);
					if (!invocations.isEmpty()) {
						BuildConfigParser.InvocationState globalDirectivesInvocationState = invocations.get(0).getState();
						if (globalDirectivesInvocationState != null) { 
					           rootsToEnvVarsMap = globalDirectivesInvocationState.fDVTDefinedVarAutoLinkRootsMap;
						}  
					}
				}
				// remove the old variable descriptions from the project
				HashMap<String, VariableDescription> prevVariableDescriptions = projectDescription.getVariables();
				if (prevVariableDescriptions != null) {
					for ( Map.Entry<String, VariableDescription> varDescEntry : prevVariableDescriptions.entrySet() ) {
						String varDescName = varDescEntry.getKey();
						VariableDescription varDesc = varDescEntry.getValue();
						if ( ! varDescName.startsWith(AUTOLINK_ROOT_ENV_VAR_PREFIX) ) {
							// don't bother, only concerned with autolink var descriptions
							continue;
						}
						if (varDesc == null || varDesc.getName() == null) {
							continue;
						}
						// The part of the variable name after the prefix is the root key in the
						// map. For example, "AUTOLINK_ROOT_VAR-R1" is kept while "R1" stays
						// defined.
						if (rootsToEnvVarsMap.get(varDesc.getName().substring(AUTOLINK_ROOT_ENV_VAR_PREFIX.length())) != null) {
							// still needed, keep it
							continue;
						}
						// now we know for sure we need to remove this var. description
						changed |= projectDescription.setVariableDescription(varDescName, null);
					}
				} 
				// add to the project description the new autolink variable descriptions
				for (Map.Entry<String, String> variable : rootsToEnvVarsMap.entrySet()) {
					String variableDescName = AUTOLINK_ROOT_ENV_VAR_PREFIX + variable.getKey();
					VariableDescription newVarDesc = new VariableDescription(variableDescName, variable.getValue() );
					changed |= projectDescription.setVariableDescription(variableDescName, newVarDesc);
				}
				if (!changed) {
					return;
				}
				try {
					updateProjectDescription(project);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		 public interface IAutoLinkOperation {
				
				public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException;
		 }
		 
		 /**
		  * The operation always runs between getCachedLinks and putCachedLinks, so the link map is
		  * written back even when it fails. Non-Core throwables are only logged. The workspace
		  * operation, when started here, is always ended.
		  */
		 public void modifyWorkspaceOperation(final IProject project,
				String callerName, IAutoLinkOperation op, boolean workspaceOperation)
				throws CoreException {
			if (workspaceOperation) {
				startWorkspaceOperation(project, true);
			}
			try {
				Map<IPath, LinkDescription> cachedLinksMap = 
							getCachedLinks(project, callerName);
				try {
					op.run(cachedLinksMap);
				} catch (Throwable e) {
					if (e instanceof CoreException) {
						throw (CoreException) e;
					} else {
						DVTLogger.INSTANCE.logError(e);
					}
				} finally {
					putCachedLinks(project, false, callerName);
				}
			} finally {
				if (workspaceOperation) {
					endWorkspaceOperation(project, true);
				}
			}
		}
		 
		 /**
		  * Bit set of error kinds for each project, reset by prepareFullBuildAutoLink.
		  */
		 private Map<IProject, Integer> fErrorsMap = new ConcurrentHashMap<IProject, Integer>();
		 
		 public static final int ERROR_AUTOLINK_READ_ONLY = 1;
		 public static final int ERROR_AUTOLINK_ERROR     = 2;
		 
		 public final boolean hasError(IProject    project, int errorKind) {
				Integer savedError;
				try {
					savedError = fErrorsMap.get(project);
					if (savedError == null) {
						savedError = 0;
					}
					if ( (savedError & errorKind) != 0 ) {
						return true;
					}
					return false;
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					return false;
				}
		 }

		/**
		 * Sets the bit only once. Because of the check, addition behaves like a bitwise OR.
		 */
		public final void reportError (IProject    project, int error)  {
				try {
					Integer savedError = fErrorsMap.get(project);
					if (savedError == null) {
						savedError = 0;
					}
					if ( (savedError & error) == 0 ) {
						savedError = savedError + error;
						fErrorsMap.put(project, savedError);
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
		}
		
		public void reportAutoLinkErrors(final IProject    project) {
			Integer savedError = fErrorsMap.get(project);
			if (savedError == null) {
				savedError = 0;
			}
			// Read-only errors take priority in the message. Only one popup is shown, even when
			// both bits are set.
			if ( savedError != 0 ) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(
					   new Runnable() {
						   public void run() {
							   String projectName = project == null?"<null project>":project.getName(); 
							   if (hasError(project, ERROR_AUTOLINK_READ_ONLY)) {
								   Utils.popMessage(
										   2, 
										   "Cannot Update The DVT Auto-Linked",
										   "DVT was unable to update the " +
										   "DVT Auto-Linked"  +
										   " folder for project '" + projectName +
										   "' because project description file " +
										   "'.project' is read only."
											);
							   } else {
								   Utils.popMessage(
										   2, 
										   "Cannot Auto-link Resources",
										   "DVT was unable to auto-link resources for project '" + projectName + "' due to an unexpected error.\n" +
										   "Please consult the error log for further details."
											);
							   }
						   }
					   });
			}
		}
		
		/**
		 * Chooses the endOperation signature by Eclipse version; the monitor is not used from
		 * Eclipse 4.7 on. Failures are logged and not rethrown, so a failed end goes unnoticed by
		 * the caller.
		 */
		public void reflectionWorkspaceEndOperation(Workspace workspace, ISchedulingRule rule, boolean build,
				IProgressMonitor monitor) {
			try {
				// the endOperation signature depends on the Eclipse version
				if (EclipseUtils.isAtLeastEclipse47()) {
					Method endOperationM = workspace.getClass().getMethod("endOperation",
							new Class[] { ISchedulingRule.class, boolean.class });
					
					endOperationM.invoke(workspace, new Object[] { rule, build });
				} else {
					Method endOperationM = workspace.getClass().getMethod("endOperation",
							new Class[] { ISchedulingRule.class, boolean.class, IProgressMonitor.class });
					endOperationM.invoke(workspace, new Object[] { rule, build, monitor });					
				}
			} catch (NoSuchMethodException e) {
				DVTLogger.INSTANCE.logError(e);

			} catch (SecurityException e) {
				DVTLogger.INSTANCE.logError(e);
			} catch (IllegalAccessException e) {
				DVTLogger.INSTANCE.logError(e);
			} catch (IllegalArgumentException e) {
				DVTLogger.INSTANCE.logError(e);

			} catch (InvocationTargetException e) {
				DVTLogger.INSTANCE.logError(e);

			}
		}
		
		public void removeAutolink(final IProject project) throws CoreException {
			// start modifying project description
			IAutoLinkOperation op = new IAutoLinkOperation() {			
				public void run(Map<IPath, LinkDescription> cachedLinksMap)
						throws CoreException {
					DVTAutoLinkManager.getInstance().dirtyAutoLink(project, "DVT Auto-Linked");
					DVTAutoLinkManager.getInstance().removeDirtyAutoLink(project,
							"DVT Auto-Linked", cachedLinksMap);

				}
			};
			
			modifyWorkspaceOperation(project,  DVT_AUTO_LINK_CALLER_NAME, op, true);
			
		}
	
	/**
	 * Checks in the .project file whether the links section contains an entry
	 * for the DVT Auto-Linked folder.
	 */
	 public boolean projectDescriptionContainsAutolink(IProject project) {
		 boolean descriptionContainsAutoLinked = false;
			try {
				IPath projectFile = project.getFile(".project").getLocation();
				ProjectDescription diskDescription = new ProjectDescriptionReader(project).read(projectFile);
				HashMap<IPath, LinkDescription> links = diskDescription.getLinks();
				
				if (links != null && links.get(Path.fromOSString("DVT Auto-Linked")) != null )  {
					descriptionContainsAutoLinked = true;
				}
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			return descriptionContainsAutoLinked;
		}
}
