/*
 * Signals an evaluation that failed for lack of a scope, and carries the source offset and line
 * where it happened. Like its base, it fills in no stack trace.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Thrown when evaluation fails due to missing scope
 */
public class UnknownScopeEvaluationException extends UnknownEvaluationException {

    private static final long serialVersionUID = 1L;

    private int offset;

    private int line;

    public UnknownScopeEvaluationException(String message, int offset, int line) {
        super(message);
        this.offset = offset;
        this.line = line;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }
}
