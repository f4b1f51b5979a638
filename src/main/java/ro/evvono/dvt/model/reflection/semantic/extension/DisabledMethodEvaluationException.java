package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * The method that should be evaluated was disabled.
 */
public class DisabledMethodEvaluationException extends UnknownHidObjectEvaluationException {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no state; the type alone tells that evaluation was skipped because the method was
	 * disabled.
	 */
	public DisabledMethodEvaluationException(IHidObject cause) {
		super(cause);
	}
}
