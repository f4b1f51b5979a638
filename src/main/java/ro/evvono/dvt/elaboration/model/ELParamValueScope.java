/*
 * Pairs a parameter value with the evaluator scope it was read from, so that writes through it can
 * trigger interpreter side effects and rand array size or sum calls can be recognised. Instances
 * come from the of factories, which return null for a null value and shared wrappers for the
 * undefined and implicit-result markers. The four-argument factory picks a subclass holding an
 * element name, plus a hid object when one is given. doUpdate changes the wrapped value in place,
 * then, depending on what changed and the evaluator mode, wakes waiting threads, refreshes
 * enclosing structs and reports the write.
 */
package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;

public class ELParamValueScope {

	/**
	 * Shared marker wrappers with no scope; of returns the first two for their markers instead of
	 * allocating, while BLACK_BOX_VALUE is not mapped by of.
	 */
	public static final ELParamValueScope UNDEFINED_VALUE = new ELParamValueScope(IELParamValue.UNDEFINED_VALUE, null);
	public static final ELParamValueScope IMPLICIT_RESULT = new ELParamValueScope(IELParamValue.IMPLICIT_RESULT, null);
	public static final ELParamValueScope BLACK_BOX_VALUE = new ELParamValueScope(IELParamValue.BLACK_BOX_VALUE, null);
	
	/**
	 * value is never null after construction; scope may be null, as in the shared markers.
	 */
	public IELParamValue value;
	public IHidEvaluator scope;

	private static class ELParamValueScope_Element extends ELParamValueScope {
		public String elementName;
		private ELParamValueScope_Element(IELParamValue value, IHidEvaluator scope, String elementName) {
			super(value, scope);
			this.elementName = elementName;
		}
		
		@Override
		public String getElementName() {
			return elementName;
		}
	};
	
	private static class ELParamValueScope_HidObject extends ELParamValueScope_Element {
		public IHidObject hidObject;
		private ELParamValueScope_HidObject(IELParamValue value, IHidEvaluator scope, String name, IHidObject hidObject) {
			super(value, scope, name);
			this.hidObject = hidObject;
		}
		
		@Override
		public IHidObject getHidObject() {
			return hidObject;
		}
	}

	/**
	 * Throws for a null value, whereas the of factories return null before reaching here.
	 */
	private ELParamValueScope(IELParamValue value, IHidEvaluator scope) {
		if (value == null) {
			throw new UnsupportedOperationException("Null value in ELParamValueScope");
		}
		this.value = value;
		this.scope = scope;
	}
	
	public DVTNumber getDVTNumber() {
		return value.getDVTNumber();
	}

	/**
	 * Base wrappers carry no hid object or element name; only the subclasses return them.
	 */
	public IHidObject getHidObject() {
		return null;
	}
	
	public String getElementName() {
		return null;
	}
	
	public ELParamValueScope doUpdate(IHidOperator parentOperator, IELParamValue rightValue, int updateEvaluator, IHidEvaluator evaluator, IHidObject leftOp, IHidEvaluationGuardian guardian) {
		// Only in interpreter mode, and only for a scope that is an XValueHolder but not an
		// instance, method, clocking or modport holder, is the unique id used; every other case
		// keeps -1. Those holder kinds are tested first, so they get -1 whatever the later
		// XValueHolder test would say.
		int uniqueClassScopeId = -1;
		if (evaluator.isInterpreter()) {
			if (scope instanceof XInstValueHolder || scope instanceof XMethodValueHolder) {
				uniqueClassScopeId = -1;
			} else if (scope instanceof XInstValueHolder.XClockingValueHolder) {
				uniqueClassScopeId = -1;
			} else if (scope instanceof XInstValueHolder.XModportValueHolder) {
				uniqueClassScopeId = -1;
			} else if (scope instanceof XValueHolder){
				XValueHolder valueHolder = (XValueHolder)scope;
				uniqueClassScopeId = valueHolder.uniqueId();
			}else{
				uniqueClassScopeId = -1;
			}
		}
		// The wrapped value sets this flag when the update changes it; threads waiting on the
		// scope are woken in the Active region only then, and only for a non-negative id.
		AtomicBoolean isModified = new AtomicBoolean(false);
		this.value.doUpdate(parentOperator, rightValue, updateEvaluator, isModified, evaluator, leftOp, guardian);
		if (isModified.get() && uniqueClassScopeId >= 0) {
			guardian.scheduleWaitingThreads(uniqueClassScopeId, XSimRegion.XRegionKind.Active);
		}

		// propagate the update to the enclosing structs
		if (isModified.get() && scope instanceof XValueHolder && ((XValueHolder) scope).isStruct(true) && XUtils.isDesignMemberElement(scope.getNamedElement())) {
			// Each struct holder updates itself and then moves to its enclosing value, stopping at
			// the first enclosing value that is not a struct XValueHolder, so every outer struct
			// around the changed member is refreshed in turn.
			IHidEvaluator structScope = scope;
			do {
				XValueHolder structValueHolder = (XValueHolder)structScope;
				structValueHolder.doUpdate(parentOperator, structValueHolder, updateEvaluator, isModified, evaluator, leftOp, guardian);
				structScope = structValueHolder.getEnclosingValue();
			}while (structScope instanceof XValueHolder && ((XValueHolder)structScope).isStruct(true));
		}

		// Outside run mode the interpreter is told of the write, naming the left operand's element
		// when it is an IHid and otherwise the wrapped value's element, together with the scope.
		if (guardian.isInterpreter() && !guardian.isRunMode()) {
			IHidObject object = leftOp;
			IHid leftHid;
			if (object instanceof IHid && ((leftHid = (IHid)object) == leftOp)){
				guardian.callbackValueAccessed(leftHid.getElement(),true,scope);
			}else{
				guardian.callbackValueAccessed(value.getElement(),true,scope);
			}
		}

		// Returns this same wrapper; the change lives in the wrapped value, not in a new object.
		return this;
	}

