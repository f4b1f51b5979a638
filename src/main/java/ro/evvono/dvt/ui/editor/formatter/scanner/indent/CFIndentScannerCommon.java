package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import java.util.ArrayList;
import java.util.List;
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
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Common base class for the indent scanners.
 */
public abstract class CFIndentScannerCommon extends CFScopeScanner {

	/**	Current tab width */
	protected int 						fTabWidth;
	/**	Line delimiter */
	private String 						fLineDelimiter;
	/**	Wrap threshold */
	protected int 						fWrapThreshold;
	/**	Line indent */
	protected int 						fLineIndent;
	/**	By default strict indent is not used */
	protected int						fStrictIndent = -1;
	/**	Previous token line indent */
	private int 						fPreTokenIndent;
	/**	If first on line adjustment */
	private int 						fIfFirstOnLineIndentLevelAdjustment;

	// parameter prefs section
	/** True, when inside the parameters list */
	private boolean						fInsideParams;
	/** True, when in parameters list: the first token of the list is touched */
	private boolean						fInsideParamsOpen;
	/** True, when in parameters list: the last token */
	private boolean						fInsideParamsClose;

	/**	True, when the open or close paren of the parameter list was merged with the previous line */
	private boolean 					fParamsParenMerged;
	/**	Is this an empty list of parameter */
	private boolean						fEmptyParemList;

	/** Countdown of non-whitespace tokens until a line break is forced before a parameter.
	 * It is set when a parameter list opens or a separator is found and is
	 * reset to -1 once the line break was handled.
	 */ 
	private int							fForceLineBreakByParam = -1;
	/**	Number of params */
	private int							nofParams;
	/**	Until first token in new parameter */
	private int							untilFirstTokenInParam;
	/**	Already on a valid new line */
	private boolean						alreadyOnAValidNL;

	/**	List of tokens */
	private ArrayList<CFToken> 			paramList;

	/**	Indentable impl */
	protected ICFIndentScannerImpl 		fICFIndentScannerImpl;


	/**
	 * Constructor for the class.
	 * @param strategy the formatter model
	 * @param indentScannerImpl language specific indent scanner implementation
	 */
	protected CFIndentScannerCommon(CFModel strategy, ICFIndentScannerImpl indentScannerImpl) {
		super(strategy, indentScannerImpl);

		fLineIndent = strategy.getFirstLineIndent();
		fStrictIndent = -1;

		fInsideParams = false;
		fInsideParamsOpen = false;
		fInsideParamsClose = false;

		fForceLineBreakByParam = -1;
		fICFIndentScannerImpl = indentScannerImpl;
	}

	@Override
	public void startPartition(DVTBaseFormattingStrategy strategy)
	{

		super.startPartition(strategy);

		DVTSourceViewerConfiguration sourceViewerConfiguration = fStrategy.getSourceViewerConfiguration();
		fTabWidth = getTabWidth(sourceViewerConfiguration);
		fLineDelimiter = sourceViewerConfiguration.getLineDelimiter();
		fWrapThreshold = fFormatPreferences.getLineWrapThreshold(sourceViewerConfiguration.isPreview());
	}

	@Override
	public void startToken(CFToken token)
	{
		super.startToken(token);
		// The indent the next line would get is captured before this token changes the levels, so
		// a line break before the token uses the indent in effect when the token started.
		fPreTokenIndent = getNextLineIndent();
		// The adjustment counts only the decrements seen while this token is processed, so it
		// starts at zero for every token.
		fIfFirstOnLineIndentLevelAdjustment = 0;
	}

	/**
	 * @param isFirstOnLine Is first token on line
	 */
	@Override
	public void decrCurrLineIndentLevel(boolean isFirstOnLine)
	{

		super.decrCurrLineIndentLevel(isFirstOnLine);

		// A token that starts its line already gets the lower level through the current line
		// indent; only a token in mid-line needs the break indent lowered through the adjustment.
		if (!isFirstOnLine) {
			fIfFirstOnLineIndentLevelAdjustment--;
		}
	}

	/**
	 * Return current line indentation
	 * @return current line indentation
	 */
	public int getCurrLineIndent()
	{
		// A strict indent set by setStrictIndent overrides the level-based indent until
		// updateOnEndOfLine resets it to -1; -1 is the "not set" marker, so a strict indent of -1
		// cannot be requested.
		if (fStrictIndent != -1) {
			return fStrictIndent;
		}
		// The indent is the base line indent plus one tab width per level, clamped at zero.
		// Example: fLineIndent 4, level 2, tab width 4 gives 12; level -3 would give -8 and is
		// clamped to 0.
		return Math.max(fLineIndent + fCurrLineIndentLevel * fTabWidth, 0);
	}

	/**
	 * Return the next line indentation
	 * @return next line indentation
	 */
	private int getNextLineIndent()
	{
		return Math.max(fLineIndent + fNextLineIndentLevel * fTabWidth, 0);
	}

	/**
	 * Set next line indentation level
	 * @param nextLineIndent the next line indentation level
	 */
	public void setNextLineIndentLevel(int nextLineIndent)
	{
		fNextLineIndentLevel = nextLineIndent;
	}

	/**
	 * Return line break indentation
	 * @return line break indentation
	 */
	private int getLineBreakIndent()
	{
		// The break indent is the pre-token indent moved by one tab width per adjustment step.
		// Example: pre-token indent 8, one decrement in mid-line, tab width 4 gives 4.
		return fPreTokenIndent + fIfFirstOnLineIndentLevelAdjustment * fTabWidth;
	}

	public void setStrictIndent(int strictIndent)
	{
		fStrictIndent = strictIndent;
	}

	public void setLineIndent(int lineIndent)
	{
		fLineIndent = lineIndent;
	}

	public int getLineIndent()
	{
		return fLineIndent;
	}


	@Override
	protected void updateOnEndOfLine(int lineNo)
	{

		int currLineIndent = getCurrLineIndent();
		int nextLineIndent = getNextLineIndent();

		CFLineInfo lineInfo = fModel.getLineInfo(lineNo);
		if (lineInfo != null) {
			// The finished line gets the current indent, and the following line is seeded with the
			// next indent before it is scanned.
			lineInfo.setIndent(currLineIndent);
		}

		// The next line's base indent becomes the computed next indent, so the indent levels are
		// measured from this new base from here on.
		fLineIndent = nextLineIndent;

		CFLineInfo nextLineInfo = fModel.getLineInfo(lineNo + 1);
		if (nextLineInfo != null) {
			nextLineInfo.setIndent(nextLineIndent);
		}

        // A strict indent applies to one line only.
        fStrictIndent = -1;
        // The super call runs last so the base class works with the indents already written for
        // this line and the next.
        super.updateOnEndOfLine(lineNo);
	}

