/*
 * Reports the name, file path and line of an element's reparse macro.
 */
package ro.evvono.dvt.model.reflection;

public interface IReparseElement {

	String getReparseMacroName();
	ParserPath getReparseMacroFile();
	int getReparseMacroLine();

}
