/*
 * Declares optional queries about a composite type, each defaulting to false or null so an
 * implementor overrides only what applies.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfCompositeType {
	
	public default boolean isStruct() {
		return false;
	}
	
	public default boolean isPacked() {
		return false;
	}
	
	public default boolean isSigned() {
		return false;
	}
		
	public default boolean isUnion() {
		return false;
	}
	
	public default boolean isEnum() {
		return false;
	}

	public default String getAliasName(){
		return null;
	};
	
	/**
	 * Returns null unless overridden, so types that supply nothing give callers no bit-vector
	 * context.
	 */
	public default BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, IRfNamedElement typeAliasOrigin) {
		return null;
	}
	
}