	/**
	 * Hook on parenthesis open.
	 * @param token Activation token
	 */
	@Override
	public void hookOnParenOpen4ParameterPrefs(CFToken token)
	{

		// Only the outermost parameter list is tracked; nested lists are left to the normal
		// indentation.
		if (fInsideParams) {
			return;
		}
		if (!fICFIndentScannerImpl.allowParamPrefs()) {
			return;
		}
		// This is reached only when this paren is the only open one, so a paren nested inside an
		// expression does not start parameter handling.
		if (fModel.getNofOpenParens() != 1) {
			return;
		}

		fInsideParams = true;
		fInsideParamsOpen = true;

		// The list counts as empty until a non-whitespace token reaches the forced-break point in
		// indent().
		fEmptyParemList = true;

		// The language implementation may pick another token to place the line break before.
		token = fICFIndentScannerImpl.getTokenForLineBreakBeforeParenOpen(token);

		// morePerLineIfLessThanParams
		if (fFormatPreferences.isMorePerLineIfLessThan()) {
			nofParams = 0;
			// The collected tokens are processed later by handleMorePerLineIfLessThan, once the
			// parameter count is known.
			paramList = new ArrayList<CFToken>(0);
		}

		if (fFormatPreferences.isParamsPrefNewLineOpenParenNextLine()) {

			if (!token.isFirstNWSTokenOnLine()) {
				// Create a LB before this token
				createActionsForLineBreakBeforeToken(token, -1, "wrap param (");
			}

			// The countdown of 2 is spent by the "(" token itself and then by the first parameter
			// token, so the break falls before the first parameter and not before the paren.
			fForceLineBreakByParam = 2;
			untilFirstTokenInParam = 2;

			return;
		}

		if (fFormatPreferences.isParamsPrefNewLineOpenParenSameLine()) {

			if (token.isFirstNWSTokenOnLine()) {

				int lineNo = token.getLineNo();
				// On line 1 there is no earlier line to merge into, and the countdown is left
				// unset.
				if (lineNo == 1) {
					return;
				}

				if (tryLineMerge(token, lineNo, true, "param new line open paren same line")) {
					fParamsParenMerged = true;
				}
			}

			fForceLineBreakByParam = 2;
            untilFirstTokenInParam = 2;

			return;
		}

	}// ~ hookOnParenOpen4ParameterPrefs

	@Override
	protected void handleMorePerLineIfLessThan()
	{

		// morePerLineIfLessThanParams
		if (fFormatPreferences.isMorePerLineIfLessThan() == false) {
			return;
		}

		// The list is created only when a parameter list opens with this preference enabled;
		// without one there is nothing to do.
		if (paramList == null) {
			return;
		}

		int morePerLineIfLessThanThreshold = fFormatPreferences.getMorePerLineIfLessThanThreshold();

		for (CFToken token : paramList) {

			if (token == null) {
				continue;
			}

			CFChunk chunk = token.getEnclosingChunk();
			if (chunk == null) {
				continue;
			}

			CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
			if (lineInfo == null) {
				continue;
			}

			// Use the indent stored when the token was first seen, because the current indent may
			// already belong to a later line.
			Object lineIndentObj = token.getMeta("lineIndent");
			int lineIndent;
			if (lineIndentObj == null) {
				lineIndent = getCurrLineIndent();
			}
			else {
				lineIndent = (Integer) lineIndentObj;			
			}

			// true, when nofParams < morePerLineIfLessThanThreshold
			if (nofParams < morePerLineIfLessThanThreshold) {

				if (tryMorePerLine(token, chunk, lineInfo)) {
					continue;
				}

				if (tryLineWrap(token)) {
					continue;
				}

				// If tokens implicated are "first WS" in the line then do the indent
				indentFirstNWSToken(token, lineInfo, lineIndent);

			}

			// true, when nofParams >= morePerLineIfLessThanThreshold
			if (nofParams >= morePerLineIfLessThanThreshold) {

				String tokenValue = token.getValue();
				boolean isFirstNWSTokenOnLine = token.isFirstNWSTokenOnLine();

				if (",".equals(tokenValue)
						|| ";".equals(tokenValue)) {
					// A separator that starts a line means the following parameter is already on a
					// new line, so no extra break is added before it.
					alreadyOnAValidNL = isFirstNWSTokenOnLine;
				}

				// We have a list of params
				// 1.Determine the first word of params
				Object isFirstWordOfParamObj = token.getMeta("isFirstWordOfParam");
				boolean isFirstWordOfParam = false;
				if (isFirstWordOfParamObj != null) {
					isFirstWordOfParam = (Boolean)isFirstWordOfParamObj;
				}

				// Add the LB before the first word of a param,
				// only if it is not already on a valid new line
				if (isFirstWordOfParam && !isFirstNWSTokenOnLine) {
					if (!alreadyOnAValidNL) {
						// The break before a parameter uses the saved pre-token indent, the same
						// indent used for wrapped lines.
						createActionsForLineBreakBeforeToken(token, getLineBreakIndent(), "param more per line if less than");
					}
					continue;
				}

				// If the token starts a line then only indent it.
				if (isFirstNWSTokenOnLine) {
					indentFirstNWSToken(token, lineInfo, lineIndent);
					continue;
				}

				// otherwise try wrapping the line
				if (tryLineWrap(token)) {
					continue;
				}
			}
		}// ~ for

		// The list is cleared and not discarded, so the same list is reused by the next parameter
		// list.
		paramList.clear();
	}// ~ handleMorePerLineIfLessThan

	/**
	 * Hook on parenthesis close.
	 * @param token Activation token
	 */
	@Override
	protected void hookOnParenClose4ParameterPrefs(CFToken token)
	{

		if (!fInsideParams) {
			return;
		}

		// Handling runs only when the closing paren brings the open count back to zero, i.e. the
		// close of the outermost list.
		if (!(fModel.getNofOpenParens() == 0)) {
			return;
		}

		fInsideParams = false;
		fInsideParamsClose = true;

		boolean isFirstNWSTokenOnLine = token.isFirstNWSTokenOnLine();

		// morePerLineIfLessThanParams
		if (fFormatPreferences.isMorePerLineIfLessThan()) {

			int morePerLineIfLessThanThreshold = fFormatPreferences.getMorePerLineIfLessThanThreshold();

			// A short list gets its ")" pulled back onto the previous line, and a long list gets
			// ")" on its own line.
			if (isFirstNWSTokenOnLine && nofParams < morePerLineIfLessThanThreshold) {

				int lineNo = token.getLineNo();
				if (lineNo == 1) {
					return;
				}

				if (tryLineMerge(token, lineNo, false, "param more per line if less than")) {
					fParamsParenMerged = true;
				}

			}

			if (!isFirstNWSTokenOnLine && nofParams >= morePerLineIfLessThanThreshold) {
				// Create a LB before this token
				createActionsForLineBreakBeforeToken(token, -1, "wrap param )");
			}

			// The countdown is cleared so that no break is forced after the list has closed.
			fForceLineBreakByParam = -1;

			return;
		}

		if (fFormatPreferences.isParamsPrefNewLineOpenParenNextLine()) {

			if (!isFirstNWSTokenOnLine) {
				// Create a LB before this token
				createActionsForLineBreakBeforeToken(token, -1, "wrap param )");
			}

			fForceLineBreakByParam = -1;

			return;
		}

		if (fFormatPreferences.isParamsPrefNewLineOpenParenSameLine()) {

			// An empty list "()" is never split. For a list that has parameters, ")" goes on its
			// own line.
			if (!isFirstNWSTokenOnLine && !fEmptyParemList) {
				// Create a LB before this token
				createActionsForLineBreakBeforeToken(token, -1, "wrap param )");
			}

			// When an empty list's ")" starts a line, it is merged back next to the "(".
			if (isFirstNWSTokenOnLine && fEmptyParemList) {

				int lineNo = token.getLineNo();
				if (lineNo == 1) {
					return;
				}

				if (tryLineMerge(token, lineNo, false, "param new line open paren same line empty params list")) {
					fParamsParenMerged = true;
				}

			}

			fForceLineBreakByParam = -1;

			return;
		}

	}// ~ hookOnParenClose4ParameterPrefs

