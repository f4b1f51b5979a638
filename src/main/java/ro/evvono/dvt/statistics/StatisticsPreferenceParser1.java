/*
 * Saves statistics preferences to the parser's XML file and reads them back into a
 * StatisticsPreferenceModel. save builds a DOM with a proj_stat root stamped with VERSION_ID, adds
 * one path element per model string and one pref element per boolean setting, then writes it as
 * indented UTF-8 to getFile(). load parses that same file, rejecting DOCTYPE declarations, and
 * copies every path text and each recognised pref key back into a new model.
 */
package ro.evvono.dvt.statistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.utils.XMLErrorHandler;

public class StatisticsPreferenceParser1 extends StatisticsPreferenceParser {
	
	/**
	 * Written to the root's version attribute by save; load does not read it back.
	 */
	public static final String VERSION_ID = "1";
	
	// XML tags and attributes
	private static final String ATTR_VERSION = "version";
	private static final String TAG_PROJ_STAT = "proj_stat";
	private static final String TAG_PATH = "path";
	private static final String TAG_PREF = "pref";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_VALUE = "value";

	/**
	 * These keys are the key attribute of pref elements; load matches them with case-sensitive
	 * equals and ignores any other key.
	 */
	private static final String COLLECT_SYSTEM_INFO = "collectSystemInfo";
	private static final String COLLECT_MACRO_EXPANSION_INFO = "collectMacroExpansionInfo";
	private static final String PERFORM_FULL_BUILD = "performFullBuild";


	public StatisticsPreferenceParser1(File file) {
		super(file);
	}

	@Override
	public void save(StatisticsPreferenceModel spm) throws Exception {
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.newDocument();

		// collect preferences in a xml node
		Element root = document.createElement(TAG_PROJ_STAT);
		document.appendChild(root);
		root.setAttribute(ATTR_VERSION, StatisticsPreferenceParser1.VERSION_ID);

		// The root must already be attached to the document so the appended children become part
		// of what the transformer serializes.
		appendPreferenceNodes(spm, root, document);

		// save preferences to file
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets a four-space indent width on transformers that recognise this Apache output
		// property.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		// The writer encodes the file in UTF-8, matching the encoding the transformer declares in
		// the header.
		try (BufferedWriter fileWriter = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8))) {
			// Opening the FileOutputStream truncates any existing file, and try-with-resources
			// closes and flushes the writer whether or not transform throws.
			StreamResult result = new StreamResult(fileWriter);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		}
		
	}

	/**
	 * Paths are written before the prefs, in the order getStrings returns them; an empty
	 * collection writes no path elements. Each boolean is stored as the text "true" or "false".
	 */
	private void appendPreferenceNodes(StatisticsPreferenceModel spm, Element root, Document document) {
		// collect paths
		for (String s : spm.getStrings()) {
			Element elem = document.createElement(TAG_PATH);
			root.appendChild(elem);
			elem.setTextContent(s);
		}
		
		// collect other preferences
		Element elem;

		// boolean preference collectSystemInfo
		elem = document.createElement(TAG_PREF);
		elem.setAttribute(ATTR_KEY, StatisticsPreferenceParser1.COLLECT_SYSTEM_INFO);
		elem.setAttribute(ATTR_VALUE, Boolean.toString(spm.isCollectSystemInfo()));
		root.appendChild(elem);

		// boolean preference collectMacroExpansionInfo
		elem = document.createElement(TAG_PREF);
		elem.setAttribute(ATTR_KEY, StatisticsPreferenceParser1.COLLECT_MACRO_EXPANSION_INFO);
		elem.setAttribute(ATTR_VALUE, Boolean.toString(spm.isCollectMacroExpansionInfo()));
		root.appendChild(elem);
		
		// boolean preference performFullBuild	
		elem = document.createElement(TAG_PREF);
		elem.setAttribute(ATTR_KEY, StatisticsPreferenceParser1.PERFORM_FULL_BUILD);
		elem.setAttribute(ATTR_VALUE, Boolean.toString(spm.isPerformFullBuild()));
		root.appendChild(elem);
	}

	@Override
	public StatisticsPreferenceModel load() throws Exception {

		// Settings whose pref element is absent keep whatever value the new model starts with.
		StatisticsPreferenceModel spm = new StatisticsPreferenceModel();

		// initialize XML parser
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		// Parse warnings and errors are reported through the shared XMLErrorHandler instance.
		documentBuilder.setErrorHandler(XMLErrorHandler.INSTANCE);

		// read preferences file
		Document document = documentBuilder.parse(getFile());

		// load paths
		Element elem = null;
		// getElementsByTagName searches the whole document in document order, so paths come back
		// in the order save wrote them.
		NodeList pathNodes = document.getElementsByTagName(TAG_PATH);
		for (int i = 0; i < pathNodes.getLength(); i++) {
			elem = (Element) pathNodes.item(i);
			spm.addPath(elem.getTextContent());
		}
		
		// load preferences
		NodeList prefNodes = document.getElementsByTagName(TAG_PREF);
		for (int i = 0; i < prefNodes.getLength(); i++) {
			elem = (Element) prefNodes.item(i);
			String key = elem.getAttribute(ATTR_KEY);
			// A missing attribute or any value other than "true" (ignoring case) makes
			// Boolean.parseBoolean return false.
			String value = elem.getAttribute(ATTR_VALUE);

			// If a key appears more than once, each match calls the setter again, so the last
			// element in the document wins.
			if (StatisticsPreferenceParser1.COLLECT_MACRO_EXPANSION_INFO.equals(key)) {
				spm.setCollectMacroExpansionInfo(Boolean.parseBoolean(value));
			} else if (StatisticsPreferenceParser1.COLLECT_SYSTEM_INFO.equals(key)) {
				spm.setCollectSystemInfo(Boolean.parseBoolean(value));
			} else if (StatisticsPreferenceParser1.PERFORM_FULL_BUILD.equals(key)) {
				spm.setPerformFullBuild(Boolean.parseBoolean(value));
			}
		}

		return spm;
	}

}
