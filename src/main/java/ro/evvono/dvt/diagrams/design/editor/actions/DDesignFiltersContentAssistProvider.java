/*
 * Serves content assist for filter lines from one shared instance. Each request builds a new
 * DDesignProposalComputer over the field text and caret position and returns what it computes.
 */
package ro.evvono.dvt.diagrams.design.editor.actions;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public final class DDesignFiltersContentAssistProvider implements IContentProposalProvider {

	private static final DDesignFiltersContentAssistProvider INSTANCE = new DDesignFiltersContentAssistProvider();

	private DDesignFiltersContentAssistProvider() {
	}

	public static DDesignFiltersContentAssistProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		return new DDesignProposalComputer(contents, position).computeProposals();
	}
}
