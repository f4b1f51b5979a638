/*
 * Fills the shared starter list once, when the class is initialised, by instantiating every
 * element contributed to the elaboration-starter extension point. It then looks a starter up by
 * language kind and registers that starter's model listener with the build event manager the first
 * time it is handed out.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

/**
 * Used to get the correct starter based on the language kind
 *
 */
public class XUVMElaborationStarters extends XUVMElaborationStartersCommon {

	static {
		STARTERS = new ArrayList<IXUVMElaborationStarter>();

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(DVT_X_EXTENSION_POINT_ID);

		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configElement : extension.getConfigurationElements()) {
				// An element with an unexpected name is logged, but the loop still tries to
				// instantiate it.
				if (!DVT_X_UVM_ELABORATION_MANAGER.equals(configElement.getName())) {

					DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configElement + " for extension point: "
							+ DVT_X_EXTENSION_POINT_ID));

				}

				try {
					// A CoreException while creating the class is logged and that element is
					// skipped.
					Object obj = configElement.createExecutableExtension("class");
					STARTERS.add(((IXUVMElaborationStarter) obj));
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}

			}
		}
	}

	/**
	 * Returns the first starter whose language kind matches, or null if none does; the cast to T
	 * is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IXUVMElaborationStarter> T getStarter(LanguageKind languageKind) {
		if (STARTERS == null) {
			return null;
		}

		for (IXUVMElaborationStarter iElaborationManager : STARTERS) {
			if (iElaborationManager.getLanguageKind() == languageKind) {

				IBuildEventManagerListener iBuildEventManagerListener = iElaborationManager.getXModelEventListener();
				if (iBuildEventManagerListener instanceof IDVTXModelManager) {
					// The registered flag on the listener keeps it from being added to the build
					// event manager more than once.
					if (!((IDVTXModelManager) iBuildEventManagerListener).isRegistered()) {
						((IDVTXModelManager) iBuildEventManagerListener).setIsRegistered();
						BuildEventManager.getInstance().registerListener(iBuildEventManagerListener);
					}
				}

				return (T) iElaborationManager;
			}
		}

		return null;
	}

}
