package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLFiltersProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyPortInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInstanceInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * Factory for the net-list model. Creates gates, ports and connections from the elements DVT uses
 * to represent the design: named elements, {@link DiagramInstanceWrapper}, {@link TCNode}, {@link TCConnSignal},
 * as well as the power format model and the refactoring diagram inputs.
 */
public class NLFactory {

	private static final String CONSTANTS_OF = "CONSTANTS_OF_"; //$NON-NLS-1$

	/**
	 * Creates new parameters using the default flags.
	 *
	 * @return the default parameters
	 */
	public static NLParameters createParameters() {
		// Each call returns a fresh default set, so callers can add or remove flags without
		// affecting other gates, ports or connections.
		return NLParameters.getDefault();
	}

	/**
	 * Creates new parameters using the default flags and adds the specified flags
	 *
	 * @param initialParameters
	 *
	 * @return the parameters
	 */
	public static NLParameters createParameters(Set<NLParametersFlag> initialParameters) {
		// A null flag set yields the plain defaults; the given flags are only added on top and
		// never remove a default.
		NLParameters parameters = NLParameters.getDefault();
		if (initialParameters == null) {
			return parameters;
		}

		for (NLParametersFlag flag : initialParameters) {
			parameters.addFlag(flag);
		}

		return parameters;
	}

	/**
	 * Creates new parameters using the default flags and corresponding to the specified top path
	 *
	 * @param topPath
	 *
	 * @return the parameters
	 */
	public static NLParameters createParametersWithTopPath(ElementPath topPath) {
		return NLParameters.getDefault().addTopPath(topPath);
	}

	/**
	 * The same as {@link NLFactory#createParameters()} but with the IS_VISIBLE flag removed.
	 *
	 * @return the TC parameters
	 */
	public static NLParameters createTCParameters() {
		// Trace-connection gates, ports and connections start without IS_VISIBLE, unlike every
		// other element built here.
		return NLParameters.getDefault().removeFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
	}

	/**
	 * Creates the top instance from the specified element. In case the top instance could not be created
	 * or initialized null is returned.
	 *
	 * @param element the element used to fetch the top instance
	 * @param parameters
	 * @param memoryAccessor
	 *
	 * @return the created top instance gate or null
	 */
	public static NLInstanceGate createTopInstance(Object element, NLParameters parameters, DMemoryAccessor memoryAccessor) {
		// A null name means the element has no net-list representation, so no gate is built at
		// all.
		String elementName = NLUtils.getNLName(element);
		if (elementName == null) {
			return null;
		}

		NLInstanceGate topInstance = null;
		// TCNode is tested first; an element that is neither a TCNode, a named element nor an
		// instance wrapper leaves topInstance null.
		if (element instanceof TCNode) {
			topInstance = new NLTCInstanceGate(elementName, null, memoryAccessor);
		} else if (element instanceof IRfNamedElement) {
			// Interface ports, interface instances and composite signals become bundle gates even
			// at the top level.
			topInstance = isBundleGate(element)
					? new NLBundleGate(elementName, null)
					: new NLInstanceGate(elementName, null);
		} else if (element instanceof DiagramInstanceWrapper) {
			topInstance = isBundleGate(element)
					? new NLELBundleGate(elementName, null, memoryAccessor)
					: new NLELInstanceGate(elementName, null, memoryAccessor);
		}

		if (topInstance == null) {
			return null;
		}

		// Null parameters fall back to the defaults; a gate whose init fails has already been
		// disposed, so it must not be returned.
		if (initGateInParameters(topInstance, element, parameters != null ? parameters : createParameters()) == null) {
			KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Could not init top gate");
			return null;
		}

		return topInstance;
	}

	/**
	 * Wrappers are bundles only when they wrap an interface instance; named elements also count as
	 * bundles when they are interface ports or composite signals.
	 */
	private static boolean isBundleGate(Object element) {
		if (element instanceof DiagramInstanceWrapper) {
			return DesignUtils.isInterfaceInstance(element);
		} else if (element instanceof IRfNamedElement) {
			return DesignUtils.isInterfacePort(element)
					|| DesignUtils.isInterfaceInstance(element)
					|| DesignUtils.isCompositeSignal(element);
		}

		return false;
	}

	/**
	 * Creates the specific gates for the power format structure
	 *
	 * @param pfModel
	 * @param selectedPFGateNames
	 *
	 * @return the top level Power Domain Gate
	 */
	public static NLInstanceGate createPFGates(DVTPFModel pfModel, Set<String> selectedPFGateNames) {
		// An empty power model yields no diagram at all, so the callers must handle a null top
		// gate.
		Collection<DVTPFInfo> allPDInfo = pfModel.getAllPDInfo();
		if (allPDInfo == null || allPDInfo.isEmpty()) {
			return null;
		}

		/*
		 * Add the top level PF gate
		 */
		NLInstanceGate topInstance = createTopPFGate(pfModel);

		/*
		 * Add the PF subgates for each PD and mark them as selected if requested
		 */
		addPFSubGates(selectedPFGateNames, allPDInfo, topInstance);

		/*
		 * Add the power swithces to the diagram
		 */
		addPFSwitches(pfModel, topInstance);

		/*
		 * Add needed connections between the pf gates
		 */
		addPFConnections(pfModel, topInstance);

		/*
		 * Remove not connected ports
		 */
		removeUnconnectedPorts(topInstance);

		return topInstance;
	}

	/**
	 * Only the top gate's own ports are pruned; sub-gate ports are kept even if unconnected.
	 * Removal goes through the iterator, which assumes getPorts exposes the live, modifiable
	 * collection.
	 */
	private static void removeUnconnectedPorts(NLInstanceGate topInstance) {
		Collection< ? extends NLPort> ports = topInstance.getPorts();
		if (ports == null) {
			return;
		}

		Iterator< ? extends NLPort> iterator = ports.iterator();
		while (iterator.hasNext()) {
			NLPort port = iterator.next();
			Collection< ? extends NLConnection> connections = port.getConnections();
			if (connections == null || connections.isEmpty()) {
				iterator.remove();
			}
		}
	}

	/**
	 * This must run after the domain sub-gates exist, because each supply port is attached through
	 * topInstance.getSubGate(domainName).
	 */
	private static void addPFConnections(DVTPFModel pfModel, NLInstanceGate topInstance) {
		for (final DVTPFSupplyNetInfo net : pfModel.getAllSupplyNetInfo()) {
			/*
			 * Create the common signal connection between the related ports
			 */
			NLConnection connection = NLFactory.createConnection(
					net.getName(), net.getName(), topInstance,
					NLConnectionKind.COMMON_SIGNAL,
					net.getGotoInfos());

			// Ports with no domain, or a domain that has no sub-gate, are skipped silently; the
			// net is still added as a signal, possibly with no targets.
			for (DVTPFSupplyPortInfo port : net.getConnectedPorts()) {
				if (port == null) {
					continue;
				}

				String domainName = port.getDomainName();
				if (domainName == null) {
					continue;
				}

				NLGate domainGate = topInstance.getSubGate(domainName);
				if (domainGate == null) {
					continue;
				}

				// Domain gate ports are keyed by net name, so several supply ports on the same net
				// in one domain share a single port.
				NLPort nlPort = domainGate.getPort(port.getNetName());
				if (nlPort == null) {
					//Create the port on the domain gate if it does not exist yet
					nlPort = new NLPort(port.getNetName(), domainGate, "out".equals(port.getDirection()) ? NLPort.NLPortDirection.DIR_OUT
							: NLPort.NLPortDirection.DIR_IN, NLConnectionKind.COMMON_SIGNAL);

					nlPort.setParameters(NLFactory.createParameters());
					nlPort.setLabel(port.getLabel());
					nlPort.setGoToInfo(port.getGotoInfos());
					nlPort.addFlag(NLParametersFlag.OUTER_VISIBLE);

					domainGate.addPort(nlPort);
				}

				// A connection becomes focused if any one of its domain gates is focused, so this
				// must run after addPFSubGates has set IS_FOCUSED.
				if (domainGate.hasFlag(NLParametersFlag.IS_FOCUSED)) {
					// If the corresponding sub-gate is focused all the
					// related connections are considered focused as well
					connection.addFlag(NLParametersFlag.IS_FOCUSED);
				}

				connection.addTarget(nlPort);
				nlPort.addConnection(connection);

				// Top ports are looked up by net name, like domain ports; a
				// supply port with no matching top port reaches only the domain gate.
				NLPort topInstancePort = topInstance.getPort(port.getNetName());
				if (topInstancePort != null) {
					topInstancePort.addConnection(connection);
					connection.addTarget(topInstancePort);
				}
			}

			topInstance.addSignal(connection);
		}
	}

	/**
	 * Each switch becomes a sub-gate with at most one port, the shutoff control, which has no
	 * direction.
	 */
	private static void addPFSwitches(DVTPFModel pfModel, NLInstanceGate topInstance) {
		for (DVTUPFPowerSwitchInfo powerSwitchInfo : pfModel.getPowerSwitchInfos()) {
			String switchName = powerSwitchInfo.getName();
			NLPDSwitchGate switchGate = new NLPDSwitchGate(switchName, topInstance);
			switchGate.init(powerSwitchInfo);
			switchGate.setLabel(switchName);

			/*
			 * Create shutoff control port
			 */
			DVTUPFSupplyPortInfo controlPort = powerSwitchInfo.getControlPort();
			if (controlPort != null) {
				NLPort nlPort = new NLPort(controlPort.getNetName(), switchGate, NLPort.NLPortDirection.DIR_NONE,
						NLConnectionKind.COMMON_SIGNAL);

				nlPort.setParameters(NLFactory.createParameters());
				nlPort.setLabel(controlPort.getLabel());
				nlPort.setGoToInfo(controlPort.getGotoInfos());
				nlPort.addFlag(NLParametersFlag.INNER_VISIBLE);

				switchGate.addPort(nlPort);
			}

			topInstance.addSubGate(switchGate);
		}
	}

	/**
	 * Selection is matched by power domain name; a null set focuses nothing.
	 */
	private static void addPFSubGates(Set<String> selectedPDs, Collection<DVTPFInfo> allPDInfo, NLInstanceGate topInstance) {
		for (DVTPFInfo pdInfo : allPDInfo) {
			String powerDomainName = pdInfo.getPowerDomainName();

			NLInstanceGate subGate = new NLPDInstanceGate(powerDomainName, topInstance);
			subGate.init(pdInfo);

			String label = powerDomainName;
			// Domains with mapped domains show the full label instead of their bare name.
			if (pdInfo.hasMappedDomains()) {
				label = pdInfo.getFullLabel();
			}

			if (pdInfo.hasCpfShutoffCondition()) {
				// The shutoff port is named by its label, not its net name, so addPFConnections,
				// which looks up by net name, will not reuse it.
				DVTPFSupplyPortInfo cpfShutoffPort = pdInfo.getCpfShutoffPort();
				NLPort nlPort = new NLPort(cpfShutoffPort.getLabel(), subGate, NLPort.NLPortDirection.DIR_NONE, NLConnectionKind.COMMON_SIGNAL);

				nlPort.setParameters(NLFactory.createParameters());
				nlPort.setLabel(cpfShutoffPort.getLabel());
				nlPort.setGoToInfo(cpfShutoffPort.getGotoInfos());
				nlPort.addFlag(NLParametersFlag.INNER_VISIBLE);

				subGate.addPort(nlPort);
			}

			subGate.setLabel(label);

			if (selectedPDs != null && selectedPDs.contains(powerDomainName)) {
				subGate.addFlag(NLParametersFlag.IS_FOCUSED);
			}

			topInstance.addSubGate(subGate);
		}
	}

