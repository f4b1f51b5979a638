/*
 * Supplies content-assist proposals for the filter text field, one shared instance for the whole
 * application, by building a new DCHProposalComputer from the field's full text and caret position
 * on every request.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class DCHFiltersContentAssistProvider implements IContentProposalProvider {
  
  private final static DCHFiltersContentAssistProvider INSTANCE =
      new DCHFiltersContentAssistProvider();
  
  private DCHFiltersContentAssistProvider() {
    
  }
  
  public static DCHFiltersContentAssistProvider getInstance() {
    return INSTANCE;
  }
  
  @Override
  public IContentProposal[] getProposals(String fullContents, int position) {
    // A fresh computer is built on each call, so no proposal state carries over between
    // keystrokes.
    DCHProposalComputer computer = new DCHProposalComputer(fullContents, position);
    return computer.computeProposals();
  }
  
}
