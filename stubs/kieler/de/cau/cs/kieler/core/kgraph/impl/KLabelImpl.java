// KIELER stand-in (de.cau.cs.kieler): a text label.
package de.cau.cs.kieler.core.kgraph.impl;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;

public class KLabelImpl extends KGraphElementImpl implements KLabel {

    public KLabelImpl() {
        super(KGraphPackageImpl.KLABEL);
    }

    @Override
    public String getText() {
        return (String) eGet(KGraphPackageImpl.KLABEL__TEXT);
    }

    @Override
    public void setText(String text) {
        eSet(KGraphPackageImpl.KLABEL__TEXT, text);
    }

    @Override
    public KLabeledGraphElement getParent() {
        return (KLabeledGraphElement) eGet(KGraphPackageImpl.KLABEL__PARENT);
    }

    @Override
    public void setParent(KLabeledGraphElement parent) {
        eSet(KGraphPackageImpl.KLABEL__PARENT, parent);
    }
}
