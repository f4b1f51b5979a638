// KIELER stand-in (de.cau.cs.kieler): a color style with an alpha value.
package de.cau.cs.kieler.core.krendering;

public interface KColoring<T extends KColoring<T>> extends KStyle {

    KColor getColor();

    void setColor(KColor color);

    int getAlpha();

    void setAlpha(int alpha);

    /** Sets color and alpha together and returns this style. */
    T setColor2(KColor color, int alpha);
}
