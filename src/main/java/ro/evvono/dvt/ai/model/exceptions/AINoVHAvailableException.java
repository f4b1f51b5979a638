package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when the verification hierarchy is not available for the editor.
 */
public class AINoVHAvailableException extends AIException {
	
	
	/**
	 * Fixed so the serialized form stays compatible as the class changes.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Passes the data on unchanged; the type alone tells the cause.
	 */
	public AINoVHAvailableException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
