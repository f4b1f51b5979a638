package ro.evvono.dvt.ui.preferences;

/**
 * Common Interface used for reading Preferences; a subset 
 * of the getters defined in IPreferenceStore 
 */
public interface IPreferenceUtilsCommon {
  public String getString(String name);
  public boolean getBoolean(String name);
  public double getDouble(String name);
  public float getFloat(String name);
  public int getInt(String name);
  public long getLong(String name);
}
