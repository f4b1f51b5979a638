/*
 * State for runs of word characters; while it is current, the tokenizer passes its gathered text
 * to the strategy's isWordChar, so whether a character extends the word may depend on what came
 * before.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFChunkTokenizerWordState extends CFChunkTokenizerBaseState {

	
	
	
	public CFChunkTokenizerWordState(CFChunkTokenizer tokenizer, int startOffset) {
		super(tokenizer, CFToken.WORD_TOKEN, startOffset);
	}


	void processChar(char c, int charIndex) {
		if (fTokenizer.isWordChar(c)) {
			appendChar(c);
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
