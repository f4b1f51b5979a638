/*
 * Reads and writes code-comment preferences as an XML file at .dvt/vlog_comments_preferences.xml
 * under a project's location, choosing a concrete parser by format version. The static save and
 * load wrap the abstract instance methods and log any exception instead of throwing. When nothing
 * could be read, load returns a fresh model that keeps its defaults. newParser picks the version
 * either as the newest known one or from the version attribute of the file's first
 * comments-preferences element. Only version "1" maps to a parser; any other version throws.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

public abstract class CommentsPreferencesXmlParser {

	private final File fFile;	
	
	protected static String TAG_COMMENTS_PREFERENCES = "comments-preferences";
	protected static final String ATTR_VERSION = "version";
	
	public static final String VLOG_COMMENTS_PREFERENCES_FILE = "vlog_comments_preferences.xml";
	
	/**
	 * Used when a caller asks for the newest format, so it must name a version that
	 * newParser(File, String) accepts.
	 */
	private static final String LAST_VERSION = CommentsPreferencesXmlParser1.VERSION_ID;
	
	protected CommentsPreferencesXmlParser(File file) {
		fFile = file;
	}

	public abstract void save(DVTCodeCommentsPreferences model) throws Exception;

	public abstract void load(DVTCodeCommentsPreferences model) throws Exception;
	
	public static void save(IProject project, DVTCodeCommentsPreferences model) {
		try {
			File f = project.getLocation().append(".dvt")
					.append(VLOG_COMMENTS_PREFERENCES_FILE).toFile();
			// Passing true picks the newest format without reading any existing file.
			CommentsPreferencesXmlParser parser = newParser(f, true);
			parser.save(model);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
		}
	}
	
	public static DVTCodeCommentsPreferences load(IProject project) {
		DVTCodeCommentsPreferences result = new DVTCodeCommentsPreferences();
		try {
			File f = project.getLocation().append(".dvt")
					.append(VLOG_COMMENTS_PREFERENCES_FILE).toFile();
			// Loading also uses the newest-format parser, so the file's own version attribute is
			// not consulted on this path.
			CommentsPreferencesXmlParser parser = newParser(f, true);
			parser.load(result);
		} catch (FileNotFoundException e) {
			// no preferences file yet, keep the defaults
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
		}
		return result;
	}
	
	public File getFile() {
		return fFile;
	}
	
	public static CommentsPreferencesXmlParser newParser(File file, boolean useLastVersion) throws Exception {
		if (useLastVersion) {
			return newParser(file, LAST_VERSION);
		}
		else {
			// detectVersion returns null when no comments-preferences element exists, and a null
			// or unrecognized version ends in IllegalArgumentException from the overload below.
			String version = detectVersion(file);
			return newParser(file, version);
		}
	}
	
	private static CommentsPreferencesXmlParser newParser(File file, String version) throws Exception {
		if (CommentsPreferencesXmlParser1.VERSION_ID.equals(version)) {
			return new CommentsPreferencesXmlParser1(file);
		}
		else {
			throw new IllegalArgumentException("Unknown Export HTML Documentation preference file version " + version + ".");			
		}
	}
	
	private static String detectVersion(File file) throws Exception {	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		Document document = builder.parse(file);
		NodeList waiversNodes = document.getElementsByTagName(TAG_COMMENTS_PREFERENCES);
		if (waiversNodes.getLength() < 1) {
			return null;
		}
		else {
			Element waiversNode = (Element) waiversNodes.item(0);
			return waiversNode.getAttribute(ATTR_VERSION);
		}
	}
}
