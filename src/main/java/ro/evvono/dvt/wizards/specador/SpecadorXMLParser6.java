package ro.evvono.dvt.wizards.specador;

import java.io.File;

/**
 * Reads and writes Specador preference files of the deprecated version 6, which keep the
 * preferences under the same tags as version 7 and differ only in the version they carry.
 */
public class SpecadorXMLParser6 extends SpecadorXMLParser7 {

	private static final String VERSION = "6"; //$NON-NLS-1$

	public SpecadorXMLParser6(File file) {
		super(file);
	}

	@Override
	protected String getVersion() {
		// Only the version attribute written on save differs. Loading never checks the version, so
		// both parsers read the same files.
		return VERSION;
	}
}
