/*
 * Runs an Eclipse project build by handing the work to build contributors that are read once from
 * an extension point, sorted by ascending priority and filtered per project. build() tags the
 * current job with the build kind, skips the build while the workbench is not up, and runs
 * internalBuild inside an auto-link workspace operation. After that it reports timings and fires a
 * build-done event. A full build runs every enabled contributor in order and then fires post-build
 * notifications. An incremental or auto build lets each contributor analyze the resource delta and
 * rebuilds only those that saw changes; it falls back to a clean plus full build when there is no
 * delta, or when more than 50 files changed while linting. clean() cleans every enabled
 * contributor, with the BuildConfigBuilder contributors sorted last.
 */
package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyProject;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyResource;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.power.format.DVTPFBuildContributor;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandler;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.ui.reportissue.IncrementalInfoCallbackFactory;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.dvt.utils.XMLValidatorBatchUtils;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.utils.buildconfig.NothingToCompileDialog;

/**
 * Main builder for all mixed language constructs.
 */
public class DVTMixedLangBuilder extends IncrementalProjectBuilder {

	// The ID of the builder
	public final static String ID = "ro.evvono.dvt.MixedLangBuilder";

	/**
	 * Extension point read by getBuildContributors; each extension contributes one or more
	 * contributor elements.
	 */
	public final static String DVT_BUILD_EXTENSION_POINT_ID = "ro.evvono.dvt.buildContributors";

	/**
	 * Attribute whose string value is passed to setPriority; contributors are then ordered by
	 * ascending getPriority.
	 */
	public final static String DVT_BUILD_CONTRIBUTOR_PRIORITY = "priority";
	/**
	 * Expected element name; elements with another name are logged as errors but are still
	 * instantiated and added.
	 */
	public final static String DVT_BUILD_CONTRIBUTOR_ELEMENT = "buildContributor";
	/**
	 * Logged by the serialization job when saving the active build configuration returns false.
	 */
	public final static String FAILED_TO_SERIALIZE_BC_ERROR = "Error: Failed to serialize active build config.";
	
	/**
	 * Filled once at class initialization and shared by every builder instance;
	 * getEnabledContributors copies the enabled subset for each build or clean.
	 */
	private static final List<IDVTBuildContributor> fBuildContributors = getBuildContributors();
	/**
	 * Caller name handed to the auto-link manager for both workspace operations this builder runs.
	 */
	private final static String MIXED_LANG_BUILDER_CALLER_NAME = "Mixed Lang Builder";
	
	/**
	 * The QualifiedName used for specifying the building kind in the current job's properties.
	 */
	public static final QualifiedName BUILD_KIND_QNAME = new QualifiedName("", "BUILD_KIND_QNAME");

    /**
     * Value used for the BUILD_KIND_QNAME property thar indicates that a full build is in progress.
     */
    public static final String FULL_BUILD_QNAME_VALUE = "FULL_BUILD";
    
    /**
     * Output arg for delegate builders indicating whether the build was skipped or not. 
     */
    public static AtomicBoolean fBuildDone;

	/**
	 * Returns null on every path, so Eclipse is asked for no deltas of other projects on the next
	 * build.
	 */
	@Override
	public IProject[] build(int kind, final Map args, final IProgressMonitor monitor) throws CoreException {
		// The outer finally must always clear the build-kind job property, even when the workbench
		// check or justClean returns early.
		try {

	        // set the build kind in the current job's properties
	        if(kind == IncrementalProjectBuilder.FULL_BUILD
	                || (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD)
	                && getDelta(getProject()) == null) {
	            // consider every rebuild as FULL_BUILD
	            try {
	                // An incremental or auto build with no delta is tagged as full because
	                // internalBuild then cleans and rebuilds fully. If there is no current job,
	                // the resulting exception is only logged and the build continues.
	                Job.getJobManager().currentJob().setProperty(BUILD_KIND_QNAME, FULL_BUILD_QNAME_VALUE);
	            } catch(Exception ex) {
	                DVTLogger.INSTANCE.logError(ex);
	            }
	        }
	        
			// skip the build while the workbench is not running or is still starting
			if(!(PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isStarting())) {
				// Returning here happens before any contributor runs and before any build-done
				// event is fired.
				return null;
			}
	
			// clean fileInfoCache (if still not cleaned after last resource
			// modification)
			DVTAutoLinkManager.getInstance().cleanFileInfoCache();
	
			// Only the string value "true" under "justClean" stops the build; any other value, or
			// a missing key, lets it proceed.
			if (args != null) {
				if (args.containsKey("justClean") && args.get("justClean").equals("true")) {
					return null;
				}
			}
	
			final IProject project = getProject();
	
			// Reset so that finalizeBuildAutoLink reports the auto-link time of this build only.
			TestHelper.fAutoLinkTime = 0;
			// One console per project; internalBuild and the timing output below both write to it.
			final DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
	
			// The delegate build runs as an auto-link workspace operation; the cached links map it
			// receives is not passed on to internalBuild.
			DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {
				public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
					internalBuild(kind, args, project, console, monitor);
				}
			};
			DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, MIXED_LANG_BUILDER_CALLER_NAME, op, false);
	
	
			// Statistics are printed before the cache is cleared again, so the next build starts
			// with an empty file info cache.
			DVTAutoLinkManager.getInstance().printFileInfoCacheStat();
			DVTAutoLinkManager.getInstance().cleanFileInfoCache();
	
