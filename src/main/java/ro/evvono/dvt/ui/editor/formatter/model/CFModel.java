/*
 * Holds the formatter's state for a whole document: a map from line number to CFLineInfo with the
 * highest number stored, running counts of open parentheses and brackets, and the line ranges
 * where formatting is switched off or code is ignored. Lines are registered through setLineInfo
 * and then searched backwards or forwards for neighbours with content or code. The on/off and
 * ignore queries compare a line number with the line of the most recent switch, since only that
 * switch is remembered.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for document
 *
 */
public class CFModel {

	private boolean fIgnoreCase;
	private boolean fIndentFirstLine;
	private int fFirstLineIndent;
	/**
	 * Starts at 1; package-visible, so classes in this package can set it directly as well as
	 * through setCurrentLineNo.
	 */
	int fCurrLineNo;
	/**
	 * -1 until the first setLineInfo; afterwards the highest line number stored, not necessarily
	 * the last one added.
	 */
	private int fLastLineNo;
	private Map<Integer, CFLineInfo> fLines;
	private int fNofOpenBracks;
	private int fNofOpenParens;
	
	private boolean fFormatterOn;
	private int fFormatterOnFromLineNo;
	/**
	 * The single line excluded by setFormatterSkip; the initial -1 matches no real line.
	 */
	private int fFormatterSkipLineNo;
	
	private int fCurrChunkOffsetInDocument;
	
	private boolean fIgnoreEncryptedCode;
	private int fIgnoreEncryptedCodeFromLineNo;
	
	public CFModel(boolean ignoreCase, boolean indentFirstLine, int firstLineIndent) {
		this.fIgnoreCase = ignoreCase;
		this.fIndentFirstLine = indentFirstLine;
		this.fFirstLineIndent = firstLineIndent;
		this.fCurrLineNo = 1;
		this.fLastLineNo = -1;
		this.fLines = new HashMap<Integer, CFLineInfo>();
		this.fNofOpenParens = 0;
		this.fNofOpenBracks = 0;
		this.fFormatterOn = true;
		this.fFormatterOnFromLineNo = 0;
		this.fFormatterSkipLineNo = -1;
	}
	
	public boolean indentFirstLine() {
		return fIndentFirstLine;
	}
		
	public int getFirstLineIndent() {
		return fFirstLineIndent;
	}
		
	public boolean ignoreCase() {
		return fIgnoreCase;
	}

	public int getCurrentLineNo() {
		return fCurrLineNo;
	}

	public void setCurrentLineNo(int lineNo) {
		fCurrLineNo = lineNo;
	}
	
	public CFLineInfo getLineInfo(int lineNo) {
		return fLines.get(lineNo);
	}
	
	/**
	 * Null is ignored; a second info with the same line number replaces the first.
	 */
	public void setLineInfo(CFLineInfo line) {
		if (line == null) {
			return;
		}
		int lineNo = line.getLineNo();
		if (lineNo > fLastLineNo) {
			fLastLineNo = lineNo;
		}
		fLines.put(lineNo, line);
	}
	
	public int getLastLineNo() {
		return fLastLineNo;
	}
	
	public CFLineInfo getLastLineInfo() {
		if (fLastLineNo == -1) {
			return null;
		}
		return fLines.get(fLastLineNo);
	}
	
	public int getNofOpenParens() {
		return fNofOpenParens;
	}
	
	public void incrNofOpenParens() {
		++fNofOpenParens;
	}
	
	/**
	 * A closing paren with no paren open but a bracket open closes the bracket instead: parens 0
	 * and brackets 2 leave brackets at 1. With both at 0, the paren count goes to -1.
	 */
	public void decrNofOpenParens() {
		if (fNofOpenParens == 0 && fNofOpenBracks > 0) {
			--fNofOpenBracks;
		} else {
			--fNofOpenParens;		
		}
	}

	public int getNofOpenBracks() {
		return fNofOpenBracks;
	}

	public void incrNofOpenBracks() {
		++fNofOpenBracks;
	}
	
