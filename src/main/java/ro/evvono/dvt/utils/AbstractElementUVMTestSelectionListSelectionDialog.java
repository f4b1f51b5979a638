/*
 * Makes the list selection dialog build a UVMTestSelectionFilteredList: the base
 * createFilteredList gets its widget from the overridden newFilteredList factory, so the downcast
 * in the covariant override holds.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The list selection dialog used for picking UVM tests: its list is a
 * {@link UVMTestSelectionFilteredList}.
 */
public abstract class AbstractElementUVMTestSelectionListSelectionDialog extends AbstractElementListSelectionDialog {

	protected AbstractElementUVMTestSelectionListSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
	}

	@Override
	protected UVMTestSelectionFilteredList createFilteredList(Composite parent) {
		return (UVMTestSelectionFilteredList) super.createFilteredList(parent);
	}

	@Override
	FilteredList newFilteredList(Composite parent, int style) {
		// Passes the base renderer and the same two true flags as the base factory, so only the
		// list type changes.
		return new UVMTestSelectionFilteredList(parent, style, getRenderer(), true, true);
	}
}
