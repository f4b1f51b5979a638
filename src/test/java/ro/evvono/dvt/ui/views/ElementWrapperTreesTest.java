/*
 * Exercises tree filtering and tree-pattern matching on element wrappers. The node helper builds
 * wrapper trees, and view builds a filter accessor that always answers filtered, with one
 * case-ignoring matcher per segment and no strict segment. ComplexFilter pairs that accessor with
 * a tree passed to ViewsUtilsCommon.filterElementComplex, which prunes the tree in place, tags
 * matching nodes and counts them. The last test checks ordered sub-tree search and unordered tree
 * equality in AbstractWrapperHelper.
 */
package ro.evvono.dvt.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.utils.StringMatcher;

class ElementWrapperTreesTest {

	/**
	 * Wraps element and appends each given child in argument order, so the tree's child order
	 * follows the call.
	 */
	private static BasicElementWrapper node(Object element, BasicElementWrapper... children) {
		BasicElementWrapper wrapper = new BasicElementWrapper(element);
		for (BasicElementWrapper child : children) {
			wrapper.addChild(child);
		}
		return wrapper;
	}

	/** The view side of the filter: the search segments typed by the user and the labels. */
	private static IRfFilterableTreeAccessor view(String... segments) {
		// The second argument true ignores case and the third false keeps wildcards active, the
		// same flags StringMatcherTest exercises.
		StringMatcher[] matchers = new StringMatcher[segments.length];
		for (int i = 0; i < segments.length; i++) {
			matchers[i] = new StringMatcher(segments[i], true, false);
		}
		return new IRfFilterableTreeAccessor() {
			public boolean isFiltered() {
				return true;
			}

			public StringMatcher[] getTreeSearchSegments() {
				return matchers;
			}

			public String getTreeSearchPort() {
				return null;
			}

			public ILabelProvider getTreeLabelProvider() {
				return new LabelProvider();
			}

			public UpdateJob getUpdateJob() {
				return null;
			}

			public List<String> getMemberNames(IDVTElementWrapper dvtElementWrapper) {
				return null;
			}

			public boolean[] getTreeSearchStrictness() {
				// A new boolean array is all false, one entry per segment, so no segment is
				// strict.
				return new boolean[segments.length];
			}
		};
	}

	@Test
	void filteringKeepsMatchesWithTheirParentsAndCountsThem() {
		// StringBuilder elements are labelled through toString by the plain LabelProvider, while
		// header is a bare String element.
		BasicElementWrapper clk = node(new StringBuilder("clk"));
		BasicElementWrapper data = node(new StringBuilder("data"));
		BasicElementWrapper top = node(new StringBuilder("top"), clk, node("header"), data);
		BasicElementWrapper root = node(null, top);

		ComplexFilter filter = new ComplexFilter(view("*clk*"), false);
		// The call prunes root in place; the false result is asserted for the root, and the
		// matches are checked on the pruned tree below.
		assertFalse(ViewsUtilsCommon.filterElementComplex(root, filter));

		// header and data are dropped, leaving clk as top's only child.
		assertEquals(List.of(clk), top.getChildren());
		// Only the matching node is tagged with MATCH; its ancestor top is kept but untagged, and
		// the filter counts one match.
		assertNotNull(clk.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH));
		assertNull(top.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH));
		assertEquals(1, filter.matchCount);
	}

	@Test
	void pathSegmentsMatchThroughTheAncestorsAndPlaceholdersAreNotCounted() {
		BasicElementWrapper clk = node(new StringBuilder("clk"));
		BasicElementWrapper otherClk = node(new StringBuilder("clk"));
		BasicElementWrapper root = node(null, node(new StringBuilder("dut"), clk, node("clk")),
				node(new StringBuilder("tb"), otherClk));

		// Two segments: dut must match an ancestor and clk the node under it, so tb and its clk
		// are dropped.
		ComplexFilter filter = new ComplexFilter(view("dut", "clk"), false);
		ViewsUtilsCommon.filterElementComplex(root, filter);

		// Only the dut branch survives under root.
		assertEquals(1, root.getChildren().size());
		// dut keeps both children, the StringBuilder clk and the String clk, yet the filter counts
		// only one match.
		assertEquals(2, ((IDVTElementWrapper) root.getChildren().get(0)).getChildren().size());
		assertEquals(1, filter.matchCount);
	}

	@Test
	void treePatternsAreFoundInAnyChildOrder() {
		// Integer elements: 9 over 10, whose children are 11, then 12 with 14, 15 and 16 over 17,
		// then 13.
		BasicElementWrapper tree = node(9, node(10, node(11), node(12, node(14), node(15), node(16, node(17))), node(13)));
		// pattern skips 14 but lists 15 before 16 as the tree does, so it is found; wrongOrder
		// lists 16 before 15 and is not.
		BasicElementWrapper pattern = node(10, node(12, node(15), node(16, node(17))));
		BasicElementWrapper wrongOrder = node(10, node(12, node(16), node(15)));

		assertTrue(AbstractWrapperHelper.containsTreeOrderedAnywhere(tree, pattern));
		assertFalse(AbstractWrapperHelper.containsTreeOrderedAnywhere(tree, wrongOrder));
		// Unordered equality accepts siblings swapped at any level, yet rejects children 2,3
		// against 2,2 even though every child of the second tree has an equal in the first.
		assertTrue(AbstractWrapperHelper.equalTreesUnordered(node(1, node(2), node(3, node(4))), node(1, node(3, node(4)), node(2))));
		assertFalse(AbstractWrapperHelper.equalTreesUnordered(node(1, node(2), node(3)), node(1, node(2), node(2))));
	}
}
