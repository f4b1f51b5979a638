/*
 * Singleton that loads run-project contributors from the Eclipse extension registry. It starts the
 * simulator only through those contributors whose nature string matches the one hard-coded in
 * startXSim.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum RunProjectContributorsProxy {

  INSTNACE;

  private static final String RUN_PROJECT_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.runProjectContributors"; //$NON-NLS-1$
  private static final String RUN_PROJECT_CONTRIBUTOR_ELEMENT = "runProjectContributor"; //$NON-NLS-1$

  /**
   * Builds a fresh list on every call and creates each contributor again from its "class"
   * attribute. Elements with any other name are logged and skipped, and a CoreException from one
   * contributor is logged without stopping the rest, so the list may be empty.
   */
  private List<IXSimContributor> getXSimContributors() {
    List<IXSimContributor> ret = new ArrayList<>();
    IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(RUN_PROJECT_CONTRIBUTOR_EXTENSION_POINT_ID);
    for (IExtension extension : extensionPoint.getExtensions()) {
      for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
        if (!RUN_PROJECT_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
          DVTLogger.INSTANCE.logError(new Exception(
                  "Invalid element: " + configurationElement + "for extension point: " //$NON-NLS-1$ //$NON-NLS-2$
                          + RUN_PROJECT_CONTRIBUTOR_EXTENSION_POINT_ID));
          continue;
        }
        try {
          IXSimContributor contributor = (IXSimContributor) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
          ret.add(contributor);
        } catch (CoreException e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }
    return ret;
  }

  public void startXSim(IProject project, String[] args, boolean isRunMode) {
    List<IXSimContributor> contributors = getXSimContributors();
    if (contributors.isEmpty()) {
      return;
    }

    for (IXSimContributor contributor : contributors) {
      // Contributors that report any other nature are skipped, so if none matches, nothing is
      // started.
      if (!"ro.evvono.vlogdt.VlogNature".equals(contributor.getNature())) { //$NON-NLS-1$
        continue;
      }
      
      // The args and isRunMode values pass through unchanged to each matching contributor.
      contributor.startXSim(project, args, isRunMode);
    }
  }
}
