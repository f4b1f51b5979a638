/*
 * Holds one quick proposal with its type and marker offset, the values
 * QuickProposalsPriorityComparator reads to order proposals. The annotation priority only counts
 * for QUICK_FIX: the setter stores null for any other type, and the getter returns null for them.
 */
package ro.evvono.dvt.ui.editor.quick.proposals;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationPriority;

/**
 * Proposal wrapper that holds a certain proposal and its type and offset
 * 
 * 
 */
public class QuickProposalsWrapper {

	/**
	 * Type of proposal {@link QuickProposalPriorityByType}
	 */
	private QuickProposalPriorityByType fQuickProposalType;
	
	/**
	 * The actual proposal
	 */
	private ICompletionProposal fQuickProposal;

	/**
	 * Marker proposal offset
	 */
	private int fProposalOffset;

	/**
	 * Quick fix annotation priority. It is available only for {@link QuickProposalPriorityByType#QUICK_FIX}
	 */
	private QuickFixAnnotationPriority fQuickFixAnnotationPriority;
	
	/**
	 * 
	 * @param quickProposal
	 * @param quickProposalType
	 * @param proposalOffset
	 */
	public QuickProposalsWrapper(ICompletionProposal quickProposal,
			QuickProposalPriorityByType quickProposalType, int proposalOffset) {
		// The type is set here, but the annotation priority is not; it starts null and must be set
		// afterwards, once the type is QUICK_FIX.
		super();
		this.setQuickProposal(quickProposal);
		this.setQuickProposalType(quickProposalType);
		this.setProposalOffset(proposalOffset);
	}

	public QuickProposalPriorityByType getQuickProposalType() {
		return fQuickProposalType;
	}

	public void setQuickProposalType(QuickProposalPriorityByType quickProposalType) {
		this.fQuickProposalType = quickProposalType;
	}

	public ICompletionProposal getQuickProposal() {
		return fQuickProposal;
	}

	public void setQuickProposal(ICompletionProposal quickProposal) {
		this.fQuickProposal = quickProposal;
	}

	public int getProposalOffset() {
		return fProposalOffset;
	}

	public void setProposalOffset(int proposalOffset) {
		this.fProposalOffset = proposalOffset;
	}

	public QuickFixAnnotationPriority getQuickFixAnnotationPriority() {
		// If the type changes away from QUICK_FIX, the stored priority is kept but hidden, and it
		// reappears if the type is set back.
		if(fQuickProposalType == QuickProposalPriorityByType.QUICK_FIX) {
			return fQuickFixAnnotationPriority;
		} else {
			return null;
		}
	}

	public void setQuickFixAnnotationPriority(QuickFixAnnotationPriority quickFixAnnotationPriority) {
		// The type is checked when the priority is set, so setting a priority before switching the
		// type to QUICK_FIX loses it.
		if(fQuickProposalType == QuickProposalPriorityByType.QUICK_FIX) {
			this.fQuickFixAnnotationPriority = quickFixAnnotationPriority;
		} else {
			this.fQuickFixAnnotationPriority = null;
		}
	}

	

	
}
