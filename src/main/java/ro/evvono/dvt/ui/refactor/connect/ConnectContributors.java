/*
 * Builds connect algorithm providers from the extensions contributed to the connect ports
 * extension point. Each configuration element's class attribute is instantiated, and the providers
 * come back in the order the registry lists them.
 */
package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class is responsible with creating all extensions's providers
 */
public class ConnectContributors {

  private static final String EXTENSION_ID = "ro.evvono.dvt.ConnectPortsRefactoring";
  public static final String ELEMENT_ID = "connectPortsContributor";

  public static List<IRefactorConnectAlgorithm> getAll() {
    List<IRefactorConnectAlgorithm> providers = new ArrayList<IRefactorConnectAlgorithm>();

    IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_ID);
    
    for (IExtension extension : extensionPoint.getExtensions()) {
      
      //go for each element and create the provider for it
      for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
        // An element with an unexpected name is logged, but it is still instantiated, because the
        // try below runs either way.
        if (ELEMENT_ID.equals(configurationElement.getName()) == false) {
          DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement
              + "for extension point: " + EXTENSION_ID));
        }
          
        try {
          providers.add((IRefactorConnectAlgorithm) configurationElement.createExecutableExtension("class"));
        } catch (CoreException e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }
    // The list is empty when no extension contributes an element.
    return providers;
  }

}
