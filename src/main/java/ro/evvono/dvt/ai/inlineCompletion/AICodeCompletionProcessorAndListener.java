/*
 * Supplies AI code completions to Eclipse content assist through two entry points, and cancels
 * pending model requests when an assist session ends. On the default page it offers at most a
 * single redirect entry. On the AI assistant page it cancels any earlier request, asks the
 * manager's host core for an inline completion, and blocks up to the timeout for the result. The
 * request future is kept in a shared field so that the next computation or the end of the session
 * can cancel it. Results are adjusted to the whitespace before the caret and wrapped one per
 * proposal; apart from a missing document, which returns null, failures yield a single explanatory
 * no-completion entry.
 */
package ro.evvono.dvt.ai.inlineCompletion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.ai.AIHostLS;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.ICompletionProcessorAndListener;
import ro.evvono.dvt.ai.ModelsManager;
import ro.evvono.dvt.ai.inlineCompletion.AINoCodeCompletionProposal.NoCodeCompletionReason;
import ro.evvono.dvt.ai.model.responses.InlineCompletionResponse;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Provider for LLM Code Completions.
 */
public enum AICodeCompletionProcessorAndListener implements ICompletionProcessorAndListener {

	// ---------------------------------------------------------------------------------------------------------------
	// #region singleton implementation
	// ---------------------------------------------------------------------------------------------------------------

	INSTANCE;

	// #endregion
	
	// ---------------------------------------------------------------------------------------------------------------
	// #region constants
	// ---------------------------------------------------------------------------------------------------------------

	private static final int CODE_COMPLETION_WAIT_TIMEOUT_SEC = 20;
	
	/**
	 * Matches a run of whitespace at the very end of a proposal; used to strip trailing blanks and
	 * newlines when the caret follows non-whitespace text.
	 */
	private static final Pattern TRAILING_WHITESPACE_PATTERN = Pattern.compile("\\s+$");
	
	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region members and accessors
	// ---------------------------------------------------------------------------------------------------------------

	private CompletableFuture<InlineCompletionResponse> crtInlineCompletionFuture;

	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region public API
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

		// The default page contributes nothing when no model is available or the preference
		// disables AI entries there. Otherwise it offers only the redirect entry, and no model
		// request is made from this page.
		if (!ModelsManager.INSTANCE.isModelsAvailable()	|| !PrefConst.getAIAAccessProposalsInDefaultPage()) {			
			return null;
		}	

		return new ICompletionProposal[] { new AIRedirectCompletionProposal(viewer) };
								
	}

	/**
	 * Called for the AI assistant page. Unlike the default page, a missing model is reported as a
	 * visible entry, and the call blocks the calling thread until the model answers, fails or the
	 * timeout passes.
	 */
	public ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(ITextViewer viewer, int offset) {

		if (!ModelsManager.INSTANCE.isModelsAvailable()) {			
			return new ICompletionProposal[] {new AINoCodeCompletionProposal(NoCodeCompletionReason.LANGUAGE_MODEL_NOT_SET)}; 
		}	
		
		IDocument document = viewer.getDocument();
		if(document == null) {
			return null;
		}

		// Drops any request still running from an earlier call, so only the answer for the newest
		// offset is awaited.
		cancelCrtLLMRequest();
		
		// Compute completion proposal
		try {		
			// Waits at most CODE_COMPLETION_WAIT_TIMEOUT_SEC (20) seconds; a null result comes
			// from a model answer with no proposals.
			List<String> LLMResponseProposals = getLLMResponseFuture(document, offset).get(CODE_COMPLETION_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);
			if(LLMResponseProposals == null || LLMResponseProposals.isEmpty()) {
				return new ICompletionProposal[] {new AINoCodeCompletionProposal(NoCodeCompletionReason.EMPTY_RESPONSE)}; 
			}
			
			// Each post-processed text becomes its own proposal, inserted at the caret with a
			// replace length of 0, so nothing already in the document is overwritten.
			return LLMResponseProposals
					.stream()
					.map( p -> new AICodeCompletionProposal(offset, 0, p))
					.toArray(AICodeCompletionProposal[]::new);	
			
		} catch (InterruptedException | ExecutionException e) {
			// A failed or cancelled inner request completes this outer future exceptionally, so
			// it ends here.
			return new ICompletionProposal[] {new AINoCodeCompletionProposal(NoCodeCompletionReason.UNECPECTED_ERROR)}; 
		} catch (TimeoutException e) {
			// A timeout does not cancel the inner request; it keeps running until the next
			// computation or the end of the assist session cancels it.
			return new ICompletionProposal[] {new AINoCodeCompletionProposal(NoCodeCompletionReason.REQUEST_TIMEOUT)}; 
		}		
	}
	
	/**
	 * Cancels the last stored request, if any. The field is not cleared, so a later call may
	 * cancel a request that already finished, which CompletableFuture.cancel ignores. A successful
	 * cancel completes the request with a CancellationException, which reaches the callback in
	 * getLLMResponseFuture and fails the outer future.
	 */
	private void cancelCrtLLMRequest() {
		if(crtInlineCompletionFuture == null) {
			return;
		}		
		crtInlineCompletionFuture.cancel(true);	
	}

	/**
	 * Context information, auto-activation characters, error message and validator are not
	 * supported; these five methods return null.
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region private API
	// ---------------------------------------------------------------------------------------------------------------

	private CompletableFuture<List<String>> getLLMResponseFuture(IDocument document, int offset) {
		// The outer future is completed only from the inner callbacks. If the manager lookup
		// fails, it is never completed, and the caller's get() ends by timeout. A failed or
		// cancelled request completes it exceptionally.
		CompletableFuture<List<String>> result = new CompletableFuture<>();
		// Runs once the manager instance is available. The new request is stored in the shared
		// field before its callback is attached, so cancelCrtLLMRequest can reach it.
		AIManager.getInstance().thenAccept((aiManager) -> {
			AIHostLS host = aiManager.getHost();
			crtInlineCompletionFuture = host.getCore().inlineCompletion();
			crtInlineCompletionFuture.whenComplete((resp, ex) -> {
				if(ex != null) {
					result.completeExceptionally(new CompletionException(ex));
					return;
				}
				// An empty proposal list completes the outer future with null, which the caller
				// turns into an EMPTY_RESPONSE entry.
				if(resp.proposals.isEmpty()){
					result.complete(null);
				}
				result.complete(postProcessProposal(resp.proposals, document, offset));
			});
		});
		return result;
	}

	/**
	 * Adjusts each proposal to the text before the caret. After whitespace, leading and trailing
	 * whitespace are both trimmed, so '  foo();\n' becomes 'foo();'. After other text only
	 * trailing whitespace is removed, so the same input becomes '  foo();'. The check depends only
	 * on the offset, so every proposal takes the same branch.
	 */
	private List<String> postProcessProposal(List<String> proposals, IDocument document, int offset) {
		List<String> result = new ArrayList<>();		
		for(String proposal : proposals) {
			if(TextUtils.isPrecededByWhitespaces(document, offset)) {
				proposal = proposal.trim();
			} else {
				proposal = DVTStringUtil.replaceAll(TRAILING_WHITESPACE_PATTERN, proposal, "");
			}
			result.add(proposal);
		}
		return result;
	}
	
	// #endregion
	
	// ---------------------------------------------------------------------------------------------------------------
	// #region ICompletionListener API
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
	}

	/**
	 * Ending a session cancels any pending request, so a model answer that arrives after the popup
	 * closes is not turned into proposals.
	 */
	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
		//kill the future if a code completion is not computed.
		cancelCrtLLMRequest();
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}
	
	// #endregion

}
