package ro.evvono.dvt.settings;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Workspace-wide facts about DVT's preferences.
 */
public enum DVTSPreferencesManager {

	INSTANCE;

	/** Set in the workspace preferences the first time DVT runs in a workspace. */
	private static final String WORKSPACE_INITIALIZED = "ro.evvono.dvt.settings.WORKSPACE_INITIALIZED"; //$NON-NLS-1$

	/**
	 * Null until first asked. The answer is cached because the first call stores the flag, which
	 * would make the preference read false from then on.
	 */
	private Boolean fNewWorkspace;

	/**
	 * @return {@code true} during the first session of DVT in this workspace (the answer stays
	 *         the same for the whole session)
	 */
	public synchronized boolean isNewWorkspace() {
		if (fNewWorkspace == null) {
			// Instance scope, so the flag belongs to this workspace.
			IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("ro.evvono.dvt"); //$NON-NLS-1$
			fNewWorkspace = !preferences.getBoolean(WORKSPACE_INITIALIZED, false);
			if (fNewWorkspace) {
				preferences.putBoolean(WORKSPACE_INITIALIZED, true);
				try {
					// A failed flush is only logged; the next session may then count as new again.
					preferences.flush();
				} catch (BackingStoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return fNewWorkspace;
	}
}
