/*
 * Declares the SystemVerilog marker ids, the quick-fixable and complete marker sets, and a
 * category tree. SVLOG_PROBLEM sits under the root, and the semantic and syntax categories sit
 * below it.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

public class VlogProblemCategories {
    public static final String SYNTACTIC_MARKER_ID = "ro.evvono.vlogdt.SyntaxProblemMarker";
    public static final String SEMANTIC_MARKER_ID = "ro.evvono.vlogdt.SemanticProblemMarker";
    public static final String LINTING_MARKER_ID = "ro.evvono.vlogdt.LintingErrorMarker";
    public static final String SEMANTIC_OBSOLETE_MARKER_ID = "ro.evvono.vlogdt.ObsoleteSemanticProblemMarker";

    public static final Set<String> QUICKFIXABLE_PROBLEMS = new HashSet<String>();
    public static final Set<String> ALL_PROBLEMS = new HashSet<String>();
    static {
        ALL_PROBLEMS.add(SEMANTIC_MARKER_ID);
        ALL_PROBLEMS.add(SYNTACTIC_MARKER_ID);
        ALL_PROBLEMS.add(LINTING_MARKER_ID);
        // Copies the three markers added so far, before the obsolete marker goes in.
        // QUICKFIXABLE_PROBLEMS therefore holds semantic, syntax and linting but not the obsolete
        // marker; moving this line below the next one would add it.
        QUICKFIXABLE_PROBLEMS.addAll(ALL_PROBLEMS);
        ALL_PROBLEMS.add(SEMANTIC_OBSOLETE_MARKER_ID); 
    }

    /**
     * The parent category carries no marker id, and it is declared before the semantic and syntax
     * categories so it is built before they take it as parent.
     */
    public static final DVTProblemCategory SVLOG_PROBLEM = new DVTProblemCategory("SV", "SystemVerilog", DVTProblemManager.ROOT_CATEGORY,
            null, LanguageKind.VLOG);

    public static final DVTProblemCategory SVLOG_SEMANTIC = new DVTProblemCategory("SVSM", "SystemVerilog semantic",
            SVLOG_PROBLEM, SEMANTIC_MARKER_ID, SEMANTIC_OBSOLETE_MARKER_ID, LanguageKind.VLOG);

    public static final DVTProblemCategory SVLOG_SYNTAX = new DVTProblemCategory("SVST", "SystemVerilog syntax", SVLOG_PROBLEM,
            SYNTACTIC_MARKER_ID, LanguageKind.VLOG);
}
