// KIELER stand-in (de.cau.cs.kieler): a point of an edge route.
package de.cau.cs.kieler.kiml.klayoutdata;

import org.eclipse.emf.ecore.EObject;

public interface KPoint extends EObject {

    float getX();

    float getY();

    void setPos(float x, float y);
}