	/**
	 * Without a top design the gate gets an empty name and label but still holds the explicitly
	 * declared ports.
	 */
	private static NLInstanceGate createTopPFGate(DVTPFModel pfModel) {
		IRfDesignElement topDesign = pfModel.getTopDesign();
		String name = topDesign == null ? "" : topDesign.getName(); //$NON-NLS-1$

		NLInstanceGate topInstance = new NLPDInstanceGate(name, null);
		topInstance.init(null);
		topInstance.setLabel(name);

		Collection<DVTPFSupplyPortInfo> allExplicitlyDeclaredPorts = pfModel.getAllExplicitlyDeclaredPorts();
		for (DVTPFSupplyPortInfo portInfo : allExplicitlyDeclaredPorts) {
			NLPort topInstancePort = new NLPort(
					portInfo.getNetName(), topInstance,
					portInfo.getDirection().equals("out") ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_IN,
					NLConnectionKind.COMMON_SIGNAL);
			topInstancePort.setParameters(NLFactory.createParameters());
			topInstancePort.setLabel(portInfo.getPortName());
			topInstancePort.setGoToInfo(portInfo.getGotoInfos());
			topInstancePort.addFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
			topInstance.addPort(topInstancePort);
		}

		return topInstance;
	}

	/**
	 * Creates the entire net-list of gates, ports and signals representing the specified refactoring diagram.
	 * The root gate represents the top element of the preview; the gates affected by the rename get ports
	 * describing the renamed elements, and conflicting renames are marked with a "[CONFLICT]" label.
	 * In case of an error an empty gate is returned.
	 *
	 * @param input
	 *            the refactoring diagram input
	 *
	 * @return the created top net-list gate
	 */
	public static NLInstanceGate createRefactoringGates(DRefactoringDiagram input) {
		// Order matters: connections need the ports from the sub-gate step, side-effect marking
		// needs the connections' source gates, and conflict pruning runs last so pruned gates were
		// still classified.
		try {
			/*
			 * Add the top level Refactoring gate
			 */
			NLRefactoringGate topInstance = createTopRefactoringGate(input);

			/*
			 * Add the refactoring subgates
			 */
			addRefactoringSubGates(input, topInstance);

			/*
			 * Add the refactoring connections
			 */
			addRefactoringConnections(topInstance);

			/*
			 * Mark side-effect gates as necessarily changed
			 */
			addSideEffectsRecursively(topInstance, false);

			/*
			 * Remove all nodes under a node that causes a conflict
			 */
			removeConflictSubGates(topInstance);

			/*
			 * Flag the top element as invisible
			 */
			if (topInstance.getMapping() == input.getRootElement()) {
				// When the top gate maps to the root element it is drawn as an invisible
				// container.
				topInstance.setKind(NLGateKind.REFACTORING_INVISIBLE_GATE);
			}

			return topInstance;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return new NLInstanceGate("", null); //$NON-NLS-1$
	}

	/**
	 * Creates the entire net-list to be represented in the refactor connect preview diagram. In case the
	 * top gate could not be created or an error occurs an empty gate is returned.
	 *
	 * @param input
	 *            the refactoring connect diagram input
	 *
	 * @return the created top net-list gate
	 */
	public static NLInstanceGate createRefactoringConnectGates(DRefactoringConnectDiagram input) {
		// Order matters: the OK and side-effect links depend on the gate kinds set while building
		// the sub-gates, and the port-based connections run last.
		NLRefactoringGate topInstance = null;
		try {
			/*
			 * Add the top level Refactoring gate
			 */
			topInstance = createTopRefactoringConnectGate(input);

			/*
			 * if the top gate could not be created return an empty gate
			 */
			if (topInstance == null) {
				return new NLInstanceGate("", null); //$NON-NLS-1$
			}

			/*
			 * Add the refactoring subgates
			 */
			createRefactoringConnectSubGates(input, topInstance);

			/*
			 * Add connection between OK nodes
			 */
			addConnectionsBetweenRefactoringConnectOKGates(topInstance);

			/*
			 * Add connection between side effects nodes
			 */
			addConnectionsBetweenRefactoringConnectSideEffects(topInstance);

			/*
			 * Add the refactoring connections from the source
			 */
			addRefactoringConnectConnections(topInstance);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new NLInstanceGate("", null); //$NON-NLS-1$
		}

		return topInstance;
	}

	/**
	 * Only the first port of each side-effect gate decides its role: an input port makes it the
	 * first end, an output port the second. A later gate of the same role replaces an earlier one.
	 */
	private static void addConnectionsBetweenRefactoringConnectSideEffects(NLRefactoringGate topIntance) {
		Collection< ? extends NLGate> subGates = topIntance.getSubGates();
		if (subGates == null || subGates.isEmpty()) {
			return;
		}
		NLRefactoringGate sideEffect1 = null;
		NLRefactoringGate sideEffect2 = null;

		/*
		 * find the side effect gates
		 */
		for (NLGate subGate : subGates) {
			if (!(subGate instanceof NLRefactoringGate)) {
				continue;
			}
			NLRefactoringGate refactoringGate = (NLRefactoringGate)subGate;
			Collection< ? extends NLPort> ports = refactoringGate.getPorts();
			if (refactoringGate.getKind() == NLGateKind.REFACTORING_SIDE_EFFECT && ports != null && !ports.isEmpty()) {
				NLPortDirection direction = ports.iterator().next().getDirection();
				if (direction == NLPortDirection.DIR_IN) {
					sideEffect1 = refactoringGate;
				} else if (direction == NLPortDirection.DIR_OUT) {
					sideEffect2 = refactoringGate;
				}
			}
		}

		/*
		 * connect the two side effects if both were found on this level, otherwise search the subgates
		 */
		if (!(sideEffect1 == null || sideEffect2 == null)) {
			/*
			 * Create the connection
			 */
			NLConnection connection = createConnection(sideEffect1.getName() + "_" + sideEffect2.getName() + "_side_effect", //$NON-NLS-1$ //$NON-NLS-2$
					"", topIntance, NLConnectionKind.COMMON_SIGNAL, null); //$NON-NLS-1$
			connection.setParameters(createParameters());

			/*
			 * Both gates need at least one port
			 */
			Collection< ? extends NLPort> ports = sideEffect1.getPorts();
			if (ports == null || ports.isEmpty()) {
				return;
			}

			ports = sideEffect2.getPorts();
			if (ports == null || ports.isEmpty()) {
				return;
			}

			/*
			 * Connect the second port
			 */
			NLPort sideEffectPort2 = ports.iterator().next();
			connection.addTarget(sideEffectPort2);
			sideEffectPort2.addConnection(connection);

			/*
			 * Connect the first port
			 */
			NLPort sideEffectPort1 = sideEffect1.getPorts().iterator().next();
			connection.addTarget(sideEffectPort1);
			sideEffectPort1.addConnection(connection);

			/*
			 * Add the signal to the top gate
			 */
			topIntance.addSignal(connection);
			return;
		} else {
			/*
			 * call the method recursively on every subgate
			 */
			for (NLGate subGate : subGates) {
				if (!(subGate instanceof NLRefactoringGate)) {
					continue;
				}
				addConnectionsBetweenRefactoringConnectSideEffects((NLRefactoringGate)subGate);
			}
			return;
		}
	}

	/**
	 * Only the first two OK sub-gates in iteration order are linked; any further OK gates at this
	 * level are ignored.
	 */
	private static void addConnectionsBetweenRefactoringConnectOKGates(NLRefactoringGate topIntance) {
		Collection< ? extends NLGate> subGates = topIntance.getSubGates();
		if (subGates == null || subGates.isEmpty()) {
			return;
		}
		NLRefactoringGate sideEffect1 = null;
		NLRefactoringGate sideEffect2 = null;

		/*
		 * find the first two OK subgates
		 */
		for (NLGate subGate : subGates) {
			if (!(subGate instanceof NLRefactoringGate)) {
				continue;
			}
			NLRefactoringGate refactoringGate = (NLRefactoringGate)subGate;
			if (refactoringGate.getKind() == NLGateKind.REFACTORING_OK) {
				if (sideEffect1 == null) {
					sideEffect1 = refactoringGate;
				} else if (sideEffect2 == null) {
					sideEffect2 = refactoringGate;
				}
			}
		}

		/*
		 * connect the two gates if both were found on this level, otherwise search under the first one
		 */
		if (!(sideEffect1 == null || sideEffect2 == null)) {
			/*
			 * Create the connection
			 */
			NLConnection connection = createConnection(sideEffect1.getName() + "_" + sideEffect2.getName() + "_normal", //$NON-NLS-1$ //$NON-NLS-2$
					"", topIntance, NLConnectionKind.COMMON_SIGNAL, null); //$NON-NLS-1$
			connection.setParameters(createParameters());

			/*
			 * Both gates need at least one port
			 */
			Collection< ? extends NLPort> ports = sideEffect1.getPorts();
			if (ports == null || ports.isEmpty()) {
				return;
			}

			ports = sideEffect2.getPorts();
			if (ports == null || ports.isEmpty()) {
				return;
			}

			/*
			 * Connect the first port
			 */
			NLPort sideEffectPort1 = sideEffect1.getPorts().iterator().next();
			connection.addTarget(sideEffectPort1);
			sideEffectPort1.addConnection(connection);

			/*
			 * Connect the second port
			 */
			NLPort sideEffectPort2 = ports.iterator().next();
			connection.addTarget(sideEffectPort2);
			sideEffectPort2.addConnection(connection);

			/*
			 * Add the signal to the top gate
			 */
			topIntance.addSignal(connection);
			return;
		} else {
			// With no pair at this level, the search continues only under the first OK gate found,
			// not under every sub-gate.
			if (sideEffect1 == null) {
				return;
			}
			/*
			 * call the method recursively on the first OK subgate
			 */
			addConnectionsBetweenRefactoringConnectOKGates(sideEffect1);
			return;
		}
	}

	/**
	 * The wizard result will contain only names of signals found in different blocks & generate bocks.
	 * We need to build the hierarchy described in the result.
	 *
	 * Example:
	 * <b>top.sig</b>
	 * is a member of
	 * <b>top.GEN_BLK[0].u_inst[0].u_sub.blk.ctrl.sig</b>
	 * <b>top.GEN_BLK[1].u_inst[1].u_sub.blk.ctrl.sig</b>
	 *
	 * @param input
	 * @param topInstance
	 */
	private static void createRefactoringConnectSubGates(DRefactoringConnectDiagram input, NLRefactoringGate topInstance) {
		DVTRefactorConnectWizardInput info = input.getInfo();
		if (info == null) {
			return;
		}

		Set<RefactorInputWrapper> wrappers = input.getResult();
		if (wrappers == null || wrappers.isEmpty()) {
			return;
		}

		for (RefactorInputWrapper refactorInputWrapper : wrappers) {
			/*
			 * find the sequences of edges leading to the element (including harvesting the design element @ top of the seq.)
			 */
			NLRefactoringGate workingInstance = topInstance;
			String[] p = refactorInputWrapper.getPath();
			// Each iteration resolves a longer prefix of the path, so gates are created or reused
			// top-down. Segments before the top index are never made into gates.
			for (int i = input.getTopIndex(); i < p.length; i++) {
				/*
				 * Due to the structure of the path, the top of the path needs to be returned as the first element
				 * For the refactor connect rename the top element is the "dummy" node so we need to excluse the first element.
				 * Anyway since we are using the project name to grab the top we will have all the path returned anyway
				 */
				String[] currentPathWithDummyNode = Arrays.copyOfRange(p, 0, i + 1); //get a partial path
				// Element 0 is the dummy node; the prefix without it is what the project can
				// resolve. For p = [dummy, top, u_a] and i = 2, currentPath = [top, u_a].
				String[] currentPath = Arrays.copyOfRange(currentPathWithDummyNode, 1, currentPathWithDummyNode.length);

				IRfNamedElement elementFromPath = DVTRefactorDesignElementUtils.getElementFromSegments(currentPath, input.getProject());
				if (elementFromPath instanceof DummyInstance) {
					elementFromPath = ((DummyInstance)elementFromPath).design;
				}

				// A segment that cannot be resolved is skipped, and the walk continues from the
				// same working gate.
				if (elementFromPath == null) {
					continue;
				}

				String name = elementFromPath.getName();
				// A gate is reused by name, so wrappers that share a prefix share gates. A reused
				// gate keeps the kind and ports from the first wrapper that created it.
				if (workingInstance.getSubGate(name) != null) {
					workingInstance = (NLRefactoringGate)workingInstance.getSubGate(name);
				} else {
					NLRefactoringGate subGate = new NLRefactoringGate(name, workingInstance, NLGateKind.INSTANCE, elementFromPath);

					/*
					 * Store the gate that is actually at the start of the refactoring
					 */
					if (Arrays.equals(input.getDstPath(), currentPath) || Arrays.equals(input.getSrcPath(), currentPath)) {
						subGate.setRefactoringStart(true);
					}

					/*
					 * Iterate over the block path and add the enclosing blocks to the label
					 */
					String fullName = subGate.getLabel();
					if (elementFromPath != null) {
						IRfScopeElement enclosingScope = elementFromPath.getEnclosingScope();
						while (DesignUtils.isBlock(enclosingScope)) {
							// Enclosing block names are prepended, so for u_sub inside blk inside
							// GEN the label becomes GEN.blk.u_sub.
							fullName = enclosingScope.getName() + "." + fullName; //$NON-NLS-1$
							enclosingScope = enclosingScope.getEnclosingScope();
						}
					}
					subGate.setLabel(fullName);

					/*
					 * Mark the side effect gate
					 */
					subGate.setKind(refactorInputWrapper.isSideEffect() ? NLGateKind.REFACTORING_SIDE_EFFECT : NLGateKind.REFACTORING_OK);

					workingInstance.addSubGate(subGate);

					/*
					 * If we are at the modified element (source compartment) don't put a port on the gate; but continue iterating
					 * Don't put any port for side effect elements either except the last element
					 */
					/*
					 * The path we are working on is a subsequence of the root path
					 * if the root path is the same with this path up to this point
					 * we don't need to add a port
					 */
					String[] rootPath = input.getRootPath();
					// Gates along the root path are pass-through and get no port, unless the gate
					// is the leaf of a side-effect wrapper.
					boolean samePartialPathAsRootPath = Arrays.equals(rootPath, currentPath) || DVTRefactorDesignElementUtils.isSamePartialPath(rootPath, currentPath);

					/*
					 * Side effects need to be "closed"; they only need a port if they are leaf gates
					 */
					boolean isLeafSideEffectGate = refactorInputWrapper.isSideEffect() && i == p.length - 1;

					/*
					 * check if we need to add a port to the gate
					 */
					boolean noPortNeeded = (samePartialPathAsRootPath && !isLeafSideEffectGate);

					if (noPortNeeded) {
						workingInstance = subGate;
						continue;
					}

					/*
					 * A leaf side effect whose connection expression still contains "FIXME" is marked as unconnected
					 */
					if (isLeafSideEffectGate && refactorInputWrapper.getConnectionExpression() != null && refactorInputWrapper.getConnectionExpression().contains("FIXME")) { //$NON-NLS-1$
						subGate.setKind(NLGateKind.REFACTORING_SIDE_UNCONNECTED);
					}

					// The port name comes from the wizard's input or output port name, chosen by
					// the wrapper's direction.
					String portName = refactorInputWrapper.isOutput() ? info.getVlogOutputPortName() : info.getVlogInputPortName();
					NLRefactoringPort nlPort = new NLRefactoringPort(portName, subGate, refactorInputWrapper.isOutput() ? NLPort.NLPortDirection.DIR_OUT
							: NLPort.NLPortDirection.DIR_IN, NLConnectionKind.COMMON_EDGE, false);
					nlPort.setParameters(createParameters());
					nlPort.addFlag(NLParametersFlag.INNER_VISIBLE);
					nlPort.addFlag(NLParametersFlag.OUTER_VISIBLE);
					nlPort.setLabel(portName);

					subGate.addPort(nlPort);

					checkHasConflictingPorts(input, info, refactorInputWrapper, currentPath, elementFromPath, subGate, portName);
					workingInstance = subGate;
				}
			}
		}
	}

	private static void checkHasConflictingPorts(DRefactoringConnectDiagram input, DVTRefactorConnectWizardInput info,
			RefactorInputWrapper refactorInputWrapper, String[] currentPath, IRfNamedElement elementFromPath,
			NLRefactoringGate subGate, String portName) {

		/*
		 * only instances are checked for conflicting ports
		 */
		if (!(elementFromPath instanceof IRfInstanceElement)) {
			return;
		}
		IRfNamedElement associatedType = ((IRfInstanceElement)elementFromPath).getSpecializedDesign(ElementPath.create(currentPath));
		if (!(associatedType instanceof IRfDesignElement)) {
			return;
		}

		/*
		 * get the name of the port that crosses the boundary of the refactoring connect diagram and check if the gate
		 * element type has a similar named member
		 */
		String searchedPort = refactorInputWrapper.isOutput() ? info.getVlogOutputPortName() : info.getVlogInputPortName();

		/*
		 * Check if the design contains a member named like the output or input port
		 */
		IRfNamedElement member = associatedType.getMember(searchedPort, null, null, false, false, false, false, false);
		if (member != null) {
			/*
			 * If the member does not represent the source or destination of the
			 * refactoring connect add a marker for the conflict
			 */
			if (member.equals(input.getDstPort()) || member.equals(input.getSrcPort())) {
				return;
			}

			// The "+" prefix keeps the conflict port's name distinct from the regular port added
			// just before it.
			NLRefactoringPort conflictingPort = new NLRefactoringPort("+" + portName, subGate, refactorInputWrapper.isOutput() ? NLPort.NLPortDirection.DIR_OUT //$NON-NLS-1$
					: NLPort.NLPortDirection.DIR_IN, NLConnectionKind.COMMON_EDGE, true);
			conflictingPort.setParameters(createParameters());
			conflictingPort.addFlag(NLParametersFlag.INNER_VISIBLE);
			conflictingPort.addFlag(NLParametersFlag.OUTER_VISIBLE);
			conflictingPort.setLabel("+" + portName + " [Conflict]"); //$NON-NLS-1$ //$NON-NLS-2$

			subGate.addFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT);

			subGate.addPort(conflictingPort);
		}
	}

