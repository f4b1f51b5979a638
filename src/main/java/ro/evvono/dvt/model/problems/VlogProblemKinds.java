/*
 * Defines four SystemVerilog bridge problem kinds, an error and a warning each for the semantic
 * and syntax categories, each pairing a short identifier with its category and default severity.
 */
package ro.evvono.dvt.model.problems;

public class VlogProblemKinds {

    public static final DVTProblemKind SEMANTIC_ERROR = new DVTBridgeProblemKind("SVSME",
            VlogProblemCategories.SVLOG_SEMANTIC, Severity.ERROR);
    public static final DVTProblemKind SEMANTIC_WARNING = new DVTBridgeProblemKind("SVSMW",
            VlogProblemCategories.SVLOG_SEMANTIC, Severity.WARNING);

    public static final DVTProblemKind SYNTAX_ERROR = new DVTBridgeProblemKind("SVSTE", VlogProblemCategories.SVLOG_SYNTAX,
            Severity.ERROR);
    public static final DVTProblemKind SYNTAX_WARNING = new DVTBridgeProblemKind("SVSTW",
            VlogProblemCategories.SVLOG_SYNTAX, Severity.WARNING);
}
