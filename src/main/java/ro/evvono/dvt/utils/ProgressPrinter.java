package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

/**
 * Prints progress information to the build console of a project.
 */
public enum ProgressPrinter {

    INSTANCE;

    /**
     * endTask is not used; this prints exactly as printProgressRaw does.
     */
    public void printProgress(IProject project, String text, boolean endTask) {
        DVTBuildConsoleRegistry.getConsole(project).print(text);
    }

    public void printProgressRaw(IProject project, String text) {
        DVTBuildConsoleRegistry.getConsole(project).print(text);
    }

}
