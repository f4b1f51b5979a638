package ro.evvono.dvt.ui.refactor.rename;

/**
 * Conflict kind recorded for each element shown in the rename preview.
 */
public enum RenameConflictType {
	/**
	 * No conflict
	 */
	 NO_CONFLICT,
	/**
	 * A duplicate element was detected at the scope, after the rename operation
	 */
	 DUPLICATE_CONFLICT,
	/**
	 * An ambiguity conflict was detected , as a result of the rename refactoring
	 */
	 AMBIGUITY_CONFLICT
}
