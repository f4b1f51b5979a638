package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Reads settings of the Eclipse platform that DVT features depend on.
 */
public final class EclipsePreferencesUtils {

	private EclipsePreferencesUtils() {
	}

	/**
	 * @return whether "Project > Build Automatically" is on
	 */
	public static boolean isAutobuildOn() {
		// Read on every call, so a change of the workspace setting shows at once.
		return ResourcesPlugin.getWorkspace().isAutoBuilding();
	}
}
