/*
 * Tracks nested formatter scopes on a stack while tokens are scanned, and turns scope openings and
 * closings into per-line indent changes. The update methods for parens, brackets, commas and block
 * ends push or pop CFScope entries through pushScope and popScopeAndUpdate. Those two adjust
 * fCurrLineIndentLevel and fNextLineIndentLevel according to each scope's indent kind. endChunk
 * zeroes both levels whenever a chunk ends a line, so they only hold changes made within the
 * current line. The peek variants walk the stack from the top, skipping assignment operators or
 * open preprocessor scopes as asked. The methods that read preferences need startPartition to have
 * run first.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class CFScopeScanner extends CFTokenScanner {

	/**************************************/
	// Helper attributes.
	
	/**
	 * The formatter preferences.
	 */
	protected CFPreferences fFormatPreferences;
	
	/**************************************/
	// Auxiliary attributes. Used to track scopes, indentation levels, etc.
	
	/**
	 * The stack of currently opened scopes.
	 */
	private Deque<CFScope> fScopeStack = new ArrayDeque<CFScope>();
	
	/**
	 * The code formatting strategy.
	 */
	private DVTBaseCodeFormattingStrategy fCodeFormattingStragety;
	
	/**
	 * The current line indent level.
	 */
	protected int fCurrLineIndentLevel = 0;
	
	/**
	 * The next line indent level.
	 */
	protected int fNextLineIndentLevel = 0;
	
	/**************************************/
	// Public interface.
	
	public CFScopeScanner(CFModel model, ICFScopeScannerImpl scopeScannerImpl) {
		super(model);
	}
	
	@Override
	public void startPartition(DVTBaseFormattingStrategy strategy) {
		super.startPartition(strategy);
		// Preferences are taken from each partition's strategy and replace those of the previous
		// one; the preproc-aware peeks, updateOnParenOpen and updateOnEndOfBlock read them.
		fFormatPreferences = strategy.getFormatPreferences();
	}
	
	/**
	 * @param isFirstOnLine whether the construct on top is the first on the line
	 */
	public void incrCurrLineIndentLevel(boolean isFirstOnLine) {
		// Only a construct that starts its line moves the current line's indent; one in mid-line
		// leaves it unchanged.
		if(isFirstOnLine) {
			fCurrLineIndentLevel++;
		}
	}
	
	/**
	 * @param isFirstOnLine whether the construct on top is the first on the line
	 */
	public void decrCurrLineIndentLevel(boolean isFirstOnLine) {
		if(isFirstOnLine) {
			fCurrLineIndentLevel--;
		}
	}
	
	public int getNextLineIndentLevel() {
		return fNextLineIndentLevel;
	}
	
	public void incrNextLineIndentLevel() {
		fNextLineIndentLevel++;
	}
	
	/**
	 * @param isFirstOnLine whether the construct on top is the first on the line
	 */
	public void decrNextLineIndentLevel(boolean isFirstOnLine) {
		// Undoes an indent on both levels: the current one only when the closer starts its line,
		// the next one always.
		decrCurrLineIndentLevel(isFirstOnLine);
		fNextLineIndentLevel--;
	}

	/**
	 * @param token the token that begins the scope
	 * @param indentKind the kind of identation for this scope
	 */
	protected CFScope createScope(CFToken token, String scopeName, boolean isShortScope, int indentKind) {
		if(token == null) {
			return null;
		}
		 
		return new CFScope(token, scopeName, isShortScope, indentKind);
	}
	
	public boolean hasScopes() {
		return !fScopeStack.isEmpty();
	}
	
	public CFScope getPeekScope() {
		if(fScopeStack.isEmpty()) {
			return null;
		}
		return fScopeStack.peek();
	}
	
	public CFScope getPrePeekScope() {
		// With fewer than two scopes there is no entry below the top.
		if(fScopeStack.size() < 2) {
			return null;
		}
		
		// Removes the top for a moment to look at the one below, then pushes it back, so the stack
		// ends as it was.
		CFScope head = fScopeStack.pop();
		CFScope peek = fScopeStack.peek();
		fScopeStack.push(head);
		return peek;
	}
	
	public boolean hasScope(String word) {
		if(fScopeStack.isEmpty()) {
			return false;
		}
		
		// Iterates from top to bottom, because ArrayDeque.push adds at the head where the iterator
		// starts; a match at any depth counts, not just at the top.
		for(CFScope scope :  fScopeStack) {
			if(scope.getScopeName().equals(word)){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasOperatorsOnStack() {
		if(fScopeStack.isEmpty()) {
			return false;
		}
		
		for(CFScope scope :  fScopeStack) {
			if(scope == null) {
				continue;
			}
			
			CFToken token = scope.getToken();
			if(token == null) {
				continue;
			}
			
			String tokenValue = token.getValue();
			if(tokenValue == null) {
				continue;
			}
			
			// An assignment operator anywhere on the stack counts at once; relational and equality
			// operators count only while both a "constraint" scope and a "{" scope are open
			// somewhere on the stack.
			if(isAssignmentOperator(token)) {
				return true;
			}
			if(fStrategy.isRelationalOperatorKeyword(tokenValue)  && hasScope("constraint") && hasScope("{")) {
				return true;
			}
			if(fStrategy.isEqualityOperatorKeyword(tokenValue) && hasScope("constraint") && hasScope("{")) {
				return true;
			}
			
		}
		
		return false;
	}
	
	public CFScope getScope(String word) {
		if(fScopeStack.isEmpty()) {
			return null;
		}
		
		for(CFScope scope :  fScopeStack) {
			if(scope.getScopeName().equals(word)){
				return scope;
			}
		}
		
		return null;
	}
	
	/**
	 * Counts the open scopes named paren, from the top of the stack down to the first scope
	 * whose name is in scopes.
	 */
	public int getNofOpenParensUntilScope(Set<String> scopes, String paren) {
		int result = 0;
		
		if(fScopeStack.isEmpty()) {
			return result;
		}
		
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope scope = sIt.next();
			if(scope == null) {
				continue;
			}
			
			String scopeName = scope.getScopeName();
			if(paren.equals(scopeName)) {
				result++;
			}
			
			// The stopping scope is counted first if its name equals paren; e.g. top-down "(",
			// "(", "x" with scopes {"x"} gives 2, and with no stopping scope every matching scope
			// is counted.
			if(scopes.contains(scopeName)) {
				return result;
			}
		}
		
		return result;
	}
	
	public CFScope getPeekScopeIgnoreAssignmentOperators() {
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return null;
		}
		
		CFScope peekScope = null;
		// Returns the first scope from the top whose token is not an assignment operator; a null
		// scope or token ends the walk with null, and without a code formatting strategy it
		// returns null rather than the plain peek.
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope scope = sIt.next();
			if(scope == null) {
				break;
			}
			
			CFToken token = scope.getToken();
			if(token == null) {
				break;
			}
			
			if(!isAssignmentOperator(token)) {
				peekScope = scope;
				break;
			}
		}
		
		return peekScope;
	}
	
	public CFScope getPrePeekScopeIgnoreAssignmentOperators() {
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return getPrePeekScope();
		}
		
		CFScope peekScope = null;
		CFScope prePeekScope = null;
		// Same walk, but the first non-assignment scope is only remembered and the second is
		// returned; e.g. top-down A (assignment), B, C (assignment), D returns D.
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope scope = sIt.next();
			if(scope == null) {
				break;
			}
			
			CFToken token = scope.getToken();
			if(token == null) {
				break;
			}
			
			if(isAssignmentOperator(token)) {
				continue;
			}
			
			if(peekScope != null) {
				prePeekScope = scope;
				break;
			}
			
			peekScope = scope;
		}
		
		return prePeekScope;
	}
	
	public CFScope getPeekScopeIgnorePreproc() {
		return getPeekScopeIgnorePreproc(null);
	}
	
	/**
	 * Finds the top scope while skipping scopes whose token the strategy reports as
	 * OPEN_PREPROC_KEYWORD, and those whose token value is in ignoreScopes. Unless vertical
	 * alignment of independent ifdefs is enabled, it falls back to the plain peek. The loop stops
	 * at the first null scope, token or value and then returns null.
	 */
	public CFScope getPeekScopeIgnorePreproc(Set<String> ignoreScopes) {
		// With the preference off, open preprocessor scopes are not skipped at all, only values in
		// ignoreScopes.
		if(!fFormatPreferences.isVerticalAlignIndependentIfdefs()) {
			return (ignoreScopes == null ? getPeekScope() : getPeekScope(ignoreScopes));
		}
		
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return (ignoreScopes == null ? getPeekScope() : getPeekScope(ignoreScopes));
		}
		
		CFScope peekScope = null;
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope iPeekScope = sIt.next();
			if(iPeekScope == null) {
				break;
			}
			
			CFToken iPeekToken = iPeekScope.getToken();
			if(iPeekToken == null) {
				break;
			}
			
			String iPeekTokenValue = iPeekToken.getValue();
			if(iPeekTokenValue == null) {
				break;
			}
			
			// Ignored values are checked before the preprocessor type, so an ignored value is
			// skipped whatever its type.
			if(ignoreScopes != null && ignoreScopes.contains(iPeekTokenValue)) {
				continue;
			}
			
			int iPreprocType = cfs.getPreprocType(iPeekTokenValue);
			if(iPreprocType != DVTBaseFormattingStrategy.OPEN_PREPROC_KEYWORD) {
				peekScope = iPeekScope;
				break;
			}
		}
		
		return peekScope;
	}
	
	public CFScope getPeekScope(Set<String> ignoreScopes) {
		if(ignoreScopes == null) {
			return getPeekScope();
		}
		if(fScopeStack.isEmpty()) {
			return null;
		}
		
		CFScope peekScope = null;
		// ignoreScopes is matched against token values, not scope names; the first scope whose
		// value is not in the set is returned, and a null scope, token or value stops the walk
		// with null.
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope iPeekScope = sIt.next();
			if(iPeekScope == null) {
				break;
			}
			
			CFToken iPeekToken = iPeekScope.getToken();
			if(iPeekToken == null) {
				break;
			}
			
			String iPeekTokenValue = iPeekToken.getValue();
			if(iPeekTokenValue == null) {
				break;
			}
			
			if(!ignoreScopes.contains(iPeekTokenValue)) {
				peekScope = iPeekScope;
				break;
			}
		}
		
		return peekScope;
	}
	
	public CFScope getPrePeekScopeIgnorePreproc() {
		// Without the preference, open preprocessor scopes count like any other and the plain
		// second scope from the top is returned.
		if(!fFormatPreferences.isVerticalAlignIndependentIfdefs()) {
			return getPrePeekScope();
		}
		
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return getPrePeekScope();
		}
		
		CFScope peekScope = null;
		CFScope prePeekScope = null;
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope iPeekScope = sIt.next();
			if(iPeekScope == null) {
				break;
			}
			
			CFToken iPeekToken = iPeekScope.getToken();
			if(iPeekToken == null) {
				break;
			}
			
			String iPeekTokenValue = iPeekToken.getValue();
			if(iPeekTokenValue == null) {
				break;
			}
			
			// Open preprocessor scopes are stepped over; of the rest the first is kept as the top
			// and the second returned, so null comes back when fewer than two remain.
			int iPreprocType = cfs.getPreprocType(iPeekTokenValue);
			if(iPreprocType == DVTBaseFormattingStrategy.OPEN_PREPROC_KEYWORD) {
				continue;
			}
			
			if(peekScope != null) {
				prePeekScope = iPeekScope;
				break;
			}
			
			peekScope = iPeekScope;
		}
		
		return prePeekScope;
	}
	
	public CFScope getPeekScopeIgnoreOperatorsAndPreproc() {
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return null;
		}
		
		CFScope peekScope = null;
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope scope = sIt.next();
			if(scope == null) {
				break;
			}
			
			CFToken token = scope.getToken();
			if(token == null) {
				break;
			}
			
			String tokenValue = token.getValue();
			if(tokenValue == null) {
				break;
			}
			
			int preprocType = cfs.getPreprocType(tokenValue);
			
			// Skips a scope whose token is an assignment operator or an open preprocessor keyword;
			// unlike getPeekScopeIgnorePreproc this does not consult the vertical-align
			// preference.
			if(!isAssignmentOperator(token) && preprocType != DVTBaseFormattingStrategy.OPEN_PREPROC_KEYWORD) {
				peekScope = scope;
				break;
			}
		}
		
		return peekScope;
	}
	
	public CFScope getPrePeekScopeIgnoreOperatorsAndPreproc() {
		DVTBaseCodeFormattingStrategy cfs = getCodeFormattingStrategy();
		if(cfs == null) {
			return getPrePeekScope();
		}
		
		CFScope peekScope = null;
		CFScope prePeekScope = null;
		for(Iterator<CFScope> sIt = fScopeStack.iterator(); sIt.hasNext();) {
			CFScope scope = sIt.next();
			if(scope == null) {
				break;
			}
			
			CFToken token = scope.getToken();
			if(token == null) {
				break;
			}
			
			String tokenValue = token.getValue();
			if(tokenValue == null) {
				break;
			}
			
			int preprocType = cfs.getPreprocType(tokenValue);
			
			// Both kinds are skipped before counting, so the second remaining scope is returned;
			// without a strategy this falls back to the plain second scope, while the peek variant
			// returns null.
			if(isAssignmentOperator(token) || preprocType == DVTBaseFormattingStrategy.OPEN_PREPROC_KEYWORD) {
				continue;
			}
			
			if(peekScope != null) {
				prePeekScope = scope;
				break;
			}
			
			peekScope = scope;
		}
		
		return prePeekScope;
	}
	
	public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
		// The resolved strategy is cached; a null from the source viewer configuration is not
		// stored, so the lookup runs again on the next call.
		if(fCodeFormattingStragety != null) {
			return fCodeFormattingStragety;
		}
		
		// A partition strategy that is itself a code formatting strategy is used directly;
		// otherwise the one held by its source viewer configuration is taken.
		if(fStrategy instanceof DVTBaseCodeFormattingStrategy) {
			fCodeFormattingStragety = (DVTBaseCodeFormattingStrategy)fStrategy;
			return fCodeFormattingStragety;
		}
		
		DVTSourceViewerConfiguration svc = fStrategy.getSourceViewerConfiguration();
		if(svc == null) {
			return null;
		}
		fCodeFormattingStragety = svc.getCodeFormattingStrategy();
		
		return fCodeFormattingStragety;
	}
	
	@Override
	public void endChunk(CFChunk chunk) {
		if(chunk == null) {
			return;
		}
		
		// Only a chunk ending with a newline closes the line, so the indent changes gathered on
		// one line are cleared before the next begins.
		if(chunk.endsWithNL()) {
			updateOnEndOfLine(chunk.getLineNo());
		}
	}
	
	/**
	 * Resets the current and next line indent levels.
	 * @param lineNo the line that ended (unused here)
	 */
	protected void updateOnEndOfLine(int lineNo) {
		fCurrLineIndentLevel = 0;
		fNextLineIndentLevel = 0;
	}
	
	/**
	 * @param token the currently scanned tokens
	 */
	public void pushScope(CFToken token, String scopeName, boolean isShortScope, int indentKind) {
		if(token == null) {
			return;
		}
		// INDENT deepens the following lines; GLUE_INDENT pulls the current line back by one when
		// the opener starts it; INDENT_CURRENT_LINE deepens both the following lines and, if first
		// on it, the current one. Other kinds change no level.
		if(CFScope.INDENT == indentKind) {
			incrNextLineIndentLevel();
		}
		if(CFScope.GLUE_INDENT == indentKind) {
			decrCurrLineIndentLevel(token.isFirstNWSTokenOnLine());
		}
		if(CFScope.INDENT_CURRENT_LINE == indentKind) {
			incrNextLineIndentLevel();
			incrCurrLineIndentLevel(token.isFirstNWSTokenOnLine());
		}
		
		// Levels are changed before the push; the null check covers a createScope override that
		// declines to build a scope.
		CFScope newScope = createScope(token, scopeName, isShortScope, indentKind);
		if(newScope != null) {
			fScopeStack.push(newScope);
		}
	}
	
	public void popScopeAndUpdate(boolean isFirstOnLine) {
		if(fScopeStack == null || fScopeStack.isEmpty()){
			return;
		}
		

		CFScope peekScope = getPeekScope();
		// The indent of the scope being removed is undone before the pop, judged by that scope's
		// own addsIndent.
		if(peekScope.addsIndent()) {
			decrNextLineIndentLevel(isFirstOnLine);
		}
		
		fScopeStack.pop();
	}
	
	/**
	 * Pops the top scopes as long as they are flagged to close.
	 */
	public void popShouldClose(boolean isFirstOnLine) {
		// Stops at the first scope not flagged to close, so flagged scopes below it stay until it
		// is popped.
		while(hasScopes() && getPeekScope().shouldClose()) {
			popScopeAndUpdate(isFirstOnLine);
		}
	}
	
	public void updateOnEndOfBlock(CFToken token, Set<String> exceptions) {
		if(token == null) {
			return;
		}
		
		// Read before popping, because this one flag drives every level change made for the token.
		boolean isFirstOnLine = token.isFirstNWSTokenOnLine();
		if(!hasScopes()) {
			return;
		}
		
		// Pops the block's own scope and flags the scopes it ended; flagged scopes stay on the
		// stack until popShouldClose removes them.
		popAndSetShouldClose(isFirstOnLine, exceptions);
		
		// an indenting short scope left on top pulls the current line back, unless begin goes on a new indented line
		if(hasScopes() && getPeekScope().isShortScope()) {
			if(getPeekScope().addsIndent()) {
				if(!fFormatPreferences.isBeginPrefNewLineAndIndent()) {
					decrCurrLineIndentLevel(isFirstOnLine);
				}
			}
		}
	}
	
	/**
	 * Pops the top scope of the formatter stack, then flags the scopes to close until a
	 * multi-construct scope or an exception is found.
	 */
	public void popAndSetShouldClose(boolean isFirstOnLine, Set<String> exceptions) {
		popScopeAndUpdate(isFirstOnLine);
		setShouldCloseShortScopeAndRecurseUntilMultiConstructOrExceptions(exceptions);
	}
	
	/**
	 * Flags the top scope to close if it is short; returns if it is a multi-construct scope.
	 * Otherwise flags the scopes below it until a multi-construct scope or an exception is found.
	 * 
	 * @param exceptions names of scopes that stop the flagging
	 */
	public void setShouldCloseShortScopeAndRecurseUntilMultiConstructOrExceptions(Set<String> exceptions) {
		if(!hasScopes()) {
			return;
		}
		
		CFScope peekScope = getPeekScope();
		// A top scope that is neither short nor multi-construct is left unflagged, yet the scopes
		// below it are still walked and flagged.
		if(peekScope.isShortScope()) {
			peekScope.setShouldClose();
		} else if(peekScope.isMultiConstructScope()) {
			return;
		}
		
		Iterator<CFScope> sIt = fScopeStack.iterator();
		// skip the top scope, handled above
		sIt.next();
		while(sIt.hasNext()) {
			CFScope s = sIt.next();
			String scopeName = s.getScopeName();
			// A multi-construct scope or one whose name is in exceptions ends the walk and is
			// itself left unflagged; every scope between the top and it is flagged, short or not.
			if(s.isMultiConstructScope() || exceptions != null && exceptions.contains(scopeName)) {
				break;
			}
			s.setShouldClose();
		}
	}
	
	public void updateOnParenOpen(CFToken token) {
		if(token == null) {
			return;
		}
		
		// The model's open-paren count rises before anything else, so it is raised even on the
		// early returns below.
		fModel.incrNofOpenParens();
		hookOnParenOpen4ParameterPrefs(token);
		
		CFScope peekScope = getPeekScope();
		if(peekScope == null) {
			// With an empty stack the paren opens an indenting block scope.
			pushScope(token, "(", CFScope.BLOCK_SCOPE, CFScope.INDENT);
			return;
		} else if(isAssignmentOperator(peekScope.getToken())) {
			int indentKind = CFScope.NO_INDENT;
			// A paren after an assignment is glued to it when the assignment scope indents and
			// sits on the paren's line; otherwise it indents on its own.
			if(peekScope.addsIndent() && peekScope.getLineNo() == token.getLineNo()) {
				indentKind = CFScope.GLUE_INDENT;
			} else {
				indentKind = CFScope.INDENT;
			}
			
			int lineNo = token.getLineNo();
			CFLineInfo lineInfo = fModel.getLineInfo(lineNo);
			if(lineInfo == null) {
				return;
			}
			
			// With line wrap on, the paren indents when exceedsLineWrap reports its end past the
			// limit (always false in this class), or when the line has a nonzero break adjustment
			// smaller than the paren's start; e.g. adjustment 40 and start 52 forces INDENT, while
			// adjustment 60 does not.
			if(fFormatPreferences.isLineWrapEnabled()) {
				boolean exceedsLineWrap = exceedsLineWrap(token.getEndOffsetInLineAfterWS(), lineInfo);
				int lineBreakOffsetAdjustment = lineInfo.getLineBreakOffsetAdjustment();
				if(exceedsLineWrap || (lineBreakOffsetAdjustment != 0 && lineBreakOffsetAdjustment < token.getStartOffsetInLine())) {
					indentKind = CFScope.INDENT;
				}
			}
			
			pushScope(token, "(", CFScope.BLOCK_SCOPE, indentKind);
			return;
		}
		
		// a paren directly inside a constraint scope is glued to it
		if("constraint".equals(peekScope.getScopeName())) {
			pushScope(token, "(", CFScope.BLOCK_SCOPE, CFScope.GLUE_INDENT);
			return;
		}
		
		// Any other top scope gets a normal indenting paren scope.
		pushScope(token, "(", CFScope.BLOCK_SCOPE, CFScope.INDENT);
	}
	protected void handleMorePerLineIfLessThan() {
		//do nothing by default
	}
	public void hookOnParenOpen4ParameterPrefs(CFToken token) {}
	
	public boolean exceedsLineWrap(int endOffsetInLineAfterWS, CFLineInfo lineInfo) {
	    return false;
    }

	public void updateOnParenClose(CFToken token) {
		if(token == null) {
			return;
		}
		
		// The order is count, hook, pop, hook: handleMorePerLineIfLessThan runs while the paren
		// scope is still on top, and the close hook sees the stack after it is removed.
		fModel.decrNofOpenParens();
		handleMorePerLineIfLessThan();
		popScopeAndUpdate(token.isFirstNWSTokenOnLine());
		hookOnParenClose4ParameterPrefs(token);
	}
	
	protected void hookOnParenClose4ParameterPrefs(CFToken token) {
	    
    }

	public void updateOnBracketOpen(CFToken token) {
		fModel.incrNofOpenBracks();
		// Brackets always open an indenting block scope, whatever is on top.
		pushScope(token, "[", CFScope.BLOCK_SCOPE, CFScope.INDENT);
	}
	
	public void updateOnBracketClose(CFToken token) {
		fModel.decrNofOpenBracks();
		popScopeAndUpdate(token.isFirstNWSTokenOnLine());
	}
	
	public void updateOnComma(CFToken token) {
		if(token == null) {
			return;
		}
		
		hookOnSeparator4ParameterPrefs(token);
		CFScope peekScope = getPeekScope();
		if(peekScope == null) {
			return;
		}
		
		// A comma closes an assignment operator scope that is on top; only that one is popped and
		// other scopes stay.
		if(isAssignmentOperator(peekScope.getToken())) {
			popScopeAndUpdate(token.isFirstNWSTokenOnLine());
		}
	}
	
	protected void hookOnSeparator4ParameterPrefs(CFToken token) {
	    
    }
	
	public boolean isOnTheSameLineWithCurrentScope(CFToken token) {
		CFScope peekScope = getPeekScope();
		if((peekScope == null) || (token == null)){
			return false;
		}
		
		// Compares the line numbers of the top scope and the token; false when either is missing.
		if(peekScope.getLineNo() == token.getLineNo()) {
			return true;
		}
		
		return false;
	}
}
