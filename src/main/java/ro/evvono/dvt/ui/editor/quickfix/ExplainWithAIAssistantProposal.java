/*
 * Offers to have the AI host contributor explain a marker's problem, both as an editor completion
 * proposal and as a marker resolution. Either entry point schedules a background job that hands
 * the stored marker and file path to the contributor, and the label is built from the marker's
 * message and severity.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IMarkerResolution2;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.ui.DVTImages;

public class ExplainWithAIAssistantProposal implements ICompletionProposal, IMarkerResolution2 {
    private IMarker fMarker;
    private String fFilePath;

    public ExplainWithAIAssistantProposal(IMarker marker, String filePath) {
        fMarker = marker;
        fFilePath = filePath;
    }

    @Override
    public void apply(IDocument document) {
        runInternal();
    }

    /**
     * Uses the marker given to the constructor, not the argument passed here.
     */
    @Override
    public void run(IMarker marker) {
        runInternal();
    }

    /**
     * Does nothing without a host contributor; otherwise the call runs in an Eclipse Job off the
     * UI thread and reports OK once explainProblem returns.
     */
    private void runInternal() {
        IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
        if(aiHostContributor == null){
            return;
        }
        Job fixWithAIAssistantJob = new Job("Explain Problem using AI Assistant Job") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                aiHostContributor.explainProblem(fMarker, fFilePath);
                return Status.OK_STATUS;
            }
        };
        fixWithAIAssistantJob.schedule();
    }

    @Override
    public Point getSelection(IDocument document) {
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        return null;
    }

    @Override
    public String getDisplayString() {
        String message = fMarker.getAttribute(IMarker.MESSAGE, null);
        int severity = fMarker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
        // Only error and warning severities give a label; other severities, including the info
        // default used when the attribute is missing, give null.
        String severityString = null;
        if (severity == IMarker.SEVERITY_ERROR) {
            severityString = "error";
        } else if (severity == IMarker.SEVERITY_WARNING) {
            severityString = "warning";
        } else {
            return null;
        }
        // Only the message text before the first colon is quoted; for example, an error whose
        // message is "Undefined: foo" gives Explain 'Undefined' error followed by the assistant
        // suffix.
        return new StringBuilder("Explain '").append(message.split(":")[0]).append("' ").append(severityString)
                .append(" using DVT AI Assistant").toString();
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.AI_ASSISTANT);
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getLabel() {
        // Label and description reuse the display string, so they are null for markers that are
        // neither errors nor warnings.
        return getDisplayString();
    }

    @Override
    public String getDescription() {
        return getDisplayString();
    }
}
