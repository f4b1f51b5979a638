/*
 * Lets the breadcrumb input navigate FSBCResourceWrapper elements by asking each wrapper for its
 * cached child flag and its parent link. Any other object has no children and no parent.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.BCInputContentProvider;

public class FSBCInputContentProvider extends BCInputContentProvider {

	@Override
	public boolean hasChildren(Object element) {
		if (!(element instanceof FSBCResourceWrapper)) {
			return false;
		}
		return ((FSBCResourceWrapper) element).hasChildren();
	}
	
	@Override
	public Object getParent(Object element) {
		if (!(element instanceof FSBCResourceWrapper)) {
			return null;
		}
		return ((FSBCResourceWrapper) element).getParent();
	}
	
}
