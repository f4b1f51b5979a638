// KIELER stand-in (de.cau.cs.kieler): a style of a rendering.
package de.cau.cs.kieler.core.krendering;

import org.eclipse.emf.ecore.EObject;

public interface KStyle extends EObject {
}
