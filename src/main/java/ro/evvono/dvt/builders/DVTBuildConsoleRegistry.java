package ro.evvono.dvt.builders;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Static per-project console cache; the HashMap has no synchronization.
 */
public class DVTBuildConsoleRegistry {
	
	private static Map<IProject, DVTBuildConsole> fConsoleMap = new HashMap<>();
	


	/**
	 * Get the {@link DVTBuildConsole} of a {@link IProject}
	 * 
	 * @param project
	 *            - project
	 * @return the {@link DVTBuildConsole}
	 */
	public static DVTBuildConsole getConsole(IProject project) {
		// Creates and stores a console on first request, so this never returns null.
		DVTBuildConsole console = fConsoleMap.get(project);
		if (console == null) {
			console = new DVTBuildConsole(project);
			fConsoleMap.put(project, console);
		}
		return console;
	}

	/**
	 * Remove the console
	 * 
	 * @param project
	 *            - the project corresponding to the console that has to be
	 *            removed
	 */
	public static void removeConsole(IProject project) {
		// Removes both the build console and the report console of the project.
		DVTBuildConsole console = fConsoleMap.remove(project);
		if (console != null) {
			console.removeConsole();
			console.removeReportConsole();
		}
	}
	
}
