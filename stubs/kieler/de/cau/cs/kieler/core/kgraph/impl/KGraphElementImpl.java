// KIELER stand-in (de.cau.cs.kieler): base of the graph elements.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.kgraph.KGraphElement;

public abstract class KGraphElementImpl extends DynamicEObjectImpl implements KGraphElement {

    protected KGraphElementImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<KGraphData> getData() {
        return (EList<KGraphData>) eGet(KGraphPackageImpl.KGRAPH_ELEMENT__DATA);
    }

    @Override
    public <T extends KGraphData> T getData(Class<T> type) {
        for (KGraphData data : getData()) {
            if (type.isInstance(data)) {
                return type.cast(data);
            }
        }
        return null;
    }
}
