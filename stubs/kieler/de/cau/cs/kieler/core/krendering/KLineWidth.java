// KIELER stand-in (de.cau.cs.kieler): the line width style.
package de.cau.cs.kieler.core.krendering;

public interface KLineWidth extends KStyle {

    float getLineWidth();

    void setLineWidth(float lineWidth);
}
