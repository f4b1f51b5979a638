package ro.evvono.dvt.settings;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.CommonTab;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The Common tab of DVT's launch configurations. New configurations are managed: they are saved as
 * shared files in the user settings, which the workspace sees as the "user" folder of the
 * DVT-Settings project (the common settings are its "common" folder).
 */
public class DVTSManagedCommonTab extends CommonTab {

	private static final String SETTINGS_PROJECT = "DVT-Settings"; //$NON-NLS-1$

	private static final String USER_FOLDER = "user"; //$NON-NLS-1$

	private static final String COMMON_FOLDER = "common"; //$NON-NLS-1$

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The refresh must come first. It creates the user link that setAsShared looks for;
		// otherwise the first configuration in a fresh workspace stays local.
		super.setDefaults(configuration);
		refreshSettingsDirectory();
		setAsShared(configuration);
	}

	/**
	 * Makes the settings directories visible in the workspace, creating the DVT-Settings project
	 * and its linked folders if needed, and refreshes them from disk.
	 */
	public static synchronized void refreshSettingsDirectory() {
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		try {
			workspace.run(monitor -> {
				IProject project = root.getProject(SETTINGS_PROJECT);
				if (!project.exists()) {
					project.create(monitor);
				}
				if (!project.isOpen()) {
					project.open(monitor);
				}
				// The user directory is created when missing; a missing common directory is never
				// created.
				link(project.getFolder(USER_FOLDER), DVTSConstants.DVT_USER_SETTINGS, true);
				String[] common = DVTSConstants.DVT_COMMON_SETTINGS;
				// Only the first common directory appears in the workspace.
				link(project.getFolder(COMMON_FOLDER), common == null ? null : common[0], false);
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}, root, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static void link(IFolder folder, String directory, boolean create) throws CoreException {
		if (directory == null) {
			return;
		}
		File location = new File(directory);
		// Nothing is linked, and an existing folder is left as it is, when the directory is
		// missing and may not or cannot be created.
		if (!location.isDirectory() && !(create && location.mkdirs())) {
			return;
		}
		if (folder.exists()) {
			// a plain folder, or a link to this directory, stays; a link elsewhere (the setting
			// changed) is moved here, which leaves the old directory on disk untouched
			if (!folder.isLinked() || folder.getLocation() != null
					&& location.getAbsoluteFile().equals(folder.getLocation().toFile())) {
				return;
			}
			folder.delete(IResource.NONE, null);
		}
		// ALLOW_MISSING_LOCAL lets the link be made even if the directory goes away after the
		// check above.
		folder.createLink(Path.fromOSString(location.getAbsolutePath()), IResource.ALLOW_MISSING_LOCAL, null);
	}

	/**
	 * Saves the configuration as a shared file in the user settings folder (see
	 * {@link #refreshSettingsDirectory()}); left local when that folder is not there.
	 */
	public static void setAsShared(ILaunchConfigurationWorkingCopy configuration) {
		// Nothing is created here; the folder is used only if refreshSettingsDirectory made it.
		IFolder userFolder = ResourcesPlugin.getWorkspace().getRoot().getProject(SETTINGS_PROJECT).getFolder(USER_FOLDER);
		if (userFolder.exists()) {
			configuration.setContainer(userFolder);
		}
	}
}
