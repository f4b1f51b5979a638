package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;

/**
 * Runs a full build of the project holding the selected resource, from both context menus and
 * window menus.
 */
public class RebuildAction implements IObjectActionDelegate,
        IWorkbenchWindowActionDelegate {
    
    // selected resource, used for getting the respective project
    private IResource fResource;

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // not needed
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        try {
            if (selection instanceof IStructuredSelection) {
                Object obj = ((IStructuredSelection) selection)
                        .getFirstElement();

                // Adaptables are tried first; getAdapter may return null, in which case the action
                // is disabled.
                if (obj instanceof IAdaptable) {
                    fResource = ((IAdaptable) obj)
                            .getAdapter(IResource.class);

                    // The action is enabled only for adaptables that adapt to a resource.
                    action.setEnabled(fResource != null);
                } else if (obj instanceof IResource) {
                    fResource = (IResource) obj;

                    action.setEnabled(true);
                } else {
                    fResource = null;

                    action.setEnabled(false);
                }
            } else {
                fResource = null;

                action.setEnabled(false);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void init(IWorkbenchWindow window) {
        // not needed
    }

    @Override
    public void run(IAction action) {
        // need a resource
        Assert.isNotNull(fResource);
        
        // run the build later on the UI thread
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                // fResource is read when the runnable executes, not when run() was called, so a
                // dispose() in between causes a NullPointerException here.
                IProject project = fResource.getProject();
                // The workspace root has no project, so selecting it builds nothing.
                if (project != null){
                    DVTBuildUtils.fullBuildWithProgress(project);
                }
            }
        });
    }

    @Override
    public void dispose() {
        // release the selected resource
        fResource = null;
    }
}
