package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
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
		if (!(fDropDownViewer.getContentProvider() instanceof ScopeBCLazyDropDownContentProvider)) {
			return;
		}
		ScopeBCLazyDropDownContentProvider provider = (ScopeBCLazyDropDownContentProvider) fDropDownViewer.getContentProvider();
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

	/**
	 * Places the shell under the arrow of the item, inside the monitor.
	 */
	@Override
	public void setShellBounds(Shell shell) {
		Rectangle toolbarBounds = fToolBar.getBounds();
		shell.pack();
		Point size = shell.getSize();
		int height = Math.max(Math.min(size.y, getMaxHeight()), DROP_DOWN_DEFAULT_MIN_HEIGHT);
		int width = Math.max(Math.min(size.x, DROP_DOWN_MAX_WIDTH), DROP_DOWN_MIN_WIDTH);

		int x = isLTR() ? toolbarBounds.x : toolbarBounds.x + toolbarBounds.width + width;
		Point pt = fParentComposite.toDisplay(new Point(x, toolbarBounds.y + toolbarBounds.height));
		Rectangle monitor = getClosestMonitor(shell.getDisplay(), pt).getClientArea();
		int overlap = (pt.x + width) - (monitor.x + monitor.width);
		if (overlap > 0) {
			pt.x -= overlap;
		}
		if (pt.x < monitor.x) {
			pt.x = monitor.x;
		}
		fIsResizingProgrammatically = true;
		try {
			shell.setLocation(pt);
			shell.setSize(width, height);
		} finally {
			fIsResizingProgrammatically = false;
		}
	}

	@Override
	protected void clearObjection() {
		ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
	}
}
