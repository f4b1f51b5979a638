/*
 * Checks that PositionalXMLReader.readXML builds a DOM document whose elements carry, as
 * lineNumber user data in string form, the line on which their start tag ends. It also checks that
 * malformed XML raises a SAXException.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class PositionalXMLReaderTest {

	private static Document read(String xml) throws Exception {
		return PositionalXMLReader.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void elementsCarryTheLineOfTheirStartTag() throws Exception {
		Document doc = read("<?xml version=\"1.0\"?>\n<template-config version=\"1\">\n\n  <parameter-config name=\"a\"\n      value=\"b\"/>\n  <x>text</x>\n</template-config>\n");
		Element root = doc.getDocumentElement();
		assertEquals("template-config", root.getTagName());
		assertEquals("1", root.getAttribute("version"));
		assertEquals("2", root.getUserData("lineNumber"));
		Element param = (Element) doc.getElementsByTagName("parameter-config").item(0);
		// the start tag ends on line 5, where the parser reports it
		assertEquals("5", param.getUserData("lineNumber"));
		assertEquals("b", param.getAttribute("value"));
		Element x = (Element) doc.getElementsByTagName("x").item(0);
		assertEquals("6", x.getUserData("lineNumber"));
		assertEquals("text", x.getTextContent());
	}

	@Test
	void malformedDocumentFails() {
		// The end tag of a arrives while b is still open, so the parse fails.
		assertThrows(SAXException.class, () -> read("<a>\n<b></a>"));
	}
}
