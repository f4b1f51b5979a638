/*
 * An AIException subclass that gives this error its own type and passes the data through
 * unchanged.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AINoSelectionException extends AIException {
	
	
	private static final long serialVersionUID = 1L;

	
	public AINoSelectionException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
