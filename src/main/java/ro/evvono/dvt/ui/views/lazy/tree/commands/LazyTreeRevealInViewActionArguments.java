package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Arguments for the reveal action
 *
 */
public class LazyTreeRevealInViewActionArguments extends LazyTreeActionArguments {

    /** Selection for the 'reveal in' action */
    private TreePath selectedTreePath;
    /** The first item that can be displayed in this state; defaults to selected tree path; may be the parent */
    private TreePath firstTreePath;
    /** Whether the expand state should be reset when opening a node 'reveal in' */
    private boolean resetExpandState;
    /** Whether the selection should be fired also as a UI selection */
    private boolean fireSelection;

    /**
     * Create the selection
     * @param selectedTreePath identifies the node to selection
     * @param fireSelection whether the selection should be fired also as a UI selection
     * @param objection Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeRevealInViewActionArguments(TreePath selectedTreePath, boolean fireSelection, Objection objection) {
        super(objection);
        this.selectedTreePath = selectedTreePath;
        // With this constructor the first displayable path is the selected path itself, and the
        // expand state is always reset.
        this.firstTreePath = selectedTreePath;
        this.resetExpandState = true;
        this.fireSelection = fireSelection;
    }

    /**
     * Create the selection for action
     * @param selectedTreePath identifies the node to selection
     * @param firstPath is the first item that can be displayed if the iterator is slided up and collapsed; may be the parent
     * @param resetExpandState shall expand/collapse state be communicated with iterator or not
     * @param fireSelection whether the selection should be fired also as a UI selection
     * @param objection Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeRevealInViewActionArguments(TreePath selectedTreePath, TreePath firstPath, boolean resetExpandState, boolean fireSelection, Objection objection) {
        super(objection);
        this.selectedTreePath = selectedTreePath;
        // The first path may differ from the selection, for example its parent, so the view can
        // show context above the selected node.
        this.firstTreePath = firstPath;
        // False keeps the current expand and collapse state when the node is revealed.
        this.resetExpandState = resetExpandState;
        this.fireSelection = fireSelection;
    }

    /**
     * @return The selected tree path for the 'reveal in' operation
     */
    public TreePath getSelectedTreePath() {
        return selectedTreePath;
    }

    /**
     * @return The first tree path to be displayed in case of collapsing for action
     */
    public TreePath getFirstTreePath() {
        // Equals the selected path unless the five-argument constructor supplied another one.
        return firstTreePath;
    }

    /**
     * @return true when and only when the reveal in action is considered to reset the expand state
     */
    public boolean isResetExpandState() {
        return resetExpandState;
    }

    /**
     * @return true if and only if the UI selection should be fired even on 'reveal in' action
     */
    public boolean isFireSelection() {
        return fireSelection;
    }

}
