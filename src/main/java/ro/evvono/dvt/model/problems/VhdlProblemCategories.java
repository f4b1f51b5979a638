/*
 * Builds the VHDL problem-category tree and the marker-id sets that go with it. VHDL_PROBLEM sits
 * under the root with no marker of its own. The syntax, semantic and name-checking categories hang
 * below it, each tied to a marker id, and the semantic category is also tied to the obsolete
 * semantic marker.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class VhdlProblemCategories {

    public static final String SYNTACTIC_MARKER_ID = "ro.evvono.vhdldt.SyntaxProblemMarker";
    public static final String SEMANTIC_MARKER_ID = "ro.evvono.vhdldt.SemanticProblemMarker";
    public static final String SEMANTIC_OBSOLETE_MARKER_ID = "ro.evvono.vhdldt.ObsoleteSemanticProblemMarker";
    public static final String NAME_CHECK_MARKER_ID = "ro.evvono.vhdldt.NameCheckingProblemMarker";

    /**
     * Declared before its three children because each of them takes it as parent when constructed.
     */
    public static final DVTProblemCategory VHDL_PROBLEM = new DVTProblemCategory("VH", "VHDL",
            DVTProblemManager.ROOT_CATEGORY, null, LanguageKind.VHDL);
    public static final DVTProblemCategory VHDL_SYNTAX = new DVTProblemCategory("VHST", "VHDL Syntax", VHDL_PROBLEM,
            SYNTACTIC_MARKER_ID, LanguageKind.VHDL);
    public static final DVTProblemCategory VHDL_SEMANTIC = new DVTProblemCategory("VHSM", "VHDL Semantic", VHDL_PROBLEM,
            SEMANTIC_MARKER_ID, SEMANTIC_OBSOLETE_MARKER_ID, LanguageKind.VHDL);
    public static final DVTProblemCategory VHDL_NAME_CHECKING = new DVTProblemCategory("VHNC",
            "VHDL Name Checking", VHDL_PROBLEM, NAME_CHECK_MARKER_ID, LanguageKind.VHDL);

    /**
     * Holds only the semantic marker; the syntax, obsolete and name-checking markers appear in
     * ALL_PROBLEMS alone.
     */
    public static final Set<String> QUICKFIXABLE_PROBLEMS = new HashSet<>();
    public static final Set<String> ALL_PROBLEMS = new HashSet<>();

    static {
        QUICKFIXABLE_PROBLEMS.add(SEMANTIC_MARKER_ID);
        // Copying the quick-fixable set in first keeps it a subset of ALL_PROBLEMS.
        ALL_PROBLEMS.addAll(QUICKFIXABLE_PROBLEMS);
        ALL_PROBLEMS.add(SYNTACTIC_MARKER_ID);
        ALL_PROBLEMS.add(SEMANTIC_OBSOLETE_MARKER_ID);
        ALL_PROBLEMS.add(NAME_CHECK_MARKER_ID);
    }
}
