package ro.evvono.dvt.ui.problems;

import ro.evvono.dvt.model.problems.DVTProblem;

/**
 * Builds mapping between resources from external tools into internal DVT objects and resources.
 */
public class DVTProblemsResourcesAdapter {

	//properties of DVT problems

	/**
	 * When present inside a syntax problem, indicates that the file related to the problem is a global one.
	 */
	public static final String SYNTAX_ERROR_GLOBAL_FILE = "ro.evvono.dvt.file_name";

	/**
	 * When present inside a syntax problem, indicates that the problem exists in the file indicated in the
	 * SYNTAX_ERROR_GLOBAL_FILE property.
	 */
	public static final String SYNTAX_ERROR_GLOBAL_LINE = "ro.evvono.dvt.line_number";

	/**
	 * Extracts from the attributes of the given marker information about the resource that relates to the
	 * marker.
	 * 
	 * @param problem mock up marker holding information about problem attributes
	 * @return true if the problem is related to a file which is inside the actual project
	 */
	public static boolean isInsideProject(DVTProblem problem) {

		// Only the presence of the global file attribute matters. Its value is never read, and
		// SYNTAX_ERROR_GLOBAL_LINE plays no part. Any problem carrying that attribute counts as
		// outside the project.
		if (problem.getAttribute(SYNTAX_ERROR_GLOBAL_FILE) == null) {
			//no indication of a global file, not outside project
			return true;
		}

		return false;
	}
}
