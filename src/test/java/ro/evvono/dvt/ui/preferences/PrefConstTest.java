/*
 * Checks that PrefConst's default lane width and pixels per bit agree with its label tables, that
 * the default compiler task tags split into the expected six entries, and how
 * getTaskTagPriorityIndex maps priority names.
 */
package ro.evvono.dvt.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PrefConstTest {

	@Test
	void defaultsAgreeWithTheirTables() {
		// the default lane width and pixel ratio are one row of the label tables
		assertEquals(32, PrefConst.LABEL_WIDTH_MAP.get(PrefConst.DEFAULT_BITFIELD_SPLIT_MODE_LANE_WIDTH_VAL));
		assertEquals(PrefConst.LABEL_PIXELS_MAP.get(PrefConst.DEFAULT_BITFIELD_SPLIT_MODE_LANE_WIDTH_VAL),
				PrefConst.DEFAULT_BITFIELD_SPLIT_MODE_PIXELS_PER_BIT_VAL);
		// Both tables must cover the same lane widths.
		assertEquals(PrefConst.LABEL_WIDTH_MAP.keySet(), PrefConst.LABEL_PIXELS_MAP.keySet());
		assertArrayEquals(new String[] { "FIXME", "TODO", "XXX", "@DVT_EXPAND_MACRO_INLINE_START", "@DVT_EXPAND_MACRO_INLINE_END",
				"@DVT_EXPAND_MACRO_INLINE_ORIGINAL" }, PrefConst.DEFAULT_COMPILER_TASK_TAGS_TYPES.split(PrefConst.PREFERENCE_DELIMITER));
	}

	@Test
	void taskPriorityIndexes() {
		// Low maps to index 0 and High to index 2.
		assertEquals(0, PrefConst.getTaskTagPriorityIndex("Low"));
		assertEquals(2, PrefConst.getTaskTagPriorityIndex("High"));
		// Names are matched with their case, so "high" gives -1, and so does null.
		assertEquals(-1, PrefConst.getTaskTagPriorityIndex("high"));
		assertEquals(-1, PrefConst.getTaskTagPriorityIndex(null));
	}
}
