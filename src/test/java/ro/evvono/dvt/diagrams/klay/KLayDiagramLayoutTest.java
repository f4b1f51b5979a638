/*
 * Runs KLayDiagramLayout on small KIELER graphs built in memory and checks the placed boxes and
 * edge routes. The helpers create sized nodes under a parent and edges between them. Each test
 * sets options on the parent's shape layout, calls layout once and reads back rounded positions.
 * One test lays out three states in a cycle from left to right with orthogonal routing. The other
 * checks that the children of a nested node fit inside its border spacing.
 */
package ro.evvono.dvt.diagrams.klay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class KLayDiagramLayoutTest {

	/**
	 * Only width and height are set, so the node's position comes entirely from the layout run.
	 */
	private static KNode node(KNode parent, int width, int height) {
		KNode node = KimlUtil.createInitializedNode();
		node.getData(KShapeLayout.class).setSize(width, height);
		parent.getChildren().add(node);
		return node;
	}

	private static KEdge edge(KNode source, KNode target) {
		KEdge edge = KimlUtil.createInitializedEdge();
		edge.setSource(source);
		edge.setTarget(target);
		return edge;
	}

	private static Rectangle bounds(KNode node) {
		KShapeLayout layout = node.getData(KShapeLayout.class);
		// Rounds the float layout data to whole pixels so Rectangle.intersects can compare the
		// boxes.
		return new Rectangle(Math.round(layout.getXpos()), Math.round(layout.getYpos()), Math.round(layout.getWidth()),
				Math.round(layout.getHeight()));
	}

	@Test
	void statesGetSeparatePositionsAndRoutedTransitions() {
		KNode root = KimlUtil.createInitializedNode();
		KShapeLayout rootLayout = root.getData(KShapeLayout.class);
		rootLayout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
		rootLayout.setProperty(LayoutOptions.DIRECTION, Direction.RIGHT);
		rootLayout.setProperty(LayoutOptions.EDGE_ROUTING, EdgeRouting.ORTHOGONAL);
		rootLayout.setProperty(LayoutOptions.SPACING, 20f);
		KNode idle = node(root, 60, 40);
		KNode busy = node(root, 80, 40);
		KNode done = node(root, 60, 50);
		// Only the first edge is kept, since its route is checked below; the other two close the
		// cycle idle, busy, done.
		KEdge start = edge(idle, busy);
		edge(busy, done);
		edge(done, idle);

		KLayDiagramLayout.INSTANCE.layout(root, 1, new NullProgressMonitor());

		Rectangle[] states = { bounds(idle), bounds(busy), bounds(done) };
		for (int i = 0; i < states.length; i++) {
			for (int j = i + 1; j < states.length; j++) {
				assertFalse(states[i].intersects(states[j]), states[i] + " overlaps " + states[j]);
			}
			// Each box must start at or past the origin and end within the width and height the
			// layout gave the root.
			assertTrue(states[i].x >= 0 && states[i].y >= 0);
			assertTrue(states[i].x + states[i].width <= rootLayout.getWidth());
			assertTrue(states[i].y + states[i].height <= rootLayout.getHeight());
		}
		// The layered layout puts the first transition left to right.
		assertTrue(states[0].x + states[0].width <= states[1].x);
		KVectorChain route = start.getData(KEdgeLayout.class).createVectorChain();
		assertTrue(route.size() >= 2);
		// With DIRECTION RIGHT the route leaves idle at its right edge and reaches busy at its
		// left edge; the delta of 1 absorbs the rounding done in bounds.
		assertEquals(states[0].x + states[0].width, route.getFirst().x, 1);
		assertEquals(states[1].x, route.getLast().x, 1);
	}

	@Test
	void childrenAreLaidOutInsideTheirParent() {
		KNode root = KimlUtil.createInitializedNode();
		root.getData(KShapeLayout.class).setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
		KNode module = node(root, 10, 10);
		KShapeLayout moduleLayout = module.getData(KShapeLayout.class);
		moduleLayout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
		moduleLayout.setProperty(LayoutOptions.BORDER_SPACING, 10f);
		KNode first = node(module, 40, 30);
		KNode second = node(module, 40, 30);
		edge(first, second);

		KLayDiagramLayout.INSTANCE.layout(root, 1, new NullProgressMonitor());

		// Children keep coordinates relative to the module, which grows to hold them.
		for (KNode child : module.getChildren()) {
			Rectangle box = bounds(child);
			// With BORDER_SPACING 10, each child starts at least 10 in from the module's top left
			// and ends within 10 of its far edges, plus 1 for rounding; a module 60 wide lets a 40
			// wide child end at x 51 at most.
			assertTrue(box.x >= 10 && box.y >= 10, box.toString());
			assertTrue(box.x + box.width <= moduleLayout.getWidth() - 10 + 1);
			assertTrue(box.y + box.height <= moduleLayout.getHeight() - 10 + 1);
		}
		assertFalse(bounds(first).intersects(bounds(second)));
	}
}