	private static NLRefactoringGate createTopRefactoringGate(DRefactoringDiagram input) {
		PreviewDiagramInstanceInfo topElement = input.getTopElement();
		if (topElement == null) {
			return new NLRefactoringGate("", null); //$NON-NLS-1$
		}

		List<IRfNamedElement> instancePath = topElement.getInstancePath();
		if (instancePath == null || instancePath.isEmpty()) {
			return new NLRefactoringGate("", null); //$NON-NLS-1$
		}

		/*
		 * The last element of the instance path is the top design
		 */
		IRfBreadcrumbElement designElement = instancePath.get(instancePath.size() - 1);
		String name = designElement == null ? "" : designElement.getName(); //$NON-NLS-1$
		NLRefactoringGate topInstance = new NLRefactoringGate(name, null, NLGateKind.DESIGN, designElement);
		addPortsAndFlagsToGate(topElement, topInstance, input.getNewName());

		return topInstance;
	}

	private static NLRefactoringGate createTopRefactoringConnectGate(DRefactoringConnectDiagram input) {
		RefactorInputWrapper topWrapper = input.getTopWrapper();
		if (topWrapper == null) {
			return null;
		}

		/*
		 * The path from the top wrapper contains a dummy element that is only
		 * used to know the project where to walk from; skip the first element
		 */
		String[] topPathWithDummyNode = topWrapper.getPath();
		// The first path segment is the dummy node and is dropped. An unresolvable path yields an
		// invisible "root" gate instead of null.
		String[] topPath = Arrays.copyOfRange(topPathWithDummyNode, 1, topPathWithDummyNode.length);

		IRfNamedElement topInstance = DVTRefactorDesignElementUtils.getElementFromSegments(topPath, input.getProject());

		if (topInstance == null) {
			NLRefactoringGate nlRefactoringGate = new NLRefactoringGate("root", null, NLGateKind.REFACTORING_INVISIBLE_GATE, new RfDummyElement("root")); //$NON-NLS-1$//$NON-NLS-2$
			return nlRefactoringGate;
		}

		NLGateKind kind = topInstance instanceof IRfInstanceElement ? NLGateKind.INSTANCE : NLGateKind.DESIGN;
		NLRefactoringGate nlRefactoringGate = new NLRefactoringGate(topInstance.getName(), null, kind, topInstance);

		if (topWrapper.isInitialGate()) {
			nlRefactoringGate.setRefactoringStart(true);
		}

		return nlRefactoringGate;
	}

	private static void addRefactoringSubGates(DRefactoringDiagram input, NLRefactoringGate topInstance) {
		List<PreviewDiagramInstanceInfo> previewDiagramInstanceInfos = input.getFullDiagramInfo();
		if (previewDiagramInstanceInfos == null) {
			return;
		}

		for (PreviewDiagramInstanceInfo previewDiagramInstanceInfo : previewDiagramInstanceInfos) {
			NLInstanceGate workingInstance = topInstance;
			List<IRfNamedElement> currentInstancePath = previewDiagramInstanceInfo.getInstancePath();
			if (currentInstancePath == null || currentInstancePath.isEmpty()) {
				continue;
			}

			// Breadcrumb entries before the start index are already represented by the top gate.
			for (int j = input.getBreadcrumbStartIndex(); j < currentInstancePath.size(); j++) {

				IRfBreadcrumbElement breadcrumbElement = currentInstancePath.get(j);
				if (breadcrumbElement instanceof DummyInstance) {
					breadcrumbElement = ((DummyInstance)breadcrumbElement).design;
				}

				String name = breadcrumbElement == null ? "" : breadcrumbElement.getName(); //$NON-NLS-1$
				if (workingInstance.getSubGate(name) != null) {
					// Reused gates keep their first label and kind; only the final gate on each
					// path gets ports and flags.
					workingInstance = (NLInstanceGate)workingInstance.getSubGate(name);
				} else {
					NLRefactoringGate subGate = new NLRefactoringGate(name, workingInstance, NLGateKind.INSTANCE, breadcrumbElement);
					/*
					 * Iterate over the block path and add the enclosing blocks to the label
					 */
					String fullName = subGate.getLabel();
					if (breadcrumbElement != null) {
						IRfScopeElement enclosingScope = breadcrumbElement.getEnclosingScope();
						while (DesignUtils.isBlock(enclosingScope)) {
							fullName = enclosingScope.getName() + "." + fullName; //$NON-NLS-1$
							enclosingScope = enclosingScope.getEnclosingScope();
						}
					}
					subGate.setLabel(fullName);

					workingInstance.addSubGate(subGate);
					workingInstance = subGate;
				}
			}

			// Ports and flags are applied only to the gate at the end of the path, never to the
			// top gate, which createTopRefactoringGate already set up.
			if (!workingInstance.isTopGate()) {
				addPortsAndFlagsToGate(previewDiagramInstanceInfo, workingInstance, input.getNewName());
			}
		}
	}

