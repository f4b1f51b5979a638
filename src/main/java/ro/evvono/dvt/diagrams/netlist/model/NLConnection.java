package ro.evvono.dvt.diagrams.netlist.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * A NetList Connection
 * 
 *
 */
public class NLConnection extends NLAbstractBase implements INLViewSelectable, INLViewSelectable3 {
	
	public enum NLConnectionKind {
		COMMON_SIGNAL,
		BUNDLE_SIGNAL,
		COMMON_EDGE,
		BUNDLE_EDGE,
		IMPLICIT_SIGNAL,
	}

	/** Specifies the connection type. */
	private NLConnectionKind kind;

	/** The connection target nodes. */
	private Map<NLPort, NLPort> targets;

	/**
	 * Cache of the klay diagram edges, used to check the connection between connection ports
	 */
	private List<KEdge> cachedKEdges = Collections.emptyList();

	/**
	 * Cache the flow signals to be used, mainly when the edges are hidden and the flow added
	 */
	private List<NLConnection> cachedFlowSignals = null;

	/**
	 * The connection source.
	 */
	private Collection<GoToInfo> goToSource;

	/**
	 * Instantiates a new NLConnection.
	 *
	 * @param name              the name
	 * @param enclosingGate     the enclosing gate
	 * @param kind              the kind of connection
	 */
	protected NLConnection(String name, NLGate enclosingGate, NLConnectionKind kind) {
		super(name, enclosingGate);

		this.kind = kind;
	}

	/**
	 * Gets the kind of connection.
	 *
	 * @return the kind of connection
	 */
	public NLConnectionKind getKind() {
		return kind;
	}

	/**
	 * Sets the kind of connection.
	 *
	 * @param kind the kind of connection
	 */
	public void setKind(NLConnectionKind kind) {
		this.kind = kind;
	}

	/**
	 * Gets the edge target.
	 *
	 * @return the target
	 */
	@NotNull
	public Collection<NLPort> getTargets() {
		return targets == null ? Collections.emptySet() : targets.values();
	}

	/**
	 * Has targets.
	 *
	 * @return true, if successful
	 */
	public boolean hasTargets() {
		return targets != null && !targets.isEmpty();
	}

	/**
	 * Adds the edge target.
	 *
	 * @param port
	 *            the port
	 */
	public void addTarget(NLPort port) {
		// ensure target
		if (targets == null) {
			// A LinkedHashMap keeps the targets in insertion order, and putting the same port
			// twice keeps only one entry.
			targets = new LinkedHashMap<>();
		}

		// add target
		targets.put(port, port);
	}

