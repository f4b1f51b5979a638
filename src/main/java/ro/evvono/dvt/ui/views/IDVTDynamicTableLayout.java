package ro.evvono.dvt.ui.views;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.registers.RegistersView;

/**
 * Adds tree's dynamic columns layout functionality
 * 
 *
 */
public interface IDVTDynamicTableLayout {

	/**
	 * Shared across every implementing view, keyed only by column id, so two trees using the same
	 * id share one slot.
	 */
	final static Map<Integer, TreeColumn> treeColumns = new LinkedHashMap<>();
	final static Map<Integer, TableColumn> tableColumns = new LinkedHashMap<>();

	/**
	 * Updates or installs tree table. If the column was previously installed, the
	 * update will only happen if the column widget is intact (not disposed).
	 * 
	 * @param lazyTree LazyTree to which the table columns need to be added
	 * @param style    swt column style as in {@link TreeColumn} and
	 *                 {@link TableColumn}
	 * @param text     name of the column
	 * @param id       unique id of the associated label provider
	 * @param width    width of the column
	 */
	default void updateOrInstallTableColumn(LazyTree lazyTree, int style, String text, int id, int width) {
		Table table = lazyTree.getTopTable();
		Tree tree = lazyTree.getTree();
		if (table == null || tree == null) {
			return;// don't do anything if no table
		}
		// check if previously installed
		TableColumn tableColumn = tableColumns.remove(id);
		if (tableColumn == null) {
			// Creating the table column always creates or updates the tree column with the same id
			// below.
			tableColumn = new TableColumn(table, style);
		}
		if (tableColumn.isDisposed()) {
			// don't do anything; this colimn was probably removed and needs to be reconstructed
			return;
		}
		tableColumn.setText(text);
		tableColumn.setWidth(width);

		// keep the matching tree column in sync so it can be resized from both tree and table
		updateOrInstallTreeColumn(tree, style, text, id, width);

		tableColumns.put(id, tableColumn);

		// Each call adds another resize listener to the same column. The label provider must be a
		// DVTXInterpreterViewsLabelProvider, or the cast fails.
		addResizeListener(id, lazyTree,
				new RegistersView.DVTRegistersViewLabelProviderListener(
						(DVTXInterpreterViewsLabelProvider) lazyTree.getLabelProvider(), tableColumn, id));
	}

	default void addResizeListener(int id, LazyTree lazyTree, Runnable customListener) {
		TableColumn tableColumn = tableColumns.get(id);
		if (tableColumn == null || tableColumn.isDisposed()) {
			return;
		}
		ScrolledComposite scrolledComposite = lazyTree.getScrolledComposite();
		Tree tree = lazyTree.getTree();
		tableColumn.addListener(SWT.Resize, event -> {
			int width = 0;
			// Minimum scroll width is the sum of all stored table columns, e.g. widths 100 and 150
			// give 250.
			for (TableColumn tb : tableColumns.values()) {
				width += tb.getWidth();
			}
			scrolledComposite.setMinWidth(width);
			// On resize the tree column always gets SWT.LEFT style, but style only matters if it
			// has to be created again.
			updateOrInstallTreeColumn(tree, SWT.LEFT, tableColumn.getText(), id, tableColumn.getWidth());

			// in registers view, gray out the tree links after resizing
			if (customListener != null) {
				customListener.run();
			}
		});
	}

	/**
	 * Updates or installs tree column. If the column was previously installed, the
	 * update will only happen if the column widget is intact (not disposed).
	 * 
	 * @param tree   tree where columns should be added
	 * @param style  swt column style as in {@link TreeColumn}
	 * @param text   name of the column
	 * @param id     unique id of the associated label provider
	 * @param width  width of the column
	 */
	default void updateOrInstallTreeColumn(Tree tree, int style, String text, int id, int width) {
		// check if previously installed
		TreeColumn treeColumn = treeColumns.remove(id);
		if (treeColumn == null) {
			treeColumn = new TreeColumn(tree, style);
		}
		// this colimn was probably removed and needs to be reconstructed
		// don't do anything
		if (treeColumn.isDisposed()) {
			return;
		}
		treeColumn.setText(text);
		treeColumn.setWidth(width);
		treeColumns.put(id, treeColumn);

	}

	/**
	 * Disposes a tree column
	 * 
	 * @param id custom id of column as stored in {@link #treeColumns}
	 */
	default void dispose(int id) {
		// Only the tree column is disposed; the table column with this id stays stored.
		TreeColumn color = treeColumns.remove(id);
		if (color != null) {
			color.dispose();
		}
	}
}
