/*
 * Keeps one shared queue of Eclipse launches, created on the first getInstance call. Callers add
 * launches, peek at the oldest one, clear the queue, and ask whether any queued launch is still
 * running under a live debugger.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.debug.core.ILaunch;

public class DVTRunLaunchCache {
	private static DVTRunLaunchCache fInstance;
	private static final Object fSyncInstance = new Object();
	private  Queue<ILaunch> launches;

	private DVTRunLaunchCache() {
		launches = new ConcurrentLinkedDeque<>(new ArrayList<>(1));
	}

	public static DVTRunLaunchCache getInstance() {
		if (null == fInstance) {
			synchronized (fSyncInstance) {
				fInstance = new DVTRunLaunchCache();
			}
		}
		return fInstance;
	}

	public Queue<ILaunch> getLaunches() {
		return launches;
	}

	/**
	 * A null launch is ignored, so the queue holds only non-null launches.
	 */
	public void addLaunch(ILaunch launch) {
		if (launch == null) {
			return;
		}
		this.launches.add(launch);
	}

	public ILaunch getLaunch() {
		return this.launches.peek();
	}

	public void clear() {
		this.launches.clear();
	}

	/**
	 * Returns true only when a launch is not terminated and also has a non-null debug target that
	 * is not terminated; a running launch without a debug target does not count.
	 */
	public boolean isDVTRunInProgress() {
		if(launches == null || launches.isEmpty()) return false;
		for(ILaunch launch : launches) {
			if(!launch.isTerminated()) {
				if(launch.getDebugTarget() != null && !launch.getDebugTarget().isTerminated()) return true;
			}
		}
		return false;
	}

}
