/*
 * Checks that a cursor placed inside the leading keyword produces no type proposal.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.junit.jupiter.api.Test;

class DAbstractProposalComputerTest {

	/**
	 * The subclass returns no proposals of its own, so only the lists filled by addTypeProposal
	 * are checked.
	 */
	private static DAbstractProposalComputer computer(String expression, int offset) {
		return new DAbstractProposalComputer(expression, offset) {
			@Override
			public IContentProposal[] computeProposals() {
				return new IContentProposal[0];
			}
		};
	}

	@Test
	void cursorInsideLeadingKeywordGivesNoTypeProposal() {
		// The cursor sits between "sh" and "ow", inside the keyword itself.
		DAbstractProposalComputer computer = computer("show ports matching clk", 2);
		// The proposal would replace "ports" at offset 5, past the cursor at 2.
		computer.addTypeProposal("ports", 5, "ports", null);

		// Neither the normal nor the priority list gets an entry.
		assertTrue(computer.getProposals().isEmpty());
		assertTrue(computer.getPriorityProposals().isEmpty());
	}
}
