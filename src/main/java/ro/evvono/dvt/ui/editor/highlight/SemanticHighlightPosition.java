/*
 * A document position, with offset and length, that also records which kind of semantic highlight
 * it marks; positions sort by start offset alone.
 */
package ro.evvono.dvt.ui.editor.highlight;

import ro.evvono.dvt.ui.editor.DVTPosition;

public class SemanticHighlightPosition extends DVTPosition implements Comparable<SemanticHighlightPosition> {

	public static final String ID = "SEMANTIC_HIGHLIGHT";

	private HighlightKind fHighlightKind;

	public SemanticHighlightPosition(int offset, HighlightKind highlightKind) {
		// A position built without a length covers zero characters.
		this(offset, 0, highlightKind);
	}

	public SemanticHighlightPosition(int offset, int length, HighlightKind highlightKind) {
		super(offset, length);
		this.fHighlightKind = highlightKind;
	}

	/**
	 * Sets the inherited fields directly instead of calling the offset/length constructor, so the
	 * deleted flag is carried over along with offset, length and kind.
	 */
	public SemanticHighlightPosition(SemanticHighlightPosition sHP) {
		this.offset = sHP.getOffset();
		this.length = sHP.getLength();
		this.fHighlightKind = sHP.getHighlightKind();
		this.isDeleted = sHP.isDeleted();
	}

	public HighlightKind getHighlightKind() {
		return fHighlightKind;
	}

	/**
	 * Compares start offsets only: a position at 10 against one at 25 gives -15, and equal offsets
	 * compare as 0 whatever their lengths or kinds.
	 */
	public int compareTo(SemanticHighlightPosition o) {
		return offset - o.offset;
	}
}
