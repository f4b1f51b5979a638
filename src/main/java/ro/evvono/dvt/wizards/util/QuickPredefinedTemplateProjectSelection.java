/*
 * Shows a modal OK/Cancel dialog that lists the predefined projects given to the constructor and
 * reports the chosen project directory. The dialog framework calls createCustomArea while the
 * dialog opens, and it builds a PredefinedProjectUI from the stored map. The shared field
 * fSelectedProjectPath is refreshed on each selection, set again on OK and cleared on Cancel.
 * openCustom blocks until the dialog closes, then returns that field, or an empty string when the
 * shell was closed directly.
 */
package ro.evvono.dvt.wizards.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.predefinedprojects.PredefinedProjectUI;

/**
 * Quick pick of a predefined project/template.
 * 
 * 
 */
public class QuickPredefinedTemplateProjectSelection extends MessageDialog {

	/**
	 * Maps each project description to its directory. The constructor replaces this map, and
	 * createCustomArea hands it to the selection UI.
	 */
	Map<IProjectDescription, String> fLocalProjects = new HashMap<IProjectDescription, String>();
	private PredefinedProjectUI fLocationGroup;

	// path to the selected project
	private String fSelectedProjectPath;

	/**
	 * Needs an active workbench window to supply the parent shell. Button index 0 (OK) is the
	 * default button, and the message is empty with no image.
	 */
	public QuickPredefinedTemplateProjectSelection(
			Map<IProjectDescription, String> projects) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Predefined Project Templates", 
				null, "", MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0);
		fLocalProjects = projects;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// The anonymous subclass sends the UI's validation and selection callbacks back to this
		// dialog. fLocationGroup stays null until this runs, and buttonPressed reads from it.
		fLocationGroup = new PredefinedProjectUI(parent, true, fLocalProjects,
				null) {

			@Override
			public void validateFields() {
				localValidateFields();
			}

			@Override
			public void handleSelection(String selected) {
				resetOverwriteButton();
				localHandleSelection(selected);
			}

		};

		// layout of the selection group
		GridData locationGroupGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		// Sets an 800-pixel initial width; since isResizable returns true, the user can enlarge
		// the dialog further.
		locationGroupGridData.widthHint = 800;
		fLocationGroup.setLayoutData(locationGroupGridData);

		return fLocationGroup;
	}

	/**
	 * Custom validation
	 */
	private void localValidateFields() {
		String projectNewPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fSelectedProjectPath);
		
		try {
			projectNewPath = new File(projectNewPath).getCanonicalPath();
		} catch (IOException e) {
			// path could not be resolved
		}

	}

	private void localHandleSelection(String selection) {
		
		// Reads the path from the UI group rather than using the selection string that is passed
		// in.
		fSelectedProjectPath = fLocationGroup.getSelectedProjectPath();
		localValidateFields();
	
	}
	
	@Override
	protected Control createMessageArea(Composite composite) {
		return super.createMessageArea(composite);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK keeps the current selection; any other button id clears the path to an empty
		// string.
		if (buttonId == IDialogConstants.OK_ID) {
			fSelectedProjectPath = fLocationGroup.getSelectedProjectPath();
		} else {
			fSelectedProjectPath = ""; // NOPMD
		}

		super.buttonPressed(buttonId);
	}
	
	/**
	 * Opens the dialog and returns the selected project path, or an empty
	 * string if the dialog was closed without a selection.
	 */
	public String openCustom() {
		// Returns the pressed button index, or -1 when the shell is closed without pressing a
		// button.
		int ret = super.open();

		// dialog closed through the shell
		if (ret == -1) {
			return "";
		}

		return fSelectedProjectPath;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void cancelPressed() {
		// Clearing the path before the dialog closes makes openCustom return an empty string after
		// Cancel.
		fSelectedProjectPath = ""; // NOPMD
		super.cancelPressed();
	}
	
}
