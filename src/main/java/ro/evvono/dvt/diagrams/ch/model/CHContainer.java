package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Abstract DVT diagram container.
 * <ul>
 * <li>Can be nested</li>
 * <li>Can have ports</li>
 * </ul>
 *
 */
public abstract class CHContainer extends CHObject {
  /** Children containers */
  private List<CHContainer> children;
  /** Ports */
  private List<CHPort> ports;

  /** Whether connections have been extracted for this container */
  private boolean isConnected;
  /**
   * Element wrapper for this container; may be null, as for the design root.
   */
  protected IDVTElementWrapper wrapper;

  protected CHContainer(String path, String name, String type, String svType, CHContainer parent,
      IDVTElementWrapper wrapper) {
    super(path, name, type, svType, parent);
    this.wrapper = wrapper;
  }

  /**
   * Add a child to the container
   * @param child
   */
  public void addChild(CHContainer child) {
    if (children == null) {
      children = new ArrayList<>();
    }

    children.add(child);
  }

  /**
   * @return the children containers
   */
  public List<CHContainer> getChildren() {
    // Returns an immutable empty list when there are no children, so add children through
    // addChild, never through this list.
    return (children != null) ? children : Collections.emptyList();
  }

  /**
   * Add a port to the container
   * @param port
   */
  public void addPort(CHPort port) {
    if (ports == null) {
      ports = new ArrayList<>();
    }

    ports.add(port);
  }

  /**
   * Return the port matching the name and the SV type
   * @param portName name
   * @param svType SV type
   * @return the matching port
   */
  public CHPort getPort(String portName, String svType) {
    // The SV type is compared with equals on the port's non-null type, so a null svType never
    // matches.
    if (portName != null && getPorts() != null) {
      return getPorts().stream()
          .filter(port ->
              port != null
              && port.getName() != null && port.getSVType() != null
              && port.getName().equals(portName) && port.getSVType().equals(svType)
          ).findFirst()
          .orElse(null);
    }

    return null;
  }

  /**
   * Return the depth of the container
   * @return the depth of the container
   */
  public int getDepth() {
    // Always 0 here; subclasses may override it.
    return 0;
  }

  /**
   * @return the ports of the container
   */
  public List<CHPort> getPorts() {
    return (ports != null) ? ports : Collections.emptyList();
  }

  /**
   * @return boolean whether connections have been extracted for this container
   */
  public boolean isConnected() {
    return isConnected;
  }

  public void setIsConnected() {
    isConnected = true;
  }

  public IDVTElementWrapper getWrapper() {
    return wrapper;
  }

  /**
   * Reads the flag through getParameters, so an object with null parameters reports not expanded.
   */
  public boolean isExpanded() {
    return getParameters().hasFlag(CHParameters.CHParametersFlag.EXPANDED);
  }

  public void setExpanded(boolean isExpanded) {
    if (isExpanded) {
      addFlag(CHParameters.CHParametersFlag.EXPANDED);
    } else {
      removeFlag(CHParameters.CHParametersFlag.EXPANDED);
    }
  }

}
