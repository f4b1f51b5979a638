/*
 * Checks that CFPartition.replaceTabsWithSpaces visits every sub-partition, passing each one the
 * offset returned by the previous one. A stub strategy makes each chunk advance the offset by its
 * text length. The private sub-partition list is filled by reflection.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

class CFPartitionTest {

	/** A strategy whose tab spreading just advances the offset by the chunk's length. */
	private static final DVTBaseFormattingStrategy STRATEGY = new DVTBaseFormattingStrategy(null, null, 1) {
		@Override
		public int replaceTabsWithSpaces(CFChunk chunk, int startOffsetInLine) {
			// Advancing by the length shows in the result which chunks were visited.
			return startOffsetInLine + chunk.getValue().length();
		}

		@Override
		protected List<CFToken> createTokens(CFModel model, CFChunk chunk) {
			return new ArrayList<>();
		}

		@Override
		public Set<String> getAddWSBeforePref() {
			return null;
		}

		@Override
		public Set<String> getAddWSAfterPref() {
			return null;
		}
	};

	private static CFPartition partition(String chunkValue) {
		CFPartition partition = new CFPartition(STRATEGY, null, null);
		// Each partition holds one chunk whose text length the stub strategy adds.
		partition.addChunk(new CFChunk(partition, null, 0, 1, chunkValue, true, ""));
		return partition;
	}

	@Test
	void replaceTabsWithSpacesVisitsEverySubPartition() throws Exception {
		CFPartition parent = new CFPartition(STRATEGY, null, null);
		List<CFPartition> subPartitions = new ArrayList<>();
		subPartitions.add(partition("ab"));
		subPartitions.add(partition("cde"));
		// fSubPartitions is private, so reflection sets the list directly.
		Field field = CFPartition.class.getDeclaredField("fSubPartitions");
		field.setAccessible(true);
		field.set(parent, subPartitions);

		// 0 plus 2 for ab plus 3 for cde gives 5; if either sub-partition were skipped, the result
		// would be 3 or 2.
		assertEquals(5, parent.replaceTabsWithSpaces(0));
	}
}
