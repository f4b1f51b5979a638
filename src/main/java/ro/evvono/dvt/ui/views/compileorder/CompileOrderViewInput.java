package ro.evvono.dvt.ui.views.compileorder;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Object that holds the data for the Compile Order View.
 */
public class CompileOrderViewInput {

	/**
	 * The elements that will be shown in the compile order view.
	 */
	private List<IDVTElementWrapper> fElements;

	/**
	 * The number of elements shown or added to the view.
	 */
	private int fElementCount;

	/**
	 * The number of elements that were taken into account for the filters.
	 */
	private int fNotFilteredElementCount;

	/**
	 * General label for the view
	 */
	private String fTableInfo;

	/**
	 * Indicates if the view has files filtered by a GUI filter.
	 */
	private boolean fHasGUIFilteredElements;

	/**
	 * Indicates if the view has the searched file filtered.
	 */
	private boolean fHasSearchedElementFiltered;

	/**
	 * Only reachable through emptyInput, which starts with an empty label, an empty list and all
	 * counts at zero.
	 */
	private CompileOrderViewInput() {
		fTableInfo = "";
		fElements = new ArrayList<>(1);
	}

	/**
	 * Returns the live list, so callers fill the view by adding to it directly.
	 */
	public List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	public int getElementCount() {
		return fElementCount;
	}

	public int getNotFilteredElementCount() {
		return fNotFilteredElementCount;
	}

	public String getTableInfo() {
		return fTableInfo;
	}

	public boolean hasGUIFilteredElements() {
		return fHasGUIFilteredElements;
	}

	public boolean hasSearchedElementFiltered() {
		return fHasSearchedElementFiltered;
	}

	public void setElementCount(final int elementCount) {
		this.fElementCount = elementCount;
	}

	public void setNotFilteredElementCount(final int totalElementCount) {
		this.fNotFilteredElementCount = totalElementCount;
	}

	public void setHasGUIFilteredElements(final boolean hasGUIFilteredElements) {
		this.fHasGUIFilteredElements = hasGUIFilteredElements;
	}

	public void setHasSearchedElementFiltered(final boolean fHasSearchedElementFiltered) {
		this.fHasSearchedElementFiltered = fHasSearchedElementFiltered;
	}

	public void setTableInfo(final String tableInfo) {
		this.fTableInfo = tableInfo;
	}

	/**
	 * Counts are kept apart from the list size, so callers must increment them as they add or pass
	 * elements.
	 */
	public void incrementElementCount() {
		fElementCount++;
	}

	public void incrementNotFilteredElementCount() {
		fNotFilteredElementCount++;
	}

	public static CompileOrderViewInput emptyInput() {
		return new CompileOrderViewInput();
	}

}
