/*
 * Checks that TypesModel.indexComparator puts a path whose wrapper has a TYPES_INDEX attribute
 * before a sibling whose wrapper has none, and that swapping the arguments flips the sign.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

class TypesModelTest {

	@Test
	void indexedPathSortsBeforeUnindexedSiblingEitherWayRound() {
		DVTTreeElementWrapper indexed = new DVTTreeElementWrapper("a");
		// Only this wrapper gets a TYPES_INDEX, with value 0; the second wrapper stays unindexed.
		indexed.setAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX, 0);
		TreePath first = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, "a", 0, TypesModel.indexComparator);
		first.setElement(indexed);
		TreePath second = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, "b", 1, TypesModel.indexComparator);
		second.setElement(new DVTTreeElementWrapper("b"));

		// Integer.signum limits the checks to the sign of the comparison, not its magnitude.
		assertEquals(-1, Integer.signum(TypesModel.indexComparator.compare(first, second)));
		assertEquals(1, Integer.signum(TypesModel.indexComparator.compare(second, first)));
	}
}
