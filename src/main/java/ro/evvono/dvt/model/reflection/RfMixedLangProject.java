/*
 * Keeps a project's map of single-language reflection projects, fRfProjects, keyed by nature, in
 * step with the reflection contributors, and passes queries on to every entry in that map.
 * createAndRemoveSingleLangProjects keeps each entry whose nature a contributor still offers,
 * creates the missing ones through the contributor, and cleans and drops the natures that no
 * contributor offers. changeBuildConfig cleans every entry, resets the state to NEW and restores.
 * If that restore ends NOT_RESTORED, it cleans again and schedules a background full-build
 * notification. A restore can be held off by a lock file in the workspace root that holds a
 * timestamp.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTFileUtils;

public class RfMixedLangProject extends RfMixedLangProjectCommon {

	public RfMixedLangProject(IProject project) {
		super(project);
	}

	@Override
	public void createAndRemoveSingleLangProjects(List<IReflectionContributor> rfProjectsFromContributors) {
		// Every existing nature starts as a removal candidate; each one a contributor still offers
		// is struck out in the loop, so what is left afterwards are the natures no contributor
		// offered.
		final HashSet<String> naturesToRemove = new HashSet<String>(fRfProjects.keySet());

		for (IReflectionContributor contributor : rfProjectsFromContributors) {
			String contributorNature = contributor.getNature();

			// Set.remove returns true only when the nature was present, so an existing project is
			// kept as it is rather than rebuilt.
			if (naturesToRemove.remove(contributorNature)) {
				// single language project already exists
				continue;
			}

			// This object itself is passed as the manager, through getMixedLangManager.
			IRfSingleLangProject rfSingleLangProject = contributor.makeRfProject(fProject, getMixedLangManager());
			fRfProjects.put(rfSingleLangProject.getNature(), rfSingleLangProject);
		}

		for (String natureToRemove : naturesToRemove) {
			// clean(true) runs while the entry is still in the map, because get after remove would
			// return null.
			fRfProjects.get(natureToRemove).clean(true);
			fRfProjects.remove(natureToRemove);
		}
	}

	/**
	 * Synchronized on this, the same monitor restore() uses, so a build-config change and a
	 * restore cannot interleave.
	 */
	public synchronized void changeBuildConfig() {
		try {
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				rfProject.clean(true);
			}
		} catch (Exception e) {
			// An exception from one clean stops the loop and is only logged; the state reset and
			// restore below still run.
			DVTLogger.INSTANCE.logError(e);
		}

		// NEW is set before restore(); the check below reads whatever state restore() leaves
		// behind.
		setProjectState(RfProjectState.NEW);
		restore();

		// A restore that did not succeed leaves the projects cleaned once more, and a full build
		// is requested.
		if (isState(RfProjectState.NOT_RESTORED)) {
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				rfProject.clean(true);
			}
			// The notification runs in an Eclipse Job, so it happens asynchronously, after this
			// method returns.
			new Job("Change current build config") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					BuildEventManager.getInstance().notifyFullBuild(fProject);
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	@Override
	protected RfMixedLangProject getMixedLangManager() {
		return this;
	}

	@Override
	protected boolean checkRestoreInhibited() {
		// The "dvt_dont_restore" lock file holds a timestamp (in seconds), so that
		// an expired inhibition can be detected and removed on each check.
		final IPath workspaceIPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

		// No local location for the workspace root means no lock file can be looked up, so restore
		// is not inhibited.
		if (workspaceIPath == null) {
			return false;
		}

		final File dontRestoreFile = workspaceIPath.append("dvt_dont_restore").toFile();

		if (!dontRestoreFile.exists()) {
			return false;
		}

		// Stays 0 when the content cannot be read or parsed, which makes the expiry check below
		// true at once.
		long dontRestoreTimestamp = 0;

		try {
			dontRestoreTimestamp = Integer.parseInt(DVTFileUtils.getInstance().readFileContent(dontRestoreFile).trim());
		} catch (Exception e) {
			// unreadable timestamp, treat the lock as expired
		}

		// if the timestamp is more than 60 seconds old, then remove the inhibition
		if ((dontRestoreTimestamp + 60) * 1000 < System.currentTimeMillis()) {// remove expired
			// Example: a stored value of 1000 gives a deadline of (1000 + 60) * 1000 = 1,060,000
			// ms; once currentTimeMillis passes it, the lock is deleted and restore may proceed.
			DVTLogger.INSTANCE.logInfo("Removing expired restore lock file '" + dontRestoreFile.getAbsolutePath() + "'");

			// exists() is checked again so that a file that is already gone is not reported as a
			// failed delete; even a failed delete still returns false.
			if (dontRestoreFile.exists() && !dontRestoreFile.delete()) {
				DVTLogger.INSTANCE.logInfo("Failed to remove restore lock file '" + dontRestoreFile.getAbsolutePath() + "'");
			}

			return false;
		} else {
			// A lock younger than 60 seconds inhibits the restore; the true result is returned
			// below.
			DVTLogger.INSTANCE.logInfo(
				"Will not restore project '" + fProject.getName() + "' (lock file '" + dontRestoreFile.getAbsolutePath() + "')");
		}

		return true;
	}

	/**
	 * Returns the first non-null editor in the map's iteration order, or null when no project has
	 * an editor for the path.
	 */
	public IEditorPart getEditor(ParserPath parserPath) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			DVTEditor editor = rfProject.getEditor(parserPath);

			if (editor != null) {
				return editor;
			}
		}

		return null;
	}

	@Override
	public synchronized void restore() {
		super.restore();
	}

	@Override
	protected void scheduleRestoreJob(Job restoreJob) {
		// Scheduled at once, with no delay.
		restoreJob.schedule();
	}

	/**
	 * True as soon as any single-language project reports encrypted code in the scope; false for
	 * an empty map.
	 */
	public boolean xHasEncryptedCode(IRfScopeElement scope) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject.xHasEncryptedCode(scope)) {
				// exit on first encrypted code found
				return true;
			}
		}

		return false;
	}

	/**
	 * Only one initialized project is enough; an empty map gives false.
	 */
	public boolean isXVMFactoryInitDone() {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject.isXVMFactoryInitDone()) {
				// exit on first project with an initialized factory
				return true;
			}
		}

		return false;
	}

	public void initXvmFactory() {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			// Only projects of kind VLOG get their factory initialized; the other kinds are
			// skipped.
			if (rfProject.getLanguageKind() == LanguageKind.VLOG) {
				rfProject.initXvmFactory();
			}
		}
	}

	@Override
	public boolean tryToAcquireRestoreDbLocationLock() {
		// no lock is taken here, acquiring always succeeds
		return true;
	}
}
