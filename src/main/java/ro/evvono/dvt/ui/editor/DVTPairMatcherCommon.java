package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Implementation of the {@link ICharacterPairMatcher} interface for the dvt
 * editor.
 */
public abstract class DVTPairMatcherCommon implements ICharacterPairMatcher {

	/** <code>true</code> if disabled, <code>false</code> otherwise */
	protected boolean fDisabled = false;

	/** The pairs of characters. */
	protected CharPairs fPairs;

	/** The document being manipulated */
	protected IDocument fDocument;

	/** The offset of the original (starting) bracket */
	protected int fOffset;

	/** The pair of the original bracket */
	protected int fOrbit = -1;

	/** The anchor */
	protected int fAnchor = -1;

	/**
	 * ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor.DVTPairMatcherAccessorImpl
	 * providing partition support
	 */
	protected DVTPairMatcherAccessor acc;

	/*
	 * @see
	 * org.eclipse.jface.text.source.ICharacterPairMatcher#clear()
	 */
	public void clear() {
	}

	/*
	 * @see
	 * org.eclipse.jface.text.source.ICharacterPairMatcher#dispose()
	 */
	public void dispose() {
	}

	/*
	 * @see
	 * org.eclipse.jface.text.source.ICharacterPairMatcher#match(org.eclipse
	 * .jface.text.IDocument, int)
	 */
	public IRegion match(IDocument document, int offset) {
		if (fDisabled) {
			return null;
		}

		if (document == null) {
			return null;
		}

		if (offset < 0) {
			return null;
		}

		fDocument = document;
		fOffset = offset;

		setOrbit();
		if (fOrbit == -1) {
			return null;
		}

		// With the caret just after the bracket, content is taken from the previous offset,
		// clamped at 0 so that offset 0 stays in range.
		int contentOffset = (fOrbit == 1) ? Math.max(fOffset - 1, 0) : fOffset;
		acc.init(document, contentOffset);

		return matchPairs();
	}

