/*
 * Evaluation event whose run is held back until the spawning thread reports it mature. Creating it
 * registers it with that spawner as a postponed assertion.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XThread;

public class XDeferredAssertEvent extends XSimEvaluationEvent implements IXAssertSimEvent {
	
	private final XThread xThreadSpawner;
	
	/**
	 * Falls back to looking up the spawner by the thread's spawned-by id; returns null,
	 * registering nothing, when no spawner is found.
	 */
	public static XDeferredAssertEvent create(XThread xThread, XThread xThreadSpawner) {
		if (xThreadSpawner == null) {
			xThreadSpawner = xThread.getXThreadScheduler().getThread(xThread.getSpawnedById());
		}

		if (xThreadSpawner == null) {
			return null;
		}
		
		XDeferredAssertEvent deferredAssertEvent = new XDeferredAssertEvent(xThread, xThreadSpawner);
		xThreadSpawner.addPostponedAssertion(deferredAssertEvent);
		
		return deferredAssertEvent;
	}
	
	private XDeferredAssertEvent(XThread xThread, XThread xThreadSpawner) {
		super(xThread);
		this.xThreadSpawner = xThreadSpawner;
	}

	@Override
	public void execute() {
		if (xThreadSpawner.isTerminated() 
				|| xThreadSpawner.getXThreadScheduler().isTerminated()
				) {
			return;
		}
		
		// An immature report makes this call do nothing, so the thread is not run.
		if (!xThreadSpawner.isMatureAssertionReport(this)) {
			return;
		}
		
		super.execute();
	}
}
