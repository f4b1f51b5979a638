package ro.evvono.dvt.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Stoppable {@link Job}.
 * <p>
 * A job can be stopped using {@link Job#cancel()}, there are some "perks" to this phrasing which are not immediately obvious. The job is
 * canceled graciously without immediate warning.
 * <p>
 * In this context, a {@link StoppableJob} can be canceled using {@link Job#cancel()} and should terminate in a {@link #graceTime} and if it
 * doesn't terminate, it is forcefully killed using {@link Thread#stop()}.
 * <p>
 * <b>WARNING:</b> In this class, it is mandatory to use {@link #stoppableRun(IProgressMonitor)} and not {@link #run(IProgressMonitor)}
 */
public abstract class StoppableJob extends Job {
  /**
   * Time in ms given to a {@link Job} to quit its run method.
   */
  private static final long DEFAULT_GRACE_TIME = 3000;

  /**
   * Amount of time, in milliseconds, to wait for the job thread to finish on its own after cancellation. If the thread fails to finish
   * within this time, it is terminated with {@link Thread#stop()}.
   */
  private final long graceTime;

  /**
   * A killer thread which ensures that a canceled job can be stopped.
   * <p>
   * It is started when the job is canceled and interrupted once {@link #stoppableRun(IProgressMonitor)} returns, so that it quits
   * without stopping the job thread.
   * </p>
   */
  private volatile Thread monitorthread;

  /**
   * Stoppable {@link Job}.
   * <p>
   * A job can be stopped using {@link Job#cancel()}, there are some "perks" to this phrasing which are not immediately obvious. The job
   * is canceled graciously without immediate warning.
   * <p>
   * In this context, a {@link StoppableJob} can be canceled using {@link Job#cancel()} and should terminate in a {@link #graceTime} and if
   * it doesn't terminate, it is forcefully killed using {@link Thread#stop()}.
   * <p>
   * <b>WARNING:</b> In this class, it is mandatory to use {@link #stoppableRun(IProgressMonitor)} and not
   * {@link #run(IProgressMonitor)}
   * 
   * @param name
   */
  public StoppableJob(String name) {
    this(name, DEFAULT_GRACE_TIME);
  }

  /**
   * Stoppable {@link Job}.
   * <p>
   * A job can be stopped using {@link Job#cancel()}, there are some "perks" to this phrasing which are not immediately obvious. The job
   * is canceled graciously without immediate warning.
   * <p>
   * In this context, a {@link StoppableJob} can be canceled using {@link Job#cancel()} and should terminate in a {@link #graceTime} and if
   * it doesn't terminate, it is forcefully killed using {@link Thread#stop()}.
   * <p>
   * <b>WARNING:</b> In this class, it is mandatory to use {@link #stoppableRun(IProgressMonitor)} and not
   * {@link #run(IProgressMonitor)}
   * 
   * @param name
   * @param graceTime The grace time, in miliseconds, between {@link Job#cancel()} and forced termination.
   */
  public StoppableJob(String name, long graceTime) {
    super(name);
    // Zero is accepted and means the job thread is stopped as soon as the killer runs.
    if (graceTime < 0) {
      throw new IllegalArgumentException("Grace time should me more than 0 milliseconds.");
    }
    this.graceTime = graceTime;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // Returned when stoppableRun throws or the thread is stopped, so a killed or failed job
    // reports cancellation rather than OK.
    IStatus status = Status.CANCEL_STATUS;
    try {
      // The killer thread is created before the work starts but only started from canceling(), so
      // a job that is never canceled never runs it.
      this.monitorthread = new Thread(this::stopWithGrace, getName() + " Killer");
      status = stoppableRun(monitor);
      // Interrupting the killer makes its sleep throw or its interrupted check fail, so a job that
      // finished on its own is not stopped afterwards.
      monitorthread.interrupt();
      // Cleared so a later cancel of this finished run finds no killer to start; a new run creates
      // a fresh one.
      monitorthread = null;
    } catch (ThreadDeath e) {
      // Ignore
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return status;
  }

  /**
   * Actual job will go in this method.
   * 
   * @param monitor
   * @see #run(IProgressMonitor)
   */
  protected abstract IStatus stoppableRun(IProgressMonitor monitor);

  @Override
  protected void canceling() {
    // Null when the job is not running or has already finished; start() would throw if cancel is
    // requested twice during one run.
    if (monitorthread != null) {
      monitorthread.start();
    }
  }

  /**
   * The worker for the {@link #monitorthread}.
   * <p>
   * Waits for {@link #graceTime} and then stops the job thread, unless the killer thread was interrupted in the meantime because the job
   * finished on its own.
   * </p>
   */
  @SuppressWarnings("deprecation")
  private void stopWithGrace() {
    try {
      Thread.sleep(graceTime);
      // Read after the sleep because only the current job thread matters; it is null once the job
      // is no longer running.
      var jobThread = getThread();
      // Comparing with monitorthread ensures that a killer left over from an earlier run, whose
      // field was replaced or cleared, never stops the thread of a later run.
      if (jobThread != null && Thread.currentThread() == monitorthread && !Thread.interrupted()) {
        jobThread.stop();
      }
    } catch (InterruptedException ie1) {
      // normal termination, nothing to do
    }
  }
}
