package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NamedPatternTest {

	@Test
	void namesWithUnderscoresFindTheirGroups() {
		// a plain group, a character class holding parentheses, a look-behind and a non-capturing
		// group stand before the named ones
		NamedPattern pattern = NamedPattern.compile("^(x)?[()]*\\s*(?<=\\s)(?:[ ]*(?<packed_dimension>\\[\\d+\\]))?\\s*(?<names>\\w+)$");
		NamedMatcher matcher = pattern.matcher("x() [7] data_q");
		assertTrue(matcher.matches());
		assertEquals("[7]", matcher.group("packed_dimension"));
		assertEquals("data_q", matcher.group("names"));
		// x is at 0, the parentheses at 1 and 2 and the space at 3, so [7] starts at 4.
		assertEquals(4, matcher.start("packed_dimension"));
		// The end is exclusive: the input has 14 characters.
		assertEquals(14, matcher.end("names"));
		// A name that is not in the pattern gives null and start -1 instead of throwing.
		assertNull(matcher.group("OWS5"));
		assertEquals(-1, matcher.start("OWS5"));
	}
}
