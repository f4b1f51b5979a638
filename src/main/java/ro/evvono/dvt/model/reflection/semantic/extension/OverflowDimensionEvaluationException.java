/*
 * Evaluation error for a dimension that overflows, with or without extra message text.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OverflowDimensionEvaluationException extends UnknownHidObjectEvaluationException {

	private static final long serialVersionUID = 1L;

	public OverflowDimensionEvaluationException(IHidObject cause) {
		super(cause);
	}

	public OverflowDimensionEvaluationException(IHidObject cause, String message) {
		super(cause, message);
	}
}
