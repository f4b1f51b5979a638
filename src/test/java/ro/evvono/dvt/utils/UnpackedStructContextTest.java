/*
 * Checks that an unpacked struct context built from a dummy element named s, with null first and
 * third arguments and false last, reports size 0.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.RfDummyElement;

class UnpackedStructContextTest {

	@Test
	void sizeOfContextBuiltWithoutMemberInfoIsZero() {
		UnpackedStructContext context = new UnpackedStructContext(null, new RfDummyElement("s"), null, false);
		assertEquals(0, context.getSize());
	}
}
