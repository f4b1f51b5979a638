package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

/**
 * The arguments for the 'slide' action
 *
 */
public class LazyTreeSlideActionArguments extends LazyTreeActionArguments {

    /** Slide to be given to the TreeIterator */
    private final int count;

    public LazyTreeSlideActionArguments(int count, Objection objection) {
        super(objection);
        // The count may be negative; the sign is not checked here.
        this.count = count;
    }

    /**
     * @return Data from this arguments class; slide to be given to the TreeIterator
     */
    public int getCount() {
        // Read by the caller that performs the slide.
        return count;
    }
}
