package ro.evvono.dvt.ui.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.ViewUpdateProgressNotification;

/**
 * This class extends {@code Job} and provides general functionality for an update job. Implements
 * {@code IDVTJob}.
 * 
 * @see IDVTJob
 * 
 */
public class UpdateJob extends Job implements IDVTJob {

  public static final String UPDATE_JOB_MESSAGE_TEXT = "Updating...";
  private final IUpdateJobImpl implementation;
  private boolean jobIsCanceled;
  private ViewUpdateProgressNotification updateNotification;

  /**
   * Create an instance of {@code UpdateJob}. This method set the implementation.
   * 
   * @param name
   *          job's name.
   * @param implementation
   *          implementation listener class for this update job.
   */
  public UpdateJob(String name, IUpdateJobImpl implementation) {
    // Runs implementation's non-GUI update on the job thread and then its GUI update on the UI
    // thread, and identifies the job family by that implementation.
    super(name);
    // set the job to run in system mode
    setSystem(true);
    this.implementation = implementation;
  }

  /**
   * Is invoked when this job is ran. This method updates both GUI and non-GUI part. Also, it
   * clears the objection manager after update:
   * <ul>
   * <li>the non-GUI part is executed on the job's thread</li>
   * <li>the GUI part is executed on the UI thread</li>
   * </ul>
   */
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // Reset on every run so a cancel from an earlier scheduling does not mark this run as
    // canceled.
    jobIsCanceled = false;
    
    long time = System.currentTimeMillis();
      
    implementation.updateNonGuiPart(this);
    
    // exec GUI part at the end
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        implementation.updateGuiPart(UpdateJob.this);
        // clear objection manager
        ObjectionManager.getInstance().clear(implementation);
      }
    });
    
    try {
      // Failures while recording metrics are swallowed so that they never change the job result.
      TestHelper.addMetric(implementation, System.currentTimeMillis() - time);
    } catch (Throwable t) {
      // no metrics available
    }
      
    return ViewsUtils.isCanceled(this) ? Status.CANCEL_STATUS : Status.OK_STATUS;
  }

  @Override
  protected void canceling() {
    super.canceling();
    // The flag is set before the UI work so that isCanceled already reports true while the
    // notification is being destroyed.
    jobIsCanceled = true;
    Utils.safeRunSynchInUIThread(new Runnable() {
      @Override
      public void run() {
        // destroy update notification
        if(updateNotification != null) {
          updateNotification.destroy();
        }
      }
    });
  }

  @Override
  public boolean isCanceled() {
    return jobIsCanceled;
  }
  
  @Override
  public boolean belongsTo(Object family) {
    // Family is matched by identity, so cancelling or joining the family of one implementation
    // affects only its jobs.
    if(family == implementation) {
      return true;
    }
    return false;
  }

  /**
   * @return the implementation
   */
  public IUpdateJobImpl getImplementation() {
    return implementation;
  }

}
