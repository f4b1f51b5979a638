/*
 * Unchecked exception that carries a message, a cause or both, so it can be thrown from code that
 * declares no exceptions.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly

public class UnckeckedPartInitException extends RuntimeException {

	private static final long serialVersionUID = 1015589451724820685L;

	public UnckeckedPartInitException(String message) {
		super(message);
	}

	public UnckeckedPartInitException(String message, Throwable nestedException) {
		super(message, nestedException);
	}

	public UnckeckedPartInitException(Throwable nestedException) {
		super(nestedException);
	}

}
