/*
 * Resolves a dynamic variable to the OS path of the project's active build configuration file
 * inside its .dvt folder. It throws a CoreException when no project can be inferred, or when the
 * project is not accessible or has no location.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.buildconfig.BuildConfigManager;

public class CurrentBuildFileVariableResolver extends DVTProjectEnhancedDynamicVariableResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		IProject project = getProject();
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
					"Cannot resolve ${dvt_current_build_file}: unable to infer project."));
		}

		if (!project.isAccessible() || project.getLocation() == null) {
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
					"Cannot resolve ${dvt_current_build_file}: project " + project.getName() + " is not accessible."));
		}

		// With an active build config named default and a project located at /w/p, this yields
		// /w/p/.dvt/default.build, written with the platform's separators.
		return project.getLocation().append(".dvt").append(BuildConfigManager.getActiveBuildConfigName(project) + ".build").toOSString();
	}

}
