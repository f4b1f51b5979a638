// KIELER stand-in (de.cau.cs.kieler): the route of an edge.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KPoint;

public class KEdgeLayoutImpl extends KGraphDataImpl implements KEdgeLayout {

    public KEdgeLayoutImpl() {
        super(KLayoutDataPackageImpl.KEDGE_LAYOUT);
        // Unlike the EMF-generated class, whose source and target points stay null until set, this
        // stub creates both points when constructed.
        eSet(KLayoutDataPackageImpl.KEDGE_LAYOUT__SOURCE_POINT, new KPointImpl());
        eSet(KLayoutDataPackageImpl.KEDGE_LAYOUT__TARGET_POINT, new KPointImpl());
    }

    @Override
    public KPoint getSourcePoint() {
        return (KPoint) eGet(KLayoutDataPackageImpl.KEDGE_LAYOUT__SOURCE_POINT);
    }

    @Override
    public KPoint getTargetPoint() {
        return (KPoint) eGet(KLayoutDataPackageImpl.KEDGE_LAYOUT__TARGET_POINT);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EList<KPoint> getBendPoints() {
        return (EList<KPoint>) eGet(KLayoutDataPackageImpl.KEDGE_LAYOUT__BEND_POINTS);
    }

    @Override
    public KVectorChain createVectorChain() {
        KVectorChain chain = new KVectorChain();
        chain.add(new KVector(getSourcePoint().getX(), getSourcePoint().getY()));
        for (KPoint bendPoint : getBendPoints()) {
            chain.add(new KVector(bendPoint.getX(), bendPoint.getY()));
        }
        chain.add(new KVector(getTargetPoint().getX(), getTargetPoint().getY()));
        return chain;
    }
}
