/*
 * Turns SWT clicks and key releases on a lazy tree view into multiple-selection changes. The
 * selection listener reads the clicked item's TreePath and edits the selection set kept by the
 * MultipleSelectionTreeIterator. A plain click replaces the set, Ctrl toggles one path, and Shift
 * selects a range of signal-table elements. It then asks the LazyTree to run
 * SET_MULTIPLE_SELECTION with the iterator's selections. The key listener deletes the selected
 * signals in a signal table view, or selects everything on Ctrl with key code 97. Each handler
 * returns quietly when the view, tree, content or iterator type does not fit.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.diagrams.wave.WaveViewerDesignHierarchyView;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Class that handles the selection events, for multiple selection
 */
public class MultipleSelectionEventHandler {

	DVTLazyView view;

	/**
	 * The view may be null; every handler checks for that and then does nothing.
	 */
	public MultipleSelectionEventHandler(DVTLazyView view) {
		super();
		this.view = view;
	}

	public SelectionListener createSelectionListener() {
		return new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!(e.item instanceof TreeItem)) {
					return;
				}
				Object data = ((TreeItem) e.item).getData();
				if (!(data instanceof TreePath)) {
					return;
				}
				// The view must implement IDVTMultipleSelectionLazyView because range and
				// select-all selection ask it for the paths.
				if (view == null || !(view instanceof IDVTMultipleSelectionLazyView)) {
					return;
				}

				LazyTree lazyTree = view.getLazyTree();
				if (lazyTree == null) {
					return;
				}

				if (lazyTree.getViewContent() == null || lazyTree.getViewContent().isEmpty()) {
					return;
				}

				AbstractTreeIterator treeIterator = lazyTree.getTreeIterator();
				if (!(treeIterator instanceof MultipleSelectionTreeIterator)) {
					return;
				}
				MultipleSelectionTreeIterator multipleSelectionTreeIterator = (MultipleSelectionTreeIterator) treeIterator;

				TreePath currentSelection = (TreePath) data;

