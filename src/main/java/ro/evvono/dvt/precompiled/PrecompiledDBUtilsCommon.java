package ro.evvono.dvt.precompiled;

import antlr.Token;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.MissingPrecompileCmdDialog;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MD5InputStream;

/**
 * Shared utilities for handling precompiled databases, see
 * {@link PrecompiledDBUtils}.
 */
public abstract class PrecompiledDBUtilsCommon {

	/**
	 * Simple enum to mark precompiled files as automatically or manually precompiled.
	 */
	private enum PrecompiledFileStatus {
		REGULAR, // Regular file
		PRECOMPILED_MANUAL,	// Manually precompiled file
		PRECOMPILED_AUTO // Automatically precompiled file
	}

	/* EXCEPTION UI MESSAGES */

	public static final String PRECOMPILED_FILES_WILL_BE_DELETED = "The existing precompiled database will be deleted.";
	public static final String PRECOMPILED_FILES_ARE_CORRUPTED_DIALOG_TITLE = "Precompiled database is corrupted";
	public static final String PRECOMPILED_FILES_ARE_CORRUPTED_DIALOG_MESSAGE = "Unable to load the precompiled database because it is corrupted.\n" +
			"Do you want to rebuild the precompiled database?\n\n" + PRECOMPILED_FILES_WILL_BE_DELETED;
	public static final String LOAD_DATABASE_FAIL_DIALOG_TITLE = "Precompiled databases cannot be loaded";
	public static final String PRECOMPILED_LOAD_FAILED_DIALOG_MESSAGE = "Unable to load precompiled databases for this project.\n" +
			"It is recommended to rebuild the precompiled databases.";
	public static final String PRECOMPILED_DATABASE_LOAD_FAILED_MESSAGE = "Precompiled databases could not be loaded.";
	public static final String DIR_NOT_FOUND_REASON_MESSAGE = "Missing precompiled database directory.";
	public static final String DVT_VERSION_DIR_NOT_FOUND_REASON_MESSAGE = "Precompiled directory does not contain the " +
			"database for the current DVT version (" + DVTPlugin.getDefault().getVersion() + ").";
	public static final String FILES_ARE_CORRUPTED_REASON_MESSAGE = "Precompiled database is corrupted.";
	public static final Map<IntegrityStateEnum, String> FAIL_ERROR_MESSAGE_BY_REASON = new EnumMap<>(IntegrityStateEnum.class);

	public static final String FAILED_SECOND_TIME_MESSAGE = "Precompiled databases could not be regenerated. " +
			"Check the build configuration.";
	public static final String BUILD_CMD_SEQUENTIAL_JOBS = "The rebuild jobs will run sequentially. To enable parallel execution, " +
			"you can specify the number of maximum parallel rebuild jobs using the +" + IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS.toString() +
			" directive.";
	public static final String BUILD_CMD_MULTIPLE_JOBS = "{0} rebuild jobs will be run in parallel.\n" +
			"You can change the number of maximum parallel rebuild jobs by using the +" + IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS.toString() +
			" directive.";

	/* CONFIG CONSTANTS */
	private static final String PRECOMPILED_DIRECTORY_FAILED_TO_CREATE =
			"Precompiled directory failed to create.";
	public static final String PRECOMPILED_MD5_CHECK_FILE = "md5_check_sums";
	private static final List<String> PRECOMPILED_FILES = Arrays.asList(
			"vlog_dirty",
			"vlog_index",
			"vlog_rfdm",
			"vlog_rfdm_comp_files",
			"save_config.yml"
	);
	public static final String PRECOMPILED_INVOCATION_SUFFIX = "__dvt_inv_";
	/**
	 * The name of the library in which the UVM library is saved.
	 */
	public static final String PRECOMPILED_UVM_LIBRARY_NAME = "dvt_uvm_library";
	/**
	 * Placeholder name used to mark that all libraries saved in the
	 * {@link PrecompiledDBUtilsCommon#PRECOMPILED_XILINX_ALTERA_LIBRARIES_DIR} are available.
	 */
	public static final String PRECOMPILED_ALL_LIBRARIES_PLACEHOLDER = "dvt_all_libraries_placeholder";
	/**
	 * The name of the directory where the Xilinx/Altera libraries are saved.
	 */
	public static final String PRECOMPILED_XILINX_ALTERA_LIBRARIES_DIR = "precompiled_libraries";

	/*** UVM RE CONFIG CONSTANTS ***/
	public static final String FAIL_TITLE_PRECOMPILATION_UVMRE = "UVM Runtime Elaboration Issue";
	public static final String FAIL_BODY_PRECOMPILATION_UVMRE = "Cannot perform UVM Runtime Elaboration on projects containing precompiled databases. " +
			"Build without precompilation when performing UVM Runtime Elaboration.";

	/*** DEBUG ON PRECOMPILED DB CONSTANTS ***/
	public static final String FAIL_TITLE_PRECOMPILATION_DEBUG = "Debug Issue";
	public static final String FAIL_BODY_PRECOMPILATION_DEBUG = "Cannot perform Debug on projects containing precompiled databases. " +
			"Build without precompilation when performing Debug.";

	/*** PRECOMPILE INFINITE LOOP FLOATING NOTIFICATION CONSTANTS ***/
	public static final String INFINITE_LOOP_FLOATING_NOTIFICATION = "Unable to precompile the following libraries so they were fully built: ";
	public static final String INFINITE_LOOP_INVOCATION_WARNING = "Invocation was fully built because it could not be precompiled.";

	/*** PRECOMPILE MESSAGES TO CONSOLE ***/
	public static final String BUILD_PRECOMPILED_DATABASE_START = "---------------------------------- Build Precompiled Database Start ----------------------------------";
	public static final String BUILD_PRECOMPILED_DATABASE_END = "----------------------------------- Build Precompiled Database End -----------------------------------";

	/*** OTHER CONSTANTS ***/
	public static final String UNDEFINED_MACRO = "DVT_UNDEFINED_MACRO";
	public static final String XILINX_ISE = "XILINX_ISE_HOME";
	public static final String XILINX_VIVADO = "XILINX_VIVADO_HOME";
	public static final String ALTERA = "ALTERA_HOME";

	/* CACHES */

	/**
	 * Cache that holds information about which of the project's file are precompiled,
	 * as a map between the project and a map between parser path of the precompiled
	 * file and a boolean indicating whether automatic precompilation was used.
	 */
	private static final Map<IProject, Map<String, Boolean>> precompiledFilesCache = new HashMap<>();
	/**
	 * Cache that holds information about <code>+dvt_precompiled_src_map</code> for each project,
	 * as a map between the project and the directive's map.
	 */
	private static final Map<IProject, Map<String, String>> precompiledSrcMapCache = new HashMap<>();

	/* BUILD FLAGS */

	/**
	 * Boolean flag that is set when a build is triggered automatically. Used
	 * to decide if a notification should be presented in the event of an
	 * infinite loop.
	 */
	private static boolean wasBuildTriggeredAutomatically = false;

	/**
	 * Boolean flag that is set if manual precompiled database load failed
	 * in last build. If set and the load isn't successful also in this
	 * build, the user will be informed that the databases couldn't be
	 * regenerated.
	 */
	private static boolean manualLoadFailedInLastBuild = false;

