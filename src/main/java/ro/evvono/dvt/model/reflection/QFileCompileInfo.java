/*
 * Read-only holder that ties a file path to its compile library and language syntax, with no
 * setters after construction.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Keeps a library mapping (the essential scheme being <b>Mapped Path -></b>
 * (<b>compile library, language syntax</b>) )
 */
public class QFileCompileInfo {
	private ParserPath path;
	private String library;
	private IBuildConfigParserConstants.LanguageSyntax syntax;

	public QFileCompileInfo(ParserPath path, String library, IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.path = path;
		this.library = library;
		this.syntax = syntax;
	}

	public ParserPath getPath() {
		return path;
	}

	public String getLibrary() {
		return library;
	}

	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	public String toString() {
		// Prints [path, library, syntax], using the syntax's first name, or NULL when no syntax is
		// set.
		return "[" + path + ", " + library + ", " + (syntax != null ? syntax.getFirstName() : "NULL") + "]";
	}
}
