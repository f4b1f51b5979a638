/*
 * Opens the template project wizard in a dialog each time the command runs. Each run makes a new
 * wizard, initialises it with the active window's workbench, and registers it for page-change
 * events. The handler keeps only the most recent wizard so that dispose and the test accessor can
 * reach it.
 */
package ro.evvono.dvt.wizards.templates;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class TemplateProjectWizardHandler extends AbstractHandler {

	/**
	 * Replaced on every execute, so only the last wizard created is disposed.
	 */
	private TemplateProjectWizard fWizard;

	public TemplateProjectWizardHandler() {
		super();
	}

	@Override
	public void dispose() {
		if (fWizard == null) {
			return;
		}

		fWizard.dispose();
	}

	@Override
	public boolean isEnabled() {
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
		fWizard = new TemplateProjectWizard();
		fWizard.init(window.getWorkbench(), null);
		WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
		// Without this registration, pageChanged never runs and the attributes page keeps its old
		// control.
		dialog.addPageChangedListener(fWizard);
		dialog.open();
		return null;
	}

	public TemplateProjectWizard testGetWizard() {
		return fWizard;
	}
}
