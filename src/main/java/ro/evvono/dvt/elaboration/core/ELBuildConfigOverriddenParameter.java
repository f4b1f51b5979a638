package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * A parameter value given in the build configuration, with where it is given (file and offset).
 */
public class ELBuildConfigOverriddenParameter {

	public final ParserPath parserPath;

	public final int offset;

	public final String value;

	public ELBuildConfigOverriddenParameter(ParserPath parserPath, int offset, String value) {
		this.parserPath = parserPath;
		this.offset = offset;
		this.value = value;
	}

	@Override
	public String toString() {
		// Prints as value (path:offset); for example a value 8 given at offset 120 of a file shows
		// as 8 (path:120).
		return value + " (" + parserPath + ":" + offset + ")";
	}
}
