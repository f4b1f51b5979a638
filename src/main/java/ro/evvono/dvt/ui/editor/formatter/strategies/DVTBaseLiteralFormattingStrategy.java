/*
 * Splits a literal chunk's text into a literal token followed, when present, by one token holding
 * its trailing whitespace, and reports null for both whitespace-insertion preference sets.
 */
package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Literal chunk content formatting strategy
 * */
public abstract class DVTBaseLiteralFormattingStrategy extends DVTBaseFormattingStrategy {

	public DVTBaseLiteralFormattingStrategy(DVTSourceViewerConfiguration sourceViewerConfiguration,
			CFPreferences formatPreferences) {
		super(sourceViewerConfiguration, formatPreferences, CFChunk.LITERAL_CHUNK);
	}

	@Override
	public int replaceTabsWithSpaces(CFChunk prevChunk, int nSpaces) {
		// Adds the previous chunk's full length to the running offset without changing any
		// character of this chunk.
		return nSpaces + prevChunk.getLength();
	}

	@Override
	protected List<CFToken> createTokens(CFModel module, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();
		CFLineInfo line = chunk.getEnclosingLineInfo();
		// Without an enclosing line no tokens are produced.
		if (line == null) {
			return result;
		}

		DVTStringBuilder trailingWS = new DVTStringBuilder();
		String str = chunk.getValue();

		// Take out any trailing WS
		int wsIndex;
		// Scans backward; wsIndex stops on the last non-whitespace character, or at -1 for an
		// all-whitespace value, e.g. "ab  " gives wsIndex 1.
		for (wsIndex = str.length() - 1; wsIndex >= 0; wsIndex--) {
			char c = str.charAt(wsIndex);
			if (!Character.isWhitespace(c))
				break;
			// Prepending keeps the whitespace in its original order.
			trailingWS.prepend(c);
		}

		// An all-whitespace value yields an empty literal token.
		CFToken literalToken = new CFToken(chunk, CFToken.LITERAL_TOKEN,
				chunk.getValue().substring(0, str.length() - trailingWS.length()), 0,
				(chunk.isFirstOnLine() || line.areAllPrevChunksWS(chunk)));
		result.add(literalToken);

		if (trailingWS.length() != 0) {
			// The whitespace starts just after the content, e.g. offset 2 for "ab  ".
			CFToken token = new CFToken(chunk, CFToken.WHITESPACE_TOKEN, trailingWS.toString(), wsIndex + 1, false);
			result.add(token);
		}

		return result;
	}

	@Override
	public Set<String> getAddWSBeforePref() {
		return null;
	}

	@Override
	public Set<String> getAddWSAfterPref() {
		return null;
	}

}
