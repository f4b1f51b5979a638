/*
 * Collects the elaboration problem messages as string constants, each made of a code word, a colon
 * and a message template in java.text.MessageFormat pattern syntax. In that syntax {n} marks the
 * n-th argument and a doubled single quote prints one quote. The constants are grouped by the
 * stage that reports them: table building, instance building, loop and conditional generates,
 * instance, parameter and bind resolution, selects, aggregates and unelaborated tops. The class
 * holds no state and no methods; a template is filled by supplying arguments in the index order it
 * uses.
 */
package ro.evvono.dvt.elaboration.core;

/**
 * Every field is a static final String built only from literals joined with +, so each is a
 * compile-time constant whose text is fixed when compiled. The code word before the first colon is
 * not unique to a field. UNDECLARED_MODULE_FOR_INSTANCE, UNRESOLVED_COMPONENT_FOR_INSTANCE and the
 * five NON_OVERRIDABLE_PARAMETER_n fields reuse another constant's code, so the prefix names a
 * kind of problem rather than one field.
 */
public class ELProblem {
	
	// at this level we have to declare all possible problems
	// every problem must have an identifying code
	
	// Errors occurred during table building
	
	// Table builder generic errors
	public static final String UNSPECIFIED_TOP 						= "UNSPECIFIED_TOP" 						+ 
																		": Please specify a -top module/entity/configuration in the project build file";
	/**
	 * MessageFormat turns the doubled quotes around {0} into single quotes, so the argument
	 * cfg_top yields: Configuration 'cfg_top' has no valid tops.
	 */
	public static final String INVALID_TOP_CONFIGURATION			= "INVALID_TOP_CONFIGURATION"				+ 
																		": Configuration ''{0}'' has no valid tops";
	/**
	 * {0} is a count of tries with no quotes around it; a number argument such as 1000 is
	 * formatted with the locale's grouping, giving 1,000 in an English locale.
	 */
	public static final String INVALID_BINDS 						= "INVALID_BINDS" 							+ 
																		": Failed to resolve all the bind directives in {0} tries";
	public static final String INVALID_TOP 							= "INVALID_TOP" 							+ 
																		": Top ''{0}'' cannot be instantiated";
	public static final String CYCLICAL_ORDER 						= "CYCLICAL_ORDER" 							+ 
																		": Cycle discovered when elaborating parameters";
	public static final String DUPLICATE_TOP_NAME					= "DUPLICATE_TOP_NAME" 						+ 
																		": Another top with the same name ''{0}'' has been elaborated";

	// Instance builder general errors
	public static final String UNKNOWN_EXPRESSION					= "UNKNOWN_EXPRESSION" 					+ 
																		": Could not determine expression: {0} [{1}]";
	/**
	 * The bracketed {1} after the call text is the same trailing slot that UNKNOWN_EXPRESSION and
	 * MAX_COUNT_LOOP_STATEMENT use.
	 */
	public static final String DISABLED_METHOD_CALL_EVAL			= "DISABLED_METHOD_CALL_EVAL"			+ 
																		": Disabled method call ''{0}'' [{1}]";
	/**
	 * Three literals are joined so the message names the +dvt_elaboration_loop_statement_cutoff
	 * directive that raises the limit; {0} is the limit and {1} the bracketed trailing detail.
	 */
	public static final String MAX_COUNT_LOOP_STATEMENT				= "MAX_COUNT_LOOP_STATEMENT"				+ 
																		": Max loop count ''{0}'' exceeded " 	+
																		"(increase limit with directive +dvt_elaboration_loop_statement_cutoff) [{1}]";
	
