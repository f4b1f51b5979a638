/*
 * Defines the Power Format problem kinds, each with an ID, the single Power Format category, a
 * severity and a message pattern. Unlike the bridge kinds used for the other languages, these
 * kinds carry their own text. Every pattern begins with placeholders {0} and {1} in parentheses,
 * and most go on to name the offending items in {2} and sometimes {3}. All kinds are errors except
 * PF_LEGACY_ARG.
 */
package ro.evvono.dvt.model.problems;

/**
 * Power Format problem kinds
 */
public class PFProblemKinds {
	/**
	 * The patterns use MessageFormat syntax, where a doubled single quote prints one quote. For
	 * example, with arguments a, b, clamp and create_x this one reads (a b) Missing argument
	 * 'clamp' of 'create_x' command.
	 */
	public static final DVTProblemKind PF_MISSING_ARG = new DVTProblemKind(
			"PF_MISSING_ARG", PFProblemCategories.PF_PROBLEM, Severity.ERROR,
			"({0} {1}) Missing argument ''{2}'' of ''{3}'' command");
	public static final DVTProblemKind PF_UNRESOLVED_PATH = new DVTProblemKind(
			"PF_UNRESOLVED_PATH", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR, "({0} {1}) Path ''{2}'' is not resolved");
	public static final DVTProblemKind PF_UNDEFINED_PD = new DVTProblemKind(
			"PF_UNDEFINED_PD", PFProblemCategories.PF_PROBLEM, Severity.ERROR,
			"({0} {1}) Power Domain ''{2}'' is not defined");
	