	/**
	 * Removes the edge target.
	 *
	 * @param port
	 *            the port
	 */
	public boolean removeTarget(NLPort port) {
		// ensure any target
		if (targets == null) {
			return false;
		}

		// remove target
		if (targets.remove(port) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the edge target.
	 *
	 * @param port
	 *            the port
	 */
	public boolean hasTarget(NLPort port) {
		// ensure any target
		if (targets == null) {
			return false;
		}

		// check target
		if (targets.get(port) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the port sources.
	 *
	 * @return the source
	 */
	@Override
	@NotNull
	public List<NLPort> getSourcePorts() {
		List<NLPort> sourcePorts = new ArrayList<>();

		NLGate enclosingGate = getEnclosingGate();

		for (NLPort connectedPort : getTargets()) {
			// Directions flip across the gate boundary: a port on another gate counts as a source
			// when it drives, but a port on this connection's own gate counts as a source when it
			// is a destination port, because it is seen from inside.
			if (connectedPort.getEnclosingGate() != enclosingGate ? NLUtils.isSourcePort(connectedPort)
					: NLUtils.isDestinationPort(connectedPort)) {
				sourcePorts.add(connectedPort);
			}
		}

		return sourcePorts;
	}

	/**
	 * Gets the port destinations.
	 *
	 * @return the destinations
	 */
	@Override
	@NotNull
	public List<NLPort> getDestinationPorts() {
		List<NLPort> destinationPorts = new ArrayList<>();

		NLGate enclosingGate = getEnclosingGate();

		for (NLPort connectedPort : getTargets()) {
			if (connectedPort.getEnclosingGate() != enclosingGate ? NLUtils.isDestinationPort(connectedPort)
					: NLUtils.isSourcePort(connectedPort)) {
				destinationPorts.add(connectedPort);
			}
		}

		return destinationPorts;
	}

	/**
	 * Gets the parent gates of the source ports .
	 *
	 * @return the gate sources
	 */
	@Override
	@NotNull
	public List<NLGate> getSourceGates() {
		List<NLGate> sourceGates = new ArrayList<>();

		for (NLPort sourcePort : getSourcePorts()) {
			sourceGates.add(sourcePort.getEnclosingGate());
		}

		return sourceGates;
	}

	/**
	 * Gets the parent gates of the destination ports.
	 *
	 * @return the destination gates
	 */
	@Override
	@NotNull
	public List<NLGate> getDestinationGates() {
		List<NLGate> destinationGates = new ArrayList<>();

		for (NLPort destinationPort : getDestinationPorts()) {
			destinationGates.add(destinationPort.getEnclosingGate());
		}

		return destinationGates;
	}

	public boolean isEdge() {
		if (kind == NLConnectionKind.COMMON_EDGE ||
				kind == NLConnectionKind.BUNDLE_EDGE) 
			return true;
		
		return false;
	}

	public boolean isSignal() {
		if (kind == NLConnectionKind.COMMON_SIGNAL ||
				kind == NLConnectionKind.BUNDLE_SIGNAL) 
			return true;
		
		return false;
	}

	public boolean isInterfaceConnection() {
		if (kind == NLConnectionKind.BUNDLE_SIGNAL ||
				kind == NLConnectionKind.BUNDLE_EDGE) 
			return true;
		
		return false;
	}

	public boolean isImplicitSignal() {
		if (kind == NLConnectionKind.IMPLICIT_SIGNAL) 
			return true;
		
		return false;
	}

	public boolean isBidirectional() {
		if (isSignal() || hasFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE)) 
			return true;
		
		return false;
	}

	/**
	 * Checks for goto source location.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean hasGoToSource() {
		Collection<GoToInfo> goToInfo = getGoToSource();

		if (goToInfo != null && !goToInfo.isEmpty()) {
			return true;
		} else {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
			return false;
		}
	}

	/**
	 * Sets the goto source location.
	 *
	 * @param sourceInfo
	 *            the source information
	 */
	public void setGoToInfo(Collection<GoToInfo> sourceInfo) {
		this.goToSource = sourceInfo;
	}

	/**
	 * Gets the goto source location.
	 *
	 * @return the go to source location
	 */
	@NotNull
	@Override
	public Collection<GoToInfo> getGoToSource() {
		// Edges take their go-to info from their cached flow signals, while signals return their
		// own set, or an empty list when it is null.
		return isEdge() ? getCachedFlowGoToInfos() : (goToSource != null ? goToSource : Collections.emptyList());
	}

	@Override
	public boolean canTraceConnection() {
		// A signal inside a logic gate is traced from the logic gate's parent instance.
		NLGate enclosingGate = getEnclosingGate();

		if (NLUtils.isLogicGate(enclosingGate)) {
			enclosingGate = enclosingGate.getEnclosingGate();
		}

		if (!(enclosingGate instanceof NLInstanceGate)) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION,
					"Trace Connections: Signal doesn't have a viable enclosing gate", this);
			return false;
		}

		IRfNamedElement design = ((NLInstanceGate) enclosingGate).getDesign();
		if (design == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION,
					"Trace Connections: No design element found for gate", this);
			return false;
		}

		// Here, the signal element is actually one that exists in the
		// structural hierarchy
		// e.g.: top.intf_i.dut.tx
		IRfNamedElement signal = design.getSignalWithPrefix(getLabel(), 1);
		if (signal == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION,
					"Trace Connections: Could not find signal", this);
			return false;
		}

		IProject project = DVTUtilsCommon.INSTANCE.getProject(signal);
		if (project == null) {
			return false;
		}

