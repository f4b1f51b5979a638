package ro.evvono.dvt.ui.editor.floatingwidgets.preferences;

import ro.evvono.dvt.model.floatingwidgets.FMissingPluginNotificationTracker;
import ro.evvono.dvt.ui.preferences.PreferenceListenerCallback;

/**
 * Preference listener callback which is triggered when the
 * external plugin notification preference
 * is changed
 */
public enum ExternalPluginPreferenceCallback implements PreferenceListenerCallback {
	INSTANCE;

	@Override
	public void preferenceChanged(String oldValue, String newValue) {
		// A missing old or new value means no real transition, so the change is ignored.
		if (oldValue == null || newValue == null) {
			return;
		}

		// Preference is modified only if the new value is different to the old one
		final Boolean oldValueBool = Boolean.valueOf(oldValue);
		final Boolean newValueBool = Boolean.valueOf(newValue);

		// Acts only on a true to false change; turning the notification on leaves the tracker as
		// it is.
		if (newValueBool.equals(oldValueBool) == false && newValueBool == false) {

			// Remove all dirty resources so no longer a floating notification is displayed in editors that have no longer missing plugins
			FMissingPluginNotificationTracker.INSTANCE.removeAllDirtyResources();
		}
	}
}
