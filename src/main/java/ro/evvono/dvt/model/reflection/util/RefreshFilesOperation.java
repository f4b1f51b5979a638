/*
 * Refreshes the given files that are out of sync with the file system and then lets the model
 * catch up. When auto-build is off it builds the project directly; otherwise it waits for a
 * build-done notification from the model manager. The listener is registered before any refresh
 * and removed in the finally block, so it lives for one run only.
 */
package ro.evvono.dvt.model.reflection.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.startup.core.DVTLogger;

class RefreshFilesOperation implements IRunnableWithProgress {

	/**
	 * A raw list; each element is cast to IFile when iterated.
	 */
	private final List compiledFiles;
	private final IProject project;

	RefreshFilesOperation(List list, IProject project) {
		this.compiledFiles = list;
		this.project = project;

	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		// An AtomicBoolean, because the flag is set from the listener callback and read by the
		// polling loop below.
		final AtomicBoolean buildDone = new AtomicBoolean(false);
		IBuildDoneListener listener = new IBuildDoneListener() {
			// Any build-done event sets the flag; the reason and the project name are not checked.
			public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
				buildDone.set(true);
			}
		};
		// Registering before the refresh means a build started by that refresh cannot finish
		// unnoticed.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(listener);

		monitor.beginTask("Refreshing the files...", IProgressMonitor.UNKNOWN);
		try {
			// refreshing the files
			boolean needRefresh = false;
			for (Iterator iterator = compiledFiles.iterator(); iterator.hasNext();) {
				IFile file = (IFile) iterator.next();
				// DEPTH_ZERO checks only the file itself; files already in sync are skipped, and if
				// none change no build is started or waited for.
				if (file.isSynchronized(IResource.DEPTH_ZERO)) continue;
				file.refreshLocal(IResource.DEPTH_ZERO, monitor);
				needRefresh = true;
			}

			// Returning here still runs the finally block, so the listener is removed.
			if (!needRefresh) return;

			if (!ResourcesPlugin.getWorkspace().isAutoBuilding()) {
				// explicit build
				project.build(IncrementalProjectBuilder.AUTO_BUILD, monitor);
			} else {
				// The deadline is 40000 ms from now; the loop also ends on cancel or once the flag
				// is set.
				long timeoutTime = 40000 + System.currentTimeMillis();

				// wait for the build done event, at most 40 seconds
				while (!monitor.isCanceled() && !buildDone.get() && System.currentTimeMillis() < timeoutTime) {
					try {
						// Polls every 100 ms; an interrupt is swallowed and the loop keeps waiting
						// until one of its exit conditions holds.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException from refreshLocal or build is logged and not rethrown, so run ends
			// normally.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTMixedLangModelManager.getInstance().removeBuildDoneListener(listener);
		}
	}
}