		return true;
	}

	@Override
	public void traceConnection(TCOperation operation) {
		NLGate enclosingGate = getEnclosingGate();

		if (NLUtils.isLogicGate(enclosingGate)) {
			enclosingGate = enclosingGate.getEnclosingGate();
		}

		// The path computed in the fallback below is used when there is no breadcrumb.
		ElementPath partialInstancePath = TCViewUtils.getCurrentBreadcrumb(true);
		if (partialInstancePath == null) {
			partialInstancePath = NLUtils.getPath(enclosingGate, gate -> {
				IRfNamedElement mapping = gate.getMapping(IRfNamedElement.class);
				if (mapping == null) {
					return "";
				} else {
					return mapping.getName();
				}
			});
		}

		// This cast and the later dereferences assume canTraceConnection returned true for this
		// connection.
		IRfNamedElement design = ((NLInstanceGate) enclosingGate).getDesign();
		// Here, the signal element is actually one that exists in the
		// structural hierarchy
		// e.g.: top.intf_i.dut.tx
		IRfNamedElement signal = design.getSignalWithPrefix(getLabel(), 1);

		IProject project = DVTUtilsCommon.INSTANCE.getProject(signal);

		TCViewUtils.startTCJobWithChecks(signal, partialInstancePath, false, true, project, operation);

	}

	public void addToCacheKEdges(KEdge kEdge) {
		// OptimizedUtils.listAdd may return a new list, so the field is always reassigned with its
		// result.
		cachedKEdges = OptimizedUtils.listAdd(cachedKEdges, kEdge);
	}

	@NotNull
	public Collection<KEdge> getCachedKEdges() {
		return (cachedKEdges != null ? cachedKEdges : Collections.emptyList());
	}

	public void setCachedKEdges(List<KEdge> list) {
		cachedKEdges = list;
	}

	public void addFlowSignal(NLConnection connection) {
		if (cachedFlowSignals == null) {
			cachedFlowSignals = new ArrayList<>();
		}

		if (connection != null) {
			cachedFlowSignals.add(connection);
		}
	}

	/**
	 * Gets the cached flow signals.
	 *
	 * @return the cached flow signals
	 */
	public List<NLConnection> getCachedFlowSignals() {
		return cachedFlowSignals;
	}

	@NotNull
	public Collection<GoToInfo> getCachedFlowGoToInfos() {
		if (cachedFlowSignals == null)
			return Collections.emptyList();
		// Once built, the merged set is stored in goToSource and never rebuilt, so flow signals
		// added later are not included.
		if (goToSource != null)
			return goToSource;
		goToSource = new LinkedHashSet<>();
		for (NLConnection connection : cachedFlowSignals) {
			goToSource.addAll(connection.getGoToSource());
		}
		return goToSource;
	}

	/**
	 * Gets the copy of itself.
	 *
	 * @param enclosingGate the enclosingGate
	 * @return copy
	 */
	public NLConnection getCopy(NLInstanceGate enclosingGate) {
		NLConnection copy = new NLConnection(getName(), enclosingGate, getKind());
		copy.setParameters(getParameters().getCopy());
		copy.setGoToInfo(getGoToSource());
		copy.setLabel(getLabel());
		// The original and the copy share the same flow-signal list, so adding to one also changes
		// the other.
		copy.cachedFlowSignals = this.cachedFlowSignals; // shallow copy
		return copy;
	}

	/**
	 * Hash code.
	 *
	 * @return the int
	 */
	@Override
	public int hashCode() {
		final int prime = 31;

		// The hash leaves out the enclosing gate, which equals does compare; equal connections
		// still share a hash, so the two stay consistent.
		int result = super.hashCode();
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		return result;
	}

	/**
	 * Equals.
	 *
	 * @param obj
	 *            the obj
	 * @return true, if equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		// The cast relies on super.equals rejecting objects of other classes.
		NLConnection other = (NLConnection) obj;

		if (kind != other.kind) {
			return false;
		}

		NLGate enclosingGate = getEnclosingGate();

		NLGate otherEnclosingGate = other.getEnclosingGate();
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
		return getName();
	}

	/**
	 * Destroys the structure.
	 */
	@Override
	protected void dispose() {
		super.dispose();

		targets = null;
		goToSource = null;

		// After dispose, getCachedKEdges still returns an empty list, but addToCacheKEdges depends
		// on how OptimizedUtils handles a null list.
		cachedKEdges = null;
		cachedFlowSignals = null;

	}

}
