package ro.evvono.dvt.diagrams.netlist.utils;

import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.COLLAPSE;
import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.DELETE;
import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.EXPAND;
import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.SHOW_CONNECTIONS;
import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.SHOW_CONNECTIONS_BETWEEN;
import static ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC;
import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.debugError;
import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.debugInfo;
import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION;
import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION;
import static ro.evvono.dvt.diagrams.netlist.model.NLGateKind.BLOCK;
import static ro.evvono.dvt.diagrams.netlist.model.NLGateKind.INSTANCE;
import static ro.evvono.dvt.diagrams.netlist.model.NLGateKind.LOGIC;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.INNER_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_ACTION_SELECTED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_DELETED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_ENCLOSING_ACTION_SELECTED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_FILTERED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_FOCUSED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_PLAIN_ASSIGN;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_RELEVANT;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.OUTER_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.SHOW_DESTINATIONS;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.SHOW_SOURCES;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.TO_COLLAPSE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.TO_EXPAND;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_IN;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_OUT;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.FLOW_REDUCE_UNCONNECTED_GATES;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.FOR_SPECADOR;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.ORDER_BLOCK_PORTS_ALPHABETICALLY;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.REDUCE_EMPTY_BLOCKS;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.REDUCE_INTERFACES;
import static ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLFlowSequentialLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Utility methods for processing a NL AST
 * 
 */
public class NLProcessors {

	/**
	 * Simple BiConsumer that does nothing
	 */
	public static final BiConsumer<NLAbstractBase, NLAbstractBase> IDENTITY = (o, c) -> {/* nothing */};

	private NLProcessors() {
		// utility class
	}

	/**
	 * Expand the model from the given instance, to the desired depth. This method
	 * will call itself recursively to expand the hierarchy to the desired depth.
	 * 
	 * @param topInstance
	 *            the instance from which to expand
	 * @param depth
	 *            the desired depth of the expanded hierarchy, starting from
	 *            topInstance (which is at depth 0)
	 * @param visited
	 *            a set containing the path from top Instance to the current gate.
	 *            Used to stop expanding when the same design element is expanded
	 *            twice.
	 */
	public static final void expandToDepth(NLInstanceGate topInstance, int depth, Set<Object> visited, DProgressMonitor monitor) throws DCanceledException {

		// Cancellation is checked before any work, so a canceled build stops even when the depth
		// is already exhausted.
		NLUtils.checkCanceled(monitor);

		// A depth below 1 means nothing is left to expand. Invisible instances are never expanded,
		// so their hidden contents are not built.
		if (depth < 1 || !NLUtils.isVisible(topInstance))
			return;

		// visited holds the designs on the current path from the top. The call receives it so it
		// can stop a design from being expanded inside itself.
		topInstance.expand(visited);

		// For example, a depth of 2 expands this instance here and then each instance sub-gate
		// with a depth of 1. A depth of 1 expands only this instance.
		int nextDepth = depth - 1;

		// With no depth left, the newly created sub-gates stay collapsed.
		if (nextDepth < 1)
			return;

		for (NLGate subGate : topInstance.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// Only instance gates have a hierarchy to expand. Logic and other gates are skipped.
			if (!(subGate instanceof NLInstanceGate))
				continue;

			// The design of this instance is pushed onto the path before descending, so a
			// recursive instantiation of the same design is detected below.
			addGateToVisited(topInstance, visited);

			expandToDepth((NLInstanceGate) subGate, nextDepth, visited, monitor);

			// The design is popped after each child, so the set always mirrors the current path
			// and not every design seen so far. Siblings that share a design are therefore still
			// expanded.
			removeGateFromVisited(topInstance, visited);
		}

		return;
	}

	/**
	 * Remove the gate from the visited gates set
	 * 
	 * @param gate
	 *            The gate to be removed from the visited gates set
	 * @param visited
	 *            The current set of visited gates
	 */
	public static final void removeGateFromVisited(NLInstanceGate gate, Set<Object> visited) {

		// Null arguments and gates without a design are ignored, which keeps this symmetric with
		// addGateToVisited.
		if (gate == null || visited == null)
			return;

		// The design, not the gate, is the key, so two gates with the same design count as the
		// same path entry.
		IRfNamedElement design = gate.getDesign();
		if (design == null)
			return;
		visited.remove(design);
	}

	/**
	 * Add a gate to the visited gates set
	 * 
	 * @param gate
	 *            The gate to be added to the visited gates set
	 * @param visited
	 *            The current visited gates set
	 */
	public static final void addGateToVisited(NLInstanceGate gate, Set<Object> visited) {

		// Gates without a design are never recorded, so they cannot stop a later expansion.
		if (gate == null || visited == null)
			return;

		IRfNamedElement design = gate.getDesign();
		if (design == null)
			return;

		// The set is keyed by design, so adding the same design twice leaves a single entry. A
		// single removal then clears it.
		visited.add(design);
	}

