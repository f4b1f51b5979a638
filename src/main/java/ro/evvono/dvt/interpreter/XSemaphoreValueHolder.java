/*
 * Holds a semaphore's available-key count and a queue of threads blocked on it.
 * executePredefinedMethod dispatches on the method name. new sets the key count. try_get takes
 * keys or fails without blocking. get takes keys or queues the active thread and yields it. put
 * adds keys, resumes queued threads front to back while their requests fit, then yields. Assigning
 * one semaphore holder to another makes both share the same key array and queue, and the debugger
 * shows the key count as "size".
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XSemaphoreValueHolder extends XValueHolder {
	/**
	 * One pending get: the waiting thread and how many keys it needs before it can be resumed.
	 */
	static class SemaphoreRequest {
		private XThread xThread;
		private int nofRequestedKeys;

		private SemaphoreRequest(XThread xThread, int nofRequestedKeys) {
			super();
			this.xThread = xThread;
			this.nofRequestedKeys = nofRequestedKeys;
		}
	}

	/** number of available keys, kept in a one-element array so holders can share it */
	private int[] nofAvailableKeys = new int[1];
	/** requests of threads waiting in get until enough keys are put */
	private List<SemaphoreRequest> putListeners = new ArrayList<SemaphoreRequest>();

	public XSemaphoreValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope,
			boolean isStaticHolder, boolean isNull) {
		super(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, isNull);
	}

	@Override
	protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
		boolean isModified = false;
		// Copying from another semaphore holder takes that holder's key array and request list by
		// reference, so later changes through either holder are seen by both. The null semaphore
		// instead resets to zero keys and an empty queue.
		if (newResult instanceof XSemaphoreValueHolder xNewResult) {
			if (IELParamValue.NULL_VALUE == xNewResult) {
				isModified = nofAvailableKeys[0] != 0 || !putListeners.isEmpty();
				this.nofAvailableKeys = new int[1];
				this.putListeners.clear();
			} else {
				// The list comparison is element by element. Requests define no equals, so they
				// match only when they are the same objects.
				isModified = this.nofAvailableKeys[0] != xNewResult.nofAvailableKeys[0] || !Objects.equals(this.putListeners, xNewResult.putListeners);
				this.nofAvailableKeys = xNewResult.nofAvailableKeys;
				this.putListeners = xNewResult.putListeners;
			}
		}

		// The base-class update always runs, and its modified flag is combined with the
		// semaphore's own.
		isModified |= super.updateValue(newResult, keepRef);
		return isModified;
	}

	public IELParamValue executePredefinedMethod(IHidOperator hidObject, IHidEvaluator methodValueHolder, IHidEvaluator argumentsEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {
		String methodName = methodValueHolder.getNamedElement().getName();
		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		boolean isNullSemaphore = this.isNull();

		// Any method called on a null semaphore only warns and returns bit zero.
		if (isNullSemaphore) {
			guardian.logWarning("Try to evaluate method '" + methodName + "' on a null semaphore");
			return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
		}

		if ("new".equals(methodName)) {
			// The count is zeroed first, so a failed, undefined or negative keyCount leaves the
			// semaphore with no keys. new returns the holder itself.
			this.nofAvailableKeys[0] = 0;
			IELParamValue keyCountValue = methodValueHolder.getValueDirectly("keyCount");
			if (ELUtils.isUnsuccessfulEval(keyCountValue))
				return this;
			DVTNumber keyCountNumber = keyCountValue.getDVTNumber();
			if (DVTNumber.isUndefined(keyCountNumber))
				return this;
			else if (keyCountNumber.intValue() < 0) {
				guardian.logWarning("Negative key count value " + keyCountNumber.intValue() + " is ignored");
				return this;
			}

			this.nofAvailableKeys[0] = keyCountNumber.intValue();
			return this;
		} else if ("try_get".equals(methodName)) {
			// keyCount defaults to 1 when the argument fails to evaluate or is undefined.
			int keyCount = 1;
			IELParamValue keyCountValue = methodValueHolder.getValueDirectly("keyCount");
			if (!ELUtils.isUnsuccessfulEval(keyCountValue)) {
				DVTNumber keyCountNumber = keyCountValue.getDVTNumber();
				if (!DVTNumber.isUndefined(keyCountNumber))
					keyCount = keyCountNumber.intValue();
			}

			if (keyCount < 0) {
				guardian.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
			}

			// Non-blocking check. For example, with 2 keys available, a request for 3 returns 0
			// and takes nothing, while a request for 2 returns 1 and leaves 0.
			if (this.nofAvailableKeys[0] < keyCount)
				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);

			this.nofAvailableKeys[0] -= keyCount;
			return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ONE);
		} else if ("get".equals(methodName)) {
			int keyCount = 1;
			IELParamValue keyCountValue = methodValueHolder.getValueDirectly("keyCount");
			if (!ELUtils.isUnsuccessfulEval(keyCountValue)) {
				DVTNumber keyCountNumber = keyCountValue.getDVTNumber();
				if (!DVTNumber.isUndefined(keyCountNumber))
					keyCount = keyCountNumber.intValue();
			}

			if (keyCount < 0) {
				guardian.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
			}

			// The request is queued before the thread yields; keys are taken here only when
			// enough are available.
			if (this.nofAvailableKeys[0] < keyCount) {
				// The active thread is queued with its count and yielded; it takes no keys here.
				XThread activeThread = guardian.getActiveThread();
				this.putListeners.add(new SemaphoreRequest(activeThread, keyCount));
				guardian.callbackYieldThread(false);
			} else {
				// After a resume, put has already subtracted this request's keys.
				this.nofAvailableKeys[0] -= keyCount;
			}
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		} else if ("put".equals(methodName)) {
			int keyCount = 1;
			IELParamValue keyCountValue = methodValueHolder.getValueDirectly("keyCount");
			if (!ELUtils.isUnsuccessfulEval(keyCountValue)) {
				DVTNumber keyCountNumber = keyCountValue.getDVTNumber();
				if (!DVTNumber.isUndefined(keyCountNumber))
					keyCount = keyCountNumber.intValue();
			}

			if (keyCount < 0) {
				guardian.logWarning("Negative key count value " + keyCount + " is ignored");
				return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
			}

			// Keys are added before the queue is served, so they count toward resuming waiters.
			this.nofAvailableKeys[0] += keyCount;
			while (!this.putListeners.isEmpty()) {
				SemaphoreRequest listener = this.putListeners.get(0);
				// Requests whose thread is no longer waiting are discarded without taking keys.
				if (listener.xThread.getState() != XThread.XThreadState.WAITING) {
					this.putListeners.remove(0);
					continue;
				}

				// The queue is served strictly in order. A head request that does not fit blocks
				// smaller ones behind it. For example, with 3 keys and a queue of [4, 1], nothing
				// is resumed.
				if (this.nofAvailableKeys[0] < listener.nofRequestedKeys)
					break;

				// Keys are deducted here on behalf of the resumed thread before it runs again.
				this.nofAvailableKeys[0] -= listener.nofRequestedKeys;
				this.putListeners.remove(0);

				guardian.callbackResumeThread(listener.xThread);
			}

			// After serving the queue, the putting thread yields with a zero delay.
			guardian.callbackYieldThread(BigDecimal.ZERO);
			return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
		} else
			return null;
	}

	@Override
	public boolean debuggerHasVariables(boolean isFirstStackFrame) {
		return true;
	}

	@Override
	public TreeMap<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
		TreeMap<DVTXVariableInfo, IELParamValue> result = new TreeMap<DVTXVariableInfo, IELParamValue>();
		// The debugger shows only the available key count, under the name "size".
		result.put(new DVTXVariableInfo("size", DVTXVariableType.NO_TYPE), ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(this.nofAvailableKeys[0])));
		return result;
	}
}
