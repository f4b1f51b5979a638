/*
 * Defines the single Tcl problem category under the root category, and records its marker id in
 * ALL_PROBLEMS so the Tcl marker set can be queried.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class TclProblemCategories {

	public static final String MARKER_ID = "ro.evvono.dvt.TclProblemMarker";
	
	public static final DVTProblemCategory TCL_PROBLEM =
	        new DVTProblemCategory("TCL", "Tool Command Language", DVTProblemManager.ROOT_CATEGORY, MARKER_ID, LanguageKind.TCL);


    public static final Set<String> ALL_PROBLEMS = new HashSet<String>();
    static {
        ALL_PROBLEMS.add(MARKER_ID);
    }
}
