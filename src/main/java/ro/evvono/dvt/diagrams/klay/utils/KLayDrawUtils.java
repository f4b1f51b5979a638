/*
 * Links drawn design objects to their KGraph elements and to the netlist objects behind those
 * elements, for use in selection handling. A lookup reads the design object's KELEMENT property,
 * then the KLayWrapper stored as data on that KGraph element, then the wrapper's netlist origin.
 * Before this lookup, a label is replaced by the design object it is connected to. The other
 * helpers build on that chain: they gather an edge's related selectables, find a graph parent,
 * recursively collect focused elements starting from the scene's first child, and merge go-to
 * information for a selection. Most helpers return null or an empty set, not an exception, when a
 * link in the chain is missing.
 */
package ro.evvono.dvt.diagrams.klay.utils;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable3;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Utility class that helps operations for edge objects
 * 
 */
public interface KLayDrawUtils {
    /**
     *
     * @param dScene
     * @param dEdge
     * @return the edge, its labels and the rendered edges of its netlist connection
     */
    static Set<DSelectable> getEdgeConnections(DDesignScene dScene, DEdge.DSelectableEdge dEdge) {
        // A HashSet stores each object once, so an object reached twice, such as the edge itself
        // among its own rendered edges, appears once; the order is not kept.
        Set<DSelectable> result = new HashSet<>();
        result.add(dEdge);

        if (dEdge.getLabels() != null) {
            for (DLabel.DSelectableLabel label : dEdge.getLabels()) {
                result.add(label);
            }
        }

        // Only a netlist connection holds cached KEdges; for any other netlist object, or none,
        // the result is just the edge and its labels.
        NLAbstractBase nlObject = getNLObject(dEdge);
        if (!(nlObject instanceof NLConnection)) {
            return result;
        }
        Collection<KEdge> kRenderedEdges = ((NLConnection) nlObject).getCachedKEdges();
        for (KEdge kRenderedEdge : kRenderedEdges) {
            // The design object that the scene returns for each cached KEdge is cast to
            // DSelectable with no check; a null lookup result is added as null.
            result.add((DSelectable) dScene.getDDesignObject(kRenderedEdge));
        }
        return result;
    }

    /**
     * @param dScene - the design scene
     * @param dEdge  - the object whose parent is searched
     * @return {@link DSelectable} parent object of edge if one was found, else it will be null.
     */
    static DSelectable getParent(DDesignScene dScene, DDesignObject dEdge) {
        if (dScene == null || dEdge == null) {
            return null;
        }

        KGraphElement kElement = dScene.getKElement(dEdge);
        if (kElement == null) {
            return null;
        }
        EObject eContainer = kElement.eContainer();
        if (eContainer == null) {
            return null;
        }

        // The parent is taken two containment levels up, skipping the element's direct container;
        // if that object is not a KGraphElement, the result is null.
        EObject dEdgeParent = eContainer.eContainer();
        if (!(dEdgeParent instanceof KGraphElement)) {
            return null;
        }

        DDesignObject dDesignObject = dScene.getDDesignObject((KGraphElement) dEdgeParent);
        if (!(dDesignObject instanceof DSelectable)) {
            return null;
        }

        return (DSelectable) dDesignObject;
    }

    /**
     * Checks whether the netlist object behind the given design object is enclosed by an implicit gate.
     *
     * @param connectedObject - a design object
     * @return true if designObject is child of an implicit gate
     */
    static boolean isChildOfImplicitGate(DDesignObject connectedObject) {
        if (connectedObject == null) {
            return false;
        }

        NLAbstractBase nlObject = getNLObject(connectedObject);
        if (nlObject == null) {
            return false;
        }

        // The check applies to the gate enclosing the netlist object, not to the object itself.
        return NLUtils.isImplicitGate(nlObject.getEnclosingGate());
    }

    /**
     * Searches only the scene's first child. Returns null when the input is not a scene, the scene
     * has no children, the first child is not a design object, or no focused element is found.
     */
    static DObject[] getPreviousActionElements(Object object) {
        if (!(object instanceof DDesignScene)) {
            return null;
        }

        List<DObject> children = ((DDesignScene) object).getChildren();
        if (children == null || children.isEmpty()) {
            return null;
        }

        DObject root = children.get(0);
        if (!(root instanceof DDesignObject)) {
            return null;
        }

        Set<DObject> previousActionElements = new HashSet<>();
        getPreviousActionElements((DDesignObject) root, previousActionElements);
        // An empty result is returned as null, not as a zero-length array.
        return !previousActionElements.isEmpty() ? previousActionElements.toArray(new DObject[previousActionElements.size()]) : null;
    }

