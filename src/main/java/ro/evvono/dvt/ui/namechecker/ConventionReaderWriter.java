/*
 * Reads naming conventions from an XML file or XML text with a SAX handler, and writes them back
 * through a DOM document and an XSLT transformer. While parsing, the handler keeps the attributes
 * of the convention element it is inside, the line the locator reported for it and the text read
 * so far; at the element's end it builds a Convention, giving it a location only when a file was
 * read. Parser, configuration and transformer failures reach callers as IOException. Saving
 * replaces the file content, creates missing parent directories and writes a DOCTYPE header.
 */
package ro.evvono.dvt.ui.namechecker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes the naming conventions files:
 *
 * <pre>
 * &lt;conventions version="1"&gt;
 *   &lt;convention name=".." description=".." enabled="true" kind="TYPE" language="VHDL" match="POSITIVE"&gt;pattern&lt;/convention&gt;
 * &lt;/conventions&gt;
 * </pre>
 *
 * Conventions read from a file remember the file and the line they were defined at.
 */
public class ConventionReaderWriter {

	private static final String DOCTYPE_PUBLIC = "-//DVT//name_convention";
	private static final String DOCTYPE_SYSTEM = "name_convention.dtd";
	private static final String CONVENTIONS_TAG = "conventions";
	private static final String CONVENTION_TAG = "convention";
	private static final String VERSION_ATTR = "version";
	private static final String NAME_ATTR = "name";
	private static final String DESCRIPTION_ATTR = "description";
	private static final String ENABLED_ATTR = "enabled";
	private static final String KIND_ATTR = "kind";
	private static final String LANGUAGE_ATTR = "language";
	private static final String MATCH_ATTR = "match";

	/**
	 * Reads the conventions of a file.
	 */
	public Convention[] read(File file) throws IOException {
		// The file's URI is the system id; the file itself is passed on so each convention can
		// record where it was defined.
		return read(new InputSource(file.toURI().toString()), file);
	}

	/**
	 * Reads the conventions of an XML text.
	 */
	public Convention[] read(String xml) throws IOException {
		// With no file, conventions read from text get no location.
		return read(new InputSource(new StringReader(xml)), null);
	}

	private Convention[] read(InputSource source, final File file) throws IOException {
		final List<Convention> conventions = new ArrayList<>();
		DefaultHandler handler = new DefaultHandler() {
			private Locator locator;
			private Attributes conventionAttributes;
			private int conventionLine;
			// One buffer is reused for every convention; startElement empties it.
			private final StringBuilder pattern = new StringBuilder();

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			/**
			 * The DTD named in the header is not read.
			 */
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source for every external entity keeps the parser from fetching the DTD
				// named in the header that save writes.
				return new InputSource(new StringReader(""));
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (CONVENTION_TAG.equals(qName)) {
					// SAX parsers may reuse the Attributes object after the callback returns, so a
					// copy is kept until the end tag.
					conventionAttributes = new org.xml.sax.helpers.AttributesImpl(attributes);
					// The locator reports the line where the start tag ends; -1 is stored when the
					// parser gives no locator.
					conventionLine = locator != null ? locator.getLineNumber() : -1;
					pattern.setLength(0);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// Text outside a convention, such as whitespace between elements, is skipped; text
				// inside may come in several chunks, hence the append.
				if (conventionAttributes != null) {
					pattern.append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (!CONVENTION_TAG.equals(qName) || conventionAttributes == null) {
					return;
				}
				// A missing attribute gives null, and enabled is true only for the text "true" in
				// any case, so a missing flag reads as false; the trim drops the indentation that
				// save adds.
				Convention convention = new Convention(conventionAttributes.getValue(LANGUAGE_ATTR),
						conventionAttributes.getValue(KIND_ATTR), conventionAttributes.getValue(NAME_ATTR),
						conventionAttributes.getValue(DESCRIPTION_ATTR), conventionAttributes.getValue(MATCH_ATTR),
						pattern.toString().trim(), Boolean.parseBoolean(conventionAttributes.getValue(ENABLED_ATTR)));
				if (file != null) {
					convention.setLocation(file, String.valueOf(conventionLine));
				}
				conventions.add(convention);
				// Clearing it marks the convention as finished, so later text is not appended and
				// a stray end tag builds nothing.
				conventionAttributes = null;
			}
		};
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(e);
		}
		// Conventions come back in document order.
		return conventions.toArray(new Convention[conventions.size()]);
	}

	/**
	 * Writes the conventions to the file, replacing its content.
	 */
	public void save(Convention[] conventions, File file) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(CONVENTIONS_TAG);
			root.setAttribute(VERSION_ATTR, "1");
			document.appendChild(root);
			for (Convention convention : conventions) {
				Element element = document.createElement(CONVENTION_TAG);
				setAttribute(element, DESCRIPTION_ATTR, convention.getDescription());
				// Enabled is always written; the other attributes only when not null, so a null
				// reads back as null.
				element.setAttribute(ENABLED_ATTR, String.valueOf(convention.getEnabled()));
				setAttribute(element, KIND_ATTR, convention.getKind());
				setAttribute(element, LANGUAGE_ATTR, convention.getLanguage());
				setAttribute(element, MATCH_ATTR, convention.getMatch());
				setAttribute(element, NAME_ATTR, convention.getName());
				element.setTextContent(convention.getPatternString());
				root.appendChild(element);
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The header names the DTD that the reader's resolveEntity never loads.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, DOCTYPE_PUBLIC);
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DOCTYPE_SYSTEM);
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}
}
