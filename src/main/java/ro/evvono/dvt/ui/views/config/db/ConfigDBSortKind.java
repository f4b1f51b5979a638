package ro.evvono.dvt.ui.views.config.db;

/**
 * ConfigDB view different sorting options
 */
public enum ConfigDBSortKind {
	/**
	 * Execution order, or grouping by setter and getter.
	 */
	EXEC_SORT,
	GROUP_SG
}
