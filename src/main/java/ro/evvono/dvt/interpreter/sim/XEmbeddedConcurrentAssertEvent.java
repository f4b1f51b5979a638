/*
 * Postponed assertion event for a concurrent assertion thread, registered with the thread that
 * spawned it. When run, it does one of two things. Once the spawner reports it mature, it hands
 * the assertion to the evaluation guardian as a new cursor. Otherwise it resumes the assertion
 * thread itself under an event-control scope driven by the leading clocking event.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XConcurrentAssertThread;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class XEmbeddedConcurrentAssertEvent implements IXAssertSimEvent {
	
	private final IHidEvaluator evaluator;
	
	private final IHidEvaluationGuardian guardian;
	
	private final XThread xThreadSpawner;
	
	private final XConcurrentAssertThread xThread;
	
	/**
	 * Returns null for any thread that is not a concurrent assertion thread, or whose spawner
	 * can't be found by its spawned-by id; otherwise the new event is added to the spawner's
	 * postponed assertions.
	 */
	public static XEmbeddedConcurrentAssertEvent create(XThread xThread) {
		if (!(xThread instanceof XConcurrentAssertThread)) {
			return null;
		}
		
		XThread xThreadSpawner = xThread.getXThreadScheduler().getThread(xThread.getSpawnedById());
		if (xThreadSpawner == null) {
			return null;
		}
		
		XEmbeddedConcurrentAssertEvent embeddedConcurrentAssertEvent = new XEmbeddedConcurrentAssertEvent(
				(XConcurrentAssertThread) xThread, xThreadSpawner
				);
		xThreadSpawner.addPostponedAssertion(embeddedConcurrentAssertEvent);
		
		return embeddedConcurrentAssertEvent;
	}
	
	private XEmbeddedConcurrentAssertEvent(XConcurrentAssertThread xThread, XThread xThreadSpawner) {
		this.xThread = xThread;
		// Evaluator and guardian are read once here, so execute uses these references rather than
		// fetching them from the thread again.
		evaluator = xThread.getXThreadDefinition().getHidEvaluator();
		guardian = xThread.getHidEvaluationGuardian();
		this.xThreadSpawner = xThreadSpawner;
	}

	@Override
	public void execute() {
		if (xThreadSpawner.isTerminated() 
				|| xThread.getXThreadScheduler().isTerminated()
				) {
			return;
		}
		
		AssertTM assertTM = xThread.getAssertTM();

		if (xThreadSpawner.isMatureAssertionReport(this)) {
			IHidObject firstStatement = xThread.getXThreadDefinition().getFirstStatement();

			IRfNamedElement assertElement = assertTM.getAssertElement();
			IRfDefElement declaration = assertElement.getDeclaration();
			
			// No thread is active while the guardian starts the cursor.
			xThread.getXThreadScheduler().setActiveThread(null);
			
			guardian.startConcurrentAssertionCursor(assertElement.getName(), firstStatement, evaluator, 
					declaration.getParserPath(), 
					null
					);
		} else {
			xThread.setActiveThread();
			
			if (xThread.getFirstEvalScope() instanceof XEventControlEvalScope) {
				// interpretation guardian should control events
				// but in case of assertion push event control eval scope
			} else {
				// The leading clocking event is cast to HidOperator; any other type throws
				// ClassCastException, which the region logs.
				xThread.pushEvalScope(new XEventControlEvalScope((HidOperator) assertTM.getLeadingClockingEvent(), evaluator, null, guardian));
			}
			
			xThread.run();
		}
	}
	
	/**
	 * Removes the assertion's cursors tied to this thread's id.
	 */
	public void flush() {
		xThread.getAssertTM().removeCursorByThreadId(xThread.getId());
	}
}
