/*
 * Abstract netlist gate that holds a table of ports keyed by name, an opaque mapping object and a
 * gate kind, and sits in a hierarchy of enclosing instance gates. At construction it copies two
 * port display flags from the enclosing gate's parameters, and setParameters keeps those flags
 * whenever the parameters are replaced. Ports made here are wired to signals on an enclosing gate
 * through NLFactory, either as a same-named signal and port pair or as flow edges built by
 * makeFlowEdgeConnection. Flow edges are found again by name and then reused, merged into a
 * reverse edge, or created. Source and destination queries go from ports to their connections and
 * back to ports and gates, dropping self references.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;

public abstract class NLGate extends NLAbstractBase implements INLViewSelectable, INLViewLabeled, Comparable<NLGate> {

    /**
     * Opaque source object for this gate; getMapping(Class) reads it back with a type, and equals
     * and hashCode both include it.
     */
    protected Object mapping;
    /**
     * Null until the first addPort; the LinkedHashMap makes getPorts iterate in the order the
     * ports were first added.
     */
    protected Map<String, NLPort> ports;
    /**
     * Null until a subclass sets it; isInit treats any non-null kind as initialized.
     */
    protected NLGateKind kind;

    protected NLGate(String name, NLGate parentGate) {
        super(name, parentGate);
        // Runs after super so this gate can receive parameters; nothing is copied for a top gate
        // or for a parent without parameters.
        copyParametersFromEnclosing(parentGate);
    }

    private void copyParametersFromEnclosing(NLGate enclosingGate) {
        if (enclosingGate == null) {
            return;
        }
        NLParameters enclosingGateParameters = enclosingGate.getParameters();
        if (enclosingGateParameters == null) {
            return;
        }
        // Starts from default parameters and overrides only the two port display flags, so the
        // parent's other flags are not inherited.
        setParameters(NLParameters.getDefault());
        getParameters().setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH,
                enclosingGateParameters.hasSchematicShowPortWidth());
        getParameters().setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME,
                enclosingGateParameters.hasSchematicShowPortFullyQualifiedType());
    }

    /**
     * Subclasses fill in mapping, parameters and kind from the source and return the gate itself.
     */
    protected abstract NLGate init(Object source);

    protected boolean isInit() {
        if (kind != null) {
            return true;
        }
        return false;
    }

    public abstract NLGate getCopy(NLInstanceGate parentGate);

    protected void setMapping(Object mapping) {
        this.mapping = mapping;
    }

    public Object getMapping() {
        return mapping;
    }

    /**
     * Returns the mapping only when it is an instance of the requested class, so a null mapping or
     * a mapping of another type yields null instead of a ClassCastException.
     */
    public <T> T getMapping(Class<T> mappingClass) {
        if (mappingClass == null) {
            return null;
        }
        Object mapping = getMapping();
        if (!mappingClass.isInstance(mapping)) {
            return null;
        }
        return mappingClass.cast(mapping);
    }

    public boolean isTopGate() {
        if (getEnclosingGate() == null) {
            return true;
        }
        return false;
    }

    /**
     * A gate counts as unconnected when it has no ports or when none of its ports has a
     * connection.
     */
    public boolean isUnconnectedGate() {
        if (!hasPorts()) {
            return true;
        }
        for (NLPort port : getPorts()) {
            if (port.hasConnections()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(NLGate compareGate) {
        // Orders gates by name alone, while equals also compares kind, mapping and parent;
        // makeFlowEdgeConnection uses this order to sort its destinations.
        return getName().compareTo(compareGate.getName());
    }

    @Override
    public NLInstanceGate getEnclosingGate() {
        // Any enclosing gate must be an NLInstanceGate, or this cast throws ClassCastException.
        return (NLInstanceGate) super.getEnclosingGate();
    }

    @Override
    public NLInstanceGate getEnclosingGateExcludingGenerateBlocks() {
        NLGate enclosingGate = super.getEnclosingGateExcludingGenerateBlocks();
        // Unlike getEnclosingGate, a result of any other type becomes null instead of being cast.
        if (enclosingGate instanceof NLInstanceGate) {
            return (NLInstanceGate) enclosingGate;
        }
        return null;
    }

    public boolean hasPorts() {
        if (ports == null) {
            return false;
        }
        if (ports.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean hasPorts(NLPort.NLPortDirection direction) {
        if (ports == null) {
            return false;
        }
        if (ports.isEmpty()) {
            return false;
        }
        // Null entries in the map are skipped; the stream returns true as soon as one port has the
        // requested direction.
        return ports.values().stream()
                .filter(port -> {
                    return port != null ? port.getDirection() == direction : false;
                }).findAny()
                .isPresent();
    }

    public NLPort getPort(String portName) {
        if (portName == null) {
            return null;
        }
        return ports != null ? ports.get(portName) : null;
    }

    public NLPort getPort(IRfNamedElement endPoint) {
        // The port must have been added under the same netlist name that NLUtils derives from the
        // element.
        return getPort(NLUtils.getNLName(endPoint));
    }

    @NotNull
    public Collection<NLPort> getPorts() {
        if (ports == null) {
            // Never null, so callers can loop without a check; otherwise this is the live values
            // view of the map.
            return Collections.emptySet();
        }
        return ports.values();
    }

    public NLPort addPort(NLPort port) {
        if (port == null) {
            return null;
        }
        if (ports == null) {
            ports = new LinkedHashMap<>();
        }
        // A port with a name already present replaces the earlier one and keeps that entry's place
        // in the iteration order.
        ports.put(port.getName(), port);
        return port;
    }

    /**
     * Add a port with same name as this gate and a signal connecting them.
     *
     * @param kind the kind of the signal that will be added
     */
    protected void addSameNamedSignalAndPort(NLConnection.NLConnectionKind kind) {
        String thisName = getName();
        // The port is added even to a top gate; only the signal and the wiring below need an
        // enclosing gate.
        NLPort port = addPort(NLFactory.createPort(NLUtils.getSameNamedPortName(thisName),
                "", this, NLPort.INTERNAL_SAME_NAMED_PORT_DIRECTION, kind, false,
                getGoToSource(), NLParameters.NLParametersFlag.OUTER_VISIBLE));
        if (port == null) {
            return;
        }
        NLInstanceGate parent = getEnclosingGate();
        if (parent == null) {
            return;
        }

        String signalName = thisName;
        // Removes an index suffix so indexed gates share one signal: a gate named data[3] connects
        // to signal data, while a name starting with "[" (index 0) stays whole.
        int indexOfBracket = signalName.indexOf("[");
        if (indexOfBracket > 0) {
            signalName = signalName.substring(0, indexOfBracket);
        }
        // An existing signal is reused and its kind overwritten, so the last gate to reach it sets
        // the signal's kind.
        NLConnection signal = parent.getSignal(signalName);
        if (signal == null) { // create the new signal
            signal = parent.addSignal(NLFactory.createConnection(signalName, NLUtils.getNLLabel(signalName), parent,
                    kind, getGoToSource()));
        } else {
            // if signal already exists then update its kind ...
            signal.setKind(kind);
        }
        NLFactory.createCommonSignalToPortConnection(port, signal);

        KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION,
                "Added same named signal and port", signalName);
    }

    /**
     * Looks up the name NLUtils builds from this gate's name, which is the port that
     * addSameNamedSignalAndPort adds.
     */
    public NLPort getSameNamedPort() {
        if (ports == null || ports.isEmpty()) {
            return null;
        }
        return ports.get(NLUtils.getSameNamedPortName(getName()));
    }

    public boolean makeConnection(NLPort ownPort, NLInstanceGate enclosingGate, IRfNamedElement endPoint) {
        return NLFactory.createSignalToPortConnection(ownPort, enclosingGate, endPoint);
    }

    /**
     * Records connection as a flow edge from this gate to the destination gates, stored as a
     * signal on topGate when one is given or else on the enclosing gate. A forward edge found by
     * name only absorbs the connection. With bidirectional collapsing, a reverse edge absorbs it
     * and is flagged bidirectional. Otherwise a new COMMON_EDGE signal is created and wired to a
     * port on each end.
     */
    public void makeFlowEdgeConnection(Collection<NLGate> destinationGates, Set<NLConfiguration> config,
            NLConnection connection, boolean isForceIsBidir, NLInstanceGate topGate) {
        if (destinationGates == null || destinationGates.isEmpty()) {
            return;
        }

        List<NLGate> destinationGatesList = new ArrayList<>(destinationGates);
        // Sorting by name makes the edge name independent of the collection's order, so the same
        // set of destinations always finds the same edge.
        Collections.sort(destinationGatesList);

        NLInstanceGate parentGate = getEnclosingGate();
        // topGate takes precedence over the enclosing gate; the method gives up only when both are
        // null.
        if (parentGate == null && topGate == null) {
            return; // parent is null, skip connection
        }
        if (topGate != null) {
            parentGate = topGate;
        }
        if (parentGate == null) {
            return;
        }

        // prepare source gates
        NLGate sourceGate = this;
        // The source gate is flagged before any edge lookup, so it is marked even when an existing
        // edge absorbs the connection.
        sourceGate.addFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);
        List<NLGate> sourceGates = Arrays.asList(sourceGate);

        // Direction is relative to topGate: DIR_IN when this gate is topGate, DIR_OUT when topGate
        // is another gate, and DIR_NONE without a topGate. It is part of the edge name, so edges
        // between the same gates but with different directions stay separate.
        boolean isInputEdge = topGate != null ? sourceGate.equals(topGate) : false;
        boolean isOutputEdge = topGate != null ? !sourceGate.equals(topGate) : false;
        NLPort.NLPortDirection edgeEndPointsDirection = isInputEdge ? NLPort.NLPortDirection.DIR_IN
                : (isOutputEdge ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_NONE);

        // 1. get source to destination flow edge name
        String flowEdgeName = NLUtils.getFlowEdgeName(sourceGates, destinationGatesList, edgeEndPointsDirection);
        NLConnection flowEdge = parentGate.getSignal(flowEdgeName);
        if (flowEdge != null) {
            // connection already exists
            flowEdge.addFlowSignal(connection);
            return;
        }

        // 2.1 if collapse bidirectional edges then check for destination to source
        if (config.contains(NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES)) {
            String bidirFlowEdgeName = NLUtils.getFlowEdgeName(destinationGatesList, sourceGates,
                    edgeEndPointsDirection);
            flowEdge = parentGate.getSignal(bidirFlowEdgeName);
            if (flowEdge != null) {
                // connection already exist so label it to be bidirectional
                flowEdge.addFlowSignal(connection);
                // This path returns before the isForceIsBidir step, but it already sets the same
                // flag.
                flowEdge.addFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE);

                KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION,
                        "Flow edge is bidirectional", flowEdge);
                return;
            }
        }

        // 2.2 New edge needs to be added
        NLConnection.NLConnectionKind kind = NLConnection.NLConnectionKind.COMMON_EDGE;

        // create the flow edge signal
        flowEdge = parentGate.addSignal(NLFactory.createConnection(flowEdgeName, flowEdgeName, parentGate, kind,
                null));
        flowEdge.addFlowSignal(connection);

        // The source port takes the edge's name: an inner-visible DIR_IN port for an input edge,
        // otherwise an outer-visible DIR_OUT port.
        NLPort onPortSignal = sourceGate.getPort(flowEdgeName);
        if (onPortSignal == null) {
            // create new flow edge port in source gate
            onPortSignal = sourceGate.addPort(NLFactory.createPort(flowEdgeName, "", this,
                    isInputEdge ? NLPort.NLPortDirection.DIR_IN : NLPort.NLPortDirection.DIR_OUT, kind, false, null,
                    isInputEdge ? NLParameters.NLParametersFlag.INNER_VISIBLE
                            : NLParameters.NLParametersFlag.OUTER_VISIBLE));
        }
        NLFactory.createCommonSignalToPortConnection(onPortSignal, flowEdge);

        // update destination gates
        for (NLGate destGate : destinationGatesList) {
            destGate.addFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

            NLPort destGatePort = destGate.getPort(flowEdgeName);
            if (destGatePort == null) {
                // Each destination gets a port with the edge's name, which for an output edge is
                // an inner-visible DIR_OUT port and otherwise an outer-visible DIR_IN port.
                destGatePort = destGate.addPort(NLFactory.createPort(flowEdgeName, "",
                        destGate, isOutputEdge ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_IN, kind,
                        false, null,
                        isOutputEdge ? NLParameters.NLParametersFlag.INNER_VISIBLE
                                : NLParameters.NLParametersFlag.OUTER_VISIBLE));
            }
            // When a destination is this gate itself, getPort returns the source port just wired,
            // so a separate DIR_OUT self-loop port named by NLUtils takes the destination end and
            // the two ends stay on distinct ports.
            if (destGatePort == onPortSignal) {
                // edge that self loop source port
                String selfLoopPortname = NLUtils.getSelfLoopPortName(flowEdgeName);
                destGatePort = destGate.getPort(selfLoopPortname);
                if (destGatePort == null) {
                    destGatePort = destGate.addPort(NLFactory.createPort(selfLoopPortname,
                            "", destGate, NLPort.NLPortDirection.DIR_OUT, kind,
                            false, null, isOutputEdge ? NLParameters.NLParametersFlag.INNER_VISIBLE
                                    : NLParameters.NLParametersFlag.OUTER_VISIBLE));
                }
            }

            NLFactory.createCommonSignalToPortConnection(destGatePort, flowEdge);
            KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION,
                    "Transformed signal to edge", flowEdgeName);
        }
        // Forcing applies only to newly created edges, because the paths that find an existing
        // edge return earlier.
        if (isForceIsBidir) {
            flowEdge.addFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE);
        }
    }

    /**
     * @return <code>true</code> if this gate represents a sequential always block. Default implementation always
     *         returns <code>false</code>. Sub-kinds shall override to provide a more accurate value.
     */
    public boolean isSequentialAlwaysBlock() {
        return false;
    }

    @NotNull
    @Override
    public List<NLPort> getSourcePorts() {
        // For each destination-side port, gathers the source ports of every signal connected to
        // it. remove then drops only the first occurrence of that port.
        List<NLPort> srcPorts = new ArrayList<>();
        for (NLPort port : getPorts()) {
            if (NLUtils.isDestinationPort(port)) {
                for (NLConnection sig : port.getConnections()) {
                    srcPorts.addAll(sig.getSourcePorts());
                }
                srcPorts.remove(port); // This avoids self loops on gates
            }
        }
        return srcPorts;
    }

    @NotNull
    @Override
    public List<NLPort> getDestinationPorts() {
        // Mirror of getSourcePorts: source-side ports contribute the destination ports of their
        // signals, minus the first occurrence of the port itself.
        List<NLPort> sinkPorts = new ArrayList<>();
        for (NLPort port : getPorts()) {
            if (NLUtils.isSourcePort(port)) {
                for (NLConnection sig : port.getConnections()) {
                    sinkPorts.addAll(sig.getDestinationPorts());
                }
                sinkPorts.remove(port); // This avoids self loops on gates
            }
        }
        return sinkPorts;
    }

    @NotNull
    @Override
    public List<NLGate> getSourceGates() {
        // A gate appears once for each port that reaches it, so duplicates can remain;
        // remove(this) drops only the first occurrence of this gate.
        List<NLGate> srcGates = new ArrayList<>();
        for (NLPort sourcePort : getSourcePorts()) {
            srcGates.add(sourcePort.getEnclosingGate());
        }
        srcGates.remove(this); // Avoid self loops
        return srcGates;
    }

    @NotNull
    @Override
    public List<NLGate> getDestinationGates() {
        List<NLGate> dstGates = new ArrayList<>();
        for (NLPort destinationPort : getDestinationPorts()) {
            dstGates.add(destinationPort.getEnclosingGate());
        }
        dstGates.remove(this); // Avoid self loops
        return dstGates;
    }

    public boolean hasAncestor(NLGate potentialAncestorGate) {
        if (potentialAncestorGate == null) {
            return false;
        }
        // Compares by identity, starting with the direct parent, so a gate is never its own
        // ancestor. Without a parent, null is compared with the non-null argument and the loop
        // ends returning false.
        NLInstanceGate nextParent = getEnclosingGate();
        do {
            if (nextParent == potentialAncestorGate) {
                return true;
            }
        } while (nextParent != null ? ((nextParent = nextParent.getEnclosingGate()) != null) : false);
        return false;
    }

    public NLGate getClosestAncestorInstanceSkippingBlocks() {

        // An INSTANCE gate answers itself. Otherwise the loop climbs through BLOCK parents and
        // returns the first INSTANCE parent, or null at the first parent of any other kind. Each
        // parent visited must have a non-null kind, because the switch dereferences it.
        if (this.kind == NLGateKind.INSTANCE) {
            return this;
        }

        for (NLInstanceGate closestParent = this.getEnclosingGate(); closestParent != null; closestParent = closestParent
                .getEnclosingGate()) {

            switch (closestParent.kind) {
            case INSTANCE:
                return closestParent;
            case BLOCK:
                // Moves to the loop's update step, which goes to the next enclosing gate.
                continue;
            default:
                return null;
            }
        }

        return null;
    }

    public void setKind(NLGateKind kind) {
        this.kind = kind;
    }

    public NLGateKind getKind() {
        return kind;
    }

    @Override
    public void setParameters(NLParameters parameters) {
        // preserve the setting from top gate
        Boolean showPortWidthInfo = null;
        Boolean showPortFullyQualifiedType = null;

        if (getParameters() != null) {
            showPortWidthInfo = getParameters().hasSchematicShowPortWidth();
            showPortFullyQualifiedType = getParameters().hasSchematicShowPortFullyQualifiedType();
        }

        super.setParameters(parameters);

        if (showPortWidthInfo != null && showPortFullyQualifiedType != null) {
            parameters.setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH, showPortWidthInfo);
            parameters.setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME,
                    showPortFullyQualifiedType);
        }
    }

    @Override
    public boolean hasGoToSource() {
        // A null or empty go-to collection counts as missing and is logged as a debug error.
        Collection<GoToInfo> goToDefinition = getGoToSource();
        if (goToDefinition == null || goToDefinition.isEmpty()) {
            KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Adds kind and mapping to the base hash but not the enclosing gate that equals compares,
        // so gates that are equal still get equal hashes.
        result = prime * result + ((kind == null) ? 0 : kind.hashCode());
        result = prime * result + ((mapping == null) ? 0 : mapping.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        NLGate other = (NLGate) obj;

        if (kind != other.kind) {
            return false;
        }
        if (mapping == null) {
            if (other.mapping != null) {
                return false;
            }
        } else if (!mapping.equals(other.mapping)) {
            return false;
        }

        // Parents are compared with equals, which repeats the check up the hierarchy until one
        // side has no parent.
        NLInstanceGate parent = getEnclosingGate();
        NLInstanceGate parentOther = other.getEnclosingGate();
        if (parent == null) {
            if (parentOther != null) {
                return false;
            }
        } else if (!parent.equals(parentOther)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    protected void dispose() {
        super.dispose();
        // Disposes every port before dropping the map, then clears the mapping and label
        // references.
        mapping = null;
        if (ports != null) {
            for (NLPort p : getPorts()) {
                p.dispose();
            }
            ports = null;
        }
        label = null;
    }

}
