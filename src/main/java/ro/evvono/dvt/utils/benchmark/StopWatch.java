package ro.evvono.dvt.utils.benchmark;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * Very simple stopwatch mechanism, used to time code execution.
 * Each stopwatch is attached to a tag.
 * <p>
 * Each stopwatch has a start/stop/reset mechanism; it can be started multiple times. A sequence of START, STOP, START, STOP will accumulate the stopwatch.
 * <p>
 * The stopwatch has two classes of operations:
 * <ul>
 * <li>The latency-oriented mode: {@link #start()}, {@link #stop()} and {@link #reset()} track the wall-clock time spent
 * in code that runs on the calling thread.</li>
 * <li>The throughput-oriented mode: {@link #startParallel()} / {@link #stopParallel()} must be called in pairs from the
 * same thread; the watch accumulates the wall-clock time spent on each registered thread, plus a global total sum
 * across threads.</li>
 * </ul>
 * <p>
 * The two modes use independent counters, never updating the same variables.
 * <p>
 * The stopwatch uses {@link System#nanoTime()} as the time source.
 * <p>
 * In test mode (outside performance tests) the stopwatch also tracks the time spent in stop-the-world GCs,
 * which allows reporting a GC-invariant measurement.
 */
public final class StopWatch {
	
	/**
	 * Special tags, common to all users of StopWatch.
	 */
	public static final String BUILD_TAG = "[BUILD] ";
	/**
	 * Each derived tag starts with BUILD_TAG, so one prefix selects them all in printAll and
	 * resetAll; the extra space yields two spaces, e.g. "[BUILD]  total".
	 */
	public static final String BUILD_TAG_TOTAL = BUILD_TAG + " total";
	public static final String BUILD_TAG_ELAB = BUILD_TAG + " elab";
	public static final String BUILD_TAG_MIXEDMODE = BUILD_TAG + " mixedmode";
	public static final String BUILD_TAG_INCREMENTAL = BUILD_TAG + " incremental";
	
	public static final String BUILD_TAG_Y = BUILD_TAG + " libdir";
	public static final String BUILD_TAG_V = BUILD_TAG + " libfile";
	
	public static final String SIM_TAG_TOTAL = "[SIM]" + " " + "total";
	
	public static final String CLI_TAG = "[DVT-CLI] ";
	/**
	 * All CLI tags share CLI_TAG as a common prefix for grouped reporting and removal.
	 */
	public static final String CLI_ARGUMENTS_VALIDATION = CLI_TAG + " " + "checkfiles";
	public static final String CLI_CREATE_BUILD_FILES = CLI_TAG + " " + "createbuildfiles";
	public static final String CLI_DELETE_OLD_PROJECT_FILES = CLI_TAG + " " + "deleteoldprojectfiles";
	public static final String CLI_CREATE_DOT_PROJECT = CLI_TAG + " " + "createdotproject";
	public static final String CLI_FILE_SYSTEM_CHECK = CLI_TAG + " " + "fscheck";
	public static final String CLI_COMPUTE_INCLUDE_AUTO_FILTERS = CLI_TAG + " " + "computeincludeautofilters";
	public static final String CLI_APPLY_FILTERS = CLI_TAG + " " + "applyfilters";
	public static final String CLI_OPEN_PROJECT = CLI_TAG + " " + "openproject";
	public static final String CLI_REFRESH_PROJECT = CLI_TAG + " " + "refreshproject";
	public static final String CLI_CREATE_LINK_RESOURCES = CLI_TAG + " " + "createlinkresources";
	
	
	/**
	 * Number of nanoseconds in a millisecond.
	 */
	public static final long MILLION = 1000*1000;
	
	/**
	 * The map of started stopwatches. Keys are the associated tags.
	 * Synchronized map used because runs in both single-threaded and multi-threaded area.
	 */
	private static Map<String, StopWatch> times = Collections.synchronizedMap(new LinkedHashMap<>());
	
	/**
	 * Names of STW garbage collectors. DO NOT count the other ones (the concurrent ones) in GC time.
	 */
	private static final Set<String> STW_GC_NAMES = Stream.of(
			"Copy",
			"MarkSweepCompact",
			"PS Scavenge",
			"PS MarkSweep",
			"MarkSweepCompact",
			"G1 Young Generation",
			"G1 Old Generation",
			"ZGC Pauses"
			)
			.collect(Collectors.toCollection(LinkedHashSet::new));
	
	/**
	 * The start of the last sampling interval (System.nanoTime()).
	 */
	private long fStartTime;
	/**
	 * The sampling duration, accumulated in the current session.
	 */
	private long fElapsedTime;
	
	/**
	 * The total GC collection time at the start of the last sampling interval.
	 */
	private long fGCStartTime;
	/**
	 * The accumulated GC time spent inside the measurement intervals.
	 */
	private long fGCElapsedTime;
	/**
	 * The total number of GC events at the start of the last sampling interval.
	 */
	private long fGCStartEvents;
	/**
	 * The accumulated number of GC events inside the measurement intervals.
	 */
	private long fGCElapsedEvents;
	
	/**
	 * Marks whether the StopWatch is actually measuring the time - helpful when starting while running, or stopping when not running.
	 */
	private boolean fRunning;
	
	/**
	 * The tag this stopwatch is associated with.
	 */
	private final String fTag;

	/**
	 * Sum of elapsed nanos across stopped start/stop pairs in threaded mode.
	 */
	private final AtomicLong fTotalNanosParallel = new AtomicLong(0L);

	/**
	 * Per-thread accumulated elapsed nanos and a running-flag, used to detect unbalanced
	 * start/stop pairs. Keyed by the Thread.getId() value of the calling thread.
	 */
	private final ConcurrentHashMap<Long, ThreadTimer> fThreadTimers = new ConcurrentHashMap<>();

	/**
	 * Per-thread timing state for {@link #startParallel()} / {@link #stopParallel()}.
	 */
	static final class ThreadTimer {
		/**
		 * Volatile so readers on other threads see the latest start time and running flag.
		 */
		volatile long fStartTime;
		final AtomicLong fElapsedTime;
		volatile boolean fRunning;
		
		ThreadTimer() {
			fElapsedTime = new AtomicLong(0L);
		}
	}

	/**
	 * Construct a not running stopwatch with the associated tag.
	 * @param tag stopwatch's tag.
	 */
	public StopWatch(String tag) {
		fTag = tag;
	}
	
	/**
	 * Get the tag associated with this stop watch.
	 * @return	the stopwatch tag.
	 */
	public String getTag() {
		return fTag;
	}
	
	/**
	 * Check if the stopwatch is active (accumulating the time) or not.
	 * @return true if the stopwatch is active.
	 */
	public boolean isRunning() {
		return fRunning;
	}
	
	/**
	 * Check if the this stopwatch is running.
	 * @param mustRun if true then the stop watch is required to be running. If false, then the stop watch must not be running.
	 *                Can be used for invariant verification (to check whether there are bugs in calling code).
	 * @param runMsg running message used for debug and printing.
	 * @return true if the conditions hold.
	 */
	private boolean checkRunning(boolean mustRun, String runMsg) {
		// True exactly when the actual state differs from the required one; a mismatch is only
		// logged, never thrown.
		if ((mustRun && !fRunning) || (!mustRun && fRunning)) {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				DVTLogger.INSTANCE.logDebug(
						runMsg + ": stopwatch " + (fRunning ? "is" : "is not") + " running for tag '" + fTag + "'");
			}
			return false;
		}
		return true;
	}

	/**
	 * Per-thread variant of {@link #checkRunning(boolean, String)}, checks the running state
	 * of a single thread that goes through {@link #startParallel()} / {@link #stopParallel()}.
	 * @param mustRun		whether the per-thread entry must be running for the call to be sensible.
	 * @param runMsg		hint used in the debug message.
	 * @param running		current state of the per-thread running flag.
	 * @return true if the conditions hold.
	 */
	private boolean checkRunningParallel(boolean mustRun, String runMsg, boolean running) {
		// Same check as checkRunning, applied to a per-thread flag passed in by the caller.
		if ((mustRun && !running) || (!mustRun && running)) {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				DVTLogger.INSTANCE.logDebug(
						runMsg + ": stopwatch " + (running ? "is" : "is not") + " running for tag '" + fTag + "'");
			}
			return false;
		}
		return true;
	}

	/**
	 * Get a stop watch with the specified tag. If the stopwatch does not exist, it will be created.
	 * @param tag	tag of the stopwatch; must be unique.
	 * @return	stopwatch with the specified tag.
	 */
	public static StopWatch get(String tag) {
		// A null tag falls back to the current thread name.
		if (tag == null) {
			tag = Thread.currentThread().getName();
		}
		
		// The lookup and creation run as one synchronized map call, so all threads share one
		// stopwatch per tag.
		StopWatch sw = times.computeIfAbsent(tag, StopWatch::new);
		
		return sw;
	}
	
	/**
	 * Start the stopwatch with specified tag. If the stopwatch does not exist, it will be created.
	 * @param tag		the tag of this stopwatch; must be unique. If null, the current thread name is used instead.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public static StopWatch start(String tag) {
		return get(tag).start();
	}

	/**
	 * Start current stop watch.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public StopWatch start() {
		// The result is ignored: starting an already running watch restarts the interval and drops
		// the time since the previous start.
		checkRunning(false, "START");
		fRunning = true;
		fStartTime = System.nanoTime();
		
		// GC baselines are taken only in test mode outside performance tests; elsewhere the GC
		// fields stay 0.
		if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
			fGCStartTime = getTotalCollectionTime();
			fGCStartEvents = getTotalCollectionEvents();
		}
		
		return this;
	}
	
	/**
	 * Stop the stopwatch with specified tag. If the stopwatch wasn't running, then no operation is executed.
	 * If the stopwatch does not exist, it will be created.
	 * @param tag		the tag of this stopwatch; must be unique. If null, the current thread name is used instead.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public static StopWatch stop(String tag) {
		return get(tag).stop();
	}
	
	/**
	 * Stop current stop watch. If it's not running, this operation is a no-op.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public StopWatch stop() {
		// Stopping a watch that is not running changes nothing.
		if (!checkRunning(true, "STOP")) {
			return this;
		}
		
		if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
			// GC totals are accumulated as deltas from the baselines taken in start.
			fGCElapsedEvents += getTotalCollectionEvents() - fGCStartEvents;
			fGCElapsedTime += getTotalCollectionTime() - fGCStartTime;
		}
		
		// Accumulates, so start/stop pairs add up; e.g. 3 ms then 5 ms gives 8 ms.
		fElapsedTime += (System.nanoTime() - fStartTime);
		fRunning = false;
		return this;
	}
	
	/**
	 * Reset the stopwatch to not running and time 0.
	 * The reset should be called when the stopwatch's value is not going to be used anymore, but NOT afterwards - because it can cause multi-threading issues.
	 * @param tag		the tag of this stopwatch; must be unique.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public static StopWatch reset(String tag) {
		return get(tag).reset();
	}

	/**
	 * Reset current stop watch to 0 (both sequential and threaded modes).
	 * <p>
	 * WARNING: Expects that nobody else uses (or accumulates into) this stopwatch at the moment.
	 *          Multi-threaded usage = problems.
	 * @return	the stopwatch instance that received the specified action.
	 */
	public StopWatch reset() {
		// Clears both the sequential state and the parallel state.
		fRunning = false;
		fStartTime = 0;
		fElapsedTime = 0;
		fGCStartTime = 0;
		fGCElapsedTime = 0;
		fGCStartEvents = 0;
		fGCElapsedEvents = 0;
		fTotalNanosParallel.set(0L);
		fThreadTimers.clear();
		
		return this;
	}

	/**
	 * Remove all the stopwatches with tags starting with prefix from the list of active stop watches.
	 * @param prefix the prefix which will be used to filter tags: those starting with prefix will be removed;
	 *               can be null or empty, in which case all stop watches will be removed.
	 */
	public static void resetAll(String prefix) {
		// A null or empty prefix removes every stopwatch.
		if ((prefix == null) || prefix.isEmpty()) {
			times.clear();
		} else {
			// The synchronized map needs its own monitor held while iterating its key set.
			synchronized (times) { // need to lock since we do multiple operations
				Iterator<String> it = times.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (key.startsWith(prefix)) {
						it.remove();
					}
				}
			}
		}
	}
	
	
	/**
	 * Get the value of the stopwatch with specified tag.
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the nanoseconds times accumulated in the stopwatch.
	 */
	public static long timeNanos(String tag) {
		return get(tag).timeNanos();
	}

	/**
	 * Get the time accumulated by the current stop watch (includes GC time), as computed by the system.
	 * Note that the time may not be continuous, wall-clock (as in real world) time.
	 * @return	the nanoseconds accumulated by the stopwatch.
	 */
	public long timeNanos() {
		// A running watch includes the in-flight interval up to now, so it can be read without
		// stopping it.
		return fElapsedTime + (fRunning ? (System.nanoTime() - fStartTime) : 0);
	}
	
	/**
	 * Get the value of the stopwatch with specified tag.
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the milliseconds accumulated in the stopwatch.
	 */
	public static long timeMillis(String tag) {
		return get(tag).timeMillis();
	}
	
	/**
	 * Get the time accumulated by the current stop watch (includes GC time), as computed by the system.
	 * Note that the time may not be continuous, wall-clock (as in real world) time.
	 * @return	the milliseconds accumulated by the stopwatch.
	 */
	public long timeMillis() {
		return timeNanos() / MILLION;
	}

	/**
	 * Get the value of the stopwatch with specified tag, but excluding the GC time.
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the milliseconds accumulated in the stopwatch.
	 */
	public static long timeMillisGCInvariant(String tag) {
		return get(tag).timeMillisGCInvariant();
	}
	
	/**
	 * Get the time accumulated by the current stop watch, excluding GC time when it is tracked
	 * (test mode outside performance tests).
	 * @return	the milliseconds accumulated by the stopwatch.
	 */
	public long timeMillisGCInvariant() {
		// GC time and elapsed time are truncated to milliseconds separately, so the difference can
		// be off by one.
		return (TestHelper.isTestMode() && !TestHelper.isPerformanceTest())
				? (timeMillis() - timeMillisInGC())
				: timeMillis();
	}

	/**
	 * Get the displacement of the stopwatch measurement caused by the GC, in milliseconds.
	 * This is the difference between "normal" time and gc-invariant time.
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the stopwatch time accumulated during GCs.
	 */
	public static long timeMillisInGC(String tag) {
		return get(tag).timeMillisInGC();
	}
	
	/**
	 * Get the displacement of the stopwatch measurement caused by the GC, in milliseconds.
	 * This is the difference between "normal" time and gc-invariant time; 0 when GC time is not tracked.
	 * @return the amount of stop watch time measured during GCs.
	 */
	public long timeMillisInGC() {
		// While running, GC time since the interval start is added as well.
		return ((TestHelper.isTestMode() && !TestHelper.isPerformanceTest())
				? (fGCElapsedTime + (fRunning ? (getTotalCollectionTime() - fGCStartTime) : 0))
				: 0);
	}
	
	/**
	 * Get the number of GC events registered during this measurement.
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the stopwatch number of assessed GC events.
	 */
	public static long gcEvents(String tag) {
		return get(tag).gcEvents();
	}

	/**
	 * Get the number of GC events registered during this measurement.
	 * @return the number of GC events measured; 0 when GC events are not tracked.
	 */
	public long gcEvents() {
		return (TestHelper.isTestMode() && !TestHelper.isPerformanceTest())
				? (fGCElapsedEvents + (fRunning ? (getTotalCollectionEvents() - fGCStartEvents) : 0))
				: 0;
	}

	/**
	 * Get the value of the stopwatch with specified tag as a formatted string with hours, minutes, seconds and milliseconds,
	 * but excluding irrelevant parts (if time is under one minute only the milliseconds and seconds are displayed).
	 * @param tag the tag of this stopwatch; must be unique.
	 * @return the formatted stopwatch value.
	 */
	public static String timeFormatted(String tag) {
		return get(tag).timeFormatted();
	}
	
	/**
	 * Get the time accumulated by the current stop watch (includes GC time), as computed by the system.
	 * Note that the time may not be continuous, wall-clock (as in real world) time.
	 * @return	the formatted time accumulated by the stopwatch.
	 */
	public String timeFormatted() {
		return formatTime(timeMillis());
	}
	
	/**
	 * Format a duration given in milliseconds.
	 * @param timeInMillis duration in milliseconds (as returned by the stopwatch).
	 * @return the formatted time; only the most significant units are included (hours/minutes/seconds, minutes/seconds,
	 *         seconds/milliseconds or milliseconds).
	 */
	public static String formatTime(long timeInMillis) {
		
		// Splits milliseconds into units; e.g. 3,723,456 ms gives 1h, 2m, 3s and 456 ms, printed
		// as "1h:02m:03s".
		long remainS = timeInMillis / 1000;
		long remainM = remainS / 60;
		long remainH = remainM / 60;
		// Milliseconds left below one second; e.g. 1,234 gives 234.
		long remainMS = timeInMillis - (remainS * 1000);
		remainS -= remainM * 60;
		remainM -= remainH * 60;
		
		// Only the largest units are shown: milliseconds appear only when the total is under one
		// minute.
		if (remainH > 0) {
			return String.format("%01dh:%02dm:%02ds", remainH, remainM, remainS);
		}
		if (remainM > 0) {
			return String.format("%01dm:%02ds", remainM, remainS);
		}
		if (remainS > 0) {
			return String.format("%01ds.%03dms", remainS, remainMS);
		}
		// Under one second the format has a space, e.g. "45 ms", unlike "1s.234ms".
		return String.format("%01d ms", remainMS);
	}

	/**
	 * Print the value of the stopwatch with specified tag to the output stream.
	 * @param tag		stopwatch's tag to be printed.
	 * @param message	the message to accompany the printed stopwatch value.
	 * @return the stopwatch instance that received this action.
	 */
	public static StopWatch print(String tag, String message) {
		return get(tag).print(message);
	}
	
	/**
	 * Print the value of this stopwatch prefixed by the specified message.
	 * @param message the message that will be printed with this stopwatch.
	 * @return self reference for functional use.
	 */
	public StopWatch print(String message) {
		if ((message != null) && !message.isEmpty()) {
			message = "[" + message + "] ";
		} else {
			message = "";
		}
		
		// Printing a running watch only logs a debug note; its in-flight time is still included.
		checkRunning(false, "PRINT");
		TestHelper.out.println("[SW]" + fTag + " " + message + timeMillis() + " ms");
		return this;
	}
	
	/**
	 * Print the time spent on all active stopwatches. Their values will be printed on separate lines.
	 * @param prefix prefix which will be used to filter tags; can be null or empty - in which case all active stopwatches will be printed.
	 */
	public static void printAll(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		
		TestHelper.out.println("========== StopWatch report ==========");
		// Holds the map monitor for the whole loop; print(key) calls get, which locks the same
		// monitor again and is allowed because it is reentrant.
		synchronized (times) { // need to lock as we do two separate operations
			for (String key : times.keySet()) {
				if (key.startsWith(prefix)) {
					print(key, "");
				}
			}
		}
		TestHelper.out.println("======================================");
	}

	/**
	 * Start parallel-mode accumulation for the current thread.
	 * <p>
	 * Must be paired (in the same thread) with {@link #stopParallel()}. Can be called multiple times from the same thread (pair the calls).
	 * @param tag   tag of the parallel-mode stopwatch.
	 * @return self reference for functional use.
	 */
	public static StopWatch startParallel(String tag) {
		return get(tag).startParallel();
	}

	/**
	 * Start parallel-mode accumulation for the current thread.
	 * <p>
	 * Must be paired (in the same thread) with {@link #stopParallel()}. Can be called multiple times from the same thread (pair the calls).
	 * @return self reference for functional use.
	 */
	public StopWatch startParallel() {
		// Each thread keys its own timer, so threads never share start or elapsed values.
		long tid = Thread.currentThread().getId();
		// The timer is created on first use; after that, only the owning thread writes its start
		// and running fields.
		ThreadTimer t = fThreadTimers.computeIfAbsent(tid, k -> new ThreadTimer());
		// A redundant start is ignored, so the first start time is kept, unlike sequential start.
		if (!checkRunningParallel(false, "START_PARALLEL", t.fRunning)) {
			// already running for this thread - ignore the redundant call.
			return this;
		}
		t.fStartTime = System.nanoTime();
		t.fRunning = true;
		return this;
	}

	/**
	 * Stop parallel-mode accumulation for the current thread.
	 * @param tag   tag of the parallel-mode stopwatch.
	 * @return self reference for functional use.
	 */
	public static StopWatch stopParallel(String tag) {
		return get(tag).stopParallel();
	}

	/**
	 * Stop parallel-mode accumulation for the current thread.
	 * @return self reference for functional use.
	 */
	public StopWatch stopParallel() {
		long tid = Thread.currentThread().getId();
		ThreadTimer t = fThreadTimers.get(tid);
		// Stopping on a thread that never started is a no-op.
		if (t == null) {
			// never started for this thread - ignore the call.
			return this;
		}
		if (!checkRunningParallel(true, "STOP_PARALLEL", t.fRunning)) {
			// not running - ignore the redundant call.
			return this;
		}
		long now = System.nanoTime();
		long delta = now - t.fStartTime;
		// The delta goes to both the per-thread sum and the global sum, so the global value equals
		// the per-thread totals of stopped intervals.
		t.fElapsedTime.addAndGet(delta);
		t.fRunning = false;
		fTotalNanosParallel.addAndGet(delta);
		return this;
	}

	/**
	 * Total wall-clock nanoseconds accumulated, summed across all calls and threads.
	 * @param tag tag of the parallel-mode stopwatch.
	 * @return the total number of nanoseconds
	 */
	public static long timeNanosParallel(String tag) {
		return get(tag).timeNanosParallel();
	}

	/**
	 * Sum of elapsed nanos across stopped start/stop pairs plus the in-flight elapsed time
	 * of any currently running thread timers.
	 * @return sum of all elapsed nanos currently counting time in nanosecond precision
	 */
	public long timeNanosParallel() {
		// Stopped time comes from the global sum; in-flight intervals of running threads are added
		// up to one shared "now".
		long total = fTotalNanosParallel.get();
		long now = System.nanoTime();
		for (ThreadTimer t : fThreadTimers.values()) {
			if (t.fRunning) {
				total += now - t.fStartTime;
			}
		}
		return total;
	}

	/**
	 * @param tag tag of the parallel-mode stopwatch.
	 * @return sum in milliseconds
	 * @see #timeNanosParallel(String)
	 */
	public static long timeMillisParallel(String tag) {
		return get(tag).timeMillisParallel();
	}

	/**
	 * @return sum in milliseconds
	 * @see #timeNanosParallel()
	 * @see #perThreadMillisSnapshot()
	 */
	public long timeMillisParallel() {
		// Truncates to milliseconds after summing nanoseconds, so sub-millisecond intervals still
		// count.
		return timeNanosParallel() / MILLION;
	}

	/**
	 * Per-thread accumulated time in milliseconds, sorted by thread ID.
	 * Includes only threads that started parallel-mode at least once.
	 * Running threads contribute their in-flight elapsed time up to "now".
	 * @return map of per-thread ID -> milliseconds.
	 */
	public Map<Long, Long> perThreadMillisSnapshot() {
		Map<Long, Long> out = new LinkedHashMap<>();
		long now = System.nanoTime();
		// Thread IDs are sorted for the output; an entry removed concurrently by reset is skipped
		// by the null check.
		fThreadTimers.keySet().stream().sorted().forEach(tid -> {
			ThreadTimer t = fThreadTimers.get(tid);
			if (t == null) {
				return;
			}
			// Nanoseconds are truncated per thread, so the per-thread values can add up to less
			// than timeMillisParallel.
			long nanos = t.fElapsedTime.get() + (t.fRunning ? (now - t.fStartTime) : 0);
			out.put(tid, nanos / MILLION);
		});
		return out;
	}

	/**
	 * Number of threads that called {@link #startParallel()} on this stopwatch since the last reset.
	 * @return number of threads
	 */
	public int threadCount() {
		// Counts threads with a timer, running or not, since the last reset.
		return fThreadTimers.size();
	}

	/**
	 * Print the value of the stopwatch with specified tag to the output stream.
	 * @param tag		stopwatch's tag to be printed.
	 * @param message	the message to accompany the printed stopwatch value.
	 * @return self reference for functional use.
	 */
	public static StopWatch printParallel(String tag, String message) {
		return get(tag).printParallel(message);
	}

	/**
	 * Print the value of this stopwatch prefixed by the specified message.
	 * Shows the parallel-mode sum plus per-thread accumulated time for all
	 * threads that called {@link #startParallel()}.
	 * @param message the message that will be printed with this stopwatch.
	 * @return self reference for functional use.
	 */
	public StopWatch printParallel(String message) {
		if ((message != null) && !message.isEmpty()) {
			message = "[" + message + "] ";
		} else {
			message = "";
		}

		TestHelper.out.println("[SWA]" + fTag + " " + message + "total: " + timeMillisParallel() + " ms"
				+ ", threads: " + threadCount());
		Map<Long, Long> snapshot = perThreadMillisSnapshot();
		for (Map.Entry<Long, Long> e : snapshot.entrySet()) {
			TestHelper.out.println("   thread " + e.getKey() + ": " + e.getValue() + " ms");
		}

		return this;
	}
	
	/**
	 * Get the number of milliseconds spent in stop-the-world GCs.
	 * @return		a millisecond value indicating the amount of time spent in GC until now.
	 */
	private static long getTotalCollectionTime() {
		
		// Collection time in milliseconds summed over the listed stop-the-world collectors;
		// collectors not in the set contribute nothing.
		return ManagementFactory.getGarbageCollectorMXBeans().stream()
				.filter(gc -> STW_GC_NAMES.contains(gc.getName()))
				.map(gc -> gc.getCollectionTime())
				.reduce(0L, Long::sum);
	}
	
	/**
	 * Get the number of stop-the-world GC events registered up to now.
	 * @return  number of GC events that were measured up to now.
	 */
	private static long getTotalCollectionEvents() {
		// Collection counts summed over the same filtered collectors as the time.
		return ManagementFactory.getGarbageCollectorMXBeans().stream()
				.filter(gc -> STW_GC_NAMES.contains(gc.getName()))
				.map(gc -> gc.getCollectionCount())
				.reduce(0L, Long::sum);
	}
	
}
