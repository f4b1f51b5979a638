package ro.evvono.dvt.ui.custompragma;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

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

import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Reads and writes custom pragmas as XML:
 *
 * <pre>
 * &lt;pragmas version="1"&gt;
 *   &lt;pragma start="..." end="..." description="..." enabled="true" color_enabled="true" color="210;210;210" read_only="false"/&gt;
 * &lt;/pragmas&gt;
 * </pre>
 */
public class CustomPragmaReaderWriter {

	/**
	 * Element and attribute names used by both read and save, so a file written by save reads back
	 * field by field. Renaming one makes older files lose that value, or fail with IOException for
	 * start and end.
	 */
	private static final String ROOT_NODE = "pragmas"; //$NON-NLS-1$
	private static final String PRAGMA_NODE = "pragma"; //$NON-NLS-1$
	private static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	/**
	 * Written on the root by save; read does not look at it.
	 */
	private static final String VERSION = "1"; //$NON-NLS-1$
	private static final String START_ATTRIBUTE = "start"; //$NON-NLS-1$
	private static final String END_ATTRIBUTE = "end"; //$NON-NLS-1$
	private static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	private static final String ENABLED_ATTRIBUTE = "enabled"; //$NON-NLS-1$
	private static final String COLOR_ENABLED_ATTRIBUTE = "color_enabled"; //$NON-NLS-1$
	private static final String COLOR_ATTRIBUTE = "color"; //$NON-NLS-1$
	private static final String READ_ONLY_ATTRIBUTE = "read_only"; //$NON-NLS-1$

	/**
	 * @return the pragmas of the file; a pragma without a start or an end marker is an error
	 */
	public CustomPragma[] read(File file) throws IOException {
		try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
			return read(new InputSource(input));
		}
	}

	private CustomPragma[] read(InputSource source) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and external DTDs are not loaded and entity references are not
			// expanded.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			parser.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = parser.parse(source);

			List<CustomPragma> result = new ArrayList<>();
			NodeList roots = document.getElementsByTagName(ROOT_NODE);
			if (roots.getLength() == 0) {
				return new CustomPragma[0];
			}
			NodeList children = roots.item(0).getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (!(node instanceof Element) || !PRAGMA_NODE.equals(((Element) node).getTagName())) {
					continue;
				}
				Element element = (Element) node;
				if (!element.hasAttribute(START_ATTRIBUTE) || !element.hasAttribute(END_ATTRIBUTE)) {
					throw new IOException("Custom pragma without start or end marker"); //$NON-NLS-1$
				}
				// A missing description or color becomes an empty string, as DOM getAttribute
				// returns "" for an absent attribute; a missing enabled is true, while
				// color_enabled and read_only are false.
				result.add(new CustomPragma(element.getAttribute(DESCRIPTION_ATTRIBUTE), //
						element.getAttribute(START_ATTRIBUTE), //
						element.getAttribute(END_ATTRIBUTE), //
						getBoolean(element, ENABLED_ATTRIBUTE, true), //
						getBoolean(element, COLOR_ENABLED_ATTRIBUTE, false), //
						element.getAttribute(COLOR_ATTRIBUTE), //
						getBoolean(element, READ_ONLY_ATTRIBUTE, false)));
			}
			return result.toArray(new CustomPragma[result.size()]);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Accepts only the exact strings true and false: enabled="TRUE" or enabled="1" throws an
	 * IOException naming the value and the attribute, while a missing attribute returns
	 * defaultValue.
	 */
	private static boolean getBoolean(Element element, String attribute, boolean defaultValue) throws IOException {
		if (!element.hasAttribute(attribute)) {
			return defaultValue;
		}
		String value = element.getAttribute(attribute);
		if (Boolean.toString(true).equals(value)) {
			return true;
		}
		if (Boolean.toString(false).equals(value)) {
			return false;
		}
		throw new IOException("Illegal boolean value \"" + value + "\" of attribute " + attribute); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the pragmas to the file, replacing its content.
	 */
	public void save(CustomPragma[] pragmas, File file) throws IOException {
		// A path with no parent folder (getParentFile is null) needs nothing created; otherwise
		// missing folders are made first, and if that fails nothing is opened.
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent); //$NON-NLS-1$
		}
		// FileOutputStream truncates an existing file, so its old content is gone as soon as the
		// stream opens.
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
			save(pragmas, new StreamResult(output));
		}
	}

	private void save(CustomPragma[] pragmas, StreamResult result) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(ROOT_NODE);
			root.setAttribute(VERSION_ATTRIBUTE, VERSION);
			document.appendChild(root);
			for (CustomPragma pragma : pragmas) {
				Element element = document.createElement(PRAGMA_NODE);
				element.setAttribute(START_ATTRIBUTE, pragma.getStartPragma());
				element.setAttribute(END_ATTRIBUTE, pragma.getEndPragma());
				// Null description and color are written as empty strings, so reading them back
				// gives "" rather than null.
				element.setAttribute(DESCRIPTION_ATTRIBUTE, pragma.getDescription() == null ? "" : pragma.getDescription()); //$NON-NLS-1$
				element.setAttribute(ENABLED_ATTRIBUTE, Boolean.toString(pragma.isEnabled()));
				element.setAttribute(COLOR_ENABLED_ATTRIBUTE, Boolean.toString(pragma.isColorEnabled()));
				element.setAttribute(COLOR_ATTRIBUTE, pragma.getColorString() == null ? "" : pragma.getColorString()); //$NON-NLS-1$
				element.setAttribute(READ_ONLY_ATTRIBUTE, Boolean.toString(pragma.isReadOnly()));
				root.appendChild(element);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), result);
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
