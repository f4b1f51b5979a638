// KIELER stand-in (de.cau.cs.kieler): creates graph elements with their layout data attached.
package de.cau.cs.kieler.kiml.util;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.kgraph.impl.KEdgeImpl;
import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.kgraph.impl.KLabelImpl;
import de.cau.cs.kieler.core.kgraph.impl.KNodeImpl;
import de.cau.cs.kieler.core.kgraph.impl.KPortImpl;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;

public final class KimlUtil {

    private KimlUtil() {
    }

    /** A node with a shape layout. */
    public static KNode createInitializedNode() {
        KNode node = new KNodeImpl();
        node.getData().add(KLayoutDataFactory.eINSTANCE.createKShapeLayout());
        return node;
    }

    /** A port with a shape layout. */
    public static KPort createInitializedPort() {
        KPort port = new KPortImpl();
        port.getData().add(KLayoutDataFactory.eINSTANCE.createKShapeLayout());
        return port;
    }

    /** An edge with an edge layout. */
    public static KEdge createInitializedEdge() {
        KEdge edge = new KEdgeImpl();
        edge.getData().add(KLayoutDataFactory.eINSTANCE.createKEdgeLayout());
        return edge;
    }

    /** An empty label with a shape layout, added to the given element. */
    public static KLabel createInitializedLabel(KLabeledGraphElement parent) {
        KLabel label = new KLabelImpl();
        label.setText("");
        label.getData().add(KLayoutDataFactory.eINSTANCE.createKShapeLayout());
        if (parent != null) {
            label.setParent(parent);
        }
        return label;
    }

    /** Writes the options of all data in the graph as entries that are saved with the model. */
    public static void persistDataElements(KNode graph) {
        persist(graph);
        for (KLabel label : graph.getLabels()) {
            persist(label);
        }
        for (KPort port : graph.getPorts()) {
            persist(port);
            for (KLabel label : port.getLabels()) {
                persist(label);
            }
        }
        for (KEdge edge : graph.getOutgoingEdges()) {
            persist(edge);
            for (KLabel label : edge.getLabels()) {
                persist(label);
            }
        }
        for (KNode child : graph.getChildren()) {
            persistDataElements(child);
        }
    }

    private static void persist(KGraphElement element) {
        for (KGraphData data : element.getData()) {
            if (data instanceof KGraphDataImpl) {
                ((KGraphDataImpl) data).makePersistent();
            }
        }
    }
}
