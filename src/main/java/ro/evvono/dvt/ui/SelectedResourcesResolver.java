package ro.evvono.dvt.ui;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Resolves a dynamic variable to the locations, paths or names of all the
 * selected resources, joined by a separator.
 *
 */
public class SelectedResourcesResolver implements IDynamicVariableResolver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.variables.IDynamicVariableResolver#resolveValue(org.eclipse.core.variables.IDynamicVariable,
	 * java.lang.String)
	 */
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		// determine selected resources
		Collection<IResource> resources = Utils.getSelectedResources();
		// No selection gives an empty string rather than an error.
		if (resources.isEmpty() ) {
			return ""; //$NON-NLS-1$
		}
		
		// get the name of the variable
		String name = variable.getName();
		
		// A set drops duplicates, and the join order follows hash iteration, not selection order.
		HashSet<String> strings = new HashSet<String>();
		
		IPath path = null;
		URI uri = null;
		// The name suffix picks the form: "_loc" file-system locations, "_path" workspace paths,
		// "_name" plain names; any other suffix yields "".
		if (name.endsWith("_loc")) {
			// requested the location of resources
			// check for "virtual" resources
			for (IResource resource : resources) {
				if(resource.isVirtual()) {
					File file = DVTFileUtils.getInstance().resolveAutoLinkPath(resource).toFile();
					if (file != null && file.exists()) {
						strings.add(file.getAbsolutePath());
					}
				}
				else {
					uri = resource.getLocationURI();
					if (uri != null) {
						// Locations that are not on the local file system give no file and are
						// skipped.
						File file = EFS.getStore(uri).toLocalFile(EFS.NONE, null);
						if (file != null) {
							strings.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
		else if (name.endsWith("_path")) {
			// requested the path of the resources
			for (IResource resource : resources) {
				path = resource.getFullPath();
				if (path != null) {
					strings.add(path.toOSString());
				}
			}
		}
		else if (name.endsWith("_name")) {
			// requested the name of the resources
			for (IResource resource : resources) {
				strings.add(resource.getName());
			}
		}
		
		// check if any string was resolved
		if (strings.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		
		// separate the strings by the user-specified separator
		String separator = (argument == null ? File.pathSeparator : argument);
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = strings.iterator();
		sb.append(iterator.next());
		while (iterator.hasNext()) {
			sb.append(separator);
			sb.append(iterator.next());
		}
		return sb.toString();
	}
}
