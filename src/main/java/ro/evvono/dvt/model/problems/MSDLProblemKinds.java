/*
 * Defines the M-SDL problem kinds, each tying an ID to an MSDLProblemCategories category and a
 * severity. Semantic and syntax problems each have an error kind and a warning kind, while the
 * kinds for naming conventions and reserved identifiers are warnings only.
 */
package ro.evvono.dvt.model.problems;

public class MSDLProblemKinds {

	public static final DVTProblemKind SEMANTIC_ERROR = new DVTBridgeProblemKind(
			"MSDLSME", MSDLProblemCategories.MSDL_SEMANTIC, Severity.ERROR);
	public static final DVTProblemKind SEMANTIC_WARNING = new DVTBridgeProblemKind(
			"MSDLSMW", MSDLProblemCategories.MSDL_SEMANTIC, Severity.WARNING);
	public static final DVTProblemKind SYNTAX_ERROR = new DVTBridgeProblemKind(
			"MSDLSTE", MSDLProblemCategories.MSDL_SYNTAX, Severity.ERROR);
	public static final DVTProblemKind SYNTAX_WARNING = new DVTBridgeProblemKind(
			"MSDLSTW", MSDLProblemCategories.MSDL_SYNTAX, Severity.WARNING);
	public static final DVTProblemKind MSDL_NAMING_CONVENTION = new DVTBridgeProblemKind(
			"MSDLNC", MSDLProblemCategories.MSDL_NAME_CHECKING, Severity.WARNING);
	public static final DVTProblemKind MSDL_RESERVED_ID = new DVTBridgeProblemKind(
			"MSDLID", MSDLProblemCategories.MSDL_NAME_CHECKING, Severity.WARNING);
}
