package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class WaveViewerSignalsPanelModel implements IModel {

	/**
	 * An index of -1 marks a placeholder child that is not a real position.
	 */
	protected static final int DUMMY_CHILD_INDEX = -1;
	protected WaveDiagramEditor editor;

	protected WaveViewerSignalsPanelModel(WaveDiagramEditor diagramEditor) {
		this.editor = diagramEditor;
	}

	@Override
	public void clearModelCaches() {
		// do nothing
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(path, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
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

			currentPath = children.get(children.size() - 1);
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}

		return currentPath;
	}

	/**
	 * Rewrites the last index of each path in place to its position in sorted order, so for
	 * example the third path in the set gets last index 2. This changes the stored TreePath
	 * objects themselves, not copies.
	 */
	protected List<TreePath> getIndexedChildrenList(TreeSet<TreePath> children) {
		List<TreePath> indexedChildrenList = new ArrayList<TreePath>();
		Iterator<TreePath> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			TreePath child = childrenIterator.next();
			int[] indices = child.getIndices();
			// Indices are assigned only after the TreeSet has sorted the paths, so they follow
			// display order.
			indices[indices.length - 1] = indexedChildrenList.size();	// indexing
			indexedChildrenList.add(child);
		}

		return indexedChildrenList;
	}

	/**
	 * After this, editor is null, so subclasses that use it must check for null.
	 */
	public void deepClean() {
		// let's not hinder the GC's work
		editor = null;
	}
}
