package ro.evvono.dvt.ui.editor.floatingwidgets.preferences;

import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;
import ro.evvono.dvt.ui.preferences.PreferenceListenerCallback;

/**
 * Preference listener callback which is triggered when the
 * report an issue notification preference
 * is changed
 */
public enum ReportIssuePreferenceCallback implements PreferenceListenerCallback {
	INSTANCE;

	@Override
	public void preferenceChanged(String oldValue, String newValue) {
		// A change without both values cannot be compared, so it is ignored.
		if (oldValue == null || newValue == null) {
			return;
		}

		// Preference is modified only if the new value is different to the old one
		final Boolean oldValueBool = Boolean.valueOf(oldValue);
		final Boolean newValueBool = Boolean.valueOf(newValue);

		// Only disabling clears the dirty resources; enabling waits for the tracker to mark
		// resources dirty again.
		if (newValueBool.equals(oldValueBool) == false && newValueBool == false) {

			// Remove all dirty resources so no longer a floating notification is displayed in editors that have no longer opt outs
			FReportIssueNotificationTracker.INSTANCE.removeAllDirtyResources();
		}
	}
}
