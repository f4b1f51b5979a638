package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.DVTPlugin;

/**
 * Open a color picking dialog and select that color for the selected resource.
 * <p>
 * The dialog is shown by {@link ProjectColorDialog}.
 */
public class PickAColorForProjectCommand extends AbstractHandler {
	/**
	 * The ID of this command.
	 */
	public static final String COMMAND_ID = "ro.evvono.dvt.ui.PickAColorForProjectCommand"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// if preference is false then do nothing
		if (!DVTPlugin.getDefault().getPreferenceStore().getBoolean("perProjectColors")) { //$NON-NLS-1$
			return null;
		}

		// A null, empty or non-structured selection falls through to a no-op.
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

			// make dialog
			final ProjectColorDialog cd = new ProjectColorDialog(project.getName());

			// open dialog
			final int status = cd.open();

			// do nothing if canceled
			if (status != Window.OK) {
				// Cancel or close leaves the stored color untouched even though the dialog
				// previewed other hues.
				return null;
			}

			// The hue comes from the slider, so it is a whole number from 0 to 359.
			ProjectColorUtils.setCustomColor(project.getName(), cd.getHue());

			// Colors are used directly in views so we got to redraw all views
			ProjectColorUtils.refreshViewsWithNewColors();

		}

		return null;

	}
}
