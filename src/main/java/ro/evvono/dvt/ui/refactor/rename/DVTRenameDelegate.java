/*
 * An abstract rename delegate that adds a shared "computing matches" message and passes its
 * constructor arguments straight to DVTRenameDelegateCommon.
 */
package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public abstract class DVTRenameDelegate extends DVTRenameDelegateCommon {
	
	protected static final String COMPUTING_MATCHES = "Computing matches...";


	protected DVTRenameDelegate(DVTRenameRefactorInfo info,
			boolean useScopeInfo) {
		super(info, useScopeInfo);
	}

	
	// no final conditions to check; always reports an OK status
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext ctxt) {
		return new RefactoringStatus();
	}


}
