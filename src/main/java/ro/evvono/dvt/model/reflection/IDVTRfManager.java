/*
 * Declares one lookup from a workspace project to its reflection project.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

public interface IDVTRfManager {
	public IRfSingleLangProject getRfProject(IProject project);
}
