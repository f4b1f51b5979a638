/*
 * Version "1" of the comments-preferences XML format: one root element carrying the version
 * attribute, and one child element per preference holding plain text. save builds the DOM from the
 * model's getters and writes it indented by four spaces, replacing the file. load parses the file
 * and pushes each value into the model's setters. Reading is forgiving: a missing or malformed
 * element yields false for flags and 0 for the line count rather than an error.
 */
package ro.evvono.dvt.buildconfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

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
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

public class CommentsPreferencesXmlParser1 extends CommentsPreferencesXmlParser {

	/**
	 * Written into the root's version attribute and matched by the base class when it chooses a
	 * parser.
	 */
	public static final String VERSION_ID = "1";
	private static final String TAG_SKIP_N_EMPTY_LINES_ABOVE = "skip_n_empty_lines_above";	
	private static final String TAG_USE_INLINE_COMMENT = "use_inline_comment";	
	private static final String TAG_USE_ABOVE_COMMENT = "use_above_comment";	
	private static final String TAG_USE_SLASH_SLASH = "use_slash_slash";	
	private static final String TAG_USE_SLASH_STAR = "use_slash_star";	
	private static final String TAG_USE_SLASH_STAR_STAR = "use_slash_star_star";	
	
	public CommentsPreferencesXmlParser1(File file) {
		super(file);
	}

	@Override
	public void save(DVTCodeCommentsPreferences model) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();		

		Element elem = document.createElement(TAG_COMMENTS_PREFERENCES);

		document.appendChild(elem);

		elem.setAttribute(ATTR_VERSION, VERSION_ID);

		appendNodes(model, elem, document);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// try-with-resources closes the writer, flushing the buffered XML, even when the transform
		// throws; FileWriter truncates any existing file first.
		try(Writer output = new BufferedWriter(new FileWriter(getFile()));) {
			StreamResult result = new StreamResult(output);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		}
	}

	/**
	 * The order of these calls sets the order of child elements in the saved file; load looks tags
	 * up by name, so order does not matter when reading.
	 */
	private void appendNodes(DVTCodeCommentsPreferences model, Element root, Document document) {
		appendIntegerNode(document, root, TAG_SKIP_N_EMPTY_LINES_ABOVE, model.getEmptyLinesAboveToSkip());
		appendBooleanNode(document, root, TAG_USE_INLINE_COMMENT, model.getUseInlineComment());
		appendBooleanNode(document, root, TAG_USE_ABOVE_COMMENT, model.getUseAboveComment());
		appendBooleanNode(document, root, TAG_USE_SLASH_SLASH, model.getAddSingleLineComment());
		appendBooleanNode(document, root, TAG_USE_SLASH_STAR, model.getAddMultiLineComment());
		appendBooleanNode(document, root, TAG_USE_SLASH_STAR_STAR, model.getAddMulti2LineComment());
	}

	private void appendBooleanNode(Document document, Element root, String tag, boolean b) {		
		// Flags are written as lowercase "true" or "false", which Boolean.parseBoolean reads back
		// on load.
		appendTextNode(document, root, tag, (b ? "true" : "false"));
	}

	private void appendIntegerNode(Document document, Element root, String tag, int n) {		
		appendTextNode(document, root, tag, Integer.toString(n));
	}

	private void appendTextNode(Document document, Element root, String tag, String textContent) {		
		Element elem = document.createElement(tag);
		elem.setTextContent(textContent);
		root.appendChild(elem);
	}

	@Override
	public void load(DVTCodeCommentsPreferences model) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities get resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		// The version attribute is not checked here; the base class reads it only when asked to
		// detect the version.
		Document document = builder.parse(getFile());
		
		model.setEmptyLinesAboveToSkip(getTagIntegerContent(document, TAG_SKIP_N_EMPTY_LINES_ABOVE));
		model.setUseInlineComment(getTagBooleanContent(document, TAG_USE_INLINE_COMMENT));
		model.setUseAboveComment(getTagBooleanContent(document, TAG_USE_ABOVE_COMMENT));
		model.setAddSingleLineComment(getTagBooleanContent(document, TAG_USE_SLASH_SLASH));
		model.setAddMultiLineComment(getTagBooleanContent(document, TAG_USE_SLASH_STAR));
		model.setAddMulti2LineComment(getTagBooleanContent(document, TAG_USE_SLASH_STAR_STAR));
	}

	/**
	 * Takes the first element with that tag anywhere in the document, so later duplicates are
	 * ignored; a missing tag gives an empty string.
	 */
	private String getTagTextContent(Document document, String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		if (nodes.getLength() > 0) {
			return nodes.item(0).getTextContent();
		}
		else {
			return "";
		}
	}

	private Boolean getTagBooleanContent(Document document, String tag) {
		// Case-insensitive: "TRUE" gives true, while anything other than "true", including the
		// empty string from a missing tag, gives false.
		return Boolean.parseBoolean(getTagTextContent(document, tag));
	}

	/**
	 * Any text parseInt rejects, such as "abc" or the empty string from a missing tag, falls back
	 * to 0; "3" gives 3.
	 */
	private int getTagIntegerContent(Document document, String tag) {
		try {
			return Integer.parseInt(getTagTextContent(document, tag));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
}
