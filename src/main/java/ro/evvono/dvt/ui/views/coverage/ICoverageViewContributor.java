package ro.evvono.dvt.ui.views.coverage;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * This interface provides the data to be used in the Coverage view
 * 
 */
public interface ICoverageViewContributor extends IDVTViewContributor {

	/**
	 * Collects the coverage elements to be displayed for the configured source
	 * 
	 * @param config
	 *            the source, search filters, presentation options and update job to use
	 * @return contains the elements to be displayed in the Coverage View plus the element counts
	 */
	CoverageViewInput getInput(CoverageViewInputConfigurator config);
}
