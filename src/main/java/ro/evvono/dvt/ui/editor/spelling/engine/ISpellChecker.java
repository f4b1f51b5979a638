package ro.evvono.dvt.ui.editor.spelling.engine;

import java.util.Set;

/**
 * Checks the words of texts against its dictionaries and proposes corrections.
 */
public interface ISpellChecker {

	/**
	 * A listener stays registered across execute calls until it is removed.
	 */
	void addListener(ISpellEventListener listener);

	void removeListener(ISpellEventListener listener);

	/**
	 * Checks every word of the iterator and tells the listeners about each wrong one.
	 */
	void execute(ISpellCheckIterator iterator);

	/**
	 * @return whether the word is in a dictionary or ignored
	 */
	boolean isCorrect(String word);

	/**
	 * @param word a misspelled word
	 * @param sentence whether the word starts a sentence (corrections then start with a capital)
	 * @return the corrections of the word
	 */
	Set<RankedWordProposal> getProposals(String word, boolean sentence);

	/**
	 * @return whether a dictionary takes new words ({@link #addWord(String)})
	 */
	boolean acceptsWords();

	/**
	 * Adds the word to the dictionary that takes new words.
	 */
	void addWord(String word);

	/**
	 * Takes the word as correct until the workbench closes.
	 */
	void ignoreWord(String word);
}
