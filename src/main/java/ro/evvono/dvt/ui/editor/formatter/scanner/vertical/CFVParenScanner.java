/*
 * Vertically aligns wrapped lines under the innermost open "(" or "{" by queueing whitespace
 * insert and delete actions on the chunks. Each non-whitespace token goes through align. A token
 * that starts a line is shifted to sit under the scope's opening token. Any other token can have
 * the gap after the open token removed, and the open token is then tagged with metadata that later
 * lines read back. Per-line deltas in CFLineInfo carry earlier shifts forward, so startPartition
 * must run first to fill the character sets.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

public class CFVParenScanner extends CFScopeScanner {

	/**
	 * Filled in startPartition according to the vertical-align preferences; never cleared, so
	 * characters added for one partition stay for later ones.
	 */
	private Set<String> fOpenChars;
	private Set<String> fCloseChars;
	private ICFVParenTokenScannerImpl fScopeScannerImpl;
	/**
	 * The last non-whitespace token passed to align, used by removeWSAfterParen to see whether the
	 * token directly follows an open scope token.
	 */
	private CFToken fPrevNWSToken;

	public CFVParenScanner(final CFModel model, final ICFVParenTokenScannerImpl scopeScannerImpl) {
		super(model, scopeScannerImpl);
		fScopeScannerImpl = scopeScannerImpl;
	}

	@Override
	public void startPartition(final DVTBaseFormattingStrategy strategy) {
		// The character sets are created lazily here because isOpenVParenChar and
		// isCloseVParenChar depend on them.
		super.startPartition(strategy);
		if (fOpenChars == null) {
			fOpenChars = new HashSet<String>();
		}
		if (fCloseChars == null) {
			fCloseChars = new HashSet<String>();
		}
		if (fFormatPreferences.isVerticalAlignParenEnabled()) {
			fOpenChars.add("(");
			fCloseChars.add(")");
		}
		if (fFormatPreferences.isVerticalAlignCurlyEnabled()) {
			fOpenChars.add("{");
			fCloseChars.add("}");
		}
	}

	private boolean isOpenVParenChar(final CFToken token) {
		return fScopeScannerImpl.isOpenVParenChar(token, fOpenChars);
	}

	/**
	 * Returns false before startPartition has run, so closers are then treated like any other
	 * token.
	 */
	private boolean isCloseVParenChar(final CFToken token) {
		if (fCloseChars == null || token == null) {
			return false;
		}
		return fCloseChars.contains(token.getValue());
	}

	/**
	 * Lines with whitespace tokens or tokens on a sensible line are skipped entirely and do not
	 * update fPrevNWSToken.
	 */
	public void align(final CFToken token) {
		if (token != null && token.isOnSensibleLine()) {
			return;
		}
		if (token == null || token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return;
		}
		if (token.isFirstNWSTokenOnLine()) {
			alignFirstNWSOnLine(token);
		} else {
			removeWSAfterParen(token);
		}
		// Updated before the open-token check so the next token on this line can compare itself
		// against this one.
		fPrevNWSToken = token;
		final CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}
		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}
		if (isOpenVParenChar(token)) {
			// Stores the deletion already made earlier on this line; it is recorded after
			// removeWSAfterParen so only gaps before this token are counted.
			token.putMeta("delDelta", Integer.valueOf(lineInfo.getVParenDelDelta()));
			final boolean shouldInsertWSAfterToken = fStrategy.isAddWhitespaceAfterToken(token);
			if (shouldInsertWSAfterToken) {
				// When whitespace is formatted after an open scope token,
				// the first non-WS token aligned to it needs one extra
				// position; mark this for alignFirstNWSOnLine.
				token.putMeta("extraWS", Boolean.TRUE);
			}
		}
	}

	/**
	 * Collapses the gap between an open scope token and the next token in the same chunk, provided
	 * that open token is still the top of the scope stack.
	 */
	private void removeWSAfterParen(final CFToken token) {
		if (token == null || fPrevNWSToken == null) {
			return;
		}
		if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return;
		}
		final CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}
		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}
		if (lineInfo.isVerticalAlignedByRegex()) {
			return;
		}
		final CFChunk prevNWSTokenChunk = fPrevNWSToken.getEnclosingChunk();
		if (prevNWSTokenChunk != chunk) {
			return;
		}
		if (!hasDelDelta(fPrevNWSToken)) {
			return;
		}
		final CFScope peekScope = getPeekScope();
		if (peekScope == null) {
			return;
		}
		final CFToken peekToken = peekScope.getToken();
		if (peekToken == null) {
			return;
		}
		if (peekToken != fPrevNWSToken) {
			return;
		}
		// For "(   a" with the paren at 0 and "a" at 4, delta is 4-0-1 = 3, leaving "(a"; when the
		// strategy adds a space after the paren, delta is 2, leaving "( a".
		final int delta = token.getStartOffsetInChunk() - peekToken.getStartOffsetInChunk() -
				(fStrategy.isAddWhitespaceAfterToken(peekToken) ? 2 : 1);
		if (delta > 0) {
			chunk.addAction(new CFAction(peekToken.getStartOffsetInChunk() + 1
					, delta, "", "paren vertical align"));
			// Recorded as a negative amount so open tokens later on the line know how far left
			// they moved.
			lineInfo.addVParenDelDelta(-delta);
		}
	}

	/**
	 * Computes how many columns a line-leading token must move to line up with the enclosing open
	 * token, then queues an insert or a delete.
	 */
	private void alignFirstNWSOnLine(final CFToken token) {
		if (token == null) {
			return;
		}
		if (token.isOnSensibleLine()) {
			return;
		}
		if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return;
		}
		final CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}
		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}
		if (lineInfo.isVerticalAlignedByRegex()) {
			return;
		}
		if (!token.isFirstNWSTokenOnLine()) {
			return;
		}
		if (chunk.getType() != CFChunk.CODE_CHUNK
				&& chunk.getType() != CFChunk.LITERAL_CHUNK
				&& chunk.getType() != CFChunk.ML_COMMENT_CHUNK) {
			return;
		}
		if (chunk.getType() == CFChunk.LITERAL_CHUNK && chunk.isLiteralFragment()) {
			return;
		}
		final CFScope peekScope = getPeekScopeIgnoreAssignmentOperators();
		if (peekScope == null) {
			return;
		}
		final CFToken peekToken = peekScope.getToken();
		if (peekToken == null) {
			return;
		}
		if (!hasDelDelta(peekToken)) {
			return;
		}
		final CFChunk peekChunk = peekToken.getEnclosingChunk();
		if (peekChunk == null) {
			return;
		}
		final CFLineInfo peekLineInfo = peekChunk.getEnclosingLineInfo();
		if (peekLineInfo == null) {
			return;
		}
		final Integer delDelta = (Integer) peekToken.getMeta("delDelta");
		// Target column is the open token's raw column, plus the shift its own line received, plus
		// the deletions before it; for column 10, shift 2 and delDelta -1 this is 11.
		final int toOffsetInLine = peekToken.getStartOffsetInLine() + peekLineInfo.getVParenDelta() + delDelta.intValue();
		// Closers land directly under the opener, other tokens one column after it; with target
		// 11, a non-closer at column 4 needs 11-4+1 = 8 spaces.
		int nofWSCharsToInsert = toOffsetInLine - token.getStartOffsetInLine() + (isCloseVParenChar(token) ? 0 : 1);
		final Object meta = peekToken.getMeta("extraWS");
		if (meta != null && meta.equals(Boolean.TRUE)
				&& !isCloseVParenChar(token)) {
			nofWSCharsToInsert++;
		}
		if (nofWSCharsToInsert > 0) {
			if (fFormatPreferences.isLineWrapEnabled()) {
				final DVTSourceViewerConfiguration sourceViewerConfiguration = fStrategy.getSourceViewerConfiguration();
				final int wrapThreshold = fFormatPreferences.getLineWrapThreshold(sourceViewerConfiguration.isPreview());
				int nofTailWSChars = 0;
				if (fFormatPreferences.isTrimEndOfLineWSEnabled()) {
					nofTailWSChars = lineInfo.getNofTailWSChars();
				}
				// Gives up when the line, after insertion and minus trailing whitespace that would
				// be trimmed, would exceed the wrap threshold; the line's vParenDelta is then left
				// unchanged.
				if (lineInfo.getNLOffsetInLine() + nofWSCharsToInsert - nofTailWSChars > wrapThreshold) {
					return;
				}
			}
			boolean done = false;
			final CFPartition partition = chunk.getEnclosingPartition();
			if (partition != null && partition.isFirstChunk(chunk) && chunk.getType() != CFChunk.CODE_CHUNK) {
				done = CFUtils.getInstance().tryAddWhitespaceBeforeNonCodePartition(chunk, nofWSCharsToInsert, "paren vertical align");
			}
			if (!done) {
				chunk.addAction(new CFAction(token.getStartOffsetInChunk(), 0, CFUtils.getInstance().
						getWhitespace(nofWSCharsToInsert), "paren vertical align"));
			}
		}
		// A negative count means the token sits too far right, so leading whitespace is deleted
		// from the line start instead.
		if (nofWSCharsToInsert < 0) {
			CFChunk deleteWSChunk = chunk;
			// Removal targets the preceding CODE_CHUNK chunk when there is one, because the leading
			// whitespace lives there instead of in this chunk.
			if (chunk.getType() != CFChunk.CODE_CHUNK) {
				final CFChunk prevChunk = lineInfo.getChunkBefore(chunk);
				if (prevChunk != null && prevChunk.getType() == CFChunk.CODE_CHUNK) {
					deleteWSChunk = prevChunk;
				}
			}
			deleteWSChunk.addAction(new CFAction(0, -nofWSCharsToInsert, "",
					"paren vertical align"));
		}
		// Saved so lines aligning to tokens on this line include this line's shift in their target
		// column.
		lineInfo.setVParenDelta(nofWSCharsToInsert);
	}

	private boolean hasDelDelta(final CFToken token) {
		if (token.getMeta("delDelta") != null) {
			return true;
		}
		return false;
	}

}
