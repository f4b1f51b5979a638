package ro.evvono.dvt.model;

/**
 * This exception will be used whenever a user cancel is detected
 * during the build operation. Basically we control builds which for
 * some reason the user does not want anymore and we immediately release
 * the builder and keep the UI responsive all the time.
 *
 */
public class BuildCancelException extends RuntimeException {

	/**
	 * Thrown to abort a build quickly when the user cancels.
	 */
	private static final long serialVersionUID = 1L;

	public BuildCancelException() {
        super();
    }

    public BuildCancelException(String message) {
        super(message);
    }

    /**
     * Returning null skips stack capture, which keeps throwing cheap for frequent cancels; such
     * exceptions carry no stack trace.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return null;
    }
    
}
