package ro.evvono.dvt.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.SendKeyPrefChangeListener;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.floatingwidgets.preferences.ExternalPluginPreferenceCallback;
import ro.evvono.dvt.ui.editor.floatingwidgets.preferences.ReportIssuePreferenceCallback;

/**
 * A singleton that caches some tracked preferences and notifies the registered callbacks when they change.
 */
public enum PreferenceUtils implements IPreferenceUtilsCommon {
	/**
	 * An enum constant gives a single, serialization-proof instance. All cache state lives here
	 * and is shared by every caller.
	 */
	INSTANCE;

	/**
	 * The Eclipse preferences store.
	 */
	private IPreferenceStore preferenceStore;

	/**
	 * A map used for caching some of the preferences, filled at init time.
	 */
	private Map<String, String> cachedPreferenceMap;

	/**
	 * The preferences change listener.
	 */
	private ChangedPreferenceListener changedPreferenceListener;

	/**
	 * If you added a {@link PreferenceListenerCallback}, then you should write here the name of the preference you want to track.
	 */
	private static final Map<String, PreferenceListenerCallback> trackedPreferences;

	static {
		// Every key listed here is cached and watched. The map value is the callback to notify,
		// and null means the preference is cached but nobody is notified.
		trackedPreferences = new HashMap<>(2);

		//tracked without a callback
		trackedPreferences.put("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE", null);
		trackedPreferences.put("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED", ReportIssuePreferenceCallback.INSTANCE);
		trackedPreferences.put("ro.evvono.dvt.EXTERNAL_PLUGIN_NOTIFICATION_ENABLED", ExternalPluginPreferenceCallback.INSTANCE);
		trackedPreferences.put("ai.sendKeyPreference", SendKeyPrefChangeListener.INSTANCE);
	}

	/**
	 * Init the preferences monitoring.<br>
	 * It sets up the preferences store, the change listener and the caching map.
	 */
	public synchronized void init() {
		// The store is fetched lazily because the plugin may not have it yet. While it is missing,
		// init leaves every field unset, and a later call tries again.
		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return;
		}

		if (cachedPreferenceMap == null) {
			cachedPreferenceMap = new HashMap<>(trackedPreferences.keySet().size());
		}

		for (String preference : trackedPreferences.keySet()) {
			// Only preferences already present in the store get cached. A tracked key that is
			// missing now is picked up by a later init call, which the getters and the listener
			// trigger when they miss the cache.
			if (!preferenceStore.contains(preference)) {
				continue;
			}

			// Existing entries are left alone so a repeated init cannot overwrite a value the
			// listener has already updated.
			if (cachedPreferenceMap.containsKey(preference)) {
				//already stored this preference; skip
				continue;
			}

			cachedPreferenceMap.put(preference, preferenceStore.getString(preference));
		}

