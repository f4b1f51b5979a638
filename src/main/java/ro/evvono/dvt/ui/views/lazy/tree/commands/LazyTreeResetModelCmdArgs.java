package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;

/**
 * The arguments for the 'resetModel' command
 *
 */
public class LazyTreeResetModelCmdArgs extends LazyTreeCmdArgs {

    /** Whether the model reset should be performed */
    private boolean isResetModel;
    /** The new model for the viewer */
    private IDVTModel model;

    /**
     * Create the arguments
     * @param model the model to reset
     * @param isResetModel whether the model reset should be performed
     */
    public LazyTreeResetModelCmdArgs(IDVTModel model, boolean isResetModel) {
        // The model may be null; the reset command then skips the reset even when the flag is
        // true.
        this.isResetModel = isResetModel;
        this.model = model;
    }

    /**
     * @return Data from this arguments class; whether the model should be reset
     */
    public boolean isResetModel() {
        // Read by LazyTreeResetModelCmd, which resets only when this is true and a model is
        // present.
        return isResetModel;
    }

    /**
     * @return data from this arguments class; the new Lazy Model
     */
    public IDVTModel getModel() {
        return model;
    }
}
