/*
 * Base refactoring processor that, once the change has been created, asks its wizard to validate
 * edits on the files among the processor's elements. The wizard must be set through setWizard
 * before postCreateChange runs, because postCreateChange uses it directly.
 */
package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public abstract class DVTRefactoringProcessor extends RefactoringProcessor{
	
	private DVTRefactoringWizard wizard;
	
	/*
	 * Validate the edit of the files about to change.
	 */
	@Override
	public Change postCreateChange(Change[] participantChanges, IProgressMonitor pm) throws CoreException, OperationCanceledException {
	  
		// only if the user pressed finish button
      if (wizard.isPerformFinishCalled()) {
        List<IFile> filesAboutToChange = new ArrayList<IFile>();
        Object[] elements = getElements();
        // A null or empty element array returns at once, so validateEdit is not called at all.
        if(elements == null || elements.length == 0) return null;
        // Only IFile elements are collected; any other element is skipped.
        for (Object object : elements) {
          if (object instanceof IFile) {
            filesAboutToChange.add((IFile) object);
          }
        }
        // validateEdit gets null as its first argument and the collected files as an array, which
        // is empty when no element is an IFile.
        wizard.validateEdit(null, filesAboutToChange.toArray(new IFile[filesAboutToChange.size()]));
      }
      // Null is returned on every path, so this processor adds no change of its own after the
      // participants' changes.
      return null;
	}

	public DVTRefactoringWizard getWizard() {
		return wizard;
	}

	public void setWizard(DVTRefactoringWizard wizard) {
		this.wizard = wizard;
	}
}
