/*
 * Shows status-line messages in the workbench and loads smart-copy morphers and translaters
 * registered as extensions. The status methods walk from the active window to its page, part,
 * site, action bars and status line manager, and return silently if any step is missing. The
 * message itself is set later on the display thread, which also clears the status-bar objection.
 * The two loaders each read one extension point into a map keyed by language kind, logging any
 * exception and returning whatever was collected before it.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;

public class SmartCopyUtils extends SmartCopyUtilsCommon {

	/**
	 * Shows the message with the warning icon; the status line is only reached when the active
	 * part is an editor or a view.
	 */
	public static void updateStatusBarWithWarning(String message) {
		updateStatusBar(message, DVTImages.WARNING_ICON);
	}

	/**
	 * Shows the message with the error-task icon, through the same path as the warning variant.
	 */
	public static void updateStatusBarWithError(String message) {
		updateStatusBar(message, DVTImages.DESC_ERROR_TASK);
	}

	/**
	 * Shows the message with the information icon, through the same path as the other two.
	 */
	public static void updateStatusBarWithInfo(String message) {
	   updateStatusBar(message, DVTImages.INFORMATION);
	}

	/**
	 * Finds the active part's status line manager and posts the update to the UI thread, so
	 * callers need not run on the display thread.
	 */
	private static void updateStatusBar(String message, ImageDescriptor image) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IWorkbenchPart part = page.getActivePart();
		if (part == null) {
			return;
		}
		IWorkbenchPartSite site = part.getSite();
		if (site == null) {
			return;
		}
		IActionBars actionBars = null;
		// Only editor and view sites are asked for action bars; any other site kind leaves
		// actionBars null and the method returns.
		boolean isEditor = site instanceof IEditorSite;
		boolean isViewPart = site instanceof IViewSite;
		if (isEditor) {
			actionBars = ((IEditorSite) site).getActionBars();
		} else if (isViewPart) {
			actionBars = ((IViewSite) site).getActionBars();
		}
		if (actionBars == null) {
			return;
		}
		final IStatusLineManager statusLineManager = actionBars
				.getStatusLineManager();
		if (statusLineManager == null) {
			return;
		}
		// asyncExec queues the runnable and returns at once, so the message appears after this
		// method has returned.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
		   // A sub status line manager may be hidden, and the message would not show unless it is
		   // made visible first.
		   if (statusLineManager instanceof SubStatusLineManager) {
		      ((SubStatusLineManager) statusLineManager).setVisible(true);
		   }
		   // A null message clears both the icon and the text, and returns before the objection is
		   // cleared.
		   if (message == null) {
		      statusLineManager.setMessage(null, null);
		      return;
		   }
		   String formated_message = message;
		   // Only the first letter is upper-cased, so "copied to clipboard" becomes "Copied to
		   // clipboard"; an empty string is set unchanged.
		   if (message.length() > 0) {
		      String first_letter = message.substring(0, 1).toUpperCase();
		      formated_message = first_letter + message.substring(1, message.length());
		   }
		   statusLineManager.setMessage(DVTImages.imageCache.getImage(image), formated_message);
		   ObjectionManager.getInstance().clear(Objection.STATUS_BAR_MESSAGE_UPDATED);
		});
	}
  
   /**
    * Builds a map of morphers keyed by language kind; a later morpher for the same kind replaces
    * the earlier one. If the extension point is absent, the resulting exception is logged and an
    * empty map is returned.
    */
   public static Map<LanguageKind, ISmartCopyMorpher> getAllMorphers() {
      Map<LanguageKind, ISmartCopyMorpher> result = new EnumMap<>(LanguageKind.class);
      try {
         IExtensionRegistry registry = Platform.getExtensionRegistry();
         IExtensionPoint extensionPoint = registry.getExtensionPoint("ro.evvono.dvt.SCMorphers");
         for (IExtension ext : extensionPoint.getExtensions()) {
            for (IConfigurationElement element : ext.getConfigurationElements()) {
               // A mismatched element name is only logged, and the element is still instantiated
               // below.
               if (!"SCMorphers".equals(element.getName())) {
                  DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + element + "for extension point: " + "ro.evvono.dvt.SCMorphers"));
               }
               // Instantiates the class named by the element's "class" attribute; a failed
               // creation or cast ends the whole loop through the catch.
               ISmartCopyMorpher morpher = (ISmartCopyMorpher) element.createExecutableExtension("class");
               result.put(morpher.getLanguageKind(), morpher);
            }
         }
      } catch (Exception ex) {
         DVTLogger.INSTANCE.logError(ex);
      }
      return result;
   }
   
   /**
    * Builds a map of translaters by language kind in the same way as getAllMorphers: duplicates
    * overwrite, and any exception stops loading and leaves a partial map.
    */
   public static Map<LanguageKind, ISmartCopyTranslater> getAllTranslaters() {
      Map<LanguageKind, ISmartCopyTranslater> result = new EnumMap<>(LanguageKind.class);
      try {
         IExtensionRegistry registry = Platform.getExtensionRegistry();
         IExtensionPoint extensionPoint = registry.getExtensionPoint("ro.evvono.dvt.SCTranslaters");
         for (IExtension ext : extensionPoint.getExtensions()) {
            for (IConfigurationElement element : ext.getConfigurationElements()) {
               if (!"SCTranslaters".equals(element.getName())) {
                  DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + element + "for extension point: " + "ro.evvono.dvt.SCTranslaters"));
               }
               ISmartCopyTranslater translater = (ISmartCopyTranslater) element.createExecutableExtension("class");
               result.put(translater.getLanguageKind(), translater);
            }
         }
      } catch (Exception ex) {
         DVTLogger.INSTANCE.logError(ex);
      }
      return result;
   }
   
}
