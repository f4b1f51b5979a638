/*
 * Runs a concurrent assertion's scope as an interpreter thread. When an internal exception occurs,
 * it logs it and registers an ERROR result for the assertion under the thread's instance path.
 * Reporting only happens in interpreter mode with a value holder factory present, and any failure
 * while reporting is only logged.
 */
package ro.evvono.dvt.interpreter;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XConcurrentAssertThread extends XThread {

	private XConcurrentAssertBlockEvalScope assertScope;

	public XConcurrentAssertThread(XConcurrentAssertBlockEvalScope assertScope, XThreadDefinition xThreadDefinition,
			int id, int spawnedById, Set<String> spawnedByLabels, IXThreadScheduler xThreadScheduler,
			XInstValueHolder instanceScope) {
		super(xThreadDefinition, id, spawnedById, spawnedByLabels, xThreadScheduler, instanceScope);
		this.assertScope = assertScope;
	}

	@Override
	protected void handleInternalException() {
		try {
			IHidEvaluationGuardian guardian = getHidEvaluationGuardian();

			if (!guardian.isInterpreter()) {
				return;
			}

			XValueHolderFactory factory = guardian.getFactory();

			if (factory == null) {
				return;
			}

			// Casts on the assumption that the scope's named element is an assert or expect
			// element.
			final IRfAssertExpectElement assertElement = (IRfAssertExpectElement)assertScope.getNamedElement();
			XInstValueHolder instanceScope = getInstanceScope();

			guardian.logError(DVTStringUtil.appendString("Internal exception encountered when evaluating '",
					assertElement.getName(), "' in scope '", instanceScope, "'"));

			factory.registerAssertResult(instanceScope.getInstancePath(), assertElement, AssertTM.AssertResult.ERROR);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String toString() {
		return "xConcurrentThread@" + getId();
	}

	public AssertTM getAssertTM() {
		return assertScope.getAssertTM();
	}
}
