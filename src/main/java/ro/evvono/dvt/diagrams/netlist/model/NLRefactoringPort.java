package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * @see NLPort
 * <p>
 * Represents a port to be used during the refactoring process
 */
public class NLRefactoringPort extends NLPort {

  /**
   * The mapping is the IRfNamedElement that the assigned NLEl represents
   */
  private IRfNamedElement mapping;

  /**
   * Control the possibility of making parent connections
   */
  private boolean allowConnection = true;

  /**
   * If it's a port that triggers a name conflict use this to mark it
   */
  private boolean conflictPort = false;

  /**
   * Creates a port that may be flagged as a name conflict; parent connections start allowed and
   * mapping starts unset.
   */
  protected NLRefactoringPort(String name, NLGate enclosingGate,
      NLPortDirection portDirection, NLConnection.NLConnectionKind connectionKind, boolean confictPort) {
    super(name, enclosingGate, portDirection, connectionKind);
    this.conflictPort = confictPort;
  }

  /**
   * Do not allow this port to make parent connections, i.e. connections that go through a boundary and continue outside the parent
   */
  public void doNotAllowParentConnections() {
    allowConnection = false;
  }

  /**
   * True until doNotAllowParentConnections is called; nothing here turns it back on.
   */
  public boolean allowParentConnection() {
    return allowConnection;
  }

  /**
   * Set {@link IRfNamedElement} that is associated with this element
   */
  public void setMapping(IRfNamedElement mapping) {
    // A null mapping leaves both the previous mapping and the go-to info unchanged.
    if (mapping == null) {
      return;
    }
    this.mapping = mapping;
    // Go-to info is replaced with a single entry pointing at the source of the new mapping.
    ArrayList<GoToInfo> goToInfo = new ArrayList<GoToInfo>();
    goToInfo.add(GoToInfo.sourceOf(mapping));
    setGoToInfo(goToInfo);
  }

  /**
   * Get the {@link IRfNamedElement} associated with the node
   */
  public IRfNamedElement getMapping() {
    return mapping;
  }

  public boolean isConflictPort() {
    return conflictPort;
  }
}
