package ro.evvono.dvt.ui.search;

/**
 * Kind of a search hit.
 */
public enum HitType {

	/**
	 * Kinds of a search hit.
	 */
	REGULAR,
	DOTSTAR,
	IMPLICIT;

}
