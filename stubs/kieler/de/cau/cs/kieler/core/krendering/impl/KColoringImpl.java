// KIELER stand-in (de.cau.cs.kieler): a color style with an alpha value.
package de.cau.cs.kieler.core.krendering.impl;

import org.eclipse.emf.ecore.EClass;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;

public class KColoringImpl<T extends KColoring<T>> extends KStyleImpl implements KColoring<T> {

    public KColoringImpl() {
        super(KRenderingPackageImpl.KCOLORING);
    }

    protected KColoringImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public KColor getColor() {
        return (KColor) eGet(KRenderingPackageImpl.KCOLORING__COLOR);
    }

    @Override
    public void setColor(KColor color) {
        eSet(KRenderingPackageImpl.KCOLORING__COLOR, color);
    }

    @Override
    public int getAlpha() {
        return (Integer) eGet(KRenderingPackageImpl.KCOLORING__ALPHA);
    }

    @Override
    public void setAlpha(int alpha) {
        eSet(KRenderingPackageImpl.KCOLORING__ALPHA, alpha);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T setColor2(KColor color, int alpha) {
        setColor(color);
        setAlpha(alpha);
        return (T) this;
    }
}
