/*
 * Coordinates builds across every registered single-language model manager and also keeps its own
 * build-done and build-status listener lists. Managers register once and are kept sorted by
 * priority, and each notification runs over a snapshot of that sorted list. Incremental and full
 * builds follow the same sequence: pre-elaboration notices to every manager, then mixed-language
 * elaboration, then post-elaboration notices, then a BuildEventManager event and a save of the
 * project's problems. A third listener list is stored here but never fired.
 */
package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;

public class DVTMixedLangModelManager
{
	/**
	 * Each fire method walks the array from getListeners(), so a listener may be removed during a
	 * callback without disturbing the loop.
	 */
	private ListenerList fBuildDoneListeners = new ListenerList();
	private ListenerList fBuildStatusListeners = new ListenerList();
	/**
	 * Nothing in this class fires these listeners; getXvmFactoryInitListeners returns this field
	 * itself, not a copy.
	 */
	private ListenerList fXvmFactoryInitListeners = new ListenerList();

	public void addBuildDoneListener(IBuildDoneListener listener)
	{
		fBuildDoneListeners.add(listener);
	}

	public void removeBuildDoneListener(IBuildDoneListener listener)
	{
		fBuildDoneListeners.remove(listener);
	}

	public void addBuildStatusListener(IBuildStatusListener listener)
	{
		fBuildStatusListeners.add(listener);
	}

	public void removeBuildStatusListener(IBuildStatusListener listener)
	{
		fBuildStatusListeners.remove(listener);
	}

	public void addXvmFactoryInitListeners(IXvmFactoryInitListener listener)
	{
		fXvmFactoryInitListeners.add(listener);
	}

	public void removeXvmFactoryInitListeners(IXvmFactoryInitListener listener)
	{
		fXvmFactoryInitListeners.remove(listener);
	}

	public ListenerList getXvmFactoryInitListeners()
	{
		return fXvmFactoryInitListeners;
	}

