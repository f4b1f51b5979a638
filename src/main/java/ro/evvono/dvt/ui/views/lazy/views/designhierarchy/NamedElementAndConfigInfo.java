/*
 * Holds a named design element together with a configuration name, both set only in the
 * constructor and read through getters.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class NamedElementAndConfigInfo {

  private IRfNamedElement namedElement;
  private String configName;

  public NamedElementAndConfigInfo(IRfNamedElement namedElement, String configName) {
    this.namedElement = namedElement;
    this.configName = configName;
  }

  /**
   * @return the namedElement
   */
  public IRfNamedElement getNamedElement() {
    return namedElement;
  }

  /**
   * @return the configName
   */
  public String getConfigName() {
    return configName;
  }
}
