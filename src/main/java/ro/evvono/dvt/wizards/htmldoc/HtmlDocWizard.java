package ro.evvono.dvt.wizards.htmldoc;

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
import ro.evvono.dvt.wizards.specador.SpecadorWizardContent;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class HtmlDocWizard extends Wizard implements INewWizard, IPageChangedListener {
	private SpecadorModel fModel;
	private IProject fProject;
	private String preferenceFilePath;
	public static final String EDIT_PREFERENCES_TRIGGER = "Edit Preferences...";
	public static final String NEW_PREFERENCES_TRIGGER = "Set Preview Preferences...";
	public static final String GENERATE_DOCUMENTATION_TRIGGER = "Generate Documentation...";

	protected SpecadorWizardContent settingsPage;

	private File fLoadedPreferenceFile;
	private boolean editMode;
	private boolean newPrefsMode;
	private String prefFileToEdit;

	/**
	 * @param project   The startup project that will be used for HTML rendering (it will be initialized by default)
	 * @param editMode If the GUI Wizard is launched for editing default preferences file
	 * @param newPrefsMode If the GUI Wizard is launched for creating a new preferences file
	 * @param prefFileToEdit the file used for pre-loading the HTML Report Wizard
	 */
	public HtmlDocWizard(IProject project, boolean editMode, boolean newPrefsMode, String prefFileToEdit) {
		super();
		fProject = project;

		fModel = new SpecadorModel();
		// In new-preferences mode the second argument is false, so the project is set without its
		// usual follow-up.
		fModel.setProject(fProject, !newPrefsMode);

		this.editMode = editMode;
		this.newPrefsMode = newPrefsMode;
		this.prefFileToEdit = prefFileToEdit;
		initModel();
	}

	public void initModel() {
		//special model initialization for creating new outside project prefs file 
		if (newPrefsMode) { 			//outside project 
			fModel.initiateOutsideProjectModel();
			return;
		} 
		
		if(prefFileToEdit != null) {  	//opened from navigator, model has to be built from file
			fModel.initDefaults();
			fLoadedPreferenceFile = new File(prefFileToEdit);
			
		} else {			//case of opened from default
			// Without an explicit file, only a selected, existing .xml file recognised as a
			// Specador preference file is preloaded; any other case keeps the model as
			// constructed.
			IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();
			if (!(resource instanceof IFile) || !resource.exists()) {
				return;
			}

			String extension = resource.getFileExtension();
			if (extension == null || !extension.equals("xml")) {
				return;
			}

			File file = resource.getLocation().toFile();

			if (!HtmlDocXMLParser.isSpecadorPreferenceFile(file)) {
				return;
			}
			fLoadedPreferenceFile = file;
		}
		
		// Reached only once fLoadedPreferenceFile has been set by one of the two branches above.
		fModel.loadFromFile(fLoadedPreferenceFile, true);
		
	}

	public SpecadorModel getModel() {
		return fModel;
	}

	@Override
	public boolean performFinish() {

		try {
			if (newPrefsMode) {
				if (TestHelper.isSWTBotSuite()) {
					preferenceFilePath = SpecadorPreviewView.getTestNewPreferencesFilePath();
				} else {
					// The dialog returns null on cancel; the wizard then stays open without saving.
					preferenceFilePath = openFileDialog();
					if (preferenceFilePath == null) {
						return false;
					}
				}
				fModel.saveToFileNoCache(preferenceFilePath);
				IPath projectPath = fProject.getLocation();
				IPath preferencePath = new Path(preferenceFilePath);

				// The chosen file may lie outside the project, so the relative path may not map to
				// a project resource and the refresh can fail.
				IPath relativePath = preferencePath.makeRelativeTo(projectPath);
				IFile preferenceFile = fProject.getFile(relativePath);
				if (preferenceFile != null) {
					preferenceFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
				return true;
			} else {
				// Plain test mode skips saving to disk; SWTBot runs save as in normal use.
				if (!TestHelper.isTestMode() || TestHelper.isSWTBotSuite()) {
					fModel.saveToFile(true);
					// force refresh of workspace shown in "Navigator" view
					IFile preferenceFile = fProject.getFile(new Path(".dvt")
							.append("specador_preferences.xml"));
					if (preferenceFile != null) {
						preferenceFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					}
				}
			}
			// In edit mode the preview model is reloaded only when it shows the same file that was
			// just saved.
			if (editMode) {
				if (SpecadorPreviewListener.INSTANCE.getPreferenceFile() != null) {
					if (fModel.getPreferencesFile().getAbsolutePath()
							.equals(SpecadorPreviewListener.INSTANCE.getPreferenceFile().getAbsolutePath())) {
						SpecadorPreviewListener.INSTANCE.getModel().initDefaults();
						SpecadorPreviewListener.INSTANCE.getModel().loadFromFile(fModel.getPreferencesFile(), true);

						// A preview refresh is triggered only when editing the default file, not a
						// file opened from the navigator.
						if(prefFileToEdit == null){
							SpecadorPreviewListener.INSTANCE.refresh();
						}
					}

				}
			} else {

				SpecadorJob genJob = new SpecadorJob(getModel());
				genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, getModel().getProject().getName());
				// The project rule keeps the generation job from running alongside other jobs that
				// lock this project.
				genJob.setRule(getModel().getProject());
				genJob.setUser(true);
				genJob.schedule();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Always returns true, even after a logged failure, so the wizard closes anyway.
		return true;
	}

	
	private String openFileDialog() {
		String[] extensions = new String[1];
		extensions[0] = "*.xml";
		FileDialog f = new FileDialog(getShell(), SWT.SAVE);
		f.setFilterExtensions(extensions);
		String xmlPath = DVTFileUtils.getInstance().getLastDirectory();
		
		// The user's home folder is treated as no useful last directory, so the dialog starts in
		// the project folder.
		if (xmlPath.equals(System.getProperty("user.home"))) {
			xmlPath = getModel().getProject().getLocation().toOSString();
		}
		f.setFilterPath(xmlPath);
		return f.open();
	}

	public void savePreferences() {
		fModel.saveToFile();
	}

	@Override
	public void dispose() {
		// Runs before the null check, so settingsPage may be null here if init never created it.
		fModel.removeProjectChangeListener(settingsPage);

		if (settingsPage != null) {
			settingsPage.dispose();
		}
		fProject = null;
		super.dispose();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
			try {
				// With no project, settingsPage stays null and addPages adds no page.
				if (fProject == null) {
					return;
				}
			
				// The project is set again only for these DVT language natures; others keep the
				// constructor setting.
				if (fProject.hasNature("ro.evvono.vlogdt.VlogNature") || fProject.hasNature("ro.evvono.edt.enature") ||
						fProject.hasNature("ro.evvono.slndt.slnnature") ||
						fProject.hasNature("ro.evvono.msdldt.msdlnature") || fProject.hasNature("ro.evvono.pssdt.pssnature") || fProject.hasNature("ro.evvono.vhdldt.VhdlNature"))
				{
					fModel.setProject(fProject);
					
				}
				setWindowTitle("Export Specador Documentation for " + fProject.getName());
				settingsPage = new SpecadorWizardContent("General Settings");
				settingsPage.setShowLoadedPath(!newPrefsMode);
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
		if (settingsPage != null)
			addPage(settingsPage);
	}

	/**
	 * Get the file path of the Preferences file (return null if prefs file has to be used and was not set before or the
	 * HTML Report Wizard was Canceled)
	 */
	public String getPreferenceFilePath() {
		return preferenceFilePath;
	}


}