	/**
	 * Clears the file where the md5 checksums are stored.
	 *
	 * @param project
	 *            The current {@link IProject}.
	 * @param persistenceMode
	 *            The modelMode on which the persistence is being executed.
	 * @throws IOException
	 *             If there any problems when deleting the content of the md5
	 *             file.
	 */
	public static void clearMD5CheckFile(IProject project, BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) throws IOException {
		String filePath = BuildConfigManager.getModelPersistenceLocation(project, PRECOMPILED_MD5_CHECK_FILE, false, persistenceMode);
		if (filePath == null) {
			return;
		}
		FileWriter fw;
		fw = new FileWriter(filePath, false);
		fw.close();
	}

	/**
	 * Appends the name and the md5 hash of the file with the given filename
	 * to the md5 file.
	 *
	 * @param project
	 *            The current {@link IProject}.
	 * @param fileName
	 *            The name of the file whose md5 must be logged.
	 * @param persistenceMode
	 *            Current modelMode used for model persistence.
	 */
	public static void logMD5(IProject project, String fileName, BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) {
		String filePath = BuildConfigManager.getModelPersistenceLocation(project, PRECOMPILED_MD5_CHECK_FILE, false, persistenceMode);
		if (filePath == null) {
			return;
		}
		String propertiesFileLocation = BuildConfigManager.getModelPersistenceLocation(project, fileName, false, persistenceMode);
		if (propertiesFileLocation == null) {
			return;
		}
		String fileMD5 = DVTFileUtils.getInstance().getFileMd5(propertiesFileLocation);
		DVTFileUtils.getInstance().writeStringToFile(
			new File(filePath),
			fileName + " " + fileMD5 + "\n", true);
	}

	/**
	 * Checks if the specified precompiled database directory has the correct integrity:
	 * it should contain the precompiled files corresponding to the {@link PrecompiledDBUtilsCommon#PRECOMPILED_FILES},
	 * unless it only contains the UVM library (which is checked separately):
	 * all files in <code>PRECOMPILED_FILES</code> from the library's directory must have
	 * the same md5 hash as that found in the md5 file saved when precompiling the database.
	 *
	 * @param precompiledDbLocation The precompiled database location.
	 * @return The integrity state of the precompiled database. If the state is different than all good,
	 * 			an error occurred.
	 * @throws PersistenceBase.PrecompiledDbLoadFailException If CheckIntegrity state didn't manage to run.
	 */
	public static IntegrityStateEnum checkPrecompiledDBIntegrity(String precompiledDbLocation)
			throws PersistenceBase.PrecompiledDbLoadFailException {

		if (precompiledDbLocation == null) {
			return IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND;
		}

		File precompiledDbPath = new File(precompiledDbLocation);
		// A location ending in the plugin version is a per-version subdirectory; a missing parent
		// means the whole precompiled directory is absent, otherwise only the version directory
		// is.
		if (precompiledDbLocation.endsWith(DVTPlugin.getDefault().getVersion())
				&& !precompiledDbPath.getParentFile().isDirectory()) {
			return IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND;
		}

		if (!precompiledDbPath.isDirectory()) {
			return IntegrityStateEnum.VERSION_DIRECTORY_NOT_FOUND;
		}

		Map<String, File> files = new HashMap<>();

		try (Stream<Path> s = Files.list(Paths.get(precompiledDbLocation))) {
			// Create a dictionary of name_file: file
			s.forEach(path -> files.put(path.getFileName().toString(), path.toFile()));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return IntegrityStateEnum.CORRUPTED_FILES;
		}

		// A UVM library subdirectory is checked recursively with the same rules; any failure there
		// marks the whole database as corrupted, whatever the state of the other files.
		if (files.containsKey(PRECOMPILED_UVM_LIBRARY_NAME)) {
			// The UVM library must pass an integrity check, otherwise the whole
			// database is considered corrupted.
			IntegrityStateEnum uvmLibIntegrity =
					checkPrecompiledDBIntegrity(Paths.get(precompiledDbLocation, PRECOMPILED_UVM_LIBRARY_NAME).toString());
			if (uvmLibIntegrity != IntegrityStateEnum.ALL_GOOD) {
				return IntegrityStateEnum.CORRUPTED_FILES;
			}

			// If the precompiled database directory only contains the uvm library, then it is
			// considered valid.
			if (files.size() == 1) {
				return IntegrityStateEnum.ALL_GOOD;
			}

			// If the it is not only the UVM library, then this directory should be checked
			// against the md5 hashes of the precompiled files for that library.
			// Continue execution
		}

		if (!files.containsKey(PRECOMPILED_MD5_CHECK_FILE)) {
			return IntegrityStateEnum.CORRUPTED_FILES;
		}

		Map<String, String> md5 = new HashMap<>();

		try (BufferedReader br = new BufferedReader(new FileReader(files.get(PRECOMPILED_MD5_CHECK_FILE)))){
			// Create a dictionary of name_precompiled_file: md5_hash
			br.lines().forEach(line -> {
				// Each line of the md5 file is "name hash", as written by logMD5. A name
				// containing a space would be split at that space. A line without a space makes
				// lineContent[1] throw ArrayIndexOutOfBoundsException, which the IOException
				// handler does not catch.
				String[] lineContent = line.split(" ");
				md5.put(lineContent[0], lineContent[1]);
			});
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return IntegrityStateEnum.CORRUPTED_FILES;
		}

		File file;
		String knownMD5;
		// Every name in PRECOMPILED_FILES must exist on disk, have a recorded hash, and match that
		// hash. Extra files or extra md5 entries are ignored.
		for (String toCheckFile: PRECOMPILED_FILES) {
			file = files.get(toCheckFile);
			knownMD5 = md5.get(toCheckFile);
			if (file == null || knownMD5 == null) {
				return IntegrityStateEnum.CORRUPTED_FILES;
			}
			if (!knownMD5.equals(DVTFileUtils.getInstance().getFileMd5(file.getPath()))) {
				return IntegrityStateEnum.CORRUPTED_FILES;
			}
		}

		// If the md5 check reaches this point, then all the files have matched the database md5
		// and it can be used
		return IntegrityStateEnum.ALL_GOOD;
	}

