/*
 * Supplies marker-view filter parameters from one shared static map whose single entry sets
 * severity to 2.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.markers.FiltersContributionParameters;

public class DVTSelectedWarningsParameters extends FiltersContributionParameters {
	private static Map warningsMap = new HashMap<>();
	static {
		warningsMap.put("severity", 2);
	}

	public Map getParameterValues() {
		return warningsMap;
	}
}
