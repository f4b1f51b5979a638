package ro.evvono.dvt.externaltools.pattern;

/**
 * Thrown when a builder pattern cannot be parsed or compiled into a regular expression.
 */
public class PatternException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown as the pattern dialog's error and, on read, follows the pattern's name.
	 */
	public PatternException(String message) {
		super(message);
	}
}
