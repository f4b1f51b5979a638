package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;

/**
 * The arguments for the search action
 *
 */
public class LazyTreeSearchActionArguments extends LazyTreeActionArguments {

    /** Whether the search text is an empty one (so paths should be restored) */
    private boolean isRestoreTreePaths;
    /** Whether the model reset should be performed */
    private boolean isResetModel;
    /** The new model for the viewer */
    private IDVTModel model;

    /**
     * Create the class. This is used for searches without a model reset
     * @param isRestoreTreePaths Whether the tree paths should be restored to the initial ones
     * @param objection Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeSearchActionArguments(boolean isRestoreTreePaths, Objection objection) {
        // Delegates with no model reset and a null model, so a search built this way never
        // replaces the model.
        this(isRestoreTreePaths, false, null, objection);
    }

    /**
     * Constructor with the new Model reset option
     * @param isRestoreTreePaths whether the tree paths should be restored to the initial ones
     * @param isResetModel should reset model be performed or not
     * @param model new Model to apply to the lazy. Can be null
     * @param objection  Actions are set with objection to ensure that 2 actions are not running at the same time
     */
    public LazyTreeSearchActionArguments(boolean isRestoreTreePaths, boolean isResetModel, IDVTModel model, Objection objection) {
        super(objection);
        this.isRestoreTreePaths = isRestoreTreePaths;
        // The reset flag and the model are independent; a reset command acts only when the flag is
        // true and the model is non-null.
        this.isResetModel = isResetModel;
        // May be null, as documented for this constructor.
        this.model = model;
    }

    /**
     * @return Data from this arguments class; whether the tree paths should be restored to the initial ones
     */
    public boolean isRestoreTreePaths() {
        // True when the search text is empty, so the original tree paths come back instead of
        // filtered ones.
        return isRestoreTreePaths;
    }

    /**
     * @return data from this arguments class; whether the model should be reset or not
     */
    public boolean isResetModel() {
        return isResetModel;
    }

    /**
     * @return data from this arguments class; the new Lazy Model
     */
    public IDVTModel getModel() {
        return model;
    }
}
