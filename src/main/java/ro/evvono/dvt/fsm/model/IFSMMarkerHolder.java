/*
 * Contract for FSM elements that take GoToInfo markers one at a time.
 */
package ro.evvono.dvt.fsm.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

public interface IFSMMarkerHolder {

	void addMarker(GoToInfo markerInfo);
}
