/*
 * Checks that removeQualifier clears only the bits set in its mask: removing 0b011 from 0b101
 * leaves 0b100, and bit 1, already clear, stays clear.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HidOccurrenceTest {

	@Test
	void removeQualifierClearsOnlyTheSetBitsOfTheMask() {
		HidOccurrence occurrence = new HidOccurrence(0, -1, 1, 0b101, null);
		occurrence.removeQualifier(0b011);
		assertEquals(0b100, occurrence.getQualifiers());
	}
}
