/*
 * Context-menu handler whose action is the delegate's addAllInstanceSignalsToWaveViewer on the
 * selected wrapper; the part ID goes unused.
 */
package ro.evvono.dvt.ui.views.commandhandlers;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class AddAllInstanceSignalsToWaveViewer extends AContextMenuCommandHandler {
  
  @Override
  boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
    return contributor.addAllInstanceSignalsToWaveViewer(wrapper);
  }

}
