/*
 * A push-button toolbar action labelled "Expand All" that, when run, asks the given LazyTree to
 * expand every node, passing the objection chosen at construction inside the action arguments.
 */
package ro.evvono.dvt.ui.views.lazy.views;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;

public class ExpandAllAction extends Action {

	private LazyTree tree;
	private Objection objection;

	public ExpandAllAction(LazyTree tree) {
		// The one-argument form falls back to Objection.LAZY_TREE_EXPAND_ALL as the objection.
		this(tree, Objection.LAZY_TREE_EXPAND_ALL);
	}

	public ExpandAllAction(LazyTree tree, Objection objection) {
		super("Expand All", AS_PUSH_BUTTON);
		setDescription("Expand All");
		setToolTipText("Expand All");
		setImageDescriptor(DVTImages.EXPAND_TREE);
		this.tree = tree;
		this.objection = objection;
	}

	@Override
	public void run() {
		tree.doAction(LazyTreeAction.EXPAND_ALL, new LazyTreeActionArguments(objection));
	}

}
