/*
 * Checks that a pattern like "gen_<n>.sv" matches a file name only when its leading literal begins
 * the name.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.preproc.PreprocMappingsUtils.PreprocMappingDirection;

class Svp2SvPatternTagMapTest {

	@Test
	void leadingLiteralMustStartTheName() {
		Svp2SvPatternTagMap map = new Svp2SvPatternTagMap();
		// A null answer means the pair was accepted without an error.
		assertNull(map.putWithErrorReporting("gen_<n>.sv", "<n>.svp"));

		// "<n>" takes "a" from "gen_a.sv", giving "a.svp"; with "x" in front the literal no longer
		// starts the name, so nothing matches.
		assertEquals("a.svp", map.getFirstPairFileName("gen_a.sv", PreprocMappingDirection.G_TO_P));
		assertNull(map.getFirstPairFileName("xgen_a.sv", PreprocMappingDirection.G_TO_P));
	}
}
