package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Dialog class used to create the {@link ElementListSelectionDialog} and fill it 
 * with the accessible DVT projects from workspace 
 * 
 */
public class ProjectSelectionDialog {
    

    /**
     * Opens a dialog with the DVT projects to choose only one of them and return its selection.
     * 
     * @return {@link IProject} 
     * 		The <code>IProject</code> that was selected
     */
    public static IProject selectProject() {
        // Lists every accessible DVT project, with no nature filtering and no preselection, and
        // reveals the choice in the explorer.
        return selectProject(
                "Select DVT Project",
                "Select a DVT Project from Workspace",
                null,
                true,
                null);
    }
    
    /**
     * Like selectProject(), but projects that have filterNature are left out.
     */
    public static IProject selectProjectWithFilterNature(String filterNature) {
		return selectProject(
		        "Select DVT Project",
		        "Select a DVT Project from Workspace",
		        null,
		        true,
		        filterNature);
    }
    
    /**
     * Get all accessible DVT projects and if specified will filter in only those projects that <b>don't</b> have the specified nature/feature.
     */
    public static List<IProject> getDVTProjectsFromWorkspace(final String filterNature) {
    	
        List<IProject> dvtProjects = new ArrayList<IProject>();
        final IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // One exception from hasNature (for example on a project closed meanwhile) ends the loop,
        // returning only the projects gathered so far.
        try {
	        for (IProject project : allProjects) {
				// hasNature is checked only for accessible DVT projects, and only when a filter is
				// given.
				if (Utils.isAccessibleDVTProject(project) && (filterNature == null || project.hasNature(filterNature) == false)) {
				    dvtProjects.add(project);
				}                
	        }
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        }
        return dvtProjects;
    }

    /**
     * Popup window with project selection. 
     * 
     * @param title
     *      String for the dialog title.
     * @param message
     *      String for the dialog message.
     * @param initialSelection
     *      The starting selected element.
     * @param selectAndReveal
     *      Flag, for true will select the project in project explorer.
     * @param filterNature
     *      Projects having this nature are left out; <code>null</code> for no filtering.
     * @return {@link IProject}
     *      The selected project.
     */
    public static IProject selectProject(
            final String title,
            final String message,
            final IProject initialSelection,
            final boolean selectAndReveal,
            final String filterNature) {
        
    	try {
	        List<IProject> dvtProjects = getDVTProjectsFromWorkspace(filterNature);
	        
	        IProject selectedProject = null;
	        // The dialog is shown only for two or more candidates; one candidate is picked without
	        // asking, and none gives null.
	        if (dvtProjects.size() > 1){
	            Shell shell = null;
	            IWorkbench workbench = PlatformUI.getWorkbench();
	            if (workbench == null){
	                return null;
	            }
	            IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
	            if(activeWorkbenchWindow != null) {
	                shell = activeWorkbenchWindow.getShell();
	            }else {
	                Display display = workbench.getDisplay();
	                if(display == null) {
	                    display = Display.getDefault();
	                }
	                shell = display.getActiveShell();
	                if(shell == null) {
	                    shell = new Shell(display);
	                }
	            }
	            ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new WorkbenchLabelProvider());
	            dialog.setElements(dvtProjects.toArray(new IProject[dvtProjects.size()]));
	            dialog.setMultipleSelection(false);
	            dialog.setTitle(title);
	            dialog.setMessage(message);
	            
	            if (initialSelection != null){
	                dialog.setInitialElementSelections(Arrays.asList(new IProject[] {initialSelection}));
	            }
	            
	            // The return code is ignored; a cancelled dialog is detected through an empty or
	            // null result.
	            dialog.open();
	            Object[] result = dialog.getResult();
	            if (result == null || result.length == 0){
	                return null;
	            }
	            
	            // get the first response or null
	            if (result[0] == null || result[0] instanceof IProject == false){
	                return null;
	            }
	            
	            selectedProject = (IProject) result[0];
	
	        }  else if (dvtProjects.size() == 1) {
	            selectedProject = dvtProjects.get(0);
	        } else {
	            // no project available 
	            return null;
	        }
	        
	        // Recording the choice makes later commands such as ProjectRebuildHandler.build act on
	        // this project.
	        DVTPlugin.getSelectionManager().setLastSelectedResource(selectedProject);
	        
	        if (selectAndReveal) {
	            final IProject fSelProj = selectedProject;
	            
	            // Revealing is deferred so it does not run while the dialog is still being torn
	            // down.
	            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	                @Override
	                public void run() {
	                    DVTPlugin.getSelectionManager().selectAndReveal(fSelProj, DVTUiUtils.getActiveWorkbenchWindow());
	                }
	            });
	        }
	
	        // we have a valid "linked" project to work on
	        return selectedProject;

        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        	return null;
        }
    }
}