	/**
	 * Mirror of decrNofOpenParens with the two counters swapped.
	 */
	public void decrNofOpenBracks() {
		if (fNofOpenBracks == 0 && fNofOpenParens > 0) {
			--fNofOpenParens;
		} else {
			--fNofOpenBracks;
		}
	}
	
	public CFLineInfo getLastNonWhitespaceLineUntilRefLine(int refLineNo) {		
		CFLineInfo result = null;
		for (int lineNo = refLineNo; lineNo > 0; --lineNo) {
			result = getLineInfo(lineNo);
			if (result == null) {
				continue;
			}
			String lineContent = result.getChunksContent();
			if (lineContent.trim().length() == 0) {
				continue;
			}
			return result;
		}		
		return result;
	}
	
	public CFLineInfo getPrevNonWhitespaceLine(int lineNo) {
		return getLastNonWhitespaceLineUntilRefLine(lineNo - 1);
	}	
		
	public CFLineInfo getLastNonWhitespaceLine() {
		return getLastNonWhitespaceLineUntilRefLine(fLastLineNo);
	}
	
	public CFLineInfo getPrevLineWithCode(int lineNo) {
		CFLineInfo result = null;
		// Starts at lineNo - 1, so the given line is excluded, whereas getNextLineWithCode
		// includes it.
		for (int prevLineNo = lineNo - 1; prevLineNo > 0; --prevLineNo) {
			CFLineInfo lineInfo = getLineInfo(prevLineNo);
			if (lineInfo != null && lineInfo.hasCode()) {
				result = lineInfo;
				break;
			}
		}
		return result;
	}
	
	public CFLineInfo getNextLineWithCode(int lineNo) {
		CFLineInfo result = null;
		int lastLine = getLastLineNo();
		// Runs from lineNo itself up to the highest stored line number.
		for (int nextLineNo = lineNo; nextLineNo <= lastLine; ++nextLineNo) {
			CFLineInfo lineInfo = getLineInfo(nextLineNo);
			if (lineInfo != null && lineInfo.hasCode()) {
				result = lineInfo;
				break;
			}
		}
		return result;
	}
	
	public void setFormatterOn(boolean formatterOn, int fromLineNo) {
		// The start line moves only when the state actually changes, so a repeated off statement
		// keeps the line of the first one.
		if (formatterOn != fFormatterOn) {
			this.fFormatterOn = formatterOn;
			this.fFormatterOnFromLineNo = fromLineNo;
		}
	}
	
	public void setFormatterSkip(int skipLineNo) {
		this.fFormatterSkipLineNo = skipLineNo;
	}
	
	public boolean isFormatterOn(int lineNo) {
		if (lineNo == fFormatterSkipLineNo) {
			return false;
		}
		if (fFormatterOn && lineNo >= this.fFormatterOnFromLineNo) {
			// last formatter on stmt turned on formatting
			return true;
		} else if (!fFormatterOn && lineNo >= this.fFormatterOnFromLineNo) {
			// last formatter on stmt disabled formatting
			return false;
		}
		return false;
	}
	
	public int getCurrentChunkOffsetInDocument() {
		return fCurrChunkOffsetInDocument;
	}
	
	public void setCurrentChunkOffsetInDocument(int chunkOffsetInDocument) {
		this.fCurrChunkOffsetInDocument = chunkOffsetInDocument;
	}
	
	public void setIgnoreEncryptedCode(boolean shouldIgnore, int lineNo) {
		this.fIgnoreEncryptedCode = shouldIgnore;
		this.fIgnoreEncryptedCodeFromLineNo = lineNo;
	}
	
	public boolean ignoreLine(int lineNo) {
		if (fIgnoreEncryptedCode && lineNo >= fIgnoreEncryptedCodeFromLineNo) {
			return true;
		} else if (!fIgnoreEncryptedCode && lineNo == fIgnoreEncryptedCodeFromLineNo - 1) {
			return true;
		} else if (!fIgnoreEncryptedCode && lineNo >= fIgnoreEncryptedCodeFromLineNo) {
			return false;
		} 
		return false;
	}
}
