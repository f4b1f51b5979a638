/*
 * Evaluation error meaning evaluation of the given hid object was skipped.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class SkippedHidObjectEvaluationException extends UnknownHidObjectEvaluationException {

	private static final long serialVersionUID = 1L;

	public SkippedHidObjectEvaluationException(IHidObject cause) {
		super(cause);
	}
}
