/*
 * Pairs a tree path with an expand level. The path can be replaced after construction, but the
 * level is fixed by the constructor.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public class CustomExpandStateInfo {

	private TreePath expandedTreePath;
	private int expandLevel;
	
	public CustomExpandStateInfo(TreePath expandedTreePath, int expandLevel) {
		this.expandedTreePath = expandedTreePath;
		this.expandLevel = expandLevel;
	}
	
	public TreePath getExpandedTreePath() {
		return expandedTreePath;
	}
	
	public int getExpandLevel() {
		return expandLevel;
	}
	
	public void setExpandedTreePath(TreePath expandedTreePath) {
		this.expandedTreePath = expandedTreePath;
	}

}
