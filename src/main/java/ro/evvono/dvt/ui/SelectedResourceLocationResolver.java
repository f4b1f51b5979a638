/*
 * Resolves selected-resource dynamic variables. It changes only the case where the name ends in
 * "_loc" and the selected resource is virtual, in which case the file at the auto-link path is
 * used. Every other case is left to the inherited resolver.
 */
package ro.evvono.dvt.ui;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.debug.internal.ui.stringsubstitution.SelectedResourceManager;
import org.eclipse.debug.internal.ui.stringsubstitution.SelectedResourceResolver;

import ro.evvono.dvt.utils.DVTFileUtils;

public class SelectedResourceLocationResolver extends SelectedResourceResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		// A null variable or variable name resolves to an empty string instead of reaching the
		// inherited resolver.
		if (variable == null) {
			return ""; //$NON-NLS-1$
		}
		String name = variable.getName();
		if (name == null) {
			return ""; //$NON-NLS-1$
		}

		if (!name.endsWith("_loc")) {
			return super.resolveValue(variable, argument);
		}
		IResource resource = SelectedResourceManager.getDefault().getSelectedResource();

		if (resource != null) {
			if (resource.isVirtual()) {

				File file = DVTFileUtils.getInstance().resolveAutoLinkPath(resource).toFile();

				// If the linked file is missing, resolution falls back to the inherited result.
				if (file == null || !file.exists()) {
					return super.resolveValue(variable, argument);
				}

				return file.getAbsolutePath();
			} else {
				return super.resolveValue(variable, argument);
			}

		} else {

			return super.resolveValue(variable, argument);
		}
	}
}
