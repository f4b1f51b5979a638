package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;

/**
 * Container bag class for file information that is passed between
 * different builder stages.
 * 
 *
 */
public abstract class DVTFileInfo {

	/**
	 *
	 * @return the project of this file (container name)
	 */
    abstract public IProject getProject();
    
 
}
