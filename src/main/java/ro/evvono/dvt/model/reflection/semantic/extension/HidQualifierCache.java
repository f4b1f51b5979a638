/*
 * Turns the numeric values of HidQualifier and HidOperatorQualifier enum members into long
 * constants. Because they are interface fields, they are implicitly public static final and are
 * computed once, when the interface is initialized. Callers can then test or combine flags with
 * plain longs instead of calling value() each time, and any implementing class can use the names
 * unqualified. The first block draws on HidQualifier and the second on HidOperatorQualifier. The
 * last block builds masks by bitwise OR or through HidUtils.toQualifiersSet, and every such mask
 * uses constants from only one of the two enums. A few constants at the end reuse another
 * constant's value under a second name.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface HidQualifierCache {
	/**
	 * Each constant in this block is the value() of a HidQualifier member, but the names do not
	 * follow one rule: most drop the HID_IS_ prefix, some keep or drop the _QUALIFIER suffix, and
	 * some are shortened. Find a flag by the enum member on the right, not by the constant's name.
	 */
	long ACTUAL_PART_QUALIFIER = HidQualifier.HID_IS_ACTUAL_PART.value();
	long FORMAL_PART_QUALIFIER = HidQualifier.HID_IS_FORMAL_PART.value();
	long TYPE_QUALIFIER = HidQualifier.HID_IS_TYPE.value();
	long IF_CASE_LOOP_EXPR_QUALIFIER = HidQualifier.HID_IS_IF_CASE_LOOP_EXPR.value();
	long EVENT_CONTROL_EXPR_QUALIFIER = HidQualifier.HID_IS_EVENT_CONTROL_EXPR.value();
	long LOOP_INDEX_VAR_QUALIFIER = HidQualifier.HID_IS_LOOP_INDEX_VAR.value();
	long PARAM_ASSIGNMENT_QUALIFIER = HidQualifier.HID_IS_PARAM_ASSIGNMENT.value();
	long POTENTIAL_NATURE_ATTR_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_NATURE_ATTR.value();
	long NATURE_ATTR_QUALIFIER = HidQualifier.HID_IS_NATURE_ATTR.value();
	long ANALOG_BUILT_IN_FUNCTION = HidQualifier.HID_IS_ANALOG_BUILT_IN_FUNCTION.value();
	long POTENTIAL_METHOD_CALL_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_METHOD_CALL.value();
	/**
	 * STATEMENT_QUALIFIER comes from HidQualifier.HID_IS_STATEMENT, while IS_STATEMENT_QUALIFIER
	 * further down comes from HidOperatorQualifier.IS_STATEMENT, so the two look alike but belong
	 * to different enums.
	 */
	long STATEMENT_QUALIFIER = HidQualifier.HID_IS_STATEMENT.value();
	long BIND_TARGET_QUALIFIER = HidQualifier.HID_IS_BIND_TARGET.value();
	long PATTERN_KEY_QUALIFIER = HidQualifier.HID_IS_PATTERN_KEY.value();
	long DISABLE_QUALIFIER = HidQualifier.HID_IS_DISABLE.value();
	long TIME_EXPR_QUALIFIER = HidQualifier.HID_IS_TIME_EXPR.value();
	/**
	 * Not the same as IS_EVENT_TRIGGER_QUALIFIER below: this one is
	 * HidQualifier.HID_IS_EVENT_TRIGGER, the other is the HidOperatorQualifier member.
	 */
	long EVENT_TRIGGER_QUALIFIER = HidQualifier.HID_IS_EVENT_TRIGGER.value();
	long SECONDARY_SCOPE_QUALIFIER = HidQualifier.HID_IN_SECONDARY_SCOPE.value();
	long ATTRIBUTE_QUALIFIER = HidQualifier.HID_IS_ATTRIBUTE.value();
	long LAST_QUALIFIER = HidQualifier.HID_IS_LAST.value();
	long TYPEDEF_PROTOTYPE_QUALIFIER = HidQualifier.HID_IS_TYPEDEF_PROTOTYPE.value();
	long SIGNATURE_TYPE_QUALIFIER = HidQualifier.HID_IS_SIGNATURE_TYPE.value();
	long NON_ANSI_PORT_REFERENCE = HidQualifier.HID_IS_NON_ANSI_PORT_REFERENCE.value();
	long LOOP_LABEL = HidQualifier.HID_IS_LOOP_LABEL.value();
	long ALIAS_TARGET = HidQualifier.HID_IS_ALIAS_TARGET.value();
	long VIRTUAL_INTERFACE_TYPE = HidQualifier.HID_IS_VIRTUAL_INTERFACE.value();
	long COMPONENT_TYPE = HidQualifier.HID_IS_COMPONENT_TYPE.value();
	long CONSTRUCTOR_DECLARATION = HidQualifier.HID_IS_CONSTRUCTOR_DECLARATION.value();
	long EXTERNAL_PATH_NAME = HidQualifier.HID_IS_EXTERNAL_PATH_NAME.value();
	long ESCAPED = HidQualifier.HID_IS_ESCAPED.value();
	long POTENTIAL_COVERPOINT_QUALIFIER = HidQualifier.HID_IS_POTENTIAL_COVERPOINT.value();
	long POTENTIAL_IMPLICIT = HidQualifier.HID_IS_POTENTIAL_IMPLICIT.value();
	long PORT_MAP_FORMAL_PART = HidQualifier.HID_IS_PORT_MAP_FORMAL_PART.value();
	long GENERIC_MAP_FORMAL_PART = HidQualifier.HID_IS_GENERIC_MAP_FORMAL_PART.value();
	long IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK = HidQualifier.HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK.value();
	long IS_WITHIN_HID_ARG_SYSTEM_TASK = HidQualifier.HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK.value();
	long IS_IN_CONSTANT_EXPRESSION = HidQualifier.HID_IS_IN_CONSTANT_EXPRESSION.value();
	long IS_IN_COVERGROUP_EXPRESSION = HidQualifier.HID_IS_IN_COVERGROUP_EXPRESSION.value();
	long IS_IN_COVERCROSS_EXPRESSION = HidQualifier.HID_IS_IN_COVERCROSS_EXPRESSION.value();
	long IS_IN_PARAM_ASSIGNMENT_RH_SIDE = HidQualifier.HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE.value();
	long IS_IN_PORT_CONNECTION_RH_SIDE = HidQualifier.HID_IS_IN_PORT_CONNECTION_RH_SIDE.value();
	long NUMBER = HidQualifier.HID_IS_NUMBER.value();
	long TF_NAME = HidQualifier.HID_IS_TF_NAME.value();
	/**
	 * HIDDEN is HidQualifier.HID_IS_HIDDEN, while IS_HIDDEN_QUALIFIER further down is
	 * HidOperatorQualifier.IS_HIDDEN, so pick the one matching the enum the tested value was built
	 * from.
	 */
	long HIDDEN = HidQualifier.HID_IS_HIDDEN.value();
	long IS_IN_ANALOG_CONTEXT = HidQualifier.HID_IS_IN_ANALOG_CONTEXT.value();
	long ELABORATED_HID_QUALIFIER = HidQualifier.HID_IS_ELABORATED.value();
	long METHOD_CALL_PLACEHOLDER = HidQualifier.HID_IS_METHOD_CALL_PLACEHOLDER.value();
	long POS_ATTRIBUTE_ARGUMENT_HID = HidQualifier.POS_ATTRIBUTE_ARGUMENT_HID.value();
	long ELEMENT_USED_BEFORE_DEF = HidQualifier.HID_HAS_ELEMENT_USED_BEFORE_DEF.value();
	long INTR_FUNC_VAR_STATIC_ACCESS = HidQualifier.HID_IS_INTR_FUNC_VAR_STATIC_ACCESS.value();
	long INTR_RE_RESOLVE = HidQualifier.HID_IS_INTR_RE_RESOLVE.value();

	/**
	 * From here on the values come from HidOperatorQualifier, a separate enum. The masks below
	 * combine only constants from the same enum, and a new mask should keep that separation.
	 */
	long IS_OPERATOR_COMPLETE_QUALIFIER = HidOperatorQualifier.IS_OPERATOR_COMPLETE.value();
	long IS_PORT_CONNECTION_QUALIFIER = HidOperatorQualifier.IS_PORT_CONNECTION.value();
	long IS_ARGUMENT_VALUE_QUALIFIER = HidOperatorQualifier.IS_ARGUMENT_VALUE.value();
	long IS_GENERIC_VALUE_QUALIFIER = HidOperatorQualifier.IS_GENERIC_VALUE.value();
	long IS_PATTERN_VALUE_QUALIFIER = HidOperatorQualifier.IS_PATTERN_VALUE.value();
	long IS_AGGREGATE_QUALIFIER = HidOperatorQualifier.IS_AGGREGATE.value();
	long IS_CONDITIONAL_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION.value();
	long IS_LOOP_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_LOOP_EXPRESSION.value();
	long IS_CASE_ITEM_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION.value();
	long IS_EVENT_CONTROL_QUALIFIER = HidOperatorQualifier.IS_EVENT_CONTROL.value();
	long IS_EVENT_TRIGGER_QUALIFIER = HidOperatorQualifier.IS_EVENT_TRIGGER.value();
	long IS_CLOCKING_EVENT_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_EVENT.value();
	long IS_CLOCKING_INOUT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_INOUT_ASSIGN.value();
	long IS_CLOCKING_OUTPUT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN.value();
	long IS_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CONTINUOUS_ASSIGN.value();
	/**
	 * Unlike its neighbours, this value also ORs in IS_CONTINUOUS_ASSIGN_QUALIFIER, so a weak
	 * continuous assignment tested against the plain continuous flag matches as well. It must be
	 * declared after that constant, since an interface field initializer may not refer by simple
	 * name to a field declared later.
	 */
	long IS_WEAK_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_WEAK_CONTINUOUS_ASSIGN.value() | IS_CONTINUOUS_ASSIGN_QUALIFIER;
	long IS_ALIAS_QUALIFIER = HidOperatorQualifier.IS_ALIAS.value();
	long IS_DECLARATION_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_DECLARATION_ASSIGN.value();
	long IS_DECLARATION_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_DECLARATION_EXPRESSION.value();
	long IS_BLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_BLOCKING_ASSIGN.value();
	long IS_NONBLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value();
	/**
	 * The constant name puts NONBLOCKING before SELECT, while the enum member is
	 * IS_SELECT_NONBLOCKING_ASSIGN; it is the same member that ALL_SELECT_ASSIGN_QUALIFIERS uses.
	 */
	long IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN.value();
	long IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN.value();
	long IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN.value();
	long IS_WITH_IMPLICIT_SIGNAL_QUALIFIER = HidOperatorQualifier.IS_WITH_IMPLICIT_SIGNAL.value();
	long IS_IMPORT_QUALIFIER = HidOperatorQualifier.IS_IMPORT.value();
	long IS_EXPORT_QUALIFIER = HidOperatorQualifier.IS_EXPORT.value();
	long IS_PORT_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_PORT_EXPRESSION.value();
	long IS_CONCATENATION_QUALIFIER = HidOperatorQualifier.IS_CONCATENATION.value();
	long IS_ASSERT_EXPRESSION_QUALIFIER = HidOperatorQualifier.IS_ASSERT_EXPRESSION.value();
	long IS_DEFPARAM_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_DEFPARAM_ASSIGN.value();
	long IS_RANGE_DIMENSION_QUALIFIER = HidOperatorQualifier.IS_RANGE_DIMENSION.value();
	long IS_PART_SELECT_QUALIFIER = HidOperatorQualifier.IS_PART_SELECT.value();
	/**
	 * Union of the range-dimension and part-select flags, so one mask test accepts either; both
	 * operands must be declared above it for the same forward-reference reason.
	 */
	long IS_RANGE_OR_PART_SELECT_QUALIFIER = IS_RANGE_DIMENSION_QUALIFIER | IS_PART_SELECT_QUALIFIER;
	long IS_EXPR_DIMENSION_QUALIFIER = HidOperatorQualifier.IS_EXPR_DIMENSION.value();
	long IS_BIT_SELECT_QUALIFIER = HidOperatorQualifier.IS_BIT_SELECT.value();
	/**
	 * Union of the expression-dimension and bit-select flags, so one mask test accepts either of
	 * the two select forms.
	 */
	long IS_EXPR_OR_BIT_SELECT_QUALIFIER = IS_EXPR_DIMENSION_QUALIFIER | IS_BIT_SELECT_QUALIFIER;
	long IS_HIDDEN_QUALIFIER = HidOperatorQualifier.IS_HIDDEN.value();
	long IS_WITH_CONTROL_QUALIFIER = HidOperatorQualifier.IS_WITH_CONTROL.value();
	long IS_WITH_DRIVE_STRENGTH_QUALIFIER = HidOperatorQualifier.IS_WITH_DRIVE_STRENGTH.value();
	long IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_CONTROLLED_NON_BLOCKING_ASSIGN.value();
	long IS_DEFERRED_UPDATE_QUALIFIER = HidOperatorQualifier.IS_DEFERRED_UPDATE.value();
	long IS_STATEMENT_QUALIFIER = HidOperatorQualifier.IS_STATEMENT.value();
	long IS_DELAY_CONTROL_QUALIFIER = HidOperatorQualifier.IS_DELAY_CONTROL.value();
	long IS_DISTRIBUTION_QUALIFIER = HidOperatorQualifier.IS_DISTRIBUTION.value();
	long IS_IS_MIN_TYP_MAX_QUALIFIER = HidOperatorQualifier.IS_MIN_TYP_MAX.value();
	long IS_ALIAS_DECLARATION_QUALIFIER = HidOperatorQualifier.IS_ALIAS_DECLARATION.value();
	long IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER = HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST.value();
	long IS_ELABORATED_OPI_QUALIFIER = HidOperatorQualifier.IS_ELABORATED_OPI.value();
	long IS_BIN_ASSIGNMENT_QUALIFIER = HidOperatorQualifier.IS_BIN_ASSIGNMENT.value();
	long IS_COVERAGE_OPTION_QUALIFIER = HidOperatorQualifier.IS_COVERAGE_OPTION.value();
	long IS_SELECT_CONTINUOUS_ASSIGN_QUALIFIER = HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN.value();
	long IS_PROCEDURAL_DEPOSIT_QUALIFIER = HidOperatorQualifier.IS_PROCEDURAL_DEPOSIT.value();

	/**
	 * These group masks are built by HidUtils.toQualifiersSet from enum members rather than from
	 * the long constants above, so a member can appear in a group without having its own constant.
	 */
	long ALL_DECLARATION_QUALIFIERS = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_DECLARATION_ASSIGN, HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
	long ALL_SIMPLE_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_BLOCKING_ASSIGN, HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);
	/**
	 * IS_SELECT_BLOCKING_ASSIGN is used only here and in ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS; it
	 * has no standalone constant in this interface.
	 */
	long ALL_SELECT_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN, HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN);
	/**
	 * The blocking group is continuous plus blocking assignments, that is the simple-assign group
	 * without IS_NONBLOCKING_ASSIGN. The next mask makes the same split for the select variants.
	 */
	long ALL_BLOCKING_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_BLOCKING_ASSIGN);
	long ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN);
	/**
	 * Matches any of the four value-association operators: port connection, generic value,
	 * argument value and pattern value.
	 */
	long IS_ASSOCIATION_QUALIFIER = IS_PORT_CONNECTION_QUALIFIER | IS_GENERIC_VALUE_QUALIFIER | IS_ARGUMENT_VALUE_QUALIFIER | IS_PATTERN_VALUE_QUALIFIER;
	/**
	 * Built only from HidQualifier flags: within an assert-control system task, bind target, and
	 * within a hierarchical-identifier-argument system task.
	 */
	long IS_MODULE_NAME_USED_AS_HID = IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK | BIND_TARGET_QUALIFIER | IS_WITHIN_HID_ARG_SYSTEM_TASK;
	/**
	 * Same value as IS_EVENT_CONTROL_QUALIFIER, so a flag set under either name reads as both, and
	 * the two meanings cannot be told apart by the value alone.
	 */
	long IS_LHS_INOUT_DRIVER_QUALIFIER = IS_EVENT_CONTROL_QUALIFIER;
	/**
	 * Same value as IS_ALIAS_DECLARATION_QUALIFIER; a test for one also succeeds for the other.
	 */
	long IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER = IS_ALIAS_DECLARATION_QUALIFIER;

	/**
	 * Same value as IS_AGGREGATE_QUALIFIER, so aggregate operators and operators within a range or
	 * select share one flag.
	 */
	long IS_WITHIN_RANGE_OR_SELECT_QUALIFIER = IS_AGGREGATE_QUALIFIER;
}