	/**
	 * Hook on separator.
	 * @param token Activation token
	 */
	@Override
	public void hookOnSeparator4ParameterPrefs(CFToken token)
	{

		// Scopes from assignment operators are skipped, so a separator inside a default value such
		// as "a = b, c" still sees the enclosing "(" scope.
		CFScope scope = getPeekScopeIgnoreAssignmentOperators();

		if (scope == null) {
			return;
		}

		if (!fInsideParams) {
			return;
		}

		// Only separators directly inside the outermost list count; separators in nested parens or
		// brackets are ignored.
		if (fModel.getNofOpenParens() != 1) {
			return;
		}

		if (!"(".equals(scope.getScopeName())) {
			return;
		}

		if (fFormatPreferences.isParamsPrefNewLineOpenParenNextLine()
				|| fFormatPreferences.isParamsPrefNewLineOpenParenSameLine()) {

			// A separator that already starts a line needs no forced break before the next
			// parameter, but the first-token countdown still restarts below.
			if (!token.isFirstNWSTokenOnLine()) {
				// Request a LB before the next parameter
				fForceLineBreakByParam = 2;
			}

			untilFirstTokenInParam = 2;
		}

	}// ~ hookOnSeparator4ParameterPrefs

	/**
	 * Indent
	 * @param token Current token
	 */
	public void indent(CFToken token)
	{

		int lineNo = token.getLineNo();
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		int lineIndent = getCurrLineIndent();
		// The indent is stored on the token so that deferred processing
		// (handleMorePerLineIfLessThan, tryLineBreak) uses the indent in effect now.
		token.putMeta("lineIndent", lineIndent);

		StringBuilder sb = new StringBuilder();
		sb.append("CFIndentScanner.indent() line:").append(token.getLineNo())
			.append(" token:[").append(token.getValue()).append("]");
		CFSyso.println("INDENT", sb);

		// A line that holds only whitespace up to its line break is not indented or wrapped.
		if (chunk.endsWithNL()) {
			String trimmedChunksContent = lineInfo.getChunksContent().trim();
			if (trimmedChunksContent.isEmpty()) {
				return;
			}
		}      

		// multiLineCommentPrevious
		if (lineInfo.insertLineBreakBeforeToken()) {

			// single-line comment
			if (token.getTokenType() == CFToken.SL_COMMENT_TOKEN) {
				// A trailing single-line comment cannot take a break before it, so it is marked to
				// be wrapped instead; whitespace and multi-line comments leave the flag pending
				// for the next token.
				lineInfo.setForceSLCommentWrap();
				lineInfo.resetInsertLineBreakBeforeToken();
			}
			// neither whitespace nor multi-line comment
			else if ( (token.getTokenType() != CFToken.WHITESPACE_TOKEN) && 
					(token.getTokenType() != CFToken.ML_COMMENT_TOKEN) ) {
				// insert the new line break before this token
				lineInfo.resetInsertLineBreakBeforeToken();
				createActionsForLineBreakBeforeToken(token, -1, "post ml comment wrap");
			}
		}

		boolean dontMergeParamPerLine = false;

		// morePerLineIfLessThanParams
		int morePerLineIfLessThanThreshold = fFormatPreferences.getMorePerLineIfLessThanThreshold();

		// newLineIfHasParams
		if (fFormatPreferences.isParamsPrefNewLine()) {

			// Whitespace does not use up the countdowns, so both count only real tokens.
			if (token.getTokenType() != CFToken.WHITESPACE_TOKEN) {

				if (fForceLineBreakByParam > 0) {
					fForceLineBreakByParam --;
				}

				if (untilFirstTokenInParam > 0) {
					untilFirstTokenInParam --;
				}

			}

			// Comments also do not count as the first word of a parameter.
			if((token.getTokenType() != CFToken.WHITESPACE_TOKEN) 
					&& (token.getTokenType() != CFToken.SL_COMMENT_TOKEN)
					&& (token.getTokenType() != CFToken.ML_COMMENT_TOKEN)) {

				if (untilFirstTokenInParam == 0) {
					nofParams ++;
					// Setting it to -1 stops the counter until the next separator sets it again to
					// 2.
					untilFirstTokenInParam = -1;

					token.putMeta("isFirstWordOfParam", true);
				}

				if (fForceLineBreakByParam == 0) {

					fEmptyParemList = false;
					fForceLineBreakByParam = -1;

					// morePerLineIfLessThanParams
					if (fFormatPreferences.isMorePerLineIfLessThan()) {

						if (nofParams >= morePerLineIfLessThanThreshold) {
							if (!token.isFirstNWSTokenOnLine()) {
								createActionsForLineBreakBeforeToken(token, -1, "wrap param ,");
							}
							else {
								// A parameter that already starts its line must not be merged back
								// by the fallback tryLineMerge later on.
								dontMergeParamPerLine = true;
							}
						}
					}
					else if (!token.isFirstNWSTokenOnLine()) {
						createActionsForLineBreakBeforeToken(token, -1, "wrap param ,");
					}
					else {
						dontMergeParamPerLine = true;
					}
				}

			}

			// After "(" was merged up, the token that follows is left where it is, so the list is
			// not reflowed in the same pass.
			if (fFormatPreferences.isParamsPrefNewLineOpenParenSameLine() && fParamsParenMerged) {

				fParamsParenMerged = false;
				fInsideParamsOpen = false;

				return;
			}

		}// ~ fFormatPreferences.isParamsPrefNewLine()

		// Tokens inside the list but past the opening token, or the closing paren itself, are
		// handled by the same-line and more-per-line preferences.
		if (	(fFormatPreferences.isParamsPrefSameLine() || fFormatPreferences.isMorePerLineIfLessThan())
				&& ((fInsideParams && !fInsideParamsOpen) || fInsideParamsClose)) {

			// morePerLineIfLessThanParams
			if (fFormatPreferences.isMorePerLineIfLessThan()) {

				// nofParams < morePerLineIfLessThanThreshold
				// && fInsideParams && !fInsideParamsOpen
				if (nofParams < morePerLineIfLessThanThreshold
						&& fInsideParams && !fInsideParamsOpen) {

					// Short lists are deferred: the token is only collected here and formatted in
					// handleMorePerLineIfLessThan once the count is final.
					paramList.add(token);
					return;
				}

			}

			// params on same line
			if (fFormatPreferences.isParamsPrefSameLine()) {

				if (tryMorePerLine(token, chunk, lineInfo)) {
					return;
				}
			}
		}

		// The open and close flags last for one token only.
		fInsideParamsOpen = false;
		fInsideParamsClose = false;

		// "else" pretty print..
		if (tryElsePrefs(token)) {
			return;
		}

		// break long lines
		if (tryLineWrap(token)) {
			return;
		}

		// join lines on subsequent continuation lines
		// multiLineStatement
		if (tryLineMerge(token, lineNo, lineInfo, dontMergeParamPerLine)) {
			return;
		}

		// fix the indentation if everything else failed
		// plain old vanilla indent, depends on nesting level
		indentFirstNWSToken(token, lineInfo, lineIndent);

	}//~ indent

