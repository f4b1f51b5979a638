/*
 * Represents one model-generated completion that inserts its full text at a fixed document offset.
 * The list shows only the first line, cut to 45 characters and marked with ' ...' when anything is
 * left out. The tooltip shows the whole text, with line separators turned into HTML breaks. After
 * insertion the caret moves to the end of the inserted text.
 */
package ro.evvono.dvt.ai.inlineCompletion;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

public class AICodeCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	// ---------------------------------------------------------------------------------------------------------------
	// #region constants
	// ---------------------------------------------------------------------------------------------------------------

	private static final int displayStringMaxLen = 45;

	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region members and accessors
	// ---------------------------------------------------------------------------------------------------------------

	private final int selectionOffset;
	/**
	 * Number of characters replaced at selectionOffset; the processor passes 0, so apply only
	 * inserts.
	 */
	private final int selectionLength;
	private final StyledString displayString;
	private CompletableFuture<String> llmResponseFuture;
	
	/**
	 * Full text inserted by apply and shown in the tooltip; set from the constructor's response.
	 */
	private String resolvedText;
	
	// #endregion


	// ---------------------------------------------------------------------------------------------------------------
	// #region constructors
	// ---------------------------------------------------------------------------------------------------------------
	
	public AICodeCompletionProposal(int offset, int length, String llmResponse) {
		this.selectionOffset = offset;
		this.selectionLength = length;

		// Keep just the first line
		String llmRespFirstLine = llmResponse.split(System.lineSeparator())[0];
		
		// Create styled text. Add '...' if needed to display.
		if(displayStringMaxLen < llmRespFirstLine.length()) {
			// For example, a 60-character first line keeps its first 45 characters followed by '
			// ...'. Lines are split on the platform separator only, so a response using a
			// different line ending counts as a single line here.
			this.displayString = new StyledString(llmRespFirstLine.substring(0, displayStringMaxLen) + " ...");
		} else {
			// A short first line still gets ' ...' when more text follows; for example, 'int a;'
			// followed by a second line shows 'int a; ...'.
			this.displayString = new StyledString(llmRespFirstLine + ((llmRespFirstLine.length() < llmResponse.length()) ? " ..." : ""));			
		}
		
		this.resolvedText = llmResponse;
	}
	
	// #endregion

	// ---------------------------------------------------------------------------------------------------------------
	// #region public API
	// ---------------------------------------------------------------------------------------------------------------

	public void apply(IDocument document) {
		String replacement = "";
		try {
			replacement = resolvedText != null ? resolvedText : "";
			// Errors from the replace, such as an offset beyond the current document length, are
			// logged rather than thrown.
			document.replace(selectionOffset, selectionLength, replacement);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Returns a caret with zero selection length at offset plus text length; for example, offset
	 * 10 and a 7-character text give 17.
	 */
	public Point getSelection(IDocument document) {
		// Set caret position to be after the inserted proposal 
		return new Point(
			selectionOffset + (resolvedText != null ? resolvedText.length(): 0),
			0);
	}

	public String getAdditionalProposalInfo() {
		if(resolvedText == null) {
			return "Loading...";
		}
		return resolvedText;
	}

	public CompletableFuture<String> onLLMResponse() {
		return llmResponseFuture;
	}

	public String getDisplayString() {
		return displayString.getString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.TEMPLATE_OBJ);
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent ret = new DVTTooltipContent();
		// Line separators become <br> so the multi-line completion keeps its layout in the HTML
		// tooltip.
		ret.set(DVTTooltipContent.TooltipContent.COMMENT, getAdditionalProposalInfo().replace(System.lineSeparator(), "<br>" ));
		return ret;
	}

	// #endregion
}
