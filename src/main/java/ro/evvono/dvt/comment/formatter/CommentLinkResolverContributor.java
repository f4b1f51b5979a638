/*
 * Builds, when the class is loaded, a map from language kind to comment link resolver. Every
 * configuration element of the tooltipsLinkResolver extension point is instantiated from its
 * "class" attribute. Lookups afterwards only read this map.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum CommentLinkResolverContributor {
	INSTANCE;

	private static final String EXTENSION_POINT_ID = "ro.evvono.dvt.tooltipsLinkResolver";

	private static final String CONTRIBUTOR_ELEMENT = "contributor"; //$NON-NLS-1$

	/**
	 * One resolver per language kind; the static initializer is its only writer.
	 */
	private static final Map<LanguageKind, ICommentLinkResolver> contributors = new EnumMap<>(LanguageKind.class);

	static {
		IExtensionPoint extensionPoint = RegistryFactory.getRegistry()
				.getExtensionPoint(EXTENSION_POINT_ID);
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
				if (!CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
					// Elements not named "contributor" are logged, and the code goes on to
					// instantiate them.
					DVTLogger.INSTANCE.logError(
							new Exception("Invalid element: " + configurationElement + " for extension point: " //$NON-NLS-1$ //$NON-NLS-2$
									+ EXTENSION_POINT_ID));
				}
				try {
					Object executableExtension = configurationElement.createExecutableExtension("class");
					// If two contributors report the same language kind, the one registered later
					// replaces the earlier.
					contributors.put(((ICommentLinkResolver) executableExtension).getLanguageKind(),
							(ICommentLinkResolver) executableExtension);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}

	/**
	 * Returns null for a language kind with no contributor. That null is passed on as the link
	 * resolver by CommentFormatter.
	 */
	public static ICommentLinkResolver get(LanguageKind languageKind) {
		return contributors.get(languageKind);
	}
}
