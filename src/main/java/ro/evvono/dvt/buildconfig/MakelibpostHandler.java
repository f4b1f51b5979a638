/*
 * Records blocks the same way as MakelibHandler, but they start on -makelibpost; the library name
 * comes from the text after that longer directive, and the kind is MAKELIBPOST.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationKind;

public class MakelibpostHandler extends MakelibHandler {

	public MakelibpostHandler(BuildConfigParser buildConfigParser) {
		super(buildConfigParser);
	}

	@Override
	protected String getDirectiveStartString() {
		return "-makelibpost";
	}
	
	@Override
	protected String getLibPath(DirTok dirTok) {
		return dirTok.directive.substring(getDirectiveStartString().length()).trim();
	}
	
	@Override
	InvocationKind getKind() {
		return InvocationKind.MAKELIBPOST;
	}
}
