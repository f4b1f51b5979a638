// KIELER stand-in (de.cau.cs.kieler): the rendering and style classes and their attributes.
package de.cau.cs.kieler.core.krendering.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import de.cau.cs.kieler.core.kgraph.impl.EModel;
import de.cau.cs.kieler.core.kgraph.impl.KGraphPackageImpl;
import de.cau.cs.kieler.core.krendering.LineStyle;

public class KRenderingPackageImpl extends EPackageImpl {

    static final KRenderingPackageImpl INSTANCE = new KRenderingPackageImpl();

    static final EClass KSTYLE = EModel.cls(INSTANCE, "KStyle");

    static final EClass KCOLOR = EModel.cls(INSTANCE, "KColor");
    static final EAttribute KCOLOR__RED = EModel.attr(KCOLOR, "red", EcorePackage.Literals.EINT);
    static final EAttribute KCOLOR__GREEN = EModel.attr(KCOLOR, "green", EcorePackage.Literals.EINT);
    static final EAttribute KCOLOR__BLUE = EModel.attr(KCOLOR, "blue", EcorePackage.Literals.EINT);

    static final EClass KCOLORING = EModel.cls(INSTANCE, "KColoring", KSTYLE);
    static final EReference KCOLORING__COLOR = EModel.ref(KCOLORING, "color", KCOLOR, false, true);
    static final EAttribute KCOLORING__ALPHA = EModel.attr(KCOLORING, "alpha", EcorePackage.Literals.EINT);
    static final EClass KFOREGROUND = EModel.cls(INSTANCE, "KForeground", KCOLORING);
    static final EClass KBACKGROUND = EModel.cls(INSTANCE, "KBackground", KCOLORING);

    static final EClass KFONT_BOLD = EModel.cls(INSTANCE, "KFontBold", KSTYLE);
    static final EAttribute KFONT_BOLD__BOLD = EModel.attr(KFONT_BOLD, "bold", EcorePackage.Literals.EBOOLEAN);
    static final EClass KFONT_ITALIC = EModel.cls(INSTANCE, "KFontItalic", KSTYLE);
    static final EAttribute KFONT_ITALIC__ITALIC = EModel.attr(KFONT_ITALIC, "italic",
            EcorePackage.Literals.EBOOLEAN);
    static final EClass KFONT_NAME = EModel.cls(INSTANCE, "KFontName", KSTYLE);
    static final EAttribute KFONT_NAME__NAME = EModel.attr(KFONT_NAME, "name", EcorePackage.Literals.ESTRING);
    static final EClass KFONT_SIZE = EModel.cls(INSTANCE, "KFontSize", KSTYLE);
    static final EAttribute KFONT_SIZE__SIZE = EModel.attr(KFONT_SIZE, "size", EcorePackage.Literals.EINT);
    static final EClass KLINE_STYLE = EModel.cls(INSTANCE, "KLineStyle", KSTYLE);
    static final EAttribute KLINE_STYLE__LINE_STYLE = EModel.attr(KLINE_STYLE, "lineStyle",
            EModel.type(INSTANCE, "LineStyle", LineStyle.class));
    static final EClass KLINE_WIDTH = EModel.cls(INSTANCE, "KLineWidth", KSTYLE);
    static final EAttribute KLINE_WIDTH__LINE_WIDTH = EModel.attr(KLINE_WIDTH, "lineWidth",
            EcorePackage.Literals.EFLOAT);

    static final EClass KRENDERING = EModel.cls(INSTANCE, "KRendering", KGraphPackageImpl.KGRAPH_DATA);
    static final EReference KRENDERING__STYLES = EModel.ref(KRENDERING, "styles", KSTYLE, true, true);
    static final EClass KTEXT = EModel.cls(INSTANCE, "KText", KRENDERING);
    static final EClass KRECTANGLE = EModel.cls(INSTANCE, "KRectangle", KRENDERING);
    static final EClass KROUNDED_RECTANGLE = EModel.cls(INSTANCE, "KRoundedRectangle", KRENDERING);
    static final EClass KELLIPSE = EModel.cls(INSTANCE, "KEllipse", KRENDERING);
    static final EClass KPOLYLINE = EModel.cls(INSTANCE, "KPolyline", KRENDERING);
    static final EClass KSPLINE = EModel.cls(INSTANCE, "KSpline", KPOLYLINE);

    private KRenderingPackageImpl() {
        EModel.name(this, "krendering", "http://kieler.cs.cau.de/KRendering");
    }
}
