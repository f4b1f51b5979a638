package ro.evvono.dvt.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the given projects to the list selection dialog.
 */
class ProjectContentProvider implements IStructuredContentProvider {
	/**
	 * Ignores the viewer input and always returns the projects array it was given.
	 */
	final ProjectSelectionRunnable runnable;
	private final IProject[] projects;

	ProjectContentProvider(ProjectSelectionRunnable runnable, 
			IProject[] projects) {
		this.runnable = runnable;
		this.projects = projects;
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(
			Viewer viewer,
			Object oldInput,
			Object newInput) {/* Do nothing */
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {/* Do nothing */
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object inputElement) {
		// Returns the same array each time, so changes to it show up in the list.
		return projects;
	}
}
