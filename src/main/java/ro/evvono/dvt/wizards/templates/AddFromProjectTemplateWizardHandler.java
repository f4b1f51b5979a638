/*
 * Eclipse command handler that opens an AddFromProjectTemplateWizard in a WizardDialog on the
 * active workbench window. isEnabled allows the command only when the workspace has at least one
 * project and the last resource picked in the selection manager belongs to an accessible project.
 * execute keeps the wizard in a field so that dispose and testGetWizard can reach it; before the
 * first execute that field is null.
 */
package ro.evvono.dvt.wizards.templates;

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
import ro.evvono.dvt.wizards.templatecomponents.AddFromProjectTemplateWizard;

/**
 * Handler that opens the Add From Project Template wizard
 */
public class AddFromProjectTemplateWizardHandler extends AbstractHandler
{
    /**
     * Holds only the most recently created wizard, since each execute replaces it.
     */
    private AddFromProjectTemplateWizard fWizard;

    @Override
    public void dispose()
    {
        // dispose can run before any execute, when no wizard exists yet.
        if(fWizard == null)
            return;
        fWizard.dispose();
    }

    public boolean isEnabled()
    {
        try
        {
            IProject prj[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            if(prj.length == 0)
                return false;
            IResource selResource = DVTPlugin.getSelectionManager().getLastSelectedResource();
            if(selResource == null)
                return false;
            IProject selectedProject = selResource.getProject();        
            if(selectedProject == null || ! selectedProject.isAccessible())
                return false;
            return true;
        }    
        catch(Exception e)
        {
            // Any failure while reading the workspace or the selection disables the command
            // instead of propagating.
            return false;   
        }        
    }
    
    public boolean isHandled()
    {
        return true;
    }

    public void selectionChanged(IAction action, ISelection selection)
    {        
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        fWizard = new AddFromProjectTemplateWizard();
        // The selection argument is null, so the wizard gets no initial selection from here.
        fWizard.init(window.getWorkbench(), null);
        WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
        // Registers the wizard so it receives the dialog's page-change events.
        dialog.addPageChangedListener(fWizard);
        dialog.open();
        
        return null;
    }

    public AddFromProjectTemplateWizard testGetWizard()
    {
        return fWizard;
    }
}
