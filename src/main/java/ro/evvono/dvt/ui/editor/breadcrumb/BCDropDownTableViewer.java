/*
 * Table-based drop-down viewer for a breadcrumb item that also serves as a filterable view,
 * handing row opening and filter-text changes back to its owning drop-down item. Filtering needs
 * prepareText to run before stringMatcherUpdated, because the latter passes on the text the former
 * stored.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.ui.views.IFilterableView;

public class BCDropDownTableViewer extends TableViewer implements IFilterableView {

	/** Parent Breadcrumb DropDown Item. */
	private AbstractBreadcrumbItemDropDown item;

	/** UI Job search text. */
	private String searchText;

	/**
	 * Constructor for BCDropDownTableViewer.
	 *
	 * @param item
	 *            AbstractBreadcrumbItemDropDown
	 * @param parent
	 *            Composite
	 * @param style
	 *            int
	 */
	public BCDropDownTableViewer(AbstractBreadcrumbItemDropDown item, Composite parent, int style) {
		super(parent, style);
		this.item = item;
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		Table table = getTable();

		if (table == null) {
			return;
		}

		// When several rows are selected, only the first one is opened.
		TableItem[] selection = table.getSelection();
		if (selection.length == 0) {
			return;
		}

		item.openElement(selection[0].getData());
	}

	@Override
	public void setFocusOnTree(String tableId) {
		Table table = getTable();

		// Skipping a disposed table avoids an SWT error when focus is requested after the
		// drop-down has closed.
		if (table == null || table.isDisposed()) {
			return;
		}

		table.setFocus();
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		// The text is kept so that stringMatcherUpdated can pass it to the item.
		this.searchText = text;
		return text;
	}

	@Override
	public void stringMatcherUpdated(String UIJobTextFilterId) {
		item.updateDropDownViewer(searchText);
	}
}
