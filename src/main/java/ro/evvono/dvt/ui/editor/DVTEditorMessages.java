/*
 * Serves localized editor strings from a resource bundle named after this class's fully qualified
 * name, loaded once when the class is initialised; a missing key is logged and comes back wrapped
 * in exclamation marks, e.g. "!foo!".
 */
package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTEditorMessages {

	private static final String RESOURCE_BUNDLE = DVTEditorMessages.class.getName();

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private DVTEditorMessages() {
	}

	public static String getString(final String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return '!' + key + '!';
		}
	}

	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}
