package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utility class for getting the contributors registered on the extension
 * point 'compiledFilesContributors'
 */
public class CompiledFilesContributorsExtensionRegistry {

	/** The id of the extension point */
	public static final String COMPILED_FILES_CONTRIBUTORS_EXTENSION_POINT_ID = "ro.evvono.dvt.compiledFilesContributors";
	/** The name of the child element from the extension point */
	public static final String COMPILED_FILES_CONTRIBUTOR_ELEMENT = "compiledFilesContributor";

	/** This list stores one element per configuration element registered on this extension point */
	private static volatile List<ICompiledFilesContributor> fDelegates;
	/** Lock used while computing the delegates */
	private static final Object fSyncInstance = new Object();
	
	/** 
	 * Gets the list of contributors from the extension point that are of type  
	 * ICompiledFilesContributor
	 * 
	 * @return
	 */
	public static List<ICompiledFilesContributor> getDelegates() {
		// The list is checked again under the lock so that it is computed only once.
		if (fDelegates == null) {
			synchronized (fSyncInstance) {
				if (fDelegates == null) {
					computeDelegates();
				}
			}
		}
		return fDelegates;
	}

	/** computes the delegates from the registered extensions */
	private static void computeDelegates() {
		// The list is filled locally and published only once it is complete.
		final List<ICompiledFilesContributor> delegates = new ArrayList<ICompiledFilesContributor>();
        // parse extensions
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
        		CompiledFilesContributorsExtensionRegistry.COMPILED_FILES_CONTRIBUTORS_EXTENSION_POINT_ID);
        // If the extension point is not declared, the result stays an empty list rather than null,
        // and the registry is not read again.
        if (extensionPoint == null) {
            fDelegates = delegates;
            return;
        }
        final IExtension[] extensions = extensionPoint.getExtensions();
        for (IExtension extension : extensions) {
        	
            IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            if (configurationElements == null) {
                continue;
            }
            for (IConfigurationElement configurationElement : configurationElements) {
            	
				// An element with an unexpected name is logged but still instantiated below; it is
				// not skipped.
				if (!COMPILED_FILES_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
					DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement + "for extension point: " + 
						CompiledFilesContributorsExtensionRegistry.COMPILED_FILES_CONTRIBUTORS_EXTENSION_POINT_ID));
                }
                try {
                    // Loads and creates the class named by the "class" attribute; a class that
                    // does not implement ICompiledFilesContributor fails the cast with
                    // ClassCastException, which this catch does not handle.
                    final Object handlerProvider = configurationElement.createExecutableExtension("class");
                    final ICompiledFilesContributor compiledFilesHandlerDelegate = (ICompiledFilesContributor) handlerProvider;
                    delegates.add(compiledFilesHandlerDelegate);
                }
                catch (CoreException e) {
                	// A contributor that fails to load is logged and left out, so the rest still
                	// register.
                	DVTLogger.INSTANCE.logError(e);
                    continue;
                }

            }
        }
        fDelegates = delegates;
    }
}
