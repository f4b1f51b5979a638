/*
 * Pins the costs of the default distance: 0 for equal text, 10 for a case change, and 100 per
 * edit, with a swap of adjacent letters counting as one edit and three inserts costing 300. It
 * also checks DVTStringUtil's fuzzy match against MATCH_MIN_DISTANCE.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefaultPhoneticDistanceAlgorithmTest {

	@Test
	void typosCostAnEditAndCaseLess() {
		DefaultPhoneticDistanceAlgorithm d = new DefaultPhoneticDistanceAlgorithm();
		assertEquals(0, d.getDistance("clk", "clk"));
		assertEquals(10, d.getDistance("Clk", "clk"));
		assertEquals(100, d.getDistance("clk", "clck"));
		assertEquals(100, d.getDistance("reset", "rseet"));
		assertEquals(300, d.getDistance("", "abc"));
	}

	@Test
	void fuzzyMatchUsesTheLengthThreshold() {
		assertTrue(DVTStringUtil.regionMatches("data_valid", "data_vlid", DVTStringUtil.MATCH_MIN_DISTANCE));
		assertEquals(100, DVTStringUtil.getRelevantDistance("data_vlid", "data_valid"));
		assertFalse(DVTStringUtil.regionMatches("address", "clk", DVTStringUtil.MATCH_MIN_DISTANCE));
	}
}