	/**
	 * Keeps parameters on the same line by compacting whitespace or merging
	 * the token with the previous non-whitespace line.
	 */
	private boolean tryMorePerLine(CFToken token, CFChunk chunk, CFLineInfo lineInfo) {

		int lineNo = lineInfo.getLineNo();
		CFLineInfo prevLineInfo = fModel.getPrevNonWhitespaceLine(lineNo);
		if (prevLineInfo == null) {
			return false;
		}

		int tokenType = token.getTokenType();
		switch (tokenType)
		{
		// whitespace
		case CFToken.WHITESPACE_TOKEN:
			removeWSTokenWhenMorePerLine(token, chunk, lineInfo);
			break;

		// single-line comment
		case CFToken.SL_COMMENT_TOKEN:
			// when single-line comments cannot be wrapped,
			// do not allow merging with this line
			if (fFormatPreferences.isLineWrapSLCommentsEnabled() == false)
			{
				lineInfo.setCanBeMergedWith(false);
			}
			break;

			// if we have another token start and try to merge with
			// previous NWS line
		default:
			// Merging goes into the previous non-whitespace line, so the blank lines between are
			// removed.
			if (tryLineMerge(prevLineInfo, token, true, "wrap param merge")) {
				return true; // this is not bound to the same line
			}
			break;
		}

		return false;
	}
	
	private void removeWSTokenWhenMorePerLine(CFToken token, CFChunk chunk, CFLineInfo lineInfo) {

		// if this token is at the very beginning of the line do not consider it
		if ((chunk.isFirstOnLine() == true) && (token.getStartOffsetInChunk() == 0))
		{
			return;
		}

		// if this token contains the new line, leave it alone
		if (lineInfo.getNLOffsetInLine() >= token.getStartOffsetInLine()
				&& lineInfo.getNLOffsetInLine() <= token.getEndOffsetInLine() )
		{
			return;
		}

		String tokenValue = token.getValue();
		// The whitespace is cut to a single character. Example: a run of 4 spaces deletes 3.
		int nofCharsToDelete = tokenValue.length() - 1;

		if (fFormatPreferences.isParamsPrefSameLine()) {
			
			// if there are NO characters to be deleted don't create an action
			if (nofCharsToDelete != 0) {
				chunk.addAction(new CFAction(
						token.getStartOffsetInChunk(),
						nofCharsToDelete,
						"",
						"param same line compact whitespace"));
			}

			// The line's offset bookkeeping is updated even when nothing was deleted, with a delta
			// of zero.
			lineInfo.updateOnParamsCompactWS(token.getValue().length() - 1);

		}

	}

	/**
	 * Indent if first token.
	 * multiLineStatement
	 */
	private void indentFirstNWSToken(	CFToken 	token,
			CFLineInfo	lineInfo,
			int			lineIndent)
	{

		// if it's not the first *non-whitespace* token in this line ...
		if (!token.isFirstNWSTokenOnLine()) {
			// ... bail out
			return;
		}

		// single-line comments are not indented here
		if (token.getTokenType() == CFToken.SL_COMMENT_TOKEN) {
			return;
		}

		if (!fFormatPreferences.isPreprocPrefLeaveAsIs() && !fFormatPreferences.isPreprocPrefResetIndent()) {
			int preprocType = fStrategy.getPreprocType(token.getValue());
			
			// preprocessor-specific pretty printing
			if (preprocType == DVTBaseFormattingStrategy.OPEN_PREPROC_KEYWORD
					|| preprocType == DVTBaseFormattingStrategy.MIDDLE_PREPROC_KEYWORD) {
				// skip
				return;
			}
		}

		// Then apply usual indent:indent rules
		int lineStartWSLength = lineInfo.getLineStartWSLength();

		// if action MUST not be applied to a multi-line comment,
		// overwrite the line indent to be actually the current one
		if (	(token.getTokenType() == CFToken.ML_COMMENT_TOKEN)
				&& (fFormatPreferences.isIndentMLCommentsEnabled() == false) )
		{
			// A multi-line comment that must not be re-indented keeps its present leading
			// whitespace as its indent.
			lineIndent = lineStartWSLength;
		}


		CFUtils.getInstance().indentLine(lineInfo, lineIndent, fModel.indentFirstLine(), "indent");
	}//~ indentFirstNWSToken

	/**
	 * Try if another old line can be merged with the current one
	 */
	private boolean tryLineMerge(CFToken token,
			int 		lineNo,
			CFLineInfo	lineInfo,
			boolean dontMergeParamPerLine)
	{

		// morePerLineIfLessThanParams
		if (dontMergeParamPerLine) {
			return false;
		}

		// if line wrap is disabled ...
		if (fFormatPreferences.isLineWrapEnabled() == false) {
			// ... do not allow the previous line to be absorbed
			return false;
		}

		// and we make sure this is the first non WS token on line
		if (!token.isFirstNWSTokenOnLine()) {
			return false;
		}

		// Continuation lines are merged only inside open parens.
		if (fModel.getNofOpenParens() == 0) {
			return false;
		}

		CFLineInfo prevLineInfo = fModel.getLineInfo(lineNo - 1);
		if (prevLineInfo == null) {
			return false;
		}
		if (!prevLineInfo.hasLineBreak()) {
			return false;
		}
		// A line that opens the outermost paren is not pulled up, so a "(" placed on its own line
		// by the parameter preferences stays there.
		if (fModel.getNofOpenParens() == 1 &&
				lineInfo.startsWithChar('(') ) {
			return false;
		}

		if (tryLineMerge(prevLineInfo, token, true, "wrap merge line")) {
			return true; // not bound to the same line
		}

		return false;

	}

	/**
	 * Try if current line can be wrapped without touching the previous one
	 */
	private boolean tryLineWrap(CFToken token) {
		// if line wrap is disabled ...
		if (fFormatPreferences.isLineWrapEnabled() == false) {
			// ... bail out
			return false;
		}

		// We must start from the second token on line
		if (token.isFirstNWSTokenOnLine()) {
			return false;
		}

		boolean wrapToken;
		int tokenType = token.getTokenType();
		// For SL comments wrapping can be also applied
		if (	(tokenType == CFToken.SL_COMMENT_TOKEN)
				&&	fFormatPreferences.isLineWrapSLCommentsEnabled()) {
			wrapToken = trySLCommentAbove(token);
		} // For multiline comments wrapping can be applied
		else if ( (tokenType == CFToken.ML_COMMENT_TOKEN)
				&&	fFormatPreferences.isLineWrapMLCommentsEnabled()) {
			wrapToken = tryMLCommentWrap(token);
		} else {
			// any other token gets a regular line break
			wrapToken = tryLineBreak(token);
		}
		return wrapToken;
	}//~ tryLineWrap

	/**
	 * 'else' pretty print.
	 * @param token The current "else" token.
	 */
	private boolean tryElsePrefs(CFToken token)
	{
		// Use delegate pattern for allow override
		return fICFIndentScannerImpl.tryElsePrefs(token);
	}

	/**
	 * 'else' pretty print.
	 * @param token The current "else" token.
	 */
	public boolean tryElsePrefsDefaultImpl(CFToken token)  {

		// "else" keyword not at line start: move it on a new line
		if (	(fFormatPreferences.isElsePrefNewLine() == true)
				&&	(token.isFirstNWSTokenOnLine() == false)
				&&	(token.getTokenType() == CFToken.WORD_TOKEN) ) {
			int keywordType = fStrategy.getKeywordType(token.getValue());
			if (	(keywordType == DVTBaseFormattingStrategy.SPECIAL_KEYWORD)
					&&	("else".equals(token.getValue())) ) {

				return tryElseOnNewLine(token);
			}
		}

		// "else" keyword at line start: pull it on the previous line
		if (	(fFormatPreferences.isElsePrefSameLine() == true)
				&&	(token.isFirstNWSTokenOnLine() == true)
				&&	(token.getTokenType() == CFToken.WORD_TOKEN) ) {
			int keywordType = fStrategy.getKeywordType(token.getValue());
			if (	(keywordType == DVTBaseFormattingStrategy.SPECIAL_KEYWORD)
					&&	("else".equals(token.getValue())) )
			{
				return tryElseOnSameLine(token);
			}
		}

		return false;
	}//tryElsePrefs