    // Recursively collects the focused selectable elements and ports found under the given element.
    static void getPreviousActionElements(DDesignObject element, Set<DObject> previousActionElements) {
        // An element that is neither selectable nor a port ends the walk, so none of its
        // descendants are searched.
        if (!(element instanceof DSelectable) && !(element instanceof DPort)) {
            return;
        }
        // Only focused elements enter the set, so this test skips only elements already collected;
        // an unfocused element reachable by two paths is visited twice.
        if (previousActionElements.contains(element)) {
            // already visited
            return;
        }
        // A label is judged by the netlist object of its connected design object, so it counts as
        // focused exactly when that owner does.
        NLAbstractBase nlElement = getNLObject(element instanceof DLabel.DSelectableLabel ?
                ((DLabel.DSelectableLabel) element).getConnectedDesignObject() : element);
        // With no netlist object, the walk stops here and this element's children are not visited.
        if (nlElement == null) {
            return;
        }
        if (nlElement.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
            previousActionElements.add(element);
        }
        // A focused element does not end the walk; its children are searched either way.
        List<DObject> children = element.getChildren();
        if (children == null) {
            return;
        }
        for (DObject child : children) {
            if (child instanceof DDesignObject) {
                getPreviousActionElements((DDesignObject) child, previousActionElements);
            }
        }
    }

    static NLAbstractBase getNLObject(KGraphElement kElement) {
        if (kElement == null) {
            return null;
        }
        // If the KGraph element has no wrapper, or the wrapper has no NLAbstractBase origin, the
        // result is null.
        KLayWrapper klayWrapper = kElement.getData(KLayWrapper.class);
        if (klayWrapper == null) {
            return null;
        }
        return klayWrapper.getOrigin(NLAbstractBase.class);
    }

    static NLAbstractBase getNLObject(DDesignObject designObject) {
        if (designObject == null) {
            return null;
        }
        // Resolves the design object through its KELEMENT property, then uses the KGraph lookup
        // above.
        return getNLObject(designObject.getProperty(DDesignObject.KELEMENT));
    }

    static INLViewSelectable getNLViewSelectable(DSelectable sel) {
        return unwrapNLViewObject(sel, INLViewSelectable.class);
    }

    static INLViewSelectable2 getNLViewSelectable2(DSelectable sel) {
        return unwrapNLViewObject(sel, INLViewSelectable2.class);
    }

    static INLViewSelectable3 getNLViewSelectable3(DSelectable sel) {
        return unwrapNLViewObject(sel, INLViewSelectable3.class);
    }

    static Set<GoToInfo> getUniqueGoToInfos(Set<DSelectable> selection) {
        if (selection == null || selection.isEmpty()) {
            return Collections.emptySet();
        }

        // The LinkedHashSet keeps go-to entries in the order they are first met while dropping
        // duplicates, so the order follows the order of the given selection set.
        Set<GoToInfo> goTos = new LinkedHashSet<>();
        for (DSelectable sel : selection) {
            INLViewSelectable selectable = KLayDrawUtils.getNLViewSelectable(sel);
            if (selectable != null) {
                goTos.addAll(selectable.getGoToSource());
            }
        }

        return goTos;
    }

    /**
     * Returns null when sel is not a design object, or when its netlist object is missing or is
     * not of clazz, because isInstance(null) is false; that same test guards the unchecked cast.
     */
    static <T> T unwrapNLViewObject(DSelectable sel, Class<T> clazz) {

        if (!(sel instanceof DDesignObject)) {
            return null;
        }

        NLAbstractBase nlObject = getNLObject(sel instanceof DLabel.DSelectableLabel ? ((DLabel.DSelectableLabel) sel).getConnectedDesignObject() : (DDesignObject) sel);
        return clazz.isInstance(nlObject) ? (T) nlObject : null;
    }

    static String getNLObjectName(DDesignObject dObject) {
        NLAbstractBase nlElement = KLayDrawUtils.getNLObject(dObject);
        // The netlist object's toString value serves as its name.
        return nlElement != null ? nlElement.toString() : null;
    }
}
