package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Base abstract formatting strategy for handling comments
 *
 */
public abstract class DVTBaseCommentFormattingStrategy extends DVTBaseFormattingStrategy {

	/**
	 * Constructor
	 */
	public DVTBaseCommentFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences formatPreferences,
			int chunkType) {
		super(configuration, formatPreferences, chunkType);
	}

	/**
	 * Tells if the ML comment should receive additional indentation. <br>
	 * Overriding implementations should take care to not introduce endless loops when computing comment indentation with
	 * {@link #getCommentIndent(CFModel, int)}. For example if indenting based on the next line with code they should return false when invoked for ML comment
	 * as per {@link #incrMLCommentIndent()}
	 * @return <code>true</code> if the ML comment should be indented for one extra TAB
	 */
	protected boolean incrMLCommentIndent() {
		return false;
	}

	/**
	 * If possible reformat the comment information for this token. If valid, reformat and establish new lines to conform with the preferred comment guidelines
	 * @param model - the code model to add reformattings to
	 * @param token - the token encompassing the comment
	 * @param causedBy - cause of action
	 * @return <code>true</code> if the comment was wrapped, <code>false</code> otherwise
	 */
	protected boolean tryCommentWrap(CFModel model, CFToken token, String causedBy) {
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}
		// SL_COMMENT_CHUNK marks a single-line comment here; any other type takes the multi-line
		// path.
		final boolean isSLComment = chunk.getType() == CFChunk.SL_COMMENT_CHUNK;
		int commentLineIndent = getCommentIndent(model, token.getLineNo());
		if (isSLComment) {
            // A single-line comment that starts at column zero keeps column zero when the
            // preference is enabled, instead of following the next code line.
            if (fFormatPreferences.isPreserveSLCommentAtColumnZeroEnabled()) {
                if (token.getEnclosingChunk().getStartOffsetInLine() == 0) {
                    commentLineIndent = 0;
                }
            }
		}

		// When multi-line comments are not indented, the comment keeps its current leading
		// whitespace.
		if (!isSLComment && !fFormatPreferences.isIndentMLCommentsEnabled()) {
			commentLineIndent = lineInfo.getLineStartWSLength();
		}

		int wrappedCommentIndent = commentLineIndent;
		// Continuation lines of an indented multi-line comment get one extra level; the first line
		// is shifted too only when the comment is not the first chunk of its partition.
		if (!isSLComment && fFormatPreferences.isIndentMLCommentsEnabled() && incrMLCommentIndent()) {
			wrappedCommentIndent = commentLineIndent + 1;
			CFPartition partition = chunk.getEnclosingPartition();
			if (partition != null && !partition.isFirstChunk(chunk)) {
				commentLineIndent += 1;
			}
		}
		final int tokenStartOffsetInLineAfterWS = token.getStartOffsetInLineAfterWS();
		final String commentValue = token.getValue();
		// Only trailing whitespace is removed: trim() gives the trimmed length, and the value is
		// cut to that length from its start.
		final String commentValueNoTrailWS = commentValue.substring(0, commentValue.trim().length());
		final String commentPrefix;
		if (isSLComment) {
			// The first two characters are reused as the prefix of every wrapped line, so the
			// comment value must start with its two-character marker.
			commentPrefix = commentValueNoTrailWS.substring(0, 2); // prefix is in location 0 and 1
		} else {
			commentPrefix = "";
		}
		final int commentEndOffsetInInLineAfterWS = tokenStartOffsetInLineAfterWS + commentValueNoTrailWS.length();
		final int wrapThreshold = fFormatPreferences.getLineWrapThreshold(fSourceViewerConfiguration.isPreview());
		// Example: a comment starting at 70 with length 40 and indent 8 ends at 118; with a
		// threshold of 100 it is wrapped.
		if ((commentEndOffsetInInLineAfterWS + commentLineIndent) > wrapThreshold) {
			// The comment can be wrapped only if the line has an indentable chunk
			final CFChunk indentableChunk = lineInfo.getIndentableChunk();
			// Without an indentable chunk the first line cannot be re-indented, so nothing is
			// wrapped.
			if (indentableChunk == null) {
				return false;
			}
			final List<String> commentWrapStrings = CFUtils.getInstance().splitComment(commentValueNoTrailWS, isSLComment,
					    commentLineIndent, wrappedCommentIndent, wrapThreshold);
			// Apply indentation for the first comment line - make it aligned with the next code line
			// Add action to move the chunk to have the desired indent, if it is the case
			int commentWrapStringOffsetInChunk = token.getStartOffsetInChunk();
			// The offset advances by each piece's length, so every action lands where its piece
			// starts in the unchanged chunk text.
			for (int i = 0; i < commentWrapStrings.size(); i++) {
				final String commentWrapString = commentWrapStrings.get(i);
				if (i == 0) {
					// Adjust comment start indentation to be at requested position
					int lineStartWSLength = lineInfo.getLineStartWSLength();
					if (commentLineIndent != lineStartWSLength) {
						// The first piece is re-indented by replacing the line's leading
						// whitespace with commentLineIndent whitespace characters.
						indentableChunk.addAction(new CFAction(0, lineStartWSLength,
								CFUtils.getInstance().getWhitespace(commentLineIndent), causedBy));
					}
				} else {
					if (isSLComment) {	// Repeat the single-line comment prefix on the wrapped line
						// Action types used here: 3 inserts or deletes text, 2 inserts
						// indentation, 1 inserts the line delimiter. All three target the same
						// offset for each continuation piece.
						chunk.addAction(new CFAction(3, commentWrapStringOffsetInChunk, 0, commentPrefix, causedBy));
					} else {
						// The leading whitespace of a multi-line continuation piece is deleted, so
						// only wrappedCommentIndent sets its indent.
						int nofWSCharsToDelete = commentWrapString.indexOf(commentWrapString.trim());
						if (nofWSCharsToDelete != 0) {
							chunk.addAction(new CFAction(3, commentWrapStringOffsetInChunk, nofWSCharsToDelete, "", causedBy));
						}
					}
					if (wrappedCommentIndent != 0) {
						chunk.addAction(new CFAction(2, commentWrapStringOffsetInChunk, 0,
								CFUtils.getInstance().getWhitespace(wrappedCommentIndent), causedBy));
					}
					chunk.addAction(new CFAction(1, commentWrapStringOffsetInChunk, 0, fSourceViewerConfiguration.getLineDelimiter(), causedBy));
				}
				commentWrapStringOffsetInChunk += commentWrapString.length();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Get the indentation for current comment line (comment start position on the line). <br>
	 * If there is no following line with code will return <code>0</code>
	 * @param model - formatting model
	 * @param commentLineNo - the comment line number
	 * @return the indentation for the comment line
	 */
	protected int getCommentIndent(CFModel model, int commentLineNo) {
		// The indent is taken from the next line with code, so the comment lines up with the code
		// it precedes.
		CFLineInfo closestLineWithCode = model.getNextLineWithCode(commentLineNo);
		if (closestLineWithCode == null) {
			return 0;
		}
		final int lineStartWSLength = closestLineWithCode.getLineStartWSLength();
		// When the comment shares its line with code, that line's own indent is used.
		if (closestLineWithCode.getLineNo() == commentLineNo) {
			return lineStartWSLength;
		}
		final CFChunk chunk = closestLineWithCode.getFirstChunk();
		if (chunk == null) {
			return lineStartWSLength;
		}
		final DVTSourceViewerConfiguration svc = getSourceViewerConfiguration();
		if (svc == null) {
			return lineStartWSLength;
		}
		final DVTBaseCodeFormattingStrategy codeFormattingStrategy = svc.getCodeFormattingStrategy();
		if (codeFormattingStrategy == null) {
			return lineStartWSLength;
		}
		CFToken firstToken = null;
		// Tokenizing through the code strategy finds the first non-blank token of the next code
		// line.
		final List<CFToken> tokens = codeFormattingStrategy.createTokens(model, chunk);
		if (tokens == null) {
			return lineStartWSLength;
		}
		for (final CFToken token : tokens) {
			if (token == null) {
				continue;
			}
			final String tokenValue = token.getValue();
			if (tokenValue == null || tokenValue.trim().isEmpty()) {
				continue;
			}
			firstToken = token;
			break;
		}
		if (firstToken == null) {
			return lineStartWSLength;
		}
		int chunkType = chunk.getType();
		// A leading closing token means the current block is still open, so the comment gets one
		// tab width more; SL_COMMENT_CHUNK and ML_COMMENT_CHUNK chunks are excluded.
		if (codeFormattingStrategy.isClosingToken(firstToken.getValue()) && chunkType != CFChunk.ML_COMMENT_CHUNK && chunkType != CFChunk.SL_COMMENT_CHUNK) {
			// Do not need to check for vertical align since if we have closing token in the beginning of the line that is greater indentation for current line
			// even if the comment is aligned with other VA elements
			return (lineStartWSLength + svc.getTabWidth());
		}
		return lineStartWSLength;
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public Set<String> getAddWSBeforePref() {
		// Comments never get whitespace added before or after tokens.
		return null;
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public Set<String> getAddWSAfterPref() {
		return null;
	}
}
