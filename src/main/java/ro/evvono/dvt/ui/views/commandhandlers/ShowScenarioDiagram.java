package ro.evvono.dvt.ui.views.commandhandlers;

import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Command handler that is called when the "Show Scenario Diagram"  action is triggered
 *
 */

public class ShowScenarioDiagram extends AContextMenuCommandHandler{

	@Override
	boolean executeAction(IMenuCommandDelegate contributor, IDVTElementWrapper wrapper, String partID) {
		// Unlike most handlers here, this one also forwards the part id to the delegate.
		return contributor.showScenarioDiagram(wrapper, partID);
	}
}
