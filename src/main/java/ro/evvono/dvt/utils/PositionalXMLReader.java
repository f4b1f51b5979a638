/*
 * Builds a DOM by hand from SAX events so that each element can carry the line of its start tag.
 * Open elements sit on a stack whose top is the current parent. Character data is buffered and
 * flushed into that parent as one text node just before the next start or end tag. When the last
 * open element closes, it becomes the document root.
 */
package ro.evvono.dvt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DOM and records, on each element, the line of its start tag as
 * user data {@value #LINE_NUMBER_KEY} (a String, lines counted from 1).
 */
public class PositionalXMLReader {

	public static final String LINE_NUMBER_KEY = "lineNumber"; //$NON-NLS-1$

	private PositionalXMLReader() {
	}

	public static Document readXML(InputStream is) throws IOException, SAXException {
		final Document doc;
		final SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			parser = factory.newSAXParser();
			// Creates an empty document, which the handler fills in as parsing goes on.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}

		final Deque<Element> elementStack = new ArrayDeque<>();
		// characters may deliver one run of text in several calls, so the pieces are gathered here
		// before one node is made.
		final StringBuilder text = new StringBuilder();

		DefaultHandler handler = new DefaultHandler() {
			private Locator locator;

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				addText();
				// Elements and attributes are created by qualified name, without namespace URIs.
				Element element = doc.createElement(qName);
				for (int i = 0; i < attributes.getLength(); i++) {
					element.setAttribute(attributes.getQName(i), attributes.getValue(i));
				}
				// The SAX locator reports where the current event ends, so a start tag spread over
				// several lines records its last line.
				element.setUserData(LINE_NUMBER_KEY, String.valueOf(locator.getLineNumber()), null);
				elementStack.push(element);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				addText();
				Element closed = elementStack.pop();
				// An empty stack means the root element has just closed.
				if (elementStack.isEmpty()) {
					doc.appendChild(closed);
				} else {
					elementStack.peek().appendChild(closed);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			private void addText() {
				if (!elementStack.isEmpty() && text.length() > 0) {
					Node textNode = doc.createTextNode(text.toString());
					elementStack.peek().appendChild(textNode);
				}
				// The buffer is cleared even when no element is open, so text before or after the
				// root element is dropped.
				text.setLength(0);
			}
		};
		parser.parse(is, handler);
		return doc;
	}
}
