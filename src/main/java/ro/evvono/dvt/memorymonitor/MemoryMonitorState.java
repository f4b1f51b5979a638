package ro.evvono.dvt.memorymonitor;

/**
 * Lifecycle of the memory monitor, from not running to out of memory.
 */
public enum MemoryMonitorState {
	/**
	 * <code>MemoryMonitor</code> not running
	 */
	NONE,
	/**
	 * <code>MemoryMonitor</code> running. No alert. Memory available
	 */
	STARTED,
	/**
	 * Warning alert. <code>MemoryMonitor</code> detected possible problem.
	 */
	WARNING,
	/**
	 * Out of memory.
	 */
	ERROR
}
