package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when a snippet can not be expanded.
 */
public class AISnippetExpansionFailureException extends AIException {
	
	
	/**
	 * Fixed so the serialized form stays compatible across changes.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Passes the data on unchanged; only the type marks the failure.
	 */
	public AISnippetExpansionFailureException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
