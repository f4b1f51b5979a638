/*
 * Expansion depth for lazy filters: SINGLE opens one level, ALL recursively.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

public enum LBRLevel {
	SINGLE, ALL;
}
