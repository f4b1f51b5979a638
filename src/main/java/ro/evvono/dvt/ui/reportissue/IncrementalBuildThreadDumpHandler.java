/*
 * Runs one thread-dump collection session around an incremental build, kept as a single enum
 * instance. createSession does nothing if a collector is already running or the project's
 * incremental profiling setup is missing or a dummy. Otherwise it fixes the output location,
 * creates a delegate stamped with the start time, keeps both callbacks and starts the collector
 * with the profile's period and delay. destroySession stops the collector, reads the delta files
 * and delta info from the callbacks and hands them to that delegate with the same location. It
 * logs any exception rather than throwing it, and it needs a prior successful createSession to do
 * anything.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IncrementalProfilingWrapper;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum IncrementalBuildThreadDumpHandler {
	INSTANCE;
	/**
	 * Formats the start time into the dump file name, so each session's file is named after the
	 * moment it began.
	 */
	static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(ThreadDumpCollectorConstants.TIME_PATTERN);
	/**
	 * Passed to the collector's maxSize builder step as a number of megabytes.
	 */
	private static final float INCREMENTAL_MAX_FILE_SIZE_MB = 2f;
	private DVTIncrementalThreadDumpCollectorDelegate fIncrementalThreadDumpDelegate;
	private IncrementalDeltaFilesCallback changedFilesCallback;
	private IncrementalDeltaInfoCallback deltaInfoCallback;
	private String location;
	/**
	 * Set only after the collector has started, and cleared in destroySession only when stop
	 * returns a non-empty result.
	 */
	private boolean isRunning;
	
	public boolean isRunning() {
		return isRunning;
	}
	
	public void createSession (IncrementalDeltaFilesCallback changedFilesCallback, IncrementalDeltaInfoCallback deltaInfoCallback, IProject project) {
		if (DVTThreadDumpCollector.isRunning ()) {
			return;
		}
		IncrementalProfilingWrapper incrementalProfileWrapper = BuildConfigManager.getIncrementalProfilingWrapper (project);
		
		if (incrementalProfileWrapper == null || incrementalProfileWrapper.isDummy ()) {
			return;
		}
		
		location = ThreadDumpCollectorConstants.getOutputDirectory() + File.separator + ThreadDumpCollectorConstants.INCREMENTAL_DIRECTORY;
		LocalDateTime startTimestamp = LocalDateTime.now ();
		fIncrementalThreadDumpDelegate = new DVTIncrementalThreadDumpCollectorDelegate (startTimestamp, location);
		this.changedFilesCallback = changedFilesCallback;
		this.deltaInfoCallback = deltaInfoCallback;
		DVTThreadDumpCollector.with()
				.prefix(ThreadDumpCollectorConstants.INCREMENTAL_DIRECTORY)
				.filename(startTimestamp.format(DATE_TIME_FORMATTER))
				.interval (incrementalProfileWrapper.getPeriod ())
				.path(ThreadDumpCollectorConstants.INCREMENTAL_DIRECTORY)
				.delay (incrementalProfileWrapper.getDelayTime ())
				.maxSize (INCREMENTAL_MAX_FILE_SIZE_MB)
				.start();
		isRunning = true;
	}
	
	public void destroySession () {
		try {
			if (!isRunning) {
				return;
			}
			// If stop returns an empty result, the method leaves here with isRunning still true
			// and the delegate kept.
			if (DVTThreadDumpCollector.stop ().isEmpty ()) {
				return;
			}
			isRunning = false;
			Set<DeltaFileWrapper> incrementalDeltaFiles = null;
			if (changedFilesCallback != null) {
				incrementalDeltaFiles = changedFilesCallback.getDeltaFiles ();
			}
			String deltaInfo = null;
			if (deltaInfoCallback != null) {
				deltaInfo = deltaInfoCallback.getDeltaInfo ();
			}
			// The callbacks are still queried before this check, even when there is no delegate to
			// pass their results to.
			if (fIncrementalThreadDumpDelegate == null) {
				return;
			}
			fIncrementalThreadDumpDelegate.handleIncrementalLogs (incrementalDeltaFiles, deltaInfo, location);
			// Dropping the delegate means a second destroySession cannot reprocess the same logs.
			fIncrementalThreadDumpDelegate = null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}
	}
}
