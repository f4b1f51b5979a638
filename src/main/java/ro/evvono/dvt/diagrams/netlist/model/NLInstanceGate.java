package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement.TCStatementKind;

/**
 * A netlist gate mapped to an instance, a design or a block of the model
 * (see {@link #initAsDesign(Object)} and {@link #initAsInstance(Object)}).
 * <p>
 * Such gates can be {@link #expand(Set) expanded} or {@link #collapse() collapsed};
 * their sub-elements are ports, signals and sub gates.
 * <p>
 * Check also {@link NLInstanceGate#getExpandState()}.
 */
public class NLInstanceGate extends NLGate implements
		INLViewSelectable2 {

	// created lazily, only when elements are added
	protected Map<String, NLConnection> signals;
	protected Map<String, NLGate> subGates;
	// lazily resolved, see getDesign()
	protected IRfDesignElement design;
	// used to resolve the mapping again when it no longer has definitions
	protected RfElementPathInProject elementPathInProject;

	private static final HidOperatorQualifier[] SEARCH_ASSIGNS = new HidOperatorQualifier[] {
		HidOperatorQualifier.IS_DECLARATION_ASSIGN,
		HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
		HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
		HidOperatorQualifier.IS_ALIAS
	};

	public static final Set<HidFlatteningOption> ASSIGN_HID_FLATTENING = EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS);

	public static final IProgressMonitor NULL_PROGRESS_MONITOR = new NullProgressMonitor();

	/**
	 * Protected constructor; gates are created through {@link NLFactory}.
	 *
	 * @param name          a unique name
	 * @param enclosingGate the gate which contains this one
	 */
	protected NLInstanceGate(String name, NLInstanceGate enclosingGate) {
		super(name, enclosingGate);
	}

	@Override
	protected NLInstanceGate init(Object source) {
		// Repeated init calls return the gate unchanged, so ports and sub gates are never added
		// twice.
		if (isInit()) {
			return this;
		}
		// The kind is decided before any mapping is stored; an unsupported source leaves this gate
		// without kind or mapping and the caller gets null.
		NLGateKind gateKind = translateToValidInstanceGate(source);
		if (gateKind == null) {
			return null;
		}
		setKind(gateKind);
		setMapping(source);

		switch (gateKind) {
			case INSTANCE:
				return initAsInstance(source);
			case DESIGN:
			case BLOCK:
				return initAsDesign(source);
		}

		return null;
	}

	/**
	 * Converts the object received from the client to a valid instance or design gate.
	 *
	 * @param element the object from the
	 *                tree on the {@code draw diagram} action.
	 * @return the kind of this gate
	 */
	protected NLGateKind translateToValidInstanceGate(Object element) {
		if (element instanceof IRfInstanceElement) {
			return NLGateKind.INSTANCE;
		} else {
			ElementKind designKind = DesignUtils.getDesignKind(element);
			if (designKind == ElementKind.VHDL_BLOCK ||
					designKind == ElementKind.VLOG_GENERATE) {
				return NLGateKind.BLOCK;

			} else if (designKind != ElementKind.UNKNOWN) {
				return NLGateKind.DESIGN;
			}
		}
		return null;
	}

	/**
	 * Sets the mappings on this instance gate. Extends parent by also setting the IR {@code path} if the instance
	 * is an IRfNamedElement.
	 *
	 * @param mapping the model element which is associated with this gate.
	 */
	@Override
	protected void setMapping(Object mapping) {
		super.setMapping(mapping);

		if (mapping instanceof IRfNamedElement) {
			elementPathInProject = RfElementPath.pathInProject((IRfNamedElement) mapping);
		}
	}

	/**
	 * Gets the mappings on this instance gate. Extends parent by also updating the mapping with a new element when
	 * the mapped element no longer has definitions and it has a valid IR path.
	 *
	 * @return the model element associated with this gate.
	 */
	@Override
	public Object getMapping() {
		Object mapping = super.getMapping();

		// Only a stale mapping with a stored path is re-resolved; when the path no longer
		// resolves, null is returned but the old mapping is kept, so a later call retries.
		if (mapping instanceof IRfNamedElement
				// the mapped object may no longer have definitions
				&& ((IRfNamedElement) mapping).hasNoDefs(false)
				// there is a path to find the object again
				&& elementPathInProject != null) {
			IRfNamedElement newMapping = elementPathInProject.toNamedElement();
			if (newMapping != null) {
				// Replacing through super skips this class's setMapping, so the stored path stays
				// the one recorded for the first mapping.
				super.setMapping(newMapping);
			}
			return newMapping;
		}
		return mapping;
	}

	public IRfSingleLangProject getRfProject() {
		IRfNamedElement namedMapping = getMapping(IRfNamedElement.class);
		return namedMapping != null ? namedMapping.getRfProject() : null;
	}

	/**
	 * Init as instance. The ports of the instance are added and the instance parameters are set.
	 *
	 * @param instance an IR instance element
	 */
	protected NLInstanceGate initAsInstance(Object instance) {
		if (!(instance instanceof IRfInstanceElement)) {
			return this;
		}
		// Ports are marked OUTER_VISIBLE here and INNER_VISIBLE in initAsDesign; a port met by
		// both paths keeps both flags because existing ports only get the flag added.
		addPorts((IRfInstanceElement) instance, NLParameters.NLParametersFlag.OUTER_VISIBLE, /* don't use instancePath here! */null);

		addInstanceParameters();

		return this;
	}

	/**
	 * Hook for adding the instance port connections; does nothing by default.
	 */
	protected void addInstancePortConnections() {
	}

	/**
	 * Add the ports of the given element to this gate.<br>
	 * Ports which already exist only receive the given visibility flag.
	 *
	 * @param element            the element whose ports are added
	 * @param portVisibilityFlag the flag for the port visibility
	 * @param instancePath       the IR path to the instance (may be null)
	 */
	protected void addPorts(IRfNamedElement element, NLParameters.NLParametersFlag portVisibilityFlag, ElementPath instancePath) {
		if (element == null) {
			return;
		}

		for (IRfPortElement portElement : DesignUtils.getPorts(DesignUtils.DesignRequest.of(element, instancePath, null, true, getMemoryAccessor()), true, NLCache.INSTANCE.getDummyPortMap())) {
			if (portElement.isInsideEncrypted()) {
				continue;
			}
			// Lookup goes through getPort(IRfNamedElement), which for a HierarchicalElement uses
			// only its first segment.
			NLPort existingPort = getPort(portElement);
			if (existingPort != null) {
				existingPort.addFlag(portVisibilityFlag);
				KLayDiagramDebug.debugInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has port", portElement);
				continue;
			}
			boolean isBundleType = DesignUtils.isInterfacePort(portElement);
			boolean isUnknownDesignPort = DesignUtils.isUnknownDesignPort(portElement);
			// Label options are read from the gate parameters on every port, so parameters must be
			// set before ports are added.
			NLPortLabelOptions portLabelOptions = NLPortLabelOptions.getFromParameters(getParameters());
			NLPort port = addPort(NLFactory.createPort(NLUtils.getNLName(portElement),
					// set port label
					NLUtils.getNLLabel(portElement, instancePath, portLabelOptions),
					this,
					NLUtils.getPortDirectionFrom(portElement),
					isBundleType ? NLConnectionKind.BUNDLE_SIGNAL : null,
					isUnknownDesignPort,
					NLFactory.createGoTo(portElement, /* don't use instancePath here! */null),
					portVisibilityFlag));
			// handle the case when it is required to display the fully qualified port type
			if (portLabelOptions.hasFlag(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE)) {
				port.setQualifiedName(portElement.getQualifiedNameForDiagram(instancePath));
			}
			KLayDiagramDebug.debugInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Added port", portElement);
		}
	}

	protected DMemoryAccessor getMemoryAccessor() {
		return null;
	}

	/**
	 * Gets the IR of the enclosing element, either instance or design.
	 *
	 * @param enclosingGate the gate which should have a mapping to a {@link IRfNamedElement}.
	 * @return the IR enclosing design or instance.
	 */
	protected IRfNamedElement getEnclosingDesignOrInstance(NLInstanceGate enclosingGate) {
		return enclosingGate.getMapping(IRfNamedElement.class);
	}

	protected void addInstancePortConnection(IRfPortElement portElement,
																					 Set<TCConnSignal> conns,
																					 NLInstanceGate enclosingGate,
																					 IRfNamedElement enclosingDesignOrInstance,
																					 ElementPath instancePath,
																					 ELInstance closestAncestorInstance) {
		// An empty or null connection set, or a missing enclosing gate, leaves the port without
		// connections; only a debug error is logged.
		if (conns == null || conns.isEmpty() || enclosingGate == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Port not connected to any signal", portElement);
			return;
		}

		NLPort port = getPort(portElement);
		if (port == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not find port for port connection", enclosingGate, port);
			return;
		}

		// The flag is set before the connection kind is chosen, so it stays set even when no
		// connection is made below.
		port.addFlag(NLParameters.NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);

		// Only the first connection with an enclosing operator is used; its operator is then taken
		// as the operator for the whole port.
		Optional<TCConnSignal> connWithOperator = conns.stream()
				.filter(c -> c.getEnclosingOperator(enclosingDesignOrInstance, closestAncestorInstance) != null)
				.findFirst();

		// Interface ports always take the plain signal path even when an operator exists, since no
		// expressions are built for them.
		if (!connWithOperator.isPresent()
				|| port.isInterfacePort() // no expressions are created for interface ports
		) {
			// there are no operators in drivers
			addInstancePortConnectionWithoutGate(port, conns, enclosingGate, enclosingDesignOrInstance, closestAncestorInstance, instancePath);
		} else {
			// there are operators in drivers
			addInstancePortConnectionWithGate(port, conns, enclosingGate, enclosingDesignOrInstance,
					closestAncestorInstance, connWithOperator.get().getEnclosingOperator(enclosingDesignOrInstance, closestAncestorInstance), instancePath);
		}
	}

	/**
	 * Gets the closest ancestor instance.
	 *
	 * @return the elaborated instance of the closest ancestor instance gate, or null if there is none
	 */
	protected ELInstance getClosestAncestorInstance() {
		NLGate closestAncestorInstanceGate = getClosestAncestorInstanceSkippingBlocks();
		if (closestAncestorInstanceGate instanceof NLELInstanceGate) {
			DiagramInstanceWrapper mapping = closestAncestorInstanceGate.getMapping(DiagramInstanceWrapper.class);
			return mapping != null ? mapping.getInstance() : null;
		} else if (closestAncestorInstanceGate instanceof NLTCInstanceGate) {
			TCNode mapping = closestAncestorInstanceGate.getMapping(TCNode.class);
			return mapping != null ? mapping.getELInstance() : null;
		}
		return null;
	}

	private void addInstancePortConnectionWithoutGate(NLPort port,
																										Set<TCConnSignal> conns,
																										NLInstanceGate enclosingGate,
																										IRfNamedElement enclosingDesignOrInstance,
																										ELInstance closestAncestorInstance,
																										ElementPath instancePath) {
		DesignUtils.DesignRequest designRequest = DesignUtils.DesignRequest.of(enclosingDesignOrInstance,
				instancePath,
				null,
				true,
				getMemoryAccessor());
		for (TCConnSignal conn : conns) {
			IRfNamedElement targetSignal = NLUtils.resolveSignal(conn.signal, designRequest, closestAncestorInstance,
					false, null);
			if (targetSignal != null) {
				// find the gate which encloses the scope of this signal
				NLInstanceGate targetGate = NLUtils.findEnclosingScopeGate(enclosingGate,
						targetSignal.getEnclosingScope());

				if (!makeConnection(port, targetGate, targetSignal)) {
					KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect port to signal", port, targetGate,
							targetSignal);
				}
			} else {
				// create an implicit gate (right now limited to implicit)
				if (conn.signal instanceof HidImplicit) {
					NLFactory.createImplicitGateAndConnection(port, enclosingGate, conn);
				}
			}
		}
	}

	private void addInstancePortConnectionWithGate(NLPort port, Set<TCConnSignal> conns,
																									 NLInstanceGate enclosingGate, IRfNamedElement enclosingDesignOrInstance,
																									 ELInstance closestAncestorInstance, IHidOperator enclosingOperator, ElementPath instancePath) {
		// The statement of the first connection stands for all of them; for an unordered set this
		// choice is not fixed.
		TCStatement statement = conns.iterator().next().statement;
		if (statement == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not find signal expression statement", enclosingOperator);
			// Each failure on the expression path falls back to connecting the raw signals, so the
			// port is never left unhandled just because the expression could not be built.
			addInstancePortConnectionWithoutGate(port, conns, enclosingGate, enclosingDesignOrInstance, closestAncestorInstance, instancePath);
			return;
		}

		NLLogicStatement logicStatement = NLLogicStatement.of(null, statement);

		boolean isOutputPort = port.getDirection() == NLPortDirection.DIR_OUT;

		DesignUtils.SupplierInDesign<LogicForm> logicSupplier = DesignUtils.getLogicSupplier2(conns, isOutputPort,
				NLUtils.isDiagramsShowConstants(this));

		if(logicSupplier == null){
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not create signal expression supplier", enclosingOperator);
			addInstancePortConnectionWithoutGate(port, conns, enclosingGate, enclosingDesignOrInstance, closestAncestorInstance, instancePath);
			return;
		}

		LogicForm signalExpression = logicSupplier.get(enclosingDesignOrInstance, closestAncestorInstance);
		if (signalExpression == null) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not create signal expression", enclosingOperator);
			addInstancePortConnectionWithoutGate(port, conns, enclosingGate, enclosingDesignOrInstance,
					closestAncestorInstance, instancePath);
			return;
		}
		NLConnection dummySignal = NLFactory.createSignalExpressionSignal(signalExpression, statement,
				enclosingGate, isOutputPort);

		if (!NLFactory.createCommonSignalToPortConnection(port, dummySignal)) {
			KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not connect signal expression", enclosingOperator);
			addInstancePortConnectionWithoutGate(port, conns, enclosingGate, enclosingDesignOrInstance,
					closestAncestorInstance, instancePath);
			return;
		}

		logicStatement.logic = signalExpression;

		// The statement text is cleared before the logic gate is looked up or created.
		statement.goToInfo.text = "";

		// Logic gates are keyed by the NL name of the logic statement, so an equal statement
		// reuses the existing gate instead of adding a duplicate.
		NLGate subGate = enclosingGate.getSubGate(logicStatement);
		if (subGate != null) {
			return;
		}
		enclosingGate.addSubGate(NLFactory.createGate(logicStatement, enclosingGate));
	}

	/**
	 * Add parameters to this gate.<br>
	 * This is a hook method that allows subclasses to add parameters to this gate.
	 */
	protected void addInstanceParameters() {
		IRfNamedElement design = getDesign();
		getParameters().setFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE,
				DesignUtils.getDesignKind(design) == ElementKind.VLOG_PRIMITIVE);
	}

	/**
	 * Init as design: adds the ports, signals, instance gates, logic gates and block gates of the design.
	 *
	 * @param elem the design element
	 */
	protected NLInstanceGate initAsDesign(Object elem) {
		if (!(elem instanceof IRfDesignElement)) {
			return this;
		}
		IRfDesignElement design = (IRfDesignElement) elem;
		addPorts(design, NLParameters.NLParametersFlag.INNER_VISIBLE, /* don't use instancePath here! */null);

		// A gate shown as a block keeps only its inner ports; signals, connections and sub gates
		// are not built.
		if (hasFlag(NLParametersFlag.IS_GATE_AS_BLOCK)) {
			return this;
		}

		addSignals(design, /* don't use instancePath here! */null);

		// Must run after addSignals: ports are joined to signals of the same name, and a signal is
		// created only when none was added.
		addInternalSignalConnections(getPorts());

		addInstanceGates(design);

		// Logic gates are added after instance gates so they come later in the insertion-ordered
		// sub gate map.
		addLogicGates(design);
		addBlockGates(design);

		return this;
	}

	protected void addSignals(IRfDesignElement design, ElementPath instancePath) {
		if (design == null) {
			return;
		}
		Collection<? extends IRfFieldElement> internalSignals = design.getLocalSignals();
		if (internalSignals == null || internalSignals.isEmpty()) {
			return;
		}

		for (IRfNamedElement internalSignal : internalSignals) {
			if (internalSignal.isInsideEncrypted() || !DesignUtils.isValidSignalCandidate(internalSignal, instancePath)) {
				continue;
			}
			NLConnection existingSignal = getSignal(internalSignal);
			if (existingSignal != null) {
				KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has signal", internalSignal);
				continue;
			}
			boolean isBundleType = DesignUtils.isInterfacePort(internalSignal)
					|| DesignUtils.isCompositeSignal(internalSignal);
			addSignal(NLFactory.createConnection(NLUtils.getNLName(internalSignal),
					NLUtils.getNLLabel(internalSignal),
					this,
					isBundleType ? NLConnectionKind.BUNDLE_SIGNAL : null,
					NLFactory.createGoTo(internalSignal, /* don't use instancePath here! */null)));
			KLayDiagramDebug.debugInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "Added signal", internalSignal);
		}
	}

	protected void addInternalSignalConnections(Collection<NLPort> ports) {
		for (NLPort port : ports) {
			String portName = port.getName();
			// searching internal signal based on port name matching signal name
			NLConnection internalSignal = getSignal(portName);
			if (internalSignal == null) {
				// will create internal signal
				internalSignal = addSignal(NLFactory.createConnection(portName,
						port.getLabel(),
						this,
						port.getKind(),
						port.getGoToSource()));
				KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Signal had to be created", internalSignal);
			}
			// The result is ignored here; a failed port to signal connection is not reported.
			NLFactory.createCommonSignalToPortConnection(port, internalSignal);
		}
	}


	/**
	 * Add a sub gate for each local instance of the design.
	 *
	 * @param design the design whose local instances are added
	 */
	protected void addInstanceGates(IRfNamedElement design) {
		Collection<? extends IRfInstanceElement> subInstances = null;
		if (design instanceof IRfDesignElement) {
			subInstances = ((IRfDesignElement) design).getLocalInstances();
		}
		if (subInstances == null || subInstances.isEmpty()) {
			return;
		}

		for (IRfInstanceElement subInstance : subInstances) {
			addSubGate(NLFactory.createGate(subInstance, this));
		}
	}

	protected void addLogicGates(IRfNamedElement design) {
		if (!(design instanceof IRfDesignElement)) {
			return;
		}
		String filePath = DesignUtils.getFilePath(design);

		List<HidOperatorWrapper> assigns = new ArrayList<HidOperatorWrapper>();
		DesignUtils.collectLocalOperatorsWithPaths(assigns, design, SEARCH_ASSIGNS);
		collectVHDLProcedureCalls(assigns, design);
		collectVLOGPredefinedGates(assigns, design);
		addAssignLogicGates(assigns, design, filePath);

		// Insertion order is kept so gates are created in the order the blocks were collected.
		Map<IRfNamedElement, LogicForm> concurrentBlocksLogic = new LinkedHashMap<IRfNamedElement, LogicForm>(4);
		DesignUtils.collectConcurrentBlocksWithOperators(design, concurrentBlocksLogic, LFConverterOptions.NO_NULL_DRIVERS_ASSOCIATIONS,
				ASSIGN_HID_FLATTENING, NULL_PROGRESS_MONITOR);
		addAlwaysBlockLogicGates(concurrentBlocksLogic, null, false);

		Map<IRfNamedElement, LogicForm> sequentialBlocksLogic = new LinkedHashMap<IRfNamedElement, LogicForm>(4);
		// Blocks already collected as concurrent are passed in so they are not collected again as
		// sequential.
		DesignUtils.collectSequentialBlocksWithOperators2(design, sequentialBlocksLogic, concurrentBlocksLogic.keySet(),
				LFConverterOptions.NL_INSTANCE_SET, ASSIGN_HID_FLATTENING, NULL_PROGRESS_MONITOR);
		addAlwaysBlockLogicGates(sequentialBlocksLogic, null, true);
	}

	private void collectVLOGPredefinedGates(List<HidOperatorWrapper> assigns,  IRfNamedElement design) {
		if(!(design instanceof IRfPredefinedGate)){
			return;
		}
		// For a predefined gate the operator is built from the instance this gate maps to, not
		// from the design.
		IRfInstanceElement instance = getMapping(IRfInstanceElement.class);
		GoToInfo goToInfo = GoToInfo.sourceOf(instance);
		if(goToInfo == null){
			return;
		}
		IHidOperator operatorForPredefinedGateInstance = DesignUtils.makeOperatorForPredefinedGateInstance((IRfPredefinedGate) design, instance, goToInfo,
				NLCache.INSTANCE.getDummyPortMap(), null, DesignUtils.PORT_CONNECTION_HID_FLATTENING);


		if(operatorForPredefinedGateInstance instanceof HidOperator) {
			assigns.add(HidOperatorWrapper.of((HidOperator)operatorForPredefinedGateInstance, null));
		}
	}

	protected void addAssignLogicGates(List<HidOperatorWrapper> assigns, IRfNamedElement searchElementType, String filePath) {
		if (assigns == null) {
			return;
		}

		LanguageKind languageKind = searchElementType != null ? searchElementType.getLanguageKind() : null;
		// Predefined gates have no file of their own, so the file of the mapped instance is used
		// for go to targets.
		if(filePath == null
				&& searchElementType instanceof IRfPredefinedGate){
			IRfNamedElement mapping = getMapping(IRfNamedElement.class);
			if(mapping instanceof IRfInstanceElement){
				filePath = DesignUtils.getFilePath(mapping);
			}
		}


		LFOperatorConverter converter = new LFOperatorConverter(LFConverterOptions.EMPTY_SET,
				NLUtils.isDiagramsShowConstants(this) ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED :

						ASSIGN_HID_FLATTENING, GoToInfo.sourceSupplierFor(filePath, languageKind), NULL_PROGRESS_MONITOR);

		for (HidOperatorWrapper assign : assigns) {
			HidOperator operator = assign.hidObject;
			if (operator == null) {
				continue;
			}
			// A path stored with the operator, as for VHDL procedure calls, takes precedence over
			// the design file.
			String path = assign.path != null ? assign.path.path : filePath;

			GoToInfo goToInfo = GoToInfo.sourceOf(operator, path, "", languageKind);
			TCStatement statement = TCStatement.of(operator.hasOccurrence(HidOperatorQualifier.IS_ALIAS)
							? TCStatementKind.ALIAS : TCStatementKind.ASSIGN, goToInfo);
			if(statement == null) {
				continue;
			}

			LogicForm logic = LogicForm.normOf(converter.convert(operator, searchElementType));
			if (logic == null) {
				continue;
			}

			NLLogicStatement logicStatement = NLLogicStatement.of(logic, statement);

			// Existing logic gates with the same name are left as they are and not made invisible
			// again.
			if (getSubGate(logicStatement) == null) {
				NLGate subGate = addSubGate(NLFactory.createGate(logicStatement, this));
				// Inside a primitive instance the assign logic is kept in the model but hidden.
				if (hasFlag(NLParametersFlag.IS_PRIMITIVE_INSTANCE)) {
					NLUtils.makeInvisible(subGate);
				}
			}
		}
	}

  public void addAlwaysBlockLogicGates(Map<IRfNamedElement, LogicForm> blocksWithOperators, Consumer<NLGate> handlerNew,
                                       boolean isSequential) {
    if (blocksWithOperators == null || blocksWithOperators.isEmpty()) {
      return;
    }

    for (Entry<IRfNamedElement, LogicForm> operatorsPerBlock : blocksWithOperators.entrySet()) {
      IRfNamedElement block = operatorsPerBlock.getKey();
      if (block.isInsideEncrypted()) {
        continue;
      }

      LogicForm logicForm = operatorsPerBlock.getValue();
      if (logicForm == null || logicForm.isEmpty()) {
        KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Could not add logic gate for ", block);
        continue;
      }

			TCStatement statement = null;
			IRfDefElement decl = block.getDeclaration();
			if (decl != null) {
				ParserPath fileParserPath = decl.getParserPath();
				String filePath = fileParserPath != null ? fileParserPath.path : null;
				// Assumes a non-empty logic form, which the check above ensures; the first content
				// element gives the virtual offset, or -1 without a marker.
				GoToInfo marker = logicForm.content.get(0).getMarker();
				int virtualOffset = marker != null ? marker.virtualOffset : -1;
				GoToInfo goToInfo = GoToInfo.of(filePath, decl.getStartOffset(), virtualOffset, decl.getStartLine(), decl.getEndLine(),
						"", decl.getLanguageKind());
				// First create the statement
				statement = TCStatement.of(
						isSequential ? TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK : TCStatementKind.CONCURRENT_ALWAYS_BLOCK, goToInfo);
			}

			if (statement == null) {
				KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Could not create statement for ", block);
				continue;
			}

			NLLogicStatement logicStatement = NLLogicStatement.of(logicForm, statement);

			// A gate already present for this statement is skipped, and the handler is not called
			// for it.
			NLGate logicGate = getSubGate(logicStatement);
			if (logicGate != null) {
				continue;
			}

			statement.goToInfo.text = "";

			logicGate = addSubGate(NLFactory.createGate(logicStatement, this));
			if (logicGate == null) {
				KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Could not create logic gate for ", logicStatement);
				continue;
			}

			// The handler only sees gates created by this call.
			if(handlerNew != null) {
			  handlerNew.accept(logicGate);
      }
    }
	}

	/**
	 * Collects the VHDL task calls of the design as stand-in operators, which are then added to the
	 * assign logic gates.
	 *
	 * @param assigns the list which receives the created operators
	 * @param design  the design whose calls are collected
	 */
	private void collectVHDLProcedureCalls(final List<HidOperatorWrapper> assigns, IRfNamedElement design) {
		if (design == null) {
			return;
		}
		IHidHolder hidHolder = design.getHidHolder();
		if (HidUtils.isHidHolder(hidHolder) && LanguageKind.VHDL == ((HidHolder) hidHolder).getLanguageKind()) {
			hidHolder.visitHidObject(null, new IHidVisitor<HidAccess>() {
				ParserPath parsetPath;

				@Override
				public void setHolder(IHidHolder holder) {
				}

				@Override
				public void setParserPath(ParserPath parserPath) {
					this.parsetPath = parserPath;
				}

				@Override
				public boolean visit(HidAccess access) {
					// Returning true keeps the visit going for every access, whatever happens to
					// it.
					if (!access.isMethodCall(false)) {
						return true;
					}
					List<IHid> gateDrivers = new ArrayList<IHid>();
					List<IHid> gateLoads = new ArrayList<IHid>();

					IRfNamedElement resolvedMethod = HidUtils.getResolvedElement(access.getParentHid());
					if (resolvedMethod instanceof IRfWrapper) {
						resolvedMethod = ((IRfWrapper) resolvedMethod).getNamedElement(IRfMethodElement.class);
					}
					if (resolvedMethod instanceof IRfMethodElement && ((IRfMethodElement) resolvedMethod).isTask()) {
						MethodCall methodCall = ((IHidAccessArgs) access).getMethodCall();
						if (methodCall != null && methodCall.argumentValuesMap != null) {
							for (Entry<IRfFieldElement, Set<IHid>> entry : methodCall.argumentValuesMap.entrySet()) {
								IRfFieldElement formal = entry.getKey();
								if (formal.isOutput()) {
									gateLoads.addAll(entry.getValue());
								} else {
									gateDrivers.addAll(entry.getValue());
								}
							}
							HidOccurrence occurrence = access.getOccurrence();
							// The path set through setParserPath is assumed to be present before
							// the first method call is visited.
							GoToInfo goToInfo = GoToInfo.of(parsetPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(),
									occurrence.getLine(), HidUtils.toString(access.getParentHid(), false, false),
									access.getLanguageKind());

							IHidOperator operator = DesignUtils.makeStandInOperator(gateLoads, gateDrivers, goToInfo);
							if (operator instanceof HidOperator) {
								assigns.add(HidOperatorWrapper.of((HidOperator) operator, parsetPath));
							}
							return true;
						}
					}
					return true;
				}

				@Override
				public Class<HidAccess> getType() {
					return HidAccess.class;
				}
			});
		}

	}

	private void addBlockGates(IRfNamedElement design) {
		Collection<? extends IRfBlockElement> blocksWithPrefix = null;
		if (design instanceof IRfDesignElement) {
			blocksWithPrefix = ((IRfDesignElement) design).getLocalGenerateBlocks();
		}
		if (blocksWithPrefix == null || blocksWithPrefix.isEmpty()) {
			return;
		}

		for (IRfBlockElement block : blocksWithPrefix) {
			addSubGate(NLFactory.createGate(block, this));
		}
	}

	@Override
	public NLPort getPort(IRfNamedElement port) {
		// Hierarchical port references are matched by their first segment only, so a reference to
		// part of a port finds the whole port.
		return super.getPort(port instanceof HierarchicalElement ? ((HierarchicalElement) port).getFirstSegment() : port);
	}

	/**
	 * For instance gates, the GoTo is created for the mapped element.
	 */
	@Override
	public Collection<GoToInfo> getGoToSource() {
		return NLFactory.createGoTo(getMapping(), null);
	}

	@Override
	public NLInstanceGate getTopGate() {
		NLInstanceGate top = this;
		while (top.getEnclosingGate() != null) {
			top = top.getEnclosingGate();
		}
		return top;
	}

	/**
	 * Adds a sub gate. If the map has not been initialized, will also create it.
	 *
	 * @param gate the gate to be added
	 * @return the gate which has been added
	 */
	public NLGate addSubGate(NLGate gate) {
		if (gate == null) {
			return null;
		}
		if (subGates == null) {
			subGates = new LinkedHashMap<String, NLGate>();
		}
		// Sub gates are keyed by name; adding a gate with an existing name replaces the earlier
		// one.
		subGates.put(gate.getName(), gate);
		return gate;
	}

	public NLGate removeSubGate(NLGate gate) {
		if (gate == null || subGates == null) {
			return null;
		}
		return subGates.remove(gate.getName());
	}

	public NLGate getSubGate(String name) {
		if (name == null) {
			return null;
		}
		return subGates != null ? subGates.get(name) : null;
	}

	/**
	 * Gets the sub gates of this gate.
	 *
	 * @return the sub gates, or an empty collection if there are none
	 */
	@NotNull
	public Collection<? extends NLGate> getSubGates() {
		if (subGates == null) {
			return Collections.emptySet();
		}
		return subGates.values();
	}

	public void setSubGates(Map<String, NLGate> gates) {
		subGates = gates;
	}


	public NLGate getSubGate(Object element) {
		return getSubGate(NLUtils.getNLName(element));
	}

	public boolean hasSubGates() {
		if (subGates == null || subGates.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a signal connection to this gate, with the corresponding name.
	 *
	 * @param signal the signal to be added
	 * @return the signal connection that was added
	 */
	public NLConnection addSignal(NLConnection signal) {
		if (signal == null) {
			return null;
		}
		if (signals == null) {
			signals = new LinkedHashMap<String, NLConnection>();
		}
		// Signals are keyed by name; a second signal with the same name replaces the first.
		signals.put(signal.getName(), signal);
		return signal;
	}

	public NLConnection getSignal(String name) {
		return signals != null ? signals.get(name) : null;
	}

	public NLConnection getSignal(IRfNamedElement signal) {
		return getSignal(NLUtils.getNLName(signal));
	}

	/**
	 * Gets the signals of this gate.
	 *
	 * @return the signals, or an empty collection if there are none
	 */
	@NotNull
	public Collection<NLConnection> getSignals() {
		if (signals == null) {
			return Collections.emptySet();
		}
		return signals.values();
	}

	/**
	 * @param signals the signal connections to be set
	 */
	public void setSignals(Map<String, NLConnection> signals) {
		this.signals = signals;
	}

	public boolean hasSignals() {
		if (signals == null || signals.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Remove the signal from {@link NLInstanceGate#getSignals()}.
	 *
	 * @param signal the signal to be removed
	 * @return the signal that was removed from here
	 */
	public NLConnection removeSignal(NLConnection signal) {
		if (signal == null || signals == null) {
			return null;
		}
		return signals.remove(signal.getName());
	}

	public NLPort removePort(NLPort port) {
		if (port == null || ports == null) {
			return null;
		}
		return ports.remove(port.getName());
	}

	public IRfDesignElement getDesign() {
		// The cached design is looked up again once it no longer has definitions, so it follows
		// changes to the model.
		if (design == null || design.hasNoDefs(false)) {
			design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(getMapping(IRfNamedElement.class), true));
		}
		return design;
	}

	public LanguageKind getLanguageKind() {
		IRfNamedElement namedElement = getMapping(IRfNamedElement.class);
		// Gates without a named mapping are treated as Verilog.
		return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
	}

	/**
	 * This is used to promote a container from closed state to state where all the elements are visible.
	 *
	 * @param visited the visited elements; when not null, a design contained in it is not expanded
	 */
	public NLInstanceGate expand(Set<Object> visited) {
		// An already expanded gate is left as is; a partly expanded one is built again, which only
		// adds what is missing since existing ports and signals are kept.
		if (getExpandState() == NLInstanceGateExpandState.EXPANDED) {
			return this;
		}
		if (getKind() == NLGateKind.INSTANCE
				|| getKind() == NLGateKind.BUNDLE
				|| getKind() == NLGateKind.BLOCK
				|| getKind() == NLGateKind.DESIGN) {
			Object expandedDesign = getDesign();
			if (expandedDesign == null) {
				return this;
			}
			// visited has to be checked only when explicitly provided
			if (visited != null && visited.contains(expandedDesign)) {
				return this;
			}

			initAsDesign(expandedDesign);
		}
		return this;
	}

	/**
	 * This is used to demote a container from hiding elements to a simple box gate.
	 */
	public NLInstanceGate collapse() {
		if (getExpandState() == NLInstanceGateExpandState.COLLAPSED) {
			return this;
		}
		// Only instance and bundle gates are reset to their ports; design and block gates keep
		// their contents.
		if (getKind() == NLGateKind.INSTANCE || getKind() == NLGateKind.BUNDLE) {
			signals = null;
			subGates = null;
			initAsInstance(getMapping(IRfInstanceElement.class));
		}
		return this;
	}

	/**
	 * Identifies the expand state of this gate from the visibility of its signals, sub gates and ports.
	 * <p>
	 * A gate without signals and sub gates is considered collapsed.
	 * </p>
	 *
	 * @return the expand state of this gate
	 */
	public NLInstanceGateExpandState getExpandState() {
		// A gate whose maps were never created is collapsed, but empty maps that were created
		// still go through the checks below.
		if (signals == null
				&& subGates == null) {
			// this is a simple block gate
			return NLInstanceGateExpandState.COLLAPSED;
		}

		boolean completelyVisible = true;
		boolean completelyInvisible = true;
		if (signals != null) {
			for (NLConnection signal : signals.values()) {
				// Signals and ports can only make a gate not fully visible; only sub gates can
				// make it not fully invisible.
				if (!signal.hasFlag(NLParametersFlag.IS_VISIBLE)) {
					completelyVisible = false;
				}
			}
		}
		if (subGates != null) {
			for (NLGate subGate : subGates.values()) {
				// Bundle sub gates are ignored when computing the state.
				if(subGate.getKind() == NLGateKind.BUNDLE){
					continue;
				}
				if (subGate.hasFlag(NLParametersFlag.IS_VISIBLE)) {
					completelyInvisible = false;
				} else {
					completelyVisible = false;
				}
			}
		}
		if (ports != null) {
			for (NLPort port : ports.values()) {
				if (!port.hasFlag(NLParametersFlag.IS_VISIBLE)) {
					completelyVisible = false;
				}
			}
		}

		// A gate with no non-bundle sub gates and all signals and ports visible counts as
		// expanded, since both flags stay true and EXPANDED is checked first.
		if (completelyVisible) {
			return NLInstanceGateExpandState.EXPANDED;
		} else if (completelyInvisible) {
			return NLInstanceGateExpandState.INVISIBLE;
		}
		return NLInstanceGateExpandState.PARTIALLY_EXPANDED;
	}

	@Override
	public boolean hasGoToDeclaration() {
		if (kind != NLGateKind.DESIGN && kind != NLGateKind.INSTANCE) {
			return false;
		}
		IRfNamedElement design = getDesign();
		if (design instanceof IRfDesignElement
				&& !design.isInsideEncrypted()
				&& !design.isPredefined()) {
			return true;
		}
		return false;
	}

	@Override
	public void goToDeclaration(IProject project, boolean activateEditor) {
		Collection<GoToInfo> goToDeclaration = NLFactory.createGoTo(getDesign(), getMapping(IRfNamedElement.class));
		if (goToDeclaration == null || goToDeclaration.isEmpty()) {
			KLayDiagramDebug.debugError(DebugRegion.NL_DIAGRAM_ACTION, "Go to declaration null for", this);
			return;
		}

		for (GoToInfo marker : goToDeclaration) {
			marker.open(project, activateEditor);
		}
	}

	@Override
	public boolean hasStepInto() {
		if (!hasGoToDeclaration()) {
			return false;
		}
		// A gate with a flow connection can be stepped into only when its design has instances,
		// including those in generate blocks.
		if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION)) {
			IRfNamedElement design = getDesign();
			if (!(design instanceof IRfDesignElement)) {
				return false;
			}
			Collection<IRfInstanceElement> instances = new ArrayList<IRfInstanceElement>();
			DesignUtils.getInstancesIncludingGenerate(instances, (IRfDesignElement) design, false);
			return !instances.isEmpty();
		}
		return true;
	}

	@Override
	public StepIntoWrapper stepInto() {
		IRfNamedElement design = getDesign();
		if (design instanceof IRfDesignElement
				&& !design.isPredefined()) {

			// Step into needs a mapping to a named element or a diagram instance wrapper.
			if (getMapping(IRfNamedElement.class) == null && getMapping(DiagramInstanceWrapper.class) == null) {
				return null;
			}
			return StepIntoWrapper.of(this, hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION), NLUtils.getGatePathToTop(this));
		}
		return null;
	}


	public List<BreadcrumbSegment> getPathSegments() {
		return NLUtils.getPathSegments(this);
	}

	@Override
	// dispose this gate, its signals and, recursively, its sub gates
	protected void dispose() {
		// Sub gates are disposed before the maps are dropped, so the whole tree below this gate is
		// released.
		super.dispose();
		if (signals != null) {
			for (NLConnection signal : getSignals()) {
				signal.dispose();
			}
			signals = null;
		}

		if (subGates != null) {
			for (NLGate gate : getSubGates()) {
				// recursive dispose
				gate.dispose();
			}
			subGates = null;
		}
		design = null;
	}


	/** Returns a new instance copy of the gate. */
	@Override
	public NLGate getCopy(NLInstanceGate enclosingGate) {
		// The copy holds no ports, signals or sub gates; it starts collapsed and needs init or
		// expand to be filled.
		NLGate copy = new NLInstanceGate(getName(), enclosingGate);
		copy.setParameters(getParameters().getCopy());
		copy.setLabel(getLabel());
		copy.setKind(getKind());
		// getMapping may re-resolve a stale mapping first, so the copy gets the current element
		// and its own stored path.
		copy.setMapping(getMapping());
		return copy;
	}

	public DMemoryAccessor getMemAccessor() {
		return null;
	}

	public NLImplicitGate getConnectedImplicitGate() {
		// Assumes an enclosing gate; calling this on the top gate fails.
		NLInstanceGate enclosingGate = getEnclosingGate();
		for (NLGate subGate : enclosingGate.getSubGates()) {
			if (!NLUtils.isImplicitGate(subGate)) {
				continue;
			}
			if (((NLImplicitGate) subGate).getConnectedGate() == this) {
				return (NLImplicitGate) subGate;
			}
		}
		return null;
	}
}
