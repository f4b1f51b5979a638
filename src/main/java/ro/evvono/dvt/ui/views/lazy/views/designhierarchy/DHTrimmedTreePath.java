package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.ITrimmedTreePath;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeStatistics;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * Trimmed {@link TreePath} implementation for design hierarchy and implements the {@link ITrimmedTreePath} interface.
 * <br><br>
 * 
 * @see ITrimmedTreePath, DHTrimmedTreePath, TreePath
 * 
 */
public class DHTrimmedTreePath extends TreePath implements ITrimmedTreePath {

	/**
	 * {@link TreePath} to which this one should be relative.
	 * */
	private TreePath relativeToTreePath;

	/**
	 * Constructor.
	 */
	private DHTrimmedTreePath(TreePath parent, String[] segments, int[] indices, TreePath relativeToTreePath) {
		// Indices are set through the setter while segments and parent are assigned directly.
		this.segments = segments;
		setIndices(indices);
		this.parent = parent;
		this.relativeToTreePath = relativeToTreePath;
		// Each construction is counted for the design hierarchy view statistics.
		LazyTreeStatistics.INSTANCE.registerTreePath("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
	}

	/**
	 * Factory method.
	 * 
	 * @param parent
	 *            first parent
	 * @param segments
	 *            segments
	 * @param indices
	 *            indices coresponding to segments
	 * @param relativeToTreePath
	 *            path to be relative to
	 * @param comparator
	 *            comparator
	 * @return a trimmed tree path constructed out of the given parent + segment/index
	 */
	public static DHTrimmedTreePath of(TreePath parent, String[] segments, int[] indices, TreePath relativeToTreePath,
			Comparator<TreePath> comparator) {
		// The comparator is ignored.
		return new DHTrimmedTreePath(parent, segments, indices, relativeToTreePath);
	}

	/**
	 * Factory method. Create an instance from a parent, a segment and an index. This is to be used instead of
	 * TreePath.child(...).
	 * 
	 * @param parent
	 *            the parent
	 * @param name
	 *            the name
	 * @param index
	 *            the order of the name relative to his parent
	 * @param relativeToTreePath
	 *            path which this tree path should be relative to
	 * @return a path containing the parent + segment and index
	 */
	public static DHTrimmedTreePath child(TreePath parent, String name, int index, TreePath relativeToTreePath) {
		if (parent == null) {
			// With no real parent, or the dummy top path, the path holds only this one segment and
			// index.
			return of(parent, new String[] { name }, new int[] { index }, relativeToTreePath, null);
		}
	
		if (parent == TreePath.TOP_DUMMY_TREE_PATH) {
			return of(parent, new String[] { name }, new int[] { index }, relativeToTreePath, null);
		}
	
		// Parent segments and indices are copied, not shared, so the new path can't change the
		// parent's arrays; e.g. parent [a,b] with name c gives [a,b,c].
		String[] newSegments = new String[parent.getSegments().length + 1];
		System.arraycopy(parent.getSegments(), 0, newSegments, 0, parent.getSegments().length);
		newSegments[newSegments.length - 1] = name;
	
		int[] newIndices = new int[parent.getIndices().length + 1];
		System.arraycopy(parent.getIndices(), 0, newIndices, 0, parent.getIndices().length);
		newIndices[newIndices.length - 1] = index;
	
		return of(parent, newSegments, newIndices, relativeToTreePath, null);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.TreePath#getRelativeToPath()
	 */
	@Override
	public TreePath getRelativeToPath() {
		return relativeToTreePath;
	}

	@Override
	public List<TreePath> getParentsRelativeTo() {
		List<TreePath> parentsToRoot = new ArrayList<TreePath>();
	
		if (getRelativeToPath() == null) {
			// Without a relative path every parent is returned.
			return TreePath.parentsList(this, false);
		}
	
		ElementPath relativeToElementPath = TreePathUtils.getElementPathFromTreePath(getRelativeToPath());
	
		// From back to root
		TreePath currentTreePath = this;
		// Walks from the nearest parent up to the root, so the list is ordered nearest first.
		while ((currentTreePath = currentTreePath.parent()) != null) {
	
			// The dummy top path is never included.
			if (currentTreePath == TreePath.TOP_DUMMY_TREE_PATH) {
				continue;
			}
	
			ElementPath currentParentPath = TreePathUtils.getElementPathFromTreePath(currentTreePath);
			// Only parents lying at or under the relative path are kept; parents above it are
			// dropped.
			if (!relativeToElementPath.isPrefixOf(currentParentPath)) {
				// Do not add current parent
				continue;
			}
	
			parentsToRoot.add(currentTreePath);
		}
	
		return parentsToRoot;
	}

	@Override
	public void setRelativeToPath(TreePath relativeToPath) {
		this.relativeToTreePath = relativeToPath;
	}

	/**
	 * Return the segments to root from this path, taking into consideration the relationship with relativeTo path present in this one.
	 * 
	 * @return the segments to root
	 */
	public List<String> getSegmentsToRoot() {
		List<String> segmentsToRoot = new ArrayList<String>(3);
	
		String[] allSegments = getSegments();
		if (allSegments == null || allSegments.length == 0) {
			return segmentsToRoot;
		}
	
		if (relativeToTreePath == null) {
			// The fixed-size list from Arrays.asList is returned here, unlike the growable list on
			// the other paths.
			return Arrays.asList(allSegments);
		}
		String[] relativeToTreePathSegments = relativeToTreePath.getSegments();
	
		if (relativeToTreePathSegments == null || relativeToTreePathSegments.length == 0) {
			return segmentsToRoot;
		}
	
		// Starts at the relative path's last segment, so that segment stays; e.g. relative [a,b]
		// and path [a,b,c,d] give [b,c,d].
		for (int i = relativeToTreePathSegments.length - 1; i < allSegments.length; i++) {
			segmentsToRoot.add(allSegments[i]);
		}
	
		return segmentsToRoot;
	}

}
