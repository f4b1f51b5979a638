/*
 * Brings a project's database up to date in an Eclipse background job after file notifications.
 * run first asks three hooks, which here always answer false, whether to regenerate a precompiled
 * library, regenerate a split invocation or run a full build. Otherwise it compiles each dirty
 * file through its provider's model manager, notifies build listeners and elaborates when asked. A
 * timer in FIncrementalNotificationFixer is started on entry and stopped on every return and in
 * the catch.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;

public class FIncrementalFixJobCommon extends Job {
  private final static String NAME = "Updating Database..."; //$NON-NLS-1$
  protected IProject project;
  
  public FIncrementalFixJobCommon(IProject project) {
    super(NAME);
    this.project = project;
  }
  
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      // Started before the hook checks so the timeout covers the whole job.
      FIncrementalNotificationFixer.INSTANCE.startTimer(project);
      // Checked in this order; whichever path is taken first replaces all incremental work.
      if(shouldRegeneratePrecompiledLib()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        triggerRegeratePrecompiledLib(monitor);
        return Status.OK_STATUS;
      }
      
      if(shouldRegenerateSplitInvocation()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        triggerRegenerateSplitInvocation();
        return Status.OK_STATUS;
      }
      
      List<FNotificationDirtyResource> dirtyResources =
          FIncrementalNotificationTracker.INSTANCE.getDirtyResources(project);
      // The count lets an override choose a full build based on how many resources are dirty.
      if(shouldFullBuild(dirtyResources.size())) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        triggerFullBuild();
        return Status.OK_STATUS;
      }
      
      RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().
          getRfMixedLangProject(project, false);
      
      boolean shouldElaborate = false;
      boolean shouldFullBuild = false;
      
      Map<LanguageKind, Set<FileCompileInfo>> changedFiles =
                new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
      Set<FileCompileInfo> fileList = new LinkedHashSet<FileCompileInfo>();
      
      // iterate through notifications and do incremental compile on files only
      for(FNotificationDirtyResource dirtyResource : dirtyResources) {
        if(!(dirtyResource instanceof FIncrementalDirtyFile)) {
          continue;
        }
        
        FIncrementalDirtyFile dirtyFile = (FIncrementalDirtyFile) dirtyResource;
        // A rename or build config change ends the scan at once; later files are not compiled
        // because a full build follows.
        if(isFullBuildReason(dirtyFile)) {
          shouldFullBuild = true;
          break;
        } else if(dirtyFile.getReason() == FNotificationDirtyReason.ELABORATION) {
          // Elaboration requests compile nothing here and only choose the elaboration path after
          // the loop.
          shouldElaborate = true;
          continue;
        }

        IResource resource = dirtyFile.getResource();
        if(!(resource instanceof IFile)) {
          continue;
        }       

        DVTFNotificationProvider provider = dirtyFile.getProvider();
        if(provider == null) {
          continue;
        }
        
        FileCompileInfo fileCompileInfo = new FileCompileInfo((IFile)resource);
        
        // Each file is compiled at once, before its info is recorded for the listeners.
        provider.getModelManager().cbIncrementalBuild(monitor, fileCompileInfo, null, true);
        
        fileList.add(fileCompileInfo);
        changedFiles.put(provider.getLanguageKind(), fileList);        
        // Cancel is checked after each compiled file, so files already compiled stay compiled, and
        // the finally block then paints the out-of-sync widget.
        if(monitor.isCanceled()) {
          FIncrementalNotificationFixer.INSTANCE.stopTimer();
          return Status.CANCEL_STATUS;
        }
      }

      
      if(rfMixedLangProject != null) {
        // Handed to the mixed-language project before the listeners and elaboration below run.
        rfMixedLangProject.setBuildProgressMonitor(monitor);
      }

      if(monitor.isCanceled()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        return Status.CANCEL_STATUS;
      }

      // a renamed file or a changed build config triggers a full project build
      if(shouldFullBuild) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        triggerFullBuild();
        return Status.OK_STATUS;
      }
      
      DVTMixedLangModelManager.getInstance().
        notifyBuildListenersPostIncrementalBuild(project, changedFiles);
      
      // Example: with only edit notifications shouldElaborate stays false and the listeners get
      // FULL; with an ELABORATION notification, incrementalElaborate runs with FULL and the
      // listeners then get NONE.
      IncrementalElaborationKind incrementalElaborationKind = IncrementalElaborationKind.FULL;
      if(shouldElaborate) {
        incrementalElaborationKind = IncrementalElaborationKind.NONE;
      }

      if(!shouldElaborate) {
        DVTMixedLangModelManager.getInstance().
          notifyBuildListenersMixedLangPostIncrementalBuild(project, changedFiles,
              incrementalElaborationKind);

        // free database memory as soon as we finished the job
        if(rfMixedLangProject != null) {
          rfMixedLangProject.cleanIncrementalDeltaContainer();
        }
        
        
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        return Status.OK_STATUS;
      }

      RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);
      
      DVTMixedLangModelManager.getInstance().
        notifyBuildListenersMixedLangPostIncrementalBuild(project, changedFiles,
            incrementalElaborationKind);

      // free database memory as soon as we finished the job
      if(rfMixedLangProject != null) {
        rfMixedLangProject.cleanIncrementalDeltaContainer();
      }
      
      // Only the elaboration path clears this objection.
      ObjectionManager.getInstance().clear(Objection.FLOATING_NOTIFICATION_TRIGGERED_ELAB);
      FIncrementalNotificationFixer.INSTANCE.stopTimer();
      return Status.OK_STATUS;
    } catch(Exception e) {
      FIncrementalNotificationFixer.INSTANCE.stopTimer();
      // The exception is logged and the job still reports OK.
      DVTLogger.INSTANCE.logError(e);
      return Status.OK_STATUS;
    } finally {
      // Runs after every return, including the cancel returns, so a cancelled update leaves the
      // DB_OUT_OF_SYNC widget painted.
      if(monitor.isCanceled()) {
        FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
      }
    }
  }

  /**
   * Only RENAME_FILE and BUILD_CONFIG_CHANGED force a full build.
   */
  public static boolean isFullBuildReason(FNotificationDirtyResource dirtyFile) {
    return dirtyFile.getReason() == FNotificationDirtyReason.RENAME_FILE
        || dirtyFile.getReason() == FNotificationDirtyReason.BUILD_CONFIG_CHANGED;
  }

  /**
   * The default hooks never choose a special path and do nothing; subclasses override them to
   * enable regeneration or full builds.
   */
  protected boolean shouldFullBuild(int noOfChangedFiles) {
    return false;
  }

  protected boolean shouldRegeneratePrecompiledLib() {
    return false;
  }
  
  protected boolean shouldRegenerateSplitInvocation() {
    return false;
  }
  
  protected void triggerFullBuild() {
  }

  protected void triggerRegeratePrecompiledLib(IProgressMonitor monitor) {
  }
  
  protected void triggerRegenerateSplitInvocation() {
  }
  
  /**
   * Called by FIncrementalNotificationFixer.clearJob before the job is removed from its map.
   */
  public void dispose() {
    project = null;
  }
}
