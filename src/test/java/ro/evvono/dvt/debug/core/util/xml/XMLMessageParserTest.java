/*
 * Checks that parsed element text keeps every piece around an entity.
 */
package ro.evvono.dvt.debug.core.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XMLMessageParserTest {

	@Test
	void textWithAnEntityKeepsAllItsPieces() {
		XMLMessage message = XMLMessageParser.getInstance().scan("<sn_resp id=\"1\"><value>a &amp; b</value></sn_resp>");
		// "&amp;" is decoded, and the text on both sides is kept.
		assertEquals("a & b", message.getChild("value").getValue());
	}
}
