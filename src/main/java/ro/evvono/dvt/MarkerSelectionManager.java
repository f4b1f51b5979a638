/*
 * Watches workbench selections for elements that adapt to IMarker and pushes the marker's problem
 * info into the Inspect view. start registers the singleton with the active window's selection
 * service, and stop removes it. Each qualifying selection builds an InspectViewUpdateEvent, then
 * cancels and reschedules one shared job after a short delay, so quick selections collapse into
 * one update for the last marker. The job keeps the pending event under a lock and runs the view
 * update outside the selection callback.
 */
package ro.evvono.dvt;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectView;

/**
 * Singleton listener used to track markers selected in the workbench and to
 * update the Inspect view accordingly.
 * 
 */
public enum MarkerSelectionManager implements ISelectionListener {
	INSTANCE;

	/**
	 * Delay in milliseconds; selecting three markers within this window leads to a single update,
	 * for the last one.
	 */
	private static final long TRIGGER_JOB_DELAY = 300;

	/**
	 * Read once, at class load; setting this environment variable to any value stops marker-driven
	 * updates.
	 */
	private static final boolean INSPECT_DISABLED = System.getenv("DISABLE_INSPECT_VIEW") != null;

	/**
	 * One job is reused for every selection, so repeated scheduling replaces a waiting run instead
	 * of queuing more.
	 */
	private TriggerInspectUpdateJob job = new TriggerInspectUpdateJob();

	private class TriggerInspectUpdateJob extends Job {
		private InspectViewUpdateEvent triggerEvent = null;
		/**
		 * Event the current run works on, kept so that returnCancel can clear it.
		 */
		private InspectViewUpdateEvent runEvent = null;

		public TriggerInspectUpdateJob() {
			super("Trigger Inspect Marker Update Job");
		}

		/**
		 * Synchronized because the selection callback sets the event while run reads it on a job
		 * thread.
		 */
		public synchronized void setTriggerEvent(InspectViewUpdateEvent event) {
			this.triggerEvent = event;
		}

		private synchronized InspectViewUpdateEvent getTriggerEvent() {
			return triggerEvent;
		}

		/**
		 * Clears only when no newer event has been set meanwhile, so a selection made during a run
		 * is kept for the next run.
		 */
		private synchronized void clearTriggerEvent(InspectViewUpdateEvent event) {
			if (triggerEvent == event) {
				triggerEvent = null;
			}
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			runEvent = getTriggerEvent();
			// When the Inspect view is not active, the pending event is dropped and the job
			// reports cancel.
			if (!InspectView.isActive()) {
				return returnCancel();
			}
			InspectView.getInstance().update(runEvent);
			clearTriggerEvent(runEvent);
			return Status.OK_STATUS;
		}

		private IStatus returnCancel() {
			clearTriggerEvent(runEvent);
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		// Only the first element of a multi-selection is looked at.
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (!(element instanceof IAdaptable)) {
			return;
		}

		IMarker marker = ((IAdaptable) element).getAdapter(IMarker.class);
		if (marker == null) {
			return;
		}

		updateInspectView(marker);
	}

	private void updateInspectView(IMarker marker) {
		if (INSPECT_DISABLED) {
			return;
		}
		IResource resource = marker.getResource();
		if (resource == null) {
			return;
		}
		
		// get the inspect view in sync
		Map<String, Object> result = DVTInspectViewUtils.getInstance().getProblemMarkerInfo(marker);
		// A null result leaves the view as it is.
		if (result == null) {
			return;
		}
		InspectViewUpdateEvent inspectViewEvent = new InspectViewUpdateEvent(result, resource.getProject(), false);
		// Cancel before replacing the event, so a waiting run does not fire with the older one;
		// schedule then restarts the delay.
		job.cancel();
		job.setTriggerEvent(inspectViewEvent);
		job.schedule(TRIGGER_JOB_DELAY);
	}

	/**
	 * Registers only with the window that is active when this runs; with no active window or
	 * selection service, it returns without listening.
	 */
	void start() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		
		ISelectionService selectionService = activeWorkbenchWindow.getSelectionService();
		if (selectionService == null) {
			return;
		}
		
		selectionService.addSelectionListener(this);
	}

	/**
	 * Mirrors start, removing the listener from the window that is active now.
	 */
	void stop() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		
		ISelectionService selectionService = activeWorkbenchWindow.getSelectionService();
		if (selectionService == null) {
			return;
		}
		selectionService.removeSelectionListener(this);
	}
}
