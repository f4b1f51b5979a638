// KIELER stand-in (de.cau.cs.kieler): the line style (solid, dashed...).
package de.cau.cs.kieler.core.krendering;

public interface KLineStyle extends KStyle {

    LineStyle getLineStyle();

    void setLineStyle(LineStyle lineStyle);
}