	// Loop generates 
	public static final String UNRESTRICTED_LOOP_GENERATE			= "UNRESTRICTED_LOOP_GENERATE" 			+ 
																		": Loop generate ''{0}'' does not end";
	/**
	 * Like UNRESTRICTED_LOOP_GENERATE above, this template and the ones that follow, up to the
	 * step assignment one, take only the generate name as {0}.
	 */
	public static final String MISSING_LOOP_GENERATE_STEP			= "MISSING_LOOP_GENERATE_STEP"				+ 
																		": No loop step found for generate ''{0}''";
	public static final String UNINITIALIZED_LOOP_GENERATE			= "UNINITIALIZED_LOOP_GENERATE"			+ 
																		": Cannot initialize loop generate ''{0}''";
	public static final String UNRESOLVED_LOOP_GENERATE_CONDITION	= "UNRESOLVED_LOOP_GENERATE_CONDITION"		+ 
																		": Cannot resolve loop generate ''{0}'' condition";
	public static final String UNRESOLVED_LOOP_GENERATE_STEP		= "UNRESOLVED_LOOP_GENERATE_STEP"			+ 
																		": Cannot resolve loop generate ''{0}'' step assignment";																
	/**
	 * Unlike the other loop generate templates, {0} here is the count limit and {1} the generate
	 * name. The directive it names, +dvt_elaboration_loop_block_cutoff, is a different one from
	 * the loop statement directive.
	 */
	public static final String MAX_COUNT_LOOP_GENERATE				= "MAX_COUNT_LOOP_GENERATE"				+ 
																		": Max count ''{0}'' exceeded for loop generate ''{1}''" +
																		" (increase limit with directive +dvt_elaboration_loop_block_cutoff)";

	// Conditional generates
	public static final String UNRESOLVED_GENERATE_CONDITION		= "UNRESOLVED_GENERATE_CONDITION"			+ 
																		": Cannot resolve generate ''{0}'' condition ''{1}''";
	/**
	 * Pairs with UNRESOLVED_GENERATE_CONDITION. This template takes only the generate name, while
	 * that one also takes the condition text as {1}.
	 */
	public static final String MISSING_GENERATE_CONDITION			= "MISSING_GENERATE_CONDITION"				+ 
																		": No condition found for generate ''{0}''";

	// Instance resolution
	public static final String RECURRENCE_DETECTED					= "RECURRENCE_DETECTED"					+ 
																		": Recurrence detected for instance type ''{0}''";
	public static final String UNDECLARED_MODULE					= "UNDECLARED_MODULE"						+ 
																		": Module ''{0}'' is not declared";
	/**
	 * Shares the UNDECLARED_MODULE code with the previous constant and adds the unresolved
	 * instance name as {1}.
	 */
	public static final String UNDECLARED_MODULE_FOR_INSTANCE		= "UNDECLARED_MODULE"						+ 
																		": Module ''{0}'' is not declared (instance ''{1}'' cannot be resolved)";
	public static final String UNDECLARED_COMPONENT					= "UNDECLARED_COMPONENT"					+ 
																		": Component ''{0}'' is not declared";
	public static final String UNDECLARED_ENTITY					= "UNDECLARED_ENTITY"						+ 
																		": Entity ''{0}'' is not declared";
	public static final String UNDECLARED_ARCHITECTURE				= "UNDECLARED_ARCHITECTURE"				+ 
																		": Architecture ''{0}'' is not declared";
	public static final String UNRESOLVED_COMPONENT					= "UNRESOLVED_COMPONENT"					+ 
																		": Component ''{0}'' of instance ''{1}'' is not bound";
	/**
	 * Keeps the component and instance arguments of UNRESOLVED_COMPONENT in the same positions and
	 * appends {2}, so switching between the two only adds a third argument.
	 */
	public static final String UNRESOLVED_COMPONENT_FOR_INSTANCE	= "UNRESOLVED_COMPONENT"					+ 
																		": Component ''{0}'' of instance ''{1}'' is not bound (instance ''{2}'' cannot be resolved)";
	public static final String UNRESOLVED_ENTITY_ARCHITECTURE		= "UNRESOLVED_ENTITY_ARCHITECTURE"			+ 
																		": Entity ''{0}'' does not have an architecture";
	/**
	 * Same code and same {0} as UNRESOLVED_ENTITY_ARCHITECTURE, with the instance name added as
	 * {1}.
	 */
	public static final String UNRESOLVED_ENTITY_ARCHITECTURE_FOR_INSTANCE = "UNRESOLVED_ENTITY_ARCHITECTURE"	+ 
																		": Entity ''{0}'' does not have an architecture (instance ''{1}'' cannot be resolved)";
	/**
	 * {0} is printed unquoted before the word instance, so it reads as a kind word, while {1} is
	 * the quoted name; for example ("Module", "u0") gives: Module instance 'u0' not allowed inside
	 * program.
	 */
	public static final String NON_CHECKER_INSTANCE_INSIDE_PROGRAM	= "NON_CHECKER_INSTANCE_INSIDE_PROGRAM"	+ 
																		": {0} instance ''{1}'' not allowed inside program";
	/**
	 * The black-boxed and skipped templates come in instance and generate block forms that differ
	 * only in the noun, and each takes one name as {0}.
	 */
	public static final String BLACK_BOXED_INSTANCE					= "BLACK_BOXED_INSTANCE"					+ 
																		": Instance ''{0}'' is black boxed";
	public static final String BLACK_BOXED_GENERATE_BLOCK			= "BLACK_BOXED_GENERATE_BLOCK"				+ 
																		": Generate block ''{0}'' is black boxed";
	public static final String SKIPPED_INSTANCE						= "SKIPPED_INSTANCE"						+ 
																		": Instance ''{0}'' is skipped";
	public static final String SKIPPED_GENERATE_BLOCK				= "SKIPPED_GENERATE_BLOCK"					+ 
																		": Generate block ''{0}'' is skipped";	
																		
