/*
 * Serves as the single shared proposal provider for the additional-arguments field, passing each
 * request to a proposal computer created once with the enum constant.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public enum DVTUVMReAdditionalArgsTextBoxContentAssistProvider implements IContentProposalProvider {

  INSTANCE;

  private IDVTUVMReAdditionalArgsTextBoxProposalComputer proposalComputer;

  private DVTUVMReAdditionalArgsTextBoxContentAssistProvider() {
    this.proposalComputer = new DVTUVMReAdditionalArgsTextBoxProposalComputer();
  }

  @Override
  public IContentProposal[] getProposals(String contents, int position) {

    return this.proposalComputer.computeProposals(contents, position);

  }
}
