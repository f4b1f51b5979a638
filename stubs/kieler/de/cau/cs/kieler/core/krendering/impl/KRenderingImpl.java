// KIELER stand-in (de.cau.cs.kieler): a figure with its styles.
package de.cau.cs.kieler.core.krendering.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KStyle;

public class KRenderingImpl extends KGraphDataImpl implements KRendering {

    protected KRenderingImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<KStyle> getStyles() {
        return (EList<KStyle>) eGet(KRenderingPackageImpl.KRENDERING__STYLES);
    }
}
