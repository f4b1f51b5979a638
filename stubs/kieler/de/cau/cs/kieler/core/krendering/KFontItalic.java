// KIELER stand-in (de.cau.cs.kieler): the italic font style.
package de.cau.cs.kieler.core.krendering;

public interface KFontItalic extends KStyle {

    boolean isItalic();

    void setItalic(boolean italic);
}
