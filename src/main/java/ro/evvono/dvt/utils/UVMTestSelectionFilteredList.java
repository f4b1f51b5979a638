package ro.evvono.dvt.utils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * The filtered list of the UVM test selection dialog; selection events carry the table item,
 * whose data is the test element.
 */
public class UVMTestSelectionFilteredList extends FilteredList {

	public UVMTestSelectionFilteredList(Composite parent, int style, ILabelProvider labelProvider, boolean ignoreCase,
			boolean matchEmptyString) {
		// All arguments go unchanged to FilteredList; this class declares nothing else.
		super(parent, style, labelProvider, ignoreCase, matchEmptyString);
	}
}
