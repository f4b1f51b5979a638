package ro.evvono.dvt.logviewer;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;

/**
 * Extension point with API to help the communication with logviewer
 */
public interface ILogViewerContributor {

	// the folder in which .dvt is stored in the project structure
	public static final String LOG_VIEWER_DIRECTORY_NAME = ".dvt";
	/**
	 * Index location values that the indexLocation argument of refreshConfigDirectory is expected
	 * to be compared against.
	 */
	public static final String SAME_AS_FILE_INDEX_LOCATION = "Same as file";
	public static final String CUSTOM_INDEX_LOCATION = "Custom";

	/**
	 * Updates the hyperlinks inside log viewer.
	 */
	public void updateHyperlinks(IProject selectedProject);

	/**
	 * updates UVM_TESTNAME inside log viewer
	 */
	public void updateLogviewerUvmTestName(IProject selectedProject, String uvmTestName, boolean forceOpen);

	/**
	 * Opens the log viewer for the given project with the given query.
	 */
	public void openLogViewerWithQuery(IProject project, String query);

	/**
	 * Returns false if log viewer is not opened
	 */
	public boolean isLogViewerSet();

	/**
	 * refresh the log viewer's model's log viewer directory: from the configuration file with the specified path.
	 */
	public void refreshConfigDirectory(Path logViewerConfigurationLocation, String indexLocation, boolean isCustomIndexSpecified);

	/**
	 * Returns the project instance from LogViewer
	 */
	public IProject getProject(String label);

	/**
	 * Returns the last project instance from LogViewer
	 */
	public IProject getLastSelectedProject();

	/**
	 * Returns the custom UVM_TESTNAME to LogViewer
	 */
	public String getUvmTestName(String string);

	/**
	 * Returns the content of the console in LogViewer
	 */
	public String getConsoleContent();

}
