/*
 * Holds one process-wide set of build listeners and forwards full, incremental and clean build
 * notifications, plus model resource changes, to each of them in turn. Listeners can be added or
 * removed at any time, and each notify call runs the listeners one after another on the caller's
 * thread.
 */
package ro.evvono.dvt.ui.views;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.XUpdateEvent;
import ro.evvono.dvt.model.FileCompileInfo;

/**
 * Central manager for different build events and a way of broadcasting those to
 * all interested.
 */
public class BuildEventManager {

	/**
	 * volatile lets the unlocked check in getInstance see a fully constructed instance once it is
	 * set, so the lock is only taken while the instance is still null.
	 */
	private static volatile BuildEventManager fInstance = null;
	private static final Object fSyncInstance = new Object();

	public static BuildEventManager getInstance() {
		if (null == fInstance) {
			synchronized (fSyncInstance) {
				if (null == fInstance) {
					fInstance = new BuildEventManager();
				}
			}
		}

		return fInstance;
	}

	/**
	 * Backed by a ConcurrentHashMap, so registering the same listener twice keeps one entry, and
	 * the notify loops can run while listeners are added or removed without a
	 * ConcurrentModificationException.
	 */
	private final Set<IBuildEventManagerListener> fListeners = Collections
			.newSetFromMap(new ConcurrentHashMap<IBuildEventManagerListener, Boolean>());

	public void registerListener(IBuildEventManagerListener listener) {
		fListeners.add(listener);
	}

	public void unregisterListener(IBuildEventManagerListener listener) {
		fListeners.remove(listener);
	}

	public boolean isRegistered(IBuildEventManagerListener listener) {
		return fListeners.contains(listener);
	}

	public void notifyFullBuild(IProject project) {
		for (IBuildEventManagerListener listener : fListeners) {
			listener.notifyFullBuild(project);
		}
	}

	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> modifiedLanguages,
			Set<String> viewsToUpdate) {
		for (IBuildEventManagerListener listener : fListeners) {
			listener.notifyIncrementalBuild(project, modifiedLanguages, viewsToUpdate);
		}
	}

	public void notifyCleanBuild(IProject project) {
		for (IBuildEventManagerListener listener : fListeners) {
			listener.notifyCleanBuild(project);
		}
	}

	public void notifyXModelListenerResourceChanges(IProject project, XUpdateEvent xUpdateEvent) {
		for (IBuildEventManagerListener listener : fListeners) {
			// Only listeners that also implement IDVTXModelManager receive resource changes; all
			// others are skipped.
			if (listener instanceof IDVTXModelManager)
				((IDVTXModelManager) listener).notifyXModelListenerResourceChanges(project, xUpdateEvent);
		}
	}
}