	public static final String UNDECLARED_CONFIGURATION				= "UNDECLARED_CONFIGURATION"				+ 
																		": Configuration ''{0}'' is not declared";
	public static final String UNDECLARED_LIBRARY					= "UNDECLARED_LIBRARY"						+ 
																		": Library ''{0}'' is not declared";
	public static final String UNDECLARED_DESIGN					= "UNDECLARED_DESIGN"						+ 
																		": Top design ''{0}'' is not declared";
	public static final String UNDECLARED_CELL						= "UNDECLARED_CELL"						+ 
																		": Cell ''{0}'' is not declared";

	// Parameter resolution
	public static final String UNRESOLVED_FORMAL_PARAMETER			= "UNRESOLVED_FORMAL_PARAMETER"			+ 
																		": Cannot determine formal parameter ''{0}'' of ''{1}''";
	public static final String NON_EXISTING_PARAMETER				= "NON_EXISTING_PARAMETER"					+ 
																		": Non existing parameter ''{0}'' of type ''{1}''";
	/**
	 * The five NON_OVERRIDABLE_PARAMETER variants share one code and one argument, the parameter
	 * name. They differ in whether the target is a localparam, a parameter outside the port list
	 * or a type parameter, and in whether a defparam assignment made the override.
	 */
	public static final String NON_OVERRIDABLE_PARAMETER_1			= "NON_OVERRIDABLE_PARAMETER"				+ 
																		": Localparam ''{0}'' cannot be overridden";
	public static final String NON_OVERRIDABLE_PARAMETER_2			= "NON_OVERRIDABLE_PARAMETER"				+ 
																		": Parameter ''{0}'' cannot be overridden (is outside parameter port list)";
	public static final String NON_OVERRIDABLE_PARAMETER_3			= "NON_OVERRIDABLE_PARAMETER"				+ 
																		": Localparam ''{0}'' cannot be overridden by defparam assignment";
	public static final String NON_OVERRIDABLE_PARAMETER_4			= "NON_OVERRIDABLE_PARAMETER"				+ 
																		": Parameter ''{0}'' cannot be overridden by defparam assignment (is outside parameter port list)";
	public static final String NON_OVERRIDABLE_PARAMETER_5			= "NON_OVERRIDABLE_PARAMETER" 				+ 
																		": Type parameter ''{0}'' cannot be overridden by defparam assignment";
	/**
	 * {0} is printed unquoted before the word value, {1} is the quoted parameter name and {2} the
	 * unquoted expression text; UNRESOLVED_CONSTANT_VALUE below uses the same three positions.
	 */
	public static final String UNRESOLVED_PARAMETER_VALUE			= "UNRESOLVED_PARAMETER_VALUE"				+ 
																		": Cannot determine {0} value of parameter ''{1}'' from expression: {2}";
	/**
	 * The template refers only to {1}, the enum name, and {2}, the expression. MessageFormat
	 * leaves any argument at index 0 unprinted, so the positions line up with the parameter and
	 * constant templates around it.
	 */
	public static final String UNRESOLVED_ENUM_NAME_VALUE			= "UNRESOLVED_ENUM_NAME_VALUE"				+ 
																		": Cannot determine value of enum name ''{1}'' from expression: {2}";
	public static final String UNRESOLVED_CONSTANT_VALUE			= "UNRESOLVED_CONSTANT_VALUE"				+ 
																		": Cannot determine {0} value of constant ''{1}'' from expression: {2}";
	/**
	 * The _2 suffix is on the field only; the emitted code is ILLEGAL_NONCONSTANT_EXPRESSION, and
	 * {0} is the type whose constructor is called.
	 */
	public static final String ILLEGAL_NONCONSTANT_EXPRESSION_2		= "ILLEGAL_NONCONSTANT_EXPRESSION"			+ 
																		": Cannot call constructor of ''{0}'' in constant function";
	/**
	 * Both hierarchical override templates print {0} without quotes, so the override text appears
	 * exactly as passed.
	 */
	public static final String INVALID_HIERARCHICAL_PARAMETER_OVERRIDE = "INVALID_HIERARCHICAL_PARAMETER_OVERRIDE"	+ 
																		": Invalid hierarchical parameter override: {0}";
	public static final String DUPLICATE_HIERARCHICAL_PARAMETER_OVERRIDE = "DUPLICATE_HIERARCHICAL_PARAMETER_OVERRIDE"	+ 
																		": Duplicate hierarchical parameter override: {0}";
	/**
	 * The arguments appear out of order in the text: ("WIDTH", "fifo", "module") gives: Parameter
	 * 'WIDTH' of module 'fifo' is not connected.
	 */
	public static final String UNCONNECTED_PARAMETER				= "UNCONNECTED_PARAMETER"					+ 
																		": Parameter ''{0}'' of {2} ''{1}'' is not connected";
	
