// KIELER stand-in (de.cau.cs.kieler): the bold font style.
package de.cau.cs.kieler.core.krendering;

public interface KFontBold extends KStyle {

    boolean isBold();

    void setBold(boolean bold);
}
