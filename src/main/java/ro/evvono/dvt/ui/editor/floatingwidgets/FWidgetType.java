package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * List of possible Fw-Types
 */
public enum FWidgetType {

	/**
	 * Declaration order sets the default stacking order used by createWidgets when assigning
	 * indexes.
	 */
	DB_OUT_OF_SYNC,

	RESOURCE_MONITOR,

	LAZY_RESOURCES,

	REPORT_ISSUE,

	MISSING_PLUGIN
}
