// KIELER stand-in (de.cau.cs.kieler): an element of the graph with its attached data.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface KGraphElement extends EObject {

    EList<KGraphData> getData();

    /** The first attached data of the given type, or null. */
    <T extends KGraphData> T getData(Class<T> type);
}
