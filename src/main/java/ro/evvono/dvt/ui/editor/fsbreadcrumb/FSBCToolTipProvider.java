/*
 * Gives breadcrumb tooltips the wrapper's full absolute path, passed through the inherited
 * splitLine; non-wrapper elements get an empty tooltip.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider;

public class FSBCToolTipProvider extends BCToolTipProvider {

  @Override
  public String getText(Object element) {

    if (!(element instanceof FSBCResourceWrapper)) {
      return "";
    }

    String tooltipText = ((FSBCResourceWrapper) element).getFullPath();

    return splitLine(tooltipText);
  }

}
