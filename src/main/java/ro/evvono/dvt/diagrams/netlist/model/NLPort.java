/*
 * Models a connection point on a netlist gate, with a direction, a connection kind and the
 * connections attached to it. Connections are kept in insertion order and split into internal or
 * external by comparing each connection's enclosing gate with the port's own. Source and
 * destination ports are gathered through those connections. Equality combines the inherited
 * identity with direction, kind and enclosing gate, so these fields also decide how ports behave
 * in the hash sets used here.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_UNKNOWN_DESIGN_PORT;

import de.cau.cs.kieler.core.kgraph.KPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * A netlist port model element.
 *
 */
public class NLPort extends NLAbstractBase implements INLViewLabeled, INLViewSelectable {

  public enum NLPortDirection {
    DIR_NONE, DIR_IN, DIR_OUT, DIR_INOUT, DIR_REF
    , DIR_BUFFER
    , DIR_LINKAGE;
  }

  ;

  /**
   * Direction and name suffix used for the port that shares its gate's name, which isBusNamePort
   * detects by the suffix.
   */
  public static final NLPortDirection INTERNAL_SAME_NAMED_PORT_DIRECTION = NLPortDirection.DIR_INOUT;
  public static final String INTERNAL_SAME_NAMED_PORT_SUFFIX = "__dvt__internal__me__port";
  public static final String SELF_LOOP_PORT_SUFFIX = "__dvt__internal__self__loop_ port";

  private NLPortDirection direction;
  private NLConnectionKind kind;
  /**
   * Each connection maps to itself, so a duplicate under equals is stored once, and iteration
   * keeps insertion order. The map is created lazily on the first addConnection and dropped again
   * by dispose.
   */
  private Map<NLConnection, NLConnection> connections;
  private Collection<GoToInfo> goToSource;
  private KPort cachedKPort;
  private String pfInfo;
  private String qualifiedName;
  private String waveformValue;

  // A buffer port is treated as an inout port
  protected NLPort(final String name, final NLGate enclosingGate, final NLPortDirection direction, final NLConnectionKind kind) {
    super(name, enclosingGate);
    // The constructor stores DIR_BUFFER as DIR_INOUT, but setDirection stores whatever it is
    // given.
    this.direction = (direction == NLPortDirection.DIR_BUFFER) ? NLPortDirection.DIR_INOUT : direction;
    this.kind = kind;
  }

  
  public NLPortDirection getDirection() {
    return direction;
  }

  
  /**
   * Direction takes part in hashCode and equals, so changing it on a port already held in a hash
   * set leaves the port unreachable there.
   */
  public void setDirection(final NLPortDirection direction) {
    this.direction = direction;
  }

  
  public NLConnectionKind getKind() {
    return kind;
  }

  
  public void setKind(final NLConnectionKind kind) {
    this.kind = kind;
  }

  
  public boolean hasConnections() {
    return ((connections != null) && !connections.isEmpty()) ? true : false;
  }

  
  @NotNull
  public Collection<NLConnection> getConnections() {
    // Returns the map's live value view, or an empty set before the first connection is added.
    return (connections == null) ? Collections.<NLConnection> emptySet() : connections.values();
  }

  
  public int getNofConnections() {
    return (connections == null) ? 0 : connections.size();
  }

  
  public void setGoToInfo(final Collection<GoToInfo> sourceInfo) {
    goToSource = sourceInfo;
  }

