package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;

/**
 * Opens the refactoring wizard of a connect refactoring (its preview page); run returns
 * IDialogConstants.OK_ID when the user applies the changes.
 */
public class ConnectUiUtils extends RefactoringWizardOpenOperation {

	/**
	 * Only wraps the wizard; opening it and the result are left to run().
	 */
	public ConnectUiUtils(RefactoringWizard wizard) {
		super(wizard);
	}
}
