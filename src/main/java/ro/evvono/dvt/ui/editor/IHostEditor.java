package ro.evvono.dvt.ui.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * An editor (text or diagram) that hosts DVT widgets such as the breadcrumb and the floating
 * notifications; gives them the project of its input.
 */
public interface IHostEditor extends IEditorPart {

	/**
	 * @return the project of the edited resource (the input adapts to {@link IResource}), or null
	 *         when the input is not in the workspace
	 */
	public default IProject getProject() {
		IEditorInput input = getEditorInput();
		if (input == null) {
			return null;
		}
		// The resource is tried first. An input that adapts only to a project is still served by
		// the second adapt, and null comes back when neither applies.
		IResource resource = Adapters.adapt(input, IResource.class);
		if (resource != null) {
			return resource.getProject();
		}
		return Adapters.adapt(input, IProject.class);
	}
}
