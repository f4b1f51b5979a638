package ro.evvono.dvt.wizards.newfile;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

public class NewFileWizardLaunch extends AbstractHandler {

	/**
	 * Holds the last wizard opened, so dispose can release it. Each execute replaces it without
	 * disposing the previous one.
	 */
	NewFileWizard fWizard = null;

	@Override
	public void dispose() {
		if (fWizard != null)
			fWizard.dispose();
		super.dispose();
	}

	/*
	 * Method declared on IHandler.
	 */
	@Override
	public boolean isHandled() {
		return true;
	}

	/*
	 * Method declared on IHandler.
	 */
	@Override
	public boolean isEnabled() {
		try {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			// Disabled in an empty workspace, since there is no container to create a file in.
			if (projects.length == 0) {
				return false;
			}
			// Check that the last selected resource belongs to an accessible project
			IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
			if (resource == null) {
				return false;
			}
			IProject project = resource.getProject();
			if ((project == null) || (!project.isAccessible())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/*
	 * Method declared on IHandler.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The path specified in the selection should be the base path of the new file
		// Get selection
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		StructuredSelection ss = null;
		// With no last selected resource the wizard gets a null selection and the page starts
		// without a preset directory.
		IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
		if (resource != null) {
			ss = new StructuredSelection(resource);
		}

		fWizard = new NewFileWizard();

		fWizard.init(window.getWorkbench(), ss);
		WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
		dialog.open();

		return null;
	}
}
