/*
 * Shows progress while cached external programs are still running. A background thread polls every
 * 300 ms. When any cache entry is not done, it schedules a non-user job whose task name lists the
 * unfinished command lines joined with " && ", refreshing the name until none remain or the plugin
 * shuts down. The poller hands the job to DVTJobsUtils.scheduleAndJoin and resumes polling after
 * that call returns. Each init call starts another poller thread.
 */
package ro.evvono.dvt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTExternalProgramOutputCacheProgessReporter {
	private static final int POLL_FOR_RUNNING_PROGRAMS_DELAY = 300;
	private static final String NAME = "Getting output of external programs";

	
	public synchronized static void init() {

		new Thread("DVTExternalProgramOutputCacheProgessReporter") {
			@Override
			public void run() {
				// The loop ends only when the plugin reports it is shutting down; exceptions are
				// logged and polling continues.
				while (!DVTPlugin.getDefault().isShuttingDown()) {	
					try {
						if (getRemainingPrograms().length() > 0) {

							Job job = new Job(NAME) {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									String remainingPrograms = getRemainingPrograms();
									monitor.beginTask(remainingPrograms, IProgressMonitor.UNKNOWN);

									// The list is recomputed on every pass, so the task name
									// shrinks as programs finish.
									while (!DVTPlugin.getDefault().isShuttingDown() && (remainingPrograms = getRemainingPrograms()).length() != 0) {
										monitor.setTaskName(remainingPrograms);
										monitor.worked(1);
										try {
											Thread.sleep(POLL_FOR_RUNNING_PROGRAMS_DELAY);
										} catch (InterruptedException e) {
										}
									}
									monitor.done();
									return Status.OK_STATUS;
								}

							};
							job.setSystem(false);
							job.setUser(false);
							DVTJobsUtils.scheduleAndJoin(job);
						}

						Thread.sleep(POLL_FOR_RUNNING_PROGRAMS_DELAY);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Returns an empty string when every program is done, otherwise for example "irun -version
	 * -nolog -nohistory && xrun -version -nolog -nohistory"; getInstance creates the cache and its
	 * preset runs if they do not exist yet.
	 */
	static String getRemainingPrograms() {
		List<String> running = new ArrayList<String>();
		for (final DVTExternalProgramOutputCache.DVTExternalProgram p: DVTExternalProgramOutputCache.getInstance().getAllExternalProgams().values()) {
			if (!p.isDone()) {
				running.add(p.getCommandLine());
			}
		}
		return DVTStringUtil.join(running, " && ");
	}

}
