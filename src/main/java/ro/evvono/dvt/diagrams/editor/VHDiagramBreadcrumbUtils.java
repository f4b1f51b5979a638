/*
 * Finds the VHBreadcrumbUtils for a language kind by asking contributors registered on an
 * extension point, and keeps each answer in a shared EnumMap keyed by kind. getUtils checks that
 * map first; otherwise it scans every registered contributor, takes the first whose nature matches
 * and stores that contributor's utils if they are not null. A miss is not stored, so the registry
 * is scanned again on the next call for that kind.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.IVHUtilsContributor;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;

public class VHDiagramBreadcrumbUtils {
  /** IVHUtilsContributor cache. */
  public static final Map<LanguageKind, VHBreadcrumbUtils> utilsCache = new EnumMap<>(LanguageKind.class);

  /** dvtVhDiagramBreadcrumbUtilsContributor extension point declaration. */
  public static final String DVT_VH_DIAGRAM_BREADCRUMB_UTILS_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.dvtVhDiagramBreadcrumbUtilsContributor"; //$NON-NLS-1$

  /**
   * Expected name of each configuration element under the extension point; elements with other
   * names are logged as errors.
   */
  public static final String DVT_VH_DIAGRAM_BREADCRUMB_UTILS_CONTRIBUTOR_ELEMENT = "dvtVhDiagramBreadcrumbUtilsContributor"; //$NON-NLS-1$

  /** Get the compatible VHBreadcrumbUtils for the nature.
   *
   * @param nature
   *          the nature
   * @return contributed VHBreadcrumbUtils or null. */
  public static VHBreadcrumbUtils getUtils(LanguageKind nature) {
    // Once a kind is stored it is returned directly, and nothing here removes entries, so the
    // registry is not read again for that kind.
    if (utilsCache.containsKey(nature)) {
      return utilsCache.get(nature);
    }

    // Null is returned and nothing is stored when no contributor matches or the matching
    // contributor gives null utils.
    IVHUtilsContributor vhContributor = getContributorByDesignElemNature(nature);
    if (vhContributor == null) {
      return null;
    }

    VHBreadcrumbUtils langUtils = vhContributor.getUtils();

    if (langUtils == null) {
      return null;
    }

    // cache the utils
    utilsCache.put(nature, langUtils);

    return langUtils;
  }

  /** Try to retrieve an first contributor who could contribute for given nature.
   *
   * @param nature
   * @return contributor */
  private static IVHUtilsContributor getContributorByDesignElemNature(LanguageKind nature) {
    // A null nature matches no contributor.
    if (nature == null) {
      return null;
    }

    // Contributors are checked in the order the registry lists them, and the first equal nature
    // wins, so a later contributor for the same kind is not used.
    for (IVHUtilsContributor contributor : getVHUtilsContributors()) {
      if (nature.equals(contributor.getNature())) {
        return contributor;
      }
    }

    return null;
  }

  /** Retrieve all {@link IVHUtilsContributor} contributors.
   *
   * @return contributor list */
  private static List<IVHUtilsContributor> getVHUtilsContributors() {
    List<IVHUtilsContributor> delegates = new ArrayList<>();
    try {
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint extensionPoint = registry.getExtensionPoint(DVT_VH_DIAGRAM_BREADCRUMB_UTILS_CONTRIBUTOR_EXTENSION_POINT_ID);
      for (IExtension extension : extensionPoint.getExtensions()) {
        for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
          // A wrong element name is only logged; the loop still goes on to create that element's
          // class.
          if (!DVT_VH_DIAGRAM_BREADCRUMB_UTILS_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
            DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement + "for extension point: " + DVT_VH_DIAGRAM_BREADCRUMB_UTILS_CONTRIBUTOR_EXTENSION_POINT_ID));
          }
          IVHUtilsContributor quickFixContributor = (IVHUtilsContributor) configurationElement.createExecutableExtension("class");
          delegates.add(quickFixContributor);
        }
      }
    } catch (CoreException e) {
      // A CoreException from the lookup or from any instantiation ends the whole scan;
      // contributors created before it are still returned.
      DVTLogger.INSTANCE.logError(e);
    }

    return delegates;
  }

}
