// KIELER stand-in (de.cau.cs.kieler): the KGraph classes, their attributes and references.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import de.cau.cs.kieler.core.kgraph.KGraphPackage;

public class KGraphPackageImpl extends EPackageImpl implements KGraphPackage {

    static final KGraphPackageImpl INSTANCE = new KGraphPackageImpl();

    public static final EClass PERSISTENT_ENTRY = EModel.cls(INSTANCE, "PersistentEntry");
    public static final EAttribute PERSISTENT_ENTRY__KEY = EModel.attr(PERSISTENT_ENTRY, "key",
            EcorePackage.Literals.ESTRING);
    public static final EAttribute PERSISTENT_ENTRY__VALUE = EModel.attr(PERSISTENT_ENTRY, "value",
            EcorePackage.Literals.ESTRING);

    public static final EClass KGRAPH_DATA = EModel.cls(INSTANCE, "KGraphData");
    public static final EReference KGRAPH_DATA__PERSISTENT_ENTRIES = EModel.ref(KGRAPH_DATA, "persistentEntries",
            PERSISTENT_ENTRY, true, true);

    public static final EClass KGRAPH_ELEMENT = EModel.cls(INSTANCE, "KGraphElement");
    public static final EReference KGRAPH_ELEMENT__DATA = EModel.ref(KGRAPH_ELEMENT, "data", KGRAPH_DATA, true, true);

    public static final EClass KLABELED_GRAPH_ELEMENT = EModel.cls(INSTANCE, "KLabeledGraphElement", KGRAPH_ELEMENT);
    public static final EClass KLABEL = EModel.cls(INSTANCE, "KLabel", KGRAPH_ELEMENT);
    public static final EClass KNODE = EModel.cls(INSTANCE, "KNode", KLABELED_GRAPH_ELEMENT);
    public static final EClass KPORT = EModel.cls(INSTANCE, "KPort", KLABELED_GRAPH_ELEMENT);
    public static final EClass KEDGE = EModel.cls(INSTANCE, "KEdge", KLABELED_GRAPH_ELEMENT);

    public static final EReference KLABELED_GRAPH_ELEMENT__LABELS = EModel.ref(KLABELED_GRAPH_ELEMENT, "labels",
            KLABEL, true, true);
    public static final EAttribute KLABEL__TEXT = EModel.attr(KLABEL, "text", EcorePackage.Literals.ESTRING);
    public static final EReference KLABEL__PARENT = EModel.ref(KLABEL, "parent", KLABELED_GRAPH_ELEMENT, false,
            false);

    public static final EReference KNODE__CHILDREN = EModel.ref(KNODE, "children", KNODE, true, true);
    public static final EReference KNODE__PARENT = EModel.ref(KNODE, "parent", KNODE, false, false);
    public static final EReference KNODE__PORTS = EModel.ref(KNODE, "ports", KPORT, true, true);
    public static final EReference KNODE__OUTGOING_EDGES = EModel.ref(KNODE, "outgoingEdges", KEDGE, true, true);
    public static final EReference KNODE__INCOMING_EDGES = EModel.ref(KNODE, "incomingEdges", KEDGE, true, false);

    public static final EReference KPORT__NODE = EModel.ref(KPORT, "node", KNODE, false, false);
    public static final EReference KPORT__EDGES = EModel.ref(KPORT, "edges", KEDGE, true, false);

    public static final EReference KEDGE__SOURCE = EModel.ref(KEDGE, "source", KNODE, false, false);
    public static final EReference KEDGE__TARGET = EModel.ref(KEDGE, "target", KNODE, false, false);
    public static final EReference KEDGE__SOURCE_PORT = EModel.ref(KEDGE, "sourcePort", KPORT, false, false);
    public static final EReference KEDGE__TARGET_PORT = EModel.ref(KEDGE, "targetPort", KPORT, false, false);

    static {
        EModel.opposite(KLABELED_GRAPH_ELEMENT__LABELS, KLABEL__PARENT);
        EModel.opposite(KNODE__CHILDREN, KNODE__PARENT);
        EModel.opposite(KNODE__PORTS, KPORT__NODE);
        EModel.opposite(KNODE__OUTGOING_EDGES, KEDGE__SOURCE);
        EModel.opposite(KNODE__INCOMING_EDGES, KEDGE__TARGET);
        // Container ends are never written to a file: the containment writes them.
        KLABEL__PARENT.setTransient(true);
        KNODE__PARENT.setTransient(true);
        KPORT__NODE.setTransient(true);
        KEDGE__SOURCE.setTransient(true);
        KNODE__INCOMING_EDGES.setTransient(true);
    }

    private KGraphPackageImpl() {
        EModel.name(this, "kgraph", eNS_URI);
    }

    /**
     * Unlike an EMF-generated package, whose init puts itself into EPackage.Registry under its
     * nsURI, this init only returns the instance and registers nothing.
     */
    public static KGraphPackage init() {
        return INSTANCE;
    }
}
