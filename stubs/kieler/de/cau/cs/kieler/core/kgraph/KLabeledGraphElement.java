// KIELER stand-in (de.cau.cs.kieler): a graph element that holds labels.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.common.util.EList;

public interface KLabeledGraphElement extends KGraphElement {

    EList<KLabel> getLabels();
}
