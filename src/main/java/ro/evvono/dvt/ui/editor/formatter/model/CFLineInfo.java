/*
 * Models one source line for the formatter as an ordered list of chunks, together with the line's
 * number, its leading whitespace length and state flags set by the formatting passes. Queries walk
 * the chunk list by identity to find neighbours, trailing whitespace, newline offsets and brace
 * matches. They concatenate chunk values when line-wide offsets are needed. Line breaks, line
 * merges, parameter whitespace compaction and single-line comment wrapping each record an offset
 * adjustment or indent here, and the getters combine these so later passes compute positions on
 * the already edited line. Vertical alignment tokens are kept in a separate, lazily created list
 * indexed by depth.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVToken;

public class CFLineInfo {
	private final int fLineNo; 
	/**
	 * Count of whitespace characters before the line's first chunk; getNLOffsetInLineAfterWS
	 * subtracts it to give offsets measured from the first non-whitespace text.
	 */
	private final int fLineStartWSLength;
	
	/**
	 * Kept in the order putChunk adds chunks; the neighbour lookups below compare entries by
	 * identity, not by equals.
	 */
	private List<CFChunk> fChunks;
	private int fIndent;
	private boolean fContainsPreproc;
	private boolean fContainsComplexPreproc;
	private boolean fFormatterOn;  // this line starts after a  formatter on statement
	private boolean fIgnoreLine; // this line must not be processed
	
	public CFLineInfo(int lineNo, int lineStartWSLength) {
		fLineNo = lineNo;
		fLineStartWSLength = lineStartWSLength;
		fChunks = new ArrayList<CFChunk>();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}		
		if (!(obj instanceof CFLineInfo)) {
			return false;
		}
		CFLineInfo lineInfo = (CFLineInfo) obj;
		if (this.fLineNo == lineInfo.fLineNo) {
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return fLineNo;
	}
	
	@Override
	public String toString() {
		return getChunksContent();
	}
	
	public int getLineNo() {
		return fLineNo;
	}
	
	public int getLineStartWSLength() {
		return fLineStartWSLength;
	}
	
	public CFChunk getFirstChunk() {
		if (fChunks == null || fChunks.isEmpty()) {
			return null;
		}
		return fChunks.get(0);
	}
	
	public CFChunk getLastChunk() {
		if (fChunks == null || fChunks.isEmpty()) {
			return null;
		}
		return fChunks.get(fChunks.size() - 1);
	}
	
	/**
	 * Scans from the end, skipping null chunks and chunks whose value is null or only whitespace;
	 * returns null when every chunk is skipped.
	 */
	public CFChunk getLastNonEmptyChunk() {
		if (fChunks == null || fChunks.isEmpty()) {
			return null;
		}
		for (int i = fChunks.size() - 1; i >= 0; --i) {
			CFChunk chunk = fChunks.get(i);
			if (chunk == null) {
				continue;
			}
			String chunkValue = chunk.getValue();
			if (chunkValue == null || chunkValue.trim().isEmpty()) {
				continue;
			}
			return chunk;
		}
		return null;
	}
	
	/**
	 * Same backward scan, but single-line and multi-line comment chunks are also skipped, so a
	 * trailing comment is never reported as the last chunk.
	 */
	public CFChunk getLastNonEmptyNotCommentChunk() {
		if (fChunks == null || fChunks.isEmpty()) {
			return null;
		}
		for (int i = fChunks.size() - 1; i >= 0; --i) {
			CFChunk chunk = fChunks.get(i);
			if (chunk == null) {
				continue;
			}
			// skip comment chunks
			if (chunk.getType() == CFChunk.SL_COMMENT_CHUNK ||
				chunk.getType() == CFChunk.ML_COMMENT_CHUNK ) {
				continue;
			}
			String chunkValue = chunk.getValue();
			if (chunkValue == null || chunkValue.trim().isEmpty()) {
				continue;
			}
			return chunk;
		}
		return null;
	}

	public boolean isPrecededByMLComment(CFChunk chunk) {
		CFChunk prevChunk = getChunkBefore(chunk);
		if (prevChunk == null) {
			return false;
		} 
		
		if (prevChunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Walks forward, remembering each chunk until it meets refChunk or a null entry. Returns the
	 * chunk just before refChunk, or null if refChunk is first. If refChunk is absent, it returns
	 * the last chunk seen before any null entry.
	 */
	public CFChunk getChunkBefore(CFChunk refChunk) {
		CFChunk result = null;
		if (fChunks == null) {
			return result;
		}
		
		for (CFChunk chunk : fChunks) {
			if (chunk == null || chunk == refChunk) {
				break;
			}
			result = chunk;
		}
		
		return result;
	}
	
	/**
	 * Mirror of getChunkBefore: walks backward, so the last chunk remembered is the one right
	 * after refChunk; null if refChunk is last, and the first chunk if refChunk is absent and no
	 * null stops the scan.
	 */
	public CFChunk getChunkAfter(CFChunk refChunk) {
		CFChunk result = null;
		if (fChunks == null) {
			return result;
		}
		
		for (int i = fChunks.size() - 1; i >= 0; --i) {
			CFChunk chunk = fChunks.get(i);
			if (chunk == null || chunk == refChunk) {
				break;
			}
			result = chunk;
		}		
		
		return result;
	}
	
	/**
	 * A leading LITERAL_CHUNK fragment can take the indent only when it carries the
	 * codeMarkerInExpansion info. Otherwise no chunk on the line is indentable.
	 */
	public CFChunk getIndentableChunk() {
		CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null 
				&& firstChunk.getType() == CFChunk.LITERAL_CHUNK 
				&& firstChunk.isLiteralFragment()) {
			if (firstChunk.hasInfo("codeMarkerInExpansion")) {
				return firstChunk;
			} else {
				return null;
			}
		}
		// Any other first chunk is returned as is, including null on a line without chunks.
		return firstChunk;
	}
	
	public boolean startsWithLiteralFragment() {
		CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null && firstChunk.isLiteralFragment()) {
			return true;
		}
		return false;
	}
	
	public boolean containsPreproc() {
		return fContainsPreproc;
	}
	
	/**
	 * This and setContainsComplexPreproc only ever turn their flag on; nothing in this class
	 * clears them.
	 */
	public void setContainsPreproc() {
		fContainsPreproc = true;
	}
	
	public boolean containsComplexPreproc() {
		return fContainsComplexPreproc;
	}
	
	public void setContainsComplexPreproc() {
		fContainsComplexPreproc = true;
	}

	public void putChunk(CFChunk chunk) {
		fChunks.add(chunk);
	}

	public void setIndent(int indent) {
		this.fIndent = indent;
	}
	
	public String getChunksContent() {
		String result = "";
		if (fChunks == null) {
			return result;
		}
		for (CFChunk chunk : fChunks) {
			result += chunk.getValue();
		}
		return result;
	}
	
	/**
	 * Position of the newline within the concatenated line text: for content "  x;\n" (length 5)
	 * with a one-character newline the result is 4. Returns -1 when the last chunk does not end
	 * with a newline.
	 */
	public int getNLOffsetInLine() {
		CFChunk lastChunk = getLastChunk();
		if (lastChunk != null && lastChunk.endsWithNL()) {
			String lineContent = getChunksContent();
			return lineContent.length() - lastChunk.getNLLength();
		}
		return -1;
	}
	
	/**
	 * Same offset measured after the leading whitespace: with lineStartWSLength 2, the example
	 * above gives 2.
	 */
	public int getNLOffsetInLineAfterWS() {
		CFChunk lastChunk = getLastChunk();
		if (lastChunk != null && lastChunk.endsWithNL()) {
			String lineContent = getChunksContent();
			return lineContent.length() - lastChunk.getNLLength() - getLineStartWSLength();
		}
		return -1;		
	}
	
	/**
	 * Becomes true at the first non-comment chunk with non-whitespace text, so a line holding only
	 * comments and spaces has no code.
	 */
	public boolean hasCode() {
		if (fChunks == null) {
			return false;
		}
		for (CFChunk chunk : fChunks) {
			// comment chunks are not code
			if (chunk.getType() == CFChunk.SL_COMMENT_CHUNK || 
				chunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
				continue;
			}
			if (chunk.getValue().trim().isEmpty()) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Counts spaces backwards from just before the newline, and from before a registered wrapped
	 * comment's text. It stops at the first other character, so a tab ends the count. Without a
	 * newline the start index is negative and the result is 0.
	 */
	public int getNofTailWSChars() {
		int result = 0;
		String lineContent = getChunksContent();
		for (int i = getNLOffsetInLine() - 1 - getSLCommentWrapAdjustment(); i >= 0; --i) {
			if (' ' == lineContent.charAt(i)) {
				++result;
			} else {
				break;
			}
		}
		return result;
	}	
	
	/**
	 * Looks for the '}' that closes one level above the start point, counting only CODE_CHUNK
	 * chunks from startChunk on. It returns the offset just past that brace, measured after the
	 * leading whitespace, or -1 if none is found.
	 */
	public int hasClosingCurly(int startOffsetInChunk, CFChunk startChunk) {
		if (fChunks == null) {
			return -1;		
		}
		
		int nofOpenCurly = 0;
		boolean startLooking = false;
		
		for (CFChunk chunk : fChunks) {
			if (chunk == null) {
				continue;
			}
			// Chunks before startChunk are ignored; if startChunk is not on the line nothing is
			// scanned and -1 results.
			if (startLooking == false && startChunk == chunk) {
				startLooking = true;
			}
			if (startLooking && chunk.getType() == CFChunk.CODE_CHUNK) {
				String chunkValue = chunk.getValue();
				if (chunkValue == null) {
					continue;
				}
				// startOffsetInChunk applies only to the first code chunk scanned, which is
				// startChunk or the next code chunk after it; every later chunk is scanned from 0.
				for (int i = startOffsetInChunk; i < chunkValue.length(); ++i) {
					char c = chunkValue.charAt(i);
					if ('{' == c) {
						++nofOpenCurly;
					} else {
						if ('}' == c) {
							// The counter starts at 0, so the first unmatched '}' takes it to -1.
							// In "a{b}c}" scanned from 0, the inner pair returns it to 0, and the
							// brace at index 5 gives the chunk's start after whitespace plus 6.
							if (--nofOpenCurly == -1) {
								return chunk.getStartOffsetInLineAfterWS() + i + 1;
							}
						}
					}
				}
				startOffsetInChunk = 0;
			}
		}
		return -1;
	}
	
	/**
	 * Chunk whose single-line comment is being wrapped; its text is left out of trailing-space
	 * deletion, the tail space count and the merge offset adjustment.
	 */
	private CFChunk fSLCommentWrapChunk;
	/**
	 * Scans chunks from the end, skipping the wrapped comment chunk, and queues for each an action
	 * deleting the spaces before its newline. A chunk of only spaces is deleted whole and the scan
	 * moves to the previous chunk; the first other character stops it. For "x;  \n" (length 5,
	 * newline 1) it stops at ';' with offsetInChunk 1, deleting two characters from offset 2.
	 */
	public void createActionsToDeleteTailWS() {
		if (fChunks == null) {
			return;
		}
		boolean foundNWS = false;
		for (int i = fChunks.size() - 1; i >= 0; --i) {
			CFChunk chunk = fChunks.get(i);
			if (chunk == null) {
				continue;
			}
			if (fSLCommentWrapChunk != null) {
				if (fSLCommentWrapChunk == chunk) {
					continue;
				}
			}
			int nofCharsToDelete = 0;
			String chunkValue = chunk.getValue();
			int offsetInChunk;
			for (offsetInChunk = chunk.getLength() - chunk.getNLLength() - 1; offsetInChunk >= 0; --offsetInChunk) {
				if (' ' == chunkValue.charAt(offsetInChunk)) {
					++nofCharsToDelete;						
				} else {
					foundNWS = true;
					break;
				}
			}
			
			if (nofCharsToDelete != 0) {
				chunk.addAction(new CFAction(offsetInChunk + 1, nofCharsToDelete, "", "wrap trim end of line"));
			}
			
			if (foundNWS) {
				return;
			}
		}
	}
	
	/**
	 * True when every chunk before refChunk has a whitespace-only value; with refChunk absent the
	 * whole line is checked, and a null entry ends the check early with true.
	 */
	public boolean areAllPrevChunksWS(CFChunk refChunk) {
		if (fChunks == null) {
			return true;
		}
		
		for (CFChunk chunk : fChunks) {
			if (chunk == null || chunk == refChunk) {
				break;
			}
			if (!chunk.getValue().trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Like areAllPrevChunksWS, but chunks tagged codeMarkerInExpansion are passed over even when
	 * they hold text.
	 */
	public boolean areAllPrevChunksWSExtended(CFChunk refChunk) {
		if (fChunks == null) {
			return true;
		}
		
		for (CFChunk chunk : fChunks) {
			if (chunk == null || chunk == refChunk) {
				break;
			}
			if (chunk.hasInfo("codeMarkerInExpansion")) {
				continue;
			}
			if (!chunk.getValue().trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}	
	
	/**
	 * Sum of chunk lengths before refChunk; if refChunk is absent, the length of every chunk up to
	 * any null entry.
	 */
	public int getPrevChunksLength(CFChunk refChunk) {
		int result = 0;
		if (fChunks == null) {
			return result;
		}
		
		for (CFChunk chunk : fChunks) {
			if (chunk == null || chunk == refChunk) {
				break;
			}
			result += chunk.getLength();
		}
		
		return result;
	}
	
	/**
	 * Tests the first character of the trimmed line text; an empty or all-whitespace line gives
	 * false, as in the two methods below.
	 */
	public boolean startsWithChar(char ch) {
		String line = getChunksContent().trim();
		if (line != null && !line.isEmpty() && line.charAt(0) == ch) {
			return true;
		}
		return false;
	}
	
	public boolean endsWithChar(char ch) {
		String line = getChunksContent().trim();
		if (line != null && !line.isEmpty() && line.charAt(line.length() - 1) == ch) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null set gives false; otherwise the last non-whitespace character of the line is looked up
	 * in the set.
	 */
	public boolean endsWithChars(Set<Character> chars) {
		if (chars == null) {
			return false;
		}
		String line = getChunksContent().trim();
		if (line != null && !line.isEmpty() && chars.contains(line.charAt(line.length() - 1))) {
			return true;
		}
		return false;
	}
	
	/**
	 * True until a pass calls setCanBeMergedWith(false).
	 */
	private boolean canBeMergedWith = true;
	public boolean canBeMergedWith() {
		return canBeMergedWith;
	}
	
	public void setCanBeMergedWith(boolean canBeMergedWith) {
		this.canBeMergedWith = canBeMergedWith;
	}
	
	public boolean fForceSLCommentWrap = false;
	public void setForceSLCommentWrap() {
		this.fForceSLCommentWrap = true;
	}
	
	public boolean isForceSLCommentWrap() {
		return fForceSLCommentWrap;
	}
	
	public boolean fInsertLineBreakBeforeToken = false;
	public boolean insertLineBreakBeforeToken() {
		return fInsertLineBreakBeforeToken;
	}
	
	public void setInsertLineBreakBeforeToken() {
		this.fInsertLineBreakBeforeToken = true;
	}
	
	public void resetInsertLineBreakBeforeToken() {
		this.fInsertLineBreakBeforeToken = false;
	}
	
	/**
	 * -1 means no line break or merge has recorded a wrap indent yet; updateOnLineBreak and
	 * updateOnLineMerge overwrite it.
	 */
	public int fCurrWrapIndentAfterLineBreakOrMerge = -1;
	/**
	 * A line that starts with a literal fragment and has not been broken gets no wrap indent.
	 * Otherwise the recorded indent wins, or else currLineIndent clamped at 0, so -3 yields 0.
	 */
	public int getCurrWrapIndent(int currLineIndent) {		
		if (startsWithLiteralFragment() && !hasLineBreak()) {
			return 0;
		}
		if (fCurrWrapIndentAfterLineBreakOrMerge != -1) {
			return fCurrWrapIndentAfterLineBreakOrMerge;
		}
		return Math.max(currLineIndent, 0);
	}
	
	/**
	 * Falls back to the indent stored by setIndent rather than to a caller-supplied value.
	 */
	public int getCurrMergeIndent() {
		if (fCurrWrapIndentAfterLineBreakOrMerge != -1) {
			return fCurrWrapIndentAfterLineBreakOrMerge;
		}
		return this.fIndent;
	}

	private boolean fHasLineBreak = false;
	public boolean hasLineBreak() {
		return fHasLineBreak;
	}
	
	private int fLineBreakOffsetAdjustment = 0;
	private int fLineMergeOffsetAdjustment;
	private int fParamsCompactWSOffsetAdjustment;
	public int getLineBreakOffsetAdjustment() {
		return fLineBreakOffsetAdjustment;
	}
	/**
	 * The newline offset becomes the break adjustment, and the merge and parameter-compaction
	 * adjustments return to 0. From then on getLineMergeOffsetAdjustment subtracts only the
	 * comment wrap length.
	 */
	public void updateOnLineBreak(int nlOffsetOnTrimmedLine, int nlIndent) {
		fHasLineBreak = true;
		fLineBreakOffsetAdjustment = nlOffsetOnTrimmedLine;
		fLineMergeOffsetAdjustment = 0;
		fParamsCompactWSOffsetAdjustment = 0;
		fCurrWrapIndentAfterLineBreakOrMerge = nlIndent;
	}
	
	/**
	 * Net shift for offsets after merges: merge offset minus accumulated parameter compaction
	 * minus the wrapped comment's text length. For example, merge 10, compaction 3, and a comment
	 * chunk of length 8 with a one-character newline give 10 - 3 - 7 = 0.
	 */
	public int getLineMergeOffsetAdjustment() {
		return fLineMergeOffsetAdjustment 
				- fParamsCompactWSOffsetAdjustment 
				- getSLCommentWrapAdjustment();
	}
	/**
	 * Replaces the previous merge adjustment, whereas updateOnParamsCompactWS adds to its running
	 * total.
	 */
	public void updateOnLineMerge(int offsetAdjustment, int indent) {
		fLineMergeOffsetAdjustment = offsetAdjustment;
		fCurrWrapIndentAfterLineBreakOrMerge = indent;
	}
	
	public void updateOnParamsCompactWS(int offsetAdjustment) {
		fParamsCompactWSOffsetAdjustment += offsetAdjustment;
	}

	public void updateOnSLCommentWrap(CFChunk slChunk) {
		fSLCommentWrapChunk = slChunk;
	}
	
	/**
	 * Length of the wrapped comment chunk without its newline, or 0 when none is registered.
	 */
	public int getSLCommentWrapAdjustment() {
		if (fSLCommentWrapChunk != null) {
			return fSLCommentWrapChunk.getLength() - fSLCommentWrapChunk.getNLLength();
		} 
		return 0;
	}
	
	/**
	 * Created on the first addVToken; while it is null the readers below treat the line as having
	 * no tokens.
	 */
	private List<CFVToken> fVTokens;
	public void addVToken(CFVToken aVToken) {
		if (fVTokens == null) {
			fVTokens = new ArrayList<CFVToken>();
		}
		fVTokens.add(aVToken);
	}
	
	public int getNofVTokens() {
		if (fVTokens == null) {
			return 0;
		}
		return fVTokens.size();
	}
	
	/**
	 * Applies delta to every token at index afterVDepth + 1 and above; tokens up to and including
	 * afterVDepth keep their values.
	 */
	public void updateVDeltaInLine(int afterVDepth, int delta) {
		if (fVTokens == null) {
			return;
		}
		for (int i = afterVDepth + 1; i < fVTokens.size(); ++i) {
			CFVToken vToken = fVTokens.get(i);
			if (vToken == null) {
				continue;
			}
			vToken.updateVDeltaInLine(delta);
		}
	}
	
	/**
	 * Copies the tokens at indexes 0 to afterVDepth - 1, capped at the list size; the token at
	 * afterVDepth is neither in this list nor in the range updateVDeltaInLine shifts.
	 */
	public List<CFVToken> getVTokensBefore(int afterVDepth) {
		List<CFVToken> result = new ArrayList<CFVToken>();
		if (fVTokens == null) {
			return result;
		}
		
		for (int i = 0; i < Math.min(afterVDepth, fVTokens.size()); ++i) {
			result.add(fVTokens.get(i));
		}
		
		return result;
	}
	
	private boolean fIsVerticalAlignedByRegEx;
	public boolean isVerticalAlignedByRegex() {
		return fIsVerticalAlignedByRegEx;
	}

	public void setIsVerticalAlignedByRegex() {
		this.fIsVerticalAlignedByRegEx = true;
	}
	
	/**
	 * Returns the last non-null chunk whose start offset is at or before offsetInLine. The scan
	 * stops at the first chunk starting beyond it, so chunks are expected in increasing start
	 * order. An offset before the first chunk gives null.
	 */
	public CFChunk getChunkAtOffset(int offsetInLine) {
		if (fChunks == null) {
			return null;
		}
		
		CFChunk prevChunk = null;
		for (CFChunk chunk : fChunks) {
			if (chunk == null) {
				continue;
			}
			if (chunk.getStartOffsetInLine() > offsetInLine)	 {
				break;
			}
			prevChunk = chunk;
		}
		
		return prevChunk;
	}		
	
	public void setIgnoreLine(boolean ignoreLine) {
		this.fIgnoreLine = ignoreLine;
	}
	
	public boolean isIgnoreLine() {
		return fIgnoreLine;
	}
	
	public void setFormatterOn(boolean formatterOn) {
		this.fFormatterOn = formatterOn;
	}
	
	public boolean isFormatterOn() {
		return fFormatterOn;
	}
	
	/**
	 * setVParenDelta replaces this value, while addVParenDelDelta accumulates into the one below.
	 */
	private int fVParenDelta;
	private int fVParenDelDelta;
	public void setVParenDelta(int delta) {
		this.fVParenDelta = delta;
	}
	
	public int getVParenDelta() {
		return fVParenDelta;
	}
	
	public void addVParenDelDelta(int delta) {
		fVParenDelDelta += delta;
	}
	
	public int getVParenDelDelta() {
		return fVParenDelDelta;
	}	
}
