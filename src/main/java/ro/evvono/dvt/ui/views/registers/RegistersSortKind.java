package ro.evvono.dvt.ui.views.registers;

/**
 * The Registers sort kind class, which contains the types
 * of sort available.
 */
public enum RegistersSortKind
{
	/**
	 * NAME sorts by name; ADDRESS sorts by address, but only for a contributor that is not static.
	 */
	NAME, ADDRESS;
}