		// The listener is registered only once. init runs again from getters and from the
		// listener, and registering on each run would fire the callbacks several times per change.
		if (changedPreferenceListener != null) {
			//fast return; since init might be called again through some getter method
			return;
		}
		changedPreferenceListener = new ChangedPreferenceListener();
		preferenceStore.addPropertyChangeListener(changedPreferenceListener);
	}

	/**
	 * An {@link IPropertyChangeListener} implementation specific for this monitoring.<br>
	 * Waits for changes in the preferences store of {@link PreferenceUtils#preferenceStore} and sends them to its parent only if
	 * the considered preference (named as the event {@link PropertyChangeEvent#getProperty()} is also mentioned in
	 * {@link PreferenceUtils#cachedPreferenceMap}.
	 */
	class ChangedPreferenceListener implements IPropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event == null) {
				return;
			}
			String changedPreference = event.getProperty();

			if (changedPreference == null) {
				return;
			}

			// An event may arrive before the cache exists or before the key was cached. Re-running
			// init gives it one chance to load the key before the event is ignored.
			if (cachedPreferenceMap == null) {
				init();
				if (cachedPreferenceMap == null) {
					return;
				}
			}

			// Events for untracked preferences stop here, so only keys in trackedPreferences ever
			// reach a callback.
			if (!cachedPreferenceMap.containsKey(changedPreference)) {
				init();
				if (!cachedPreferenceMap.containsKey(changedPreference)) {
					return;
				}
			}

			if (preferenceStore == null) {
				preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
			}

			if (preferenceStore == null) {
				return;
			}

			// The old value must be read before the cache entry is replaced, or the callback would
			// get the new value twice.
			String oldValue = cachedPreferenceMap.get(changedPreference);

			Object newPrefValue = event.getNewValue();
			// A null new value means the stored value was removed. The cache then holds the
			// store's default, and the callback receives that default as the new value.
			if (newPrefValue == null) {
				String defaultValue = preferenceStore.getDefaultString(changedPreference);

				cachedPreferenceMap.put(changedPreference, defaultValue);

				preferenceCallback(changedPreference, oldValue, defaultValue);
				return;
			}

			String newPrefValueString = newPrefValue.toString();
			if (newPrefValueString == null) {
				newPrefValueString = preferenceStore.getDefaultString(changedPreference);
			}

			// The cache is updated before the callback runs, so a callback that reads the
			// preference through this class sees the new value.
			cachedPreferenceMap.put(changedPreference, newPrefValueString);

			preferenceCallback(changedPreference, oldValue, newPrefValueString);
		}
	}

	/**
	 * This is a custom callback. You should extend {@link PreferenceListenerCallback} and add it to
	 * {@link PreferenceUtils#trackedPreferences} in order to specify a different callback for each preference.<br>
	 * Actually this is just firing up the method {@link PreferenceListenerCallback#preferenceChanged(String, String)} of the
	 * corresponding class from within your custom {@link PreferenceListenerCallback}'s subclass.
	 *
	 * @param preference the name of the preference that has been changed. This uniquely associates with the instance of the class
	 *        extended from {@link PreferenceListenerCallback} within {@link PreferenceUtils#trackedPreferences}.
	 * @param oldValue the old value of the preference corresponding to <code>preference</code>.
	 * @param newValue the new value of the preference corresponding to <code>preference</code>.
	 */
	private void preferenceCallback(String preference, String oldValue, String newValue) {
		// A key mapped to null has no callback, so the change only refreshes the cache.
		PreferenceListenerCallback preferenceCallback = trackedPreferences.get(preference);

		if (preferenceCallback == null) {
			return;
		}
		preferenceCallback.preferenceChanged(oldValue, newValue);
	}

	/**
	 * Gets the {@link String} value for the specified preference. If the preference is cached (monitored), the cached value will be
	 * returned. Otherwise, the value is read by calling {@link IPreferenceStore#getString(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as a {@link String}
	 */
	@Override
	public String getString(String preferenceName) {
		// A null name returns the type's neutral value, here "", instead of throwing. The other
		// getters do the same with false, 0.0d, 0.0f, 0 and 0l.
		if (preferenceName == null) {
			return "";
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return "";
		}

		// If init could not build the cache because the store was missing, the value is read
		// directly from the store.
		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getString(preferenceName);
			}
		}

		// On a cache miss, init runs again in case the preference has appeared in the store since
		// the last init. If it is still not cached, the value is read uncached.
		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			//not cached yet; retry after a reinit
			init();
			value = cachedPreferenceMap.get(preferenceName);
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getString(preferenceName);
			}
		}
		return value;
	}

	/**
	 * Gets the boolean value for the specified preference. If the preference is cached (monitored), the cached value will be
	 * returned. Otherwise, the value is read by calling {@link IPreferenceStore#getBoolean(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as a boolean
	 */
	@Override
	public boolean getBoolean(String preferenceName) {
		if (preferenceName == null) {
			return false;
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return false;
		}

		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getBoolean(preferenceName);
			}
		}

		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			//not cached yet; retry after a reinit
			init();
			value = cachedPreferenceMap.get(preferenceName);
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getBoolean(preferenceName);
			}
		}

		// Boolean.parseBoolean gives true only for "true", ignoring case. Any other cached text,
		// such as "1" or "yes", reads as false.
		return Boolean.parseBoolean(value);
	}

	/**
	 * Gets the <code>double</code> value for the specified preference. If the preference is cached (monitored), the cached value
	 * will be returned. Otherwise, the value is read by calling {@link IPreferenceStore#getDouble(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as a <code>double</code>
	 */
	@Override
	public double getDouble(String preferenceName) {
		if (preferenceName == null) {
			return 0.0d;
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return 0.0d;
		}

		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getDouble(preferenceName);
			}
		}

		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			//not cached yet; retry after a reinit
			init();
			value = cachedPreferenceMap.get(preferenceName);
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getDouble(preferenceName);
			}
		}

		// Cached values are stored as strings. If the text does not parse, the error is logged and
		// the value is read from the store, so the caller still gets a number.
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException NFE) {
			logCacheError(preferenceName);
			return preferenceStore.getDouble(preferenceName);
		}
	}

	/**
	 * Gets the <code>float</code> value for the specified preference. If the preference is cached (monitored), the cached value
	 * will be returned. Otherwise, the value is read by calling {@link IPreferenceStore#getFloat(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as a <code>float</code>
	 */
	@Override
	public float getFloat(String preferenceName) {
		if (preferenceName == null) {
			return 0.0f;
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return 0.0f;
		}

		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getFloat(preferenceName);
			}
		}

		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			//not cached yet; retry after a reinit
			init();
			value = cachedPreferenceMap.get(preferenceName);
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getFloat(preferenceName);
			}
		}

		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException NFE) {
			logCacheError(preferenceName);
			return preferenceStore.getFloat(preferenceName);
		}
	}

	/**
	 * Gets the <code>int</code> value for the specified preference. If the preference is cached (monitored), the cached value will
	 * be returned. Otherwise, the value is read by calling {@link IPreferenceStore#getInt(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as an <code>int</code>
	 */
	@Override
	public int getInt(String preferenceName) {
		if (preferenceName == null) {
			return 0;
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return 0;
		}

		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getInt(preferenceName);
			}
		}

		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			init();
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getInt(preferenceName);
			}
		}

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException NFE) {
			logCacheError(preferenceName);
			return preferenceStore.getInt(preferenceName);
		}
	}

	/**
	 * Gets the <code>long</code> value for the specified preference. If the preference is cached (monitored), the cached value
	 * will be returned. Otherwise, the value is read by calling {@link IPreferenceStore#getLong(String)}.
	 *
	 * @param preferenceName the name of the preference
	 * @return the value of the preference, as a <code>long</code>
	 */
	@Override
	public long getLong(String preferenceName) {
		if (preferenceName == null) {
			return 0;
		}

		if (preferenceStore == null) {
			preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		}

		if (preferenceStore == null) {
			return 0l;
		}

		if (cachedPreferenceMap == null) {
			init();
			if (cachedPreferenceMap == null) {
				return preferenceStore.getLong(preferenceName);
			}
		}

		String value = cachedPreferenceMap.get(preferenceName);
		if (value == null) {
			//not cached yet; retry after a reinit
			init();
			value = cachedPreferenceMap.get(preferenceName);
			if (value == null) {
				//not monitored; read it from the store
				return preferenceStore.getLong(preferenceName);
			}
		}

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException NFE) {
			logCacheError(preferenceName);
			return preferenceStore.getLong(preferenceName);
		}
	}

	/**
	 * Called when a cached value for the given preference cannot be parsed to the required type.
	 * <p>
	 * Logs an error through {@link DVTLogger}.
	 *
	 * @param preferenceName the name of the preference whose cached value could not be parsed.
	 */
	private void logCacheError(String preferenceName) {
		// The new Exception is never thrown. It exists only so the log entry carries a stack trace
		// showing which caller hit the bad cached value.
		DVTLogger.INSTANCE.logError(preferenceName + " preference not cached properly! ", new Exception());
	}

	/**
	 * Disposes all the memory use by this class, including the {@link IPreferenceStore} store, the internal map of preferences,
	 * plus the listener, leaving this instance ready for garbage collection.
	 */
	public void dispose() {
		// The listener can only be removed when both the store and the listener exist. In every
		// case the fields are cleared, so a later init starts over from scratch.
		if (preferenceStore == null) {
			internalDispose();
			return;
		}
		if (changedPreferenceListener == null) {
			internalDispose();
			return;
		}

		preferenceStore.removePropertyChangeListener(changedPreferenceListener);

		internalDispose();
	}

	/**
	 * Dispose call for the internals of this instance.
	 * <ul>
	 * <li>{@link PreferenceUtils#preferenceStore} object is de-referenced</li>
	 * <li>{@link PreferenceUtils#cachedPreferenceMap} object is de-referenced</li>
	 * <li>{@link PreferenceUtils#changedPreferenceListener} object is de-referenced</li>
	 * </ul>
	 */
	private void internalDispose() {
		// After these fields are cleared, the next getter or init call fetches the store, rebuilds
		// the cache and registers a new listener.
		preferenceStore = null;
		cachedPreferenceMap = null;
		changedPreferenceListener = null;
	}
}
