package ro.evvono.dvt.model.floatingwidgets;

/**
 * Could be anything we find interesting to notify the user when it occurs.
 */
public enum FNotificationDirtyReason implements IFNotificationDirtyReason {
	MAX_LINES_EXCEEDED, PARSE_TIMEOUT, SEMANTIC_TIMEOUT, ELABORATION, BUILD_AUTO_DISABLED, RENAME_FILE, UNEXPECTED_EXCEPTION,
	
	BUILD_CONFIG_CHANGED, MACROS_CHANGED, TOO_MANY_FILES_CHANGED,

	DIRECTORY_TIMEOUT, DIRECTORY_CHILDREN_COUNT, LINT_MARKERS_CHANGED, NEW_LAZY_RESOURCE_ADDED, PRECOMPILED_SOURCES_OUT_OF_SYNC,
	PRECOMPILED_AUTO_INFINITE_LOOP, SPLIT_INVOCATION_OUT_OF_SYNC, INCREMENTAL_THREAD_DUMP_COLLECTED, 
	TCL_FILE_RESTORED,

	/**
	 * Must remain last in the ordering of constants; new reasons go before it.
	 */
	ANY 
}
