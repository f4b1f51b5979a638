package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Thrown when a method cannot be evaluated
 */
public class UnknownMethodEvaluationException extends UnknownEvaluationException {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no state; the message alone carries what could not be evaluated.
     */
    public UnknownMethodEvaluationException(String message) {
        super(message);
    }
}
