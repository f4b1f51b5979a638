/*
 * Holds a match flag and a list of element text patterns. getElementTextPatterns returns the live
 * list, so any change a caller makes alters this set.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.ArrayList;
import java.util.List;

public class ElementTextSet {
	boolean fMatch;
	private List<String> fElementTextPatterns;

	public ElementTextSet() {
		fElementTextPatterns = new ArrayList<>();
	}

	public boolean isMatch() {
		return fMatch;
	}

	public void setMatch(boolean match) {
		fMatch = match;
	}

	public List<String> getElementTextPatterns() {
		return fElementTextPatterns;
	}

	public void addElementTextPattern(String elementTextPattern) {
		fElementTextPatterns.add(elementTextPattern);
	}

}
