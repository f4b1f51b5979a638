/*
 * Runs a command that resets the color of the project behind the current selection, but only while
 * the "perProjectColors" preference is on. It takes the first element of a structured selection,
 * resolves its project if it is a resource, resets that project's color by name and then refreshes
 * the views. Any other selection changes nothing, and the handler always returns null.
 */
package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.DVTPlugin;

/**
 * Restores {@code IProject} color to default value.
 * 
 *
 */
public class RestoreColorToDefaultCommand extends AbstractHandler {
	public static final String COMMAND_ID = "ro.evvono.dvt.ui.RestoreColorToDefaultCommand"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors")) { //$NON-NLS-1$
			return null;
		}
		var selection = HandlerUtil.getCurrentSelection(event);
		// Only the first selected element is used, so a multi-selection resets a single project.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection structuredSelection) {
			var element = structuredSelection.getFirstElement();
			if (!(element instanceof IResource)) {
				return null;
			}
			var project = ((IResource) element).getProject();
			// The reset comes before the refresh so the views redraw with the restored color.
			ProjectColorUtils.resetColor(project.getName());
			ProjectColorUtils.refreshViewsWithNewColors();
		}
		return null;
	}

}
