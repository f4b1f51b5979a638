// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme.mapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import com.github.eclipsecolortheme.ColorThemeSetting;

/**
 * Writes the colors of a theme into the preferences of one plug-in: each preference key of the
 * plug-in takes the color of a theme entry ("r,g,b"). A key with a "key.SystemDefault" switch has
 * the switch turned off, so the color is used.
 */
public class GenericMapper {

	private static final String SYSTEM_DEFAULT_SUFFIX = ".SystemDefault";

	private final String fPluginId;

	/** Preference key to theme entry name. */
	private final Map<String, String> fMappings;

	private IPreferenceStore fPreferenceStore;

	public GenericMapper(String pluginId, Map<String, String> mappings) {
		fPluginId = pluginId;
		fMappings = new LinkedHashMap<>(mappings);
	}

	public String getPluginId() {
		return fPluginId;
	}

	public Map<String, String> getMappings() {
		return fMappings;
	}

	/**
	 * @return the instance-scope preferences of the plug-in the mapper writes
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			fPreferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, fPluginId);
		}
		return fPreferenceStore;
	}

	/**
	 * @return the entry each key takes: the theme's own mapping for the key, else the mapper's
	 */
	private Map<String, String> effectiveMappings(Map<String, String> themeMappings) {
		Map<String, String> result = new LinkedHashMap<>(fMappings);
		if (themeMappings != null) {
			result.putAll(themeMappings);
		}
		return result;
	}

	/**
	 * Writes the theme colors to the plug-in preferences.
	 */
	public void map(Map<String, ColorThemeSetting> entries, Map<String, String> themeMappings) {
		write(entries, themeMappings, getPreferenceStore());
	}

	/**
	 * Writes the theme colors to a preview store instead of the plug-in preferences.
	 */
	public void previewMap(Map<String, ColorThemeSetting> entries, Map<String, String> themeMappings, IPreferenceStore previewStore) {
		write(entries, themeMappings, previewStore);
	}

	private void write(Map<String, ColorThemeSetting> entries, Map<String, String> themeMappings, IPreferenceStore store) {
		for (Map.Entry<String, String> mapping : effectiveMappings(themeMappings).entrySet()) {
			ColorThemeSetting setting = entries.get(mapping.getValue());
			if (setting == null || setting.getColor() == null) {
				continue;
			}
			store.setValue(mapping.getKey(), setting.getColor().asRGB());
			String systemDefault = mapping.getKey() + SYSTEM_DEFAULT_SUFFIX;
			if (store.contains(systemDefault)) {
				store.setValue(systemDefault, false);
			}
		}
	}

	/**
	 * Puts back the default values of the mapped keys in the plug-in preferences.
	 */
	public void clear() {
		IPreferenceStore store = getPreferenceStore();
		for (String key : fMappings.keySet()) {
			store.setToDefault(key);
			store.setToDefault(key + SYSTEM_DEFAULT_SUFFIX);
		}
	}

	/**
	 * Shows the default values of the plug-in in a preview store.
	 */
	public void defaultPreviewMap(IPreferenceStore previewStore, IPreferenceStore pluginStore) {
		for (String key : fMappings.keySet()) {
			previewStore.setValue(key, pluginStore.getDefaultString(key));
			String systemDefault = key + SYSTEM_DEFAULT_SUFFIX;
			if (pluginStore.contains(systemDefault)) {
				previewStore.setValue(systemDefault, pluginStore.getDefaultString(systemDefault));
			}
		}
	}

	/**
	 * Remembers the current values of the mapped keys of a store.
	 */
	public void copyMapping(IPreferenceStore store, Map<String, String> values) {
		for (String key : fMappings.keySet()) {
			values.put(key, store.getString(key));
			String systemDefault = key + SYSTEM_DEFAULT_SUFFIX;
			if (store.contains(systemDefault)) {
				values.put(systemDefault, store.getString(systemDefault));
			}
		}
	}

	/**
	 * Puts back values remembered with {@link #copyMapping}.
	 */
	public void restoreDefaultValues(IPreferenceStore store, Map<String, String> values) {
		for (Map.Entry<String, String> value : values.entrySet()) {
			store.setValue(value.getKey(), value.getValue());
		}
	}
}