	/**
	 * Auxiliary method for the precompilation of libraries, used to forward the actual precompilation to
	 * <code>PersistenceBase</code>.
	 *
	 * @param project Project to precompile libraries.
	 * @param title Title of the dialog used for notifying the engineer about the failing precompilation.
	 * @param message Message of the dialog used for notifying the engineer about the failing precompilation.
	 * @param persistenceModeWrapper Field used by <code>PersistenceBase</code> to choose design unit to precompile.
	 * @param invocations Invocations used for precompilation.
	 * @param monitor IProgressMonitor
	 *
	 * @return The rebuild results mapped by invocation number, or null if some invocations have no build command.
	 */
	protected static Map<Integer, Boolean> regeneratePrecompiledLibrariesInternal(IProject project,
																					String title,
																					String message,
																					BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper,
																					List<Invocation> invocations,
																					IProgressMonitor monitor) {
		// The flag is set before anything else. It is cleared only once a later integrity check
		// passes, or once the missing-build-command path has been reported, so a second failed
		// load can be detected.
		PrecompiledDBUtils.setManualLoadFailedInLastBuild(true);

		// filled concurrently by the rebuild jobs
		Map<Integer, Boolean> rebuildSuccess = Collections.synchronizedMap(new HashMap<>());
		if (persistenceModeWrapper == null) {
			// this is the case when we recompile dirty/corrupted libraries of the given invocations

			List<Invocation> invocationsWithoutBuildCmds = getFailedLoadInvocationsWithoutBuildCmd(project, invocations);

			// the logic must be interrupted if there are available invocation without build cmds
			if(!invocationsWithoutBuildCmds.isEmpty()) {
				reportErrorsOnFailedLoadInvocationsWithoutBuildCmd(project, invocationsWithoutBuildCmds);
				return null;
			}

			// run the rebuild jobs in parallel
			int maxJobs = BuildConfigManager.getPrecompiledDbBuildCmdMaxJobs(project);
			ExecutorService executor = initExecutorService(maxJobs);
			for(Invocation invocation: invocations) {
				executor.execute(() -> rebuildSuccess.put(invocation.getState().invocationNumber,
						PersistenceBase.precompileDb(project, invocation, monitor, false)));
			}
			// Blocks until every rebuild job has finished, so the returned map is complete.
			shutdownExecutorService(executor);
			return rebuildSuccess;
		} else {
			if (persistenceModeWrapper.libraryName == null) {
				// precompile the database of the wrapper's invocation
				rebuildSuccess.put(persistenceModeWrapper.invocation.getState().invocationNumber,
						PersistenceBase.precompileDb(project, persistenceModeWrapper.invocation, monitor, true));
			} else {
				// a library name is given: delete the precompiled database directory
				persistenceModeWrapper.libraryName = null;
				deletePrecompiledDatabaseDirectory(project, persistenceModeWrapper);
			}
		}

		// In the library-name branch nothing is rebuilt, so an empty map is returned.
		return rebuildSuccess;
	}

