/*
 * Supplies fixed parameters for an Eclipse markers filter contribution: a single severity entry
 * that limits the view to errors.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.markers.FiltersContributionParameters;

public class DVTAllErrorsParameters extends FiltersContributionParameters {
	private static Map warningsMap;
	
	static {
		warningsMap = new HashMap<>();
		// Severity bit mask: errors only
		warningsMap.put("severity", 4);
	}

	@Override
	public Map getParameterValues() {
		// Every call returns the same static map.
		return warningsMap;
	}
	
}
