/*
 * Handles a command that imports a predefined project by name, taking the project name, target
 * folder, overwrite flag and file to open from the command parameters. It first asks
 * OpenPredefinedProjectUtils to validate these values. When validation reports no problem, the
 * project is copied straight to the target with no UI. Otherwise the predefined-projects wizard
 * opens, preset with the project and file, so the user can deal with the problem there.
 */
package ro.evvono.dvt.ui.actions;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.dvtcommand.OpenPredefinedProjectUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.wizards.predefinedprojects.PredefinedProjectValidationMessage;
import ro.evvono.dvt.wizards.predefinedprojects.PredefinedProjectsWizard;

/**
 * Opens a DVT predefined project.
 *
 */
public class OpenProjectCommand extends AbstractHandler {

	/**
	 * System property key for the user's home directory, which is the last fallback base for the
	 * target folder.
	 */
	private static final String USER_HOME = "user.home";
	public static final String PROJECT_NAME_PARAMETER_KEY = "projectName";
	public static final String OPEN_FILE_PARAMETER_KEY = "openFile";
	public static final String OVERWRITE = "overwrite";
	public static final String TARGET_DIR_PARAMETER_KEY = "targetDir";


	public Object execute(ExecutionEvent event) throws ExecutionException {
		String destinationFolder ="";
		Map<String, String> parameters = event.getParameters();
		if (!parameters.containsKey(PROJECT_NAME_PARAMETER_KEY)) {
			return null;
		}
		String projectName = parameters.get(PROJECT_NAME_PARAMETER_KEY);
		// The target folder comes from the targetDir parameter when present, else from the
		// DVT_PREDEFINED_PROJECTS_TARGET environment variable, else from
		// dvt_predefined_projects_target under the home directory; a targetDir parameter that is
		// present but empty is kept as given.
		if (parameters.containsKey(TARGET_DIR_PARAMETER_KEY)) {
			destinationFolder = parameters.get(TARGET_DIR_PARAMETER_KEY);
		} else {
			destinationFolder = System.getenv("DVT_PREDEFINED_PROJECTS_TARGET");
			if (destinationFolder == null || destinationFolder.isEmpty()) {
				destinationFolder = Path.fromOSString(System.getProperty(USER_HOME))
						.append("dvt_predefined_projects_target").toOSString();
			}
		}
		// A missing overwrite parameter, or any value other than true, parses to false.
		boolean isOverwrite = Boolean.parseBoolean(parameters.get(OVERWRITE));
		String openFile = parameters.get(OPEN_FILE_PARAMETER_KEY);
		PredefinedProjectValidationMessage validationMessage = OpenPredefinedProjectUtils
				.validateProjectFields(projectName, destinationFolder, isOverwrite);
		if (validationMessage == PredefinedProjectValidationMessage.NO_PROBLEM) {
			String selectedProjectPath = OpenPredefinedProjectUtils.getSelectedProjectPath(projectName);
			if (selectedProjectPath == null) {
				return null;
			}
			// The project goes into a subfolder named after it, e.g. folder /home/u/t and name p
			// give /home/u/t/p.
			String destinationPath = Path.fromOSString(destinationFolder).append(projectName).toOSString();
			OpenPredefinedProjectUtils.performFinishWithNoWizard(destinationPath, selectedProjectPath,
					isOverwrite, openFile, null);
		} else {
			// this means that for some reason we cannot import the project without the wizard
			// => open wizard and notify user
			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			if (window == null) {
				return null;
			}

			PredefinedProjectsWizard fWizard = new PredefinedProjectsWizard(projectName, openFile);
			fWizard.init(window.getWorkbench(), null);
			WizardDialog dialog = new WizardDialog(window.getShell(), fWizard);
			dialog.open();
		}
		return null;
	}
}
