/*
 * Chooses the directory where a project's model database is read or written. Precompiled database
 * modes go to their own locations. Otherwise the user location
 * <dbLocation>/dvt_db/<project>/<active config prefix> is preferred over the default location. A
 * ".lock" file in the user location holds the path of the workspace lock of the instance that
 * claimed it; a location claimed by another running instance makes the code fall back to the
 * default. Writing claims the location and removes the default snapshot. A separate method
 * schedules include auto-filter reapplication as a background job.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.resourcefilters.autofilters.ReapplyIncludeAutoFiltersJob;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Manages build config files for every project
 */
public class BuildConfigManager extends BuildConfigManagerCommon {

	public static String getModelPersistenceLocation(IProject project, String subpathToFile, boolean read, PersistenceModeWrapper persistenceMode) {
		if (project == null) {
			return null;
		}

		// The library name prefixes the subpath before any branch uses it. Example: library "uvm"
		// with subpath "model" gives "uvm/model" (platform separator), and an empty subpath gives
		// "uvm". subpathToFile must be non-null here.
		if (persistenceMode != null && persistenceMode.libraryName != null) {
			if (subpathToFile.isEmpty()) {
				subpathToFile = persistenceMode.libraryName;
			} else {
				subpathToFile = persistenceMode.libraryName + File.separator + subpathToFile;
			}
		}

		// Precompiled modes return at once and skip the lock checks and the default location.
		if (persistenceMode != null && persistenceMode.persistenceMode == PersistenceMode.PRECOMPILED_DB_LOAD) {
			return getPrecompiledDbLoadPersistenceLocation(project, persistenceMode.invocation, subpathToFile);
		} else if (persistenceMode != null && persistenceMode.persistenceMode == PersistenceMode.PRECOMPILED_DB_SAVE) {
			return getPrecompiledDbSavePersistenceLocation(project, subpathToFile);
		}

		File defaultLocation = getDefaultModelPersistenceFile(project);
		if (defaultLocation == null) {
			return null;
		}

		// Without active compacted build config info there is no config prefix, so the default
		// location is used.
		if (getActiveBuildConfigCompactedCachedInfo(project) == null) {
			return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
		}

		String activeBuildConfigPrefix = getActiveBuildConfigPrefix(project);

		String dbLocation = getDbLocation(project);
		if (dbLocation == null || dbLocation.isEmpty()) {
			return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
		}

		// Example: dbLocation "/data", project "p" and prefix "cfg" give "/data/dvt_db/p/cfg".
		File userLocation = new Path(dbLocation).append("dvt_db").append(project.getName()).append(activeBuildConfigPrefix).toFile();

		IPath workspaceLocation = Utils.getWorkspaceLocation();
		if (workspaceLocation == null) {
			return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
		}

		File f = null;
		// This instance is identified by the path of its own workspace lock file; that string is
		// what gets written into the database .lock.
		String myLockFile = workspaceLocation.append(".metadata/.lock").toOSString();

		if ((new File(userLocation, ".lock")).exists()) {
			String lockFile = DVTFileUtils.getInstance().readFileContent(new File(userLocation, ".lock")).trim();

			// Falls back only when the lock names another instance whose lock file still exists.
			// An empty lock, this instance's own lock, or a lock whose file is gone lets the user
			// location be used.
			if (lockFile.length() != 0 && !lockFile.equals(myLockFile)) {
				if ((new File(lockFile)).exists()) {
					DVTLogger.INSTANCE.logInfo(
							"DVT database location '" + userLocation.getAbsolutePath() + "' is locked by another DVT instance: '" + lockFile + "'. Falling back to default location: '"
									+ defaultLocation.getAbsolutePath() + "'");
					return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
				}
			}
		}

		// reading the library model
		if (read) {
			// A read-only user location is still used for reading, unless a snapshot also exists
			// in the default location.
			if (!userLocation.exists()) {
				DVTLogger.INSTANCE
						.logInfo("[READ] DVT database location '" + userLocation.getAbsolutePath() + "' does not exist. Falling back to default location: '" + defaultLocation.getAbsolutePath() + "'");
				return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
			} else if (!userLocation.canWrite() && new File(defaultLocation, subpathToFile).exists()) {
				DVTLogger.INSTANCE.logInfo("[READ] DVT database location '" + userLocation.getAbsolutePath()
						+ "' is read only, and there is a snapshot saved in the default location. Falling back to default location: '" + defaultLocation.getAbsolutePath() + "'");
				return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
			} else {
				return postProcessModelPersistenceLocation(subpathToFile, userLocation);
			}
		}
		// writing the library model
		else {
			if (!userLocation.exists()) {
				// The result of mkdirs is not checked here; the next condition checks existence,
				// directory type and writability instead.
				userLocation.mkdirs();
			}

			if (!userLocation.exists() || !userLocation.isDirectory() || !userLocation.canWrite()) {
				DVTLogger.INSTANCE.logInfo(
						"Could not write DVT database in '" + userLocation.getAbsolutePath() + "'. Falling back to default location: '" + defaultLocation.getAbsolutePath() + "'");
				return postProcessModelPersistenceLocation(subpathToFile, defaultLocation);
			} else {
				// Claims the location for this instance so that other instances fall back to their
				// defaults.
				DVTFileUtils.getInstance().writeStringToFile(new File(userLocation, ".lock"), myLockFile, false);

				// delete snapshot from the default location
				f = new File(defaultLocation, subpathToFile);
				// Removing the default copy keeps the read path from preferring a stale snapshot
				// when the user location later turns read-only.
				if (f.exists()) {
					Utils.deleteFileRecursively(f);
				}

				return postProcessModelPersistenceLocation(subpathToFile, userLocation);
			}
		}
	}

	public static void updateActiveBuildConfigFileMappings(List<Invocation> invocations) {
	}

	/**
	 * Reapplies the include auto filters for the given project in a background
	 * job
	 */
	public static void reapplyIncludeAutoFilters(IProject project, BuildConfigParseMode parseMode) {

		ReapplyIncludeAutoFiltersJob job = new ReapplyIncludeAutoFiltersJob(project, parseMode);
		// Marks the job as system-initiated, so Eclipse runs it without a user progress dialog.
		job.setUser(false);
		job.schedule();

	}
}
