// KIELER stand-in (de.cau.cs.kieler): a point of an edge route.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import de.cau.cs.kieler.kiml.klayoutdata.KPoint;

public class KPointImpl extends DynamicEObjectImpl implements KPoint {

    public KPointImpl() {
        super(KLayoutDataPackageImpl.KPOINT);
    }

    @Override
    public float getX() {
        return (Float) eGet(KLayoutDataPackageImpl.KPOINT__X);
    }

    @Override
    public float getY() {
        return (Float) eGet(KLayoutDataPackageImpl.KPOINT__Y);
    }

    @Override
    public void setPos(float x, float y) {
        eSet(KLayoutDataPackageImpl.KPOINT__X, x);
        eSet(KLayoutDataPackageImpl.KPOINT__Y, y);
    }
}
