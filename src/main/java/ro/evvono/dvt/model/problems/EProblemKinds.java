/*
 * Defines the e and SLN problem kinds, each pairing a short ID with one category from
 * EProblemCategories and a severity. The semantic and syntax categories each get an error kind and
 * a warning kind. Both name-checking kinds, for naming conventions and reserved identifiers, are
 * warnings only. No kind points at the top-level E or SLN category. Reading any field first
 * initializes EProblemCategories, so the categories exist before these kinds refer to them.
 */
package ro.evvono.dvt.model.problems;

/**
 * Problem kinds for Specman e and SLN problems
 */
public class EProblemKinds {
	
	public static final DVTProblemKind E_SEMANTIC_ERROR = new DVTBridgeProblemKind(
			"ESME", EProblemCategories.E_SEMANTIC, Severity.ERROR);
	public static final DVTProblemKind E_SEMANTIC_WARNING = new DVTBridgeProblemKind(
			"ESMW", EProblemCategories.E_SEMANTIC, Severity.WARNING);
	public static final DVTProblemKind E_SYNTAX_ERROR = new DVTBridgeProblemKind(
			"ESTE", EProblemCategories.E_SYNTAX, Severity.ERROR);
	public static final DVTProblemKind E_SYNTAX_WARNING = new DVTBridgeProblemKind(
			"ESTW", EProblemCategories.E_SYNTAX, Severity.WARNING);
	public static final DVTProblemKind E_NAMING_CONVENTION = new DVTBridgeProblemKind(
			"ENC", EProblemCategories.E_NAME_CHECKING, Severity.WARNING);
	public static final DVTProblemKind E_RESERVED_ID = new DVTBridgeProblemKind(
			"ERID", EProblemCategories.E_NAME_CHECKING, Severity.WARNING);

	public static final DVTProblemKind SLN_SEMANTIC_ERROR = new DVTBridgeProblemKind(
			"SLNSME", EProblemCategories.SLN_SEMANTIC, Severity.ERROR);
	public static final DVTProblemKind SLN_SEMANTIC_WARNING = new DVTBridgeProblemKind(
			"SLNSMW", EProblemCategories.SLN_SEMANTIC, Severity.WARNING);
	public static final DVTProblemKind SLN_SYNTAX_ERROR = new DVTBridgeProblemKind(
			"SLNSTE", EProblemCategories.SLN_SYNTAX, Severity.ERROR);
	public static final DVTProblemKind SLN_SYNTAX_WARNING = new DVTBridgeProblemKind(
			"SLNSTW", EProblemCategories.SLN_SYNTAX, Severity.WARNING);
	public static final DVTProblemKind SLN_NAMING_CONVENTION = new DVTBridgeProblemKind(
			"SLNNC", EProblemCategories.SLN_NAME_CHECKING, Severity.WARNING);
	public static final DVTProblemKind SLN_RESERVED_ID = new DVTBridgeProblemKind(
			"SLNRID", EProblemCategories.SLN_NAME_CHECKING, Severity.WARNING);


	
}
