/*
 * Serves as the base for a single-language model manager. Subclasses supply the priority and the
 * clean, build and remove callbacks. This class keeps two listener lists, for reparse and build
 * listeners, each guarded by its own lock object. Every notify method copies its list while
 * holding the lock and calls the listeners after releasing it. The mixed-language notify methods
 * reach only build listeners that also implement IDVTMixedLangBuildListener.
 * handleFloatingNotification clears or records a dirty marker for a file, depending on whether its
 * parse was interrupted.
 */
package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

/*
 * Model manager for single language
 */

public abstract class DVTModelManager
{
	// get the priority at which this model manager will be called
	// lower number => call is executed first
	public abstract int getPriority();

	// maybe even the project or rproject should be removed from the context (?)
	abstract public void saveUnfinishedJobs(IProject project);

	/**
	 * This default ignores compilePredef and delegates to the one-argument cbClean; the flag has
	 * an effect only in a subclass that overrides this method.
	 */
	public void cbClean(IProject project, boolean compilePredef)
	{
		cbClean(project);
	}

	public abstract void cbClean(IProject project);

	abstract public void cbClean(IFile file);

	abstract public void cbBuild(DVTFileInfo dvtFileInfo);

	abstract public void cbPostFullBuild(IProject project, boolean showCompileError);

