/*
 * Builds a KLay graph from an FSMModel. toKLay creates an empty root node and a Bundle that holds
 * the per-run state. A breadth-first executor then visits every state and transition, creating one
 * KNode per distinct state and one KEdge per non-start transition whose endpoints exist. Layout
 * settings for nodes, ports, edges and the root are delegated to the adapter, and tooltip data is
 * attached only when the configuration enables it. createDummyRoot separately wraps a graph in an
 * outer node whose layout includes its children.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRenderingUtils;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.fsm.utils.FSMVisitors;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.wizards.specador.FSMTooltipDataWrapper;

/**
 * Imports graph models into their corresponding KLay objects and supplies them with required info.
 * @see FSMDiagramAdapter 
 */
public class FSMDiagramImporter {

	/**
	 * Receives the layout settings for every node, port, edge and root this importer creates.
	 */
	private final FSMDiagramAdapter adapter;
	private final FSMDiagramConfiguration config;

	public FSMDiagramImporter(FSMDiagramAdapter adapter, FSMDiagramConfiguration config) {
		this.adapter = adapter;
		this.config = config;
	}

	public static FSMDiagramImporter getInstance(FSMDiagramConfiguration config){
		return new FSMDiagramImporter(new FSMDiagramAdapter(config), config);
	}

	/**
	 * Per-run state shared by the visitor callbacks. kNodes lets a state that was first reached as
	 * a transition endpoint reuse its node, and the counters feed the debug timeout text.
	 */
	public static class Bundle {
		public final KNode root;
		public final Map<FSMState, KNode> kNodes;
		public final FSMModel model;
		public final DProgressMonitor monitor;

		public int nofKNodes;
		public int nofKEdges;

		private Bundle(KNode root, Map<FSMState, KNode> kNodes, FSMModel model, DProgressMonitor monitor) {
			this.root = root;
			this.kNodes = kNodes;
			this.model = model;
			this.monitor = monitor;
		}

		public static Bundle of(KNode root, Map<FSMState, KNode> kNodes, FSMModel model, DProgressMonitor monitor){
			return new Bundle(root, kNodes, model, monitor);
		}
	}

	
	/**
	 * Transforms a FSMModel into a new KLay graph.
	 */
	public KNode toKLay(String title, FSMModel model, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		// A LinkedHashMap keeps insertion order, so the spacing info later receives the nodes in
		// the order the traversal created them.
		Bundle bundle = Bundle.of(KimlUtil.createInitializedNode(), new LinkedHashMap<>(), model, monitor);
		BFSToKlay(monitor, bundle);
		monitor.setDebugTimeoutInfo(
				new StringBuilder("Nodes: ").append(bundle.nofKNodes)
				.append("\nEdges: ").append(bundle.nofKEdges)
				.toString());
		// Runs only after the traversal, because the adapter needs the full set of created nodes.
		adapter.setKNodesSpacingInfo(bundle.kNodes.values());
		adapter.setRootKNodeInfo(title, bundle.root);
		return bundle.root;
	}

	private void BFSToKlay(DProgressMonitor monitor, Bundle bundle) {

		// With a missing or empty model the root keeps no children, but toKLay still applies
		// spacing and root info and returns it.
		if (bundle.root == null || bundle.model == null || bundle.model.isEmpty()) {
			return;
		}
		// create a BFS executor
		FSMExecutors.newBFS()
		// set the model on which to 'run' the executor
		.setModel(bundle.model, false, monitor)
		// add a visitor which will execute for each state of the model
		.addVisitor(new FSMVisitors.StateVisitor() {
			@Override
			public void visit(IFSMState state) 
			{
				// The visitor gets interface types, and the cast assumes the model holds FSMState
				// instances.
				createOrGetKnode((FSMState) state, bundle);
			}
		})
		// add a visitor which will execute for each transition of the model
		.addVisitor(new FSMVisitors.TransitionVisitor() {
			@Override
			public void visit(IFSMTransition transition) 
			{
				// Edge creation may also create endpoint nodes before the traversal reaches those
				// states.
				createKEdge((FSMTransition) transition, bundle);
			}
		})
		// start the executor
		.start();
	}

