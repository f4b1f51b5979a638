package ro.evvono.dvt.ui.search;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Helper class to check if a given {@link ParserPath} is synchronized.
 * This class is used to allow each file to be synchronized only once, it uses
 * a cache.
 * 
 */
public class FileSynchedAndAvailableManager {

	/**
	 * Caches are never cleared, so a path's verdict is fixed for the manager's lifetime.
	 */
	private Set<ParserPath> synchedFilesCache;
	private Set<ParserPath> unsynchedFilesCache;

	/**
	 * Null or empty means every path passes the subset check.
	 */
	private Set<ParserPath> filesToSearchIn;
	private IProgressMonitor monitor;

	private boolean syncOnDemand;

	/**
	 * Constructs a manager
	 * 
	 * @param filesToSearchIn
	 *            the set of parserPaths that will be requested; when empty or null, any file is accepted.
	 * @param monitor
	 * @param syncOnDemand
	 *            if the file should be tried to be synchronized or just checked if is synchronized. See
	 *            {@link IFile#isSynchronized(int)}
	 */
	public FileSynchedAndAvailableManager(Set<ParserPath> filesToSearchIn, IProgressMonitor monitor, boolean syncOnDemand) {
		this.filesToSearchIn = filesToSearchIn;
		this.monitor = monitor;

		synchedFilesCache = new HashSet<ParserPath>();
		unsynchedFilesCache = new HashSet<ParserPath>();

		this.syncOnDemand = syncOnDemand;
	}

	/**
	 * Defaults to syncing on demand.
	 */
	public FileSynchedAndAvailableManager(Set<ParserPath> filesToSearchIn, IProgressMonitor monitor) {
		this(filesToSearchIn, monitor, true);
	}

	/**
	 * Checks if the file this parserPath points to is a valid file/location for a project
	 * 
	 * @param parserPath
	 * @param project
	 * @return true if the file can be found and is synchronized with the current project, false otherwise
	 */
	public boolean isSynchedFile(ParserPath parserPath, IProject project) {
		// Null input is rejected before any cache or workspace lookup and is never cached.
		if (parserPath == null || project == null) {
			return false;
		}

		// Only if this is subset of all if we have to search only into some files.
		if (filesToSearchIn != null && !filesToSearchIn.isEmpty()) {
			if (!filesToSearchIn.contains(parserPath)) {
				return false;
			}
		}

		// don't check more files than needed
		if (synchedFilesCache.contains(parserPath)) {
			return true;
		} else if (unsynchedFilesCache.contains(parserPath)) {
			return false;
		}

		// A path whose file is not found in the project is not cached, so it is looked up again on
		// every call.
		IFile lastCheckedFile = null;
		try {
			lastCheckedFile = DVTFileUtils.getInstance().findProjectFile(project, parserPath.path);
			if (lastCheckedFile == null) {
				return false;
			}
			// With sync on demand the user may be asked to accept the sync; otherwise only the
			// current state is read and nothing is refreshed.
			if (syncOnDemand) {
				// if the file is not synchronized try to synchronize it and search
				if (!DVTFileUtils.getInstance().ensureFileInSyncWithUserAccept(lastCheckedFile, monitor)) {
					unsynchedFilesCache.add(parserPath);
					return false;
				}
			} else {
				// if the file is not synchronized, it is not taken in consideration
				if (!lastCheckedFile.isSynchronized(IResource.DEPTH_ZERO)) {
					unsynchedFilesCache.add(parserPath);
					return false;
				}
			}
		} catch (CoreException e) {
			// A CoreException is logged and yields false without caching, so the next call
			// retries.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		
		// Reached only when the file exists and is or became synchronized.
		synchedFilesCache.add(parserPath);
		// returns true if found, and is synchronized or can be synchronized
		return true;
	}

	/**
	 * @return the unsynched files encountered so far, from the beginning.
	 */
	public Set<ParserPath> getUnsynchedFiles() {
		// Returns the live cache, so later checks keep adding to the set the caller holds.
		return unsynchedFilesCache;
	}

}
