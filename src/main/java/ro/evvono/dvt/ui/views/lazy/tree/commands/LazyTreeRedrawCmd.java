/*
 * Rebuilds an SWT Tree from the window of paths held by an AbstractTreeIterator. redraw schedules
 * the work on the UI thread after a 100 ms timer. redrawTree then records each existing item's
 * image, clears the tree, and recreates items for the parent paths of the first window path and
 * for the window itself. It then applies expansion, bold font, color and selection. The parent
 * rows are shifted above the visible area by a negative indent. The finally block sets the scroll
 * width, re-enables painting and clears the objection.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.DotAnimator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;

public class LazyTreeRedrawCmd extends LazyTreeCmd {

	/**
	 * Objection taken from LazyTreeRedrawCmdArgs; the short redraw overload passes it on.
	 */
	private Objection objection;
	/**
	 * Path-to-item map of the latest redraw. It is insertion ordered, so later loops visit parents
	 * before children. It is cleared on each rebuild, and createItems uses it to find a child's
	 * parent item.
	 */
	private Map<TreePath, TreeItem> treeMap = new LinkedHashMap<>();

	public LazyTreeRedrawCmd(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		super(label, args);
	}

	public LazyTreeRedrawCmd(LazyTreeCmdArgs args) {
		super(args);
	}

	@Override
	protected void initArguments(LazyTreeCmdArgs args) {
		if (!(args instanceof LazyTreeRedrawCmdArgs)) {
			return;
		}
		objection = ((LazyTreeRedrawCmdArgs) args).getObjection();
	}

	public void redraw(final AbstractTreeIterator treeIterator, Tree tree, Composite treeComposite, ScrolledComposite scrolledComposite, ILabelProvider labelProvider, IProgressMonitor monitor) {
		redraw(treeIterator, tree, treeComposite, scrolledComposite, labelProvider, monitor, objection);
	}

	public void redraw(final AbstractTreeIterator treeIterator, final Tree tree, final Composite treeComposite, final ScrolledComposite scrolledComposite, final ILabelProvider labelProvider,
			final IProgressMonitor monitor, final Objection objection) {
		// asyncExec moves the work to the UI thread, where timerExec delays it by 100 ms. The call
		// returns at once, so the tree is not yet rebuilt when redraw returns.
		Display display = Display.getDefault();
		display.asyncExec(() -> display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				redrawTree(treeIterator, tree, treeComposite, scrolledComposite, labelProvider, monitor, objection);
			}
		}));
	}

	private void redrawTree(final AbstractTreeIterator treeIterator, Tree tree, Composite treeComposite, ScrolledComposite scrolledComposite, ILabelProvider labelProvider,
			IProgressMonitor monitor, Objection objection) {
		// This return comes before the try, so painting is not touched and the objection is not
		// cleared.
		if (tree == null || tree.isDisposed() || treeIterator == null) {
			return;
		}
		try {
			// Painting stays off while items are removed and recreated; the finally block turns it
			// back on after early returns and exceptions too.
			tree.setRedraw(false);
			// remember the current image of every item before the tree is rebuilt
			Map<TreePath, Image> treeMapCopy = new LinkedHashMap<>();
			// Breadth-first walk over the existing items. Items whose data is not a TreePath are
			// skipped together with their whole subtree.
			Queue<TreeItem> allItems = new LinkedBlockingDeque<>();
			TreeItem[] items = tree.getItems();
			if (items != null) {
				allItems.addAll(Arrays.asList(items));
				while (!allItems.isEmpty()) {
					// Cancelling here leaves the old items in place; the finally block still
					// re-enables painting but does not clear the objection.
					if (monitor.isCanceled()) {
						return;
					}
					TreeItem item = allItems.poll();
					Object data = item.getData();
					if (!(data instanceof TreePath)) {
						continue;
					}
					treeMapCopy.put((TreePath) data, item.getImage());
					TreeItem[] childrenItems = item.getItems();
					if (items != null && items.length != 0) {
						allItems.addAll(Arrays.asList(childrenItems));
					}
				}
			}
			// The old items are removed only after their images were captured in treeMapCopy.
			tree.removeAll();
			treeMap.clear();
			Deque<TreePath> window = treeIterator.getWindow();
			// An empty window leaves the tree empty; the finally block still runs and clears the
			// objection.
			if (window.isEmpty()) {
				return;
			}
			TreePath first = treeIterator.getFirstInWindow();
			if (first == null) {
				return;
			}
			// The list is reversed because createItems skips any path whose parent item is not
			// already in treeMap, so each parent must be created before its child.
			List<TreePath> invisibleParents = TreePath.parentsList(first, true);
			if (invisibleParents != null) {
				Collections.reverse(invisibleParents);
				createItems(treeIterator, treeMap, treeMapCopy, invisibleParents, tree, labelProvider, true, monitor);
			}
			// Window paths whose parent got no item are skipped without notice.
			createItems(treeIterator, treeMap, treeMapCopy, window, tree, labelProvider, false, monitor);
			for (TreeItem item : treeMap.values()) {
				if (monitor.isCanceled()) {
					return;
				}
				// A childless item for a collapsed path that has children gets one placeholder
				// child, so SWT shows an expand arrow. Every other item is expanded.
				if (item.getItemCount() == 0 && treeIterator.isCollapsedAndHasChildren((TreePath) item.getData(), monitor)) {
					item.setItemCount(1);
					item.setExpanded(false);
				} else {
					item.setExpanded(true);
				}
				if (treeIterator.isBolded((TreePath) item.getData())) {
					setBoldFont(item);
				}
				Object data = item.getData();
				if (data instanceof TreePath && ((TreePath) data).getElement() instanceof IDVTElementWrapper) {
					Object element = ((TreePath) data).getElement();
					if (((IDVTElementWrapper) element).shouldHaveCustomColor()) {
						setForeground(item, ((IDVTElementWrapper) element).getCustomColor());
					}
				}
			}
			// shift the tree up so that the invisible parent items are hidden
			GridData layoutData = new GridData();
			int itemHeight = LazyTreeUtils.treeItemHeight;
			// A zero shared item height falls back to the tree's own item height.
			if (itemHeight == 0) {
				itemHeight = tree.getItemHeight();
			}
			// For example, 3 invisible parents at 20 px each give an indent of -60, which pushes
			// those three rows out of view.
			layoutData.verticalIndent = invisibleParents != null ? (-invisibleParents.size() * itemHeight) : 0;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			tree.setLayoutData(layoutData);
			// Only selected paths that received an item in this redraw are applied. The view is
			// notified only when at least one item was selected.
			if (treeIterator instanceof MultipleSelectionTreeIterator) {
				List<TreePath> selections = ((MultipleSelectionTreeIterator) treeIterator).getSelections();
				if (selections != null) {
					List<TreeItem> treeItemSelections = new ArrayList<TreeItem>();
					for(TreePath selection : selections) {
						if (selection != null) {
							TreeItem selectedItem = treeMap.get(selection);
							if (selectedItem != null) {
								treeItemSelections.add(selectedItem);
							}
						}
					}
					if (!treeItemSelections.isEmpty()) {
						tree.setSelection(treeItemSelections.toArray(new TreeItem[0]));
						if (treeIterator.getLazyView() != null){
							treeIterator.getLazyView().selectionChanged();
						}
					}
				}
			} else {
				TreePath selection = treeIterator.getSelection();
				if (selection != null) {
					TreeItem selectedItem = treeMap.get(selection);
					if (selectedItem != null) {
						tree.setSelection(selectedItem);
						if (treeIterator != null && treeIterator.getLazyView() != null) {
							treeIterator.getLazyView().selectionChanged();
						}
					}
				}
			}
			treeMapCopy.clear();
			treeMapCopy = null;
			if (monitor.isCanceled()) {
				return;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// size the scrolled area to the tree's preferred width
			if (!TestHelper.isTestMode()) {
				// In normal mode, the scrolled composite's minimum width follows the tree's
				// preferred width, so wide labels can be scrolled horizontally.
				Point computeSize = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinWidth(computeSize.x);
			}
			tree.setRedraw(true);
			treeComposite.layout();
			// The objection is cleared whenever the work was not cancelled, even after a logged
			// exception.
			if (!monitor.isCanceled() && objection != null) {
				ObjectionManager.getInstance().clear(objection);
			}
		}
	}

	/**
	 * color is an SWT system color constant resolved through the item's display.
	 */
	private void setForeground(TreeItem item, int color) {
		Display d = item.getDisplay();
		if (d != null) {
			item.setForeground(d.getSystemColor(color));
		}
	}

	/**
	 * Swaps in a bold font built from the first FontData of the current font through FontFactory.
	 * A disposed item, a missing display or font, or empty font data leaves the item unchanged.
	 */
	private void setBoldFont(TreeItem item) {
		if (item.isDisposed()) {
			return;
		}
		Display d = item.getDisplay();
		Font f = item.getFont();
		if (d == null || f == null) {
			return;
		}
		FontData[] fd = f.getFontData();
		if (fd == null || fd.length == 0) {
			return;
		}
		item.setFont(FontFactory.getInstance().getSWTFont(new FontData(fd[0].getName(), fd[0].getHeight(), SWT.BOLD)));
	}

	/**
	 * Creates items in the collection's order: root paths go at the top level, and other paths go
	 * under their parent's item from treeMap. Each new item is recorded in treeMap with its path
	 * as data, and iteration runs over a copy of the collection.
	 */
	private void createItems(AbstractTreeIterator treeIterator, Map<TreePath, TreeItem> treeMap, Map<TreePath, Image> treeMapCopy, Collection<TreePath> treePaths, Tree tree, ILabelProvider labelProvider,
			boolean invisible, IProgressMonitor monitor) {
		List<TreePath> treePathsCopy = new ArrayList<TreePath>(treePaths);
		for (TreePath treePath : treePathsCopy) {
			// Null entries and the top dummy path get no item.
			if (treePath == null || treePath == TreePath.TOP_DUMMY_TREE_PATH) {
				continue;
			}
			if (monitor.isCanceled()) {
				return;
			}
			TreeItem item;
			if (TreePath.isRoot(treePath)) {
				item = new TreeItem(tree, SWT.NONE);
				// Items whose last segment is "..." are registered with DotAnimator, at both the
				// root and nested levels.
				if ("...".equals(treePath.getLastSegment())) {
					DotAnimator.INSTANCE.addItem(item);
				}
			} else {
				TreePath parent = treePath.parent();
				TreeItem parentItem = treeMap.get(parent);
				if (parentItem == null) {
					continue;
				}
				item = new TreeItem(parentItem, SWT.NONE);
				if ("...".equals(treePath.getLastSegment())) {
					DotAnimator.INSTANCE.addItem(item);
				}
			}
			treeMap.put(treePath, item);
			item.setData(treePath);
			Object element = treePath.getElement();
			int numberOfColumns = tree.getColumnCount();
			// The table provider is used only with more than one column. Each column's image and
			// text are queried, and invisible items show just the first column's text with a "---
			// " prefix.
			if (numberOfColumns > 1 && labelProvider instanceof ITableLabelProvider) {
				ITableLabelProvider tableLabelProvider = ((ITableLabelProvider) labelProvider);
				Image[] images = new Image[numberOfColumns];
				String[] texts = new String[numberOfColumns];
				for (int i = 0; i < numberOfColumns; i++) {
					images[i] = tableLabelProvider.getColumnImage(element, i);
					texts[i] = tableLabelProvider.getColumnText(element, i);
				}
				item.setImage(images);
				if (invisible) {
					item.setText("--- " + (texts[0] != null ? texts[0] : ""));
				} else {
					item.setText(texts);
				}
			} else {
				String labelProviderText = labelProvider.getText(treePath);
				if (element instanceof IDVTElementWrapper) {
					// A String TO_STRING attribute on the wrapped element replaces the provider's
					// text.
					if (((IDVTElementWrapper) element).getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING) instanceof String) {
						labelProviderText = (String) ((IDVTElementWrapper) element).getAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING);
					}
				}
				item.setText((invisible ? "--- " : "") + labelProviderText);
				Image image = labelProvider.getImage(treePath);
				// The old image is found only when an equal path had an item before the rebuild.
				Image oldItemImage = treeMapCopy.get(treePath);
				// reuse the previous image when the view supports decorations
				if (oldItemImage != null && treeIterator.getLazyView() != null && treeIterator.getLazyView().supportsDecorations()) {
					item.setImage(oldItemImage);
				} else {
					item.setImage(image);
				}
				
				if (labelProvider instanceof IDHLabelProvider) {
					item.setBackground(((IDHLabelProvider) labelProvider).getWrapperBackground(treePath));
					item.setForeground(((IDHLabelProvider) labelProvider).getWrapperForeground(treePath));
				}
			}
		}
	}
}
