/*
 * Evaluation error raised when a loop runs past its iteration limit.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class MaxLoopCountEvaluationException extends UnknownHidObjectEvaluationException {

	private static final long serialVersionUID = 1L;

	public MaxLoopCountEvaluationException(IHidObject cause, int maxLoopCount) {
		// The limit becomes the message text; for example, 1000 becomes "1000".
		super(cause, String.valueOf(maxLoopCount));
	}
}
