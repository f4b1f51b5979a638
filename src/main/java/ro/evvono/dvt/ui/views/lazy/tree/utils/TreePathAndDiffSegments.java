/*
 * Pairs a tree path with an array of segments, storing both references as given and returning the
 * same array from its getter.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class TreePathAndDiffSegments {
	private TreePath treePath;
	private String[] diffSegments;
	
	public TreePathAndDiffSegments(TreePath treePath, String[] diffSegments) {
		this.treePath = treePath;
		this.diffSegments = diffSegments;
	}
	
	public TreePath getTreePath() {
		return treePath;
	}
	
	public String[] getDiffSegments() {
		return diffSegments;
	}
}
