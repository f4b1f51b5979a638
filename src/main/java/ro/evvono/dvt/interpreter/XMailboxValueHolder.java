/*
 * Gives a mailbox object its built-in behaviour: a FIFO of message values (mailboxValues) with an
 * optional size bound, driven by executePredefinedMethod, which picks an action from the called
 * method's name. Blocking calls record the active thread in a listener list and yield through the
 * evaluation guardian, and the opposite operation resumes the threads that are still WAITING.
 * updateValue makes the assigned holder share this holder's queue, bound array and listener lists
 * by reference. Before a value is handed out, checkDynamicTypeMatch compares the front queued
 * value with the receiving argument when the type name ends with "(dynamic_type)".
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;

/**
 * Overloads the default value holder by handling predefined methods
 */
public class XMailboxValueHolder extends XValueHolder {

	private XQueueValues mailboxValues;

	/**
	 * One-element array rather than an int, so holders that took it over in updateValue see the
	 * same bound; 0 means unbounded.
	 */
	private int[] mailboxBound;

	/**
	 * Threads that blocked in get or peek on an empty mailbox; put and try_put drain this list and
	 * resume them.
	 */
	private List<XThread> putListeners = new ArrayList<XThread>();

	/**
	 * Threads that blocked in put on a full mailbox; get and try_get drain this list and resume
	 * them.
	 */
	private List<XThread> getListeners = new ArrayList<XThread>();

	private boolean isDynamic = false;

