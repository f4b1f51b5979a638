/*
 * Workspace job that applies the connect view's pending change directly, without a preview dialog.
 * On the UI thread it wraps a stub processor, whose createChange returns the view's change result,
 * in a ProcessorBasedRefactoring and runs it through PerformRefactoringOperation with all
 * condition checks. It then resets and closes the view.
 */
package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

/**
 * Used for applying Connect changes without a text preview.
 * 
 *
 */
public class ConnectInstancesWithoutPreivewJob extends WorkspaceJob implements IDVTJob {

  /**
   * Supplies the change to apply, and is reset and closed after the operation runs.
   */
  private RefactoringConnectView refactoringConnectView;

  public ConnectInstancesWithoutPreivewJob(RefactoringConnectView refactoringConnectView) {
    super("Apply Changes...");
    this.refactoringConnectView = refactoringConnectView;
  }

  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor) {
    // run the refactoring in ui thread
    Utils.safeRunAsynchInUIThread(() -> {
      // This runs later on the UI thread, so the job's OK status only means the work was posted.
      RefactoringProcessor refactoringProcessor = getProcessor();
      ProcessorBasedRefactoring processorBasedRefactoring = new ProcessorBasedRefactoring(refactoringProcessor);

      // add changes
      PerformRefactoringOperation op = new PerformRefactoringOperation(processorBasedRefactoring,
          CheckConditionsOperation.ALL_CONDITIONS);
      try {
        // A NullProgressMonitor is used, so the job's own monitor receives no progress and cannot
        // cancel this run.
        op.run(new NullProgressMonitor());
      } catch (CoreException e) {
        // A CoreException is only logged.
        DVTLogger.INSTANCE.logError(e);
      }
      // The reset and close follow the catch, so they happen even when the operation threw.
      refactoringConnectView.resetView();
      refactoringConnectView.closeDiagramAndView();
    });

    return Status.OK_STATUS;
  }

  /**
   * Get refactoring processor
   * @return
   */
  private RefactoringProcessor getProcessor() {
    // Stub processor in which only getProcessorName and createChange supply values; the other
    // methods return null, and isApplicable returns false.
    return new RefactoringProcessor() {

      @Override
      public Object[] getElements() {
        return null;
      }

      @Override
      public boolean isApplicable() throws CoreException {
        return false;
      }

      @Override
      public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
          SharableParticipants sharedParticipants) throws CoreException {
        return null;
      }

      @Override
      public String getProcessorName() {
        return "Apply Changes Processor";
      }

      @Override
      public String getIdentifier() {
        return null;
      }

      @Override
      public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        // The change is read from the view when the operation creates it.
        return refactoringConnectView.getChangeResult();
      }

      @Override
      public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
          OperationCanceledException {
        return null;
      }

      @Override
      public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws CoreException, OperationCanceledException {
        return null;
      }

    };
  }

  @Override
  public boolean isCanceled() {
    // This job always reports that it is not canceled.
    return false;
  }

}
