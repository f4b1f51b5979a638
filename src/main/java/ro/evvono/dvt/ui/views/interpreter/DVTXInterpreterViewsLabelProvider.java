package ro.evvono.dvt.ui.views.interpreter;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;

public abstract class DVTXInterpreterViewsLabelProvider extends DVTBaseLabelProvider {

	/**
	 * Maps a column index to the last size reported for that column; a later call for the same
	 * index overwrites it.
	 */
	protected final Map<Integer, Integer> fColumnIndexesSizes = new HashMap<>();

	/** The columnIndex is the given column under which the element is displayed as text */
	public abstract String getLabelInfo(Object element, int columnIndex);

	public void updateColumnSize(Integer columnIndex, int size) {
		fColumnIndexesSizes.put(columnIndex, size);
	}

	/** The columnIndex is the given column under which the element is displayed as text */
	public abstract String getColumnTextWithoutTrimming(Object element, int columnIndex);
}
