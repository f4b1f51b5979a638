// KIELER stand-in (de.cau.cs.kieler): an edge; keeps the edge lists of its ports up to date.
package de.cau.cs.kieler.core.kgraph.impl;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;

public class KEdgeImpl extends KLabeledGraphElementImpl implements KEdge {

    public KEdgeImpl() {
        super(KGraphPackageImpl.KEDGE);
    }

    @Override
    public KNode getSource() {
        return (KNode) eGet(KGraphPackageImpl.KEDGE__SOURCE);
    }

    @Override
    public void setSource(KNode source) {
        eSet(KGraphPackageImpl.KEDGE__SOURCE, source);
    }

    @Override
    public KNode getTarget() {
        return (KNode) eGet(KGraphPackageImpl.KEDGE__TARGET);
    }

    @Override
    public void setTarget(KNode target) {
        eSet(KGraphPackageImpl.KEDGE__TARGET, target);
    }

    @Override
    public KPort getSourcePort() {
        return (KPort) eGet(KGraphPackageImpl.KEDGE__SOURCE_PORT);
    }

    @Override
    public void setSourcePort(KPort port) {
        KPort old = getSourcePort();
        eSet(KGraphPackageImpl.KEDGE__SOURCE_PORT, port);
        relink(old, port, getTargetPort());
    }

    @Override
    public KPort getTargetPort() {
        return (KPort) eGet(KGraphPackageImpl.KEDGE__TARGET_PORT);
    }

    @Override
    public void setTargetPort(KPort port) {
        KPort old = getTargetPort();
        eSet(KGraphPackageImpl.KEDGE__TARGET_PORT, port);
        relink(old, port, getSourcePort());
    }

    /** Moves this edge from the old port's edge list to the new one's; the other end's port keeps it. */
    private void relink(KPort oldPort, KPort newPort, KPort otherEnd) {
        if (oldPort != null && oldPort != newPort && oldPort != otherEnd) {
            oldPort.getEdges().remove(this);
        }
        if (newPort != null && !newPort.getEdges().contains(this)) {
            newPort.getEdges().add(this);
        }
    }
}
