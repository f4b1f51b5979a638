/*
 * Holds one scanned token: its type, text and position inside its enclosing chunk, plus flags for
 * whether it is the first non-whitespace token on its line. Line offsets are derived by adding the
 * token's offset in the chunk to the chunk's own offset in the line. The constructor fixes the
 * sensible-line and extended first-on-line flags from the enclosing line's chunks, while the plain
 * first-on-line flag can be changed later. An optional string-keyed map carries extra data.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;

public class CFToken {
	public static final int CHARS_TOKEN 		= 1;
	public static final int WORD_TOKEN 			= 2;
	public static final int WHITESPACE_TOKEN 	= 3;
	public static final int SINGLE_CHAR_TOKEN 	= 4;
	
	public static final int LITERAL_TOKEN 		= 10;
	
	public static final int ESCAPED_ID_TOKEN 	= 20;
	public static final int SL_COMMENT_TOKEN 	= 30;
	public static final int ML_COMMENT_TOKEN 	= 40;
	
	private final CFChunk fEnclosingChunk;
	private final int fTokenType;
	private final String fValue;
	private final int fStartOffsetInChunk;
	private final boolean fIsFirstNWSTokenOnLineExtended;
	private final boolean fIsOnSensibleLine; // whether the first chunk of the line carries the code marker
	private boolean fIsFirstNWSTokenOnLine;
	
	private Map<String, Object> fMeta;
	
	public CFToken(CFChunk enclosingChunk, int tokenType, String value, int startOffsetInChunk, boolean isFirstNWSTokenOnLine) {
		this.fEnclosingChunk = enclosingChunk;
		this.fTokenType = tokenType;
		this.fValue = value;
		this.fStartOffsetInChunk = startOffsetInChunk;
		this.fIsFirstNWSTokenOnLine = isFirstNWSTokenOnLine;
		
		if(enclosingChunk != null) {
			CFLineInfo lineInfo = enclosingChunk.getEnclosingLineInfo();
			if(lineInfo != null) {
				CFChunk firstChunk = lineInfo.getFirstChunk();
				// Both derived flags stay false unless the line's first chunk carries
				// "codeMarkerInExpansion"; they are decided once, here.
				if(firstChunk != null && firstChunk.hasInfo("codeMarkerInExpansion")) {
					fIsOnSensibleLine = true;
					
					// The extended flag is set only when areAllPrevChunksWSExtended accepts every
					// earlier chunk, the token is not blank, and the chunk text before the token
					// is blank; e.g. a token at offset 2 of chunk "  foo" qualifies.
					if(lineInfo.areAllPrevChunksWSExtended(enclosingChunk)) {
						if(!fValue.trim().isEmpty()) {
							if(enclosingChunk.getValue().substring(0, startOffsetInChunk).trim().isEmpty()) {
								fIsFirstNWSTokenOnLineExtended = true;
							} else {
								fIsFirstNWSTokenOnLineExtended = false;
							}
						} else {
							fIsFirstNWSTokenOnLineExtended = false;
						}
					} else {
						fIsFirstNWSTokenOnLineExtended = false;
					}
				} else {
					fIsOnSensibleLine = false;
					fIsFirstNWSTokenOnLineExtended = false;
				}
			} else {
				fIsOnSensibleLine = false;
				fIsFirstNWSTokenOnLineExtended = false;
			}
		} else {
			fIsOnSensibleLine = false;
			fIsFirstNWSTokenOnLineExtended = false;
		}
	}
	
	public int getTokenType() {
        return fTokenType;
    }
	
	public String getValue() {
        return fValue;
    }
	
	/**
	 * Tokens inside a chunk carrying the code marker are never first on the line; otherwise the
	 * extended check is used when the plain one fails.
	 */
	public boolean isFirstNWSTokenOnLine() {
		if(fEnclosingChunk.hasInfo("codeMarkerInExpansion")) {
			return false;
		}
		
		if(!fIsFirstNWSTokenOnLine) {
			return fIsFirstNWSTokenOnLineExtended;
		}
		
		return fIsFirstNWSTokenOnLine;
	}
	
	public void setIsFirstNWSTokenOnLine(boolean isFirstNWSTokenOnLine) {
		fIsFirstNWSTokenOnLine = isFirstNWSTokenOnLine;
	}
	
	public boolean isOnSensibleLine() {
		return fIsOnSensibleLine;
	}
	
	public CFChunk getEnclosingChunk() {
		return fEnclosingChunk;
	}
	
	public int getLineNo() {
		return fEnclosingChunk.getLineNo();
	}
	
	public int getStartOffsetInChunk() {
		return fStartOffsetInChunk;
	}
	
	public int getEndOffsetInChunk() {
		return fStartOffsetInChunk + fValue.length();
	}
	
	/**
	 * Adds the chunk's offset in the line; e.g. a chunk at column 8 and a token "foo" at offset 3
	 * in it give start 11 and end 14.
	 */
	public int getStartOffsetInLine() {
		return fStartOffsetInChunk + fEnclosingChunk.getStartOffsetInLine();
	}
	
	public int getEndOffsetInLine() {
		return getStartOffsetInLine() + fValue.length();
	}
	
	/**
	 * Same sum based on the chunk's after-whitespace offset; updateOnParenOpen uses the end value
	 * for its line wrap check.
	 */
	public int getStartOffsetInLineAfterWS() {
		return fStartOffsetInChunk + fEnclosingChunk.getStartOffsetInLineAfterWS();
	}
	
	public int getEndOffsetInLineAfterWS() {
		return getStartOffsetInLineAfterWS() + fValue.length();
	}
	
	public char getCharAt(int charIndexInToken) {
		return fValue.charAt(charIndexInToken);
	}
	
	@Override
	public String toString() {
		return fValue;
	}
	
	public String dbgGetTokenTypeAsString() {
		// Only the four basic kinds have names; literal, escaped identifier and comment tokens
		// report "UNKNOWN".
		switch(fTokenType) {
		case CHARS_TOKEN:
			return "CHARS";
			
		case WORD_TOKEN:
			return "WORD";
			
		case WHITESPACE_TOKEN:
			return "WHITESPACE";
			
		case SINGLE_CHAR_TOKEN:
			return "SINGLE_CHAR";
		
		default:
			return "UNKNOWN";
		}
	}
	
	
	public void putMeta(String key, Object value) {
		// The map is created on the first put, so a token with no metadata holds none and getMeta
		// returns null for every key.
		if(fMeta == null) {
			fMeta = new HashMap<String, Object>();
		}
		
		fMeta.put(key, value);
	}
	
	public Object getMeta(String key) {
		if(fMeta == null) {
			return null;
		}
		
		return fMeta.get(key);
	}
}
