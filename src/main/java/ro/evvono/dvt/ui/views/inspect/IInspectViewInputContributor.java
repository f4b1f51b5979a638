package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

/**
 * This is the interface to be implemented for any additional
 * {@link InspectViewInput} provider.<br>
 * 
 */
public interface IInspectViewInputContributor {

	/**
	 * Checks the selection which triggered this event and check on it the coded
	 * logic to see whether or not the view will be updated with a valid input.
	 * 
	 * @return <code>true</code> if the {@link InspectView} should be updated with
	 *         the new input, determined by this class, <code>false</code>
	 *         otherwise.
	 */
	public boolean canHandle(SelectionChangedEvent event);

	/**
	 * Returns the {@link InspectViewInput} out of the provided {@link InspectViewUpdateEvent} object.
	 */
	public InspectViewInput getInput(InspectViewUpdateEvent event);

}
