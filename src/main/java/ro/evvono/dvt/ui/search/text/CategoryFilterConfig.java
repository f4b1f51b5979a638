/*
 * Describes one category of search lines that can be hidden: a menu label, a preference key that
 * says whether hiding is on, and a filter predicate. The enabled state is read from the plugin
 * preference store, except for the potential-match key, which is read through NewSearchUI.
 * setEnabled writes the value to both the search plugin's store and the plugin's store.
 */
package ro.evvono.dvt.ui.search.text;

import java.util.List;

import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.NewSearchUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.search.LineElement;

public abstract class CategoryFilterConfig {
  String label;
  String prefKey;

  public CategoryFilterConfig(String label, String prefKey) {
    this.label= label;
    this.prefKey= prefKey;
  }
  
  /**
   * True if any visible config is active; for the inverted-logic config, active means its
   * preference is false.
   */
  public static boolean oneEnabled(List<CategoryFilterConfig> list) {
    if(list == null) {
      return false;
    }
    
    for (CategoryFilterConfig config : list) {
      if(config.isHidden()) {
        continue;
      }
      
      if(!isShowLogicFilterExpection(config)) {
        if(DVTPlugin.getDefault().getPreferenceStore().getBoolean(config.prefKey)) {
          return true;
        }
        continue;
      }
      
      if(!DVTPlugin.getDefault().getPreferenceStore().getBoolean(config.prefKey)) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Only this one preference key uses inverted logic in the menu and in oneEnabled.
   */
  public static boolean isShowLogicFilterExpection(CategoryFilterConfig config) {
    return "search.view.vlogdt.hide_non_type_matching_specializations".equals(config.prefKey);
  }
  
  public abstract boolean filter(LineElement lineElement);
  
  public boolean isHidden() {
    return false;
  }

  public boolean isEnabled() {
    if (prefKey.equals("org.eclipse.search.potentialMatch.ignore"))
      return NewSearchUI.arePotentialMatchesIgnored();
    return DVTPlugin.getDefault().getPreferenceStore().getBoolean(prefKey);
  }

  public void setEnabled(boolean enabled) {
    SearchPlugin.getDefault().getPreferenceStore().setValue(prefKey, enabled);
    DVTPlugin.getDefault().getPreferenceStore().setValue(prefKey, enabled);
  }
}
