/*
 * Base for the range and bounds errors, each holding the hid object that caused it.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public abstract class IllegalRangeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private IHidObject causeObject;

	protected IllegalRangeException(IHidObject cause) {
		this.causeObject = cause;
	}

	public IHidObject getCauseObject() {
		return causeObject;
	}

	/**
	 * Returning null skips capturing a stack, which makes throwing cheap, but the trace is empty.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
