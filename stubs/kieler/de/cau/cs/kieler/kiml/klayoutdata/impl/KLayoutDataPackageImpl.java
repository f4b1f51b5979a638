// KIELER stand-in (de.cau.cs.kieler): the layout data classes and their attributes.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import de.cau.cs.kieler.core.kgraph.impl.EModel;
import de.cau.cs.kieler.core.kgraph.impl.KGraphPackageImpl;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataPackage;

public class KLayoutDataPackageImpl extends EPackageImpl implements KLayoutDataPackage {

    static final KLayoutDataPackageImpl INSTANCE = new KLayoutDataPackageImpl();

    public static final EClass KPOINT = EModel.cls(INSTANCE, "KPoint");
    public static final EAttribute KPOINT__X = EModel.attr(KPOINT, "x", EcorePackage.Literals.EFLOAT);
    public static final EAttribute KPOINT__Y = EModel.attr(KPOINT, "y", EcorePackage.Literals.EFLOAT);

    public static final EClass KSHAPE_LAYOUT = EModel.cls(INSTANCE, "KShapeLayout", KGraphPackageImpl.KGRAPH_DATA);
    public static final EAttribute KSHAPE_LAYOUT__XPOS = EModel.attr(KSHAPE_LAYOUT, "xpos",
            EcorePackage.Literals.EFLOAT);
    public static final EAttribute KSHAPE_LAYOUT__YPOS = EModel.attr(KSHAPE_LAYOUT, "ypos",
            EcorePackage.Literals.EFLOAT);
    public static final EAttribute KSHAPE_LAYOUT__WIDTH = EModel.attr(KSHAPE_LAYOUT, "width",
            EcorePackage.Literals.EFLOAT);
    public static final EAttribute KSHAPE_LAYOUT__HEIGHT = EModel.attr(KSHAPE_LAYOUT, "height",
            EcorePackage.Literals.EFLOAT);

    public static final EClass KEDGE_LAYOUT = EModel.cls(INSTANCE, "KEdgeLayout", KGraphPackageImpl.KGRAPH_DATA);
    public static final EReference KEDGE_LAYOUT__BEND_POINTS = EModel.ref(KEDGE_LAYOUT, "bendPoints", KPOINT, true,
            true);
    public static final EReference KEDGE_LAYOUT__SOURCE_POINT = EModel.ref(KEDGE_LAYOUT, "sourcePoint", KPOINT, false,
            true);
    public static final EReference KEDGE_LAYOUT__TARGET_POINT = EModel.ref(KEDGE_LAYOUT, "targetPoint", KPOINT, false,
            true);

    public static final EClass KIDENTIFIER = EModel.cls(INSTANCE, "KIdentifier", KGraphPackageImpl.KGRAPH_DATA);
    public static final EAttribute KIDENTIFIER__ID = EModel.attr(KIDENTIFIER, "id", EcorePackage.Literals.ESTRING);

    private KLayoutDataPackageImpl() {
        EModel.name(this, "klayoutdata", eNS_URI);
    }

    /**
     * Only hands back the instance built when the class loads; a generated EMF package's init()
     * also builds, freezes and registers the package contents on its first call.
     */
    public static KLayoutDataPackage init() {
        return INSTANCE;
    }
}
