// KIELER stand-in (de.cau.cs.kieler): base of the graph elements that hold labels.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;

public abstract class KLabeledGraphElementImpl extends KGraphElementImpl implements KLabeledGraphElement {

    protected KLabeledGraphElementImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<KLabel> getLabels() {
        return (EList<KLabel>) eGet(KGraphPackageImpl.KLABELED_GRAPH_ELEMENT__LABELS);
    }
}
