package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.IFilterableView;

/**
 * BCDropDown TreeViewer
 *
 * Viewer implementation for BreadcrumbItemDropdownViewer (created from @AbstractBreadcrumbItemDropDown) using {@code TreeViewer}.
 *
 * */
public class BCDropDownTreeViewer extends TreeViewer implements IFilterableView {

	/** Parent Breadcrumb DropDown Item. */
	private AbstractBreadcrumbItemDropDown item;

	/** UI Job search text. */
	private String searchText;

	/**
	 * Constructor for BCDropDownTreeViewer.
	 *
	 * @param item
	 *            AbstractBreadcrumbItemDropDown
	 * @param parent
	 *            Composite
	 * @param style
	 *            int
	 */
	public BCDropDownTreeViewer(AbstractBreadcrumbItemDropDown item, Composite parent, int style) {
		super(parent, style);
		this.item = item;
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		Tree tree = getTree();

		// A disposed tree is skipped so reading its selection does not fail.
		if (tree == null || tree.isDisposed()) {
			return;
		}

		TreeItem[] selection = tree.getSelection();
		if (selection.length == 0) {
			return;
		}

		// Only the first selected item is opened when several are selected.
		item.openElement(selection[0].getData());

	}

	@Override
	public void setFocusOnTree(String treeId) {
		Tree tree = getTree();

		if (tree == null || tree.isDisposed()) {
			return;
		}

		tree.setFocus();
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		// The text is remembered because stringMatcherUpdated receives only a filter id, not the
		// text itself.
		this.searchText = text;
		return text;
	}

	@Override
	public void stringMatcherUpdated(String UIJobTextFilterId) {
		// Refreshes the drop-down with the last text stored by prepareText.
		item.updateDropDownViewer(searchText);
	}
}
