package ro.evvono.dvt.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;

/**
 * This interface can be implemented by a feature that can have a different
 * artifact (they have been embedded in the IFeatureExtension from its plugin.
 * xml) which can be accessed easier than actual extension.
 * 
 */
public interface IPluginConfigCommon {
	/**
	 * Returns the language kind of the feature.
	 */
	@NotNull
	public LanguageKind getLanguageKind();

	/**
	 * Returns the editor id.
	 */
	@NotNull
	public String getEditorID();

	/**
	 * Returns the nature id.
	 */
	@NotNull
	public String getNature();

	/**
	 * Return the top prefix.
	 */
	@NotNull
	public String getTopPathPrefix();

	/**
	 * Returns a formatting preferences specific to a feature.
	 */
	@NotNull
	public CFPreferences getFormattingPreferences();

	/**
	 * Returns the UI plugin instance that owns this feature.
	 */
	@NotNull
	AbstractUIPlugin getPlugin();

	/**
	 * Returns the combined Preference store used for this plugin.
	 */
	@NotNull
	public IPreferenceStore getCombinedPreferenceStore();
}
