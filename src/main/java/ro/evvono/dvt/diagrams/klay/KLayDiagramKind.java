package ro.evvono.dvt.diagrams.klay;

/**
 * The supported kinds based on the elements drawn<br>
 * 
 */
public enum KLayDiagramKind {

	BLOCK, FLOW, SCHEMATIC, HIERARCHICAL_SCHEMATIC, TRACE_CONNECTIONS,

	FSM, UML, COMPONENT, ACTION;

	/**
	 * Returns the constant name in lower case, for example "hierarchical_schematic".
	 */
	public String getName() {
		return toString().toLowerCase();
	}
}