  @Override
  public Collection<GoToInfo> getGoToSource() {
    return goToSource;
  }

  
  public KPort getCachedKPort() {
    return cachedKPort;
  }

  
  public void setCachedKPort(final KPort port) {
    cachedKPort = port;
  }

  
  @NotNull
  public List<NLConnection> getInternalConnections() {
    if (connections == null) {
      return Collections.emptyList();
    }
    final NLGate enclosingGate = getEnclosingGate();
    final List<NLConnection> internalConns = new ArrayList<NLConnection>(2);
    for (final NLConnection conn : getConnections()) {
      // The enclosing gates are compared by identity. A connection counts as internal when it
      // lives inside the same gate as the port; getExternalConnections returns the complement.
      if (conn.getEnclosingGate() == enclosingGate) {
        internalConns.add(conn);
      }
    }
    return internalConns;
  }

  
  @NotNull
  public List<NLConnection> getExternalConnections() {
    if (connections == null) {
      return Collections.emptyList();
    }
    final NLGate enclosingGate = getEnclosingGate();
    final List<NLConnection> externalConns = new ArrayList<NLConnection>(2);
    for (final NLConnection conn : getConnections()) {
      if (conn.getEnclosingGate() != enclosingGate) {
        externalConns.add(conn);
      }
    }
    return externalConns;
  }

  @Override
  protected void dispose() {
    super.dispose();
    connections = null;
    goToSource = null;
  }

  
  public void addConnection(final NLConnection conn) {
    if (connections == null) {
      connections = new LinkedHashMap<NLConnection, NLConnection>(2);
    }
    // A connection equal to one already stored keeps its original position in the order, and the
    // new object replaces the stored value.
    connections.put(conn, conn);
  }

  
  public boolean removeConnection(final NLConnection conn) {
    if (connections == null) {
      return false;
    }

    // The result reports whether a matching connection was actually present.
    if (connections.remove(conn) != null) {
      return true;
    }
    return false;
  }

  
  public boolean isEdgePort() {
    // Edge ports are the COMMON_EDGE and BUNDLE_EDGE kinds. isSignalPort covers the two SIGNAL
    // kinds, and isInterfacePort covers the two BUNDLE kinds, so a BUNDLE_EDGE port is both an
    // edge port and an interface port.
    if ((kind != NLConnectionKind.COMMON_EDGE) && (kind != NLConnectionKind.BUNDLE_EDGE)) {
      return false;
    }
    return true;
  }

  
  public boolean isSignalPort() {
    if ((kind != NLConnectionKind.COMMON_SIGNAL) && (kind != NLConnectionKind.BUNDLE_SIGNAL)) {
      return false;
    }
    return true;
  }

  
  public boolean isInterfacePort() {
    if ((kind != NLConnectionKind.BUNDLE_SIGNAL) && (kind != NLConnectionKind.BUNDLE_EDGE)) {
      return false;
    }
    return true;
  }

  
  public boolean isImplicitPort() {
    if (kind == NLConnectionKind.IMPLICIT_SIGNAL) {
      return true;
    }
    return false;
  }

  
  public boolean isUnknownDesignPort() {
    return hasFlag(IS_UNKNOWN_DESIGN_PORT);
  }

  
  public boolean isTopGatePort() {
    final NLGate enclosingGate = getEnclosingGate();
    if ((enclosingGate != null) && enclosingGate.isTopGate()) {
      return true;
    }
    return false;
  }

  
  public boolean isFlowSequentialPort() {
    final NLGate enclosingGate = getEnclosingGate();
    return (enclosingGate instanceof NLFlowSequentialLogicGate);
  }

  
  public boolean isPortInBidirectionalConnection() {
    if (connections == null) {
      return false;
    }
    for (final NLConnection connection : connections.values()) {
      if (connection.hasFlag(IS_BIDIRECTIONAL_EDGE)) {
        return true;
      }
    }
    return false;
  }

  
  /**
   * The copy gets its own parameters, label, PF info, qualified name and waveform value. It has no
   * connections and no cached KPort, and its go-to collection is the same object as the
   * original's.
   */
  public NLPort getCopy(final NLGate enclosingGate) {
    final NLPort copy = new NLPort(getName(), enclosingGate, getDirection(), getKind());
    copy.setParameters(getParameters().getCopy());
    copy.setGoToInfo(getGoToSource());
    copy.setLabel(getLabel());
    copy.setPfInfo(getPfInfo());
    copy.setQualifiedName(getQualifiedName());
    copy.setWaveformValue(getWaveformValue());
    return copy;
  }

