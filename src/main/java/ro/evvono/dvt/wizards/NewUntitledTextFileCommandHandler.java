/*
 * Command handler that creates an untitled text file without showing a wizard page. It builds the
 * untitled-file wizard, initializes it with no selection, and immediately calls its finish step.
 * The wizard is kept so dispose can release it.
 */
package ro.evvono.dvt.wizards;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.UntitledTextFileWizard;

public class NewUntitledTextFileCommandHandler extends AbstractHandler{
	
	private UntitledTextFileWizard fWizard;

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

        fWizard = new UntitledTextFileWizard();
        // The selection is null because the wizard is used only for its finish action, not for a
        // container choice.
        fWizard.init(window.getWorkbench(), null); 
        // This runs the finish step directly, with no dialog, and its boolean result is ignored.
        fWizard.performFinish();
        
        return null;
    }
}
