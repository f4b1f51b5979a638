/*
 * Wraps an Eclipse IProject as a model element; it returns the same project as both its resource
 * and its project, and setProject replaces both.
 */
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public abstract class DVTProject extends DVTElement implements IDVTProject
{
	private IProject fProject;

	public DVTProject(IProject project)
	{
		fProject = project;
	}

	@Override
	public IResource getResource()
	{
		return fProject;
	}

	@Override
	public IProject getProject()
	{
		return fProject;
	}

	@Override
	public void setProject(IProject project)
	{
		this.fProject = project;
	}
}
