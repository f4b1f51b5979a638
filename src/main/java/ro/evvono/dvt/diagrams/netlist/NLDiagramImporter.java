package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;

/**
 * The gates tree is recursively imported into the KLay graph of KNodes via toKLay method. The entry
 * point is a top level instance gate. Firstly KLay nodes representing the gates are created, then
 * the edges are created for the signals of the expanded instances.<br>
 * Each visible gate is represented by a KLay node (which sits in the children list of the node
 * representing the parent gate). The ports of a gate are represented by KPorts of its node. An edge
 * has always a source node, a source port, a target node and a target port.
 * <ul>
 * <li><b>Source nodes</b> and <b>target nodes</b> are KNodes representing visible gates.</li>
 * <li><b>Source ports</b> are preferably source ports (and interface ports in the case of interface
 * connections). If no such port exists, the last visible port of the connection is used.</li>
 * <li><b>Target ports</b> are all the other visible ports of the connection.</li>
 * </ul>
 * <b>Remarks</b> :
 * <ol>
 * <li>Source gate of an edge is kept simple. In certain cases Source gate of a edge does not equal
 * the gate of the source port.</li>
 * <li>For signals, a port of the enclosing gate is used only if it is visible from the inside and a
 * port of another gate is used only if it is visible from the outside.</li>
 * </ol>
 */
public class NLDiagramImporter {

	public final NLDiagramAdapter adapter;

	private NLDiagramImporter(NLDiagramAdapter adapter) {
		this.adapter = adapter;
	}

	public static final NLDiagramImporter getDefault() {

		return new NLDiagramImporter(new NLDiagramAdapter(Direction.RIGHT, EdgeRouting.ORTHOGONAL));
	}

	/** Multiple parameters class */
	public static class Bundle {

		public final int maxHDepth;
		public final NLConfig config;
		public final DProgressMonitor monitor;
		public final Map<NLGate, KNode> kNodes;
		public int nofKNodes;
		public int nofKPorts;
		public int nofKEdges;

		private Bundle(int maxHierarchyDepth, NLConfig config, Map<NLGate, KNode> kNodes, DProgressMonitor monitor) {

			this.maxHDepth = maxHierarchyDepth;
			this.config = config;
			this.monitor = monitor;
			this.kNodes = kNodes;
		}

		public static Bundle of(int maxHierarchyDepth, NLConfig config, Map<NLGate, KNode> kNodes,
				DProgressMonitor monitor) {

			return new Bundle(maxHierarchyDepth, config, kNodes, monitor);
		}
	}

	/**
	 * It imports the topInstance into KLay and returns a dummy root KNode containing the KNode that
	 * represents the imported topInstance.
	 *
	 * @param topInstance : instance that has to be imported into KLay.
	 * @param nlConfig : generic import parameters.
	 * @param monitor : monitor for the imported instance.
	 * @return dummy root KNode of the imported graph or null if topInstance is null.
	 * @throws DCanceledException if the monitor is canceled during the import.
	 */
	public KNode toKLay(NLInstanceGate topInstance, NLConfig nlConfig, DProgressMonitor monitor)
			throws DCanceledException {

		if (topInstance == null) {

			return null;
		}

		// Maximum hierarchy depth of the top instance, stored in the bundle as maxHDepth for the
		// adapter calls that receive the bundle.
		int hDepth = NLUtils.getHDepth(topInstance);
		// Identity map, so gates are keyed by reference and two gates that are equal but distinct
		// still get separate KNodes.
		Bundle bundle = Bundle.of(hDepth, nlConfig, new IdentityHashMap<>(), monitor);

		KNode graph = topDownToKlay(topInstance, bundle);

		// all imported nodes, ports and edges
		KLayDiagramDebug.debugError(DebugRegion.NL_DIAGRAM_IMPORT, "Total number of KNodes = " + bundle.nofKNodes);
		KLayDiagramDebug.debugError(DebugRegion.NL_DIAGRAM_IMPORT, "Total number of KPorts = " + bundle.nofKPorts);
		KLayDiagramDebug.debugError(DebugRegion.NL_DIAGRAM_IMPORT, "Total number of KEdges = " + bundle.nofKEdges);

		// this should be set for the right information after the import
		monitor.setDebugTimeoutInfo("Nodes: " + bundle.nofKNodes + "\nEdges: " + bundle.nofKEdges);

		recursiveSetKNodeSpacingInfo(graph);

		KNode dummyRoot = createDummyRoot(graph);

		return dummyRoot;
	}

