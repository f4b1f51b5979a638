/*
 * Opens the Specador preview preference wizard from a command. It uses the last selected project
 * when that project is accessible and has DVT nature, and otherwise asks the user to choose one.
 * The wizard dialog shows Apply in place of Finish.
 */
package ro.evvono.dvt.wizards.htmldoc;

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
import ro.evvono.dvt.wizards.specador.SpecadorPreviewPreferenceWizard;

public class SpecadorPreviewPreferenceHandler extends AbstractHandler
{
	@Override
	public boolean isEnabled()
	{
		// Enabled whenever the workspace has at least one project, whatever its nature.
		IProject projects[] = DVTUtilsCommon.getProjects();
		if(projects.length == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public boolean isHandled()
	{
		return true;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			// Falls back to the chooser; an empty workspace or a canceled choice ends with no
			// wizard.
			if(project == null || !project.isAccessible() || !Utils.hasDvtNature(project))
			{
				IProject projects[] = DVTUtilsCommon.getProjects();
				if(projects.length == 0)
				{
					// there are no projects in the workspace
					return null;
				}
				project = ProjectSelectionDialog.selectProject();
				if(project == null)
				{
					return null;
				}
			}
			
			startWizard(project);
			
		}
		catch(Exception e)
		{
			// Errors are logged; execute returns null on every path.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
		
	}
	
	private void startWizard(final IProject finalProject)
	{
		SpecadorPreviewPreferenceWizard wizard = new SpecadorPreviewPreferenceWizard(finalProject);
		// A wizard whose model has no project opens no dialog.
		if(wizard.getModel().getProject() == null)
		{
			return;
		}
		wizard.init(PlatformUI.getWorkbench(), null);
		WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard) {
			@Override
			protected void createButtonsForButtonBar(Composite parent)
			{
				// The buttons must exist before the Finish button can be relabeled;
				// setButtonLayoutData then resizes it for the new text.
				super.createButtonsForButtonBar(parent);
				
				// rename the finish button
				Button button = getButton(IDialogConstants.FINISH_ID);
				button.setText("Apply");
				setButtonLayoutData(button);
			}
		};
		wizardDialog.open();
	}
}
