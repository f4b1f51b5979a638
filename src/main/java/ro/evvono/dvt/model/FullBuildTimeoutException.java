package ro.evvono.dvt.model;

/*
 * This is a custom exception for Full Build. It is generated when the Full Build takes more time that allowed timeout
 */
public class FullBuildTimeoutException extends RuntimeException {
	
	/**
	 * The default empty constructor
	 */
	public FullBuildTimeoutException() {
	}
	
	/**
	 * The default constructor with a trace message
	 * @param message  The message of the exception
	 */
	public FullBuildTimeoutException(String message) {
		// Unchecked, so it can leave build code whose signatures declare only CoreException.
		super(message);
	}

	private static final long serialVersionUID = 1L;

}
