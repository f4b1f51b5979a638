// KIELER stand-in (de.cau.cs.kieler): copies a KGraph with its options into an ELK graph and the layout back.
package de.cau.cs.kieler.kiml;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.elk.alg.layered.options.EdgeStraighteningStrategy;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.alg.layered.options.SelfLoopDistributionStrategy;
import org.eclipse.elk.core.math.ElkMargin;
import org.eclipse.elk.core.math.ElkPadding;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.graph.ElkBendPoint;
import org.eclipse.elk.graph.ElkEdge;
import org.eclipse.elk.graph.ElkEdgeSection;
import org.eclipse.elk.graph.ElkGraphElement;
import org.eclipse.elk.graph.ElkLabel;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.ElkPort;
import org.eclipse.elk.graph.ElkShape;
import org.eclipse.elk.graph.properties.IProperty;
import org.eclipse.elk.graph.util.ElkGraphUtil;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KPoint;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.impl.KPointImpl;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;
import de.cau.cs.kieler.klay.layered.p4nodes.bk.CompactionStrategy;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;

/**
 * The KGraph keeps positions relative to the parent node (labels and ports relative to their owner); an edge and its
 * labels are relative to the parent of its source node, or to the source node when the target lies inside it. ELK
 * keeps edges relative to the node that contains them, which this class accounts for when copying back.
 */
final class ElkLayoutBridge {

    private static final String KLAY_LAYERED = "de.cau.cs.kieler.klay.layered";

    private final Map<KNode, ElkNode> nodes = new LinkedHashMap<>();
    private final Map<KPort, ElkPort> ports = new HashMap<>();
    private final Map<KLabel, ElkLabel> labels = new HashMap<>();
    private final Map<KEdge, ElkEdge> edges = new LinkedHashMap<>();
    private KNode root;

    ElkNode importGraph(KNode graph) {
        root = graph;
        ElkNode elkRoot = ElkGraphUtil.createGraph();
        importNode(graph, elkRoot);
        for (KNode node : nodes.keySet().toArray(new KNode[0])) {
            for (KEdge edge : node.getOutgoingEdges()) {
                importEdge(edge);
            }
        }
        return elkRoot;
    }

    private void importNode(KNode node, ElkNode elkNode) {
        nodes.put(node, elkNode);
        KShapeLayout layout = node.getData(KShapeLayout.class);
        copyShape(layout, elkNode);
        transferOptions(layout, elkNode);
        importLabels(node, elkNode);
        for (KPort port : node.getPorts()) {
            ElkPort elkPort = ElkGraphUtil.createPort(elkNode);
            ports.put(port, elkPort);
            KShapeLayout portLayout = port.getData(KShapeLayout.class);
            copyShape(portLayout, elkPort);
            transferOptions(portLayout, elkPort);
            importLabels(port, elkPort);
        }
        for (KNode child : node.getChildren()) {
            importNode(child, ElkGraphUtil.createNode(elkNode));
        }
    }

    private void importLabels(KLabeledGraphElement element, ElkGraphElement elkElement) {
        for (KLabel label : element.getLabels()) {
            ElkLabel elkLabel = ElkGraphUtil.createLabel(label.getText(), elkElement);
            labels.put(label, elkLabel);
            KShapeLayout labelLayout = label.getData(KShapeLayout.class);
            copyShape(labelLayout, elkLabel);
            transferOptions(labelLayout, elkLabel);
        }
    }

