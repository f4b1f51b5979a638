/*
 * A background job that looks up its project's lazy-resources configuration file and, if one
 * exists, asks the UI thread to open it in the active workbench page, then disposes the project's
 * lazy-resources notification. Without a configuration file it returns CANCEL_STATUS and the
 * notification stays.
 */
package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.resourcefilters.lazyfilters.LazyResourcesModelManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class FLazyResourcesFixJob extends Job{

	private static final String NAME = "Open the configuration file";
	
	private IProject project;

	public FLazyResourcesFixJob(IProject project) {
		super(NAME);
		this.project = project;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IFile configFile = LazyResourcesModelManager.INSTANCE.getConfigurationFile(project);
		if(configFile == null){
			return Status.CANCEL_STATUS;
		}
		// The editor opens asynchronously on the UI thread, so the notification below is disposed
		// before the editor appears; an opening failure is only logged and the job still reports
		// OK.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(),
						configFile);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		FLazyResourcesNotificationTracker.INSTANCE.disposeNotification(project);

		return Status.OK_STATUS; 
	}

	public void dispose() {
		this.project = null;
	}
}
