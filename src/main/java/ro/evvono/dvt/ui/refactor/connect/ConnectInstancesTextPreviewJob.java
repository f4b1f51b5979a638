/*
 * Workspace job that shows the connect view's pending change in an LTK refactoring preview dialog.
 * It builds a stub processor whose createChange returns the view's change result, wraps it in a
 * ProcessorBasedRefactoring and a wizard with no input pages, and opens the wizard through
 * ConnectUiUtils on the UI thread. When the user accepts, the view is reset and closed. In test
 * mode the same wizard is driven through TestHelper instead.
 */
package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

/** 
 * Used for text preview of the Connect refactoring.
 * 
 *
 */
public class ConnectInstancesTextPreviewJob extends WorkspaceJob implements IDVTJob{

  /**
   * Supplies the change that is previewed, and is reset and closed once the dialog is accepted.
   */
  private RefactoringConnectView refactoringConnectView;
  public ConnectInstancesTextPreviewJob(RefactoringConnectView refactoringConnectView) {
    super("Text Preview...");
    this.refactoringConnectView = refactoringConnectView;
  }
  
  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor) {

    // In test mode the preview goes through TestHelper, and the job reports OK instead of cancel.
    if (TestHelper.isTestMode()) {
      testApplyChanges();
      return Status.OK_STATUS;
    }
    
    //run wizard preview in ui thread
    Utils.safeRunAsynchInUIThread(() -> {
      // The dialog has to open on the UI thread, so this work is posted asynchronously and runs
      // after runInWorkspace has already returned.
      RefactoringProcessor refactoringProcessor = getProcessor();
      ProcessorBasedRefactoring processorBasedRefactoring = new ProcessorBasedRefactoring(refactoringProcessor);
      
      //add changes
      RefactoringWizard wizard = getWizard(processorBasedRefactoring);

      ConnectUiUtils op = new ConnectUiUtils(wizard);
      // The value stays at -1 if the run is interrupted, so the view is then left untouched.
      int runStatus = -1;
      try {
        // The dialog is opened over the active workbench window's shell with an empty title.
        runStatus = op.run(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "");

      } catch (InterruptedException e) {

      }
      // Dialog was accepted by user
      if (runStatus == IDialogConstants.OK_ID) {
        // The view is reset before its diagram and the view itself are closed.
        refactoringConnectView.resetView();
        refactoringConnectView.closeDiagramAndView();
      }
    });
    
    // Cancel status is returned right after posting, whatever the user later chooses in the
    // dialog.
    return Status.CANCEL_STATUS;
  }

  /**
   * Gets the wizard for the associated refactoring processor.
   * @param processorBasedRefactoring
   * @return
   */
  private RefactoringWizard getWizard(ProcessorBasedRefactoring processorBasedRefactoring) {
    // Dialog-based wizard with Yes/No buttons; addUserInputPages adds nothing, so the wizard has
    // no input pages of its own.
    return new RefactoringWizard(processorBasedRefactoring, RefactoringWizard.DIALOG_BASED_USER_INTERFACE | RefactoringWizard.YES_NO_BUTTON_STYLE) {
      @Override
      protected void addUserInputPages() {
      }
    };
  }

  /**
   * Gets the refactoring processor
   * @return
   */
  private RefactoringProcessor getProcessor() {
    // Stub processor in which only getProcessorName and createChange supply values; the condition
    // checks, identifier, elements and participants all return null, and isApplicable returns
    // false.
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
        return "Test Preview Processor";
      }

      @Override
      public String getIdentifier() {
        return null;
      }

      @Override
      public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        // The change is read from the view at the moment the refactoring asks for it, not when the
        // job was created.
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

  /** Test preview functionality. **/
  private void testApplyChanges() {
    // The test path builds the same processor and wizard as the UI path.
    RefactoringProcessor processor = getProcessor();
    ProcessorBasedRefactoring refactoring = new ProcessorBasedRefactoring(processor);
    // add changes
    RefactoringWizard wizard = getWizard(refactoring);
    ConnectUiUtils op = new ConnectUiUtils(wizard);
    Runnable r = () -> {
      try {
        // Unlike the UI path, this run passes a title, and an interruption is logged.
        op.run(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Refactor Connect Instances");
      } catch (InterruptedException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    };
    // TestHelper is given the wizard and the runnable that opens it, labelled Connect.
    TestHelper.runRefactoringThread(wizard, r, "Connect", null);
  }

}
