package ro.evvono.dvt.ui.views.commandhandlers;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Command handler that is called when the "Show PD definition"  action is triggered
 * 
 *
 */
public class ShowPDDefinition extends AContextMenuCommandHandler {
	@Override
	boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
		// Passes the delegate's boolean straight back to the base handler.
		return contributor.showPDDefinition(wrapper);
	}
}
