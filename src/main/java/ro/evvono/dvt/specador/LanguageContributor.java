/*
 * Builds, once when the enum is first used, a map from language kind to a contributor object
 * created from each element registered on the Specador extension point in the Eclipse extension
 * registry. init hands one model to every registered contributor, and get looks a contributor up
 * by its language kind. A kind with no successfully created contributor has no entry, so get
 * returns null for it.
 */
package ro.evvono.dvt.specador;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public enum LanguageContributor {
	INSTANCE;

	private static final String DVT_VIEW_EXTENSION_POINT_ID = "ro.evvono.dvt.specador";
	private static final String DVT_VIEW_CONTRIBUTOR_ELEMENT = "contributor";

	private static final Map<LanguageKind, ISpecadorContributor> contributors = new EnumMap<>(LanguageKind.class);

	static {
		IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(DVT_VIEW_EXTENSION_POINT_ID);

		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
				if (!DVT_VIEW_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
					DVTLogger.INSTANCE.logError(new Exception(
							"Invalid element: " + configurationElement + " for extension point: " + DVT_VIEW_EXTENSION_POINT_ID));
				}
				try {
					final Object executableExtension = configurationElement.createExecutableExtension("class");
					// The key is the kind the contributor reports about itself, so a later
					// contributor for the same kind replaces the earlier one in the map.
					contributors.put(((ISpecadorContributor) executableExtension).getLanguageKind(),
							((ISpecadorContributor) executableExtension));
				} catch (CoreException e) {
					// A class that cannot be created is logged and skipped, and the loop carries
					// on with the remaining elements.
					DVTLogger.INSTANCE.logError(e);
				}
			}

		}

	}

	public static void init(SpecadorModel model) {
		contributors.forEach((kind, contributor) -> contributor.setModel(model));
	}

	public static ISpecadorContributor get(LanguageKind languageKind) {
		return contributors.get(languageKind);
	}

}