  // OVERRIDE

  @Override
  public int hashCode() {
    // Mixes the inherited hash with direction, kind and enclosing gate in the usual 31-multiplier
    // way, matching the fields that equals compares.
    final int prime = 31;
    int result = super.hashCode();
    result = (prime * result) + ((direction == null) ? 0 : direction.hashCode());
    result = (prime * result) + ((kind == null) ? 0 : kind.hashCode());
    final NLGate enclosingGate = getEnclosingGate();
    result = (prime * result) + ((enclosingGate == null) ? 0 : enclosingGate.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast relies on super.equals having already rejected objects of another class.
    final NLPort other = (NLPort) obj;
    if (direction != other.direction) {
      return false;
    }
    if (kind != other.kind) {
      return false;
    }
    final NLGate enclosingGate = getEnclosingGate();
    final NLGate otherEnclosingGate = other.getEnclosingGate();
    if (enclosingGate == null) {
      if (otherEnclosingGate != null) {
        return false;
      }
    } else if (!enclosingGate.equals(otherEnclosingGate)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Edge ports print only their name. Other ports print their gate and port label: for a gate
    // labelled u1 and a port labelled clk this gives "u1 . clk", and LOGIC gates use their own
    // toString instead of their label.
    if (isEdgePort()) {
      return getName();
    }
    final NLGate enclosingGate = getEnclosingGate();
    return ((enclosingGate.getKind() == NLGateKind.LOGIC) ? enclosingGate.toString() : enclosingGate.getLabel()) + " . " + getLabel();
  }

  @Override
  public boolean hasGoToSource() {
    final Collection<GoToInfo> goToInfo = getGoToSource();
    if ((goToInfo == null) || goToInfo.isEmpty()) {
      // A missing or empty go-to list is logged in the diagram-action debug region before false is
      // returned.
      KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
      return false;
    }

    return true;
  }

  @Override
  public Collection<NLPort> getSourcePorts() {
    final Set<NLPort> sourcePorts = new LinkedHashSet<>();
    for (final NLConnection connection : getConnections()) {
      sourcePorts.addAll(connection.getSourcePorts());
    }

    // Collects the source ports of every attached connection, dropping duplicates but keeping
    // their order. The port itself is then removed, so a port that sources its own connection is
    // not listed. getDestinationPorts does the same for destinations.
    sourcePorts.remove(this);
    return sourcePorts;
  }

  @Override
  public Collection<NLPort> getDestinationPorts() {
    final Set<NLPort> destinationPorts = new LinkedHashSet<>();
    for (final NLConnection connection : getConnections()) {
      destinationPorts.addAll(connection.getDestinationPorts());
    }

    destinationPorts.remove(this);
    return destinationPorts;
  }

  @Override
  public Collection<NLGate> getSourceGates() {
    return null;
  }

  @Override
  public Collection<NLGate> getDestinationGates() {
    return null;
  }

  public String getPfInfo() {
    return pfInfo;
  }

  public void setPfInfo(final String pfInfo) {
    this.pfInfo = pfInfo;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }

  public void setQualifiedName(final String qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  public boolean isBusNamePort() {
    if (getName() != null) {
      // Matches the suffix anywhere in the name, not only at the end; a null name never matches.
      if (getName().contains(INTERNAL_SAME_NAMED_PORT_SUFFIX)) {
        return true;
      }
    }

    return false;
  }

  public boolean isMirroredPort() {
    if (getName() != null) {
      if (getName().contains("_MIRROR_DUMMY_PORT_SUFFIX")) {
        return true;
      }
    }

    return false;
  }

  public String getWaveformValue() {
    return waveformValue;
  }

  public void setWaveformValue(final String waveformValue) {
    this.waveformValue = waveformValue;
  }

}