			// Read after internalBuild returns, so a cancel during any contributor counts as
			// canceled.
			boolean wasBuildCanceled = monitor.isCanceled();
	
			// stop and report build time
			if(kind == IncrementalProjectBuilder.FULL_BUILD) {
				// The total timer is started at the beginning of the full-build branch in
				// internalBuild.
				StopWatch.stop("[BUILD]  total");
				console.printSection("Total build time [" + StopWatch.get("[BUILD]  total").timeFormatted() + "]");
				console.buildDone();
				BuildStateProvider.getInstance().setBuildState(BuildState.NOT_BUILDING);
	
				// A memory monitor in the ERROR state makes the build count as canceled when the
				// finish reason is computed.
				if(MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
					wasBuildCanceled = true;
				}
				// Pairs with the startMemoryMonitor call that follows the BuildConfigBuilder
				// contributor during a full build.
				MemoryMonitor.getInstance().stopMemoryMonitor();
	
			} else if(kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD) {
				// The incremental timer is started in internalBuild's incremental branch.
				StopWatch.stop("[BUILD]  incremental");
			}
	
			// For a full build that stopped before its post-build notification, internalBuild's
			// finally has already fired a build-done event with a cancel-based reason.
			DVTMixedLangModelManager.getInstance().fireBuildDone(IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(kind, wasBuildCanceled), project.getName());

			try {
				// Editor swapping and the project-built flag are wrapped so that a failure here is
				// only logged and monitor.done still runs.
				Utils.swapGrayEditors(project);
		
				resetAutobuildState(project);
		
			} catch(Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			}
	
			// Ends the task that internalBuild began with the summed contributor ticks.
			monitor.done();
	
