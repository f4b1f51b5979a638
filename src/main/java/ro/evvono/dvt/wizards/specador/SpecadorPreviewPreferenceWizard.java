package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Wizard that lets the user choose an existing preference file to be used
 * by the Specador Preview.
 */
public class SpecadorPreviewPreferenceWizard extends Wizard implements INewWizard, IPageChangedListener {

	private SpecadorModel fModel = new SpecadorModel();
	private IProject fProject;

	// Our custom preference page.
	protected SpecadorPreviewPreferenceWizardContent fPreferencePage;

	public SpecadorPreviewPreferenceWizard(IProject project) {
		this.fProject = project;
		fModel.setProject(fProject);
	}

	public SpecadorModel getModel() {
		return fModel;
	}

	/**
	 * Applies the chosen file only if SpecadorXMLParser accepts it; a path that fails that check
	 * still returns true and closes the wizard unchanged.
	 */
	@Override
	public boolean performFinish() {
		try {
			String pathToPreferencesFile = fPreferencePage.getPathToPreferencesFile();
			if (pathToPreferencesFile != null) {
				File file = new File(pathToPreferencesFile);
				if (SpecadorXMLParser.isSpecadorPreferenceFile(file)) {
					// set the last loaded preference file to the given one
					SpecadorPreviewListener.INSTANCE.setPreferenceFile(file);
					// Defaults are restored before loading, so settings absent from the new file
					// do not keep values from the previous one.
					SpecadorPreviewListener.INSTANCE.getModel().initDefaults();
					SpecadorPreviewListener.INSTANCE.getModel().loadFromFile(file, true);
					SpecadorPreviewListener.INSTANCE.refresh();

					// set the last loaded preference file as project scoped
					ScopedPreferenceStore projectPrefs = new ScopedPreferenceStore(new ProjectScope(fProject),
							"ro.evvono.dvt");
					projectPrefs.setValue("specadorPreferenceFile", pathToPreferencesFile);
					projectPrefs.save();
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	@Override
	public void dispose() {
		// The listener is removed before the null check on fPreferencePage; init leaves the page
		// null when the project is null.
		fModel.removeProjectChangeListener(fPreferencePage);
		if (fPreferencePage != null) {
			fPreferencePage.dispose();
		}

		fProject = null;
		super.dispose();
	}

	/**
	 * With a null project no page is created, so addPages adds none.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		try {
			if (fProject == null) {
				// do not add pages to wizard for null project
				return;
			}
			// The project is re-set on the model only when it carries one of these natures; the
			// constructor has already set it unconditionally.
			if (fProject.hasNature("ro.evvono.vlogdt.VlogNature") || fProject.hasNature("ro.evvono.edt.enature")
					|| fProject.hasNature("ro.evvono.slndt.slnnature") || fProject.hasNature("ro.evvono.msdldt.msdlnature")
					|| fProject.hasNature("ro.evvono.pssdt.pssnature") || fProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				fModel.setProject(fProject);
			}
			// Title to be displayed in the wizard frame.
			setWindowTitle("Select XML preferences file for Specador Preview");

			// Initialize our preference page.
			fPreferencePage = new SpecadorPreviewPreferenceWizardContent("General Settings", fProject); //$NON-NLS-1$
			fModel.addProjectChangeListener(fPreferencePage);

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			if (fPreferencePage == null) {
				fPreferencePage = new SpecadorPreviewPreferenceWizardContent("General Settings", fProject); //$NON-NLS-1$
				fModel.addProjectChangeListener(fPreferencePage);
			}
		}
	}

	/**
	 * Registered as a page listener but takes no action on page changes.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
	}

	// Set up the pages that appear in this wizard.
	@Override
	public void addPages() {
		if (fPreferencePage != null) {
			addPage(fPreferencePage);
		}
	}

}