    private void importEdge(KEdge edge) {
        ElkNode source = nodes.get(edge.getSource());
        ElkNode target = nodes.get(edge.getTarget());
        // An edge whose source or target node was not imported under this root is skipped, so
        // applyLayout gives it no route.
        if (source == null || target == null) {
            return;
        }
        // A port that is not in the ports map falls back to its node as the edge end, so ELK
        // routes that end to the node itself.
        ElkEdge elkEdge = ElkGraphUtil.createSimpleEdge(
                edge.getSourcePort() != null && ports.containsKey(edge.getSourcePort()) ? ports.get(edge.getSourcePort())
                        : source,
                edge.getTargetPort() != null && ports.containsKey(edge.getTargetPort()) ? ports.get(edge.getTargetPort())
                        : target);
        ElkGraphUtil.updateContainment(elkEdge);
        edges.put(edge, elkEdge);
        transferOptions(edge.getData(KEdgeLayout.class), elkEdge);
        importLabels(edge, elkEdge);
    }

    private static void copyShape(KShapeLayout layout, ElkShape shape) {
        if (layout != null) {
            shape.setLocation(layout.getXpos(), layout.getYpos());
            shape.setDimensions(layout.getWidth(), layout.getHeight());
        }
    }

    /* ------------------------------------------------------------------ options */

