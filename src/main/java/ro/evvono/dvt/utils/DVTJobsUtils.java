package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsole;

/**
 * Helpers for waiting on jobs, consoles and time.
 */
public class DVTJobsUtils {

	/** How long {@link #waitForConsole(IProcess, IProgressMonitor)} waits at most. */
	private static final long CONSOLE_WAIT_MILLIS = 10000;

	private static final long POLL_MILLIS = 50;

	private DVTJobsUtils() {
	}

	/**
	 * Sleeps for the given time; an interrupt ends the sleep early and is kept on the thread.
	 */
	public static void delay(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The sleep cleared the interrupt flag, so it is set again for callers to see.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Schedules the job and waits until it is done; an interrupt ends the wait and is kept on the
	 * thread.
	 */
	public static void scheduleAndJoin(Job job) {
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the code showing the busy cursor when called on the UI thread, else just runs it.
	 */
	public static void runWithBusyIndicator(Runnable runnable) {
		// This is null off the UI thread, where no busy cursor can be shown.
		Display display = Display.getCurrent();
		if (display != null) {
			BusyIndicator.showWhile(display, runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * @return true if a running job holds a scheduling rule that conflicts with the resource
	 *         (e.g. a build or a refactoring of it)
	 */
	public static boolean isBlockingJobInProgress(IResource resource) {
		if (resource == null) {
			return false;
		}
		// find(null) returns every job. Waiting or sleeping jobs are skipped, and only a running
		// job's rule counts.
		for (Job job : Job.getJobManager().find(null)) {
			if (job.getState() != Job.RUNNING) {
				continue;
			}
			ISchedulingRule rule = job.getRule();
			if (rule != null && rule.isConflicting(resource)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits until the debug UI has made the console of the process.
	 * 
	 * @return the console, or null if the monitor was canceled or none came in time
	 */
	public static IConsole waitForConsole(IProcess process, IProgressMonitor monitor) {
		long end = System.currentTimeMillis() + CONSOLE_WAIT_MILLIS;
		// Checked once before the loop, so an existing console comes back without any sleep.
		IConsole console = DebugUITools.getConsole(process);
		// Polls every 50 ms for at most 10 s, about 200 tries. A null monitor can not cancel the
		// wait.
		while (console == null && System.currentTimeMillis() < end && (monitor == null || !monitor.isCanceled())) {
			delay(POLL_MILLIS);
			console = DebugUITools.getConsole(process);
		}
		return console;
	}
}
