package ro.evvono.dvt.ui.views;

/**
 * Defines the type which is associated with each history item
 *
 */
public enum HistoryItemType {

	/**
	 * Item kinds recorded in view history.
	 */
	DESIGN_HIERARCHY_ELABORATION, SHOW_INSTANCES_IN_DESIGN_HIERARCHY


}
