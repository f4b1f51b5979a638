/*
 * Resolves a dynamic variable to a command line that runs dvt_cli.sh from the DVT_HOME folder
 * against the current workspace location. It throws a CoreException with a specific message for
 * each missing piece.
 */
package ro.evvono.dvt.externaltools;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.core.variables.VariablesPlugin;

public class DvtCLIVariableResolver implements IDynamicVariableResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		try {
			// If env_var or workspace_loc is not defined, getDynamicVariable returns null, and the
			// resulting NullPointerException is caught below and reported as a generic error.
			String dvtHomeFolder = VariablesPlugin.getDefault().getStringVariableManager()
					.getDynamicVariable("env_var").getValue("DVT_HOME");
			if (dvtHomeFolder == null) {
				throw new CoreException(
						new Status(IStatus.ERROR, "ro.evvono.dvt",
								"Unable to locate the dvt_cli.sh script while resolving ${dvt_cli}\n($DVT_HOME not set)."));
			}

			String workspaceFolder = VariablesPlugin.getDefault().getStringVariableManager()
					.getDynamicVariable("workspace_loc").getValue(null);
			if (workspaceFolder == null) {
				throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
						"Unable to determine workspace location while resolving ${dvt_cli}\n(${workspace_loc} not set)."));
			}

			String dvtCLIFullPath = dvtHomeFolder + "/bin/dvt_cli.sh";
			// canExecute is false both when the file is missing and when it lacks execute
			// permission, so both cases report the same message.
			if (!new File(dvtCLIFullPath).canExecute()) {
				throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
						"Unable to locate the dvt_cli.sh script while resolving ${dvt_cli}\n($DVT_HOME/bin/dvt_cli.sh does not exist)."));
			}

			// For DVT_HOME=/opt/dvt and workspace /home/u/ws, the result is
			// /opt/dvt/bin/dvt_cli.sh -workspace /home/u/ws.
			return dvtCLIFullPath + " -workspace " + workspaceFolder;
		} catch (NullPointerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
					"The ${dvt_cli} requires some variables that cannot be resolved."));
		}
	}

}
