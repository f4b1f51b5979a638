package ro.evvono.dvt.logic.form;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Options used by the core logic form converter to exclude some IR components.
 *
 */
public enum LFConverterOptions {
	/**
	 * ignore event control based on clock edges (e.g.: <code>@(clk)</code>, <code>@(posedge clk)</code>, <code>@(negedge clk)</code>)
	 */
	IGNORE_SEQUENTIAL_EVENT_CONTROLS,
	/**
	 * ignore event control based on anything different than clock edges (supported expressions:
	 * <code>@(var1 or var2 or ... or varN)</code>, <code>@(*)</code>)
	 */
	IGNORE_COMBINATIONAL_EVENT_CONTROLS,
	/**
	 * Each IGNORE option leaves the named kind of construct out of the converted form.
	 */
	IGNORE_DECLARATIONS,
	IGNORE_BLOCKING_ASSIGNMENTS,
	IGNORE_NON_BLOCKING_ASSIGNMENTS,
	IGNORE_ALIASES,

	/**
	 * It will convert all targets and associations to <code>==</code> instead of <code>:=</code>
	 * e.g.: {@code
	 * a =~ 1:5:2'b10
	 * }
	 * will be converted to:
	 * {@code
	 *  a[4] == 2
	 *  a[3] == 2
	 *  a[2] == 1
	 *  a[1] == 1
	 *  a[0] == 2
	 *  }
	 *  instead of:
	 *  {@code
	 *   a[4] := 2
	 *   a[3] := 2
	 *   a[2] := 1
	 *   a[1] := 1
	 *   a[0] := 2
	 *  }
	 */
	IGNORE_ASSOCIATIONS,

	/**
	 * IF node
	 * <code>
	 * 	if (expr) 
	 * 		expr := true;
	 * 	else 
	 * 		expr := false;
	 * </code>
	 * In this case we can have a formula: <code>expr := true</code> or a formula <code>expr := false</code> but also a formula <code>expr := expr</code> :)
	 */
	ELSE_MARKER_ON_IF_CONDITION,

	/**
	 * Combined with assignment patterns in NO_NULL_DRIVERS_ASSOCIATIONS to leave out associations
	 * whose driver is null.
	 */
	IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS;

	/**
	 * Empty set of options
	 */
	public static final Set<LFConverterOptions> EMPTY_SET = Collections.unmodifiableSet(EnumSet.noneOf(LFConverterOptions.class));

	/**
	 * Options used to generate the logical form for the FSM
	 */
	public static final Set<LFConverterOptions> FSM_SET = Collections.unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS));

	/**
	 * Options used to generate the logical form for the instance hierarchy
	 */
	public static final Set<LFConverterOptions> NL_INSTANCE_SET = Collections.unmodifiableSet(EnumSet.noneOf(LFConverterOptions.class));

	/**
	 * Options used to generate the logical form for the path tracing
	 */
	public static final Set<LFConverterOptions> TRACE_SET = Collections
			.unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS));

	/**
	 * Same as TRACE_SET, but also ignores non blocking assignments
	 */
	public static final Set<LFConverterOptions> TRACE_NON_BLOCKING_SET = Collections
			.unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_NON_BLOCKING_ASSIGNMENTS));

	/**
	 * Options used to generate the logical form for the all writers and readers
	 */
	public static final Set<LFConverterOptions> TRACE_WRITERS_AND_READERS = Collections
			.unmodifiableSet(EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_SEQUENTIAL_EVENT_CONTROLS, ELSE_MARKER_ON_IF_CONDITION));

	/**
	 * Same as TRACE_WRITERS_AND_READERS, but also ignores associations
	 */
	public static final Set<LFConverterOptions> TRACE_WRITERS_AND_READERS_NO_ASSOCIATIONS = Collections.unmodifiableSet(
	                                                                                                                    EnumSet.of(IGNORE_COMBINATIONAL_EVENT_CONTROLS, IGNORE_SEQUENTIAL_EVENT_CONTROLS,
	                                                                                                                               ELSE_MARKER_ON_IF_CONDITION,
	                                                                                                                               IGNORE_ASSOCIATIONS));

	/**
	 * Options used to generate the Pattern LF batch without all the 'null' associations
	 */
	public static final Set<LFConverterOptions> NO_NULL_DRIVERS_ASSOCIATIONS = Collections
			.unmodifiableSet(EnumSet.of(IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS));

}
