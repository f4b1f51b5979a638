package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeComputeTreeSizeCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeNotifyListenersCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRecomputeCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRedrawCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetHardCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetModelCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetSoftCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetCustomExpandStateCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetSelectionCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetStateCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSlideCmd;

/**
 * Class that handles TreeActions and acts as a container for current
 * Jobs. Responsible for ordered execution of TreeActions.
 */
public class LazyTreeProvider {

	private static final String LAZY_TREE_OPERATION = "View Operation";

	/** Container of the tree. */
	private Composite treeComposite;
	/** The top level scrolled composite. */
	private org.eclipse.swt.custom.ScrolledComposite scrolledComposite;

	/** The iterator that traverses the model tree. */
	private AbstractTreeIterator treeIterator;

	/** The tree object. */
	private Tree tree;

	/** The label provider used to get the labels for the hierarchy nodes. */
	private ILabelProvider labelProvider;

	/** The single Job for executing the tree actions. */
	private LazyTreeJob operationJob = new LazyTreeJob(LAZY_TREE_OPERATION);

	/** The root Lazy Tree object. */
	private LazyTree lazyTree;

	/**
	 * Constructor.
	 *
	 * @param treeComposite
	 *            the composite of the tree
	 * @param tree
	 *            the tree widget of the view
	 * @param treeIterator
	 *            the iterator that traverses the model tree
	 * @param sc
	 *            the top composite of the tree
	 * @param labelProvider
	 *            the label provider of the view
	 * @param lazyTree
	 *            the root Lazy Tree object
	 */
	public LazyTreeProvider(Composite treeComposite, Tree tree, AbstractTreeIterator treeIterator,
			ScrolledComposite sc, ILabelProvider labelProvider, LazyTree lazyTree) {
		this.treeComposite = treeComposite;
		this.tree = tree;
		this.scrolledComposite = sc;
		this.treeIterator = treeIterator;
		this.labelProvider = labelProvider;
		this.lazyTree = lazyTree;

	}

	/**
	 * Does an action on the tree.
	 * 
	 * @param newActionType
	 *            The type of the action
	 * @param cmdList
	 *            the list of {@link LazyTreeCmd commands}
	 */
	public void doLazyTreeAction(LazyTreeAction newActionType, Queue<LazyTreeCmd> cmdList) {
		LazyTreeActionInfo lazyTreeActionInfo = new LazyTreeActionInfo(newActionType, cmdList);
		// The job is idle only when its state is NONE; only then is the new action queued straight
		// away and the job scheduled.
		if (operationJob.getState() == Job.NONE) {
			operationJob.addLazyTreeActionInfo(lazyTreeActionInfo);
			operationJob.schedule();
		} else {
			// A null running action means the job is scheduled but has not yet polled its buffer,
			// so the new action is dropped rather than risk a second add into the single-slot
			// buffer.
			LazyTreeAction currentLazyTreeAction = operationJob.getRunningAction();
			if (currentLazyTreeAction == null) {
				return;
			}

			// if old action should be cancelled, cancel it immediately and clear the
			// buffer
			if (newActionType.getActionsToCancel() != null
					&& newActionType.getActionsToCancel().contains(currentLazyTreeAction)) {
				// Clearing the buffer first makes room, since the buffer holds at most one pending
				// action and add would throw if it were full.
				cancelOperation();
				operationJob.addLazyTreeActionInfo(lazyTreeActionInfo);
				operationJob.schedule();
				// if old action is Search, and new action is search, dont wait for the old
				// search to finish, cancel it and replace it
			} else if (currentLazyTreeAction == LazyTreeAction.SEARCH && newActionType == LazyTreeAction.SEARCH) {
				// Listeners learn the search changed before the old search is cancelled, so they
				// can drop its partial results.
				treeIterator.notifyStateListeners(new TreeIteratorEvent(TreeIteratorEventType.SEARCH_CHANGED));
				cancelOperation();
				operationJob.addLazyTreeActionInfo(lazyTreeActionInfo);
				operationJob.schedule();
			}
			// any other action is dropped while the job is running
		}
	}

