package ro.evvono.dvt.linter;

import org.eclipse.core.resources.IProject;

/**
 * Listener notified after waiver or hide-result actions change which markers apply.
 */
public interface ILintingListener {

	/**
	 * Method that will be notified when waivers/hide results/hide waived results action is done in order
	 * to update the markers according to the selected actions.
	 * @param project - selected project.
	 */
	void updateMarkersAfterWaivers(IProject project);
	
}
