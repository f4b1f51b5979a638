/*
 * Chooses and bases the Specador XML parsers. newParser either forces version 7 or reads the
 * version attribute of the first spechtml element through detectVersion, then maps "6" and unknown
 * values to SpecadorXMLParser6 and "7" to SpecadorXMLParser7. Subclasses implement load and save
 * against a SpecadorModel. The two static maps translate nature identifiers between full and short
 * form.
 */
package ro.evvono.dvt.wizards.specador;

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

/**
 * Base for the parsers of Specador xml files. The format version (6 or 7)
 * is read from the "version" attribute of the spechtml element.
 */
public abstract class SpecadorXMLParser {

	/** Map between natures full names and natures short names */
	public static final Map<String, String> naturesFullName2ShortName
			= new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			// Each entry needs its reverse in naturesShortName2FullName so the two maps stay
			// inverses.
			put("ro.evvono.vlogdt.VlogNature", "vlog"); //$NON-NLS-1$ //$NON-NLS-2$
			put("ro.evvono.vhdldt.VhdlNature", "vhdl"); //$NON-NLS-1$ //$NON-NLS-2$
			put("ro.evvono.edt.enature", "e"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	/** Map between natures short names and natures full names */
	public static final Map<String, String> naturesShortName2FullName
			= new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("vlog", "ro.evvono.vlogdt.VlogNature"); //$NON-NLS-1$ //$NON-NLS-2$
			put("vhdl", "ro.evvono.vhdldt.VhdlNature"); //$NON-NLS-1$ //$NON-NLS-2$
			put("e", "ro.evvono.edt.enature"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	private static final String LATEST_VERSION = "7"; //$NON-NLS-1$
	private static final String DEPRECATED_VERSION = "6"; //$NON-NLS-1$

	private final File fFile;

	protected static String TAG_SPECHTML = "spechtml"; //$NON-NLS-1$
	protected static final String ATTR_VERSION = "version"; //$NON-NLS-1$

	protected SpecadorXMLParser(File file) {
		fFile = file;
	}

	public abstract void load(SpecadorModel data, boolean isHeadless) throws Exception;

	public abstract void save(SpecadorModel data, SpecadorModel refData) throws Exception;

	public void saveDoc() throws Exception {
		// Does nothing by default
	}

	public File getFile() {
		return fFile;
	}

	/**
	 * When useTheLatestVersion is true the file is never opened and a version 7 parser is
	 * returned. Otherwise the file is parsed, so malformed XML surfaces here as an exception.
	 */
	public static SpecadorXMLParser newParser(File file, boolean useTheLatestVersion) throws Exception {
		return newParser(file, useTheLatestVersion ? LATEST_VERSION : detectVersion(file));
	}

	/**
	 * A null version, returned when no spechtml element exists, raises IllegalArgumentException;
	 * any value besides "6" or "7" falls back to the version 6 parser.
	 */
	private static SpecadorXMLParser newParser(File file, String version) {
		if (version == null)
			throw new IllegalArgumentException("Unknown file version."); //$NON-NLS-1$

		if (DEPRECATED_VERSION.equals(version)) // version 6
			return new SpecadorXMLParser6(file);

		if (LATEST_VERSION.equals(version)) // version 7
			return new SpecadorXMLParser7(file);

		return new SpecadorXMLParser6(file);
	}

	/**
	 * A null or not yet existing file counts as the latest version, so it gets a version 7 parser.
	 */
	private static String detectVersion(File file) throws Exception {
		if (file != null && file.exists()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Disables loading external DTDs and external general and parameter entities, and
			// leaves entity references unexpanded.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = builder.parse(file);

			NodeList waiversNodes = document.getElementsByTagName(SpecadorXMLParser.TAG_SPECHTML);
			if (waiversNodes.getLength() < 1)
				return null;

			// Only the first spechtml element counts; per DOM, getAttribute returns an empty
			// string rather than null when the attribute is absent.
			Element waiversNode = (Element) waiversNodes.item(0);
			return waiversNode.getAttribute(ATTR_VERSION);
		}

		return LATEST_VERSION;
	}

	/** Checks whether the chosen file is a Specador specific file */
	public static boolean isSpecadorPreferenceFile(File file) {
		// Uses the same parser settings as detectVersion. Any exception, such as an unreadable or
		// non-XML file, is logged and reported as false.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = builder.parse(file);

			NodeList waiversNodes = document.getElementsByTagName(SpecadorXMLParser.TAG_SPECHTML);
			// One spechtml element anywhere suffices; its version is not checked here.
			if (waiversNodes.getLength() >= 1) {
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

}
