package ro.evvono.dvt.diagrams.netlist.utils;

import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.debugError;
import static ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.debugInfo;
import static ro.evvono.dvt.diagrams.netlist.model.NLFactory.removeSignalToPortConnection;
import static ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate.ASSIGN_HID_FLATTENING;
import static ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate.NULL_PROGRESS_MONITOR;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.INNER_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_TRACE_DESTINATION;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_TRACE_SOURCE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_TRACE_START;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.OUTER_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_IN;
import static ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection.DIR_OUT;
import static ro.evvono.dvt.diagrams.netlist.utils.NLProcessors.addGateToVisited;
import static ro.evvono.dvt.diagrams.netlist.utils.NLProcessors.checkIsVisibleGate;
import static ro.evvono.dvt.diagrams.netlist.utils.NLProcessors.removeGateFromVisited;
import static ro.evvono.dvt.diagrams.netlist.utils.NLUtils.isExpanded;
import static ro.evvono.dvt.diagrams.netlist.utils.NLUtils.isLogicGate;
import static ro.evvono.dvt.diagrams.netlist.utils.NLUtils.isVisible;
import static ro.evvono.dvt.diagrams.netlist.utils.NLUtils.makeInvisible;
import static ro.evvono.dvt.diagrams.netlist.utils.NLUtils.makeVisible;
import static ro.evvono.dvt.model.reflection.util.DesignUtils.collectConcurrentBlocksWithOperators;
import static ro.evvono.dvt.model.reflection.util.DesignUtils.collectSequentialBlocksWithOperators2;
import static ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch.getEndPointKind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain.TCPathLink;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement.TCStatementKind;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch.TCEndPointKind;

/**
 * Util class used by the trace connection plugin.<br>
 * It helps to construct the NL objects (NLInstanceGate) and also mark it as being part
 * of the path between the start and the end point
 * 
 */
public class NLTCProcessors {
	private NLTCProcessors() {
	}
	
	/**
	 * Transformation function for the "Trace all paths" action<br>
	 * It extend the transformation for one point by doing, for each possible introspected end point,
	 * the transformation required by the drive/load operation between the end point and the given start point  
	 * @param topInstance the top instance (not specialized for one point)
	 * @param startPoint the start point
	 * @param sources the possible sources
	 * @param driveCausedBy the cause graph for the drive operation
	 * @param destinations the possible destinations
	 * @param loadCausedBy the cause graph for the load operation
	 * @param operation the operation type to trace
	 * @param monitor a cancellation monitor 
	 * @return the top instance
	 * @throws {@link DCanceledException} if the work was canceled
	 */
	public static final NLInstanceGate transformToTraceAllPathsDiagram( 
			NLInstanceGate topInstance, 
			TCPathPoint startPoint, 
			TCEndSet sources, 
			TCPathChain driveCausedBy,
			TCEndSet destinations, 
			TCPathChain loadCausedBy, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		// Either end set may be null, so a trace with only drive or only load results still works.
		if ( sources != null ) {
			for ( TCPathPoint source : sources.getPoints() ) {
				// Each source is resolved through the drive cause chain first, and the drive chain
				// is walked from that point back to the start point.
				transformToTracePathDiagramWithOperation(topInstance, driveCausedBy != null ? driveCausedBy.getEffectFromEffect(source) : null, getEndPointKind(source, sources,destinations, startPoint), driveCausedBy, startPoint, TCOperation.DRIVE, monitor);
			}
		}
		if ( destinations != null ) {
			for ( TCPathPoint destination : destinations.getPoints() ) {
				// Destinations follow the same pattern with the load cause chain; a destination
				// that is also a source is classified by the shared end point kind lookup.
				transformToTracePathDiagramWithOperation(topInstance, loadCausedBy != null ? loadCausedBy.getEffectFromEffect(destination) : null, getEndPointKind(destination, sources,destinations, startPoint), loadCausedBy, startPoint, TCOperation.LOAD, monitor);
			}
		}
		
		// Block gates are made visible only after every path is connected, because the visibility
		// check depends on what the paths have already revealed inside each block.
		makeBlockGatesVisible(topInstance, monitor);
		NLUtils.makeVisible(topInstance);

		return topInstance;
	}
	
	/**
	 * Transformation function for one introspected point.<br>
	 * It constructs the paths leading from the given point to the given start point by following the
	 * cause trails specified in the TCPathChain objects, for the drive and/or the load operation
	 * @param topInstance the elaboration (sub)type instance
	 * @param point the given point
	 * @param sources the possible sources
	 * @param driveCausedBy the cause graph for the drive operation
	 * @param destinations the possible destinations
	 * @param loadCausedBy the cause graph for the load operation
	 * @param startPoint the start point
	 * @param operation the operation type to trace
	 * @param monitor cancellation monitor
	 * @return the topmost visible instance gate (transformed into a top gate), or the top instance
	 *         if no path could be traced
	 * @throws {@link DCanceledException} if the work was canceled
	 */
	public static final NLInstanceGate transformToTracePathDiagram( 
			NLInstanceGate topInstance, 
			TCPathPoint point, 
			TCEndSet sources, 
			TCPathChain driveCausedBy,
			TCEndSet destinations, 
			TCPathChain loadCausedBy, 
			TCPathPoint startPoint, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		TCEndPointKind endPointKind = getEndPointKind(point, sources, destinations, startPoint);
		
		// connect instances between start and end, for each needed operation
		boolean onPath = false;
		if (operation == TCOperation.DRIVE || operation == TCOperation.DRIVE_AND_LOAD) {
			// The result of the per-operation trace is non-null only when a path reached the start
			// point; the flag accumulates so that DRIVE_AND_LOAD counts as on-path if either
			// direction succeeded.
			onPath |= transformToTracePathDiagramWithOperation(topInstance, driveCausedBy.getEffectFromEffect(point), endPointKind, driveCausedBy, startPoint, TCOperation.DRIVE, monitor) != null;
		}
		if (operation == TCOperation.LOAD || operation == TCOperation.DRIVE_AND_LOAD) {
			onPath |= transformToTracePathDiagramWithOperation(topInstance, loadCausedBy.getEffectFromEffect(point), endPointKind, loadCausedBy, startPoint, TCOperation.LOAD, monitor) != null;
		}
		
		// When neither operation produced a path, the whole top instance is shown unchanged
		// instead of being cut down to a top gate.
		if (!onPath) {
			NLUtils.makeVisible(topInstance);
			return topInstance;
		}
		
		// make block gates visible and transform the topmost instance visible in a top gate 
		makeBlockGatesVisible(topInstance, monitor);
		// If no visible instance is found under the top, the top instance itself becomes the
		// diagram root.
		NLInstanceGate firstVisible = findFirstVisibleInstanceGate(topInstance, monitor);
		if ( firstVisible == null ) {
			firstVisible = topInstance;
		}
		// The chosen gate is detached from its parent and its outward connections are removed, so
		// it must be chosen before it is made visible as the new root.
		transformToTopGate(firstVisible);
		NLUtils.makeVisible(firstVisible);
			
		return firstVisible;
	}
	
