/*
 * Pairs the exact and potential match counts for one resource; both are set once in the
 * constructor and only read after that.
 */
package ro.evvono.dvt.ui.search;

public class ExactAndPotentialMatchesPerResourcePair {
	
	private int nOfExactMatches;
	private int nOfPotentialMatches;
	public ExactAndPotentialMatchesPerResourcePair(int nOfExactMatches, int nOfPotentialMatches) {
		this.nOfExactMatches = nOfExactMatches;
		this.nOfPotentialMatches = nOfPotentialMatches;
	}
	
	public int getExactMatches() {
		return nOfExactMatches;
	}
	public int getPotentialMatches() {
		return nOfPotentialMatches;
	}	
}
