package ro.evvono.dvt.ui.trace.connections.utils;

/**
 * Configurable values of the trace connections engine.
 *
 */
public enum TCConfiguration {
	/**
	 * Switches read by the trace engine, each one turning off or on one kind of connection it
	 * follows.
	 */
	IGNORE_DIRECTION,
	IGNORE_CONCAT_AND_ASSIGN_PATTERNS,
	IGNORE_CONTINUOUS_ASSIGNS,
	IGNORE_PORT_EXPRESSIONS,
	IGNORE_COMBINATIONAL_ALWAYS_BLOCKS,
	IGNORE_PROCESSES,
	IGNORE_NONBLOCKING_ASSIGNMENTS, COLLECT_WRITERS_AND_READERS;

}
