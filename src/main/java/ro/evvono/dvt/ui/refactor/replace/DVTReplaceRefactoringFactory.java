/*
 * Declares a single factory method that supplies a DVTReplaceRefactoring instance.
 */
package ro.evvono.dvt.ui.refactor.replace;

public interface DVTReplaceRefactoringFactory {

	DVTReplaceRefactoring createDVTReplaceRefactoring();

}
