/*
 * Unit of work queued in simulation regions; events are non-persistent unless they override this.
 */
package ro.evvono.dvt.interpreter.sim;

public interface IXSimEvent {
	public void execute();
	
	default public boolean isPersistent() {
		return false;
	}
}
