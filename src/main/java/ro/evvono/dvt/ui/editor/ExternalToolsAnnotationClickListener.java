/*
 * Handles a right-click on an annotation in the expansion control by jumping to the console
 * message that produced its marker. It reads the console hash, offset and message text stored as
 * marker attributes, then looks for an open console whose hashCode matches. On a match, it
 * registers a job listener and asks the console manager to show that console; when a job named
 * "Show Console View" completes, the listener brings up the console view and selects the message,
 * searching from the stored offset. A watchdog job removes the listener after 500 ms, and when no
 * console matches, an information dialog is shown.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;

/**
 * Shows the External Builder Console message of a marker annotation when the
 * user right-clicks the annotation.
 */
public class ExternalToolsAnnotationClickListener implements
        ISingleClickListener {

    /**
     * Selects the console message once the console view has been shown. A
     * watchdog job removes this listener after a short delay.
     */
    static class ShowConsoleViewJobListener extends JobChangeAdapter {

        /**
         * The watchdog is scheduled with a 500 ms delay and then detaches the listener, so it does
         * not stay registered if no job with the expected name finishes in that window.
         */
        public ShowConsoleViewJobListener(int offset, String messageInConsole) {
            fOffset = offset;
            fMessageInConsole = messageInConsole;

            Job removeListenerJob = new Job("Show Console View Watchdog") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    Job.getJobManager().removeJobChangeListener(ShowConsoleViewJobListener.this);
                    return Status.OK_STATUS;
                }
            };
            removeListenerJob.schedule(500);
        }

        @Override
        public void done(IJobChangeEvent event) {
            // The listener sees completion events for every job in the job manager, so events from
            // any other job name are ignored here.
            if (!event.getJob().getName().equals("Show Console View")) {
                // not the job we are waiting for
                return;
            }

            try {
                IViewPart consoleView = PlatformUI.getWorkbench() //
                        .getActiveWorkbenchWindow().getActivePage() //
                        .showView("org.eclipse.ui.console.ConsoleView");

                if (consoleView instanceof PageBookView) {
                    PageBookView consolePageBookView = (PageBookView) consoleView;
                    if (consolePageBookView.getCurrentPage() instanceof TextConsolePage) {
                        TextConsolePage consolePage = (TextConsolePage) consolePageBookView.getCurrentPage();
                        // findAndSelect is called with searchForward true, caseSensitive true and
                        // wholeWord false, so the search runs forward from the stored offset and
                        // selects the first exact match of the message text.
                        consolePage.getViewer().getFindReplaceTarget().findAndSelect(fOffset, fMessageInConsole, true,
                                true, false);
                    }
                }
            } catch (PartInitException e) {
                DVTLogger.INSTANCE.logError(e);
            }
            // Removing the listener after the first matching event means one click produces at
            // most one selection in the console.
            Job.getJobManager().removeJobChangeListener(this);
        }

        private int fOffset;
        private String fMessageInConsole;
    }

    // the right click shows the console from the annotation
    @Override
    public void singleClick(MouseEvent e) {
        // Assumes the clicked widget's data is an expansion-control Item; a different data type
        // would throw ClassCastException here.
        AnnotationExpansionControl.Item item = (AnnotationExpansionControl.Item) ((Widget) e.getSource()).getData();

        // SWT reports the right mouse button as button 3. Other buttons, and annotations that are
        // not marker annotations, are ignored.
        if (e.button == 3 && item.fAnnotation instanceof MarkerAnnotation) {
            // The marker attributes are read as strings and parsed. A missing hash or offset
            // defaults to "-1", and a non-numeric value makes parseInt throw
            // NumberFormatException.
            int hashCode = Integer.parseInt(((MarkerAnnotation) item.fAnnotation).getMarker() //
                    .getAttribute("consoleHashCode", "-1"));

            int offset = Integer.parseInt(((MarkerAnnotation) item.fAnnotation).getMarker() //
                    .getAttribute("consoleOffset", "-1"));
            String messageInConsole = ((MarkerAnnotation) item.fAnnotation).getMarker() //
                    .getAttribute("attrConsoleMessage", "");

            // The first console whose hashCode equals the stored value wins. The listener is
            // registered before showConsoleView is called so that the completion of the awaited
            // job cannot be missed.
            for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
                if (console.hashCode() == hashCode) {
                    // found an open console document
                    // add a listener for all job changes - for showing the
                    // page with the specified error message
                    Job.getJobManager().addJobChangeListener(
                            new ShowConsoleViewJobListener(offset, messageInConsole));

                    ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
                    return;
                }
            }

            // Reached only when no open console matches the stored hash, for example because the
            // console that reported the problem has since been closed.
            MessageDialog.openInformation(Utils.getActiveShell(), "Unable to find the External Builder Console",
                    "The External Builder Console where this problem was reported is not opened any more.");
        }
    }
}
