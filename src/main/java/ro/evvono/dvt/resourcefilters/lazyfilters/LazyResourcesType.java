/*
 * Declares exactly two constants, ALL and ACTIVE_BC, with no fields or methods.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

public enum LazyResourcesType {
	/**
	 * All items
	 */
	ALL,
	
	ACTIVE_BC
}
