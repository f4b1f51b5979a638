/*
 * Action arguments naming the tree path that was expanded or collapsed, plus the inherited
 * Objection; both are set once in the constructor and only read afterwards.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyTreeExpandCollapseActionArguments extends LazyTreeActionArguments {
	
	private TreePath expandedCollapsedTreePath;
 
	public LazyTreeExpandCollapseActionArguments(TreePath expandedCollapsedTreePath, Objection objection) {
		super(objection);
		this.expandedCollapsedTreePath = expandedCollapsedTreePath;
	}

	public TreePath getExpandedCollapsedTreePath() {
		return expandedCollapsedTreePath;
	}
	
	
}
