/*
 * Marks the file selected in the workbench as the project's active test file by building a
 * "+dvt_active_test+" line for the active build configuration file under the project's .dvt folder
 * and passing both to the inherited applyChangesFromUserInput. checkSelection fills fFile and
 * fProject from the plugin's selection manager, and both isEnabled and execute call it first, so
 * each works on the latest selection. When the change comes back as Window.OK, the build file is
 * refreshed in the workspace. A dialog then offers to run the internal builder.
 */
package ro.evvono.dvt.ui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class SetActiveTestFileHandler extends AddResourceToBuildConfigHandler{
	
	/**
	 * The newline.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * String of the active test file directive
	 */
	private static final String ACTIVE_TEST_FILE_DIRECTIVE = "+dvt_active_test+";
	
	/** The file selected in the Project Explorer*/
	private IFile fFile;

	@Override
	public boolean isEnabled() {
		try{
			// Without an evaluation context the command is disabled; execute stores one from its
			// event before doing anything else.
			if(fEvaluationContext == null)
				return false;
			
			checkSelection();
			
			if(fFile == null)
				return false;
			
			IProject project = fFile.getProject();
			// Enabled only for files in projects with one of the four recognized natures; a
			// CoreException from hasNature is logged and the handler reports disabled.
			if ((project.hasNature("ro.evvono.edt.enature") ||
					 project.hasNature("ro.evvono.slndt.slnnature") ||
					 project.hasNature("ro.evvono.msdldt.msdlnature") ||
					 project.hasNature("ro.evvono.pssdt.pssnature")) &&
					!(fFile instanceof IProject) &&
					!(fFile instanceof IFolder))
				return true;
			
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
			return false;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Stored in the inherited field that isEnabled checks for null.
		fEvaluationContext = (IEvaluationContext) event.getApplicationContext();
		
		checkSelection();
		
		try {
			if(fFile == null)
				return null;
			
			if(fProject == null)
				return null;
			
			/*
			 * if the project is not of a recognized nature, do nothing
			 */
			if ((fProject.hasNature("ro.evvono.edt.enature") ||
					 fProject.hasNature("ro.evvono.slndt.slnnature") ||
					 fProject.hasNature("ro.evvono.msdldt.msdlnature") ||
					 fProject.hasNature("ro.evvono.pssdt.pssnature")) == false)
				return null;		
		
			/*
			 * make sure we have a .dvt folder
			 */
			File dotDvtDir = new File(fProject.getLocation().toFile(), ".dvt");
			// The .dvt directory is created if absent, because the build configuration file
			// handled below lives inside it.
			if(!dotDvtDir.exists())
				dotDvtDir.mkdir();
			
			List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();
			List<String> existingTestFiles = new ArrayList<String>();
			List<BuildConfigProperty> activeBuildConfigCompactedCachedInfo = BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(fProject);
			if(activeBuildConfigCompactedCachedInfo != null)
				allProperties.addAll(activeBuildConfigCompactedCachedInfo);
			
			// PATH entries are skipped. The collected test file values are not used further
			// in this method.
			for(BuildConfigProperty p : allProperties)
				if(p.getKind() != BuildConfigProperty.PATH)
					if(p.hasAttribute("ATTRIBUTE_TEST_FILE"))
						existingTestFiles.add(p.getValue());
				
			// Linked files use their absolute OS location, others their project-relative path; an
			// unlinked src/tb_top.sv on a system with '/' separators gives a line separator
			// followed by +dvt_active_test+src/tb_top.sv, so the directive starts on a new line.
			String toAdd = NEWLINE + ACTIVE_TEST_FILE_DIRECTIVE + (DVTFileUtils.getInstance().isLinked(fFile)? fFile.getLocation().toOSString():fFile.getProjectRelativePath().toOSString());
			
			// The file name is the active configuration name plus ".build"; a configuration named
			// default maps to .dvt/default.build under the project location.
			String activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(fProject) + ".build";		
			File activeBuildConfigFile  = new File(fProject.getLocation().toFile(), ".dvt/" + activeBuildConfig);

			int status = applyChangesFromUserInput(activeBuildConfigFile, toAdd);
			
			// Only a confirmed change (Window.OK) refreshes the build file resource so the
			// workspace sees the new contents.
			if(status == Window.OK)
				fProject.getProject().getFolder(".dvt").getFile(activeBuildConfigFile.getName()).refreshLocal(IResource.DEPTH_ONE, null);	
			
			// The rebuild prompt is queued on the UI thread; button index 0, Rebuild Now, calls
			// DVTBuildUtils.runInternalBuilder on the project, while Later does nothing.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {		
				@Override
				public void run() {
					MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							"Set Active Test File!", 
							null, 
							"You set this file as Active Test File! It is recommended to rebuild for refreshing dictionary, errors etc.", 
							MessageDialog.WARNING, 
							new String[] {"Rebuild Now", "Later"},
							0);
					if(dialog.open() == 0)
						DVTBuildUtils.runInternalBuilder(fProject);
				}
			});
		} catch (OperationCanceledException e) {
				// A cancellation ends the command silently; any other exception is logged below.
				return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
		return null;
	}
	
	public void checkSelection(){
		
		try{	
			// Both fields are cleared first, so a file or project from an earlier selection is
			// never reused when the new element is not a file or the lookup throws.
			fFile = null;
			fProject = null;
			
			ISelection selection = DVTPlugin.getSelectionManager().getLastSelection();
			//look first on SelectionManager
			Object obj= null;
			// A structured selection contributes its first element; otherwise the selection
			// manager's last selected resource is used. Only an IFile fills the fields.
			if (selection instanceof IStructuredSelection)
				obj = ((IStructuredSelection)selection).getFirstElement();
			else
				obj = DVTPlugin.getSelectionManager().getLastSelectedResource();
			
			
			if(obj != null && obj instanceof IFile){
				fFile = (IFile)obj;
				fProject = fFile.getProject();
			}	
		
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
}