	/**
	 * Transform the model to obtain flow connections.
	 * 
	 * @param topInstance
	 *            the NLInstanceGate to be used as top
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is
	 *            canceled.
	 */
	public static final void transformToFlowDiagram(NLInstanceGate topInstance, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Each level is checked for cancellation before it is processed, so a long recursive
		// transform stops promptly.
		NLUtils.checkCanceled(monitor);

		if (topInstance == null)
			return;

		// When combinational logic is reduced, sources and destinations are traced through logic
		// gates. Edges then join the gates beyond them rather than the logic.
		boolean reduceLogicGates = config.getFlags().contains(NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES);

		// The flag is placed on the top before its signals are processed. Sub-gates get it in the
		// loop below, so every gate reached by this transform carries it.
		topInstance.addFlag(NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

		// process each signal found in topInstance

		if (topInstance.hasSignals()) {

			// use a shallow copy because the signals can be modified by the processors
			for (NLConnection ownSignal : new ArrayList<>(topInstance.getSignals())) {

				// The iteration runs over a copy of the signal list because connectGates may add
				// flow edges to the same gate while the loop runs.
				NLUtils.checkCanceled(monitor);

				// Only visible signal connections are replaced by flow edges. Edges added earlier
				// and hidden signals are left alone.
				if (!ownSignal.isSignal() || !NLUtils.isVisible(ownSignal))
					continue;

				// make the signal invisible. If it is not replaced by another connection, it
				// will remain invisible at the end.
				NLUtils.makeInvisible(ownSignal);

				// The signal is hidden first and stays hidden; the flow edges created below take
				// its place in the diagram.
				debugInfo(FLOW_DIAGRAM_CONSTRUCTION, "\nTransforming signal", ownSignal);

				// Ports are filtered to visible signal ports and then reduced to a unique set of
				// gates, so one gate with several ports on the signal gives a single edge end.
				Collection<NLGate> sourceGates = collectUniqueGates(
						filterSignalPorts(reduceLogicGates ? NLUtils.getSourcePortsSkippingLogic(ownSignal, false, monitor) : ownSignal.getSourcePorts()));
				
				Collection<NLGate> destinationGates = collectUniqueGates(filterSignalPorts(reduceLogicGates
						? NLUtils.getDestinationPortsSkippingLogic(ownSignal, false, monitor) : ownSignal.getDestinationPorts()));

				// Whether the top drives or reads the signal is captured before the top is removed
				// from the sets. It decides the boundary connections below.
				boolean sourceIsTop = sourceGates.contains(topInstance);
				boolean destinationIsTop = destinationGates.contains(topInstance);

				// remove the top from sources and destinations
				sourceGates.remove(topInstance);
				// The top is removed from both sets so it never appears as an ordinary source or
				// destination. It is joined only through the boundary connections.
				destinationGates.remove(topInstance);

				// replace the blocks with seq blocks and build the gates list
				List<NLGate> sourceGatesWithSeq = new ArrayList<NLGate>();
				// These are lists and keep duplicates, so several sequential blocks mapped to the
				// same flow sequential gate give repeated entries. connectGates copies them into
				// sets.
				List<NLGate> destinationGatesWithSeq = new ArrayList<NLGate>();

				for (NLGate gate : sourceGates) {
					
					NLUtils.checkCanceled(monitor);
							
					// Sequential always blocks are replaced by the single flow sequential gate of
					// their enclosing instance, so all of them share one node.
					if (gate.isSequentialAlwaysBlock())
						sourceGatesWithSeq.add(createOrGetFlowSeqGate(gate));
					else
						sourceGatesWithSeq.add(gate);
				}

				for (NLGate gate : destinationGates) {
					
					NLUtils.checkCanceled(monitor);
					
					// The same replacement is applied on the destination side, so both ends of an
					// edge refer to the same flow sequential gate.
					if (gate.isSequentialAlwaysBlock())
						destinationGatesWithSeq.add(createOrGetFlowSeqGate(gate));
					else
						destinationGatesWithSeq.add(gate);
				}

				// create connection edges, source gates -> destination gates

				// create connection between top and destination gates
				if (sourceIsTop && config.configFlowShowBoundaryConnections())
					connectGates(config, Collections.singletonList(topInstance), destinationGatesWithSeq, ownSignal, topInstance);

				// create connection between source gates and top
				if (destinationIsTop && config.configFlowShowBoundaryConnections())
					connectGates(config, sourceGatesWithSeq, Collections.singletonList(topInstance), ownSignal, topInstance);

				// create connection between source and destination gates
				if (!sourceGatesWithSeq.isEmpty() && !destinationGatesWithSeq.isEmpty())
					connectGates(config, sourceGatesWithSeq, destinationGatesWithSeq, ownSignal, null);

			}
		}
		
		// process each gate

		for (NLGate subGate : topInstance.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// Every direct sub-gate is marked as part of the flow transform, including logic gates
			// and gates that are not expanded.
			subGate.addFlag(NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

			// Only expanded non-logic gates are recursed into. The cast relies on such gates being
			// instance gates.
			if (NLUtils.isExpanded(subGate) && !NLUtils.isLogicGate(subGate)) {
				// The recursion runs before this gate is hidden, so its inner signals are already
				// turned into edges when hideGateInFlowDiagram inspects its ports.
				transformToFlowDiagram((NLInstanceGate) subGate, config, monitor);
			}

			// hide gate internals and connections

			hideGateInFlowDiagram(subGate, config, monitor);
		}
		
		// hide the top block if it contains no visible gate
		if (topInstance.getKind() == BLOCK && !checkIsVisibleGate(topInstance))	{			
			// A block left with no visible sub-gate, at any depth, is hidden as well. Blocks that
			// are top gates are judged only by their own visibility.
			NLUtils.makeInvisible(topInstance);		
		}

	}

	/**
	 * Bypass the bundle gate in the flow diagram and move all connectors.
	 * 
	 * @param bundleGate
	 *            The bundle gate to reduce to a straight connection
	 * @param config
	 *            Model builder configuration
	 */
	private static void bypassBundleGate(NLBundleGate bundleGate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// The bundle gate is replaced by direct edges from the gates that drive its inputs to the
		// gates that read the matching outer signal. Only input ports are followed.
		NLUtils.checkCanceled(monitor);
		
		Set<NLGate> sourceGates = new LinkedHashSet<>();
		Set<NLGate> destinationGates = new LinkedHashSet<>();

		// connect all external signals from dataflow
		for (NLPort bundlePort : bundleGate.getPorts()) {

			NLUtils.checkCanceled(monitor);
			
			// Output ports are skipped because each input connection already leads to its outer
			// destination signal through the name lookup below.
			if (!bundlePort.hasConnections() || bundlePort.getDirection() != DIR_IN)
				continue;

			for (NLConnection sourceConnection : bundlePort.getConnections()) {
				
				NLUtils.checkCanceled(monitor);
				
				// get the destination connection on the outside
				NLConnection destinationConnection = bundleGate.getEnclosingGate().getSignal(NLBusUtils.getOutputPortOrConnectionName(sourceConnection));

				// An input with no outer signal of the matching name produces no edge.
				if (destinationConnection == null)
					continue;

				// create edge connections

				sourceGates = collectUniqueGates(filterSignalPorts(sourceConnection.getSourcePorts()));
				// Both sets are rebuilt for every connection, so edges are never mixed across
				// different input connections.
				destinationGates = collectUniqueGates(filterSignalPorts(destinationConnection.getDestinationPorts()));

				sourceGates.remove(bundleGate);
				// The bundle gate itself is removed from both ends, so no edge touches the gate
				// being bypassed.
				destinationGates.remove(bundleGate);

				if (!sourceGates.isEmpty() && !destinationGates.isEmpty())
					connectGates(config, sourceGates, destinationGates, sourceConnection, null);
			}
		}

		// The bundle gate is hidden even when no edge was created.
		NLUtils.makeInvisible(bundleGate);

		return;
	}

	/**
	 * Apply the configured menu action on the model: expand, collapse, delete,
	 * show sources/destinations or show connections.
	 * 
	 * @param gate
	 *            The top NL gate
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void applyAction(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor, boolean isFlowDiagram) throws DCanceledException {
		
		// Only one action kind is applied per call. Kinds not listed below leave the model
		// unchanged.
		NLUtils.checkCanceled(monitor);
		
		DMenuActionKind actionKind = config.getActionKind();

		if(actionKind == EXPAND) {

			// expand all selected 
			NLProcessors.findAndExpandGates(gate, config, monitor);

		} else if(actionKind == COLLAPSE) {

			// collapse all selected
			NLProcessors.findAndCollapseGates(gate, config, monitor);

		} else if(actionKind == DELETE) {

			// set the focus on all that are set as focused and unset the ACTION_SELECTED flag
			NLProcessors.findAndFocusAfterDelete(gate, monitor);

		} else if(actionKind == DMenuActionKind.SHOW_SOURCES || actionKind == DMenuActionKind.SHOW_DESTINATIONS) {

			//add flags depending of the current action
			NLProcessors.showSourcesAndDestinations(gate, config, monitor);

		} else if(actionKind == SHOW_CONNECTIONS || actionKind == SHOW_CONNECTIONS_BETWEEN 
				|| actionKind == SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC){

			// show all connections around the selected elements
			NLProcessors.findAndShowConnections(gate, config, monitor, actionKind, isFlowDiagram);

		}
	}

	/**
	 * Find the selected gates to expand and expand them to a level of 1.
	 * Expand only the gates that are marked with the flag TO_EXPAND and remove the flag.
	 * @param gate
	 *            The top NL gate
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void findAndExpandGates(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// This is a depth-first walk over instance gates. A gate marked TO_EXPAND is handled
		// before its sub-gates, so gates revealed here are also visited for their own TO_EXPAND
		// marks.
		NLUtils.checkCanceled(monitor);
		
		// Gates without the mark are only traversed, not changed.
		if(gate.hasFlag(TO_EXPAND)) {

			// focus on the expanded element
			gate.addFlag(IS_FOCUSED);

			// make visible the contents of the gates that are partially expanded or invisible
			if(gate.getExpandState() == NLInstanceGateExpandState.PARTIALLY_EXPANDED || gate.getExpandState() == NLInstanceGateExpandState.INVISIBLE) {

				// A partially expanded or invisible gate already has its contents built, so they
				// are only made visible and nothing is expanded again.
				Collection<NLConnection> signals = gate.getSignals();
				for(NLConnection signal : signals) {
					
					NLUtils.checkCanceled(monitor);
					
					NLUtils.makeVisible(signal);
				}

				Collection<? extends NLGate> subGates = gate.getSubGates();
				for(NLGate instanceSubGate : subGates) {
					
					NLUtils.checkCanceled(monitor);
					
					// Sub-gates become visible with their ports. OUTER_VISIBLE lets their outside
					// connections be drawn inside this gate.
					NLUtils.makeGateAndPortsVisible(instanceSubGate);

					// make the ports of sub gates visible from outside
					for(NLPort port : instanceSubGate.getPorts())
						port.addFlag(OUTER_VISIBLE);
				}

				// make visible all the ports
				for(NLPort port : gate.getPorts()) {
					
					// Visibility is forced on the ports of the expanded gate. INNER_VISIBLE lets
					// connections from inside reach them.
					NLUtils.makeVisible(port);
					
					// add internal flag for connections visibility
					port.addFlag(INNER_VISIBLE);
				}

			} else if (gate.getExpandState() == NLInstanceGateExpandState.COLLAPSED) { // expand the to-be-expanded element to a level of 1

				// A collapsed gate has no contents yet. Its ports are shown first and then one
				// level is built.
				for(NLPort port : gate.getPorts()) {
					
					NLUtils.checkCanceled(monitor);
					
					NLUtils.makeVisible(port);
				}

				// A fresh visited set is used, so this expansion does not take part in any other
				// path check.
				expandToDepth(gate, 1, new HashSet<>(), monitor);
			}

			// expand sub-gates on demand
			for (NLGate instanceSubGate : gate.getSubGates()) {
				
				NLUtils.checkCanceled(monitor);
				
				// Blocks inside the expanded gate are opened one more level, so their contents
				// appear together with the gate. The cast relies on blocks being instance gates.
				if (instanceSubGate.getKind() == NLGateKind.BLOCK 
						&& ((NLInstanceGate) instanceSubGate).getExpandState() != NLInstanceGateExpandState.EXPANDED)
					expandToDepth((NLInstanceGate) instanceSubGate, 1, new HashSet<Object>(), monitor);
			}

			// reset flags for the expanded element
			gate.removeFlag(TO_EXPAND);
		}


		// process also the sub-gates
		for (NLGate subGate : gate.getSubGates()) {
			
			// The recursion goes through every sub-gate of every instance, so marks at any depth
			// are found in one call.
			NLUtils.checkCanceled(monitor);
			
			// check for instance gates only
			if(!(subGate instanceof NLInstanceGate))
				continue;

			// execute on instance gates
			findAndExpandGates((NLInstanceGate) subGate, config, monitor);
		}

		return;
	}

	/**
	 * Find the gates that were selected for deletion and put the focus on them 
	 * (for the gates around the deleted ones)
	 * @param gate
	 *            The top NL gate
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void findAndFocusAfterDelete(NLInstanceGate gate, DProgressMonitor monitor) throws DCanceledException {

		// Deleted gates are not handled here. The gates still marked as action-selected get the
		// focus, and their selection mark is cleared.
		NLUtils.checkCanceled(monitor);
		
		if(gate.hasFlag(IS_ACTION_SELECTED)) { // by this flag, the selected elements for delete are found

			gate.addFlag(IS_FOCUSED);
			// The selection mark is removed so it does not carry into the next action.
			gate.removeFlag(IS_ACTION_SELECTED);
		}

		// process also the sub-gates
		for (NLGate subGate : gate.getSubGates()) {
			
			// check for instance gates only
			if(!(subGate instanceof NLInstanceGate))
				continue;

			// execute on gates 
			findAndFocusAfterDelete((NLInstanceGate) subGate, monitor);
		}

		return;
	}

	/**
	 * Find the gates marked for collapse and collapse them.
	 * Collapse only the gates that are marked with the flag TO_COLLAPSE and remove the flag.
	 * @param gate
	 *            The top NL gate
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void findAndCollapseGates(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// The marks are checked on the sub-gates, not on the gate passed in, so a top gate marked
		// TO_COLLAPSE is never collapsed here.
		NLUtils.checkCanceled(monitor);
		
		for (NLGate subGate : gate.getSubGates()) {
			
			// Only instance gates can be collapsed. Other gates with the mark keep it.
			NLUtils.checkCanceled(monitor);
			
			// Both the sub-gates and the signals are cleared, so the collapsed gate drops its
			// whole built subtree and any later expansion builds it again.
			if(subGate.hasFlag(TO_COLLAPSE) && subGate instanceof NLInstanceGate) {

				// focus on the collapsed element
				subGate.addFlag(IS_FOCUSED);

				// collapse to level ZERO all decendents of the collapsed element by nullifying their sub-gates
				((NLInstanceGate) subGate).setSubGates(null);

				// nullify signals
				((NLInstanceGate) subGate).setSignals(null);

				// reset flags for the collapsed element
				subGate.removeFlag(TO_COLLAPSE);
			} 

			// process also the sub-gates 

			// check for instance gates only
			if(!(subGate instanceof NLInstanceGate))
				continue;

			// execute on gates 
			findAndCollapseGates((NLInstanceGate) subGate, config, monitor);
		}

		return;
	}

	/**
	 * Find the sources and/or destinations and apply the show action on them 
	 * @param gate
	 *            The top NL gate
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void showSourcesAndDestinations(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Ports are handled for this gate first and then for its instance sub-gates. A port marked
		// at any depth is processed once, because its marks are cleared afterwards.
		NLUtils.checkCanceled(monitor);
		
		for(NLPort port : gate.getPorts()) {

			// The ports of the top gate are always shown and kept as relevant, whether or not they
			// are marked.
			NLUtils.checkCanceled(monitor);
			
			// make the top ports explicitly visible and relevant
			if(gate.isTopGate()) { 

				NLUtils.makeVisible(port);
				port.addFlag(IS_RELEVANT);
			}

			// exclude non-marked elements and affected parents
			if(!port.hasFlags(SHOW_DESTINATIONS.value() | SHOW_SOURCES.value()))
				continue;

			// expand the affected parent to first level
			expandDownward(port.getEnclosingGate(), monitor);

			// A port can carry both marks. Destinations are handled before sources.
			if(port.hasFlag(SHOW_DESTINATIONS))
				showDestinations(port, monitor);

			if(port.hasFlag(SHOW_SOURCES))
				showSources(port, monitor);
		}

		// process also the sub-gates
		for (NLGate subGate : gate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// check for instance gates only
			if(!(subGate instanceof NLInstanceGate))
				continue;

			// execute on gates 
			showSourcesAndDestinations((NLInstanceGate) subGate, config, monitor);
		}
	}

	/**
	 * Show sources from a given already marked port 
	 * @param port
	 *            The marked port
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void showSources(NLPort port, DProgressMonitor monitor) throws DCanceledException {

		// The port gets the focus even when none of its connections has a source.
		NLUtils.checkCanceled(monitor);
		
		// focus on the port
		port.addFlag(IS_FOCUSED);

		// get all the connections for the port
		Collection<NLConnection> connections = port.getConnections();

		// mark connections
		connectionLoop:
		for(NLConnection connection : connections) {

			// Sources of an output port lie inside its gate, so connections outside it are
			// skipped. Sources of input and inout ports lie outside, so connections inside the
			// gate are skipped.
			NLUtils.checkCanceled(monitor);
			
			// handle outer/inner behavior
			if((port.getDirection() == NLPortDirection.DIR_OUT && connection.getEnclosingGate() != port.getEnclosingGate()) ||
					(port.getDirection() != NLPortDirection.DIR_OUT && connection.getEnclosingGate() == port.getEnclosingGate()))
				continue;

			// retrieve source ports for the current connection
			List<NLPort> sourcePorts = connection.getSourcePorts();

			// ignore connections that has just targets
			if(sourcePorts.isEmpty())
				continue;

			// make all source ports of connections visible
			for(NLPort sourcePort : sourcePorts) {

				// Each source gate is shown with its enclosing generate blocks, so the source is
				// not hidden inside an invisible block.
				NLUtils.checkCanceled(monitor);
				
				// for each port, make gate and generate any parent block visible
				NLUtils.makeGateAndGenerateBlocksVisible(sourcePort.getEnclosingGate());

				// mark the source port as visible
				sourcePort.addFlag(IS_VISIBLE);

				// add external, internal flags based on port direction
				switch(sourcePort.getDirection()) {
				// An output port is reached from outside its gate. Input ports are reached from
				// inside. Inout ports need both sides.
				case DIR_OUT: 
					sourcePort.addFlag(OUTER_VISIBLE);
					break;
				case DIR_INOUT:
					sourcePort.addFlag(OUTER_VISIBLE);
					sourcePort.addFlag(INNER_VISIBLE);
					break;
				default:
					sourcePort.addFlag(INNER_VISIBLE);
					break;
				}
			}

			// make visible the current connection
			NLUtils.makeVisible(connection);

			// from now on, we consider the port to be visible, because it's connection is
			port.addFlag(IS_VISIBLE);			

			// add external, internal flags based on port direction
			switch(port.getDirection()) {
			case DIR_OUT: 
				port.addFlag(INNER_VISIBLE);
				// The labeled continue moves on to the next connection. For the default case the
				// loop also ends here, so all three directions finish alike.
				continue connectionLoop;
			case DIR_INOUT:
				port.addFlag(OUTER_VISIBLE);
				port.addFlag(INNER_VISIBLE);
				continue connectionLoop;
			default:
				port.addFlag(OUTER_VISIBLE);
			}
		}

		// after processing all connections, reset the marker on port
		port.removeFlag(SHOW_SOURCES);

		return;
	}

	/**
	 * Show destinations from a given already marked port 
	 * @param port
	 *            The marked port
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void showDestinations(NLPort port, DProgressMonitor monitor) throws DCanceledException {

		// This mirrors showSources with the sides swapped. Destinations of an output port lie
		// outside its gate, and those of an input port lie inside.
		NLUtils.checkCanceled(monitor);
		
		// focus on the port
		port.addFlag(IS_FOCUSED);

		// get all the connections for the port
		Collection<NLConnection> connections = port.getConnections();

		// mark connections
		connectionLoop:
		for(NLConnection connection : connections) {

			NLUtils.checkCanceled(monitor);
			
			// handle outer/inner behavior
			if((port.getDirection() != NLPortDirection.DIR_OUT && connection.getEnclosingGate() != port.getEnclosingGate()) ||
					(port.getDirection() == NLPortDirection.DIR_OUT && connection.getEnclosingGate() == port.getEnclosingGate()))
				continue;

			// retrieve destination ports for the current connection
			List<NLPort> destinationPorts = connection.getDestinationPorts();

			// ignore connections that has just sources
			if(destinationPorts.isEmpty())
				continue;

			// make destination ports visible
			for(NLPort destinationPort : destinationPorts) {
				
				NLUtils.checkCanceled(monitor);
				
				// for each destination port, make gate and generate any parent block visible
				NLUtils.makeGateAndGenerateBlocksVisible(destinationPort.getEnclosingGate());

				// mark the destination port as visible
				destinationPort.addFlag(IS_VISIBLE);

				// add external, internal flags based on port direction
				switch(destinationPort.getDirection()) {
				// Destinations reached from inside the enclosing gate are output ports, so they
				// are shown on their inner side.
				case DIR_OUT: 
					destinationPort.addFlag(INNER_VISIBLE);
					break;
				case DIR_INOUT:
					destinationPort.addFlag(OUTER_VISIBLE);
					destinationPort.addFlag(INNER_VISIBLE);
					break;
				default:
					destinationPort.addFlag(OUTER_VISIBLE);
					break;
				}
			}

			// make the current connection visible
			NLUtils.makeVisible(connection);

			// from now on, we consider the port to be visible, because it's connection is
			port.addFlag(IS_VISIBLE);

			// add external, internal flags based on port direction
			switch(port.getDirection()) {
			case DIR_OUT: 
				port.addFlag(OUTER_VISIBLE);
				continue connectionLoop;
			case DIR_INOUT:
				port.addFlag(OUTER_VISIBLE);
				port.addFlag(INNER_VISIBLE);
				continue connectionLoop;
			default:
				port.addFlag(INNER_VISIBLE);
				continue connectionLoop;
			}
		}

		// after processing all connections, reset the marker on port
		port.removeFlag(SHOW_DESTINATIONS);

		return;
	}

	/**
	 * Expand a given gate one level down
	 * @param gate
	 *            The top NL gate to be expanded
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void expandDownward(NLGate gate, DProgressMonitor monitor) throws DCanceledException {

		// Only collapsed instance gates are changed. Gates that are already expanded keep their
		// current visibility.
		NLUtils.checkCanceled(monitor);

		// expand the element to first level
		if(gate instanceof NLInstanceGate) { // expand the to-be-expanded element to a level of 1
			
			NLInstanceGate instanceGate = (NLInstanceGate) gate;
			// The new level is built, its bus bundle gates are adjusted, and then everything in it
			// is hidden. The callers then reveal only what the action needs.
			if(instanceGate.getExpandState() == NLInstanceGateExpandState.COLLAPSED) {

				// expand the current instance to a level of 1
				expandToDepth(instanceGate, 1, new HashSet<Object>(), monitor);

				// process blocks for identification of bundle gates
				NLBusUtils.adjustBusBundleGates(instanceGate, monitor);

				// make invisible all gates and ports (we will make visible only the required
				// elements)
				for (NLConnection signal : ((NLInstanceGate) gate).getSignals())
					NLUtils.makeInvisible(signal);

				// the top-level for the expanded element
				for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
					// Sub-gates and their ports are hidden one by one. The expanded gate's own
					// ports are not touched.
					NLUtils.makeInvisible(subGate);
					for (NLPort subGatePort : subGate.getPorts())
						NLUtils.makeInvisible(subGatePort);
				}
			}	
		}
	}

	/**
	 * Find the gates that were marked as show connections and mark all the enclosing gates 
	 * @param gate
	 *            The top NL gate
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void findAndShowConnections(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor, DMenuActionKind actionKind, boolean isFlowDiagram) throws DCanceledException {

		// The order matters: everything is hidden, then selections are turned into port marks,
		// then those marks are revealed, and only then are connections added around or between the
		// selected gates.
		NLUtils.checkCanceled(monitor);
		
		// A linked set keeps the selected gates in the order they were found and without
		// duplicates.
		Set<NLInstanceGate> selectedGates = new LinkedHashSet<>();

		// hide all elements around the top
		NLFiltersProcessors.hideEverything(gate, monitor);

		//set show sources and show destinations for ports connected
		showConnectionsRecursive(gate, config, selectedGates, monitor, actionKind);

		// reveal sources and destinations for all marked ports
		showSourcesAndDestinations(gate, config, monitor);

		//if we have a show connections between, we connect all selected elements
		if(actionKind == SHOW_CONNECTIONS_BETWEEN || actionKind == SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC) {

			// The "between" kinds connect only the selected gates to one another instead of
			// showing every connection of each gate.
			NLAdvancedFiltersProcessors.showConnectiosBetweenGates(selectedGates, config, monitor);

		} else { // we have a regular show connections on the selected elements

			// Whether internal always-block logic is shown depends on the configuration flag, not
			// on the action kind.
			boolean showInternalLogic = config.getFlags().contains(DETAILED_ALWAYS_BLOCK_LOGIC);

			//process each selected gate for show all connections
			for(NLInstanceGate selected : selectedGates ) {
				
				NLUtils.checkCanceled(monitor);
				
				NLAdvancedFiltersProcessors.showConnectionsOfGate(selected, config, showInternalLogic, monitor, isFlowDiagram);
			}
		}
	}

	/**
	 * Show connections for all ports of the selected gate, get the external connections to all ports and 
	 * show then accordingly
	 * @param gate
	 *            The gate that has to reveal connections
	 * @param config
	 *            Model builder configuration
	 * @param selectedGates
	 *            A set with selected gates that are found recursive
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void showConnectionsRecursive(NLInstanceGate gate, NLConfig config, Set<NLInstanceGate> selectedGates, DProgressMonitor monitor, DMenuActionKind actionKind) throws DCanceledException {

		// For the flow-to-schematic action, flow edges are removed from every visited gate before
		// its marks are read, so edges from the flow diagram do not affect the result.
		NLUtils.checkCanceled(monitor);
		
		if (actionKind == SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC)
			reverseFlowTransformation(gate);		

		// A selected gate is recorded once and its selection mark is cleared, so repeated calls do
		// not pick it up again.
		if(gate.hasFlag(IS_ACTION_SELECTED)) {

			// add the gate to the list with selected gates
			selectedGates.add(gate);

			// for the selected element, remove the ACTION_SELECTED flag and set the focus
			gate.removeFlag(IS_ACTION_SELECTED);
			gate.addFlag(IS_FOCUSED);
		}

		// test all sub-gates that are marked
		for(NLGate subGate : gate.getSubGates()) {
			
			NLUtils.checkCanceled(monitor);
			
			// The sub-gates are visited before this gate's ports and signals, so the selected
			// gates below are collected first.
			if (subGate instanceof NLInstanceGate) {
				showConnectionsRecursive((NLInstanceGate) subGate, config, selectedGates, monitor, actionKind);
			}
		}

		for(NLPort port : gate.getPorts()) {

			NLUtils.checkCanceled(monitor);
			
			// A selected port is turned into both show-sources and show-destinations marks.
			// showSourcesAndDestinations consumes those marks later.
			if(port.hasFlag(IS_ACTION_SELECTED)) {

				// The gate and its generate blocks are made visible so the marked port has
				// something to be drawn on.
				NLUtils.makeGateAndGenerateBlocksVisible(gate);

				// for each marked port, mark it as visible and drive the show connections 
				port.addFlag(SHOW_SOURCES);
				port.addFlag(SHOW_DESTINATIONS);

				// remove action selected and set focus
				port.removeFlag(IS_ACTION_SELECTED);

				// focus on the port
				port.addFlag(IS_FOCUSED);
			}
		}

		for(NLConnection connection : gate.getSignals()) {

			NLUtils.checkCanceled(monitor);
			
			// Only selected signals are handled. Other signals stay in whatever state
			// hideEverything left them.
			if(!connection.hasFlag(IS_ACTION_SELECTED))
				continue;

			// Show all elements involved in the selected connection / mark targets
			showAroundConnection(connection);

			// remove action selected and set focus
			connection.removeFlag(IS_ACTION_SELECTED);

			// focus on the connection
			connection.addFlag(IS_FOCUSED);
		}
	}

	/**
	 * Mark visible all elements involved in a selected connection
	 * @param connection
	 *            Connection to be visualized
	 */
	private static void showAroundConnection(NLConnection connection) {

		// make the selected connection visible
		NLUtils.makeVisible(connection);

		// mark visible the ports connected to the selected connection
		for(NLPort port : connection.getTargets()) {

			// get enclosing gate
			NLGate enclosingGate = port.getEnclosingGate();

			// make the gate visible
			NLUtils.makeGateAndPortsVisible(enclosingGate);

			// add external, internal flags based on port dependencies to connection's enclosing gate
			if(port.getEnclosingGate().equals(connection.getEnclosingGate()))
				port.addFlag(INNER_VISIBLE);
			else 
				port.addFlag(OUTER_VISIBLE);

			// check if the enclosing gate has a gate to visit (e.g. parent gate)
			enclosingGate = enclosingGate.getEnclosingGate();
			// The walk goes up to the gate with no parent, so the target is never left inside a
			// hidden ancestor.
			while (enclosingGate != null) {		

				NLUtils.makeGateAndPortsVisible(enclosingGate);

				// check if the gate has a parent
				enclosingGate = enclosingGate.getEnclosingGate();				
			}
		}

		return;		
	}

	/**
	 * <p>Clean the model for other events. When selecting/deleting objects, deleting/re-selecting gates, ports and connections if
	 * they were selected for show connections / show terminals<p>
	 * 
	 * @param gate 
	 *            The top gate for cleaning
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void cleanModel(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// The whole subtree is cleaned before a new action. Focus and cached graph objects are
		// always reset. Relevance is reset only for the show-connections kinds.
		NLUtils.checkCanceled(monitor);
		
		// Only show-connections actions rebuild relevance from scratch, so only they clear
		// IS_RELEVANT.
		boolean clearIsRelevant = config.getActionKind() == SHOW_CONNECTIONS ||
				config.getActionKind() == SHOW_CONNECTIONS_BETWEEN || 
				config.getActionKind() == SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC;
		
		// The gate and its ports are cleaned for every gate kind. Signals and sub-gates exist only
		// on instance gates.
		cleanElement(gate, clearIsRelevant);

		for(NLPort port : gate.getPorts()) {
			
			NLUtils.checkCanceled(monitor);
			
			cleanElement(port, clearIsRelevant);
		}

		// Non-instance gates have no signals or sub-gates, so the recursion ends here.
		if(!(gate instanceof NLInstanceGate))
			return;

		// mark all connections with current config
		for(NLConnection connection : ((NLInstanceGate) gate).getSignals()) {

			NLUtils.checkCanceled(monitor);
			
			cleanElement(connection, clearIsRelevant);
		}

		for(NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			cleanModel(subGate, config, monitor);
		}

		return;
	}

	/**
	 * Clean an NL element (gate, port or connection)
	 * 
	 * @param element
	 *            the element to be cleaned
	 * @param clearIsRelevant
	 *            flag to check for cleaning IS_RELEVANT flag, if the model has to
	 *            be cleaned after show connections actions.
	 */
	private static void cleanElement(NLAbstractBase element, boolean clearIsRelevant) {

		// A filtered element is made visible again and its filter mark is dropped, so the next
		// filter pass starts from the unfiltered state.
		if(element.hasFlag(IS_FILTERED)) {

			element.addFlag(IS_VISIBLE);
			element.removeFlag(IS_FILTERED);
		}

		// Focus is always cleared, so only the current action sets new focus.
		element.removeFlag(IS_FOCUSED);

		// reset KGraph / KEdge cache
		if (element instanceof NLPort)
			((NLPort) element).setCachedKPort(null);

		// Cached edges are dropped for every connection. Go-to info is cleared only for edge
		// connections, which carry info built by the flow transform.
		if (element instanceof NLConnection) {
			((NLConnection) element).setCachedKEdges(null);
			if (((NLConnection) element).isEdge())
				((NLConnection) element).setGoToInfo(null);
		}

		// After a show-connections action, every element not deleted is made visible again and
		// loses relevance, so the next action starts from the full model.
		if(clearIsRelevant) {

			element.removeFlag(IS_RELEVANT);
			// make all elements not deleted visible again
			if(!element.hasFlag(IS_DELETED))
				element.addFlag(IS_VISIBLE);
		}
	}

	/**
	 * Show internal logic gates within DETAILED_ALWAYS_BLOCK
	 * 
	 * @param gate
	 *            the starting gate to process for viewing internal logic gates
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void showInternalLogicGates(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Nothing is done unless detailed always-block logic is enabled in the configuration.
		NLUtils.checkCanceled(monitor);
				
		// exclude the internal logic processor in case configuration says so
		if(!config.getFlags().contains(DETAILED_ALWAYS_BLOCK_LOGIC))
			return;

		// case where logic gate is enclosed by an expanded block that is already made visible,
		// so we must expose all ports
		if(NLUtils.isLogicGate(gate.getEnclosingGate())) {

			// make all ports explicitly visible, so that the are visible by default
			for (NLPort port : gate.getPorts()) {
				
				NLUtils.checkCanceled(monitor);
				
				port.addFlag(OUTER_VISIBLE);
			}
				
		} else if(NLUtils.isLogicGate(gate)) { // mark all explicitly visible elements
			
			// make all elements visible that were marked by show connections
			for (NLPort port : gate.getPorts()) {

				NLUtils.checkCanceled(monitor);
				
				// Hidden ports stay hidden, so show-connections choices are kept.
				if(NLUtils.isVisible(port))
					port.addFlag(INNER_VISIBLE);
			}

			// make all connections visible
			for (NLConnection connection : ((NLInstanceGate) gate).getSignals()) {
				
				NLUtils.checkCanceled(monitor);
				
				NLUtils.makeVisible(connection);
			}

			// mark all driven internal logic gates as visible
			for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
				
				NLUtils.makeGateAndPortsVisible(subGate);
			}
		}

		// only instance gates have sub-gates
		if (!(gate instanceof NLInstanceGate))
			return;

		// treat all sub-gates
		for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
			
			NLUtils.checkCanceled(monitor);
			
			showInternalLogicGates(subGate, config, monitor);
		}

	}

	/**
	 * Mark the visible element of the NL Model to be relevant for show connections filters
	 * 
	 * @param gate top gate of the NL Model
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void makeAllVisibleRelevant(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Relevance is added only to elements that are visible now. Nothing loses relevance here.
		NLUtils.checkCanceled(monitor);
		
		if (NLUtils.isVisible(gate))
			gate.addFlag(IS_RELEVANT);

		for (NLPort port : gate.getPorts()) {
			
			NLUtils.checkCanceled(monitor);
			
			if (NLUtils.isVisible(port))
				port.addFlag(IS_RELEVANT);
		}

		// Non-instance gates end the walk after their ports.
		if (!(gate instanceof NLInstanceGate))
			return;
		
		for (NLConnection connection : ((NLInstanceGate) gate).getSignals()) {
			
			NLUtils.checkCanceled(monitor);
			
			if (NLUtils.isVisible(connection)) 
				connection.addFlag(IS_RELEVANT);
		}
		
		for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {		

			NLUtils.checkCanceled(monitor);
			
			makeAllVisibleRelevant(subGate, config, monitor);
		}

	}

	/**
	 * Call to execute machine to apply filters on the NL Model
	 * 
	 * @param gate the gate used as top
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void applyFilters(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		
		// This delegates to the filter processor. Only the cancellation check is added here.
		NLUtils.checkCanceled(monitor);
		
		NLFiltersProcessors.applyFilters(gate, config, monitor);
	}

	/**
	 * Clean only actions selected flags from the NL Model
	 * 
	 * @param gate the gate used as top
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.	 */
	public static final void cleanActionSelectedElements(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Only IS_FOCUSED is cleared on the gate, its ports, its signals and all sub-gates at
		// every depth.
		NLUtils.checkCanceled(monitor);
		
		gate.removeFlag(IS_FOCUSED);

		for(NLPort port : gate.getPorts()) {

			NLUtils.checkCanceled(monitor);
			
			port.removeFlag(IS_FOCUSED);
		}

		for(NLConnection connection : gate.getSignals()) {

			NLUtils.checkCanceled(monitor);
			
			connection.removeFlag(IS_FOCUSED);
		}

		for(NLGate subGate : gate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// check for instance gates only
			if (subGate instanceof NLInstanceGate)
				cleanActionSelectedElements((NLInstanceGate) subGate, config, monitor);
			else 
				subGate.removeFlag(IS_FOCUSED);
		}		

		return;
	}

	/**
	 * Check if an NL Element (gate, port or connection) can be made visible
	 * 
	 * @param element
	 *            the element to be checked
	 * @return true if the element is not a deleted or a plain assign gate
	 */
	protected static boolean canMakeVisible(NLAbstractBase element) {
		// Plain-assign and deleted elements are tested with one combined flag mask.
		return !element.hasFlags(IS_PLAIN_ASSIGN.value() | IS_DELETED.value());
	}

	/**
	 * Check if an NL Gate can be made invisible
	 * 
	 * @param gate
	 *            the gate to be checked
	 * @return true if the gate is not focused and has no enclosing action selected
	 */
	protected static boolean canMakeInvisible(NLGate gate) {
		// Focused gates and gates inside an action selection are tested with one combined flag
		// mask.
		return !gate.hasFlags(IS_FOCUSED.value() | IS_ENCLOSING_ACTION_SELECTED.value());
	}

	/**
	 * Return a copy of model under top, including gates, ports, and connections
	 * (and subtree)
	 * 
	 * @param top
	 *            NLInstance gate top instance for copy
	 * @param biConsumer
	 *            Operation to execute on each object
	 * @return NLInstanceGate the root of the copied model
	 */
	public static NLInstanceGate copyModel(NLInstanceGate top, BiConsumer<NLAbstractBase, NLAbstractBase> biConsumer) {

		// A null top gives a null copy and the consumer is not called.
		if (top == null)
			return null;

		// The maps link each original to its copy. Connections can only be copied after every port
		// copy exists, so the copy runs in two passes.
		Map<NLGate, NLGate> gatesMap = new LinkedHashMap<>();
		Map<NLPort, NLPort> portsMap = new LinkedHashMap<>();

		// Pass one copies gates and ports of the whole subtree. Pass two copies signals and links
		// them to the copied ports.
		NLInstanceGate newTop = (NLInstanceGate) copyGatesAndPorts(top, null, gatesMap, portsMap, biConsumer);

		copySignals(top, gatesMap, portsMap, biConsumer);

		// The maps are local and are not part of the result.
		gatesMap = null;
		portsMap = null;

		return newTop;
	}

	/**
	 * Private method for copying the NL Model NLGates hierarchy and NLPorts
	 * 
	 * @param gate
	 *            the gate to be copied
	 * @param enclosingGate
	 *            the parent gate of the gate to be copied
	 * @param gatesMap
	 *            internal map to keep gates mapping
	 * @param portsMap
	 *            internal map to keep ports mapping
	 * @param biConsumer
	 *            the operation to run for NL Elements
	 * @return NLGate the copy of the gate
	 */
	private static NLGate copyGatesAndPorts(NLGate gate, NLInstanceGate enclosingGate, Map<NLGate, NLGate> gatesMap, Map<NLPort, NLPort> portsMap, BiConsumer<NLAbstractBase, NLAbstractBase> biConsumer) {

		// Each copy is linked to the parent copy, so the tree is rebuilt top-down.
		NLGate gateCopy = gate.getCopy(enclosingGate);

		// Every gate is recorded so copySignals can find the copy of the gate that owns each
		// signal.
		gatesMap.put(gate, gateCopy);

		if(enclosingGate != null)
			enclosingGate.addSubGate(gateCopy);

		// copy the ports
		for(NLPort port : gate.getPorts()) {

			NLPort portCopy = port.getCopy(gateCopy);

			// execute biConsumer
			biConsumer.accept(port, portCopy);

			portsMap.put(port, portCopy);

			gateCopy.addPort(portCopy);
		}

		// execute biConsumer for gate
		biConsumer.accept(gate, gateCopy);

		// copy subgates
		if (gate instanceof NLInstanceGate) {
			for (NLGate subGate : ((NLInstanceGate) gate).getSubGates())
				copyGatesAndPorts(subGate, (NLInstanceGate) gateCopy, gatesMap, portsMap, biConsumer);			
		}

		return gateCopy;
	}

	/**
	 * Private method to copy the signals between NLPorts / NLInstance gates. This
	 * method is called after the gates and ports have been created.
	 * 
	 * @param gate
	 *            the gate that is parent of the signal to be copied
	 * @param gatesMap
	 *            internal map to keep gates mapping
	 * @param portsMap
	 *            internal map to keep ports mapping
	 * @param biConsumer
	 *            the operation to run for NL Elements
	 */
	private static void copySignals(NLInstanceGate gate, Map<NLGate, NLGate> gatesMap, Map<NLPort, NLPort> portsMap, BiConsumer<NLAbstractBase, NLAbstractBase> biConsumer) {

		for(NLConnection connection : gate.getSignals()) {

			// Every gate passed here was copied in pass one, because both passes walk the same
			// subtree.
			NLInstanceGate gateCopy = (NLInstanceGate) gatesMap.get(gate);

			NLConnection connectionCopy = connection.getCopy(gateCopy);			
			gateCopy.addSignal(connectionCopy);

			// Copy over the targets
			for(NLPort port : connection.getTargets()) {
				// A target outside the copied subtree has no copy. It is dropped, so the copied
				// connection keeps only targets within the copy.
				NLPort portCopy = portsMap.get(port);

				if (portCopy != null) {
					connectionCopy.addTarget(portCopy);
					// The link is set on both sides, so a port copy lists the connection and the
					// connection lists the port.
					portCopy.addConnection(connectionCopy);
				}
			}

			// execute biConsumer for signal
			biConsumer.accept(connection, connectionCopy);
		}

		// copy connections for sub-gates hierarchy
		for(NLGate subGate : gate.getSubGates()) {

			if(subGate instanceof NLInstanceGate)
				copySignals((NLInstanceGate) subGate, gatesMap, portsMap, biConsumer);
		}

		return;
	}

	/**
	 * Reduce the unconnected ports for a valid top gate
	 * 
	 * @param gate
	 *            the gate that is parent of the ports to be reduced
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static void reduceUnconnectedPorts(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
				
		// Nothing happens unless port reduction is configured. Hidden gates and their whole
		// subtrees are skipped.
		if(!config.reducePorts())
			return;

		if(!NLUtils.isVisible(gate))
			return;

		// With detailed logic off, connections inside logic gates do not count toward keeping a
		// port.
		boolean showInternalLogic = config.getFlags().contains(DETAILED_ALWAYS_BLOCK_LOGIC);

		// reduce ports that have no visible connection
		Collection<NLPort> ports = gate.getPorts();
		for(NLPort port : ports) {

			NLUtils.checkCanceled(monitor);
			
			// did we find a visible connection on current port
			boolean hasVisibleConnections = false;

			Collection<NLConnection> connections = port.getConnections();
			for(NLConnection connection : connections) {

				NLUtils.checkCanceled(monitor);
				
				// in case we hide logic connections, we reflect that in number of connected ports				
				boolean isRelevant = showInternalLogic || connection.getEnclosingGate().getKind() != NLGateKind.LOGIC;

				// The targets are copied into a list to get a size and to iterate them.
				List<NLPort> targets = new ArrayList<>(connection.getTargets());

				// consider only relevant and visible connections with other targets
				if(isRelevant && NLUtils.isVisible(connection) && targets.size() > 1) {
					
					// make sure that we have at least another visible target
					for (NLPort target : targets) {
						
						NLUtils.checkCanceled(monitor);
						
						// The other target's gate must also be visible. A link to a hidden gate
						// does not keep the port.
						if(!port.equals(target) && NLUtils.isVisible(target) && NLUtils.isVisible(target.getEnclosingGate())) {
							hasVisibleConnections = true;
							break;
						}
					}
				} 

				// one visible and allowed connection is enough to mark port as relevant.
				if(hasVisibleConnections)
					break;
			}

			// ports that don't have visible connections will be hidden
			if(!hasVisibleConnections) {
				// The port is hidden with the first argument set to true, as in the other
				// reduction steps.
				NLUtils.makeInvisible(true, port);
			}
		}

		// reduce ports for sub-gates as well if instance gate
		if (gate instanceof NLInstanceGate) {
			for(NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
				
				NLUtils.checkCanceled(monitor);
				
				reduceUnconnectedPorts(subGate, config, monitor);
			}
		}

		return;
	}

	/**
	 * Reduce unconnected gates for a valid top gate
	 * 
	 * @param gate
	 *            the gate that is parent of the gats to be reduced
	 * @param config
	 *            Model builder configuration
	 * @param isFlowDiagram
	 *            flag for applying reduce gates for flow/schematic diagram
	 *            visualization
	 */
	public static void reduceUnconnectedGates(NLGate gate, NLConfig config, boolean isFlowDiagram) {

		// give up reducing gates if the configuration does not match
		if(!NLUtils.isVisible(gate) || !config.reduceGates())
			return;

		// process all internal gates if current one is an instance gate
		if(gate instanceof NLInstanceGate) {

			// Sub-gates are reduced first. That way this gate's check for visible sub-gates below
			// already sees their final state.
			for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
				reduceUnconnectedGates(subGate, config, isFlowDiagram);
			}
		}		

		// keep the top gate visible
		if(gate.isTopGate())
			return;

		// allow only certain gates to be made invisible (e.g. don't hide focused elements)
		if(!canMakeInvisible(gate))
			return;

		// search for visible ports on current gate
		boolean hasVisiblePorts = false;

		for(NLPort port : gate.getPorts()) {
			// for flow diagrams only edge ports count,
			// for schematic diagrams only non-edge ports count
			if(NLUtils.isVisible(port) && !(isFlowDiagram ^ port.isEdgePort())) {
				hasVisiblePorts = true;
				break;
			}
		}

		// A gate with no counted port is hidden, except an instance gate that still has at least
		// one visible sub-gate.
		if(!hasVisiblePorts) {
			// keep instance gate visible if it has visible sub-gates
			if (gate instanceof NLInstanceGate) {

				boolean keepVisible = false;
				if (gate instanceof NLInstanceGate) {
					for(NLGate subGate : ((NLInstanceGate) gate).getSubGates())
						keepVisible |= NLUtils.isVisible(subGate);
				}

				// if there are no visible sub-gates, we can hide the current gate
				if(!keepVisible)
					NLUtils.makeInvisible(true, gate);
			} else {
				// if the gate is not an instance gate, hide it directly
				NLUtils.makeInvisible(true, gate);
			}
		}

	}

	/**
	 * Method to reduce PlainAssigns objects for a gate, recursive
	 * 
	 * @param gate
	 *            the gate to be reduced
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static void reducePlainAssigns(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// Nothing happens unless plain assigns are hidden in the configuration.
		NLUtils.checkCanceled(monitor);
		
		if(!config.hidePlainAssigns())
			return;

		for(NLGate subGate : gate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// apply recursively for INSTANCE and BLOCKS classes
			if (subGate.getKind() == INSTANCE || subGate.getKind() == BLOCK) {
				reducePlainAssigns((NLInstanceGate) subGate, config, monitor);
			}

			// in case condition does not apply, we skip the gate
			if(!subGate.hasFlag(IS_PLAIN_ASSIGN))
				continue;

			// make the subgate invisible
			NLUtils.makeInvisible(true, subGate);

			NLPort inPort = null;
			NLPort outPort = null;

			// get the input and output port
			for(NLPort port : subGate.getPorts()) {
				
				NLUtils.checkCanceled(monitor);
				
				// The last input port and the last non-input port win. A gate lacking either is
				// left hidden but not spliced.
				if(port.getDirection() == DIR_IN)
					inPort = port;
				else 
					outPort = port;				
			}

			if(inPort == null || outPort == null)
				continue;

			// re-draw the connections now. Loop over all connections for the in port
			for(NLConnection connection : inPort.getConnections()) {

				NLUtils.checkCanceled(monitor);
				
				// Connections inside the gate itself are not outer connections and are skipped.
				if(subGate.equals(connection.getEnclosingGate())) 
					continue;

				// Unlink source's gate
				Set<GoToInfo> markers = new LinkedHashSet<>(subGate.getGoToSource());
				// The input port is taken off the outer driving connection before merging.
				connection.removeTarget(inPort);

				for(NLConnection connection2 : outPort.getConnections()) {
					
					NLUtils.checkCanceled(monitor);

					// Only outer connections of the output port are merged. The gate's inner
					// connections are skipped.
					if(connection2.getEnclosingGate().equals(subGate))
						continue;

					// Remove the link between the out port and the outer connection
					connection2.removeTarget(outPort);

					// copy source markers for both connections
					for(GoToInfo marker : connection.getGoToSource()) {
						
						NLUtils.checkCanceled(monitor);
						
						// The linked set keeps the first position of each marker. The contains
						// test only prevents repeats.
						if(!markers.contains(marker))
							markers.add(marker);
					}

					for(GoToInfo marker : connection2.getGoToSource()) {
						
						NLUtils.checkCanceled(monitor);
						
						if(!markers.contains(marker))
							markers.add(marker);
					}

					// set new markers for merged connections
					connection.setGoToInfo(markers);

					// Every target moves from the outer output connection to the driving
					// connection, and both sides of each link are updated. The output connection
					// ends with no targets.
					Iterator<NLPort> it = connection2.getTargets().iterator();
					while (it.hasNext()) {		

						NLUtils.checkCanceled(monitor);
						
						NLPort target = it.next();
						connection.addTarget(target);
						target.addConnection(connection);
						target.removeConnection(connection2);
						// cleanup target from connection2
						it.remove();
					}
				}
			}
		}

		return;
	}

	/**
	 * Connect source and destination gates based on a signal/edge object.
	 * 
	 * @param config
	 *            Model builder configuration
	 * @param sourceGates
	 *            Source gates
	 * @param destinationGates
	 *            Destination gates
	 * @param signal
	 *            Signal = Lowest level connection object
	 * @param topGate
	 *            the top gate for boundary connections, or null
	 */
	private static void connectGates(NLConfig config, Collection<NLGate> sourceGates, Collection<NLGate> destinationGates, NLConnection signal, NLInstanceGate topGate) {

		// connect extra destination gates
		Collection<NLGate> exDestinationGates = new LinkedHashSet<>(destinationGates);

		// remove destination gates that are contained in the source
		exDestinationGates.removeAll(sourceGates);

		// create connections for extra destination gates
		if(!exDestinationGates.isEmpty()) {
			// Every source gets an edge to all extra destinations, so N sources and M destinations
			// give N calls, each with M targets.
			for(NLGate sourceGate : sourceGates) {
				sourceGate.makeFlowEdgeConnection(exDestinationGates, config.getFlags(), signal, false, topGate);
			}
		}

		// connect retained destination gates
		Collection<NLGate> retDestinationGates = new LinkedHashSet<>(destinationGates);

		// retain destination gates that are contained in the source
		retDestinationGates.retainAll(sourceGates);

		// create self-loop on retained destination gates
		if(!retDestinationGates.isEmpty()) {

			// get the first source gate
			NLGate chosenSourceGate = sourceGates.iterator().next();

			// remove the gate itself
			retDestinationGates.remove(chosenSourceGate);

			// create self-loop on first source gate
			chosenSourceGate.makeFlowEdgeConnection(retDestinationGates, config.getFlags(), signal, true, topGate);
		}

	}

	/**
	 * Obtain a new flow sequential logic gate instance pointing to the gateInstance
	 * 
	 * @param gate
	 *            Gate to be added as sub-gate inside FlowSequentialLogicGate
	 * @return The FlowSequentialLogicGate containing the gate under the
	 *         parent/gate.containerGate
	 */
	private static NLGate createOrGetFlowSeqGate(NLGate gate) {

		// return a null argument as it is
		if(gate == null)
			return gate;

		// get the containing gateInstance or return gate if null
		NLInstanceGate enclosingGate = gate.getEnclosingGate();
		if(enclosingGate == null)
			return gate;

		// check if seq. gate exists
		NLGate subGate = enclosingGate.getSubGate(NLUtils.getSeqNLName(enclosingGate));

		// if seqGate exists, return
		if(subGate instanceof NLFlowSequentialLogicGate) {

			// add the goToInfo from the source gate
			((NLFlowSequentialLogicGate) subGate).addGoToInfo(gate.getGoToSource());

			// If a sub-gate with that name exists but is not a flow sequential gate, a new one is
			// created and added below.
			return subGate;
		}

		// create the new Seq gate in case it does not exist
		NLFlowSequentialLogicGate newSeqGate = (NLFlowSequentialLogicGate) enclosingGate.addSubGate(
				NLFactory.createGate(NLLogicStatement.FLOW_SEQ, enclosingGate));

		// keep the markers from the sequential gate
		newSeqGate.addGoToInfo(gate.getGoToSource());

		return newSeqGate;
	}

	/**
	 * Hide an gate or its connections in the Flow Diagram
	 * 
	 * @param subGate
	 *            the gate to be analyzed and possibly hidden
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static final void hideGateInFlowDiagram(NLGate subGate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// handle bundle gates in FlowDiagram.
		// bypass them, because they don't have a meaning for FlowDiagrams
		if(subGate instanceof NLBundleGate) {
			// Bundle gates are always bypassed and hidden. None of the other rules apply to them.
			bypassBundleGate((NLBundleGate) subGate, config, monitor);
			return;
		}

		// prepare flags to be used in decision logic
		Set<NLConfiguration> flags = config.getFlags();

		// hide logic gate if option to reduce combinational logic is set
		if(!(subGate instanceof NLFlowSequentialLogicGate) && 
				subGate instanceof NLLogicGate && 
				flags.contains(FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES))
			NLUtils.makeInvisible(subGate);

		// check if gate has any connections and if allowed to remove or just hidden
		Collection<NLPort> ports = subGate.getPorts();

		// A gate with a connected edge port, or a gate that is a port gate, keeps its visibility
		// and stops here.
		for(NLPort port : ports) {
			if(port.hasConnections() && (port.isEdgePort() || port.getEnclosingGate() instanceof NLPortGate))
				return;
		}

		// if gate is a sequential logic gate, it should be hidden as internals were made visible
		// gate has no relevant connections, remove it, if allowed
		if(subGate.isSequentialAlwaysBlock() || 
				(flags.contains(FLOW_REDUCE_UNCONNECTED_GATES) && subGate.getKind() != NLGateKind.BLOCK) || 
				NLUtils.isImplicitGate(subGate)) {
			NLUtils.makeInvisible(subGate);

			debugInfo(FLOW_DIAGRAM_CONSTRUCTION, "Gate made invisible", subGate);
		}
	}

	/**
	 * Reverse the flow containment model transformation in order to remove elements
	 * that could influence the show connections between and around of the flow
	 * model.
	 * 
	 * @param gate NLGate to call
	 */
	private static void reverseFlowTransformation(NLInstanceGate gate) {

		// reset the flow transformation for the gate
		gate.removeFlag(IS_GATE_WITH_FLOW_CONNECTION);

		// remove all inserted flow elements inside the gate (edges, self-loops)
		Iterator<NLConnection> signals_iterator = gate.getSignals().iterator();
		// Flow edges added by the flow transform are removed from the signal list through the
		// iterator, which avoids a concurrent modification.
		while (signals_iterator.hasNext()) {
			NLConnection signal = signals_iterator.next();
			if (signal.getKind() == NLConnection.NLConnectionKind.BUNDLE_EDGE || signal.getKind() == NLConnection.NLConnectionKind.COMMON_EDGE)
				signals_iterator.remove();
		}

		// remove all inserted flow elements from the ports (self-loops)
		Iterator<NLPort> ports_iterator = gate.getPorts().iterator();
		// Ports with an edge kind are removed the same way, so flow self-loop ports disappear from
		// the gate.
		while (ports_iterator.hasNext()) {
			NLPort signal = ports_iterator.next();
			if (signal.getKind() == NLConnection.NLConnectionKind.BUNDLE_EDGE || signal.getKind() == NLConnection.NLConnectionKind.COMMON_EDGE)
				ports_iterator.remove();
		}

		return;
	}

	/**
	 * Filter the given ports and retain only the ones that are signals and visible
	 * 
	 * @param signalOrEdgePorts
	 *            Collection of ports to filter
	 * @return A list of filtered ports or an empty list of the input is null or
	 *         empty
	 */
	private static final List<NLPort> filterSignalPorts(Collection<NLPort> signalOrEdgePorts) {

		// Null or empty input gives an immutable empty list, so callers must not add to the
		// result.
		if(signalOrEdgePorts == null || signalOrEdgePorts.isEmpty())
			return Collections.emptyList();

		List<NLPort> signals = new ArrayList<>(signalOrEdgePorts.size());

		for( NLPort signalOrEdge : signalOrEdgePorts) {				

			// Only visible signal ports are kept. Edge ports and hidden ports never become ends of
			// new edges.
			if( signalOrEdge.isSignalPort() && NLUtils.isVisible(signalOrEdge)) {
				signals.add(signalOrEdge);
			}
		}

		return signals;
	}

	/**
	 * Get the enclosing gates for a collection of NL Objects
	 * 
	 * @param objects
	 *            Collection of objects to get gates from
	 * @return A set of enclosing gates for the objects or an empty set of the input
	 *         is null or empty
	 */
	@NotNull
	private static final Set<NLGate> collectUniqueGates(Collection<? extends NLAbstractBase> objects) {

		// Null or empty input gives an immutable empty set. Callers that remove from the result
		// are given no element to remove in that case.
		if(objects == null || objects.isEmpty())
			return Collections.emptySet();

		// The linked set keeps the first-seen order and drops repeated gates, so many ports on one
		// gate give one entry.
		Set<NLGate> uniqueGates = new LinkedHashSet<>(objects.size());

		for( NLAbstractBase nlAbstractBase : objects) {				

			uniqueGates.add(nlAbstractBase.getEnclosingGate());
		}

		return uniqueGates;
	}

	/**
	 * Reduce (apply flags on NLGates and NLConnections for makeInvisible) reap
	 * composite signals as well as interface instance/port gates.
	 * 
	 * @param gate
	 *            The gate to reduce the BundleGates for
	 * @param config
	 *            Model builder configuration
	 * @param isSchematicDiagram
	 *            Flag that hints if this is a schematic diagram (needed for correct
	 *            flow diagram construction)
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void reduceInterfaceBundles(NLInstanceGate gate, NLConfig config, boolean isSchematicDiagram, DProgressMonitor monitor) throws DCanceledException {

		// The walk continues into all instance sub-gates only when interface reduction is enabled.
		NLUtils.checkCanceled(monitor);
		
		if(gate == null) 
			return;

		if(config.getFlags().contains(REDUCE_INTERFACES)) {

			// reduce the interface instance/port
			if(gate.getKind() == NLGateKind.BUNDLE) { // a bundle means an instance or an interface port

				debugInfo(NL_MODEL_CONSTRUCTION, "Reducing bundle interface gate", gate);

				// get enclosing instance inside which to reduce the interface
				NLInstanceGate enclosingGate = gate.getEnclosingGate();
				// A bundle without a parent has nowhere to move its connections, so its subtree is
				// skipped.
				if(enclosingGate == null)
					return;

				IRfNamedElement interfaceElement = null;

				// The interface element is read from the elaboration wrapper for elaboration
				// gates, and from the design mapping otherwise.
				if(gate instanceof NLELInstanceGate) // check for EL if bundle gate here
					interfaceElement = gate.getMapping(DiagramInstanceWrapper.class).getDescription();
				else
					interfaceElement = gate.getMapping(IRfNamedElement.class);

				boolean isGateReducible = false;
				boolean displayAllSignals = false;
				// The full signal stays on display only for a visible gate in a schematic diagram
				// during show connections.
				boolean displayFullConnections = gate.hasFlag(IS_VISIBLE) && isSchematicDiagram && config.getActionKind() == SHOW_CONNECTIONS;

				//instance gate
				if(DesignUtils.isInterfaceInstance(interfaceElement)) {
					// gate is reducible always for instances
					isGateReducible = true;

					// (1) move all partial connections to a full connection / ports

					// store processed ports for partial connection to be remapped to a
					// full connection
					Set<NLPort> passedPartial = new LinkedHashSet<>();

					// the full connection signal among existing connections
					NLConnection fullConnectionSignal = null;

					// find full connection port that should be buried into the signal
					NLPort fullConnectionPort = gate.getSameNamedPort();
					// An interface instance without a full-connection port cannot be reduced, so
					// the whole subtree is skipped.
					if(fullConnectionPort == null) {
						debugError(NL_MODEL_CONSTRUCTION, "Could not find full connection port of bundle interface gate");
						return;
					}

					// sanity check to check if the interface gate can be reduced
					if(!shouldReduceInterface(gate, isSchematicDiagram, fullConnectionPort, monitor)) {
						// When the schematic check keeps the interface, its subtree is not visited
						// either.
						return;
					}

					// destination for signals from interface inner interface port connection
					for(NLPort port : gate.getPorts()) {

						NLUtils.checkCanceled(monitor);
						
						// identify the full connection port and partial connections
						boolean isFullConnection = (port == fullConnectionPort);
						// Each port is disconnected from its outer connections. The gate is
						// reducible only if every removal succeeds.
						boolean isPortConnection = port.hasFlag(NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);
						boolean isPortReducible = true;

						// nullify the port connections
						for(NLConnection externalConn : port.getExternalConnections()) {

							NLUtils.checkCanceled(monitor);
							
							// disconnect any partial connections to external connections
							// check if the port is ready for disconnection
							isPortReducible &= NLFactory.removeSignalToPortConnection(port, externalConn);

							// identify the composite signal
							if(isFullConnection) {

								// set the full connection signal where the ports would be moved to
								fullConnectionSignal = (fullConnectionSignal != null ? fullConnectionSignal : externalConn);
								// The first outer connection of the full-connection port becomes
								// the full signal. Later ones are only disconnected.
								displayAllSignals = fullConnectionSignal.hasFlag(NLParametersFlag.IS_VISIBLE) && displayFullConnections;

								continue;
							} else if (isPortConnection) { // port-in-port connections are not moved
								// Port-in-port connections are dropped and not moved to the full
								// signal.
								debugInfo(NL_MODEL_CONSTRUCTION, "Bundle interface gate port connection lost", port, gate);
								continue;
							}

							// for partial connections, disconnect from signal and get
							// all external connection targets and mark them as processed
							LinkedHashSet<NLPort> externalConnPorts = new LinkedHashSet<>(externalConn.getTargets());

							for(NLPort externalConnTarget : externalConnPorts) {

								NLUtils.checkCanceled(monitor);
								
								isPortReducible &= NLFactory.removeSignalToPortConnection(externalConnTarget, externalConn);

								// add the target to be connected back to the full connection
								// signal
								passedPartial.add(externalConnTarget);
							}
						}
						// A port is hidden only when all its connections were removed.
						if (isPortReducible) NLUtils.makeInvisible(port);
						isGateReducible &= isPortReducible;
					}		

					// (2) process the full connection and passed ports to it.

					if(fullConnectionSignal != null) { 

						// process the full connection signals if interface is in schematic diagram mode
						if(displayFullConnections) {

							// display the signal around the full-connection
							fullConnectionSignal.addFlag(IS_VISIBLE);

							// filter the original connection's ports and mark only the
							// other ports visible
							for(NLPort port : new LinkedHashSet<>(fullConnectionSignal.getTargets())) {

								NLUtils.checkCanceled(monitor);
								
								if(port.equals(fullConnectionPort))
									continue;

								makePortInInterfaceConnVisible(port, fullConnectionPort.getEnclosingGate());
							}
						}

						// connect the signals back to the full connection signal / bundle port
						for(NLPort partial : passedPartial) {

							NLUtils.checkCanceled(monitor);
							
							// A failed join also makes the gate non-reducible, so the bundle stays
							// visible.
							isGateReducible &= NLFactory.createCommonSignalToPortConnection(partial, fullConnectionSignal);

							// mark the port visible or its enclosing gate visible if signal is
							// marked as visible
							if(displayAllSignals)
								makePortInInterfaceConnVisible(partial, fullConnectionPort.getEnclosingGate());
						}
					} else {
						debugInfo(NL_MODEL_CONSTRUCTION, "Bundle interface gate doesn't have a full connection", gate);
					}

				} else if(DesignUtils.isInterfacePort(interfaceElement)) {

					// (1) move all partial connections to the enclosing gate port's signal
					isGateReducible = true;

					// get port from the enclosing level
					NLPort enclosingGatePort = enclosingGate.getPort(interfaceElement);

					// A missing outer port is only reported. The signal lookup below decides
					// whether to continue.
					if(enclosingGatePort == null)
						debugError(NL_MODEL_CONSTRUCTION, "Could not find interface port in enclosing scope", enclosingGate);

					// find the full connection signal in enclosing level on which will be
					// mapped the interface port
					NLConnection enclosingGateSignal = enclosingGate.getSignal(interfaceElement);

					// Without the outer signal, the interface port has nothing to merge into, and
					// the subtree is skipped.
					if(enclosingGateSignal == null) {
						debugError(NL_MODEL_CONSTRUCTION, "Could not find signal for interface port in enclosing scope", enclosingGate);
						return;
					}

					// used to check in schematic mode if an interface should be reduced
					NLPort fullConnectionPort = gate.getSameNamedPort();

					// sanity check to check if the interface gate can be reduced
					if(!(enclosingGateSignal.getEnclosingGate() instanceof NLLogicGate)) {

						if(!shouldReduceInterface(gate, isSchematicDiagram, fullConnectionPort, monitor)) {
							return;
						}
					}

					// the full connection is not shown when the enclosing signal belongs to a logic gate
					displayFullConnections &= !(enclosingGateSignal.getEnclosingGate() instanceof NLLogicGate);
					// Targets are shown only when the full signal is displayed and already
					// visible.
					displayAllSignals = (displayFullConnections && enclosingGateSignal.hasFlag(IS_VISIBLE));

					// move partial signal connection to the enclosing gate signal / port and 
					// set their visibility accordingly
					for (NLPort bundlePort : gate.getPorts()) {
						NLUtils.checkCanceled(monitor);
						boolean isPortReducible = true;
						for(NLConnection externalConn : bundlePort.getExternalConnections()) {
							// disconnect any connections to external connections
							// check if the port is ready for disconnection
							isPortReducible &= NLFactory.removeSignalToPortConnection(bundlePort, externalConn);

							// move the connection to the parent level

							// identify the composite signal
							if(enclosingGateSignal == externalConn) {

								// mark as visible the composite signal if interface is in schematic diagram mode
								if(displayFullConnections) {
									// display the signal around the full-connection
									enclosingGateSignal.addFlag(IS_VISIBLE);
									
									// mark all ports of the full connection
									LinkedHashSet<NLPort> externalConnPorts = new LinkedHashSet<>(externalConn.getTargets());
									for(NLPort port : externalConnPorts) {
										NLUtils.checkCanceled(monitor);
										
										makePortInInterfaceConnVisible(port, gate.getEnclosingGate());										
									}	
								}

								continue;
							}

							// for partial connections, disconnect from signal and get previous targets from the interface connecion and enclose them into the full-connection
							LinkedHashSet<NLPort> externalConnPorts = new LinkedHashSet<>(externalConn.getTargets());

							// get previous targets from the interface connecion and connect them into the full-connection							
							for(NLPort externalConnTarget : externalConnPorts) {
								NLUtils.checkCanceled(monitor);
								
								// disconnect the target from the current connection
								isPortReducible &= NLFactory.removeSignalToPortConnection(externalConnTarget, externalConn);

								// move the target connection onto the full connection around the interface
								isPortReducible &= NLFactory.createCommonSignalToPortConnection(externalConnTarget, enclosingGateSignal);

								// mark the enclosing gates of the targets visible or just the ports
								if((displayAllSignals) || 
										(DesignUtils.isCompositeSignal(interfaceElement) && bundlePort.hasFlag(IS_VISIBLE))) {
									NLUtils.makeGateAndPortsVisible(externalConnTarget.getEnclosingGate());
									makePortInInterfaceConnVisible(externalConnTarget, gate.getEnclosingGate());
								}
							}
						}
						if (isPortReducible) NLUtils.makeInvisible(bundlePort);
						isGateReducible &= isPortReducible;
					}

				} else if(DesignUtils.isCompositeSignal(interfaceElement)) {
					
					// use case for reducing bundle interface ports moved into the enclosing gate

					if(gate instanceof NLBundleGate) {
						NLBundleGate bundleGate = (NLBundleGate) gate;

						// Composite-signal bundles are adjusted as buses and not merged here.
						// isGateReducible stays false, so they are reported and not hidden.
						NLBusUtils.adjustBundleGate(bundleGate, monitor);
					}
				}

				// The gate is hidden only if every port disconnect and rejoin succeeded.
				if(isGateReducible) {
					debugInfo(NL_MODEL_CONSTRUCTION, "Bundle interface gate reduced", gate);
					NLUtils.makeInvisible(gate);
				} else {
					debugError(NL_MODEL_CONSTRUCTION, "Bundle interface gate could not be reduced", gate);
				}
			}

			// process interfaces recursively
			for (NLGate subGate : gate.getSubGates()) {

				NLUtils.checkCanceled(monitor);
				
				// check for instance gates only
				if (!(subGate instanceof NLInstanceGate))
					continue;

				// execute on gates 
				reduceInterfaceBundles((NLInstanceGate) subGate, config, isSchematicDiagram, monitor);
			}
		}

		return;
	}

	/**
	 * Make a port and a gate in an interface connection visible. Port can be
	 * external or internal, depending on which gate it is connected
	 * 
	 * @param port
	 *            port to mark visible depending of its enclosure
	 * @param connectionEnclosingGate
	 *            gate of the connection to which the port is marked as visible
	 */
	private static void makePortInInterfaceConnVisible(NLPort port, NLGate connectionEnclosingGate) {

		// get the enclosing gate of the source/target port
		NLGate portEnclosingGate = port.getEnclosingGate();

		// Ports without a gate are ignored.
		if(portEnclosingGate == null)
			return;

		// check if the port is internal or external to the connection enclosing gate
		if(portEnclosingGate.equals(connectionEnclosingGate))
			port.addFlag(INNER_VISIBLE);
		else 
			port.addFlag(OUTER_VISIBLE);

		// make the port itself and its gate visible
		port.addFlag(IS_VISIBLE);
		// The gate is made visible by setting the flag directly, without affecting its other
		// ports.
		portEnclosingGate.addFlag(IS_VISIBLE);

		return;
	}

	/**
	 * In SchematicDiagram with show_connections, we don't want the interface (port,
	 * instance) gate to be a bundle gate with reduction, but we want to have a full
	 * signal connection to all connected targets. This method helps decide if the
	 * particular interface gate can be reduced in schematic diagram mode.
	 * 
	 * @param gate
	 *            gate for which to check the conditions
	 * @param isSchematicDiagram
	 *            flag for checking for the schematic modes
	 * @param fullConnectionPort
	 *            the full connection port to be checked
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 * @return true if the interface gate can be reduced
	 */
	private static boolean shouldReduceInterface(NLInstanceGate gate, boolean isSchematicDiagram, NLPort fullConnectionPort, DProgressMonitor monitor) throws DCanceledException {

		// if the fullConn port is null, let the processing continue
		if(fullConnectionPort == null)
			return true;

		// outside schematic diagrams the interface is always reduced
		if(!isSchematicDiagram)
			return true;

		// for unconnected gates, we can reduce them
		if(gate.isUnconnectedGate())
			return true;

		// The full port counts as fully connected if any of its outer connections reaches more
		// than one target.
		boolean fullConnected = false;

		for(NLConnection externalConn : fullConnectionPort.getExternalConnections()) {

			NLUtils.checkCanceled(monitor);
			
			// check for a full connection to more then one target
			if(externalConn.getTargets().size() > 1) {
				fullConnected = true;
				break;
			}
		}

		// with a full connection to more then one target, reduce only if the
		// interface has more then one port
		if(fullConnected)
			return gate.getPorts().size() > 1;

		// otherwise keep an interface with more then one port and hide its full
		// connection port
		if(gate.getPorts().size() > 1) {
			fullConnectionPort.removeFlag(IS_VISIBLE);
			return false;
		}

		// A single-port interface without fan-out is reduced.
		return true;
	}

	/**
	 * Check if gate it is visible or it contains a visible child gate (for blocks)
	 * 
	 * @param gate
	 *            gate to check
	 * @return true if the gate is visible or, for blocks, contains a visible gate
	 */
	public static final boolean checkIsVisibleGate(NLGate gate) {

		//test root gates
		if(gate != null && gate.isTopGate())
			return NLUtils.isVisible(gate);

		// check for sub-gates of a block
		if(gate != null && gate.getKind() == NLGateKind.BLOCK) {

			// A block counts as visible if any sub-gate counts, searched depth-first. Its own flag
			// is not checked, and a block with no sub-gates counts as invisible.
			for(NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {

				// exit if true assignment
				if(checkIsVisibleGate(subGate))
					return true;			
			}

			// no child is visible
			return false;
		} else {
			// check for THE OTHERS
			return NLUtils.isVisible(gate);
		}

	}

	/**
	 * Mark invisible generate blocks that contain no visible gate
	 * 
	 * @param gate
	 *            the top gate to search generate gates for
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void reduceEmptyGenerateBlocks(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
		
		if(gate == null) 
			return;

		// Nothing is done unless empty-block reduction is configured.
		if(config.getFlags().contains(REDUCE_EMPTY_BLOCKS)) {

			// processing is done for blocks
			if(gate.getKind() == BLOCK) {

				// check if there are visible gates in the generate block
				if(!checkIsVisibleGate(gate)){
					NLUtils.makeInvisible(gate);
				}
			}

			// process inner blocks
			for(NLGate subGate : gate.getSubGates()) {

				NLUtils.checkCanceled(monitor);
				
				// check for instance gates only
				if(!(subGate instanceof NLInstanceGate))
					continue;

				// execute on gates 
				reduceEmptyGenerateBlocks((NLInstanceGate) subGate, config, monitor);
			}
		}
	}

	/**
	 * Hide the inner NL Logic gates from SchematicDiagram
	 * 
	 * @param gate
	 *            the top gate to hide the logic gates for
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void hideLogicGates(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
		
		if(gate == null)
			return;

		// Nothing is done unless hiding logic gates is configured in the schematic settings.
		if(config.getFlags().contains(SCHEMATIC_HIDE_LOGIC_GATES)) {
			// Logic gates are hidden, and with the FOR_SPECADOR flag bus bundle gates are hidden
			// too.
			if(gate.getKind() == LOGIC // hide logic gate
					|| (config.getFlags().contains(FOR_SPECADOR) && gate instanceof NLBundleGate && ((NLBundleGate) gate).isBusGate())) { // hide the bus gate port

				if(config.getFlags().contains(FOR_SPECADOR)) {
					// With the FOR_SPECADOR flag, a connected port stays visible only if one of
					// its connections reaches a non-logic gate other than the port's own gate.
					// Ports on logic gates are skipped.
					List<NLPort> ports = gate.getSourcePorts();
					// The list from getSourcePorts gets the destination ports appended.
					ports.addAll(gate.getDestinationPorts());
					for(NLPort port : ports) {
						if(port.getEnclosingGate().getKind() == NLGateKind.LOGIC) {
							continue;
						}

						List<NLGate> gates = port.getConnections().stream().flatMap(c -> c.getSourceGates().stream()).collect(Collectors.toList());
						gates.addAll(port.getConnections().stream().flatMap(c -> c.getDestinationGates().stream()).collect(Collectors.toList()));

						if(gates.stream().filter(g -> g.getKind() != NLGateKind.LOGIC && !g.equals(port.getEnclosingGate())).findAny().isPresent()) {
							continue; 
						}
						NLUtils.makeInvisible(port);
					}
				}

				// Implicit gates that drive the source ports of a hidden gate are hidden with it.
				List<NLPort> ports = gate.getSourcePorts();
				for (NLPort port : ports) {
					List<NLGate> gates = port.getConnections().stream().flatMap( c -> c.getSourceGates().stream()).collect(Collectors.toList());
					for(NLGate connectedGate : gates) {
						if (NLUtils.isImplicitGate(connectedGate)) {
							NLUtils.makeInvisible(connectedGate);
						}
					}
				}

				NLUtils.makeInvisible(gate);
			}

			// process inner blocks
			for(NLGate subGate : gate.getSubGates()) {

				NLUtils.checkCanceled(monitor);
				
				// Only instance sub-gates are cast to NLInstanceGate for the recursion.
				if (!(subGate instanceof NLInstanceGate))
					continue;

				hideLogicGates((NLInstanceGate)subGate, config, monitor);
			}
		}
	}

	/**
	 * <p>Place the ports of a gate in block diagrams to draw a comprehensive
	 * diagram.<p>
	 * 
	 * @param gate
	 *            the BlockDiagram gate
	 * @param config
	 *            Model builder configuration used to map model to diagram
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public final static void orderBlockDiagramPorts(final NLInstanceGate gate, final Set<NLConfiguration> config, DProgressMonitor monitor) throws DCanceledException {

		// Only gates drawn as blocks are reordered. Null gates and gates without ports are left as
		// they are.
		NLUtils.checkCanceled(monitor);
		
		// check for null gate before marking anything
		if(gate == null || !gate.hasFlag(IS_GATE_AS_BLOCK))
			return;

		// collect ports for reset
		final Collection<NLPort> ports = gate.getPorts();
		if(ports == null || ports.isEmpty()) {
			return;
		}

		// Output ports go on the east side, and all other directions, including inout, go on the
		// west side.
		final List<NLPort> wsp = ports.stream()
				//put all ports not marked as OUT into WSP
				.filter( port -> port.getDirection() != DIR_OUT)
				.collect(Collectors.toList());
		final List<NLPort> esp = ports.stream()
				//put all ports marked as OUT into ESP
				.filter( port -> port.getDirection() == DIR_OUT)
				.collect(Collectors.toList());

		// Both sides are sorted by label only when that option is set. Otherwise the original
		// order is kept before the reversal.
		if(config.contains(ORDER_BLOCK_PORTS_ALPHABETICALLY)) {
			Collections.sort(wsp, PORT_ORDER_COMPARATOR); // sort the west side ports
			Collections.sort(esp, PORT_ORDER_COMPARATOR); // sort the east side ports
		}

		// reverse the west side ports
		Collections.reverse(wsp);

		// create a new ordered collection of ports
		gate.getPorts().clear();

		// place the east side ports first
		for(NLPort port : esp) {
			NLUtils.checkCanceled(monitor);
			gate.addPort(port);
		}

		// add the wsp at the end to have then placed on the left-side
		for(NLPort port : wsp) {
			NLUtils.checkCanceled(monitor);
			gate.addPort(port);
		}

		return;
	}

	/**
	 * Method for recursively processing NL Model tree from given start gate and
	 * mark as invisible ports corresponding to a provided condition on given gates
	 * corresponding to another condition
	 * 
	 * @param startGate
	 *            the parent of the gates to be processed
	 * @param gatePred
	 *            the condition to select the gates from which to remove the ports
	 * @param portPred
	 *            the condition to select the ports to be made invisible
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static final void makePortInvisibleInDiagram(NLGate startGate, Predicate<NLGate> gatePred, Predicate<NLPort> portPred, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
		
		// take care of exceptions
		if(startGate == null || gatePred == null || portPred == null)
			return;

		// execute only on gates that respect the given predicate
		if(!gatePred.test(startGate)) 
			return;

		// filter the corresponding ports and mark them as invisible
		startGate.getPorts().stream()
		.filter(portPred)
		.forEach(port -> NLUtils.makeInvisible(port));

		// taken care of non expanded blocks
		if (!NLUtils.isExpanded(startGate)) {
			return;
		}

		// process the sub-gates recursively
		for (NLGate subGate : ((NLInstanceGate) startGate).getSubGates()) {

			// apply recursively
			makePortInvisibleInDiagram(subGate, gatePred, portPred, monitor);
		}

		return;
	}

	/**
	 * Method for recursively processing NL Model tree from given start gate and
	 * mark as visible the DETAILED_ALWAYS_BLOCK logic or to remove the internal
	 * logic gates if option is not set.
	 * 
	 * @param startGate
	 *            the parent of the gates to be processed
	 * @param config
	 *            Model builder configuration
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static void adjustAlwaysBlockLogic(NLInstanceGate startGate, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		// The configuration flag is read once and passed down, so the whole walk uses the same
		// choice.
		adjustAlwaysBlockLogic(startGate, config.getFlags().contains(DETAILED_ALWAYS_BLOCK_LOGIC), monitor);

		return;
	}

	/**
	 * Method for recursive processing of NL Model tree from given start gate and
	 * mark as visible the DETAILED_ALWAYS_BLOCK logic or to remove the internal
	 * logic gates if option is not set.
	 * 
	 * @param startGate
	 *            the parent of the gates to be processed
	 * @param showInternals
	 *            flag to show internal detailed logic gates
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void adjustAlwaysBlockLogic(NLInstanceGate startGate, boolean showInternals, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
		
		// A null start gate is ignored.
		if(startGate == null){
			return;
		}

		// only process expanded blocks or gates
		for (NLGate subGate : startGate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// taken care of non expanded blocks
			if(!NLUtils.isExpanded(subGate)) {
				continue;
			}

			// get the internal logic gate and their content, after other conditions were processed				
			if(NLUtils.isLogicGate(subGate) && subGate.hasFlag(IS_DETAILED_LOGIC_GATE) && !subGate.getPorts().isEmpty()) {

				NLLogicGate logicGate = (NLLogicGate) subGate;
				NLInstanceGate logicGateEnclosingGate = logicGate.getEnclosingGate();

				// show the internal logic gates of the always_block
				if(showInternals) { 

					// remove the self loop ports as we have them already inside the logic gates

					List<NLPort> logicPortsCopy = new ArrayList<>(logicGate.getPorts());

					for(NLPort port : logicPortsCopy) {

						NLUtils.checkCanceled(monitor);
						
						// process only self-loop ports
						if(!NLUtils.isSelfLoopPortName(port.getName()))
							continue;

						// we have a self loop port

						// get the other loop port name
						String otherLoopPortName = NLUtils.getPortNameFromSelfLoopPortName(port.getName());
						// A name with no partner is skipped.
						if(otherLoopPortName == null)
							continue;

						NLPort selfLoopPort = port;
						NLGate selfLoopPortEnclosingate = selfLoopPort.getEnclosingGate();
						if(selfLoopPortEnclosingate == null)
							continue;

						// get the other loop port
						NLPort otherLoopPort = logicGate.getPort(otherLoopPortName);

						// search for common and exterior signal connections around self-loop port
						NLConnection exteriorSelfLoopConnection = null, interiorSelfLoopConnection = null;

						Collection<NLConnection> connections = selfLoopPort.getConnections();
						for(NLConnection connection : connections) {

							// check for exterior self-loop
							if(logicGateEnclosingGate.equals(connection.getEnclosingGate())) {

								// exterior self-loop has to be just between 2 ports, so
								// ignore any connection to more then 2 ports
								Collection<NLPort> targets = connection.getTargets();
								if(targets.size() == 2) {

									// Only the first match is used. Any further matches are
									// reported.
									if(exteriorSelfLoopConnection == null)
										exteriorSelfLoopConnection = connection;
									else
										debugError(NL_MODEL_CONSTRUCTION, "Multiple exterior self-loop connections found for port ", selfLoopPort);
								}

							} // if( exterior )

							// check for interior self-loop
							if(selfLoopPortEnclosingate.equals(connection.getEnclosingGate())) {

								if(interiorSelfLoopConnection == null)
									interiorSelfLoopConnection = connection;
								else
									debugError(NL_MODEL_CONSTRUCTION, "Multiple interior self-loop connections found for port ", selfLoopPort);
							} // if( interior )

						} // for( connections )

						// Since we consider self-loops, the exterior self-loop must be in the
						// enclosing gate
						// between itself and other self-loop port
						if(otherLoopPort != null && exteriorSelfLoopConnection != null) 						{

							// be sure the connection is removed for both ports
							if(!NLFactory.removeSignalToPortConnection(selfLoopPort, exteriorSelfLoopConnection))
								debugError(NL_MODEL_CONSTRUCTION, "Could not remove exterior self-loop connection between ", selfLoopPort, exteriorSelfLoopConnection);

							if(!NLFactory.removeSignalToPortConnection(otherLoopPort, exteriorSelfLoopConnection))
								debugError(NL_MODEL_CONSTRUCTION, "Could not remove exterior self-loop connection between ", otherLoopPort, exteriorSelfLoopConnection);

							// we have a self loop... remove the ports from the list
							if(interiorSelfLoopConnection != null) {

								if(!NLFactory.removeSignalToPortConnection(selfLoopPort, interiorSelfLoopConnection))
									debugError(NL_MODEL_CONSTRUCTION, "Could not remove interior self-loop connection between ", selfLoopPort, interiorSelfLoopConnection);

								if(!NLFactory.removeSignalToPortConnection(otherLoopPort, interiorSelfLoopConnection))
									debugError(NL_MODEL_CONSTRUCTION, "Could not remove interior self-loop connection between ", otherLoopPort, interiorSelfLoopConnection);

								// remove the self-loop port
								if(logicGate.removePort(selfLoopPort) == null)
									debugError(NL_MODEL_CONSTRUCTION, "Could not remove self-loop port ", selfLoopPort);

								if(logicGate.removePort(otherLoopPort) == null)
									debugError(NL_MODEL_CONSTRUCTION, "Could not remove self-loop port ", otherLoopPort);

							} // if( interiorSelfLoopConnection != null)
						} // if(otherLoopPort != null)
					} // for (logicPortsCopy)

				} else { // remove detailed logic gates and hide them from rendering

					// don't show the internal logic aspects of ALWAYS_BLOCKS
					Collection<? extends NLGate> internals = logicGate.getSubGates();
					// With internals disabled, all inner gates of the detailed logic gate are
					// hidden but stay in the model.
					if(internals != null && !internals.isEmpty()) {
						NLUtils.makeInvisible(internals.toArray(new NLGate[internals.size()]));
					}
				}
			} else if(subGate instanceof NLInstanceGate) { // apply recursively only for instances and blocks (in order
				// not to alter the internals of the logic gates)

				adjustAlwaysBlockLogic((NLInstanceGate) subGate, showInternals, monitor);

			} // else
		} // for( gates )

		return;
	}

	/**
	 * Used in elaboration diagrams to copy the gates into the top instance.
	 * 
	 * @param topGate 
	 *            Top instance where the gates will be copied
	 * @param originalGates
	 *            Gates to be copied inside the top instance
	 * @param config 
	 *            Model builder configuration   
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static void copyGatesInTop(NLInstanceGate topGate, List<NLAbstractBase> originalGates, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
				
		// The top is expanded one level and everything is hidden. Only the copied gates become
		// visible.
		expandToDepth(topGate, 1, new HashSet<>(), monitor);

		NLFiltersProcessors.hideEverything(topGate, monitor);

		for (NLAbstractBase originalGate : originalGates) 
			copyGateInTop(topGate, originalGate, monitor);

		// set top instance to configuration
		config.setTopInstance(topGate);
	}

	/**
	 * Used in elaboration diagrams to copy the informations of a gate inside the top instance.
	 * 
	 * @param topGate 
	 *            Top instance where the gates will be copied
	 * @param originalGate
	 *            Gate to be searched inside the top instance
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void copyGateInTop(NLInstanceGate topGate, NLAbstractBase originalGate, DProgressMonitor monitor) throws DCanceledException {

		// Only gates are handled. Other elements in the list are ignored.
		if(!(originalGate instanceof NLGate))
			return;

		// search for requested element with name and source
		NLAbstractBase resultGate = findGateExcludingGenerateBlocks(topGate, (NLGate) originalGate, monitor);

		// A gate with no match in the top is skipped.
		if(resultGate == null)
			return;

		// adjust bundles in the top instance before copy form another instance is done
		if(resultGate instanceof NLBundleGate) {
			NLBundleGate bundleGate = (NLBundleGate) resultGate;

			// Bus bundles in the top are adjusted before connections are moved onto them, so the
			// moved connections meet the adjusted ports.
			if(bundleGate.isBusGate()) {
				NLBusUtils.adjustBundleGate(bundleGate, monitor);
			}
		}

		// copy gate informations from original gate to result gate
		copyGateInformations(originalGate, resultGate, monitor);
		// The result takes the original's parameters and is then forced visible.
		resultGate.setParameters(originalGate.getParameters());
		resultGate.addFlag(IS_VISIBLE);
		return;
	}

	/**
	 * Search for a gate inside a top instance gate that matches the name of a searched gate. 
	 * As this method is used in conjunction with exploded hierarchy of gates from a an elaboration view,
	 * the search has to be done from the original gate to a searched gate. If the original gate is a more adanced in the 
	 * elaboration hierarchy, gate search will fail.
	 * 
	 * @param topGate 
	 *            Top instance where the gates will be copied
	 * @param searchedGate
	 *            Gate to be copied inside the top instance
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static NLGate findGateExcludingGenerateBlocks(NLInstanceGate topGate, NLGate searchedGate, DProgressMonitor monitor) throws DCanceledException {

		for (NLGate subGate : topGate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// check for matching names or for enclosed instances
			if (subGate.getName().equals(searchedGate.getName()))
				return subGate;

			// check if gates are equal after they are cast to shared elaboration object
			DiagramInstanceWrapper currentGateWrapper = subGate.getMapping(DiagramInstanceWrapper.class);

			if(currentGateWrapper != null) {

				DiagramInstanceWrapper searchedGateWrapper = searchedGate.getMapping(DiagramInstanceWrapper.class);

				if(searchedGateWrapper != null &&
						currentGateWrapper.getInstance() == searchedGateWrapper.getInstance())
					return subGate;
			}

			if (subGate.getKind() != NLGateKind.BLOCK)
				continue;

			NLGate foundGate = findGateExcludingGenerateBlocks((NLInstanceGate)subGate, searchedGate, monitor);

			if (foundGate == null)
				continue;
			
			// The block on the path to a match is made visible, so the found gate is not hidden
			// inside it.
			subGate.addFlag(IS_VISIBLE);
			
			return foundGate;
		}

		return null;
	}

	/**
	 * Copy interconnections between gates from the original gate (located 
	 * in another hierarchical view inside a top gate obtained from an original top instance) 
	 * to the found gate inside the top gate
	 * 
	 * @param abstractOriginalGate 
	 *            Original gate that has the informations to be copied
	 * @param abstractResultGate
	 *            Gate that copies the informations from the original gate
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	private static void copyGateInformations(NLAbstractBase abstractOriginalGate, NLAbstractBase abstractResultGate, DProgressMonitor monitor) throws DCanceledException {

		// Only instance gates carry ports, sub-gates and signals to move.
		if(!(abstractOriginalGate instanceof NLInstanceGate) || !(abstractResultGate instanceof NLInstanceGate))
			return;

		NLInstanceGate originalGate = (NLInstanceGate)abstractOriginalGate;
		NLInstanceGate resultGate = (NLInstanceGate)abstractResultGate;

		// copy port connections between gates
		for(NLPort resultPort : resultGate.getPorts()) {

			NLUtils.checkCanceled(monitor);
			
			// Ports are matched by name, with every result port compared against every original
			// port.
			for(NLPort originalPort : originalGate.getPorts()) {
				
				NLUtils.checkCanceled(monitor);
				
				if(!resultPort.getName().equals(originalPort.getName()))
					continue;

				// copy informations from original port
				copyPortConnections(originalPort, resultPort, resultGate, monitor);

				// Each matching result port takes the original's parameters, and its outside flag
				// is dropped.
				resultPort.setParameters(originalPort.getParameters());
				resultPort.removeFlag(OUTER_VISIBLE);
			}
		}

		// The original's sub-gates and signals are moved, not copied. They are re-parented to the
		// result gate and added to its lists.
		for(NLGate subGate : originalGate.getSubGates()) {

			NLUtils.checkCanceled(monitor);
			
			// assign the parent gate to all sub gates
			subGate.setEnclosingGate(resultGate);
			// add subgates to destination instance
			resultGate.addSubGate(subGate);
		}

		for(NLConnection signal : originalGate.getSignals()) {

			NLUtils.checkCanceled(monitor);
			
			// copy the signal from one gate to another
			resultGate.addSignal(signal);
		}

		return;
	}

	/**
	 * Each connection is moved from the original port to the result port and re-parented to
	 * connectionEnclosingGate. The original port's own connection list is not changed here.
	 */
	private static void copyPortConnections(NLPort originalPort, NLPort resultPort, NLInstanceGate connectionEnclosingGate, DProgressMonitor monitor) throws DCanceledException {

		for(NLConnection originalConnection : originalPort.getConnections()) {

			NLUtils.checkCanceled(monitor);
			
			// move the connection from the original port to the result port
			originalConnection.removeTarget(originalPort);
			originalConnection.addTarget(resultPort);
			// set the correct enclosing for connection
			originalConnection.setEnclosingGate(connectionEnclosingGate);
			// add it to result port
			resultPort.addConnection(originalConnection);
		}
	}

	/**
	 * Used in elaboration diagrams to copy the connections into the top instance.
	 * 
	 * @param topGate 
	 *            Top instance where the connections will be copied
	 * @param originalConnections
	 *            Connections to be copied inside the top instance
	 * @param config
	 *            Model builder configuration	 
	 * @param monitor
	 *            Progress monitor to stop the execution when the action is canceled.
	 */
	public static void copyConnectionsInTop(NLInstanceGate topGate, List<NLAbstractBase> originalConnections, NLConfig config, DProgressMonitor monitor) throws DCanceledException {

		NLUtils.checkCanceled(monitor);
		
		// As in copyGatesInTop, the top is expanded one level and everything is hidden before
		// parameters are applied.
		expandToDepth(topGate, 1, new HashSet<>(), monitor);

		NLFiltersProcessors.hideEverything(topGate, monitor);

		// Non-connection elements are skipped.
		for (NLAbstractBase copyConnection : originalConnections) {

			if(!(copyConnection instanceof NLConnection)) 
				continue;

			Iterator<NLConnection> it = topGate.getSignals().iterator();
			while(it.hasNext()){

				NLUtils.checkCanceled(monitor);
				
				NLConnection signal = it.next();

				// Signals are matched by name. Every top signal with the same name takes the
				// parameters, and a later element with the same name overwrites an earlier one.
				if(!signal.getName().equals(copyConnection.getName())) 
					continue;

				signal.setParameters(copyConnection.getParameters());
			}
		}

		// set top instance to configuration
		config.setTopInstance(topGate);
	}

	/**
	 * Add waveform information from the Wave Viewer, if the option to display waveform info is selected
	 *
	 * @param topInstance Top instance where the waveform information will be added
	 * @param nlConfig Model configuration
	 */
	public static void addWaveformInfo(NLInstanceGate topInstance, NLConfig nlConfig) {
		// Waveform info is added only when the schematic option asks for it.
		if (!nlConfig.getSchematicShowWaveformInfo()) {
			return;
		}

		DVTWaveViewIDEFactory.getInstance().addSchematicDiagramWaveformInfo(topInstance);
	}

	/**
	 * Compare ports using their label
	 */
	private static final Comparator<NLPort> PORT_ORDER_COMPARATOR = new Comparator<NLPort>() {

		@Override
		public int compare(final NLPort o1, final NLPort o2) {

			// Ports are ordered by the natural order of their labels.
			return o1.getLabel().compareTo(o2.getLabel());
		}
	};
}
