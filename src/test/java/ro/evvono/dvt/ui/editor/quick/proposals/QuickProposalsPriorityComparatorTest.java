/*
 * Checks that QuickProposalsPriorityComparator, with its constructor flag set to true, puts quick
 * assists before quick fixes and quick fixes before AI autofixes, and that this order is
 * transitive.
 */
package ro.evvono.dvt.ui.editor.quick.proposals;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QuickProposalsPriorityComparatorTest {

	private static QuickProposalsWrapper wrapper(QuickProposalPriorityByType type) {
		// Only the priority type varies; the first argument is null and the last is zero.
		return new QuickProposalsWrapper(null, type, 0);
	}

	@Test
	void quickAssistFirstOrderIsTransitive() {
		QuickProposalsPriorityComparator comparator = new QuickProposalsPriorityComparator(true);
		QuickProposalsWrapper assist = wrapper(QuickProposalPriorityByType.QUICK_ASSIST);
		QuickProposalsWrapper fix = wrapper(QuickProposalPriorityByType.QUICK_FIX);
		QuickProposalsWrapper aiAutofix = wrapper(QuickProposalPriorityByType.VERISSIMO_AI_AUTOFIX);

		// assist before fix, fix before AI autofix, so assist must come before AI autofix too
		assertTrue(comparator.compare(assist, fix) < 0);
		assertTrue(comparator.compare(fix, aiAutofix) < 0);
		// The direct comparison must agree with the chain formed by the two checks above it.
		assertTrue(comparator.compare(assist, aiAutofix) < 0);
	}
}
