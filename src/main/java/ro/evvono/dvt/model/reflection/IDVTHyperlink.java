package ro.evvono.dvt.model.reflection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;

public interface IDVTHyperlink extends IHyperlink {
	/**
	 * The work runs in a background job: the non-GUI update runs first, then the GUI update on the
	 * UI thread, then the post step with the editor that the UI step captured.
	 */
	@Override public default void open() {
		Job job = new Job("Opening hyperlink [" + getHyperlinkText() + "] ...") {
			protected IStatus run(IProgressMonitor monitor) {
				// When updateNonGuiPart returns false, the GUI steps are skipped and the test
				// objection is cleared here.
				if (!updateNonGuiPart()) {
					ObjectionManager.getInstance().clear(Objection.HYPERLINK);
					return Status.OK_STATUS;
				}
				// A one-element array lets the UI-thread lambda hand the editor back out, since
				// the lambda cannot assign a local variable.
				IEditorPart[] activeEditor = new IEditorPart[1];
				Utils.safeRunSynchInUIThread(() -> {
					updateGuiPart();
					activeEditor[0] = DVTFileUtils.getInstance().getActiveEditor();
					// Notify the task for ending hyperlink objection
					ObjectionManager.getInstance().clear(Objection.HYPERLINK);
				});
				postUpdateNonGuiPart(activeEditor[0]);
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
		
		// Hyperlink must wait for the open job to finish. (Job is async)
		if (TestHelper.isTestMode()) {
			// Blocks until the objection is cleared by the job.
			ObjectionManager.getInstance().waitFor(Objection.HYPERLINK);
		}
	}
	public void updateGuiPart();
	public boolean updateNonGuiPart();
	public default void postUpdateNonGuiPart(IEditorPart editor) {};
}
