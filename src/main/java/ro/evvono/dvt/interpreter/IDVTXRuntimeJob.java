package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

/**
 * Provides a simulation project
 *
 */
public interface IDVTXRuntimeJob {

	/**
	 * Get the project associated with the job
	 */
    IProject getProject();
}
