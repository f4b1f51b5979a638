/*
 * Abstract base for dynamic variable resolvers that need the current project or run configuration.
 * It finds them by reading other variables from the platform string variable manager.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

public abstract class DVTProjectEnhancedDynamicVariableResolver implements IDynamicVariableResolver {

	/**
	 * Looks up project_name first as a value variable, then as a dynamic variable resolved with a
	 * null argument. The first non-null name becomes a workspace project handle, which may not
	 * exist on disk. Returns null when neither lookup yields a name.
	 */
	protected IProject getProject() throws CoreException {
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		IValueVariable projectValueVariable = variableManager.getValueVariable("project_name");
		IDynamicVariable projectDynamicVariable = variableManager.getDynamicVariable("project_name");
		String projectName = null;

		if (projectValueVariable != null) {
			projectName = projectValueVariable.getValue();
		}

		if (projectName != null) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}

		// Reached only when the value variable is absent or holds null; a CoreException thrown by
		// the dynamic variable's getValue propagates to the caller.
		if (projectDynamicVariable != null) {
			projectName = projectDynamicVariable.getValue(null);
		}
		if (projectName != null) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		}

		return null;
	}

	/**
	 * @return the config location not resolved of the run configuration that permitted to
	 *         instantiate this variable resolver or <code>null</code> if it was not called in the
	 *         context of a run configuration
	 */
	protected String getConfigLocation() {
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		IValueVariable configLocValueVariable = variableManager.getValueVariable("run_config_loc");
		// Null is also returned when the variable exists but holds no value.
		if (configLocValueVariable != null) {
			return configLocValueVariable.getValue();
		}
		return null;
	}

}
