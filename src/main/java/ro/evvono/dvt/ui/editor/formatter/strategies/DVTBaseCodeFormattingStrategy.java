package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFChunkTokenizer;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Base abstract formatting strategy for handling code
 *
 */
public abstract class DVTBaseCodeFormattingStrategy extends DVTBaseFormattingStrategy {
	
	private static final Pattern NON_ASCII_CHARS_PATTERN = Pattern.compile("[^\\p{ASCII}]");

	/**
	 * Constructor
	 */
	protected DVTBaseCodeFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
		super(configuration, formatPreferences, CFChunk.CODE_CHUNK);
	}
	
	/**
	 * Override the superclass to refresh preferences
	 */
	@Override
	public void formatterStarts(String indentation) {
		super.formatterStarts(indentation);
		// Preferences are re-read on every formatting run, after the superclass start, so edits
		// made in the preference pages apply to the next run.
		refreshFormattingPreferences();
	}
	
	/**
	 * Refresh preferences considered for formatting
	 */
	protected void refreshFormattingPreferences() {
		// Refresh settings for code reformatting
		fFormatPreferences.refreshAddWSBefore(); 
		fFormatPreferences.refreshAddWSAfter();
		fFormatPreferences.refreshIgnoreLinesPref();
		fFormatPreferences.refreshNoIndentKeywordsPref();
		fFormatPreferences.refreshVAlignTokensPref();
	}
	
	/**
	 * Tells whether the line starting with the given chunk value should be ignored by the formatter
	 */
	@Override
	public boolean ignoreLine(String firstChunkOnLineValue) {
		// Leading whitespace is trimmed, so a prefix matches however deeply the line is indented.
		final String trimmedValue =  firstChunkOnLineValue.trim();
		final Set<String> ignoreLinesStartingWithPref = fFormatPreferences.getIgnoreLinesStartingWithPref();
		if (ignoreLinesStartingWithPref == null) {
			return false;
		}
		// The first non-null prefix that matches wins; a null or empty preference set ignores no
		// line.
		for (String prefix : ignoreLinesStartingWithPref) {
			if (prefix == null) {
				continue;
			}
			if (trimmedValue.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public List<String> getVAlignTokensPref() {
		return fFormatPreferences.getVerticalAlignTokensPref();
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public boolean isValidVAlignWithoutBoundary(String vTokenString) {
		// Only one-character tokens are looked up, so a token such as "};" is never accepted
		// without a boundary.
		if (vTokenString == null || vTokenString.length() != 1) {
			return false;
		}
		return DVTBaseFormattingKeywordsSet.INSTANCE.WITHOUT_BOUNDARY_ALIGN_CHARS.contains(vTokenString.charAt(0));
	}

	/**
	 * See {@link DVTBaseFormattingStrategy} 
	 */
	@Override
	public boolean isValidVAlignBoundaryChar(String vTokenString, char ch, boolean before) {
		// Whitespace and identifier characters always count as a boundary, whatever set a subclass
		// returns from getBoundaryVAlignChars.
		if (Character.isWhitespace(ch)) {
			return true;
		}
		if (Character.isJavaIdentifierPart(ch)) {
			return true;
		}
		final Set<Character> boundaryVAlignChars = getBoundaryVAlignChars();
		if (boundaryVAlignChars == null) {
			return false;
		}
		if (boundaryVAlignChars.contains(ch)) {
			return true;
		}
		return false;
	}
	
	/**
	 * See {@link DVTBaseFormattingStrategy} isValidVAlignBoundaryChar
	 */
	protected Set<Character> getBoundaryVAlignChars() {
		return DVTBaseFormattingKeywordsSet.INSTANCE.BOUNDARY_ALIGN_CHARS;
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public Set<String> getAddWSBeforePref() {
		return fFormatPreferences.getAddWSBeforePref();
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public Set<String> getAddWSAfterPref() {
		return fFormatPreferences.getAddWSAfterPref();
	}

	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	public boolean isValidVAlignContext(char prevChar, String vTokenString) {
		// A "{" right after "$" opens a ${var_name} reference, so it is not aligned with real
		// braces.
		if ('$' == prevChar && vTokenString.startsWith("{")) {		// variable declaration: ${var_name}
			return false;
		}
		return true;
	}

	/**
	 * See {@link DVTBaseFormattingStrategy} - remove non-ascii characters
	 */
	@Override
	public String filterInitialPartitionContent(String text) {
		// Every non-ASCII character is dropped before formatting, which also shortens the text, so
		// offsets shift for each removed character.
		return DVTStringUtil.replaceAll(NON_ASCII_CHARS_PATTERN, text, "");
	}
	
	/**
	 * See {@link DVTBaseFormattingStrategy}
	 */
	@Override
	protected List<CFToken> createTokens(CFModel model, CFChunk chunk) {
		final CFChunkTokenizer chunkTokenizer = new CFChunkTokenizer(this, chunk);
		String chunkValue = chunk.getValue();
		// With a case-insensitive model the chunk is lowercased before tokenizing, so token
		// values, and the preference sets compared with them, are seen in lowercase.
		if (model.ignoreCase()) {
			chunkValue = chunkValue.toLowerCase();
		}
		return chunkTokenizer.getTokens(chunkValue);
	}
	
	/**
	 * See {@link DVTBaseFormattingStrategy} - determine whether the character is a single-char token
	 */
	@Override
	public boolean isSingleChar(char c, char prevChar, char nextChar) {
		boolean previous;
		// Brackets, braces, ";" and "," always form a token of their own; prevChar and nextChar
		// are not consulted here.
		if(c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}'  ||
	    	c == ';' || c == ',') {
	    previous = true;
		} else {
	    previous = false;
		}
		return previous;
	}
	
	/**
	 * See {@link DVTBaseFormattingStrategy} - determine whether a whitespace should be added after this token
	 */
	@Override
	public boolean isAddWhitespaceAfterToken(CFToken token) {
		if (token == null) {
			return false;
		}
		final String tokenValue = token.getValue();
		final Set<String> addWSAfterPref = fFormatPreferences.getAddWSAfterPref();
		if (addWSAfterPref == null) {
			return false;
		}
		// Whitespace is added only when the token is listed in the preference and
		// allowWhitespaceAfterToken also permits it.
		if (addWSAfterPref.contains(tokenValue) && allowWhitespaceAfterToken(token)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tells whether the given token value is a closing token
	 * @param tokenValue - currently processed token value
	 * @return <code>true</code> if the token is a closing token, <code>false</code> otherwise
	 */
	protected abstract boolean isClosingToken(final String tokenValue);
}
