/*
 * Supplies DVTReplaceRefactoring instances; each implementation decides which changes they carry.
 */
package ro.evvono.dvt.ui.refactor.replace;

public interface IDVTReplaceRefactoringFactory {
	public DVTReplaceRefactoring createDVTReplaceRefactoring();
}
