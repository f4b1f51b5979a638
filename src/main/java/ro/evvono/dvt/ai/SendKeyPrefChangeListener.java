/*
 * Preference callback that forwards a changed chat send-key setting to the AI host contributor. It
 * does nothing when either value is null, when the new value is empty, or when the value has not
 * changed.
 */
package ro.evvono.dvt.ai;

import ro.evvono.dvt.ui.preferences.PreferenceListenerCallback;

public enum SendKeyPrefChangeListener implements PreferenceListenerCallback {
	INSTANCE;

	@Override
	public void preferenceChanged(String oldValue, String newValue) {
		if ((oldValue == null) || (newValue == null) || (newValue.isEmpty())) {
			return;
		}

		if (newValue.equals(oldValue)) {
			return;
		}

		// A string that matches neither display value throws IllegalArgumentException out of this
		// callback.
		ChatSendKeyPref newPref = ChatSendKeyPref.of(newValue);
		AIHostContributorManager.INSTANCE.getAiHostContributor().sendKeyPreferenceChange(newPref);
	}
}
