/*
 * Polls the Eclipse job manager until no unfinished job is left, apart from the jobs the filter
 * excludes, or until a timeout passes. A syncer is made through its builder, which holds a name, a
 * filter, a timeout and a poll step; waitForJobs then sleeps for one step between checks. On
 * timeout, the still-unfinished jobs are described in a RuntimeException that is stored under the
 * current test's display name, in a static map shared by all syncers, and printed to the test
 * error stream. Debug output goes to the log, to the console or nowhere, by a static setting.
 */
package ro.evvono.dvt.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.jobs.JobManager;
import org.eclipse.core.internal.resources.DelayedSnapshotJob;
import org.eclipse.core.internal.utils.StringPoolJob;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.internal.progress.WorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.progress.WorkbenchJob;

import ro.evvono.dvt.resourcemonitor.DVTResourceMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Eclipse Jobs Syncer waits for eclipse jobs to be done
 */
@ForTestingOrDebuggingOnly
public final class EclipseJobsSyncer {

  private static final String NONE = "NONE";
  private static final String WAITING = "WAITING";
  private static final String SLEEPING = "SLEEPING";
  private static final String RUNNING = "RUNNING";

  private static final String BLOCKED = "BLOCKED";
  private static final String YIELDING = "YIELDING";
  private static final String ABOUT_TO_RUN = "ABOUT_TO_RUN";
  private static final String ABOUT_TO_SCHEDULE = "ABOUT_TO_SCHEDULE";
  /**
   * The LinkedHashMap keeps tests in the order of their first recorded timeout.
   */
  private static final Map<String, Collection<RuntimeException>> syncTimeouts = new LinkedHashMap<>();
  private static final String TIMEOUT_MSG_HEADER = "!!! JOBS DID NOT FINISH !!!\n";
  /**
   * Jobs this predicate accepts are skipped while waiting.
   */
  public static final Predicate<Job> DEFAULT_JOBS_FILGER = EclipseJobsSyncer::isIgnored;
  private static DebugDestinations debugDestination = DebugDestinations.NOTHING;

  private final String name;
  private final Predicate<Job> jobsFilter;
  private final long timeout;
  private final long step;

  /**
   * Set at the start of each wait; debug messages report the time elapsed since then.
   */
  private long waitStartTime;

  private EclipseJobsSyncer(EclipseJobsSyncerBuilder builder) {
    this.name = builder.name;
    this.jobsFilter = builder.jobsFilter;
    this.timeout = builder.timeout;
    this.step = builder.step;
  }

  public static EclipseJobsSyncerBuilder build(String name) {
    return new EclipseJobsSyncerBuilder(name);
  }

  /**
   * Copies another syncer's settings, so a variant can be built without changing the original.
   */
  public static EclipseJobsSyncerBuilder build(EclipseJobsSyncer another) {
    return new EclipseJobsSyncerBuilder(another);
  }

  public static void setDebugDestination(DebugDestinations debugDestination) {
    EclipseJobsSyncer.debugDestination = debugDestination;
  }

  public static Map<String, Collection<RuntimeException>> getSyncTimeouts() {
    return syncTimeouts;
  }

  /**
   * Jobs that should be ignored
   */
  private static boolean isIgnored(Job j) {
    // Matches background jobs either by class or by exact display name, some by both.
    return j instanceof DVTResourceMonitor // resource monitor job
        || (j instanceof UIJob && "LazyTypesOverlayUpdater".equals(j.getName()))
        || j instanceof StringPoolJob // String pool job from Eclipse
        || j instanceof DelayedSnapshotJob // Snapshot jobs
        || "Workbench Auto-Save Job".equals(j.getName()) // Auto save in Eclipse jobs
        || "Decoration Calculation".equals(j.getName())
        || "Timer".equals(j.getName())
        || (j instanceof WorkbenchJob && "Animation start".equals(j.getName()))
        || (j instanceof WorkbenchJob && "Update for Decoration Completion".equals(j.getName()))
        || (j instanceof WorkbenchSiteProgressService.SiteUpdateJob);
  }

  /**
   * Check if job is not finished
   */
  private static boolean isUnfinished(String state, boolean shouldRun) {
    // A job is unfinished when it is RUNNING, or when it should run and its state is anything but
    // NONE. For example, a WAITING job whose shouldRun is false counts as finished.
    return RUNNING.equals(state) || (shouldRun && !NONE.equals(state));
  }

  /**
   * Waits until no jobs remain or the timeout expires
   */
  void waitForJobs() {
    waitStartTime = System.currentTimeMillis();

    long stopTime = waitStartTime + timeout;

    debug("started waiting for " + timeout + " ms " + " with step: " + step + " ms");

    // The clock is checked before the job list, so no lookup happens after the deadline. With the
    // defaults of 60000 ms and 100 ms, this gives at most about 600 polls plus lookup time.
    while (stopTime > System.currentTimeMillis()
        && getJobs().findAny().isPresent()) {
      debugPrintRemainingJobs();
      TestHelper.delay(step);
    }

    // The outcome is decided by the clock alone. If the jobs cleared just as the deadline passed,
    // logIfSyncTimedout finds no jobs and records nothing.
    if (stopTime < System.currentTimeMillis()) {
      debug("timed out");
      logIfSyncTimedout();
    } else {
      debug("finished after " + (System.currentTimeMillis() - waitStartTime) + " ms");
    }

  }

