/*
 * State for runs of whitespace and the tokenizer's starting state; whitespace stays here and any
 * other character leaves.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFChunkTokenizerWhitespaceState extends CFChunkTokenizerBaseState {


	
	public CFChunkTokenizerWhitespaceState(CFChunkTokenizer tokenizer, int startOffset) {
		super(tokenizer, CFToken.WHITESPACE_TOKEN, startOffset);
	}

	void processChar(char c, int charIndex) {
		// Whitespace is tested before the strategy, so here a whitespace character is never
		// offered to isWordChar or isSingleChar, unlike in the other states.
		if (Character.isWhitespace(c)) {
			appendChar(c);
		} else if (fTokenizer.isWordChar(c)) {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.WORD_STATE, charIndex);
			fTokenizer.appendChar(c);
		} else if (fTokenizer.isSingleChar(c)) {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.SINGLE_CHAR_STATE, charIndex);
			fTokenizer.appendChar(c);
		} else {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.CHARS_STATE, charIndex);
			fTokenizer.appendChar(c);
		}
	}
}
