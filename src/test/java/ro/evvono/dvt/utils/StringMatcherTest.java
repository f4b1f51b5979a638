/*
 * Pins the pattern rules of StringMatcher: the whole name must match, a star spans any run
 * including an empty one, and a question mark spans exactly one character. The second flag ignores
 * case, the third treats wildcards as literal, and a backslash escapes unless the fourth path flag
 * is set. Equality covers both pattern and flags.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringMatcherTest {

	@Test
	void filterMatchesWholeNameWithWildcards() {
		StringMatcher m = new StringMatcher("*_agent*", true, false);
		assertTrue(m.match("my_AGENT_pkg"));
		// myagent lacks the underscore, so ignoring case alone is not enough to match.
		assertFalse(m.match("myagent"));
		assertTrue(new StringMatcher("a?c*", false, false).match("abcdef"));
		assertFalse(new StringMatcher("a?c", false, false).match("ac"));
		// The pattern must end in b, so xaxa fails even though it holds an a.
		assertTrue(new StringMatcher("*a*b", false, false).match("xaxab"));
		assertFalse(new StringMatcher("*a*b", false, false).match("xaxa"));
	}

	@Test
	void caseIsKeptUnlessIgnored() {
		assertFalse(new StringMatcher("Top*", false, false).match("top_tb"));
		assertTrue(new StringMatcher("Top*", true, false).match("top_tb"));
	}

	@Test
	void ignoredWildcardsAndEscapes() {
		assertTrue(new StringMatcher("a*b", false, true).match("a*b"));
		assertFalse(new StringMatcher("a*b", false, true).match("axxb"));
		assertTrue(new StringMatcher("a\\*b", false, false).match("a*b"));
		assertFalse(new StringMatcher("a\\*b", false, false).match("axb"));
		// paths: the backslash is a separator, not an escape
		assertTrue(new StringMatcher("c:\\src\\*.sv", false, false, true).match("c:\\src\\top.sv"));
	}

	@Test
	void equalByPatternAndFlags() {
		assertEquals(new StringMatcher("*.v", false, false, true), new StringMatcher("*.v", false, false, true));
		// Only the case flag differs, which is enough to make the two unequal.
		assertNotEquals(new StringMatcher("*.v", false, false, true), new StringMatcher("*.v", true, false, true));
		assertEquals("*.v", new StringMatcher("*.v", false, false).getPattern());
	}
}