			// Cleared last, after the build-done event and the editor updates.
			ObjectionManager.getInstance().clear(Objection.BUILD_DONE);

		} finally {
	        try {
	            // Cleared in finally so that later work on the same job does not see a stale build
	            // kind; a missing job only gets logged.
	            Job.getJobManager().currentJob().setProperty(BUILD_KIND_QNAME, null);
	        } catch(Exception ex) {
	            DVTLogger.INSTANCE.logError(ex);
	        }
		}
		return null;
	}

	/**
	 * The persistent flag is written only when it is absent, so the first completed build records
	 * it and later builds leave it untouched.
	 */
	private void resetAutobuildState(IProject project) throws CoreException {
		if(project.getPersistentProperty(IDVTConstants.PROJECT_BUILT) == null) {
			project.setPersistentProperty(IDVTConstants.PROJECT_BUILT, "PROJECT_BUILT");
		}
	}

	/**
	 * Called only through the auto-link operation in build(). Every contributor gets the project
	 * and this builder before each call, and the parent builder is reset to null in the outer
	 * finally. CoreExceptions are rethrown and other throwables are logged.
	 */
	public void internalBuild( int kind, final Map args, final IProject project, final DVTBuildConsole console, final IProgressMonitor monitor) throws CoreException {

		// getEnabledContributors returns a fresh list, so nothing done to this list changes the
		// shared static list.
		final List<IDVTBuildContributor> delegates = getEnabledContributors(project);

		try {
			// tag the current job with the project name
			final Job currentJob = Job.getJobManager().currentJob();
			// The project name tag on the job is removed again in the outer finally.
			final String projectName = project.getName();
			if(currentJob != null) {
				currentJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, projectName);
			}

			// BuildConfigBuilder contributors weigh 10 ticks and all others 100; for example, one
			// build-config and two language contributors give 210. These weights match the
			// sub-monitors created for each contributor below.
			int ticks = 0;
			for(IDVTBuildContributor delegate : delegates) {
				if(delegate instanceof BuildConfigBuilder) {
					ticks += 10;
				} else {
					ticks += 100;
				}
			}

			// The task is begun before the empty check, so build() can always call done on a
			// started task.
			monitor.beginTask("Starting DVT Internal Builder ...", ticks);
			monitor.subTask("Starting DVT Internal Builder ...");
			// An empty contributor list still passes through the outer finally, which finalizes
			// auto-linking and clears the caches.
			if(delegates.isEmpty()) {
				return;
			}

			// These flags are read in the inner finally to choose which build-done reason to fire
			// and which flags to clear.
			boolean startLinting = false;
			String linterOptions = null;
			boolean fullBuildDoneNotification = false;
			boolean precompiledLoadFailure = false;
            boolean precompiledDbFailedToCreate = false;
            // whether the thread dump collector was started and must be stopped at the end
            AtomicBoolean threadDumpCollectorRunning = new AtomicBoolean();

			// The inner try covers both build kinds; its finally fires the fallback build-done
			// event and stops the thread dump collector.
			try {
				// The progress monitor set here is removed in the outer finally.
				final RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
				rfProject.setBuildProgressMonitor(monitor);

				// The full-build branch handles either linting or a regular build, optionally
				// after a restore attempt.
				if(kind == IncrementalProjectBuilder.FULL_BUILD) {
	                // disable reapplying waivers while building
	                ReapplyWaiversHandler.setEnableStatus(project, 
							ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_FULL_BUILD);
	
					// Stopped and reported in build() after the whole operation finishes.
					StopWatch.reset("[BUILD]  total").start();
	
					// removed again once the build finishes
					DVTMixedLangModelManager.getInstance().addBuildDoneListener(DVTBuildCancelManager.INSTANCE);
					// The cancel manager starts out with a success status; it is registered as a
					// build-done listener just above and removed in the inner finally.
					DVTBuildCancelManager.INSTANCE.updateBuildStatus(IBuildDoneListener.BuildFinishReason.BUILD_SUCCESS, projectName);
	
					// project full build entered
					ObjectionManager.getInstance().clear(Objection.BUILD_START);

					// read and clear the restore and linting session flags
					boolean tryRestore;
					// Both session flags are read and cleared in one step, so each applies to this
					// single full build only.
					tryRestore = DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(project, DVTStartupConstants.QN_DVT_TRY_RESTORE);
					linterOptions = DVTUtilsCommon.INSTANCE.readClearStringSessionProperty(project, DVTStartupConstants.QN_DVT_START_LINTING);
					// A non-null options string selects linting mode, which replaces the regular
					// contributor builds.
					startLinting = linterOptions != null;
					if(startLinting) {
						for(IDVTBuildContributor delegate : delegates) {
							// In linting mode each contributor gets a 95-tick sub-monitor and
							// startLinting instead of build.
							final SubProgressMonitor buildMonitor = new SubProgressMonitor(monitor, 95);
							buildMonitor.beginTask("Building", 95);

							delegate.setProject(project);
							delegate.setParentBuilder(this);
							delegate.startLinting(linterOptions);
							buildMonitor.done();
						}
					} else {
						ObjectionManager.getInstance().clear(Objection.BUILD);

						if(tryRestore) {
							// If the restore leaves the project in any of the four listed states,
							// the build stops here. Serialization is then skipped, and because
							// fullBuildDoneNotification is still false, the inner finally fires a
							// build-done event computed as canceled.
							rfProject.restore();
							// stop here if the project was restored
							if(rfProject.isState(RfProjectState.PRE_RESTORED, RfProjectState.BUILT, RfProjectState.RESTORED, RfProjectState.BC_FAILED)) {
								return;
							}
						}
						// The project stays marked not done until every contributor has finished
						// without a cancel.
						rfProject.setProjectState(RfProjectState.BUILT);
						rfProject.setBuildDone(false);

						// ANDed with hasNothingToCompile of each non-build-config contributor that
						// runs; if only the BuildConfigBuilder runs, it stays true and the warning
						// dialog opens.
						boolean nothingToCompile = true;
						// Replaced on every full build and set to true only after all contributors
						// finish without a cancel.
						fBuildDone = new AtomicBoolean(false);
						
						// notify editors upon project clean
						BuildEventManager.getInstance().notifyCleanBuild(project);
						
						//clean up cached diffs
						PreprocDiffManager.INSTANCE.clear(project);
						
//==========================================================================================
						// REGULAR EXECUTION
						//
						for(IDVTBuildContributor delegate : delegates) {
							// Cancellation is checked before each contributor; returning leaves
							// fBuildDone false and skips all post-build steps.
							if(monitor.isCanceled()) {
								return;
							}

							// The power-format contributor runs only when the project's build
							// configuration defines a power-format invocation.
							if(delegate instanceof DVTPFBuildContributor && BuildConfigManager.getPowerFormatInvocation(project) == null) {
								continue;
							}

							delegate.setProject(project);
							delegate.setParentBuilder(this);
							
							final String builderName = delegate.getDisplayName();
							// A per-contributor timer, so that each "Done ... build" line shows
							// that contributor's own time.
							final String TIMER_LABEL = "[BUILD] " + builderName;

							StopWatch.reset(TIMER_LABEL).start();

							// Old waivers and the last-selected-file record are dropped before the
							// build configuration is analyzed again, so the waivers it produces
							// replace them.
							if(delegate instanceof BuildConfigBuilder) {
								// clear lastSelectedFile record from CompileWaiversUtil
								CompileWaiversUtil.getInstance().resetLastSelectedFile(project);
								// clear all previous build config waivers
								DVTProblemManager.getInstance().clearWaivers(project);
								
								console.printSection("Start analyzing build configuration");
							} else if(!(delegate instanceof DVTPFBuildContributor)) {
								console.printStartSection("Start " + builderName + " build");
							}

							// In the auto-config-only test mode, non-build-config contributors
							// only send their language objections and do not build.
							if(TestHelper.isTestMode() && TestHelper.isBuildingOnlyWithAutoconfig()) {
								if(!(delegate instanceof BuildConfigBuilder)) {
									TestHelper.sendLanguageObjections(project);
									continue;
								}
							}

							// 10 or 100 ticks, the same weights used when summing the task size.
							IProgressMonitor delegateMonitor = new SubProgressMonitor(monitor, (delegate instanceof BuildConfigBuilder) ? 10 : 100);
							// The true flag is passed for full builds; the incremental path passes
							// false.
							delegate.setupLinting(project, delegateMonitor, true);
							// Full builds pass no changed-files map; only incremental builds
							// supply one.
							delegate.build(kind, args, delegateMonitor, null);

							StopWatch.stop(TIMER_LABEL);
							final String elapsedTime = StopWatch.timeFormatted(TIMER_LABEL);

							// Parsing state, memory monitoring, profiling and parser directives
							// are set up right after the BuildConfigBuilder contributor. They
							// therefore apply to the contributors that follow it in priority
							// order.
							if (delegate instanceof BuildConfigBuilder) {
								console.printSection("Done analyzing build configuration ["+ elapsedTime + "]");
								
								BuildStateProvider.getInstance().setBuildState(BuildState.PARSING);
								MemoryMonitor.getInstance().startMemoryMonitor(MemoryMonitoringType.BUILD, project.getName());
								
                                // Start thread dump collector in PAUSED state for BC if 'profiling' is enabled
                                DVTThreadDumpCollectorAttributes tdcAttributes = BuildConfigManager.getProfilingAttributes(project);
                                // The collector starts only when profiling attributes are present
                                // and non-empty, and it starts paused; the inner finally stops it
                                // only if start reported success.
                                if(tdcAttributes != null && !tdcAttributes.isEmpty()) {
                                    threadDumpCollectorRunning.set(DVTThreadDumpCollector.with().prefix("build").path("full_build").start());
                                    DVTThreadDumpCollector.pause();
                                }
                                
                                // set the parser profile directives
                                ParserProfileManager.getInstance().setDirectiveFileMatchers(BuildConfigManager.getParserProfile(project).toArray());
                                // flush all persistent properties files after the .bc is loaded (only if it is needed)
                                if(BuildConfigManager.shouldFlushLPPM(project)) {
                                    // Persistent properties are flushed only when the loaded build
                                    // configuration asks for it.
                                    LazyPersistentPropertiesManager.INSTANCE.cleanForDebug(project);
                                }
								
							} else if (!(delegate instanceof DVTPFBuildContributor)) {
								console.printSection("Done " + builderName + " build ["	+ elapsedTime + "]");
							}

							// BuildConfigBuilder contributors are left out of the
							// nothing-to-compile check.
							if(! (delegate instanceof BuildConfigBuilder)){
								nothingToCompile = nothingToCompile && delegate.hasNothingToCompile();
							}
						}
//==========================================================================================

						ParserProfileManager parserProfileModel = ParserProfileManager.getInstance();
						// Profiling is finished and cleared before the cancel check, so it also
						// happens when the last contributor was canceled.
						parserProfileModel.finishProfiling();
						parserProfileModel.clean();
						
						// A cancel here leaves both build-done flags false and skips notifications
						// and serialization.
						if(monitor.isCanceled()){
							return;
						}
						
						// Both flags are set only on the uncanceled path, after every contributor
						// has run.
						fBuildDone.set(true);
						rfProject.setBuildDone(true);

						// even if the build succeeds, do not continue if only building with auto-config in test mode
						if(TestHelper.isTestMode() && TestHelper.isBuildingOnlyWithAutoconfig()) {
							// Test-only early exit after the build configuration; the objections
							// are cleared and serialization is skipped.
							ObjectionManager.getInstance().clearForOnlyBuildConfig();
							return;
						}

						// The warning appears only when nothing was compiled, the build was not
						// canceled and the memory monitor is not in ERROR.
						if(nothingToCompile && !monitor.isCanceled() && !MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
							NothingToCompileDialog.openWarning(project);
						}

						console.printStartSection("Start mixed mode extension build");
						StopWatch.reset("[BUILD]  mixedmode").start();
						// Set before the post-build notifications, so the inner finally does not
						// fire its canceled event and build() fires the regular one.
						fullBuildDoneNotification = true;
						// Listeners are notified before each contributor's postMixedLangBuild hook
						// runs.
						DVTMixedLangModelManager.getInstance().notifyBuildListenersPostFullBuild(project);

						for(final IDVTBuildContributor delegate : delegates) {
							delegate.postMixedLangBuild(project, IncrementalProjectBuilder.FULL_BUILD);
						}
						
						// Auto-link errors are reported after every contributor's post-build hook.
						DVTAutoLinkManager.getInstance().reportAutoLinkErrors(project);

						final String elapsedMixModeTime = StopWatch.stop("[BUILD]  mixedmode").timeFormatted();
						console.printSection("Done mixed mode extension build [" + elapsedMixModeTime + "]");
						
						DVTLogger.INSTANCE.logInfo(String.format("Apply compile waivers time = %d ms", TestHelper.getInstance().fCompileWaiversApplicationTime));
					}
					// Reached after both linting and regular builds but not after any early
					// return; the save runs in a separate job.
					serializeBuildConfig(project);
				/*
				 * Upon 'save' of a resource kind == IncrementalProjectBuilder.AUTO_BUILD
				 */
				} else if(kind == IncrementalProjectBuilder.INCREMENTAL_BUILD || kind == IncrementalProjectBuilder.AUTO_BUILD) {
	                // disable reapplying waivers while building
	                ReapplyWaiversHandler.setEnableStatus(project, 
	                        ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_INCREMENTAL_BUILD);

				    // delta for resources
				    Map<LanguageKind, Set<FileCompileInfo>> changedFiles = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);
					// The finally destroys the thread dump session and the delta container even
					// when this branch returns early.
					try{
						// time the incremental build
						StopWatch.reset("[BUILD]  incremental").start();
	
						// With no delta the builder cleans and calls build() with FULL_BUILD. That
						// nested call runs its own auto-link operation, console timing and
						// build-done event.
						final IResourceDelta delta = getDelta(project);
						if(delta == null) {
							// no delta available: fall back to a full rebuild
							clean(monitor);
							build(IncrementalProjectBuilder.FULL_BUILD, args, monitor);
							return;
						} else {
							// Every contributor analyzes the same delta and adds its files to the
							// shared changedFiles map. For example, counts of 0, 3 and 2 give a
							// total of 5 and two relevant contributors.
							int changedFilesNum = 0;
							List<IDVTBuildContributor> relevantDelegates = new ArrayList<IDVTBuildContributor>();
							for(IDVTBuildContributor delegate : delegates) {
								delegate.setProject(project);
								delegate.setParentBuilder(this);
								final int deltaChangedFiles = delegate.analyzeDelta(delta, monitor, changedFiles);
								if(deltaChangedFiles > 0) {
									relevantDelegates.add(delegate);
								}
								changedFilesNum += deltaChangedFiles;
							}
		
							// No changed files ends the build; the inner finally still clears the
							// backlog unless the build was canceled.
							if(changedFilesNum == 0) {
								// nothing changed
								return;
							}
		
							// More than 50 changed files, for example 51, always triggers a clean.
							// Only a linting project is then fully rebuilt; otherwise the project
							// is recorded as dirty with the file count and the out-of-sync widget
							// is painted.
							if(changedFilesNum > 50) {
								clean(monitor);
		
								// while linting rebuild fully, otherwise only flag the database as out of sync
								if(rfProject != null && rfProject.isLinting()) {
									build(IncrementalProjectBuilder.FULL_BUILD, args, monitor);
								} else {
									final FNotificationDirtyResource dirtyResource = new FIncrementalDirtyProject(FNotificationDirtyReason.TOO_MANY_FILES_CHANGED, changedFilesNum);
	                                FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, dirtyResource);
	                                FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
								}
								return;
							}
		
//==========================================================================================
		
							// clear the build objections of the project
							ObjectionManager.getInstance().clear(Objection.BUILD);
			
							// Turn on incremental activities thread dumps
			                IncrementalBuildThreadDumpHandler.INSTANCE.createSession(
			                        IncrementalInfoCallbackFactory.INSTANCE.createIncrementalDeltaFilesCallback(rfProject, changedFiles),
			                        IncrementalInfoCallbackFactory.INSTANCE.createIncrementalDeltaInfoCallback(rfProject), 
			                        project);

							// internal aggregation of notifyAfterIncremental result
							boolean notifyAfterIncremental = false;
	
							// REGULAR EXECUTION
							for(IDVTBuildContributor delegate : relevantDelegates) {
								// Only contributors whose delta analysis found changes take part
								// in the incremental build.
								delegate.setProject(project);
								delegate.setParentBuilder(this);
								if(delegate instanceof BuildConfigBuilder) {
	                                // clear lastSelectedFile record from CompileWaiversUtil
	                                CompileWaiversUtil.getInstance().resetLastSelectedFile(project);
								}
								 
								// Each relevant contributor gets 100 ticks of the parent monitor.
								final IProgressMonitor delegateMonitor = new SubProgressMonitor(monitor, 100);
								delegate.setupLinting(project, delegateMonitor, false);
								
								// The shared map passed here holds the changed files of every
								// contributor, grouped by language.
								delegate.build(kind, args, delegateMonitor, changedFiles);
								 
								// The flag is ORed over the contributors, so once one contributor
								// asks for it, the listeners are notified after that contributor
								// and after each one after it. For example, with answers false,
								// true, false, they are notified after the second and third
								// contributors.
								notifyAfterIncremental |= delegate.notifyAfterIncremental();
								if ((notifyAfterIncremental)) {
									DVTMixedLangModelManager.getInstance().notifyBuildListenersPostIncrementalBuild(project, changedFiles);
								}
							}
		
							// Mixed-language listeners get one notification, together with the
							// project's incremental elaboration kind.
							if(notifyAfterIncremental) {
								IncrementalElaborationKind incrementalElaborationKind = BuildConfigManager.getIncrementalElaborationKind(project);
								DVTMixedLangModelManager.getInstance().notifyBuildListenersMixedLangPostIncrementalBuild(project, changedFiles, incrementalElaborationKind);
							}
		
							// only the build configuration changed
							if(relevantDelegates.size() == 1 && relevantDelegates.get(0) instanceof BuildConfigBuilder) {
								 DVTMixedLangModelManager.getInstance().notifyBuildListenersBuildConfigPostIncrementalBuild(project);
							}
		
							// Only power-format contributors have an incremental post-build hook
							// here.
							for(final IDVTBuildContributor delegate : relevantDelegates) {
								if(delegate instanceof DVTPFBuildContributor) {
									((DVTPFBuildContributor) delegate).postMixedLangIncrementalBuild(project, changedFiles);
								}
							}
		
//==========================================================================================
		
						}
					
					} finally {
						// Also runs when the branch returned before the session was created.
						IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();
						// The delta container is emptied after every incremental attempt so that
						// the next build starts fresh.
						if(rfProject != null) {
							rfProject.cleanIncrementalDeltaContainer();
						}
					}
				}

				// Reached by both build kinds only when no exception and no early return occurred.
				DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).update(project);
				DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).scheduleObjectionsClear(project);

			} catch (Throwable e) {
				// These two flags decide the reason fired by the inner finally; the exception is
				// still handled by the branches below.
				if(e instanceof PersistenceBase.PrecompiledDbLoadFailException) {
					precompiledLoadFailure = true;
				}
                if(e instanceof PersistenceBase.PrecompiledDirectoryFailedToCreateException) {
                    precompiledDbFailedToCreate = true;
                }
				if(e instanceof XMLException) {
					// XML errors are shown to the user with their cause and file name and are not
					// rethrown.
					XMLValidatorBatchUtils.showError(((Exception) e.getCause()), ((XMLException) e).getFileName());
				} else if(e instanceof CoreException) {
					// Rethrown after the flags are set; the outer catch rethrows it again, so the
					// finally blocks still run.
					throw (CoreException) e;
				} else {
					// Any other failure is reported as a build-configuration problem and logged,
					// and the build continues into the finally.
					BuildConfigBuilder.reportProblems(project, true);
					DVTLogger.INSTANCE.logError(e);
				}
			} finally {
				// This fires for any full build that did not reach its post-build notification,
				// including linting and restore. A precompiled load failure takes precedence over
				// a database creation failure; otherwise the reason is computed as canceled.
				if(kind == IncrementalProjectBuilder.FULL_BUILD && !fullBuildDoneNotification) {
					DVTMixedLangModelManager.getInstance().fireBuildDone(
							precompiledLoadFailure ? IBuildDoneListener.BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL
									: precompiledDbFailedToCreate ? IBuildDoneListener.BuildFinishReason.PRECOMPILE_DB_CREATION_CANCEL
									: IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(kind, true), projectName);
				}
				// in case of a full build clear the backlog elements
				// or if it was an incremental build and it was not canceled
				if(kind == IncrementalProjectBuilder.FULL_BUILD || !monitor.isCanceled()) {
					// The backlog is always cleared after a full build, but after an incremental
					// build only when it was not canceled.
					RfMixedLangManager.getInstance().clearBacklogElements(project);
				}
	
				// The don't-restore flag is read only to clear it, and only after a regular full
				// build.
				if(!startLinting && kind == IncrementalProjectBuilder.FULL_BUILD) {
					// clear the 'don't restore' session flag
					DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(project, DVTStartupConstants.QN_DVT_DONT_RESTORE);
				}
	
				// remove the buildDone listener
				DVTMixedLangModelManager.getInstance().removeBuildDoneListener(DVTBuildCancelManager.INSTANCE);
				
	            // Stops only a collector that this build started.
	            if(threadDumpCollectorRunning.get()) {
	                DVTThreadDumpCollector.stop();
	            }
			}

		} catch (Throwable e) {
		    // Any CoreException from the inner block is passed on; every other throwable is only
		    // logged.
		    if(e instanceof CoreException) {
                throw (CoreException) e;
            } else {
                DVTLogger.INSTANCE.logError(e);
            }
		} finally {
			// Parent builder references are dropped so the shared contributor instances do not
			// keep this builder between builds.
			for(IDVTBuildContributor delegate : delegates) {
				delegate.setParentBuilder(null);
			}
			// Auto-link finalization runs after every outcome, including empty, canceled and
			// failed builds.
			finalizeBuildAutoLink(project, monitor, kind);
			
			// clear the project name from the current job
			final Job currentJob = Job.getJobManager().currentJob();
			// Removes the project name that was set at the start of internalBuild.
			if(currentJob != null) {
				currentJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, null);
			}
			
			// The reflection project is fetched again because rfProject is scoped to the inner
			// try.
			RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			rfMixedLangProject.setBuildProgressMonitor(null);
			
			// The path caches live only for the duration of a build.
			clearCanonicalPathCaches();
	
	        // re-enable reapplying waivers
	        ReapplyWaiversHandler.setEnableStatus(project, 
	                        ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.ENABLED);
		}
	}

    /**
     * Serialize the active build config at the end of the build.
     * 
     * @param project the current project.
     */
    private void serializeBuildConfig(final IProject project) {        
        // The job is scheduled and not awaited, so the build finishes before the configuration is
        // written.
        Job serializeJob = new Job("Serialize Build Configuration") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // A project without a file-system location has nowhere to write, so the job ends
                // with CANCEL_STATUS.
                if(project.getLocation() == null) {
                    return Status.CANCEL_STATUS;
                }
                
                // The target directory is <project location>/.dvt/.build_config_dict.
                Path buildConfigsDefaultDirectoryPath = (Path)
                    project.getLocation()
                           .append(".dvt")
                           .append(".build_config_dict");
                
                // A failed save is logged and reported as CANCEL_STATUS instead of an error
                // status.
                if(!BuildConfigManagerCommon.saveBuildConfig(BuildConfigManagerCommon.getBuildConfig(project), buildConfigsDefaultDirectoryPath)) {
                    DVTLogger.INSTANCE.logError(FAILED_TO_SERIALIZE_BC_ERROR);
                    
                    return Status.CANCEL_STATUS;
                }

                return Status.OK_STATUS;
            }
        };
     
        serializeJob.schedule();
    }
    
	/**
	 * Empties the internal caches of the {@link AbstractIdentifierIndexer} and {@link BuildConfigManager} classes.
	 */
	private void clearCanonicalPathCaches() {
		// Both caches are static, so clearing them affects every project.
		AbstractIdentifierIndexer.clearPhysicalPathCache();
		BuildConfigManager.clearCanonicalPathCache();
	}

	/**
	 * Full builds frame this step with console sections; incremental builds run it silently.
	 */
	private void finalizeBuildAutoLink(final IProject project, IProgressMonitor monitor, int kind) throws CoreException {
		if(kind == IncrementalProjectBuilder.FULL_BUILD) {
			final DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
			console.printSection("Start adding/validating the DVT Auto-Linked resources", DVTBuildConsoleCommon.MessageSink.CONSOLE);

		}
		// The start here is always paired with the end call in the finally below.
		DVTAutoLinkManager.getInstance().startWorkspaceOperation(project, true);
		try {
			// After a cancel, only the removal of dirty links is skipped.
			if(!monitor.isCanceled()) {
				DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {
					public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
						// Removes auto-links under the given label, using the cached links map
						// supplied by the operation.
						DVTAutoLinkManager.getInstance().removeDirtyAutoLink(project, "DVT Auto-Linked", cachedLinksMap);
					}
				};
				DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, MIXED_LANG_BUILDER_CALLER_NAME, op, false);
			}
		} finally {
			// The start and end calls are paired even when canceled or failed. Only the removal of
			// dirty links is skipped.
			DVTAutoLinkManager.getInstance().endWorkspaceOperation(project, false);
		}

		// Reports the auto-link time that build() reset to zero at the start.
		if(kind == IncrementalProjectBuilder.FULL_BUILD) {
			final DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
			console.printSection(
					"Done adding/validating the DVT Auto-Linked resources ["
							+ StopWatch.formatTime((long) TestHelper.fAutoLinkTime) + "]");
		}
	}

	/**
	 * Also used by internalBuild before a fallback full build. Failures are logged and not thrown,
	 * and parent builders are always reset.
	 */
	protected void clean(final IProgressMonitor monitor) throws CoreException {
		super.clean(monitor);
		IProject project = getProject();

		// With no enabled contributors, only the base clean runs.
		final List<IDVTBuildContributor> delegates = getEnabledContributors(project);
		if(delegates.isEmpty()) {
			return;
		}
		try {
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
			// Console output and auto-link caches are cleared before any contributor cleans.
			console.clean();
			DVTAutoLinkManager.getInstance().cleanFileInfoCache();
			DVTAutoLinkManager.getInstance().cleanCachedLinks(project);

			RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			// Any pending save is canceled before the project is marked CLEANED.
			rfMixedLangProject.syncCancelSave();
			rfMixedLangProject.setProjectState(RfProjectState.CLEANED);

			// 100 ticks per contributor; for example, three contributors give 300.
			monitor.beginTask("DVT Internal Builder", delegates.size() * 100);

			BuildEventManager.getInstance().notifyCleanBuild(project);
			
			// Set build config to be cleaned last
			Collections.sort(delegates, new Comparator<IDVTBuildContributor>() {

				public int compare(IDVTBuildContributor o1, IDVTBuildContributor o2) {
					// Puts BuildConfigBuilder contributors after the others, so the build
					// configuration is cleaned last.
					return (o1 instanceof BuildConfigBuilder) ? 1 : -1;
				}
			});
			// Each contributor gets the project and this builder before its own clean.
			for(IDVTBuildContributor delegate : delegates) {
				delegate.setProject(project);
				delegate.setParentBuilder(this);
				IProgressMonitor delegateMonitor = new SubProgressMonitor(monitor, 100);
				delegate.clean(delegateMonitor);
				monitor.worked(100);
			}
			monitor.done();
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			for(IDVTBuildContributor delegate : delegates) {
				delegate.setParentBuilder(null);
			}
		}
	}

	/**
	 * Builds a new list on each call, keeping the ascending priority order of the shared list.
	 */
	public static List<IDVTBuildContributor> getEnabledContributors(IProject project) {
		if(fBuildContributors == null) {
			return Collections.emptyList();
		}
		final List<IDVTBuildContributor> result = new ArrayList<IDVTBuildContributor>(3);
		for(IDVTBuildContributor buildContributor : fBuildContributors) {
			if(buildContributor.isEnabled(project)) {
				result.add(buildContributor);
			}
		}
		return result;
	}

	/**
	 * gets all available contributors from the extension registry
	 */
	private static List<IDVTBuildContributor> getBuildContributors() {
		// A CoreException while creating a contributor ends loading early; the contributors
		// collected so far are returned unsorted.
		List<IDVTBuildContributor> delegates = new ArrayList<IDVTBuildContributor>();
		try {
			IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(DVT_BUILD_EXTENSION_POINT_ID);
			for(IExtension extension : point.getExtensions()) {
				for(IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					if(!DVT_BUILD_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement
								+ "for extension point: " + DVT_BUILD_EXTENSION_POINT_ID));
					}
					// Instantiates the class named in the element's "class" attribute; the cast
					// assumes it implements IDVTBuildContributor.
					final IDVTBuildContributor delegate = (IDVTBuildContributor) configurationElement.createExecutableExtension("class");
					delegate.setPriority(configurationElement.getAttribute(DVT_BUILD_CONTRIBUTOR_PRIORITY));
					delegates.add(delegate);
				}
			}
			Collections.sort(delegates, new Comparator<IDVTBuildContributor>() {
				public int compare(IDVTBuildContributor bc1, IDVTBuildContributor bc2) {
					// Ascending order by priority; for example, 10 and 20 give -10, so the
					// contributor with priority 10 runs first.
					return bc1.getPriority() - bc2.getPriority();
				}
			});
		} catch(CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return delegates;
	}

	/**
	 * Returns the priority of the first contributor, in ascending priority order, that has the
	 * nature, or Integer.MAX_VALUE when none has it.
	 */
	public static int getBuilderPriorityForNature(String natureID) {
		if(fBuildContributors == null) {
			return Integer.MAX_VALUE;
		}
		for(IDVTBuildContributor buildContributor : fBuildContributors) {
			if(buildContributor.hasNature(natureID)) {
				return buildContributor.getPriority();
			}
		}
		return Integer.MAX_VALUE;
	}
}
