package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Interface describing a DVT Project (which is also a DVT Element).
 * 
 */
public interface IDVTProject extends IDVTElement, IBuildConfigParserConstants {
	/**
	 * Returns the underlying eclipse IProject
	 */
	public IProject getProject();

	/**
	 * Set the underlying eclipse IProject
	 */
	public void setProject(IProject project);

	/**
	 * Is parser interrupted
	 */
	public boolean isParserInterrupted();
}
