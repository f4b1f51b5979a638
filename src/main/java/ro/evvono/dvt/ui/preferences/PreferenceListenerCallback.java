package ro.evvono.dvt.ui.preferences;

/**
 * If you (static-)extend this interface, and register your subclass (which will behave like a Singleton) on a specific name of the
 * preference in {@link PreferenceUtils}'s trackedPreferences {@link java.util.Map}, you will have a callback called whenever the
 * preference changes ({@link #preferenceChanged(String, String)}).
 */
public interface PreferenceListenerCallback {
	/**
	 * You should use this in order to have a preference callback, whenever the preference changes its value.
	 */
	void preferenceChanged(String oldValue, String newValue);
}
