/*
 * Serializes a DOM node and its descendants to a Writer by recursive depth-first traversal,
 * escaping markup characters and, on request, every non-ASCII character. writeXml is the entry
 * point: it wraps any IOException from the writer in SVGGraphics2DIOException. Inside it, write
 * dispatches on node type and writeText does the escaping.
 */
package ro.evvono.dvt.draw.render.svg;

import java.io.IOException;
import java.io.Writer;

import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM tree (the generated SVG) as XML text.
 */
public final class DXmlWriter {

	private DXmlWriter() {
	}

	/**
	 * @param node    the node to write, with its descendants
	 * @param writer  where the XML goes
	 * @param escaped whether characters outside ASCII are written as character references
	 */
	public static void writeXml(Node node, Writer writer, boolean escaped) throws SVGGraphics2DIOException {
		try {
			write(node, writer, escaped);
		} catch (IOException e) {
			throw new SVGGraphics2DIOException(e);
		}
	}

	private static void write(Node node, Writer writer, boolean escaped) throws IOException {
		switch (node.getNodeType()) {
		// A document writes only its children, so no XML declaration is produced.
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			writeChildren(node, writer, escaped);
			break;
		case Node.ELEMENT_NODE:
			writer.write('<');
			writer.write(node.getNodeName());
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				writer.write(' ');
				writer.write(attribute.getName());
				writer.write("=\"");
				writeText(attribute.getValue(), writer, escaped, true);
				writer.write('"');
			}
			// An element with no children is self-closed, e.g. <g id="a"/>.
			if (node.hasChildNodes()) {
				writer.write('>');
				writeChildren(node, writer, escaped);
				writer.write("</");
				writer.write(node.getNodeName());
				writer.write('>');
			} else {
				writer.write("/>");
			}
			break;
		case Node.TEXT_NODE:
			writeText(node.getNodeValue(), writer, escaped, false);
			break;
		case Node.CDATA_SECTION_NODE:
			// A "]]>" inside the data is split over two sections.
			writer.write("<![CDATA[");
			// For the data a]]>b the output is <![CDATA[a]]]]><![CDATA[>b]]>.
			writer.write(node.getNodeValue().replace("]]>", "]]]]><![CDATA[>"));
			writer.write("]]>");
			break;
		case Node.COMMENT_NODE:
			writer.write("<!--");
			// Comment text and processing-instruction data are written without escaping.
			writer.write(node.getNodeValue());
			writer.write("-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			writer.write("<?");
			writer.write(node.getNodeName());
			writer.write(' ');
			writer.write(node.getNodeValue());
			writer.write("?>");
			break;
		// Other node types, such as doctype and entity reference nodes, are skipped.
		default:
			break;
		}
	}

	private static void writeChildren(Node node, Writer writer, boolean escaped) throws IOException {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			write(child, writer, escaped);
		}
	}

	private static void writeText(String text, Writer writer, boolean escaped, boolean attribute) throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				writer.write("&lt;");
				break;
			case '>':
				writer.write("&gt;");
				break;
			case '&':
				writer.write("&amp;");
				break;
			case '"':
				// A quote needs escaping only inside attribute values, which are delimited by
				// double quotes.
				writer.write(attribute ? "&quot;" : "\"");
				break;
			default:
				// With escaping on, é is written as &#xe9;. A character outside the BMP is a
				// surrogate pair read as one code point, e.g. &#x1f600;, and the index skips its
				// second half.
				if (escaped && c > 0x7F) {
					int codePoint = text.codePointAt(i);
					writer.write("&#x" + Integer.toHexString(codePoint) + ";");
					i += Character.charCount(codePoint) - 1;
				} else {
					writer.write(c);
				}
			}
		}
	}
}
