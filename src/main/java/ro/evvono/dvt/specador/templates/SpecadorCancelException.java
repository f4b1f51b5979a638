/*
 * Defines an unchecked exception, with or without a message, that methods can throw without
 * declaring it.
 */
package ro.evvono.dvt.specador.templates;

public class SpecadorCancelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SpecadorCancelException() {
		super();
	}
	
	public SpecadorCancelException(String message) {
		super(message);
	}
}
