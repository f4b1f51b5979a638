package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

/**
 * Constants used by the {@link FSMDiagramAdapter diagram adapter}.
 */
public interface FSMDiagramAdapterConstants {
	/** The default direction constant. */
	final Direction DIAGRAM_DIRECTION = Direction.DOWN;
	
	/** The edge routing constant. */
	public final EdgeRouting EDGE_ROUTING = EdgeRouting.SPLINES;
	
	/** The layout algorithm. */
	public final String LAYOUT_ALGORITHM = "de.cau.cs.kieler.klay.layered";
	
	/** The default label spacing. */
	final float DEFAULT_LABEL_SPACING = 2;
	
	/** The default spacing between any two nodes. */
	final float DEFAULT_SPACING = 20;
	
	/** The default edge-node to edge spacing factor. */
	final float DEFAULT_EDGE_NODE_FACTOR = 1f;
	
	/** The default edge to edge spacing factor. */
	final float DEFAULT_EDGE_FACTOR = 1f;
	
	/** The default spacing factor between objects placed in the same layer. */
	final float DEFAULT_OBJ_SPACING_IN_LAYER_FACTOR = 1f;
	
	/** The padding placed around label text. */
	final String LABEL_PADDING = "  ";
	
	/** The common edge thickness. */
	public static final float EDGE_COMMON_THICKNESS = 1f;
}
