/*
 * Checked exception for a canceled trace; fillInStackTrace returns null, so no stack trace is
 * recorded.
 */
package ro.evvono.dvt.ui.actions;

public class CanceledTraceException extends Exception {

	private static final long serialVersionUID = 1L;

	public CanceledTraceException() {
		super();
	}

	public CanceledTraceException(String message) {
		super(message);
	}

	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}

}
