/*
 * Declares the M-SDL marker IDs, the two marker-ID sets built from them and the M-SDL category
 * tree. The tree has a top-level category under the root with no marker ID, and semantic, syntax
 * and name-checking children tied to those IDs. The semantic child also carries the obsolete
 * semantic marker ID.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * MSDL problem categories
 *
 */
public class MSDLProblemCategories {
	public static final String SYNTACTIC_MARKER_ID = "ro.evvono.msdldt.SyntaxProblemMarker";
	public static final String SEMANTIC_MARKER_ID = "ro.evvono.msdldt.SemanticProblemMarker";
	public static final String SEMANTIC_OBSOLETE_MARKER_ID = "ro.evvono.msdldt.ObsoleteSemanticProblemMarker";
	public static final String NAME_CHECKING_MARKER_ID = "ro.evvono.msdldt.NameCheckingProblemMarker";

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
	public static final DVTProblemCategory MSDL_PROBLEM = new DVTProblemCategory("MSDL", "M-SDL",
			DVTProblemManager.ROOT_CATEGORY, null, LanguageKind.MSDL);
	public static final DVTProblemCategory MSDL_SEMANTIC = new DVTProblemCategory("MSDLSM", "M-SDL semantic",
			MSDL_PROBLEM, SEMANTIC_MARKER_ID, SEMANTIC_OBSOLETE_MARKER_ID,
			LanguageKind.MSDL);
	public static final DVTProblemCategory MSDL_SYNTAX = new DVTProblemCategory("MSDLST", "M-SDL syntax",
			MSDL_PROBLEM, SYNTACTIC_MARKER_ID, LanguageKind.MSDL);
	public static final DVTProblemCategory MSDL_NAME_CHECKING = new DVTProblemCategory("MSDLNC",
			"MS-DL name checking", MSDL_PROBLEM,
			NAME_CHECKING_MARKER_ID, LanguageKind.MSDL);
}
