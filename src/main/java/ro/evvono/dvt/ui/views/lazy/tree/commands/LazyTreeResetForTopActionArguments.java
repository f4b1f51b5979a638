/*
 * Action arguments that pair a top tree path with the objection held by the base
 * LazyTreeActionArguments.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyTreeResetForTopActionArguments extends LazyTreeActionArguments {
	
	private TreePath topPath;
	
	public LazyTreeResetForTopActionArguments(TreePath topPath, Objection objection) {
		super(objection);
		this.topPath = topPath;
	}
	
	public TreePath getTopPath() {
		return topPath;
	}

}
