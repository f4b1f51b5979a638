/*
 * Converts builder patterns to and from XML. Reading parses with external entities and external
 * DTD loading turned off and checks each pattern element's attributes. It then joins the element's
 * text children into the pattern string and compiles it with a fresh PatternTranslator, so each
 * returned ExternalToolsPattern carries its compiled expression and variable maps. Saving builds a
 * DOM with one element per pattern, writes null fields as empty strings, and serializes it
 * indented as UTF-8. Parser configuration, SAX and transformer exceptions are rethrown as
 * IOException.
 */
package ro.evvono.dvt.externaltools.pattern;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Reads and writes builder patterns as XML: a <code>patterns</code> root holding one
 * <code>pattern</code> element per pattern, with the name, description, kind (the tool category),
 * enabled and type (ERROR, WARNING or NOTE) attributes and the pattern text as content. This is
 * the form the patterns take inside the external builders file.
 */
public class PatternReaderWriter {
	private static final String PATTERNS_ROOT = "patterns"; //$NON-NLS-1$
	private static final String PATTERN_NODE = "pattern"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	private static final String KIND_ATTRIBUTE = "kind"; //$NON-NLS-1$
	private static final String ENABLED_ATTRIBUTE = "enabled"; //$NON-NLS-1$
	private static final String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$

	/**
	 * Reads the patterns and compiles each of them. A pattern that does not translate fails the
	 * whole read.
	 */
	public ExternalToolsPattern[] read(Reader reader) throws IOException {
		List<ExternalToolsPattern> result = new ArrayList<ExternalToolsPattern>();
		// Names must be unique per kind, not globally: the key joins kind and name. So "a" of kind
		// X and "a" of kind Y both pass, while a second "a" of kind X fails the whole read.
		Set<String> names = new HashSet<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features and the next call keep the parser from loading external
			// entities or an external DTD named in the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			parser.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = parser.parse(new InputSource(reader));

			// Finds pattern elements at any depth, in document order, not only direct children of
			// the root; the root's name is not checked on read.
			NodeList patternNodes = document.getElementsByTagName(PATTERN_NODE);
			for (int i = 0; i < patternNodes.getLength(); i++) {
				Element element = (Element) patternNodes.item(i);
				String name = attribute(element, NAME_ATTRIBUTE, null);
				String kind = attribute(element, KIND_ATTRIBUTE, null);
				// Only an absent attribute fails here; a name or kind that is present but empty
				// passes.
				if (name == null || kind == null) {
					throw new IOException("Pattern without a name or a kind");
				}
				if (!names.add(kind + '/' + name)) {
					throw new IOException("Duplicate pattern '" + name + "'");
				}
				String description = attribute(element, DESCRIPTION_ATTRIBUTE, "");
				String type = attribute(element, TYPE_ATTRIBUTE, "");
				// Enabled defaults to true when absent. Any value other than exactly "true" or
				// "false" fails the read, so "TRUE" is rejected even though Boolean.parseBoolean
				// would accept it. The type attribute is not checked.
				String enabledValue = attribute(element, ENABLED_ATTRIBUTE, Boolean.toString(true));
				if (!enabledValue.equals(Boolean.toString(true)) && !enabledValue.equals(Boolean.toString(false))) {
					throw new IOException("Illegal value '" + enabledValue + "' of the enabled attribute");
				}

				// Appends the value of each child node. Text, CDATA and comment nodes have values
				// and are all appended; child elements return null and are skipped.
				StringBuilder text = new StringBuilder();
				NodeList children = element.getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					String value = children.item(k).getNodeValue();
					if (value != null) {
						text.append(value);
					}
				}
				String patternString = text.toString();

				// A fresh translator per pattern; the compiled pattern and maps passed to the
				// constructor are taken from it after its translate call.
				PatternTranslator translator = new PatternTranslator();
				try {
					translator.translate(patternString);
				} catch (PatternException e) {
					throw new IOException("Pattern '" + name + "': " + e.getMessage(), e);
				}
				result.add(new ExternalToolsPattern(kind, name, type, description, patternString,
						translator.getCompiledPattern(), translator.getVariablesMap(), translator.getHyperlinkCommandsMap(),
						Boolean.parseBoolean(enabledValue)));
			}
		} catch (ParserConfigurationException e) {
			// IOException(Throwable) uses the cause's toString as its message; the SAX case below
			// keeps the bare parser message instead.
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		return result.toArray(new ExternalToolsPattern[result.size()]);
	}

	public void save(ExternalToolsPattern[] patterns, Writer writer) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node root = document.createElement(PATTERNS_ROOT);
			document.appendChild(root);
			for (ExternalToolsPattern pattern : patterns) {
				Element element = document.createElement(PATTERN_NODE);
				// A null name, description, kind or type is written as an empty attribute; enabled
				// is always written as true or false.
				element.setAttribute(NAME_ATTRIBUTE, valueOf(pattern.getName()));
				element.setAttribute(DESCRIPTION_ATTRIBUTE, valueOf(pattern.getDescription()));
				element.setAttribute(KIND_ATTRIBUTE, valueOf(pattern.getKind()));
				element.setAttribute(ENABLED_ATTRIBUTE, Boolean.toString(pattern.getEnabled()));
				element.setAttribute(TYPE_ATTRIBUTE, valueOf(pattern.getType()));
				// The whole pattern string becomes one text node; the transformer escapes
				// characters such as < and &, so read joins the same text back.
				element.appendChild(document.createTextNode(valueOf(pattern.getPatternString())));
				root.appendChild(element);
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	private static String attribute(Element element, String name, String defaultValue) {
		// Tells an absent attribute apart from an empty one, since getAttribute returns an empty
		// string for both.
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}
}
