package ro.evvono.dvt.ui.editor;

/**
 * A pair of matching brackets in a document: the offsets of the opening and of the closing
 * bracket.
 */
public class BracketDetails {

	private final int fBeginOffset;

	private final int fEndOffset;

	public BracketDetails(int beginOffset, int endOffset) {
		fBeginOffset = beginOffset;
		fEndOffset = endOffset;
	}

	/**
	 * @return whether the two offsets form a pair (the opening bracket comes first)
	 */
	public boolean exists() {
		// For example, (-1, -1) or (5, 5) is not a pair.
		return fBeginOffset >= 0 && fEndOffset > fBeginOffset;
	}

	public int getBeginOffset() {
		return fBeginOffset;
	}

	public int getEndOffset() {
		return fEndOffset;
	}

	/**
	 * @return the length of the text from the opening to the closing bracket, both included
	 */
	public int getLength() {
		// For example, begin 4 and end 9 give 6.
		return fEndOffset - fBeginOffset + 1;
	}
}