	// Propagation
	public static final String UNELABORATED_BIND_TARGET				= "UNELABORATED_BIND_TARGET"				+ 
																		": Hierarchical name ''{0}'' is not elaborated";
	/**
	 * {0} is the failing segment and {1} the whole name, so a.b.c failing at b prints: Segment 'b'
	 * of hierarchical name 'a.b.c' is not resolved.
	 */
	public static final String UNRESOLVED_HIERARCHICAL_NAME			= "UNRESOLVED_HIERARCHICAL_NAME"			+ 
																		": Segment ''{0}'' of hierarchical name ''{1}'' is not resolved";
	public static final String UNRESOLVED_BIND_TARGET_INSTANCE		= "UNRESOLVED_BIND_TARGET_INSTANCE"		+ 
																		": Module ''{0}'' of bind target instance ''{1}'' is not declared";
	/**
	 * Takes three arguments, the bind target scope, the module and the target instance, and
	 * reports that the scope and the module differ.
	 */
	public static final String INVALID_BIND_TARGET_SCOPE			= "INVALID_BIND_TARGET_SCOPE"				+ 
																		": Bind target scope ''{0}'' and module ''{1}'' of bind target instance ''{2}'' must match";
	public static final String INVALID_BIND_UNDERNEATH_BIND_INSTANCE = "INVALID_BIND_UNDERNEATH_BIND_INSTANCE"	+ 
																		": Cannot bind instance ''{0}'' underneath bind instance ''{1}''";
	public static final String UNDECLARED_BIND_TARGET				= "UNDECLARED_BIND_TARGET"					+ 
																		": Bind target ''{0}'' is not declared";
	
