package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;

/**
 * Contains static methods used for advanced filters applied on netlist diagrams.
 * 
 * 
 */
public class NLAdvancedFiltersProcessors {

	/**
	 *	Hide constructor. 
	 */
	private NLAdvancedFiltersProcessors() {

	}

	/**
	 * Process a show connection between gates of interest action: show all
	 * connections (including logic gates) between all the gates of interest
	 * 
	 * @param gatesOfInterest
	 *            the gates for which to show connections
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static void showConnectiosBetweenGates(Set<NLInstanceGate> gatesOfInterest, NLConfig config,
			DProgressMonitor monitor) throws DCanceledException {
		// Fewer than two gates cannot have connections between them, so the call does nothing.
		checkCanceled(monitor);

		if (gatesOfInterest.size() < 2){
			return;
		}

		// keys are the logic gates made visible while processing, values are
		// the instance gates in which the logic gate keys were made visible
		Map<NLLogicGate, Set<NLInstanceGate>> logicGatesThatWerePreviouslyVisible = new LinkedHashMap<NLLogicGate, Set<NLInstanceGate>>();

		// The map is shared by all gates in this loop, so logic gates shown for an earlier gate
		// stay known to later ones.
		for (NLInstanceGate gate : gatesOfInterest) {
			checkCanceled(monitor);

			NLUtils.makeGateAndPortsVisible(gate);
			NLAdvancedFiltersProcessors.makeEnclosingGatesVisible(gate, null, true, monitor);
			gate.addFlag(NLParametersFlag.IS_RELEVANT);
			gate.addFlag(NLParametersFlag.IS_FOCUSED);

			// Each gate gets a fresh set of visited logic ports; the collected list starts as null
			// and is only read once startPort is set.
			NLAdvancedFiltersProcessors.findConnectionsBetween(gate, gatesOfInterest, null, null,
					new LinkedHashSet<NLPort>(), logicGatesThatWerePreviouslyVisible, config, monitor);
		}
	}

	/**
	 * Processes the 'show connections of gate' action: shows all upper level
	 * implications of the gate
	 * 
	 * @param gate
	 *            - the gate for which to show the connections
	 * @param config
	 * @param showInternalLogic
	 *            - whether to show also the internal logic gates
	 * @param monitor
	 * @param isFlowDiagram
	 * @throws DCanceledException
	 */
	public static void showConnectionsOfGate(NLInstanceGate gate, NLConfig config, boolean showInternalLogic,
			DProgressMonitor monitor, boolean isFlowDiagram) throws DCanceledException {
		checkCanceled(monitor);

		// Only these four kinds are handled; a null gate or any other kind leaves the diagram as
		// it was.
		if (gate == null
				|| !((gate.getKind() == NLGateKind.INSTANCE) || (gate.getKind() == NLGateKind.DESIGN)
						|| (gate.getKind() == NLGateKind.LOGIC) || (gate.getKind() == NLGateKind.BUNDLE))) {
			return;
		}

		// make gate visible
		NLUtils.makeGateAndPortsVisible(gate);
		gate.addFlag(NLParametersFlag.IS_RELEVANT);
		gate.addFlag(NLParametersFlag.IS_FOCUSED);

		// process gate upper level implications
		Set<NLInstanceGate> initialEnclosingGates = new LinkedHashSet<NLInstanceGate>();
		// The gate is focused before this call, so its enclosing gates are added to
		// initialEnclosingGates.
		NLAdvancedFiltersProcessors.makeEnclosingGatesVisible(gate, initialEnclosingGates, true, monitor);
		Set<NLAbstractBase> visitedInputs = new LinkedHashSet<NLAbstractBase>();
		Set<NLAbstractBase> visitedOutputs = new LinkedHashSet<NLAbstractBase>();

		// Inputs and outputs keep separate visited sets, so a walk that starts from an output is
		// not cut short by elements already reached from an input.
		for (NLPort port : gate.getPorts()) {
			checkCanceled(monitor);

			if (port.getDirection() == NLPortDirection.DIR_IN || port.getDirection() == NLPortDirection.DIR_INOUT) {
				NLAdvancedFiltersProcessors.portImplications(port, visitedInputs, initialEnclosingGates, config, false,
						showInternalLogic, monitor, isFlowDiagram);
			} else if (port.getDirection() == NLPortDirection.DIR_OUT) {
				NLAdvancedFiltersProcessors.portImplications(port, visitedOutputs, initialEnclosingGates, config, false,
						showInternalLogic, monitor, isFlowDiagram);
			}
		}

		initialEnclosingGates = null;
	}

