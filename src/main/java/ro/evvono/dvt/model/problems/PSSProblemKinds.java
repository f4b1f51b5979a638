/*
 * Declares six problem kinds for PSS, each a bridge kind built from a short identifier, one of
 * three PSS categories and a default severity. Semantic and syntax checks each get one error kind
 * and one warning kind. The naming-convention and reserved-identifier kinds are both warnings
 * under the name-checking category.
 */
package ro.evvono.dvt.model.problems;

public class PSSProblemKinds {

    public static final DVTProblemKind SEMANTIC_ERROR =
            new DVTBridgeProblemKind("PSSSME", PSSProblemCategories.PSS_SEMANTIC, Severity.ERROR);
    public static final DVTProblemKind SEMANTIC_WARNING =
            new DVTBridgeProblemKind("PSSSMW", PSSProblemCategories.PSS_SEMANTIC, Severity.WARNING);
    
    public static final DVTProblemKind SYNTAX_ERROR =
            new DVTBridgeProblemKind("PSSSTE", PSSProblemCategories.PSS_SYNTAX, Severity.ERROR);
    public static final DVTProblemKind SYNTAX_WARNING =
            new DVTBridgeProblemKind("PSSSTW", PSSProblemCategories.PSS_SYNTAX, Severity.WARNING);

    public static final DVTProblemKind PSS_NAMING_CONVENTION =
            new DVTBridgeProblemKind("PSSNC", PSSProblemCategories.PSS_NAME_CHECKING, Severity.WARNING);

    public static final DVTProblemKind PSS_RESERVED_ID = 
            new DVTBridgeProblemKind("PSSID", PSSProblemCategories.PSS_NAME_CHECKING, Severity.WARNING);

}
