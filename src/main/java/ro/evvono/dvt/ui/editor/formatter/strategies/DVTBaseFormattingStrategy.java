package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Base class for formatting strategies of a single chunk type. The keyword getters return null by
 * default and subclasses supply the sets; the instance keeps per-pass state in its empty-line
 * counter.
 */
public abstract class DVTBaseFormattingStrategy extends ContextBasedFormattingStrategy implements IDVTFormattingStrategy {

	/**
	 * The type of chunk handled by this formatting strategy.
	 */
	protected final int fChunkType;

	/**
	 * The source viewer configuration that was used to create the documents
	 * that will be formatted with the current formatting strategy
	 */
	protected DVTSourceViewerConfiguration fSourceViewerConfiguration;
	/**
	 * The {@link CFPreferences} to be used
	 */
	protected CFPreferences fFormatPreferences;

	/**
	 * Counter of the consecutive empty lines found so far, used by
	 * {@link #compactConsecutiveEmptyLines(CFChunk, CFModel, boolean)}.
	 */
	private int nofConsecutiveEmptyLines;

	/////////////// KEYWORD TYPE ///////////////
	/**
	 * The keyword is not of the standard cases defined below.
	 */
	public static final int NONE_KEYWORD = 0;
	/**
	 * The keyword starts a block of code e.g.: begin, if, class, fork, command,
	 * pragma, etc.
	 */
	public static final int OPEN_KEYWORD = 1;
	/**
	 * The keyword closes a block of code e.g.: end, endcase, }, etc.
	 */
	public static final int CLOSE_KEYWORD = 2;
	/**
	 * The keyword does not modify the indentation scheme in any way.
	 */
	public static final int SIMPLE_KEYWORD = 3;
	/**
	 * The begin keyword
	 */
	public static final int BEGIN_KEYWORD = 4;
	/**
	 * The keyword has a special behavior.
	 */
	public static final int SPECIAL_KEYWORD = 5;

	/**
	 * Assignment operator
	 */
	public static final int OPERATOR = 6;

	protected Set<String> CLOSE_KEYWORDS;
	protected Set<String> SPECIAL_KEYWORDS;
	protected Set<String> SIMPLE_KEYWORDS;
	
	protected String BEGIN_KEYWORD_VALUE;
	/**
	 * Assignment operators
	 */
	protected Set<String> ASSIGNMENT_OPERATORS ;
	
	protected Set<String> RELATIONAL_OPERATORS;
	protected Set<String> EQUALITY_OPERATORS;

	/////////////// PREPROCESSOR KEYWORD TYPE ///////////////
	/**
	 * Not a preprocessor keyword
	 */
	public static final int NONE_PREPROC_KEYWORD = 0;
	/**
	 * An open kind of preprocessor keyword e.g. {@code `ifdef}, {@code `ifndef}
	 */
	public static final int OPEN_PREPROC_KEYWORD = 1;
	/**
	 * A close kind of preprocessor keyword e.g. {@code `endif}
	 */
	public static final int CLOSE_PREPROC_KEYWORD = 2;
	/**
	 * A middle kind of preprocessor keyword e.g. {@code `else}, {@code `elsif}
	 */
	public static final int MIDDLE_PREPROC_KEYWORD = 3;
	/**
	 * A simple kind of preprocessor keyword e.g. {@code `define}, {@code
	 * `include}
	 */
	public static final int SIMPLE_PREPROC_KEYWORD = 4;
	/**
	 * A complex kind of preprocessor keyword e.g. {@code `ifdef -> `endif}
	 */
	public static final int COMPLEX_PREPROC_KEYWORD = 5;

	protected Set<String> OPEN_PREPROCS;
	protected Set<String> MIDDLE_PREPROCS;
	protected Set<String> CLOSE_PREPROCS;
	protected Set<String> SIMPLE_PREPROCS;
	protected Set<String> COMPLEX_PREPROCS;

	/**
	 * Tab width to be used when generating indentation. This is updated to
	 * reflect the current value in the Preferences Page in
	 * {@link #formatterStarts(String)}
	 */
	protected int fTabWidth;

