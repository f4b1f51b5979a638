/*
 * Shows a scope breadcrumb item's drop down as a virtual single-selection table, so rows are built
 * only as they come into view. internalShowMenu builds the viewer in the menu composite, lets
 * setDropDownViewerData fill it, adds the filter and table listeners, selects the item, then sizes
 * and shows the shell. updateDropDownViewer hands the typed text to the lazy content provider
 * together with the item's drop down elements. The provider does the filtering itself, and this
 * class issues no refresh.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownTableViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbItemDropdown;

/**
 * Drop down of a scope breadcrumb item: a lazy table of the scopes under the item, filtered by the
 * text typed in it.
 */
public class ScopeBreadcrumbItemDropDown extends ThickBreadcrumbItemDropdown {

	public ScopeBreadcrumbItemDropDown(AbstractBreadcrumbItem parentItem, Composite parentComposite) {
		super(parentItem, parentComposite);
	}

	@Override
	protected void internalShowMenu() {
		Composite menuComposite = createMenuComposite();
		if (menuComposite == null) {
			return;
		}
		// SWT.VIRTUAL makes the table ask its lazy provider for rows on demand instead of creating
		// them all up front.
		fDropDownViewer = new BCDropDownTableViewer(this, menuComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);
		ColumnViewerToolTipSupport.enableFor(fDropDownViewer, ToolTip.NO_RECREATE);
		Table table = (Table) fDropDownViewer.getControl();
		// the viewer sets the content, the input and the labels of the table
		setDropDownViewerData(table);
		addListenersAndFilter(table);
		addTableListeners(table);
		fParent.getViewer().selectItem(fParent, true);
		setShellBounds(fShell);
		fShell.setVisible(true);
		installCloser(fShell);
	}

	@Override
	public void updateDropDownViewer(String filterText) {
		if (fDropDownViewer == null || fParent == null) {
			return;
		}
		// Any other content provider gets no filtering.
		if (!(fDropDownViewer.getContentProvider() instanceof ScopeBCLazyDropDownContentProvider)) {
			return;
		}
		ScopeBCLazyDropDownContentProvider provider = (ScopeBCLazyDropDownContentProvider) fDropDownViewer.getContentProvider();
		// A null filter becomes the empty string, which the provider receives both as its prefix
		// and as its filter text.
		String text = filterText == null ? "" : filterText; //$NON-NLS-1$
		provider.setPrefix(text);
		provider.filterInput(text, fParent.getDropDownElements());
	}

	@Override
	public Composite getDropDownViewerComposite() {
		if (!(fDropDownViewer instanceof TableViewer)) {
			return null;
		}
		return ((TableViewer) fDropDownViewer).getTable();
	}
}
