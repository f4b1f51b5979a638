package ro.evvono.dvt.ui.views;

/**
 * Order of the rows in the members tables.
 */
public enum SortKind {
	/** Keep the order given by the contributor */
	NONE,
	/** Sort by label */
	ALPHABETICAL,
	/** Group by element kind */
	CATEGORY,
}
