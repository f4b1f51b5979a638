package ro.evvono.dvt.ui.views.lazy.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Shared helpers for the lazy tree views: zero-margin grid layouts, the list of lazy view ids, and
 * previous/next navigation over a flattened tree.
 */
public class DVTLazyViewUtils {
	/**
	 * Static instances are shared by every caller, so changing a field here changes the layout of
	 * every view that uses it.
	 */
	public final static GridLayout LAYOUT;
	public final static GridLayout TWO_PART_LAYOUT;

	public final static List<String> ALL_LAZY_VIEWS;

	static {
		LAYOUT = new GridLayout(1, true);
		LAYOUT.marginWidth = 0;
		LAYOUT.marginHeight = 0;
		LAYOUT.verticalSpacing = 0;

		TWO_PART_LAYOUT = new GridLayout(2, false);
		TWO_PART_LAYOUT.marginWidth = 0;
		TWO_PART_LAYOUT.marginHeight = 0;
		TWO_PART_LAYOUT.verticalSpacing = 0;

		// Arrays.asList gives a fixed-size list; add or remove ids here rather than at runtime.
		ALL_LAZY_VIEWS = Arrays.asList(new String[] { //
				"ro.evvono.dvt.ui.views.TypesView", "ro.evvono.dvt.ui.views.CompileOrderView", "ro.evvono.dvt.ui.views.LazyDesignHierarchyView", "ro.evvono.dvt.ui.views.VerificationHierarchyView", "ro.evvono.dvt.ui.views.MacrosView", "ro.evvono.dvt.ui.views.PowerDomainView" });
	}

	/**
	 * If any selection exists, it uses it as a path for navigating in the tree
	 * to retrieve the previous item in the tree. <br>
	 * The tree must hold elements of type {@link TreePath}, otherwise it will
	 * return {@code null}.
	 * 
	 * @param tree
	 *            The current tree on which the navigation is done.
	 * @return The <tt>TreePath</tt> if the selection is valid, or
	 *         <tt>null</tt> otherwise.
	 */
	public static TreePath getPrevSelectionFromTree(Tree tree) {
		TreeItem[] treeSelection = tree.getSelection();
		if (treeSelection.length == 0) {
			return null;
		}

		TreeItem[] items = tree.getItems();
		if (items == null || items.length == 0) {
			return null;
		}

		// Only the first selected item drives navigation when several are selected.
		TreeItem selection = treeSelection[0];
		// The order is depth-first preorder, so the item just before a node can be its parent or a
		// deeper descendant of an earlier sibling.
		List<TreeItem> allTreeItems = getAllTreeItems(tree);

		if (allTreeItems == null || allTreeItems.isEmpty() || !allTreeItems.contains(selection)) {
			return null;
		}

		int indexOfSelection = allTreeItems.indexOf(selection);
		// The first item in the flattened order has no predecessor.
		if (indexOfSelection < 0 || (indexOfSelection - 1) < 0) {
			return null;
		}

		// Walks backwards past items whose data is not a TreePath and returns the first one that
		// is; for example, with the selection at index 4 and indices 3 and 2 holding other data,
		// index 1 is returned.
		int i = 1;
		while ((indexOfSelection - i) >= 0) {
			TreeItem treeItem = allTreeItems.get(indexOfSelection - i);
			if (treeItem == null || !(treeItem.getData() instanceof TreePath)) {
				i++;
				continue;
			}

			return (TreePath) treeItem.getData();
		}

		return null;
	}

	/**
	 * Returns the next TreePath after the item which is currently selected, or
	 * {@code null} if there is no selection or an invalid one.
	 * 
	 * @param tree
	 *            The tree from which to search.
	 * @return the next TreePath, or {@code null} if the selection is invalid.
	 */
	public static TreePath getNextSelectionFromTree(Tree tree) {
		TreeItem[] treeSelection = tree.getSelection();
		if (treeSelection.length == 0) {
			return null;
		}
		TreeItem selection = treeSelection[0];

		TreeItem[] items = tree.getItems();
		if (items == null || items.length == 0) {
			return null;
		}

		List<TreeItem> allTreeItems = getAllTreeItems(tree);
		if (allTreeItems == null || allTreeItems.isEmpty() || !allTreeItems.contains(selection)) {
			return null;
		}

		int indexOfSelection = allTreeItems.indexOf(selection);
		// The last item in the flattened order has no successor.
		if (indexOfSelection < 0 || (indexOfSelection + 1) >= allTreeItems.size()) {
			return null;
		}

		// Same scan as the previous-item search, but moving forward through the flattened list.
		int i = 1;
		while ((i + indexOfSelection) < allTreeItems.size()) {
			TreeItem treeItem = allTreeItems.get(indexOfSelection + i);
			if (treeItem == null || !(treeItem.getData() instanceof TreePath)) {
				i++;
				continue;
			}

			return (TreePath) treeItem.getData();
		}

		return null;
	}

	/**
	 * Returns a flattened list of the top-level items with a non-empty text
	 * and all their descendants.
	 * 
	 * @param tree
	 *            The initial tree.
	 * @return the flattened list of items, or {@code null} if the tree has no
	 *         items.
	 */
	private static List<TreeItem> getAllTreeItems(Tree tree) {
		// Returns null rather than an empty list when the tree has no items; callers check for
		// both.
		List<TreeItem> result = new ArrayList<>();
		TreeItem[] items = tree.getItems();
		if (items == null || items.length == 0) {
			return null;
		}

		for (TreeItem treeItem : items) {
			// Top-level items with null or empty text are skipped together with their whole
			// subtree, so navigation never lands inside them.
			if ((treeItem.getText() == null) || treeItem.getText().isEmpty()) {
				continue;
			}

			result.add(treeItem);
			TreeItem[] childrenItems = treeItem.getItems();
			if (items != null && items.length != 0) {
				getAllItemsInternal(childrenItems, result);
			}
		}

		return result;
	}

	/**
	 * Internal method for getting the whole list of children items.
	 * 
	 * @param items
	 *            the children of one specific node.
	 * @param result
	 *            the list to which the children are added.
	 */
	private static void getAllItemsInternal(TreeItem[] items, List<TreeItem> result) {
		if (items == null || items.length == 0) {
			return;
		}

		// Below the top level every item is kept, whatever its text.
		for (TreeItem treeItem : items) {
			result.add(treeItem);
			TreeItem[] childrenItems = treeItem.getItems();
			if (items != null && items.length != 0) {
				getAllItemsInternal(childrenItems, result);
			}
		}
	}
}
