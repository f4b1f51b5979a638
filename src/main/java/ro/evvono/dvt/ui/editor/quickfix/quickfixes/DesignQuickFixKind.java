package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

/**
 * The kinds of quick fix that a design element contributor can supply.
 */
public enum DesignQuickFixKind {

	/**
	 * Add a missing port on the design.
	 */
	ADD_PORT,
	
	/**
	 * Add a missing generic on the design.
	 */
	ADD_GENERIC,
	
	/**
	 * Update the connections of an instance to the ports of the design.
	 */
	UPDATE_INSTANCE
}
