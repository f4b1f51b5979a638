/*
 * Holds the shared directory names, file extension, time pattern and timing defaults for
 * thread-dump output, and works out where that output goes. getOutputDirectory returns the
 * regression artifacts directory when it is set. Otherwise later checks override earlier ones: the
 * JVM working directory, then the workspace location, then the current project's location with
 * .dvt/.profiling appended.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.Utils;

class ThreadDumpCollectorConstantsCommon {
	public static final String FILE_EXTENSION = ".thread_dump.zip";
	public static final String ELABORATION_DIRECTORY = "elaboration";
	public static final String FULL_BUILD_DIRECTORY = "full_build";
	public static final String INCREMENTAL_DIRECTORY = "incremental";
	public static final String VERISSIMO_DIRECTORY = "verissimo";
	public static final String EXPLORATION_DIRECTORY = "exploration_logs";
	/**
	 * The u field is the year, and the milliseconds keep two sessions started within the same
	 * second apart.
	 */
	public static final String TIME_PATTERN = "u-MM-dd_HH-mm-ss.SSS";
	
	protected static final int DEFAULT_DELAY = 500;
	protected static final int DEFAULT_INTERVAL = 500;
	protected static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;
	/**
	 * For a project at /p on a Unix system, output goes to /p/.dvt/.profiling.
	 */
	protected static final String DEFAULT_OUTPUT_PROJECT_DIR = File.separator + ".dvt" + File.separator + ".profiling";
	
	public static String getOutputDirectory () {
		String directory = TestHelper.DVT_REGRESSION_RUNNER_EDA_ARTIFACTS_DIRECTORY;
		if (directory != null && !directory.isEmpty ()) {
			return directory;
		}
		
		// This starting value survives only when neither a workspace location nor a located
		// current project is found.
		directory = System.getProperty ("user.dir");
		IPath workspaceLocation = Utils.getWorkspaceLocation ();
		if (workspaceLocation != null) {
			directory = workspaceLocation.toOSString ();
		}
		
		IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject ();
		if (currentProject != null) {
			IPath projectLocation = currentProject.getLocation ();
			if (projectLocation != null) {
				// The project path takes precedence over the workspace path assigned above.
				directory = projectLocation.toOSString () + DEFAULT_OUTPUT_PROJECT_DIR;
			}
		}
		return directory;
	}
}
