package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

@SuppressWarnings("restriction")
public class SpecadorPreviewHandler extends AbstractHandler
{
	@Override
	public boolean isEnabled()
	{
		// Enabled whenever the workspace holds at least one project, whichever project is
		// selected.
		IProject projects[] = DVTUtilsCommon.getProjects();
		if(projects.length == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public boolean isHandled()
	{
		return true;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			// Falls back to asking the user when the last selection is unusable: null, closed, or
			// not a DVT project.
			if(project == null || !project.isAccessible() || !Utils.hasDvtNature(project))
			{
				IProject projects[] = DVTUtilsCommon.getProjects();
				if(projects.length == 0)
				{
					// there are no projects in the workspace
					return null;
				}
				project = ProjectSelectionDialog.selectProject();
				if(project == null)
				{
					return null;
				}
			}
			// Preview stops here if this check fails for the chosen project.
			if(!DVTPlugin.getDefault().collect().c(project, "F636F7265"))
			{
				return null;
			}
			
			// make sure the projects are not being compiled
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);
			
			IRfScopeElement element = null;
			
			IEditorPart editor = DVTPlugin.getActivePage().getActiveEditor();
			
			// get the scope based on the input editor
			// if it is a text editor, get the description based on the cursor
			// position and if the cursor is not inside a named element, then
			// use the name of the closes enclosing scope
			if(editor instanceof DVTEditor)
			{
				element = ((DVTEditor) editor).getCursorScope();
				
				if(element == null)
				{
					// if the cursor scope is not found then get a possible
					// enclosing element for breadcrumb
					// and then it's closest enclosing scope
					IRfBreadcrumbElement bcElement = ((DVTEditor) editor).getCursorScopeForBreadcrumb(false);
					if(bcElement != null)
					{
						element = bcElement.getEnclosingScope();
					}
				}
			}
			
			// The element may still be null here, for example when no DVT editor is active.
			IRfNamedElement previewElement = SpecadorGenerator.getElementForPreview(element);
			if(previewElement == null)
			{
				SmartCopyUtils.updateStatusBarWithWarning("Specador HTML Preview is not available for the selected element!");
				return null;
			}
			
			// Clears any earlier "not available" warning once a valid element is found.
			SmartCopyUtils.updateStatusBarWithWarning(null);
			startPreview(project, previewElement);
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
		
	}
	
	/**
	 * Start the preview process.
	 * 
	 * @param project
	 *            the project
	 * @param toPreview
	 *            the element for which we want the HTML Preview
	 */
	private void startPreview(final IProject project, final IRfNamedElement toPreview)
	{
		
		// Get the existing preference file

		SpecadorPreviewListener.INSTANCE.loadExistingPreferenceFile(project);
		
		// Initialize the model from the preference file
		SpecadorModel model = SpecadorPreviewListener.INSTANCE.getModel();
		File prefFile = SpecadorPreviewListener.INSTANCE.getPreferenceFile();
		model.setProject(project);
		// Defaults are reset first in both branches, so values missing from the file never carry
		// over from an earlier preview.
		if(prefFile != null)
		{
			model.initDefaults();
			model.loadFromFile(prefFile, true);
		}
		else
		{
			model.initDefaults();
		}
		
		SpecadorJob genJob = new SpecadorJob(model, toPreview);
		genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, project.getName());
		// Using the project as the scheduling rule keeps this job from running alongside other
		// jobs that lock the same project.
		genJob.setRule(project);
		// Runs as a background system job and opens no progress dialog.
		genJob.setUser(false);
		genJob.schedule();
	}
}
