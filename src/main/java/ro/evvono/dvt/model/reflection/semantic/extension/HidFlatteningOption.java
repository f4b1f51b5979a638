/*
 * Lists the kinds of hid content that a flattening step can be told to skip, and bundles common
 * combinations into preset sets. Each preset is an unmodifiable view over an EnumSet, so callers
 * can share it but cannot change it; any other mix has to be built as a new EnumSet.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum HidFlatteningOption {
	IGNORE_HIDS,
	IGNORE_IMPLICITS,
	IGNORE_IMPLICITS_IN_SELECTS,
	IGNORE_IMPLICITS_IN_METHOD_CALLS,
	IGNORE_CONSTANTS,
	IGNORE_SELECTS,
	IGNORE_OBJECTS_IN_SELECTS,
	IGNORE_METHOD_CALLS,
	IGNORE_METHOD_CALL_ARGUMENTS,
	IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS,
	IGNORE_CONCAT_AND_ASSIGN_PATTERNS,
	IGNORE_ASSOCIATIONS,
	IGNORE_IFF_EXPRESSION,
	/**
	 * The semicolon closes the constant list; new options go above it, and ALL_EXCLUDED picks them
	 * up automatically because it is built with EnumSet.allOf.
	 */
	;

	/**
	 * Adding to or removing from any of these presets throws UnsupportedOperationException; to
	 * vary one, copy it first with EnumSet.copyOf.
	 */
	public static final Set<HidFlatteningOption> NONE_EXCLUDED 		= Collections.unmodifiableSet(EnumSet.noneOf(HidFlatteningOption.class));
	public static final Set<HidFlatteningOption> ALL_EXCLUDED 		= Collections.unmodifiableSet(EnumSet.allOf(HidFlatteningOption.class));
	public static final Set<HidFlatteningOption> FSM_ONLY_HIDS		= Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_METHOD_CALLS));
	public static final Set<HidFlatteningOption> RANGE_CONSTANT_HIDS= Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_METHOD_CALL_ARGUMENTS));

	public static final Set<HidFlatteningOption> IMPLICITS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS));
	
	public static final Set<HidFlatteningOption> IMPLICITS_AND_ASSOCIATIONS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_ASSOCIATIONS));	
	public static final Set<HidFlatteningOption> IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_OBJECTS_IN_SELECTS));	
	public static final Set<HidFlatteningOption> IMPLICITS_SELECTS_AND_ARGS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_OBJECTS_IN_SELECTS, IGNORE_METHOD_CALL_ARGUMENTS));
	/**
	 * Contains all of FSM_ONLY_HIDS, RANGE_CONSTANT_HIDS and IMPLICITS_SELECTS_AND_ARGS_EXCLUDED,
	 * and also adds IGNORE_SELECTS.
	 */
	public static final Set<HidFlatteningOption> IMPLICIT_SIGNAL_FLATTEN = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS, IGNORE_SELECTS, IGNORE_METHOD_CALLS, IGNORE_OBJECTS_IN_SELECTS, IGNORE_METHOD_CALL_ARGUMENTS)); 
	/**
	 * The only preset without IGNORE_IMPLICITS; it holds just the two narrower implicit options,
	 * for implicits inside selects and inside method calls.
	 */
	public static final Set<HidFlatteningOption> IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED = Collections.unmodifiableSet(EnumSet.of(IGNORE_IMPLICITS_IN_SELECTS, IGNORE_IMPLICITS_IN_METHOD_CALLS));	
}
