/*
 * Unchecked wrapper that carries a checked exception as its cause, so it can be thrown from code
 * that declares no checked exceptions.
 */
package ro.evvono.dvt.model.reflection;

public class RfNamedElementVisitorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RfNamedElementVisitorException(Exception e) {
		super(e);
	}
}
