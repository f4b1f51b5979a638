/*
 * Finds the log viewer contributor once, when the enum is first used, by scanning every element
 * registered on the log viewer extension point and instantiating the class named by its class
 * attribute. The get method then returns that cached instance.
 */
package ro.evvono.dvt.logviewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Getter for log viewer contributor
 */
public enum LogViewerContributorUtils {
	INSTANCE;

	private final static String DVT_VIEW_EXTENSION_POINT_ID = "ro.evvono.dvt.logViewer";
	private final static String DVT_VIEW_CONTRIBUTOR_ELEMENT = "contributor";
	private static ILogViewerContributor contributor;

	static {
		IExtensionPoint ep = RegistryFactory.getRegistry().getExtensionPoint(DVT_VIEW_EXTENSION_POINT_ID);

		IExtension[] extensions = ep.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] configElements = ext.getConfigurationElements();
			for (IConfigurationElement configElement : configElements) {
				// An element with any other name is logged as an error, but the code still goes on
				// to instantiate it.
				if (!DVT_VIEW_CONTRIBUTOR_ELEMENT.equals(configElement.getName())) {
					DVTLogger.INSTANCE.logError(new Exception(
							"Invalid element: " + configElement + " for extension point: " + DVT_VIEW_EXTENSION_POINT_ID));
				}

				try {
					final Object obj = configElement.createExecutableExtension("class");
					contributor = (ILogViewerContributor) obj;
					// The break leaves only the inner loop, so a contributor from a later
					// extension replaces one set by an earlier extension.
					break;
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);

				}

			}
		}
	}

	/**
	 * Returns null when no element could be instantiated.
	 */
	public static ILogViewerContributor get() {
		return contributor;
	}
}
