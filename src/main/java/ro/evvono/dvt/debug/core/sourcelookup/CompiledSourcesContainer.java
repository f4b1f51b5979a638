/*
 * Finds workspace files for a source name, which may come as "project;file". It first tries the
 * named project and, failing that, searches the whole workspace by file name.
 */
package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A container that looks for the compiled sources in the workspace
 *
 */
public class CompiledSourcesContainer extends AbstractSourceContainer {

	/**
	 * The separator of the source element that is passed to the container and 
	 * the name of an ECLIPSE project
	 */
	public static final String SEPARATOR = ";";
	
	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		IProject identifiedProject = null;
		String fileName = name;
		// Participants build this form by joining a project name and a source path with SEPARATOR.
		if(name.contains(SEPARATOR)){
			String[] parts = name.split(SEPARATOR);
			// A name such as "a;b;c" splits into three parts and yields no elements at all, with
			// no workspace fallback.
			if(parts.length != 2){
				return new IFile[0];
			}
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			identifiedProject = root.getProject(parts[0]);
			fileName = parts[1];
		}
		
		// A missing project or a file not found in it falls through to the workspace-wide search
		// below.
		if(identifiedProject != null && identifiedProject.exists()){
			IFile file = DVTFileUtils.getInstance().findProjectFile(identifiedProject, fileName);
			if(file != null){
				return new Object[]{file};
			}
		}
		
		IFile[] allFiles = DVTFileUtils.getInstance().getWorkspaceFiles(null, fileName);
     	return allFiles; 
	}

	@Override
	public String getName() {
		return "DVT Project Compiled Files";
	}

	public ISourceContainerType getType() {
		// This id must match CompiledSourcesContainerType.ID so the platform links the container
		// to its type.
		return getSourceContainerType("ro.evvono.dvt.debug.core.sourcelookup.CompiledSourcesContainerType");
	}

}
