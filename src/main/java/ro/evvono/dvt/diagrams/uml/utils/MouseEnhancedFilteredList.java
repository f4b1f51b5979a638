/*
 * Filtered list whose addMouseListener sends listeners to the inner list widget fList, so mouse
 * events on the list rows reach callers. Every constructor option goes straight to the superclass.
 */
package ro.evvono.dvt.diagrams.uml.utils;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

public class MouseEnhancedFilteredList extends FilteredList {

	public MouseEnhancedFilteredList(Composite parent, int style, LabelProvider labelProvider, boolean ignoreCase, boolean allowDuplicates, boolean matchEmptyString, boolean isUML) {
		super(parent, style, labelProvider, ignoreCase, allowDuplicates, matchEmptyString, isUML);
	}
	
	/**
	 * Adds a MouseListener to the underlying list
	 */
	@Override
	public void addMouseListener(MouseListener listener) {
		fList.addMouseListener(listener);
	}
}
