/*
 * Context-menu handler that passes the selected wrapper and the active part ID to the delegate's
 * showActivityDiagram; its result decides the dialog.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class ShowActivityDiagram extends AContextMenuCommandHandler {

  @Override
  boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
    return contributor.showActivityDiagram(wrapper, partID);
  }

}
