/*
 * Scope scanner contract with one extra test: whether the current token opens an alignment
 * parenthesis, given the keywords that precede it.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

public interface ICFVParenTokenScannerImpl extends ICFScopeScannerImpl{
	boolean isOpenVParenChar(CFToken currentToken, Set<String> precendingKeywords);
}