				// Shift is tested before Ctrl, so a click with both held is handled as a range
				// selection.
				if ((e.stateMask & SWT.SHIFT) != 0) {
					// shift click
					TreePath lastSelection = multipleSelectionTreeIterator.getLastSelection();
					// A range needs an anchor; in this class only a plain click sets it.
					if (lastSelection == null) {
						return;
					}
					// Both ends must be signal-table elements because the view computes the paths
					// between those two elements.
					if (!(lastSelection.getElement() instanceof WSignalsTableElement)
							|| !(currentSelection.getElement() instanceof WSignalsTableElement)) {
						return;
					}

					WSignalsTableElement currentSelectionElement = (WSignalsTableElement) currentSelection.getElement();

					WSignalsTableElement lastSelectionElement = (WSignalsTableElement) lastSelection.getElement();
					List<TreePath> treePathsInBetween = ((IDVTMultipleSelectionLazyView) view)
							.getSignalsTableTreePathsInBetween(currentSelectionElement, lastSelectionElement);
					// The range replaces the whole set. The anchor is kept, so repeated Shift
					// clicks all measure from the last plain click.
					multipleSelectionTreeIterator.setSelections(treePathsInBetween);

					lazyTree.doAction(LazyTreeAction.SET_MULTIPLE_SELECTION,
							new LazyTreeSetMultipleSelectionActionArguments(multipleSelectionTreeIterator.getSelections(),
									null));
				} else if ((e.stateMask & SWT.CTRL) != 0) {
					// ctrl click
					if (multipleSelectionTreeIterator.containsSelection(currentSelection)) {
						multipleSelectionTreeIterator.removeSelection(currentSelection);
					} else {
						multipleSelectionTreeIterator.addSelection(currentSelection);
					}

					lazyTree.doAction(LazyTreeAction.SET_MULTIPLE_SELECTION,
							new LazyTreeSetMultipleSelectionActionArguments(multipleSelectionTreeIterator.getSelections(),
									null));

				} else {
					// A plain click records the anchor for later Shift clicks and makes this path
					// the only selection.
					multipleSelectionTreeIterator.setLastSelection(currentSelection);
					List<TreePath> newSelection = new ArrayList<TreePath>();
					newSelection.add(currentSelection);
					multipleSelectionTreeIterator.setSelections(newSelection);

					lazyTree.doAction(LazyTreeAction.SET_MULTIPLE_SELECTION,
							new LazyTreeSetMultipleSelectionActionArguments(multipleSelectionTreeIterator.getSelections(),
									null));

				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is handled exactly like a normal selection.
				widgetSelected(e);
			}

		};
	}

	public KeyListener createKeySelectionListener() {
		return new KeyListener() {
			// Remembers a Ctrl release across events, so Ctrl and key 97 released one after the
			// other still select all.
			private boolean ctrlPressed;

			private long ctrlPressedTime;

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.DEL && view instanceof WaveViewerSignalTableView) {

					if (view == null || !(view instanceof IDVTMultipleSelectionLazyView)) {
						return;
					}
					WaveViewerDesignHierarchyView dhView = ((WaveViewerSignalTableView) view).getDHView();
					LazyTree lazyTree = view.getLazyTree();
					if (lazyTree == null) {
						return;
					}
					List<TreePath> selections = lazyTree.getSelections();
					if (selections == null) {
						return;
					}
					WViewport viewport = ((WaveViewerSignalTableView) view).getViewport();

					// Each selected path is removed from the viewport, and the design hierarchy
					// view is told when one exists.
					for (TreePath selection : selections) {
						viewport.removeSignalsTableElement(selection);

						if (dhView != null) {
							dhView.updateOnRemove(selection);
						}
					}
					MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) lazyTree
							.getTreeIterator();
					// Clears both the anchor and the set so no removed path stays selected.
					treeIterator.clearLastSelections();
					treeIterator.clearSelections();

					((WaveViewerSignalTableView) view).update();

					DVTVCDUtils.refreshWaveDiagram(((WaveViewerSignalTableView) view).getCanvas());
				} else if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 97) {
					selectAll();
				} else if ((e.stateMask & SWT.CTRL) != 0 || e.keyCode == SWT.CONTROL) {
					ctrlPressed = true;
					ctrlPressedTime = System.currentTimeMillis();
				} else if (e.keyCode == 97 && ctrlPressed) {

					// Example: Ctrl released at 1000 ms and key 97 at 1300 ms gives 300 < 500, so
					// everything is selected. At 1600 ms the gap is 600, so the flag is only
					// cleared.
					if (System.currentTimeMillis() - ctrlPressedTime < 500) {
						selectAll();
						ctrlPressed = false;
					} else {
						ctrlPressed = false;
					}
				} else if (ctrlPressed) {
					// Another key release clears the flag only after 500 ms, so a stray key inside
					// the window does not cancel it.
					if (System.currentTimeMillis() - ctrlPressedTime >= 500) {
						ctrlPressed = false;
					}
				}
			}

		};
	}

	public void selectAll() {
		if (view == null || !(view instanceof IDVTMultipleSelectionLazyView)) {
			return;
		}

		LazyTree lazyTree = view.getLazyTree();
		if (lazyTree == null) {
			return;
		}

		if (lazyTree.getViewContent() == null || lazyTree.getViewContent().isEmpty()) {
			return;
		}

		AbstractTreeIterator treeIterator = lazyTree.getTreeIterator();
		if (!(treeIterator instanceof MultipleSelectionTreeIterator)) {
			return;
		}
		MultipleSelectionTreeIterator multipleSelectionTreeIterator = (MultipleSelectionTreeIterator) treeIterator;

		List<TreePath> allTreePaths = ((IDVTMultipleSelectionLazyView) view).getAllSignalsTableTreePaths();

		multipleSelectionTreeIterator.setSelections(allTreePaths);
		// Clearing the anchor means a following Shift click does nothing until a plain click sets
		// a new one.
		multipleSelectionTreeIterator.clearLastSelections();
		lazyTree.doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, new LazyTreeSetMultipleSelectionActionArguments(
				multipleSelectionTreeIterator.getSelections(), null));

	}

}
