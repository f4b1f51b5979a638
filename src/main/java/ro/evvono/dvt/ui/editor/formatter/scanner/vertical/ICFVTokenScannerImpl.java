/*
 * Language hooks for CFVScanner: createVScope builds the scope for each scope the scanner opens,
 * and two methods share the scanner's alignment entry-point names.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

public interface ICFVTokenScannerImpl extends ICFScopeScannerImpl {
	CFVScope createVScope(CFToken token, String state,
				boolean isBlockScope, int indentKind);
	
	void verticalAlign();
	
	void compactWSForVerticalAlignPatterns();

}
