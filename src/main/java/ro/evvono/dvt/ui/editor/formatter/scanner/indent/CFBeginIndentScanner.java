package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

/**
 * Applies the begin placement preferences, either forcing a line break before 'begin' or pulling
 * it onto the end of the previous code line, label included.
 */
public class CFBeginIndentScanner extends CFIndentScanner {

	protected ICFBeginIndentScannerImpl fICFBeginIndentScannerImpl;

	public CFBeginIndentScanner(CFModel model, ICFIndentScannerImpl indentScannerImpl) {
		super(model, indentScannerImpl);
		// The implementation passed in must also be an ICFBeginIndentScannerImpl, or this cast
		// throws ClassCastException.
		fICFBeginIndentScannerImpl = (ICFBeginIndentScannerImpl) indentScannerImpl;
	}

	/**
	 * Only a keyword token whose keyword type is BEGIN_KEYWORD is handled; the new-line preferences
	 * apply when it is not first on its line, the same-line preference when it is, so a token
	 * already where it belongs gives false.
	 */
	public boolean tryBeginPrefsDefaultImpl(CFToken token) {
		if (fFormatPreferences.isBeginPrefNewLine() || fFormatPreferences.isBeginPrefNewLineAndIndent()) {
			if (!token.isFirstNWSTokenOnLine() && (token.getTokenType() == CFToken.WORD_TOKEN)) {
				int keywordType = fStrategy.getKeywordType(token.getValue());
				if (keywordType == DVTBaseFormattingStrategy.BEGIN_KEYWORD) {
					return tryBeginOnNewLine(token);
				}
			}
		}
		if (fFormatPreferences.isBeginPrefSameLine()) {
			if (token.isFirstNWSTokenOnLine() && (token.getTokenType() == CFToken.WORD_TOKEN)) {
				int keywordType = fStrategy.getKeywordType(token.getValue());
				if (keywordType == DVTBaseFormattingStrategy.BEGIN_KEYWORD) {
					return tryBeginOnSameLine(token);
				}
			}
		}
		return false;
	}

