/*
 * Base for the per-mode handlers: subclasses report whether their mode can be used, and switch it
 * on and off. Two helpers support them: one checks whether a bundle is installed, the other makes
 * a key-binding scheme active by saving it through the workbench binding service together with the
 * current binding list from EditorEmulationHelper.
 */
package ro.evvono.dvt.ui.editor.emulation;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.bindings.Scheme;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.osgi.framework.Bundle;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * EditorEmulationHandler.
 */
public abstract class EditorEmulationHandler {

  /**
   * Checks if is available.
   *
   * @return true, if is available
   */
  public abstract boolean isAvailable();

  /**
   * Activate.
   */
  public abstract void activate();

  /**
   * Deactivate.
   */
  public abstract void deactivate();

  /**
   * Bundle exists.
   *
   * @param bundleID
   *          the bundle id
   * @return true, if successful
   */
  protected boolean bundleExists(String bundleID) {
    // Platform.getBundle returns null when no bundle with this id is installed.
    Bundle bundle = Platform.getBundle(bundleID);
    if (bundle != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Activate scheme.
   *
   * @param schemeID
   *          the scheme id
   */
  protected void activateScheme(String schemeID) {
    if (schemeID == null) {
      return;
    }

    IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
    if (bindingService == null) {
      return;
    }
    Scheme schemes[] = bindingService.getDefinedSchemes();
    try {
      for (Scheme scheme : schemes) {
        if (schemeID.equals(scheme.getId())) {
          // savePreferences makes the scheme active and stores the given bindings; the list comes
          // from getAllBindings, so it is re-read from the service at this point.
          bindingService.savePreferences(scheme, EditorEmulationHelper.INSTANCE.getAllBindings());
          break;
        }
      }
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Runs even if no defined scheme matched or saving failed with a logged IOException; without
    // an active part the method stops here.
    IWorkbenchPart activePart = DVTUiUtils.getActivePart();
    if (activePart == null) {
      return;
    }
    activePart.setFocus();
  }
}
