/*
 * Builds the CHConfig applied when the filters dialog is confirmed. A selected set is rebuilt from
 * its name and serialized bundle, and may reuse the currently active set when the names match. The
 * two reduce flags go onto the filter set when one is selected; the config then keeps the initial
 * config's flags. With "None" the flags go onto the config itself. Root and action kind are always
 * copied over.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.CHFilterSet;

public enum DCHFiltersDialogUtils {
  
  INSTANCE;
  
  /**
   * Must match the synthetic entry key used by the filters dialog.
   */
  public final String NONE = "None";
  
  public CHConfig getConfig(CHConfig initialConfig, LanguageKind languageKind, String selectedFilter,
      String serializedSelectedFilter, boolean reducePortsCheckbox, boolean reduceBlocksCheckbox) {
    
    CHFilterSet filterSet = null;
    if (!NONE.equals(selectedFilter)) { // don't set any filter if "None" is selected
      CHFilterSet initialSet = null;
      // initialConfig must be non-null; it is dereferenced on every path below.
      if (initialConfig.hasFilters() && initialConfig.getActiveFilters().getName().equals(selectedFilter)) {
        initialSet = initialConfig.getActiveFilters();
      }
      // The serialized form is the set name, a newline, then the bundle text, e.g. "MySet\n"
      // followed by the bundle contents.
      filterSet =
          CHFilterSet.deserializeSingleSet(selectedFilter + "\n" + serializedSelectedFilter, initialSet);
    }
    CHConfig config = new CHConfig(filterSet, languageKind);
    
    if (filterSet != null) {
      filterSet.setReduceBlocksWithoutPorts(reduceBlocksCheckbox);
      filterSet.setReducePortsWithoutConnections(reducePortsCheckbox);
      // when a filter is selected, the checkboxes apply to the filter set
      // and the initial reduce settings of the config are maintained
      config.setReducePorts(initialConfig.configReducePorts());
      config.setReduceBlocks(initialConfig.configReduceBlocks());
    } else {
      config.setReducePorts(reducePortsCheckbox);
      config.setReduceBlocks(reduceBlocksCheckbox);
    }
    
    // Copied on both paths, so filtering never loses the diagram's root or action kind.
    config.setRoot(initialConfig.getRoot());
    config.setActionKind(initialConfig.getActionKind());
    
    return config;
  }
  
}
