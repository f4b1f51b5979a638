package ro.evvono.dvt.ui.editor.quick.proposals;

import java.util.Comparator;

import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationPriority;

/**
 * Comparator that solves the priority issue for quick proposals.
 * 
 *
 */
public class QuickProposalsPriorityComparator implements Comparator<QuickProposalsWrapper> {

	/**
	 * If quick assist proposals take precedence over quick fixes
	 */
	private boolean fQuickAssistFirst;
	
	/**
	 * 
	 * @param quickAssistFirst
	 */
	public QuickProposalsPriorityComparator(boolean quickAssistFirst) {
		this.fQuickAssistFirst = quickAssistFirst;
	}
	
	@Override
	public int compare(QuickProposalsWrapper o1, QuickProposalsWrapper o2) {
		QuickProposalPriorityByType o1ProposalType = o1.getQuickProposalType();
		int o1TypePriority = o1ProposalType.ordinal();
		QuickProposalPriorityByType o2ProposalType = o2.getQuickProposalType();
		int o2TypePriority = o2ProposalType.ordinal();
		
		// CREATE_WAIVER always sorts last. When both sides are waivers the result is 1 whatever
		// the order, which breaks comparator symmetry.
		if(o1ProposalType == QuickProposalPriorityByType.CREATE_WAIVER) {
			return 1;
		} else if (o2ProposalType == QuickProposalPriorityByType.CREATE_WAIVER) {
			return -1;
		}

		// When quick assists come first, QUICK_ASSIST is given a priority just ahead of
		// QUICK_FIX, so the assist ranks ahead of the fix.
		if(this.fQuickAssistFirst) {
			// QuickAssist take precedence
			o1TypePriority = 2 * o1TypePriority;
			o2TypePriority = 2 * o2TypePriority;
			int assistPriority = 2 * QuickProposalPriorityByType.QUICK_FIX.ordinal() - 1;
			if(o1ProposalType == QuickProposalPriorityByType.QUICK_ASSIST) {
				o1TypePriority = assistPriority;
			}
			if(o2ProposalType == QuickProposalPriorityByType.QUICK_ASSIST) {
				o2TypePriority = assistPriority;
			}
		}
		
		// Equal priority here means both proposals have the same type.
		if(o1TypePriority == o2TypePriority) {
			// Check priorities
			if(o1.getQuickProposalType() == QuickProposalPriorityByType.QUICK_FIX) {
				// Fixes 
				QuickFixAnnotationPriority o1QuickFixAnnoPriority = o1.getQuickFixAnnotationPriority();
				QuickFixAnnotationPriority o2QuickFixAnnoPriority = o2.getQuickFixAnnotationPriority();
				
				// A missing annotation priority on either side falls back to ordering by proposal
				// offset.
				if(o1QuickFixAnnoPriority == null || o2QuickFixAnnoPriority == null 
						|| o1QuickFixAnnoPriority == o2QuickFixAnnoPriority) {
					// Check offset
					int o1ProposalOffset = o1.getProposalOffset();
					int o2ProposalOffset = o2.getProposalOffset();
					
					// The subtraction assumes offsets small enough not to overflow int.
					return o1ProposalOffset - o2ProposalOffset;
				} else {
					return o1QuickFixAnnoPriority.ordinal() - o2QuickFixAnnoPriority.ordinal();
				}
				
			} else {
				int o1ProposalOffset = o1.getProposalOffset();
				int o2ProposalOffset = o2.getProposalOffset();
				
				return o1ProposalOffset - o2ProposalOffset;
			}
			
		} else {
			// we have different priority types
			return o1TypePriority - o2TypePriority;
		}
	}

	/**
	 * Despite the name, this reports and sets whether quick assists take precedence over quick
	 * fixes.
	 */
	public boolean isSelection() {
		return fQuickAssistFirst;
	}

	public void setIsSelection(boolean isSelection) {
		this.fQuickAssistFirst = isSelection;
	}

}
