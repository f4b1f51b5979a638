/*
 * Serializable interface exposing an element's name and integer kind code.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.io.Serializable;

public interface DVTRfNameTypeScopeHelper extends Serializable{

   public String getElementName();
   
   public int getElementKind();
}
