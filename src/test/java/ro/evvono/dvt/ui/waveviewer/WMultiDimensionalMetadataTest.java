/*
 * Checks how an enum element spanning bits 15 to 8 treats its members. The member at 11 to 8 lies
 * inside the range and is kept as is. The member at 3 to 0 does not, and is expected to be shifted
 * up by the element's low bound of 8, to 11 to 8.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WMultiDimensionalMetadataTest {

	@Test
	void enumKeepsTheMembersInsideItsRangeAndShiftsTheOthers() {
		WMultiDimensionalMetadata inside = new WMultiDimensionalMetadata("low", 11, 8, new ArrayList<>());
		WMultiDimensionalMetadata relative = new WMultiDimensionalMetadata("high", 3, 0, new ArrayList<>());
		WMultiDimensionalMetadata element = new WMultiDimensionalMetadata("e", 15, 8, List.of(inside, relative),
				Map.of("0", "IDLE"));
		List<WMultiDimensionalMetadata> members = element.getMembers();
		assertEquals(2, members.size());
		assertEquals(inside, members.get(0));
		assertEquals(11, members.get(1).getStartIndex());
		assertEquals(8, members.get(1).getEndIndex());
	}
}
