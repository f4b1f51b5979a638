/*
 * Declares the PSS marker IDs, the two marker-ID sets built from them and the PSS category tree.
 * The tree has a top-level category under the root with no marker ID, and semantic, syntax and
 * name-checking children tied to those IDs. The semantic child also carries the obsolete semantic
 * marker ID.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * PSS problem categories
 *
 */
public class PSSProblemCategories {

	public static final String SYNTACTIC_MARKER_ID = "ro.evvono.pssdt.SyntaxProblemMarker";
	public static final String SEMANTIC_MARKER_ID = "ro.evvono.pssdt.SemanticProblemMarker";
	public static final String SEMANTIC_OBSOLETE_MARKER_ID = "ro.evvono.pssdt.ObsoleteSemanticProblemMarker";
	public static final String NAME_CHECKING_MARKER_ID = "ro.evvono.pssdt.NameCheckingProblemMarker";

	/** List of quickfixable problem markers IDs */
	public static final Set<String> QUICKFIXABLE_PROBLEMS = new HashSet<String>();
	static {
		QUICKFIXABLE_PROBLEMS.add(SEMANTIC_MARKER_ID);
		QUICKFIXABLE_PROBLEMS.add(SYNTACTIC_MARKER_ID);
	}

	/** List of all problem markers IDs */
	public static final Set<String> ALL_PROBLEMS = new HashSet<String>();
	static {
		// This relies on the quick-fixable block above having run first. Afterwards the set holds
		// all four marker IDs declared in this class.
		ALL_PROBLEMS.addAll(QUICKFIXABLE_PROBLEMS);
		ALL_PROBLEMS.add(SEMANTIC_OBSOLETE_MARKER_ID);
		ALL_PROBLEMS.add(NAME_CHECKING_MARKER_ID);
	}

	/**
	 * These categories are declared after the sets, which does no harm here because the marker IDs
	 * they use are compile-time string constants.
	 */
	public static final DVTProblemCategory PSS_PROBLEM = new DVTProblemCategory("PSS", "PSS",
			DVTProblemManager.ROOT_CATEGORY, null, LanguageKind.PSS);
	public static final DVTProblemCategory PSS_SEMANTIC = new DVTProblemCategory("PSSSM", "PSS semantic",
			PSS_PROBLEM, SEMANTIC_MARKER_ID, SEMANTIC_OBSOLETE_MARKER_ID,
			LanguageKind.PSS);
	public static final DVTProblemCategory PSS_SYNTAX = new DVTProblemCategory("PSSST", "PSS syntax",
			PSS_PROBLEM, SYNTACTIC_MARKER_ID, LanguageKind.PSS);
	public static final DVTProblemCategory PSS_NAME_CHECKING = new DVTProblemCategory("PSSNC",
			"PSS name checking", PSS_PROBLEM,
			NAME_CHECKING_MARKER_ID, LanguageKind.PSS);
}
