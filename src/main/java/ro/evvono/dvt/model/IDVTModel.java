package ro.evvono.dvt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Interface describing the actual structure of this DVT plugin.
 * 
 *
 */
public interface IDVTModel extends IDVTElement {

	/**
	 * Creates an {@link IDVTProject} for the given Eclipse Project.
	 */
	public IDVTProject createIDVTProject(IProject project);

	/**
	 * Gets the DVT project representation for the given Eclipse Project. If it does not exist, it creates it.
	 */
	public IDVTProject getIDVTProject(IProject project);

	/**
	 * Creates/ reparses the given project.
	 */
	public void cleanIDVTProject(IProject project);

	/**
	 * Creates an {@link IDVTFile} for the given {@link IFile}.
	 */
	public IDVTFile createIDVTFile(IFile file);

	/**
	 * Gets the {@link IDVTFile} for the given {@link IFile}. If it does not exist, it creates it.
	 */
	public IDVTFile getOrCreateIDVTFile(IFile file);

	/**
	 * Gets the {@link IDVTFile} for the given {@link IFile}.
	 */
	public IDVTFile getIDVTFile(IFile file);
}
