/*
 * Represents a module port drawn as a gate of its own. init accepts only an IRfPortElement: it
 * takes the port direction from it and adds a single same-named COMMON_SIGNAL port, which getPort
 * returns for any name. Direction joins the inherited fields in equals and hashCode, and dispose
 * resets it to DIR_NONE.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;

import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * A gate element which is a port class.
 *
 */
public class NLPortGate extends NLGate {

  protected NLPortGate(final String name, final NLInstanceGate enclosingGate) {
    super(name, enclosingGate);
  }

  @Override
  protected NLPortGate init(final Object src) {
    // A gate that is already initialised is returned unchanged, so a second init with another
    // source changes nothing.
    if (isInit()) {
      return this;
    }
    // Any other source type yields null rather than this, so callers must check the result.
    if (!(src instanceof IRfPortElement)) {
      return null;
    }
    setKind(NLGateKind.PORT);
    setMapping(src);
    direction = NLUtils.getPortDirectionFrom((IRfPortElement) src);
    // The direction must be set before this call so the same-named port is created after the
    // gate's direction is known.
    addSameNamedSignalAndPort(NLConnection.NLConnectionKind.COMMON_SIGNAL);
    return this;
  }

  @Override
  public NLPort getPort(final String portName) {
    // The name is ignored: every lookup gives the one port that shares the gate's name.
    return getSameNamedPort();
  }

  
  public NLPortDirection getDirection() {
    return direction;
  }

  
  public boolean isInput() {
    if (direction == NLPortDirection.DIR_IN) {
      return true;
    }
    return false;
  }

  
  public boolean isOutput() {
    if (direction == NLPortDirection.DIR_OUT) {
      return true;
    }
    return false;
  }

  
  public boolean isInout() {
    if (direction == NLPortDirection.DIR_INOUT) {
      return true;
    }
    return false;
  }

  protected NLPortDirection direction;

  @Override
  public Collection<GoToInfo> getGoToSource() {
    return null;
  }

  // OVERRIDE

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = (prime * result) + ((direction == null) ? 0 : direction.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final NLPortGate other = (NLPortGate) obj;
    if (direction != other.direction) {
      return false;
    }
    return true;
  }

  @Override
  protected void dispose() {
    super.dispose();
    direction = NLPortDirection.DIR_NONE;
  }

  /**
   * Get a copy of this gate, without the ports. The copy is not added to
   * the model, but its enclosing gate is the given one.
   */
  @Override
  public NLGate getCopy(final NLInstanceGate enclosingGate) {
    // The copy carries parameters, label, kind and mapping but no ports, and it does not go
    // through init.
    final NLGate copy = new NLPortGate(getName(), enclosingGate);
    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());
    return copy;
  }
}
