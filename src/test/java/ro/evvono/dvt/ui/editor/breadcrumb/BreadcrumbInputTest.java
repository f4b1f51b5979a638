/*
 * Checks how BreadcrumbInput behaves over a chain of ElementPath segments running from the root
 * name path through top to dut. It covers segment indexes, paths and segments up to a given
 * element, root tests, the path with or without the root name, the parent input, and equality of
 * inputs and marker constants.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.ElementPath;

class BreadcrumbInputTest {

	/**
	 * Builds the three-segment input $root, top, dut, with one segment per path, a null first
	 * argument and a dummy serializer.
	 */
	private static BreadcrumbInput designInput() {
		ElementPath root = ElementPath.$ROOT_NAME_PATH;
		ElementPath top = ElementPath.join(root, "top");
		ElementPath dut = ElementPath.join(top, "dut");
		List<BreadcrumbSegment> segments = Arrays.asList(new BreadcrumbSegment(root), new BreadcrumbSegment(top), new BreadcrumbSegment(dut));
		return new BreadcrumbInput(null, segments, new DummyBreadcrumbSerializer());
	}

	@Test
	void pathsAndSegmentsUpToAnElement() {
		BreadcrumbInput input = designInput();
		ElementPath top = (ElementPath) input.getSegment(1);
		assertEquals(1, input.indexOfSegment(top));
		// The elaboration form drops the root name, which leaves top.dut.
		assertEquals("top.dut", input.getElementPathUpTo(input.getLeafSegment()).toElaborationForm().toString("."));
		// The segments up to top include top itself, so they are the root and top.
		assertEquals(2, input.getSegmentsUpTo(top).size());
		assertTrue(input.isRoot(ElementPath.$ROOT_NAME_PATH, true));
		assertFalse(input.isRoot(top, false));
		// A path that is not among the segments gives null.
		assertNull(input.getElementPathUpTo(ElementPath.join(top, "other")));
	}

	@Test
	void strippedPathAndParentInput() {
		BreadcrumbInput input = designInput();
		assertEquals("$root.top.dut", input.getElementPath(false).toString("."));
		// Passing true strips the leading root name.
		assertEquals("top.dut", input.getElementPath(true).toString("."));
		// The parent input drops the leaf, so its own leaf is the top segment.
		BreadcrumbInput parent = input.getParentInputExcludingGenerates();
		assertEquals(input.getSegment(1), parent.getLeafSegment());
		parent.append(ElementPath.join((ElementPath) parent.getLeafSegment(), "env"));
		// Appending env changes only the parent, and the original input still has its three path
		// elements.
		assertEquals("top.env", parent.getElementPath(true).toString("."));
		assertEquals(3, input.getInputPathElements().size());
		// The marker for a file without an elaboration element fails validation.
		assertFalse(BreadcrumbInput.NO_ELAB_ELEM_IN_FILE.validate());
	}

	@Test
	void markersAreOnlyEqualToThemselves() {
		// Two inputs built the same way are equal, while the CLEAR and REMOVE_BREADCRUMB markers
		// differ from each other.
		assertEquals(designInput(), designInput());
		assertNotEquals(BreadcrumbInput.CLEAR, BreadcrumbInput.REMOVE_BREADCRUMB);
		assertEquals(BreadcrumbInput.CLEAR, BreadcrumbInput.CLEAR);
	}
}
