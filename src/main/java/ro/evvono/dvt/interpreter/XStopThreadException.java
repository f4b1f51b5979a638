package ro.evvono.dvt.interpreter;

/**
 * Unchecked exception used to stop a thread.
 */
public class XStopThreadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	// no stack trace is captured for this exception
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
