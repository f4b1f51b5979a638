/*
 * Restarts the current debug context when it is an IDVTSuspendResume, logging any failure instead
 * of rethrowing it; the handler is enabled only while that context reports canResume.
 */
package ro.evvono.dvt.debug.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;

import ro.evvono.dvt.debug.core.model.IDVTSuspendResume;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RestartHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAdaptable context = DebugUITools.getDebugContext();
		if (!(context instanceof IDVTSuspendResume)) {
			// Without a suitable context this returns Boolean false, while a restart attempt
			// returns null.
			return false;
		}

		try {
			((IDVTSuspendResume)context).restart();
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		}

		return null;
	}

	public boolean isEnabled() {
		IAdaptable context = DebugUITools.getDebugContext();
		if (!(context instanceof IDVTSuspendResume)) {
			return false;
		}
		return ((IDVTSuspendResume)context).canResume();
	}

}
