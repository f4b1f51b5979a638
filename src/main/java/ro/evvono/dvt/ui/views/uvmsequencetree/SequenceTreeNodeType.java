package ro.evvono.dvt.ui.views.uvmsequencetree;

/**
 * Types of UVM sequence tree nodes
 */
public enum SequenceTreeNodeType {

	/**
	 * Adding a constant requires each switch over node types to handle it.
	 */
	FORK, PROCESS, TASK_CALL, SEQUENCE

}
