package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.IContentProposal;

import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTUVMReAdditionalArgsUtils {

	/**
	 * Get the prefix start offset for a proposal and caret position
	 * @param proposal the proposal for which we want to find the prefix start offset
	 * @param inputText the text being presented in the proposal textbox
	 * @param caretPosition the current caret position
	 * @return The start offset of the prefix that will be replaced by the proposal
	 */
	public static int getProposalPrefixStartOffset(IContentProposal proposal, String inputText, int caretPosition) {
		int proposalPrefixStartOffset = inputText.lastIndexOf('+', caretPosition - 1);

		if (!proposal.getContent().startsWith("+")) {
			// this is not a command, the prefix starts after the last '=' sign
			proposalPrefixStartOffset = inputText.lastIndexOf('=', caretPosition - 1) + 1;
		}
		
		// This check runs last so that it overrides both the '+' and '=' results.
		if (caretPosition > 0 && Character.isWhitespace(inputText.charAt(caretPosition - 1))) {
			// after a whitespace the proposal is inserted at the caret
			proposalPrefixStartOffset = caretPosition;
		}
		int textLength = inputText.length();
		// This is reached only for a '+' proposal when no '+' precedes the caret and the caret
		// does not follow a whitespace.
		if (proposalPrefixStartOffset < 0) {
			// no prefix found, insert at the end of the text
			proposalPrefixStartOffset = textLength;
		}
		return proposalPrefixStartOffset;
	}
	
	/**
	 * Get the prefix end offset for a proposal and caret position
	 * @param inputText the text being presented in the proposal textbox
	 * @param caretPosition the current caret position
	 * @param proposalPrefixStartOffset the offset returned by {@link DVTUVMReAdditionalArgsUtils#getProposalPrefixStartOffset(IContentProposal, String, int)}
	 * @return The end offset of the prefix that will be replaced by the proposal
	 */
	public static int getProposalPrefixEndOffset(
			String inputText,
			int caretPosition,
			int proposalPrefixStartOffset) {
			// this is the end offset of the prefix
			// we take either the white space (so we don't alter anything that comes behind)
			// or comparing with the next + offset (so we don't alter it)
			int proposalPrefixEndOffset = inputText.indexOf('+', caretPosition);
			// The end is whichever of the next '+' and the next whitespace comes first. The
			// following argument is left untouched.
			int nextWhitespace = DVTStringUtil.getNextWS(inputText, caretPosition);
			
			if (proposalPrefixEndOffset == -1 ||
					(nextWhitespace != -1 && nextWhitespace < proposalPrefixEndOffset)) {
				proposalPrefixEndOffset = nextWhitespace;
			}
			
			int textLength = inputText.length();
			// If neither is found, the end becomes -1, which is below any start, so the
			// replacement runs to the end of the text.
			if (proposalPrefixEndOffset < proposalPrefixStartOffset) {
				// no more white space or +
				proposalPrefixEndOffset = textLength;
			}
		return proposalPrefixEndOffset;
	}

}
