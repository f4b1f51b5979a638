/*
 * Relays a change of the auto-context preference to the current AI host contributor, parsing both
 * values as booleans and ignoring null values or changes that leave the boolean unchanged.
 */
package ro.evvono.dvt.ai;

import ro.evvono.dvt.ui.preferences.PreferenceListenerCallback;

public enum AutoContexPrefChangeListener implements PreferenceListenerCallback {
  INSTANCE;

  @Override
  public void preferenceChanged(String oldValue, String newValue) {
    if (oldValue == null || newValue == null) return;
    Boolean oldValueBool = Boolean.valueOf(oldValue);
    Boolean newValueBool = Boolean.valueOf(newValue);
    if (newValueBool.equals(oldValueBool)) return;
    AIHostContributorManager.INSTANCE.getAiHostContributor().autoContextPreferenceChange(newValueBool);
  }
}
