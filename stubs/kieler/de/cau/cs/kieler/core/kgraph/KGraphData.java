// KIELER stand-in (de.cau.cs.kieler): data attached to a graph element, holding layout options.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.elk.graph.properties.IProperty;
import org.eclipse.emf.ecore.EObject;

public interface KGraphData extends EObject {

    <T> KGraphData setProperty(IProperty<? super T> property, T value);

    <T> T getProperty(IProperty<T> property);
}
