package ro.evvono.dvt.ui.views.lazy.tree.commands;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.TreeSelectionMode;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.debug.DVTDebugLazyTreeViewer;

/**
 * Command that sets the selection according to the selection mode
 *
 */
public class LazyTreeSetSelectionCmd extends LazyTreeCmd {

    /* Command arguments */
    private TreePath givenSelection;
    private TreeSelectionMode selectionMode;
    /** Whether to fire the selection on the UI */
    private boolean isFireSelection;

    public LazyTreeSetSelectionCmd(LazyTreeStateLabel currentState, LazyTreeCmdArgs args) {
        super(currentState, args);
    }

    public LazyTreeSetSelectionCmd(LazyTreeCmdArgs args) {
        super(args);
    }

    @Override
    protected void initArguments(LazyTreeCmdArgs args) {
        if (!(args instanceof LazyTreeSetSelectionCmdArgs)) {
            return;
        }

        selectionMode = ((LazyTreeSetSelectionCmdArgs) args).getSelectionMode();
        givenSelection = ((LazyTreeSetSelectionCmdArgs) args).getGivenSelection();
        isFireSelection = ((LazyTreeSetSelectionCmdArgs) args).isFireSelection();

    }

    /**
     * Set the selection on the primary iterator
     *
     * @param treeIterator the iterator that contains the last tree paths, commands and the tree state
     */
    public void setSelection(AbstractTreeIterator treeIterator) {
        if (treeIterator == null) {
            return;
        }

        // Set selection on the iterator depending on selection mode
        if (selectionMode != null) {
            TreePath pathToSelect;
            switch (selectionMode) {
                case FIRST:
                    // The true argument is passed to getFirst; LAST calls getLast without an
                    // argument.
                    pathToSelect = treeIterator.getFirst(true);
                    break;
                case LAST:
                    pathToSelect = treeIterator.getLast();
                    break;
                case GIVEN:
                    pathToSelect = givenSelection;
                    break;
                default:
                    pathToSelect = null;
                    break;
            }

            // An empty iterator, or GIVEN with a null path, selects nothing and fires no UI event.
            if (pathToSelect == null) {
                return;
            }

            // The iterator's selection is set first, so the UI event below follows the iterator
            // state.
            treeIterator.setSelection(pathToSelect);

            // Also send it to the UI so selection changes are correct in UI...
            final IDVTLazyView lazyView = treeIterator.getLazyView();
            // Fired only when requested and when the view can act as a selection source for the
            // event.
            if (isFireSelection && lazyView instanceof ISelectionProvider) {
                IDVTElementWrapper wrapper;

                final Object element = pathToSelect.getElement();
                if (element instanceof IDVTElementWrapper) {
                    wrapper = (IDVTElementWrapper) element;
                } else {
                    wrapper = new DVTTreeElementWrapper(element);
                    wrapper.setProject(lazyView.getProject());
                    TreePath parent = pathToSelect.getParent();
                    // A parent wrapper is attached only when the parent is not the top dummy path;
                    // the top dummy parent is left unset.
                    if (parent != null && !parent.equals(TreePath.TOP_DUMMY_TREE_PATH)) {
                        wrapper.setParent(new DVTTreeElementWrapper(parent));
                    }
                }

                // The tree path is attached so listeners can map the selection back to this lazy
                // tree node.
                wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, pathToSelect);

                final Display display = Display.getDefault();
                // The event is built and fired on the UI thread, since selection listeners may
                // touch widgets.
                display.asyncExec(() -> {
                    final DVTSelectionChangedEvent event = new DVTSelectionChangedEvent((ISelectionProvider) lazyView, new StructuredSelection(new Object[]{wrapper}), null);
                    if (lazyView instanceof DVTDebugLazyTreeViewer) {
                        lazyView.fireSelectionChanged(event);
                    } else {
                        // Other views get the selection event after a short delay
                        display.timerExec(300, () -> {
                            lazyView.fireSelectionChanged(event);
                        });
                    }
                });
            }
        }
    }
}
