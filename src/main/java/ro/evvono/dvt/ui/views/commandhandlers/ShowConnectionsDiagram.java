/*
 * Context-menu handler whose action is the delegate's showConnectionsDiagram on the selected
 * wrapper; the part ID is not passed.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class ShowConnectionsDiagram extends AContextMenuCommandHandler {
  
  @Override
  boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
    return contributor.showConnectionsDiagram(wrapper);
  }

}
