/*
 * An AIException subclass that gives this error its own type and passes the data through
 * unchanged.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AINoEditorException extends AIException {

	
	private static final long serialVersionUID = 1L;

	
	public AINoEditorException(final AIExceptionData aiexData) {
		super(aiexData);
	}
}
