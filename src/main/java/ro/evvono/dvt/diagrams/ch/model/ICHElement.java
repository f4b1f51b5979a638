package ro.evvono.dvt.diagrams.ch.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * An element of the component hierarchy model that the inspect view can show.
 */
public interface ICHElement {

	/**
	 * @return the source location the inspect view shows for this element, or null
	 */
	GoToInfo getInspectViewMarker();

	/**
	 * Elements that keep no inspect view marker of their own ignore it.
	 */
	default void setInspectViewMarker(GoToInfo marker) {
	}
}
