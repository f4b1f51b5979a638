package ro.evvono.dvt.elaboration.core;

/**
 * Exception used for cancelling the elaboration.
 */
public class ElaborationCancelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Used for control flow only, so the costly stack capture is skipped.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		// do not fill the stack trace to avoid losing time
		return null;
	}
}
