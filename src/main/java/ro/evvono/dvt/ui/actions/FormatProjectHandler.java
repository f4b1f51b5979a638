/*
 * Formats the whole of one project through the multiple-files formatter. It uses the project last
 * recorded by the plugin's selection manager, falls back to asking the user through
 * ProjectSelectionDialog, and does nothing when both give null.
 */
package ro.evvono.dvt.ui.actions;

import java.util.Arrays;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.formatter.DVTMultipleFilesFormatter;

public class FormatProjectHandler extends AbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		IProject p = DVTPlugin.getSelectionManager().getLastSelectedProject();
		if (p == null) {
			// The dialog is reached only when no project has been recorded as last selected.
			p = ProjectSelectionDialog.selectProject();
		}
		if (p == null) {
			return null;
		}
		// The project becomes a one-element list of resources, the form formatResources takes.
		DVTMultipleFilesFormatter.formatResources(Arrays.asList((IResource) p), false);
		return null;
	}
}
