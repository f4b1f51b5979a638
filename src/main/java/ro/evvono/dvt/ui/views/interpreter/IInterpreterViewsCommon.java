/*
 * Helpers for interpreter views, both backed by the UVM elaboration starter for the Verilog
 * language kind. isInterpreterMode and getXVHHistoryItem each look up that starter and require its
 * XModel event listener to be an IDVTXModelManager, returning false or null otherwise.
 * revealInView does nothing unless an implementation overrides it.
 */
package ro.evvono.dvt.ui.views.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public interface IInterpreterViewsCommon {

	/**
	 * Static, so callers can check without a view instance; true only once the model manager
	 * reports its model as computed.
	 */
	public static boolean isInterpreterMode() {
		IXUVMElaborationStarter starter = XUVMElaborationStarters.getStarter(ro.evvono.dvt.LanguageKind.VLOG);
		if (starter == null) {
			return false;
		}

		IBuildEventManagerListener xModelEventListener = starter.getXModelEventListener();
		if (!(xModelEventListener instanceof IDVTXModelManager)) {
			return false;
		}

		return ((IDVTXModelManager) xModelEventListener).isComputed();
	}

	default void revealInView(final GoToInfo element, IRfNamedElement selectedField) {
	}

	/**
	 * Returns null when there is no VLOG starter or its listener is not an IDVTXModelManager;
	 * otherwise the history item comes from that manager for the given project.
	 */
	default HistoryItem getXVHHistoryItem(IProject project) {

		IXUVMElaborationStarter starter = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
		if (starter == null) {
			return null;
		}

		IBuildEventManagerListener xModelEventListener = starter.getXModelEventListener();
		if (!(xModelEventListener instanceof IDVTXModelManager)) {
			return null;
		}

		IDVTXModelManager interpreter = (IDVTXModelManager) xModelEventListener;
		return interpreter.getXVHHistoryItem(project);
	}

}
