/*
 * Checked exception watchForUnexpected throws naming objections found cleared.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly

public class UnexpectedObjectionException extends Exception {

	public UnexpectedObjectionException(String message) {
		super(message);
	}

}
