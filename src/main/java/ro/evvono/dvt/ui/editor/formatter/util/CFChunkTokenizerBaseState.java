/*
 * Shared base for the tokenizer states: each holds the token type it produces, the offset of its
 * first character and the text gathered so far. Subclasses decide in processChar whether a
 * character stays or moves the tokenizer to another state.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

public abstract class CFChunkTokenizerBaseState {
	
	public static final int WHITESPACE_STATE = 1;
	public static final int CHARS_STATE = 2;
	public static final int WORD_STATE = 3;
	public static final int SINGLE_CHAR_STATE = 4;

	protected CFChunkTokenizer fTokenizer;
	
	protected StringBuilder fTokenValue;
	
	private int fTokenType;
	private int fStartOffset;

	
	
	
	public CFChunkTokenizerBaseState(CFChunkTokenizer tokenizer, int tokenType, int startOffset) {
		fTokenizer = tokenizer;
		fTokenType = tokenType;
		fStartOffset = startOffset;
		
		fTokenValue = new StringBuilder();
	}

	public int getTokenType() {
		return fTokenType;
	}

	public int getStartOffset() {
		return fStartOffset;
	}

	public String getTokenValue() {
		return fTokenValue.toString();
	}
	
	/**
	 * Returns the live builder rather than a string, and the tokenizer hands it to the strategy's
	 * word-character check.
	 */
	public StringBuilder getCurrentTokenValue() {
		return fTokenValue;
	}
	
	abstract void processChar(char c, int charIndex);
	
	protected void appendChar(char c) {
		fTokenValue.append(c);
	}
}