	abstract public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fci,
			IDocument document, boolean holdInterruptedFlag);

	abstract public void cbRemove(IFile file);

	// ////////////////////////////////////////////////////////////////////////////////////////
	private List<IDVTReparseListener> fReparseListeners = new ArrayList<IDVTReparseListener>();
	/**
	 * Guards fReparseListeners only; the build listeners have a separate lock, so the two lists
	 * never block each other.
	 */
	private final Object fSyncReparseListenersAccess = new Object();

	public void addReparseListener(IDVTReparseListener listener)
	{
		synchronized (fSyncReparseListenersAccess)
		{
			fReparseListeners.add(listener);
		}
	}

	public void removeReparseListener(IDVTReparseListener listener)
	{
		synchronized (fSyncReparseListenersAccess)
		{
			fReparseListeners.remove(listener);
		}
	}

	public void notifyReparseListeners(int buildKind, int type, List<IDVTFile> files)
	{
		// The copy is made under the lock and the listeners are called outside it. A listener that
		// adds or removes listeners during reparsed therefore changes only the live list, not this
		// loop.
		List<IDVTReparseListener> workingCopyReparseListeners = new ArrayList<IDVTReparseListener>();

		synchronized (fSyncReparseListenersAccess)
		{
			workingCopyReparseListeners.addAll(fReparseListeners);
		}

		// The early return comes after the copy, so a null or empty list reaches no listener and
		// clears nothing.
		if (files == null || files.isEmpty())
		{
			return;
		}
		for (IDVTFile file : files)
		{
			// A file without a resolvable location is skipped; later files in the list are still
			// reported.
			if (file == null || file.getFile() == null || file.getFile().getLocation() == null)
			{
				continue;
			}
			for (IDVTReparseListener reparseListener : workingCopyReparseListeners)
			{
				reparseListener.reparsed(buildKind, type, file.getFile(), file.getErrors(),
						file.getWarnings(), file.getTasks());
			}
			// Errors and warnings are cleared only after every listener has received them; tasks
			// are left on the file.
			file.setErrors(null);
			file.setWarnings(null);
		}
	}

	public void notifyReparseListeners(int buildKind, IProject project)
	{
		List<IDVTReparseListener> workingCopyReparseListeners = new ArrayList<IDVTReparseListener>();

		synchronized (fSyncReparseListenersAccess)
		{
			workingCopyReparseListeners.addAll(fReparseListeners);
		}

		for (IDVTReparseListener reparseListener : workingCopyReparseListeners)
		{
			// This is a project-level notice: type is 0, errors, warnings and tasks are all null,
			// and no location check is made.
			reparseListener.reparsed(buildKind, 0, project, null,
					null, null);
		}
	}

	public void notifyReparseListeners(int buildKind, int type, IDVTFile file)
	{
		// A null file gives an empty list, on which the list overload returns without calling any
		// listener. A non-null file gives the one-element case.
		List<IDVTFile> files = new ArrayList<IDVTFile>(1);
		if (file != null)
		{
			files.add(file);
		}
		notifyReparseListeners(buildKind, type, files);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	private List<IDVTBuildListener> fBuildListeners = new ArrayList<IDVTBuildListener>();
	/**
	 * Guards fBuildListeners; every build notify method below copies the list while holding this
	 * lock.
	 */
	private final Object fSyncBuildListenersAccess = new Object();

	public void addBuildListener(IDVTBuildListener listener)
	{
		synchronized (fSyncBuildListenersAccess)
		{
			fBuildListeners.add(listener);
		}
	}

	public void removeBuildListener(IDVTBuildListener listener)
	{
		synchronized (fSyncBuildListenersAccess)
		{
			fBuildListeners.remove(listener);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	protected void notifyBuildListenersClean(IDVTProject project, boolean compilePredef)
	{
		// Uses the same copy-then-call pattern as notifyReparseListeners. Listeners run in the
		// order they were added, and a listener added twice runs twice, because add does not check
		// for duplicates.
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.clean(project, compilePredef);
		}
	}

	protected void notifyBuildListenersClean(IDVTFile file)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.clean(file);
		}
	}

	public void notifyBuildListenersFullBuild(DVTFileInfo info)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.fullBuild(info);
		}
	}

	protected void notifyBuildListenersPostIncrementalBuild(DVTFileInfo info)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.postIncrementalBuild(info);
		}
	}

	protected void notifyBuildListenersIncrementalBuild(DVTFileInfo info)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.incrementalBuild(info);
		}
	}

	protected void notifyBuildListenersPostFullBuild(IDVTProject project, boolean success)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.postFullBuild(project, success);
		}
	}

	protected void notifyBuildListenersRemove(IDVTFile eModule)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			buildListener.remove(eModule);
		}
	}

	/*
	 * mixed language types of notifications
	 */
	public void notifyBuildListenersPostIncrementalBuild(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			// Listeners that are plain IDVTBuildListener are skipped; this filter is repeated in
			// each of the mixed-language notify methods that follow.
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener).postIncrementalBuild(project,
						changedFiles);
			}
		}
	}

	/**
	 * DVTMixedLangModelManager calls this for every registered manager before mixed-language
	 * elaboration. The updateViewIds set it passes is also given to the post-elaboration call, so
	 * additions made here carry over.
	 */
	public void notifyBuildListenersMixedLangPostIncrementalBuildPreElab(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> updateViewIds)

	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener).postMixedLangIncrementalBuildPreElab(
						project,
						changedFiles, updateViewIds);
			}
		}
	}

	/**
	 * Runs after elaboration and receives the same changedFiles map and updateViewIds set as the
	 * pre-elaboration call.
	 */
	public void notifyBuildListenersMixedLangPostIncrementalBuildPostElab(IProject project,
			Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> updateViewIds)

	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener).postMixedLangIncrementalBuildPostElab(
						project,
						changedFiles, updateViewIds);
			}
		}
	}

	public void notifyBuildListenersBuildConfigPostIncrementalBuild(IProject project)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener)
						.postBuildConfigIncrementalBuild(project);
			}
		}
	}

	/**
	 * Unlike the incremental variant, this full-build notice carries only the project, with no
	 * changed-file map or view-id set.
	 */
	public void notifyBuildListenersMixedLangPostFullBuildPreElab(IProject project)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener)
						.postMixedLangFullBuildPreElab(project);
			}
		}
	}

	public void notifyBuildListenersMixedLangPostFullBuildPostElab(IProject project)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener).postMixedLangFullBuildPostElab(project);
			}
		}
	}

	public void notifyBuildListenersExtendedCkecksBuild(IProject project,
			ChecksKindWrapper checksKindWrapper)
	{
		List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();

		synchronized (fSyncBuildListenersAccess)
		{
			buildListeners.addAll(fBuildListeners);
		}

		for (IDVTBuildListener buildListener : buildListeners)
		{
			if (buildListener instanceof IDVTMixedLangBuildListener)
			{
				((IDVTMixedLangBuildListener) buildListener).performExtendedChecks(project,
						checksKindWrapper);
			}
		}
	}

	/*
	 * can be overridden in order to handle a dirty resource
	 */
	protected void handleFloatingNotification(DVTFNotificationProvider notificationProvider,
			IProject project, IFile file, boolean isParserInterrupted)
	{
		// When the parse finished, any dirty marker for the file is removed and nothing more
		// happens.
		if (!isParserInterrupted)
		{
			FIncrementalNotificationTracker.INSTANCE.removeDirtyResource(project,
					file);
			return;
		}
		// When the parse was interrupted and this preference is on, nothing is recorded or
		// removed, so an existing marker stays.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"))
		{
			return;
		}
		// Otherwise the file is recorded as dirty with reason PARSE_TIMEOUT, together with the
		// notification provider that was passed in.
		FIncrementalNotificationTracker.INSTANCE
				.addDirtyResource(project, new FIncrementalDirtyFile(file,
						FNotificationDirtyReason.PARSE_TIMEOUT, notificationProvider));
	}
}
