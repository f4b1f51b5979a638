/*
 * Holds the result of a translation: the final regex text and the variables found in the source
 * pattern, where setContent stores a fresh array copy on each call.
 */
package ro.evvono.dvt.externaltools.pattern;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;

public final class PatternBuffer {

	private String fString;
	private PatternVariable[] fVariables;

	public PatternBuffer(String string, PatternVariable[] variables) {
		setContent(string, variables);
	}

	public final void setContent(String string, PatternVariable[] variables) {
		fString= string;
		fVariables= copy(variables);
	}

	/**
	 * The copy is shallow, so the new array shares its PatternVariable elements with the caller's
	 * array; a null array stays null.
	 */
	private static PatternVariable[] copy(PatternVariable[] array) {
		if (array != null) {
			PatternVariable[] copy= new PatternVariable[array.length];
			System.arraycopy(array, 0, copy, 0, array.length);
			return copy;
		}
		return null;
	}

	public final String getString() {
		return fString;
	}

	public final PatternVariable[] getVariables() {
		return fVariables;
	}
	
	/**
	 * Ignores this buffer's own content and reads the text straight from the given pattern.
	 */
	public final String getOriginalStringPattern(ExternalToolsPattern pattern) throws PatternException {
		return pattern.getPatternString();
	}
}
