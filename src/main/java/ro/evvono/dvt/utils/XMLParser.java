package ro.evvono.dvt.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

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
import org.xml.sax.SAXException;

/**
 * A small store of named values kept in an XML file: single values and arrays of values under a
 * root element of the given name.
 * 
 * <pre>
 * &lt;attributes&gt;
 *   &lt;value name="email"&gt;a@b.c&lt;/value&gt;
 *   &lt;array name="history"&gt;&lt;item&gt;x&lt;/item&gt;&lt;item&gt;y&lt;/item&gt;&lt;/array&gt;
 * &lt;/attributes&gt;
 * </pre>
 */
public class XMLParser {

	private static final String VALUE_TAG = "value"; //$NON-NLS-1$
	private static final String ARRAY_TAG = "array"; //$NON-NLS-1$
	private static final String ITEM_TAG = "item"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private final String fRootName;

	/**
	 * Insertion order is kept, so save writes the names in the order they were put or read.
	 */
	private final Map<String, String> fValues = new LinkedHashMap<>();

	private final Map<String, String[]> fArrays = new LinkedHashMap<>();

	public XMLParser(String rootName) {
		fRootName = rootName;
	}

	public void put(String name, String value) {
		fValues.put(name, value);
	}

	public void put(String name, String[] values) {
		fArrays.put(name, values);
	}

	/**
	 * @return the single value of the name, or null
	 */
	public String get(String name) {
		return fValues.get(name);
	}

	/**
	 * @return the arrays by name, in the order they were put or read
	 */
	public Map<String, String[]> getAllArrayItems() {
		// The map itself is returned, so changes made through it are written by save.
		return fArrays;
	}

	/**
	 * Adds the values stored in the file.
	 * 
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 * @throws IOException
	 *             if it can not be read or is not such a file
	 */
	public void load(String path) throws IOException {
		File file = new File(path);
		// A directory or a missing path both give FileNotFoundException.
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not loaded; a parser without these features throws
			// ParserConfigurationException, reported as IOException.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors then end the load as an IOException and warnings are ignored.
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			document = builder.parse(file);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		// A file whose root has another name is rejected rather than read as having no values.
		if (root == null || !fRootName.equals(root.getTagName())) {
			throw new IOException("Missing <" + fRootName + "> element in " + path); //$NON-NLS-1$ //$NON-NLS-2$
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text and comments between entries are skipped, and elements other than value and
			// array are ignored.
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			String name = element.getAttribute(NAME_ATTRIBUTE);
			if (VALUE_TAG.equals(element.getTagName())) {
				// Loading adds to the values already held; a name read again replaces the earlier
				// value.
				fValues.put(name, element.getTextContent());
			} else if (ARRAY_TAG.equals(element.getTagName())) {
				// This finds item elements at any depth under the array, in document order.
				NodeList items = element.getElementsByTagName(ITEM_TAG);
				String[] values = new String[items.getLength()];
				for (int j = 0; j < values.length; j++) {
					values[j] = items.item(j).getTextContent();
				}
				fArrays.put(name, values);
			}
		}
	}

	/**
	 * Writes all the values to the file, replacing its content.
	 */
	public void save(String path) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(fRootName);
			document.appendChild(root);
			// All single values are written before all arrays, whatever their order in a loaded
			// file.
			for (Map.Entry<String, String> entry : fValues.entrySet()) {
				Element element = document.createElement(VALUE_TAG);
				element.setAttribute(NAME_ATTRIBUTE, entry.getKey());
				element.setTextContent(entry.getValue());
				root.appendChild(element);
			}
			for (Map.Entry<String, String[]> entry : fArrays.entrySet()) {
				Element element = document.createElement(ARRAY_TAG);
				element.setAttribute(NAME_ATTRIBUTE, entry.getKey());
				for (String value : entry.getValue()) {
					Element item = document.createElement(ITEM_TAG);
					item.setTextContent(value);
					element.appendChild(item);
				}
				root.appendChild(element);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			// The file is created or overwritten; a write failure surfaces as
			// TransformerException, reported as IOException.
			transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