	public static final DVTProblemKind PF_NON_EXISTING_ARGUMENT = new DVTProblemKind(
			"PF_NON_EXISTING_ARGUMENT", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Non existing argument ''{2}'' of ''{3}'' command");
	
	/**
	 * The message names only the retention rule in {2}, and says it has neither a save/restore
	 * signal nor a retention condition.
	 */
	public static final DVTProblemKind PF_MISSING_RETENTION_CONDITION = new DVTProblemKind(
			"PF_MISSING_RETENTION_CONDITION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Retention rule ''{2}'' does not have save/restore signal nor retention condition");

	public static final DVTProblemKind PF_INVALID_VALUE = new DVTProblemKind(
			"PF_INVALID_VALUE", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Invalid value ''{2}'' for argument ''{3}");
	
	/**
	 * The ID it registers, PF_INVALID_ARGUMENT, is shorter than the field name, and {3} holds the
	 * language version.
	 */
	public static final DVTProblemKind PF_INVALID_ARGUMENT_FOR_LANGUAGE_VERSION = new DVTProblemKind(
			"PF_INVALID_ARGUMENT", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Invalid argument ''{2}'' for language version ''{3}''");
	/**
	 * This kind takes both the strategy and the power domain, while PF_UNDEFINED_RETENTION below
	 * names only the strategy.
	 */
	public static final DVTProblemKind PF_UNDEFINED_RETENTION_FOR_PD = new DVTProblemKind(
			"PF_UNDEFINED_RETENTION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Retention strategy ''{2}'' is not defined for Power Domain ''{3}''");
	public static final DVTProblemKind PF_UNDEFINED_RETENTION = new DVTProblemKind(
			"PF_UNDEFINED_RETENTION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Retention strategy ''{2}'' is not defined");
	/**
	 * {2} and {3} name two parameters that must not appear together, while the next kind names two
	 * parameters that must appear together.
	 */
	public static final DVTProblemKind PF_INVALID_PARAMETERS_COMBINATION = new DVTProblemKind(
			"PF_INVALID_PARAMETERS_COMBINATION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Parameter''{2}'' cannot be used in conjunction with ''{3}''");
	public static final DVTProblemKind PF_MANDATORY_PARAMETERS_COMBINATION = new DVTProblemKind(
				"PF_MANDATORY_PARAMETERS_COMBINATION", PFProblemCategories.PF_PROBLEM,
				Severity.ERROR,
				"({0} {1}) Parameter''{2}'' should be used in conjunction with ''{3}''");	
	public static final DVTProblemKind PF_INVALID_MAPPING_OPTION = new DVTProblemKind(
			"PF_INVALID_MAPPING_OPTION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Invalid mapping to ''{2}'' rule with ''-no_retention'' option specified");	
	
	/**
	 * This pattern uses only the two leading placeholders, so no item name is shown.
	 */
	public static final DVTProblemKind PF_NO_VALID_RETENTION_RULE = new DVTProblemKind(
			"PF_NO_VALID_RETENTION_RULE", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) No valid retention rule has been specified");
	/**
	 * This is the isolation counterpart of the retention-strategy check above, naming both the
	 * strategy and the power domain.
	 */
	public static final DVTProblemKind PF_UNDEFINED_ISOLATION = new DVTProblemKind(
			"PF_UNDEFINED_ISOLATION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Isolation strategy ''{2}'' is not defined for Power Domain ''{3}''");	
	public static final DVTProblemKind PF_NO_VALID_ISOLATION_ELEMENTS = new DVTProblemKind(
			"PF_NO_VALID_ISOLATION_ELEMENTS", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Isolation strategy ''{2}'' has no elements");
	
	/**
	 * {2} is the isolation strategy and {3} is the element it lacks, while the kind above reports
	 * a strategy with no elements at all.
	 */
	public static final DVTProblemKind PF_INVALID_ISOLATION_ELEMENT = new DVTProblemKind(
			"PF_INVALID_ISOLATION_ELEMENT", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Isolation strategy ''{2}'' does not have element ''{3}''");	
	
	public static final DVTProblemKind PF_NO_VALID_STRATEGIES = new DVTProblemKind(
			"PF_NO_VALID_STRATEGIES", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Interface cell ''{2}'' has no strategies");	
	
	public static final DVTProblemKind PF_PARSING_FAILED = new DVTProblemKind(
			"PF_PARSING_FAILED", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Error while parsing argument ''{2}''");	
	
	/**
	 * This is reported as an error, while PF_LEGACY_ARG below is only a warning.
	 */
	public static final DVTProblemKind PF_DEPRECATED_COMMAND = new DVTProblemKind(
			"PF_DEPRECATED_COMMAND", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Deprecated argument ''{2}'' ");	
	
	/**
	 * This is the only kind in this class with warning severity.
	 */
	public static final DVTProblemKind PF_LEGACY_ARG = new DVTProblemKind(
			"PF_LEGACY_ARG", PFProblemCategories.PF_PROBLEM,
			Severity.WARNING,
			"({0} {1}) Legacy argument ''{2}'' ");	
	/**
	 * {2} and {3} name two isolation strategy options whose argument counts must match.
	 */
	public static final DVTProblemKind PF_INVALID_NUMBER_OF_ARGUMENTS = new DVTProblemKind(
			"PF_INVALID_NUMBER_OF_ARGUMENTS", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Isolation strategy option ''{2}'' should have the same number of arguments as ''{3}''");	
	public static final DVTProblemKind PF_PIN_ALREADY_SPECIFIED = new DVTProblemKind(
			"PF_PIN_ALREADY_SPECIFIED", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Pin ''{2}'' has been already specified");	
	public static final DVTProblemKind PF_NO_ISOLATION = new DVTProblemKind(
			"PF_INVALID_MAPPING_OPTION", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) Invalid mapping to ''{2}'' rule with ''-no_isolation'' option specified");	
	
	public static final DVTProblemKind PF_NO_VALID_ISOLATION_STRATEGY = new DVTProblemKind(
			"PF_NO_VALID_ISOLATION_STRATEGY", PFProblemCategories.PF_PROBLEM,
			Severity.ERROR,
			"({0} {1}) No valid isolation strategy has been specified");
	
	
	
}
