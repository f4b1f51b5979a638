package ro.evvono.dvt.ui.refactor.rename;

/**
 * Kinds of name conflict a NameConflictStatus can be tagged with.
 */
public enum NameConflictStatusType {
	DUPLICATE, SHADOWS, IS_SHADOWED, NAME_CONFLICT, USAGE_INSIDE_MACRO_CALL
}
