package ro.evvono.dvt.ai;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A singleton that shows an indeterminate progress job with a given message
 * until it is stopped.
 */
public enum AIProgressIndicatorManager {
	INSTANCE;
	
	private static final String DVT_PREFIX = "[dvt] ";
	
	
	/**
	 * Holds at most one job; while it is non-null, further start calls do nothing.
	 */
	private Job job;
	
	private class ProgressIndicatorJob extends Job {

		public ProgressIndicatorJob(String message) {
			super(message);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {	
			// An unknown amount of work gives an indeterminate progress display. The loop polls
			// every 100 ms until the job is cancelled.
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
			while (!monitor.isCanceled()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
			}
			return Status.CANCEL_STATUS;
		}
	}
	
	/**
	 * Start the progress indicator with the given message and wait
	 * until the indicator job ends.
	 * 
	 * @param message progress indicator message to be displayed
	 */
	public Void startProgressIndicator(String message) {
		// This call blocks the calling thread until stopProgressIndicator cancels the job. It
		// should not be called from a thread that stopProgressIndicator also needs.
		if (job == null && message != null) {
			job = new ProgressIndicatorJob(DVT_PREFIX + message);
			
			job.schedule();
			
			// Wait for the job to end
			try {
				job.join();
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Stop the progress indicator.
	 */
	public void stopProgressIndicator() {
		if (job == null) {
			return;
		}
		job.cancel();
		job = null;
	}
}
