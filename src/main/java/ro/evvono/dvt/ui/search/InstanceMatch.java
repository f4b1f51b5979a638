package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * This class contains a perfect match data for the search functionality. It specifies the exact offsets and ParserPaths.
 */
public class InstanceMatch {

	/**
	 * Offsets and lines locate the match inside this file.
	 */
	private ParserPath parserPath;

	private int startOffset;
	/** End offset of the element */
	private int endOffset;
	/** Start line of the occurrence */
	private int startLine;
	private int endLine;

	/**
	 * Text of the element to highlight at the match.
	 */
	private String highlightedElement;

	private boolean isEscaped;

	/**
	 * Parameters are stored as given, without range or order checks.
	 */
	public InstanceMatch(ParserPath file, int startOffset, int endOffset, int startLine, int endLine,
			String highlightedElement, boolean isEscaped) {
		this.parserPath = file;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.startLine = startLine;
		this.endLine = endLine;
		this.highlightedElement = highlightedElement;
		this.isEscaped = isEscaped;
	}

	public ParserPath getParserPath() {
		return this.parserPath;
	}

	public int getStartOffset() {
		return this.startOffset;
	}

	public int getEndOffset() {
		return this.endOffset;
	}

	public int getStartLine() {
		return this.startLine;
	}

	public int getEndLine() {
		return this.endLine;
	}

	public String getHighlightedElement() {
		return this.highlightedElement;
	}

	public boolean isEscaped() {
		return this.isEscaped;
	}
}
