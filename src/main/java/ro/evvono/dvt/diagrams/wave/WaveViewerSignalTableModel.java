/*
 * Builds the lazy tree behind the wave viewer signal table, producing TreePath children on demand
 * for a requested index range. getChildren reads the current signal elements from the editor's
 * WCanvas viewport and dispatches by parent. The top dummy path gets the top-level elements, while
 * groups, struct signals and multi-bit signals get their own child sets. Each helper walks a
 * sorted TreeSet, skips to the start index, stops at the end index, and links each new TreePath
 * and its element to each other. hasChildren, getLastChild and getEndTreePath are built entirely
 * on getChildren with different ranges.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableStructSignal;

public class WaveViewerSignalTableModel implements IModel {

	/**
	 * Source of the canvas whose viewport holds the signals table elements; a null editor makes
	 * every getChildren call return an empty list.
	 */
	private WaveDiagramEditor editor;

	public WaveViewerSignalTableModel(WaveDiagramEditor diagramEditor) {
		this.editor = diagramEditor;
	}

	@Override
	public void clearModelCaches() {
		// no caches at this point
	}

	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {

		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}

		if (treePath == null) {
			return Collections.emptyList();
		}

		if (this.editor == null) {
			return Collections.emptyList();
		}

		Canvas control = this.editor.getCanvas();
		if (control instanceof WCanvas == false) {
			return Collections.emptyList();
		}

		WCanvas canvas = (WCanvas) control;
		// The top-level elements are re-read from the viewport on each call. When there are none,
		// no path has children, not even groups, because this check comes before the dispatch on
		// the parent.
		TreeSet<WSignalsTableElement> signalsTableElements = canvas.getViewport().getSignalsTableElements();
		if (signalsTableElements == null || signalsTableElements.isEmpty()) {
			return Collections.emptyList();
		}

		// getChildren for the dummy root - this will be the top level tree
		// paths
		if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
			return getTopDummyTreePathChildElements(signalsTableElements, treePath, childStartIndex, childEndIndex);
		}

		Object treePathElement = treePath.getElement();
		if (treePathElement instanceof WSignalsTableGroup) {
			return getGroupChildElements((WSignalsTableGroup) treePathElement, treePath, childStartIndex, childEndIndex, monitor);
		} else if (treePathElement instanceof WSignalsTableStructSignal) {
			return getStructChildElements((WSignalsTableStructSignal) treePathElement, treePath, childStartIndex, childEndIndex, monitor);
		} else if (treePathElement instanceof WSignalsTableMultiBitSignal) {
			return getMultiBitSignalChildElements((WSignalsTableMultiBitSignal) treePathElement, treePath, childStartIndex, childEndIndex, monitor);
		}

		// Any other element, such as a single-bit signal or a separator, is a leaf.
		return Collections.emptyList();
	}

	private List<TreePath> getStructChildElements(WSignalsTableStructSignal struct, TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {

		List<TreePath> childSignalsTreePaths = new ArrayList<TreePath>();
		int i = 0;
		TreeSet<WSignalsTableElement> childSignals = struct.getChildElements();
		for (WSignalsTableElement childSignal : childSignals) {
			if (monitor.isCanceled()) {
				return childSignalsTreePaths;
			}

			// Elements before the range are counted but not built, so i stays equal to the
			// element's position in the sorted set.
			if (i < childStartIndex) {
				i++;
				continue;
			}

			if (i >= childEndIndex) {
				break;
			}

			// Struct children take their position i as the index argument, whereas group and
			// top-level children use the element id.
			TreePath childSignalTreePath = TreePath.child(treePath, childSignal.getName(), i, DVTVCDUtils.CHILDREN_COMPARATOR);
			childSignalTreePath.setElement(childSignal);
			// The element keeps a back-reference to its newest path, so building the same range
			// again overwrites the link set by an earlier call.
			childSignal.setTreePath(childSignalTreePath);
			childSignalsTreePaths.add(childSignalTreePath);
			i++;
		}

		return childSignalsTreePaths;
	}

	/**
	 * This helper takes no monitor, so cancellation is checked only once, in getChildren, before
	 * it runs.
	 */
	private List<TreePath> getTopDummyTreePathChildElements(TreeSet<WSignalsTableElement> signalsTableElements, TreePath treePath, int childStartIndex, int childEndIndex) {
		List<TreePath> result = new ArrayList<TreePath>();
		int i = 0;
		for (WSignalsTableElement childWrapper : signalsTableElements) {

			if (i < childStartIndex) {
				i++;
				continue;
			}

			if (i >= childEndIndex) {
				break;
			}

			String text = childWrapper.getName();
			TreePath child = TreePath.child(treePath, text, childWrapper.getId(), DVTVCDUtils.CHILDREN_COMPARATOR);
			child.setElement(childWrapper);
			childWrapper.setTreePath(child);
			// When an equal path is already in the list, a suffix built from the position is
			// appended, for example "@(3)@" at position 3, so the two entries can be told apart.
			// The check only sees paths built within the current range.
			if (result.contains(child)) {
				child.append("@(" + i + ")@"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			result.add(child);
			i++;
		}
		return result;
	}

	private List<TreePath> getGroupChildElements(WSignalsTableGroup group, TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {

		List<TreePath> groupChildElements = new ArrayList<TreePath>();
		TreeSet<WSignalsTableElement> childElements = group.getChildElements();
		if (childElements == null) {
			return groupChildElements;
		}

		int i = 0;
		for (WSignalsTableElement childElement : childElements) {
			if (i < childStartIndex) {
				i++;
				continue;
			}

			if (i >= childEndIndex) {
				break;
			}

			// Cancellation here discards the paths already built and returns an empty list,
			// whereas the struct and multi-bit helpers return the partial list.
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}

			String text = childElement.getName();
			TreePath childTreePath = TreePath.child(treePath, text, childElement.getId(), DVTVCDUtils.CHILDREN_COMPARATOR);
			childTreePath.setElement(childElement);
			childElement.setTreePath(childTreePath);
			if (groupChildElements.contains(childTreePath)) {
				childTreePath.append("@(" + i + ")@"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			groupChildElements.add(childTreePath);
			i++;
		}

		return groupChildElements;
	}

	private List<TreePath> getMultiBitSignalChildElements(WSignalsTableMultiBitSignal multiBitSignal, TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {
		List<TreePath> signalBits = new ArrayList<TreePath>();

		int i = 0;
		TreeSet<WSignalsTableElement> allSignalBits = multiBitSignal.getChildElements();
		for (WSignalsTableElement bit : allSignalBits) {

			if (monitor.isCanceled()) {
				return signalBits;
			}

			if (i < childStartIndex) {
				i++;
				continue;
			}

			if (i >= childEndIndex) {
				break;
			}

			// Bits, like struct members, use their position i as the index argument.
			TreePath bitTreePath = TreePath.child(treePath, bit.getName(), i, DVTVCDUtils.CHILDREN_COMPARATOR);
			bitTreePath.setElement(bit);
			bit.setTreePath(bitTreePath);
			signalBits.add(bitTreePath);
			i++;
		}

		return signalBits;
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		// A range of 0 to 1 builds at most one child, which is enough to tell whether any exist.
		List<TreePath> children = getChildren(path, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		// Integer.MAX_VALUE as the end index builds every child so the last one can be taken; the
		// result is null when there are none.
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, monitor);
		return children != null && !children.isEmpty() ? children.get(children.size() - 1) : null;
	}

	@Override
	public TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return treePath;
		}

		TreePath currentPath = treePath;
		// todo - fix getChildren on all getEndTreePath() calls from this
		// class - to a smaller number than MAX_VALUE for better lazyness

		// get last child of last-childs until no more childs exists
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			// our initial treePath children is null - nothing to do
			return currentPath;
		}

		while (children != null && !children.isEmpty()) {
			if (monitor.isCanceled()) {
				return currentPath;
			}

			// Descends through the last child at each level. For a group whose last member is a
			// struct with three fields, the result is that struct's third field. A cancel returns
			// the deepest path reached so far.
			currentPath = children.get(children.size() - 1);
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}

		return currentPath;
	}
}
