/*
 * A thick breadcrumb item whose expand block is replaced, after base construction, by a scope
 * drop-down inside fContainer.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbItemDropDown;

public class ScopeBreadcrumbItem extends ThickBreadcrumbItem {

	public ScopeBreadcrumbItem(AbstractBreadcrumbViewer bc, Composite parent) {
		super(bc, parent);
		fExpandBlock = new ScopeBreadcrumbItemDropDown(this, fContainer); 
	}

}
