package ro.evvono.dvt.model.reflection;

/**
 * Shape of an enum-like kind, with a name and an ordinal.
 */
public interface IRfKind {
	String getName();


	int ordinal();
}
