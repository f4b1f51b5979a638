package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbItemDropDown;

/**
 * Item of the design hierarchy breadcrumb; its drop down lists the instances under it.
 */
public class DHBreadcrumbItem extends ThickBreadcrumbItem {

	public DHBreadcrumbItem(AbstractBreadcrumbViewer viewer, Composite parent) {
		super(viewer, parent);
		// Created after super(), on fContainer, so this item gets the instance drop down.
		fExpandBlock = new DHBreadcrumbItemDropDown(this, fContainer);
	}
}
