/*
 * Command handler that opens the content filters wizard in a modal dialog. execute builds a
 * selection from the plugin's last selected resource, creates a fresh wizard, initializes it and
 * opens it. dispose releases the most recently created wizard.
 */
package ro.evvono.dvt.wizards.guifilters;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

public class NewGUIFiltersXMLLaunch extends AbstractHandler {

	/**
	 * Holds only the latest wizard, since each execute replaces it.
	 */
	NewGUIFiltersXML fNewGUIFiltersXML = null;
	
	@Override
	public void dispose() {
		if (fNewGUIFiltersXML != null)
			fNewGUIFiltersXML.dispose();
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	public boolean isHandled() {
		return true;
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		StructuredSelection ss = null;
		
		IResource lastSelectedResource = DVTPlugin.getSelectionManager().getLastSelectedResource();
		// With no last selected resource, the wizard gets a null selection and asks the user for a
		// project.
		if (lastSelectedResource != null)
			ss = new StructuredSelection(lastSelectedResource);
		
		fNewGUIFiltersXML = new NewGUIFiltersXML();
		
		fNewGUIFiltersXML.init(window.getWorkbench(), ss);
		// Blocks until the dialog closes.
		new WizardDialog(window.getShell(), fNewGUIFiltersXML).open();
		return null;
	}
}
