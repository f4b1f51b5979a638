package ro.evvono.dvt.wizards.predefinedprojects;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Show the wizard when the corresponding command is pressed. This connect the
 * wizards to the remaining part of the platform. See
 * ro.evvono.dvt.wizards.predefinedprojects.PredefinedProjectsWizard for the
 * wizard itself.
 * 
 */
public class PredefinedProjectWizardLaunch extends AbstractHandler
{
	/**
	 * Holds the most recently opened wizard so dispose can release it; each execute replaces it.
	 */
	PredefinedProjectsWizard fWizard = null;
	
	@Override
	public void dispose()
	{
		if( fWizard != null )
			fWizard.dispose();
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean isHandled()
	{
		return true;
	}

	public void selectionChanged( IAction action, ISelection selection )
	{

	}

	/**
	 * Opens a new wizard in a modal dialog on the active window and returns once the dialog
	 * closes.
	 */
	@Override
	public Object execute( ExecutionEvent event ) throws ExecutionException
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		fWizard = new PredefinedProjectsWizard();
		// init gets no selection, so the wizard starts without context from the workbench.
		fWizard.init( window.getWorkbench(), null );
		WizardDialog dialog = new WizardDialog( window.getShell(), fWizard );
		dialog.open();

		return null;
	}
}
