/*
 * Periodically samples the name, state and full stack of every live thread through the platform
 * ThreadMXBean and appends that text, with any queued event lines, to one log entry inside a zip
 * file. The enum singleton keeps static state shared by all callers: one single-thread scheduler,
 * the current fixed-rate job and the current generator. start stops any earlier run and schedules
 * a new generator. pause cancels the job but keeps the generator and its open zip, so resume can
 * reschedule that same generator. stop cancels the job, closes the zip and returns its absolute
 * path.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public enum DVTThreadDumpCollector {
	INSTANCE;
	
	/**
	 * Defaults are a 500 delay and a 500 interval in the default unit, a timestamped file name and
	 * no limits; a zero maxSize or maxDumps means no limit.
	 */
	public static class SettingsBuilder {
		private long delay = 500;
		private long interval = 500;
		private TimeUnit timeUnit = ThreadDumpCollectorConstants.DEFAULT_TIME_UNIT;
		/**
		 * Computed when each builder is created, so the timestamp in the name is the builder's
		 * creation time.
		 */
		private String filename = DVTThreadDumpCollector.generateOuputFileName();
		private String path;
		private String prefix = "";
		private float maxSizeMB;
		private int maxDumps;
		private String event = "";
		private boolean resetDumps;
		
		public SettingsBuilder() {}
		
		public SettingsBuilder delay(final long d) {
			this.delay = d;
			return this;
		}
		
		public SettingsBuilder interval(final long i) {
			this.interval = i;
			return this;
		}
		
		public SettingsBuilder timeUnit(final TimeUnit tu) {
			this.timeUnit = tu;
			return this;
		}
		
		public SettingsBuilder filename(final String f) {
			this.filename = f;
			return this;
		}
		
		/**
		 * Joins the platform prefix (only while the flag is set), the user prefix (only if
		 * non-empty) and the file name with dots; with the flag off, prefix "ui" and filename
		 * "x.thread_dump.zip", the result is "ui.x.thread_dump.zip".
		 */
		private String getFilename() {
			final StringBuilder result = new StringBuilder();
			
			if (DVTStartupConstants.isLSRunning.get()) {
				result.append(ThreadDumpCollectorConstants.getPlatformPrefix()).append('.');
			}
			
			if (!prefix.isEmpty()) {
				result.append(prefix).append('.');
			}
			result.append(filename);
			
			return result.toString();
		}
		
		public SettingsBuilder path(final String p) {
			this.path = p;
			return this;
		}
		
		public SettingsBuilder prefix(final String p) {
			this.prefix = p;
			return this;
		}
		
		public SettingsBuilder maxSize(final float s) {
			this.maxSizeMB = s;
			return this;
		}
		
		public SettingsBuilder maxDumps(final int d) {
			this.maxDumps = d;
			return this;
		}
		
		public SettingsBuilder event(final String e) {
			this.event = e;
			return this;
		}
		
		public SettingsBuilder resetDumps() {
			this.resetDumps = true;
			return this;
		}
		
		/**
		 * event and resetDumps are ignored here; path becomes a subdirectory of the standard
		 * output directory.
		 */
		public boolean start() {
			String location = ThreadDumpCollectorConstants.getOutputDirectory();
			if (path != null) {
				location += File.separator + path;
			}
			return DVTThreadDumpCollector.start(delay, interval, timeUnit, getFilename(), location, maxSizeMB, maxDumps);
		}
		
		/**
		 * Name, path and limits are ignored; the existing generator keeps writing to the file it
		 * already has.
		 */
		public void resume() {
			DVTThreadDumpCollector.resume(delay, interval, timeUnit, event, resetDumps);
		}
		
	}
	
	private static final String DEFAULT_NAME_FORMAT = "%s.thread_dump.zip";
	/**
	 * One thread runs every dump job, so two run calls never overlap.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Null until the first start; replaced by each start and each resume, and never reset to null.
	 */
	private static ScheduledFuture<?> scheduledFixedRateJob;
	private static RunnableThreadDumpGenerator threadDumpGenerator;
	
	/**
	 * Opens its zip lazily on the first save and stops writing once closed is set.
	 */
	private static class RunnableThreadDumpGenerator implements Runnable {
		/**
		 * With this value, sizes are checked only after dumps 1, 6, 11 and so on, because the test
		 * is (dumps - 1) % 5 == 0.
		 */
		private static final int SIZE_CHECK_FREQUENCY = 5;
		private int dumps;
		
		private String filename;
		private String outputDir;
		/**
		 * A concurrent queue, because logEvent is called from caller threads while run drains the
		 * queue on the scheduler thread.
		 */
		private Queue<String> events = new ConcurrentLinkedQueue<>();
		private float maxSizeMB;
		private int maxDumps;
		private ZipOutputStream zip;
		private boolean closed;
		
		public RunnableThreadDumpGenerator(final String fname, final String odir, final float msmb, final int md) {
			this.filename = fname;
			this.outputDir = odir;
			this.maxSizeMB = msmb;
			this.maxDumps = md;
		}
		
		/**
		 * Resets only the count used for the dump limit and the size-check cadence; the same zip
		 * is kept and appended to.
		 */
		public void resetDumps() {
			this.dumps = 0;
		}
		
		@Override
		public void run() {
			try {
				// cancel(true) interrupts the scheduler thread, so a run that was cancelled just
				// before it started does nothing.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				
				// Events are written before the snapshot, so they appear above the dump taken in
				// the same run.
				flushEvents();
				flushThreadDumps();
				
				// Checked after the dump is counted, so with maxDumps 3 the job is cancelled right
				// after the third dump; the zip stays open until stop.
				if (isMaxDumpsExceeded() || isSizeLimitExceeded()) {
					DVTThreadDumpCollector.scheduledFixedRateJob.cancel(true);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		/** Flush any of the occured events */
		private void flushEvents() {
			// An empty queue still calls save with an empty string, which is enough to open the
			// zip on the first run.
			StringBuilder sb = new StringBuilder();
			while (!events.isEmpty()) {
				final String event = events.poll();
				sb.append('[').append("Thread Dumps Event : " + event).append(']').append("\n\n");
			}
			save(sb.toString());
		}
		
		/** Dump all the threads and their stack traces */
		private void flushThreadDumps() {
			StringBuilder threadDumps = new StringBuilder();
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			threadDumps.append('[').append("Thread Dumps @").append(' ').append(timestamp).append(']').append("\n\n");
			
			final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// A depth of Integer.MAX_VALUE asks for full stacks; getThreadInfo returns null for a
			// thread that ended after its ID was listed, which is why the null check follows.
			for (ThreadInfo threadInfo :
				threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), Integer.MAX_VALUE)) {
				if (threadInfo != null) {
					threadDumps.append('"').append(threadInfo.getThreadName()).append("\": ").append(threadInfo.getThreadState());
					Stream.of(threadInfo.getStackTrace()).forEach(st -> {
						threadDumps.append("\n    at ").append(stackTraceToString(st));
					});
					threadDumps.append("\n\n");
				}
			}
			
			// write out all the gathered information to a file
			save(threadDumps.toString());
			dumps++;
		}
		
		/**
		 * Builds forms like "a.B.m(B.java:12)", "a.B.m(B.java)" when the line number is negative,
		 * and "(Unknown Source)" when there is no file name.
		 */
		private String stackTraceToString(final StackTraceElement st) {
			return st.getClassName() + "." + st.getMethodName() +
					(st.isNativeMethod() ? "(Native Method)" :
						(st.getFileName() != null && st.getLineNumber() >= 0 ? "(" + st.getFileName() + ":" + st.getLineNumber() + ")" :
							(st.getFileName() != null ? "(" + st.getFileName() + ")" : "(Unknown Source)")));
		}
		
		/**
		 * Synchronized because close runs on a caller thread while run writes from the scheduler
		 * thread; all text goes into the single entry "thread_dumps.log".
		 */
		private synchronized void save(final String string) {
			try {
				if (closed) {
					return;
				}
				
				if (zip == null) {
					// The suffix is added to the field itself, so isSizeLimitExceeded and close
					// later refer to the real file.
					if (!this.filename.endsWith(".thread_dump.zip")) {
						this.filename += ".thread_dump.zip";
					}
					
					final File location = new File(outputDir, this.filename);
					
					if (!location.exists()) {
						location.getParentFile().mkdirs();
					}
					
					zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(location.getAbsolutePath())));
					zip.putNextEntry(new ZipEntry("thread_dumps.log"));
				}
				
				byte[] data = string.getBytes();
				// If the job was cancelled with interruption while the text was being built, this
				// chunk is dropped.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				zip.write(data, 0, data.length);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		private boolean isMaxDumpsExceeded() {
			if (maxDumps > 0 && dumps >= maxDumps) {
				return true;
			}
			return false;
		}
		
		private boolean isSizeLimitExceeded() {
			if (maxSizeMB == 0.0f) {
				return false;
			}
			
			if ((dumps - 1) % SIZE_CHECK_FREQUENCY != 0) {
				return false;
			}
			
			// Integer division truncates to whole megabytes: with a 2.5 limit, a 2.9 MB file
			// counts as 2 and passes, and the job stops only at 3 MB. Bytes still held in the
			// buffered and deflater streams are not yet part of the file size.
			final long currSizeMB = FileUtils.sizeOf(new File(outputDir, filename)) / 1048576L;
			if (currSizeMB < maxSizeMB) {
				return false;
			}
			
			return true;
		}
		
		public void logEvent(final String str) {
			// The timestamp records when the event was queued, not when it is written.
			events.add(str + " @ " + new Timestamp(System.currentTimeMillis()));
		}
		
		/**
		 * Returns "" if nothing was ever saved, or the path if the zip is already closed;
		 * otherwise it queues a STOPPED event with the caller's stack and finishes the zip. The
		 * finally block runs on every return, so even the early returns set closed.
		 */
		public synchronized String close() {
			try {
				if (zip == null) {
					return "";
				}
				
				if (closed) {
					return new File(outputDir, filename).getAbsolutePath();
				}
				
				final String stackTrace = Arrays.stream(Thread.currentThread().getStackTrace())
						.map(StackTraceElement::toString)
						.collect(Collectors.joining("\n\tat "));
				logEvent(String.format("Thread Dump *STOPPED* from:\n %s", stackTrace));
				// With no dump taken yet, pending events are not written before the zip is closed.
				if (dumps > 0) {
					flushEvents();
				}
				
				zip.closeEntry();
				zip.finish();
				zip.close();
				
				return new File(outputDir, filename).getAbsolutePath();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				closed = true;
			}
			
			return "";
		}
		
	}
	
	static {
		// shutdown the ExecutorService
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
				SCHEDULER.shutdown();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}));
	}
	
	public static SettingsBuilder with() {
		return new SettingsBuilder();
	}
	
	/**
	 * Same as the builder defaults, with no size or dump limit.
	 */
	public static boolean start() {
		return start(500, 500, ThreadDumpCollectorConstants.DEFAULT_TIME_UNIT,
				generateOuputFileName(), ThreadDumpCollectorConstants.getOutputDirectory(), 0.0f, 0);
	}
	
	/**
	 * Events sent before the first start are dropped.
	 */
	public static void logEvent(final String str) {
		if (threadDumpGenerator != null) {
			threadDumpGenerator.logEvent(str);
		}
	}
	
	/**
	 * Restarts with no initial delay and keeps the current dump count.
	 */
	public static void resume(final long i, final String event) {
		resume(0, i, TimeUnit.MILLISECONDS, event, false);
	}
	
	public static void pause() {
		pause("");
	}
	
	/**
	 * The event is passed as a format argument, so its text is logged as is.
	 */
	public static void pause(final String event) {
		// The PAUSED line stays queued and reaches the file only on the next run after resume, or
		// at stop.
		final String stackTrace = Arrays.stream(Thread.currentThread().getStackTrace())
				.map(StackTraceElement::toString)
				.collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *PAUSED* (%s) from:\n %s", event, stackTrace));
		if (scheduledFixedRateJob != null) {
			scheduledFixedRateJob.cancel(true);
		}
	}
	
	/**
	 * False before any start, after pause and after the job cancels itself at a limit.
	 */
	public static boolean isRunning() {
		if (scheduledFixedRateJob != null &&
				!scheduledFixedRateJob.isCancelled() &&
				!scheduledFixedRateJob.isDone()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Because the job field is not cleared, a second stop calls close again and gets the same path
	 * back, or "" if nothing was ever saved.
	 */
	public static String stop() {
		try {
			if (scheduledFixedRateJob == null) {
				return "";
			}
			scheduledFixedRateJob.cancel(true);
			return threadDumpGenerator.close();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return "";
	}
	
	/**
	 * Local time in the pattern u-MM-dd_HH-mm-ss.SSS, placed before ".thread_dump.zip".
	 */
	private static final String generateOuputFileName() {
		ZonedDateTime zone = Instant.now().atZone(ZoneId.systemDefault());
		return String.format(DEFAULT_NAME_FORMAT, zone.format(DateTimeFormatter.ofPattern("u-MM-dd_HH-mm-ss.SSS")));
	}
	
	private static boolean start(
			final long delay, final long interval, final TimeUnit timeUnit,
			final String filename,
			final String path,
			final float maxSizeMB,
			final int maxDumps) {
		try {
			// Finishes the previous zip before the new generator replaces it.
			stop();
			threadDumpGenerator = new RunnableThreadDumpGenerator(filename, path, maxSizeMB, maxDumps);
			
			final String stackTrace = Arrays.stream(Thread.currentThread().getStackTrace())
					.map(StackTraceElement::toString)
					.collect(Collectors.joining("\n\tat "));
			// Logged after the new generator is assigned, so its first run writes this line.
			logEvent(String.format("Thread Dump *STARTED* (%d interval, %d delay) from:\n %s", interval, delay, stackTrace));
			
			scheduledFixedRateJob = SCHEDULER.scheduleAtFixedRate(threadDumpGenerator, delay, interval, timeUnit);
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}
	
	private static void resume(
			final long delay, final long interval, final TimeUnit timeUnit,
			final String event,
			final boolean resetDumps) {
		if (scheduledFixedRateJob == null) {
			return;
		}
		
		// The old schedule is cancelled first so that two schedules of the same generator never
		// coexist.
		scheduledFixedRateJob.cancel(true);
		
		if (resetDumps) {
			threadDumpGenerator.resetDumps();
		}
		
		// reschedule the job
		scheduledFixedRateJob = SCHEDULER.scheduleAtFixedRate(threadDumpGenerator, delay, interval, timeUnit);
		
		final String stackTrace = Arrays.stream(Thread.currentThread().getStackTrace())
				.map(StackTraceElement::toString)
				.collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *RESUMED* (%d interval, %d delay) from:\n %s", interval, delay, stackTrace));
		// An empty event still queues a line, holding only the timestamp.
		logEvent(event);
	}
	
}
