/*
 * Runs submitted tasks one at a time on a single worker thread and keeps only the most recent
 * unstarted task. submit overwrites the pending slot under the lock, and run takes it, clears it
 * and executes it outside the lock. isRunning tells submit whether it needs to wake the worker.
 */
package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.startup.core.DVTLogger;

public class LatestTaskOnlyScheduler {
  private final Object lock = new Object();
  private final Thread workerThread;
  private Runnable pendingTask;
  private final AtomicBoolean isRunning = new AtomicBoolean(false);

  public LatestTaskOnlyScheduler() {
    // The constructor starts the thread through the overridable start, so subclasses can suppress
    // it.
    this.workerThread = new Thread(this::run);
    start();
  }

  protected void start() {
    this.workerThread.start();
  }

  public void submit(Runnable task) {
    synchronized (lock) {
      // Overwriting drops any earlier task that has not started yet, so only the latest runs.
      pendingTask = task;
      // While a task runs, no wake-up is sent; the worker re-checks pendingTask before it waits
      // again.
      if (!isRunning.get()) {
        lock.notifyAll();
      }
    }
  }

  protected void run() {

    while (true) {
      Runnable taskToRun;
      synchronized (lock) {
        while (pendingTask == null) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            // Interruption restores the flag and ends the worker thread for good.
            Thread.currentThread().interrupt();
            return;
          }
        }
        taskToRun = pendingTask;
        pendingTask = null;
        isRunning.set(true);
      }

      try {
        try {
          taskToRun.run();
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      } finally {
        synchronized (lock) {
          // isRunning stays true when a new task arrived during the run, so submit skips an
          // unneeded notify.
          if (pendingTask == null) {
            isRunning.set(false);
          }

        }
      }
    }
  }
}
