/*
 * Watches heap use after each garbage collection while an operation runs (build, lint,
 * documentation generation, runtime elaboration or simulation), moving the monitor from STARTED to
 * WARNING to ERROR. startMemoryMonitor checks whether monitoring may run and computes thresholds
 * in initialize. It then schedules a system Job that registers one JMX notification listener per
 * collector bean, after a delay timer for builds. Each collection notification calls
 * memoryMonitor, which derives free heap and may raise a warning, run the GC-time window check, or
 * force an error that prints a console message, collects a histogram and terminates a runtime
 * debug target. stopMemoryMonitor cancels the timer, reports problems, removes the listeners and
 * clears per-run state; subclasses supply the project name and the problem marker.
 */
package ro.evvono.dvt.memorymonitor;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public abstract class AMemoryMonitorCommon {
	/**
	 * Set only once every listener is registered; stopMemoryMonitor relies on it to decide whether
	 * reporting and listener removal run.
	 */
	protected AtomicBoolean monitorWasStarted = new AtomicBoolean(false);
	/**
	 * Set just before the job is scheduled and cleared on stop, so a delayed
	 * installPostGCMonitoring that fires after a stop returns without installing listeners.
	 */
	protected AtomicBoolean monitorWasScheduled = new AtomicBoolean(false);
	protected String projectName;
	/**
	 * For builds this is re-read from the project configuration on every start; other types keep
	 * the last value. When false, getMonitorState reports NONE and stop returns early.
	 */
	protected boolean monitorIsEnabled = true;
	/**
	 * Starts as NONE. For operations that are not independent, a WARNING survives a new start (see
	 * initialize).
	 */
	protected MemoryMonitorState monitorState = MemoryMonitorState.NONE;
	/**
	 * memoryWarning notifies on this object after switching to WARNING, so threads waiting through
	 * getMonitorStateLock wake up.
	 */
	protected Object monitorStateLock = new Object();
	protected MemoryMonitoringType processType;
	private boolean debugIsEnabled;
	private boolean heapHistogramCollectionIsEnabled;
	private boolean isProactiveMode;
	private boolean hasCustomStopOpTh;
	/**
	 * Start of the current GC-time window in milliseconds; startBuildTimer marks the start of the
	 * run, and window lengths are a percentage of the time since then.
	 */
	private long startMonitorWindowTimer;
	private long startBuildTimer;
	private long monitorWindowDuration;
	/**
	 * Sum of collection-time deltas seen inside the current window, in milliseconds.
	 */
	private long timeSpentInGC;
	/**
	 * Free-heap level in MB below which a warning is raised. stopOperationTh is the free-heap
	 * level in MB below which the operation is forced to stop.
	 */
	private long memWarningTh;
	/**
	 * Heap usage percentage at which the operation is forced to stop. With 99.0, stopOperationTh
	 * is 1% of the maximum heap.
	 */
	private double stopOperationPercentageTh;
	private double stopOperationTh;
	private boolean ignoreWarning;
	private MemoryMonitorDebugParametersWrapper debugParamsWrapper;
	private File logFile;
	private IntrpDebugTarget runtimeElabDebugTarget;

	/**
	 * Delay in milliseconds before builds install listeners, as passed to Timer.schedule. Debug
	 * parameters can override it.
	 */
	private int startDelay = 30000;

	/**
	 * Window length as a percentage of the elapsed run time; the next field is the GC share of a
	 * window above which an error is raised.
	 */
	private int gcTimeWindowPercentage = 10;
	private int timeInGcPerWindowPercent = 50;
	/**
	 * Heap usage percentage that triggers a warning; warningPercentageTh holds its complement as a
	 * free-heap percentage.
	 */
	private int warningPercentage = 80;
	private int warningPercentageTh;

	/**
	 * Evaluated during field initialization, before the constructor body runs. When true, the
	 * constructor leaves memoryMonitorJob null and isInhibited returns true, so start and stop
	 * return early.
	 */
	private boolean automaticallyDisableMemoryMonitor = shouldDisableMemoryMonitor();

	private Timer startDelayTimer;
	private Job memoryMonitorJob;
	/**
	 * Last cumulative collection time seen per bean. install fills it in registration order;
	 * memoryMonitor indexes it with 0 for the young-generation bean and 1 for the others.
	 */
	private long[] gcbeansGcDuration;
	/**
	 * Non-null while listeners are installed, which makes memoryMonitorShouldStart refuse a second
	 * start until stop clears it.
	 */
	private NotificationListener[] listeners;
	/**
	 * Bytes reserved for pending results (see updateSaveForLaterMemory). The amount shrinks the
	 * warning threshold and forces a stop once it reaches the free heap.
	 */
	long saveForLaterMemory;

	protected AMemoryMonitorCommon() {
		if (automaticallyDisableMemoryMonitor) {
			return;
		}
		// Builds outside test mode and without ignoreWarning install listeners on a Timer thread
		// after startDelay; all other cases install at once. Exceptions are logged and OK is still
		// returned, so the job framework reports no failure.
		memoryMonitorJob = new Job("DVT Memory Monitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (MemoryMonitoringType.BUILD.equals(processType) && !TestHelper.isTestMode()
							&& !ignoreWarning) {
						startDelayTimer = new Timer();
						startDelayTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								installPostGCMonitoring();
							}
						}, startDelay);
					} else {
						installPostGCMonitoring();
					}
					return Status.OK_STATUS;
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.OK_STATUS;
				}
			}
		};
		// A system job is hidden from the progress UI, and DECORATE is the lowest job priority.
		memoryMonitorJob.setSystem(true);
		memoryMonitorJob.setPriority(Job.DECORATE);
	}

	/**
	 * Independent operations reset the state to STARTED on every start. Note that
	 * isRuntimeOperation reads the field processType, not this parameter.
	 */
	protected boolean isIndependentOperation(MemoryMonitoringType processType) {
		if (MemoryMonitoringType.BUILD.equals(processType) || isRuntimeOperation()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs once at construction, so any of the three conditions disables the monitor for this
	 * instance's lifetime.
	 */
	private boolean shouldDisableMemoryMonitor() {
		if (isCustomGc())
			return true;
		if (!isRecommendedDvtDistro())
			return true;
		if (hasCustomGcArguments())
			return true;

		return false;
	}

	/**
	 * A null bean list, a null bean, a null name, or any collector name without "G1" counts as a
	 * custom collector. With G1, both collector names contain "G1".
	 */
	private boolean isCustomGc() {
		List<GarbageCollectorMXBean> gcBeans = java.lang.management.ManagementFactory.getGarbageCollectorMXBeans();
		if (gcBeans == null)
			return true;
		for (GarbageCollectorMXBean gcBean : gcBeans) {
			if (gcBean == null)
				return true;
			String gcName = gcBean.getName();
			if (gcName == null)
				return true;
			if (!gcName.contains("G1"))
				return true;

		}
		return false;
	}

	/**
	 * Prefix match: an entry "17" would accept java.version "17.0.8". A missing property counts as
	 * not recommended.
	 */
	private boolean isRecommendedDvtDistro() {
		String javaVersion = System.getProperty("java.version");
		if (javaVersion == null)
			return false;

		for (String version : MemoryMonitorConstants.DVT_DEFAULT_DISTRO) {
			if (javaVersion.startsWith(version))
				return true;
		}

		return false;
	}

	/**
	 * An unavailable runtime bean counts as customized. Otherwise each JVM input argument is
	 * checked.
	 */
	private boolean hasCustomGcArguments() {
		RuntimeMXBean runtimemxBean = ManagementFactory.getRuntimeMXBean();
		if (runtimemxBean == null)
			return true;
		List<String> arguments = runtimemxBean.getInputArguments();
		for (String argument : arguments) {
			if (isCustomGcArgument(argument))
				return true;
		}
		return false;
	}

	/**
	 * For example, -XX:G1HeapRegionSize=16m or -XX:MinHeapFreeRatio=40 count as custom arguments.
	 */
	private boolean isCustomGcArgument(String argument) {
		if (isCustomGcAlgorithm(argument) || argument.startsWith("-XX:G1") || (argument.contains("HeapFreeRatio")))
			return true;
		return false;
	}

	/**
	 * -XX:+UseParallelGC or -XX:+UseZGC match; -XX:+UseG1GC does not.
	 */
	private boolean isCustomGcAlgorithm(String argument) {
		if (argument.startsWith("-XX:+Use") && argument.endsWith("GC") && !argument.contains("G1"))
			return true;
		return false;
	}

	private void installPostGCMonitoring() {
		try {
			// Returns when stopMemoryMonitor cleared the flag before the start delay elapsed.
			if (!monitorWasScheduled.get()) {
				return;
			}
			// The window clock starts at install; monitorWindowDuration stays unchanged until a
			// warning sets it.
			startMonitorWindowTimer = System.currentTimeMillis();
			List<GarbageCollectorMXBean> gcbeans = java.lang.management.ManagementFactory.getGarbageCollectorMXBeans();
			listeners = new NotificationListener[gcbeans.size()];
			gcbeansGcDuration = new long[gcbeans.size()];
			int counter = 0;
			for (GarbageCollectorMXBean gcbean : gcbeans) {
				// Baseline collection time, so the first notification measures only GC time since
				// install.
				gcbeansGcDuration[counter] = gcbean.getCollectionTime();
				NotificationEmitter emitter = (NotificationEmitter) gcbean;
				// Each listener ignores the notification content and re-reads its own bean's
				// counters.
				listeners[counter] = (notification, handback) -> memoryMonitor(gcbean);
				emitter.addNotificationListener(listeners[counter], null, null);
				counter++;
			}
			// Set last, so stop only reports and removes listeners when the whole loop succeeded.
			monitorWasStarted.set(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Inhibition is checked first, then leftover listeners from a run that was not stopped. For
	 * builds, the project's disabled flag is refreshed before the enabled check.
	 */
	protected boolean memoryMonitorShouldStart(MemoryMonitoringType processType, String projectName) {
		if (isInhibited()) {
			return false;
		}
		if (this.listeners != null) {
			return false;
		}
		if (MemoryMonitoringType.BUILD.equals(processType)) {
			monitorIsEnabled = !BuildConfigManager.isMemoryMonitorDisabled(Utils.getProject(projectName));
		}
		if (!this.monitorIsEnabled) {
			return false;
		}
		return true;
	}

	public void startMemoryMonitor(MemoryMonitoringType processType, String projectName) {
		try {
			if (!memoryMonitorShouldStart(processType, projectName)) {
				return;
			}

			// Thresholds must be ready before any listener fires. The scheduled flag is set before
			// schedule so that run does not skip installation.
			initialize(processType, projectName);

			if (debugIsEnabled) {
				initDebugFile();
			}
			this.monitorWasScheduled.set(true);
			memoryMonitorJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void startMemoryMonitor(MemoryMonitoringType processType, String projectName,
			IntrpDebugTarget monitorTarget) {
		// Stored even when the start is refused; memoryError terminates this target on a forced
		// stop of a runtime operation.
		this.runtimeElabDebugTarget = monitorTarget;
		startMemoryMonitor(processType, projectName);
	}

	private void initialize(MemoryMonitoringType processType, String projectName) {
		this.processType = processType;
		this.projectName = computeProjectName(projectName);

		// Builds read directives from the project. Other types get 99.5% for runtime operations
		// and 99.0% otherwise, unless a proactive or custom threshold from an earlier build run is
		// still set.
		if (MemoryMonitoringType.BUILD.equals(processType)) {
			checkDebugDirectives();
		} else if (!this.isProactiveMode && !this.hasCustomStopOpTh) {
			this.stopOperationPercentageTh = isRuntimeOperation() ? 99.5 : 99.0;
		}

		if (this.isIndependentOperation(processType)) {
			monitorState = MemoryMonitorState.STARTED;
		} else {
			monitorState = MemoryMonitorState.WARNING.equals(monitorState) ? MemoryMonitorState.WARNING
					: MemoryMonitorState.STARTED;
		}

		// Example with warningPercentage 80 and a 4096 MB maximum heap: warningPercentageTh is 20
		// and memWarningTh is 4096*20/100 = 819 MB. A 99.0% stop threshold gives stopOperationTh =
		// 4096*1.0/100 = 40.96 MB.
		startBuildTimer = System.currentTimeMillis();
		timeSpentInGC = 0;
		warningPercentageTh = 100 - warningPercentage;
		memWarningTh = MemoryMonitorConstants.HEAP_MAX_SIZE * warningPercentageTh / 100;
		stopOperationTh = MemoryMonitorConstants.HEAP_MAX_SIZE * (100 - stopOperationPercentageTh) / 100;
	}

	private boolean isRuntimeOperation() {
		if (MemoryMonitoringType.RUNTIME_ELAB.equals(processType)
				|| MemoryMonitoringType.XSIM.equals(processType)) {
			return true;
		}
		return false;
	}

	/**
	 * Proactive mode ignores warnings and stops at the wrapper's force-stop value, or 80%.
	 * Otherwise defaults are restored first, so overrides from an earlier run don't linger, and
	 * then any pending overrides apply. The wrapper is dropped in both paths, so
	 * setDebugParameters must be called again before each build start.
	 */
	private void checkDebugDirectives() {
		IProject project = Utils.getProject(projectName);

		isProactiveMode = BuildConfigManager.isMemoryMonitorProactiveMode(project);
		heapHistogramCollectionIsEnabled = BuildConfigManager.isMemoryMonitorHeapHistogramEnabled(project);
		debugIsEnabled = BuildConfigManager.isMemoryMonitorDebugMode(project);

		if (isProactiveMode) {
			ignoreWarning = true;
			if (debugParamsWrapper != null && debugParamsWrapper.getForceStopTh() != null) {
				stopOperationPercentageTh = debugParamsWrapper.getForceStopTh();
			} else {
				stopOperationPercentageTh = 80.0;
			}
			debugParamsWrapper = null;
			return;
		}
		resetDefaultParameters();

		if (debugParamsWrapper != null) {
			updateDirectiveParameters();
			debugParamsWrapper = null;
		} else {
			return;
		}
	}

	/**
	 * Each null override keeps the default just restored by resetDefaultParameters. A force-stop
	 * value also marks the threshold as custom, which changes the error message.
	 */
	private void updateDirectiveParameters() {
		if (debugParamsWrapper.getCustomStartDelay() != null) {
			startDelay = debugParamsWrapper.getCustomStartDelay();
		}
		if (debugParamsWrapper.getCustomTimeInGcPerWindowPercent() != null) {
			timeInGcPerWindowPercent = debugParamsWrapper.getCustomTimeInGcPerWindowPercent();
		}
		if (debugParamsWrapper.getCustomWarningPercentage() != null) {
			warningPercentage = debugParamsWrapper.getCustomWarningPercentage();
		}
		if (debugParamsWrapper.getCustomGcTimeWindowPercentage() != null) {
			gcTimeWindowPercentage = debugParamsWrapper.getCustomGcTimeWindowPercentage();
		}
		ignoreWarning = debugParamsWrapper.isIgnoreWarning();

		if (debugParamsWrapper.getForceStopTh() != null) {
			hasCustomStopOpTh = true;
			stopOperationPercentageTh = debugParamsWrapper.getForceStopTh();
		} else {
			hasCustomStopOpTh = false;
			stopOperationPercentageTh = 99.0;
		}
	}

	private void resetDefaultParameters() {
		startDelay = 30000;
		timeInGcPerWindowPercent = 50;
		warningPercentage = 80;
		gcTimeWindowPercentage = 10;
		stopOperationPercentageTh = 99.0;
		ignoreWarning = false;
		hasCustomStopOpTh = false;
	}

	/**
	 * The millisecond timestamp in the name gives each run its own log. The effective parameters
	 * are logged after initialize has set them.
	 */
	private void initDebugFile() {
		try {
			String saveToLocation = DVTHeapHistogramCollector
					.getSaveToLocation("memory_monitor");
			this.logFile = new File(saveToLocation, "dvt_memory_monitor_"
					+ System.currentTimeMillis() + ".log");

			logDebug("Process type: " + this.processType + " on project " + this.projectName);

			logDebug("Force stop percentage: " + this.stopOperationPercentageTh + ", ignore warning: "
					+ this.ignoreWarning);

			if (!this.ignoreWarning)
				logDebug("Start delay: " + this.startDelay + "ms" + ", window duration percentage: "
						+ this.gcTimeWindowPercentage + "%" + ", time in gc percentage: " + this.timeInGcPerWindowPercent
						+ "%" + ", warning percentage: " + this.warningPercentage + "%");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void stopMemoryMonitor() {
		try {
			if (isInhibited() || !this.monitorIsEnabled) {
				return;
			}
			// Cancelling the timer and clearing the scheduled flag stops a pending delayed
			// install. Clearing happens before the started check, so it also applies to runs that
			// never installed listeners.
			if (this.startDelayTimer != null) {
				this.startDelayTimer.cancel();
				this.startDelayTimer = null;
			}

			monitorWasScheduled.set(false);

			if (!monitorWasStarted.get()) {
				return;
			}
			monitorWasStarted.set(false);

			// Reporting uses monitorState and projectName as they stand, before resetStates clears
			// the project.
			addProblemMarker();
			reportProblemToBuildReport();

			if (heapHistogramCollectionIsEnabled) {
				DVTHeapHistogramCollector.getInstance().endSession();
			}
			if (this.listeners == null) {
				return;
			}

			// Listeners are matched to beans by iteration order, the same order used during
			// install; null entries are skipped.
			List<GarbageCollectorMXBean> gcbeans = java.lang.management.ManagementFactory.getGarbageCollectorMXBeans();
			int counter = 0;
			for (GarbageCollectorMXBean gcbean : gcbeans) {
				NotificationEmitter emitter = (NotificationEmitter) gcbean;
				if (listeners[counter] == null) {
					continue;
				}
				try {
					emitter.removeNotificationListener(listeners[counter]);
					listeners[counter] = null;
					counter++;
				} catch (ListenerNotFoundException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			listeners = null;
			// Runs only once listeners existed. monitorState and the thresholds are kept, so a
			// WARNING carries into the next non-independent start.
			resetStates();
			if (!this.debugIsEnabled) {
				return;
			}
			logDebug("Debug finished");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void resetStates() {
		gcbeansGcDuration = null;
		runtimeElabDebugTarget = null;
		projectName = "unknown";
		saveForLaterMemory = 0;
	}

	/**
	 * Write failures are swallowed so that debug logging never interrupts monitoring.
	 */
	private void logDebug(String message) {
		if (!this.debugIsEnabled || this.logFile == null) {
			return;
		}
		try {
			DVTFileUtils.getInstance().writeStringToFile(logFile,
					new Timestamp(System.currentTimeMillis()) + "\t\t" + message + "\n", true);
		} catch (Exception e) {
		}
	}

	private void collectHeapHistogram() {
		if (!heapHistogramCollectionIsEnabled) {
			return;
		}
		// The session is closed in stopMemoryMonitor when histogram collection is enabled.
		DVTHeapHistogramCollector.getInstance().startSession("memory_monitor", true);
		DVTHeapHistogramCollector.getInstance().collectHistogram();
	}

	public void updateSaveForLaterMemory(int numberOfHits, int hitSize) {
		// Multiplying in long avoids int overflow. For example, 1000 hits of 200 bytes reserve
		// 200056 bytes. With 100 MB saved on a 4096 MB heap, the warning threshold becomes
		// 3996*20/100 = 799 MB.
		long ruleHitListSize = numberOfHits * (long) hitSize + 56L;
		saveForLaterMemory += ruleHitListSize;

		memWarningTh = (MemoryMonitorConstants.HEAP_MAX_SIZE
				- DVTUtilsCommon.INSTANCE.convertByteToMb(saveForLaterMemory)) * warningPercentageTh / 100;
	}

	private void memoryMonitor(GarbageCollectorMXBean gcbean) {
		if (gcbean == null || gcbeansGcDuration == null) {
			return;
		}
		String gcBeanName = gcbean.getName();
		if (gcBeanName == null || gcBeanName.isEmpty()) {
			return;
		}
		int position;

		// The young-generation bean maps to slot 0 and any other bean to slot 1. Each slot keeps
		// its own previous total, so gcDuration is the time spent since that bean's last
		// notification.
		if (gcBeanName.contains("Young")) {
			position = 0;
		} else {
			position = 1;
		}
		long gcDuration = gcbean.getCollectionTime() - gcbeansGcDuration[position];
		gcbeansGcDuration[position] = gcbean.getCollectionTime();

		// total size of the JVM heap(it can be increased by GC)
		long allocatedHeapUsedSize = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory());
		// the amount of free memory in the JVM heap
		long allocatedHeapFreeSize = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().freeMemory());
		// Free heap is the maximum minus the committed heap plus what is free inside it. Example:
		// max 4096, total 3000, free 500 gives 1596 MB.
		long totalHeapFreeSize = MemoryMonitorConstants.HEAP_MAX_SIZE - allocatedHeapUsedSize + allocatedHeapFreeSize;

		// Order matters: a warning raised in this call only takes effect in the GC check on the
		// next notification. The error check runs in any state except ERROR, so a run can go
		// straight from STARTED to ERROR, and errors are raised at most once.
		if (MemoryMonitorState.WARNING.equals(monitorState)) {
			gcMode(gcDuration, totalHeapFreeSize);
		}
		if (MemoryMonitorState.STARTED.equals(monitorState) && memWarningTh > totalHeapFreeSize && !ignoreWarning) {
			memoryWarning(totalHeapFreeSize);
		}
		if ((stopOperationTh > totalHeapFreeSize
				|| DVTUtilsCommon.INSTANCE.convertByteToMb(saveForLaterMemory) >= totalHeapFreeSize)
				&& !MemoryMonitorState.ERROR.equals(monitorState)) {
			memoryError("Operation was forced stop", totalHeapFreeSize);
		}
	}

	/**
	 * Each call adds this collection's time to the window. When the elapsed time reaches
	 * monitorWindowDuration, the GC share is compared with timeInGcPerWindowPercent and a new
	 * window begins.
	 */
	private void gcMode(long gcDuration, long heapFreeSize) {
		double memUsagePercentage = 100
				- (double) (heapFreeSize * 100) / MemoryMonitorConstants.HEAP_MAX_SIZE;

		DecimalFormat dec = new DecimalFormat("#0.00");
		String debugMessage = "Memory percent: " + dec.format(memUsagePercentage) + "%, Empty Memory "
				+ heapFreeSize + "MB";

		if (MemoryMonitoringType.LINT.equals(processType)) {
			debugMessage += ", Memory for lint report "
					+ DVTUtilsCommon.INSTANCE.convertByteToMb(saveForLaterMemory) + "MB";
		}
		logDebug(debugMessage);

		timeSpentInGC += gcDuration;
		long actualWindowDuration = System.currentTimeMillis() - startMonitorWindowTimer;

		if (actualWindowDuration >= monitorWindowDuration) {
			logDebug("Monitor window duration: " + monitorWindowDuration + ", actual window duration: "
					+ actualWindowDuration + ", time spent in GC: " + timeSpentInGC + ", "
					+ (monitorWindowDuration != 0 ? timeSpentInGC * 100 / monitorWindowDuration : 0) + "%");

			// Integer percentage: a 6000 ms window with 3500 ms in GC gives 58, which exceeds 50
			// and triggers an error unless runtimeOperationCheck spares it.
			if (monitorWindowDuration != 0 && (timeSpentInGC * 100 / monitorWindowDuration > timeInGcPerWindowPercent)
					&& runtimeOperationCheck(heapFreeSize)) {
				memoryError("Operation was stopped by the memory monitor under normal conditions", heapFreeSize);
			}
			timeSpentInGC = 0;
			startMonitorWindowTimer = System.currentTimeMillis();
			// Later windows are 10% of the run time so far, capped at 20 s. For example, 300 s
			// into the run gives 30000 ms, capped to 20000.
			monitorWindowDuration = Math.min(
					(startMonitorWindowTimer - startBuildTimer) * gcTimeWindowPercentage / 100,
					20000L);
		}
	}

	/**
	 * Runtime operations that still have at least RUNTIME_OPERATION_MEMORY_ERROR_TH MB free are
	 * spared the GC-time error; every other case allows it.
	 */
	private boolean runtimeOperationCheck(long heapFreeSize) {
		if (isRuntimeOperation()
				&& MemoryMonitorConstants.RUNTIME_OPERATION_MEMORY_ERROR_TH <= heapFreeSize) {
			return false;
		}
		return true;
	}

	protected void memoryWarning(long heapFreeSize) {
		try {
			// The state changes under the lock, with notifyAll, so threads waiting on
			// getMonitorStateLock observe WARNING.
			synchronized (monitorStateLock) {
				this.monitorState = MemoryMonitorState.WARNING;
				monitorStateLock.notifyAll();
			}
			double memUsagePercentage = 100
					- (double) (heapFreeSize * 100) / MemoryMonitorConstants.HEAP_MAX_SIZE;

			DecimalFormat dec = new DecimalFormat("#0.00");

			logDebug("A warning was raised Memory percent: " + dec.format(memUsagePercentage) + "%");

			memoryWarningInitializations();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void memoryWarningInitializations() {
		startMonitorWindowTimer = System.currentTimeMillis();
		// The first window is 10% of the elapsed run time without the 20 s cap. For example, 120 s
		// into the run gives 12000 ms.
		monitorWindowDuration = (startMonitorWindowTimer - startBuildTimer) * gcTimeWindowPercentage / 100;
		timeSpentInGC = 0;
	}

	protected void memoryError(String debugMessage, long heapFreeSize) {
		try {
			// ERROR is set first, so memoryMonitor's error check does not fire again for this run.
			this.monitorState = MemoryMonitorState.ERROR;

			double memUsagePercentage = 100
					- (double) (heapFreeSize * 100) / MemoryMonitorConstants.HEAP_MAX_SIZE;
			DecimalFormat dec = new DecimalFormat("#0.00");
			logDebug(debugMessage + " Memory percent: " + dec.format(memUsagePercentage) + "%");

			notifyMemoryIssue();
			collectHeapHistogram();
			// The debug target is terminated once and then dropped.
			if (isRuntimeOperation() && runtimeElabDebugTarget != null) {
				runtimeElabDebugTarget.terminate();
				runtimeElabDebugTarget = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void reportProblemToConsole() {
		// GUI documentation generation gets no console output. An empty message, when the state is
		// neither warning nor error, is also skipped.
		if (processType == MemoryMonitoringType.GEN_DOC_GUI) {
			return;
		}
		String consoleMessageFormat = consoleMessageFormat();
		if (consoleMessageFormat == null || consoleMessageFormat.isEmpty()) {
			return;
		}
		switch (processType) {
			case BUILD:
			case LINT:
			case GEN_DOC_BATCH: {
				DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(Utils.getProject(projectName));
				buildConsole.print(consoleMessageFormat);
				break;
			}
			case RUNTIME_ELAB: {
				XConsole xConsole = XConsoleRegistry.getConsole(Utils.getProject(projectName), false,
						false);
				xConsole.print(consoleMessageFormat);
				break;
			}
			// Runtime elaboration and simulation both print to an XConsole, differing only in the
			// second lookup argument.
			case XSIM: {
				XConsole xConsole = XConsoleRegistry.getConsole(Utils.getProject(projectName), true,
						false);
				xConsole.print(consoleMessageFormat);
				break;
			}
			default:
				break;
		}

	}

	/**
	 * The warning format is used for WARNING and the error format for every other state.
	 */
	protected String consoleMessageFormat() {
		String message = computeProblemMessage();
		String formattedMessage;
		if (MemoryMonitorState.WARNING.equals(monitorState)) {
			String stringFormat = DVTBuildConsole.MEMORY_MONITOR_CONSOLE_WARNING_MESSAGE_FORMAT;
			formattedMessage = MessageFormat.format(stringFormat, message);
		} else {
			String stringFormat = DVTBuildConsole.MEMORY_MONITOR_CONSOLE_ERROR_MESSAGE_FORMAT;
			formattedMessage = MessageFormat.format(stringFormat, message);
		}
		return formattedMessage;
	}

	/**
	 * Short marker text. It is empty unless the state is WARNING or ERROR, and empty for types
	 * without a case here, such as batch documentation generation. ERROR text ends with, for
	 * example, "restart with 12G.".
	 */
	protected String computeProblemMarkerMessage() throws NullPointerException {
		if (!MemoryMonitorState.WARNING.equals(monitorState) && !MemoryMonitorState.ERROR.equals(monitorState)) {
			return "";
		}
		StringBuilder problemSb = new StringBuilder();
		switch (processType) {
			case BUILD: {
				problemSb.append("Build");
				break;
			}
			case LINT: {
				problemSb.append("Lint");
				break;
			}
			case GEN_DOC_GUI: {
				problemSb.append("HTML Documentation Generation");
				break;
			}
			case RUNTIME_ELAB: {
				problemSb.append("UVM Runtime Elaboration");
				break;
			}
			case XSIM: {
				problemSb.append("DVT Run All");
				break;
			}
			default:
				return "";
		}
		problemSb.append(" ");

		problemSb.append((MemoryMonitorState.WARNING.equals(monitorState))
				? "performance will improve if you restart the tool with an increased heap memory size."
				: "stopped because the tool has run out of memory,");

		if (MemoryMonitorState.ERROR.equals(monitorState)) {
			problemSb.append(" ").append("restart with").append(" ").append(computeSuggestedMemory()).append(".");
		}

		return problemSb.toString();
	}

	/**
	 * Maps the process type to a launcher script name and a header, then fills the popup format.
	 * The error format receives the suggested size twice plus the custom-threshold note.
	 * Formatting failures are logged and yield an empty string.
	 */
	protected String computeProblemMessage() {
		try {
			if (!MemoryMonitorState.WARNING.equals(monitorState) && !MemoryMonitorState.ERROR.equals(monitorState)) {
				return "";
			}
			String toolName;
			String messageHeader;
			switch (processType) {
				case BUILD: {
					toolName = "dvt.sh";
					messageHeader = "Build";
					break;
				}
				case LINT: {
					toolName = "verissimo.sh";
					messageHeader = "Lint";
					break;
				}
				case GEN_DOC_GUI:
				case GEN_DOC_BATCH: {
					toolName = "specador.sh";
					messageHeader = "HTML Documentation Generation";
					break;
				}
				case RUNTIME_ELAB: {
					toolName = "dvt.sh";
					messageHeader = "UVM Runtime Elaboration";
					break;
				}
				case XSIM: {
					toolName = "dvt.sh";
					messageHeader = "DVT Run All";
					break;
				}
				default:
					return "";
			}
			String suggestedMemory = computeSuggestedMemory();

			if (MemoryMonitorState.WARNING.equals(monitorState)) {
				String stringFormat = MemoryMonitorConstants.MEMORY_MONITOR_POPUP_WARNING_MESSAGE_FORMAT;

				return MessageFormat.format(stringFormat, messageHeader, projectName, toolName, suggestedMemory);
			} else {
				String stringFormat = MemoryMonitorConstants.MEMORY_MONITOR_POPUP_ERROR_MESSAGE_FORMAT;
				return MessageFormat.format(stringFormat, messageHeader, projectName, suggestedMemory,
						toolName, suggestedMemory, computeCustomStopThMessage());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Proactive mode takes precedence over a custom threshold. For example, proactive mode with
	 * 80.0 ends in "80.0%!".
	 */
	protected String computeCustomStopThMessage() {
		if (isProactiveMode) {
			return MemoryMonitorConstants.PROACTIVE_MODE_MESSAGE + stopOperationPercentageTh + "%!";
		} else if (hasCustomStopOpTh) {
			return MemoryMonitorConstants.CUSTOM_STOP_OP_TH_MESSAGE + stopOperationPercentageTh + "%!";
		} else
			return "";
	}

	/**
	 * Suggests twice the maximum heap while parsing and 1.5 times otherwise. A jump from below 32
	 * GB to 32 or more adds 16 GB: a 24 GB heap outside parsing gives 36, then 52, shown as "52G".
	 * Results round up, so 4 GB gives "6G".
	 */
	protected String computeSuggestedMemory() {
		try {
			double heapMaxSize = DVTUtilsCommon.INSTANCE
					.convertMbToGb(MemoryMonitorConstants.HEAP_MAX_SIZE);
			double suggestedMemory = (BuildState.PARSING
					.equals(BuildStateProvider.getInstance().getBuildState())) ? heapMaxSize * 2
							: heapMaxSize * 1.5;

			if (heapMaxSize < 32 && suggestedMemory >= 32) {
				suggestedMemory = (suggestedMemory - 32) + 48;
			}
			DecimalFormat dec = new DecimalFormat("#0");
			return dec.format(Math.ceil(suggestedMemory)) + "G";
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return "";
	}

	/**
	 * Console failures are logged here, so memoryError still collects the histogram and terminates
	 * the target.
	 */
	protected void notifyMemoryIssue() {
		try {
			reportProblemToConsole();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public MemoryMonitorState getMonitorState() {
		// A disabled monitor reports NONE whatever state is stored.
		if (!monitorIsEnabled) {
			return MemoryMonitorState.NONE;
		}
		return monitorState;
	}

	/**
	 * Callers wait on this object to learn when memoryWarning switches to WARNING.
	 */
	public Object getMonitorStateLock() {
		return monitorStateLock;
	}

	public MemoryMonitoringType getProcessType() {
		return processType;
	}

	/**
	 * Kept until the next build start consumes it in checkDebugDirectives; other types never read
	 * it.
	 */
	public void setDebugParameters(Integer customStartDelay, Integer customTimeInGcPerWindowPercent,
			Integer customWarningPercentage, Integer customGcTimeWindowPercentage,
			Double forceStopTh, boolean ignoreWarning) {
		this.debugParamsWrapper = new MemoryMonitorDebugParametersWrapper(customStartDelay,
				customTimeInGcPerWindowPercent, customWarningPercentage, customGcTimeWindowPercentage,
				forceStopTh, ignoreWarning);
	}

	protected abstract String computeProjectName(String projectName);

	protected abstract void addProblemMarker();

	/**
	 * Inhibited either by the test helper or by the environment check made at construction.
	 */
	protected boolean isInhibited() {
		if (!TestHelper.memoryMonitorIsInhibited() && !automaticallyDisableMemoryMonitor) {
			return false;
		}
		return true;
	}

	/**
	 * Only builds that reached WARNING or ERROR add a message to the build report;
	 * stopMemoryMonitor calls this during reporting.
	 */
	protected void reportProblemToBuildReport() {
		if (processType == MemoryMonitoringType.BUILD && !MemoryMonitorState.STARTED.equals(monitorState)) {
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(Utils.getProject(projectName));
			console.getReportModel().addMessage(consoleMessageFormat());
		}
	}
}
