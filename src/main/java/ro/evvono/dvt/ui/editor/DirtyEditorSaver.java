/*
 * Periodically saves dirty workbench editors while the "saveDirtyEditors" preference is on. A
 * single hidden background job, started by start(), reschedules itself every interval and gathers
 * dirty editor references from all windows and pages. It hands them to a foreground job that saves
 * them on the UI thread. A change to the flag or the interval restarts the timer; stop() detaches
 * from the store and cancels the background job.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DirtyEditorSaver extends Job implements IPropertyChangeListener {

	private static final long ONE_SECOND = 1000L;
	private static final String BG_JOB_NAME = "DVT Auto-Save Background Job";
	private static final String FG_JOB_NAME = "DVT Auto-Save Foreground Job";

	private static DirtyEditorSaver fInstance;

	private IPreferenceStore fPrefStore;
	private Job fSaveJob;

	/**
	 * Lazily creates the one shared instance under a class lock.
	 */
	public static DirtyEditorSaver getInstance() {
		synchronized (DirtyEditorSaver.class) {
			if (fInstance == null)
				fInstance = new DirtyEditorSaver();
		}
		return fInstance;
	}

	private DirtyEditorSaver() {
		super(BG_JOB_NAME);
		setSystem(true);
		setUser(false);
		setPriority(Job.DECORATE);
	}

	public void start() {
		try {
			fPrefStore = DVTPlugin.getDefault().getPreferenceStore();
			fPrefStore.addPropertyChangeListener(this);
			schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void stop() {
		if (fPrefStore != null)
			fPrefStore.removePropertyChangeListener(this);
		fPrefStore = null;
		cancel();
	}

	/**
	 * Rescheduling comes first, so the next run is queued even if collecting or saving fails. When
	 * disabled, run returns without rescheduling, which ends the cycle until a preference change
	 * restarts it.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		if (isEnabled()) {
			schedule(getDelay());
		} else {
			return Status.OK_STATUS;
		}
		try {
			final List<IEditorReference> dirtyEditorReferences = new ArrayList<IEditorReference>();
			for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : workbenchWindow.getPages()) {
					for (IEditorReference reference : page.getEditorReferences()) {
						if (reference.isDirty()) {
							dirtyEditorReferences.add(reference);
						}
					}
				}
			}

			if (dirtyEditorReferences.isEmpty()) {
				return Status.OK_STATUS;
			}
			// Only the newest save job is kept; a pending one is cancelled before a new one is
			// built.
			if (fSaveJob != null)
				fSaveJob.cancel();
			fSaveJob = new Job(FG_JOB_NAME) {
				protected IStatus run(IProgressMonitor monitor) {
					// Saving touches editor UI, so the saves are posted to the display thread
					// asynchronously.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							for (IEditorReference reference : dirtyEditorReferences) {
								reference.getEditor(false).doSave(monitor);
							}

						}
					});
					return Status.OK_STATUS;
				}
			};
			fSaveJob.setUser(true);
			fSaveJob.setSystem(false);
			fSaveJob.schedule();

		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
		return Status.OK_STATUS;
	}

	private long getDelay() {
		// The preference is in seconds: 30 gives a 30000 ms delay.
		return DVTPlugin.getDefault().getPreferenceStore().getInt("saveDirtyEditorsInterval") * ONE_SECOND;
	}

	private boolean isEnabled() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("saveDirtyEditors");
	}

	/**
	 * Restarts the timer so a new interval or a re-enabled flag takes effect after one delay; if
	 * the flag is off, that run simply stops.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("saveDirtyEditors")
				|| event.getProperty().equals("saveDirtyEditorsInterval")) {
			cancel();
			schedule(getDelay());
		}
	}
}
