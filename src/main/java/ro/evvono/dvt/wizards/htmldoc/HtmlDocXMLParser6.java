package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;

import ro.evvono.dvt.wizards.specador.SpecadorXMLParser6;

/**
 * Reads and writes preference files of the deprecated version 6, as {@link SpecadorXMLParser6}
 * does.
 */
public class HtmlDocXMLParser6 extends HtmlDocXMLParser7 {

	public HtmlDocXMLParser6(File file) {
		// Same delegation as version 7, with a version 6 Specador parser doing the work.
		super(file, new SpecadorXMLParser6(file));
	}
}
