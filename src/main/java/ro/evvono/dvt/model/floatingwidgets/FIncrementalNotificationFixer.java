/*
 * Keeps one reusable fix job per project in a singleton enum and wraps a shared GUI timer that
 * limits how long a database update may run. Every method synchronizes on the single instance, so
 * scheduling, clearing and timer calls from different threads do not interleave.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;

public enum FIncrementalNotificationFixer {
  INSTANCE;
  
  public final static String NAME = "Database Update"; //$NON-NLS-1$
  private HashMap<IProject, FIncrementalFixJob> fixJobMap = 
      new HashMap<IProject, FIncrementalFixJob>(1);
  private RfGUIUtils guiUtils = new RfGUIUtils();
  
  public synchronized void scheduleFixJob(IProject project) {
    FIncrementalFixJob incrementalFixJob = fixJobMap.get(project);
    // An existing job for the project is reused rather than replaced.
    if(incrementalFixJob == null) {
      incrementalFixJob = new FIncrementalFixJob(project);
    }
    
    fixJobMap.put(project, incrementalFixJob);
    
    // Scheduling with no delay runs a waiting job at once, and a job that is already running runs
    // again when it finishes.
    incrementalFixJob.schedule(0);
  }
  
  protected synchronized void clearJob(IProject project) {
    if(project == null) {
      return;
    }
    
    FIncrementalFixJob incrementalFixJob = fixJobMap.get(project);
    
    if(incrementalFixJob != null) {
      incrementalFixJob.dispose();
    }
      
    fixJobMap.remove(project);
  }
  
  protected synchronized int getFixJobState(IProject project) {
    if(project == null) {
      return Job.NONE;
    }
    
    FIncrementalFixJob incrementalFixJob = fixJobMap.get(project);
    return (incrementalFixJob == null) ? Job.NONE : incrementalFixJob.getState();
  }
  
  public synchronized void startTimer(IProject project) {
    if(project == null) {
      return;
    }
    // With the timeout preference off, Integer.MAX_VALUE is used as a limit that is not reached in
    // practice.
    guiUtils.startTimer(PrefConst.isDatabaseUpdateTimeoutEnabled() ?
       PrefConst.getDatabaseUpdateTimeout() : Integer.MAX_VALUE, project, NAME, null);
  }
  
  public synchronized boolean isCanceled() {
    return guiUtils.isCancelChecking();
  }
  
  public synchronized void stopTimer() {
    guiUtils.stopTimer();
  }
}
