package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Implementation for comment formatting strategy
 */
public abstract class DVTBaseMLCommentFormattingStrategy extends DVTBaseCommentFormattingStrategy {

	/**
	 * Multi-line comment strategy: splits a chunk into leading whitespace, content of type
	 * ML_COMMENT_TOKEN and trailing whitespace.
	 */
	public DVTBaseMLCommentFormattingStrategy(DVTSourceViewerConfiguration sourceViewerConfiguration,
			CFPreferences formatPreferences) {
		super(sourceViewerConfiguration, formatPreferences, CFChunk.ML_COMMENT_CHUNK);
	}

	@Override
	protected List<CFToken> createTokens(CFModel module, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();
		CFLineInfo line = chunk.getEnclosingLineInfo();
		// Lines marked to be ignored produce no tokens, so they are never indented or wrapped.
		if (line == null || line.isIgnoreLine()) {
			return result;
		}

		// Take apart the ML comment content. Separate out:
		// 1. 'Starting WS' - All the WS chars in the begining
		// 2. Actual content
		// 3. 'Trailing WS' - All the end of the line WS chars

		String commentStr = chunk.getValue();

		// Get the starting WS chars
		StringBuilder startingWS = new StringBuilder();
		int wsIndex;
		for (wsIndex = 0; wsIndex < commentStr.length(); wsIndex++) {
			char c = commentStr.charAt(wsIndex);
			if (!Character.isWhitespace(c)) {
				break;
			}
			startingWS.append(c);
		}

		// Get the trailing WS chars
		DVTStringBuilder trailingWS = new DVTStringBuilder();
		// The loop stops above startingWS.length(), so trailing whitespace never overlaps the
		// leading run. For "  x  " leading is 2, trailing stops at index 2 and holds 2 chars.
		for (wsIndex = commentStr.length() - 1; wsIndex > startingWS.length(); wsIndex--) {
			char c = commentStr.charAt(wsIndex);
			if (!Character.isWhitespace(c))
				break;
			trailingWS.prepend(c);
		}

		if (startingWS.length() != 0) { // Create a WS token for the starting WS
			CFToken token = new CFToken(chunk, CFToken.WHITESPACE_TOKEN, startingWS.toString(), 0, false);
			result.add(token);
		}

		// An all-whitespace chunk gets only the leading token; no content token is made.
		if (commentStr.length() != startingWS.length()) { // There is some content in the comment
			CFToken commentToken = new CFToken(chunk, CFToken.ML_COMMENT_TOKEN,
					chunk.getValue().substring(startingWS.length(), commentStr.length() - trailingWS.length()),
					startingWS.length(), (chunk.isFirstOnLine() || line.areAllPrevChunksWS(chunk)));
			result.add(commentToken);
		}

		if (trailingWS.length() != 0) { // Create a WS token for the ending WS
			CFToken token = new CFToken(chunk, CFToken.WHITESPACE_TOKEN, trailingWS.toString(), wsIndex + 1, false);
			result.add(token);
		}

		return result;
	}

	@Override
	public void indentStandaloneComments(CFModel module, CFChunk chunk) {
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		// Lines holding preprocessor content keep their indentation untouched.
		if (lineInfo.containsPreproc()) {
			return;
		}

		// Tokens are rebuilt from the chunk here, so only ML_COMMENT_TOKEN content tokens are
		// indented.
		List<CFToken> formattingTokens = createTokens(module, chunk);
		for (int i = 0; i < formattingTokens.size(); i++) {
			CFToken token = formattingTokens.get(i);
			if (token.getTokenType() == CFToken.ML_COMMENT_TOKEN) {
				indentMLComment(module, token);
			}
		}
	}

	private void indentMLComment(CFModel module, CFToken token) {
		if (token == null) {
			return;
		}

		// Only a comment that begins its line is indented; one after code keeps its place.
		if (!token.isFirstNWSTokenOnLine()) {
			return;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		// When wrapping succeeds it has already laid out the line, so indenting is skipped.
		if (fFormatPreferences.isLineWrapEnabled() && fFormatPreferences.isLineWrapMLCommentsEnabled()) {
			if (tryCommentWrap(module, token, "standalone ml comment wrap")) {
				return;
			}
		}

		int startingWSLength = lineInfo.getLineStartWSLength();
		// With ML comment indenting off, the line keeps its current leading whitespace width.
		int indentCount = startingWSLength;

		if (fFormatPreferences.isIndentMLCommentsEnabled()) {
			indentCount = getCommentIndent(module, token.getLineNo());

			CFPartition partition = chunk.getEnclosingPartition();
			// A chunk that is not first in its partition is a continuation line of the comment and
			// may get one extra level.
			if (partition != null && !partition.isFirstChunk(chunk)) {
				if (incrMLCommentIndent()) {
					indentCount += 1;
				}
			}
		}

		CFUtils.getInstance().indentLine(lineInfo, indentCount, module.indentFirstLine(), "ml comment indent");
	}

}