	/**
	 * Returns the topmost visible instance gate, but only when it is unique along its branch. If
	 * two sibling subtrees each hold a visible gate, the invisible common parent is returned
	 * instead.
	 */
	private static final NLInstanceGate findFirstVisibleInstanceGate(NLInstanceGate topInstance, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		if (topInstance == null) {
			return null;
		}
		
		NLInstanceGate firstVisible = null;
		if (!isVisible(topInstance)) {
			for ( NLGate subGate : topInstance.getSubGates() ) {
				if ( !(subGate instanceof NLInstanceGate) ) {
					continue;
				}
				NLInstanceGate visibleSubGate = findFirstVisibleInstanceGate((NLInstanceGate)subGate, monitor);
				if (visibleSubGate != null) {
					// A second visible branch under the same invisible parent stops the search and
					// returns that common parent.
					if (firstVisible != null) {
						return topInstance;
					}
					firstVisible = visibleSubGate;
				}
			}
		} else {
			firstVisible = topInstance;
		}
		
		return firstVisible;
	}

	/**
	 * Locates the gate for the end point and walks the cause chain from there. Returns the gate
	 * reached at the start point, or null when either lookup fails.
	 */
	private static final NLInstanceGate transformToTracePathDiagramWithOperation(
			NLInstanceGate topInstance, 
			TCPathPoint endPoint, 
			TCEndPointKind endPointKind, 
			TCPathChain causedBy, 
			TCPathPoint startPoint, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		if (topInstance == null || endPoint == null || causedBy == null) {
			return null;
		}
		
		// find the gate that correspond to the selected point
		NLInstanceGate endGate = expandAndMakeVisible(findInstanceGateTopDown(topInstance, endPoint.node, new HashSet<Object> ()));

		if (endGate == null) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not find TC gate for ", endPoint.node);
			return null;
		}
		