	/**
	 * Checks if parser path represent a precompiled file that was manually precompiled.
	 *
	 * @param parserPath Searched parser path.
	 * @return True if parser path represent a precompiled file, false otherwise.
	 */
	public static boolean isManualPrecompiledFile(IProject project, ParserPath parserPath) {
		if (isPrecompiledFileInternal(project, parserPath.path) == PrecompiledFileStatus.PRECOMPILED_MANUAL) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if parser path represents a file that was automatically precompiled.
	 *
	 * @param parserPath Searched parser path.
	 * @return True if parser path represents a precompiled file, false otherwise.
	 */
	public static boolean isAutoPrecompiledFile(IProject project, ParserPath parserPath) {
		if (isPrecompiledFileInternal(project, parserPath.path) == PrecompiledFileStatus.PRECOMPILED_AUTO) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if parser path represents a file that was either manually or automatically
	 * precompiled.
	 *
	 * @param parserPath Searched parser path.
	 * @return True if parser path represents a precompiled file, false otherwise.
	 */
	public static boolean isPrecompiledFile(IProject project, ParserPath parserPath) {
		return isPrecompiledFile(project, parserPath.path);
	}

	/**
	 * Checks if parser path represents a file that was either manually or automatically
	 * precompiled.
	 *
	 * @param parserPath Path of the searched parser path.
	 * @return True if parser path represents a precompiled file, false otherwise.
	 */
	public static boolean isPrecompiledFile(IProject project, String parserPath) {
		if (isPrecompiledFileInternal(project, parserPath) != PrecompiledFileStatus.REGULAR) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the given parser paths are all precompiled.
	 *
	 * @param project The VLOG project in which all the files are declared.
	 * @param parserPaths The parser paths to be checked.
	 * @return True if all the parser paths are precompiled, false otherwise.
	 */
	public static boolean isPrecompiledAllFiles(IProject project, Set<String> parserPaths) {
		Map<String, Boolean> precompiledParserPaths = precompiledFilesCache.get(project);
		if (precompiledParserPaths == null) {
			return false;
		}
		// True only if the two key sets are equal. Precompiled entries that are not in parserPaths
		// also make this false, and an empty parserPaths matches only an empty cached map.
		return parserPaths.equals(precompiledParserPaths.keySet());
	}

	/**
	 * Checks if parser path represents a file that was either manually or automatically precompiled.
	 *
	 * @param parserPath Searched parser path.
	 * @return Value of the {@link PrecompiledFileStatus}.
	 */
	private static PrecompiledFileStatus isPrecompiledFileInternal(IProject project, String parserPath) {
		Map<String, Boolean> precompiledParserPaths = precompiledFilesCache.get(project);
		if (precompiledParserPaths == null) {
			return PrecompiledFileStatus.REGULAR;
		}
		// The cached value is true for auto and false for manual; an absent entry means a regular
		// file.
		Boolean precompiledFileStatus = precompiledParserPaths.get(parserPath);
		if (precompiledFileStatus == null) {
			return PrecompiledFileStatus.REGULAR;
		}
		if (precompiledFileStatus) {
			return PrecompiledFileStatus.PRECOMPILED_AUTO;
		}
		return PrecompiledFileStatus.PRECOMPILED_MANUAL;
	}

	/**
	 * Adds a precompiled file to the precompiled files cache.
	 *
	 * @param parserPath Parser path of the precompiled file.
	 * @param isAuto Value of the {@link PrecompiledFileStatus} for the precompiled file.
	 */
	public static void addToPrecompiledFilesCache(IProject project, String parserPath, boolean isAuto) {
		Map<String, Boolean> precompiledParserPaths = precompiledFilesCache.get(project);
		// A new map is created lazily and stored back below, so the first add for a project
		// registers it in the cache.
		if (precompiledParserPaths == null) {
			precompiledParserPaths = new HashMap<>();
		}
		Boolean previousPrecompiledFileStatus = precompiledParserPaths.get(parserPath);
		if (previousPrecompiledFileStatus == null) {
			precompiledParserPaths.put(parserPath, isAuto);
		} else if (previousPrecompiledFileStatus && !isAuto) {
			precompiledParserPaths.put(parserPath, false);
		}
		precompiledFilesCache.put(project, precompiledParserPaths);
	}

	/**
	 * Removes a precompiled file from the precompiled files cache, if it exists.
	 *
	 * @param parserPath Parser path of the precompiled file that will be removed.
	 */
	public static void removeFromPrecompiledFilesCache(IProject project, String parserPath) {
		Map<String, Boolean> precompiledParserPaths = precompiledFilesCache.get(project);
		if (precompiledParserPaths == null) {
			return;
		}
		precompiledParserPaths.remove(parserPath);
	}

	/**
	 * Clear the precompiled files cache for the given project.
	 * @param project Precompiled files cache will be cleared for this project.
	 */
	public static void clearPrecompiledFilesCache(IProject project) {
		precompiledFilesCache.remove(project);
	}

	/**
	 * Verify if the precompiled directory exists. If it doesn't, create it.
	 *
	 * @throws PersistenceBase.PrecompiledDirectoryFailedToCreateException
	 *             if the directory fails to create for any reason.
	 */
	public static void createPrecompiledDbDirectory(int kind, IProject project) throws PersistenceBase.PrecompiledDirectoryFailedToCreateException {
		// The directory is created only on a full build in save mode; any other kind of build
		// leaves the disk untouched.
		if (kind == IncrementalProjectBuilder.FULL_BUILD && BuildConfigManager.isPrecompiledDbSaveMode(project)) {
			String precompiledDbPath = BuildConfigManagerCommon.getPrecompiledDbSaveLocation(project);
			if(precompiledDbPath == null) {
				return;
			}

			String fullPathOfPrecompiledDbDirectory = precompiledDbPath;
			// Relative save locations are resolved against the project location.
			if(!Paths.get(precompiledDbPath).isAbsolute()) {
				fullPathOfPrecompiledDbDirectory = project
						.getLocation()
						.append(precompiledDbPath)
						.toOSString();
			}

			File precompiledDbDirectory = new File(fullPathOfPrecompiledDbDirectory);

			if (precompiledDbDirectory.isDirectory()) {
				return;
			}

			// mkdirs also creates any missing parents. Its failure is reported on the build
			// console before the exception aborts the build.
			if (!precompiledDbDirectory.mkdirs()) {
				DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
				String message = MessageFormat.format(DVTBuildCancelManager.CANCEL_MESSAGE_PATTERN,
						"Failed to create directory for: +dvt_precompiled_db_save+" + precompiledDbPath);
				console.print(message);
				throw new PersistenceBase.PrecompiledDirectoryFailedToCreateException(PRECOMPILED_DIRECTORY_FAILED_TO_CREATE);
			}
		}
	}

	public static void clearPrecompiledDBDirectory(String precompiledDbLocation) {
		Path path = Paths.get(precompiledDbLocation);
		if(!path.toFile().exists()) {
			return;
		}

		try {
			DVTFileUtils.getInstance().removeRecursive(path, false);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Discovers precompiled libraries, saved inside a directory, based on the existing
	 * directories.
	 *
	 * @param precompiledDbPath The directory containing all precompiled libraries.
	 * @return A map between the precompiled library names and their locations.
	 */
	public static Map<String, String> discoverPrecompiledLibraries(Path precompiledDbPath) {
		Map<String, String> precompiledLibraries = new HashMap<>();

		try (Stream<Path> pathStream = Files.list(precompiledDbPath)) {
			pathStream.forEach(p -> {
				// Only direct subdirectories are listed, each under its file name. The map is
				// empty if listing fails or if the path is missing.
				if (!p.toFile().isDirectory() || p.equals(precompiledDbPath)) {
					return;
				}

				precompiledLibraries.put(p.getFileName().toString(), p.toString());
			});
		} catch (Exception ignored) {
			/* not important*/
		}

		return precompiledLibraries;
	}

	/**
	 * For IUS tools, the generic work library named <code>worklib</code> is
	 * renamed to <code>work</code>.
	 *
	 * @param libraryName The name of the library to be adjusted.
	 * @param toolCompat The tool that is being used.
	 * @return The adjusted name.
	 */
	public static String adjustLibraryName(String libraryName, IBuildConfigParserConstants.ToolCompat toolCompat) {
		// Example: "worklib" becomes "work" for IUS tools; every other name, and every other tool,
		// is returned unchanged.
		return IBuildConfigParserConstants.IUS_TOOLS.contains(toolCompat) && "worklib".equals(libraryName) ?
				"work" : libraryName;
	}

	/**
	 * Returns whether the project may contain precompiled libraries, based on
	 * build configuration files that it contains.
	 *
	 * @param project The project on which it is checked for possible presence
	 *                of precompiled databases.
	 * @return whether the project may contains precompiled databases.
	 */
	public static boolean containsPrecompiledInvocation(IProject project) {

		if (BuildConfigManager.getPrecompiledDbMode(project) != BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE
				|| BuildConfigManager.projectHasPrecompiledLoadInvocation(project)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a fixed thread pool used for running jobs. The number of threads used is
	 * calculated dynamically.
	 *
	 * @param project Used for calculating number of maximal threads used by the executor pool.
	 * @return The executor pool used for running jobs.
	 */
	public static final ExecutorService initExecutorService(IProject project) {
		Integer maxNofThreads = BuildConfigManager.getMaxNofThreads(project);
		return initExecutorService(maxNofThreads);
	}

	/**
	 * Returns a fixed thread pool used for running jobs.
	 *
	 * @param maxNofThreads Number of threads that can be used by the executor pool.
	 * @return The executor pool used for running jobs.
	 */
	public static final ExecutorService initExecutorService(Integer maxNofThreads) {
		if (DVTLogger.INSTANCE.isDebugMode()) {
			TestHelper.out.println("Max nof threads = " + maxNofThreads);
		}

		// Null, zero or negative values fall back to a single thread, so the pool is never created
		// with an illegal size.
		if (maxNofThreads == null || maxNofThreads < 1) {
			maxNofThreads = 1;
		}
		return Executors.newFixedThreadPool(maxNofThreads);
	}

	/**
	 * Shutdown the executor service.
	 *
	 * @param executorService The executor service to be shutdown.
	 */
	public static final void shutdownExecutorService(ExecutorService executorService) {
		if (executorService == null) {
			return;
		}

		// Tasks already submitted still run. The loop polls every 50 ms until all of them have
		// finished, with no timeout.
		executorService.shutdown();

		while (!executorService.isTerminated()) {
			DVTJobsUtils.delay(50);
		}
	}

	/**
	 * Removes the invocation suffix from the library name.
	 *
	 * @param nameWithSuffix Library name with the invocation number suffix to remove.
	 * @return Library name without the invocation number suffix.
	 */
	public static String getLibNameWithoutInvocationSuffix(String nameWithSuffix) {
		int indexOfInvocationSuffix = nameWithSuffix.indexOf(PRECOMPILED_INVOCATION_SUFFIX);
		// Example: "mylib__dvt_inv_3" becomes "mylib". The first occurrence of the suffix is used.
		if (indexOfInvocationSuffix == -1) {
			return nameWithSuffix;
		}
		return nameWithSuffix.substring(0, indexOfInvocationSuffix);
	}

	/**
	 * Clears the cached precompiledSrcMap of the given project.
	 *
	 * @param project
	 *            The project used as key in the cache
	 */
	public static void clearPrecompiledSrcMapCache(IProject project) {
		precompiledSrcMapCache.remove(project);
	}

	/**
	 * Resolves <code>precompiledParserPath</code> substitution by searching a substitute in
	 * the project's precompiled source map.
	 *
	 * @param destProject The project where <code>precompiledParserPath</code> is used.
	 * @param precompiledParserPath Substitution of the precompiled parser path.
	 * @return <code>precompiledParserPath</code> substitution, its own path if no entry matches,
	 * 			or null if the project or the path is null or the map is empty.
	 */
	public static String resolvePrecompiledParserPathSubstitution(IProject destProject,
			ParserPath precompiledParserPath) {
		if (destProject == null || precompiledParserPath == null) {
			return null;
		}

		// The source map is read from the build config once per project and reused until
		// clearPrecompiledSrcMapCache is called.
		Map<String, String> precompiledSrcMap = precompiledSrcMapCache.get(destProject);
		if(precompiledSrcMap == null) {
			precompiledSrcMap = BuildConfigManager.getPrecompiledSrcMap(destProject);
			precompiledSrcMapCache.put(destProject, precompiledSrcMap);
		}

		// An empty map gives null, not the original path; callers must treat the two results
		// differently.
		if (precompiledSrcMap.isEmpty()) {
			return null;
		}

		String sub;
		// The first entry that yields a substitute wins, so the result depends on the iteration
		// order of the map.
		for (Map.Entry<String, String> precompiledSrcEntry : precompiledSrcMap.entrySet()) {
			sub = DVTUtilsCommon.INSTANCE.resolveDirectorySubstitute(precompiledParserPath.getCanonicalPath(),
					precompiledSrcEntry.getKey(), precompiledSrcEntry.getValue(), false);
			if (sub != null) {
				return sub;
			}
		}
		return precompiledParserPath.path;
	}

	/**
	 * Looks if the given library contains a file with the <code>searchedLibrary</code>'s name.
	 *
	 * @param libraryPath Location of the precompiled library.
	 * @param searchedLibrary Name of the searched library.
	 * @return True if <code>libraryPath</code> path contains a file with <code>searchedLibrary</code>'s name, false otherwise.
	 */
	public static boolean precompiledLibraryContainsUvmLibrary(String libraryPath, String searchedLibrary) {
		return new File(libraryPath, searchedLibrary).exists();
	}


	/**
	 * Counts how many files are into the directory at the given path.
	 *
	 * @param dirPath Location of the directory to be checked.
	 * @return Number of files into the given directory.
	 */
	public static long countFilesInDir(String dirPath) throws IOException {
		try (Stream<Path> files = Files.list(Paths.get(dirPath))) {
			return files.count();
		}
	}

	/**
	 * Sets whether a build was triggered automatically.
	 *
	 * @param triggered Value of the flag to set.
	 */
	public static void setWasBuildTriggeredAutomatically(boolean triggered) {
		wasBuildTriggeredAutomatically = triggered;
	}

	/**
	 * Returns whether the build was triggered automatically. Used to decide if a
	 * notification should be presented in the event of an infinite loop.
	 *
	 * @return Value of the flag indicating whether the build was triggered automatically.
	 */
	public static boolean wasBuildTriggeredAutomatically() {
		return wasBuildTriggeredAutomatically;
	}

	/**
	 * Sets the flag indicating whether the manual precompiled database load
	 * failed in the previous build. Used to decide if a notification should
	 * be presented in the event that the load fails a second time.
	 *
	 * @param value The value of the flag.
	 */
	public static void setManualLoadFailedInLastBuild(boolean value) {
		manualLoadFailedInLastBuild = value;
	}

	/**
	 * Checks the integrity of the precompiled libraries loaded by precompiled load invocations.
	 * Integrity errors are reported as problems and the regeneration of the failed databases
	 * is requested.
	 *
	 * @param project The project containing the precompiled libraries to be checked.
	 * @throws PersistenceBase.PrecompiledDbLoadFailException if the libraries cannot be loaded, due to integrity errors discovered.
	 */
	public static void checkManualPrecompiledLibrariesIntegrity(IProject project) throws PersistenceBase.PrecompiledDbLoadFailException {
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		ExecutorService executor = initExecutorService(project);
		// filled concurrently by the integrity check jobs
		Map<Invocation, IntegrityStateEnum> precompiledDbFailedIntegrityInvocations = Collections.synchronizedMap(new LinkedHashMap<>());

		for (Invocation invocation: invocations) {
			if (!BuildConfigManager.isPrecompiledDbLoadInvocation(invocation)) {
				continue;
			}

			// Integrity checks run in parallel. Only failures are recorded, in a synchronized map.
			executor.execute(() -> {
				String dbLocation = BuildConfigManager.getPrecompiledDbLoadLocation(project, invocation);
				IntegrityStateEnum invocationIntegrity = checkPrecompiledDBIntegrity(dbLocation);
				if (invocationIntegrity != IntegrityStateEnum.ALL_GOOD) {
					precompiledDbFailedIntegrityInvocations.put(invocation, invocationIntegrity);
				}
			});
		}

		shutdownExecutorService(executor);

		if (precompiledDbFailedIntegrityInvocations.isEmpty()) {
			// reset flag if databases are loaded successful
			setManualLoadFailedInLastBuild(false);
		} else {
			List<Invocation> failedIntegrityInvocations = new ArrayList<>(precompiledDbFailedIntegrityInvocations.keySet());
			// Failures are sorted by invocation number so that problems are reported in a stable
			// order, whatever order the jobs finished in.
			failedIntegrityInvocations.sort((a, b) -> a.getState().invocationNumber - b.getState().invocationNumber);

			for (Invocation failedInvocation: failedIntegrityInvocations) {
				IntegrityStateEnum failReason = precompiledDbFailedIntegrityInvocations.get(failedInvocation);
				String errorMessage = FAIL_ERROR_MESSAGE_BY_REASON.get(failReason);
				DVTProblemManager.getInstance().reportProblem(new DVTProblem(
						project, DVTProblemKinds.BUILDCONFIG_ERROR, failedInvocation.getState().fStartFile, true,
						failedInvocation.getLine(), failedInvocation.getState().invocationNumber,
						errorMessage
				));
			}
			PrecompiledDBUtils.updateProblemsView(project);

			// Regeneration is requested before the exception is thrown; the exception still stops
			// the current build.
			PrecompiledDBUtils.regeneratePrecompiledLibraries(project, LOAD_DATABASE_FAIL_DIALOG_TITLE,
					PRECOMPILED_LOAD_FAILED_DIALOG_MESSAGE, null,
					failedIntegrityInvocations);
			throw new PersistenceBase.PrecompiledDbLoadFailException("Failed to load precompiled database.");
		}
	}

	/**
	 * Throws <code>PrecompiledDbLoadFailException</code> to interrupt build if the precompiled database wasn't regenerated
	 * and a dialog which notifies the engineer must be displayed.
	 */
	protected static void stopIfManualLoadFailedInLastBuild() throws PersistenceBase.PrecompiledDbLoadFailException {
		// This only fires when a previous regeneration was requested and no clean check has
		// happened since.
		if (!manualLoadFailedInLastBuild) {
			return;
		}

		PrecompiledDBUtils.openFailDialog(LOAD_DATABASE_FAIL_DIALOG_TITLE, FAILED_SECOND_TIME_MESSAGE);

		// The flag is reset so the dialog and the abort happen once, not on every later build.
		setManualLoadFailedInLastBuild(false);
		throw new PersistenceBase.PrecompiledDbLoadFailException("Failed to load precompiled database.");
	}

	/**
	 * Returns a message that contains information about how many invocations are being rebuilt.
	 *
	 * @param failedInvocations The actual failed invocations.
	 * @return The message, or null if a single invocation is being rebuilt.
	 */
	protected static String getJobsInParallelMessage(IProject project, int failedInvocations) {
		// With a single invocation there is nothing parallel to report.
		if (failedInvocations == 1) {
			return null;
		}
		int maxJobs = BuildConfigManager.getPrecompiledDbBuildCmdMaxJobs(project);
		if (maxJobs == 1) {
			return BUILD_CMD_SEQUENTIAL_JOBS;
		} else {
			// The count shown is the smaller of the number of failures and the job limit. Example:
			// 5 failures with a limit of 3 shows 3.
			return MessageFormat.format(BUILD_CMD_MULTIPLE_JOBS, failedInvocations > maxJobs ? maxJobs : failedInvocations);
		}
	}

	/**
	 * Checks if compiled files of all invocations from the list are up to date
	 *
	 * @param project The current project
	 * @param invocations The list with all the invocations
	 * @param precompiledDbMode The current precompiled mode of the invocations
	 * @return The checksum results mapped for each invocation
	 */
	public static Map<Integer, Boolean> getInvocationToMd5CheckMap(
			IProject project,
			List<Invocation> invocations,
			BuildConfigManagerCommon.PrecompileGlobalMode precompiledDbMode)  {
		// This may be null if the project has no vlog nature; it is dereferenced further down
		// without a check.
		IRfSingleLangProject vlogSingleLangProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, "ro.evvono.vlogdt.VlogNature", false);
		Map<Integer, Boolean> invocation2Md5CheckMap = new ConcurrentHashMap<>();

		if(!precompiledDbMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
				BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE,
				BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE,
				BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
			// md5 check is only needed in auto and Xilinx/Altera modes
			return invocation2Md5CheckMap;
		}

		ExecutorService executor = initExecutorService(project);
		for(int invocNumber = 0;invocNumber < invocations.size(); invocNumber++) {
			Invocation invocation = invocations.get(invocNumber);

			if(PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries().contains(invocation.getPrecompiledLibName())){
				// no md5 check for irrelevant libraries
				continue;
			}

			BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper = getPersistenceModeWrapperBasedOnPrecompileMode(invocation, precompiledDbMode);

			// An empty file name resolves to the database directory of this invocation.
			String precompiledDbPath = BuildConfigManager.getModelPersistenceLocation(project, "", false, persistenceModeWrapper);
			if(precompiledDbPath != null && new File(precompiledDbPath).exists()) {
				// Only invocations whose database exists and has a compiled-files list get an
				// entry. A missing entry is treated as passing by checkMd5ForInvocations.
				RfCompiledFiles compiledFiles = vlogSingleLangProject.readCompiledFiles(persistenceModeWrapper);
				if(compiledFiles != null && compiledFiles.fCompiledFiles != null) {

					executor.execute(() -> invocation2Md5CheckMap.put(invocation.getState().invocationNumber,
							checkCompiledFilesIntegrity(compiledFiles.fCompiledFiles, project, invocation, precompiledDbPath)));
				}
			}
		}

		PrecompiledDBUtils.shutdownExecutorService(executor);
		return invocation2Md5CheckMap;
	}

	/**
	 * Checks the integrity of compiled files
	 *
	 * @param compiledFiles List with compiled files
	 * @param iProject The current project
	 * @param invocation The current invocation
	 * @param precompiledDbPath The precompiled database path
	 * @return True if the compiled files are up to date, False otherwise
	 */
	private static boolean checkCompiledFilesIntegrity(Set<ParserPath> compiledFiles, IProject iProject, Invocation invocation, String precompiledDbPath) {
		if(compiledFiles == null) {
			return false;
		}
		if (!BuildConfigManager.isPrecompiledDbMD5ChecksumDisabled(iProject, invocation)) {
			// Runs synchronously (runOnJob false), so the stored result is the real comparison and
			// not the job placeholder.
			return PrecompiledDBUtils.checkPrecompiledFilesMD5(compiledFiles, precompiledDbPath, invocation.getState().invocationNumber, false);
		}
		return true;
	}

	/**
	 * Returns wrapped persistence mode based on the current precompile mode of the project
	 *
	 * @param invocation The current invocation
	 * @param precompiledDbMode The current precompile mode of the project
	 * @return Wrapped persistence mode
	 */
	private static BuildConfigManagerCommon.PersistenceModeWrapper getPersistenceModeWrapperBasedOnPrecompileMode(Invocation invocation, BuildConfigManagerCommon.PrecompileGlobalMode precompiledDbMode) {
		BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper = BuildConfigManagerCommon.PersistenceModeWrapper.regular();
		if (precompiledDbMode.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD,
				BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE,
				BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
			// Load invocations use the wrapper without a library name; every other invocation is
			// keyed by its precompiled library name.
			persistenceModeWrapper = BuildConfigManagerCommon.PersistenceModeWrapper.precompiledDbLoad(invocation, BuildConfigManager.isPrecompiledDbLoadInvocation(invocation) ? null : invocation.getPrecompiledLibName());
		} else if (precompiledDbMode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE){
			persistenceModeWrapper = BuildConfigManagerCommon.PersistenceModeWrapper.precompiledDbSave(invocation.getPrecompiledLibName());
		}
		return persistenceModeWrapper;
	}

	/**
	 * Checks if the given parser paths have the same md5 sum as
	 * the one stored in the DB.
	 *
	 * @param parserPaths The parser paths that have to be checked.
	 * @return false if at least one md5 is different, true otherwise.
	 */
	private static boolean checkPrecompiledFilesMD5Internal(Set<ParserPath> parserPaths) {
		try {
			for (ParserPath parserPath : parserPaths) {
				if(parserPath == null) {
					continue;
				}

				// We don't want to check the md5 for each 'Process' from a compiled file
				if (parserPath.path.contains("__vlog__")) {
					continue;
				}

				long oldSize = parserPath.getSize();
				byte[] oldMd5 = parserPath.getMd5();
				byte[] newMd5 = new byte[0];

				File file = new File(parserPath.path);
				// A stored size of 0 disables the size check. Any other size must match the file
				// length before the md5 is computed.
				if(oldSize != 0 && oldSize != file.length()) {
					return false;
				}

				// if the md5 uses all bytes 0 value it is considered a
				// precompiled file so the md5 verification is not done.
				if (Arrays.equals(oldMd5, IDVTConstants.BLANK_MD5)) {
					continue;
				}
				try (MD5InputStream currentVerifFileStream = new MD5InputStream(file)) {
					while (currentVerifFileStream.read() != -1)
						continue;
					newMd5 = currentVerifFileStream.getMD5();
				} catch (NoSuchAlgorithmException | IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				// A null oldMd5 means no md5 was stored, so it is not compared
				if(oldMd5 != null && !Arrays.equals(oldMd5, newMd5)){
					return false;
				}
			}
		} catch (Throwable t) {
			throw t;
		}
		return true;
	}

	/**
	 * Checks if the given parser paths have the same md5 sum as the one stored in the DB.
	 *
	 * @param parserPaths The parser paths that have to be checked.
	 * @param runOnJob True if method is run on a job, false otherwise.
	 * @param precompiledDBPath The location of the precompiled database that is being checked.
	 * @param invocationNumber The number of the invocation linked to the precompiled database that is being checked.
	 * @return Always true if the method is run as a job as soon as the job is created.
	 *  	   If method is not run as a job it returns false if at least one md5 is different, otherwise returns true.
	 */
	public static boolean checkPrecompiledFilesMD5(Set<ParserPath> parserPaths, String precompiledDBPath, int invocationNumber, boolean runOnJob) {
		if (runOnJob) {
			// The check runs in the background. A mismatch is reported through a floating
			// notification, and the caller always gets true straight away.
			Job checkPrecompiledMD5Job = new Job("Check precompiled files MD5...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (!checkPrecompiledFilesMD5Internal(parserPaths)) {
						FNotificationFactory.INSTANCE.addDirtyPrecompiledLibrary(precompiledDBPath, invocationNumber);
					}
					return Status.OK_STATUS;
				}
			};
			checkPrecompiledMD5Job.setSystem(true);
			checkPrecompiledMD5Job.schedule();
			return true;
		}

		return checkPrecompiledFilesMD5Internal(parserPaths);
	}

	/**
	 * Checks if the library is considered to be a Xilinx or Altera one and if it should
	 * be precompiled.
	 *
	 * @param libName Name of the library.
	 * @param fXilinxAlteraLibrariesToBePrecompiled Libraries precompiled by the user.
	 * @param isAlteraPrecompilationDisabled If true, precompilation of Altera libraries is disabled.
	 * @param isXilinxPrecompilationDisabled If true, precompilation of Xilinx libraries is disabled.
	 * @return True if library should be precompiled, false otherwise.
	 */
	public static boolean xilinxAlteraLibraryShouldBePrecompiled(String libName, Map<String, String> fXilinxAlteraLibrariesToBePrecompiled,
			boolean isAlteraPrecompilationDisabled, boolean isXilinxPrecompilationDisabled) {
		for (Map.Entry<String, String> libraryToBePrecompiled : fXilinxAlteraLibrariesToBePrecompiled.entrySet()) {
			String libNameToBePrecompiled = libraryToBePrecompiled.getKey();
			String tool = libraryToBePrecompiled.getValue();
			// If a library name is listed more than once, any listing whose tool is not disabled
			// makes the library eligible.
			if (libName.equals(libNameToBePrecompiled)) {
				// check if any tool disabled for this library
				if ((ALTERA.equals(tool) && isAlteraPrecompilationDisabled) ||
					((XILINX_VIVADO.equals(tool) || XILINX_ISE.equals(tool)) && isXilinxPrecompilationDisabled)) {
					continue;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the load configurations are different from the ones used when saving the precompiled database.
	 *
	 * @param project The project containing the precompiled database.
	 * @param libName The name of the library that must be checked.
	 * @param precompiledLibrariesPath The path where local libraries are saved.
	 * @param requiredInvocations The invocations that must be checked.
	 * @return True if the current configurations don't match the conditions under which the database was saved, false otherwise.
	 */
	public static boolean checkMacrosOrPathChanged(IProject project, String libName, Path precompiledLibrariesPath, Set<Invocation> requiredInvocations) {
		PrecompiledDBSaveConfig precompiledLibraryConfig = PrecompiledDBManager.getInstance().getPrecompiledDBSaveConfig(
				precompiledLibrariesPath.resolve(libName).toString());
		// Without a saved config the library is treated as unchanged.
		if (precompiledLibraryConfig == null) {
			return false;
		}

		Map<String, String> loadedXilinxAlteraHomesMap = precompiledLibraryConfig.getXilinxAlteraHomesMap();
		// Any difference in the tool home directories counts as a change, before the macros are
		// compared.
		if (!PrecompiledDBManager.getInstance().getLibraryHomesMap().equals(loadedXilinxAlteraHomesMap)) {
			return true;
		}

		Map<String, String> loadedMacroMap = precompiledLibraryConfig.getMacroMap();
		Map<String, String> invocationMacros = new HashMap<>();

		// collect the macros defined by the invocations (DEFINE properties)
		requiredInvocations.forEach(invocation -> invocation.getProperties().stream()
				.filter(p -> p.getKind() == BuildConfigProperty.DEFINE)
				.forEach(prop -> invocationMacros.put(prop.getName(), prop.getValue()))
		);
		// search in loaded macros
		return loadedMacroMap.keySet().stream().anyMatch(loadedMacroName -> {
			String loadedMacroValue = loadedMacroMap.get(loadedMacroName);
			// A macro recorded as undefined counts as changed only if an invocation now defines
			// it.
			if (UNDEFINED_MACRO.equals(loadedMacroValue)) {
				return invocationMacros.containsKey(loadedMacroName);
			}

			if (invocationMacros.containsKey(loadedMacroName)) {
				String invocationMacroValue = invocationMacros.get(loadedMacroName);
				return !Objects.equals(loadedMacroValue, invocationMacroValue);
			} else {
				// macro defined in precompiled database is not defined in invocation
				return true;
			}
		});
	}

	/**
	 * Checks the checksum for the invocations in a group, and if one of the
 	 * invocations fails, returns false, meaning that the group cannot be loaded
	 * in precompiled mode.
	 *
	 * @param invocationToMd5CheckMap Map containing the checksum results mapped
	 *                                 to invocations.
	 * @param invocations Invocations for which the check should be done.
	 * @return True if all invocations pass the checksum, false otherwise.
	 */
	public static boolean checkMd5ForInvocations(Map<Integer, Boolean> invocationToMd5CheckMap,
			Set<Invocation> invocations) {
		for (Invocation invocation: invocations) {
			// Only an explicit FALSE fails the check. Invocations with no result, such as skipped
			// or irrelevant libraries, pass.
			if (Boolean.FALSE.equals(invocationToMd5CheckMap.get(invocation.getState().invocationNumber))) {
				// the md5 check failed for at least one invocation
				return false;
			}
		}

		return true;
	}

	/**
	 * Detects the possibility of an infinite loop in the automatic rebuild of precompiled
	 * libraries. If detected, a warning is added to each failed invocation, printed to the
	 * build console, and a floating notification lists the libraries that were fully built.
	 *
	 * @param fProject The current project.
	 */
	public static void checkForPrecompileInfiniteLoop(IProject fProject) {
		BuildConfigManagerCommon.PrecompileGlobalMode precompiledDbMode = BuildConfigManager.getPrecompiledDbMode(fProject, true);

		// Not all libraries from this precompile mode have been built, and
		// the build has been triggered automatically
		if (!PrecompiledDBManager.getInstance().areAllLibrariesAvailable() &&
				PrecompiledDBUtils.wasBuildTriggeredAutomatically() &&
				(precompiledDbMode.isAuto() || precompiledDbMode.isXilinxAltera())) {
			// Mark all libraries as available so the detection is not repeated
			PrecompiledDBManager.getInstance().setAllLibrariesAvailable(true);
			// Also, reset the flag indicating whether the build was triggered automatically
			PrecompiledDBUtils.setWasBuildTriggeredAutomatically(false);

			Comparator<Invocation> invocationComparator =
					(i1, i2) -> i1.getState().invocationNumber - i2.getState().invocationNumber;
			List<Invocation> sortedInvocations = PrecompiledDBManager.getInstance()
					.getFailedIntegrityInvocationForInfiniteLoopDetection().stream()
					.sorted(invocationComparator)
					.collect(Collectors.toList());

			StringBuilder message = new StringBuilder();
			for (Invocation failedInvocation : sortedInvocations) {
				String libName = PrecompiledDBUtils.getLibNameWithoutInvocationSuffix(failedInvocation.getLibName());
				int invocationIndex = failedInvocation.getState().invocationNumber;
				// The message accumulates across the loop, so each invocation's warning lists its
				// own library together with all the libraries before it.
				message.append(libName).append(" (invocation number: ").append(invocationIndex).append("), ");

				Token token = failedInvocation.getState().fDvtInit.token;
				// Without a token, the file is resolved against the project location and the line
				// falls back to 0.
				String file = token != null ? token.getFilename() :
						fProject.getLocation().append(failedInvocation.getFilename()).toFile().getAbsolutePath();
				int line = token != null ? token.getLine() : 0;
				int invocationNumber = failedInvocation.getState() != null ? failedInvocation.getState().invocationNumber : -1;

				failedInvocation.getProblems().add(new DVTProblem(fProject, DVTProblemKinds.BUILDCONFIG_WARNING, file, true,
						line, invocationNumber, "BUILD_CONFIG: " + message.toString()));

				DVTBuildConsoleRegistry.getConsole(fProject).print(MessageFormat.format("*** Warning: {0}\n" + "    at line {1} in {2}{3}{4}",
					INFINITE_LOOP_INVOCATION_WARNING, Integer.toString(failedInvocation.getLine()), failedInvocation.getFilename(), "", ""));
			}

			if (message.isEmpty()) {
				return;
			}
			// Replaces the trailing ", " with a period. Example: "a (invocation number: 1), "
			// becomes "a (invocation number: 1).".
			message.replace(message.length() - 2, message.length(), ".");
			PrecompiledDBUtils.showAutoInfiniteLoopFloatingNotification(fProject, message.toString());
		}
	}

	/**
	 * Delete the precompiled library directory
	 *
	 * @param project the project in which the persistence is done
 	 * @param persistenceModeWrapper the persistence mode wrapper object
	 */
	public static void deletePrecompiledDatabaseDirectory(IProject project,
														  BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper) {
		// An empty file name resolves to the database directory itself, which is then removed
		// recursively.
		String precompiledDbLocation = BuildConfigManager.getModelPersistenceLocation(project, "", false, persistenceModeWrapper);
		try {
			DVTFileUtils.getInstance().removeRecursive(Paths.get(precompiledDbLocation), false);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the invocations among the given failed load invocations that have
	 * no precompiled database build command.
	 *
	 * @param project the current project
	 * @param failedLoadInvocations all failed load invocations
	 * @return filtered invocations
	 */
	public static List<Invocation> getFailedLoadInvocationsWithoutBuildCmd(IProject project,
																			List<Invocation> failedLoadInvocations) {
		List<Invocation> invocationsWithoutBuildCmds = new ArrayList<>();
		for (Invocation invocation: failedLoadInvocations) {
			String buildCmd = BuildConfigManager.getPrecompiledDbBuildCmd(project, invocation);

			// An empty command string is treated the same as a missing one.
			if (buildCmd == null || buildCmd.isEmpty()) {
				invocationsWithoutBuildCmds.add(invocation);
			}
		}

		return invocationsWithoutBuildCmds;
	}

	/**
	 * Reports the errors for the invocations given
	 * in the parameter. It also opens the dialog notifying the user.
	 *
	 * @param project The project being build
	 * @param invocationsWithoutBuildCmds The invocations to report errors to
	 */
	public static void reportErrorsOnFailedLoadInvocationsWithoutBuildCmd(IProject project,
									   List<Invocation> invocationsWithoutBuildCmds) {
		MissingPrecompileCmdDialog.openWarning(project);

		for (Invocation invocation: invocationsWithoutBuildCmds) {
			DVTProblemManager.getInstance().reportProblem(new DVTProblem(
					project, DVTProblemKinds.BUILDCONFIG_ERROR,
					invocation.getState().fStartFile, true, invocation.getLine(),
					invocation.getState().invocationNumber,
					"Directive +dvt_precompiled_db_build_cmd is not present" +
								" in invocation " + invocation.getState().invocationNumber));
		}

		PrecompiledDBUtils.updateProblemsView(project);
		// The flag is cleared because no regeneration will be attempted, so the next build must
		// not report a second failure.
		PrecompiledDBUtils.setManualLoadFailedInLastBuild(false);
	}

	/**
	 * Extracts global directives from the serialized build config and compares
	 * them with the actual persist extracted from the current build config file.
	 *
	 * @param deserializedCompactedCachedInfo Compacted persistence from the
	 *                                        serialized build config.
	 * @param compactedCachedInfo Compacted persistence from the actual build
	 *                            config.
	 *
	 * @return True if the global directives between the two persist do not
	 * 			 match, false otherwise.
	 */
	public static boolean checkIfGlobalDirectivesChanged(
			List<BuildConfigProperty> deserializedCompactedCachedInfo,
			List<BuildConfigProperty> compactedCachedInfo) {
		// A missing or empty serialized list always counts as changed.
		if(deserializedCompactedCachedInfo == null || deserializedCompactedCachedInfo.isEmpty()) {
			return true;
		}

		Map<String, Object> oldGlobalDirectives = extractGlobalDirectives(deserializedCompactedCachedInfo);
		Map<String, Object> newGlobalDirectives = extractGlobalDirectives(compactedCachedInfo);

		// Key sets are compared first so that added or removed directives are caught. The full map
		// equality below then catches changed values.
		if(!oldGlobalDirectives.keySet().equals(newGlobalDirectives.keySet())) {
			return true;
		}

		return !oldGlobalDirectives.equals(newGlobalDirectives);
	}

	/**
	 * Scans a list of properties and put the global directives into a map.
	 *
	 * @param properties The list of properties.
	 * @return The map containing all global directives.
	 */
	private static Map<String, Object> extractGlobalDirectives(List<BuildConfigProperty> properties) {
		Map<String, Object> result = new HashMap<>();
		if(properties == null || properties.isEmpty()) {
			return result;
		}

		for(BuildConfigProperty property: properties) {
			// only directive-setting properties (DVT_CONFIG) are considered
			if(property.getKind() != BuildConfigProperty.DVT_CONFIG) {
				continue;
			}

			for(Map.Entry<String, Serializable> attribute: property.getAttributes().entrySet()) {
				String directiveName = attribute.getKey();
				// Directive names are stored without the leading "+", while GLOBAL_DIRECTIVES
				// holds them with it.
				if(!IBuildConfigParserConstants.Directive.GLOBAL_DIRECTIVES.contains("+" + directiveName)) {
					continue;
				}

				// If a directive is repeated, the value from the last property wins.
				result.put(directiveName, attribute.getValue());
			}
		}
		return result;
	}

	public enum IntegrityStateEnum {
		ALL_GOOD,
		PRECOMPILED_DIRECTORY_NOT_FOUND,
		VERSION_DIRECTORY_NOT_FOUND,
		CORRUPTED_FILES;
	}

	static {
		FAIL_ERROR_MESSAGE_BY_REASON.put(IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND, DIR_NOT_FOUND_REASON_MESSAGE);
		FAIL_ERROR_MESSAGE_BY_REASON.put(IntegrityStateEnum.VERSION_DIRECTORY_NOT_FOUND, DVT_VERSION_DIR_NOT_FOUND_REASON_MESSAGE);
		FAIL_ERROR_MESSAGE_BY_REASON.put(IntegrityStateEnum.CORRUPTED_FILES, FILES_ARE_CORRUPTED_REASON_MESSAGE);
	}
}
