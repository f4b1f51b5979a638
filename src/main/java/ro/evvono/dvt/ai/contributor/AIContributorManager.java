package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Use this class to get the contributors of artificial intelligence features
 */
public enum AIContributorManager {
    INSTANCE;

    /** Identifier of the extension point for contributing Artificial Intelligence features */
    private static final String AI_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.AIContributor";

    /** Name of the configuration element from the extension file */
    private static final String AI_CONTRIBUTOR_ELEMENT = "AIContributor";

    /** Contributors of artificial intelligence features. */
    private final List<IAIContributor> contributors = new ArrayList<IAIContributor>();

    /**
     * Returns a list with the contributors. If the list is empty then it loads the contributors from plugin extensions.
     * 
     * @return list with contributors
     */
    public List<IAIContributor> getContributors() {
        // The non-empty list doubles as the "already loaded" flag, so when no extension yields a
        // contributor the registry is scanned again on every call.
        if (!contributors.isEmpty()) {
            // The live internal list is returned, so callers that modify it change what every
            // later lookup sees.
            return contributors;
        }

        try {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint point = registry.getExtensionPoint(AI_CONTRIBUTOR_EXTENSION_POINT_ID);
            IExtension[] extensions = point.getExtensions();
            for (IExtension extension : extensions) {
                IConfigurationElement[] configurationElements = extension.getConfigurationElements();
                for (IConfigurationElement configurationElement : configurationElements) {
                    // A wrongly named element is only logged, not skipped: the code still tries to
                    // create its "class" attribute below.
                    if (!AI_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
                        DVTLogger.INSTANCE.logError(new Exception(
                                "Invalid element: " + configurationElement + "for extension point: " + AI_CONTRIBUTOR_EXTENSION_POINT_ID));
                    }
                    // A CoreException from one element leaves the loop, so contributors after it
                    // are not loaded on this call, while those already added remain.
                    IAIContributor contributor = (IAIContributor) configurationElement
                            .createExecutableExtension("class");
                    if (contributor != null) {
                        contributors.add(contributor);
                    }
                }
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return contributors;
    }

    /**
     * Get the contributor for the given language
     * 
     * @param language language
     * @return AI contributor for the language
     */
    public IAIContributor getContributor(LanguageKind language) {
        if (language == null) {
            return null;
        }

        // The first registered contributor for a language wins, in registry iteration order, so a
        // later duplicate for the same language is never returned.
        for (IAIContributor contributor : getContributors()) {
            if (language.equals(contributor.getLanguage())) {
                return contributor;
            }
        }

        return null;
    }
}