	/**
	 * Determines the orbit.
	 */
	private void setOrbit() {
		try {
			final char prevChar = getChar(fDocument, fOffset - 1);
			final char currChar = getChar(fDocument, fOffset);
			final boolean isPrevPair = fPairs.contains(prevChar);
			final boolean isCurrPair = fPairs.contains(currChar);

			// By default the bracket before the caret is used; orbit 0 means the bracket at the
			// caret.
			fOrbit = 1;
			if (!isPrevPair && isCurrPair) {
				fOrbit = 0;
			}
			if (isPrevPair && isCurrPair) {
				// Between two closing brackets, as in "))" with the caret between them, the one at
				// the caret is taken.
				if (fPairs.isEndCharacter(prevChar)
						&& fPairs.isEndCharacter(currChar)) {
					fOrbit = 0;
				}
			}
			// Orbit -1 means neither neighbour is a pair character, so match returns null.
			if (!(isPrevPair || isCurrPair)) {
				fOrbit = -1;
			}

			/*
			 * In vi mode, when both neighbouring characters are pair
			 * characters, the character at the offset is used.
			 */
			if (isInViMode() && isPrevPair && isCurrPair) {
				fOrbit = 0;
			}
		} catch (Exception ex) {
			fOrbit = -1;
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Returns the offset after the bracket location on which the search for the
	 * matching bracket should start.
	 */
	private int directionOffset() {
		try {
			final char start = getStartingChar();
			final int direction = fPairs.isStartCharacter(start) ? 1 : -1;

			// highlighting matched char is done at opening or closing
			// brackets (direction*offset +1/-1)
			final int offset = fOffset;

			// Orbit 1 already points one past the bracket, so the step is reduced by one: at
			// offset 5 with "(" at 4 the search starts at 5, and with ")" at 4 it starts at 3.
			int position = (fOrbit == 1) ? offset + direction - 1 : offset
					+ direction;
			// Clamped to [0, document length] so the first read never falls outside the document.
			position = Math.max(0, Math.min(position, fDocument.getLength()));
			return position;

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return -1;
	}

	/**
	 * Matches a pair starting at the position returned by
	 * <code>directionOffset()</code>.
	 * 
	 * @see #directionOffset()
	 */
	private IRegion matchPairs() {
		try {
			final char c = getStartingChar();
			final int position = directionOffset();

			if (position == -1) {
				return null;
			}
			final char match = fPairs.getMatching(c);

			// search forward from an opening character, backward from a closing one
			final boolean isForward = (position - fOffset) >= 0;
			final int anchor = (isForward ? 1 : 0);

			final int offset = findMatchingPeer(c, match, isForward,
					(isForward ? fDocument.getLength() : -1), position);
			if (offset == -1) {
				return null;
			}

			fAnchor = anchor;

			// The region spans from the original bracket to its match, including both characters,
			// whichever side the match is on.
			int adjustment = (!isForward) ? offset : (fOrbit == 1) ? Math.max(
					fOffset - 1, 0) : fOffset;
			int adjLength = (!isForward) ? ((fOrbit == 1) ? fOffset : fOffset + 1)
					: offset + 1;

			// Equal ends would give an empty region, which is reported as no match.
			if (adjLength == adjustment) {
				return null;
			} else {
				return new Region(Math.min(adjustment, adjLength),
						Math.abs(adjLength - adjustment));
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Finds the matching peer character - at a level of 0.
	 */
	private int findMatchingPeer(final char start, final char end,
			final boolean searchForward, final int max, final int firstPos)
			throws BadLocationException {
		// max is the document length going forward and -1 going backward, so the loop stops just
		// past either end.
		for (int pos = firstPos; pos != max; pos = acc.getNextPosition(pos,
				searchForward)) {
			final char c = getChar(fDocument, pos);

			if (acc.isMatch(c, pos, end)) {
				return pos;
			}

			// A nested copy of the start bracket in the same partition is skipped by recursing to
			// its own match, so only a peer at depth 0 is returned.
			if (c == start && acc.inPartition(pos)) {
				pos = findMatchingPeer(start, end, searchForward, max,
						acc.getNextPosition(pos, searchForward));
				// A nested bracket with no match makes the whole search fail.
				if (pos == -1) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the start or end character depending on the
	 * orbit.
	 */
	private char getStartingChar() {
		try {
			final char start = (fOrbit == 1) ? getChar(fDocument,
					fOffset - 1) : getChar(fDocument, fOffset);
			return start;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// Returns 0 when the read fails; getMatching then finds no pair for it.
		return 0;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.source.ICharacterPairMatcher#getAnchor()
	 */
	public int getAnchor() {
		return fAnchor;
	}

	/**
	 * Enables or disables the matcher.
	 * 
	 * @param disabled
	 */
	protected abstract void setDisabled(boolean disabled);

	/**
	 * Tells if we are in vi mode.
	 * @return True if in vi mode.
	 */
	protected abstract boolean isInViMode();


	/**
	 * Returns the requested char.
	 * @param doc The document in which we request the char.
	 * @param offset The offset of the char.
	 * @return The char at the given offset.
	 */
	private char getChar(IDocument doc, int offset) {
		return TextUtils.getChar(doc, offset);
	}

	/**
	 * The pair of characters.
	 *
	 */
	protected static class CharPairs {
		/**
		 * Holds start and end characters in alternating slots: even indexes are openers and the
		 * next odd index is the matching closer.
		 */
		private final char[] fPairs;

		public CharPairs(char[] pairs) {
			fPairs = pairs;
		}

		public boolean contains(char c) {
			final char[] pairs = fPairs;
			for (int i = 0, n = pairs.length; i < n; i++) {
				if (c == pairs[i]) {
					return true;
				}
			}
			return false;
		}

		public boolean isOpeningCharacter(char c, boolean searchForward) {
			for (int i = 0; i < fPairs.length; i += 2) {
				if (searchForward && getStartChar(i) == c) {
					return true;
				}
				if (!searchForward && getEndChar(i) == c) {
					return true;
				}
			}

			return false;
		}

		public boolean isStartCharacter(char c) {
			return isOpeningCharacter(c, true);
		}

		public boolean isEndCharacter(char c) {
			return isOpeningCharacter(c, false);
		}

		public char getMatching(char c) {
			for (int i = 0; i < fPairs.length; i += 2) {
				if (getStartChar(i) == c) {
					return getEndChar(i);
				}
				if (getEndChar(i) == c) {
					return getStartChar(i);
				}
			}

			// Callers must pass a character from the pairs; any other character fails the
			// assertion.
			Assert.isTrue(false);
			return 0;
		}

		private char getStartChar(int i) {
			return fPairs[i];
		}

		private char getEndChar(int i) {
			return fPairs[i + 1];
		}
	}

}