	public void fireBuildDone(IBuildDoneListener.BuildFinishReason buildFinishReason, String projectName)
	{
		// Each listener runs in its own try block, so an exception from one is logged and the
		// remaining listeners are still called.
		for (Object listener : fBuildDoneListeners.getListeners())
		{
			try
			{
				((IBuildDoneListener) listener).buildDone(buildFinishReason, projectName);
			}
			catch (Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	// make singleton here ?
	private static volatile DVTMixedLangModelManager fInstance = null;
	private static final Object fSyncInstance = new Object();

	/**
	 * Double-checked locking: the outer null test avoids the lock once the instance exists, and
	 * the inner test stops two threads that both saw null from creating two instances. Because
	 * fInstance is volatile, other threads see the fully built object.
	 */
	public static DVTMixedLangModelManager getInstance()
	{
		if (fInstance == null)
		{
			synchronized (fSyncInstance)
			{
				if (fInstance == null)
				{
					fInstance = new DVTMixedLangModelManager();
				}
			}
		}
		return fInstance;
	}

	private List<DVTModelManager> fSingleLangModelManagers = new ArrayList<DVTModelManager>();

	/**
	 * A manager that is already in the list is not added again, but the list is re-sorted on every
	 * call. The snapshot keeps this order, so every notify method below uses it.
	 */
	public synchronized void registerModelManager(DVTModelManager modelManager)
	{
		if (!fSingleLangModelManagers.contains(modelManager))
		{
			fSingleLangModelManagers.add(modelManager);
		}

		Collections.sort(fSingleLangModelManagers, new Comparator<DVTModelManager>()
		{

			@Override
			public int compare(DVTModelManager mm1, DVTModelManager mm2)
			{
				// Sorts by ascending priority: managers with priorities 2, 0 and 1 end up ordered
				// 0, 1, 2, so the lowest number is called first.
				return mm1.getPriority() - mm2.getPriority();
			}
		});
	}

	/**
	 * Takes the copy under the same lock as registerModelManager, so callers loop over the
	 * managers without holding the lock.
	 */
	private synchronized DVTModelManager[] singleLangModelManagersCopy()
	{
		DVTModelManager[] singleLangModelManagers = new DVTModelManager[fSingleLangModelManagers.size()];
		return fSingleLangModelManagers.toArray(singleLangModelManagers);
	}

	/*
	 * mixed language types of notifications
	 */
	public void notifyBuildListenersPostIncrementalBuild(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
	{
		DVTModelManager[] singleLangModelManagers = singleLangModelManagersCopy();

		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersPostIncrementalBuild(project, changedFiles);
		}
	}

	public void notifyBuildListenersMixedLangPostIncrementalBuild(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			IncrementalElaborationKind incrementalElaborationKind)
	{
		// This one set is handed to every manager's pre- and post-elaboration listeners, which may
		// add view ids. It then goes to BuildEventManager.
		Set<String> updateViewIds = new HashSet<String>();
		notifyBuildListenersMixedLangPostIncrementalBuildElab(project, changedFiles,
				updateViewIds, incrementalElaborationKind);
		BuildEventManager.getInstance().notifyIncrementalBuild(project, changedFiles, updateViewIds);

		// On this path the problem save depends on the precompile mode; any other mode skips it.
		if (BuildConfigManager.getPrecompiledDbMode(project) == BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE)
		{
			DVTProblemManager.getInstance().save(project);
		}
	}

	private void notifyBuildListenersMixedLangPostIncrementalBuildElab(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> updateViewIds,
			IncrementalElaborationKind incrementalElaborationKind)
	{
		// One snapshot serves both loops, so the same managers get the pre- and post-elaboration
		// calls.
		DVTModelManager[] singleLangModelManagers = singleLangModelManagersCopy();
		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersMixedLangPostIncrementalBuildPreElab(
					project, changedFiles, updateViewIds);
		}

		Set<FileCompileInfo> changedVLOGFiles = changedFiles != null ? changedFiles
				.get(LanguageKind.VLOG) : null;
		Set<FileCompileInfo> changedVHDLFiles = changedFiles != null ? changedFiles
				.get(LanguageKind.VHDL) : null;

		/*
		 * => elaborate only if the changed contain VLOG/VHDL files
		 */
		if (changedVLOGFiles != null
				&& !changedVLOGFiles.isEmpty()
				|| (changedVHDLFiles != null && !changedVHDLFiles.isEmpty()))
		{
			// Example: if only files of another language kind changed, elaboration is skipped, but
			// both notification rounds still run.
			RfMixedLangManager.getInstance().incrementalElaborate(project, incrementalElaborationKind);
		}

		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager
					.notifyBuildListenersMixedLangPostIncrementalBuildPostElab(project,
							changedFiles, updateViewIds);
		}
	}

	public void notifyBuildListenersBuildConfigPostIncrementalBuild(IProject project)
	{
		DVTModelManager[] singleLangModelManagers = singleLangModelManagersCopy();

		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersBuildConfigPostIncrementalBuild(project);
		}

		// Unlike the incremental path, this save does not depend on the precompile mode.
		DVTProblemManager.getInstance().save(project);
	}

	protected void notifyBuildListenersPostFullBuild(IProject project)
	{
		// Listeners see pre-elaboration, full elaboration and post-elaboration before the build
		// event and the problem save.
		notifyBuildListenersPostFullBuildElab(project);

		//TODO: what about VHDL build ?!!!
		BuildEventManager.getInstance().notifyFullBuild(project);

		DVTProblemManager.getInstance().save(project);
	}

	private void notifyBuildListenersPostFullBuildElab(IProject project)
	{
		DVTModelManager[] singleLangModelManagers = singleLangModelManagersCopy();

		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersMixedLangPostFullBuildPreElab(project);
		}

		RfMixedLangManager.getInstance().elaborate(project, true, false);

		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersMixedLangPostFullBuildPostElab(project);
		}
	}

	public void notifyBuildListenersExtendedCkecksBuild(IProject project,
			ChecksKindWrapper checksKindWrapper)
	{
		DVTModelManager[] singleLangModelManagers = singleLangModelManagersCopy();

		/*
		 * -> TODO: maybe another pre/post kind of notification is needed here
		 * ?!!!
		 */
		for (DVTModelManager singleLangModelManager : singleLangModelManagers)
		{
			singleLangModelManager.notifyBuildListenersExtendedCkecksBuild(project, checksKindWrapper);
		}

		DVTProblemManager.getInstance().save(project);
	}

	public void notifyBuildStatusListeners(boolean buildCanceled)
	{
		// A canceled build is reported as status 1; any other build is reported as 0.
		for (Object listener : fBuildStatusListeners.getListeners())
		{
			((IBuildStatusListener) listener).status(buildCanceled ? 1 : 0);
		}
	}
}
