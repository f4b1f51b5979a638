/*
 * Unchecked exception for a failed translation; it records no stack trace because fillInStackTrace
 * is overridden to capture nothing.
 */
package ro.evvono.dvt.ui.smartcopy;

public class IllegalTranslateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IllegalTranslateException() {
        super();
    }
    
    public IllegalTranslateException(String detail) {
		super(detail);
	}

	
    @Override
    public synchronized Throwable fillInStackTrace() {
        return null;
    }
}
