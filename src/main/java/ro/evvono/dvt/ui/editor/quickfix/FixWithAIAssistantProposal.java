/*
 * A quick-fix entry that works both as an editor completion proposal and as a Problems-view marker
 * resolution. Applying it either way passes the stored marker, file path and blueprint name to the
 * registered AI host contributor, on a background job. Its label is built from the marker's
 * message and severity. The blueprint name is appended only when several blueprints are offered
 * and the chosen one is not the default auto-correct blueprint.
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

public class FixWithAIAssistantProposal implements ICompletionProposal, IMarkerResolution2 {

	/**
	 * The default blueprint name; a proposal using it never shows the blueprint in its label.
	 */
	private static final String PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME = "Problem Auto-correct"; //$NON-NLS-1$
	private IMarker fMarker;
	private String fFilePath;
	private String fBlueprintName;
	/**
	 * True when only one blueprint is offered, which also keeps the blueprint suffix out of the
	 * label.
	 */
	private boolean fSingleBlueprint;
	
	
	public FixWithAIAssistantProposal(IMarker marker, String filePath, String blueprintName, boolean singleBlueprint) {
		fMarker = marker;
		fFilePath = filePath;
		fBlueprintName = blueprintName;
		fSingleBlueprint= singleBlueprint;
	}
	
	@Override
	public void apply(IDocument document) {
		// The document argument is ignored; both entry points share runInternal and act on
		// fMarker.
		runInternal();
	}
	
	@Override
	public void run(IMarker marker) {
		// The marker argument is ignored in favour of the one given to the constructor.
		runInternal();
	}

	private void runInternal() {
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		// With no AI host contributor registered, applying the proposal does nothing and gives no
		// feedback.
		if (aiHostContributor == null) {
			 return;
		}
		// The AI call runs in a Job so it does not block the caller's thread; the job returns
		// OK_STATUS whenever autocorrectProblem returns.
		Job fixWithAIAssistantJob = new Job("Fix Problem using AI Assistant Job") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				aiHostContributor.autocorrectProblem(fMarker, fFilePath, fBlueprintName);
				return Status.OK_STATUS;
			}				
		};
		fixWithAIAssistantJob.schedule();
	}

	@Override
	public Point getSelection(IDocument document) {
		// Returning null leaves the selection unchanged after the proposal is applied.
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		String message = fMarker.getAttribute(IMarker.MESSAGE, null);
		// A marker without a severity attribute defaults to info, so it gets no label.
		int severity = fMarker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
		String severityString = null;
		// Only errors and warnings produce a label; any other severity returns null.
		if(severity == IMarker.SEVERITY_ERROR) {
			severityString = "error"; //$NON-NLS-1$
		} else if(severity == IMarker.SEVERITY_WARNING) {
			severityString = "warning"; //$NON-NLS-1$
		} else {
			// could be Info or anything else
			return null;
		}
		// Only the text before the first colon of the message is shown. For example, a message
		// "Undeclared identifier: foo" with error severity, several blueprints and blueprint "X"
		// gives "Fix 'Undeclared identifier' error using DVT AI Assistant (X)".
		return (!fSingleBlueprint && !fBlueprintName.equals(PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME))
				? String.format("Fix '%s' %s using DVT AI Assistant (%s)", //$NON-NLS-1$
						message.split(":")[0], severityString, fBlueprintName) //$NON-NLS-1$
				: "Fix '" + message.split(":")[0] + "' " + severityString +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						" using DVT AI Assistant"; //$NON-NLS-1$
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
		// Label and description both reuse the display string, so both are null for info markers.
		return getDisplayString();
	}

	@Override
	public String getDescription() {
		return getDisplayString();
	}
}
