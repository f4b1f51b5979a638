package ro.evvono.dvt.model;

/*
 * Exception that skips stack trace capture, keeping it cheap to throw.
 */
public class ElementFromCursorDetectionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returning null skips stack trace capture, so the exception can serve as cheap control flow;
	 * its trace is empty.
	 */
	@Override
	public synchronized Throwable fillInStackTrace()
	{
		return null;
	}

}
