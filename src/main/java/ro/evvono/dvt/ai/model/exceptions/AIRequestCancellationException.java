package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when the user cancels a snippet or symbol solving request.
 */
public class AIRequestCancellationException extends AIException {
	
	
	/**
	 * Fixed so the serialized form stays compatible across changes.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Passes the data on unchanged; only the type marks a cancellation.
	 */
	public AIRequestCancellationException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
