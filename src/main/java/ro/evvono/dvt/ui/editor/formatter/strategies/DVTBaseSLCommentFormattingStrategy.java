package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Implementation for comment formatting strategy
 */
public abstract class DVTBaseSLCommentFormattingStrategy extends DVTBaseCommentFormattingStrategy {

	/**
	 * Single-line comment strategy: same three-way split as the ML case, with content tokens of
	 * type SL_COMMENT_TOKEN.
	 */
	public DVTBaseSLCommentFormattingStrategy(DVTSourceViewerConfiguration sourceViewerConfiguration,
			CFPreferences formatPreferences) {
		super(sourceViewerConfiguration, formatPreferences, CFChunk.SL_COMMENT_CHUNK);
	}

	@Override
	protected List<CFToken> createTokens(CFModel module, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();
		CFLineInfo line = chunk.getEnclosingLineInfo();
		if (line == null || line.isIgnoreLine()) {
			return result;
		}

		// Take apart the SL comment content. Separate out:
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
		// Bound on startingWS.length() keeps the trailing scan from reaching the leading
		// whitespace; an all-whitespace value adds nothing.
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

		// A content token is created only when something other than whitespace is present.
		if (commentStr.length() != startingWS.length()) { // There is some content in the comment
			CFToken commentToken = new CFToken(chunk, CFToken.SL_COMMENT_TOKEN,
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

		// Comments on preprocessor lines are left as they are.
		if (lineInfo.containsPreproc()) {
			return;
		}

		List<CFToken> formattingTokens = createTokens(module, chunk);
		for (int i = 0; i < formattingTokens.size(); i++) {
			CFToken token = formattingTokens.get(i);
			if (token.getTokenType() == CFToken.SL_COMMENT_TOKEN) {
				indentSLComment(module, token);
			}
		}
	}

	public void indentSLComment(CFModel module, CFToken token) {
		if (token == null) {
			return;
		}

		// Comments that follow code on the same line are not reindented.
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

		int startingWSLength = lineInfo.getLineStartWSLength();
		int indentCount = startingWSLength;

		// A formatter-on marker takes the indent of the next line with code
		int idx = chunk.getValue().indexOf("@formatter:on", 0);
		if (idx != -1) {
			CFLineInfo relevanceLine = module.getNextLineWithCode(token.getLineNo());
			// With no later code line the marker goes to column 0.
			indentCount = ((relevanceLine == null) ? 0 : relevanceLine.getLineStartWSLength());
		} else {
			indentCount = getCommentIndent(module, token.getLineNo());
		}

		// Applied after the marker rule, so a comment that starts at column 0 stays there even if
		// it is a formatter-on marker.
		if (fFormatPreferences.isPreserveSLCommentAtColumnZeroEnabled() && token.getStartOffsetInLine() == 0) {
			indentCount = 0;
		}

		// Wrapping runs after the indent is computed but replaces it on success; on failure the
		// computed indent is used.
		if (fFormatPreferences.isLineWrapEnabled() && fFormatPreferences.isLineWrapSLCommentsEnabled()) {
			if (tryCommentWrap(module, token, "standalone sl comment wrap")) {
				return;
			}
		}

		CFUtils.getInstance().indentLine(lineInfo, indentCount, module.indentFirstLine(), "indent sl comment");
	}

}
