/*
 * Unchecked exception that skips stack-trace capture by returning null.
 */
package ro.evvono.dvt.model.reflection.util;

public class MaxNofItemsReached extends RuntimeException {
	
	private static final long serialVersionUID = 1L;


	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
