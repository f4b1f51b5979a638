package ro.evvono.dvt.ui.views;

import java.util.List;

/**
 * The rows a contributor gives to a members table, and whether the contributor's content filters
 * left some members out.
 */
public class MembersViewInput {

	private final List<IDVTElementWrapper> fElements;
	private final boolean fContentFiltered;

	public MembersViewInput(List<IDVTElementWrapper> elements, boolean contentFiltered) {
		// The list is kept by reference, so later changes by the contributor show through
		// getElements.
		fElements = elements;
		fContentFiltered = contentFiltered;
	}

	/**
	 * @return the member wrappers; may be null when there are none
	 */
	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	/**
	 * @return true if content filters hid some of the members
	 */
	public boolean isContentFiltered() {
		return fContentFiltered;
	}
}