	/**
	 * require line break before 'begin'
	 */
	public boolean tryBeginOnNewLine(CFToken token) {
		if (token == null) {
			return false;
		}
		/*
		 * return if a line break is not allowed here
		 */
		if (!allowLineBreak(token)) {
			return false;
		}
		if (token.isFirstNWSTokenOnLine()) {
			return false;
		}
		CFSyso.println("INDENT", "CFIndentScanner.tryBeginOnNewLine(): " + token.getLineNo());
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}
		// Indents one level less than the next line, clamped at 0; e.g. fLineIndent 8, level 1,
		// tab 4 gives 8, while level 0 would give 4.
		createActionsForLineBreakBeforeToken(token, Math.max(fLineIndent + (fNextLineIndentLevel - 1) * fTabWidth, 0),
				"begin new line");
		return true;
	}

	/**
	 * Try to move 'begin' at the end of the previous non-whitespace line
	 */
	public boolean tryBeginOnSameLine(CFToken token) {
		if (token == null) {
			return false;
		}
		if (token.isOnSensibleLine()) {
			return false;
		}
		CFSyso.println("INDENT", "CFIndentScanner.tryBeginOnSameLine(): " + token.getLineNo());
		int lineNo = token.getLineNo();
		// Line 1 has no previous line to join to.
		if (lineNo == 1) {
			return false;
		}
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}
		CFLineInfo prevLineInfo = fModel.getPrevNonWhitespaceLine(lineNo);
		if (prevLineInfo == null) {
			return false;
		}

		// Language-specific veto, checked only after the cheaper structural checks have passed.
		if (!allowBeginOnSameLine(token)) {
			return false;
		}

		CFChunk prevLineLastChunk = prevLineInfo.getLastChunk();
		if (prevLineLastChunk == null) {
			return false;
		}
		return tryBeginOnSameLine(prevLineInfo, token, "begin same line");
	}

	/**
	 * Tries to put begin in the same line, on an adjusted line offset return
	 * true if we put the begin on same line, false otherwise
	 *
	 * @param appendToLineInfo
	 * @param token
	 * @param causedBy
	 * @return
	 */
	private boolean tryBeginOnSameLine(CFLineInfo appendToLineInfo, CFToken token, String causedBy) {
		if (appendToLineInfo == null) {
			return false;
		}

		// don't merge lines if previous line contains `formatter off` comment
		if (!appendToLineInfo.isFormatterOn()) {
			return false;
		}

		if (token == null) {
			return false;
		}
		if (token.isOnSensibleLine()) {
			return false;
		}
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}

		// don't merge lines if current line contains `formatter off` comment
		if (!lineInfo.isFormatterOn()) {
			return false;
		}

		if (!token.isFirstNWSTokenOnLine()) {
			return false;
		}

		// WHITESPACE_TOKEN tokens are never moved onto the previous line.
		if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return false;
		}
		int lineNo = token.getLineNo();
		if (lineNo == 1) {
			return false;
		}

		// SL_COMMENT_CHUNK and ML_COMMENT_CHUNK are the comment types that isComment also tests;
		// they are never merged.
		if (chunk.getType() == CFChunk.SL_COMMENT_CHUNK || chunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
			return false;
		}

		// if current line started with a string fragment, don't merge lines
		if (lineInfo.startsWithLiteralFragment()) {
			return false;
		}

		// if current line or previous line contain preproc stuff, don't merge lines
		if (appendToLineInfo.containsPreproc()) {
			return false;
		}
		if ((token.getTokenType() == CFToken.WORD_TOKEN) && (fStrategy.getPreprocType(token.getValue()) != DVTBaseFormattingStrategy.NONE_PREPROC_KEYWORD)) {
			return false;
		}

		CFSyso.println("INDENT", "CFUIndentScanner.moveBeginOnPrevLine():" + token.getValue());
		// Offset shift for the merged line, taken from where the previous line's text resumes
		// after its leading whitespace, plus its merge adjustment and minus its break adjustment.
		int lineMergeOffsetAdjustmentForNextLine = appendToLineInfo.getNLOffsetInLineAfterWS()
				+ appendToLineInfo.getLineMergeOffsetAdjustment()
				- appendToLineInfo.getLineBreakOffsetAdjustment();
		int prevLineCurrWrapIndent = appendToLineInfo.getCurrMergeIndent();
		int nofTailWSChars = appendToLineInfo.getNofTailWSChars();
		// Its trailing whitespace is replaced by one space, e.g. 3 trailing blanks give -2 and
		// none gives +1.
		int whitespaceAdjustment = 1 - nofTailWSChars;
		// The actions are created before updateOnLineMerge, which is given adjustments computed
		// from the line info as it was before the merge.
		createActionsToMoveBegin(token, appendToLineInfo, causedBy);
		lineInfo.updateOnLineMerge(lineMergeOffsetAdjustmentForNextLine + whitespaceAdjustment,
				prevLineCurrWrapIndent);
		return true;

	}

	/**
	 * Move begin token on prev line; skip comments if previous line does not have
	 * code
	 *
	 * @param token
	 * @param appendToLineInfo
	 * @param causedBy
	 */
	private void createActionsToMoveBegin(CFToken token, CFLineInfo appendToLineInfo, String causedBy) {
		/*
		 * To: 1. remove LF at the end of previous line 2. move begin at the end of the
		 * previous line; try to got over comments
		 */
		int prevLineNo = token.getLineNo() - 1;
		CFLineInfo prevLineInfo = null;
		// Walks back from the line above 'begin', deleting line feeds of chunks that are not
		// comments, until a line with code is reached; its trailing whitespace is then removed.
		for (; prevLineNo > 0; prevLineNo--) {
			prevLineInfo = fModel.getLineInfo(prevLineNo);
			if (prevLineInfo == null) {
				continue;
			}
			CFChunk prevLastChunk = prevLineInfo.getLastChunk();
			while (prevLastChunk != null) {

				// Comment chunks keep their line feed, so a trailing comment stays on its own line
				// end.
				if (isComment(prevLastChunk)) {
					// skip single line comments until we reach normal code
					prevLastChunk = prevLineInfo.getChunkBefore(prevLastChunk);
					continue;
				}

				if (prevLastChunk.endsWithNL() && prevLineInfo.isPrecededByMLComment(prevLastChunk)) {
					// jump over multi line comments
					prevLastChunk = prevLineInfo.getChunkBefore(prevLastChunk);
					continue;
				}
				// delete LF
				if (prevLastChunk.endsWithNL()) {
					prevLastChunk.addAction(new CFAction(prevLastChunk.getNLOffset(), prevLastChunk.getNLLength(), "",
							causedBy));
				}
				prevLastChunk = prevLineInfo.getChunkBefore(prevLastChunk);
			}
			if (prevLineInfo.hasCode()) {
				prevLineInfo.createActionsToDeleteTailWS();
				break;
			}

		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		// When the previous line ends in a comment, 'begin' is inserted before that comment, since
		// appending after it would put 'begin' inside the comment.
		CFChunk prevLineLastChunk = appendToLineInfo.getLastNonEmptyChunk();
		if (isComment(prevLineLastChunk)) {
			createActionsToMoveBeginBeforeComment(token, chunk, prevLineInfo, causedBy);
		} else {
			createActionsToMoveBeginAtTheEndOfPrevLine(lineInfo, chunk, token, causedBy);
		}
	}

	/**
	 * Delete 'begin' at its position; add begin after the last code chunk
	 * of the previous line
	 * 
	 * @param token
	 * @param chunk
	 * @param prevLineInfo
	 * @param causedBy
	 */
	private void createActionsToMoveBeginBeforeComment(CFToken token, CFChunk chunk, CFLineInfo prevLineInfo,
			String causedBy) {
		if (fICFIndentScannerImpl == null) {
			// this should not happen
			return;
		}

		// remove 'begin' from current chunk
		chunk.addAction(new CFAction(0, computeDeleteOffsetForBegin(chunk), "", causedBy));

		if (prevLineInfo == null) {
			return;
		}

		CFChunk prevChunk = prevLineInfo.getLastNonEmptyNotCommentChunk();

		if (prevChunk == null) {
			return;
		}

		deleteTailWS(prevChunk);

		// add begin at the end of the chunk
		prevChunk.addAction(new CFAction(prevChunk.getLength(), 0, computeProcessedBegin(prevChunk, token), causedBy));
	}

	private int computeDeleteOffsetForBegin(CFChunk chunk) {

		// For "begin : lbl x", deletion ends after "lbl" so "x" stays; with no third token the
		// whole chunk is deleted.
		if (isCurrTokenLabeled()) {
			CFToken secondNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl
					.getSecondNWSTokenInChunkAfterCurrToken();
			CFToken thirdNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getThirdNWSTokenInChunkAfterCurrToken();
			if (thirdNWSTokenInChunkAfterCurrToken == null) {
				// nothing after the label: begin was the last code within the line
				return chunk.getLength();
			} else {
				return secondNWSTokenInChunkAfterCurrToken.getEndOffsetInChunk();
			}
		} else {
			CFToken firstNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getFirstNWSTokenInChunkAfterCurrToken();
			return firstNWSTokenInChunkAfterCurrToken != null ? firstNWSTokenInChunkAfterCurrToken.getStartOffsetInChunk()
					: chunk.getLength();
		}
	}

	private String computeProcessedBegin(CFChunk prevChunk, CFToken token) {
		// Starts with a space so the inserted text does not stick to the previous code.
		StringBuilder processedBegin = new StringBuilder(" " + token.getValue());
		if (isCurrTokenLabeled()) {
			CFToken firstNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl
					.getFirstNWSTokenInChunkAfterCurrToken();
			CFToken secondNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl
					.getSecondNWSTokenInChunkAfterCurrToken();
			// The label is rebuilt as "begin : lbl" from the two tokens after 'begin'.
			processedBegin
					.append(" " + firstNWSTokenInChunkAfterCurrToken + " " + secondNWSTokenInChunkAfterCurrToken);
		}

		// The text keeps the chunk's line ending when the chunk ends in a line feed, otherwise it
		// ends in a space before what follows.
		if (prevChunk.endsWithNL()) {
			processedBegin.append(fStrategy.getSourceViewerConfiguration().getLineDelimiter());
		} else {
			processedBegin.append(" ");
		}

		return processedBegin.toString();
	}

	/**
	 * Add 'begin' at the end of previous line. If label is present - move both
	 * begin:label at the end of previous line
	 *
	 * @param lineInfo
	 * @param chunk
	 * @param token
	 * @param causedBy
	 */
	private void createActionsToMoveBeginAtTheEndOfPrevLine(CFLineInfo lineInfo, CFChunk chunk,
			CFToken token, String causedBy) {
		if (fICFIndentScannerImpl == null) {
			// this should not happen
			return;
		}
		if (lineInfo == null) {
			// this should not happen
			return;
		}

		CFChunk indentableChunk = lineInfo.getIndentableChunk();

		// replace the line's leading whitespace with a single space
		int nofCharsToDelete = lineInfo.getLineStartWSLength();
		// A single leading character is left alone; any other width, including 0, becomes exactly
		// one space.
		if (nofCharsToDelete != 1) {

			indentableChunk.addAction(new CFAction(0, nofCharsToDelete, " ", causedBy));
		}

		if (isCurrTokenLabeled()) {
			createActionToMoveBeginAndLabelAtTheEndOfPrevLine(chunk, causedBy);
		} else {
			createActionsToMoveBeginAtTheEndOfPrevLine(chunk, token, causedBy);
		}
	}

	private void createActionToMoveBeginAndLabelAtTheEndOfPrevLine(CFChunk chunk, String causedBy) {
		CFToken thirdNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getThirdNWSTokenInChunkAfterCurrToken();
		// With nothing after the label no break is inserted; the line break comes from the line's
		// own end.
		if (thirdNWSTokenInChunkAfterCurrToken == null) {
			// nothing else in line after the label
			return;
		}
		CFToken secondNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getSecondNWSTokenInChunkAfterCurrToken();
		if (secondNWSTokenInChunkAfterCurrToken == null) {
			return;
		}

		// insert a line delimiter after the label
		chunk.addAction(new CFAction(1, secondNWSTokenInChunkAfterCurrToken.getEndOffsetInChunk(), 0,
				fStrategy.getSourceViewerConfiguration().getLineDelimiter(), causedBy));
	}

	private void createActionsToMoveBeginAtTheEndOfPrevLine(CFChunk chunk, CFToken token, String causedBy) {
		CFToken firstNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getFirstNWSTokenInChunkAfterCurrToken();
		// Only when code follows 'begin' on the same line is a line delimiter inserted after it.
		if (firstNWSTokenInChunkAfterCurrToken == null) {
			return;
		}

		chunk.addAction(new CFAction(1, token.getEndOffsetInChunk(), 0,
				fStrategy.getSourceViewerConfiguration().getLineDelimiter(), causedBy));
	}

	/**
	 * True only when 'begin' is followed by ':' and one more token, i.e. a named block.
	 */
	private boolean isCurrTokenLabeled() {

		// check if there is ':' after begin
		CFToken firstNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getFirstNWSTokenInChunkAfterCurrToken();
		if (firstNWSTokenInChunkAfterCurrToken == null) {
			return false;
		}
		if (!":".equals(firstNWSTokenInChunkAfterCurrToken.getValue())) {
			return false;
		}
		// check if there is a label after ':'
		CFToken secondNWSTokenInChunkAfterCurrToken = fICFIndentScannerImpl.getSecondNWSTokenInChunkAfterCurrToken();
		if (secondNWSTokenInChunkAfterCurrToken == null) {
			return false;
		}
		return true;
	}

	private boolean isComment(CFChunk chunk) {
		if (chunk == null) {
			return false;
		}
		if (chunk.getType() != CFChunk.SL_COMMENT_CHUNK && chunk.getType() != CFChunk.ML_COMMENT_CHUNK) {
			return false;
		}
		return true;
	}

	private void deleteTailWS(CFChunk prevLastChunk) {
		// check whitespace before eol
		int nofCharsToDelete = 0;
		String prevLastChunkValue = prevLastChunk.getValue();
		// Scans backward from the last character before the line feed, counting only spaces; tabs
		// stop the scan.
		int offsetInChunk = prevLastChunk.getLength() - prevLastChunk.getNLLength() - 1;
		for (; offsetInChunk >= 0; offsetInChunk--) {
			if (' ' == prevLastChunkValue.charAt(offsetInChunk)) {
				nofCharsToDelete++;
			} else {
				break;
			}
		}

		if (nofCharsToDelete != 0) {
			prevLastChunk.addAction(new CFAction(offsetInChunk + 1, nofCharsToDelete, "", "begin same line"));
		}
	}

	private boolean allowBeginOnSameLine(CFToken token) {
		return fICFBeginIndentScannerImpl.allowBeginOnSameLine(token);
	}

}
