// KIELER stand-in (de.cau.cs.kieler): the font name style.
package de.cau.cs.kieler.core.krendering;

public interface KFontName extends KStyle {

    String getName();

    void setName(String name);
}
