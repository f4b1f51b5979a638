/*
 * Runs the predefined-project import. One PredefinedProjectsFirstPage collects the choice, and
 * Finish copies the chosen source folder to the destination and turns it into a workspace project.
 * The page writes fSourceProjectFolder, fDestinationProjectFolder and fWizardStatus directly, and
 * canFinish only reports whether that status is FINISH. performFinish checks the source, deletes
 * the destination when overwriting, copies, reads the project description and creates the project.
 * It goes to invalidateFinish when the source is not a directory or the copy returns false.
 */
package ro.evvono.dvt.wizards.predefinedprojects;

import java.io.File;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.dvtcommand.OpenPredefinedProjectUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;

/**
 * Imports a predefined project.
 * 
 * <p>
 * The project folder is copied to the target location. A new DVT
 * project will be created and open.
 */
public class PredefinedProjectsWizard extends Wizard implements INewWizard, IExecutableExtension {

	// commonly used constants
	public static final String ID = "ro.evvono.dvt.wizards.PredefinedProjectsWizard";

	/**
	 * The two values of fWizardStatus. The first page switches between them as validation passes
	 * or fails.
	 */
	public static final int FINISH = 0;
	public static final int CANCEL = 1;

	// Current state of the Wizard.Possible values are CANCEL or FINISH
	protected int fWizardStatus = CANCEL;
	// The source Predefined Projects folder
	protected String fSourceProjectFolder = "";
	// The destination Predefined Projects folder
	protected String fDestinationProjectFolder = "";
	// Wizard configuration element
	private IConfigurationElement fConfigElement;
	// Wizard first page
	protected PredefinedProjectsFirstPage fFirstPage;
	// Destination project Description file
	private IProjectDescription fDestinationProjectDescr;

	private String fProjectToSelectName;
	private String fFileToOpen;
	
	/**
	 * Default constructor
	 */
	public PredefinedProjectsWizard() {

	}
	
	/**
	 * selectProject is handed to the first page to preselect a project, and openFile is handed to
	 * createProject.
	 */
	public PredefinedProjectsWizard(String selectProject, String openFile) {
		fProjectToSelectName = selectProject;
		fFileToOpen = openFile;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPages() {
		setWindowTitle("Predefined Projects"); //$NON-NLS-1$
		// The page is built here, so its environment scan runs when the pages are added.
		fFirstPage = new PredefinedProjectsFirstPage(fProjectToSelectName);
		addPage(fFirstPage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canFinish() {
		if (fWizardStatus == PredefinedProjectsWizard.FINISH)
			return true;
		else
			return false;
	}


	/**
	 * {@inheritDoc}
	 */
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data)
			throws CoreException {
		// Kept only so performFinish can pass it on to createProject.
		fConfigElement = cfig;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performFinish() {

		// The overwrite choice is read from the page at Finish time, not taken from validation.
		boolean isOverwrite = fFirstPage.isOverwrite();
		File destinationFolder = new File(fDestinationProjectFolder);
		File sourceFolder = new File(fSourceProjectFolder);
	
		// The source is checked before anything is deleted, so a missing source never removes an
		// existing destination.
		if (!sourceFolder.isDirectory()) {
			return invalidateFinish();
		}

		if (isOverwrite == true){
			// When overwriting, the old destination is deleted before the copy starts.
			OpenPredefinedProjectUtils.deleteExistingProject(destinationFolder);
		}

		boolean reParse = OpenPredefinedProjectUtils.copyProjectFolder(isOverwrite, destinationFolder, sourceFolder);
		if (reParse == false) {
			return invalidateFinish();
		}
		
		// The project file is looked up in the copied folder, and its description drives project
		// creation.
		File destinationProject = PredefinedProjectsUtils.getProjectFileFromDirectory(destinationFolder);

		fDestinationProjectDescr = Utils.getProjectDescription(destinationProject);
		boolean projectCreated = OpenPredefinedProjectUtils.createProject(
				destinationFolder, destinationProject, fDestinationProjectDescr, fFileToOpen, fConfigElement);

		// Returning false keeps the wizard open, and true lets it close.
		return projectCreated;

	}

	/**
	 * Shows an error, sets the status to CANCEL, marks the page incomplete and rescans the project
	 * sources. It returns false so the wizard stays open.
	 */
	private boolean invalidateFinish() {
		fFirstPage.setMessage("Source directory is not available!", DialogPage.ERROR);
		fWizardStatus = PredefinedProjectsWizard.CANCEL;
		fFirstPage.setPageComplete(false);
		fFirstPage.scanForProjects();
		return false;
	}
}
