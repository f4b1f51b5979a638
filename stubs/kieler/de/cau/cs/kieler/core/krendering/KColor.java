// KIELER stand-in (de.cau.cs.kieler): an RGB color.
package de.cau.cs.kieler.core.krendering;

import org.eclipse.emf.ecore.EObject;

public interface KColor extends EObject {

    int getRed();

    int getGreen();

    int getBlue();

    /** Sets the three channels and returns this color. */
    KColor setColor(int red, int green, int blue);
}
