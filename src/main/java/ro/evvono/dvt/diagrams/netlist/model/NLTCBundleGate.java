/*
 * Builds a netlist gate for an interface instance (bundle) from a trace-connection node. init
 * accepts only a TCNode whose named element is an interface instance, marks the gate as a bundle,
 * then runs the inherited instance setup and adds a same-named signal and port of bundle kind. The
 * design is looked up from the mapped instance element on first use and kept in the inherited
 * field.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

/**
 * @see NLTCInstanceGate
 * 
 *      Represents an interface instance (bundle) gate that is initialized based on trace connections.
 */
public class NLTCBundleGate extends NLTCInstanceGate {

  private DMemoryAccessor memoryAccessor;

  protected NLTCBundleGate(String name, NLInstanceGate enclosingGate, DMemoryAccessor memoryAccessor) {
    super(name, enclosingGate, memoryAccessor);
    this.memoryAccessor = memoryAccessor;
  }

  protected NLTCBundleGate init(Object source) {
    if (isInit()) {
      return this;
    }
    // A source that is not a TCNode counts as not an interface instance, so init returns null and
    // no gate is produced for it.
    boolean isInterfaceInstance = (source instanceof TCNode) ? DesignUtils.isInterfaceInstance(((TCNode) source).namedElement) : false;
    if (!isInterfaceInstance) {
      return null;
    }
    setKind(NLGateKind.BUNDLE);
    setMapping(source);

    return initAsTCInstance((TCNode) source);
  };

  protected NLTCBundleGate initAsTCInstance(TCNode node) {
    super.initAsTCInstance(node);
    // add the same named signal and port
    addSameNamedSignalAndPort(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
    return this;
  }

  @Override
  public IRfDesignElement getDesign() {
    if (design != null) {
      return design;
    }
    // Unlike the parent, the request is built from the mapped instance element rather than the
    // node's own design request; a null result is not cached, so the lookup runs again on the next
    // call.
    design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(getMapping(IRfInstanceElement.class)));

    return design;
  }

  @Override
  protected void addInternalSignalConnections(Collection<NLPort> ports) {
    List<NLPort> actualPorts = new ArrayList<NLPort>(ports);
    // Works on a copy so the caller's collection is left untouched, and keeps the same-named port
    // out of the inherited internal connections.
    actualPorts.remove(getSameNamedPort());
    super.addInternalSignalConnections(actualPorts);
  }

  @Override
  public NLGate getCopy(NLInstanceGate enclosingGate) {
    // The copy is built with the constructor only, so ports and signals are not carried over.
    NLGate copy = new NLTCBundleGate(getName(), enclosingGate, memoryAccessor);
    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());
    return copy;
  }
}
