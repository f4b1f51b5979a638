package ro.evvono.dvt.core;

import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;

/**
 * This interface can be implemented by a feature that can have a different
 * artifact (they have been embedded in the IFeatureExtension from its plugin.
 * xml) which can be accessed easier than actual extension.
 * 
 */
public interface IPluginConfig extends IPluginConfigCommon {
	/**
	 * Returns the name of the feature for which this class offers access to the
	 * artifacts.
	 */
	@NotNull
	public String feature();

	/**
	 * Returns the persistent marker id.
	 */
	@NotNull
	String getPersistentMarkerID();

	/**
	 * Returns the macro marker id.
	 */
	@NotNull
	public String getMacroMarkerID();

	/**
	 * Returns the template editor of the feature.
	 */
	public @NotNull
	ITemplateEditorUI getTemplateEditor();

	/**
	 * Returns the plugin id.
	 */
	@NotNull
	public String getPluginID();
}
