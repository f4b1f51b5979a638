package ro.evvono.dvt.ui.views.lazy.tree.commands;

/**
 * The arguments for the 'slide' command
 *
 */
public class LazyTreeSlideCmdArgs extends LazyTreeCmdArgs {

    /** Slide value */
    private int slide;

    /**
     * Create the state
     * @param slide the slide value
     */
    public LazyTreeSlideCmdArgs(int slide) {
        // Any int is accepted, negative values included.
        this.slide = slide;
    }

    /**
     * Retrieve slide value from this arguments class
     *
     * @return the slide value
     */
    public int getSlide() {
        // Read by LazyTreeSlideCmd and passed to the iterator as is.
        return slide;
    }
}
