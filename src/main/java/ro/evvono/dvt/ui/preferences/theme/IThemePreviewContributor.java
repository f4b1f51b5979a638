/*
 * Declares what a per-language theme preview contributor supplies: a previewer control created
 * under a given parent, its language, order id, plugin id and two preference stores, plus hooks to
 * recolor the background or cancel the preview.
 */
package ro.evvono.dvt.ui.preferences.theme;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;

public interface IThemePreviewContributor {

	public Control createLanguagePreviewer(Composite parent);
	public String getLanguage();
	public Integer getPreviewOrderId();
	public OverlayPreferenceStore getOverlayPreferenceStore();
	public IPreferenceStore getPluginPreferenceStore();
	public String getPluginId();

	//eliminate preview
	public void cancelPreview();
	public void updateBackground(Color color);
	public Control getPreviewControl();
	
}
