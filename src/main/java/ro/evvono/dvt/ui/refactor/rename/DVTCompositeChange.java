package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * The root change of a DVT refactoring: its file changes are performed as one workspace operation,
 * so the resource listeners and the incremental build see all files changed at once.
 */
public class DVTCompositeChange extends CompositeChange {

	public DVTCompositeChange(String name) {
		super(name);
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		// A one-element array so the lambda can hand back the undo change.
		final Change[] undo = new Change[1];
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Locks the whole workspace root and, with AVOID_UPDATE, holds back notifications until
		// all child changes are done.
		workspace.run(monitor -> undo[0] = DVTCompositeChange.super.perform(monitor), workspace.getRoot(), IWorkspace.AVOID_UPDATE, pm);
		return undo[0];
	}
}
