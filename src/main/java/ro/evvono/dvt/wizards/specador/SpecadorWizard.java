package ro.evvono.dvt.wizards.specador;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Base class for Specador wizards. This implements the actions related to the IWizard
 */
public class SpecadorWizard extends Wizard implements INewWizard, IPageChangedListener{

	private SpecadorModel fModel;

	private IProject fProject;

	/**
	 * Full path to the Specador preference file, that was get or saved.
	 */
	private String preferenceFilePath;
	
	// constants used to obtain state
	public static final String EDIT_PREFERENCES_TRIGGER = "Edit Preferences...";

	public static final String NEW_PREFERENCES_TRIGGER = "Set Preview Preferences...";

	public static final String GENERATE_DOCUMENTATION_TRIGGER = "Generate Documentation...";

	/**
	 * The settings page
	 */
	protected SpecadorWizardContent settingsPage;

	/**
	 * The Specador preference file that was loaded at initialization.
	 */
	private File fLoadedPreferenceFile;
	
	private boolean editMode;
	private boolean newPrefsMode;
	private String prefFileToEdit;

	public SpecadorWizard(IProject fProject, boolean editMode, boolean newPrefsMode, String prefFileToEdit) {
		super();
		this.fProject = fProject;
		this.fModel = new SpecadorModel();
		// The second argument is false in new-preferences mode, so the model is not filled from
		// the project; initModel then takes the outside-project branch.
		this.fModel.setProject(this.fProject, !newPrefsMode); // if new prefs mode, the model should not be filled from Project Model
		this.editMode = editMode;
		this.newPrefsMode = newPrefsMode;
		this.prefFileToEdit = prefFileToEdit;

		initModel();
	}

	/**
	 * Initializes the wizard model.
	 */ 
	public void initModel() {
		// New-preferences mode never loads a file: the model starts from the outside-project state
		// and fLoadedPreferenceFile stays null.
		if (newPrefsMode) {
			fModel.initiateOutsideProjectModel();
			return;
		}
		
		// An explicit edit request resets the model to defaults before loading, so values absent
		// from the file fall back to defaults rather than to project values.
		if (prefFileToEdit != null) { // there is an edit request
			fModel.initDefaults();
			fLoadedPreferenceFile = new File(prefFileToEdit);
		} else { // get from the last selected resource
			IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
			// Falls back to the last selected workspace resource; anything that is not an existing
			// .xml file recognised as a Specador preference file leaves the model as it was built,
			// with no file loaded.
			if (!(resource instanceof IFile) || !resource.exists()) {
				return;
			}
			String extension = resource.getFileExtension();
			if (extension == null || !extension.equals("xml")) {
				return;
			}

			File file = resource.getLocation().toFile();
			if (!SpecadorXMLParser.isSpecadorPreferenceFile(file)) {
				return;
			}

			fLoadedPreferenceFile = file;	

		}

		// Reached only with fLoadedPreferenceFile set, either from the edit request or from the
		// selected preference file.
		fModel.loadFromFile(fLoadedPreferenceFile, true);
	}

	public SpecadorModel getModel() {
		return fModel;
	}
	
