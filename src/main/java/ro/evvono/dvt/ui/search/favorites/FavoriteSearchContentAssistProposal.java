/*
 * Supplies favorite search proposals to JFace content assist, creating a new
 * FavoriteSearchComputer for each request with the nature id last passed to setNatureID.
 */
package ro.evvono.dvt.ui.search.favorites;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class FavoriteSearchContentAssistProposal implements IContentProposalProvider {

	private String natureID;

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		return new FavoriteSearchComputer(contents, position, natureID).computeProposals();
	}
	
	public void setNatureID(String natureId){
		this.natureID = natureId;
	}
}
