package ro.evvono.dvt.ui.buildconfig.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This Class provides access to the BCEditor Messages.<br>
 */
public class BCEditorMessages {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	/** The resource bundle */
	private static final String RESOURCE_BUNDLE = BCEditorMessages.class.getName();
	/** The Resource bundle */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constructor">
	/** No instances are needed */
	private BCEditorMessages() {
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getString">
	/**
	 * Returns message for key.<br>
	 * 
	 * @param key
	 *            Key from BCEditorMessages.properties
	 * @return the message
	 */
	public static String getString(String key) {
		try {
			// Keys are looked up in the bundle named after this class.
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "!title!", so it shows
			// up in the UI instead of failing.
			return '!' + key + '!';
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="getResourceBundle">
	/**
	 * Returns messages resource bundle.<br>
	 * 
	 * @return messages resource bundle
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
	// </editor-fold>
}