	/**
	 * These accessors delegate straight to the wrapped value.
	 */
	public boolean isNull() {
		return value.isNull();
	}

	public boolean isUnknown() {
		return value.isUnknown();
	}

	public int intValue() {
		return value.intValue();
	}

	public int getSize() {
		return value.getSize();
	}

	public boolean is4State() {
		return value.is4State();
	}

	public BigInteger bigIntegerValue() {
		return value.bigIntegerValue();
	}

	public IRfNamedElement getElement() {
		return value.getElement();
	}

	/**
	 * Same as of(value, null): a base wrapper with no scope.
	 */
	public static ELParamValueScope of(final IELParamValue value) {
		return of(value, null);
	}

	/**
	 * Keeps the element name; a non-null hidObject selects the subclass that also returns it from
	 * getHidObject.
	 */
	public static ELParamValueScope of(final IELParamValue value, final IHidEvaluator scope, String name, IHidObject hidObject) {
		if (value == null) {
			return null;
		} else if (value == IELParamValue.UNDEFINED_VALUE) {
			return UNDEFINED_VALUE;
		} else if (value == IELParamValue.IMPLICIT_RESULT) {
			return IMPLICIT_RESULT;
		}
		if (hidObject == null) {
			return new ELParamValueScope_Element(value, scope, name);
		}
		return new ELParamValueScope_HidObject(value, scope, name, hidObject);
	}

	public static ELParamValueScope of(final IELParamValue value, final IHidEvaluator scope) {
		if (value == null) {
			return null;
		} else if (value == IELParamValue.UNDEFINED_VALUE) {
			return UNDEFINED_VALUE;
		} else if (value == IELParamValue.IMPLICIT_RESULT) {
			return IMPLICIT_RESULT;
		}
		return new ELParamValueScope(value, scope);
	}

	/**
	 * True only for the name size when the scope is an array holder, or a method holder whose
	 * enclosing value is one, and that array is rand in the model; isRandListSumVariable does the
	 * same for sum.
	 */
	public boolean isRandListSizeVariable(XCModel model, String name) {
		if (scope instanceof XMethodValueHolder && ((XMethodValueHolder)scope).getEnclosingValue() instanceof XArrayValueHolder && "size".equals(name)) {
			// this is for size function
			return isRand(model, ((XMethodValueHolder)scope).getEnclosingValue());
		} else if (scope instanceof XArrayValueHolder && "size".equals(name)) {
			return isRand(model, (XArrayValueHolder)scope);
		}
		return false;
	}
	public boolean isRandListSumVariable(XCModel model, String name) {
		if (scope instanceof XMethodValueHolder && ((XMethodValueHolder)scope).getEnclosingValue() instanceof XArrayValueHolder && "sum".equals(name)) {
			// this is for sum function
			return isRand(model, ((XMethodValueHolder)scope).getEnclosingValue());
		} else if (scope instanceof XArrayValueHolder && "sum".equals(name)) {
			return isRand(model, (XArrayValueHolder)scope);
		}
		return false;
	}

	/**
	 * Walks back through select proxies and checks each value in turn, so for a selected element
	 * such as arr[2], arr itself is checked next. It returns false when a value has no select
	 * proxy or the value before the select is null.
	 */
	private boolean isRand(XCModel model, IELParamValue enclosingValue) {
		do {
			if (model.isRand(enclosingValue)) {
				return true;
			}

			XSelectProxy selectProxy = enclosingValue.getSelectProxy();
			if (selectProxy == null) {
				return false;
			}
			enclosingValue = selectProxy.getValueBeforeSelect();
		}while (enclosingValue != null);

		return false;
	}

	/**
	 * Returns the array for sum or size through the same two scope shapes, and null otherwise.
	 */
	public XArrayValueHolder getArrayValueHolder(String name) {
		if (scope instanceof XMethodValueHolder && ((XMethodValueHolder)scope).getEnclosingValue() instanceof XArrayValueHolder && ("sum".equals(name) || "size".equals(name))) {
			// this is for sum and size functions
			return (XArrayValueHolder)((XMethodValueHolder)scope).getEnclosingValue();
		} else if (scope instanceof XArrayValueHolder && ("sum".equals(name) || "size".equals(name))) {
			return (XArrayValueHolder)scope;
		}
		return null;
	}
}
