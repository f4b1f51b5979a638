/*
 * Builds the rows of the lazy debug tree on demand from the live debug model of one launch, in
 * four levels: the launch, its interpreter debug target, its threads (optionally grouped by kind)
 * and each suspended thread's stack frames. getChildren picks the level by the parent element's
 * type and returns only the requested index range, and hasChildren, getLastChild and
 * getEndTreePath all call it. getSuspendTreePath builds the path of a suspended thread's top frame
 * directly, so it must use the same texts and indices as getChildren. Changing groupThreadsByKind
 * changes the thread rows and their indices in both.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThreadKindGroup;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTDebugLazyTreeModel implements IModel {

	/**
	 * The single launch shown; if it is null or terminated, every level is empty.
	 */
	private Launch launch;
	/**
	 * When false, the default, threads inside kind groups are listed directly under the target;
	 * when true, each group is one row with its threads beneath it.
	 */
	private boolean groupThreadsByKind;

	public DVTDebugLazyTreeModel(Launch launch) {
		this.launch = launch;
	}

	/**
	 * Nothing is cached: every call reads the debug model afresh, so there is nothing to clear.
	 */
	@Override
	public void clearModelCaches() {
		// do nothing
	}

	/**
	 * endInclusive is used as an exclusive bound at every level: rows with an index from
	 * startInclusive up to, but not including, endInclusive are returned, so (0, 1) yields at most
	 * the first row.
	 */
	@Override
	public List<TreePath> getChildren(TreePath parent, int startInclusive, int endInclusive, IProgressMonitor monitor) {

		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}

		if (parent == null) {
			return Collections.emptyList();
		}

		if (launch == null || launch.isTerminated()) {
			return Collections.emptyList();
		}

		if (parent == TreePath.TOP_DUMMY_TREE_PATH) {
			return getLaunchTreePath(parent);
		}

		Object parentElement = parent.getElement();

		if (parentElement instanceof ILaunch) {
			return getDebugTargetTreePath(parent, parentElement);
		} else if (parentElement instanceof IntrpDebugTarget) {
			return getThreadsTreePaths(parent, startInclusive, endInclusive, parentElement);
		} else if (parentElement instanceof IntrpDebugThreadKindGroup) {
			return getKindGroupThreads(parent, startInclusive, endInclusive, parentElement);
		} else if (parentElement instanceof IntrpDebugThread) {
			return getStackFramesTreePaths(parent, startInclusive, endInclusive, parentElement);
		}
		// Stack frames and any other element have no children.
		return Collections.emptyList();
	}

	private List<TreePath> getLaunchTreePath(TreePath parent) {
		// launch
		ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
		if (launchConfiguration == null) {
			return Collections.emptyList();
		}
		// The launch row is always index 0 and is labelled with the configuration name;
		// getSuspendTreePath builds the same path.
		TreePath launchTreePath = TreePath.child(parent, launchConfiguration.getName(), 0);
		launchTreePath.setElement(launch);
		return Arrays.asList(launchTreePath);
	}

	private List<TreePath> getDebugTargetTreePath(TreePath parent, Object parentElement) {
		IDebugTarget debugTarget = ((ILaunch) parentElement).getDebugTarget();
		// Only an interpreter debug target is shown; any other target leaves the launch without
		// children.
		if (!(debugTarget instanceof IntrpDebugTarget)) {
			return Collections.emptyList();
		}
		TreePath debugTargetTreePath = TreePath.child(parent, ((IntrpDebugTarget) debugTarget).getText(), 0);
		debugTargetTreePath.setElement(debugTarget);
		return Arrays.asList(debugTargetTreePath);
	}

	private List<TreePath> getThreadsTreePaths(TreePath parent, int startInclusive, int endInclusive,
			Object parentElement) {
		IntrpDebugTarget intrpDebugTarget = (IntrpDebugTarget) parentElement;
		if (!intrpDebugTarget.isSuspended() || intrpDebugTarget.isTerminated()) {
			return Collections.emptyList();
		}

		IThread[] threads = intrpDebugTarget.getThreads();

		if (threads == null || threads.length == 0) {
			return Collections.emptyList();
		}
		// count is the row index among the target's visible rows, which differs from i once groups
		// are flattened. Example with threads [T, G(a, b), U]: grouping off gives rows T=0, a=1,
		// b=2, U=3; grouping on gives T=0, G=1, U=2, so the range (1, 3) yields a and b, or G and
		// U.
		int count = 0;
		ArrayList<TreePath> result = new ArrayList<TreePath>();

		for (int i = 0; i < threads.length; i++) {
			// Stops at the exclusive end, so a small range does not walk every thread.
			if (count >= endInclusive) {
				break;
			}

			IThread thread = threads[i];
			if (thread instanceof IntrpDebugThread
					|| (thread instanceof IntrpDebugThreadKindGroup && isGroupThreadsByKind())) {
				// Rows before the start are counted but not built, which keeps indices the same
				// whatever range is asked for.
				if (count >= startInclusive) {
					result.add(getThreadTreePath(parent, thread, count));
				}
				count++;
			} else if (thread instanceof IntrpDebugThreadKindGroup && !isGroupThreadsByKind()) {
				IntrpDebugThreadKindGroup threadKindGroup = (IntrpDebugThreadKindGroup) thread;
				List<IThread> childThreads = threadKindGroup.getThreads();
				for (int j = 0; j < childThreads.size(); j++) {
					if (count >= endInclusive) {
						break;
					}
					if (count >= startInclusive) {
						result.add(getThreadTreePath(parent, childThreads.get(j), count));
					}
					count++;
				}
			}
		}
		return result;
	}

	private List<TreePath> getKindGroupThreads(TreePath parent, int startInclusive, int endInclusive,
			Object parentElement) {
		IntrpDebugThreadKindGroup intrpDebugThreadKindGroup = (IntrpDebugThreadKindGroup) parentElement;
		if (intrpDebugThreadKindGroup.isTerminated()) {
			return Collections.emptyList();
		}
		List<IThread> threads = intrpDebugThreadKindGroup.getThreads();
		ArrayList<TreePath> result = new ArrayList<TreePath>();
		for (int index = 0; index < threads.size(); index++) {
			// The index is the position in the group's own list, so an entry that is not an
			// IntrpDebugThread leaves a gap instead of shifting later rows.
			if (index < startInclusive) {
				continue;
			}
			if (index >= endInclusive) {
				break;
			}
			IThread thread = threads.get(index);
			if (thread instanceof IntrpDebugThread) {
				result.add(getThreadTreePath(parent, thread, index));
			}
		}
		return result;
	}

	private TreePath getThreadTreePath(TreePath parent, IThread thread, int index) {
		// The row label is the thread's or the group's own text.
		String text = thread instanceof IntrpDebugThread ? ((IntrpDebugThread) thread).getText()
				: ((IntrpDebugThreadKindGroup) thread).getText();
		TreePath threadTreePath = TreePath.child(parent, text, index);
		threadTreePath.setElement(thread);
		return threadTreePath;
	}

	private List<TreePath> getStackFramesTreePaths(TreePath parent, int startInclusive, int endInclusive,
			Object parentElement) {

		IntrpDebugThread intrpDebugThread = (IntrpDebugThread) parentElement;
		if (!intrpDebugThread.isSuspended() || intrpDebugThread.isTerminated()) {
			return Collections.emptyList();
		}
		IStackFrame[] stackFrames = intrpDebugThread.getStackFrames();
		if (stackFrames == null || stackFrames.length == 0) {
			return Collections.emptyList();
		}
		ArrayList<TreePath> children = new ArrayList<TreePath>();
		// frameIndex is the array position, so the first frame from getStackFrames is row 0, and
		// frames that are not IntrpStackFrame leave gaps.
		for (int frameIndex = 0; frameIndex < stackFrames.length; frameIndex++) {
			if (frameIndex < startInclusive) {
				continue;
			}
			if (frameIndex >= endInclusive) {
				break;
			}
			IStackFrame stackFrame = stackFrames[frameIndex];
			if (stackFrame instanceof IntrpStackFrame) {
				IntrpStackFrame intrpStackFrame = (IntrpStackFrame) stackFrame;
				// true stores the new path on the frame, so the frame carries the path of the row
				// built for it.
				children.add(getStackFrameTreePath(parent, intrpStackFrame, frameIndex, true));
			}
		}
		return children;
	}

	/**
	 * A frame row is a child path named by the frame text with an "@(index)@" marker appended;
	 * setTreePathOnStackFrame decides whether the frame stores the resulting path.
	 */
	private TreePath getStackFrameTreePath(TreePath parent, IntrpStackFrame intrpStackFrame, int frameIndex,
			boolean setTreePathOnStackFrame) {
		TreePath childThreadTreePath = TreePath.child(parent, intrpStackFrame.getText(), frameIndex);
		childThreadTreePath.append("@(" + frameIndex + ")@"); // the frame index tells apart frames with the same text
		childThreadTreePath.setElement(intrpStackFrame);
		if (setTreePathOnStackFrame) {
			intrpStackFrame.setTreePath(childThreadTreePath);
		}
		return childThreadTreePath;
	}

	@Override
	public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
		// Asks for the range (0, 1), so at most one child row is built.
		List<TreePath> children = getChildren(parent, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getLastChild(TreePath parent, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		if (children != null && !children.isEmpty()) {
			return children.get(children.size() - 1);
		}
		return null;
	}

	/**
	 * Follows the last child at each level until a row has no children and returns that row; on
	 * cancellation the row reached so far is returned, which may not be a leaf.
	 */
	@Override
	public TreePath getEndTreePath(TreePath treePath, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return treePath;
		}
		TreePath currentPath = treePath;
		List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return currentPath;
		}
		while (children != null && !children.isEmpty()) {
			if (monitor.isCanceled()) {
				return currentPath;
			}
			currentPath = children.get(children.size() - 1);
			children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
		}
		return currentPath;
	}

	/**
	 * Rebuilds the path from launch to the top frame of the suspended thread using the same texts
	 * and indices as getChildren, so it matches the paths in the view. Returns null if any level
	 * is missing or the thread is not found under the target.
	 */
	public TreePath getSuspendTreePath(IntrpDebugThread suspendedThread) {
		try {
			if (launch == null || launch.isTerminated()) {
				return null;
			}

			// launch
			ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
			if (launchConfiguration == null) {
				return null;
			}
			TreePath launchTreePath = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, launchConfiguration.getName(), 0);
			launchTreePath.setElement(launch);

			// debugTarget
			IDebugTarget debugTarget = launch.getDebugTarget();
			if (!(debugTarget instanceof IntrpDebugTarget)) {
				return null;
			}
			TreePath debugTargetTreePath = TreePath.child(launchTreePath, ((IntrpDebugTarget) debugTarget).getText(), 0);
			debugTargetTreePath.setElement(debugTarget);

			// threads
			IThread[] threads = debugTarget.getThreads();
			if (threads.length == 0) {
				return null;
			}
			int count = 0;
			for (int i = 0; i < threads.length; i++) {
				// Compares by identity. The index counts shown rows as getChildren does; a thread
				// inside a kind group is placed under the group when grouping is on.
				TreePath threadParentTreePath = debugTargetTreePath;
				int threadIndex = -1;
				if (suspendedThread == threads[i]) {
					threadIndex = count;
				} else if (threads[i] instanceof IntrpDebugThreadKindGroup) {
					List<IThread> childThreads = ((IntrpDebugThreadKindGroup) threads[i]).getThreads();
					for (int j = 0; j < childThreads.size(); j++) {
						if (suspendedThread == childThreads.get(j)) {
							if (isGroupThreadsByKind()) {
								// With grouping on, the thread sits under its group row, indexed
								// by its position in the group as in getKindGroupThreads; with
								// grouping off it is flattened, so its index is the group's first
								// row plus j. Example with threads [T, G(a, b)] and b suspended:
								// off gives index 1 + 1 = 2 under the target; on gives index 1
								// under the group row at index 1.
								threadParentTreePath = getThreadTreePath(debugTargetTreePath, threads[i], count);
								threadIndex = j;
							} else {
								threadIndex = count + j;
							}
							break;
						}
					}
					// A group moves the row count on by one row when grouped, or by its thread
					// count when flattened, matching getThreadsTreePaths.
					count += isGroupThreadsByKind() ? 1 : childThreads.size();
				} else if (threads[i] instanceof IntrpDebugThread) {
					count++;
				}
				if (threadIndex >= 0) { // found
					TreePath suspendedThreadTreePath = TreePath.child(threadParentTreePath, suspendedThread.getText(), threadIndex);
					suspendedThreadTreePath.setElement(suspendedThread);

					// The top frame gets index 0, the position getStackFramesTreePaths gives the
					// first frame, and false keeps this rebuilt path off the frame.
					IStackFrame theHeavySLStackFrame = suspendedThread.getTopStackFrame();
					if (!(theHeavySLStackFrame instanceof IntrpStackFrame)) {
						return null;
					}
					TreePath theHeavySlStackFrameTreePath = getStackFrameTreePath(suspendedThreadTreePath,
							(IntrpStackFrame) theHeavySLStackFrame, 0, false);
					return theHeavySlStackFrameTreePath;
				}
			}

		} catch (DebugException e) {
			// A failure reading threads or frames is logged and yields no path.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		// Reached when the thread is neither a direct thread of the target nor inside one of its
		// kind groups.
		return null;
	}

	public Launch getLaunch() {
		return launch;
	}

	public boolean isGroupThreadsByKind() {
		return groupThreadsByKind;
	}

	/**
	 * Takes effect on the next getChildren or getSuspendTreePath call, since nothing is cached.
	 */
	public void setGroupThreadsByKind(boolean groupThreadsByKindThreads) {
		this.groupThreadsByKind = groupThreadsByKindThreads;
	}

}
