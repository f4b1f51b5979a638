package ro.evvono.dvt.resourcefilters;

import ro.evvono.dvt.resourcefilters.autofilters.AutoFiltersManager;
import ro.evvono.dvt.resourcefilters.lazyfilters.FirstLevelFiltersManager;

/**
 * Gives the manager of each kind of DVT resource filters.
 */
public enum FiltersManagerFactory {
	INSTANCE;

	/**
	 * @param filtersType AUTO or FIRST_LEVEL; the other selections combine these two and have no
	 *            manager of their own
	 */
	public IFiltersManager createManager(ResourceFiltersManager.FiltersSelectionType filtersType) {
		switch (filtersType) {
		case AUTO:
			return AutoFiltersManager.INSTANCE;
		case FIRST_LEVEL:
			return FirstLevelFiltersManager.INSTANCE;
		default:
			// Any other selection, NONE included, throws. The returned managers are shared
			// instances.
			throw new IllegalArgumentException("No filters manager for " + filtersType);
		}
	}
}
