/*
 * Gives the last reparse macro's name, file and line, and adds parser paths to a caller's
 * collection.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IReparseInfo {

	String getLastReparseMacroName();
	ParserPath getLastReparseMacroFile();
	int getLastReparseMacroLine();
	void collectParserPaths(Collection<ParserPath> parserPaths);

}
