package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

/**
 * Language hooks for indentation: which tokens allow or force line breaks, else and begin
 * handling, and indent state after operator breaks.
 */
public interface ICFIndentScannerImpl extends ICFScopeScannerImpl {

	/*
	 * Certain tokens should not allow line breaks because they don't make sense. At
	 * the same time, line breaks after line continuation ("\\n") are permitted
	 * 
	 * e.g.: case statements, comments, macro parameters, begin/end of class, etc.
	 */
	public boolean allowLineBreak(CFToken token);

	/*
	 * Certain ones *must* allow a line break
	 * 
	 * e.g.: after semicolon
	 */
	public boolean forceLineBreak(CFToken token);

	/*
	 * Return token before '(' in case of assign, otherwise return null
	 */
	public CFToken getTokenForLineBreakBeforeParenOpen(CFToken token);

	/*
	 * This function is the central method for handling "else-" formatting
	 * preferences
	 */
	public boolean tryElsePrefs(CFToken token);

	/*
	 * This method checks if the current line contains `formatter off` comment. In
	 * that case, `moving else on same line` formatting should not be performed
	 */
	public boolean allowElseOnSameLine(CFToken token);

	/**
	 * Decides whether the parameter formatting preferences are applied.
	 */
	public boolean allowParamPrefs();

	/**
	 * Defaults to false; implementations that handle begin-based indentation return true.
	 */
	public default boolean isBeginIndentation() {
		return false;
	}


	// used to set also the 'current indent level', as described in CFModel.updateOnLineBreakBeforeOperator
	public void updateOnLineBreakBeforeOperator(CFToken token);


}