	/** It is called for every gate inside a top level gate in order to import everything to KLay. */
	private KNode topDownToKlay(NLGate instance, Bundle bundle) throws DCanceledException {

		// KNodes
		topDownToKLayGeneric(instance, i -> createOrGetKNode(i, bundle), bundle);

		// KEdges
		topDownToKLayGeneric(instance, i -> createKEdges(i, bundle), bundle);

		return bundle.kNodes.get(instance);
	}

	/** Does a certain method to everything inside a top level gate. */
	private void topDownToKLayGeneric(NLGate instance, Consumer<NLGate> method, Bundle bundle) throws DCanceledException {

		// Cancellation is checked once per visited gate in both passes, so a large tree can be
		// stopped between gates.
		bundle.monitor.checkCanceled();

		method.accept(instance);

		// Only instance gates have sub gates; every other gate kind is a leaf of the walk.
		if (!(instance instanceof NLInstanceGate)) {

			return;
		}

		for (NLGate subGate : ((NLInstanceGate) instance).getSubGates()) {

			topDownToKLayGeneric(subGate, method, bundle);
		}
	}

	/**
	 * It creates the edges for the signals of the enclosing gate. Gates that are not expanded are
	 * skipped. Always returns null.
	 */
	private KNode createKEdges(NLGate enclosingGate, Bundle bundle) {

		if (!NLUtils.isExpanded(enclosingGate)) {

			return null;
		}

		// The cast is valid because an expanded gate is assumed to be an NLInstanceGate.
		for (NLConnection connection : ((NLInstanceGate) enclosingGate).getSignals()) {

			createKEdge(connection, bundle);
		}

		return null;
	}

	/** Creates edge parts step by step. */
	private void createKEdge(NLConnection connection, Bundle bundle) {

		// connections visibility status
		if (!NLUtils.isVisible(connection)) {

			return;
		}

		Collection<NLPort> targets = connection.getTargets();
		if ((targets == null) || targets.isEmpty()) {

			return;
		}

		NLGate enclosingGate = connection.getEnclosingGate();

		if (enclosingGate == null) {

			return;
		}

		// The chosen source is excluded from the targets in the loop below, so a connection whose
		// only accepted port is the source yields no edge.
		NLPort source = getSafeStartForKEdge(targets, enclosingGate, connection);
		// no safe port was found
		if (source == null) {

			KLayDiagramDebug.debugError(DebugRegion.NL_DIAGRAM_IMPORT, "Connection has no safe start port", connection);

			return;
		}

		// The source port may belong to a gate other than the enclosing gate, so its node is
		// looked up through that port's own gate.
		KNode sourceNode = bundle.kNodes.get(source.getEnclosingGate());
		if (sourceNode == null) {

			return;
		}

		KPort sourcePort = null;

		// An edge is created from the single source to each remaining visible target, giving a
		// fan-out of edges per connection.
		for (NLPort other : targets) {

			// the source port is not its own target
			if (other == source) {

				continue;
			}

			NLGate otherEnclosingGate = other.getEnclosingGate();

			// skip signal ports that are not visible from this side
			if (connection.isSignal()) {

				// visibility of a signal from the inside
				if (otherEnclosingGate.equals(enclosingGate)
						&& !other.hasFlag(NLParameters.NLParametersFlag.INNER_VISIBLE)) {

					continue;
				}

				// visibility of a signal from the outside
				else if (!otherEnclosingGate.equals(enclosingGate)
						&& !other.hasFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE)) {

					continue;
				}
			}

			KNode otherNode = bundle.kNodes.get(otherEnclosingGate);
			if (otherNode == null) {

				continue;
			}

			// create the other side KPort
			KPort otherPort = createOrGetKPort(other, otherNode, bundle);
			if (otherPort == null) {

				continue;
			}

			// source port is created only when first needed
			sourcePort = sourcePort != null ? sourcePort : createOrGetKPort(source, sourceNode, bundle);
			if (sourcePort == null) {

				// Without a source port no edge can be made for any remaining target, so the whole
				// connection is abandoned.
				return;
			}

			// create the KEdge
			createOrGetKEdgeWithKPorts(sourcePort, sourceNode, otherPort, otherNode, connection, bundle);
		}

		KLayDiagramDebug.debugInfo(DebugRegion.NL_DIAGRAM_IMPORT, "Imported connection", connection);

