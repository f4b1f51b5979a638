package ro.evvono.dvt.diagrams.ch.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

/**
 * Connection model element.
 * Associates an interface from <ins>source,</ins> to an interface from <em>destination</em>.
 *
 */
public class CHConnection implements ICHElement {
  /**
   * Equality and hashing of a connection depend only on its two ports.
   */
  private CHPort source;
  private CHPort destination;

  private GoToInfo marker;
  private GoToInfo inspectMarker;

  private LanguageKind lang;
  private IProject project;
  private boolean isVisible = true;

  /**
   * Whether the connection direction should be inverted when displayed
   */
  private boolean swap;

  /**
   * The language and project are needed to look up the type marker lazily.
   */
  public CHConnection(CHPort source, CHPort destination, LanguageKind lang, IProject project) {
    this.source = source;
    this.destination = destination;
    this.lang = lang;
    this.project = project;
  }

  /**
   * Builds the same connection between the given ports, keeping visibility, both markers and the
   * swap flag.
   */
  public CHConnection getCopy(CHPort source, CHPort destination) {
    CHConnection copy = new CHConnection(source, destination, lang, project);
    copy.setIsVisible(isVisible());
    copy.marker = this.marker;
    copy.inspectMarker = this.inspectMarker;
    if (this.isSwap()) {
      copy.swapDirection();
    }
    return copy;
  }

  /**
   * @return the source port
   */
  public CHPort getSource() {
    return source;
  }

  /**
   * @return the destination port
   */
  public CHPort getDestination() {
    return destination;
  }

  /**
   * Changing the destination changes equals and hashCode, so do not change it while the connection
   * is stored in a hash set or map.
   */
  public void setDestination(CHPort destination) {
    this.destination = destination;
  }

  /**
   * @return true if the connection should be shown
   */
  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Sets this connection as visible or not (depending on the given value)
   * @param value to be set
   */
  public void setIsVisible(boolean value) {
    this.isVisible = value;
  }

  /**
   * Returns the 'Goto Marker' associated to the port instance from the source of the connection
   * @return the 'Goto Marker' associated to the port instance from the source (or null if not available)
   */
  public GoToInfo getTypeMarker() {
    // Lookup runs only when a project is set and no marker is cached yet. A lookup that finds
    // nothing leaves the marker null, so it is tried again on the next call.
    if (project != null && marker == null) {
      //get the marker information (once)

      if (source instanceof CHUVMPort) {
        marker = VHViewUtils.getTypeMarker(((CHUVMPort) source).getDataType(), lang, project);
      } else {
        marker = null;
      }
    }
    return this.marker;
  }

  /**
   * Returns the marker for the inspect view associated with this element
   * <p>
   * Will return the same as 'typeMarker' if there is no specific inspect view marker set
   */
  @Override
  public GoToInfo getInspectViewMarker() {
    return (inspectMarker != null) ? inspectMarker : getTypeMarker();
  }

  @Override
  public void setInspectViewMarker(GoToInfo marker) {
    this.inspectMarker = marker;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((destination == null) ? 0 : destination.hashCode());
    result = prime * result + ((source == null) ? 0 : source.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    CHConnection other = (CHConnection) obj;
    if (destination == null) {
      if (other.destination != null)
        return false;
    } else if (!destination.equals(other.destination))
      return false;
    if (source == null) {
      if (other.source != null)
        return false;
    } else if (!source.equals(other.source))
      return false;
    return true;
  }

  /**
   * Compares connections regardless of direction, matching ports by name and by a path that
   * contains the other's path, in either direction. Returns false when any endpoint is null.
   */
  public boolean equalsNotOriented(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    if (source == null || destination == null) {
      return false;
    }

    CHConnection other = (CHConnection) obj;

    CHPort otherDest = other.destination;
    CHPort otherSource = other.source;

    if (otherDest == null || otherSource == null) {
      return false;
    }

    boolean destCondition1 = destination.getName().equals(otherDest.getName())
        && (destination.getPath().contains(otherDest.getPath())
            || otherDest.getPath().contains(destination.getPath()));
    boolean destCondition2 = destination.getName().equals(otherSource.getName())
        && (destination.getPath().contains(otherSource.getPath())
            || otherSource.getPath().contains(destination.getPath()));
    boolean sourceCondition1 = source.getName().equals(otherSource.getName())
        && (source.getPath().contains(otherSource.getPath())
            || otherSource.getPath().contains(source.getPath()));
    boolean sourceCondition2 = source.getName().equals(otherDest.getName())
        && (source.getPath().contains(otherDest.getPath())
            || otherDest.getPath().contains(source.getPath()));

    // Ends match either source to source and destination to destination, or crosswise.
    return (destCondition1 && sourceCondition1) || (destCondition2 && sourceCondition2);
  }

  /**
   * Sets the swap flag only; nothing here clears it.
   */
  public void swapDirection() {
    this.swap = true;
  }

  public boolean isSwap() {
    return swap;
  }
}
