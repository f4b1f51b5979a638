// KIELER stand-in (de.cau.cs.kieler): creates renderings and styles.
package de.cau.cs.kieler.core.krendering;

import de.cau.cs.kieler.core.krendering.impl.KRenderingFactoryImpl;

/**
 * Unlike the generated KIELER factory, this interface does not extend EFactory.
 */
public interface KRenderingFactory {

    KRenderingFactory eINSTANCE = new KRenderingFactoryImpl();

    KColor createKColor();

    KForeground createKForeground();

    KBackground createKBackground();

    KFontBold createKFontBold();

    KFontItalic createKFontItalic();

    KFontName createKFontName();

    KFontSize createKFontSize();

    KLineStyle createKLineStyle();

    KLineWidth createKLineWidth();

    KText createKText();

    KRectangle createKRectangle();

    KRoundedRectangle createKRoundedRectangle();

    KEllipse createKEllipse();

    KPolyline createKPolyline();

    KSpline createKSpline();
}
