package ro.evvono.dvt.ui.refactor.designelement;

/**
 * Kind of edit a RefactorInputWrapper asks for.
 */
public enum RefactorDesignElementOperation {
	/** The operation when add a new port to a design Element */
	ADD_PORT,
	/** Will add a signal in the design elements */
	ADD_WIRE,
	/** Will use an existing port */
	USE_EXISTING_PORT,
	/** Will add a new generic */
	ADD_GENERIC,
	/**
	 * Forward the connections on the instance toward the instance ancestors
	 */
	FORWARD_PORT_CONNECTIONS
}
