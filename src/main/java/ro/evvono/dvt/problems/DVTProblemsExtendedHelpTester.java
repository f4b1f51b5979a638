/*
 * Property tester that answers true for isExtendedHelp only when a marker item wraps an existing
 * marker whose simulatorHelpCommand attribute is a non-empty string.
 */
package ro.evvono.dvt.problems;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerItem;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTProblemsExtendedHelpTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		try {
			if (!property.equals("isExtendedHelp")) {
				return false;
			}
			if (!(receiver instanceof MarkerItem)) {
				return false;
			}
			IMarker marker = ((MarkerItem) receiver).getMarker();
			if (marker == null || !marker.exists()) {
				return false;
			}
			Object attr = marker.getAttribute("simulatorHelpCommand");
			// The attribute is cast to String, so a non-string value throws, gets logged and
			// yields false.
			if (attr == null || ((String) attr).isEmpty()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

}
