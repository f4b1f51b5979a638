/*
 * Root diagram container with fixed path and name and no parent; copies start empty.
 */
package ro.evvono.dvt.diagrams.ch.model;

/**
 * Diagram design root element
 *
 */
public class CHDesign extends CHContainer {

  public CHDesign() {
    super("design", "design", null, null, null, null);
  }

  public CHDesign getCopy() {
    return new CHDesign();
  }

}
