package ro.evvono.dvt.buildconfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer that runs one timeout task at a time. schedule must be called before stop, or task is
 * null.
 */
public class TimeoutTimer extends Timer {

	private TimeoutTimerTask task;
	private boolean result;
	private long timeout;
	private long startTime;
	private long endTime;

	TimeoutTimer() {

	}

	/**
	 * Schedule a timeout timer. The time is in milliseconds.
	 * 
	 * @param milliseconds
	 */
	public void schedule( long milliseconds ) {
		task = new TimeoutTimerTask();
		result = false;
		timeout = milliseconds;
		startTime = System.currentTimeMillis();
		schedule( task, milliseconds );
	}

	/**
	 * Stop the timer and return the milliseconds remaining until the timeout,
	 * rounded down to whole seconds
	 * 
	 * @return milliseconds
	 */
	public long stop() {
		// Cancelling stops a pending expiry from firing.
		task.cancel();
		result = task.isFinished();
		task = null;
		endTime = System.currentTimeMillis();
		long timeSpent = endTime - startTime;

		if ( timeSpent >= timeout ) {
			return 0;
		}
		// Rounds down to whole seconds, so 2500 ms remaining becomes 2000.
		return ( timeout - timeSpent ) / 1000 * 1000;
	}

	public boolean isTimeout() {
		// After stop the task is gone, so the last recorded result is returned.
		if ( task != null ) {
			result = task.isFinished();
		}
		return result;
	}

	static class TimeoutTimerTask extends TimerTask {

		private boolean finished;

		@Override
		public void run() {
			finished = true;
		}

		private boolean isFinished() {
			return finished;
		}
	}

}
