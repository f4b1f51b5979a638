package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.core.expressions.PropertyTester;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Nothing smart here, just a property tester that lets DVT's handlers
 * enable themselves only if the DVT preference for color per project is enabled.
 */
public class EnabelementPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		try {
			// Any property other than "isEnabled" is false, whatever the preference says.
			if (!property.equals("isEnabled"))  //$NON-NLS-1$
				return false;
			else {
				return DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors"); //$NON-NLS-1$
			}

		} catch (Exception t) {
			// A failure while reading the preference is logged and the test answers false, so the
			// handlers stay disabled.
			DVTLogger.INSTANCE.logError(t);
		}

		return false;
	}

}
