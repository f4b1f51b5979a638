/*
 * Command handler that opens the new-project wizard in a modal dialog on the active workbench
 * window. It keeps the last wizard it made so that dispose can release it.
 */
package ro.evvono.dvt.wizards.newproject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewProjectWizardLaunch extends AbstractHandler {
	/**
	 * Replaced on each execute, so dispose only reaches the most recent wizard.
	 */
	NewProjectWizard fWizard = null;

	@Override
	public void dispose() {
		if (fWizard != null)
			fWizard.dispose();
	}

	@Override
	public boolean isEnabled() {
		// The handler is always enabled and handled, whatever the selection.
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		fWizard = new NewProjectWizard();
		// The handler calls init directly with a null selection and never calls
		// setInitializationData, so the wizard's config element stays null.
		fWizard.init(window.getWorkbench(), null);
		WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
		// open blocks until the dialog closes, and execute returns null either way.
		dialog.open();

		return null;
	}
}
