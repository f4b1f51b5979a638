package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;

/**
 *	Has support for standard cache operations
 *	<li> cache method call
 * <li> get method call from cache
 */
public abstract class HidEvaluationGuardianCacheImpl implements IHidEvaluationGuardian {
	/**
	 * The reusable cache
	 * 
	 * <li/> IdentityHashMap 
	 * <li/> init with 4
	 */
	private Map<Object, ELParamValueScope> cache = new IdentityHashMap<Object, ELParamValueScope>(4);

	/*
	 * EXPRESSION SPECIFIC INFORMATION
	 */
	
	private boolean isDisableNullChecks;
	
	/**
	 * Expression-level flags. Each set method returns the previous value, so a caller can save it,
	 * change it, evaluate, and then restore it.
	 */
	private boolean isLHS;
	
	/**
	 * indicate whether evaluation of identifiers should evaluate for size
	 * of the gathered value or place the value directly on the stack
	 */
	protected boolean isEvalForSize;
	
	/*
	 * ACTION SPECIFIC INFORMATION
	 */
	/**
	 * indicates whether current evaluation is within an assignment statement.
	 * example: lhs and rhs in the following: {@code i = f(5+3)}
	 */
	private boolean isAssignment;
	/**
	 * indicates when the evaluation has side effects that should not be
	 * cared about.
	 */
	private boolean isDisableChangeUpdates;
	
	/**
	 * Denotes whether evaluation appears to be within an evaluate
	 * for assert ({@code $assert*} or {@code $error}) context.
	 */
	private boolean isEvalAssert;
	
	/**
	 * Denotes sampling of default values.
	 */
	private boolean isDefaultValueSampling;
	
	/**
	 * Force value assignment.
	 */
	private boolean isForce;
	
	
	@Override
	public void resetCache() {
		// The isEmpty test skips clear on an already empty map, which is the usual case.
		if (!cache.isEmpty())
			cache.clear();
	}
	
	@Override
	public void cacheMethodCall(IHidObject hidObject, ELParamValueScope value) {
		// A later value for the same hid object replaces the earlier one.
		cache.put(hidObject, value);
	}
	
	@Override
	public ELParamValueScope getMethodCallFromCache(IHidObject hidObject) {
		// Each cached value is handed out once: the lookup removes it. A second lookup for the
		// same hid returns null until it is cached again.
		if (cache.isEmpty()) 
			return null;
		else 
			return cache.remove(hidObject);
	}
	
	@Override
	public void setDisableNullChecks(boolean isDisableNullChecks) {
		this.isDisableNullChecks = isDisableNullChecks;
	}
	
	@Override
	public boolean isDisableNullChecks() {
		return isDisableNullChecks;
	}
	
	@Override 
	public boolean isLHS() {
		return this.isLHS;
	}
	
	@Override 
	public boolean setLHS(boolean isLHS) {
		boolean prevIsLHS = this.isLHS;
		this.isLHS = isLHS;
		return prevIsLHS;
	}
	
	@Override
	public boolean isEvalAssert() {
		return isEvalAssert;
	}
	
	@Override
	public boolean setEvalAssert(boolean isEvalAssert) {
		boolean prevIsEvalAssert = this.isEvalAssert;
		this.isEvalAssert = isEvalAssert;
		return prevIsEvalAssert;
	}
	
	@Override	
	public boolean isDefaultValueSampling() {
		return this.isDefaultValueSampling;
	}
	
	@Override
	public boolean setDefaultValueSampling(boolean isDefaultValueSampling) {
		boolean prevDefaultValueSampling = this.isDefaultValueSampling;
		this.isDefaultValueSampling = isDefaultValueSampling;
		return prevDefaultValueSampling;
	}
	
	@Override
	public boolean isAssignment() {
		return isAssignment;
	}
	
	@Override
	public boolean setAssignment(boolean isAssignment) {
		boolean prevIsAssignment = this.isAssignment;
		this.isAssignment = isAssignment;
		return prevIsAssignment;
	}
	
	@Override
	public boolean isEvaluateForSize() {
		return isEvalForSize;
	}

	@Override
	public boolean setEvaluateForSize(boolean value) {
		boolean prevEvalForSize = isEvalForSize;
		isEvalForSize = value;
		return prevEvalForSize;
	}
	
	@Override
	public boolean isDisableChangeUpdates() {
		return isDisableChangeUpdates;
	}
	
	@Override
	public boolean setDisableChangeUpdates(boolean isDisableChangeUpdates) {
		boolean prevIsDisableChangeUpdates = this.isDisableChangeUpdates;
		this.isDisableChangeUpdates = isDisableChangeUpdates;
		return prevIsDisableChangeUpdates;
	}
	
	@Override
	public boolean isForce() {
		return this.isForce;
	}
	
	@Override
	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}
}
