package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

/**
 * Describes type of reset top
 */
public enum ResetTopType {
	/**
	 * SHOW_INSTANCES_OF_MODULE and RESET_TOP are the two kinds of reset top.
	 */
	SHOW_INSTANCES_OF_MODULE,
	RESET_TOP;
}
