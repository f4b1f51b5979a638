/*
 * Shows workbench dialogs about the dictionary's state and about rebuilding a project, and a
 * progress dialog that polls a project's persistence handlers until saving ends. The dialogs that
 * return a choice use syncExec and record the button pressed in a one-element array, so the answer
 * is set before the method returns. openRebuildDialog and reportSavingProject use asyncExec and
 * return before any dialog appears. Only the dirty and rebuild dialogs check test mode.
 */
package ro.evvono.dvt.model.persistence;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTExceptionHandler;

public class PersistenceUtils {

    public static final String DB_OUT_OF_SYNC_DIALOG_TITLE = "Include compilation related resources";

    /**
     * Ask the user what should be done if the database if dirty
     * 
     * @return
     */
    public static boolean openDirtyDialog(IProject project) {
        if (TestHelper.isTestMode()) {
            return false;
        }
        // A one-element array lets the lambda record the answer, because a lambda can only capture
        // effectively final locals.
        final boolean[] isRebuilding = { false };

        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            MessageDialog messageDialog = new MessageDialog(PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell(),
                    "DVT Dirty Dictionary", null, "DVT dictionary is dirty. It is recommended to rebuild '"
                            + project.getName()
                            + "' project for refreshing dictionary, errors etc.",
                    MessageDialog.WARNING, new String[] { "Rebuild Now",
                            "Later" }, 0);
            // Button index 0 is "Rebuild Now", which is also the default. "Later" or any other
            // return value leaves the result false.
            if (messageDialog.open() == 0) {
                isRebuilding[0] = true;
            }
        });
        return isRebuilding[0];
    }

    /**
     * Ask the user whether the project should be rebuilt
     */
    public static void openRebuildDialog(IProject project, String title, String message) {

        // Skipped when running tests, except in the SWTBot suite.
        if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
            return;
        }

        // The rebuild recommendation is appended to the caller's message on a new line.
        message += "\nIt is recommended to rebuild '" + project.getName()
                + "' project for refreshing dictionary, errors etc.";

        // The parameter was reassigned above, so it is copied into a final local that the
        // anonymous Runnable can capture.
        final String msg = message;
        // Runs later on the UI thread. If the user accepts, the rebuild starts from there, not
        // from this call.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog messageDialog = new MessageDialog(PlatformUI
                        .getWorkbench().getActiveWorkbenchWindow().getShell(),
                        title, null, msg, MessageDialog.WARNING, new String[] { "Rebuild Now",
                                "Later" }, 0);
                if (messageDialog.open() == 0) {
                    DVTBuildUtils.runInternalBuilder(project);
                }
            }
        });
    }

    /**
     * Ask the user whether the build configuration should be analyzed
     * 
     * @return
     */
    public static boolean openIncludeAutoDbOutOfSyncDialog() {
        final boolean[] isRebuilding = { false };
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog messageDialog = new MessageDialog(PlatformUI
                        .getWorkbench().getActiveWorkbenchWindow().getShell(),
                        DB_OUT_OF_SYNC_DIALOG_TITLE, null, "Analyzing the build configuration is required.",
                        MessageDialog.WARNING, new String[] { "Cancel",
                                "Proceed" }, 1);
                // Index 1 is "Proceed", the default button. "Cancel" or closing the dialog returns
                // false.
                if (messageDialog.open() == 1) {
                    isRebuilding[0] = true;
                }
            }
        });
        return isRebuilding[0];
    }

    /**
     * Update the given project if it was deprecated.
     * 
     * @param project
     */
    public static void updateDeprecatedProject(IProject project) {
        DVTNature.updateDeprecatedProject(project);
    }

    public static void reportSavingProject(IProject project) {
        // Passes no library flag, so the dialog waits only on the persistence handlers.
        reportSavingProject(project, null);
    }

    public static void reportSavingProject(IProject project, AtomicBoolean areLibrariesWriting) {
        // The handler map is fetched once, when the call is made. Each polling pass below iterates
        // its values.
        final Map<String, PersistenceBase> persistenceMap = RfMixedLangManager.getInstance().getPersistenceMap(project);
        Shell shell = Utils.getActiveWorkbenchWindow().getShell();
        final ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);

        // Queued on the display thread, so this method returns before the progress dialog opens.
        shell.getDisplay().asyncExec(() -> {
            try {
                // run(true, true, ...) runs the work in a separate thread and makes the dialog
                // cancelable, so monitor.isCanceled reflects the Cancel button.
                pmd.run(true, true, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask("Saving Dictionary ...", IProgressMonitor.UNKNOWN);
                        // display the progress dialog while:
                        // 1. saving files are not finished OR
                        // 2. if areLibrariesWriting is specified, it is still set and the monitor is not canceled
                        boolean isDone = false;
                        // Each pass assumes saving is done and clears the flag if any handler
                        // still writes. For example, with two handlers where only one has
                        // finished, isDone ends false, so the loop sleeps 200 ms and polls again.
                        while (!isDone) {
                            isDone = true;
                            for (PersistenceBase persistence : persistenceMap.values()) {
                                try {
                                    if (!persistence.isWriteDone()) {
                                        isDone = false;
                                    }

                                    // After cancel, every handler is told to cancel on every pass,
                                    // and the library flag is cleared. The loop still waits until
                                    // isWriteDone reports true for all handlers.
                                    if (monitor.isCanceled()) {
                                        // notify the cancel within each of the persistence handlers of libraries
                                        persistence.cancelSave();
                                        if (areLibrariesWriting != null) {
                                            areLibrariesWriting.set(false);
                                        }
                                    }
                                } catch (Throwable e) {
                                    // A handler that throws is logged, and the other handlers are
                                    // still polled. Its done state stays as it was set before the
                                    // throw.
                                    DVTLogger.INSTANCE.logError(e);
                                }
                            }

                            // While libraries still report writing, the dialog stays open, unless
                            // the user canceled.
                            if (areLibrariesWriting != null && areLibrariesWriting.get() && !monitor.isCanceled()) {
                                isDone = false;
                            }

                            try {
                                // Polls every 200 ms. An interrupt is ignored, so the loop keeps
                                // waiting for the writers.
                                Thread.sleep(200);
                            } catch (Throwable t) {
                                // ignore
                            }
                            // One unit per pass. With an UNKNOWN total, this only animates the
                            // bar.
                            monitor.worked(1);
                        }
                        monitor.done();
                    }
                });
            } catch (InvocationTargetException e) {
                // Errors thrown inside the runnable arrive wrapped in InvocationTargetException
                // and are shown to the user. Others, such as InterruptedException, are only
                // logged.
                DVTExceptionHandler.handle(e, shell, "Saving dirty dictionary", "Error saving the dictionary.");
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        });
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void reportSavedProject() {
    }

}
