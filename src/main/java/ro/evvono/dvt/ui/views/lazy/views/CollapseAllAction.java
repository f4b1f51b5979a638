package ro.evvono.dvt.ui.views.lazy.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;

/**
 * Collapse the entire lazy tree.
 * 
 */
public class CollapseAllAction extends Action {
	/**
	 * Tree the action is bound to; the action never checks it for null, so a null tree fails only
	 * when run.
	 */
	private LazyTree tree;
	private Objection objection;

	/**
	 * 
	 * Public constructor of the CollapseAllAction. Sets the required data about
	 * the collapsed tree.
	 * 
	 * @param tree
	 *            The tree from which the nodes will be collapsed.
	 * 
	 */
	public CollapseAllAction(LazyTree tree) {
		// Uses the generic collapse-all objection; callers that need their own objection use the
		// two-argument constructor.
		this(tree, Objection.LAZY_TREE_COLLAPSE_ALL);
	}

	public CollapseAllAction(LazyTree tree, Objection objection) {
		super("Collapse All", IAction.AS_PUSH_BUTTON);
		setDescription("Collapse All");
		setToolTipText("Collapse All");
		setImageDescriptor(DVTImages.COLLAPSE_TREE);

		this.tree = tree;
		this.objection = objection;

	}

	/**
	 * Collapses the entire lazy tree.
	 */
	public void run() {
		// The objection travels with the arguments, so the tree can report this collapse under the
		// objection chosen at construction.
		tree.doAction(LazyTreeAction.COLLAPSE_ALL, new LazyTreeActionArguments(objection));
	}
}
