/*
 * Adds no behaviour: passes the model and indent implementation unchanged to
 * CFIndentScannerCommon's constructor.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

public class CFIndentScanner extends CFIndentScannerCommon {

	public CFIndentScanner(CFModel model, ICFIndentScannerImpl indentScannerImpl) {
		super(model, indentScannerImpl);
	}

}