		// go through the causedBy structure and connect instances and logic
		NLInstanceGate firstCauseGate = traceConnectInstanceGates(endGate, endPoint, endPointKind, causedBy, startPoint, operation, monitor);
		if (firstCauseGate == null) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not connect TC gates", firstCauseGate, endGate);
			return null;
		}

		return firstCauseGate;
	}

	/**
	 * Connect the NL objects (instance gates) between the effect and the cause towards the startPoint
	 */
	private static final NLInstanceGate traceConnectInstanceGates(
			NLInstanceGate effectGate, 
			TCPathPoint effect, 
			TCEndPointKind endPointKind, // will be null when the endPointKind was already set upwards
			TCPathChain causedBy, 
			TCPathPoint startPoint, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		if (effectGate == null || effect == null || causedBy == null) {
			return null;
		}
		
		// mark the effect port as end point or connect the sequential logic driving/loading it
		if (traceMarkPortOrConnectSequentialLogic(effectGate, effect.signal, endPointKind, operation)) {
			endPointKind = null;
		}
		
		// go for the next cause
		TCPathPoint cause = causedBy.getCauseFromEffect(effect);
		
		// A missing cause means the effect is the start point; its port is marked START and its
		// signal is shown.
		if ( cause == null ) {
			// mark the start point port
            traceMarkPortOrConnectSequentialLogic(effectGate, effect.signal, getEndPointKind(effect, null, null, startPoint), operation);

            // constraint it to be visible
            traceMakeConnectionVisible(effectGate.getSignal(effect.signal), effect.signal instanceof HierarchicalElement, operation);

            return effectGate;
		}
		
		// find the instance (with block gates between) of the next cause
		NLInstanceGate causeGate = expandAndMakeVisible(findNeighbourGate(effectGate, cause.node));
		
		// go on different ways (logic/port connection) depending on obtained result
		boolean nextStep = false;
		// The same gate for both cause and effect means the hop is logic inside one instance. A
		// different gate means a port connection across hierarchy.
		if (causeGate == effectGate) {
			// effect and cause signals are in the same NL instance 
			int checkDirection = traceCheckLogicDirection(cause, effect);
			// A direction of zero, where neither point is logic, leaves nextStep false and aborts
			// the walk.
			if (checkDirection > 0) {
				nextStep = traceConnectLogic(effectGate, cause, effect, checkDirection, endPointKind, operation, monitor);
			} else if (checkDirection < 0) {
				// For a negative direction, cause and effect are swapped so that the logic is
				// always built from the logic statement's own point.
				nextStep = traceConnectLogic(causeGate, effect, cause, checkDirection, endPointKind, operation, monitor);
			}
		} else {
			// assume that it is a port connection
			nextStep = traceConnectPortConnection(causeGate, cause, effectGate, effect, endPointKind, operation, monitor);
		}
	
		if (!nextStep) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not connect TC gates", causeGate, effectGate);
			return null;
		}
		
		// go further, towards the startPoint
		return traceConnectInstanceGates(causeGate, cause, null, causedBy, startPoint, operation, monitor);
	}

	/**
	 * Returns true only when the end point kind was consumed, either by sequential logic or by
	 * marking the effect's port. Callers use this to stop passing the kind to later hops.
	 */
	private static boolean traceMarkPortOrConnectSequentialLogic(NLInstanceGate effectGate, IRfNamedElement effectSignal,
			TCEndPointKind endPointKind, TCOperation operation) {
		if (effectGate == null || effectSignal == null || endPointKind == null) {
			return false;
		}
		
		// The parameter is reused as a local flag; reassigning it here does not change the
		// caller's value.
		if (traceConnectSequentialLogic(effectGate, effectSignal, endPointKind, operation)) {
			endPointKind = null;
		}
		if ( traceMarkEndPointPort(effectGate.getPort(effectSignal), endPointKind) ) {
			endPointKind = null;
		}
		
		return (endPointKind == null);
	}
	
	/**
	 * Turns an embedded instance into a standalone root. Connections whose enclosing gate is the
	 * gate itself are internal and are kept.
	 */
	private static final void transformToTopGate(NLInstanceGate gate) {
		if (gate == null || gate.isTopGate()) {
			return;
		}
		
		// remove external connections
		for ( NLPort port : gate.getPorts() ) {
			for ( NLConnection conn : port.getExternalConnections() ) {
				if (conn.getEnclosingGate() != gate) {
					removeSignalToPortConnection(port, conn);
				}
			}
		}
		
		// remove top gate from enclosing gate
		NLInstanceGate enclosingGate = gate.getEnclosingGate();
		// A gate that is not a top gate is assumed to have an enclosing gate here.
		enclosingGate.removeSubGate(gate);
		
		// set top gate in top gate 
		gate.setEnclosingGate(null);
	}
	
	/**
	 * Returns 1 when the effect is logic, -1 when only the cause is logic, and 0 when neither is
	 * logic or either point is null. The effect is checked first, so logic on both sides gives 1.
	 */
	private static final int traceCheckLogicDirection(TCPathPoint cause, TCPathPoint effect) {
		// the effect is a logic statement, so the enclosing logic goes cause -> effect
		if (cause != null && effect != null && effect.isLogic()) {
			return 1;
		} 
		
		// else the cause is a logic statement, so the enclosing logic goes effect -> cause
		else if (effect != null && cause != null && cause.isLogic()) { 
			return -1;
		}
		
		return 0;
	}

	/**
	 * Create the logic gate of the effect statement in the enclosing gate and make the cause and effect
	 * signals visible
	 */
	private static final boolean traceConnectLogic(
			NLInstanceGate enclosingGate, 
			TCPathPoint cause, 
			TCPathPoint effect, 
			int checkLogicDirection, 
			TCEndPointKind endPointKind, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		// A null cause is allowed and stands for logic driven by a constant. Only the gate and the
		// effect are required.
		if (enclosingGate == null || effect == null) {
			return false;
		}
		
		// create logic gate in current instance
		IRfNamedElement enclosingDesignOrInstance = enclosingGate.getMapping(IRfNamedElement.class);
		NLGate closestAncestorInstanceGate = enclosingGate.getClosestAncestorInstanceSkippingBlocks();
		DiagramInstanceWrapper closestAncestorInstanceWrapper = closestAncestorInstanceGate != null ? closestAncestorInstanceGate.getMapping(DiagramInstanceWrapper.class) : null;
		
		// The logic form is resolved against the nearest non-block ancestor instance, because
		// block gates carry no instance of their own.
		LogicForm effectLogicForm = effect.getEnclosingLogicForm(enclosingDesignOrInstance, closestAncestorInstanceWrapper != null ? closestAncestorInstanceWrapper.getInstance() : null);
		if (effectLogicForm == null) {
			return false;
		}
		
		TCStatement statement = effect.statement;
		if (statement == null) {
			return false;
		}
		monitor.checkCanceled();
	
		// An existing gate for the same statement is reused, so tracing several paths through one
		// statement creates a single logic gate.
		NLGate traceLogicGate = makeTraceConnectionLogicGate(NLLogicStatement.of(effectLogicForm, statement), enclosingGate);
		if (traceLogicGate != null) {
			// constraint effect signals to be visible
			traceMakeConnectionVisible(enclosingGate.getSignal(effect.signal), effect.signal instanceof HierarchicalElement, operation);
				
			// constraint cause signals to be visible, if the cause is not a constant value
			if ( cause != null ) {
				// set visibility of cause signal
				traceMakeConnectionVisible(enclosingGate.getSignal(cause.signal), cause.signal instanceof HierarchicalElement, operation);
				
				// mark the new port as trace source/destination
				traceMarkEndPointPort(traceLogicGate.getPort(checkLogicDirection > 0 ? effect.signal : cause.signal), endPointKind);
			} else {
				// mark the new port as trace source/destination
				traceMarkEndPointPort(traceLogicGate.getPort(checkLogicDirection > 0 ? effect.signal : null), endPointKind);
			}
		}
		
		// Returns true even when the logic gate could not be created, so the walk continues past
		// that hop without a drawn gate.
		return true;
	}
	
	/**
	 * Create signal expression or make direct connection between the two ports. In case it created a logic
	 * for a signal expression, don't forget to mark the source/destination port of it.
	 */
	private static final boolean traceConnectPortConnection(
			NLInstanceGate causeGate, 
			TCPathPoint cause, 
			NLInstanceGate effectGate, 
			TCPathPoint effect, 
			TCEndPointKind endPointKind, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		if (causeGate == null || cause == null || effectGate == null || effect == null) {
			return false;
		}

		// the statement of the effect point
		TCStatement statement = effect.statement;
		
		// check if the effect point is an input port (traversing the logic instance tree upwards, to the topGate context) 
		int checkDirection = effectGate.hasAncestor(causeGate) ? 1 : -1;
		
		if (checkDirection > 0) {
			// the effect is an input port w.r.t. the cause signal
			LogicForm signalExpression = getTracePortConnectionSignalExpression(effect, cause.node);
			return makeTracePortConnection(effectGate, effect, causeGate, cause, statement, signalExpression, checkDirection, endPointKind, operation, monitor);
		} else {
			// the effect is an output port w.r.t. the cause signal
			LogicForm signalExpression = getTracePortConnectionSignalExpression(effect, effect.node);
			return makeTracePortConnection(causeGate, cause, effectGate, effect, statement, signalExpression, checkDirection, endPointKind, operation, monitor);
		}
	}

	/**
	 * Connect the inner gate port to the outer gate, either through a signal expression logic gate
	 * or directly to the outer signal
	 */
	private static final boolean makeTracePortConnection(
			NLInstanceGate innerGate, 
			TCPathPoint innerCause, 
			NLInstanceGate outerGate, 
			TCPathPoint outerEffect, 
			TCStatement signalExpressionStatement, 
			LogicForm signalExpressionLogic,
			int checkPCDirection, 
			TCEndPointKind endPointKind, 
			TCOperation operation, 
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		// find the port that is instantiated
		NLPort innerPort = innerGate.getPort(innerCause.signal);
		if (innerPort == null) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not find port for connecting trace", innerGate, innerPort);
			return false;
		} else {
			// The flag is set before the connection is attempted, so the port stays flagged even
			// when the connection later fails.
			innerPort.getParameters().addFlag(NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);
		}
		
		// in the case the connection with the port is made to a signal expression
		if (signalExpressionLogic != null && !innerPort.isInterfacePort()) {
			// remove hard link info for the signal expression
			signalExpressionStatement.goToInfo.text = "";

			// in the case the connection with the port is made to a signal expression
			NLConnection dummySignal = NLFactory.createSignalExpressionSignal(signalExpressionLogic, signalExpressionStatement, outerGate, (innerPort.getDirection() == DIR_OUT));
			
			// now I have the connection, I need the gate
			if (NLFactory.createCommonSignalToPortConnection(innerPort, dummySignal)) {
				NLGate signalExpressionGate = makeTraceConnectionLogicGate(NLLogicStatement.of(signalExpressionLogic, signalExpressionStatement), outerGate);
				if ( signalExpressionGate != null ) {
					// constraint signal connection to be visible
					traceMakeConnectionVisible(dummySignal, false, operation);
					
					// constraint effect signals to be visible
					traceMakeConnectionVisible(outerGate.getSignal(outerEffect.signal), outerEffect.signal instanceof HierarchicalElement, operation);
				
					// mark the new port as trace source/destination
					traceMarkEndPointPort(signalExpressionGate.getPort(checkPCDirection > 0 ? innerCause.signal : outerEffect.signal), endPointKind);
				} else {
					return false;
				}
			} else {
				// When the expression signal cannot be attached to the port, a direct
				// port-to-signal connection is used instead.
				return makeTracePortConnectionWithoutGate(innerGate, innerPort, outerGate, outerEffect.signal, operation);
			}
		} else {
			return makeTracePortConnectionWithoutGate(innerGate, innerPort, outerGate, outerEffect.signal, operation);
		}
		
		return true;
	}

	private static final boolean makeTracePortConnectionWithoutGate(NLInstanceGate innerGate, NLPort innerPort,
			NLInstanceGate outerGate, IRfNamedElement outerSignal, TCOperation operation) {
		// for interface port connection, use the first signal segment
		if (innerPort.isInterfacePort()) {
			// An interface port connects only to the first segment of a hierarchical name, for
			// example the interface part of a dotted reference.
			outerSignal = outerSignal instanceof HierarchicalElement ? ((HierarchicalElement)outerSignal).getFirstSegment() : outerSignal;
		}
		
		// in the case the connection with the port is made to a signal / simple port connection
		if (!innerGate.makeConnection(innerPort, outerGate, outerSignal)) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not trace connect port to signal", innerPort, outerSignal);
			return false;
		} else {
			// constraint signal connection to be visible
			traceMakeConnectionVisible(outerGate.getSignal(outerSignal), outerSignal instanceof HierarchicalElement, operation);
		}
		
		return true;
	}
	
	private static final NLGate makeTraceConnectionLogicGate(NLLogicStatement logicStatement, NLInstanceGate enclosingGate) {
		if (logicStatement == null || enclosingGate == null) {
			return null;
		}

		// Logic gates are keyed by statement in the enclosing gate. Only newly created gates start
		// invisible, so visibility already set on reused gates survives.
		NLGate logicGate = enclosingGate.getSubGate(logicStatement);
		if ( logicGate == null ) {
			logicGate = enclosingGate.addSubGate(NLFactory.createGate(logicStatement, enclosingGate));
			if (logicGate == null) {
				debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not add logic gate in the trace path (cause - > effect)", enclosingGate);
				return null;
			}
			
			makeInvisible(logicGate);
			for (NLPort port : logicGate.getPorts()) {
				makeInvisible(port);
			}
		}
		
		return logicGate;
	}

	/**
	 * Makes a signal and its target ports visible. Sequential always-block ports are shown only on
	 * the side matching the operation: outputs for drive and inputs for load. Returns whether such
	 * a port was shown, which callers use to treat the end point as handled by sequential logic.
	 */
	private static final boolean traceMakeConnectionVisible(NLConnection conn, boolean isHierarchicalSignal, TCOperation operation) {
		if (conn == null) {
			return false;
		}
	
		makeVisible(conn);
		boolean hasMarkedSequentialPort = false;
		for (NLPort target : conn.getTargets()) {
			NLGate targetGate = target.getEnclosingGate();
			if (targetGate == null) {
				continue;
			}

			NLGateKind targetGateKind = targetGate.getKind();
			
			// The targetted gate is in interface port scenario
			if (isHierarchicalSignal && targetGateKind == NLGateKind.BUNDLE) {
				NLPort sameNamedPort = targetGate.getSameNamedPort();
				if (sameNamedPort != null) {
					for (NLConnection fullConnection : sameNamedPort.getConnections()) {
						traceMakeConnectionVisible(fullConnection, false, operation);
					}
				}
			}
			
			// DRIVE_AND_LOAD matches neither branch, so under that operation no sequential port is
			// made visible.
			if (targetGateKind == NLGateKind.LOGIC && ((NLLogicGate)targetGate).isSequentialAlwaysBlock()) {
				if ((operation == TCOperation.DRIVE && target.getDirection() == DIR_OUT) 
						|| (operation == TCOperation.LOAD && target.getDirection() == DIR_IN)) {
					hasMarkedSequentialPort = true;
					makeVisible(target, targetGate);
			
					// constraint the port to be visible from outside and inside the gate
					target.addFlag(OUTER_VISIBLE);
					target.addFlag(INNER_VISIBLE);
				}
			} else {
				makeVisible(target, targetGate);
			
				// constraint the port to be visible from outside and inside the gate
				target.addFlag(OUTER_VISIBLE);
				target.addFlag(INNER_VISIBLE);
			}
		
		}
		
		return hasMarkedSequentialPort;
	}
	
	private static final void makeBlockGatesVisible(NLInstanceGate gate, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		// The recursion stops at collapsed gates, so blocks under an unexpanded instance stay as
		// they are.
		if ( !isExpanded(gate) ) {
			return;
		}
		
		if (gate.getKind() == NLGateKind.BLOCK && checkIsVisibleGate(gate)) {
			makeVisible(gate);
		}
		
		for (NLGate subGate : gate.getSubGates()) {
			if (subGate instanceof NLInstanceGate) {
				makeBlockGatesVisible((NLInstanceGate)subGate, monitor);
			}
		}
	}

	/**
	 * Searches the gate itself, then the enclosing chain through blocks, then descendants. A null
	 * target returns the start gate unchanged.
	 */
	private static final NLInstanceGate findNeighbourGate(NLInstanceGate startGate, TCNode target) {
		if (startGate == null || target == null) {
			return startGate;
		}
		
		// select current gate if neighbor cause is current gate (port connection)
		if (target.namedElement == startGate.getMapping(IRfNamedElement.class)) {
			return startGate;
		}
		
		// check enclosing gates (including blocks)
		NLInstanceGate ancestor = findAncestorGateIncludingBlocks(startGate.getEnclosingGate(), target);
		if ( ancestor != null ) {
			return ancestor;
		}
		
		// check subgates hierarchy (including blocks)
		return findDescendentGate(startGate, target, true);
	}

	private static final boolean traceMarkEndPointPort(NLPort port, TCEndPointKind endPointKind) {
		if ( port == null || endPointKind == null ) {
			return false;
		}
		
		NLPortDirection direction = port.getDirection();
		NLGate enclosingGate = port.getEnclosingGate();
		boolean isLogicGate = isLogicGate(enclosingGate);
		
		// A combinational logic port marked as an end point is only reported; it is still marked
		// below.
		if (isLogicGate && !((NLLogicGate)enclosingGate).isSequentialAlwaysBlock()) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Combinational logic gate port is TC source/destination/start", port);
		}
		
		switch (endPointKind) {
		case SOURCE:
			if (direction == DIR_OUT && !isLogicGate) {
				// although we consistenly mark output ports, sequential logic relax this rule
				debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Output port is TC source", port);
			}
			port.getParameters().addFlag(IS_TRACE_SOURCE);
			break;
		case DESTINATION:
			if (direction == DIR_IN && !isLogicGate) {
				// although we consistenly mark input ports, sequential logic relax this rule
				debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Input port is TC destination", port);
			} 
			port.getParameters().addFlag(IS_TRACE_DESTINATION);
			break;
		case MIXED:
			port.getParameters().addFlag(IS_TRACE_SOURCE).addFlag(IS_TRACE_DESTINATION);
			break;
		case START:
			port.getParameters().addFlag(IS_TRACE_START);
			break;
		// Any other kind leaves the port unmarked and returns false, so the caller keeps passing
		// the kind on.
		default:
			return false;
		}
		
		return true;
	}

	/**
	 * Search for the NL mapping of elements at different levels of design hierarchy up
	 * (including block hierarchy) 
	 * @param startGate the gate from which to start searching
	 * @param target the TC node to the find the NLInstanceGate of
	 * @return the NLInstanceGate, which includes the target TC node
	 */
	private static final NLInstanceGate findAncestorGateIncludingBlocks(NLInstanceGate startGate, TCNode target) {
		if (startGate == null || target == null) {
			return startGate;
		}
		
		NLInstanceGate currentGate = startGate;
		do {
			// the signal belongs to current gate
			if (target.namedElement == currentGate.getMapping(IRfNamedElement.class)) {
				return currentGate;
			}
			
			// the signal does not belong to current gate - analyze enclosing gate if current one is a block
			if (currentGate.getKind() != NLGateKind.BLOCK) {
				return null;
			}
		} while ( (currentGate = currentGate.getEnclosingGate()) !=  null);

		return null;
	}
	
	/**
	 * Search for the NL mapping of elements at different levels of design hierarchy down
	 * (including block hierarchy) 
	 * @param topInstance the gate from which to start searching
	 * @param node the TC node to the find the NLInstanceGate of
	 * @param insideBlocks whether to also search inside the block gates
	 * @return the found NLInstanceGate or null
	 */
	private static final NLInstanceGate findDescendentGate(NLInstanceGate topInstance, TCNode node, boolean insideBlocks) {
		// A null node returns the start gate rather than null, which lets callers treat a missing
		// target as the current gate.
		if (topInstance == null || node == null) {
			return topInstance;
		}
		
		// Breadth-first search, so a match at a shallower block level wins over a deeper one.
		Queue<NLInstanceGate> boundary = new ArrayDeque<>();
		boundary.add(topInstance);
		
		while ( !boundary.isEmpty() ) {
			NLInstanceGate parentGate = boundary.poll();
			
			// expand current gate - might be useful for getting the block gates
			parentGate.expand(null);
			
			for ( NLGate subGate : parentGate.getSubGates() ) {
				// Dummy instances are compared by their design, so a node and a gate that both
				// wrap the same design match.
				IRfNamedElement nodeNamedElem = (node.namedElement instanceof DummyInstance) ? ((DummyInstance)node.namedElement).design : node.namedElement;
				IRfNamedElement subGateNamedElem = subGate.getMapping(IRfNamedElement.class) instanceof DummyInstance ? ((DummyInstance)(subGate.getMapping(IRfNamedElement.class))).design : subGate.getMapping(IRfNamedElement.class);
				if ( nodeNamedElem == subGateNamedElem  
						&& (subGate.getKind() == NLGateKind.BLOCK || subGate.getMapping(TCNode.class) == node) ) {
					// The cast assumes that block gates and TC-mapped gates are instance gates.
					return (NLInstanceGate)subGate;
				}
				
				if (insideBlocks && subGate.getKind() == NLGateKind.BLOCK) {
					boundary.add((NLInstanceGate)subGate);
				}
			}
		}
		
		return null;
	}

	private static final NLInstanceGate findInstanceGateTopDown(NLInstanceGate topInstance, TCNode node, Set<Object> visited) {
		if (topInstance == null || node == null) {
			return null;
		}
		
		// check for type and path correctness
		if (node.namedElement == topInstance.getMapping(IRfNamedElement.class)) {
			ElementPath topPath = NLUtils.getPath(topInstance);
			ElementPath nodePath = NLUtils.getPath(node);
			if (topPath.equals(nodePath)) {
				return topInstance;
			}
		}
		
		// expand top gate and all the subgates
		topInstance.expand(visited);
		for (NLGate subGate : topInstance.getSubGates()) {
			if ( !(subGate instanceof NLInstanceGate) ) {
				continue;
			}
			// The enclosing gate is kept in the visited set only while its subtree is searched,
			// and removed again when the search goes back up.
			addGateToVisited(topInstance, visited);
	  		
	  		NLInstanceGate foundGate = findInstanceGateTopDown((NLInstanceGate)subGate, node, visited);
	  		if (foundGate != null) {
				return foundGate;
			}
	  		
	  		removeGateFromVisited(topInstance, visited);
		}
		
		return null;
	}

	private static final boolean traceConnectSequentialLogic(NLInstanceGate endGate, IRfNamedElement endPointSignal, TCEndPointKind endPointKind, TCOperation operation) {
		if (endGate == null || endPointSignal == null) {
			return false;
		}
		
		// With no end point kind left to assign, sequential logic is not built at all.
		if (endPointKind == null) {
			return false;
		}
		
		IRfNamedElement design = endGate.getDesign();
		if (design == null) {
			return false;
		}
		
		// entire sequential blocks at current level of hierarchy
		Map<IRfNamedElement, LogicForm> concurrentBlocksLogic = new LinkedHashMap<>(4);
		// Concurrent blocks are collected first so that they can be excluded from the sequential
		// block collection.
		collectConcurrentBlocksWithOperators(design, concurrentBlocksLogic, LFConverterOptions.NL_INSTANCE_SET, ASSIGN_HID_FLATTENING, NULL_PROGRESS_MONITOR);
	
		Map<IRfNamedElement, LogicForm> sequentialBlocksLogic = new LinkedHashMap<>(4);
		collectSequentialBlocksWithOperators2(design, sequentialBlocksLogic, concurrentBlocksLogic.keySet(), LFConverterOptions.NL_INSTANCE_SET, ASSIGN_HID_FLATTENING, NULL_PROGRESS_MONITOR);
		
		if (sequentialBlocksLogic.isEmpty()) {
			return false;
		}
		
		// build sequential logic
		endGate.addAlwaysBlockLogicGates(sequentialBlocksLogic, (logicGate) -> {
			makeInvisible(logicGate);
			for (NLPort port : logicGate.getPorts()) {
				makeInvisible(port);
				
				if (port.getDirection() == DIR_OUT) {
					traceMarkEndPointPort(port, TCEndPointKind.SOURCE);
				} else if (port.getDirection() == DIR_IN) {
					traceMarkEndPointPort(port, TCEndPointKind.DESTINATION);
				}
			}
			
		}, true);
		
		// make the signals visible
		return traceMakeConnectionVisible(endGate.getSignal(endPointSignal), endPointSignal instanceof HierarchicalElement, operation);
	}
	
	private static LogicForm getTracePortConnectionSignalExpression(TCPathPoint point, TCNode enclosingNode) {
		if (point == null || enclosingNode == null) {
			return null;
		}
		
		TCStatement statement = point.statement;
		// Only port-connection statements can carry a signal expression; every other kind connects
		// directly.
		if ( statement == null || statement.kind != TCStatementKind.PORT_CONNECTION ) {
			return null;
		}
		
		TCNode closestAncestorInstanceNode = enclosingNode.getClosestAncestorInstanceSkippingBlocks();
		ELInstance closestAncestorInstance = closestAncestorInstanceNode != null ? closestAncestorInstanceNode.getELInstance() : null;
		
		return point.getEnclosingLogicForm(enclosingNode.namedElement, closestAncestorInstance);
	}
	
	/**
	 * Transformation function for the "Trace all" action
	 * @param topInstance the top instance (not specialized for one point)
	 * @param topNode the top instance node (not specialized for one point)
	 * @param startPoint the start point
	 * @param sources the possible sources
	 * @param driveCausedBy the cause graph for the drive operation
	 * @param driveRedundance the redundant causes for the drive operation
	 * @param destinations the possible destinations
	 * @param loadCausedBy the cause graph for the load operation
	 * @param loadRedundance the redundant causes for the load operation
	 * @param monitor a cancellation monitor 
	 * @return the top instance
	 * @throws {@link DCanceledException} if the work was canceled
	 */
	public static final NLInstanceGate transformToTraceAllDiagram(
			NLInstanceGate topInstance, 
			TCNode topNode, 
			TCPathPoint startPoint, 
			TCEndSet sources, 
			TCPathChain driveCausedBy,
			TCPathRedundance driveRedundance,
			TCEndSet destinations,
			TCPathChain loadCausedBy,
			TCPathRedundance loadRedundance,
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		Bundle bundle = new Bundle(startPoint, sources, driveCausedBy, driveRedundance, destinations, loadCausedBy, loadRedundance, monitor);
		transformToTraceAllExplorer(topInstance, topNode, bundle);
		
		makeBlockGatesVisible(topInstance, monitor);
		NLUtils.makeVisible(topInstance);

		return topInstance;
	}
	
	/**
	 * Breadth-first walk over hot nodes, keeping the instance gate and the TC node paired.
	 * Children that are not hot, or have no matching gate, are skipped together with their
	 * subtrees.
	 */
	private static void transformToTraceAllExplorer(NLInstanceGate topInstance, TCNode topNode, Bundle bundle) throws DCanceledException {
		Queue<PairInstanceNode> boundary = new ArrayDeque<>();
		
		boundary.add(new PairInstanceNode(topInstance, topNode));
		expandAndMakeVisible(topInstance);
		
		while ( !boundary.isEmpty() ) {
			bundle.monitor.checkCanceled();
			
			PairInstanceNode hotPair = boundary.poll();
			
			for ( TCNode childNode : hotPair.node().getChildren() ) {
				// recursively consider hot children / expand them
				if ( childNode.hotVisible() ) {
					// The descendant search does not go inside blocks here, so a hot child is
					// found only among the direct subgates.
					NLInstanceGate childGate = findDescendentGate(hotPair.gate(), childNode, false);
					if ( childGate == null ) {
						debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not find TC instance", childNode);
						continue;
					}
					expandAndMakeVisible(childGate);
				
					boundary.add(new PairInstanceNode(childGate, childNode));
				}
			}

			Map<IRfNamedElement, Long> hotSignalsMap = hotPair.node().getHotSignalsMap();
			List<Pair<NLConnection, Pair<IRfNamedElement, TCOperation>>> workSignals = new ArrayList<> (hotSignalsMap.size());
			for (Entry<IRfNamedElement, Long> hotSignalEntry : hotSignalsMap.entrySet()) {
				long roles = hotSignalEntry.getValue();
				
				// trace all for current hot instance and current hot signal for drive operation
				if ( (roles & TCOperation.DRIVE_VALUE) != 0 ) {
					// A signal whose role bits include both operations is traced twice, once for
					// drive and once for load.
					workSignals.add( traceConnectInternalSignalWithOperation(hotPair, hotSignalEntry.getKey(), TCOperation.DRIVE, bundle));
				}
				
				// trace all for current hot instance and current hot signal for load operation
				if ( (roles & TCOperation.LOAD_VALUE) != 0 ) {
					workSignals.add( traceConnectInternalSignalWithOperation(hotPair, hotSignalEntry.getKey(), TCOperation.LOAD, bundle) );
				}
			}

			// Visibility is applied only after every hot signal of this instance is connected, so
			// gates created during connection have their ports revealed too. Null results from
			// failed lookups are skipped.
			workSignals.stream().filter(Objects::nonNull).forEach( pair -> traceMakeConnectionVisible( pair.item, pair.object.item instanceof HierarchicalElement, pair.object.object) );
		}
	}

	private static Pair<NLConnection, Pair<IRfNamedElement, TCOperation>> traceConnectInternalSignalWithOperation(PairInstanceNode enclosing,
			IRfNamedElement hotSignal, TCOperation operation, Bundle bundle) throws DCanceledException {
		bundle.monitor.checkCanceled();
		
		// get needed items for specific operation
		TCPathChain causedBy = (operation == TCOperation.DRIVE) ? bundle.driveCausedBy : bundle.loadCausedBy;
		TCPathRedundance redundance = (operation == TCOperation.DRIVE) ? bundle.driveRedundance : bundle.loadRedundance;
		
		// get the effect instance gate
		NLInstanceGate effectGate = enclosing.gate();
		if ( effectGate == null ) {
			return null;
		}
		
		// get hot signal end point
		TCPathPoint effect = causedBy.getEffectFromEffect( TCPathPoint.of(enclosing.node(), hotSignal, null) );
		debugInfo(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Reached hot signal ", hotSignal);
		
		// label and constraint it to be visible / end point kind to set in the gate
		TCEndPointKind endPointKind = getEndPointKind(effect, bundle.sources, bundle.destinations, bundle.startPoint);
		// sequential / combinational logic / port connection gates property of the effect
		if ( traceMarkPortOrConnectSequentialLogic(effectGate, hotSignal, endPointKind, operation) ) {
			endPointKind = null;
		}
		
		// get the peculiar effect point signal name
		IRfNamedElement particularSignal = hotSignal instanceof HierarchicalElement ? ((HierarchicalElement)hotSignal).getFirstSegment() : hotSignal;
		NLConnection nlSignal = effectGate.getSignal(particularSignal); 
		if (nlSignal  == null) {
			debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not find trace signal in gate", particularSignal, effectGate);
			return null;
		}
		
		// traverse the cause graph for effect
		TCPathPoint cause = causedBy.getCauseFromEffect(effect);
		
		// Only one hop is connected here, not the whole chain; the cause's own instance becomes
		// hot and is handled when the walk reaches it.
		traceConnectInternalSignalForCause(cause, effectGate, effect, endPointKind, operation, bundle);
		
		// traverse the redundance graph for effect
		List<TCPathLink> otherCauses = redundance.getRedundantCauses(effect);
		if (otherCauses != null ) {
			for (TCPathLink otherCause : otherCauses) {
				// Redundant causes never get an end point kind, so only the main cause can mark
				// the end point.
				traceConnectInternalSignalForCause(otherCause.cause, effectGate, otherCause.effect, null, operation, bundle);
				debugInfo(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Additional cause for effect", otherCause.cause, otherCause.effect);
			}
		}
		
		return new Pair<NLConnection, Pair<IRfNamedElement,TCOperation>>(nlSignal, new Pair<IRfNamedElement, TCOperation>(hotSignal, operation));
	}
	
	/**
	 * Connect between the two points in a graph of causes, through logic or a port connection
	 */
	private static final void traceConnectInternalSignalForCause(
			TCPathPoint cause, NLInstanceGate effectGate, 
			TCPathPoint effect, TCEndPointKind endPointKind, TCOperation operation, 
			Bundle bundle) throws DCanceledException {
		// add the logic, port connection or basic connection between effect and cause
		if ( effect == null ) {
			return;
		}
		
		if ( effect.isPortExpression() ) {
			// do nothing for port expressions
		} else if ( effect.isLogic() ) {
			// construct logic including the cause, if any
			if ( !traceConnectLogic(effectGate, cause, effect, 1, endPointKind, operation, bundle.monitor) ) {
				debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not create logic for ", effect);
			}
		} else if ( effect.isPortConnection() && cause != null ) {
			// find the instance (with block gates between) of the next cause
			NLInstanceGate causeGate = expandAndMakeVisible(findNeighbourGate(effectGate, cause.node));
									
			if ( !traceConnectPortConnection(causeGate, cause, effectGate, effect, endPointKind, operation, bundle.monitor) ) {
				debugError(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Could not connect TC gates", causeGate, effectGate);
			}
		} else {
			// default NO OP
			debugInfo(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "No need to connect TC signal ", effectGate, effect);
		}
	}

	public static final void handleOutputPortsForDriveOperation(NLGate topInstance, TCOperation operation, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		
		// DRIVE_AND_LOAD is handled like DRIVE.
		if ( operation != TCOperation.DRIVE && operation != TCOperation.DRIVE_AND_LOAD ) {
			// have nothing to do here for load traces
			return;
		} 
		
		// Hides visible non-input ports in expanded gates that have no outside connection and no
		// trace role. These are dangling outputs that end no path.
		NLProcessors.makePortInvisibleInDiagram(topInstance, 
				(gate) -> NLUtils.isExpanded(gate), 
				(port) -> {
					// no effect for input ports 
					if ( port.getDirection() == DIR_IN ) {
						return false;
					}
					
					// only for visible ports 
					if (!port.hasFlag(NLParametersFlag.IS_VISIBLE)) {
						return false;
					}
					
					// check for the port to be terminating the path
					List<NLConnection> connections = port.getExternalConnections();
					if ( !connections.isEmpty() ) {
						return false;
					}
					
					// NOTE if the port is not the end of the path (shown or has been shown in the path)
					NLParameters portParameters = port.getParameters();
					boolean isFiltered = !portParameters.hasFlags(
							NLParametersFlag.IS_TRACE_SOURCE.value() |
							NLParametersFlag.IS_TRACE_DESTINATION.value() |
							NLParametersFlag.IS_TRACE_START.value()
							);
					if (isFiltered) {
						debugInfo(DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Made invisible the non-input port", port);
					}
					
					return isFiltered;
				}, monitor);
	}

	/**
	 * Visibility is set before expansion; a null gate returns null.
	 */
	public static NLInstanceGate expandAndMakeVisible(NLInstanceGate gate) {
		makeVisible(gate);
		return gate != null ? gate.expand(null) : null;
	}
	/**
	 * The instance gate paired with the TC node it was matched to, as used by the breadth-first
	 * walk.
	 */
	private static class PairInstanceNode extends Pair<NLInstanceGate, TCNode> {
		/**
		 * @param instance the instance gate
		 * @param node the node
		 */
		public PairInstanceNode(NLInstanceGate instance, TCNode node) {
			super(instance, node);
		}
		
		final NLInstanceGate gate() {
			return item;
		}
		
		final TCNode node() {
			return object;
		}
	}
	
	/**
	 * A mutable two-field holder; item and object are read directly by this class.
	 */
	private static class Pair<K, V> {
		K item;
		V object;
		
		public Pair(K item, V object) {
			this.item = item;
			this.object = object;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("<").append(item).append(", ").append(object).append(">").toString();
		}
	}
	
	/**
	 * Groups the fixed inputs of the trace-all walk so that the recursive helpers take one
	 * argument.
	 */
	private static class Bundle {
		final TCPathPoint startPoint;
		final TCEndSet sources;
		final TCPathChain driveCausedBy;
		final TCPathRedundance driveRedundance;
		final TCEndSet destinations;
		final TCPathChain loadCausedBy;
		final TCPathRedundance loadRedundance;
		final DProgressMonitor monitor;
		
		public Bundle(TCPathPoint startPoint, TCEndSet sources, TCPathChain driveCausedBy,
				TCPathRedundance driveRedundance, TCEndSet destinations, TCPathChain loadCausedBy,
				TCPathRedundance loadRedundance, DProgressMonitor monitor) {
			this.startPoint = startPoint;
			this.sources = sources;
			this.driveCausedBy = driveCausedBy;
			this.driveRedundance = driveRedundance;
			this.destinations = destinations;
			this.loadCausedBy = loadCausedBy;
			this.loadRedundance = loadRedundance;
			this.monitor = monitor;
		}
	}
}
