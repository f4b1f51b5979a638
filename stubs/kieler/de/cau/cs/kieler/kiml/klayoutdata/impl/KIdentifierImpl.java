// KIELER stand-in (de.cau.cs.kieler): an identifier attached to a graph element.
package de.cau.cs.kieler.kiml.klayoutdata.impl;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;

public class KIdentifierImpl extends KGraphDataImpl implements KIdentifier {

    public KIdentifierImpl() {
        super(KLayoutDataPackageImpl.KIDENTIFIER);
    }

    @Override
    public String getId() {
        return (String) eGet(KLayoutDataPackageImpl.KIDENTIFIER__ID);
    }

    @Override
    public void setId(String id) {
        eSet(KLayoutDataPackageImpl.KIDENTIFIER__ID, id);
    }
}
