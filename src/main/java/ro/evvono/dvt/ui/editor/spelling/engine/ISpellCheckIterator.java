package ro.evvono.dvt.ui.editor.spelling.engine;

import java.util.Iterator;

/**
 * Gives the words of a text to check, with their place in the document.
 */
public interface ISpellCheckIterator extends Iterator<String> {

	/** @return the document offset of the first character of the last word returned */
	int getBegin();

	/** @return the document offset of the last character of the last word returned (inclusive) */
	int getEnd();

	/** @return whether the last word returned starts a sentence */
	boolean startsSentence();
}
