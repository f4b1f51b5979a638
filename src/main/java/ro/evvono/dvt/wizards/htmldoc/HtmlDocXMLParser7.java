/*
 * Adapts the Specador version 7 preference parser to the HtmlDoc parser type, so load and save go
 * straight to it. The protected constructor lets a subclass supply another Specador parser for the
 * same file, as the version 6 class does.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorXMLParser7;

/**
 * Reads and writes preference files of version 7, as {@link SpecadorXMLParser7} does.
 */
public class HtmlDocXMLParser7 extends HtmlDocXMLParser {

	private final SpecadorXMLParser7 parser;

	public HtmlDocXMLParser7(File file) {
		this(file, new SpecadorXMLParser7(file));
	}

	protected HtmlDocXMLParser7(File file, SpecadorXMLParser7 parser) {
		super(file);
		this.parser = parser;
	}

	@Override
	public void save(SpecadorModel model, SpecadorModel fModelBackup) throws Exception {
		parser.save(model, fModelBackup);
	}

	@Override
	public void load(SpecadorModel model, boolean preferPrjLoadedFile) throws Exception {
		parser.load(model, preferPrjLoadedFile);
	}
}
