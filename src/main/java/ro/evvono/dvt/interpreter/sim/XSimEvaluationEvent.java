/*
 * Event that resumes an interpreter thread. It skips terminated threads and scopes marked
 * execute-disabled, then makes the thread active and runs it. A hot-swap rerun raised during the
 * run is passed to the thread's debug implementation, when it has one.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;

public class XSimEvaluationEvent implements IXSimEvent {

	private final XThread xThread;

	private final boolean isPersistent;

	private final XEvalScope xEvalScope;

	public XSimEvaluationEvent(XThread xThread, boolean isPersistent) {
		super();
		this.xThread = xThread;
		// The top scope is captured at creation, so the disabled checks apply to that scope, not
		// to whatever is on top when the event runs.
		this.xEvalScope = xThread.getTopEvalScope();
		this.isPersistent = isPersistent;
	}

	public XSimEvaluationEvent(XThread xThread) {
		this(xThread, false);
	}

	@Override
	public void execute() {
		try {
			if (xThread.isTerminated()) {
				return;
			}

			if (xEvalScope != null
					&& xEvalScope.isExecuteDisabled()) {
				return;
			}

			// a disabled scope runs once more, then is skipped from now on
			if (xEvalScope != null
					&& xEvalScope.isDisabled()) {
				xEvalScope.setExecuteDisabled();
			}
			xThread.setActiveThread();
			xThread.run();
		} catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e) {
			IXThreadImpl xThreadImpl = xThread.getXThreadImpl();
			if (xThreadImpl instanceof IntrpDebugThread) {
				IntrpDebugThread idt = (IntrpDebugThread) xThreadImpl;
				if (idt == (IntrpDebugThread) xThreadImpl) {
					idt.callbackStartHotSwap();
				}
			}
		}
	}

	@Override
	public String toString() {
		return xThread.toString();
	}

	@Override
	public int hashCode() {
		return xThread.getId();
	}

	/**
	 * Equal only for the same thread object and exact class, so a deferred assert event never
	 * replaces a plain one for that thread.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XSimEvaluationEvent other = (XSimEvaluationEvent) obj;
		if (xThread != other.xThread)
			return false;
		return true;
	}

	@Override
	public boolean isPersistent() {
		return isPersistent;
	}
}
