package ro.evvono.dvt;

import org.eclipse.core.resources.IResource;

/**
* Listener used for updating resource selection change
*
*/
public interface IResourceSelectionChangeListener {
	
	/**
	 * 
	 * @param resource - the current selected resource
	 */
	void resourceSelectionChanged(IResource resource);
}
