/*
 * Checks the regions an incremental diff reports between a previous and a current p document:
 * offsets are in the old text and the shift is the length change of the region.
 */
package ro.evvono.dvt.model.preproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

class GoogleDiffAlgorithmTest {

	private static List<DiffRegion> diff(String before, String after) throws Exception {
		PreprocDiffWrapper wrapper = new PreprocDiffWrapper().pPrevDocument(new Document(before))
				.pDocument(new Document(after));
		// null is passed as the second argument, and the diff is expected to work without it.
		return GoogleDiffAlgorithm.INSTANCE.computeIncrementalDiff(wrapper, null);
	}

	@Test
	void replacedLineIsOneRegionWithTheLengthChange() throws Exception {
		List<DiffRegion> regions = diff("module a;\nwire x;\nendmodule\n", "module a;\nwire xyz;\nendmodule\n");
		assertEquals(1, regions.size());
		DiffRegion region = regions.get(0);
		// "wire x;" starts at 10; the common prefix "wire x" moves the start to 16
		assertEquals(16, region.getOldStartOffset());
		// Old "x" spans 16 to 17 and becomes "xyz", so the shift is 3 minus 1, which is 2.
		assertEquals(17, region.getOldEndOffset());
		assertEquals(2, region.getShiftNoOfChars());
	}

	@Test
	void insertedAndDeletedLines() throws Exception {
		// Two regions are expected: one where "b\n" is deleted at offset 2, and one where "d\n" is
		// inserted at 6, the end of the 6-character old text.
		List<DiffRegion> regions = diff("a\nb\nc\n", "a\nc\nd\n");
		assertEquals(2, regions.size());
		// "b\n" deleted at 2
		assertEquals(2, regions.get(0).getOldStartOffset());
		assertEquals(3, regions.get(0).getOldEndOffset());
		assertEquals(-2, regions.get(0).getShiftNoOfChars());
		// "d\n" inserted at the end of the old text
		assertEquals(6, regions.get(1).getOldStartOffset());
		assertEquals(6, regions.get(1).getOldEndOffset());
		assertEquals(2, regions.get(1).getShiftNoOfChars());
	}
}
