/*
 * Defines Power Format as a single top-level category under the root, with no child categories,
 * tied directly to its one marker ID. The set holds only that marker ID.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Power Format problem categories
 */
public class PFProblemCategories {
	public static final String MARKER_ID = "ro.evvono.dvt.PfProblemMarker";

	public static final DVTProblemCategory PF_PROBLEM = new DVTProblemCategory(
			"PF", "Power Format", DVTProblemManager.ROOT_CATEGORY, MARKER_ID, LanguageKind.PF);

	/** List of all problem markers IDs */
	public static final Set<String> ALL_PROBLEMS = new HashSet<String>();
	static {
		ALL_PROBLEMS.add(MARKER_ID);
	}
}
