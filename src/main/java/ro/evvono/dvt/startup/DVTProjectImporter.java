package ro.evvono.dvt.startup;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IStartup;

import ro.evvono.dvt.settings.DVTSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Imports into a new workspace the projects that were put in its directory from outside (a folder
 * holding a {@code .project} file that the workspace does not know yet), and opens them. Only in
 * the first session of a workspace: later, a project folder left on disk after its project was
 * deleted from the workspace stays deleted.
 */
public class DVTProjectImporter implements IStartup {

	private static final String PROJECT_FILE = ".project"; //$NON-NLS-1$

	@Override
	public void earlyStartup() {
		// The first call of isNewWorkspace in a session stores the flag, so the import happens in
		// at most one session per workspace.
		if (!DVTSPreferencesManager.INSTANCE.isNewWorkspace()) {
			return;
		}
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		IPath rootLocation = root.getLocation();
		if (rootLocation == null) {
			return;
		}
		// Only direct subfolders of the workspace directory are looked at. listFiles gives null
		// when the directory cannot be listed.
		File[] directories = rootLocation.toFile().listFiles(File::isDirectory);
		if (directories == null) {
			return;
		}
		try {
			// One workspace operation locked on the root, so listeners see all imports as one
			// change.
			workspace.run(monitor -> {
				for (File directory : directories) {
					File projectFile = new File(directory, PROJECT_FILE);
					if (!projectFile.isFile()) {
						continue;
					}
					IProjectDescription description = workspace
							.loadProjectDescription(Path.fromOSString(projectFile.getAbsolutePath()));
					// inside the workspace directory a project can only live in the folder of its
					// own name (its default location)
					if (!directory.getName().equals(description.getName())) {
						continue;
					}
					IProject project = root.getProject(description.getName());
					// Projects the workspace already knows are left alone.
					if (project.exists()) {
						continue;
					}
					// A null location means the default location: the folder named after the
					// project under the workspace root, which the name check above makes this very
					// directory.
					description.setLocation(null);
					// A failure is logged per project, and the other directories are still
					// imported.
					try {
						project.create(description, monitor);
						project.open(monitor);
						DVTLogger.INSTANCE.logInfo("Imported project '" + project.getName() + "' from " //$NON-NLS-1$ //$NON-NLS-2$
								+ directory.getAbsolutePath());
					} catch (CoreException e) {
						DVTLogger.INSTANCE.logError("Could not import project from " + directory.getAbsolutePath(), e); //$NON-NLS-1$
					}
				}
			}, root, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
