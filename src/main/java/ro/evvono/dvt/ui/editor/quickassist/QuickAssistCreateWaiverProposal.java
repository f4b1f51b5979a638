/*
 * Offers a quick fix that waives a problem marker by running a workbench command with the marker
 * attached. The label and the hover text are built from the marker's message, severity and
 * resource location. Each has a fallback when reading attributes raises a CoreException. Applying
 * the proposal looks up the command by its id through the active window's command service and runs
 * it through the handler service, passing the marker in the event's data field.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 * This proposal runs the "create waiver from problem" command for the given
 * problem marker.
 */
public class QuickAssistCreateWaiverProposal implements ICompletionProposal {
    private final static String DISPLAY_STRING_MF = "Waive ''{0}'' {1}"; //$NON-NLS-1$
    private final static String INFO_STRING_MF = "<b>Waive {0}:</b><br>{1}<br><b>In file:</b><br>{2}"; //$NON-NLS-1$
    private final static String UNKNOWN_PROBLEM = "UNKNOWN_PROBLEM"; //$NON-NLS-1$
    /**
     * Skips leading whitespace and captures the first run of word characters. For example, "
     * Undefined variable x" gives "Undefined".
     */
    private final static Pattern FIRST_WORD = Pattern.compile("\\s*(\\w+)");

    private IMarker fMarker;

    public QuickAssistCreateWaiverProposal(IMarker marker) {
        fMarker = marker;
    }

    @Override
    public void apply(IDocument document) {
        String ID = "ro.evvono.dvt.problems.CreateWaiverFromProblem";

        IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();

        IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
        ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);
        ParameterizedCommand createWaiversCommand = ParameterizedCommand
                .generateCommand(commandService.getCommand(ID), null);

        try {
            Event event = new Event();
            // The command handler receives the marker only through event.data. Failures while
            // running the command are logged and the user sees no message.
            event.data = fMarker;
            handlerService.executeCommand(createWaiversCommand, event);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public String getDisplayString() {
        try {
            String message = (String) fMarker.getAttribute("message"); //$NON-NLS-1$
            // A marker with no message attribute gets the fixed UNKNOWN_PROBLEM label.
            if (message == null) {
                return UNKNOWN_PROBLEM;
            }

            Matcher matcher = FIRST_WORD.matcher(message);
            // A message with no word characters, such as "---", also falls back to
            // UNKNOWN_PROBLEM.
            if (!matcher.find()) {
                return UNKNOWN_PROBLEM;
            }

            // The doubled quotes in the pattern print as single quotes. For example, message "
            // Undefined variable x" with error severity gives "Waive 'Undefined' error".
            return MessageFormat.format(DISPLAY_STRING_MF, matcher.group(1), markerSeverityToText(fMarker));
        } catch (CoreException e) {
            return UNKNOWN_PROBLEM;
        }
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.WAIVE);
    }

    @Override
    public Point getSelection(IDocument document) {
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        try {
            String message = (String) fMarker.getAttribute("message"); //$NON-NLS-1$
            String severity = markerSeverityToText(fMarker);
            // The location is printed in the operating system's path format.
            String path = fMarker.getResource().getLocation().toOSString();

            // Placeholder order is severity, then full message, then path, matching the positions
            // in INFO_STRING_MF.
            return MessageFormat.format(INFO_STRING_MF, severity, message, path);
        } catch (CoreException e) {
            // Hover text is empty when the marker's attributes cannot be read.
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    private String markerSeverityToText(IMarker marker) {
        // Severity stays 0 when reading fails. 0 is IMarker.SEVERITY_INFO, so it falls through to
        // "problem", as does every value other than warning and error.
        int severity = 0;
        try {
            severity = (int) marker.getAttribute(IMarker.SEVERITY);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        switch (severity) {
        case IMarker.SEVERITY_WARNING:
            return "warning"; //$NON-NLS-1$
        case IMarker.SEVERITY_ERROR:
            return "error"; //$NON-NLS-1$
        default:
            return "problem"; //$NON-NLS-1$
        }
    }
}
