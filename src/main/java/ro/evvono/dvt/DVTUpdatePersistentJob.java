package ro.evvono.dvt;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/* Persistent job that drains the update queue inside a workspace operation.
 * When the queue is empty the job does not run and is rescheduled instead.
 * If the workspace operation can't be started (IllegalStateException), the queued tasks are run directly.
 */

public class DVTUpdatePersistentJob extends Job {
	/**
	 * Milliseconds between polls of the queue, whether or not work was found.
	 */
	private final static long SCHEDULE_DELAY = 100l;
	private final ConcurrentLinkedQueue<Runnable> fUpdateQueue;
	
	public DVTUpdatePersistentJob(String name, ConcurrentLinkedQueue<Runnable> updateQueue) {
		super(name);
		fUpdateQueue = updateQueue;
		setPriority(Job.INTERACTIVE);
		setSystem(true);
	}
	
	@Override
	public boolean shouldRun() {
		if(fUpdateQueue.isEmpty()) {
			schedule(SCHEDULE_DELAY);
			return false;
		} else
			return true;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			IWorkspaceRunnable action = new IWorkspaceRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					// Drains until empty, including tasks queued while earlier ones run; poll can
					// still return null if another consumer takes the last element.
					while(!fUpdateQueue.isEmpty()) {
						Runnable r = fUpdateQueue.poll();
						if(r != null)
							r.run();
					}
				}
			};
			
			try {
				// AVOID_UPDATE batches resource change notifications until all queued tasks have
				// run.
				ResourcesPlugin.getWorkspace().run(action, null, IWorkspace.AVOID_UPDATE, null);
			} catch(IllegalStateException e) {
				// Falls back to running the tasks directly on this job thread when the workspace
				// operation cannot start.
				action.run(monitor);
			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Rescheduled after every run, even after an error, so the job never stops polling.
		schedule(SCHEDULE_DELAY);
		return Status.OK_STATUS;
	}
}
