/*
 * A lazily created singleton that maps a plugin id to one macro trace listener. Adding under an id
 * that is already used replaces the earlier listener. The map is created on the first add, so
 * lookups and removals before that return null or do nothing.
 */
package ro.evvono.dvt.ui.actions;

import java.util.HashMap;

public class MacroTraceActionManager {

	private HashMap<String, IMacroTraceListener> fListeners;
	/**
	 * volatile lets the unlocked null check in getInstance see a fully built instance.
	 */
	private static volatile MacroTraceActionManager fInstance;

	private MacroTraceActionManager() {
	}

	private static final Object fSyncInstance = new Object();

	public static MacroTraceActionManager getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new MacroTraceActionManager();
				}
			}
		}

		return fInstance;
	}

	public void addMacroTraceListener(String pluginID, IMacroTraceListener listener) {
		if (fListeners == null) {
			fListeners = new HashMap<String, IMacroTraceListener>();
		}
		// A second listener for the same plugin id overwrites the first.
		fListeners.put(pluginID, listener);
	}

	public void removeMacroTraceListener(String pluginID) {
		if (fListeners == null) {
			return;
		}
		fListeners.remove(pluginID);
	}

	public IMacroTraceListener getListener(String pluginID) {
		if (fListeners == null) {
			return null;
		}
		return fListeners.get(pluginID);
	}

}
