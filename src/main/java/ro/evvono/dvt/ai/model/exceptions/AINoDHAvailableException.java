package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when the design hierarchy is not available for the editor.
 */
public class AINoDHAvailableException extends AIException {
	
	
	/**
	 * Fixed so the serialized form stays compatible as the class changes.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Passes the data on unchanged; the type alone tells the cause.
	 */
	public AINoDHAvailableException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
