// KIELER stand-in (de.cau.cs.kieler): creates layout data.
package de.cau.cs.kieler.kiml.klayoutdata;

import de.cau.cs.kieler.kiml.klayoutdata.impl.KLayoutDataFactoryImpl;

public interface KLayoutDataFactory {

    /**
     * Made directly here, unlike EMF's generated init, which checks the package registry first.
     */
    KLayoutDataFactory eINSTANCE = new KLayoutDataFactoryImpl();

    KShapeLayout createKShapeLayout();

    KEdgeLayout createKEdgeLayout();

    KIdentifier createKIdentifier();
}
