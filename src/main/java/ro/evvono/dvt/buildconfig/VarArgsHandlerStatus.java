/*
 * Carries a handler's outcome: the token text it ended on and whether the caller should go on with
 * its old algorithm.
 */
package ro.evvono.dvt.buildconfig;

class VarArgsHandlerStatus {

	private String tokenText;
	private boolean continueProcessing;

	public VarArgsHandlerStatus(String tokenText, boolean continueWithOldAlgorithm) {
		this.tokenText = tokenText;
		this.continueProcessing = continueWithOldAlgorithm;
	}

	public String getTokenText() {
		return tokenText;
	}
	
	public boolean getContinueWithOldAlgorithm() {
		return continueProcessing;
	}
}
