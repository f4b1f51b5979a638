package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * An alignment point in a chunk; its position in the line includes the whitespace already inserted
 * before it on the line.
 */
public class CFVToken {
	
	private String fValue;	
		
	//relative to the enclosing chunk
	private CFChunk fEnclosingChunk;
	private int fStartOffsetInChunk; 
	
	private int fVDepth;	
	private CFVScope fVAlignScope;
	private int fVDelta;
	private boolean fIgnored;
		
	public CFVToken(String value, CFChunk enclosingChunk, 
			int startOffsetInChunk, int vDepth) {
		fValue = value;
		fEnclosingChunk = enclosingChunk;
		fStartOffsetInChunk = startOffsetInChunk;
		fVDepth = vDepth;
	}
	
	public String getValue() {
		return fValue;
	}
	
	public int getStartOffsetInLine() {
		// fVDelta is the padding added by earlier alignments on this line, so offsets stay current
		// between depths without rescanning.
		return fEnclosingChunk.getStartOffsetInLine() + fStartOffsetInChunk + fVDelta;
	}
	
	public int getVDepth() {			
		return fVDepth;
	}

	public CFVScope getVScope() {
		return fVAlignScope;
	}
		
	public void setVScope(CFVScope vScope) {
		fVAlignScope = vScope;
	}
		
	public void updateVDeltaInLine(int delta) {
		fVDelta += delta;
	}
	
	public CFLineInfo getEnclosingLineInfo() {
		if (null != fEnclosingChunk) {
			return fEnclosingChunk.getEnclosingLineInfo();
		}		
		return null;
	}
	
	public void setIgnored() {
		fIgnored = true;		
	}
	
	public boolean isIgnored() {
		return fIgnored;
	}

	public String toString() {
		return "vToken:" + fValue + 
			" line: " + fEnclosingChunk.getLineNo() +
			" offsetInLine: " + getStartOffsetInLine() + 
			" vDepth: " + fVDepth;
	}

	public void verticalAlign(int toOffsetInLine) {

		// the enclosing chunk
		if (null == fEnclosingChunk) { return;	}
		
		// do not align if complex preproc enabled
		CFLineInfo lineInfo = fEnclosingChunk.getEnclosingLineInfo();
		if (null == lineInfo) { return;		}
		
		// SL_COMMENT_CHUNK chunks are still aligned on lines with complex preprocessor code; all
		// other chunks on such lines are skipped.
		if (CFChunk.SL_COMMENT_CHUNK != fEnclosingChunk.getType() && 
				lineInfo.containsComplexPreproc()) { 			
			return;		
		}
		
		// how many characters we need to insert
		int nofWSCharsToInsert = toOffsetInLine - getStartOffsetInLine();
		if (nofWSCharsToInsert != 0) {
			// try to add the whitespace before a non-code partition
			boolean done = false;
			// A token at the start of its chunk can take its padding in another chunk on the line
			// instead of this one.
			if (0 == fStartOffsetInChunk) {
				// then it means that this token starts at the beginnig of the chunk
				// so we could add the whitespace to another partition's chunk on this line, instead of adding to the current chunk.
				done = CFUtils.getInstance().tryAddWhitespaceBeforeNonCodePartition(fEnclosingChunk, nofWSCharsToInsert, "vertical align");
			}
			
			// If not done, then add the actoin to the current chunk
			if (!done) {
				// add the action
				fEnclosingChunk.addAction(new CFAction(
						fStartOffsetInChunk,
						0,
						CFUtils.getInstance().getWhitespace(nofWSCharsToInsert),
						"vertical align"
						));
			}

			// update the line info
			lineInfo.updateVDeltaInLine(fVDepth, nofWSCharsToInsert);
		}
	}
	
	public boolean fitsWrap(int toOffsetInLine, int wrapThreshold) {
		int nofWSCharsToInsert = toOffsetInLine - getStartOffsetInLine();
		CFLineInfo lineInfo = fEnclosingChunk.getEnclosingLineInfo(); 
		if (null == lineInfo) { return false;	}
		// Checks whether the line end, moved by the padding, still stays within the threshold; for
		// example, a line ending at 70 with 8 added spaces fits a threshold of 80.
		if (lineInfo.getNLOffsetInLine() + nofWSCharsToInsert <= wrapThreshold) {
			return true;
		} else {
			return false;
		}
	}
	
}
