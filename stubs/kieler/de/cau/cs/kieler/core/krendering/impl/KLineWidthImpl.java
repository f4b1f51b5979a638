// KIELER stand-in (de.cau.cs.kieler): the line width style.
package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KLineWidth;

public class KLineWidthImpl extends KStyleImpl implements KLineWidth {

    public KLineWidthImpl() {
        super(KRenderingPackageImpl.KLINE_WIDTH);
    }

    @Override
    public float getLineWidth() {
        return (Float) eGet(KRenderingPackageImpl.KLINE_WIDTH__LINE_WIDTH);
    }

    @Override
    public void setLineWidth(float lineWidth) {
        eSet(KRenderingPackageImpl.KLINE_WIDTH__LINE_WIDTH, lineWidth);
    }
}
