package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when a file protected by the AI Assistant protect file would be accessed; its data names
 * the file and the protect file line of the matching rule.
 */
public class AIProtectException extends AIException {
	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept with its own type so callers get the file and rule line without a cast.
	 */
	private final AIProtectExceptionData data;

	
	public AIProtectException(final AIProtectExceptionData aiexData) {
		super(aiexData);
		
		this.data = aiexData;
	}
	
	
	public AIProtectExceptionData getData() {
		return data;
	}
}
