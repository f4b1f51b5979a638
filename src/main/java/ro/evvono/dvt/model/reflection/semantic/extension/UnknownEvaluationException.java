package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Base for the exceptions thrown when an evaluation cannot be performed.
 * No stack trace is filled in.
 */
public abstract class UnknownEvaluationException extends UnsupportedOperationException {

    private static final long serialVersionUID = 1L;

    protected UnknownEvaluationException(String message) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // Returning null skips capturing the stack, which keeps these exceptions cheap to throw;
        // printing one shows no frames.
        return null;
    }
}
