/*
 * Pairs an instance element's connect component with its connect design.
 */
package ro.evvono.dvt.ui.refactor.connect;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class AssociatedElements {
  public IRfNamedElement fConnectComponent;
  public IRfNamedElement fConnectDesign;
}