	/**
	 * The gate must be an NLRefactoringGate; the cast throws otherwise, and the caller's catch
	 * then returns an empty gate.
	 */
	private static void addPortsAndFlagsToGate(PreviewDiagramInstanceInfo refactoringElement, NLGate workingInstance, String newName) {
		((NLRefactoringGate)workingInstance).setPortConnections(refactoringElement.getPortConnections());
		((NLRefactoringGate)workingInstance).setRefactoringStart(refactoringElement.isInitialElement());

		if (refactoringElement.isSideEffect()) {
			workingInstance.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
		} else {
			workingInstance.setKind(NLGateKind.REFACTORING_OK);
		}

		if (refactoringElement.getRenameConflict() != RenameConflictType.NO_CONFLICT) {
			workingInstance.addFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT);
		}

		Map<IRfNamedElement, Boolean> ports;
		/*
		 * get the modified ports and the flag associated to each of them; the ports will be created in the actual gate
		 */
		if (refactoringElement.getModifiedInstancePorts() == null) {
			/*
			 * nothing to modify or add
			 */
			return;
		}
		/*
		 * For tests we would like to order the ports of an instance; this is done only in test mode;
		 */
		if (TestHelper.isTestMode()) {
			// In test mode the ports are sorted by name so the output is deterministic. Null
			// elements and null names sort last.
			ports = new TreeMap<IRfNamedElement, Boolean>((o1, o2) -> {
				if (o1 == null) {
					return 1;
				};
				if (o2 == null) {
					return -1;
				};
				if (o1.getName() == null) {
					return 1;
				};
				if (o2.getName() == null) {
					return -1;
				};
				return o1.getName().compareTo(o2.getName());
			});
			ports.putAll(refactoringElement.getModifiedInstancePorts());
		} else {
			ports = refactoringElement.getModifiedInstancePorts();
		}

		/*
		 * Ambiguity conflict: an instance references two or more signals that have the same name and need to be changed
		 */
		if (refactoringElement.getRenameConflict() == RenameConflictType.AMBIGUITY_CONFLICT) {
			// For an ambiguity conflict every port element gets its own conflict port, and
			// non-port members are skipped.
			for (Entry<IRfNamedElement, Boolean> portEntry : ports.entrySet()) {
				IRfNamedElement port = portEntry.getKey();
				if (!(port instanceof IRfPortElement)) {
					continue;
				}
				String portName = port.getName();

				NLRefactoringPort nlPort;
				/**
				 * The port will be created with the direction of the original port and a suffix
				 * indicating the type of conflict
				 */
				if (workingInstance.getPort(portName) != null) {
					nlPort = (NLRefactoringPort)workingInstance.getPort(portName);
				} else {
					nlPort = new NLRefactoringPort(port.getName(), workingInstance, ((IRfPortElement)port).getDirectionString().equalsIgnoreCase("out") ? NLPortDirection.DIR_OUT //$NON-NLS-1$
							: NLPortDirection.DIR_IN, NLConnectionKind.COMMON_SIGNAL, true);
					nlPort.setParameters(createParameters());
					nlPort.setLabel(portName + " ->X " + newName + " [CONFLICT]"); //$NON-NLS-1$ //$NON-NLS-2$

					/*
					 * Add the port and the mapping for this port
					 */
					nlPort.setMapping(port);
					workingInstance.addPort(nlPort);
				}

				// A true value in the map means this conflict port must not be linked to
				// connections in the parent gate.
				if (portEntry.getValue().booleanValue()) {
					nlPort.doNotAllowParentConnections();
				}

				nlPort.addFlag(NLParametersFlag.INNER_VISIBLE);
				nlPort.addFlag(NLParametersFlag.OUTER_VISIBLE);
			}

			return;
		}

		// Outside an ambiguity conflict, exactly one modified element is expected; zero or several
		// add nothing more.
		if (ports.size() != 1) {
			/*
			 * none or multiple ports: nothing more to add on this gate
			 */
			return;
		}

		/*
		 * There should be only one element for which a modification is applied
		 */
		Iterator<IRfNamedElement> iterator = ports.keySet().iterator();
		IRfNamedElement port = iterator.next();
		String portName = port.getName();

		// Anything that is neither a port nor a field defaults to an input direction.
		NLPortDirection portDirection = NLPortDirection.DIR_IN;
		if (port instanceof IRfPortElement) {
			portDirection = ((IRfPortElement)port).getDirectionString().equalsIgnoreCase("out") ? NLPortDirection.DIR_OUT : NLPortDirection.DIR_IN; //$NON-NLS-1$
		} else if (port instanceof IRfFieldElement) {
			portDirection = ((IRfFieldElement)port).isOutput() ? NLPortDirection.DIR_OUT : NLPortDirection.DIR_IN;
		}

		/*
		 * check whether renaming the elements creates a "duplicate"; this signal needs to be added as a port in the same gate as the old elemen
		 */
		if (refactoringElement.getRenameConflict() == RenameConflictType.DUPLICATE_CONFLICT) {
			NLRefactoringPort nlPort;
			/**
			 * The port will be created with the direction of the original port and a suffix indicating the type of conflict
			 */
			if (workingInstance.getPort(portName) != null) {
				nlPort = (NLRefactoringPort)workingInstance.getPort(portName);
			} else {
				nlPort = new NLRefactoringPort(port.getName(), workingInstance, portDirection, port instanceof IRfPortElement
						? NLConnectionKind.COMMON_SIGNAL : NLConnectionKind.BUNDLE_EDGE, true);
			}
			// Parameters and label are reset even when the port is reused, so any earlier flags on
			// it are replaced.
			nlPort.setParameters(createParameters());
			nlPort.setLabel(portName + " ->X " + newName + " [CONFLICT]"); //$NON-NLS-1$ //$NON-NLS-2$

			/*
			 * Add the port and the mapping for this port
			 */
			nlPort.setMapping(port);
			workingInstance.addPort(nlPort);
			nlPort.addFlag(NLParametersFlag.INNER_VISIBLE);
			nlPort.addFlag(NLParametersFlag.OUTER_VISIBLE);

			/*
			 * create the second port representing the existing element with the new name
			 */
			Object mapping = workingInstance.getMapping();
			IRfNamedElement element = null;
			if (mapping instanceof IRfNamedElement) {
				element = (IRfNamedElement)mapping;
				IRfNamedElement conflictingPort = null;
				if (element instanceof IRfInstanceElement) {
					// The new name is looked up in the instance's design when there is one,
					// otherwise in the element itself.
					IRfNamedElement assocType = ((IRfInstanceElement)element).getAssociatedType();
					if (assocType instanceof IRfDesignElement) {
						conflictingPort = assocType.getLocalMember(null, newName, null);
					} else {
						conflictingPort = element.getLocalMember(null, newName, null);
					}
				} else {
					conflictingPort = element.getLocalMember(null, newName, null);
				}

				NLPortDirection conflictingPortDirection = NLPortDirection.DIR_IN;
				if (conflictingPort instanceof IRfPortElement) {
					conflictingPortDirection = ((IRfPortElement)conflictingPort).getDirectionString().equalsIgnoreCase("out") ? NLPortDirection.DIR_OUT //$NON-NLS-1$
							: NLPortDirection.DIR_IN;
				} else if (conflictingPort instanceof IRfFieldElement) {
					conflictingPortDirection = ((IRfFieldElement)conflictingPort).isOutput() ? NLPortDirection.DIR_OUT : NLPortDirection.DIR_IN;
				}

				// The port for the existing element is added even when no member with the new name
				// is found; it then has no mapping and an input direction.
				NLRefactoringPort conflictingNLPort = new NLRefactoringPort(newName, workingInstance, conflictingPortDirection,
						conflictingPort instanceof IRfPortElement ? NLConnectionKind.COMMON_SIGNAL : NLConnectionKind.BUNDLE_EDGE, false);
				conflictingNLPort.setParameters(createParameters());
				conflictingNLPort.setLabel(newName);
				workingInstance.addPort(conflictingNLPort);
				if (conflictingPort != null) {
					conflictingNLPort.setMapping(conflictingPort);
				}

				conflictingNLPort.addFlag(NLParametersFlag.INNER_VISIBLE);
				conflictingNLPort.addFlag(NLParametersFlag.OUTER_VISIBLE);
			}
		}

		NLRefactoringPort topInstancePort;
		// After a duplicate conflict the conflict port already has this name, so it is reused here
		// and keeps its conflict label.
		if (workingInstance.getPort(portName) != null) {
			topInstancePort = (NLRefactoringPort)workingInstance.getPort(portName);
		} else {
			topInstancePort = new NLRefactoringPort(port.getName(), workingInstance, portDirection, port instanceof IRfPortElement
					? NLConnectionKind.COMMON_SIGNAL : NLConnectionKind.BUNDLE_EDGE, false);
			topInstancePort.setParameters(createParameters());
			topInstancePort.setLabel(refactoringElement.shouldBeRenamed() ? port.getName() + " -> " + newName : port.getName()); //$NON-NLS-1$

			/*
			 * Add the port and the mapping for this port
			 */
			topInstancePort.setMapping(port);
			workingInstance.addPort(topInstancePort);
		}

