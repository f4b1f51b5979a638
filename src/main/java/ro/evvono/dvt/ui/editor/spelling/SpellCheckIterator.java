package ro.evvono.dvt.ui.editor.spelling;

import java.text.BreakIterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckIterator;

/**
 * The words of a region of a document (a comment or a string), with the word rules of the locale:
 * runs of letters (with inner apostrophes, digits and underscores, which the checker then judges).
 * A word starts a sentence when only blanks stand between it and the start of the region or the
 * end of the previous sentence ('.', '!' or '?').
 */
public class SpellCheckIterator implements ISpellCheckIterator {

	private final String fContent;

	private final int fOffset;

	/**
	 * Boundaries are indices into fContent, not document offsets.
	 */
	private final BreakIterator fWordIterator;

	/** Start and end (exclusive) in the content of the next word, or -1 at the end. */
	private int fNextStart = -1;

	private int fNextEnd = -1;

	private int fBegin;

	/**
	 * Inclusive: a word at content 3 to 7 (exclusive) in a region at offset 100 gives begin 103
	 * and end 106.
	 */
	private int fEnd;

	private boolean fSentenceStart;

	/** Whether a sentence ended after the last word returned. */
	private boolean fAtSentenceStart = true;

	/** End in the content of the last word returned. */
	private int fPreviousEnd;

	public SpellCheckIterator(IDocument document, IRegion region, Locale locale) throws BadLocationException {
		this(document.get(region.getOffset(), region.getLength()), region.getOffset(), locale);
	}

	/**
	 * @param content the text to check
	 * @param offset the document offset of the text
	 */
	public SpellCheckIterator(String content, int offset, Locale locale) {
		fContent = content;
		fOffset = offset;
		fWordIterator = BreakIterator.getWordInstance(locale != null ? locale : Locale.getDefault());
		fWordIterator.setText(content);
		// Finds the first word, so hasNext answers before the first call to next.
		advance(fWordIterator.first());
	}

	/**
	 * Finds the next word starting at or after the given boundary.
	 */
	private void advance(int start) {
		int end = fWordIterator.following(start);
		while (end != BreakIterator.DONE) {
			// Segments not starting with a letter are passed over: blanks, punctuation, "42",
			// "_tmp".
			if (Character.isLetter(fContent.charAt(start))) {
				fNextStart = start;
				fNextEnd = end;
				return;
			}
			start = end;
			end = fWordIterator.next();
		}
		fNextStart = -1;
		fNextEnd = -1;
	}

	@Override
	public boolean hasNext() {
		return fNextStart >= 0;
	}

	@Override
	public String next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int start = fNextStart;
		int end = fNextEnd;
		// The first word of the region always starts a sentence. Later words depend on the gap
		// since the previous word.
		fSentenceStart = fAtSentenceStart || endsSentence(fContent, fPreviousEnd, start);
		fAtSentenceStart = false;
		fPreviousEnd = end;
		fBegin = fOffset + start;
		fEnd = fOffset + end - 1;
		advance(end);
		return fContent.substring(start, end);
	}

	/**
	 * @return whether the text between two words holds the end of a sentence
	 */
	private static boolean endsSentence(String content, int from, int to) {
		// Only the first mark in the gap decides. In "wait... then" the first '.' is followed by
		// '.', so "then" does not start a sentence.
		for (int i = from; i < to; i++) {
			char c = content.charAt(i);
			if (c == '.' || c == '!' || c == '?') {
				// A mark right before the word also counts: in "a.b", "b" starts a sentence.
				return i + 1 == to || Character.isWhitespace(content.charAt(i + 1));
			}
		}
		return false;
	}

	@Override
	public int getBegin() {
		return fBegin;
	}

	@Override
	public int getEnd() {
		return fEnd;
	}

	@Override
	public boolean startsSentence() {
		return fSentenceStart;
	}
}
