/*
 * Keeps a set of design path listeners for each editor and turns each notification into a
 * DPMNotificationJob, holding at most one pending job per listener in jobsMap. notifyListeners
 * fans out to notifyListener, which replaces the listener's pending job; a finished job removes
 * itself through dispose. register, unregister and both notify methods ignore editors that
 * DesignPathManager reports as not eligible. Notifications are dropped while the project is frozen
 * or while the current file carries the inhibit session property, unless the kind is FORCE_UPDATE.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification.DPMNotificationKind;

/**
 * Keeps track of the design path listeners registered for each editor and
 * schedules the jobs that notify them.
 * This class is intended to be used as a singleton.
 */
public enum DPMListenerManager {
    INSTANCE;

    /**
     * editorsMap keeps insertion order but is not synchronized. jobsMap is synchronized because
     * jobs remove their own entries from worker threads.
     */
    private Map<DVTEditor, Set<IDesignPathListener>> editorsMap = new LinkedHashMap<DVTEditor, Set<IDesignPathListener>>();
    private Map<IDesignPathListener, DPMNotificationJob> jobsMap = Collections
            .synchronizedMap(new HashMap<IDesignPathListener, DPMNotificationJob>());

    /**
     * Delay in milliseconds for notifications with a null kind; notifications with a kind are
     * scheduled with no delay.
     */
    public static final int NOTIFICATION_DELAY = 300;
    final static String NOTIFY_LISTENER_JOB = "Notifying tree listeners for ";

    /**
     * Register a listener for the given editor.
     * @param editor
     * @param listener
     */
    public void register(DVTEditor editor, IDesignPathListener listener) {

        if (!DesignPathManager.getInstance().isEligible(editor)) {
            return;
        }

        if (listener == null) {
            return;
        }

        // The set is created on the first registration, and because it is a HashSet, registering
        // the same listener twice keeps one entry.
        if (!editorsMap.containsKey(editor)) {
            editorsMap.put(editor, new HashSet<IDesignPathListener>());
        }

        editorsMap.get(editor).add(listener);
    }

    /**
     * Unregister all listeners that are attached to the given editor.
     * @param editor
     */
    public void unregister(DVTEditor editor) {
        if (!DesignPathManager.getInstance().isEligible(editor)) {
            return;
        }
        // Dropping the editor entry also cancels each listener's pending job, so none of them runs
        // after unregistering.
        Set<IDesignPathListener> listeners = editorsMap.remove(editor);
        if (listeners == null) {
            return;
        }
        for (IDesignPathListener l : listeners) {
            DPMNotificationJob oldJob = jobsMap.remove(l);
            if (oldJob != null) {
                oldJob.cancel();
            }
        }
    }

    /**
     * Notify all listeners registered for the given editor.
     * @param editor
     * @param kind
     */
    public void notifyListeners(DVTEditor editor, DPMNotificationKind kind) {
        if (!DesignPathManager.getInstance().isEligible(editor)) {
            return;
        }

        if (DesignPathManager.getInstance().isFrozen(editor.getProject())) {
            return;
        }

        if (editorsMap.get(editor) == null) {
            return;
        }

        // FORCE_UPDATE bypasses the inhibit check.
        if (isNotificationInhibited(editor.getCurrentFile(), kind == DPMNotificationKind.FORCE_UPDATE)) {
            return;
        }

        for (IDesignPathListener l : editorsMap.get(editor)) {
            notifyListener(l, kind);
        }
    }

    /**
     * Notify the given listener
     * @param listener
     * @param kind
     */
    public void notifyListener(final IDesignPathListener listener, DPMNotificationKind kind) {
        try {
            DVTEditor editor = listener.getDVTEditor();
            if (!DesignPathManager.getInstance().isEligible(editor)
                    || isNotificationInhibited(editor.getCurrentFile(), kind == DPMNotificationKind.FORCE_UPDATE)) {
                return;
            }

            if (DesignPathManager.getInstance().isFrozen(editor.getProject())) {
                return;
            }

            DPMNotificationJob notifyListenerJob = new DPMNotificationJob(kind, listener);
            // put returns the job that was still pending for this listener, if any.
            DPMNotificationJob oldJob = jobsMap.put(listener, notifyListenerJob);

            if (oldJob != null) {
                // A null-kind notification that meets a pending job with a kind returns here
                // without scheduling the new job or cancelling the pending one. Otherwise the
                // pending job is cancelled and kind becomes FORCE_UPDATE only for choosing the
                // delay; the new job keeps the kind it was built with. For example, two null-kind
                // calls 100 ms apart cancel the first job and run the second at once.
                if (kind == null && oldJob.getKind() != null) {
                    return;
                }
                oldJob.cancel();
                kind = DPMNotificationKind.FORCE_UPDATE;
            }
            
            // System jobs are hidden from the progress UI.
            notifyListenerJob.setSystem(true);
            notifyListenerJob.schedule(kind == null ? NOTIFICATION_DELAY : 0);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }



    public void dispose(IDesignPathListener listener, DPMNotificationJob job) {
        // The two-argument remove deletes the entry only while it still maps to this job, so a
        // finished job never removes a newer replacement.
        jobsMap.remove(listener, job);
    }

    private boolean isNotificationInhibited(IFile file, boolean ignoreInhibit) {
        // A null file or an ignored inhibit counts as not inhibited. Any non-null session property
        // inhibits, and a CoreException is logged and treated as not inhibited.
        if (file == null || ignoreInhibit) {
            return false;
        }
        try {
            Object property = file.getSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN);
            if (property != null) {
                return true;
            }
            return false;
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }
}
