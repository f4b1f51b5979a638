package ro.evvono.dvt.model.reflection.semantic.extension;

public enum HidOperatorQualifier {

	IS_OPERATOR_COMPLETE, 
	IS_CONTINUOUS_ASSIGN, 
	IS_BLOCKING_ASSIGN, 
	IS_NONBLOCKING_ASSIGN, 
	IS_PROCEDURAL_CONTINUOUS_ASSIGN, 
	IS_PROCEDURAL_FORCE_ASSIGN, 
	IS_PORT_CONNECTION, 
	IS_GENERIC_VALUE,

	IS_ARGUMENT_VALUE,

	IS_PATTERN_VALUE,

	IS_CONDITIONAL_EXPRESSION,

	IS_LOOP_EXPRESSION,

	IS_CASE_ITEM_EXPRESSION,

	IS_EVENT_CONTROL,

	IS_CLOCKING_EVENT,

	IS_CLOCKING_INOUT_ASSIGN,

	IS_CLOCKING_OUTPUT_ASSIGN,

	IS_HIDDEN,

	IS_ALWAYS_SENSITIVITY_LIST,

	IS_DECLARATION_ASSIGN,

	IS_WEAK_CONTINUOUS_ASSIGN,

	IS_IMPORT,

	IS_EXPORT,

	IS_CONCATENATION,

	IS_ASSIGNMENT_PATTERN,

	IS_DISTRIBUTION,

	IS_PORT_EXPRESSION,

	IS_DELAY_CONTROL,

	IS_EVENT_TRIGGER,

	IS_ASSERT_EXPRESSION,

	IS_ALIAS,

	IS_RANGE_DIMENSION,

	IS_EXPR_DIMENSION,

	IS_PART_SELECT,

	IS_BIT_SELECT,

	/**
	 * ported primitive like "input p"
	 */
	IS_WITH_IMPLICIT_SIGNAL,

	IS_WITH_CONTROL,

	IS_WITH_DRIVE_STRENGTH,

	IS_CONTROLLED_NON_BLOCKING_ASSIGN,

	IS_DEFERRED_UPDATE,

	IS_STATEMENT,

	/**
	 * determine if it's min:typ:max
	 */
	IS_MIN_TYP_MAX,

	/**
	 * the value of this operator is driven by constant in elaboration data
	 */
	IS_DRIVEN_BY_CONSTANT,

	/**
	 * marks binary assignment such as a = b;
	 */
	IS_BIN_ASSIGNMENT,

	/**
	 * marks coverage option operator
	 */
	IS_COVERAGE_OPTION,

	/**
	 * marks declaration assignment operator such as int a = 3;
	 */
	IS_DECLARATION_EXPRESSION,

	/**
	 * signal select with continuous assign
	 */
	IS_SELECT_CONTINUOUS_ASSIGN,

	/**
	 * signal select with non blocking assign
	 */
	IS_SELECT_NONBLOCKING_ASSIGN,

	/**
	 * signal select with blocking assign
	 */
	IS_SELECT_BLOCKING_ASSIGN,

	/**
	 * array aggregate initialization
	 */
	IS_AGGREGATE,

	/**
	 * signal is occurrence within qualified expression
	 */
	IS_QUALIFIED_EXPRESSION,

	/**
	 * marks defparam assign operator
	 */
	IS_DEFPARAM_ASSIGN,
	
	/**
	 * Alias declaration
	 */
	IS_ALIAS_DECLARATION,
	
	/**
	 * according to Elaboration Data, signal operators are forcing the value of signals
	 */
	IS_ELABORATED_OPI,

	/**
	 * procedural deposit assignment
	 */
	IS_PROCEDURAL_DEPOSIT;

	/**
	 * Each constant maps to one bit of a long, so at most 64 constants fit. Adding a 65th would
	 * wrap the shift and collide with the first. Reordering the constants changes any stored
	 * qualifier sets.
	 */
	public long value() {
		return 1L << ordinal();
	}

}