	public boolean tryElseOnNewLine(CFToken token) { 
		
		if (token == null) {
			return false;
		}

		if (!allowLineBreak(token)) {
			return false;
		}

		// ... and this token is the first on the line
		if (token.isFirstNWSTokenOnLine())
		{
			// ... bail out
			return false;
		}

		CFSyso.println("INDENT", new StringBuilder("CFIndentScanner.tryElseOnNewLine(): ").
				append(token.getLineNo()).toString());
		
		// pretty print only if chunk is there
		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		// "else" is broken onto the indent one level below the next line's level, i.e. the level
		// of the closing block. Example: base 0, next level 2, tab width 4 gives 4.
		int lineBreakIndent = Math.max(fLineIndent + (fNextLineIndentLevel - 1) * fTabWidth, 0);
		
		createActionsForLineBreakBeforeToken(token, lineBreakIndent, "else new line");

		return true;
	}//~ tryElseOnNewLine

	/**
	 * Allow line breaks - delegated method 
	 */
	protected boolean allowLineBreak(CFToken token) {
		return fICFIndentScannerImpl.allowLineBreak(token);
	}

	/**
	 * Force line breaks for param features - delegated method
	 */
	private boolean forceLineBreak( CFToken token) {
		return fICFIndentScannerImpl.forceLineBreak(token);
	}

	/**
	 * Try if the current token can start on a new line
	 */
	private boolean tryLineBreak(CFToken token) {

		//very important: have a valid token!
		if (token == null)
		{
			return false;
		}

		if (!allowLineBreak(token)) {
			return false;
		}

		if (token.isFirstNWSTokenOnLine()) {
			return false;
		}

		// whitespace tokens are not broken
		if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return false;
		}

		// fetch relative line info ...
		int lineNo = token.getLineNo();
		CFLineInfo lineInfo = fModel.getLineInfo(lineNo);
		if (lineInfo == null) { // ... bail out if line not found ...
			return false;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) { // ... bail out if no chunk
			return false;
		}

		if (chunk.getType() == CFChunk.SL_COMMENT_CHUNK) { // ... if this is a SL comment
			return false;
		}

		if (chunk.getType() == CFChunk.ML_COMMENT_CHUNK) { // ... if this is ML comment
			return false;
		}

		CFSyso.println("INDENT", new StringBuilder("CFUIndentScanner.tryLineBreak():").append(token.getValue()).toString());

		// we have potential offset adjustment
		int tokenEndOffsetInLineAfterWS = token.getEndOffsetInLineAfterWS();
		// Offsets are read before the second allowLineBreak check, so the check sees the same
		// token state as the first one.
		if (!allowLineBreak(token)) {
			return false;
		}

		// use the indent stored for the token, if any
		Object lineIndentObj = token.getMeta("lineIndent");
		int tokenLineIndent;

		if (lineIndentObj == null) {
			tokenLineIndent = getCurrLineIndent();
		}
		else {
			tokenLineIndent = (Integer) lineIndentObj;
		}

		// A forced break always wraps. Otherwise the token must pass the threshold and the break
		// must move it left; a break that lands at or beyond the token's current column would not
		// shorten the line.
		if (	forceLineBreak(token)	||	(     exceedsLineWrap(tokenEndOffsetInLineAfterWS, lineInfo, tokenLineIndent)
				&&	isLineBreakOffsetSmaller(token, lineInfo)) ) {

			createActionsForLineBreakBeforeToken(token, getLineBreakIndent(), "wrap line");

			return true;
		}

