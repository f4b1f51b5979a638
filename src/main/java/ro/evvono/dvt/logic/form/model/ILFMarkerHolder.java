/*
 * Gives a model node a GoToInfo source marker, which some implementations return as null.
 */
package ro.evvono.dvt.logic.form.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

public interface ILFMarkerHolder {

  GoToInfo getMarker();
}
