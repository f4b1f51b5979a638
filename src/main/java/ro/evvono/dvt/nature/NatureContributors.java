/*
 * Holds the process-wide list of nature contributors, filled once when the class is first loaded:
 * seven built-in adapters first, then objects created from plug-in extensions of the change-nature
 * extension point. Lookups walk that list in order, so a built-in adapter wins over a contributed
 * one with the same language name.
 */
package ro.evvono.dvt.nature;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

public class NatureContributors {

	private static final String EXTENSION_POINT_ID = "ro.evvono.dvt.changeNatureContributors";

	private static final List<INatureContributor> CONTRIBUTORS = new LinkedList<INatureContributor>();

	static {
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.E));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.VLOG));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.VHDL));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.SLN));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.MSDL));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.PSS));
		CONTRIBUTORS.add(new DVTNatureContributorAdapter(LanguageKind.PF));

		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		if (extensionRegistry != null) {
			// Each element's "class" attribute is instantiated; objects not implementing
			// INatureContributor are dropped silently, and one that fails to load is logged
			// without stopping the rest.
			IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_ID);
			if (elements != null) {
				for (IConfigurationElement element : elements) {
					Object contributor = null;
					try {
						contributor = element.createExecutableExtension("class");
						if (contributor != null && contributor instanceof INatureContributor) {
							CONTRIBUTORS.add((INatureContributor) contributor);
						}
					} catch (CoreException e) {
						DVTLogger.INSTANCE.logError(e);
					}

				}
			}
		}
	}

	public static List<INatureContributor> getContributors() {
		return CONTRIBUTORS;
	}

	/**
	 * Matches the kind's string form against getLangName, returning the first hit, or null for a
	 * null kind or no match.
	 */
	public static INatureContributor getContributor(LanguageKind languageKind) {
		if (languageKind == null) {
			return null;
		}
		for (INatureContributor contributor : CONTRIBUTORS) {
			if (languageKind.toString().equals(contributor.getLangName())) {
				return contributor;
			}
		}
		return null;
	}

}
