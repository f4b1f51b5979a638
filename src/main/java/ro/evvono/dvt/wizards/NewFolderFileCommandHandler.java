/*
 * Command handler that shows the workbench's standard new-folder wizard in a modal dialog, seeded
 * with the structured selection from the triggering event. It keeps the wizard it built so that
 * dispose can free it. Enablement is not tied to the selection, because isEnabled and isHandled
 * always return true.
 */
package ro.evvono.dvt.wizards;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;

public class NewFolderFileCommandHandler extends AbstractHandler {
	
	private BasicNewFolderResourceWizard fWizard;

	@Override
	public void dispose() {
    	if(fWizard == null) return;
    	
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
        
        // This overwrites any earlier wizard, so dispose reaches only the last one.
        fWizard = new BasicNewFolderResourceWizard();
        // The wizard starts in the selected container; its page creates the folder on Finish.
        fWizard.init(window.getWorkbench(), HandlerUtil.getCurrentStructuredSelection(event));
        // The dialog is blocking; control comes back here once Finish or Cancel closes it.
        new WizardDialog(window.getShell(), fWizard).open();
        
        return null;
    }
	
}
