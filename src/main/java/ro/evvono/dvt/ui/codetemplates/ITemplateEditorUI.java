/*
 * Declares what a template editor UI exposes: its preference store, template store and context
 * type registry, plus a call to save plugin preferences.
 */
package ro.evvono.dvt.ui.codetemplates;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public interface ITemplateEditorUI {
  public IPreferenceStore getPreferenceStore();

  public TemplateStore getTemplateStore();

  public ContextTypeRegistry getContextTypeRegistry();

  public void savePluginPreferences();
}
