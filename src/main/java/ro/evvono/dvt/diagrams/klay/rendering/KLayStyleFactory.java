/*
 * Builds KRendering style objects for diagram rendering. Each method creates one new style, sets
 * its single property and returns it. Standard styles (background, foreground, font, line width
 * and line style) come from the shared KRenderingFactory. The selection, driver, load and
 * driver-and-load variants are built by constructing their Impl classes directly. Callers reach
 * the instance methods through the enum singleton INSTANCE, and only createColorFromRGB is static.
 * Apart from the factory reference the enum keeps no state, so each call returns a separate
 * object.
 */
package ro.evvono.dvt.diagrams.klay.rendering;

import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverAndLoadLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionDriverLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLineWidthImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadBackgroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadForegroundImpl;
import ro.evvono.dvt.diagrams.klay.rendering.styles.impl.KSelectionLoadLineWidthImpl;

public enum KLayStyleFactory {
	INSTANCE;

    /**
     * The EMF factory singleton used only for the standard KRendering style types. The selection
     * variants bypass it.
     */
    private static final KRenderingFactory FACTORY;

	static {
	    // Enum constants are initialised before static fields, so INSTANCE exists before this
	    // assignment runs. Code in an enum constructor must not use FACTORY.
	    FACTORY = KRenderingFactory.eINSTANCE;
	}

    /**
     * @see org.eclipse.swt.graphics.RGB
     */
    public static KColor createColorFromRGB(final RGB rgb) {
        // Copies the red, green and blue components of the SWT RGB into a new KColor. The chained
        // setColor result is returned as that KColor. A null rgb throws NullPointerException.
        return FACTORY.createKColor().setColor(rgb.red, rgb.green, rgb.blue);
    }

    /**
     * @see KColor
     * @see KRenderingFactory
     */
    public KBackground createBackground(final KColor bg_color, final int alpha) {
        KBackground kBackground = FACTORY.createKBackground();
        // The colour and alpha are passed to setColor2 unchanged. No range check is done here.
        kBackground.setColor2(bg_color, alpha);
        return kBackground;
    }

    public KForeground createForeground(final KColor fg_color, final int alpha) {
        KForeground kForeground = FACTORY.createKForeground();
        kForeground.setColor2(fg_color, alpha);
        return kForeground;
    }

    public KSelectionBackground createSelectionBackground(final KColor bg_color, final int alpha) {
        // The selection styles are instantiated from their Impl classes because FACTORY does not
        // create them. They receive colour and alpha through the same setColor2 call as the plain
        // background.
        KSelectionBackground kBackground = new KSelectionBackgroundImpl();
        kBackground.setColor2(bg_color, alpha);
        return kBackground;
    }

    public KSelectionForeground createSelectionForeground(final KColor fg_color, final int alpha) {
        KSelectionForeground kForeground = new KSelectionForegroundImpl();
        kForeground.setColor2(fg_color, alpha);
        return kForeground;
    }

    /**
     * Driver, load and driver-and-load variants follow the same pattern. Only the concrete style
     * class differs, so callers choose the variant by calling the matching method.
     */
    public KSelectionDriverBackground createSelectionDriverBackground(final KColor bg_color, final int alpha) {
        KSelectionDriverBackground kBackground = new KSelectionDriverBackgroundImpl();
        kBackground.setColor2(bg_color, alpha);
        return kBackground;
    }

    public KSelectionDriverForeground createSelectionDriverForeground(final KColor fg_color, final int alpha) {
        KSelectionDriverForeground kForeground = new KSelectionDriverForegroundImpl();
        kForeground.setColor2(fg_color, alpha);
        return kForeground;
    }

    public KSelectionLoadBackground createSelectionLoadBackground(final KColor bg_color, final int alpha) {
        KSelectionLoadBackground kBackground = new KSelectionLoadBackgroundImpl();
        kBackground.setColor2(bg_color, alpha);
        return kBackground;
    }

    public KSelectionLoadForeground createSelectionLoadForeground(final KColor fg_color, final int alpha) {
        KSelectionLoadForeground kForeground = new KSelectionLoadForegroundImpl();
        kForeground.setColor2(fg_color, alpha);
        return kForeground;
    }

    public KSelectionDriverAndLoadBackground createSelectionDriverAndLoadBackground(final KColor bg_color, final int alpha) {
        KSelectionDriverAndLoadBackground kBackground = new KSelectionDriverAndLoadBackgroundImpl();
        kBackground.setColor2(bg_color, alpha);
        return kBackground;
    }

    public KSelectionDriverAndLoadForeground createSelectionDriverAndLoadForeground(final KColor fg_color, final int alpha) {
        KSelectionDriverAndLoadForeground kForeground = new KSelectionDriverAndLoadForegroundImpl();
        kForeground.setColor2(fg_color, alpha);
        return kForeground;
    }

    public KFontSize createFontSize(final int size) {
        KFontSize fs = FACTORY.createKFontSize();
        // The point size is stored as given, and zero or negative values are not rejected.
        fs.setSize(size);
        return fs;
    }

    public KFontName createFontName(final String fontName) {
        KFontName fn = FACTORY.createKFontName();
        fn.setName(fontName);
        return fn;
    }

    public KFontBold createFontBold(final boolean set) {
        KFontBold bold = FACTORY.createKFontBold();
        // Passing false still returns a bold style, with its flag cleared, rather than no style.
        bold.setBold(set);
        return bold;
    }

    /**
     * Declared to return KStyle rather than KFontItalic, so a caller needing setItalic later must
     * cast.
     */
    public KStyle createFontItalic(final boolean set) {
        KFontItalic italic = FACTORY.createKFontItalic();
        italic.setItalic(set);
        return italic;
    }

    public KLineWidth createLineWidth(final float line_width) {
        KLineWidth lw = FACTORY.createKLineWidth();
        // The width is a float and is stored unchanged.
        lw.setLineWidth(line_width);
        return lw;
    }

    /**
     * The four selection line-width methods return KStyle, so their specific types are hidden from
     * callers. Each builds its Impl class directly and sets the width the same way as
     * createLineWidth.
     */
    public KStyle createSelectionLineWidth(final float lineWidth) {
        KSelectionLineWidth lw = new KSelectionLineWidthImpl();
        lw.setLineWidth(lineWidth);
        return lw;
    }

    public KStyle createSelectionDriverLineWidth(final float lineWidth) {
        KSelectionDriverLineWidth lw = new KSelectionDriverLineWidthImpl();
        lw.setLineWidth(lineWidth);
        return lw;
    }

    public KStyle createSelectionLoadLineWidth(final float lineWidth) {
        KSelectionLoadLineWidth lw = new KSelectionLoadLineWidthImpl();
        lw.setLineWidth(lineWidth);
        return lw;
    }

    public KStyle createSelectionDriverAndLoadLineWidth(final float lineWidth) {
        KSelectionDriverAndLoadLineWidth lw = new KSelectionDriverAndLoadLineWidthImpl();
        lw.setLineWidth(lineWidth);
        return lw;
    }

    /**
     * The given LineStyle enum value is set on a new factory-built KLineStyle, which is returned
     * as KStyle.
     */
    public KStyle createLineStyle(final LineStyle lineStyle) {
        KLineStyle ls = FACTORY.createKLineStyle();
        ls.setLineStyle(lineStyle);
        return ls;
    }

}
