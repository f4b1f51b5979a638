/*
 * Unchecked signal to skip evaluating a long expression; it is not an
 * UnknownHidObjectEvaluationException.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class SkipLongExpressionEvaluationException extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Captures no stack, so it is cheap to throw.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
