/*
 * Exposes the configuration rules held locally by a container.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IRfRulesContainer {
  public Collection<? extends IRfConfigurationRule> getLocalRules();
}
