/*
 * Checks that relativize, keeping 2 of the 3 segments of top.u1.sig, gives u1.sig with length 2,
 * equal to a path parsed from that text.
 */
package ro.evvono.dvt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ElementPathTest {

	@Test
	void relativizeKeepsLastSegmentsWithTheirLength() {
		ElementPath relative = ElementPath.relativize(ElementPath.from("top.u1.sig", "."), 2);
		assertEquals(2, relative.length());
		assertArrayEquals(new String[] { "u1", "sig" }, relative.getSegments());
		assertEquals(ElementPath.from("u1.sig", "."), relative);
	}
}
