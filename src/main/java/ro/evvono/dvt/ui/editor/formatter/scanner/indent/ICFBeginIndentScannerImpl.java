package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public interface ICFBeginIndentScannerImpl extends ICFIndentScannerImpl {

	/*
	 * Central method for handling "begin" formatting preferences
	 */
	public boolean tryBeginPrefs(CFToken cftoken);

	/**
	 * Language hook consulted before 'begin' is moved onto the previous line; false keeps it where
	 * it is.
	 */
	public boolean allowBeginOnSameLine(CFToken token);

}
