/*
 * Checked exception that returns null from fillInStackTrace, so creating one records no stack
 * trace.
 */
package ro.evvono.dvt.model.reflection;

public class MaxSizeReachedException extends Exception {
	private static final long serialVersionUID = 1L;

	@Override
	/**
	 * Skips capturing the stack trace.
	 */
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
	
	

}
