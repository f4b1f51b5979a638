package ro.evvono.dvt.fsm.model;

import java.util.Set;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * The NotNull getters let traversals follow the source and destination without null checks.
 */
public interface IFSMTransition extends IFSMBase, IFSMMarkerHolder {

	/**
	 * Get the input which triggers this transition.
	 *
	 * @return
	 */
	@NotNull
	IFSMInput getSourceInput();

	/**
	 * Get the source state of this transition.
	 *
	 * @return
	 */
	@NotNull
	IFSMState getSource();

	/**
	 * Get the destination state of this transition.
	 *
	 * @return
	 */
	@NotNull
	IFSMState getDestination();

	/**
	 * Get all the markers on this transition
	 *
	 * @return
	 */
	@NotNull
	Set<GoToInfo> getMarkers();

	/**
	 * Id of the transition.
	 *
	 * @return
	 */
	int getIndex();

	/**
	 * Set the id of the transition.
	 *
	 * @param index
	 */
	void setIndex(int index);
}
