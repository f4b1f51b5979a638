package ro.evvono.dvt.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;

class IDVTDynamicTableLayoutTest {

	/** A lazy tree standing for one view: its own table and tree in the shell. */
	private static LazyTree lazyTree(Shell shell) {
		Table table = new Table(shell, SWT.NONE);
		Tree tree = new Tree(shell, SWT.NONE);
		return new LazyTree(null) {
			@Override
			public Table getTopTable() {
				return table;
			}

			@Override
			public Tree getTree() {
				return tree;
			}
		};
	}

	private static List<String> texts(Item[] columns) {
		List<String> texts = new ArrayList<>();
		for (Item column : columns) {
			texts.add(column.getText());
		}
		return texts;
	}

	@Test
	void twoViewsUsingTheSameColumnIdEachGetTheirOwnColumn() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			LazyTree first = lazyTree(shell);
			LazyTree second = lazyTree(shell);
			new IDVTDynamicTableLayout() {
			}.updateOrInstallTableColumn(first, SWT.LEFT, "first", 0, 100);
			new IDVTDynamicTableLayout() {
			}.updateOrInstallTableColumn(second, SWT.LEFT, "second", 0, 100);
			assertEquals("[first] [first] [second] [second]",
					texts(first.getTopTable().getColumns()) + " " + texts(first.getTree().getColumns()) + " "
							+ texts(second.getTopTable().getColumns()) + " " + texts(second.getTree().getColumns()));
		} finally {
			shell.dispose();
		}
	}
}
