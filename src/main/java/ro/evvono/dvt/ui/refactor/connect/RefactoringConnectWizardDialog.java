/*
 * Refactoring wizard dialog that relabels the standard OK button as Connect and the Cancel button
 * as Back.
 */
package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ltk.internal.ui.refactoring.RefactoringWizardDialog2;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class RefactoringConnectWizardDialog extends RefactoringWizardDialog2 {

	public RefactoringConnectWizardDialog(Shell shell, RefactoringWizard wizard) {
		super(shell, wizard);
	}
	

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Relabelling must follow the super call, which creates the buttons; getButton yields null
		// for any id that was not created, hence the checks.
		super.createButtonsForButtonBar(parent);
		
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		if(okButton != null)
			okButton.setText("Connect");
		
		Button cancelButton = this.getButton(IDialogConstants.CANCEL_ID);	
		if(cancelButton != null)
			cancelButton.setText("Back");
	}

}
