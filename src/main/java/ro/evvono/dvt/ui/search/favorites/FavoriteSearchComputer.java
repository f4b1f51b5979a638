/*
 * Builds content-assist proposals for a favorite search field. The nature id given at construction
 * picks which per-language step runs before the base class's proposal lists are merged.
 */
package ro.evvono.dvt.ui.search.favorites;

import org.eclipse.jface.fieldassist.IContentProposal;

import ro.evvono.dvt.diagrams.editor.actions.DAbstractProposalComputer;

public class FavoriteSearchComputer extends DAbstractProposalComputer{

	private String natureID;

	public FavoriteSearchComputer(String contents, int position,
			String natureID) {
		super(contents, position);
		this.natureID = natureID;
	}

	@Override
	public IContentProposal[] computeProposals() {
		if("SystemVerilog".equals(natureID)){
			computeSVProposals();
		}else if("VHDL".equals(natureID)){
			computeVHDLProposals();
		}
		
		// Priority proposals end up first in the returned array because the ordinary proposals are
		// appended after them.
		getPriorityProposals().addAll(getProposals());
		
		return getPriorityProposals().toArray(new IContentProposal[getProposals().size()]);
	}

	private void computeSDLProposals() {
	}

	private void computeMSDLProposals() {
	}

	private void computeSLNProposals() {
	}

	private void computePSSProposals() {
	}

	private void computeEProposals() {
	}

	private void computeVHDLProposals() {
	}

	private void computeSVProposals() {
	}

}
