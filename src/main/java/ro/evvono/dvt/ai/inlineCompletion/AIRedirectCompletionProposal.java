/*
 * Offers one entry in the default content-assist list that inserts no text and instead asks the
 * owning editor to show the AI assistant proposals page. Its tooltip lists which code may be sent
 * to the language model.
 */
package ro.evvono.dvt.ai.inlineCompletion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

public class AIRedirectCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	// ---------------------------------------------------------------------------------------------------------------
	// #region members and accessors
	// ---------------------------------------------------------------------------------------------------------------

	private ITextViewer textViewer;
	
	/**
	 * Label the entry shows in the list, also exposed to other code as a public constant.
	 */
	public static final String DISPLAY_STRING = "Show AI Assistant Code Completions ...";

	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region constructors
	// ---------------------------------------------------------------------------------------------------------------
	
	public AIRedirectCompletionProposal(ITextViewer textViewer) {
		this.textViewer = textViewer;
	}
	
	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region public API
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void apply(IDocument document) {
		// Applying the entry changes no text; it only triggers the switch to the AI assistant
		// page.
		redirectToAIAssistantProposalsPage();
	}
	private void redirectToAIAssistantProposalsPage() {
		// Only a DVTProjectionViewer can return its editor; with any other viewer, or with no
		// editor attached, applying does nothing.
		if(!(textViewer instanceof DVTProjectionViewer)) {
			return;
		}
		DVTEditor openEditor = ((DVTProjectionViewer)textViewer).getEditor();
		if(openEditor == null) {
			return;
		}
		openEditor.showAIAssistantProposals();
	}

	@Override
	public Point getSelection(IDocument document) {
		// Null leaves the selection as it is after apply.
		return null;
	}

	/**
	 * Shown before any request is made, so the user sees which snippets may be sent to the model
	 * before choosing the entry.
	 */
	public String getAdditionalProposalInfo() {
		return "Show AI-generated code completions. In order to get relevant completions, the following code snippets may be sent to the LLM: "
				+ "current file, type dependencies from other files, recently opened files.";
	}

	public String getDisplayString() {
		return DISPLAY_STRING;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent ret = new DVTTooltipContent();
		// The whole notice is wrapped in bold tags for the HTML tooltip.
		ret.set(DVTTooltipContent.TooltipContent.COMMENT, "<b>" + getAdditionalProposalInfo() + "</b>");
		return ret;
	}

	// #endregion
}