	/**
	 * Saves the model and starts the background job that generates the documentation.
	 */
	@Override
	public boolean performFinish() {
		try {
			if (newPrefsMode) {
				if (TestHelper.isSWTBotSuite()) {
					// SWTBot runs take a fixed path instead of showing the save dialog.
					preferenceFilePath = SpecadorPreviewView.getTestNewPreferencesFilePath();
				} else {
					preferenceFilePath = openFileDialog();
				}
				
				// If the dialog is cancelled, open returns null; the wizard then stays open without
				// saving.
				if (preferenceFilePath == null) {
					return false;
				}
				fModel.saveToFileNoCache(preferenceFilePath);
	
				/* Refresh file in order to be visible to the user. */
				IPath projectPath = fProject.getLocation();
				IPath preferencePath = new Path(preferenceFilePath);
				// The saved path is made relative to the project location so the workspace handle
				// can be refreshed; a file outside the project yields a relative path climbing out
				// of it.
				IPath relativePath = preferencePath.makeRelativeTo(projectPath);
				IFile preferenceFile = fProject.getFile(relativePath);
				if (preferenceFile != null) {
					preferenceFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
				
				return true;
			}
			
			// avoid creating the preference file to the default path outside tests
			if (!TestHelper.isTestMode() || TestHelper.isSWTBotSuite()) {
				fModel.saveToFile(true);
				
				/* Refresh file in order to be visible to the user. */
				IFile preferenceFile = fProject.getFile(new Path(".dvt").append("specador_preferences.xml"));
				if (preferenceFile != null) {
					preferenceFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
			}
	
			// Edit mode only saves; it never schedules generation.
			if (editMode) {
				// inform the preview listener if it is the same
				if (SpecadorPreviewListener.INSTANCE.getPreferenceFile() != null 
						&& fModel.getPreferencesFile().getAbsolutePath().equals(SpecadorPreviewListener.INSTANCE.getPreferenceFile().getAbsolutePath())) {
					SpecadorPreviewListener.INSTANCE.getModel().initDefaults();
					SpecadorPreviewListener.INSTANCE.getModel().loadFromFile(fModel.getPreferencesFile(), true);
					// The preview refreshes only when editing started from the selection rather
					// than from an explicit preferencesFile parameter.
					if (prefFileToEdit == null) { //auto-refresh only as long as the listener is connected the file
						SpecadorPreviewListener.INSTANCE.refresh();
						return true;
					}
				}

				return true;
			}

			SpecadorJob genJob = new SpecadorJob(this.getModel());
			genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, this.getModel().getProject().getName());
			// The project is the scheduling rule, so a generation job does not run alongside other
			// jobs holding that project.
			genJob.setRule(this.getModel().getProject());

			genJob.setUser(true);
			genJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Always true, even after a logged failure, so the dialog closes either way.
		return true;
	}

	private String openFileDialog() {
		String[] extensions = { "*.xml" };

		FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(extensions);

		String xmlPath = DVTFileUtils.getInstance().getLastDirectory();
		// A last directory equal to the home directory is replaced by the project location as the
		// starting folder.
		if (xmlPath.equals(System.getProperty("user.home"))) { 
			xmlPath = this.getModel().getProject().getLocation().toOSString();
		}
		dialog.setFilterPath(xmlPath);
		
		return dialog.open();
	}

	public void savePreferences() {
		fModel.saveToFile();
	}

	@Override
	public void dispose() {
		// Runs before the null check, so settingsPage may still be null here when init returned
		// early.
		fModel.removeProjectChangeListener(settingsPage);
		if (settingsPage != null)
			settingsPage.dispose();
		fProject = null;
		super.dispose();
	}


	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		try {
			// No project means no title and no settings page, so addPages adds no page.
			if (fProject == null) {
				return;
			}
			// bind the model to the project only if it has one of the supported natures
			if (fProject.hasNature("ro.evvono.vlogdt.VlogNature") || fProject.hasNature("ro.evvono.edt.enature")
				|| fProject.hasNature("ro.evvono.slndt.slnnature")
				|| fProject.hasNature("ro.evvono.msdldt.msdlnature")
				|| fProject.hasNature("ro.evvono.pssdt.pssnature")
				|| fProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
					// Binds the model to the project only for the listed natures; other projects
					// keep the binding made in the constructor.
					fModel.setProject(fProject);	
			}

			setWindowTitle("Export Specador Documentation for " + fProject.getName());
			this.settingsPage = new SpecadorWizardContent("General Settings");
			// New-preferences mode hides the loaded path because no file was loaded.
			this.settingsPage.setShowLoadedPath(!newPrefsMode);
			fModel.addProjectChangeListener(settingsPage);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public void pageChanged(PageChangedEvent event) {
	}

	@Override
	public void addPages() {
		if (this.settingsPage != null)
			addPage(this.settingsPage);
	}

	/**
	 * Returns full path to the Specador preference file, that was get or saved.
	 */	
	public String getPreferenceFilePath() {
		return preferenceFilePath;
	}

}
