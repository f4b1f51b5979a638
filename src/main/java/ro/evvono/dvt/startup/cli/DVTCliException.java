package ro.evvono.dvt.startup.cli;

/**
 * A command line that cannot be run (unknown command, wrong options, a failed check); its message
 * is the answer sent back to the CLI client.
 */
public class DVTCliException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes back to the client as it is, after the ERROR line.
	 */
	public DVTCliException(String message) {
		super(message);
	}
}
