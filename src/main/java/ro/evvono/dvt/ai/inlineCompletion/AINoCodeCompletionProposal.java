/*
 * Stands in the completion list when the AI assistant page has no completion to show, displaying
 * '[no proposals]' with an error icon. The reason given at construction selects the explanatory
 * message, which is shown in bold in the tooltip. Applying it leaves the document and the
 * selection unchanged.
 */
package ro.evvono.dvt.ai.inlineCompletion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

public class AINoCodeCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	// ---------------------------------------------------------------------------------------------------------------
	// #region enum with reasons when no code completion is displayed
	// ---------------------------------------------------------------------------------------------------------------
	
	enum NoCodeCompletionReason {
		/**
		 * Each constant carries the user-facing text returned by getAdditionalInfo. The processor
		 * picks LANGUAGE_MODEL_NOT_SET, EMPTY_RESPONSE, REQUEST_TIMEOUT or UNECPECTED_ERROR
		 * according to how the request ended.
		 */
		LANGUAGE_MODEL_NOT_SET("Unable to compute a completion. A language model must be set before using the AI Assistant!"),
		EMPTY_RESPONSE("Unable to compute a completion. Either the language model didn`t return a valid completion, or an error occurred during postprocessing. Check the 'DVT AI' consoles for more information."),
		REQUEST_TIMEOUT("Unable to compute a completion. The completion request timed out. Check the 'DVT AI Messages' and the 'DVT AI' consoles for more information."),
		UNECPECTED_ERROR("Unable to compute a completion. An unexpected error occurred. Check the 'DVT AI Messages' and the 'DVT AI' consoles for more information."),
		;
		
		/**
		 * Set once by the constructor and read through getAdditionalInfo.
		 */
		String additionalInfo;
		NoCodeCompletionReason(String additionalInfo) {
			this.additionalInfo = additionalInfo;
		}
		String getAdditionalInfo() {
			return additionalInfo;
		}
	}
	
	// #endregion
	
	// ---------------------------------------------------------------------------------------------------------------
	// #region members and accessors
	// ---------------------------------------------------------------------------------------------------------------

	private NoCodeCompletionReason reason;
	
	// #endregion


	// ---------------------------------------------------------------------------------------------------------------
	// #region constructors
	// ---------------------------------------------------------------------------------------------------------------
	
	public AINoCodeCompletionProposal(NoCodeCompletionReason reason) {
		// The reason must not be null, since getAdditionalProposalInfo dereferences it.
		this.reason = reason;		
	}
	
	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region public API
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void apply(IDocument document) {
		//no op
	}

	/**
	 * Null tells content assist that applying this entry sets no new selection.
	 */
	@Override
	public Point getSelection(IDocument document) {
		return null;
	}

	public String getAdditionalProposalInfo() {
		return reason.getAdditionalInfo();
	}

	/**
	 * The same label is used for every reason; the reason appears only in the tooltip.
	 */
	public String getDisplayString() {
		return "[no proposals]";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent ret = new DVTTooltipContent();
		// The message is wrapped in bold tags for the HTML tooltip.
		ret.set(DVTTooltipContent.TooltipContent.COMMENT, "<b>" + getAdditionalProposalInfo() + "</b>");
		return ret;
	}

	// #endregion
}
