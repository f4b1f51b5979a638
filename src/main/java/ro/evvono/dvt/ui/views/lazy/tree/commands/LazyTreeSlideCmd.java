package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

/**
 * Command that slides an iterator up or down
 *
 */
public class LazyTreeSlideCmd extends LazyTreeCmd {

    /* Command arguments */
    private int slide;

    public LazyTreeSlideCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeSlideCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeSlideCmdArgs)) {
            return;
        }

        // Only read from LazyTreeSlideCmdArgs; any other type leaves the slide at 0.
        slide = ((LazyTreeSlideCmdArgs) args).getSlide();
    }

    /**
     * Slide the iterator up or down
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void slide(AbstractTreeIterator treeIterator, IProgressMonitor monitor) {
        // The slide value is forwarded unchanged, so its sign sets the direction; foreign argument
        // types give 0.
        treeIterator.slide(slide, monitor);
    }
}
