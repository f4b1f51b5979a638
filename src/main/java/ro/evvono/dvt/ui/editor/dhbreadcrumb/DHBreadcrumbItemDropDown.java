/*
 * Shows a breadcrumb item's drop down as a single-selection tree viewer whose input is the item's
 * data, and refilters it as the user types. internalShowMenu builds the viewer inside the menu
 * composite, clears any filter prefix, sets the input, then selects the item, sizes and shows the
 * shell and installs its closer. updateDropDownViewer later passes the typed text to the content
 * provider as its prefix and refreshes the tree. Both steps filter only when the content provider
 * is a BCDropDownContentProvider.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownTreeViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbItemDropdown;

/**
 * Drop down of a design hierarchy breadcrumb item: a tree of the elaborated instances under the
 * item (generate blocks expand), filtered by the text typed in it.
 */
public class DHBreadcrumbItemDropDown extends ThickBreadcrumbItemDropdown {

	public DHBreadcrumbItemDropDown(AbstractBreadcrumbItem parentItem, Composite parentComposite) {
		super(parentItem, parentComposite);
	}

	@Override
	protected void internalShowMenu() {
		Composite menuComposite = createMenuComposite();
		// Without a menu composite nothing is built or shown.
		if (menuComposite == null) {
			return;
		}
		fDropDownViewer = new BCDropDownTreeViewer(this, menuComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		fDropDownViewer.setUseHashlookup(true);
		ColumnViewerToolTipSupport.enableFor(fDropDownViewer, ToolTip.NO_RECREATE);
		Tree tree = ((TreeViewer) fDropDownViewer).getTree();
		// the viewer sets the content and label providers; the input is the item's element
		setDropDownViewerData(tree);
		// The prefix is reset to null before the input is set, so the tree opens unfiltered.
		if (fDropDownViewer.getContentProvider() instanceof BCDropDownContentProvider) {
			((BCDropDownContentProvider) fDropDownViewer.getContentProvider()).setPrefix(null);
		}
		fDropDownViewer.setInput(fParent.getData());
		addListenersAndFilter(tree);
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
		// Typed text is ignored for any other content provider, since filtering works only through
		// its prefix.
		if (!(fDropDownViewer.getContentProvider() instanceof BCDropDownContentProvider)) {
			return;
		}
		((BCDropDownContentProvider) fDropDownViewer.getContentProvider()).setPrefix(filterText);
		Composite tree = getDropDownViewerComposite();
		// A disposed tree, for example after the drop down closed, is not refreshed.
		if (tree == null || tree.isDisposed()) {
			return;
		}
		refreshDropDownViewer(tree);
	}

	@Override
	public Composite getDropDownViewerComposite() {
		if (!(fDropDownViewer instanceof TreeViewer)) {
			return null;
		}
		return ((TreeViewer) fDropDownViewer).getTree();
	}
}
