package ro.evvono.dvt.utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utilities to run code with a timeout
 */
public enum TimeoutUtils {
  INSTANCE;

  /**
   * Polling step, in milliseconds, used while waiting for the code to finish
   */
  private static final long DELTA = 10;

  /**
   * Runs the code received as parameter with a timeout
   * 
   * @param timeout the timeout in milliseconds
   * @param monitor the progress monitor
   * @param r the code to execute
   * @return true if the code finished executing in the given timeout, false otherwise
   */
  @SuppressWarnings("deprecation")
  public boolean runWithTimeout(long timeout, IProgressMonitor monitor, java.lang.Runnable r) {
    AtomicBoolean done = new AtomicBoolean(false);
    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        // Quitting early through an InterruptException is not treated as an error
        try {
          r.run();
          done.set(true);
        } catch (InterruptException e) {

        }
      }
    });
    t.start();
    // The wait is rounded down to whole 10 ms steps, so a timeout of 25 waits about 20 ms and
    // anything under 10 does not wait at all.
    for (int i = 0; i < timeout / DELTA; i++) {
      if (done.get() == true) {
        break;
      }
      // Cancellation stops the wait early; unless the code already finished, it is then stopped
      // and false is returned.
      if (monitor != null && monitor.isCanceled()) {
        break;
      }
      try {
        Thread.sleep(DELTA);
      } catch (InterruptedException e) {
      }
    }
    // Code that quit through InterruptException never sets done, so it also counts as not
    // finished.
    if (done.get()) {
      return true;
    } else {
      t.stop();
      return false;
    }
  }

  // Exception used to quit the executing code early; it is swallowed by the worker thread
  private static class InterruptException extends RuntimeException {
    private static final long serialVersionUID = 1L;
  }

}
