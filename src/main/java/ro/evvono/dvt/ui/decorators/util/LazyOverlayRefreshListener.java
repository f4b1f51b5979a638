package ro.evvono.dvt.ui.decorators.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Refresh elements that have not been decorated with an overlay  
 */
public class LazyOverlayRefreshListener implements Listener  {
	
	/**
	 * UI job that refreshes the queued elements
	 */
	private class RefreshJob extends UIJob {
		
		/**
		 * Creates the refresh job
		 * @param name name of the job
		 */
		public RefreshJob(String name) {
			// System job at DECORATE priority, so it is hidden from progress views and runs after
			// more urgent work.
			super(name);
			// this job is executed by the system
			setSystem(true);
			// run with decoration priority
			setPriority(DECORATE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean shouldSchedule() {
			// Scheduling stops once the viewer's control is disposed.
			if (!super.shouldSchedule() || fViewer == null || fViewer.getControl().isDisposed()) {
				return false;
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean shouldRun() {
			if (!super.shouldRun() || fViewer == null || fViewer.getControl().isDisposed()) {
				return false;
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// check that the viewer is still alive
			if (fViewer == null || fViewer.getControl().isDisposed()) {
				return Status.CANCEL_STATUS;
			}
			
			// disable the viewer
			fViewer.getControl().setRedraw(false);
			// traverse all the elements to be refreshed
			for (int i=0; i<MAX_NUMBER_OF_ELEMENTS; i++) {
				// Slots are cleared only when refreshed; elements that already have an overlay
				// stay in the array until overwritten.
				ILazyOverlayElement element = fRefreshList[i];
				// update an element only if the viewer is alive and the element has no overlay yet
				if (element != null && fViewer != null && !fViewer.getControl().isDisposed() &&
						element.getOverlayStatus() == ILazyOverlayElement.NO_OVERLAY ) {
					// element has been explicitly required to be refreshed
					element.setOverlayStatus(ILazyOverlayElement.IS_OVERLAY); // The refresh is accepted.
					fViewer.refresh(element);
					fRefreshList[i] = null;
				}
			}
			// enable the viewer
			fViewer.getControl().setRedraw(true);
			// done
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * The maximum number of elements queued for refresh
	 */
	private int MAX_NUMBER_OF_ELEMENTS = 30;

	/**
	 * Viewer to be kept for refresh at the tree/table item expansion.
	 */
	private StructuredViewer fViewer;
	
	/**
	 * List of objects to be refreshed.
	 */
	private ILazyOverlayElement[] fRefreshList = new ILazyOverlayElement[MAX_NUMBER_OF_ELEMENTS]; 
	/**
	 * Pointer to the next slot to be written in the list
	 */
	private int fRefreshPointer = 0;
	/**
	 * Job that will do actual refresh
	 */
	private UIJob fRefreshJob = null;
	
	/**
	 * Constructor
	 * @param viewer Viewer for this update
	 * @param name name of the refresh job
	 */
	public LazyOverlayRefreshListener(TreeViewer viewer, String name) {
		// keep the viewer
		fViewer = viewer;
		// create the job also
		fRefreshJob = new RefreshJob(name);
	}
	
	/**
	 * Constructor
	 * @param viewer Viewer for this update
	 * @param name name of the refresh job
	 */
	public LazyOverlayRefreshListener(TableViewer viewer, String name) {
		// keep the viewer
		fViewer = viewer;
		// create the job also
		fRefreshJob = new RefreshJob(name);
	}

	/**
	 * Queues the item's element for refresh if it has no overlay yet
	 */
	@Override
	public void handleEvent(Event event) {
		// Exceptions, including a ClassCastException from item data that is not an
		// ILazyOverlayElement, are logged rather than propagated to SWT.
		try {
			if (event.item == null) {
				return;
			}
			// get the object data -- 
			ILazyOverlayElement element = null;
			if (event.item instanceof TreeItem) {
				element = (ILazyOverlayElement) ((TreeItem)event.item).getData();
			} else if (event.item instanceof TableItem) {
				element = (ILazyOverlayElement) ((TableItem)event.item).getData();
			} else {
				// unsupported
				return;
			}
			
			if (element == null) {
				// no data
				return;
			}
			
			// The queue is a ring of 30 slots; the 31st queued element overwrites the oldest one,
			// which is then never refreshed by this job.
			if (element.getOverlayStatus() == ILazyOverlayElement.NO_OVERLAY) {
				// the element has no overlay yet
				// put the item in the refresh queue
				fRefreshList[fRefreshPointer] = element;
				// update the pointer
				fRefreshPointer = (fRefreshPointer + 1) % MAX_NUMBER_OF_ELEMENTS;
				// cancel old Job 
				fRefreshJob.cancel();
				// re-launch the job
				fRefreshJob.schedule(150);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
