package ro.evvono.dvt.ui.views.lazy.tree.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class groups a number of utilities used by other package classes
 */
public class LazyTreeUtils extends LazyTreeUtilsCommon {
		
	/**
	 * The maximum number of elements cached for the
	 * "visible filter" objects.
	 */
	public static final int OUTLINE_CACHE_LIMIT = 15000;
	
	/**
	 * Maximum number of elements for outline sorting.
	 */
	public static final int OUTLINE_SORTING_LIMIT = 1000;
	
	/**
	 * The sizes of the tree columns (name, value, file, line)
	 */
	public static final int COLUMN_SIZE_NAME = 65, COLUMN_SIZE_VALUE = 45, COLUMN_SIZE_FILE = 20, COLUMN_SIZE_LINE = 10;
	
	/**
	 * The height of an item in a lazy view tree, as computed by {@link #computeTreeItemHeight()}.
	 */
	public static int treeItemHeight;
	
	/**
	 * Computes the height of an item by laying out a hidden table with 10 items.
	 */
	public static void computeTreeItemHeight() {
		var shell = new Shell();
        shell.setLayout(new FillLayout());
        shell.setVisible(false);
        var table = new Table(shell, SWT.V_SCROLL | SWT.NO_SCROLL);
        try {
            // Ten items let the height be derived from the scroll range, e.g. a maximum of 200
            // gives 20 pixels per item.
            for (int i = 0; i < 10; i++) {
                var it = new TableItem(table, SWT.NONE);
                it.setText("" + i);
            }
            shell.pack(true);
            shell.layout();
            ScrollBar verticalBar = table.getVerticalBar();
            if (verticalBar == null) {
            	treeItemHeight = table.getItemHeight();
            } else {
                var maximum = verticalBar.getMaximum();
                treeItemHeight = maximum / 10;
            }
            // Only disposed on success; after an exception the shell is left undisposed.
            shell.dispose();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            // Falls back to the height the table reports for one item.
            treeItemHeight = table.getItemHeight();
        }
	}
}
