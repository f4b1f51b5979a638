/*
 * Command handler that starts a full design elaboration for the last selected project in a
 * background job. execute only schedules the job. The job gathers the project's currently edited
 * files and attaches its progress monitor to the project model. It then runs the elaboration
 * through FullElabUtils and finally removes the project's out-of-sync floating widgets on the
 * display thread.
 */
package ro.evvono.dvt.elaboration;

import java.util.EnumMap;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;

public class FullElabNotificationHandler extends AbstractHandler {
	private static final String JOB_NAME = "DVT: Performing full design elaboration...";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		
		// With no selected project nothing is scheduled; the handler returns null here as it does
		// on success.
		if (project == null) {
			return null;
		}
		
		new FullElabCommandJob(JOB_NAME, project).schedule();
		
		return null;
	}
	
	private static class FullElabCommandJob extends Job {
		private IProject project;
		
		public FullElabCommandJob(String name, IProject project) {
			super(name);
			// A workspace-root rule makes this job exclusive with other jobs holding any workspace
			// resource rule.
			setRule(project.getWorkspace().getRoot());
			this.project = project;
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			EnumMap<LanguageKind, Set<FileCompileInfo>> changedFiles = FullElabUtils.computeChangedFiles(project);
			
			// Null means the edited-file list could not be obtained, so the job ends with OK and
			// without elaborating.
			if (changedFiles == null) {
				return Status.OK_STATUS;
			}
			
			RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			
			// The monitor is set before the elaboration call so that the elaboration reports
			// through this job's monitor.
			rfMixedLangProject.setBuildProgressMonitor(monitor);
			FullElabUtils.performFullDesignElaboration(changedFiles, project);
			
			// The widgets are disposed on the display thread through asyncExec, and the job does
			// not wait for it.
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.DB_OUT_OF_SYNC, project));
			
			return Status.OK_STATUS;
		}
	}
}