		return false;

	}//~ tryLineBreak

	/**
	 * Create actions for a line break
	 * multiLineStatement
	 * It's the caller's responsibility to guarantee there's an appropriate line mapper object
	 */
	protected void createActionsForLineBreakBeforeToken(	CFToken token,
			int 		lineBreakIndent,
			String 		causedBy)
	{

		if (!allowLineBreak(token)) {
			return;
		}

		int lineNo = token.getLineNo();
		CFLineInfo lineInfo = fModel.getLineInfo(lineNo);
		if (lineInfo == null) {
			return;
		}

		// -1 means "use the default break indent". An explicit 0 adds no indent whitespace below.
		if (lineBreakIndent == -1) {
			lineBreakIndent = getLineBreakIndent();
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}

		// for assignment operators the implementation updates the state
		// and the line break indent is recomputed
		if (isAssignmentOperator(token)) {

			// The implementation may change indent levels for a break before an operator, so the
			// break indent is read again afterwards.
			fICFIndentScannerImpl.updateOnLineBreakBeforeOperator(token);
			lineBreakIndent = getLineBreakIndent();
		}

		// if the chunk is "partitionable", use a sub-partition to wrap the current token ...
		boolean done = CFUtils.getInstance().tryAddLineBreakBeforeNonCodePartition(
				chunk, fLineDelimiter, lineBreakIndent, causedBy);

		// if sub-partition was NOT inserted ...
		if (done == false)
		{
			// in case we have a value to add ...
			if (lineBreakIndent != 0)
			{
				// Both actions sit at the same offset. The whitespace (kind 2) and the delimiter
				// (kind 1) are told apart by their kind, which orders the delimiter before the
				// indent.
				chunk.addAction(new CFAction(2, token.getStartOffsetInChunk(), 0,
						CFUtils.getInstance().getWhitespace(lineBreakIndent), causedBy));
			}

			chunk.addAction(new CFAction(1, token.getStartOffsetInChunk(), 0,
					fLineDelimiter, causedBy));
		}

		// The line's offset adjustments are updated so later wrap checks on this line measure from
		// the new line start.
		lineInfo.updateOnLineBreak(token.getStartOffsetInLineAfterWS(), lineBreakIndent);

	}//createActionsForLineBreakBeforeToken

	/**
	 * Try to pull an "else" token at the end of a line.
	 */
	public  boolean tryElseOnSameLine(CFToken token) {

		if (token == null) {
			return false;
		}

		if (token.isOnSensibleLine())
		{
			return false;
		}

		CFSyso.println("INDENT", new StringBuilder("CFIndentScanner.tryElseOnSameLine(): ").
				append(token.getLineNo()).toString());

		int lineNo = token.getLineNo();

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

		if (!allowElseOnSameLine(token)) {
			return false;
		}

		CFChunk prevLineLastChunk = prevLineInfo.getLastChunk();
		// failing to retrieve this is not expected ...
		if (prevLineLastChunk == null) {
			return false;
		}

		// do not merge with a line ending in a multi-line comment
		if (prevLineLastChunk.getType() == CFChunk.ML_COMMENT_CHUNK){
			return false;
		}

		// When the previous line ends in a whitespace chunk, the chunk before it is checked so
		// that a multi-line comment hidden behind trailing spaces still blocks the merge.
		if (prevLineLastChunk.getValue().trim().isEmpty()) {

			CFChunk beforePrevChunk = prevLineInfo.getChunkBefore(prevLineLastChunk);
			if (beforePrevChunk == null) {
				return false;
			}

			if (beforePrevChunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
				return false;
			}

		}

		return tryLineMerge(prevLineInfo, token, true, "else same line");

	}// ~ tryElseOnSameLine

	/**
	 * Allow else on same line delegated method.
	 */
	private boolean allowElseOnSameLine(CFToken token) {
		return fICFIndentScannerImpl.allowElseOnSameLine(token);
	}

	/**
	 * Absorb a line into another line (reuse the first line indentation).
	 *
	 * It's the caller's responsibility to guarantee there's an appropriate line mapper object
	 * multiLineStatement
	 */
	private boolean tryLineMerge(CFToken token, int lineNoToMergeWith, boolean precedeWithSpace, String causedBy)
	{

		CFLineInfo appendToLineInfo = fModel.getPrevNonWhitespaceLine(lineNoToMergeWith);
		if (appendToLineInfo == null) {
			return false;
		}

		return tryLineMerge(appendToLineInfo, token, precedeWithSpace, causedBy);
	}

	/**
	 * Absorb a line into another line (reuse the first line indentation).
	 *
	 * It's the caller's responsibility to guarantee there's an appropriate line mapper object
	 * multiLineStatement
	 */
	private boolean tryLineMerge(CFLineInfo appendToLineInfo, CFToken token, boolean precedeWithSpace, String causedBy)
	{

		if (appendToLineInfo == null) {
			return false;
		}
		if (appendToLineInfo.isFormatterOn() == false) {
			return false;
		}
		// very important: we must have a valid token!
		if (token == null)
		{
			return false;
		}
		// Tokens on lines marked sensible are never moved.
		if (token.isOnSensibleLine())
		{
			return false;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		// fetch relative line info ...
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) { // ... bail out if line not found ...
			return false;
		}

		if (lineInfo.isFormatterOn() == false) {
			return false;
		}

		// this token must be the first non-whitespace token on the line
		if (!token.isFirstNWSTokenOnLine())
		{
			return false;
		}

		// whitespace tokens are not merged
		if (token.getTokenType() == CFToken.WHITESPACE_TOKEN) {
			return false;
		}

		// if we have a line 1, exit - can't traverse upwards
		int lineNo = token.getLineNo();
		if (lineNo == 1)
		{
			return false;
		}

		// comment chunks are not merged
		if (chunk.getType() == CFChunk.SL_COMMENT_CHUNK || chunk.getType() == CFChunk.ML_COMMENT_CHUNK) {
			return false;
		}
		// if we have a line starting with a "string literal fragment", there
		// isn't much left to do
		if (lineInfo.startsWithLiteralFragment()) {
			return false;
		}

		// This is the line directly above, which may be blank, as opposed to appendToLineInfo, the
		// last non-blank line. A single-line comment ending appendToLineInfo would swallow the
		// merged text.
		CFLineInfo prevLineInfo = fModel.getLineInfo(lineNo - 1);
		if (prevLineInfo == null) {
			return false;
		}

		// do not merge after a line ending in a single-line comment
		CFChunk appendToLastChunk = appendToLineInfo.getLastChunk();
		if (appendToLastChunk != null && appendToLastChunk.getType() == CFChunk.SL_COMMENT_CHUNK) {
			return false;
		}	

		if (appendToLineInfo.getLastChunk().getType() == CFChunk.ML_COMMENT_CHUNK) {
			return false;
		}
		
		// skip lines containing preprocessor
		if (appendToLineInfo.containsPreproc()) {
			return false;
		}

		// must never merge preprocessor lines
		if (token.getTokenType() == CFToken.WORD_TOKEN) {
			if (fStrategy.getPreprocType(token.getValue()) != DVTBaseFormattingStrategy.NONE_PREPROC_KEYWORD) {
				return false;
			}
		}

		CFSyso.println("INDENT", new StringBuilder("CFUIndentScanner.tryLineMerge():").append(token.getValue()).toString());

		// we have potential offset adjustment
		// THIS IS THE TOKEN ON THE CURRENT LINE we have with offset adjustment
		int tokenEndOffsetInLineAfterWS = token.getEndOffsetInLineAfterWS();
		//we should check if we improved within width
		//first we should get the number of symbols of the previous/merged line adjusted
		int lastMergedCurrAdjustedSymbolsNo = appendToLineInfo.getNLOffsetInLineAfterWS() +
				appendToLineInfo.getLineMergeOffsetAdjustment() - appendToLineInfo.getLineBreakOffsetAdjustment();
		int prevLineCurrWrapIndent = appendToLineInfo.getCurrMergeIndent();

		// get the number of whitespaces at the end of the previous line
		int nofTailWSChars = appendToLineInfo.getNofTailWSChars();
		// the merged lines are separated by a single whitespace
		int whitespaceAdjustment = 1 - nofTailWSChars;

		// do not merge the lines if want total length more than wrapping threshold
		// but only where this is enabled along with wrapping
		if ( 						!fFormatPreferences.isLineWrapEnabled()
		    || (tokenEndOffsetInLineAfterWS + 
		    	lastMergedCurrAdjustedSymbolsNo + 
		    	prevLineCurrWrapIndent + whitespaceAdjustment) <= fWrapThreshold)
		{

			//check if not violating the canBeMergedWith
			if (appendToLineInfo.canBeMergedWith())
			{
				boolean doMerge = true;

				CFChunk slCommentChunk = lineInfo.getLastChunk();

				//relevant only with wrapping line enabled
				//only for single line comment
				if (	fFormatPreferences.isLineWrapEnabled()
						&&	slCommentChunk != null
						&&	slCommentChunk.getType() == CFChunk.SL_COMMENT_CHUNK) {

					String slCommentValue = slCommentChunk.getValue();
					// Only trailing whitespace is dropped: trim() length equals the prefix length
					// because a comment token does not start with whitespace.
					String slCommentValueNoTrailWS = slCommentValue.substring(0, slCommentValue.trim().length());

					int slCommentEndOffsetInInLineAfterWS = slCommentChunk.getStartOffsetInLineAfterWS() +
							slCommentValueNoTrailWS.length();

					// the trailing comment would exceed the threshold after merging
					if (	(slCommentEndOffsetInInLineAfterWS + lastMergedCurrAdjustedSymbolsNo +
							prevLineCurrWrapIndent + whitespaceAdjustment) > fWrapThreshold) {
						doMerge = false;
						// if the comment exceeds even with the current indent, force its wrapping
						if (	(			(slCommentEndOffsetInInLineAfterWS + getCurrLineIndent() +	whitespaceAdjustment) > fWrapThreshold)) {
							lineInfo.setForceSLCommentWrap();

							// set the flag that can be merged with
							lineInfo.setCanBeMergedWith(true);
						} // ~ if
					} // ~ if
				} // ~ if

				if (doMerge) {

					createActionsForLineMerge(token, appendToLineInfo, precedeWithSpace, causedBy);

					// The merged line inherits the target line's length and indent so its later
					// wrap checks are correct.
					lineInfo.updateOnLineMerge(lastMergedCurrAdjustedSymbolsNo + whitespaceAdjustment,
							prevLineCurrWrapIndent);

					return true; // bound to the previous line!
				} // ~ if
			} // ~ if
		} // ~ if

		// merge refused: mark the line and only drop the empty lines in between
		appendToLineInfo.setCanBeMergedWith(false);
		if (prevLineInfo.getChunksContent().trim().isEmpty()) {
			createActionsForLineMerge(token, appendToLineInfo, precedeWithSpace, causedBy);
		}

		return false;
	}// ~ tryLineMerge


	/**
	 * To be called only when you are really sure you want the lines joined
	 * WARNING: Makes no checks for formatters being off/on!
	 */
	private void createActionsForLineMerge(CFToken token, CFLineInfo prevNWSLine, boolean precedeWithSpace,
			String causedBy)
	{

		if (token == null) // security check
		{
			return;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) { // bail out if line not found ...
			return;
		}

		// remove all previous whitespace lines and the line break of the previous non-whitespace line
		removePrevWSLines(token, causedBy);

		// the current line indent is kept if the previous line cannot be merged with
		if (!prevNWSLine.canBeMergedWith())
		{
			return;
		}

		removeCurrLineIndent(lineInfo, precedeWithSpace, causedBy);
	}//~ createActionsForLineMerge

	/**
	 * Remove the previous whitespace line(s)
	 */
	private void removePrevWSLines(CFToken token, String causedBy) {

		if (token == null) {
			return;
		}

		// starts with the previous line
		int prevLineNo = token.getLineNo() - 1;

		CFLineInfo prevLineInfo = null;

		boolean prevLineIsEmpty;
		CFChunk prevLastChunk;

		// walk upward over the previous lines
		while (prevLineNo > 0) {

			prevLineInfo = fModel.getLineInfo(prevLineNo);
			if (prevLineInfo == null) {

				// go one level upward
				prevLineNo--;
				continue;
			}

			// look also for a line with NO WHITE SPACE
			prevLineIsEmpty = prevLineInfo.getChunksContent().trim().isEmpty();

			prevLastChunk = prevLineInfo.getLastChunk();
			if ((prevLastChunk != null) &&
					prevLastChunk.endsWithNL()) {

				// empty normal line | NWS line(remove LB)
				if(prevLineInfo.canBeMergedWith() &&
						(prevLastChunk.getType() != CFChunk.SL_COMMENT_CHUNK))
				{

					prevLastChunk.addAction(new CFAction(
							prevLastChunk.getNLOffset(),
							prevLastChunk.getNLLength(), 
							"", causedBy));

					if (!prevLineIsEmpty) {
						// delete any unwanted whitespaces at the end of line
						prevLineInfo.createActionsToDeleteTailWS();
					}
					else {

						// delete the whole whitespace line content
						prevLastChunk.addAction(new CFAction(
								0,
								prevLastChunk.getNLOffset(), 
								"", causedBy));

					}

				}
			}// ~ endsWithNL

			if (!prevLineIsEmpty) {
				break;
			}

			prevLineNo--;

		}// ~ while
	}//~ removePrevWSLines

	/**
	 * Remove the curr line indentation.
	 */
	private void removeCurrLineIndent(CFLineInfo lineInfo, boolean precedeWithSpace, String causedBy) {
		if (lineInfo != null)
		{
			// from the beginning of the line, get
			// the first chunk that is subject to indentation
			CFChunk indentableChunk = lineInfo.getIndentableChunk();


			// get the value of the whitespace sequence
			// at the beginning of the line
			int nofWSCharsToDelete = lineInfo.getLineStartWSLength();

			// Indentation that is a single character is left alone, so it serves as the separating
			// space.
			if (nofWSCharsToDelete != 1) {

				indentableChunk.addAction(new CFAction(
						0,
						nofWSCharsToDelete,
						precedeWithSpace ? " " : "", causedBy));
			}

		}// ~ if
	}//~ removeCurrLineIndent

	/**
	 * 	Wrapping the a single line comment by adding above the token after the indent.
	 *	created Actions for SLCommentWrapping above
	 *
	 *	@param token The token that has to be wrapped
	 */
	private boolean trySLCommentAbove(CFToken token) {
		// if this is on a sensible line we cannot alter it ...
		if (token == null) {
			return false;
		}
		if (token.isOnSensibleLine()) {
			return false;
		}

		CFSyso.println(
				"INDENT",
				"CFUIndentScanner.trySLCommentAbove():" + token.getValue());

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}

		// get the position after the end of the comment minus any trailing whitespaces
		String commentValue = token.getValue();
		String commentValueNoTrailWS = commentValue.substring(0,
				commentValue.trim().length());

		int slCommentEndOffsetInInLineAfterWS = token
				.getStartOffsetInLineAfterWS()
				+ commentValueNoTrailWS.length();

		// Create actions for single line comment wrapping only if:
		//	- forced wrapping for overflowing single line comments due to code merging
		// 	- line exceeds the limit imposed by line wrapping
		if (lineInfo.isForceSLCommentWrap()
				|| exceedsLineWrap(slCommentEndOffsetInInLineAfterWS,
						lineInfo))

			// calculate the indent ...
		{
			int currLineIndent = getCurrLineIndent();

			// get the parent chunk
			CFChunk slCommentChunk = token.getEnclosingChunk();
			if (slCommentChunk == null) {
				return false;
			}

			// get the chunk from the line
			CFChunk indentableChunk = lineInfo.getIndentableChunk();
			if (indentableChunk == null) {
				return false;
			}

			// get the chunk before the comment chunk
			CFChunk prevCodeChunk = lineInfo.getChunkBefore(token
					.getEnclosingChunk());

			// if there is no chunk before do nothing
			if (prevCodeChunk == null) {
				return false;
			}

			// get the sub partition list of comments that fits within the width
			// the indent constant here is used to get the correct width
			if (commentValueNoTrailWS.length() < 2) {
				return false;
			}

			String slCommentPrefix = commentValueNoTrailWS.substring(0, 2);

			List<String> slCommentWrapStrings = CFUtils
			.getInstance()
			.splitComment(commentValueNoTrailWS,
					true,
					currLineIndent,
					currLineIndent, fWrapThreshold);

			CFPartition partition = indentableChunk
			.getEnclosingPartition();

			if (partition != null) {
				(partition).createSLCommentAboveSubPartitions(
						slCommentWrapStrings, slCommentPrefix,
						currLineIndent, indentableChunk);
			}

			// delete the comment text, keeping the end of line
			slCommentChunk.addAction(new CFAction(0,
					slCommentChunk.getLength()
					- slCommentChunk.getNLLength(),
					"", "sl comment wrap above"));

			// the comment chunk is no longer treated as a comment
			slCommentChunk.setType(CFChunk.CODE_CHUNK);

			// initiate updates on the offset adjustment accordingly following the
			// changes above ...
			// retrieve the line info the token belongs to
			CFLineInfo slCommentLineInfo = slCommentChunk.getEnclosingLineInfo();
			if (slCommentLineInfo != null) {
				slCommentLineInfo.updateOnSLCommentWrap(slCommentChunk);
			}

			return true;

		}

		return false;
	}//trySLCommentAbove

	/**
	 * 	Try wrap a multiline comment
	 *
	 * 	@param token The token that has to be wrapped
	 */
	private boolean tryMLCommentWrap(CFToken token) {
		// if this is on a sensible line we cannot alter it ...
		if (token == null) {
			return false;
		}
		if (token.isOnSensibleLine()) {
			return false;
		}

		CFSyso.println(
				"INDENT",
				"CFUIndentScanner.tryMLCommentWrap():" + token.getValue());

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return false;
		}

		String commentValue = token.getValue();

		String commentValueNoTrailWS = commentValue.substring(0,
				commentValue.trim().length());

		int slCommentEndOffsetInInLineAfterWS = token
		.getStartOffsetInLineAfterWS()
		+ commentValueNoTrailWS.length();

		// If need wrap
		if (	exceedsLineWrap(slCommentEndOffsetInInLineAfterWS, lineInfo)) {

			createActionsForLineBreakBeforeToken(token, -1, "pre ml comment wrap");

			// set the flag to insert the line break before the token that comes after the */ of the
			// ml comment
			CFChunk chunkAfter = lineInfo.getChunkAfter(chunk);
			if (chunkAfter != null) {
				// The pending flag makes indent() break before the next token on this line.
				lineInfo.setInsertLineBreakBeforeToken();
			}

			return true;
		}

		return false;
	}//tryMLCommentWrap


	/**
	 * @return boolean - Return true when current line is actually the one
	 * where the currentScope was created
	 */
	@Override
	public boolean isOnTheSameLineWithCurrentScope(CFToken token) {

		CFScope peekScope = getPeekScope();
		if (peekScope == null) {
			return false;
		}

		if (token == null) {
			return false;
		}

		// Handle the scope first
		if (peekScope.getLineNo() != token.getLineNo()) {
			return false;
		}

		// Don't allow wrapping ...
		if (fFormatPreferences.isLineWrapEnabled() == false) {
			return true;
		}

		// We must start from the second token on line
		if (token.isFirstNWSTokenOnLine()) {
			return true;
		}

		// Don't allow wrapping for not allowed tokens
		if (!allowLineBreak(token)) {
			return true;
		}

		int tokenEndOffsetInLineAfterWS = token.getEndOffsetInLineAfterWS();
		CFChunk chunk = token.getEnclosingChunk();
		// The chunk is not checked for null here, unlike in the other methods.
		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		// the token will be moved to a new line
		if (forceLineBreak(token) ||
				(exceedsLineWrap(tokenEndOffsetInLineAfterWS, lineInfo) &&
						isLineBreakOffsetSmaller(token, lineInfo))) {
			return false;
		}

		return true;
	}//~ isOnTheSameLineWithCurrentScope

	/**
	 * @return true if char offset exceeds wrap threshold
	 */
	@Override
	public boolean exceedsLineWrap(int endOffsetInLineAfterWS, CFLineInfo lineInfo)
	{

		if (getAdjustedOffsetInLineAfterWS(endOffsetInLineAfterWS, lineInfo, getCurrLineIndent()) > fWrapThreshold) {
			return true;
		}

		return false;
	} // ~ exceedsLineWrap

	/**
	 * @return true if char offset exceeds wrap threshold
	 */
	public boolean exceedsLineWrap(int endOffsetInLineAfterWS, CFLineInfo lineInfo, int tokenLineIndent ) {

		if (getAdjustedOffsetInLineAfterWS(endOffsetInLineAfterWS, lineInfo, tokenLineIndent) > fWrapThreshold) {
			return true;
		}

		return false;
	}// ~ exceedsLineWrap

	/**
	 * @return true if the current line break indent is smaller than the adjusted token start offset
	 */
	private boolean isLineBreakOffsetSmaller(CFToken token, CFLineInfo lineInfo) 
	{

		if (token == null) {
			return false;
		}

		int adjustedTokenStartOffsetInLineAfterWS =  getAdjustedOffsetInLineAfterWS(
				token.getStartOffsetInLineAfterWS(), lineInfo, getCurrLineIndent());

		int lineBreakIndent = getLineBreakIndent();
		if (  lineBreakIndent < adjustedTokenStartOffsetInLineAfterWS) {
			return true;
		}

		return false;
	}// ~ isLineBreakOffsetSmaller


	private int getAdjustedOffsetInLineAfterWS(
			int endOffsetInLineAfterWS,
			CFLineInfo lineInfo,
			int indent)
	{
		// The offset is moved by earlier merges on this line, reduced by earlier breaks, and
		// increased by the wrap indent. Example: offset 50, merge adjustment 10, break adjustment
		// 20, wrap indent 4 gives 44.
		return endOffsetInLineAfterWS
		+ lineInfo.getLineMergeOffsetAdjustment()
		- lineInfo.getLineBreakOffsetAdjustment()
		+ lineInfo.getCurrWrapIndent(indent);
	}// ~ getAdjustedOffsetInLineAfterWS

	/**
	 * Get tab width from the source viewer configuration.
	 */
	public int getTabWidth(DVTSourceViewerConfiguration sourceViewerConfiguration)
	{
		return sourceViewerConfiguration.getTabWidth();
	}

	/**
	 * Adds a whitespace before the token if the preferences require it.
	 * @param token the current token
	 * @return true if the token is subject to the whitespace-before preference
	 */
	public boolean tryAddWhitespaceBefore(CFToken token) 
	{

		if (token == null) {
			return false;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		String chunkValue;

		// see if there is something to do ...
		String tokenValue = token.getValue();
		Set<String> addWSBeforePref = fStrategy.getAddWSBeforePref();

		if (addWSBeforePref == null) {
			return false;
		}

		if (addWSBeforePref.contains(tokenValue) &&
				(fStrategy.allowWhitespaceBeforeToken(token))) {

			int tokenStartOffsetInChunk = token.getStartOffsetInChunk();

			chunkValue = chunk.getValue();

			if (chunkValue == null) {
				return false;
			}

			// get previous WS or NWS char of the token
			char prevChar = 0;
			if ((tokenStartOffsetInChunk - 1) >= 0) {
				prevChar = chunkValue.charAt(tokenStartOffsetInChunk - 1);
			}

			// get the prev NWS char
			char prevNWSChar = 0;
			if ((tokenStartOffsetInChunk - 1) >= 0) {
				prevNWSChar = getPrevNWSCharInChunk(chunk, tokenStartOffsetInChunk - 1);
			}

			// No space is added where whitespace is already present, or directly after a "$".
			if (!Character.isWhitespace(prevChar) && (prevNWSChar != '$')) {

				chunk.addAction(new CFAction(
						tokenStartOffsetInChunk,
						0,  // number of chars to delete - none
						" ",
						"add whitespace before"));
			}

			// signal success
			return true;
		}

		return false;

	}//~ tryAddWhitespaceBefore

	// Find previous non whitespace char
	private char getPrevNWSCharInChunk(CFChunk chunk, int offset) {

		if (chunk == null) {
			return 0;
		}

		String chunkValue = chunk.getValue();

		if (chunkValue == null) {
			return 0;
		}

		for (int i=offset; i >= 0; i--) {

			char charAt = chunkValue.charAt(i);

			if (Character.isWhitespace(charAt) == false) {
				return charAt;
			}

		}

		return 0;
	}// ~ getPrevNWSCharInChunk

	/**
	 * Adds a whitespace after the token if the preferences require it.
	 * @param token the current token
	 * @return true if the token is subject to the whitespace-after preference
	 */
	public boolean tryAddWhitespaceAfter(CFToken token)
	{

		if (token == null) {
			return false;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return false;
		}

		String chunkValue;

		// see if there is something to do ...
		String tokenValue = token.getValue();
		Set<String> addWSAfterPref = fStrategy.getAddWSAfterPref();

		if (addWSAfterPref == null) {
			return false;
		}

		if (addWSAfterPref.contains(tokenValue) &&
				(fStrategy.allowWhitespaceAfterToken(token))) {

			int tokenEndOffsetInChunk = token.getEndOffsetInChunk();

			chunkValue = chunk.getValue();

			if (chunkValue == null) {
				return false;
			}

			// get trailing WS or NWS char of the token
			char nextChar = 0;
			// An offset at the end of the chunk leaves nextChar as 0, which is not whitespace, so
			// a space is added at the chunk end.
			if (tokenEndOffsetInChunk < chunkValue.length()) {
				nextChar = chunkValue.charAt(tokenEndOffsetInChunk);
			}



			if (!Character.isWhitespace(nextChar)) {

				chunk.addAction(new CFAction(
						tokenEndOffsetInChunk,
						0,  // number of chars to delete - none
						" ",
						"add whitespace after"));
			}

			// signal success
			return true;
		}

		return false;

	}//~ tryAddWhitespaceAfter
}
