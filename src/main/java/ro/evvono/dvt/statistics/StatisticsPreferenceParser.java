package ro.evvono.dvt.statistics;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.XMLErrorHandler;

public abstract class StatisticsPreferenceParser {

	private final File fFile;
	private static final String LAST_VERSION = "1"; //$NON-NLS-1$

	protected StatisticsPreferenceParser(File file) {
		fFile = file;
	}

	public abstract void save(final StatisticsPreferenceModel model) throws Exception;

	public abstract StatisticsPreferenceModel load() throws Exception;

	public File getFile() {
		return fFile;
	}

	/**
	 * When lastVersion is true the file is not read. Otherwise the version attribute of the first
	 * proj_stat element picks the parser.
	 */
	public static StatisticsPreferenceParser newParser(File file, boolean lastVersion) throws Exception {
		if (lastVersion) {
			return newParser(file, LAST_VERSION);
		} else {
			String version = detectVersion(file);
			return newParser(file, version);
		}
	}

	private static StatisticsPreferenceParser newParser(File file, String version) throws Exception {
		// Any version except LAST_VERSION is rejected. That includes null, returned when no
		// proj_stat element exists, and the empty string, returned for a missing attribute.
		if (LAST_VERSION.equals(version)) {
			return new StatisticsPreferenceParser1(file);
		}
		throw new IllegalArgumentException("Unknown waivers file version " + version + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String detectVersion(File file) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document doc = db.parse(file);
		NodeList nl = doc.getElementsByTagName("proj_stat"); //$NON-NLS-1$
		if (nl.getLength() < 1) {
			return null;
		}
		Element root = (Element) nl.item(0);
		return root.getAttribute("version"); //$NON-NLS-1$
	}

}
