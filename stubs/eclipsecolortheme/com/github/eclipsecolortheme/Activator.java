// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Holds the settings of the color themes (the chosen theme, the imported themes) in the instance
 * scope under the theme plug-in's id.
 */
public class Activator {

	public static final String PLUGIN_ID = "com.github.eclipsecolortheme";

	private static final Activator INSTANCE = new Activator();

	private IPreferenceStore fPreferenceStore;

	public static Activator getDefault() {
		return INSTANCE;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null) {
			fPreferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		}
		return fPreferenceStore;
	}
}
