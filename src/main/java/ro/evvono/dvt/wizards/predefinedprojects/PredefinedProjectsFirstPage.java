/*
 * Builds the single wizard page that lists predefined projects found through environment variables
 * and lets the user pick one and choose a target location. The constructor scans right away, so
 * the project map and the page message are ready before createControl passes that map to an
 * anonymous PredefinedProjectUI. That UI calls back into localValidateFields on edits and
 * selections. When validation succeeds, the page writes the destination folder, the source folder
 * and the FINISH status into fields of PredefinedProjectsWizard. When it fails, setError puts the
 * wizard back to CANCEL, and canFinish reads that status.
 */
package ro.evvono.dvt.wizards.predefinedprojects;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.dvtcommand.OpenPredefinedProjectUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;

public class PredefinedProjectsFirstPage extends WizardPage {

	/**
	 * Never assigned after its initializer, so canFlipToNextPage always returns false and this
	 * page acts as the last one.
	 */
	private boolean fCanFlipToNextPage= false;
	/**
	 * Maps each found project description to its path. It starts empty, so createControl still
	 * gets a map when scanning returns early.
	 */
	private Map<IProjectDescription, String> fProjectsPaths = new HashMap<IProjectDescription, String>();
	private PredefinedProjectUI fLocationGroup;
	private String fProjectToSelectName;
	
			
	public PredefinedProjectsFirstPage(String projectToSelectName) {
		super("NewPredefinedProjectFirstPage"); //$NON-NLS-1$
		fProjectToSelectName = projectToSelectName;
		setTitle("Project Location"); //$NON-NLS-1$
		setDescription("Specify project location"); //$NON-NLS-1$
		setImageDescriptor(DVTImages.PREDEFINED_DVT_PROJECT_WIZ);	
		// Scanning here, before createControl, fills fProjectsPaths before the UI that shows it is
		// built.
		scanForProjects();
	}
	
	/**
	 * Sets an error message and leaves the map unchanged when no matching variable exists or the
	 * folder named by DVT_PREDEFINED_PROJECTS is missing. Otherwise it reloads the map and reports
	 * whether it is empty. PredefinedProjectsWizard.invalidateFinish also calls it again.
	 */
	protected void scanForProjects(){
		String systemVarPath = System.getenv("DVT_PREDEFINED_PROJECTS");
		if(PredefinedProjectsUtils.getAllEnvVars().isEmpty()){
			setMessage("There is no environment variable starting with \"" + 
					"DVT_PREDEFINED_PROJECTS" + "\" set!" , DialogPage.ERROR);
			return;
		}
		// The path comes only from DVT_PREDEFINED_PROJECTS. Other matching variables can be set
		// while this one is not; then the folder check is skipped and the other variables are scanned.
		File projectDir = (systemVarPath == null) ? null : new File(systemVarPath);
		if(projectDir != null && !projectDir.exists()){
			setMessage("The folder " + systemVarPath + " does not exist!" , DialogPage.ERROR);
		}
		else{
			fProjectsPaths = PredefinedProjectsUtils.getPredefinedProjects(false);

			if(fProjectsPaths.size() > 0){
				setMessage("Select a project form the list!");
			}
			else{
				setMessage("No example projects available!");
			}
		}
	}

	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		// The anonymous subclass routes the UI's validation and selection callbacks to this page's
		// private handlers.
		fLocationGroup= new PredefinedProjectUI(composite, false, fProjectsPaths, fProjectToSelectName) {
			
			@Override
			public void validateFields() {
				localValidateFields();				
			}

			@Override
			public void handleSelection(String message) {
				// Clears the overwrite choice left from the previous selection before validation
				// reads isOverwrite.
				resetOverwriteButton();
				localHandleSelection(message);
			}			
		};
				
		GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 800;		
		fLocationGroup.setLayoutData(gd);		
	
		Dialog.applyDialogFont(parent);
		setControl(composite);
		fLocationGroup.initDone();
		// The page starts incomplete. Only a passing localValidateFields marks it complete.
		setPageComplete(false);
	}
	
	
	private void localHandleSelection(String message){
		String selectedProjectName = fLocationGroup.getSelectedProjectName();
		setMessage("You have selected: "+ selectedProjectName);
		localValidateFields();
	}
	
	public boolean canFlipToNextPage() {
		return fCanFlipToNextPage;
	}
	
	private void localValidateFields(){
		String projectNewName = fLocationGroup.getSelectedProjectName().trim();
		// Expands system variables inside the typed target location before it is validated and
		// used as the destination.
		String projectNewPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
				fLocationGroup.getTargetLocationPath());
		boolean isOverwrite = isOverwrite();
		
		PredefinedProjectValidationMessage result = OpenPredefinedProjectUtils.validateProjectFields(
				projectNewName,
				projectNewPath,
				isOverwrite);
		
		// On any problem, the error is shown and the overwrite option is offered with its own
		// message. This lets the user tick overwrite, which triggers validation again.
		if(result != PredefinedProjectValidationMessage.NO_PROBLEM){
			setError(result.getErrorMessage());
			fLocationGroup.enableOverwriteWithMessage(result.getOverwriteMessage());
			return;
		}
		else{
			// With no conflict and overwrite not chosen, the option is disabled again.
			if(isOverwrite == false){
				fLocationGroup.disableOverwrite();
			}
		}
						
		
		setMessage("Click on Finish in order to load the project!", DialogPage.NONE);
		
		PredefinedProjectsWizard wizard = (PredefinedProjectsWizard)getWizard();
		// For example, path "/work" and name "demo" give "/work/demo" with the Unix separator.
		wizard.fDestinationProjectFolder = (projectNewPath + File.separator + projectNewName);		
		wizard.fSourceProjectFolder = fLocationGroup.getSelectedProjectPath();
		wizard.fWizardStatus = PredefinedProjectsWizard.FINISH;		
		setPageComplete(true);
	}

		
	/**
	 * Shows the message as an error, sets the wizard status to CANCEL so canFinish returns false,
	 * and marks the page incomplete.
	 */
	private void setError(String message){
		setMessage(message, DialogPage.ERROR);		
		PredefinedProjectsWizard wizard = (PredefinedProjectsWizard)getWizard();
		wizard.fWizardStatus = PredefinedProjectsWizard.CANCEL;
		setPageComplete(false);		
	}
	
	public boolean isOverwrite(){
		return fLocationGroup.getOverwriteTargetDirectory();
	}

	

}