	/**
	 * The enabled vertical alignment regular expression definitions
	 */
	protected List<CFVRegExBaseDefinition> fEnabledVRegExPref;

	/**
	 * Creates a new instance of the {@code DVTBaseFormattingStrategy} class.
	 * Subclass constructors should call {@code super(configuration,
	 * formatPreferences, chunkType)} first for initialization.
	 * 
	 * @param configuration
	 *            the source viewer configuration that was used to create the
	 *            documents which will be formatted with the current formatting
	 *            strategy
	 * @param formatPreferences
	 *            the formatter preferences to be used
	 * @param chunkType
	 *            the type of chunk handled by this formatting strategy
	 */
	protected DVTBaseFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences formatPreferences,
			int chunkType) {
		super();
		this.fSourceViewerConfiguration = configuration;
		this.fFormatPreferences = formatPreferences;
		this.fChunkType = chunkType;
		this.CLOSE_KEYWORDS = new HashSet<>();
		this.SPECIAL_KEYWORDS = new HashSet<>();
		this.SIMPLE_KEYWORDS = new HashSet<>();
		this.ASSIGNMENT_OPERATORS = new HashSet<>();
		this.RELATIONAL_OPERATORS = new HashSet<>();
		this.EQUALITY_OPERATORS = new HashSet<>();
		this.OPEN_PREPROCS = new HashSet<>();
		this.MIDDLE_PREPROCS = new HashSet<>();
		this.CLOSE_PREPROCS = new HashSet<>();
		this.SIMPLE_PREPROCS = new HashSet<>();
		this.COMPLEX_PREPROCS = new HashSet<>();
		this.fEnabledVRegExPref = new ArrayList<>();

		nofConsecutiveEmptyLines = 0;
	}

	////////////////////////////////////////////////////////////
	//////////////////////// Utilities /////////////////////////
	////////////////////////////////////////////////////////////

	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		return fSourceViewerConfiguration;
	}

	@Override
	public CFPreferences getFormatPreferences() {
		return fFormatPreferences;
	}

	////////////////////////////////////////////////////////////
	/////////////////// liveFormatter methods //////////////////
	////////////////////////////////////////////////////////////

	@Override
	public void formatterStarts(final String initialIndentation) {
		// The tab width has to be read before any replaceTabsWithSpaces or getSpaceOrTabsString
		// call, since both divide by it.
		super.formatterStarts(initialIndentation);

		// set this class' tab width field to the one updated in the Preferences
		// Page
		fTabWidth = fFormatPreferences.getTabWidth();

		// update the tab-related objects of the SourceViewerConfiguration to
		// show tabs (if any exist) with the currently set width
		fSourceViewerConfiguration.refreshTabWidth(fTabWidth);
		
		//update the space-insertion when indenting strategy depending on what is set in preferences
		fSourceViewerConfiguration.refreshInsertSpaces(fFormatPreferences.isUseSpacesForTabsEnabled());

		// create the collection of the enabled vertical regexps in Preferences
		// page
		refreshVRegExPref();
	}

	@Override
	public void formatterStops() {
		super.formatterStops();
	}

	@Override
	public void dispose() {
		// signal garbage collector that this object is no longer useful
		this.fSourceViewerConfiguration = null;
		this.fFormatPreferences = null;
	}

	////////////////////////////////////////////////////////////
	//////////////////// lexical analysis //////////////////////
	////////////////////////////////////////////////////////////

	public String filterInitialPartitionContent(final String content) {
		// no changes to the content
		return content;
	}

	public boolean ignoreLine(final String lineValue) {
		// do not ignore any line by default
		return false;
	}

	public List<String> getVAlignTokensPref() {
		return null;
	}

	public boolean isValidVAlignWithoutBoundary(String tokenStr) {
		return false;
	}

	public boolean isValidVAlignBoundaryChar(String tokenStr, char ch, boolean isPrev) {
		return false;
	}

	public boolean isValidVAlignContext(char firstNWSCharInVCGrp, String tokenStr) {
		return false;
	}

	private void refreshVRegExPref() {
		this.fEnabledVRegExPref.clear();
		// The list is rebuilt on every formatting start so that preference changes take effect;
		// null and disabled definitions are skipped.
		List<CFVRegExBaseDefinition> allDefs = fFormatPreferences.getVRegExPref();
		for (CFVRegExBaseDefinition def : allDefs)
			if (def != null && def.isEnabled())
				fEnabledVRegExPref.add(def);
	}

	public List<CFVRegExBaseDefinition> getEnabledVRegExPref() {
		return this.fEnabledVRegExPref;
	}

	public int getChunkType() {
		return this.fChunkType;
	}

	/**
	 * The order of checks decides the result when a word is in several sets: begin wins over open,
	 * open over close, and so on, with the assignment operator checked last.
	 */
	public int getKeywordType(final String keyword) {
		if (isBeginKeyword(keyword)) {
			return BEGIN_KEYWORD;
		}
		else if (isOpenKeyword(keyword)) {
			return OPEN_KEYWORD;
		}
		else if (isCloseKeyword(keyword)) {
			return CLOSE_KEYWORD;
		}
		else if (isSimpleKeyword(keyword)) {
			return SIMPLE_KEYWORD;
		}
		else if (isSpecialKeyword(keyword)) {
			return SPECIAL_KEYWORD;
		}
		else if(isAssignmentOperatorKeyword(keyword))
		{
			return OPERATOR;
		}
		
		return NONE_KEYWORD;
	}

	public Set<String> getOpenCodeBlockKeywords() {
		return null;
	}

	public Set<String> getOpenKeywords() {
		return null;
	}

	protected boolean isOpenKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getOpenKeywords());
	}

	public Set<String> getCloseCodeBlockKeywords() {
		return null;
	}

	public Set<String> getCloseKeywords() {
		return null;
	}
	
	/**
	 * Equality operator keywords
	 */
	public Set<String> getEqualityOperatorKeywords() {
		return null;
	}

	public boolean isEqualityOperatorKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getEqualityOperatorKeywords());
	}
	
	public Set<String> getRelationalOperatorKeywords() {
		return null;
	}

	public boolean isRelationalOperatorKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getRelationalOperatorKeywords());
	}
	
	/**
	 * Assignment operator keywords
	 */
	public Set<String> getAssignmentOperatorKeywords() {
		return null;
	}

	public boolean isAssignmentOperatorKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getAssignmentOperatorKeywords());
	}

	// Close keywords

	public boolean isCloseKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getCloseKeywords());
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getSimpleKeywords() {
		return null;
	}

	/* is simple keyword */
	public boolean isSimpleKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getSimpleKeywords());
	}

	/* begin keyword */
	public String getBeginKeyword() {
		return null;
	}

	public boolean isBeginKeyword(final String keyword) {

		final String begKw = this.getBeginKeyword();

		if (begKw == null || keyword == null) {
			return false;
		}
		return begKw.equals(keyword);
	}

	/*
	 * special keywords
	 */
	public Set<String> getSpecialKeywords() {
		return null;
	}

	protected boolean isSpecialKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getSpecialKeywords());
	}

	////////////////////////////////////////////////////////////
	////////////// preprocessor keyword methods ////////////////
	////////////////////////////////////////////////////////////

	/* macros */
	public int getPreprocType(final String macro) {
		// The checks run in a fixed order, so a macro listed in several sets gets the first
		// matching type.
		if (isOpenPreproc(macro)) {
			return OPEN_PREPROC_KEYWORD;
		}
		if (isMiddlePreproc(macro)) {
			return MIDDLE_PREPROC_KEYWORD;
		}
		if (isClosePreproc(macro)) {
			return CLOSE_PREPROC_KEYWORD;
		}
		if (isSimplePreproc(macro)) {
			return SIMPLE_PREPROC_KEYWORD;
		}
		if (isComplexPreproc(macro)) {
			return COMPLEX_PREPROC_KEYWORD;
		}
		return NONE_PREPROC_KEYWORD;
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getOpenPreprocs() {
		return null;
	}

	/*
	 * is open preproc
	 */
	protected boolean isOpenPreproc(final String macro) {
		return isKeywordOf(macro, this.getOpenPreprocs());
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getMiddlePreprocs() {
		return null;
	}

	/*
	 * is middle preproc
	 */
	protected boolean isMiddlePreproc(final String macro) {
		return isKeywordOf(macro, this.getMiddlePreprocs());
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getClosePreprocs() {
		return null;
	}

	/*
	 * is close preproc
	 */
	protected boolean isClosePreproc(final String macro) {
		return isKeywordOf(macro, this.getClosePreprocs());
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getSimplePreprocs() {
		return null;
	}

	/*
	 * is simple preproc
	 */
	protected boolean isSimplePreproc(final String macro) {
		return isKeywordOf(macro, this.getSimplePreprocs());
	}

	/**
	 * returns null by default;
	 */
	public Set<String> getComplexPreprocs() {
		return null;
	}

	public Set<String> getAllPreprocs() {
		return null;
	}

	/*
	 * is complex preproc
	 */
	protected boolean isComplexPreproc(final String macro) {
		return isKeywordOf(macro, this.getComplexPreprocs());
	}

	public boolean isOpenCodeBlockKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getOpenCodeBlockKeywords());
	}

	public boolean isCloseCodeBlockKeyword(final String keyword) {
		return isKeywordOf(keyword, this.getCloseCodeBlockKeywords());
	}

	public boolean isImplicitSemiMacro(String keyword) {
		return false;
	}

	public boolean isImplicitSemiParamMacro(String keyword) {
		return false;
	}

	public boolean isNoIndentKeywordPref(String keyword) {

		final Set<String> noIndentKeywords = fFormatPreferences.getNoIndentKeywordsPref();
		// A null preference set means that no keyword is exempt from indentation.
		if (noIndentKeywords == null) {
			return false;
		}
		else if (noIndentKeywords.contains(keyword)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A null set, which is what every default getter returns, means nothing is a member, so
	 * subclasses only need to override the sets they use.
	 */
	private boolean isKeywordOf(final String keyword, final Set<String> set) {

		if (keyword == null || set == null) {
			return false;
		}
		else if (set.contains(keyword)) {
			return true;
		}
		else {
			return false;
		}
	}

	public Map<String[], String[]> getSkipIndentKeywordPairs() {
		return null;
	}

	/**
	 * A pair matches when the first keyword is in some entry's key array and the second is in that
	 * same entry's value array.
	 */
	public boolean isSkipIndent(String firstKeyword, String secondeKeyword) {
		if (firstKeyword == null || secondeKeyword == null) {
			return false;
		}

		Map<String[], String[]> skipIndentMap = getSkipIndentKeywordPairs();

		if (skipIndentMap == null) {
			return false;
		}

		for (Map.Entry<String[], String[]> pair : skipIndentMap.entrySet()) {
			String[] firstKeywordsArray = pair.getKey();

			for (String keyword : firstKeywordsArray) {
				// The null check on the array comes after the loop has already started iterating
				// it, so a null key array still fails at the loop; a null element in the first
				// array fails on equals.
				if (firstKeywordsArray != null && keyword.equals(firstKeyword)) {

					String[] secondKeywordsArray = pair.getValue();

					for (String sKeyword : secondKeywordsArray) {
						if (sKeyword != null && sKeyword.equals(secondeKeyword)) {
							return true;
						}
					} // [secondKeywordsArray]
				} // if
			} // [firstKeywordsArray]
		} // [skipIndentMap]
		return false;
	}

	public boolean isWordChar(final char ch, final char prevCh, final char nextCh, final StringBuilder fullText) {
		return Character.isJavaIdentifierPart(ch);
	}

	/**
	 * returns false by default;
	 */
	public boolean isSingleChar(final char ch, final char prevCh, final char nextCh) {
		return false;
	}

	@Override
	public void scanTokensInOrder(final ICFTokenScanner tokenScanner, final CFChunk chunk) {
		if (chunk == null) {
			return;
		}

		tokenScanner.startChunk(chunk);

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();

		if (lineInfo == null) {
			return;
		}

		List<CFToken> tokens = createTokens(tokenScanner.getModel(), chunk);

		if (tokens == null) {
			return;
		}

		// loop through the tokens in the chunk in the order that they
		// appear starting from the first one
		for (CFToken token : tokens) {
			if (token == null) {
				continue;
			}

			tokenScanner.startToken(token);

			// indexOf returns the first equal element, so if the same token object appears twice,
			// the neighbour lookups start from its first position.
			int currTokenIndex = tokens.indexOf(token);
			// The last token has no followers, so the scanner's neighbour references are cleared
			// instead of keeping values from the previous token.
			if (currTokenIndex + 1 < tokens.size()) {
				// update the helper attributes of the token scanner which
				// give it easy access to this token's neighbour tokens
				tokenScanner.setNextKeywordTokenInChunk(getNextKeywordTokenInChunk(tokens, currTokenIndex));
				tokenScanner
						.setFirstNWSTokenInChunkAfterCurrToken(getNWSTokenInChunkAfterCurrTokenAtIndex(tokens, currTokenIndex, 1));
				tokenScanner
						.setSecondNWSTokenInChunkAfterCurrToken(getNWSTokenInChunkAfterCurrTokenAtIndex(tokens, currTokenIndex, 2));
				tokenScanner
						.setThirdNWSTokenInChunkAfterCurrToken(getNWSTokenInChunkAfterCurrTokenAtIndex(tokens, currTokenIndex, 3));
			}
			else {
				tokenScanner.resetNWSTokens();
			}

			// perform the lexical analysis on the current token
			tokenScanner.analyzeToken(token);

			tokenScanner.endToken(token);
		}

		tokenScanner.endChunk(chunk);
	}

	/**
	 * Lookup and return the next keyword token in the same chunk or return null
	 * 
	 * @param tokens
	 *            the list of tokens in the chunk
	 * @param index
	 *            the index of the current token
	 * @return {@code CFToken} if the keyword token is existing else
	 *         <code> NULL </code>
	 */
	public CFToken getNextKeywordTokenInChunk(List<CFToken> tokens, final int index) {
		// Scanning starts after index, so the current token is never returned as its own next
		// keyword.
		for (int i = index + 1; i < tokens.size(); ++i) {
			CFToken crtToken = tokens.get(i);
			if (crtToken != null && this.getKeywordType(crtToken.getValue()) != NONE_KEYWORD) {
				return crtToken;
			}
		}
		return null;
	}

	/**
	 * Lookup and return the n-th next non white space token in the same chunk
	 * or return null
	 * 
	 * @param tokens
	 *            the list of tokens in the chunk
	 * @param currTokenIndex
	 *            the index of the current token
	 * @param nthNextNWSToken
	 *            1-for the first next non white space, 2-for the second next
	 *            non-white space token ...
	 * @return {@code CFToken} if the next non-white space token in the chunk
	 *         exist else <code> NULL </code>
	 */
	public CFToken getNWSTokenInChunkAfterCurrTokenAtIndex(final List<CFToken> tokens, final int currTokenIndex,
			final int nthNextNWSToken) {
		int currIndex = 0;
		for (int i = currTokenIndex + 1; i < tokens.size(); ++i) {

			final CFToken crtToken = tokens.get(i);
			if (crtToken != null && crtToken.getTokenType() != CFToken.WHITESPACE_TOKEN) {
				if (++currIndex == nthNextNWSToken) {
					return crtToken;
				}
			}
		}
		return null;
	}

	/**
	 * Create and return the list of tokens to be analyzed by
	 * {@link #scanTokensInOrder(ICFTokenScanner, CFChunk)}.
	 * 
	 * @param model
	 *            the scanning model object that can be used to search for the
	 *            specific text content
	 * @param chunk
	 *            the chunk for which the list of tokens is created
	 * @return the list of tokens to be analyzed
	 */
	protected abstract List<CFToken> createTokens(CFModel model, CFChunk chunk);

	////////////////////////////////////////////////////////////
	//////////////////////// formatting ////////////////////////
	////////////////////////////////////////////////////////////

	@Override
	public int replaceTabsWithSpaces(final CFChunk chunk, int startOffsetInLine) {
		if (chunk == null)
			return 0;

		// get chunk value
		String chunkValue = chunk.getValue();
		int chunkValueLength = chunkValue.length();

		for (int crtOffset = 0; crtOffset < chunkValueLength; ++crtOffset) {
			final char crtChar = chunkValue.charAt(crtOffset);

			if (crtChar == '\t') {
				// Tab stops are every fTabWidth columns, so a tab only advances to the next stop:
				// with width 4 and column 6, the tab becomes 4 - 6 % 4 = 2 spaces. fTabWidth must
				// be non-zero here, which holds only after formatterStarts has read it from the
				// preferences.
				int nofSpacesToInsert = fTabWidth - startOffsetInLine % fTabWidth;

				String replacementString = TextUtils.getIndentTab(true, nofSpacesToInsert);

				chunk.addAction(new CFAction(crtOffset, 1, replacementString, "replace tabs with spaces"));

				// The column is advanced by the inserted width rather than by one, so later tabs
				// on the same line line up against the expanded text.
				startOffsetInLine += nofSpacesToInsert;
			}
			else if (crtChar == '\r' || crtChar == '\n') {
				// A CR or LF restarts the column count, so each new line in a multi-line chunk
				// gets its tab stops measured from column 0.
				startOffsetInLine = 0;
			}
			else {
				++startOffsetInLine;
			}
		}
		// The returned column lets the caller continue the count in the next chunk on the same
		// line.
		return startOffsetInLine;
	}

	@Override
	public void trimEmptyLines(final CFChunk chunk) {

		if (chunk == null)
			return;

		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null)
			return;

		if (chunk.endsWithNL() == true) {
			final String chunksContent = lineInfo.getChunksContent().trim();

			//if the line's content is empty
			if (chunksContent.isEmpty()) {

				// Only the characters before the newline are deleted, so an empty line keeps its
				// line break and the line count does not change.
				int nofWSCharsToDelete = chunk.getNLOffset();
				if (nofWSCharsToDelete != 0) {

					chunk.addAction(new CFAction(0, nofWSCharsToDelete, "", "trim empty line"));
				}
			}
		}
	}

	@Override
	public void trimEndOfLineWhitespace(CFToken token) {

		if (token == null)
			return;

		if (token.getTokenType() != CFToken.WHITESPACE_TOKEN)
			return;

		final CFChunk chunk = token.getEnclosingChunk();

		if (chunk == null)
			return;

		// Leading whitespace on a line is indentation and is handled by the indentation steps, not
		// trimmed here.
		if (chunk.isFirstOnLine() == true && token.getStartOffsetInChunk() == 0)
			return;

		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null)
			return;

		// The token holds the newline offset, so it is the whitespace at the end of the line;
		// tokens that are not followed by a newline are left to compactWhitespace.
		if (lineInfo.getNLOffsetInLine() >= token.getStartOffsetInLine() && lineInfo.getNLOffsetInLine() <= token.getEndOffsetInLine()) {

			// The end of line whitespace is the whole token without the NL
			// characters

			int nofWSCharsToDelete = token.getValue().length() - chunk.getNLLength();
			if (nofWSCharsToDelete != 0) {

				chunk.addAction(new CFAction(token.getStartOffsetInChunk(), nofWSCharsToDelete, "",
						"trim end of line whitespace"));
			}
		}
	}

	@Override
	public void compactWhitespace(CFToken token) {

		if (token == null)
			return;

		if (token.getTokenType() != CFToken.WHITESPACE_TOKEN)
			return;

		final CFChunk chunk = token.getEnclosingChunk();

		if (chunk == null)
			return;

		// Leading indentation is skipped for the same reason as in trimEndOfLineWhitespace, so
		// only whitespace between tokens is compacted.
		if (chunk.isFirstOnLine() == true && token.getStartOffsetInChunk() == 0)
			return;

		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null)
			return;

		// Do nothing for end of line whitespace
		if (lineInfo.getNLOffsetInLine() >= token.getStartOffsetInLine() && lineInfo.getNLOffsetInLine() <= token.getEndOffsetInLine())
			return;

		final String tokenValue = token.getValue();

		// Keeps exactly one character of the run, so a run of three spaces becomes one space; a
		// one-character token produces no action.
		int nofCharsToDelete = tokenValue.length() - 1;
		if (nofCharsToDelete != 0) {

			chunk.addAction(new CFAction(token.getStartOffsetInChunk(), nofCharsToDelete, "",
					"compact whitespace"));
		}
	}

	@Override
	public void compactConsecutiveEmptyLines(final CFChunk chunk, final CFModel model, boolean lastEmptyLines) {

		if (chunk == null)
			return;

		if (chunk.getType() == CFChunk.ML_COMMENT_CHUNK)
			return;

		if (lastEmptyLines == true) {

			// This branch handles the empty lines at the end of the document all at once and
			// ignores the chunk it was given.
			CFLineInfo lastLineInfo = model.getLastLineInfo();
			if (lastLineInfo == null)
				return;

			int lastLineNo = lastLineInfo.getLineNo();

			CFLineInfo lastNWLineInfo = model.getLastNonWhitespaceLine();
			if (lastNWLineInfo == null)
				return;

			int lastNWLineNo = lastNWLineInfo.getLineNo();

			// Compute the number of the last empty lines

			int nofEmptyLines = (lastLineNo - lastNWLineNo);

			CFChunk lastChunk = lastLineInfo.getLastChunk();
			if (lastChunk == null)
				return;

			// check if there is a NL on the last line
			if (lastChunk.endsWithNL()) {
				nofEmptyLines++;
			}

			int maxNofConsecutiveEmptyLines = fFormatPreferences.getMaximumNofConsecutiveEmptyLines();

			// Zero or a negative value leaves the loop without running, so nothing is deleted when
			// the trailing empty lines fit within the limit.
			int nofExceedingLines = nofEmptyLines - maxNofConsecutiveEmptyLines;

			for (int i = 0; i < nofExceedingLines; ++i) {

				// Deletion starts at the last text line and moves forward, one newline per excess
				// line, which joins the following empty lines onto it.
				CFLineInfo crtLineToDelete = model.getLineInfo(lastNWLineNo + i);
				if (crtLineToDelete == null)
					continue;

				CFChunk crtChunkToDelete = crtLineToDelete.getLastChunk();
				if (crtChunkToDelete == null)
					continue;

				// delete the last char of the current line, which is the NL char
				crtChunkToDelete.addAction(new CFAction(crtChunkToDelete.getLength() - 1, 1, "",
						"compact consecutive empty lines"));

				// remove the leading white space characters from the next line
				removeLeadingWSFromNextLine(crtLineToDelete.getLineNo() + 1, model);
			}
			return;
		}

		final CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null)
			return;

		final String chunksContent = lineInfo.getChunksContent().trim();

		// check if the whole line is empty
		if (chunksContent.isEmpty()) {
			//increment the number of found empty lines so far
			nofConsecutiveEmptyLines++;

			int maxNofConsecutiveEmptyLines = fFormatPreferences.getMaximumNofConsecutiveEmptyLines();

			//if more consecutive empty lines have been found than allowed by preferences...
			if (nofConsecutiveEmptyLines > maxNofConsecutiveEmptyLines) {
				//... decrement the counter, as we will remove this line, and...
				nofConsecutiveEmptyLines--;

				//... remove the empty line!
				chunk.addAction(new CFAction(0, chunk.getLength(), "", "compact consecutive empty lines"));
			}
		}
		else {
			//the line is not empty, so reset the counter for consecutive empty lines
			resetNofConsecutiveEmptyLines();
		}
	}

	/**
	 * Removes the leading whitespace characters of the line with the given
	 * number in the model.
	 * 
	 * @param nextLineNo
	 *            the number of the line for which the leading whitespace
	 *            characters will be removed
	 * @param model
	 *            the scanning model of the document containing the line in
	 *            question
	 */
	private void removeLeadingWSFromNextLine(int nextLineNo, CFModel model) {
		CFLineInfo nextLineInfo = model.getLineInfo(nextLineNo);

		if (nextLineInfo == null)
			return;

		final CFChunk nextLineChunk = nextLineInfo.getLastChunk();

		if (nextLineChunk == null)
			return;

		final int lineStartWSLength = nextLineInfo.getLineStartWSLength();

		if (lineStartWSLength == 0)
			return;

		nextLineChunk.addAction(
				new CFAction(0, lineStartWSLength, "", "compact consecutive empty lines"));
	}

	/**
	 * Resets the counter for the number of consecutive empty lines encountered
	 * after the last non-empty line.
	 */
	public void resetNofConsecutiveEmptyLines() {
		nofConsecutiveEmptyLines = 0;
	}

	public boolean allowWhitespaceBeforeToken(final CFToken tokenToCheck) {
		return false;
	}

	public boolean allowWhitespaceAfterToken(final CFToken tokenToCheck) {
		return false;
	}

	@Override
	public void addWhitespaceBefore(final CFToken tokenToCheck) {
	}

	public boolean isAddWhitespaceAfterToken(final CFToken tokenToCheck) {
		return false;
	}

	@Override
	public void addWhitespaceAfter(final CFToken tokenToCheck) {
	}

	@Override
	public void fixWhitespaceAfterCodeMarkerInExpansion(CFToken tokenToCheck) {}
	
	@Override
	public void indentStandaloneComments(CFModel scm, CFChunk chunk) {
	}
	
	@Override
	public void indentUsingTabs(CFModel model, CFToken token) {

		if (token == null)
			return;

		// Only the first non-whitespace token on a line triggers the re-indent, so each line is
		// rewritten at most once.
		if (!token.isFirstNWSTokenOnLine())
			return;

		// Get the First token on a line and extract the line information
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null)
			return;

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null)
			return;

		CFChunk indentableChunk = lineInfo.getIndentableChunk();
		if (indentableChunk == null)
			return;

		int nofWSChars = lineInfo.getLineStartWSLength();

		if (nofWSChars != 0) {

			// The existing indent width is re-encoded, so the visible column stays the same while
			// spaces and tabs are mixed according to the preferences.
			indentableChunk.addAction(new CFAction(0, nofWSChars, getSpaceOrTabsString(nofWSChars), "indent using tabs"));
		}
	}

	@Override
	public void capitalize(final CFModel model, final CFToken token) {
	}

	/**
	 * Returns a white space string that combines {@code WS} and {@code TAB}
	 * characters and whose width, with tabs of {@code fTabWidth} columns,
	 * equals {@code length}.
	 * 
	 * @param length
	 *            the width of the returned white space string
	 * @return the string of tabs and/or spaces characters
	 */
	public String getSpaceOrTabsString(final int length) {
		final CFPreferences formatPref = this.getFormatPreferences();

		StringBuilder strBld = new StringBuilder();

		// retrieve the indent tab values
		final char WS = ' ';
		final char TAB = '\t';

		if (CFUtils.getInstance().shouldUseTabs(fSourceViewerConfiguration, formatPref)) {

			// compute the number of tabs and spaces
			final int nofTabs = length / fTabWidth;
			final int nofSpaces = length % fTabWidth;

			for (int i = 0; i < nofTabs; ++i) {
				strBld.append(TAB);
			}

			for (int i = 0; i < nofSpaces; ++i) {
				strBld.append(WS);
			}
		}
		else {
			for (int i = 0; i < length; ++i) {
				strBld.append(WS);
			}
		}

		return strBld.toString();

	}

	public boolean isCodeMarkerInExpansion(final String val) {
		return false;
	}
	
	public abstract Set<String> getAddWSBeforePref();

	public abstract Set<String> getAddWSAfterPref();
}
