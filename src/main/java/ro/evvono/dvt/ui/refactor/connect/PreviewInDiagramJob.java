/*
 * Eclipse job that hands the connect view to RfGUIReferencesUtils to close the connect wizard and
 * show the preview diagram, then reports an OK status.
 */
package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

public class PreviewInDiagramJob extends Job {
		private RefactoringConnectView fView;

		public PreviewInDiagramJob(RefactoringConnectView view) {
			super("Preview in diagram");
			this.fView = view;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			RfGUIReferencesUtils.closeConnectWizardAndShowPreviewDiagram(fView);
			
			return Status.OK_STATUS;
		}

	}
