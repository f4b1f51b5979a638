/*
 * Command handler that opens the linked-resource wizard in a dialog on the active window. It is
 * enabled only when the workspace has at least one project and the plugin's last selected resource
 * belongs to an accessible project. Each execute builds a new wizard initialised with a null
 * selection, so the wizard reads the window's own selection, and keeps the latest one for dispose.
 */
package ro.evvono.dvt.wizards.linkedresources;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

public class CreateLinkedResourcesWizardHandler extends AbstractHandler {

	/**
	 * Most recent wizard created by execute; null until the first run.
	 */
	private CreateLinkedResourcesWizard fWizard;

	public CreateLinkedResourcesWizardHandler() {
		super();
	}

	@Override
	public void dispose() {
		if (fWizard == null)
			return;
		fWizard.dispose();
	}

	@Override
	public boolean isEnabled() {
		try {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
					.getProjects();
			if (projects.length == 0)
				return false;

			IResource lastSelectedResource = DVTPlugin.getSelectionManager()
					.getLastSelectedResource();
			// return true if selected resource's project is accessible
			if (lastSelectedResource == null)
				return false;
			IProject project = lastSelectedResource.getProject();
			if (project == null || !project.isAccessible())
				return false;
		} catch (Exception e) {
			// Any failure while looking up projects or the selection disables the command instead
			// of propagating.
			return false;
		}
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		fWizard = new CreateLinkedResourcesWizard();
		fWizard.init(window.getWorkbench(), null);
		WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
		// The dialog blocks until closed; the handler then returns null as its command result.
		dialog.open();

		return null;
	}
}