	/**
	 * Executes a command of a tree action.
	 * 
	 * @param currOperation
	 *            current command that will be executed
	 * @param monitor
	 *            The progress monitor of the operation job
	 */
	private void doOperationInternal(LazyTreeCmd currOperation, IProgressMonitor monitor) {
		// Each instanceof is checked on its own, so a command implementing several of these types
		// runs every matching step in this order.
		if (currOperation instanceof LazyTreeSlideCmd) {
			((LazyTreeSlideCmd) currOperation).slide(treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeResetHardCmd) {
			((LazyTreeResetHardCmd) currOperation).reset(treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeRedrawCmd) {
			((LazyTreeRedrawCmd) currOperation).redraw(treeIterator, tree, treeComposite, scrolledComposite,
					labelProvider, monitor);
		}
		if (currOperation instanceof LazyTreeRecomputeCmd) {
			((LazyTreeRecomputeCmd) currOperation).recompute(treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeSetStateCmd) {
			((LazyTreeSetStateCmd) currOperation).setState(treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeResetSoftCmd) {
			((LazyTreeResetSoftCmd) currOperation).reset(treeIterator);
		}
		if (currOperation instanceof LazyTreeSetSelectionCmd) {
			((LazyTreeSetSelectionCmd) currOperation).setSelection(treeIterator);
		}
		if (currOperation instanceof LazyTreeSetMultipleSelectionCmd) {
			((LazyTreeSetMultipleSelectionCmd) currOperation).setSelections(treeIterator);
		}
		if (currOperation instanceof LazyTreeComputeTreeSizeCmd) {
			((LazyTreeComputeTreeSizeCmd) currOperation).setTreeSize(lazyTree, treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeResetModelCmd) {
			((LazyTreeResetModelCmd) currOperation).resetModel(treeIterator, monitor);
		}
		if (currOperation instanceof LazyTreeSetCustomExpandStateCmd) {
			((LazyTreeSetCustomExpandStateCmd) currOperation).setCustomExpandAruguments(treeIterator, monitor);
		}
		if (currOperation instanceof ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeNotifyListenersCmd) {
			((LazyTreeNotifyListenersCmd) currOperation).notifyListeners();
		}

	}

	/**
	 * Cancels the current operation by clearing the action list and canceling the
	 * running action.
	 */
	public void cancelOperation() {
		// The buffer is cleared before cancelling so the cancelled run cannot pick up a stale
		// pending action.
		operationJob.clearJobActionBuffer();
		operationJob.cancel();
	}

	/**
	 * Job class that takes in account the pending jobs. The pending jobs are added
	 * based on the executed action and on the action's cancel rules.
	 */
	class LazyTreeJob extends Job {

		/**
		 * Capacity of one: at most one action waits while another runs; add throws
		 * IllegalStateException when the slot is taken, which is why callers clear it first.
		 */
		private Queue<LazyTreeActionInfo> lazyTreeActionBuffer = new LinkedBlockingQueue<LazyTreeActionInfo>(1);

		private LazyTreeActionInfo currentActionInfo;

		public LazyTreeJob(String name) {
			super(name);
		}

		public void clearJobActionBuffer() {
			lazyTreeActionBuffer.clear();
		}

		public void addLazyTreeActionInfo(LazyTreeActionInfo actionInfo) {
			lazyTreeActionBuffer.add(actionInfo);
		}

		public LazyTreeActionInfo getCurrentAction() {
			return lazyTreeActionBuffer.peek();
		}

		public int getBufferSize() {
			return lazyTreeActionBuffer.size();
		}

		public LazyTreeAction getRunningAction() {
			if (currentActionInfo == null) {
				return null;
			}
			return currentActionInfo.getLazyTreeAction();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {
				lazyTree.setCancelActionEnabled(true);

				// Polling moves the action out of the buffer, so a new action can take the slot
				// while this one runs.
				currentActionInfo = lazyTreeActionBuffer.poll();
				if (currentActionInfo == null) {
					lazyTree.setCancelActionEnabled(false);
					setName(LAZY_TREE_OPERATION);
					return Status.OK_STATUS;
				}
				Queue<LazyTreeCmd> commandList = currentActionInfo.getLazyTreeActionCommands();
				if (commandList == null) {
					lazyTree.setCancelActionEnabled(false);
					setName(LAZY_TREE_OPERATION);
					return Status.OK_STATUS;
				}

				while (!commandList.isEmpty()) {
					LazyTreeCmd currentCommand = commandList.poll();
					// Cancellation is checked before each command, not inside it; a command that
					// is already running finishes unless it watches the monitor itself.
					if (monitor.isCanceled()) {
						setName(LAZY_TREE_OPERATION);
						lazyTree.setCancelActionEnabled(false);
						return Status.OK_STATUS;
					}
					// The label of the command is shown in the job name for its duration and reset
					// afterwards, so names never pile up across commands.
					setName(getName() + (currentCommand.getLabel() != null ? " - " + currentCommand.getLabel() : ""));
					doOperationInternal(currentCommand, monitor);
					setName(LAZY_TREE_OPERATION);
				}
				lazyTree.setCancelActionEnabled(false);
				setName(LAZY_TREE_OPERATION);
			} catch (Exception e) {
				// Any failure drops the pending action too, since it may rely on the state the
				// failed command left behind.
				DVTLogger.INSTANCE.logError(e);

				clearJobActionBuffer();
				lazyTree.setCancelActionEnabled(false);
				return Status.OK_STATUS;
			} finally {
				// Cleared on every exit path so getRunningAction reports null once the job is
				// done.
				currentActionInfo = null;
			}

			return Status.OK_STATUS;
		}
	}

	static class LazyTreeActionInfo {
		private LazyTreeAction lazyTreeAction;

		private Queue<LazyTreeCmd> lazyTreeActionCommands;

		public LazyTreeActionInfo(LazyTreeAction lazyTreeAction, Queue<LazyTreeCmd> lazyTreeActionCommands) {
			this.lazyTreeAction = lazyTreeAction;
			this.lazyTreeActionCommands = lazyTreeActionCommands;
		}

		public LazyTreeAction getLazyTreeAction() {
			return lazyTreeAction;
		}

		public Queue<LazyTreeCmd> getLazyTreeActionCommands() {
			return lazyTreeActionCommands;
		}

		public boolean hasRecomputeCommand() {
			for (LazyTreeCmd cmd : lazyTreeActionCommands) {
				if (cmd instanceof LazyTreeRecomputeCmd) {
					return true;
				}
			}
			return false;
		}
	}
}
