/*
 * Wraps one ExploratoryCustomWaivers built from a command and a first token, and counts how often
 * it occurs; the count starts at 1, and further tokens extend the description.
 */
package ro.evvono.dvt.exploratory;

import antlr.Token;

public class NotAppliedExploratoryCustomWaivers {

	private int occurences = 1;
	private ExploratoryCustomWaivers waiver;

	public NotAppliedExploratoryCustomWaivers(Token token, String command) {
		waiver = new ExploratoryCustomWaivers();
		waiver.setCommand(command);
		waiver.addToDescription(token);
	}

	public int getOccurences() {
		return occurences;
	}

	public void incrementOccurences() {
		occurences++;
	}

	public void addToDescription(Token token){
		waiver.addToDescription(token);
	}
	
	public ExploratoryCustomWaivers getWaiver() {
		return waiver;
	}
	
}
