package ro.evvono.dvt.ui.editor.formatter.scanner;

/*
 * Scope Scanners analyze preprocessor chunks and macro uses chunks
 * Do not put in this interface methods specific for other chunk types
 * e.g. indentation rules for if-begin-for etc
 * instead, these rules will be placed in corresponding Indent Scanners
 */
public interface ICFScopeScannerImpl extends ICFPreprocScannerImpl {

}
