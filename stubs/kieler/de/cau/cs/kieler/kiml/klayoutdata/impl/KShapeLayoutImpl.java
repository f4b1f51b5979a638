// KIELER stand-in (de.cau.cs.kieler): position and size of a node, port or label.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;

public class KShapeLayoutImpl extends KGraphDataImpl implements KShapeLayout {

    public KShapeLayoutImpl() {
        super(KLayoutDataPackageImpl.KSHAPE_LAYOUT);
    }

    @Override
    public float getXpos() {
        return (Float) eGet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__XPOS);
    }

    @Override
    public void setXpos(float x) {
        eSet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__XPOS, x);
    }

    @Override
    public float getYpos() {
        return (Float) eGet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__YPOS);
    }

    @Override
    public void setYpos(float y) {
        eSet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__YPOS, y);
    }

    @Override
    public void setPos(float x, float y) {
        setXpos(x);
        setYpos(y);
    }

    @Override
    public float getWidth() {
        return (Float) eGet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__WIDTH);
    }

    @Override
    public void setWidth(float width) {
        eSet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__WIDTH, width);
    }

    @Override
    public float getHeight() {
        return (Float) eGet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__HEIGHT);
    }

    @Override
    public void setHeight(float height) {
        eSet(KLayoutDataPackageImpl.KSHAPE_LAYOUT__HEIGHT, height);
    }

    @Override
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }
}