	/**
	 * Process upper level implications from a port: make visible all relevant
	 * gates, ports, connections
	 * 
	 * @param port
	 *            - the port for which to process the action
	 * @param visited
	 *            - a set of all the visited elements
	 * @param initialEnclosingGates
	 *            - set with the initial enclosing gates of the action
	 * @param config
	 * @param strictlyInward
	 *            - whether to follow only connections inside the port's
	 *            enclosing gate
	 * @param showInternalLogic
	 *            - whether to show also internal logic
	 * @param monitor
	 * @param isFlowDiagram
	 * @throws DCanceledException
	 */
	public static void portImplications(NLPort port, Set<NLAbstractBase> visited,
			Set<NLInstanceGate> initialEnclosingGates, NLConfig config, boolean strictlyInward,
			boolean showInternalLogic, DProgressMonitor monitor, boolean isFlowDiagram) throws DCanceledException {
		checkCanceled(monitor);
		// OUTER_VISIBLE is set before the visited check, so a port that is reached again still
		// gets the flag.
		port.addFlag(NLParametersFlag.OUTER_VISIBLE);

		if (visited.contains(port)) {
			return;
		}
		visited.add(port);

		for (NLConnection connection : port.getExternalConnections()) {
			checkCanceled(monitor);

			// In strictly inward mode, only connections inside the port's own enclosing gate are
			// followed.
			if (!strictlyInward || connection.getEnclosingGate().equals(port.getEnclosingGate())) {
				NLAdvancedFiltersProcessors.connectionImplications(connection, port, visited, initialEnclosingGates,
						config, showInternalLogic, monitor, isFlowDiagram);
			}
			// The port becomes visible only after one of its connections has been made visible by
			// the recursion.
			if (connection.hasFlag(NLParametersFlag.IS_VISIBLE)) {
				NLUtils.makeVisible(port);
				port.addFlag(NLParametersFlag.IS_RELEVANT);
			}
		}
	}

	/**
	 * Process upper implications of a connection: make visible all relevant
	 * ports connections and gates connected to it
	 * 
	 * @param connection
	 *            - the connection for which to process the action
	 * @param startPort
	 *            - enclosing port or the port from which action started
	 * @param visited
	 *            - a set of all the visited elements
	 * @param initialEnclosingGates
	 *            - set with the initial enclosing gates of the action
	 * @param config
	 * @param showInternalLogic
	 *            - whether to add implications to internal logic gates ports
	 * @param monitor
	 * @param isFlowDiagram
	 * @throws DCanceledException
	 */
	private static void connectionImplications(NLConnection connection, NLPort startPort,
			Set<NLAbstractBase> visited, Set<NLInstanceGate> initialEnclosingGates, NLConfig config,
			boolean showInternalLogic, DProgressMonitor monitor, boolean isFlowDiagram) throws DCanceledException {
		checkCanceled(monitor);

		if (visited.contains(connection)) {
			return;
		}
		visited.add(connection);

		NLPortDirection direction = startPort.getDirection();

		List<NLPort> ports = null;
		// If the connection lies inside the start port's gate, the walk goes into that gate, so
		// the source and destination sides are swapped.
		boolean reverse = connection.getEnclosingGate().equals(startPort.getEnclosingGate());
		if (direction == NLPortDirection.DIR_INOUT) {
			// An inout port follows every target, whichever way the connection runs.
			ports = new ArrayList<NLPort>(connection.getTargets());
		} else if (direction == NLPortDirection.DIR_IN) {
			if (!reverse) {
				ports = connection.getSourcePorts();
			} else {
				ports = connection.getDestinationPorts();
			}
		} else if (direction == NLPortDirection.DIR_OUT) {
			if (!reverse) {
				ports = connection.getDestinationPorts();
			} else {
				ports = connection.getSourcePorts();
			}
		}

		if ((ports == null) || (ports.isEmpty())) {
			return;
		}

		for (NLPort port : ports) {
			checkCanceled(monitor);

			port.addFlag(NLParametersFlag.IS_VISIBLE);
			if (port.getEnclosingGate().equals(connection.getEnclosingGate()))
				port.addFlag(NLParametersFlag.INNER_VISIBLE);
			else
				port.addFlag(NLParametersFlag.OUTER_VISIBLE);

			NLGate gate = port.getEnclosingGate();
			// Internal logic is skipped unless asked for, and the connection stays hidden unless
			// some other port shows it.
			if ((gate instanceof NLInternalLogicGate && !showInternalLogic)) {
				continue;
			} else {
				if (!connection.hasFlag(NLParametersFlag.IS_VISIBLE)) {
					NLUtils.makeVisible(connection);
					connection.addFlag(NLParametersFlag.IS_RELEVANT);
				}
				NLUtils.makeGateAndPortsVisible(gate);
				gate.addFlag(NLParametersFlag.IS_RELEVANT);
				port.addFlag(NLParametersFlag.IS_RELEVANT);


				// The walk stops at the top gate, so it never leaves the top level.
				if (gate.isTopGate()) {
					continue;

				} else {
					NLAdvancedFiltersProcessors.makeEnclosingGatesVisible(gate, initialEnclosingGates, false, monitor);
					// A new instance that is not an ancestor of the focused gate is only followed
					// inward, so the walk does not climb back out through it.
					if (gate.getKind() == NLGateKind.INSTANCE && !initialEnclosingGates.contains(gate)) {
						NLAdvancedFiltersProcessors.portImplications(port, visited, initialEnclosingGates, config,
								true, showInternalLogic, monitor, isFlowDiagram);
					} else {
						NLAdvancedFiltersProcessors.portImplications(port, visited, initialEnclosingGates, config,
								false, showInternalLogic, monitor, isFlowDiagram);
					}


					// Logic gates pass the walk through to their other ports only in flow
					// diagrams.
					if (isFlowDiagram && NLUtils.isLogicGate(gate)) {
						NLAdvancedFiltersProcessors.logicGateImplications(gate, port, visited, initialEnclosingGates,
								config, showInternalLogic, monitor, isFlowDiagram);
					}
				}
			}
		}
	}

