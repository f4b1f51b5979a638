/*
 * Copies the workspace root's file-system location to both the clipboard and the primary
 * selection. Any failure is logged, not shown to the user.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.dnd.DND;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

/**
 *  Copy the physical location of current Eclipse workspace to clipboard. 
 *
 */
public class CopyWorkspacePath extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			
			IPath workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			// A root without a local file-system location ends the command without copying
			// anything.
			if (workspaceLocation == null)
				return null;
			
			// copy to clipboard
			Utils.copyToClipboard(workspaceLocation.toOSString(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
