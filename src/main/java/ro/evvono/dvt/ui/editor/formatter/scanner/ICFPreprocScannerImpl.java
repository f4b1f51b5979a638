package ro.evvono.dvt.ui.editor.formatter.scanner;

/*
 * Preproc Scanners analyze preprocessor chunks
 * Do not put in this interface methods specific for other chunk types
 * e.g. macro uses
 */
public interface ICFPreprocScannerImpl extends ICFTokenScanner {

	/*
	 * indicates if we are in preprocessor chunk or not 
	 */
	public boolean isInPreproc();

}
