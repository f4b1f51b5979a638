/*
 * Contract a checks-view contributor implements to build the view input from a configurator.
 */
package ro.evvono.dvt.ui.views.checks;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface IChecksViewContributor extends IDVTViewContributor {

	ChecksViewInput getInput(ChecksViewInputConfigurator checksViewInputConfigurator);
	
}