	// Other
	public static final String REVERSED_PART_SELECT					= "REVERSED_PART_SELECT" 					+ 
																		": Part-select ''{0}'' indices must be reversed";
	/**
	 * The emitted code word is ILLEGAL_PART_SELECT, which differs from the field name.
	 */
	public static final String ILLEGAL_PART_SELECT_INDEX			= "ILLEGAL_PART_SELECT" 					+ 
																		": Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'";
	public static final String ILLEGAL_INDEXED_PART_SELECT			= "ILLEGAL_INDEXED_PART_SELECT" 			+ 
																		": Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'";
	public static final String OUT_OF_BOUNDS_SELECT					= "OUT_OF_BOUNDS_SELECT"					+ 
																		": Index ''{0}'' of part-select is out of ''{1}'' bounds";
	public static final String ARRAY_DIMENSION_OVERFLOW				= "ARRAY_DIMENSION_OVERFLOW"				+ 
																		": Array dimension ''{0}'' of ''{1}'' overflows integer range";
	/**
	 * The field name speaks of a bitstream width, but the emitted code is ILLEGAL_CAST_OPERATION;
	 * {0} is the source and {1} the target of the cast.
	 */
	public static final String BITSTREAM_CAST_WIDTH_MISMATCH		= "ILLEGAL_CAST_OPERATION"					+ 
																		": Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)";	
	public static final String OUT_OF_BOUNDS_VALUE_IN_AGGREGATE		= "OUT_OF_BOUNDS_VALUE_IN_AGGREGATE"		+ 
																		": ''{0}'' is not in the range ''{1}''";
	public static final String UNKNOWN_ARRAY_OF_INSTANCES_RANGE		= "UNKNOWN_ARRAY_OF_INSTANCES_RANGE"		+ 
																		": Could not determine range of array of instances ''{0}''";
	public static final String INVALID_LIBLIST						= "INVALID_LIBLIST"						+ 
																		": Liblist is empty for ''{0}''";
	
	/**
	 * The \n and four spaces move the two source instances onto an indented second line, so ("b",
	 * "top.u1", "top.u2") prints the bound instance on line one and both instances on line two.
	 */
	public static final String DUPLICATE_BOUND_INSTANCE				= "DUPLICATE_BOUND_INSTANCE"				+ 
																		": Duplicate bound instance ''{0}''\n" +
																		"    added from both instance ''{1}'' and instance ''{2}''";
	/**
	 * Same code as DUPLICATE_BOUND_INSTANCE, but names a single source instance as {1}.
	 */
	public static final String DUPLICATE_BOUND_INSTANCE_2			= "DUPLICATE_BOUND_INSTANCE"				+ 
																		": Duplicate bound instance ''{0}'' added from instance ''{1}''";
	/**
	 * {1,number,#######} formats the line number with a pattern that has no grouping separator, so
	 * 12345 prints as 12345 rather than 12,345; {2} follows the word in unquoted.
	 */
	public static final String DUPLICATE_BOUND_INSTANCE_3			= "DUPLICATE_BOUND_INSTANCE"				+ 
																		": Name collision in target scope of bound instance ''{0}'' with element declared\n" +
																		"    at line {1,number,#######} in {2}";
	
	// Array aggregates
	public static final String INCOMPLETE_ARRAY_AGGREGATE			= "INCOMPLETE_ARRAY_AGGREGATE"				+ 
																		": Expected number of elements for ''{0}'' is ''{1}'', actual number is ''{2}''";
	/**
	 * {0} is the index and {1} the aggregate it belongs to.
	 */
	public static final String DUPLICATE_ARRAY_ASSOCIATION			= "DUPLICATE_ARRAY_ASSOCIATION"			+ 
																		": Index ''{0}'' of ''{1}'' is associated more than once";

	// unelaborated top levels
	public static final String UNELABORATED_TOP						= "UNELABORATED_{0}"						+
																		": {1} ''{2}.{3}'' is not elaborated";
	
}
