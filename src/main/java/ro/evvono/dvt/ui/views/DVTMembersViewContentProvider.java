/*
 * Feeds a structured viewer the items of its input when that input is a List, caching it on
 * inputChanged. Any other input makes getElements return null.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DVTMembersViewContentProvider implements IStructuredContentProvider {
	private List<?> items;
	
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof List<?>) {
			items = (List<?>)newInput;
		} else {
			items = null;
		}

	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (items != null) {
			// The cached list is read, not inputElement, so the result follows the last
			// inputChanged call.
			return items.toArray();
		}
		return null;
	}

}
