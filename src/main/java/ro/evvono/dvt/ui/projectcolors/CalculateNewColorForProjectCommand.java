package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.DVTPlugin;

/**
 * Calculate next new color for selected resource.
 * <p>
 * This picks in breadth fashion. Think of the color wheel and sort all current colors from 0 to 360 on it. 
 * Then just pick the middle of the biggest range formed between each current two colors.
 */
public class CalculateNewColorForProjectCommand  extends AbstractHandler {
	/**
	 * The ID of this command.
	 */
	public static final String COMMAND_ID = "ro.evvono.dvt.ui.CalculateNewColorForProjectCommand"; //$NON-NLS-1$

	/**
	 * Returns null on every path; the effect is the stored color and the view refresh, not the
	 * return value.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// if preference is false then do nothing
		if (!DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors")) { //$NON-NLS-1$
			return null;
		}

		// Only the first element of a multi-selection is used; the others are ignored, so one
		// command run recolors exactly one project.
		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {

			final IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			final Object element = structuredSelection.getFirstElement();

			// return if we don't have a resource
			if (!(element instanceof IResource)) {
				return null;
			}

			// take resource
			final IProject project = ((IResource) element).getProject();

			// The new hue is the middle of the widest gap between hues already in memory, so it
			// depends on every project colored so far in this session.
			ProjectColorUtils.setRandomColor(project.getName());

			// Colors are used directly in views so we got to redraw all views
			ProjectColorUtils.refreshViewsWithNewColors();

		}

		return null;
		
	}
}
