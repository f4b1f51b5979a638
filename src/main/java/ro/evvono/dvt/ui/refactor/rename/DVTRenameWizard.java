package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class DVTRenameWizard extends DVTRefactoringWizard {

	/*
	 * * * * P R I V A T E M E M B E R S * * * *
	 */

	private DVTRenamePreferencesPage fPreferencesPage;

	/*
	 * * * * P U B L I C M E T H O D S * * * *
	 */

	public DVTRenameWizard(Refactoring refactoring, DVTRenamePreferencesPage preferencesPage) {
		super(refactoring, RefactoringWizard.DIALOG_BASED_USER_INTERFACE | RefactoringWizard.PREVIEW_EXPAND_FIRST_NODE);
		fPreferencesPage = preferencesPage;
	}

	/**
	 * The only user input page is the rename preferences page supplied by the caller.
	 */
	@Override
	protected void addUserInputPages() {
		addPage(fPreferencesPage);
	}

	public DVTRenamePreferencesPage getPreferencesPage() {
		return fPreferencesPage;
	}
}
