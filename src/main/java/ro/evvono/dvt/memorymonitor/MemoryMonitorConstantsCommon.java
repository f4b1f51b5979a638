/*
 * Shared constants for the memory monitor: default delays and thresholds, heap figures computed
 * once from the JVM's maximum heap when the class loads, message texts for problems and popups,
 * directive names, garbage collector tags and JVM argument fragments. The popup texts use
 * MessageFormat pattern syntax, so their numbered placeholders are filled in order and doubled
 * single quotes print as one quote.
 */
package ro.evvono.dvt.memorymonitor;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class MemoryMonitorConstantsCommon {

	public static final int DOUBLE_POINTER_SIZE_START_MEMORY = 32;
	public static final int DOUBLE_POINTER_SIZE_START_MEMORY_EQUIVALENT = 48;

	public static final String DVT_MEMORY_MONITOR_JOB_NAME = "DVT Memory Monitor";

	protected static final int START_DELAY_DEFAULT = 30000; // 30 seconds
	protected static final int GC_TIME_WINDOW_PERCENTAGE_DEFAULT = 10;
	protected static final int TIME_IN_GC_PER_WINDOW_PERCENT_DEFAULT = 50;

	/**
	 * The maximum heap in megabytes, taken once when the class loads, so later changes to the
	 * runtime are not seen here.
	 */
	protected static final long HEAP_MAX_SIZE = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().maxMemory());
	private static final int RUNTIME_OPERATION_MEMORY_ERROR_PERCENTAGE = 5;
	/**
	 * Five percent of that heap. Integer division truncates, so a 1000 MB heap gives 50 and a 30
	 * MB heap gives 1 (150 / 100).
	 */
	protected static final long RUNTIME_OPERATION_MEMORY_ERROR_TH = ((HEAP_MAX_SIZE * RUNTIME_OPERATION_MEMORY_ERROR_PERCENTAGE) / 100);

	protected static final int SAVED_MEMORY_DEFAULT = 0;

	public static final String BUILD_PROBLEM_MESSAGE_HEADER = "Build";
	public static final String LINT_PROBLEM_MESSAGE_HEADER = "Lint";
	public static final String GEN_DOC_PROBLEM_MESSAGE_HEADER = "HTML Documentation Generation";

	protected static final String BUILD_TOOL = "dvt.sh";
	protected static final String LINT_TOOL = "verissimo.sh";
	protected static final String GEN_DOC_TOOL = "specador.sh";

	protected static final String OPERATION_BUILD = "Building";
	protected static final String OPERATION_LINT = "Linting";
	protected static final String OPERATION_GEN_DOC = "Generating Documentation for";
	protected static final String OPERATION_RUNTIME_ELAB = "Performing UVM Runtime Elaboration";
	protected static final String OPERATION_XSIM = "Performing DVT Run All";

	public static final String RESTART_SUGESTION_MESSAGE = "restart with";
	/**
	 * Built when the class loads, so it reads "performance will improve if you restart with an
	 * increased heap memory size."
	 */
	public static final String WARNING_PROBLEMS_MESSAGE = "performance will improve if you " +  RESTART_SUGESTION_MESSAGE + " an increased heap memory size.";
	public static final String ERROR_PROBLEMS_MESSAGE = "stopped because the tool has run out of memory,";

	protected static final String DEBUG_WARNING_MESSAGE = "A warning was raised";
	protected static final String DEBUG_ERROR_MESSAGE = "Operation was stopped by the memory monitor under normal conditions";
	protected static final String DEBUG_FORCE_STOP_ERROR_MESSAGE = "Operation was forced stop";

	protected static final String YOUNG_GC_TAG = "Young";
	protected static final int YOUNG_GC_INDEX = 0;
	protected static final int OLD_GC_INDEX = 1;

	public static final int DIRECTIVE_PARAMETER_NAME_INDEX = 0;
	public static final int DIRECTIVE_VALUE_INDEX = 1;

	public static final String DIRECTIVE_START_DELAY = "start_delay";
	public static final String DIRECTIVE_GC_TIME_NAME = "gc_time";
	public static final String DIRECTIVE_WARNING_TH_NAME = "warning_th";
	public static final String DIRECTIVE_TIME_WINDOW_NAME = "time_window";
	public static final String DIRECTIVE_STOP_OPERATION_PERCENTAGE = "stop_operation_th";
	public static final String DIRECTIVE_IGNORE_WARNING = "ignore_warning";

	public static final String PROACTIVE_MODE_TAG = "proactive";

	protected static final String UNKNOWN_PROJECT_DEFAULT_NAME = "unknown";

	/**
	 * Holds four placeholders, {0} to {3}. The quotes around {1} print as single quotes, and the
	 * break between the sentences is the platform's line separator.
	 */
	protected static final String MEMORY_MONITOR_POPUP_WARNING_MESSAGE_FORMAT =
			"{0} is slow for project ''{1}'' because the tool is running out of memory." + System.lineSeparator() +
					"Consider increasing the max heap size for improved performance, for example: " +
					"{2} -heap_size {3}";

	/**
	 * Holds six placeholders, {0} to {5}. {5} follows the heap size with no space, so its value
	 * must carry any leading separator it needs.
	 */
	protected static final String MEMORY_MONITOR_POPUP_ERROR_MESSAGE_FORMAT =
			"{0} stopped for project ''{1}'' because the tool has run out of memory." + System.lineSeparator() +
					"It is recommended to restart with a max heap of at least {2}, for example: " +
					"{3} -heap_size {4}{5}";

	public static final String MEMORY_MONITOR_DIRECTORY = "memory_monitor";

	/**
	 * Starts with a line separator so that it opens a new line when appended to another message.
	 * The threshold value is expected to be appended after it.
	 */
	protected static final String PROACTIVE_MODE_MESSAGE = System.lineSeparator()
			+ "Memory Monitor proactive mode is enabled and stop operation threshold is set to ";
	/**
	 * Like the proactive text, it begins on a new line and ends just before the threshold value.
	 */
	protected static final String CUSTOM_STOP_OP_TH_MESSAGE = System.lineSeparator()
			+ "Stop operation threshold for Memory Monitor is set to ";

	protected static final int MAX_MONITOR_WINDOW_DURATION = 20000; // 20 seconds

	// A consistent number is used for the size of a lint hit
	public static final int LINT_HIT_SIZE = 100;
	public static final int MAP_REFERENCE_SIZE = 56; // map max size overhead = 8 bytes * 6 fields + 8 bytes = 56 bytes per map

	/**
	 * Joined as start, name and end, these pieces give "-XX:+UseG1GC" for the default collector.
	 */
	protected static final String ARGUMENT_DEFAULT_GC = "G1";
	protected static final String ARGUMENT_CUSTOM_GC_START = "-XX:+Use";
	protected static final String ARGUMENT_CUSTOM_GC_END = "GC";
	protected static final String ARGUMENT_G1GC_HEAP_ARGUMENTS = "-XX:G1";
	protected static final String ARGUMENT_HEAP_SIZE_UPDATES = "HeapFreeRatio";

	// Default JDK distribution versions
	protected static final String[] DVT_DEFAULT_DISTRO = { "1.8", "11", "17", "24"};
	
}
