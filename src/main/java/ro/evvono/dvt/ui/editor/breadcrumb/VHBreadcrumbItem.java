/*
 * Breadcrumb item whose expand block is a VHBreadcrumbItemDropDown, built in the item's container
 * after the superclass constructor has run.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbItemDropDown;

public class VHBreadcrumbItem extends ThickBreadcrumbItem {

	public VHBreadcrumbItem(AbstractBreadcrumbViewer viewer, Composite parent) {
		super(viewer, parent);

		fExpandBlock = new VHBreadcrumbItemDropDown(this, fContainer);
	}
}
