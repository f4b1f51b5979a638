/*
 * Defines the layout algorithm identifier and the default spacing, label padding and edge
 * thickness values used by the UML diagram adapter. As interface fields they are implicitly
 * public, static and final.
 */
package ro.evvono.dvt.diagrams.uml;

/**
 * <p>This class contains some constants that are used in the {@link UMLDiagramAdapter}</p>
 *
 */
public interface UMLDiagramAdapterConstants {



	//==LAYOUT
	public final static String LAYOUT_ALGORITHM = "de.cau.cs.kieler.klay.layered";
	public final static float DEFAULT_NODE_LABEL_SPACING = 4f;
	public final static float DEFAULT_MEMBER_LABEL_SPACING = 4f;
	public final static float DEFAULT_NODE_SPACING = 0f;
	public final static float DEFAULT_NODE_BORDER_SPACING = 0f;
	public final static float DEFAULT_ROOT_SPACING = 20f;
	public final static float DEFAULT_ROOT_BORDER_SPACING = 12;
	public final static float DEFAULT_ROOT_EDGE_NODE_FACTOR = 1f;
	public final static float DEFAULT_ROOT_EDGE_FACTOR = 1f;
	public final static float DEFAULT_ROOT_OBJ_SPACING_IN_LAYER_FACTOR = 1f;

	/**
	 * Two spaces that pad label text on each side.
	 */
	public final static String LABEL_PADDING = "  ";
	public final static float EDGE_COMMON_THICKNESS = 2f;

}