  private Stream<Job> getJobs() {
    // find(null) returns every job; the excluded ones are then dropped.
    return Arrays.stream(Job.getJobManager().find(null))//
        .filter(j -> EclipseJobsSyncer.isUnfinished(JobManager.printState(j), j.shouldRun())) //
        .filter(Predicate.not(jobsFilter));
  }

  private String toTimeotMessage(List<JobStateRecord> jobs) {
    StringBuilder message = new StringBuilder(TIMEOUT_MSG_HEADER);

    jobs.forEach(job -> message.append(job).append(System.lineSeparator()));

    return message.toString();
  }

  private void debugPrintRemainingJobs() {
    // Returning early avoids a second job lookup when debug output is off.
    if (debugDestination.equals(DebugDestinations.NOTHING)) return;
    debug("remaining jobs:");
    getJobs().forEach(j -> getOutStream()
        .accept("\tClass: " + j.getClass() + " - Name: " + j.getName() + " - State: " + JobManager.printState(j)));

  }

  private void debug(String msg) {
    if (debugDestination.equals(DebugDestinations.NOTHING)) return;
    getOutStream().accept("===== [ " + name + " ] - [ " + (System.currentTimeMillis() - waitStartTime) + " ms ] "
        + msg + " =====");

  }

  private static Consumer<String> getOutStream() {
    switch (debugDestination) {
    case LOG:
      return DVTLogger.INSTANCE::logDebug;
    case CONSOLE:
      return TestHelper.out::println;
    default:
      // Only NOTHING reaches this branch, and both callers return before calling in that case.
      throw new IllegalArgumentException("Unexpected value: " + debugDestination);
    }
  }

  private void logIfSyncTimedout() {
    // Each job is snapshotted into a record. The second unfinished check tests the snapshot's
    // state, which can differ from the state read a moment earlier.
    List<JobStateRecord> jobs = getJobs().map(JobStateRecord::new) //
        .filter(j -> isUnfinished(j.state, j.shouldRun)) //
        .collect(Collectors.toList()); //

    if (jobs.isEmpty())
      return;

    String message = toTimeotMessage(jobs);

    // Timeouts are grouped by test display name, so one test can gather several exceptions.
    String currentTestName = TestHierarchyCurrentStateNameHolder.INSTANCE.getTestDisplayName();
    if (!syncTimeouts.containsKey(currentTestName))
      syncTimeouts.put(currentTestName, new ArrayList<>());

    // The exception is stored, not thrown; callers read it through getSyncTimeouts.
    syncTimeouts.get(currentTestName).add(new RuntimeException(message));

    TestHelper.err.println(message);
  }

  /**
   * Immutable snapshot of a job's class name, display name, state and shouldRun flag, used in
   * timeout messages.
   */
  private record JobStateRecord(
                                String className,
                                String name,
                                String state,
                                boolean shouldRun) {

    protected JobStateRecord(Job other)
    {
      this(other.getClass().getName(), other.getName(), JobManager.printState(other), other.shouldRun());
    }

    @Override
    public String toString()
    {
      // Prints YES or NO for shouldRun after the class, name and state.
      return String.format("[%s] %s : %s ; Should run? %s", className, name, state, shouldRun ? "YES" : "NO");
    }

  }

  /**
   * By default the builder uses a 60 s timeout, a 100 ms step and the default filter. Each setter
   * returns the builder for chaining, and toSyncer copies the current values, so later builder
   * changes don't reach syncers already built.
   */
  public static class EclipseJobsSyncerBuilder {
    private String name = "EclipseJobsSyncer";
    private Predicate<Job> jobsFilter = DEFAULT_JOBS_FILGER;
    private long timeout = 60_000; // 1min
    private long step = 100; // 100ms

    private EclipseJobsSyncerBuilder(String name) {
      this.name = name;
    }

    private EclipseJobsSyncerBuilder(EclipseJobsSyncer another) {
      this.name = another.name;
      this.jobsFilter = another.jobsFilter;
      this.timeout = another.timeout;
      this.step = another.step;
    }

    public EclipseJobsSyncerBuilder withName(String name) {
      this.name = name;
      return this;
    }

    public EclipseJobsSyncerBuilder withJobsFilter(Predicate<Job> jobs) {
      this.jobsFilter = jobs;
      return this;
    }

    public EclipseJobsSyncerBuilder withTimeout(long timeout) {
      this.timeout = timeout;
      return this;
    }

    public EclipseJobsSyncerBuilder withStep(long step) {
      this.step = step;
      return this;
    }

    public EclipseJobsSyncer toSyncer() {
      return new EclipseJobsSyncer(this);
    }

  }

}
