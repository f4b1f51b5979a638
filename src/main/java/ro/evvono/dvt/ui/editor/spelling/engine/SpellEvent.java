package ro.evvono.dvt.ui.editor.spelling.engine;

/**
 * A word found wrong by a spell checker: where it is, and whether it is only wrong because it does
 * not start a sentence with a capital (it is in a dictionary).
 */
public class SpellEvent {

	private final String fWord;

	private final int fBegin;

	/**
	 * Inclusive, so a one-letter word has begin equal to end.
	 */
	private final int fEnd;

	private final boolean fSentenceStart;

	/**
	 * True only when a correct word lacks its capital at a sentence start. fSentenceStart is then
	 * true as well.
	 */
	private final boolean fDictionaryMatch;

	/**
	 * @param begin offset of the first character in the document
	 * @param end offset of the last character in the document (inclusive)
	 */
	public SpellEvent(String word, int begin, int end, boolean sentenceStart, boolean dictionaryMatch) {
		fWord = word;
		fBegin = begin;
		fEnd = end;
		fSentenceStart = sentenceStart;
		fDictionaryMatch = dictionaryMatch;
	}

	public String getWord() {
		return fWord;
	}

	public int getBegin() {
		return fBegin;
	}

	public int getEnd() {
		return fEnd;
	}

	public boolean isStart() {
		return fSentenceStart;
	}

	public boolean isMatch() {
		return fDictionaryMatch;
	}
}
