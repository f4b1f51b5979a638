/*
 * Background job that delivers one DPMNotification to one listener after waiting for the editor's
 * tree update job from DesignPathManager to finish. Whether it completes or is interrupted, the
 * finally block removes it from DPMListenerManager's pending map.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification.DPMNotificationKind;

final class DPMNotificationJob extends Job {
    
    private final DPMNotificationKind kind;
    private final IDesignPathListener listener;
    private IProgressMonitor monitor;
    
    private final static String JOB_NAME = "Notifying a DPM listener for ";

    public DPMNotificationJob(DPMNotificationKind kind, IDesignPathListener listener) {
        // The name includes the current file's name, so the listener's editor and current file
        // must be non-null when the job is built.
        super(JOB_NAME + listener.getDVTEditor().getCurrentFile().getName());
        this.kind=kind;
        this.listener = listener;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            // Stored so that getMonitor can expose the running job's monitor.
            this.monitor = monitor;
            Job treeUpdateJob = DesignPathManager.getInstance().getTreeUpdateJob(listener.getDVTEditor());
            // join blocks until the tree update ends, so the listener sees the updated tree. An
            // interrupted join returns CANCEL_STATUS and the listener is not notified.
            if (treeUpdateJob != null) {
                treeUpdateJob.join();
            }
            listener.designPathNotification(new DPMNotification(listener, kind));
        } catch (InterruptedException e) {
            DVTLogger.INSTANCE.logError(e);
            return Status.CANCEL_STATUS;
        }
        finally {
            DPMListenerManager.INSTANCE.dispose(listener, this);
        }
        return Status.OK_STATUS;
    }

    public IProgressMonitor getMonitor() {
        return monitor;
    }
    
    public DPMNotificationKind getKind() {
        return kind;
    }
    
}
