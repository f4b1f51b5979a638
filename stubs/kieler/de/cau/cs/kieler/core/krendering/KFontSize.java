// KIELER stand-in (de.cau.cs.kieler): the font size style.
package de.cau.cs.kieler.core.krendering;

public interface KFontSize extends KStyle {

    int getSize();

    void setSize(int size);
}
