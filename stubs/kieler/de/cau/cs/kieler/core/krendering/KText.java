// KIELER stand-in (de.cau.cs.kieler): a text figure.
package de.cau.cs.kieler.core.krendering;

public interface KText extends KRendering {
}
