/*
 * Checks that whole-word replace skips foo inside xfoo and replaces only the standalone foo.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DVTStringUtilTest {

	@Test
	void wordBoundaryReplaceSkipsAFirstMatchInsideALongerWord() {
		assertEquals("xfoo bar", DVTStringUtil.replace("xfoo foo", "foo", "bar", true));
	}
}
