/*
 * Provides one shared DVTViewContributorsCommon whose contributor list is built once at class
 * initialization from the configuration elements registered under the view-contributor extension
 * point. Each element's class attribute is instantiated and added, failures are logged, and the
 * list is sorted by language view name.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Singleton DVTViewContributorsCommon implementation 
 */
public class DVTViewContributors extends DVTViewContributorsCommon {

  private static DVTViewContributors INSTANCE;
  private static final Object SYNC_OBJECT = new Object();

  public static DVTViewContributors getInstance() {
    if (INSTANCE == null) {
      synchronized (SYNC_OBJECT) {
        INSTANCE = new DVTViewContributors();
      }
    }
    return INSTANCE;
  }

  // -----------------------------------------------------------------------------------------------------------------

  public static final String DVT_VIEW_EXTENSION_POINT_ID = "ro.evvono.dvt.viewContributors"; //$NON-NLS-1$
  public static final String DVT_VIEW_CONTRIBUTOR_ELEMENT = "viewContributors"; //$NON-NLS-1$
  /**
   * Shared by all instances and filled only by the static initializer, so getAllContributors
   * returns the same list each time.
   */
  private static List<IDVTViewContributor> fAllContributors = new ArrayList<IDVTViewContributor>();

  @Override
  protected List<IDVTViewContributor> getAllContributors() {
    return fAllContributors;
  }

  // -----------------------------------------------------------------------------------------------------------------

	static {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
				DVT_VIEW_EXTENSION_POINT_ID);
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
				// A wrong element name is only logged; its class is still instantiated.
				if (!DVT_VIEW_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName()))
					DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement
							+ " for extension point: " + DVT_VIEW_EXTENSION_POINT_ID));
				try {
					Object executableExtension = configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
					fAllContributors.add((IDVTViewContributor) executableExtension);
				} catch (CoreException e) {
					// A CoreException drops only this contributor and the loop continues.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		// Null contributors or those without a language kind sort first; the rest compare
		// lowercased VIEW_NAME, so "Verilog" comes before "vhdl". Lookups return the first match,
		// so this order decides ties.
		Collections.sort(fAllContributors, (o1, o2) -> {
			if (o1 == null || o1.getLanguageKind() == null)
				return -1;
			if (o2 == null || o2.getLanguageKind() == null)
				return 1;
			return o1.getLanguageKind().VIEW_NAME.toLowerCase().compareTo(
					o2.getLanguageKind().VIEW_NAME.toLowerCase());
		});
	}

}
