/*
 * Shows how many elements an update job has computed so far, in a notification with a Cancel
 * button. After a successful create(), a background system job polls the update job's element
 * count once per second and writes it into the label on the UI thread. When a poll finds the count
 * unchanged, the job closes the notification itself. Cancelling through the button or the update
 * job ends the polling loop.
 */
package ro.evvono.dvt.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.UpdateJob;

/**
 * Notification used when a view is updated
 * It shows a small progress and computes the number of elements displayed in a view 
 * */
public 
class ViewUpdateProgressNotification extends DVTNotification {
	/**
	 * Kept only so the Cancel button can check whether the host implements IUpdateJobImpl.
	 */
	private IDVTNotificationsHost host;
	private UpdateJob job;
	private Label currentItemNoLabel;
	
	public ViewUpdateProgressNotification(IDVTNotificationsHost host, UpdateJob updateJob) {
		super(host, SWT.HORIZONTAL, "ViewUpdateProgressNotification");
		this.host = host;
		job = updateJob;
	}

	@Override
	protected void createNotificationContents(Composite parent) {
		// Placeholder text until the polling job writes its first count, about one second after
		// scheduling.
		currentItemNoLabel = new Label(parent, SWT.NONE);
		currentItemNoLabel.setText("Computing instances: ...");
		DVTColorUtil.INSTANCE.setForeground(currentItemNoLabel, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(currentItemNoLabel);
	}

	@Override
	protected void createButtons(Composite buttonsComposite) {
		Button cancel = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, 0.75);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The click is ignored unless the host implements IUpdateJobImpl; in that case the
				// job keeps running and the notification stays open.
				if (!(host instanceof IUpdateJobImpl)) {
					return;
				}
				// Cancelling first makes the polling loop see isCanceled() and end with
				// CANCEL_STATUS; destroy() then removes the notification.
				job.cancel();
				destroy();
			}
		});
		
	}

	@Override
	public boolean create() {
		// The counter job is scheduled only after the base creation succeeds, and it captures the
		// label field as it stands at that point.
		if (!super.create()) 
			return false;
		UpdateNofElementsJob updateCounterJob = new UpdateNofElementsJob(this, job, currentItemNoLabel);
		updateCounterJob.schedule();
		return true;
	}
	
	/**
	 * Job that periodically shows the number of computed elements in <code>label</code>
	 *
	 */
	static 
	class UpdateNofElementsJob
	extends Job {
		ViewUpdateProgressNotification notification;
		private UpdateJob updateJob;
		Label label;
		
		public UpdateNofElementsJob(ViewUpdateProgressNotification notification,
				UpdateJob job, Label label) {
			super("Update number of currently computed items");
			// A system job does not appear in the normal progress UI.
			setSystem(true);
			this.notification = notification;
			updateJob = job;
			this.label = label;
		}

		/**
		 * The job compares each new count with the previous one, so it only needs the count and no
		 * other progress state from the update job.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			int prevNofElements = updateJob.getImplementation().getNofElements();
			int nofElements = prevNofElements;
			while (!updateJob.isCanceled()) {
				if (label.isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				try {
					// An interrupted sleep is ignored and the poll simply happens early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				
				prevNofElements = nofElements;
				nofElements = updateJob.getImplementation().getNofElements();
				
				// With counts 120 then 350, the difference is 230 and the label shows 350; if the
				// next poll reads 350 again, the difference is 0 and the notification is
				// destroyed.
				if (nofElements - prevNofElements == 0) {
					//update is done, kill popup
					Utils.safeRunSynchInUIThread(new Runnable() {
						
						@Override
						public void run() {
							notification.destroy();
						}
					});

					return Status.OK_STATUS;
				}
				
				final int nofElementFinal = nofElements;
				// SWT widgets may only be touched on the UI thread; the dispose check covers a
				// notification closed between polls.
				Utils.safeRunSynchInUIThread(new Runnable() {
					
					@Override
					public void run() {
						if (!label.isDisposed()) {
							label.setText("Computing instances: " + nofElementFinal);
						}
					}
				});
			}
			// Reached only when the update job was cancelled.
			return Status.CANCEL_STATUS;
		}
	}
	
	@Override
	protected int getNotificationTimeout() {
		// The largest int is returned, so closing depends on the polling job or the Cancel button,
		// not on elapsed time.
		return Integer.MAX_VALUE;
	}

}
