/*
 * Layout settings shared by netlist diagrams: direction RIGHT with orthogonal edge routing under
 * the layered layout algorithm, plus port sizes, spacing factors, label padding strings, edge
 * thicknesses and prefixes for power labels.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import ro.evvono.dvt.diagrams.klay.model.KLaySize;

public interface NLDiagramAdapterConstants {

    public static final Direction DIAGRAM_DIRECTION = Direction.RIGHT;

    public static final EdgeRouting EDGE_ROUTING = EdgeRouting.ORTHOGONAL;

    public static final String LAYOUT_ALGORITHM = "de.cau.cs.kieler.klay.layered";

    /**
     * Square 4 by 4 port; its width feeds DEFAULT_PORT_SPACING.
     */
    public static final KLaySize DEFAULT_PORT_SIZE = KLaySize.of(4f, 4f);

    public static final KLaySize DEFAULT_FLOW_PORT_SIZE = KLaySize.of(8f, 8f);

    /**
     * Square 25 by 25 size, declared as fixed rather than derived from a factor.
     */
    public static final KLaySize PORT_GATE_FIXED_SIZE = KLaySize.of(25f, 25f);

    public static final int LOGIC_GATE_LABEL_EM_X_FACTOR = 4;
    public static final int LOGIC_GATE_LABEL_EM_Y_FACTOR = 2;


    public static final float PORT_SIZE_EM_FACTOR = 0.650f;

    public static final float PORT_SPACING_FACTOR = 2.6f;

    public static final float ADDITIONAL_PORT_SPACING_TOP_FACTOR = 0.2f;

    public static final float ADDITIONAL_PORT_SPACING_BOTTOM_FACTOR = 0.2f;

    public static final float ADDITIONAL_PORT_SPACING_TOP_LABEL_FACTOR = 1.2f;

    /**
     * Spacing scales with port width: 4 × 2.6 = 10.4.
     */
    public static final float DEFAULT_PORT_SPACING = DEFAULT_PORT_SIZE.width * PORT_SPACING_FACTOR;

    /**
     * Same factor on the larger flow port: 8 × 2.6 = 20.8.
     */
    public static final float DEFAULT_FLOW_PORT_SPACING = DEFAULT_FLOW_PORT_SIZE.width * PORT_SPACING_FACTOR;

    public static final float DEFAULT_LABEL_SPACING = 0f;

    public static final float DEFAULT_BORDER_SPACING = 15f;

    public static final float DEFAULT_SPACING = 20f;

    public static final String LABEL_PADDING = " ";

    /**
     * Four spaces, used as the label text for flow sequence ports.
     */
    public static final String FLOW_SEQ_PORT_LABEL = "    ";

    public static final float EDGE_COMMON_THICKNESS = 1f;

    /**
     * Interface edges are drawn twice as thick as common ones, 2 versus 1.
     */
    public static final float EDGE_INTERFACE_THICKNESS = 2f;

    public static final String POWER_SWITCH_PREFIX = "PS :";
    public static final String POWER_DOMAIN_PREFIX = "Domain: ";
    public static final String POWER_DOMAIN_POWER_SUPPLY = "Power: ";
    public static final String POWER_DOMAIN_GROUND_SUPPLY = "Ground: ";
}
