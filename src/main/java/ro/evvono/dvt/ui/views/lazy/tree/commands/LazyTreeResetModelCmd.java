package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

/**
 * Command that resets the model behind the viewer
 *
 */
public class LazyTreeResetModelCmd extends LazyTreeCmd {

    /* Command arguments */
    private boolean isResetModel;
    private IDVTModel model;

    /**
     * The current state label is passed to the base command together with the arguments.
     */
    public LazyTreeResetModelCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeResetModelCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeResetModelCmdArgs)) {
            return;
        }

        // Only reached for LazyTreeResetModelCmdArgs; any other argument type leaves the flag
        // false and the model null, so resetModel becomes a no-op.
        isResetModel = ((LazyTreeResetModelCmdArgs) args).isResetModel();
        model = ((LazyTreeResetModelCmdArgs) args).getModel();

    }

    /**
     * Reset the lazy model.
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void resetModel(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {

        // Both conditions must hold; a reset request without a model, or a model with the flag
        // off, does nothing and never touches the monitor.
        if (!this.isResetModel || this.model == null) {
            return;
        }

        model.resetModel(monitor);

    }
}