	public XMailboxValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, boolean isStaticHolder, boolean isNull) {
		super(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, isNull);
		// Decided from the associated type's string form, for example a name ending in
		// "(dynamic_type)", and only used by checkDynamicTypeMatch.
		isDynamic = xAssociatedType.toString().endsWith("(dynamic_type)");
		mailboxValues = new XQueueValues(true, null);
		mailboxBound = new int[] { 0 };
	}

	@Override
	protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
		boolean isModified = false;

		if ( !(newResult instanceof XMailboxValueHolder)) {
			// no need to do any synchronization for mailbox
		} else {
			// The branch below resets everything, with modified true only if the bound was nonzero
			// or a thread was waiting.
			XMailboxValueHolder xNewResult = (XMailboxValueHolder) newResult;
			if (IELParamValue.NULL_VALUE == newResult) {
				isModified = (mailboxBound[0] != 0) ||
						!putListeners.isEmpty() ||
						!getListeners.isEmpty();
				mailboxValues.clear();
				mailboxBound = new int[] { 0 };
				putListeners.clear();
				getListeners.clear();
			} else {
				// Queue contents are not compared, only the bound and the waiting threads, so the
				// result can be false even when different messages are adopted.
				isModified = (mailboxBound[0] != xNewResult.mailboxBound[0]) ||
						!Objects.equals(putListeners, xNewResult.putListeners) ||
						!Objects.equals(getListeners, xNewResult.getListeners);
				// From here both holders operate on the same objects, so a later put through
				// either one is visible to the other.
				mailboxValues = xNewResult.mailboxValues;
				mailboxBound = xNewResult.mailboxBound;
				putListeners = xNewResult.putListeners;
				getListeners = xNewResult.getListeners;
			}
		}

		// The base class update always runs, and its result is ORed in.
		isModified |= super.updateValue(newResult, keepRef);

		return isModified;
	}

	public IELParamValue executePredefinedMethod(IHidOperator hidObject, IHidEvaluator methodValueHolder,
			IHidEvaluator argumentsEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

		String methodName = methodValueHolder.getNamedElement().getName();

		// new(bound): the bound is reset first, so a missing "bound" argument leaves an unbounded
		// mailbox, and an unsuccessful or undefined value gives IMPLICIT_RESULT with bound 0;
		// new(2) stores 2.
		if ("new".equals(methodName)) {
			// ignore existing size
			mailboxBound = new int[] { 0 };

			IELParamValue boundValue = methodValueHolder.getValueDirectly("bound");
			if (boundValue == null) {
				return this;
			}

			if (ELUtils.isUnsuccessfulEval(boundValue)) {
				return IELParamValue.IMPLICIT_RESULT;
			}

			DVTNumber boundNumber = boundValue.getDVTNumber();
			if (DVTNumber.isUndefined(boundNumber)) {
				return IELParamValue.IMPLICIT_RESULT;
			}

			mailboxBound[0] = boundNumber.intValue();
			return this;
		} else if ("num".equals(methodName)) {
			return ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(mailboxValues.size()));
		} else {
			// 'get', 'put' and 'peek' may block the active thread
			IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(true);

			// try_get gives 0 on an empty queue and -1 on a type mismatch (the message stays
			// queued); otherwise it pops the front, wakes blocked putters, writes the "message"
			// argument and gives 1.
			if ("try_get".equals(methodName)) {
				if (mailboxValues.size() == 0) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}

				// type-check failure returns -1
				if ( !checkDynamicTypeMatch(methodValueHolder)) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant( -1));
				}

				IELParamValue popValue = mailboxValues.pop_front();
				if (popValue == null) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}

				// release any pending put
				while ( !getListeners.isEmpty()) {
					XThread xThread = getListeners.remove(0);
					if (xThread.getState() == XThread.XThreadState.WAITING) {
						guardian.callbackResumeThread(xThread);
					}
				}

				methodValueHolder.updateValue("message", null, popValue, false);

				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("get".equals(methodName)) {
				// On an empty queue the thread registers as waiting for a put and yields; once
				// resumed, the rest of this branch pops the value that put supplied.
				if (mailboxValues.size() == 0) {

					XThread activeThread = guardian.getActiveThread();
					putListeners.add(activeThread);
					guardian.callbackYieldThread(true);
				}

				// type-check failure returns -1
				if ( !checkDynamicTypeMatch(methodValueHolder)) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant( -1));
				}

				IELParamValue popValue = mailboxValues.pop_front();

				// release any pending put
				while ( !getListeners.isEmpty()) {
					XThread xThread = getListeners.remove(0);
					if (xThread.getState() == XThread.XThreadState.WAITING) {
						guardian.callbackResumeThread(xThread);
					}
				}

				methodValueHolder.updateValue("message", null, popValue, false);

				return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
			} else if ("peek".equals(methodName)) {
				if (mailboxValues.size() == 0) {
					XThread activeThread = guardian.getActiveThread();
					putListeners.add(activeThread);
					guardian.callbackYieldThread(true);
				}

				// type-check failure returns -1
				if ( !checkDynamicTypeMatch(methodValueHolder)) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant( -1));
				}

				// Peek reads the front without removing it, so no blocked putter is released.
				IELParamValue peekValue = mailboxValues.getZValues().get(0);

				methodValueHolder.updateValue("message", null, peekValue, false);

				return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
			} else if ("try_peek".equals(methodName)) {
				if (mailboxValues.size() == 0) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}

				// type-check failure returns -1
				if ( !checkDynamicTypeMatch(methodValueHolder)) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant( -1));
				}

				IELParamValue peekValue = mailboxValues.getZValues().get(0);

				methodValueHolder.updateValue("message", null, peekValue, false);

				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ONE);
			} else if ("put".equals(methodName)) {
				// Blocks only when bounded and full, for example bound 2 with two queued messages;
				// with bound 0 put never waits.
				if ( (mailboxBound[0] != 0) && (mailboxValues.size() >= mailboxBound[0])) {
					XThread activeThread = guardian.getActiveThread();
					getListeners.add(activeThread);
					guardian.callbackYieldThread(true);
					// it will be resumed when a value is taken from the mailbox
				}

				IELParamValue messageValue = methodValueHolder.getValueDirectly("message");
				// Appending before resuming listeners ensures a resumed get or peek finds a value.
				mailboxValues.push_back(messageValue);

				while ( !putListeners.isEmpty()) {
					XThread xThread = putListeners.remove(0);
					if (xThread.getState() == XThread.XThreadState.WAITING) {
						guardian.callbackResumeThread(xThread);
					}
				}

				return ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
			} else if ("try_put".equals(methodName)) {
				// Same fullness test as put, but it reports 0 instead of waiting.
				if ( (mailboxBound[0] != 0) && (mailboxValues.size() >= mailboxBound[0])) {
					return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ZERO);
				}

				IELParamValue messageValue = methodValueHolder.getValueDirectly("message");
				mailboxValues.push_back(messageValue);

				while ( !putListeners.isEmpty()) {
					XThread xThread = putListeners.remove(0);
					if (xThread.getState() == XThread.XThreadState.WAITING) {
						guardian.callbackResumeThread(xThread);
					}
				}

				return ELParamValues.ParamValueNumber.of(VlogBitVector.BIT_ONE);
			}
		}

		return null;
	}

	/**
	 * Check if a parameterized mailbox can accept the provided value in get
	 * @param methodValueHolder the evaluator holding the "message" argument
	 * @return true if value in the queue is compatible with current instance
	 */
	private boolean checkDynamicTypeMatch(IHidEvaluator methodValueHolder) {

		// Only the front value at index 0 is checked, since that is the one get and peek would
		// hand out; an empty queue or a non-dynamic mailbox always passes.
		if ( !isDynamic || mailboxValues.zValues.isEmpty()) {
			// not parameterized mailbox, so it will not check dynamic type match
			return true;
		}

		IELParamValue argument = methodValueHolder.getValueDirectly("message");
		// Exactly one side being a number is a mismatch.
		if (argument instanceof ELParamValues.ParamValueNumber
				^ mailboxValues.zValues.get(0) instanceof ELParamValues.ParamValueNumber) {
			return false;
		}

		if ( (argument instanceof ELParamValues.ParamValueNumber)
				&& (mailboxValues.zValues.get(0) instanceof ELParamValues.ParamValueNumber)) {
			ELParamValues.ParamValueNumber arg = (ELParamValues.ParamValueNumber) argument;
			ELParamValues.ParamValueNumber val = (ELParamValues.ParamValueNumber) mailboxValues.zValues.get(0);

			// Two strings match, and two reals match; other numbers match only when their
			// getPacked arrays are equal.
			if (arg.isString() && val.isString()) {
				return true;
			}
			if (arg.isString() ^ val.isString()) {
				return false;
			}

			boolean isReal1 = arg.getDVTNumber() instanceof VlogRealNumber;
			boolean isReal2 = val.getDVTNumber() instanceof VlogRealNumber;

			if (isReal1 && isReal2) {
				return true;
			}

			if (isReal1 ^ isReal2) {
				return false;
			}

			if ( !Arrays.equals(arg.getDVTNumber().getPacked(), val.getDVTNumber().getPacked())) {
				return false;
			}

			return true;

		}

		if ( (argument instanceof XValueHolder) && (mailboxValues.zValues.get(0) instanceof XValueHolder)) {
			XValueHolder arg = (XValueHolder) argument;
			XValueHolder val = (XValueHolder) mailboxValues.zValues.get(0);

			IRfNamedElement namedElement1 = arg.getNamedElement();
			IRfNamedElement namedElement2 = val.getNamedElement();

			// Objects match when they share a named element, when the queued value's class has a
			// parent named like the argument's class, or when both are equal list types.
			if (namedElement1 == namedElement2) {
				return true;
			}

			if ( (namedElement1 instanceof IRfClassElement) && (namedElement2 instanceof IRfClassElement)) {

				IRfClassElement argCls = (IRfClassElement) namedElement1;
				IRfClassElement valCls = (IRfClassElement) namedElement2;

				if (valCls.xHasParent(argCls.getName())) {
					return true;
				}
			}

			if ( (namedElement1 instanceof IRfListType) && (namedElement1.equals(namedElement2))) {
				return true;
			}
			return false;
		}

		// string, enum ...
		return true;
	}

	@Override
	public boolean debuggerHasVariables(boolean isFirstStackFrame) {
		// The debugger shows the queued messages rather than the holder's own members.
		return mailboxValues.debuggerHasVariables();
	}

	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {
		return mailboxValues.debuggerGetVariables();
	}

	/**
	 * Asks the class element directly and does not consult the isDynamic field set in the
	 * constructor.
	 */
	public boolean xIsDynamicTypeMailbox() {
		IRfNamedElement namedElement = this.getNamedElement();
		if (namedElement instanceof IRfClassElement) {
			IRfClassElement classElement = (IRfClassElement) namedElement;
			if (classElement.xIsDynamicTypeMailbox()) {
				return true;
			}
		}
		return false;
	}

}
