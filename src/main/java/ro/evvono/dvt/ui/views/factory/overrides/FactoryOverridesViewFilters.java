/*
 * Names the override groups a user can hide from the factory overrides view.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

public enum FactoryOverridesViewFilters {
  UNUSED, CHAIN, DIRECT
}
