/*
 * Wraps a fixed list of file changes as an Eclipse LTK refactoring with a caller-supplied name.
 * The initial check always passes. The final check validates each file change and merges the
 * results. createChange bundles the same change objects into one composite, so the framework
 * performs them and collects their undos.
 */
package ro.evvono.dvt.ui.refactor.universal;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

import ro.evvono.dvt.ui.refactor.universal.changes.FileChange;

public class UniversalRefactoring extends Refactoring {

	private final String name;

	private final List<FileChange> fileChanges;

	public UniversalRefactoring(String name, List<FileChange> fileChanges) {
		this.name = name;
		this.fileChanges = fileChanges;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		var status = new RefactoringStatus();
		// Each change is prepared and then validated; a single fatal status, such as a missing
		// file for an edit, makes the merged status fatal.
		for (var change : fileChanges) {
			change.initializeValidationData(pm);
			status.merge(change.isValid(pm));
		}
		return status;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		var composite = new CompositeChange(name);
		for (var change : fileChanges) {
			composite.add(change);
		}
		return composite;
	}

}
