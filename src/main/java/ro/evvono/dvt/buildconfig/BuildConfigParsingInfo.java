/*
 * Carries a single ParserPath that is set once in the constructor and is only exposed through a
 * getter.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.reflection.ParserPath;

public class BuildConfigParsingInfo {

	private ParserPath fParserPath;

	public BuildConfigParsingInfo(ParserPath parserPath) {
		this.fParserPath = parserPath;
	}

	public ParserPath getParserPath() {
		return fParserPath;
	}
}
