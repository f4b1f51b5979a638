package ro.evvono.dvt.externaltools;

import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;

/** 
 * Common methods for externaltools package.
 */
public class ExternalToolsUtilCommon {

	/**
	 * Variable names, used without the ${...} wrapper.
	 */
	final public static String VAR_PROJECT_NAME = "project_name"; //$NON-NLS-1$
	final public static String VAR_PROJECT_LOC = "project_loc"; //$NON-NLS-1$
	
	/**
	 * Parses a string argument into an array of arguments.
	 * Returns an empty array for a null or empty string.
	 */
	public static String[] parseStringIntoList(String arguments) {
		if (arguments == null || arguments.length() == 0) {
			return new String[0];
		}
		// Splits on whitespace honoring quotes, e.g. a "b c" gives two arguments.
		String[] res = DebugPlugin.parseArguments(arguments);
		return res;
	}

	/**
 	 * Returns the string variable manager used in this plugin.
 	 *
 	 * @return string variable manager 
 	 */
	public static IStringVariableManager getStringVariableManager() {
		// Resolves ${...} variables in strings such as commands and working directories.
		return VariablesPlugin.getDefault().getStringVariableManager();
	}
}
