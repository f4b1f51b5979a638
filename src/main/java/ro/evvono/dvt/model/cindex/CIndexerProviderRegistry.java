/*
 * Collects the C indexer providers contributed to the ro.evvono.dvt.cIndexerProvider extension
 * point, creating one instance from the class attribute of each configuration element.
 */
package ro.evvono.dvt.model.cindex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Returns the default cindexer tool provider
 */
public class CIndexerProviderRegistry {

	private static final String INDEXER_PROVIDER_ID = "ro.evvono.dvt.cIndexerProvider";
	private static final String INDEXER_PROVIDER_ELEMENT = "cIndexerProvider";

	public static List<ICIndexerProvider> getProviders() {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(INDEXER_PROVIDER_ID);
		// Returns null rather than an empty list when the extension point is not registered, so
		// callers must check for null.
		if (ep == null) {
			return null;
		}
		List<ICIndexerProvider> providers = new ArrayList<ICIndexerProvider>();
		try {
			for (IExtension extension : ep.getExtensions()) {
				IConfigurationElement configs[] = extension.getConfigurationElements();
				if (configs == null) {
					continue;
				}
				for (IConfigurationElement currentConfig : extension.getConfigurationElements()) {
					String name = currentConfig.getName();
					// An element with a different name is logged, but it is still instantiated and
					// added below.
					if (INDEXER_PROVIDER_ELEMENT.equals(name) == false) {
						DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + currentConfig + "for extension point: " + INDEXER_PROVIDER_ID));
					}
					// Throws ClassCastException if the contributed class does not implement
					// ICIndexerProvider.
					ICIndexerProvider currentProvider = (ICIndexerProvider) currentConfig.createExecutableExtension("class");
					providers.add(currentProvider);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return providers;
	}
}
