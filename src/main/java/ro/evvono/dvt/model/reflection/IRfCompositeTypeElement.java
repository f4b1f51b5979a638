/*
 * Struct, union and enum types; the kind predicates default to false, and getOriginal returns the
 * element itself, so an unaliased type is its own original.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.StructMemberContextInfo;

public interface IRfCompositeTypeElement extends IRfTypeElement {
	/**
	 * Name prefixes for the three composite kinds, each ending with a slash.
	 */
	public static final String ENUM_PREFIX = "enum/";
	public static final String UNION_PREFIX = "union/";
	public static final String STRUCT_PREFIX = "struct/";

	default boolean isStruct() {
		return false;
	}

	default boolean isUnion() {
		return false;
	}

	default boolean isEnum() {
		return false;
	}

	default String getAliasName() {
		return null;
	}

	default IRfCompositeTypeElement getOriginal() {
		return this;
	}

	/**
	 * True for every non-enum type, including one where all three kind predicates stay false.
	 */
	default boolean xIsNonStaticValueHolder() {
		return !isEnum();
	}

	default List<String> getOrderedBitFieldNames() {
		return Collections.emptyList();
	}

	default Map<String, StructMemberContextInfo> getStructMemberContextInfo(IHidEvaluator hidEvaluator,
			IHidEvaluationGuardian guardian) {
		return null;
	}
}
