/*
 * Builds AI assistant quick-fix proposals for a problem marker and reports whether such proposals
 * can be offered. getAIProposalsForMarker checks the marker, the registered AI host contributor
 * and whether the file is protected. It then runs a background Job that asks the contributor for
 * blueprint names matching the marker message, and each name becomes a fix proposal. The caller
 * waits on the job's done flag, cancels the job and appends an explain proposal. The result list
 * is shared by the job and the caller, and both synchronize on it.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;

public enum AIProblemAutocorrectUtils {
	INSTANCE;
	
	/**
	 * Longest time, in milliseconds, that a caller off the UI thread waits for the blueprint job
	 * before returning what is ready.
	 */
	private static final long COMPUTE_AI_QUICK_FIXES_JOB_TIMEOUT_MS = 5000;
	
	private static final String COMPUTING_AI_QUICK_FIX_PROPOSALS = "Computing AI Assistant problem auto-correct proposals...";

	/**
	 * Returns null when no AI proposal applies: the marker is missing, has no message, there is no
	 * usable AI host, there is no resource, or the file is protected. Otherwise the explain
	 * proposal is added after any fix proposals the job stored before it was cancelled.
	 */
	public List<ICompletionProposal> getAIProposalsForMarker(IMarker marker) {
		if(marker == null || !marker.exists()) {
			return null;
		}
		
		final String markerMessage = marker.getAttribute(IMarker.MESSAGE, null);
		if (markerMessage == null){
			return null;
		}
		
		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (aiHostContributor == null || !aiHostContributor.isAIModelsAvailable()) {
			return null;
		}
		
		final String filePath = getFilePathFromMarker(marker);

		IResource resource = marker.getResource();
		if (resource == null) {
			return null;
		}
		
		// areFilesProtected answers once per path, so with a one-element list, element 0 is this
		// file's flag.
		if (aiHostContributor.areFilesProtected(Collections.singletonList(filePath), resource.getProject()).get(0)) {
			return null;
		}
		
		List<ICompletionProposal> result = new ArrayList<>();
		// Set in the finally block so the waiters are released on every exit of the job, including
		// early returns and exceptions.
		final AtomicBoolean jobDone = new AtomicBoolean(false);
		Job computeAIQFProposalsJob = new Job("Compute AI Assistant Problem Auto-correct Proposals Job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final List<String> blueprintNames = aiHostContributor.getBlueprintsForProblem(markerMessage);
					if (blueprintNames == null || blueprintNames.isEmpty()) {
						return Status.OK_STATUS;
					}
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					
					// The last constructor argument is true only when exactly one blueprint name
					// was returned.
					final List<FixWithAIAssistantProposal> proposals = 
							blueprintNames.stream().map(blueprintName -> 
							new FixWithAIAssistantProposal(marker, filePath, blueprintName, blueprintNames.size() == 1)
							).collect(Collectors.toList());
					
					// Cancellation is checked while holding the lock. Once the caller has
					// cancelled inside its own synchronized block, no fix proposals can land after
					// the explain proposal.
					synchronized (result) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						result.addAll(proposals);
					}
					
					return Status.OK_STATUS;
				} finally {
					jobDone.set(true);
				}
			}
		};
		
		computeAIQFProposalsJob.schedule();
		if (DVTUiUtils.isUiThread()) {
			// The busy indicator appears only if the job is still running 1.5 seconds after it was
			// scheduled.
			long busyIndicatorTimeout = System.currentTimeMillis() + 1500L;
			DVTUiUtils.showBusyIndAndProgressMonitorAfterTImeout(computeAIQFProposalsJob, jobDone, 
					COMPUTING_AI_QUICK_FIX_PROPOSALS, busyIndicatorTimeout);
			synchronized (result) {
				computeAIQFProposalsJob.cancel();
				result.add(new ExplainWithAIAssistantProposal(marker, filePath));
			}
			return result;
		} else {
			// Waits until the job is done or 5000 ms have passed, whichever comes first.
			DVTQuickFixUtil.busyWaitOnJob(jobDone, System.currentTimeMillis() + COMPUTE_AI_QUICK_FIXES_JOB_TIMEOUT_MS);
			synchronized (result) {
				computeAIQFProposalsJob.cancel();
				result.add(new ExplainWithAIAssistantProposal(marker, filePath));
			}
			return result;
		}
	}
	
	/**
	 * Runs the same checks as getAIProposalsForMarker without asking for blueprints, and also
	 * rejects a resource that has no local file path.
	 */
	public boolean isProblemAutocorrectAvailable(IMarker marker) {
		if(marker == null || !marker.exists()) {
			return false;
		}

		IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (aiHostContributor == null || !aiHostContributor.isAIModelsAvailable()) {
			return false;
		}
		
		String filePath = getFilePathFromMarker(marker);
		if (filePath == null) {
			return false;
		}

		IResource resource = marker.getResource();
		if (resource == null) {
			return false;
		}

		if (aiHostContributor.areFilesProtected(Collections.singletonList(filePath), resource.getProject()).get(0)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the absolute OS path of the marker's resource, or null if the marker is missing or
	 * the resource has no local location.
	 */
	public String getFilePathFromMarker(IMarker marker) {
		if (marker == null || !marker.exists()) {
			return null;
		}

		IPath location = marker.getResource().getLocation();
		return location != null ? location.toOSString() : null;
	}

	/**
	 * True only when a contributor is registered and reports that models are available; no marker
	 * or file is checked.
	 */
	public boolean areModelsAvailableForQuickfix() {
		IAIHostContributor contributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (contributor == null) {
			return false;
		}

		return contributor.isAIModelsAvailable();
	}


}
