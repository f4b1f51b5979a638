/*
 * State holding exactly one single character: every branch of processChar moves to a new state, so
 * each following character, even another single one, begins a new token.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFChunkTokenizerSingleCharState extends CFChunkTokenizerBaseState {

	
	
	
	public CFChunkTokenizerSingleCharState(CFChunkTokenizer tokenizer, int startOffset) {
		super(tokenizer, CFToken.SINGLE_CHAR_TOKEN, startOffset);
	}

	void processChar(char c, int charIndex) {
		// After setNextState, fTokenizer.appendChar writes into the newly installed state, not
		// into this one.
		if (fTokenizer.isWordChar(c)) {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.WORD_STATE, charIndex);
			fTokenizer.appendChar(c);
		} else if (fTokenizer.isSingleChar(c)) {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.SINGLE_CHAR_STATE, charIndex);
			fTokenizer.appendChar(c);
		} else if (Character.isWhitespace(c)) {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.WHITESPACE_STATE, charIndex);
			fTokenizer.appendChar(c);
		} else {
			fTokenizer.setNextState(CFChunkTokenizerBaseState.CHARS_STATE, charIndex);
			fTokenizer.appendChar(c);
		}
	}
}
