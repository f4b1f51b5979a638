/*
 * Builds the fixed problem-category tree for the e and SLN languages, plus two sets of marker IDs
 * that belong to it. Each language gets one top-level category under the root category, with no
 * marker ID. Under it are three child categories, for semantic, syntax and name-checking problems,
 * each tied to a marker ID and the language kind, and the semantic child also carries an obsolete
 * marker ID. One set lists the quick-fixable marker IDs and the other lists every marker ID passed
 * to the categories here.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Problem categories for Specman e and SLN problems
 */
public class EProblemCategories {
	public static final DVTProblemCategory E_PROBLEM;
	public static final DVTProblemCategory E_SEMANTIC;
	public static final DVTProblemCategory E_SYNTAX;
	public static final DVTProblemCategory E_NAME_CHECKING;

	public static final DVTProblemCategory SLN_PROBLEM;
	public static final DVTProblemCategory SLN_SEMANTIC;
	public static final DVTProblemCategory SLN_SYNTAX;
	public static final DVTProblemCategory SLN_NAME_CHECKING;

	static {
		// Each parent is assigned before its children because the child constructors take the
		// parent object as an argument.
		E_PROBLEM = new DVTProblemCategory("E", "e Language", DVTProblemManager.ROOT_CATEGORY,
				null, LanguageKind.E);
		E_SEMANTIC = new DVTProblemCategory("ESM", "e Language Semantic",
				E_PROBLEM, "ro.evvono.edt.SemanticProblemMarker",
				"ro.evvono.edt.ObsoleteSemanticProblemMarker", LanguageKind.E);
		E_SYNTAX = new DVTProblemCategory("EST", "e Language Syntax",
				E_PROBLEM, "ro.evvono.edt.SyntaxProblemMarker", LanguageKind.E);
		E_NAME_CHECKING = new DVTProblemCategory("ENC", "e Name Checking",
				E_PROBLEM, "ro.evvono.edt.NameCheckingProblemMarker",
				LanguageKind.E);

		SLN_PROBLEM = new DVTProblemCategory("SLN", "SLN", DVTProblemManager.ROOT_CATEGORY, null,
				LanguageKind.SLN);
		SLN_SEMANTIC = new DVTProblemCategory("SLNSM", "SLN Semantic",
				SLN_PROBLEM, "ro.evvono.slndt.SemanticProblemMarker",
				"ro.evvono.slndt.ObsoleteSemanticProblemMarker", LanguageKind.SLN);
		SLN_SYNTAX = new DVTProblemCategory("SLNST", "SLN Syntax",
				SLN_PROBLEM, "ro.evvono.slndt.SyntaxProblemMarker", LanguageKind.SLN);
		SLN_NAME_CHECKING = new DVTProblemCategory("SLNNC",
				"SLN Name Checking", SLN_PROBLEM,
				"ro.evvono.slndt.NameCheckingProblemMarker", LanguageKind.SLN);
	}

	/** List of quickfixable problem markers IDs */
	public static final Set<String> QUICKFIXABLE_PROBLEMS = new HashSet<String>();
	static {
		QUICKFIXABLE_PROBLEMS.add("ro.evvono.edt.SemanticProblemMarker");
		QUICKFIXABLE_PROBLEMS.add("ro.evvono.edt.SyntaxProblemMarker");
		QUICKFIXABLE_PROBLEMS.add("ro.evvono.slndt.SemanticProblemMarker");
		QUICKFIXABLE_PROBLEMS.add("ro.evvono.slndt.SyntaxProblemMarker");
	}

	/** List of all problem markers IDs */
	public static final Set<String> ALL_PROBLEMS = new HashSet<String>();
	static {
		// Copying the quick-fixable IDs works only because their static block comes earlier in the
		// file, since static initializers run in textual order. After this block the set holds all
		// eight marker IDs used above.
		ALL_PROBLEMS.addAll(QUICKFIXABLE_PROBLEMS);
		ALL_PROBLEMS.add("ro.evvono.edt.ObsoleteSemanticProblemMarker");
		ALL_PROBLEMS.add("ro.evvono.edt.NameCheckingProblemMarker");
		ALL_PROBLEMS.add("ro.evvono.slndt.ObsoleteSemanticProblemMarker");
		ALL_PROBLEMS.add("ro.evvono.slndt.NameCheckingProblemMarker");
	}

}
