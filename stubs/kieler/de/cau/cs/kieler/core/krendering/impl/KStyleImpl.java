// KIELER stand-in (de.cau.cs.kieler): base of the styles.
package de.cau.cs.kieler.core.krendering.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import de.cau.cs.kieler.core.krendering.KStyle;

public class KStyleImpl extends DynamicEObjectImpl implements KStyle {

    protected KStyleImpl(EClass eClass) {
        super(eClass);
    }
}