		topInstancePort.addFlag(NLParametersFlag.INNER_VISIBLE);
		topInstancePort.addFlag(NLParametersFlag.OUTER_VISIBLE);
	}

	/**
	 * The method recursively sets the REFACTORING_SIDE_EFFECT kind on the gates that are side effects:
	 * OK gates without source gates below the refactoring start, gates under a side effect gate and
	 * instance gates enclosed by an unnamed gate
	 *
	 * @param topInstance
	 * @param bellowStart whether the gate is below the refactoring start gate
	 */
	private static void addSideEffectsRecursively(NLRefactoringGate topInstance, boolean bellowStart) {
		// The top gate's own kind is never changed here; only the traversal flag is passed down.
		if (!topInstance.isTopGate()) {
			/*
			 * Flag this gate as side effect as well if its classified as a side effect or under a side effect
			 */
			NLGateKind enclosingGateKind = topInstance.getEnclosingGate().getKind();
			// Below the refactoring start, a named OK gate with no source gates becomes a side
			// effect. This relies on addRefactoringConnections having already run.
			if (bellowStart && topInstance.getKind() == NLGateKind.REFACTORING_OK && !topInstance.getName().isEmpty()
					&& topInstance.getSourceGates().isEmpty()) {
				topInstance.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
			}

			// Side-effect status spreads down the tree except onto a refactoring start gate.
			if (enclosingGateKind == NLGateKind.REFACTORING_SIDE_EFFECT && !topInstance.refactoringStart) {
				topInstance.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
			}

			/*
			 * An instance enclosed by a gate with no name is a side effect
			 */
			if (topInstance.getKind() == NLGateKind.INSTANCE && topInstance.getEnclosingGate().getName().isEmpty()) {
				topInstance.setKind(NLGateKind.REFACTORING_SIDE_EFFECT);
			}
		}

		/*
		 * do the same on all subgates
		 */
		for (NLGate subGate : topInstance.getSubGates()) {
			if (!(subGate instanceof NLRefactoringGate)) {
				continue;
			}
			// Once any ancestor is the refactoring start, every descendant is treated as below the
			// start.
			addSideEffectsRecursively((NLRefactoringGate)subGate, bellowStart || topInstance.isRefactoringStart());
		}
	}

	/**
	 * The method remove all subgates under an element that generated a conflict
	 *
	 * @param topInstance
	 *
	 */
	private static void removeConflictSubGates(NLRefactoringGate topInstance) {
		if (topInstance.hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT)) {
			// Clearing is expected to leave getSubGates empty rather than null, because the loop
			// below iterates over it right away.
			topInstance.setSubGates(null);
			topInstance.setSignals(null);
		}

		for (NLGate subGate : topInstance.getSubGates()) {
			// The cast assumes that every sub-gate in a refactoring tree is a refactoring gate.
			removeConflictSubGates((NLRefactoringGate)subGate);
		}
	}

	private static void addRefactoringConnections(NLRefactoringGate topInstance) {
		/*
		 * For each port, create a connection in the top element of the diagram
		 */
		Collection< ? extends NLPort> ports = topInstance.getPorts();
		if (ports != null) {
			// A single connection is shared by all of this gate's refactoring ports; it is added
			// as a signal once per port, so the same object may be added several times.
			NLConnection connection = NLFactory.createConnection("", "", topInstance, NLConnectionKind.COMMON_SIGNAL, null); //$NON-NLS-1$ //$NON-NLS-2$
			for (NLPort port : ports) {
				if (!(port instanceof NLRefactoringPort)) {
					continue;
				}
				connection.setParameters(createParameters());
				connection.addTarget(port);

				port.addConnection(connection);

				/*
				 * Find all the ports from the direct subgates that have the port as a src port; add only there a connection on the interface
				 */
				for (NLGate subGate : topInstance.getSubGates()) {
					/*
					 * check only subgates that are refactoring gate
					 */
					if (!(subGate instanceof NLRefactoringGate)) {
						continue;
					}
					for (NLPort subGatePort : subGate.getPorts()) {
						/*
						 * check only refactoring ports
						 */
						if (!(subGatePort instanceof NLRefactoringPort)) {
							continue;
						}
						NLRefactoringPort subGateRefactoringPort = (NLRefactoringPort)subGatePort;

						/*
						 * all conflicting ports need to be connected if parent connections are allowed
						 */
						if (subGateRefactoringPort.isConflictPort()) {
							// Conflict ports join the parent's connection only when their parent
							// connections are still allowed.
							if (subGateRefactoringPort.allowParentConnection()) {
								connection.addTarget(subGateRefactoringPort);
								subGateRefactoringPort.addConnection(connection);
							}
							continue;
						}

						/*
						 * If the gate we are connecting has no port connections, we should not go further
						 */
						List<HidOperator> portConnections = ((NLRefactoringGate)subGate).getPortConnections();
						if (portConnections == null || portConnections.isEmpty()) {
							continue;
						}

						for (IHidOperator portConnection : portConnections) {
							if (portConnection == null) {
								continue;
							}

							/*
							 * If the port connections are implicit creates a connection to the subgate port
							 */
							if (PortConnectionUtils.isDotStarConnected(portConnection)
									|| PortConnectionUtils.isImplicitNamedConnected(portConnection)) {
								connection.addTarget(subGateRefactoringPort);
								subGateRefactoringPort.addConnection(connection);
								continue;
							}

							Set<IHid> lhHids = portConnection.getLHHids(HidFlatteningOption.NONE_EXCLUDED);
							if (lhHids == null || lhHids.isEmpty()) {
								continue;
							}

							/*
							 * check the left hand of the port connection; if is mapped to the port
							 * check the right hand; if the right hand is on top of the current port
							 * create the port connection
							 */
							for (IHid lhHid : lhHids) {
								IRfNamedElement hidElement = lhHid.getElement();
								// Explicit connections are linked only when the left side is this
								// sub-gate port and the right side is the parent port.
								if (hidElement == null || !hidElement.equals(subGateRefactoringPort.getMapping())) {
									continue;
								}

								Set<IHid> rhHids = portConnection.getRHHids(HidFlatteningOption.NONE_EXCLUDED);
								if (rhHids == null || rhHids.isEmpty()) {
									continue;
								}

								for (IHid rhHid : rhHids) {
									IRfNamedElement rhHidElement = rhHid.getElement();
									if (rhHidElement == null || !rhHidElement.checkEquals(((NLRefactoringPort)port).getMapping())) {
										continue;
									}

									connection.addTarget(subGatePort);
									subGatePort.addConnection(connection);
								}
							}
						}
					}
				}

				/*
				 * add the signal to the top gate
				 */
				topInstance.addSignal(connection);
			}
		}

		/*
		 * Now do the same on all subgates
		 */
		Collection< ? extends NLGate> subGates = topInstance.getSubGates();
		for (NLGate subGate : subGates) {
			if (!(subGate instanceof NLRefactoringGate)) {
				continue;
			}

			addRefactoringConnections((NLRefactoringGate)subGate);
		}
	}

	private static void addRefactoringConnectConnections(NLRefactoringGate topInstance) {
		/*
		 * For each port, create a connection in the top element of the diagram
		 */
		Collection< ? extends NLPort> ports = topInstance.getPorts();
		// Gates directly under the invisible root get no connections of their own, but their
		// sub-gates are still processed.
		boolean isTop = topInstance.getEnclosingGate() != null && topInstance.getEnclosingGate().getKind() == NLGateKind.REFACTORING_INVISIBLE_GATE;

		if (!isTop) {
			if (ports != null) {
				NLConnection connection = NLFactory.createConnection("", "", topInstance, NLConnectionKind.COMMON_SIGNAL, null); //$NON-NLS-1$ //$NON-NLS-2$
				for (NLPort port : ports) {
					/*
					 * TODO check if this check is needed
					 */
					if (!(port instanceof NLRefactoringPort)) {
						continue;
					}
					connection.setParameters(createParameters());
					connection.addTarget(port);

					port.addConnection(connection);

					/*
					 * Connect the ports of the first refactoring subgate
					 */
					for (NLGate subGate : topInstance.getSubGates()) {
						if (!(subGate instanceof NLRefactoringGate)) {
							continue;
						}
						for (NLPort subGatePort : subGate.getPorts()) {
							/*
							 * check only refactoring ports
							 */
							if (!(subGatePort instanceof NLRefactoringPort)) {
								continue;
							}
							NLRefactoringPort subGateRefactoringPort = (NLRefactoringPort)subGatePort;

							/*
							 * conflict ports are not connected
							 */
							if (subGateRefactoringPort.isConflictPort()) {
								continue;
							}

							connection.addTarget(subGateRefactoringPort);
							subGateRefactoringPort.addConnection(connection);
						}
						// Only the first refactoring sub-gate is linked to the parent's ports.
						break;
					}

					/*
					 * add the signal to the top gate
					 */
					topInstance.addSignal(connection);
				}
			}
		}

		/*
		 * Now do the same on all subgates
		 */
		Collection< ? extends NLGate> subGates = topInstance.getSubGates();
		for (NLGate subGate : subGates) {
			if (!(subGate instanceof NLRefactoringGate)) {
				continue;
			}

			addRefactoringConnectConnections((NLRefactoringGate)subGate);
		}
	}

	private static NLInstanceGate createInstanceGate(Object element, String elementName, NLGate enclosingGate,
			DMemoryAccessor memoryAccessor) {
		NLInstanceGate instanceGate = null;
		if (element instanceof DiagramInstanceWrapper) {
			instanceGate = new NLELInstanceGate(elementName, (NLInstanceGate)enclosingGate, memoryAccessor);
		} else {
			instanceGate = new NLInstanceGate(elementName, (NLInstanceGate)enclosingGate);
		}

		// The show-constants setting is inherited from the enclosing gate.
		NLParameters parameters = NLUtils.isDiagramsShowConstants(enclosingGate)
				? createParameters(Collections.singleton(NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS))
				: createParameters();

		return (NLInstanceGate)initGateInParameters(instanceGate, element, parameters);
	}

	private static NLTCInstanceGate createTCInstanceGate(Object element, String elementName, NLGate enclosingGate, DMemoryAccessor memAccessor) {
		NLTCInstanceGate instanceGate = new NLTCInstanceGate(elementName, (NLInstanceGate)enclosingGate, memAccessor);
		return (NLTCInstanceGate)initGateInParameters(instanceGate, element, createTCParameters());
	}

	private static NLTCBundleGate createTCBundleGate(Object element, String elementName, NLGate enclosingGate, DMemoryAccessor memAccessor) {
		NLTCBundleGate instanceGate = new NLTCBundleGate(elementName, (NLInstanceGate)enclosingGate, memAccessor);
		return (NLTCBundleGate)initGateInParameters(instanceGate, element, createTCParameters());
	}

	private static NLPortGate createPortGate(Object element, String elementName, NLGate enclosingGate) {
		NLPortGate portGate = new NLPortGate(elementName, (NLInstanceGate)enclosingGate);
		return (NLPortGate)initGateInParameters(portGate, element, createParameters());
	}

	private static NLFlowSequentialLogicGate createSequentialLogicGate(Object element, NLGate enclosingGate) {
		/*
		 * Sequential statement uses the enclosing gate name
		 */
		NLFlowSequentialLogicGate flowLogicGate = new NLFlowSequentialLogicGate(NLUtils.getSeqNLName(enclosingGate), (NLInstanceGate)enclosingGate);
		return (NLFlowSequentialLogicGate)initGateInParameters(flowLogicGate, element, createParameters());
	}

	private static NLLogicGate createLogicGate(Object element, String elementName, NLGate enclosingGate) {
		NLLogicGate logicGate = new NLLogicGate(elementName, (NLInstanceGate)enclosingGate);
		return (NLLogicGate)initGateInParameters(logicGate, element, createParameters());
	}

	private static NLInternalLogicGate createInternalLogicGate(Object element, String elementName, NLGate enclosingGate) {
		NLInternalLogicGate logicGate = new NLInternalLogicGate(elementName, (NLLogicGate)enclosingGate);
		return (NLInternalLogicGate)initGateInParameters(logicGate, element, createParameters());
	}

	private static NLGate createBundleGate(Object element, String elementName, NLGate enclosingGate, DMemoryAccessor memoryAccessor) {
		NLGate bundleGate = null;
		if (element instanceof DiagramInstanceWrapper) {
			bundleGate = new NLELBundleGate(elementName, (NLInstanceGate)enclosingGate, memoryAccessor);
		} else {
			bundleGate = new NLBundleGate(elementName, (NLInstanceGate)enclosingGate);
		}

		return initGateInParameters(bundleGate, element, createParameters());
	}

	/**
	 * Creates a new connection and a new IMPLICIT_SIGNAL gate linked with the
	 * specified enclosingGate connected to the specified connectedPort.
	 *
	 * The following elements will result:
	 * <ul>
	 * <li> An {@link NLImplicitGate} representing the value is added to the model,
	 * unless the connected gate already has one.
	 * <li> A connection is created on the specified enclosing gate from the implicit gate port to the specified connectedPort
	 * </ul>
	 *
	 * @param connectedPort
	 * @param enclosingGate
	 * @param conn
	 */
	protected static void createImplicitGateAndConnection(NLPort connectedPort, NLInstanceGate enclosingGate, TCConnSignal conn) {
		if (enclosingGate == null || connectedPort == null || conn == null) {
			return;
		}

		NLGate connectedGate = connectedPort.getEnclosingGate();
		if (!(connectedGate instanceof NLInstanceGate)) {
			return;
		}

		/*
		 * create the constants gates only when constants are shown
		 */
		if(!NLUtils.isDiagramsShowConstants(enclosingGate))
			return;

		/*
		 * Get the implicit gate from the connected gate
		 */
		NLImplicitGate implicitGate = ((NLInstanceGate)connectedGate).getConnectedImplicitGate();
		// Each connected gate has at most one constants gate, so all its implicit values share it.
		if (implicitGate == null) {
			implicitGate = (NLImplicitGate)createGate(conn, enclosingGate);
			if (implicitGate == null) {
				return;
			}

			/*
			 * Associate the gate with the instance
			 */
			implicitGate.setConnectedGate(connectedGate);
			// The name uses the gate's string form, so it depends on how NLGate implements
			// toString.
			implicitGate.setName(NLFactory.CONSTANTS_OF + connectedGate);
		}

		/*
		 * Create the implicit signal port
		 */
		String portAndConnectionName = new StringBuilder().append(implicitGate.getName()).append(".") //$NON-NLS-1$
				.append(connectedPort.getName()).append(".").append(NLUtils.getNLName(conn)).toString(); //$NON-NLS-1$
		NLPort implicitPort = createPort(portAndConnectionName, "", implicitGate, NLPortDirection.DIR_OUT, //$NON-NLS-1$
				NLConnection.NLConnectionKind.IMPLICIT_SIGNAL, false, null, NLParametersFlag.OUTER_VISIBLE);

		implicitGate.addPort(implicitPort);

		List<GoToInfo> goToInfo = conn.statement != null ? Collections.singletonList(conn.statement.goToInfo) : null;

		/*
		 * Create the implicit connection
		 */
		NLConnection connection = createConnection(portAndConnectionName, NLUtils.getNLName(conn),
				enclosingGate, NLConnectionKind.IMPLICIT_SIGNAL, goToInfo);

		/*
		 * Create the connection between the implicit signal port and the
		 * connected sub-part
		 */
		createCommonSignalToPortConnection(implicitPort, connection);
		createCommonSignalToPortConnection(connectedPort, connection);

		enclosingGate.addSignal(connection);

		// When the implicit gate already existed, it is added to the enclosing gate again; whether
		// that creates a duplicate depends on addSubGate.
		enclosingGate.addSubGate(implicitGate);
	}

	/**
	 * Creates a new connection and a new IMPLICIT_SIGNAL gate linked with the
	 * specified enclosingGate connected to the specified connectedPort, for the specified implicit hid.
	 *
	 * @param connectedPort
	 * @param enclosingGate
	 * @param hidImplicit
	 * @param statement
	 */
	protected static void createImplicitGateAndConnection(NLPort connectedPort, NLInstanceGate enclosingGate, HidImplicit hidImplicit, TCStatement statement) {
		/*
		 * Create the temporary connection signal representing the hidImplicit (used to create goto etc)
		 */
		TCConnSignal conn = TCConnSignal.of(hidImplicit, null, statement, null, null);

		createImplicitGateAndConnection(connectedPort, enclosingGate, conn);
	}

	/**
	 * Creates an implicit gate representing the specified connection signal
	 *
	 * @param connSignal
	 * @param elementName
	 * @param enclosingGate
	 * @return the implicit gate or null if the signal is not an implicit hid
	 */
	private static NLGate createImplicitGate(TCConnSignal connSignal, String elementName, NLGate enclosingGate) {
		if (connSignal != null && connSignal.signal instanceof HidImplicit) {
			return new NLImplicitGate(elementName, (NLInstanceGate)enclosingGate);
		}

		return null;
	}

	/**
	 * Creates a gate for the specified element inside the specified enclosing gate. The type of gate created
	 * depends on the kind of the specified element.
	 *
	 * @param element the element to create the gate for
	 * @param enclosingGate the enclosing gate for the given gate
	 * @return the created gate or null
	 */
	public static NLGate createGate(Object element, NLGate enclosingGate) {
		return createGate(element, enclosingGate, null);
	}

	/**
	 * Creates a gate for the specified element inside the specified enclosing gate. The type of gate created
	 * depends on the kind of the specified element.
	 *
	 * @param element the element to create the gate for
	 * @param enclosingGate the enclosing gate for the given gate
	 * @param memoryAccessor
	 * 		the memory accessor used for {@link NLELInstanceGate}, {@link NLELBundleGate} and the TC gates
	 * @return the created gate or null
	 */
	public static NLGate createGate(Object element, NLGate enclosingGate, DMemoryAccessor memoryAccessor) {
		String elementName = NLUtils.getNLName(element);

		// Gates can only be nested inside instance gates; any other parent yields null.
		if (elementName == null || !(enclosingGate instanceof NLInstanceGate)) {
			return null;
		}

		// The order of these checks matters: logic statements, fan-ins and TC nodes must be
		// handled before the bundle and named-element checks that could also match them.
		if (element instanceof NLLogicStatement) {
			/*
			 * Special processing for sequential statement; uses the special gate
			 */
			return NLLogicStatement.FLOW_SEQ.equals(element)
					? createSequentialLogicGate(element, enclosingGate)
					: createLogicGate(element, elementName, enclosingGate);
		}

		if (element instanceof LFResolvedFanIn) {
			/*
			 * Special processing for internal logic representations
			 */
			return createInternalLogicGate(element, elementName, enclosingGate);
		}

		if (element instanceof TCNode) {
			/*
			 * interface instance nodes become bundle gates
			 */
			return DesignUtils.isInterfaceInstance(((TCNode)element).namedElement)
					? createTCBundleGate(element, elementName, enclosingGate, memoryAccessor)
					: createTCInstanceGate(element, elementName, enclosingGate, memoryAccessor);
		}

		if (isBundleGate(element)) {
			return createBundleGate(element, elementName, enclosingGate, memoryAccessor);
		}

		if (element instanceof IRfPortElement) {
			return createPortGate(element, elementName, enclosingGate);
		}

		if (element instanceof IRfNamedElement || element instanceof DiagramInstanceWrapper) {
			return createInstanceGate(element, elementName, enclosingGate, memoryAccessor);
		}

		if (element instanceof TCConnSignal && ((TCConnSignal)element).signal instanceof HidImplicit) {
			return createImplicitGate((TCConnSignal)element, elementName, enclosingGate);
		}

		return null;
	}

	/**
	 * Sets the parameters on the specified gate, initializes it with the specified element and sets its label.
	 * The gate is disposed if it cannot be initialized.
	 *
	 * @param gate the gate to be filled in
	 * @param element the source element
	 * @param parameters the parameters for this gate
	 *
	 * @return the gate or null
	 */
	private static NLGate initGateInParameters(NLGate gate, Object element, NLParameters parameters) {
		gate.setParameters(parameters);

		KLayDiagramDebug.debugInfo(DebugRegion.NL_MODEL_CONSTRUCTION, "\nInit gate for source ", element); //$NON-NLS-1$
		// A gate that cannot be initialized is disposed and null is returned, so callers must not
		// keep the reference.
		if (gate.init(element) == null) {
			gate.dispose();

			KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION, "Could not init gate", element); //$NON-NLS-1$
			return null;
		}

		// The label is built only after init, because createLabel may read the gate's bus state.
		IRfNamedElement design = NLUtils.getNLDesign(element);
		gate.setLabel(NLFactory.createLabel(element, design, gate));

		return gate;
	}

	/**
	 * Creates a new port on the given gate with the given parameters
	 *
	 * @param name the name of the new port
	 * @param label
	 * @param enclosingGate the parent for the port
	 * @param direction the direction of the created port
	 * @param kind the kind of the created port
	 * @param isUnknownDesignPort
	 * 		marks this port as unknown to the design
	 * @param sourceInfo the go to info for this port
	 * @param additionalFlags for the port we create
	 *
	 * @return the created port; or null in case this port could not be create
	 */
	public static NLPort createPort(String name, String label,
			NLGate enclosingGate, NLPortDirection direction,
			NLConnection.NLConnectionKind kind,
			boolean isUnknownDesignPort,
			Collection<GoToInfo> sourceInfo,
			NLParametersFlag... additionalFlags) {
		if (name == null || enclosingGate == null) {
			return null;
		}

		NLPort port = new NLPort(name, enclosingGate, direction != null ? direction
				: NLPortDirection.DIR_NONE, kind != null ? kind : NLConnectionKind.COMMON_SIGNAL);

		// Ports on trace-connection gates inherit the hidden-by-default TC parameters.
		NLParameters parameters = enclosingGate instanceof NLTCInstanceGate
				? createTCParameters() : createParameters();

		/*
		 * Mark whether this port is unknown to the design
		 */
		parameters.setFlag(NLParametersFlag.IS_UNKNOWN_DESIGN_PORT,
				isUnknownDesignPort);

		if (additionalFlags != null) {
			for (NLParametersFlag nlParametersFlag : additionalFlags) {
				parameters.addFlag(nlParametersFlag);
			}
		}

		port.setParameters(parameters);
		port.setGoToInfo(sourceInfo);
		port.setLabel(label);

		// The isolation strategy is looked up by the port's path under the gate's power domain;
		// the label looks like [iso:clamp].
		addPfInfo(name, enclosingGate, port);
		return port;
	}

	private static void addPfInfo(String name, NLGate enclosingGate, NLPort port) {
		if (!(enclosingGate instanceof NLInstanceGate)) {
			return;
		}

		NLInstanceGate enclosingInstance = (NLInstanceGate)enclosingGate;

		DVTPFModel pfModel = NLUtils.getPFModel(enclosingInstance);
		if (pfModel == null) {
			return;
		}

		ElementPath gatePath = NLUtils.getGatePathToTop(enclosingInstance);
		String powerDomainName = pfModel.getPDNameForPath(gatePath);
		if (powerDomainName == null) {
			return;
		}

		DVTPFInfo pdInfo = pfModel.getPDInfoForPDName(powerDomainName);
		if (pdInfo == null) {
			return;
		}

		ElementPath portPath = ElementPath.join(gatePath, name);
		String isolationStrategyName = pdInfo.getIsolationStrategyByElement(portPath);
		DVTPFIsolationStrategyInfo isolationStrategy = isolationStrategyName != null
				? pdInfo.getIsolationStrategyByName(isolationStrategyName)
				: null;

		if (isolationStrategy != null) {
			port.setPfInfo("[" + isolationStrategyName + ":" + isolationStrategy.getClampValue() + "]");
		}
	}

	/**
	 * Creates a new connection on the given gate with the specified parameters
	 *
	 * @param name the name of the new connection
	 * @param label the label of the new connection
	 * @param enclosingGate the gate of the new connection
	 * @param kind the kind of the new connection
	 * @param sourceInfo the go to info for the new connection
	 *
	 * @return the created connection or null in case this connection could not be created
	 */
	public static NLConnection createConnection(
			String name, String label,
			NLGate enclosingGate,
			NLConnectionKind kind,
			Collection<GoToInfo> sourceInfo) {
		// A null name or gate gives null, and some callers pass that straight to addSignal.
		if (name == null || enclosingGate == null) {
			return null;
		}

		NLConnection conn = new NLConnection(name, enclosingGate, kind != null ? kind : NLConnectionKind.COMMON_SIGNAL);

		NLParameters parameters = enclosingGate instanceof NLTCInstanceGate
				? createTCParameters() : createParameters();

		conn.setParameters(parameters);
		conn.setGoToInfo(sourceInfo);
		conn.setLabel(label);

		return conn;
	}

	/**
	 * Creates a connection between the specified port and the signal of the target gate. Hierarchical signals
	 * are connected through a bundle gate representing their first segment.
	 *
	 * @param ownPort the port to connect
	 * @param targetGate the gate of the driver/load
	 * @param targetSignal the named element of the driver/load to connect
	 *
	 * @return whether the connection was created
	 */
	public static boolean createSignalToPortConnection(
			NLPort ownPort,
			NLInstanceGate targetGate,
			IRfNamedElement targetSignal) {
		if (ownPort == null || targetGate == null || targetSignal == null) {
			return false;
		}

		/*
		 * Depending on the type of driver we could create a direct connection on the instance or a object based gate interface (usual for logic gates)
		 */
		if (targetSignal instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalSignal = (HierarchicalElement)targetSignal;

			if (targetGate instanceof NLLogicGate) {
				return createInternalInterfaceSignalToPortConnection(ownPort, targetGate, hierarchicalSignal);
			}

			return createInterfaceSignalToPortConnection(ownPort, targetGate, hierarchicalSignal);
		}

		/*
		 * Plain signal: connect it directly
		 */
		NLConnection signal = targetGate.getSignal(targetSignal);
		return createCommonSignalToPortConnection(ownPort, signal);
	}

	/**
	 * Connects the port to the signal, on both sides.
	 *
	 * @param port the port to connect
	 * @param signal the signal to connect
	 *
	 * @return whether the connection was created; false when either is missing
	 */
	public static boolean createCommonSignalToPortConnection(NLPort port, NLConnection signal) {
		if (port == null || signal == null) {
			return false;
		}
		signal.addTarget(port);
		port.addConnection(signal);
		return true;
	}

	private static final boolean createInterfaceSignalToPortConnection(
			NLPort bundlePort,
			NLInstanceGate targetGate,
			HierarchicalElement arraySignal) {
		if (bundlePort == null || targetGate == null || arraySignal == null) {
			return false;
		}

		/*
		 * Check if we need to create a bundle gate
		 */
		HierarchicalElement signalToUse = arraySignal;
		// When the signal has hidden segments, only its visible part is shown; a non-hierarchical
		// visible part is connected directly, with no bundle gate.
		if (arraySignal.hasHiddenSegments()) {
			/*
			 * In case this connection has hidden segments, we should provide the maximum signal visible
			 */
			IRfNamedElement segmentsWithoutHidden = arraySignal.getSegmentsWithoutHidden();
			if (!(segmentsWithoutHidden instanceof HierarchicalElement)) {
				return createCommonSignalToPortConnection(bundlePort, targetGate.getSignal(segmentsWithoutHidden));
			}

			signalToUse = (HierarchicalElement)segmentsWithoutHidden;
		}

		/*
		 * This represents the hierarchical signal in the given gate
		 */
		NLConnection hierarchicalSignal = getOrCreateHierarchicalSignal(targetGate, signalToUse);

		if (!createCommonSignalToPortConnection(bundlePort, hierarchicalSignal)) {
			return false;
		}

		/*
		 * Search the gate the signal refers to and create a bundle representing the interface
		 */
		return createBundleGateAndPortConnection(targetGate, signalToUse, hierarchicalSignal);
	}

	/**
	 * Creates the connection between the specified port and a hierarchical signal of a logic gate,
	 * together with the bundle gate and port representing the signal.
	 *
	 * @param startPort the port required when creating the connection
	 * @param targetGate the gate where the signal is used
	 * @param targetSignal the signal to be tapped
	 *
	 * @return the status of the connection
	 */
	private static final boolean createInternalInterfaceSignalToPortConnection(
			NLPort startPort,
			NLInstanceGate targetGate,
			HierarchicalElement targetSignal) {
		if (startPort == null || targetGate == null || targetSignal == null) {
			return false;
		}

		/*
		 * The interface connection will be named as the elements involved in the connection
		 */
		NLConnection hierarchicalSignal = getOrCreateHierarchicalSignal(targetGate, targetSignal);

		/*
		 * now create the connection
		 */
		if (!createCommonSignalToPortConnection(startPort, hierarchicalSignal)) {
			return false;
		}

		/*
		 * Search the gate the signal refers to
		 */
		boolean success = createBundleGateAndPortConnection(targetGate, targetSignal, hierarchicalSignal);

		/*
		 * In case the target signal has hidden segments also connect its visible part
		 */
		if (targetSignal.hasHiddenSegments() && (targetGate instanceof NLLogicGate)) {
			// The result is true only if both the bundle link and the visible-segment link
			// succeed.
			success &= createConnectionForVisibleSegments(targetGate, targetSignal);
		}

		return success;
	}

	/**
	 * returns or creates a hierarchical signal on the given enclosing gate
	 *
	 * @param targetGate the gate to get the connection from
	 * @param targetSignal the signal to get or create
	 * @return the retrieved or created signal
	 */
	private static NLConnection getOrCreateHierarchicalSignal(
			NLInstanceGate targetGate,
			HierarchicalElement targetSignal) {
		/*
		 * Search the signal on the gate
		 */
		NLConnection hierarchicalSignal = targetGate.getSignal(targetSignal);

		/*
		 * Create the connection on the enclosing gate retrieving all needed attributes
		 */
		if (hierarchicalSignal == null) {
			hierarchicalSignal = targetGate.addSignal(createConnection(NLUtils.getNLName(targetSignal), NLUtils.getNLLabel(targetSignal), targetGate, NLConnectionKind.COMMON_SIGNAL,
					NLFactory.createGoTo(targetSignal, null)));
		}

		return hierarchicalSignal;
	}

	/**
	 * Create the connection and port for the visible part of a signal with hidden segments
	 *
	 * @param targetGate the source gate for a connection
	 * @param targetSignal the target to be connected to the port
	 * @return if this connection is created correctly or not
	 */
	private static final boolean createConnectionForVisibleSegments(NLInstanceGate targetGate, HierarchicalElement targetSignal) {
		/*
		 * Get the visible segments
		 */
		IRfNamedElement segmentsWithoutHidden = targetSignal.getSegmentsWithoutHidden();

		/*
		 * Get the gate interface for the signal
		 */
		Object interfaceParticular = getInterfaceParticular(targetGate, targetSignal);
		// This expects createBundleGateAndPortConnection to have made the bundle gate already; a
		// null here would throw.
		NLGate bundleGate = targetGate.getSubGate(interfaceParticular);

		/*
		 * Check if the visible segment is the same as the bundle particular
		 */
		NLPort bundlePort = segmentsWithoutHidden == interfaceParticular
				? bundleGate.getSameNamedPort()
				: bundleGate.getPort(segmentsWithoutHidden);

		/*
		 * create the port in case
		 */
		if (bundlePort == null) {
			/*
			 * Use the port label options from the target gate
			 */
			NLPortLabelOptions portLabelOptions = NLPortLabelOptions.getFromParameters(targetGate.getParameters());
			bundlePort = NLFactory.createPort(NLUtils.getNLName(segmentsWithoutHidden), NLUtils.getNLLabel(segmentsWithoutHidden, portLabelOptions),
					bundleGate, NLPortDirection.DIR_INOUT, NLConnectionKind.COMMON_SIGNAL,
					false, createGoTo(segmentsWithoutHidden, null), NLParametersFlag.OUTER_VISIBLE);

			bundleGate.addPort(bundlePort);
		}

		/*
		 * Get the corresponding signal
		 */
		NLConnection signal = targetGate.getSignal(segmentsWithoutHidden);
		if (signal == null) {
			signal = targetGate.addSignal(createConnection(NLUtils.getNLName(segmentsWithoutHidden), NLUtils.getNLLabel(segmentsWithoutHidden), targetGate, NLConnectionKind.COMMON_SIGNAL,
					NLFactory.createGoTo(segmentsWithoutHidden, null)));
		}

		/*
		 * create the connection to the port
		 */
		return createCommonSignalToPortConnection(bundlePort, signal);
	}

	private static final boolean createBundleGateAndPortConnection(NLInstanceGate targetGate, HierarchicalElement targetSignal,
			NLConnection hierarchicalSignal) {
		/*
		 * Search the gate the signal refers to
		 */
		Object interfaceParticular = getInterfaceParticular(targetGate, targetSignal);
		NLGate bundleGate = targetGate.getSubGate(interfaceParticular);
		if (bundleGate == null) {
			/*
			 * Create the gate using the factory
			 */
			bundleGate = targetGate.addSubGate(createGate(interfaceParticular, targetGate, targetGate.getMemAccessor()));
		}

		if (bundleGate == null) {
			return false;
		}

		// The part of the signal after the first segment names the bundle port; for a.b.c the port
		// is b.c.
		IRfNamedElement signalAccess = targetSignal.getSubPart(1, targetSignal.length());

		/*
		 * Create the port of the given gate
		 */
		NLPort bundleGatePort = bundleGate.getPort(NLUtils.getNLName(signalAccess));
		if (bundleGatePort == null) {
			/*
			 * Use the port label options from the target gate
			 */
			NLPortLabelOptions portLabelOptions = NLPortLabelOptions.getFromParameters(targetGate.getParameters());
			NLPort port = NLFactory.createPort(NLUtils.getNLName(signalAccess), NLUtils.getNLLabel(signalAccess, portLabelOptions),
					bundleGate, NLPortDirection.DIR_INOUT, NLConnectionKind.COMMON_SIGNAL, false,
					createGoTo(signalAccess, null), NLParametersFlag.OUTER_VISIBLE);

			/*
			 * In case the option is set on diagrams then the qualified type is additionally added to the port
			 */
			if (port != null && portLabelOptions.hasFlag(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE)) {
				if (signalAccess instanceof IRfFieldElement) {
					IRfFieldElement fieldElement = (IRfFieldElement)signalAccess;
					port.setQualifiedName(fieldElement.getQualifiedNameForDiagram(null));
				}
			}

			bundleGatePort = bundleGate.addPort(port);
		}

		/*
		 * Create the connection to this bundle port
		 */
		return createCommonSignalToPortConnection(bundleGatePort, hierarchicalSignal);
	}

	/**
	 * Returns the element to be used for the interface gate of the specified signal: the first segment of the signal,
	 * or, for elaborated instance gates, a {@link DiagramInstanceWrapper} of the matching ELInstance when one is found.
	 *
	 * @param targetGate the gate where the interface gate is to be placed
	 * @param targetSignal the hierarchical signal
	 * @return the outer interface element
	 */
	private static Object getInterfaceParticular(NLInstanceGate targetGate, HierarchicalElement targetSignal) {
		IRfNamedElement firstSegment = targetSignal.getFirstSegment();

		if (!(targetGate instanceof NLELInstanceGate)) {
			return firstSegment;
		}

		DMemoryAccessor memAccessor = ((NLELInstanceGate)targetGate).getMemAccessor();
		if (memAccessor == null) {
			return firstSegment;
		}

		/*
		 * This is an interface instance so we try to get the corresponding ELInstance
		 */
		Object mapping = targetGate.getMapping();
		if (!(mapping instanceof DiagramInstanceWrapper)) {
			return firstSegment;
		}

		DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper)mapping;
		ElementPath hierarchyPath = wrapper.getHierarchyPath();
		if (hierarchyPath == null || hierarchyPath.isEmpty()) {
			return firstSegment;
		}

		/*
		 * Extract the instance of the interface
		 */
		ElementPath interfacePath = ElementPath.join(hierarchyPath, firstSegment.getName());
		// For elaborated gates the bundle maps to the concrete interface instance at hierarchy
		// path plus first segment, falling back to the segment itself.
		ELInstance instance = memAccessor.getInstanceFor(interfacePath);
		if (instance == null) {
			return firstSegment;
		}

		/*
		 * Wrap the found instance
		 */
		return new DiagramInstanceWrapper(instance);
	}

	/**
	 * Returns the signal representing the dummy port resolved from the first program of the given logic form,
	 * creating it on the enclosing gate if needed.
	 *
	 * @param signalExpression the logic form of the signal expression
	 * @param statement the statement used to create goto for the signal expression signal
	 * @param enclosingGate the enclosing gate where the signal is to be created
	 * @param fromOutputPort is the signal expression originate from the output port?
	 *
	 * @return the signal expression signal or null
	 */
	public static NLConnection createSignalExpressionSignal(
			LogicForm signalExpression,
			TCStatement statement,
			NLInstanceGate enclosingGate,
			boolean fromOutputPort) {
		if (signalExpression == null || statement == null || enclosingGate == null) {
			return null;
		}

		// Only the first program is looked at, and an empty content list throws here.
		LFProgram firstProg = signalExpression.content.get(0);
		if (!(firstProg instanceof LFAtomicProgram)) {
			return null;
		}

		/*
		 * Using the fan of the first program we extract the signal: the first border for output ports,
		 * the center otherwise
		 */
		LFFanIn fanIn = ((LFAtomicProgram)firstProg).fan;
		// The first border entry is used for output ports and the center otherwise; an empty
		// border throws.
		IHid signalExprHid = fromOutputPort ? fanIn.getBorder().get(0) : fanIn.getCenter();

		/*
		 * Resolve the expression of the HID in order to identify a DummyPort
		 */
		IRfNamedElement loadSignal = NLUtils.resolveSignal(signalExprHid, null, null, false, null);
		if (!(loadSignal instanceof DummyPort)) {
			return null;
		}

		DummyPort dummy = (DummyPort)loadSignal;

		/*
		 * signal expression signals can be shared, so retrieve an already created signal
		 * or create the dummy signal
		 */
		NLConnection dummySignal = enclosingGate.getSignal(dummy);
		if (dummySignal == null) {
			dummySignal = enclosingGate.addSignal(createConnection(NLUtils.getNLName(dummy), NLUtils.getNLLabel(dummy),
					enclosingGate, NLConnectionKind.COMMON_SIGNAL, Collections.singleton(statement.goToInfo)));
		}

		return dummySignal;
	}

	/**
	 * Removes an existing connection between the given port and signal bit; the port may keep the existing signals and the signal
	 * bit vice-versa
	 *
	 * @param portBit the driver port where the signal is to be removed
	 * @param signal the signal that is connected to port
	 *
	 * @return <code>true</code> in case the connection is successfully removed, <code>false</code> otherwise
	 */
	public static boolean removeSignalToPortConnection(
			NLPort portBit,
			NLConnection signal) {
		if (portBit == null || signal == null) {
			return false;
		}

		/*
		 * Check if the signal and port are correctly disconnected
		 */
		if (signal.removeTarget(portBit) && portBit.removeConnection(signal)) {
			return true;
		}

		return false;
	}

	/**
	 * Creates the go to info for the specified element.
	 *
	 * @param element the source of the go to info
	 * @param bcElement the breadcrumb element associated with the go to info
	 * @return the go to info or null if the element is not supported
	 */
	public static Collection<GoToInfo> createGoTo(Object element, IRfBreadcrumbElement bcElement) {
		if (element instanceof NLLogicStatement) {
			return Collections.singleton(((NLLogicStatement)element).statement.goToInfo);
		}

		if (element instanceof TCNode) {
			/*
			 * use the named element of the node
			 */
			element = ((TCNode)element).namedElement;
		}

		if (element instanceof LFResolvedFanIn) {
			element = ((LFResolvedFanIn)element).getMarker();
		}

		if (element instanceof IRfNamedElement) {
			return Collections.singleton(GoToInfoWithBreadcrumbElement.sourceOf((IRfNamedElement)element, bcElement));
		}

		if (element instanceof DiagramInstanceWrapper) {
			return Collections.singleton(GoToInfoWithBreadcrumbElement.sourceOf(((DiagramInstanceWrapper)element).getDescription(), bcElement));
		}

		return null;
	}

	/**
	 * Creates a label for the given elements. In case the elements cannot be resolved an empty string is returned.
	 *
	 * @param elements
	 * 		the elements used to create the returning label
	 *
	 * @return
	 * 		the label used in net-list
	 */
	public static String createLabel(Object... elements) {
		if (elements == null) {
			return ""; //$NON-NLS-1$
		}

		// A single element gets its plain label; otherwise element 1 is the design and element 2,
		// if present, is the gate.
		if (elements.length == 1) {
			return NLUtils.getNLLabel(elements[0]);
		}

		String prefix = ""; //$NON-NLS-1$
		if (elements[0] instanceof TCNode) {
			TCNode node = (TCNode)elements[0];
			if (TCUtils.getELMemory(node) != null) {
				/*
				 * Use the generate block prefix when available
				 */
				if (node.genBlockPrefixForDiagram != null) {
					prefix = node.genBlockPrefixForDiagram;
				}

				if ((node.namedElement instanceof IRfInstanceElement) && ((IRfInstanceElement)node.namedElement).isArray()) {
					return prefix
							+ NLUtils.getDesignNLInstanceLabel(node.getLabel(), //the label is required to be the one from the node in order to evaluate correctly the actual label
									(IRfInstanceElement)node.namedElement,
									(IRfNamedElement)elements[1],
									node.getElementPath());
				}
			}

			// The input array is changed in place, so the caller's argument then holds the named
			// element instead of the node.
			elements[0] = node.namedElement;
		}

		/*
		 * Bundle gates get the bus information in their label
		 */
		if (elements.length >= 3 && elements[2] instanceof NLBundleGate) {
			NLBundleGate bundleGate = (NLBundleGate)elements[2];

			/*
			 * Get the mapping of the bundle
			 */
			StringBuilder gateLabel = new StringBuilder().append(NLUtils.getDesignNLLabel((IRfNamedElement)elements[0], (IRfNamedElement)elements[1], null));
			IRfNamedElement mapping = bundleGate.getMapping(IRfNamedElement.class);

			/*
			 * Append the array representation in case it's a list typed bus
			 */
			if (bundleGate.isBusGate()) {
				if (mapping instanceof IRfFieldElement) {
					IRfFieldElement field = (IRfFieldElement) mapping;
					IRfNamedElement type = field.getAssociatedType();
					if (type instanceof IRfListType) {
						// List-typed bus fields get [] appended, so a list field q shows as q[]
						// before the bus label.
						gateLabel.append("[]");
					}
				}
			}

			NLBusUtils.appendBusLabel(bundleGate, gateLabel);

			return prefix + gateLabel;
		}

		if (elements[0] instanceof IRfNamedElement && (elements[1] == null || elements[1] instanceof IRfNamedElement)) {
			return prefix + NLUtils.getDesignNLLabel((IRfNamedElement)elements[0], (IRfNamedElement)elements[1], null);
		}

		if (elements[0] instanceof DiagramInstanceWrapper && (elements[1] == null || elements[1] instanceof IRfNamedElement)) {
			// The generate-block prefix applies only to named elements; instance wrappers do not
			// get it.
			return NLUtils.getDesignNLLabel((DiagramInstanceWrapper)elements[0], (IRfNamedElement)elements[1]);
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Creates the top instance from the specified element and flags the specified port. If the port parent is not
	 * the element represented by the top instance, the top instance is expanded to depth 1, everything is hidden and
	 * the port is flagged on the subgate matching the port parent.
	 *
	 * @param element
	 * 		the element used to fetch the top instance
	 * @param portParent
	 * 		the parent of the port
	 * @param port
	 * 		the port to reveal in the top instance
	 * @param parameters
	 * @param memoryAccessor
	 * @param monitor
	 * @return
	 * 		the NLInstanceGate representing the top instance or null
	 *
	 * @throws DCanceledException in case the expansion was canceled
	 */
	public static NLInstanceGate createTopInstanceFromPort(Object element, IRfNamedElement portParent, IRfPortElement port, NLParameters parameters,
			DMemoryAccessor memoryAccessor, DProgressMonitor monitor) throws DCanceledException {
		NLInstanceGate topInstance = NLFactory.createTopInstance(element, parameters, memoryAccessor);

		if (topInstance == null) {
			return null;
		}

		/*
		 * The port belongs to a child of the top instance
		 */
		IRfNamedElement representedElement = memoryAccessor.getNamedElement(element);
		// Parents are compared by identity. If the port belongs to a child, the top is expanded to
		// one level, everything is hidden, and the port is flagged on each sub-gate whose last
		// segment matches the parent name.
		if (portParent != representedElement) {
			NLProcessors.expandToDepth(topInstance, 1, new HashSet<>(), monitor);

			NLFiltersProcessors.hideEverything(topInstance, monitor);

			for (NLGate subGate : topInstance.getSubGates()) {
				if (!subGate.getLastSegmentName().equals(portParent.getName())) {
					continue;
				}

				Collection< ? extends NLPort> ports = subGate.getPorts();
				for (NLPort nlPort : ports) {
					if (nlPort.getName().equals(port.getNameForDiagram())) {
						nlPort.addFlag(NLParametersFlag.IS_ACTION_SELECTED);
					}
				}
			}

			return topInstance;
		}

		/*
		 * Flag the port
		 */
		Collection< ? extends NLPort> ports = topInstance.getPorts();
		for (NLPort nlPort : ports) {
			if (nlPort.getName().equals(port.getNameForDiagram())) {
				nlPort.addFlag(NLParametersFlag.IS_ACTION_SELECTED);
			}
		}

		return topInstance;
	}

}
