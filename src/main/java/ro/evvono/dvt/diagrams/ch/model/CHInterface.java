/*
 * Interface-kind port with no type and no direction, whose type marker is only stored and returned
 * as the caller sets it.
 */
package ro.evvono.dvt.diagrams.ch.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Interface port
 *
 */
public class CHInterface extends CHPort {
  GoToInfo marker;

  public CHInterface(String path, String name, String svType, CHContainer parent,
                     IProject project, LanguageKind lang) {
    super(path, name, null, svType, Kind.INTERFACE, DirectionKind.NONE, parent, project, lang);
  }

  @Override
  public CHPort getCopy(CHContainer parent) {
    // Copies keep path, name and SV type, and take a fresh parameters copy so later flag changes
    // don't leak between copies; the type marker is not carried over.
    CHInterface chInterface = new CHInterface(getPath(), getName(), getSVType(), parent, getProject(), getLanguageKind());
    chInterface.setInterpMode(isInterpMode());
    chInterface.setIsRelevant(isRelevant());
    chInterface.setVisible(isVisible());
    chInterface.setParameters(getParameters().getCopy());
    return chInterface;
  }
  
  public void setTypeMarker(GoToInfo marker) {
    this.marker = marker;
  }
  
  public GoToInfo getTypeMarker() {
    return marker;
  }

}
