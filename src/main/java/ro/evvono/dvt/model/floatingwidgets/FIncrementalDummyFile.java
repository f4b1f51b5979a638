package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * A file handle that stands for no real file: the resource of dirty entries about the whole
 * project (such as a changed build configuration). All dummy files are equal.
 */
public class FIncrementalDummyFile extends File {

	public FIncrementalDummyFile() {
		// All instances share one fixed workspace path. A resource handle need not exist in the
		// workspace.
		super(new Path("/.dvt_dummy_project/.dvt_dummy_file"), (Workspace) ResourcesPlugin.getWorkspace()); //$NON-NLS-1$
	}
}
