// KIELER stand-in (de.cau.cs.kieler): creates renderings and styles.
package de.cau.cs.kieler.core.krendering.impl;

import static de.cau.cs.kieler.core.krendering.impl.KRenderingPackageImpl.*;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KEllipse;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KPolyline;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KSpline;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

public class KRenderingFactoryImpl implements KRenderingFactory {

    @Override
    public KColor createKColor() {
        return new ColorImpl();
    }

    @Override
    public KForeground createKForeground() {
        return new ForegroundImpl();
    }

    @Override
    public KBackground createKBackground() {
        return new BackgroundImpl();
    }

    @Override
    public KFontBold createKFontBold() {
        return new FontBoldImpl();
    }

    @Override
    public KFontItalic createKFontItalic() {
        return new FontItalicImpl();
    }

    @Override
    public KFontName createKFontName() {
        return new FontNameImpl();
    }

    @Override
    public KFontSize createKFontSize() {
        return new FontSizeImpl();
    }

    @Override
    public KLineStyle createKLineStyle() {
        return new LineStyleImpl();
    }

    @Override
    public KLineWidth createKLineWidth() {
        return new KLineWidthImpl();
    }

    @Override
    public KText createKText() {
        return new TextImpl();
    }

    @Override
    public KRectangle createKRectangle() {
        return new RectangleImpl();
    }

    @Override
    public KRoundedRectangle createKRoundedRectangle() {
        return new RoundedRectangleImpl();
    }

    @Override
    public KEllipse createKEllipse() {
        return new EllipseImpl();
    }

    @Override
    public KPolyline createKPolyline() {
        return new PolylineImpl(KPOLYLINE);
    }

    @Override
    public KSpline createKSpline() {
        return new SplineImpl();
    }

    private static final class TextImpl extends KRenderingImpl implements KText {
        TextImpl() {
            super(KTEXT);
        }
    }

    private static final class RectangleImpl extends KRenderingImpl implements KRectangle {
        RectangleImpl() {
            super(KRECTANGLE);
        }
    }

    private static final class RoundedRectangleImpl extends KRenderingImpl implements KRoundedRectangle {
        RoundedRectangleImpl() {
            super(KROUNDED_RECTANGLE);
        }
    }

    private static final class EllipseImpl extends KRenderingImpl implements KEllipse {
        EllipseImpl() {
            super(KELLIPSE);
        }
    }

    private static class PolylineImpl extends KRenderingImpl implements KPolyline {
        PolylineImpl(EClass eClass) {
            super(eClass);
        }
    }

    private static final class SplineImpl extends PolylineImpl implements KSpline {
        SplineImpl() {
            super(KSPLINE);
        }
    }

    private static final class ColorImpl extends DynamicEObjectImpl implements KColor {
        ColorImpl() {
            super(KCOLOR);
        }

        @Override
        public int getRed() {
            return (Integer) eGet(KCOLOR__RED);
        }

        @Override
        public int getGreen() {
            return (Integer) eGet(KCOLOR__GREEN);
        }

        @Override
        public int getBlue() {
            return (Integer) eGet(KCOLOR__BLUE);
        }

        @Override
        public KColor setColor(int red, int green, int blue) {
            eSet(KCOLOR__RED, red);
            eSet(KCOLOR__GREEN, green);
            eSet(KCOLOR__BLUE, blue);
            return this;
        }
    }

    private static final class ForegroundImpl extends KColoringImpl<KForeground> implements KForeground {
        ForegroundImpl() {
            super(KFOREGROUND);
        }
    }

    private static final class BackgroundImpl extends KColoringImpl<KBackground> implements KBackground {
        BackgroundImpl() {
            super(KBACKGROUND);
        }
    }

    private static final class FontBoldImpl extends KStyleImpl implements KFontBold {
        FontBoldImpl() {
            super(KFONT_BOLD);
        }

        @Override
        public boolean isBold() {
            return (Boolean) eGet(KFONT_BOLD__BOLD);
        }

        @Override
        public void setBold(boolean bold) {
            eSet(KFONT_BOLD__BOLD, bold);
        }
    }

    private static final class FontItalicImpl extends KStyleImpl implements KFontItalic {
        FontItalicImpl() {
            super(KFONT_ITALIC);
        }

        @Override
        public boolean isItalic() {
            return (Boolean) eGet(KFONT_ITALIC__ITALIC);
        }

        @Override
        public void setItalic(boolean italic) {
            eSet(KFONT_ITALIC__ITALIC, italic);
        }
    }

    private static final class FontNameImpl extends KStyleImpl implements KFontName {
        FontNameImpl() {
            super(KFONT_NAME);
        }

        @Override
        public String getName() {
            return (String) eGet(KFONT_NAME__NAME);
        }

        @Override
        public void setName(String name) {
            eSet(KFONT_NAME__NAME, name);
        }
    }

    private static final class FontSizeImpl extends KStyleImpl implements KFontSize {
        FontSizeImpl() {
            super(KFONT_SIZE);
        }

        @Override
        public int getSize() {
            return (Integer) eGet(KFONT_SIZE__SIZE);
        }

        @Override
        public void setSize(int size) {
            eSet(KFONT_SIZE__SIZE, size);
        }
    }

    private static final class LineStyleImpl extends KStyleImpl implements KLineStyle {
        LineStyleImpl() {
            super(KLINE_STYLE);
        }

        @Override
        public LineStyle getLineStyle() {
            return (LineStyle) eGet(KLINE_STYLE__LINE_STYLE);
        }

        @Override
        public void setLineStyle(LineStyle lineStyle) {
            eSet(KLINE_STYLE__LINE_STYLE, lineStyle);
        }
    }
}