	/**
	 * Returns null for a null state and the cached node for a state seen before, so nofKNodes
	 * counts distinct states only.
	 */
	private KNode createOrGetKnode(FSMState state, Bundle bundle) {
		if (state == null) {
			return null;
		}

		if (bundle.kNodes.containsKey(state)) {
			return bundle.kNodes.get(state);
		}

		KNode node = KimlUtil.createInitializedNode();
		bundle.kNodes.put(state, node);
		bundle.nofKNodes += 1;
		// Stores a back-reference so the state can find its node after layout.
		state.setNode(node);

		node.getData().add(KLayWrapper.of(state));
		if (config.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.TOOLTIP)) {
			node.getData().add(FSMTooltipDataWrapper.of(getTooltip(state)));
		}
		// Attaching the node to the root is what places it in the graph handed to layout.
		bundle.root.getChildren().add(node);

		adapter.setKNodeInfo(node, state);
		return node;
	}

	private KEdge createKEdge(FSMTransition transition, Bundle bundle) {
		// Start transitions produce no edge and do not create their endpoint nodes through this
		// call.
		if (FSMUtils.isStartTransition(transition)) {
			return null;
		}

		KNode src = createOrGetKnode((FSMState)transition.getSource(), bundle);
		KNode dst = createOrGetKnode((FSMState)transition.getDestination(), bundle);

		// An edge with a missing endpoint is skipped, and nofKEdges is not incremented for it.
		if (src == null || dst == null) {
			return null;
		}

		KEdge edge = KimlUtil.createInitializedEdge();
		bundle.nofKEdges += 1;
		transition.setEdge(edge);

		/*
		 * provide the additional configuration data wrappers:
		 * KLayWrapper - for the point of origin
		 * FSMTooltipDataWrapper - for the tooltip  
		 */
		edge.getData().add(KLayWrapper.of(transition));
		if (config.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.TOOLTIP)) {
			edge.getData().add(FSMTooltipDataWrapper.of((transition.getSourceInput().toString())));
		}

		FSMDiagramConfiguration.EnforceTransitionPortsOption enforceEdgePorts = (config
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS));

		// set the source node
		edge.setSource(src);
		// Unless the option is NONE, each edge gets its own fresh port on each end, so a state
		// with three incident edges ends up with three ports.
		if (enforceEdgePorts != FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
			// set the source port 
			KPort srcPort = KimlUtil.createInitializedPort();
			src.getPorts().add(srcPort);
			edge.setSourcePort(srcPort);

			// The source port is always passed as floating.
			adapter.setKPortInfo(srcPort, transition.toString() + ".source", true);

			FSMDebugUtils.debugLevelThree("Created source port for transition " + transition);
		}

		// set the target node
		edge.setTarget(dst);
		if (enforceEdgePorts != FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
			// set the target port
			KPort dstPort = KimlUtil.createInitializedPort();

			dst.getPorts().add(dstPort);
			edge.setTargetPort(dstPort);

			// Only true under ALL_STATES_EXCEPT_INITIAL when the edge enters the start state; a
			// transition into any other state, or any other non-NONE option, gives a non-floating
			// target port.
			boolean isFloating = 
					enforceEdgePorts ==  FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL 
					&& FSMUtils.isStartState(transition.getDestination());

			adapter.setKPortInfo(dstPort, transition.toString() + ".target", isFloating);

			FSMDebugUtils.debugLevelThree("Created target port for transition " + transition);
		}

		adapter.setKEdgeInfo(edge, transition);

		return edge;
	}

	/**
	 * A null graph yields a dummy with no children. INCLUDE_CHILDREN lets a single layout run also
	 * process the nested graph.
	 */
	public KNode createDummyRoot(KNode graph) {
		KNode dummy = KimlUtil.createInitializedNode();

		if (graph != null) {
			dummy.getChildren().add(graph);
		}

		FSMRenderingUtils.renderDummyGate(dummy);

		KShapeLayout dummyLayout = dummy.getData(KShapeLayout.class);
		dummyLayout.setProperty(LayoutOptions.EXPAND_NODES, Boolean.valueOf(true));
		dummyLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);

		return dummy;
	}

	/**
	 * Example: a nice ID of "Idle" with ID "IDLE" gives just "Idle", because the comparison
	 * ignores case, while an ID of "S1" gives "Idle = S1".
	 */
	private String getTooltip(FSMState state) {
		StringBuilder tooltip = new StringBuilder();
		IRfNamedElement rElement = state.getElement();

		String name = state.getNiceID();
		String id = state.getID();

		String description = "";
		if (rElement != null) {
			description = rElement.getComment();
		}

		tooltip.append(name);
		if (!(name.equalsIgnoreCase(id))) {
			tooltip.append(" = ").append(id);
		}
		if (description != null && !description.isEmpty()) {
			// A non-empty element comment is appended after numeric character references for a
			// newline and a tab.
			tooltip.append("&#10;&#9;").append(description);
		}
		return tooltip.toString();
	}

}
