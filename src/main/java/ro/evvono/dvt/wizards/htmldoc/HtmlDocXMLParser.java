/*
 * Picks the parser for a Specador preferences XML file from the version attribute of its first
 * spechtml element, while concrete subclasses do the actual load and save. newParser either forces
 * the latest version or reads the version from the file, and a missing file counts as the latest
 * version. isSpecadorPreferenceFile uses the same parser setup only to check that a spechtml
 * element exists. Two static maps translate nature ids to short names and back.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public abstract class HtmlDocXMLParser {

	/**
	 * Bidirectional mapping between nature ids and their short names, based on 2 maps (naturesFullName2ShortName and
	 * naturesShortName2FullName)
	 */
	
	public static final Map<String, String> naturesFullName2ShortName = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("ro.evvono.vlogdt.VlogNature", "vlog");
			put("ro.evvono.vhdldt.VhdlNature", "vhdl");
			put("ro.evvono.edt.enature", "e");
		}
	};
	
	/**
	 * Inverse of naturesFullName2ShortName; the two maps are filled separately, so a new nature
	 * must be added to both.
	 */
	public static final Map<String, String> naturesShortName2FullName = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("vlog", "ro.evvono.vlogdt.VlogNature");
			put("vhdl", "ro.evvono.vhdldt.VhdlNature");
			put("e", "ro.evvono.edt.enature");
		}
	};

	private static final String LATEST_VERSION = "7";
	private static final String DEPRECATED_VERSION = "6"; 
	
	private final File fFile;

	protected static String TAG_SPECHTML = "spechtml";

	protected static final String ATTR_VERSION = "version";

	protected HtmlDocXMLParser(File file) {
		fFile = file;
	}

	public void saveDoc() throws Exception {
	}
	
	public abstract void save(SpecadorModel model, SpecadorModel fModelBackup) throws Exception;

	public abstract void load(SpecadorModel model, boolean preferPrjLoadedFile) throws Exception;

	public File getFile() {
		return fFile;
	}

	/**
	 * When forceLatestVersion is true the file is not read at all; otherwise detectVersion parses
	 * it, and any parse error reaches the caller.
	 */
	public static HtmlDocXMLParser newParser(File file, boolean forceLatestVersion) throws Exception {
		return newParser(file, forceLatestVersion ? LATEST_VERSION : detectVersion(file));
	}

	private static HtmlDocXMLParser newParser(File file, String version) {

		// detectVersion returns null when the file has no spechtml element.
		if (version == null) {
			throw new IllegalArgumentException("Unknown file version.");
		}

		if (DEPRECATED_VERSION.equals(version)) {
			return new HtmlDocXMLParser6(file);
		} else if (LATEST_VERSION.equals(version)) {
			return new HtmlDocXMLParser7(file);
		}

		// Any other version string, such as "5", falls back to the version 6 parser.
		return new HtmlDocXMLParser6(file);

	}

	private static String detectVersion(File file) throws Exception {
		// A null or missing file is read as the latest version, so a new preferences file gets the
		// version 7 parser.
		if (file == null || !file.exists()) {
			return LATEST_VERSION;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External DTD loading and external entities are turned off, so parsing reads only the
		// file itself.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = builder.parse(file);

		NodeList waiversNodes = document.getElementsByTagName(TAG_SPECHTML);
		if (waiversNodes.getLength() < 1) {
			return null;
		}

		// Only the first spechtml element is checked; for example, <spechtml version="7"> yields
		// "7".
		Element waiversNode = (Element) waiversNodes.item(0);
		return waiversNode.getAttribute(ATTR_VERSION);
	}

	public static boolean isSpecadorPreferenceFile(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = builder.parse(file);

			NodeList waiversNodes = document.getElementsByTagName(TAG_SPECHTML); 
			
			// A parse failure is logged and reported as false, so callers such as the wizard skip
			// the file.
			if (waiversNodes.getLength() >= 1) {
				return true;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);

		}
		return false;
	}

}
