package ro.evvono.dvt.ui.editor.quick.proposals;

/**
 * Relative priority of displayed proposals/displayed in the quick hover. From enum ->  0
 * is the most important, n-1 the least important.
 */
public enum QuickProposalPriorityByType {
	/**
	 * The order of these constants is the sort order: the ordinal is compared directly, so
	 * reordering changes how proposals are ranked.
	 */
	VERISSIMO_AUTOFIX,
	VERISSIMO_HIT_EXPLAIN,
	QUICK_FIX,
	VERISSIMO_AI_AUTOFIX,
	AI_FIX_AND_EXPLAIN,
	QUICK_ASSIST,
	CREATE_WAIVER,
	CREATE_LINT_WAIVER;
}
