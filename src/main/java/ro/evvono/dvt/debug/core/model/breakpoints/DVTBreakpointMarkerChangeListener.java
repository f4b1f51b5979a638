package ro.evvono.dvt.debug.core.model.breakpoints;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Listener that detects content changes in files and updates the markers of the Line Breakpoints in them
 */
public enum DVTBreakpointMarkerChangeListener implements IResourceChangeListener {

	INSTANCE;

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if(delta == null) {
			return;
		}
		try {
			delta.accept(d -> {
				// Only content changes matter; marker-only or move deltas are ignored.
				if((d.getFlags() & IResourceDelta.CONTENT) != 0) {
					IResource resource = d.getResource();
					if(resource instanceof IFile) {

						boolean shouldUpdateMarker = false;
						//check if there are any breakpoints in the changed resource
						IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
						for(IBreakpoint bp : breakpoints) {
							// Only LineBreakpoint instances are considered; line breakpoints of
							// other classes are skipped.
							if(bp instanceof LineBreakpoint && bp.getMarker().getResource().equals(resource) && ((LineBreakpoint)bp).shouldUpdateMarker()) {
								shouldUpdateMarker = true;
								break;
							}
						}
						if(shouldUpdateMarker) {
							scheduleFileUpdate((IFile)resource);
						}
						// Returning true keeps visiting children of every resource.
						return true;
					}
				}
				return true;
			});
		}
		catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Schedule a task for updating all breakpoint markers in a file
	 * @param file the file to update
	 */
	private void scheduleFileUpdate(IFile file) {
		// Marker updates run in a job because markers cannot be changed inside a resource change
		// notification.
		Job job = new Job("Update Breakpoint Markers") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
				for(IBreakpoint bp : breakpoints) {
					if(bp instanceof LineBreakpoint && bp.getMarker().getResource().equals(file)) {
						try {
							((LineBreakpoint)bp).updateMarker();
						}
						catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The workspace-root rule keeps this job from running alongside other workspace changes.
		job.setRule(file.getWorkspace().getRoot());
		job.schedule();
	}

}