	/**
	 * Process the upper implications of logic gate: make visible and relevant
	 * all connected ports, connections and gates
	 * 
	 * @param gate
	 *            - logic gate for which to process implications
	 * @param startPort
	 *            - port from which the action started
	 * @param visited
	 *            - a set of all the visited elements
	 * @param initialEnclosingGates
	 *            - set with the initial enclosing gates of the action
	 * @param config
	 * @param showInternalLogic
	 *            - whether to show internal logic
	 * @param monitor
	 * @param isFlowDiagram
	 * @throws DCanceledException
	 */
	private static void logicGateImplications(NLGate gate, NLPort startPort, Set<NLAbstractBase> visited,
			Set<NLInstanceGate> initialEnclosingGates, NLConfig config, boolean showInternalLogic,
			DProgressMonitor monitor, boolean isFlowDiagram) throws DCanceledException {

		checkCanceled(monitor);

		if (visited.contains(gate)) {
			return;
		}
		visited.add(gate);

		NLPortDirection direction = startPort.getDirection();
		// Inout ports are always followed; otherwise only the side opposite the entry direction
		// is, e.g. entering on IN follows OUT.
		List<NLPortDirection> acceptedDirections = new ArrayList<NLPortDirection>(3);
		acceptedDirections.add(NLPortDirection.DIR_INOUT);
		if (direction == NLPortDirection.DIR_IN) {
			acceptedDirections.add(NLPortDirection.DIR_OUT);
		} else if (direction == NLPortDirection.DIR_OUT) {
			acceptedDirections.add(NLPortDirection.DIR_IN);
		} else {
			acceptedDirections.add(NLPortDirection.DIR_IN);
			acceptedDirections.add(NLPortDirection.DIR_OUT);
		}

		for (NLPort port : gate.getPorts()) {
			// The start port is left out so the walk does not go back the way it came.
			if (!port.equals(startPort) && acceptedDirections.contains(port.getDirection())) {
				NLAdvancedFiltersProcessors.portImplications(port, visited, initialEnclosingGates, config, false,
						showInternalLogic, monitor, isFlowDiagram);
			}
		}
	}


