/*
 * Walks every item of an SWT tree and, for items whose data matches one of the given elements,
 * replaces the icon with one decorated by the DVT label provider. The walk is breadth-first
 * through a queue seeded with the top-level items, with redraw switched off until the finally
 * block. That block also clears the objection passed in and, if any icon changed, the
 * decorate-elements objection.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyTreeDecorateCmd extends LazyTreeCmd {

	private Objection objection;
	/**
	 * Set when an icon is replaced and reset in the finally block, so each run starts clear.
	 */
	private boolean decorated;
	
	public LazyTreeDecorateCmd(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		super(label, args);
	}

	public LazyTreeDecorateCmd(LazyTreeCmdArgs args) {
		super(args);
	}

	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		if(!(args instanceof LazyTreeDecorateCmdArgs)) {
			return;
		}
		objection = ((LazyTreeDecorateCmdArgs)args).getObjection();
	}

	/**
	 * The last parameter is ignored; the objection from the constructor arguments is used instead.
	 */
	public void decorate(Object[] elements, AbstractTreeIterator treeIterator, Tree tree, ILabelProvider labelProvider, IProgressMonitor monitor,
			Object object) {
		decorate(elements, treeIterator, tree, labelProvider, monitor, objection);
	}
	
	public void decorate(Object[] elements, AbstractTreeIterator treeIterator, Tree tree, ILabelProvider labelProvider, IProgressMonitor monitor,
			Objection objection) {
		decorateTree(elements, treeIterator, tree, labelProvider, monitor, objection);
	}

	public void decorateTree(Object[] elements, AbstractTreeIterator treeIterator, Tree tree, ILabelProvider labelProvider, IProgressMonitor monitor,
			Objection objection) {
		if (tree == null || tree.isDisposed() || treeIterator == null) {
			return;
		}
		if (elements == null || elements.length == 0) {
			return;
		}
		// Matching relies on equals and hashCode of the given elements.
		HashSet<Object> elementsSet = new HashSet<>(Arrays.asList(elements));
		try {
			tree.setRedraw(false);

			Queue<TreeItem> allItems = new LinkedBlockingDeque<>();

			TreeItem[] items = tree.getItems();
			if (items == null || items.length == 0) {
				// Early returns inside the try still run the finally block, so objections are
				// cleared.
				return;
			}
			allItems.addAll(Arrays.asList(items));

			while (!allItems.isEmpty()) {
				if (monitor.isCanceled()) {
					return;
				}
				TreeItem current = allItems.poll();
				// Other label providers get no decoration, but their items are still traversed.
				if (labelProvider instanceof DVTBaseLabelProvider) {
					Object data = current.getData();
					if (!(data instanceof TreePath)) {
						continue;
					}
					// Matches the TreePath itself, or the wrapped element when the path holds an
					// IDVTElementWrapper.
					Object originalElement = data;
					if (((TreePath) data).getElement() instanceof IDVTElementWrapper) {
						originalElement = ((TreePath) data).getElement();
					}
					
					// get from the set the original element 
					// not the label from label provider
					if (elementsSet.contains(originalElement) || elementsSet.contains(data)) {
						// The provider's plain image is passed through its decorator together with
						// the matched element.
						Image img = ((DVTBaseLabelProvider) labelProvider).fDecorator.decorateImage(labelProvider.getImage(data), originalElement);
						current.setImage(img);
						decorated = true;
					}
				}

				TreeItem[] childrenItems = current.getItems();
				if (items == null || items.length == 0) {
					continue;
				}
				allItems.addAll(Arrays.asList(childrenItems));
			}
		} catch (Exception e) {
			// Failures are logged, not rethrown.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			tree.setRedraw(true);
			if (objection != null) {
				ObjectionManager.getInstance().clear(objection);
			}
			if (decorated) {
				ObjectionManager.getInstance().clear(Objection.LAZY_TREE_DECORATE_ELEMENTS);
				decorated = false;
			}
		}
	}
}
