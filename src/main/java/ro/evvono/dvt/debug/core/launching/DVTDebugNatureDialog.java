/*
 * Modal dialog in which the user picks the project nature a debug launch targets. The caller
 * supplies the candidate natures and the nature to preselect, and the nature group widget shows
 * them. Pressing OK copies the group's selection into the working copy's "debug target use"
 * attribute before the dialog closes. The working copy is not saved here, so the caller decides
 * whether to call doSave.
 */
package ro.evvono.dvt.debug.core.launching;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.launch.ui.DVTDebugTargetNatureGroup;

public class DVTDebugNatureDialog extends Dialog {

	private String fTitle;
	private DVTDebugTargetNatureGroup fDebugTargetNatureGroup;
	private ILaunchConfigurationWorkingCopy fConfig;
	private List<String> fNaturesToChose;
	private String fSelectNature;

	public DVTDebugNatureDialog(Shell shell, String title, ILaunchConfigurationWorkingCopy workingCopy, List<String> naturesToChose, String beforeNature) {
		super(shell);
		fTitle = title;
		fConfig = workingCopy;
		fNaturesToChose = naturesToChose;
		fSelectNature = beforeNature;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			fConfig.setAttribute("debug target use", fDebugTargetNatureGroup.getDebugTargetNature());
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (fTitle != null) {
			shell.setText(fTitle);
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		okButton.setFocus();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// Single column holding only the nature group; the 400-pixel width hint sets the group's
		// preferred width.
		GridData groupGridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
		groupGridData.widthHint = 400;
		GridLayout groupGridLayout = new GridLayout();
		groupGridLayout.numColumns = 1;
		dialogArea.setLayout(groupGridLayout);
		dialogArea.setLayoutData(groupGridData);

		createDebugTargetNatureGroup(dialogArea);

		applyDialogFont(dialogArea);
		return parent;
	}

	private void createDebugTargetNatureGroup(Composite composite) {
		// The group exists only once the dialog area is built, and buttonPressed relies on that
		// having happened.
		fDebugTargetNatureGroup = new DVTDebugTargetNatureGroup();
		fDebugTargetNatureGroup.createGroup(composite, fNaturesToChose, fSelectNature);

	}

}
