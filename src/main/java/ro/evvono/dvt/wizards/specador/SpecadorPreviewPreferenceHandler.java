/*
 * Command handler that opens the Specador Preview preference wizard for one project. It is enabled
 * only while DVTUtilsCommon.getProjects returns at least one project. It uses the last selected
 * project when that project is accessible and passes Utils.hasDvtNature, and otherwise asks the
 * user to pick one. The wizard is then shown in a dialog whose Finish button reads Apply.
 */
package ro.evvono.dvt.wizards.specador;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public class SpecadorPreviewPreferenceHandler extends AbstractHandler {

	/**
	 * Keeps the command disabled while no projects exist, so execute normally has a project to
	 * work with.
	 */
	public boolean isEnabled() {
		IProject[] projects = DVTUtilsCommon.getProjects();
		if (projects.length == 0) {
			return false;
		}
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// A null or inaccessible project, or one without the DVT nature, is replaced by the
			// user's choice from ProjectSelectionDialog; cancelling that choice ends the command.
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
				IProject[] projects = DVTUtilsCommon.getProjects();
				if (projects.length == 0) // this should be caught by isEnabled
					// method
					return null;

				project = ProjectSelectionDialog.selectProject();
				if (project == null) {
					return null;
				}
			}
			startWizard(project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private void startWizard(final IProject finalProject) {
		SpecadorPreviewPreferenceWizard wizard = new SpecadorPreviewPreferenceWizard(finalProject);
		// The wizard constructor copies the project into its model; without a project no dialog is
		// opened.
		if (wizard.getModel().getProject() == null) {
			return;
		}
		wizard.init(PlatformUI.getWorkbench(), null);
		final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard) {
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				// The buttons must exist before one can be relabelled; layout data is reapplied
				// afterwards so the button's size follows the new text.
				super.createButtonsForButtonBar(parent);
				Button finishButton = getButton(IDialogConstants.FINISH_ID);
				finishButton.setText("Apply");
				this.setButtonLayoutData(finishButton);
			}
		};
		dialog.open();
	}
}
