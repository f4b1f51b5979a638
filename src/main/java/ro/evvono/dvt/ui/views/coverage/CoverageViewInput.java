/*
 * Holds one contributor's answer to getInput: the elements to show, three pairs of total and
 * not-filtered counts for cover groups, items and assertions, and whether GUI content filters hid
 * anything. CoverageView sums each count over all contributors and ORs the flag. When a pair
 * differs, its info line shows them as notFiltered/total.
 */
package ro.evvono.dvt.ui.views.coverage;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CoverageViewInput {
	private final int fTotalCoverGroups;
	private final int fNotFilteredCoverGroups;
	private final int fTotalCoverItems;
	private final int fNotFilteredCoverItems;

	private final int fTotalCoverAsserts;
	private final int fNotFilteredCoverAsserts;

	private List<IDVTElementWrapper> fElements;
	private boolean fHasGUIFilteredElements;

	/**
	 * The fifth argument, named totalCoverExpects, fills the total cover assertion count. The
	 * element list is stored as passed and later appended into the view's own list.
	 */
	public CoverageViewInput(int totalCoverGroups, int notFilteredCoverGroups, int totalCoverItems, int notFilteredCoverItems,
			int totalCoverExpects, int notFilteredCoverAsserts, List<IDVTElementWrapper> elements, boolean hasGUIFilteredElements) {
		fTotalCoverGroups = totalCoverGroups;
		fNotFilteredCoverGroups = notFilteredCoverGroups;
		fTotalCoverItems = totalCoverItems;
		fNotFilteredCoverItems = notFilteredCoverItems;
		fElements = elements;
		fTotalCoverAsserts = totalCoverExpects;
		fNotFilteredCoverAsserts = notFilteredCoverAsserts;
		fHasGUIFilteredElements = hasGUIFilteredElements;

	}

	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	public int getTotalCoverGroups() {
		return fTotalCoverGroups;
	}

	public int getNotFilteredCoverGroups() {
		return fNotFilteredCoverGroups;
	}

	public int getTotalCoverItems() {
		return fTotalCoverItems;
	}

	public int getNotFilteredCoverItems() {
		return fNotFilteredCoverItems;
	}

	public int getTotalCoverAsserts() {
		return fTotalCoverAsserts;
	}

	public int getNotFilteredCoverAsserts() {
		return fNotFilteredCoverAsserts;
	}

	public boolean hasGUIFilteredElements() {
		return fHasGUIFilteredElements;
	}

}
