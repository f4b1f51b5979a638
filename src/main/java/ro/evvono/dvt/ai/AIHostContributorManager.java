/*
 * Enum singleton that finds the AI host contributor through the extension registry and caches it.
 * Later calls return the cached object. The method returns null when no extension element produces
 * one or when creating it throws a CoreException.
 */
package ro.evvono.dvt.ai;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum AIHostContributorManager {

	INSTANCE;

	private static final String AI_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.AIHostContributor";

	private static final String AI_CONTRIBUTOR_ELEMENT = "AIHostContributor";

	/**
	 * Stays null until an extension produces a contributor, so a lookup that finds nothing is
	 * tried again on the next call.
	 */
	private IAIHostContributor aiContributor;

	public IAIHostContributor getAiHostContributor() {
		if (aiContributor != null) {
			return aiContributor;
		}

		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry.getExtensionPoint(AI_CONTRIBUTOR_EXTENSION_POINT_ID);
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					// An element with an unexpected name is only logged; the loop still tries to
					// create its class attribute.
					if (!AI_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
						DVTLogger.INSTANCE.logError(new Exception(
								new StringBuilder().append("Invalid element: ")
										.append(configurationElement).append("for extension point: ")
										.append(AI_CONTRIBUTOR_EXTENSION_POINT_ID).toString()));

					}

					// The first element whose class attribute creates a non-null object wins, and
					// the remaining extensions are not examined.
					Object object = configurationElement.createExecutableExtension("class");
					aiContributor = (IAIHostContributor)object;
					if (aiContributor != null) {
						return aiContributor;
					}
				}
			}
		} catch (CoreException exception) {
			// A CoreException from any element ends the whole scan instead of moving on to the
			// next element.
			DVTLogger.INSTANCE.logError(exception);
		}

		return null;

	}
}
