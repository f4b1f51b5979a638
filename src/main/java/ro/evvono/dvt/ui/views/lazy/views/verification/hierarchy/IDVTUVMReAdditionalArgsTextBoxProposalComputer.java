package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * Class used to calculate the proposals that will be presented to the user in the
 * plusarg proposal textbox 
 */
public interface IDVTUVMReAdditionalArgsTextBoxProposalComputer {

	/**
	 * A default uvm verbosity command indication (plusvalue not yet passed)
	 */
	String UVM_VERBOSITY = "+uvm_verbosity=";

	/**
	 * Compute the proposals for the given prefix
	 * 
	 * @param inputText
	 *            the inputText content
	 * @param cursorPosition
	 *            the current cursor position on all the input text
	 * @return the proposals matching the text before the cursor
	 */
	IContentProposal[] computeProposals(String inputText, int cursorPosition);

	/**
	 * Compute a predefined proposal
	 * 
	 * @param proposal
	 *            the proposal that was predefined and compared against
	 * @param cursorPositionAfterTakingProposal
	 *            the position of the cursor when the proposal would be taken
	 * @param prefix
	 *            the prefix for which to calculate the proposal
	 * @param displayString
	 *            the text shown in the proposal list
	 * @param descriptionWithValue
	 *            the description of the proposal
	 * @param isVerbosity
	 *            true if the proposal is a verbosity value
	 * @return the proposal or <code>null</code> if it does not match the prefix
	 */
	default IContentProposal computePredefinedProposal(String proposal,
			int cursorPositionAfterTakingProposal,
			String prefix,
			String displayString,
			String descriptionWithValue,
			boolean isVerbosity) {
		// Convert to lowercase to match the predefined proposals regardless of case
		prefix = prefix.toLowerCase();

		// The verbosity command is stripped so that only the value part is matched. For example,
		// "+uvm_verbosity=uvm_l" becomes "uvm_l", which matches UVM_LOW.
		if (isVerbosity) {
			// need to subtract the +uvm_verbosity
			if (!prefix.startsWith(UVM_VERBOSITY)) {
				// verbosity values are only proposed after +uvm_verbosity=
				return null;
			} else {
				// on the other hand we consider the proposal that the command was indeed inputted
				prefix = prefix.substring(UVM_VERBOSITY.length());
			}
		}

		// An empty prefix matches every proposal. A prefix that already equals the full proposal,
		// ignoring case, yields nothing.
		if (!prefix.isEmpty() &&
				(!proposal.toLowerCase().startsWith(prefix) ||
				// if prefix equals to full proposal don't show anything  
				proposal.toLowerCase().equals(prefix))
				) {
			return null;
		}
		return new ContentProposal(
				proposal,
				displayString,
				descriptionWithValue,
				cursorPositionAfterTakingProposal);
	}

}
