/*
 * Opens the project's active build configuration file in an editor, after refreshing it from disk
 * so that a file just written outside the workspace API is seen.
 */
package ro.evvono.dvt.utils.buildconfig;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class Utils {
    public static void openBuildConfigFile(IProject project) {
        IFile file = BuildConfigManager.getActiveBuildConfigIFile(project);
        try {
            // DEPTH_ONE refresh makes the workspace see a file just written with java.io; without
            // it, exists() below could report false.
            file.refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // A missing file is skipped silently; no editor opens.
        if (file.exists()) {
            DVTFileUtils.getInstance().openEditor(file, 0, null);
        }
    }
}
