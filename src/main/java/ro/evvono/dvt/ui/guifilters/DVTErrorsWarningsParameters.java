/*
 * Supplies fixed parameters for an Eclipse markers filter contribution: a single severity entry
 * that limits the view to errors and warnings.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.markers.FiltersContributionParameters;

public class DVTErrorsWarningsParameters extends FiltersContributionParameters {
	private static Map warningsMap;
	
	static {
		warningsMap = new HashMap<>();
		// Severity bit mask: errors and warnings
		warningsMap.put("severity", 6);
	}

	@Override
	public Map getParameterValues() {
		// Every call returns the same static map.
		return warningsMap;
	}
	
}
