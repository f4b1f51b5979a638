/*
 * Property tester that answers true for isDVTProblem when a marker item wraps a marker whose type
 * matches the current or obsolete marker id of any category registered with the problem manager.
 */
package ro.evvono.dvt.problems;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerItem;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTProblemPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		try {
			if (!property.equals("isDVTProblem")) {
				return false;
			}
			if (!(receiver instanceof MarkerItem)) {
				return false;
			}
			IMarker marker = ((MarkerItem) receiver).getMarker();
			// Scans the categories in order and stops at the first match; a null or deleted marker
			// never matches, and any exception is logged and treated as false.
			for (DVTProblemCategory category : DVTProblemManager.getInstance().getAllCategories()) {
				if (marker != null && category != null && marker.exists() && marker.getType() != null //
						&& (marker.getType().equals(category.getMarkerId()) || marker.getType().equals(category.getObsoleteMarkerId()))) {
					return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

}
