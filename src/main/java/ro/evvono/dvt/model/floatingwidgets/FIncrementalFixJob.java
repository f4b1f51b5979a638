/*
 * Eclipse job that repairs a project flagged by FIncrementalNotificationTracker by filling in the
 * hooks of FIncrementalFixJobCommon. It asks for a full build when the tracker says one is needed
 * or when at least 50 files changed. It can regenerate dirty precompiled libraries in parallel and
 * then run a full build. It can also delete the active build config's split file and rebuild.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class FIncrementalFixJob extends FIncrementalFixJobCommon {

	public FIncrementalFixJob(IProject project) {
		super(project);
		// With the workspace root as scheduling rule, the job never runs at the same time as jobs
		// holding a conflicting rule on any workspace resource.
		setRule(project.getWorkspace().getRoot());
	}

	@Override
	protected boolean shouldFullBuild(int noOfChangedFiles) {
		if (FIncrementalNotificationTracker.INSTANCE.isFullBuildNeeded(project)) {
			return true;
		}
		// For example, 49 changed files give a full build only when the tracker asks for one,
		// while 50 always give one.
		if (noOfChangedFiles >= 50) {
			return true;
		}
		return false;
	}

	@Override
	protected void triggerFullBuild() {
		DVTBuildUtils.runInternalBuilder(project);
	}

	@Override
	protected boolean shouldRegeneratePrecompiledLib() {
		return FIncrementalNotificationTracker.INSTANCE.isPrecompileDbGenerationNeeded(project);
	}

	@Override
	protected boolean shouldRegenerateSplitInvocation() {
		return FIncrementalNotificationTracker.INSTANCE.isSplitInvocationGenerationNeeded(project);
	}

	@Override
	protected void triggerRegeratePrecompiledLib(IProgressMonitor monitor) {
		FIncrementalDirtyProject dirtyResource = FIncrementalNotificationTracker.INSTANCE.getDirtyProjectInfo(project);
		// Nothing is done unless the tracker's dirty record for this project is a
		// precompiled-libraries record.
		if (!(dirtyResource instanceof FIncrementalDirtyPrecompiledLibraries)) {
			return;
		}
		FIncrementalDirtyPrecompiledLibraries dirtyLibrariesInfo = (FIncrementalDirtyPrecompiledLibraries) dirtyResource;
		Map<Integer, String> dirtyLibraries = dirtyLibrariesInfo.getDirtyLibraries();
		// Only invocations whose number is a key in the dirty-library map are kept.
		List<Invocation> dirtyInvocations = BuildConfigManager.getInvocations(project).stream()
				.filter(invocation -> dirtyLibraries.containsKey(invocation.getState().invocationNumber))
				.collect(Collectors.toList());
		List<Invocation> invocationsWithoutBuildCmds = PrecompiledDBUtils
				.getFailedLoadInvocationsWithoutBuildCmd(project, dirtyInvocations);
		// If any kept invocation failed to load and has no build command, the errors are reported
		// and nothing is regenerated.
		if (!invocationsWithoutBuildCmds.isEmpty()) {
			PrecompiledDBUtils.reportErrorsOnFailedLoadInvocationsWithoutBuildCmd(project, invocationsWithoutBuildCmds);
			return;
		}
		final int maxJobs = BuildConfigManager.getPrecompiledDbBuildCmdMaxJobs(project);
		ExecutorService executor = PrecompiledDBUtils.initExecutorService(maxJobs);
		// Tasks are submitted in ascending invocation number, though worker threads may finish
		// them in any order.
		dirtyInvocations.sort((a, b) -> {
			return a.getState().invocationNumber - b.getState().invocationNumber;
		});
		// Filled concurrently by the executor's worker threads
		Map<Integer, Boolean> rebuildSuccess = Collections.synchronizedMap(new HashMap<>());
		for (Invocation invocation : dirtyInvocations) {
			executor.execute(() -> {
				rebuildSuccess.put(invocation.getState().invocationNumber,
						PersistenceBase.precompileDb(project, invocation, monitor, false));
			});
		}
		PrecompiledDBUtils.shutdownExecutorService(executor);
		// Results are read only after the executor is shut down; any failed invocation stops the
		// job before the full build.
		if (rebuildSuccess.containsValue(false)) {
			return;
		}
		// The flag marks the following build as automatically triggered.
		PrecompiledDBUtils.setWasBuildTriggeredAutomatically(true);
		DVTBuildUtils.fullBuildWithProgress(project);
	}

	@Override
	protected void triggerRegenerateSplitInvocation() {
		FIncrementalDirtyProject dirtyResource = FIncrementalNotificationTracker.INSTANCE.getDirtyProjectInfo(project);
		if (!(dirtyResource instanceof FIncrementalDirtySplitInvocation)) {
			return;
		}
		String projectLocation = project.getLocation().makeAbsolute().toOSString();
		String splitBC = BuildConfigManagerCommon.getActiveBuildConfig(project).getName();
		// For an active config named cfg, the path is the project location followed by
		// .dvt/cfg.build.split.
		Path splitFilePath = Paths.get(projectLocation, ".dvt", splitBC + ".build.split");
		if (splitFilePath.toFile().exists()) {
			try {
				DVTFileUtils.getInstance().removeRecursive(splitFilePath);
			} catch (IOException e) {
				// A failed deletion is logged, and the full build below still runs.
				DVTLogger.INSTANCE.logError(e);
			}
		}
		DVTBuildUtils.fullBuildWithProgress(project);
	}

}
