/*
 * Resolves a dynamic string variable to the current clipboard text by delegating to a shared
 * utility; the variable and its argument are ignored.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

import ro.evvono.dvt.utils.Utils;

public class ClipboardVariableResolver implements IDynamicVariableResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {		
		return Utils.pasteFromClipboard();
	}

}
