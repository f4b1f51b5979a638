/*
 * Contract for layers view contributors: build a full or quick-view input from a configurator, and
 * collect layers into a given list.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface ILayersViewContributor extends IDVTViewContributor {

	public LayersViewInput getInput(LayersViewInputConfigurator configurator);
	
	public LayersViewInput getQuickViewInput(LayersViewInputConfigurator configurator);

	/**
	 * Returns nothing, so collected layers can reach the caller only through the passed list.
	 */
	public void collectEMethodLayers(List<IDVTElementWrapper> input);

}
