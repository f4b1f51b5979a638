package ro.evvono.dvt.diagrams.exceptions;

/**
 * Diagram exception carrying a message.
 */
public class DMessageException extends RuntimeException {
	/**
	 * Unchecked, so the message can propagate through generation code without throws clauses.
	 */
	private static final long serialVersionUID = 7990986178894455879L;

	/**
	 * Constructor
	 * 
	 * @param msg
	 *            Exception message
	 */
	public DMessageException(String msg) {
		super(msg);
	}
}
