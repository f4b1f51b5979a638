/*
 * Defines six VHDL bridge problem kinds: an error and a warning for each of the syntax and
 * semantic categories, plus the naming-convention and reserved-identifier kinds under the
 * name-checking category.
 */
package ro.evvono.dvt.model.problems;

/**
 * problem kinds mappings
 */
public class VhdlProblemKinds {

    public static final DVTProblemKind SYNTAX_ERROR = new DVTBridgeProblemKind("VHSTE", VhdlProblemCategories.VHDL_SYNTAX,
            Severity.ERROR);
    public static final DVTProblemKind SYNTAX_WARNING = new DVTBridgeProblemKind("VHSTW",
            VhdlProblemCategories.VHDL_SYNTAX, Severity.WARNING);

    public static final DVTProblemKind SEMANTIC_ERROR = new DVTBridgeProblemKind("VHSME",
            VhdlProblemCategories.VHDL_SEMANTIC, Severity.ERROR);
    public static final DVTProblemKind SEMANTIC_WARNING = new DVTBridgeProblemKind("VHSMW",
            VhdlProblemCategories.VHDL_SEMANTIC, Severity.WARNING);
    
    /**
     * Both name-checking kinds default to WARNING, never ERROR.
     */
    public static final DVTProblemKind VHDL_NAMING_CONVENTION = new DVTBridgeProblemKind("VHNC",
            VhdlProblemCategories.VHDL_NAME_CHECKING,
                    Severity.WARNING);
    
    public static final DVTProblemKind VHDL_RESERVED_ID = new DVTBridgeProblemKind("VHRID",
            VhdlProblemCategories.VHDL_NAME_CHECKING,
                    Severity.WARNING);
}
