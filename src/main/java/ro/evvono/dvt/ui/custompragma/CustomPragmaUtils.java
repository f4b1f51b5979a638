package ro.evvono.dvt.ui.custompragma;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;

/**
 * Custom pragma utility class
 * 
 */
public class CustomPragmaUtils {

	/**
	 * Static, so every caller shares one registry; ListenerList keeps each listener once, so
	 * adding the same one again has no effect.
	 */
	private static ListenerList fCustomPragmaListeners = new ListenerList();

	/**
	 * @param project
	 *            <code>IProject</code> project
	 */
	public static void notifyListeners(IProject project) {
		// getListeners returns a snapshot, so listeners added or removed while notification runs
		// don't disturb this loop.
		final Object[] listeners = fCustomPragmaListeners.getListeners();

		for (int i = 0; i < listeners.length; i++) {
			((ICustomPragmaStyleListener) listeners[i]).updateCustomPragmas(project);
		}
	}

	/**
	 * @param listener
	 *            <code>ICustomPragmaStyleListener</code> listener
	 */
	public static void removeListener(ICustomPragmaStyleListener listener) {
		if (listener == null)
			return;

		fCustomPragmaListeners.remove(listener);
	}

	/**
	 * @param listener
	 *            <code>ICustomPragmaStyleListener</code> listener
	 */
	public static void addListener(ICustomPragmaStyleListener listener) {
		if (listener == null)
			return;

		fCustomPragmaListeners.add(listener);
	}

}
