// KIELER stand-in (de.cau.cs.kieler): creates layout data.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;

public class KLayoutDataFactoryImpl implements KLayoutDataFactory {

    @Override
    public KShapeLayout createKShapeLayout() {
        return new KShapeLayoutImpl();
    }

    @Override
    public KEdgeLayout createKEdgeLayout() {
        return new KEdgeLayoutImpl();
    }

    @Override
    public KIdentifier createKIdentifier() {
        return new KIdentifierImpl();
    }
}
