/*
 * Loads menu command delegates from an extension point on first use and keeps them in a static
 * list. getCommandDelegate returns the first delegate whose canHandle accepts the node, or null
 * when none does. readExtensions is synchronized and checks the list again, so concurrent first
 * callers load the extensions only once.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class MenuCommandDelegatesManager {
	private static final String MENU_COMMAND_DELEGATES_EXTENSION_ID = "ro.evvono.dvt.viewsContextMenuCommandDelegates";
	/**
	 * Null until the first load; after it, an empty list means that no usable extension was found.
	 */
	private static List<IMenuCommandDelegate> MENU_COMMAND_DELEGATES;

	public static IMenuCommandDelegate getCommandDelegate(IDVTElementWrapper node) {
		if (MENU_COMMAND_DELEGATES == null) {
			readExtensions();
		}

		for (IMenuCommandDelegate contributor : MENU_COMMAND_DELEGATES) {
			if (contributor.canHandle(node)) {
				return contributor;
			}
		}

		// No delegate accepts the node, so callers must handle null.
		return null;
	}

	private static synchronized void readExtensions() {
		// A caller that waited for the lock finds the list already built and returns.
		if (MENU_COMMAND_DELEGATES != null) {
			return;
		}
		MENU_COMMAND_DELEGATES = new ArrayList<IMenuCommandDelegate>();
		for (IConfigurationElement configurationElement : Platform.getExtensionRegistry().getConfigurationElementsFor(
				MENU_COMMAND_DELEGATES_EXTENSION_ID)) {
			try {
				// Creates the instance named by each element's class attribute. Instances of other
				// types are dropped, and a creation failure is logged and skipped without stopping
				// the rest.
				Object tpExtension = configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
				if (tpExtension instanceof IMenuCommandDelegate) {
					IMenuCommandDelegate currentExtension = (IMenuCommandDelegate) tpExtension;
					MENU_COMMAND_DELEGATES.add(currentExtension);
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

	}

	public static List<IMenuCommandDelegate> testGetAllCommandDelegate() {
		if (MENU_COMMAND_DELEGATES == null) {
			readExtensions();
		}

		// Returns a copy, so callers cannot change the shared list.
		return new ArrayList<IMenuCommandDelegate>(MENU_COMMAND_DELEGATES);
	}

}
