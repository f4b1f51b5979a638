package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * Tree iterator that supports a multiple selection.
 */
public class MultipleSelectionTreeIterator extends TreeIterator {
	/**
	 * The elements of the current tree Selection.
	 */
	private List<TreePath> selections = new ArrayList<>();

	/**
	 * A stack of last selection to make selections work
	 */
	private Deque<TreePath> lastSelectionsDeque = new ArrayDeque<>();

	/**
	 * Constructor
	 * 
	 * @param lazyView
	 */
	public MultipleSelectionTreeIterator(IDVTLazyView lazyView) {
		super(lazyView);

	}

	/**
	 * @return the selection
	 */
	public List<TreePath> getSelections() {
		return selections;
	}

	/**
	 * @param selections
	 *            the selections to set
	 */
	public void setSelections(List<TreePath> selections) {
		this.selections = selections;
	}

	/**
	 * Clears the selections list
	 */
	public void clearSelections() {
		selections = new ArrayList<>();
	}

	/**
	 * Adds a selection
	 * 
	 * @param selection
	 */
	public void addSelection(TreePath selection) {
		if (selections == null) {
			selections = new ArrayList<>();
		}
		selections.add(selection);
		// Every added selection becomes the newest entry on the last-selection stack, so
		// getLastSelection returns the most recently added one.
		addLastSelection(selection);
	}

	/**
	 * Removes a selection
	 * 
	 * @param selection
	 */
	public void removeSelection(TreePath selection) {
		if (selections == null) {
			return;
		}
		selections.remove(selection);
		// Deque.remove drops only the first equal entry, so a path added twice stays on the stack
		// once.
		removeLastSelection(selection);
	}

	/**
	 * Checks if the selection is present in the selection list
	 */
	public boolean containsSelection(TreePath selection) {
		// Throws NullPointerException if setSelections was given null.
		return selections.contains(selection);
	}

	/**
	 * @return the last selection
	 */
	public TreePath getLastSelection() {
		// The top of the stack is considered the last selection
		if (lastSelectionsDeque == null || lastSelectionsDeque.isEmpty()) {
			return null;
		}
		return lastSelectionsDeque.peek();
	}

	/*
	 * Sets last selection, leaves only it in the last selection list.
	 * 
	 * @param lastSelection
	 *            the last selection to set
	 */
	public void setLastSelection(TreePath lastSelection) {
		if (lastSelectionsDeque == null) {
			lastSelectionsDeque = new ArrayDeque<>();
		} else {
			lastSelectionsDeque.clear();
		}
		// add appends at the tail, but the stack is cleared first, so this entry is also the head
		// that peek returns.
		lastSelectionsDeque.add(lastSelection);
	}

	/**
	 * Adds a new last Selection
	 * 
	 * @param lastSelection
	 */
	public void addLastSelection(TreePath lastSelection) {
		if (lastSelection == null) {
			return;
		}
		if (lastSelectionsDeque == null) {
			lastSelectionsDeque = new ArrayDeque<>();
		}
		// The top of the stack is considered the last selection
		lastSelectionsDeque.push(lastSelection);
	}

	/**
	 * Removes a last selection
	 * 
	 * @param selection
	 */
	public void removeLastSelection(TreePath selection) {
		if (selection == null || lastSelectionsDeque == null || lastSelectionsDeque.isEmpty()) {
			return;
		}
		lastSelectionsDeque.remove(selection);
	}

	/**
	 * Clears the last selections list
	 */
	public void clearLastSelections() {
		// Throws NullPointerException if the deque is null; the other methods guard against that.
		lastSelectionsDeque.clear();
	}

	@Override
	protected void restoreStartPathAndStatePaths(IProgressMonitor monitor) {

		// The toggled paths are copied before the reset below clears them, so restoring reads the
		// old state while the live state is rebuilt.
		Set<TreePath> toggleStatePathsCopy = new HashSet<>(getToggledStatePaths());
		TreePath startTreePathCopy = getStartTreePath();
		// This keeps the list object itself; clearSelections then assigns a fresh list instead of
		// clearing, so this reference still holds the old selections.
		List<TreePath> selectionsCopy = getSelections();

		Set<TreePath> restoredTogglePaths = new HashSet<>();

		resetStartTreePath();
		resetToggleStatePaths();
		// Selections are rebuilt from scratch, and addSelection also pushes onto the
		// last-selection stack, so the old stack entries stay below the restored ones.
		clearSelections();

		IDVTModel dvtModel = getModel(IModel.class);
		if (!(dvtModel instanceof IModel)) {
			return;
		}
		IModel model = (IModel) dvtModel;

		List<TreePath> tops = model.getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, monitor);
		if (tops == null || tops.isEmpty()) {
			return;
		}
		// Restore start treePath
		TreePath startTreePathCandidate = TreePathUtils.restorePathsStartingFromRootPath(startTreePathCopy, tops,
				toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
		// Unlike the single-selection iterator, a start path that cannot be restored does not stop
		// selections and toggle states from being restored.
		if (startTreePathCandidate != null) {
			setStartTreePath(startTreePathCandidate);
		}

		if (selectionsCopy != null) {
			// Restore selection paths
			for (TreePath selectionCopy : selectionsCopy) {
				TreePath selectionTreePathCandidate = TreePathUtils.restorePathsStartingFromRootPath(selectionCopy,
						tops, toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
				if (selectionTreePathCandidate != null) {
					addSelection(selectionTreePathCandidate);
				}
			}
		}
		// Restore toggle state paths
		List<TreePath> remainingToggleStatePaths = new ArrayList<>(toggleStatePathsCopy);
		for (TreePath toggleStatePath : remainingToggleStatePaths) {

			// On cancel, only the toggle paths restored so far are kept; the rest of the old
			// toggle state is dropped.
			if (monitor.isCanceled()) {
				setToggledStatePaths(restoredTogglePaths);
				return;
			}

			// A path may already have been restored as a side effect of restoring the start path
			// or a selection, so it is not resolved twice.
			if (restoredTogglePaths.contains(toggleStatePath)) {
				continue;
			}
			TreePath startPathRestored = TreePathUtils.restorePathsStartingFromRootPath(toggleStatePath, tops,
					toggleStatePathsCopy, restoredTogglePaths, getLazyView(), monitor);
			if (startPathRestored == null) {
				continue;
			}
			restoredTogglePaths.add(startPathRestored);
		}

		setToggledStatePaths(restoredTogglePaths);
	}

	@Override
	public void setSelection(TreePath selection) {
		if (selections == null) {
			selections = new ArrayList<>();
		}
		// Replaces every selection with one path but leaves the last-selection stack unchanged.
		selections.clear();
		if (selection != null) {
			selections.add(selection);
		}
	}
}
