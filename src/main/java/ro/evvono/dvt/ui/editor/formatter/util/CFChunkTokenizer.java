/*
 * Splits the text of one formatter chunk into CFToken objects with a small state machine. The
 * current state is fed each character and either keeps it or calls setNextState, which flushes its
 * gathered text as a token and installs a fresh state; the tokenizer's appendChar then puts the
 * character into that new state. The formatting strategy decides which characters are word or
 * single characters, looking at their neighbours. Empty tokens are dropped, and only the first
 * non-whitespace token of a chunk that starts its line is flagged.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class CFChunkTokenizer {

	private DVTBaseFormattingStrategy fDVTFormattingStrategy;
	
	private CFChunk fEnclosingChunk;
	
	private CFChunkTokenizerBaseState fCurrentState;
	private List<CFToken> fTokens;
	private boolean fIsFirstNWSTokenOnLine;
	
	/**
	 * Neighbours of the character being processed, passed on to the strategy; 0 stands for before
	 * the start or past the end of the string.
	 */
	private char fPrevChar;
	private char fNextChar;

	public CFChunkTokenizer(
			DVTBaseFormattingStrategy aFormattingStrategy,
			CFChunk enclosingChunk) {
		
		fDVTFormattingStrategy = aFormattingStrategy;
		fEnclosingChunk = enclosingChunk;
		fTokens = new ArrayList<CFToken>();

		fCurrentState = new CFChunkTokenizerWhitespaceState(this, 0);
		// Only the first token created that is not a WHITESPACE_TOKEN takes this flag. After that,
		// createToken clears it.
		fIsFirstNWSTokenOnLine = enclosingChunk.isFirstOnLine();
	}

	public CFChunk getEnclosingChunk() {
		return fEnclosingChunk;
	}
	
	/**
	 * Returns null when the enclosing line is marked to be ignored. For example, if the strategy
	 * rates 'a' a word char and '+' a single char, "a+ b" gives WORD a at 0, SINGLE_CHAR + at 1,
	 * WHITESPACE " " at 2 and WORD b at 3.
	 */
	public List<CFToken> getTokens(String aString) {
		if (fEnclosingChunk != null) {
			CFLineInfo lineInfo = fEnclosingChunk.getEnclosingLineInfo();
			if (lineInfo != null && lineInfo.isIgnoreLine()) {
				return null;
			}
		}
		char[] chars = aString.toCharArray();
		fPrevChar = 0;
		fNextChar = 0;
		
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (i + 1 < chars.length) {
				fNextChar = chars[i + 1];
			} else {
				fNextChar = 0;
			}
			processChar(c, i);
			fPrevChar = c;
		}
		// The last state is never flushed by a transition, so it is flushed here.
		addCurrentToken();
		return fTokens;
	}

	
	public void addCurrentToken() {
		CFToken token = 
			createToken(fCurrentState.getTokenType(), fCurrentState.getTokenValue(), fCurrentState.getStartOffset());
		// Drops the empty token of a state replaced before it took any character, as happens to
		// the initial whitespace state when the text starts with a non-whitespace character.
		if (token != null && !token.getValue().isEmpty()) {
			fTokens.add(token);
		}
	}
	
	

	
	public void setNextState(int nextState, int startOffset) {
		// The outgoing state must be flushed before it is replaced, or its gathered text would be
		// lost.
		addCurrentToken();
		switch (nextState) {
			case CFChunkTokenizerBaseState.WHITESPACE_STATE: 
				setWhiteSpacesState(startOffset);
				break;
			case CFChunkTokenizerBaseState.CHARS_STATE: 
				setCharGroupState(startOffset);
				break;
			case CFChunkTokenizerBaseState.WORD_STATE: 
				setWordState(startOffset);
				break;
			case CFChunkTokenizerBaseState.SINGLE_CHAR_STATE: 
				setSingleCharState(startOffset); 
				break;
		}
	}

	public void setWordState(int startIndex) {
		fCurrentState = new CFChunkTokenizerWordState(this, startIndex);
	}

	public void setCharGroupState(int startIndex) {
		fCurrentState = new CFChunkTokenizerCharsState(this, startIndex);
	}

	public void setSingleCharState(int startIndex) {
		fCurrentState = new CFChunkTokenizerSingleCharState(this, startIndex);
	}

	public void setWhiteSpacesState(int startIndex) {
		fCurrentState = new CFChunkTokenizerWhitespaceState(this, startIndex);
	}
	
	
	public void processChar(char c, int charIndex) {
		fCurrentState.processChar(c, charIndex);
	}

	public void appendChar(char c) {
		fCurrentState.appendChar(c);
	}

	public boolean isSingleChar(char c) {
		return fDVTFormattingStrategy.isSingleChar(c, fPrevChar, fNextChar);
	}

	public boolean isWordChar(char c) {
		// The strategy sees the text gathered so far only while the current state reports
		// WORD_TOKEN as its type (the word state). Otherwise it gets null.
		return fDVTFormattingStrategy.isWordChar(c, fPrevChar, fNextChar, 
				(fCurrentState.getTokenType() == CFToken.WORD_TOKEN ? fCurrentState.getCurrentTokenValue() : null));
	}

	
	public CFToken createToken(int tokenType, String tokenValue, int tokenStartOffset) {
		boolean tokenIsFirstNWS = false;
		// createToken is called for every flushed state, including ones whose value is empty and
		// then discarded. Only the initial whitespace state can be empty, and its WHITESPACE_TOKEN
		// type never takes the flag.
		if (fIsFirstNWSTokenOnLine && tokenType != CFToken.WHITESPACE_TOKEN) {
			tokenIsFirstNWS = true;
			fIsFirstNWSTokenOnLine = false;
		}
		return new CFToken(fEnclosingChunk, tokenType, tokenValue, tokenStartOffset, tokenIsFirstNWS);
	}
}
