package ro.evvono.dvt.memorymonitor;

public class MemoryMonitorConstants extends MemoryMonitorConstantsCommon {
	public static final int WARNING_PERCENTAGE_DEFAULT = 80;

	// If this is the last memory threshold crossed the operation will be forced stopped
	protected static final double FORCE_STOP_OPERATION_PERCENTAGE = 99d;
	/**
	 * Runtime operations are allowed a higher last threshold before being forced to stop.
	 */
	protected static final double FORCE_STOP_RUNTIME_OPERATION_PERCENTAGE = 99.5d;

}
