// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A color theme: a name and the colors of its entries, plus, per plug-in, preference keys the
 * theme maps to its own entries.
 */
public class ColorTheme {

	private final String fId;
	private final String fName;
	private final Map<String, ColorThemeSetting> fEntries = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> fMappings = new LinkedHashMap<>();
	private final String fSource;

	public ColorTheme(String id, String name, String source) {
		fId = id;
		fName = name;
		fSource = source;
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	/**
	 * @return the theme file this theme was read from
	 */
	public String getSource() {
		return fSource;
	}

	public Map<String, ColorThemeSetting> getEntries() {
		return fEntries;
	}

	/**
	 * @return per plug-in id, preference key to theme entry name
	 */
	public Map<String, Map<String, String>> getMappings() {
		return fMappings.isEmpty() ? null : Collections.unmodifiableMap(fMappings);
	}

	void putEntry(String name, ColorThemeSetting setting) {
		fEntries.put(name, setting);
	}

	void putMapping(String pluginId, String preferenceKey, String entryName) {
		fMappings.computeIfAbsent(pluginId, k -> new LinkedHashMap<>()).put(preferenceKey, entryName);
	}
}
