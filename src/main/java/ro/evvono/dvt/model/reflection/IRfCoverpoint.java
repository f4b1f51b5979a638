package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * A coverpoint or, when isCross is true, a cross.
 */
public interface IRfCoverpoint extends IRfNamedElement {

	public IHidObject getMaxAutoBinsOptionExpression();

	
	/**
     * Returns "coverpoint sample_expr" or "coverpoint sample_expr iff (guard_expr)"
     */ 
	default IHidObject getExpression() {
		// Null means no sample expression is available.
		return null;
	}

	
	default boolean isCross() {
		return false;
	}
	
}
