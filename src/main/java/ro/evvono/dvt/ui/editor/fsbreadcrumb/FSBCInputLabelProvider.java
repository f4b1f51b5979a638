/*
 * Labels the breadcrumb input items. The text is the wrapper's plain name without the filter
 * suffixes, and there is no image. The background comes from a named color in the JFace color
 * registry, and the foreground is left to the default.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.editor.breadcrumb.BCInputLabelProvider;

public class FSBCInputLabelProvider extends BCInputLabelProvider {

  public String getText(Object element) {
    if (!(element instanceof FSBCResourceWrapper)) {
      return null;
    }

    return ((FSBCResourceWrapper) element).getName();
  }

  public Image getImage(Object element) {
    return null;
  }

  public Color getBackground(Object element) {
    return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
  }

  public Color getForeground(Object element) {
    return null;
  }

}
