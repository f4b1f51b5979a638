// KIELER stand-in (de.cau.cs.kieler): the general layout options, set on the layout data of graph elements.
package de.cau.cs.kieler.kiml.options;

import java.util.EnumSet;

import org.eclipse.elk.graph.properties.IProperty;
import de.cau.cs.kieler.core.properties.Property;

import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;

public final class LayoutOptions {

    private LayoutOptions() {
    }

    /** Id of the layout algorithm for the children of a node. */
    public static final IProperty<String> ALGORITHM = new Property<>("de.cau.cs.kieler.algorithm");

    public static final IProperty<Direction> DIRECTION = new Property<>("de.cau.cs.kieler.direction",
            Direction.UNDEFINED);

    public static final IProperty<EdgeRouting> EDGE_ROUTING = new Property<>("de.cau.cs.kieler.edgeRouting",
            EdgeRouting.UNDEFINED);

    public static final IProperty<EdgeType> EDGE_TYPE = new Property<>("de.cau.cs.kieler.edgeType", EdgeType.NONE);

    public static final IProperty<EdgeLabelPlacement> EDGE_LABEL_PLACEMENT = new Property<>(
            "de.cau.cs.kieler.edgeLabelPlacement", EdgeLabelPlacement.CENTER);

    public static final IProperty<HierarchyHandling> HIERARCHY_HANDLING = new Property<>(
            "de.cau.cs.kieler.hierarchyHandling", HierarchyHandling.INHERIT);

    public static final IProperty<Alignment> ALIGNMENT = new Property<>("de.cau.cs.kieler.alignment",
            Alignment.AUTOMATIC);

    public static final IProperty<Boolean> EXPAND_NODES = new Property<>("de.cau.cs.kieler.expandNodes", false);

    /** Space between the border of a node and its children. */
    public static final IProperty<Float> BORDER_SPACING = new Property<>("de.cau.cs.kieler.borderSpacing", 12f);

    /** Space between the children of a node. */
    public static final IProperty<Float> SPACING = new Property<>("de.cau.cs.kieler.spacing", 20f);

    /** Space between labels and the elements they belong to. */
    public static final IProperty<Float> LABEL_SPACING = new Property<>("de.cau.cs.kieler.labelSpacing", 5f);

    public static final IProperty<Float> PORT_SPACING = new Property<>("de.cau.cs.kieler.portSpacing", 10f);

    /** Space kept free around the ports of a node, at its corners. */
    public static final IProperty<Spacing.Margins> ADDITIONAL_PORT_SPACE = new Property<>(
            "de.cau.cs.kieler.additionalPortSpace");

    public static final IProperty<Float> MIN_WIDTH = new Property<>("de.cau.cs.kieler.minWidth", 0f);

    public static final IProperty<Float> MIN_HEIGHT = new Property<>("de.cau.cs.kieler.minHeight", 0f);

    public static final IProperty<EnumSet<SizeConstraint>> SIZE_CONSTRAINT = new Property<>(
            "de.cau.cs.kieler.sizeConstraint", EnumSet.noneOf(SizeConstraint.class));

    public static final IProperty<EnumSet<SizeOptions>> SIZE_OPTIONS = new Property<>("de.cau.cs.kieler.sizeOptions",
            EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE));

    public static final IProperty<EnumSet<NodeLabelPlacement>> NODE_LABEL_PLACEMENT = new Property<>(
            "de.cau.cs.kieler.nodeLabelPlacement", EnumSet.noneOf(NodeLabelPlacement.class));

    public static final IProperty<PortConstraints> PORT_CONSTRAINTS = new Property<>(
            "de.cau.cs.kieler.portConstraints", PortConstraints.FREE);

    public static final IProperty<PortSide> PORT_SIDE = new Property<>("de.cau.cs.kieler.portSide",
            PortSide.UNDEFINED);

    public static final IProperty<PortLabelPlacement> PORT_LABEL_PLACEMENT = new Property<>(
            "de.cau.cs.kieler.portLabelPlacement", PortLabelPlacement.OUTSIDE);

    public static final IProperty<Float> THICKNESS = new Property<>("de.cau.cs.kieler.thickness", 1f);

    /** Set by the layout on edges: the points where edges of a hyperedge meet. */
    public static final IProperty<KVectorChain> JUNCTION_POINTS = new Property<>("de.cau.cs.kieler.junctionPoints",
            new KVectorChain());
}