	/**
	 * Find & process connections between gates given, at current level, top out
	 * 
	 * @param gate
	 *            - the starting gate
	 * @param destinations
	 *            - gates of interest, the destinations we're searching for
	 * @param startPort
	 *            - enclosing port or the port from which action started
	 * @param collected
	 *            - a list to hold the elements collected until we reach a
	 *            destination gate
	 * @param visitedLogicPorts
	 *            - a set of all the purely logic visited ports
	 * @param logicGatesThatWerePreviouslyVisible
	 *            - a map with all previously made visible logic gates and
	 *            enclosing gates in which these gates were already visible
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void findConnectionsBetween(NLInstanceGate gate, Set<NLInstanceGate> destinations,
			NLPort startPort, List<NLAbstractBase> collected, Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGatesThatWerePreviouslyVisible, NLConfig config,
			DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		if (startPort == null) {
			for (NLPort port : gate.getPorts()) {
				checkCanceled(monitor);

				// The top gate starts from its IN and INOUT ports; any other gate starts from its
				// OUT and INOUT ports and looks outward.
				if ((gate.isTopGate() && (port.getDirection() == NLPortDirection.DIR_IN)
						|| port.getDirection() == NLPortDirection.DIR_INOUT)
						|| (!gate.isTopGate() && ((port.getDirection() == NLPortDirection.DIR_OUT)
								|| (port.getDirection() == NLPortDirection.DIR_INOUT)))) {
					NLAdvancedFiltersProcessors.checkPort(port, gate, false, true, destinations,
							new ArrayList<NLAbstractBase>(), visitedLogicPorts, logicGatesThatWerePreviouslyVisible,
							config, monitor);
				}
				// IN and INOUT ports of a gate that is not the top gate are also followed inward,
				// without going up a level.
				if (!gate.isTopGate() && ((port.getDirection() == NLPortDirection.DIR_IN)
						|| (port.getDirection() == NLPortDirection.DIR_INOUT))) {
					NLAdvancedFiltersProcessors.checkPort(port, gate, true, false, destinations,
							new ArrayList<NLAbstractBase>(), visitedLogicPorts, logicGatesThatWerePreviouslyVisible,
							config, monitor);
				}
			}
		} else {
			NLAdvancedFiltersProcessors.checkPort(startPort, gate, false, true, destinations,
					collected, visitedLogicPorts, logicGatesThatWerePreviouslyVisible, config, monitor);
		}
	}

	/**
	 * Find connections from a port
	 * 
	 * @param port
	 *            - the port for which to process the action
	 * @param initialGate
	 *            - the initial gate
	 * @param strictlyDownward
	 *            - whether to follow only inside the initial gate
	 * @param checkUpward
	 *            - whether to follow the connections to the upper level or not
	 * @param destinations
	 *            - gates of interest, the destinations we're searching for
	 * @param collected
	 *            - a list to hold the elements collected until we reach a
	 *            destination gate
	 * @param visitedLogicPorts
	 *            - a set of all the purely logic visited ports
	 * @param logicGatesThatWerePreviouslyVisible
	 *            - a map with all previously made visible logic gates and
	 *            enclosing gates in which these gates were already visible
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void checkPort(NLPort port, NLInstanceGate initialGate, boolean strictlyDownward,
			boolean checkUpward, Set<NLInstanceGate> destinations, List<NLAbstractBase> collected,
			Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGatesThatWerePreviouslyVisible, NLConfig config,
			DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		// The collected list is the current path; a port already on it would form a cycle.
		if (collected.contains(port)) {
			return;
		}

		collected.add(port);
		for (NLConnection connection : port.getConnections()) {
			checkCanceled(monitor);

			// Outward mode skips connections inside the port's gate and inward mode skips the ones
			// outside it, except when the initial gate is the top gate.
			if (!strictlyDownward) {
				if (!initialGate.isTopGate() && connection.getEnclosingGate().equals(port.getEnclosingGate())) {
					continue;
				}
			} else {
				if (!initialGate.isTopGate() && !connection.getEnclosingGate().equals(port.getEnclosingGate())) {
					continue;
				}
			}

			collected.add(connection);
			NLAdvancedFiltersProcessors.checkConnection(connection, initialGate, checkUpward, destinations, collected,
					visitedLogicPorts, logicGatesThatWerePreviouslyVisible, config, monitor);
			// Backtracking: each add is undone, so collected again holds only the path up to this
			// point.
			collected.remove(connection);
		}
		collected.remove(port);
	}

	/**
	 * Check connections from the given initial gate
	 * 
	 * @param connection
	 *            - the connection to check
	 * @param initialGate
	 *            - initial gate to check
	 * @param checkUpward
	 *            - whether to follow the connections to the upper level or not
	 * @param destinations
	 *            - gates of interest, the destinations we're searching for
	 * @param collected
	 *            - a list to hold the elements collected until we reach a
	 *            destination gate
	 * @param visitedLogicPorts
	 *            - a set of all the purely logic visited ports
	 * @param logicGatesThatWerePreviouslyVisible
	 *            - a map with all previously made visible logic gates and
	 *            enclosing gates in which these gates were already visible
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void checkConnection(NLConnection connection, NLInstanceGate initialGate, boolean checkUpward,
			Set<NLInstanceGate> destinations, List<NLAbstractBase> collected, Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGatesThatWerePreviouslyVisible, NLConfig config,
			DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);

		for (NLPort destPort : connection.getDestinationPorts()) {
			checkCanceled(monitor);

			if (collected.contains(destPort)) {
				continue;
			}

			NLGate enclosingGate = destPort.getEnclosingGate();

			if ((enclosingGate instanceof NLInternalLogicGate)) {
				continue;
			}

			// The connection reaches the inside of its enclosing gate's port, so when going up is
			// allowed the search climbs out through that port.
			if (!enclosingGate.isTopGate() && enclosingGate.equals(connection.getEnclosingGate()) && checkUpward) {
				collected.add(enclosingGate);
				if (!destinations.contains(enclosingGate)) {
					NLAdvancedFiltersProcessors.findConnectionsBetween(initialGate, destinations, destPort, collected,
							new LinkedHashSet<NLPort>(), logicGatesThatWerePreviouslyVisible, config, monitor);
					continue;
				} else {
					// The enclosing gate is itself a destination, so the path is shown up to its
					// ports on this connection.
					NLUtils.makeVisible(connection);
					connection.addFlag(NLParametersFlag.IS_RELEVANT);

					for (NLPort target : connection.getDestinationPorts()) {
						if (target.getEnclosingGate().equals(enclosingGate)) {
							NLUtils.makeVisible(target);
							target.addFlag(NLParametersFlag.IS_RELEVANT);
						}
					}

					NLAdvancedFiltersProcessors.makeVisibleCollected(collected, logicGatesThatWerePreviouslyVisible,
							enclosingGate, monitor);
				}
			}

			// The search passes through an instance to its other inner connections on the same
			// port, without going up any further.
			if (enclosingGate.getKind() == NLGateKind.INSTANCE) {
				for (NLConnection conn : destPort.getConnections()) {
					checkCanceled(monitor);

					if (!conn.equals(connection) && conn.getEnclosingGate().equals(enclosingGate)) {
						collected.add(enclosingGate);
						collected.add(destPort);
						collected.add(conn);
						NLAdvancedFiltersProcessors.checkConnection(conn, initialGate, false, destinations, collected,
								visitedLogicPorts, logicGatesThatWerePreviouslyVisible, config, monitor);
						collected.remove(enclosingGate);
						collected.remove(destPort);
						collected.remove(conn);
					}
				}
			}

			collected.add(destPort);

			// A destination is reached only if it is not the start gate and not already on the
			// path; then the whole path is shown.
			if (destinations.contains(enclosingGate) && (!enclosingGate.equals(initialGate))
					&& !collected.contains(enclosingGate)) {
				NLAdvancedFiltersProcessors.makeVisibleCollected(collected, logicGatesThatWerePreviouslyVisible,
						enclosingGate, monitor);
				collected.remove(destPort);
			} else if (enclosingGate.getKind() == NLGateKind.LOGIC) {
				if (collected.contains(enclosingGate)) {
					collected.remove(destPort);
					continue;
				}
				// A logic port seen before is entered again only if its gate is visible and on no
				// path yet.
				if (visitedLogicPorts.contains(destPort)) {
					if (!NLUtils.isVisible(enclosingGate) || collected.contains(enclosingGate)) {
						collected.remove(destPort);
						continue;
					}
					// The path is shown right away when the logic gate was shown for other
					// destinations or for another start gate, since it already leads somewhere.
					if (logicGatesThatWerePreviouslyVisible.get(enclosingGate) != null
							&& (logicGatesThatWerePreviouslyVisible.get(enclosingGate).size() > 1
									|| !initialGate.equals(logicGatesThatWerePreviouslyVisible.get(enclosingGate)
											.iterator().next()))) {
						NLAdvancedFiltersProcessors.makeVisibleCollected(collected, logicGatesThatWerePreviouslyVisible,
								null, monitor);
					}
				} else {
					visitedLogicPorts.add(destPort);
				}

				collected.add(enclosingGate);
				// The search goes on from the logic gate's output sides only.
				for (NLPort logicPort : enclosingGate.getPorts()) {
					if ((logicPort.getDirection() == NLPortDirection.DIR_OUT)
							|| (logicPort.getDirection() == NLPortDirection.DIR_INOUT)) {
						NLAdvancedFiltersProcessors.checkPort(logicPort, initialGate, false, checkUpward, destinations,
								collected, visitedLogicPorts, logicGatesThatWerePreviouslyVisible, config, monitor);
					}
				}

				collected.remove(enclosingGate);
				collected.remove(destPort);

			} else {
				collected.remove(destPort);
			}
		}
	}

	/**
	 * Make all collected gates and elements visible and relevant, including
	 * the enclosing gates of the collected gates.
	 * 
	 * @param collected
	 *            - the list with the gates/elements to be made visible
	 * @param logicGatesThatWerePreviouslyVisible
	 *            - map updated with the collected logic gates
	 * @param enclosingGate
	 *            - the reached destination gate, or null
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void makeVisibleCollected(List<NLAbstractBase> collected,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGatesThatWerePreviouslyVisible, NLGate enclosingGate,
			DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);

		for (NLAbstractBase element : collected) {
			checkCanceled(monitor);

			if (element instanceof NLGate) {
				NLUtils.makeGateAndPortsVisible((NLGate) element);
			} else {
				NLUtils.makeVisible(element);
			}

			if (element instanceof NLPort) {
				element.addFlag(NLParametersFlag.OUTER_VISIBLE);
				// Ports also get INNER_VISIBLE only when an instance destination was reached.
				if (enclosingGate instanceof NLInstanceGate)
					element.addFlag(NLParametersFlag.INNER_VISIBLE);
			}
			element.addFlag(NLParametersFlag.IS_RELEVANT);
			// A logic gate is recorded only for a real destination; calls with a null destination
			// do not change the map.
			if (element instanceof NLGate && ((NLGate) element).getKind() == NLGateKind.LOGIC
					&& enclosingGate != null) {
				if (logicGatesThatWerePreviouslyVisible.containsKey(element)) {
					logicGatesThatWerePreviouslyVisible.get(element).add((NLInstanceGate) enclosingGate);
				} else {
					logicGatesThatWerePreviouslyVisible.put((NLLogicGate) element, new LinkedHashSet<NLInstanceGate>());
					logicGatesThatWerePreviouslyVisible.get(element).add((NLInstanceGate) enclosingGate);
				}
			}

			if (element instanceof NLGate) {
				NLAdvancedFiltersProcessors.makeEnclosingGatesVisible((NLGate) element, null, false, monitor);
			}
		}
	}

	/**
	 * Make all enclosing gates visible, up to (excluding) the top gate
	 * 
	 * @param gate
	 *            - starting gate
	 * @param initialEnclosingGates
	 *            - set collecting the enclosing gates of a focused gate, or
	 *            null
	 * @param force
	 *            - whether to mark the enclosing gates as selected by the
	 *            enclosing action
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void makeEnclosingGatesVisible(NLGate gate, Set<NLInstanceGate> initialEnclosingGates,
			boolean force, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);

		NLInstanceGate enclosingGate = gate.getEnclosingGate();
		// The top gate and everything above it are never changed.
		while (enclosingGate != null && !enclosingGate.isTopGate()) {
			checkCanceled(monitor);

			// Ancestors are recorded only for a focused start gate, and only when a set is given.
			if (initialEnclosingGates != null && gate.hasFlag(NLParametersFlag.IS_FOCUSED)) {
				initialEnclosingGates.add(enclosingGate);
			}
			NLUtils.makeGateAndPortsVisible(enclosingGate);
			enclosingGate.addFlag(NLParametersFlag.IS_RELEVANT);
			if (force) {
				enclosingGate.addFlag(NLParametersFlag.IS_ENCLOSING_ACTION_SELECTED);
			}

			enclosingGate = enclosingGate.getEnclosingGate();
		}
	}


	private static void checkCanceled(DProgressMonitor monitor) throws DCanceledException {
		// A null monitor means the work cannot be canceled.
		if (monitor != null) {
			monitor.checkCanceled();
		}
	}

}
