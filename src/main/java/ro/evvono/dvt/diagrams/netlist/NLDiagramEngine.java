/*
 * Builds KLay graph nodes for netlist-style diagrams from a design element, trace-connection
 * results, a power-format model or refactoring input. Each make method resolves a top object,
 * wraps it in an NLInstanceGate through NLFactory, runs a fixed sequence of NLProcessors or
 * NLTCProcessors passes on that same instance tree, and then converts it with
 * NLDiagramImporter.toKLay. The NLConfig argument is the shared state between calls: several
 * methods store the built top instance in it, and the action methods read it back and clear its
 * action kind. The progress monitor is handed to every pass that takes one, so a
 * DCanceledException from any pass ends the build.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionOnPortSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLTCProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * A single-constant enum, so INSTANCE is the only engine; it has no fields, and all state lives in
 * the NLConfig and model objects passed to each call.
 */
public enum NLDiagramEngine implements IDiagramEngine {
	INSTANCE;
	/**
	 * Flow variant: it expands only one level, passes false to reduceInterfaceBundles, and calls
	 * transformToFlowDiagram after port reduction. Its parameters do not get the config's display
	 * flags.
	 */
	public KNode makeFlowDiagram(IRfNamedElement topNamedElement, NLConfig nlConfig, ElementPath topPath, 
			DMemoryAccessor memoryAccessor, DProgressMonitor monitor) throws DCanceledException {
		// A null topPath is treated as the empty path, so the lookup and the parameters both use
		// ElementPath.EMPTY_PATH.
		ElementPath elToSearch = topPath == null ? ElementPath.EMPTY_PATH : topPath;
		Object top = computeTopElement(topNamedElement, memoryAccessor, elToSearch);
		NLInstanceGate topInstance = NLFactory.createTopInstance(top, NLFactory.createParametersWithTopPath(elToSearch), memoryAccessor);
		// Stored in the config so that the action methods can reuse this tree when they are called
		// without copy elements.
		nlConfig.setTopInstance(topInstance);
		
		// Depth 1 expands one level below the top; a new empty set is created for every build, so
		// nothing carries over from an earlier call.
		NLProcessors.expandToDepth(topInstance, 1, new HashSet<>(), monitor);
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, false, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.transformToFlowDiagram(topInstance, nlConfig, monitor);
		// The flow path passes true as the last argument, while the schematic, action and trace
		// paths pass false.
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, true);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph;
	}
	
	/**
	 * depth limits how far expandToDepth descends; makeHierarchicalSchematicDiagram passes
	 * Integer.MAX_VALUE to remove the limit.
	 */
	public KNode makeSchematicDiagram(IRfNamedElement topNamedElement, int depth, NLConfig nlConfig, ElementPath topPath, 
			DMemoryAccessor memoryAccessor, DProgressMonitor monitor) throws DCanceledException {
		ElementPath elToSearch = topPath == null ? ElementPath.EMPTY_PATH : topPath;
		Object top = computeTopElement(topNamedElement, memoryAccessor, elToSearch);
		
		// null from computeTopElement happens only when elaboration memory exists and neither the
		// path lookup nor the same-element lookup finds an instance; the caller then gets null
		// instead of a graph.
		if(top == null) {
			return null;
		}
		
		NLParameters parameters = NLFactory.createParametersWithTopPath(elToSearch);
		// The config flags are copied before createTopInstance, so the instance is created with
		// those parameters already set.
		copyConfigFlagsToParameters(nlConfig, parameters);
		
		NLInstanceGate topInstance = NLFactory.createTopInstance(top, parameters, memoryAccessor);
		nlConfig.setTopInstance(topInstance);
		
		
		
		NLProcessors.expandToDepth(topInstance, depth, new HashSet<>(), monitor);
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, true, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		// Only the schematic path hides logic gates; the action schematic path calls
		// showInternalLogicGates instead.
		NLProcessors.hideLogicGates(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, false);
		NLProcessors.addWaveformInfo(topInstance, nlConfig);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph;
	}
	
	/**
	 * Returns the elaborated instance matching the top path, or the first instance of the element if none matches.
	 * Without elaboration memory, returns the adjusted top element.
	 */
	private Object computeTopElement(IRfNamedElement namedElement, DMemoryAccessor memoryAccessor, ElementPath elToSearch) {
		// Without elaboration memory the path is not used at all; the named element itself is
		// adjusted and returned.
		if(!memoryAccessor.hasELMemory()) {
			return NLUtils.adjustTopElement(namedElement);
		}
		// The path is converted to its elaboration form, because that is the form the accessor
		// looks up.
		DiagramInstanceWrapper instanceWrapper = memoryAccessor.createInstanceWrapper(elToSearch.toElaborationForm());
		
		if(instanceWrapper == null) {
			//get an element with the same class type
			List<DiagramInstanceWrapper> wrappers = memoryAccessor.createInstanceWrappersFor(namedElement, 1);
			if(wrappers.isEmpty()) {
				return null;
			}
			// At most one wrapper is requested for the element. For example, if the path matches
			// nothing but the element has elaborated instances, the first of those is used as the
			// top.
			return wrappers.get(0);
		}
		
		return instanceWrapper;
	}
	
	/**
	 * The top instance is chosen in priority order: from a port, then from copied gates, then from
	 * copied connections, and otherwise the top stored in the config. The port and copy inputs are
	 * cleared after use, so a later call on the same diagram falls through to the stored-top
	 * branch.
	 */
	public KNode makeActionDiagram(DActionSchematicDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		DMemoryAccessor memoryAccessor = diagram.getMemoryAccessor(1, monitor);
		ElementPath elToSearch = diagram.getTopPath();
		NLConfig nlConfig = diagram.getConfig();
		Object adjustedTopElement = computeTopElement(diagram.getNamedElement(), memoryAccessor, elToSearch);
		
		NLInstanceGate topInstance = null;
		// Only the type of the first copy element decides the branch, and the whole list is handed
		// to that copy routine.
		boolean hasCopyElements = diagram.getCopyElements() != null && !diagram.getCopyElements().isEmpty();
		NLParameters parameters = NLFactory.createParametersWithTopPath(elToSearch);
		copyConfigFlagsToParameters(nlConfig, parameters);
		// The port branch is taken only when the diagram is a port diagram and its port is set; a
		// port diagram with a null port goes on to the copy checks.
		if(diagram instanceof DActionOnPortSchematicDiagram && ((DActionOnPortSchematicDiagram)diagram).getPort() != null) {
			DActionOnPortSchematicDiagram portDiagram = (DActionOnPortSchematicDiagram)diagram;
			topInstance = NLFactory.createTopInstanceFromPort(adjustedTopElement, portDiagram.getPortParent(), portDiagram.getPort(), parameters, memoryAccessor, monitor);
			nlConfig.setTopInstance(topInstance);
			// Port and parent are reset once the top has been built from them, so they are used
			// only once.
			portDiagram.setPortAndParent(null, null);
		} else if(hasCopyElements && diagram.getCopyElements().get(0) instanceof NLInstanceGate) {
			//we need to adjust the top
			topInstance = NLFactory.createTopInstance(adjustedTopElement, parameters, memoryAccessor);
			// Unlike the port branch, the copy branches do not store the new top in the config.
			NLProcessors.copyGatesInTop(topInstance, diagram.getCopyElements(), nlConfig, monitor);
			diagram.setCopyElement(null);
		} else if(hasCopyElements && diagram.getCopyElements().get(0) instanceof NLConnection) {
			//we need to adjust the top
			topInstance = NLFactory.createTopInstance(adjustedTopElement, parameters, memoryAccessor);
			NLProcessors.copyConnectionsInTop(topInstance, diagram.getCopyElements(), nlConfig, monitor);
			diagram.setCopyElement(null);
		} else {
			//the top is already adjusted correctly
			topInstance = nlConfig.getTopInstance();
			if(topInstance == null) {
				topInstance = NLFactory.createTopInstance(adjustedTopElement, parameters, memoryAccessor);
			}
		}
		
		// cleanModel runs on whichever top was chosen, before applyAction.
		NLProcessors.cleanModel(topInstance, nlConfig, monitor);
		// false selects the schematic form of the action; makeActionFlowDiagram passes true.
		NLProcessors.applyAction(topInstance, nlConfig, monitor, false);
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, true, monitor);
		NLProcessors.showInternalLogicGates(topInstance, nlConfig, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		//set all relevant - if found by action, mark it relevant
		NLProcessors.makeAllVisibleRelevant(topInstance, nlConfig, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, false);
		NLProcessors.addWaveformInfo(topInstance, nlConfig);
		// The action kind is cleared after all passes and before the import, so a later build on
		// this config sees it as null.
		nlConfig.setActionKind(null);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		return graph;
	}


	

	/**
	 * Same top selection as makeActionDiagram, but without the port branch. The parameters are
	 * created without the config's display flags, and the flow transform runs after port
	 * reduction.
	 */
	public KNode makeActionFlowDiagram(DActionFlowDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		DMemoryAccessor memoryAccessor = diagram.getMemoryAccessor(1, monitor);
		ElementPath elToSearch = diagram.getTopPath();
		NLConfig nlConfig = diagram.getConfig();
		Object adjustedTopElement = computeTopElement(diagram.getNamedElement(), memoryAccessor, elToSearch);
		
		NLInstanceGate topInstance = null;
		boolean hasCopyElements = diagram.getCopyElements() != null && !diagram.getCopyElements().isEmpty();
		if(hasCopyElements && diagram.getCopyElements().get(0) instanceof NLInstanceGate) {
			//we need to adjust the top
			topInstance = NLFactory.createTopInstance(adjustedTopElement, NLFactory.createParametersWithTopPath(elToSearch), memoryAccessor);
			NLProcessors.copyGatesInTop(topInstance, diagram.getCopyElements(), nlConfig, monitor);
			diagram.setCopyElement(null);
		} else if(hasCopyElements && diagram.getCopyElements().get(0) instanceof NLConnection) {
			//we need to adjust the top
			topInstance = NLFactory.createTopInstance(adjustedTopElement, NLFactory.createParametersWithTopPath(elToSearch), memoryAccessor);
			NLProcessors.copyConnectionsInTop(topInstance, diagram.getCopyElements(), nlConfig, monitor);
			diagram.setCopyElement(null);
		} else {
			//the top is already adjusted correctly
			topInstance = nlConfig.getTopInstance();
			if(topInstance == null) {
				topInstance = NLFactory.createTopInstance(adjustedTopElement, NLFactory.createParametersWithTopPath(elToSearch), memoryAccessor);
			}
		}
		
		NLProcessors.cleanModel(topInstance, nlConfig, monitor);
		// true selects the flow form of the action.
		NLProcessors.applyAction(topInstance, nlConfig, monitor, true);
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, false, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		//set all relevant - if found by action, mark it relevant
		NLProcessors.makeAllVisibleRelevant(topInstance, nlConfig, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.transformToFlowDiagram(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, false);
		
		nlConfig.setActionKind(null);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		return graph;
	}
	
	/**
	 * Unbounded expansion through Integer.MAX_VALUE; in this code only testMakeDiagram calls it.
	 */
	private KNode makeHierarchicalSchematicDiagram(IRfNamedElement top, NLConfig nlConfig, ElementPath topPath, DMemoryAccessor memAccessor, DProgressMonitor monitor) throws DCanceledException {
		return makeSchematicDiagram(top, Integer.MAX_VALUE, nlConfig, topPath, memAccessor, monitor);
	}
	
	/**
	 * The top is the design that contains the element, not the element itself, and no memory
	 * accessor is given. The only pass is port ordering, and topPath is used as given, without
	 * null handling.
	 */
	public KNode makeBlockDiagram(IRfNamedElement top, NLConfig nlConfig, ElementPath topPath, DProgressMonitor monitor) throws DCanceledException {
		NLParameters parameters = NLFactory.createParametersWithTopPath(topPath);
		// The gate-as-block flag is added before the config flags are copied, and
		// copyConfigFlagsToParameters never touches this flag.
		parameters.addFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK);
		
		copyConfigFlagsToParameters(nlConfig, parameters);
		
		NLInstanceGate topInstance = NLFactory.createTopInstance(DesignUtils.getDesign(DesignUtils.DesignRequest.of(top)), parameters, null);
		nlConfig.setTopInstance(topInstance);
		
		// Receives only the config's flag set, not the whole config.
		NLProcessors.orderBlockDiagramPorts(topInstance, nlConfig.getFlags(), monitor);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph; 
	}
	
	
	public KNode makeTraceAllDiagram(TCNode topNode, 
			TCPathPoint startPoint, TCEndSet sources, TCPathChain driveCausedBy, TCPathRedundance driveRedundance, 
			TCEndSet destinations, TCPathChain loadCausedBy, TCPathRedundance loadRedundance, 
			TCOperation operation, NLConfig nlConfig, DProgressMonitor monitor) throws DCanceledException {
		// && binds tighter than ||, so this returns null when both end sets are null or both
		// caused-by chains are null. For example, sources set, destinations null, driveCausedBy
		// null and loadCausedBy set passes the check.
		if(sources == null && destinations == null || driveCausedBy == null && loadCausedBy == null) {
			return null;
		}
		
		// The memory accessor is built from the trace node's elaboration memory, and trace
		// parameters are used instead of path-based ones.
		NLInstanceGate topInstance = NLFactory.createTopInstance(topNode, NLFactory.createTCParameters(), new DMemoryAccessor(TCUtils.getELMemory(topNode)));
		// The transform returns the instance that all later passes work on, so its result replaces
		// topInstance.
		topInstance = NLTCProcessors.transformToTraceAllDiagram(topInstance, topNode, 
				startPoint, sources, driveCausedBy, driveRedundance, 
				destinations, loadCausedBy, loadRedundance, monitor);
		
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, false, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		// Runs after generate-block reduction and before filtering, so the filters and
		// unconnected-port reduction see its changes.
		NLTCProcessors.handleOutputPortsForDriveOperation(topInstance, operation, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, false);
		NLProcessors.addWaveformInfo(topInstance, nlConfig);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph;
	}

	public KNode makeTracePathDiagram(TCNode topNode, 
			TCPathPoint point, TCEndSet sources, TCPathChain driveCausedBy, 
			TCEndSet destinations, TCPathChain loadCausedBy, TCPathPoint startPoint, 
			TCOperation operation, NLConfig nlConfig, DProgressMonitor monitor) throws DCanceledException {
		// Requires a path point and at least one caused-by chain; the end sets and startPoint may
		// be null.
		if(point == null || driveCausedBy == null && loadCausedBy == null) {
			return null;
		}
		NLInstanceGate topInstance = NLFactory.createTopInstance(topNode, NLFactory.createTCParameters(), new DMemoryAccessor(TCUtils.getELMemory(topNode)));
		topInstance = NLTCProcessors.transformToTracePathDiagram(topInstance, 
				point, sources, driveCausedBy, destinations, loadCausedBy, startPoint, operation, monitor);
		
		NLProcessors.reduceInterfaceBundles(topInstance, nlConfig, false, monitor);
		NLProcessors.adjustAlwaysBlockLogic(topInstance, nlConfig, monitor);
		NLProcessors.reduceEmptyGenerateBlocks(topInstance, nlConfig, monitor);
		NLTCProcessors.handleOutputPortsForDriveOperation(topInstance, operation, monitor);
		NLProcessors.applyFilters(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedPorts(topInstance, nlConfig, monitor);
		NLProcessors.reduceUnconnectedGates(topInstance, nlConfig, false);
		NLProcessors.addWaveformInfo(topInstance, nlConfig);
		
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph;
	}
	

	public KNode makePFDiagram(DVTPFModel pfModel, NLConfig nlConfig, Set<String> selectedPDs, DProgressMonitor monitor)
			throws DCanceledException {
		// A null model gives a null result, not an empty graph.
		if(pfModel == null) {
			return null;
		}
		
		// The gates are built only from the model and the selected set; no processor passes run
		// before the import.
		NLInstanceGate topInstance = NLFactory.createPFGates(pfModel, selectedPDs);
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, nlConfig, monitor);
		
		return graph;
	}

	public KNode makeRefactoringDiagram(DRefactoringDiagram input, DProgressMonitor monitor) throws DCanceledException {
		// Side effects are added and the top element is computed on the input before the gates are
		// created from it.
		input.addSideEffects();
		input.computeTopElement();
		NLInstanceGate topInstance = NLFactory.createRefactoringGates(input);
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, input.getConfig(), monitor);
		
		return graph;
	}
	
	public KNode makeRefactoringConnectDiagram(DRefactoringConnectDiagram input, DProgressMonitor monitor) throws DCanceledException {
		input.addSideEffects();
		// Same preparation order as makeRefactoringDiagram, followed by the connect-specific gate
		// factory.
		input.computeTopElement();
		
		NLInstanceGate topInstance = NLFactory.createRefactoringConnectGates(input);
		KNode graph = NLDiagramImporter.getDefault().toKLay(topInstance, input.getConfig(), monitor);
		
		return graph;
	}

	private void copyConfigFlagsToParameters(NLConfig nlConfig, NLParameters parameters) {
		// The constants flag is only ever added, so a flag already present in the parameters stays
		// set even when the config lacks it.
		if(nlConfig.getFlags().contains(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS)) {
			parameters.addFlag(NLParameters.NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS);	
		}
		
		// The two port flags are always set to the config's value. For example, if the config's
		// port-width setting is false, the flag is set to false.
		parameters.setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH, nlConfig.getDiagramShowPortWidth());
		parameters.setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME, nlConfig.getDiagramShowPortFullyQualifiedType());
	}
	
	/**
	 * Returns null for a kind that matches none of the three names. Every branch uses the dummy
	 * accessor, and the schematic branch expands to depth 1.
	 */
	public KNode testMakeDiagram(String kind, String title, IRfNamedElement top, NLConfig nlConfig, ElementPath topPath, DProgressMonitor monitor) throws DCanceledException {
		if(KLayDiagramKind.FLOW.getName().equals(kind)) {
			return makeFlowDiagram(top, nlConfig, topPath, DMemoryAccessor.DUMMY_ACCESSOR, monitor);
		}
		if(KLayDiagramKind.SCHEMATIC.getName().equals(kind)) {
			// The schematic test uses the dummy accessor, like the other test kinds.
			return makeSchematicDiagram(top, 1, nlConfig, topPath, DMemoryAccessor.DUMMY_ACCESSOR, monitor);
		}
		if(KLayDiagramKind.HIERARCHICAL_SCHEMATIC.getName().equals(kind)) {
			return makeHierarchicalSchematicDiagram(top, nlConfig, topPath, DMemoryAccessor.DUMMY_ACCESSOR, monitor);
		}
		return null;
	}
	
	public Map<IRfNamedElement, KNode> testMakeDiagram(String diagramKind, IRfNamedElement top, NLConfig nlConfig, ElementPath topPath, DProgressMonitor monitor) throws DCanceledException {
		// The design is resolved from the element with the extra true argument, and that design,
		// not the element, becomes the top for the build.
		IRfNamedElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(top, true));
		String title = NLUtils.getDesignNLLabel(design, NLUtils.getNLDesign(design), topPath);
		KNode nlGraph = testMakeDiagram(diagramKind, title, design, nlConfig, topPath, monitor);
		if(nlGraph == null) {
			// An unknown kind gives an empty map rather than null.
			return Collections.emptyMap();
		}
		// The map is keyed by the element passed in, not by the resolved design.
		return Collections.singletonMap(top, nlGraph);
	}
}
