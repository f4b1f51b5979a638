/*
 * Extends the JFace tree viewer so that expanding to a level walks the root items captured when
 * the input is set, and leaves alone any item the user expanded or collapsed by hand. Expand and
 * Collapse events add their item to a list of hand-toggled items. expandToLevel and collapseAll
 * clear that list and then walk the tree. updateExpandState reapplies the last stored level and
 * state from a delayed UI job, which keeps the list. setLazyInput must run first: until then the
 * captured roots are null and every walk returns at once.
 */
package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

public class LazyExpandTreeViewer extends TreeViewer {
	/**
	 * Depth handed to the walk: 0 stops it at once, a positive value counts levels below the
	 * roots, and a negative value walks every depth.
	 */
	private int fExpandToLevel;
	/**
	 * Whether the walk sets items expanded (true) or collapsed (false).
	 */
	private boolean fExpandedState;
	private ExpandUpdateJob fExpandUpdateJob;
	/**
	 * Root items read from the tree in setLazyInput; root items created later are not in this
	 * array.
	 */
	private TreeItem fTreeItems[];
	/**
	 * Items the user toggled since the last expandToLevel, collapseAll or setLazyInput; the same
	 * item can be added more than once.
	 */
	private List<TreeItem> fCustomItems;

	// Listener for registering an event if node is collapsed or expanded
	private Listener fExpandListener;

	/**
	 * Reapplies the stored level and state on the UI thread, reading the fields only when it runs,
	 * so an expandToLevel call made before the job fires changes what it does.
	 */
	class ExpandUpdateJob extends UIJob {
		public ExpandUpdateJob() {
			super("treeUpdateExpandState");
			setSystem(true);
			setPriority(UIJob.DECORATE);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			internalExpandToLevel(fExpandToLevel, fTreeItems, fExpandedState,
					false);
			return Status.OK_STATUS;
		}
	}

	public LazyExpandTreeViewer(Tree tree) {
		super(tree);
		setUseHashlookup(true);
		fExpandUpdateJob = new ExpandUpdateJob();
		fCustomItems = new ArrayList<TreeItem>();
		fExpandListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Expand and Collapse both land here, so either manual toggle exempts the item
				// from later programmatic walks.
				fCustomItems.add((TreeItem) event.item);
			}
		};
		getTree().addListener(SWT.Expand, fExpandListener);
		getTree().addListener(SWT.Collapse, fExpandListener);
	}

	/**
	 * Only this constructor adds SWT.VIRTUAL to the given style.
	 */
	public LazyExpandTreeViewer(Composite parent, int style) {
		super(parent, SWT.VIRTUAL | style);
		setUseHashlookup(true);
		fExpandUpdateJob = new ExpandUpdateJob();
		fCustomItems = new ArrayList<TreeItem>();
		fExpandListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				fCustomItems.add((TreeItem) event.item);
			}
		};
		getTree().addListener(SWT.Expand, fExpandListener);
		getTree().addListener(SWT.Collapse, fExpandListener);
	}

	public LazyExpandTreeViewer(Composite parent) {
		super(parent);
		setUseHashlookup(true);
		fExpandUpdateJob = new ExpandUpdateJob();
		fCustomItems = new ArrayList<TreeItem>();
		fExpandListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				fCustomItems.add((TreeItem) event.item);
			}
		};
		getTree().addListener(SWT.Expand, fExpandListener);
		getTree().addListener(SWT.Collapse, fExpandListener);
	}

	@Override
	public void expandToLevel(int expandLevel) {
		if (expandLevel > 0) {
			// A positive level counts the root items as level one, so one is subtracted; a level
			// of 1 keeps a depth of 1 and collapses the root items, since the expanded state is
			// only true above 1.
			fExpandToLevel = expandLevel > 1 ? expandLevel - 1 : 1;
			fExpandedState = expandLevel > 1;
		} else {
			fExpandToLevel = expandLevel;
			fExpandedState = true;
		}
		// Clearing first lets an explicit call override earlier manual toggles.
		fCustomItems.clear();
		internalExpandToLevel(fExpandToLevel, fTreeItems, fExpandedState, false);
	}

	/**
	 * Handles one tree depth per call. For expandToLevel(3) the stored level is 2: the roots are
	 * expanded with 1 left, their children are expanded with 0 left, and the next call returns, so
	 * three levels show. A negative level is never decremented, so it reaches every depth that has
	 * items.
	 */
	private void internalExpandToLevel(int expandLevel, TreeItem[] items,
			boolean expanded, boolean ignoreFirstLevel) {
		if (items == null) {
			return;
		}
		if (expandLevel == 0) {
			return;
		}
		if (expandLevel > 0) {
			expandLevel--;
		}
		for (TreeItem item : items) {
			if (item.isDisposed()) {
				continue;
			}
			// Items that carry no element yet are skipped together with their children.
			if (item.getData() == null) {
				continue;
			}
			if (!ignoreFirstLevel) {
				// An item the user toggled keeps its state, but its children are still walked.
				if (item.getExpanded() != expanded) {
					if (!fCustomItems.contains(item))
						item.setExpanded(expanded);
				}
			}
			internalExpandToLevel(expandLevel, item.getItems(), expanded, false);
		}
	}

	@Override
	public void collapseAll() {
		fExpandToLevel = 0;
		fExpandedState = false;
		fCustomItems.clear();
		// A level of ALL_LEVELS walks every materialized depth and collapses each item that was not
		// toggled by hand.
		internalExpandToLevel(ALL_LEVELS, fTreeItems, false, false);
	}

	public void setLazyInput(Object input) {
		// Level 0 turns any pending or later updateExpandState job into a no-op until
		// expandToLevel stores a new level.
		fExpandToLevel = 0;
		fExpandedState = false;
		// Redraw stays off while the old items are removed and the new count is set, so the tree
		// repaints once.
		getTree().setRedraw(false);
		getTree().removeAll();
		fCustomItems.clear();
		super.setInput(input);
		if (input instanceof List<?>) {
			// Only a List input sets the root item count here; for any other input the count is
			// not set in this method.
			getTree().setItemCount(((List<?>) input).size());
		}
		// Read after the count is set, so the walk sees every root slot.
		fTreeItems = getTree().getItems();
		getTree().setRedraw(true);
		getTree().update();
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		super.inputChanged(input, oldInput);
	}

	public void updateExpandState(int index) {
		// Cancelling before rescheduling turns a burst of calls within 50 milliseconds into a
		// single walk after the last one.
		fExpandUpdateJob.cancel();
		fExpandUpdateJob.schedule(50);
	}
}
