package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * Class used to calculate the proposals that will be presented to the user in the
 * plusarg proposal textbox
 */
public class DVTUVMReAdditionalArgsTextBoxProposalComputer implements IDVTUVMReAdditionalArgsTextBoxProposalComputer {
	/**
	 * This takes the text from the last '+' before the cursor, or from the start of the text, up
	 * to the cursor as the prefix. For "+A +UVM_S" with the cursor at the end, the prefix is
	 * "+UVM_S". The cursor must be at least 1, because charAt(cursorPosition - 1) is read below.
	 */
	@Override
	public IContentProposal[] computeProposals(String inputText, int cursorPosition) {
		// find the last plus sign before the cursor, or the start of the text if there is none
		int lastPlusPositionIfExists = inputText.lastIndexOf('+', cursorPosition - 1);
		if (lastPlusPositionIfExists < 0) {
			lastPlusPositionIfExists = 0;
		}
		// we got the last + position so we use this as the start for proposal calculation
		String prefix = inputText.substring(lastPlusPositionIfExists, cursorPosition);
		List<IContentProposal> result = computeProposals(prefix);
		// if nothing matches and the cursor follows a whitespace, propose everything
		if (result.isEmpty() && Character.isWhitespace(inputText.charAt(cursorPosition - 1))) {
			result = computeProposals("");
		}
		return result.toArray(new IContentProposal[result.size()]);
	}

	/**
	 * Compute the proposals for the given prefix
	 * @param prefix the prefix for which to calculate the proposals
	 * @return the list with the proposals
	 */
	private List<IContentProposal> computeProposals(String prefix) {
		// Results follow the enum declaration order.
		List<IContentProposal> result = new ArrayList<IContentProposal>();

		for (DVTUVMReAdditionalArgsTextBoxContentProposal predefinedProposal:DVTUVMReAdditionalArgsTextBoxContentProposal.values()) {
			IContentProposal proposal = computePredefinedProposal(predefinedProposal.getProposal(),
					predefinedProposal.getCursorPositionAfterTakingProposal(),
					prefix,
					predefinedProposal.getDisplayString(),
					predefinedProposal.getProposalDescription(),
					predefinedProposal.isVerbosityValue());
			// A null result means the predefined entry does not match the prefix.
			if (proposal != null) {
				result.add(proposal);
			}
		}

		return result;
	}
}
