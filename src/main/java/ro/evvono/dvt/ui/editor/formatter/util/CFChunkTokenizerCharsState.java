/*
 * State for runs of characters that are neither word, single nor whitespace characters, gathered
 * into one CHARS_TOKEN.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

class CFChunkTokenizerCharsState extends CFChunkTokenizerBaseState {

	
	
	
	public CFChunkTokenizerCharsState(CFChunkTokenizer tokenizer, int startOffset) {
		super(tokenizer, CFToken.CHARS_TOKEN, startOffset);		
	}

	void processChar(char c, int charIndex) {
		// The word check comes first, so a character the strategy rates as both word and single
		// starts a word.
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
			appendChar(c);
		}
	}
}