    private static void transferOptions(KGraphData data, ElkGraphElement target) {
        // Layout data of any other class carries no options across, and ELK then uses its own
        // defaults for that element.
        if (!(data instanceof KGraphDataImpl)) {
            return;
        }
        Map<IProperty<?>, Object> options = ((KGraphDataImpl) data).getAllProperties();
        for (Map.Entry<IProperty<?>, Object> option : options.entrySet()) {
            transferOption(option.getKey(), option.getValue(), target);
        }
        if (options.containsKey(LayoutOptions.MIN_WIDTH) || options.containsKey(LayoutOptions.MIN_HEIGHT)) {
            target.setProperty(CoreOptions.NODE_SIZE_MINIMUM, new org.eclipse.elk.core.math.KVector(
                    data.getProperty(LayoutOptions.MIN_WIDTH), data.getProperty(LayoutOptions.MIN_HEIGHT)));
        }
        if (options.containsKey(LayoutOptions.SPACING) || options.containsKey(Properties.OBJ_SPACING_IN_LAYER_FACTOR)
                || options.containsKey(Properties.EDGE_SPACING_FACTOR)
                || options.containsKey(Properties.EDGE_NODE_SPACING_FACTOR)) {
            // The layered spacings are all derived from the one object spacing.
            double spacing = data.getProperty(LayoutOptions.SPACING);
            // With a spacing of 20 and an edge spacing factor of 0.5, edges are kept 10 apart; a
            // factor that is not set on the data comes from its getProperty default.
            double edgeSpacing = spacing * data.getProperty(Properties.EDGE_SPACING_FACTOR);
            double edgeNodeSpacing = spacing * data.getProperty(Properties.EDGE_NODE_SPACING_FACTOR);
            target.setProperty(CoreOptions.SPACING_NODE_NODE,
                    spacing * data.getProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR));
            target.setProperty(LayeredOptions.SPACING_NODE_NODE_BETWEEN_LAYERS, spacing);
            target.setProperty(CoreOptions.SPACING_EDGE_EDGE, edgeSpacing);
            target.setProperty(LayeredOptions.SPACING_EDGE_EDGE_BETWEEN_LAYERS, edgeSpacing);
            target.setProperty(CoreOptions.SPACING_EDGE_NODE, edgeNodeSpacing);
            target.setProperty(LayeredOptions.SPACING_EDGE_NODE_BETWEEN_LAYERS, edgeNodeSpacing);
        }
    }

    /**
     * An option not matched below is dropped, so ELK lays out without it, while KIELER's own
     * algorithms read it from the layout data.
     */
    private static void transferOption(IProperty<?> option, Object value, ElkGraphElement target) {
        if (value == null) {
            return;
        }
        if (option == LayoutOptions.ALGORITHM) {
            String id = (String) value;
            target.setProperty(CoreOptions.ALGORITHM,
                    id.startsWith(KLAY_LAYERED) ? LayeredOptions.ALGORITHM_ID + id.substring(KLAY_LAYERED.length()) : id);
        } else if (option == LayoutOptions.DIRECTION) {
            target.setProperty(CoreOptions.DIRECTION, sameName(org.eclipse.elk.core.options.Direction.class, value));
        } else if (option == LayoutOptions.EDGE_ROUTING) {
            target.setProperty(CoreOptions.EDGE_ROUTING,
                    sameName(org.eclipse.elk.core.options.EdgeRouting.class, value));
        } else if (option == LayoutOptions.EDGE_TYPE) {
            target.setProperty(CoreOptions.EDGE_TYPE, sameName(org.eclipse.elk.core.options.EdgeType.class, value));
        } else if (option == LayoutOptions.EDGE_LABEL_PLACEMENT) {
            target.setProperty(CoreOptions.EDGE_LABELS_PLACEMENT,
                    sameName(org.eclipse.elk.core.options.EdgeLabelPlacement.class, value));
        } else if (option == LayoutOptions.HIERARCHY_HANDLING) {
            target.setProperty(CoreOptions.HIERARCHY_HANDLING,
                    sameName(org.eclipse.elk.core.options.HierarchyHandling.class, value));
        } else if (option == LayoutOptions.ALIGNMENT) {
            target.setProperty(CoreOptions.ALIGNMENT, sameName(org.eclipse.elk.core.options.Alignment.class, value));
        } else if (option == LayoutOptions.EXPAND_NODES) {
            target.setProperty(CoreOptions.EXPAND_NODES, (Boolean) value);
        } else if (option == LayoutOptions.BORDER_SPACING) {
            target.setProperty(CoreOptions.PADDING, new ElkPadding(((Float) value).doubleValue()));
        } else if (option == LayoutOptions.LABEL_SPACING) {
            double spacing = ((Float) value).doubleValue();
            target.setProperty(CoreOptions.SPACING_LABEL_NODE, spacing);
            target.setProperty(CoreOptions.SPACING_LABEL_LABEL, spacing);
            target.setProperty(CoreOptions.SPACING_EDGE_LABEL, spacing);
            target.setProperty(CoreOptions.SPACING_LABEL_PORT_HORIZONTAL, spacing);
            target.setProperty(CoreOptions.SPACING_LABEL_PORT_VERTICAL, spacing);
        } else if (option == LayoutOptions.PORT_SPACING) {
            target.setProperty(CoreOptions.SPACING_PORT_PORT, ((Float) value).doubleValue());
        } else if (option == LayoutOptions.ADDITIONAL_PORT_SPACE) {
            Spacing.Margins margins = (Spacing.Margins) value;
            target.setProperty(CoreOptions.SPACING_PORTS_SURROUNDING,
                    new ElkMargin(margins.top, margins.right, margins.bottom, margins.left));
        } else if (option == LayoutOptions.SIZE_CONSTRAINT) {
            target.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS,
                    sameNames(org.eclipse.elk.core.options.SizeConstraint.class, (Collection<?>) value));
        } else if (option == LayoutOptions.SIZE_OPTIONS) {
            EnumSet<org.eclipse.elk.core.options.SizeOptions> sizeOptions = EnumSet
                    .noneOf(org.eclipse.elk.core.options.SizeOptions.class);
            for (Object sizeOption : (Collection<?>) value) {
                String name = ((Enum<?>) sizeOption).name();
                if (name.equals("COMPUTE_INSETS")) {
                    sizeOptions.add(org.eclipse.elk.core.options.SizeOptions.COMPUTE_PADDING);
                } else if (name.equals("DEFAULT_MINIMUM_SIZE")) {
                    sizeOptions.add(org.eclipse.elk.core.options.SizeOptions.DEFAULT_MINIMUM_SIZE);
                }
                // APPLY_ADDITIONAL_INSETS: ELK always adds the padding of a node.
            }
            target.setProperty(CoreOptions.NODE_SIZE_OPTIONS, sizeOptions);
        } else if (option == LayoutOptions.NODE_LABEL_PLACEMENT) {
            target.setProperty(CoreOptions.NODE_LABELS_PLACEMENT,
                    sameNames(org.eclipse.elk.core.options.NodeLabelPlacement.class, (Collection<?>) value));
        } else if (option == LayoutOptions.PORT_CONSTRAINTS) {
            target.setProperty(CoreOptions.PORT_CONSTRAINTS,
                    sameName(org.eclipse.elk.core.options.PortConstraints.class, value));
        } else if (option == LayoutOptions.PORT_SIDE) {
            target.setProperty(CoreOptions.PORT_SIDE, sameName(org.eclipse.elk.core.options.PortSide.class, value));
        } else if (option == LayoutOptions.PORT_LABEL_PLACEMENT) {
            target.setProperty(CoreOptions.PORT_LABELS_PLACEMENT,
                    EnumSet.of(sameName(org.eclipse.elk.core.options.PortLabelPlacement.class, value)));
        } else if (option == LayoutOptions.THICKNESS) {
            target.setProperty(CoreOptions.EDGE_THICKNESS, ((Float) value).doubleValue());
        } else if (option == Properties.RANDOM_SEED) {
            target.setProperty(CoreOptions.RANDOM_SEED, (Integer) value);
        } else if (option == Properties.NODE_LAYERING) {
            target.setProperty(LayeredOptions.LAYERING_STRATEGY,
                    sameName(org.eclipse.elk.alg.layered.options.LayeringStrategy.class, value));
        } else if (option == Properties.CROSS_MIN) {
            target.setProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY,
                    sameName(org.eclipse.elk.alg.layered.options.CrossingMinimizationStrategy.class, value));
        } else if (option == Properties.GREEDY_SWITCH_TYPE) {
            // ELK's two-sided greedy switch already keeps the better of the two sweep directions.
            target.setProperty(LayeredOptions.CROSSING_MINIMIZATION_GREEDY_SWITCH_TYPE,
                    org.eclipse.elk.alg.layered.options.GreedySwitchType.TWO_SIDED);
        } else if (option == Properties.NODE_PLACER) {
            target.setProperty(LayeredOptions.NODE_PLACEMENT_STRATEGY,
                    sameName(org.eclipse.elk.alg.layered.options.NodePlacementStrategy.class, value));
        } else if (option == Properties.COMPACTION_STRATEGY) {
            // Every compaction strategy other than IMPROVE_STRAIGHTNESS becomes NONE, so ELK does
            // no edge straightening for it.
            target.setProperty(LayeredOptions.NODE_PLACEMENT_BK_EDGE_STRAIGHTENING,
                    value == CompactionStrategy.IMPROVE_STRAIGHTNESS ? EdgeStraighteningStrategy.IMPROVE_STRAIGHTNESS
                            : EdgeStraighteningStrategy.NONE);
        } else if (option == Properties.LINEAR_SEGMENTS_DEFLECTION_DAMPENING) {
            target.setProperty(LayeredOptions.NODE_PLACEMENT_LINEAR_SEGMENTS_DEFLECTION_DAMPENING,
                    ((Float) value).doubleValue());
        } else if (option == Properties.LAYER_CONSTRAINT) {
            target.setProperty(LayeredOptions.LAYERING_LAYER_CONSTRAINT,
                    sameName(org.eclipse.elk.alg.layered.options.LayerConstraint.class, value));
        } else if (option == Properties.FEEDBACK_EDGES) {
            target.setProperty(LayeredOptions.FEEDBACK_EDGES, (Boolean) value);
        } else if (option == Properties.SPLINE_SELF_LOOP_PLACEMENT) {
            // Any self-loop placement other than EQUALLY_DISTRIBUTED becomes NORTH.
            target.setProperty(LayeredOptions.EDGE_ROUTING_SELF_LOOP_DISTRIBUTION,
                    value == SelfLoopPlacement.EQUALLY_DISTRIBUTED ? SelfLoopDistributionStrategy.EQUALLY
                            : SelfLoopDistributionStrategy.NORTH);
        }
        // WIDE_NODES_ON_MULTIPLE_LAYERS: ELK never spreads wide nodes over layers, which is the only value used (OFF).
        // MIN_WIDTH, MIN_HEIGHT and the spacings are handled together in transferOptions.
    }

    private static <E extends Enum<E>> E sameName(Class<E> type, Object value) {
        return Enum.valueOf(type, ((Enum<?>) value).name());
    }

    private static <E extends Enum<E>> EnumSet<E> sameNames(Class<E> type, Collection<?> values) {
        EnumSet<E> result = EnumSet.noneOf(type);
        for (Object value : values) {
            result.add(sameName(type, value));
        }
        return result;
    }

    /* ------------------------------------------------------------------ layout back */

    void applyLayout() {
        for (Map.Entry<KNode, ElkNode> node : nodes.entrySet()) {
            copyBack(node.getValue(), node.getKey().getData(KShapeLayout.class));
        }
        for (Map.Entry<KPort, ElkPort> port : ports.entrySet()) {
            KShapeLayout layout = port.getKey().getData(KShapeLayout.class);
            ElkPort elkPort = port.getValue();
            copyBack(elkPort, layout);
            if (layout != null) {
                layout.setProperty(LayoutOptions.PORT_SIDE, portSide(elkPort));
            }
        }
        for (Map.Entry<KLabel, ElkLabel> label : labels.entrySet()) {
            // Edge labels are skipped here because applyEdge moves them by the same offset as
            // their edge.
            if (!(label.getKey().getParent() instanceof KEdge)) {
                copyBack(label.getValue(), label.getKey().getData(KShapeLayout.class));
            }
        }
        for (Map.Entry<KEdge, ElkEdge> edge : edges.entrySet()) {
            applyEdge(edge.getKey(), edge.getValue());
        }
    }

    private static void copyBack(ElkShape shape, KShapeLayout layout) {
        if (layout != null) {
            layout.setPos((float) shape.getX(), (float) shape.getY());
            layout.setSize((float) shape.getWidth(), (float) shape.getHeight());
        }
    }

    private static PortSide portSide(ElkPort port) {
        org.eclipse.elk.core.options.PortSide side = port.getProperty(CoreOptions.PORT_SIDE);
        if (side != null && side != org.eclipse.elk.core.options.PortSide.UNDEFINED) {
            return PortSide.valueOf(side.name());
        }
        // Worked out from where the port lies against the border of its node.
        ElkNode node = port.getParent();
        double cx = port.getX() + port.getWidth() / 2;
        double cy = port.getY() + port.getHeight() / 2;
        double[] distances = { cy, node.getWidth() - cx, node.getHeight() - cy, cx };
        PortSide[] sides = { PortSide.NORTH, PortSide.EAST, PortSide.SOUTH, PortSide.WEST };
        int best = 0;
        for (int i = 1; i < distances.length; i++) {
            // For a port at (95, 40) sized 10 by 10 on a 100 by 100 node, the center (100, 45)
            // gives distances 45, 0, 55 and 100, so EAST wins; on a tie the strict comparison
            // keeps the earlier side in the order north, east, south, west.
            if (distances[i] < distances[best]) {
                best = i;
            }
        }
        return sides[best];
    }

    private void applyEdge(KEdge edge, ElkEdge elkEdge) {
        KEdgeLayout layout = edge.getData(KEdgeLayout.class);
        ElkNode kieler = nodes.get(layoutParent(edge));
        // Offset from ELK's reference node to the KGraph's.
        double dx = absX(elkEdge.getContainingNode()) - absX(kieler);
        double dy = absY(elkEdge.getContainingNode()) - absY(kieler);
        if (layout != null) {
            layout.getBendPoints().clear();
            if (elkEdge.getSections().isEmpty()) {
                // Not routed by the algorithm: a straight line between the centers of its ends.
                ElkShape source = (ElkShape) elkEdge.getSources().get(0);
                ElkShape target = (ElkShape) elkEdge.getTargets().get(0);
                layout.getSourcePoint().setPos((float) (absX(source) + source.getWidth() / 2 - absX(kieler)),
                        (float) (absY(source) + source.getHeight() / 2 - absY(kieler)));
                layout.getTargetPoint().setPos((float) (absX(target) + target.getWidth() / 2 - absX(kieler)),
                        (float) (absY(target) + target.getHeight() / 2 - absY(kieler)));
            } else {
                ElkEdgeSection first = elkEdge.getSections().get(0);
                ElkEdgeSection last = elkEdge.getSections().get(elkEdge.getSections().size() - 1);
                layout.getSourcePoint().setPos((float) (first.getStartX() + dx), (float) (first.getStartY() + dy));
                for (ElkEdgeSection section : elkEdge.getSections()) {
                    if (section != first) {
                        addBendPoint(layout, section.getStartX() + dx, section.getStartY() + dy);
                    }
                    for (ElkBendPoint bendPoint : section.getBendPoints()) {
                        addBendPoint(layout, bendPoint.getX() + dx, bendPoint.getY() + dy);
                    }
                    if (section != last) {
                        addBendPoint(layout, section.getEndX() + dx, section.getEndY() + dy);
                    }
                }
                layout.getTargetPoint().setPos((float) (last.getEndX() + dx), (float) (last.getEndY() + dy));
            }
            org.eclipse.elk.core.math.KVectorChain junctions = elkEdge.getProperty(CoreOptions.JUNCTION_POINTS);
            if (junctions != null && !junctions.isEmpty()) {
                KVectorChain chain = new KVectorChain();
                for (org.eclipse.elk.core.math.KVector junction : junctions) {
                    chain.add(new KVector(junction.x + dx, junction.y + dy));
                }
                layout.setProperty(LayoutOptions.JUNCTION_POINTS, chain);
            } else {
                // Junction points left from an earlier layout are removed when ELK reports none
                // for this edge.
                layout.setProperty(LayoutOptions.JUNCTION_POINTS, null);
            }
        }
        for (KLabel label : edge.getLabels()) {
            ElkLabel elkLabel = labels.get(label);
            KShapeLayout labelLayout = label.getData(KShapeLayout.class);
            if (elkLabel != null && labelLayout != null) {
                labelLayout.setPos((float) (elkLabel.getX() + dx), (float) (elkLabel.getY() + dy));
                labelLayout.setSize((float) elkLabel.getWidth(), (float) elkLabel.getHeight());
            }
        }
    }

    private static void addBendPoint(KEdgeLayout layout, double x, double y) {
        KPoint point = new KPointImpl();
        point.setPos((float) x, (float) y);
        layout.getBendPoints().add(point);
    }

    /** The node the KGraph coordinates of an edge refer to. */
    private KNode layoutParent(KEdge edge) {
        KNode source = edge.getSource();
        for (KNode node = edge.getTarget(); node != null; node = node.getParent()) {
            if (node.getParent() == source) {
                return source;
            }
        }
        return source.getParent() != null ? source.getParent() : root;
    }

    private static double absX(ElkGraphElement element) {
        double x = 0;
        for (ElkGraphElement e = element; e instanceof ElkShape && e.eContainer() != null; e = (ElkGraphElement) e
                .eContainer()) {
            x += ((ElkShape) e).getX();
        }
        return x;
    }

    private static double absY(ElkGraphElement element) {
        double y = 0;
        for (ElkGraphElement e = element; e instanceof ElkShape && e.eContainer() != null; e = (ElkGraphElement) e
                .eContainer()) {
            y += ((ElkShape) e).getY();
        }
        return y;
    }
}
