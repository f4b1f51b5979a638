package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when a binary file would be expanded into the prompt.
 */
public class AIUnexpectedBinaryFileException extends AIException {
	
	
	/**
	 * Fixed so the serialized form stays compatible across changes.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Passes the data on unchanged; only the type marks the cause.
	 */
	public AIUnexpectedBinaryFileException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