		return;
	}

	/**
	 * Get a safe source port for a KEdge.<br>
	 * A source port is preferred (also an interface port for interface connections); otherwise the
	 * last visible port is returned.
	 */
	private NLPort getSafeStartForKEdge(Collection<NLPort> targets, NLGate enclosingGate, NLConnection connection) {

		if ((targets == null) || targets.isEmpty() || enclosingGate == null) {

			return null;
		}

		NLPort target = null;

		boolean isInterfaceConnection = connection.isInterfaceConnection();
		// With a single target the enclosing gate's own port is the only candidate, so it is
		// allowed to be the source.
		boolean isSingleTargetPort = targets.size() == 1;

		for (NLPort portRef : targets) {

			if (!NLUtils.isVisible(portRef)) {

				continue;
			}

			NLGate portRefEnclosingGate = portRef.getEnclosingGate();

			// skip signal ports that are not visible from this side
			if (connection.isSignal()) {

				// visibility of a signal from the inside
				if (portRefEnclosingGate.equals(enclosingGate)
						&& !portRef.hasFlag(NLParameters.NLParametersFlag.INNER_VISIBLE)) {

					continue;
				}

				// visibility of a signal from the outside
				else if (!portRefEnclosingGate.equals(enclosingGate)
						&& !portRef.hasFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE)) {

					continue;
				}
			}

			NLGate portEnclosingGate = portRefEnclosingGate;
			if (!NLUtils.isVisible(portEnclosingGate)) {

				continue;
			}

			// ports of the enclosing gate are used only when they are the single target
			if ((portEnclosingGate == enclosingGate) && !isSingleTargetPort) {

				continue;
			}

			/**
			 * The source port has to be a source port and (optional) an interface port (if the connection
			 * is an interface connection). Even if the conditions are partially fulfilled, this will be
			 * the last port anyway.
			 */
			boolean checkForSourcePort = NLUtils.isSourcePort(portRef);
			// For non-interface connections this check always passes; for interface connections a
			// BUNDLE gate or an interface port satisfies it.
			boolean checkForInterfaceConnection = !isInterfaceConnection
					|| (portEnclosingGate.getKind() == NLGateKind.BUNDLE) || portRef.isInterfacePort();

			// condition fulfilled
			if (checkForSourcePort && checkForInterfaceConnection) {

				// The first port meeting both rules wins, so the order of the targets collection
				// decides between several valid sources.
				return portRef;
			}

			// Ports that fail the source rules still count as a fallback; only the last accepted
			// one is kept.
			target = portRef;
		}

		// fall back to the last accepted port
		return target;
	}

	/**
	 * Get an unsafe start port for a KEdge. An unsafe start port is just a good try.
	 */
	private NLPort getUnsafeStartForKEdge(Collection<NLPort> targets, NLGate enclosingGate) {

		if ((targets == null) || targets.isEmpty() || enclosingGate == null) {

			return null;
		}

		NLPort target = null;

		for (NLPort portRef : targets) {

			if (!NLUtils.isVisible(portRef)) {

				continue;
			}

			// Outside the enclosing gate a source port is preferred; on the enclosing gate itself
			// a destination port is preferred instead.
			if (portRef.getEnclosingGate() != enclosingGate) {

				if (NLUtils.isSourcePort(portRef)) {

					return portRef;
				}
			} else {

				if (NLUtils.isDestinationPort(portRef)) {

					return portRef;
				}
			}

			target = portRef;
		}

		// fall back to the last visible port
		return target;
	}

	/**
	 * It sets the spacing info for every KLay node related to the parent node = top level gate.
	 */
	private void recursiveSetKNodeSpacingInfo(KNode node) {

		if (node == null) {

			return;
		}

		// Children are handled before their parent, so the spacing of a node is set after all
		// nodes below it have theirs.
		for (KNode subNode : node.getChildren()) {

			recursiveSetKNodeSpacingInfo(subNode);
		}

		adapter.setKNodeSpacingInfo(node);

	}

	/**
	 * Helper method to obtain a {@link KNode} from a {@link NLGate} either by looking it up in the
	 * {@link Bundle#kNodes} cache or by creating it.
	 * Note: calling this method on an invisible NLGate will return null
	 */
	private KNode createOrGetKNode(NLGate gate, Bundle bundle) {

		if (!NLUtils.isVisible(gate)) {

			return null;
		}

		if (bundle.kNodes.containsKey(gate)) {

			return bundle.kNodes.get(gate);
		}

		/**
		 * Create KLay node since it does not exist in the KLay model yet and associate it to the
		 * {@link NLGate}. It is added to the parent KNode, if the parent gate has one.
		 */
		KNode node = KimlUtil.createInitializedNode();
		// The node is registered before the parent lookup and port creation, so a repeated lookup
		// for this gate returns it instead of creating a duplicate.
		bundle.kNodes.put(gate, node);
		bundle.nofKNodes++;
		node.getData().add(KLayWrapper.of(gate));
		NLInstanceGate parentGate = gate.getEnclosingGate();
		// Recursion climbs the enclosing gates until one is invisible or already mapped; an
		// invisible parent leaves this node without a parent KNode.
		KNode parentNode = createOrGetKNode(parentGate, bundle);
		if (parentNode != null) {

			parentNode.getChildren().add(node);
		}

		// set special node info according to the node type
		adapter.setKNodeInfo(node, gate, bundle);

		/**
		 * Ports are not added here for port gates and gates with flow connections.
		 */
		if ((gate.getKind() == NLGateKind.PORT)
				|| gate.hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION)) {

			KLayDiagramDebug.debugInfo(DebugRegion.NL_DIAGRAM_IMPORT, "Imported gate", gate);

			return node;
		}

		// create ports associated to the newly created node
		for (NLPort port : gate.getPorts()) {

			createOrGetKPort(port, node, bundle);
		}

		KLayDiagramDebug.debugInfo(DebugRegion.NL_DIAGRAM_IMPORT, "Imported gate", gate);

		return node;
	}

	/**
	 * Helper method to obtain a {@link KPort} from a {@link NLPort} either by using the KPort cached
	 * in the NLPort or by creating it. Note: calling this method on an invisible NLPort will
	 * return null.
	 */
	private KPort createOrGetKPort(NLPort nlPort, KNode enclosingNode, Bundle bundle) {

		if (!NLUtils.isVisible(nlPort) || (enclosingNode == null)) {

			return null;
		}

		// check existing KPort
		KPort existingKPort = nlPort.getCachedKPort();
		// The KPort is cached on the NLPort itself, not in the bundle, so a port already imported
		// by an earlier run is reused without counting it.
		if (existingKPort != null) {

			return existingKPort;
		}

		KPort port = KimlUtil.createInitializedPort();
		bundle.nofKPorts++;

		// The cache is set before the adapter calls so a nested lookup of the same NLPort cannot
		// create a second KPort.
		nlPort.setCachedKPort(port);

		port.getData().add(KLayWrapper.of(nlPort));

		// register to parent node
		enclosingNode.getPorts().add(port);

		// set port's properties
		adapter.setKPortInfo(port, nlPort, bundle);

		/**
		 * Update KNode info after every port added.
		 */
		adapter.updateKNodeInfo(port, enclosingNode);

		KLayDiagramDebug.debugInfo(DebugRegion.NL_DIAGRAM_IMPORT, "Imported port", nlPort);

		return port;
	}

	/**
	 * Obtains a KEdge for a NLConnection. For bidirectional connections, an existing edge of the
	 * destination port that targets the source port is reused; otherwise a new edge is created.
	 */
	private KEdge createOrGetKEdgeWithKPorts(KPort sourcePort, KNode sourceNode, KPort destinationPort,
			KNode destinationNode, NLConnection connection, Bundle bundle) {

		if ((sourceNode == null) || (sourcePort == null) || (destinationNode == null) || (destinationPort == null)
				|| (connection == null)) {

			return null;
		}

		// avoid over-creating edges
		if (connection.isBidirectional()) {

			for (KEdge existingEdge : destinationPort.getEdges()) {

				if (existingEdge.getTargetPort() == sourcePort) {

					return existingEdge;
				}
			}
		}

		KEdge edge = KimlUtil.createInitializedEdge();
		bundle.nofKEdges++;

		edge.getData().add(KLayWrapper.of(connection));

		// Every new edge is also recorded on the connection; a reused edge is not added again.
		connection.addToCacheKEdges(edge);

		edge.setSource(sourceNode);
		edge.setSourcePort(sourcePort);
		edge.setTarget(destinationNode);
		edge.setTargetPort(destinationPort);

		// import connection properties
		adapter.setKEdgeInfo(edge, connection, bundle);

		KLayDiagramDebug.debugInfo(DebugRegion.NL_DIAGRAM_IMPORT, "Imported connection between ", sourceNode,
				sourcePort, destinationNode, destinationPort);

		return edge;
	}

	/** Create a dummy root node with KLay settings */
	public KNode createDummyRoot(KNode graph) {

		// The root always exists, even with a null graph, and then has no children.
		KNode dummyRoot = KimlUtil.createInitializedNode();
		if (graph != null) {

			dummyRoot.getChildren().add(graph);
		}

		adapter.setKNodeDummyRootInfo(dummyRoot);

		return dummyRoot;
	}
}
