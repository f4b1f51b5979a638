/*
 * Resolves HDL instances and design units to the design elements behind them and derives port,
 * connection, clock and driver information from them for diagram and trace views. Requests travel
 * as DesignRequest into getDesign, which follows instance bindings, entity architectures and
 * component bindings. Port lookup and port-connection mapping build on that result, and fall back
 * to DummyPort entries when an instance has no design or is a predefined gate. Several factories
 * return SupplierInDesign objects that defer building operators or LogicForm values until an
 * enclosing design and ancestor ELInstance are supplied, and some of them keep their first
 * non-null result. The remaining helpers classify elements, gather Verilog and VHDL clock and
 * sensitivity signals, record drivers and loads in TCLogic, and choose outline images.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Utilities for HDL designs (or instances reectively)
 * 
 */
public final class DesignUtils {
	/**
	 * Match mode passed to getPortWithPrefix, getSignalWithPrefix and getInstanceWithPrefix when
	 * neither the request element nor its resolved design is VHDL.
	 */
	public final static int VLOG_MATCH_SIGNAL = 1;
	/**
	 * Match mode used instead of VLOG_MATCH_SIGNAL as soon as either the request element or its
	 * resolved design reports LanguageKind.VHDL.
	 */
	public final static int VHDL_MATCH_SIGNAL = 9;

	/**
	 * Shared option sets are wrapped with Collections.unmodifiableSet so that a caller cannot
	 * change the flattening seen by every other caller.
	 */
	public final static Set<HidFlatteningOption> PORT_CONNECTION_HID_FLATTENING = Collections
			.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
	public final static Set<HidFlatteningOption> ASSIGN_HID_FLATTENING = Collections
			.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS));
	/**
	 * Used by checkHasValidSignalAsMember when named implicit hids are not being counted, so
	 * implicit hids in selects never count as variables there.
	 */
	private final static Set<HidFlatteningOption> VARIABLE_SELECT_FLATTENING = EnumSet
			.of(HidFlatteningOption.IGNORE_IMPLICITS);
	
	/**
	 * Qualifier list for callers that gather the operators of a Verilog always block, for example
	 * through collectLocalOperators or collectLocalOperatorsWithPaths.
	 */
	public final static HidOperatorQualifier[] VLOG_ALWAYS_BLOCK_LOGIC = new HidOperatorQualifier[] { 
			HidOperatorQualifier.IS_EVENT_CONTROL,
			HidOperatorQualifier.IS_DECLARATION_ASSIGN,
			HidOperatorQualifier.IS_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
			HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION,
			HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION
	};

	/**
	 * Program predicate handed to LFConverter for concurrent blocks of both languages; it matches
	 * only LFImplication programs that LFUtils.isBreakImplication accepts.
	 */
	private static final Predicate<LFProgram> FAIL_PROGRAM_WHEN_CLOCK_FOUND = prog -> {
		return ((prog instanceof LFProgram.LFImplication) && LFUtils.isBreakImplication((LFProgram.LFImplication) prog));
	};
	/**
	 * VHDL counterpart of VLOG_ALWAYS_BLOCK_LOGIC, which also covers select assigns and
	 * declaration expressions.
	 */
	public static final HidOperatorQualifier[] VHDL_PROCESS_LOGIC = new HidOperatorQualifier[] {
			HidOperatorQualifier.IS_EVENT_CONTROL,
			HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
			HidOperatorQualifier.IS_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
			HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN,
			HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION,
			HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION
	};

	/**
	 * Formula predicate handed to LFConverter only for VHDL concurrent blocks; it matches atomic
	 * formulas whose operator yields a clock hid in isSequentialAtomicFormula.
	 */
	private static final Predicate<LFFormula> FAIL_FORMULA_WHEN_CLOCK_FOUND = formula -> {
		return isSequentialAtomicFormula(formula);
	};

	/**
	 * Single-qualifier filter that both sensitivity-list methods use to fetch only the
	 * event-control operators of a block.
	 */
	public final static HidOperatorQualifier[] EVENT_CONTROL_QUALIFIERS = new HidOperatorQualifier[] { HidOperatorQualifier.IS_EVENT_CONTROL }; 
			
	/**
	 * Flattening used for event-control and sensitivity operands, so hids inside selects and
	 * non-VAMS access-function arguments are not gathered as sensitivity or clock signals.
	 */
	public final static Set<HidFlatteningOption> PROCESS_HID_FLATTENING = Collections
			.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_NON_VAMS_ACCESS_FUNCTION_ARGUMENTS));

	/**
	 * Sorts ports ahead of every other element and orders elements of the same category by name,
	 * ignoring case. A null element or one without a name sorts first, so for a port named "b" and
	 * a field named "A" the port comes first even though "A" sorts earlier by name.
	 */
	public final static Comparator<IRfNamedElement> SIGNAL_COMPARATOR = new Comparator<IRfNamedElement>() {

		@Override
		public int compare(IRfNamedElement o1, IRfNamedElement o2) {
			if (o1 == null || o1.getName() == null) {
				return -1;
			}
			if (o2 == null || o2.getName() == null) {
				return +1;
			}
			boolean isFirstPort = o1 instanceof IRfPortElement;
			boolean isSecondPort = o2 instanceof IRfPortElement;
			// Both ports or both non-ports, so only the case-insensitive name decides the order.
			if ((isFirstPort && isSecondPort) || (!isFirstPort && !isSecondPort)) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
			return isFirstPort ? -1 : +1;
		}
	};

	/**
	 * Gate names accepted by makeOperatorForPredefinedGateInstance; the lookup uses exact,
	 * case-sensitive string matching.
	 */
	public static final Set<String> COMBINATIONAL_PREDEFINED_GATES = new HashSet<>(
			Arrays.asList("and", "nand", "or", "nor", "xor", "xnor", "buf", "not", "bufif0", "bufif1",
					"notif0", "notif1"));

	/**
	 * Supplier whose value may depend on the enclosing design or instance and on the closest
	 * elaborated ancestor. The no-argument get() forwards two nulls, so an implementation that
	 * needs that context gets none through it.
	 */
	public static interface SupplierInDesign<T> extends Supplier<T> {
		T get(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance);

		@Override
		default T get() {
			return get(null, null);
		}
	};

	/**
	 * Immutable bundle of the arguments to getDesign. Instances are built only through the of()
	 * factories, and any argument left out defaults to null or false.
	 */
	public static final class DesignRequest {
		/**
		 * Either an instance, which is resolved to its design, or a design or type, which is
		 * normalised directly.
		 */
		public final IRfNamedElement instanceOrDesign;
		/**
		 * Hierarchical path of the instance, used when the memory accessor or getGenericDesign
		 * picks the design for one elaborated occurrence.
		 */
		public final ElementPath instancePath;
		/**
		 * When set, this design is used as is and no lookup through the memory accessor or the
		 * instance takes place.
		 */
		public final IRfNamedElement designHint;
		/**
		 * When true, a VHDL component is replaced by its bound or resolved design, provided that
		 * design is not itself a component.
		 */
		public final boolean resolveComponent;
		/**
		 * Consulted before the instance's generic design when no design hint is given.
		 */
		public final DMemoryAccessor memoryAccessor;

		private DesignRequest(IRfNamedElement namedElem, ElementPath instancePath,
				IRfNamedElement designHint, boolean resolveComponent,
				DMemoryAccessor memoryAccessor) {
			this.instanceOrDesign = namedElem;
			this.instancePath = instancePath;
			this.designHint = designHint;
			this.resolveComponent = resolveComponent;
			this.memoryAccessor = memoryAccessor;
		}

		/**
		 * The short overloads leave out the path and the memory accessor, so the design of an
		 * instance comes from getGenericDesign(null).
		 */
		public static DesignRequest of(IRfNamedElement namedElem) {
			return of(namedElem, null, null, false, null);
		}

		public static DesignRequest of(IRfNamedElement namedElem, IRfNamedElement designHint) {
			return of(namedElem, null, designHint, false, null);
		}

		public static DesignRequest of(IRfNamedElement namedElem, boolean resolveComponent) {
			return of(namedElem, null, null, resolveComponent, null);
		}

		public static DesignRequest of(IRfNamedElement namedElem, ElementPath instancePath,
				IRfNamedElement designHint, boolean resolveComponent, DMemoryAccessor memoryAccessor) {
			return new DesignRequest(namedElem, instancePath, designHint, resolveComponent,
					memoryAccessor);
		}
	};

	/**
	 * Retrieves a design element. This will return null for generate bloks and
	 * vhdl bloks
	 */
	private static final IRfDesignElement getDesign(IRfNamedElement designOrInstance,
			ElementPath instancePath, IRfNamedElement designHint, boolean resolveComponent,
			DMemoryAccessor memAccessor) {
		// For an instance the design comes from the explicit hint, then the memory accessor at
		// instancePath, then the instance's generic design, and the first non-null one wins. That
		// design is passed back through this method with every other argument cleared, so an
		// entity reached through an instance is still replaced by its architecture.
		if (designOrInstance instanceof IRfInstanceElement) {
			if (designHint == null && memAccessor != null) {
				designHint = memAccessor.getDesign(instancePath, false);
			}
			if (designHint == null) {
				designHint = ((IRfInstanceElement) designOrInstance).getGenericDesign(instancePath);
			}
			if (designHint == null) {
				return null;
			}
			// A component binding is used only when it resolves to something other than another
			// component. Otherwise the component itself goes on as the design.
			if (resolveComponent && isVHDLComponent(designHint)) {
				IRfDesignElement bindingResult = ((IRfInstanceElement) designOrInstance)
						.computeComponentBinding((IRfDesignElement) designHint);
				if (bindingResult != null && !isVHDLComponent(bindingResult)) {
					return getDesign(bindingResult, null, null, false, null);
				}
			}
			return getDesign(designHint, null, null, false, null);
		}

		// Designs and types are first reduced to their generic element, so a list of a specialised
		// type ends at the generic design.
		designOrInstance = toGenericDesignElement(designOrInstance);
		ElementKind designKind = getDesignKind(designOrInstance);
		// Entities and configurations are replaced by their architecture when they have one, so
		// callers see the element that holds ports, signals and instances.
		if (ElementKind.VHDL_ENTITY == designKind || ElementKind.VHDL_CONFIGURATION == designKind) {
			IRfDesignElement architecture = ((IRfDesignElement) designOrInstance).getArchitecture();
			designOrInstance = (architecture != null ? architecture : designOrInstance);
		} else if (ElementKind.VHDL_COMPONENT == designKind) {
			// The component itself serves as the hint, so with resolveComponent set its
			// getResolvedElement is followed below.
			if (designHint == null) {
				designHint = designOrInstance;
			}
			if (designHint == null) {
				return (IRfDesignElement) designOrInstance;
			}
			if (resolveComponent && isVHDLComponent(designHint)) {
				IRfNamedElement resolvedElement = ((IRfDesignElement) designHint)
						.getResolvedElement();
				if (resolvedElement != null && !isVHDLComponent(resolvedElement)) {
					return getDesign(resolvedElement, null, null, false, null);
				}
			}
		}
		// Anything that does not reduce to a design element, such as a plain type, gives null.
		return (designOrInstance instanceof IRfDesignElement)
				? (IRfDesignElement) designOrInstance
				: null;
	}

	/**
	 * Unlike getDesign, no architecture lookup or component binding is applied here. A TreePath is
	 * turned into a dot-separated ElementPath so that getGenericDesign can choose the design of
	 * that tree position. Unknown kinds, VHDL blocks and Verilog generate blocks give null, and so
	 * does a null design, because getDesignKind maps it to UNKNOWN.
	 */
	public static IRfDesignElement getDesignElement(IRfNamedElement namedElement,
			Object treePath) {
		if (namedElement == null) {
			return null;
		}
		IRfDesignElement designElement = null;
		if (namedElement instanceof IRfInstanceElement) {
			ElementPath hierarchyPath = treePath instanceof TreePath
					? ElementPath.from(((TreePath) treePath).toString("."), ".") : null;
			IRfNamedElement design = ((IRfInstanceElement) namedElement)
					.getGenericDesign(hierarchyPath);
			if (design instanceof IRfDesignElement) {
				designElement = (IRfDesignElement) design;
			}
		} else if (namedElement instanceof IRfDesignElement) {
			designElement = (IRfDesignElement) namedElement;
		}

		ElementKind designKind = DesignUtils.getDesignKind(designElement);
		if (designKind == ElementKind.UNKNOWN || designKind == ElementKind.VHDL_BLOCK
				|| designKind == ElementKind.VLOG_GENERATE) {
			return null;
		}

		return designElement;
	}

	/**
	 * The request must be non-null; its fields are forwarded unchanged.
	 */
	public static final IRfDesignElement getDesign(DesignRequest request) {
		return DesignUtils.getDesign(request.instanceOrDesign, request.instancePath,
				request.designHint, request.resolveComponent, request.memoryAccessor);
	}

	/** Get the generic design element if the argument is an instance or a type */
	public static final IRfNamedElement toGenericDesignElement(IRfNamedElement candidate) {
		// The list type is unwrapped first because its associated type may itself be specialised.
		// Both steps then reduce, for example, a list of a parameterised module type to the
		// generic module.
		if (candidate instanceof IRfListType) {
			candidate = ((IRfListType) candidate).getAssociatedType();
		}
		if (candidate instanceof IRfSpecializedTypeElement) {
			candidate = ((IRfSpecializedTypeElement) candidate).getGenericElement();
		}

		return candidate;
	}

	public static final boolean isVHDLComponent(Object element) {
		if (DesignUtils.getDesignKind(element) == ElementKind.VHDL_COMPONENT) {
			return true;
		}
		return false;
	}

	/**
	 * Real ports are returned when the request is not an instance, or when the instance resolves
	 * to a design that is not a predefined gate. Instances without a design, or bound to a
	 * predefined gate, get DummyPorts built from their connections. The list returned is always a
	 * fresh copy that the caller may change.
	 */
	@NotNull
	public static final List<IRfPortElement> getPorts(DesignRequest request, boolean onlyPortsInList,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache) {
		IRfDesignElement design = getDesign(request);
		if (!(design instanceof IRfPredefinedGate) && design != null
				|| !(request.instanceOrDesign instanceof IRfInstanceElement)) {
			// Reached with a null design only when the request is not an instance, which gives an
			// empty list.
			if (design == null) {
				return Collections.emptyList();
			}
			Collection<? extends IRfPortElement> ports = onlyPortsInList
					? design.getLocalPortsNoAliases() : design.getLocalPorts();
			return ports == null ? Collections.emptyList() : new ArrayList<>(ports);
		}

		IRfInstanceElement instance = (IRfInstanceElement) request.instanceOrDesign;
		// A cached set is reused. A freshly computed set is stored even when empty, so later calls
		// for the same instance do not walk its port connections again.
		Set<DummyPort> dummyPorts = dummyPortCache != null ? dummyPortCache.get(instance) : null;
		if (dummyPorts == null) {
			dummyPorts = DesignUtils.getDummyPorts(instance, false);
		}
		if (dummyPortCache != null) {
			dummyPortCache.put(instance, dummyPorts);
		}

		return new ArrayList<>(dummyPorts);
	}

	/**
	 * Predefined gates build their own dummy ports from the connections; every other instance uses
	 * the name-based scheme below. An instance without connections gets an empty set.
	 */
	@NotNull
	public static final Set<DummyPort> getDummyPorts(IRfInstanceElement instance,
			boolean enterEncryptedCode) {
		List<IHidOperator> portConnections = PortConnectionOperatorVisitor
				.getPortConnections(instance, enterEncryptedCode);
		if (portConnections == null || portConnections.isEmpty()) {
			return Collections.emptySet();
		}
		IRfPredefinedGate predefinedGate = instance.getPredefinedGate();
		return predefinedGate != null ? predefinedGate.getDummyPorts(instance, portConnections)
				: DesignUtils.getDummyPorts(instance, portConnections);
	}

	/**
	 * Positional connections get generated names "<port_0>", "<port_1>" and so on, with an empty
	 * label; named connections get the port name as both name and label; .* connections add
	 * nothing. Every port is INOUT, and the LinkedHashSet keeps connection order. Example:
	 * connections (x, y, .c(z)) give <port_0>, <port_1> and c. The counter advances only on
	 * positional connections.
	 */
	@NotNull
	private static final Set<DummyPort> getDummyPorts(IRfInstanceElement instance,
			List<IHidOperator> portConnections) {
		if (instance == null || portConnections == null || portConnections.isEmpty()) {
			return Collections.emptySet();
		}

		Set<DummyPort> ports = new LinkedHashSet<>();
		int counter = 0;
		for (IHidOperator pc : portConnections) {
			if (PortConnectionUtils.isDotStarConnected(pc)) {
				continue;
			}
			if (PortConnectionUtils.isOrderedConnected(pc)
					|| PortConnectionUtils.isOrderedUnconnected(pc)) {
				String portName = "<port_" + counter++ + ">";
				ports.add(new DummyPort(portName, "", DummyPort.DummyPortDirection.INOUT, instance,
						DVTImages.OUTLINE_INOUT_PORT));
			}
			if (PortConnectionUtils.isImplicitNamedConnected(pc)
					|| PortConnectionUtils.isFullNamedConnected(pc)
					|| PortConnectionUtils.isFullNamedUnconnected(pc)) {
				String portName = PortConnectionUtils.getPortName(pc);
				ports.add(new DummyPort(portName, portName, DummyPort.DummyPortDirection.INOUT,
						instance, DVTImages.OUTLINE_INOUT_PORT));
			}
		}

		return ports;
	}

	/**
	 * Shorthand that keeps record ports whole, maps only connected ports and attaches no
	 * association suppliers.
	 */
	@NotNull
	public static final Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections(
			DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache,
			Set<HidFlatteningOption> signalHidFlattening) {
		return mapInstancePortConnections(request, dummyPortCache, signalHidFlattening, false, false,
				null);
	}
	
	/**
	 * Like mapInstancePortConnections, except that every port of the design appears as a key and
	 * ports without a connection map to null.
	 */
	@NotNull
	public static final Map<IRfPortElement, Set<TCConnSignal>> mapAllInstancePortConnections(
			DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache,
			Set<HidFlatteningOption> signalHidFlattening) {
		return mapInstancePortConnections(request, dummyPortCache, signalHidFlattening, 
				false, true, null);
	}

	/**
	 * Maps each port of the instance to the signals connected to it, keeping port-connection
	 * order. Positional connections are matched by index into the port list, named connections by
	 * resolving the port name, and .* fills every port that is not yet mapped. Each flattened
	 * signal hid becomes one TCConnSignal carrying a GoToInfo for its source position and
	 * suppliers for gate operators and associations. Requests that are not instances, or that have
	 * no connections or no ports, give an empty map.
	 */
	@NotNull
	public static final Map<IRfPortElement, Set<TCConnSignal>> mapInstancePortConnections(
			DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache,
			Set<HidFlatteningOption> signalHidFlattening, boolean reduceVHDLRecordPorts,
			boolean mapAllModulePorts, LFOperatorConverter associationsConverter) {
		if (!(request.instanceOrDesign instanceof IRfInstanceElement)) {
			return Collections.emptyMap();
		}

		IRfInstanceElement instance = (IRfInstanceElement) request.instanceOrDesign;
		List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null) {
			return Collections.emptyMap();
		}

		// Ports are listed without aliases, so positional indices line up with the declared port
		// list.
		List<IRfPortElement> allPorts = getPorts(request, true, dummyPortCache);
		if (allPorts.isEmpty()) {
			return Collections.emptyMap();
		}

		// Every GoToInfo built below points into the file that declares the instance, or has a
		// null path when there is no declaration.
		String filePath = null;
		IRfDefElement defElem = instance.getDeclaration();
		if (defElem != null) {
			ParserPath parserPath = defElem.getParserPath();
			filePath = parserPath != null ? parserPath.path : null;
		}

		if (signalHidFlattening == null) {
			// A non-null option set is required by HidUtils.flattenToHids.
			signalHidFlattening = EnumSet.noneOf(HidFlatteningOption.class);
		}

		Map<IRfPortElement, Set<TCConnSignal>> connections = new LinkedHashMap<>(8);
		boolean hasDotStar = false;
		// Counts every connection, named and .* ones included, so a positional connection uses its
		// overall position. The third positional connection reads allPorts.get(2).
		int index = -1;
		for (IHidOperator pc : portConnections) {
			index++;
			HidOperatorOccurrence occurrence = (pc.getOccurrence());
			int line = PortConnectionUtils.getLine(pc);
			int offset = PortConnectionUtils.getOffset(pc);
			int virtualOffset = PortConnectionUtils.getVirtualOffset(pc);
			LanguageKind languageKind = ((HidOperator) pc).getLanguageKind();

			if (PortConnectionUtils.isDotStarConnected(pc)) {
				// From here on, a later named connection clears whatever .* put on its port, so an
				// explicit connection replaces the implicit one.
				hasDotStar = true;
				for (IRfPortElement port : allPorts) {
					if (connections.containsKey(port)) {
						continue;
					}
					connections.put(port, new LinkedHashSet<>());
					// The .* entry is named after the port and carries the connection operator
					// itself. It has no gate operator supplier, and its associations supplier gets
					// no specific connection.
					GoToInfo goToInfo = GoToInfo.of(filePath, offset, virtualOffset, line, "",
							languageKind);
					
					connections.get(port)
							.add(TCConnSignal.of(port.getName() != null ? port.getName() : "",
									TCStatement.of(TCStatement.TCStatementKind.PORT_CONNECTION,
											goToInfo, pc),
									null, getImplicitAssociationsSupplier(associationsConverter, null, port, instance, occurrence)));
				}
				continue;

			} else if (PortConnectionUtils.isOrdered(pc)) {
				// Extra positional connections beyond the port count are ignored instead of
				// failing.
				if (index >= allPorts.size()) {
					continue;
				}
				IRfPortElement port = allPorts.get(index);
				// A new set replaces any earlier entry for this port. If the signal flattens to no
				// hids, the port stays mapped to an empty set.
				Set<TCConnSignal> connSignals = new LinkedHashSet<>(2);
				connections.put(port, connSignals);
				IHidObject signalHidObject = PortConnectionUtils.getSignal(pc);
				Set<IHid> signalHids = HidUtils.flattenToHids(signalHidObject, signalHidFlattening);
				for (IHid signalHid : signalHids) {
					GoToInfo goToInfo = GoToInfo.of(filePath, offset, virtualOffset, line,
							HidUtils.toString(signalHid, true, true), languageKind);
					connSignals.add(TCConnSignal.of(signalHid, signalHidObject,
							TCStatement.of(TCStatement.TCStatementKind.PORT_CONNECTION, goToInfo),
							getLogicGateOperatorSupplier(signalHidObject, goToInfo), getAssociationsSupplier(associationsConverter, (HidOperator)pc, port,
									instance, occurrence)));
				}
				continue;
			}

			// Named connections are keyed by the port-side hid; a connection without one is
			// skipped.
			IHid portHid = PortConnectionUtils.getPortHid(pc);
			if (portHid == null) {
				continue;
			}

			if (reduceVHDLRecordPorts) {
				// Climbs to the ancestor that still has a parent but no grandparent. For a chain
				// a.b.c this stops at b; a two-level a.b and a single a stay as they are. A record
				// field connection is thereby counted on the port-level hid.
				IHid nextToLastHid = portHid;
				while (nextToLastHid != null && nextToLastHid.getParentHid() != null
						&& nextToLastHid.getParentHid().getParentHid() != null) {
					nextToLastHid = nextToLastHid.getParentHid();
				}
				if (nextToLastHid != null && nextToLastHid != portHid) {
					portHid = nextToLastHid;
				}
			}

			String portName = portHid.getName();
			IRfPortElement port = null;

			// The name goes through the same lookup as other signals: ports first, then fields and
			// instances, case-insensitive for VHDL. Only a port result is kept.
			IRfNamedElement resolvedPort = resolveSignal(portName, request, null, dummyPortCache);
			if (resolvedPort instanceof IRfPortElement) {
				port = (IRfPortElement) resolvedPort;
			}

			if (port == null) {
				continue;
			}
			Set<TCConnSignal> connSignals = connections.get(port);
			if (connSignals == null) {
				connSignals = new LinkedHashSet<>(2);
				connections.put(port, connSignals);
			}
			if (hasDotStar) {
				// Clears the entry a .* connection created, and also anything earlier connections
				// added to this port.
				connSignals.clear();
			}
			// A .name connection has no separate signal expression, so the port name doubles as
			// the connected signal text.
			if (PortConnectionUtils.isImplicitNamedConnected(pc)) {
				GoToInfo goToInfo = GoToInfo.of(filePath, offset, virtualOffset, line,
						HidUtils.toString(portHid, true, true), languageKind);
				connSignals.add(TCConnSignal.of(portName,
						TCStatement.of(TCStatement.TCStatementKind.PORT_CONNECTION, goToInfo, pc),
						null, getImplicitAssociationsSupplier(associationsConverter, (HidOperator) pc, port, instance, occurrence)));

			} else if (!PortConnectionUtils.isFullNamedUnconnected(pc)) {
				IHidObject signalHidObject = PortConnectionUtils.getSignal(pc);
				Set<IHid> signalHids = HidUtils.flattenToHids(signalHidObject, signalHidFlattening);
				for (IHid signalHid : signalHids) {
					GoToInfo goToInfo = GoToInfo.of(filePath, offset, virtualOffset, line,
							HidUtils.toString(signalHid, true, true), languageKind);
					connSignals.add(TCConnSignal.of(signalHid, signalHidObject,
							TCStatement.of(TCStatement.TCStatementKind.PORT_CONNECTION, goToInfo),
							getLogicGateOperatorSupplier(signalHidObject, goToInfo), getAssociationsSupplier(associationsConverter, (HidOperator) pc, port,
									instance, occurrence)));
				}
			}
		}
		// Ports that no connection reached are added with a null value, so callers of the "all
		// ports" variant must accept null sets.
		if(mapAllModulePorts) {
			for(IRfPortElement port : allPorts) {
				if(connections.containsKey(port)) {
					continue;
				}
				connections.put(port, null);
			}
		}
		return connections;
	}

	/**
	 * Returns null unless a port, a converter and an instance are all available. The first
	 * non-null LogicForm is cached no matter which ancestor instance later calls pass, and
	 * enclosingDesignOrInstance is ignored.
	 */
	private static SupplierInDesign<LogicForm> getImplicitAssociationsSupplier(LFOperatorConverter converter,
			HidOperator implicitConnection, IRfPortElement port, IRfInstanceElement instance, HidOperatorOccurrence occurrence) {
		if(port == null || converter == null || instance == null) {
			return null;
		} else {
			return new SupplierInDesign<LogicForm>() {
				private LogicForm cache;
				@Override
				public LogicForm get(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
					if(cache != null) {
						return cache;
					}
					
					cache = PortConnectionUtils.getImplicitAssociations(converter, implicitConnection, port, instance, closestAncestorInstance, occurrence);
					return cache;
				}
			};
		}
	}

	/**
	 * No cache here: each get() calls PortConnectionUtils.getAssociations again with the ancestor
	 * instance passed to that call. The instance may be null, unlike in the implicit variant.
	 */
	private static SupplierInDesign<LogicForm> getAssociationsSupplier(LFOperatorConverter converter,
			HidOperator pc, IRfPortElement port, IRfInstanceElement instance, HidOperatorOccurrence occurrence) {
		if(port == null || converter == null) {
			return null;
		} else {
			return new SupplierInDesign<LogicForm>() {
				@Override
				public LogicForm get(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
					return PortConnectionUtils.getAssociations(converter, pc, port, instance, closestAncestorInstance, occurrence);
				}
			};
		}
	}

	/**
	 * Access hids give a supplier only when they are selects. Operator hids give a supplier of
	 * that fixed operator. Every other hid kind, and null, gives null.
	 */
	public static final SupplierInDesign<IHidOperator> getLogicGateOperatorSupplier(
			IHidObject object, GoToInfo goToInfo) {
		if (object == null) {
			return null;
		}
		switch (object.getHidKind()) {
		case ACCESS:
			return getLogicGateOperatorSupplier((HidAccess) object, goToInfo);
		case OPERATOR:
			return getLogicGateOperatorSupplier((HidOperator) object);
		default:
			return null;
		}
	}

	private static final SupplierInDesign<IHidOperator> getLogicGateOperatorSupplier(
			HidOperator operator) {
		if (operator == null) {
			return null;
		}
		// The operator does not depend on the design context, so both context arguments are
		// ignored.
		return new SupplierInDesign<IHidOperator>() {
			@Override
			public IHidOperator get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				return operator;
			}
		};
	}

	private static final SupplierInDesign<IHidOperator> getLogicGateOperatorSupplier(
			HidAccess accessWithSelect, GoToInfo goToInfo) {
		if (accessWithSelect == null || !accessWithSelect.isSelect()) {
			return null;
		}
		// The operator built on the first non-null call is cached, so later calls with a different
		// design context get the same operator.
		return new SupplierInDesign<IHidOperator>() {
			private IHidOperator cache = null;

			@Override
			public IHidOperator get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				if (cache != null) {
					return cache;
				}
				cache = makeStandInOperator(accessWithSelect, enclosingDesignOrInstance,
						closestAncestorInstance, goToInfo);
				return cache;
			}
		};
	}

	/**
	 * Wraps a select access in a unary operator with an empty name, placed at the position in
	 * goToInfo. This happens only when the accessed element is a valid signal and at least one
	 * select expression holds a hid that resolves to a signal or VHDL variable in the enclosing
	 * design. A select whose hids resolve to no such element gives null.
	 */
	public static final IHidOperator makeStandInOperator(HidAccess accessWithSelect,
			IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance,
			GoToInfo goToInfo) {
		if (accessWithSelect == null || !accessWithSelect.isSelect() || goToInfo == null) {
			return null;
		}

		IRfNamedElement parentElement = HidUtils
				.getResolvedElement(accessWithSelect.getParentHid());
		if (!isValidSignalCandidate(parentElement, null)) {
			return null;
		}

		boolean hasVariableInSelect = checkHasValidSignalAsMember(accessWithSelect.getSelects(),
				enclosingDesignOrInstance, closestAncestorInstance);
		if (!hasVariableInSelect) {
			return null;
		}

		// The occurrence copies offset, virtual offset and line from goToInfo and carries no
		// qualifier bits.
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset,
				goToInfo.virtualOffset, goToInfo.line, 0, null);
		HidOperator operator = HidUtils.StandInOperator.create(OperatorType.NO_TYPE.id,
				IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "", occurrence,
				accessWithSelect.getLanguageKind());

		operator.addLHValue(accessWithSelect);
		return operator;
	}

	/**
	 * Builds a continuous-assign operator from hid lists. Several right-hand hids are joined into
	 * one concatenation. An empty or null right-hand list gives a null side and therefore a null
	 * operator.
	 */
	public static final IHidOperator makeStandInOperator(List<IHid> lhHids, List<IHid> rhHids,
			GoToInfo goToInfo) {
		return makeStandInOperator(lhHids, makeStandInOperatorSide(rhHids, goToInfo),
				HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER, goToInfo);
	}

	/**
	 * Returns null unless both sides and the position are present. The operator is created before
	 * its left side is built, and it is discarded if that side turns out to be null.
	 */
	public static final IHidOperator makeStandInOperator(List<IHid> lhHids, IHidObject rhValue,
			long qualifiers, GoToInfo goToInfo) {
		if (lhHids == null || lhHids.isEmpty() || rhValue == null || goToInfo == null) {
			return null;
		}

		LanguageKind languageKind = goToInfo.languageKind;
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset,
				goToInfo.virtualOffset, goToInfo.line, qualifiers, null);
		HidOperator operator = HidUtils.StandInOperator.create(OperatorType.NO_TYPE.id,
				IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "", occurrence, languageKind);

		IHidObject lhs = makeStandInOperatorSide(lhHids, goToInfo);
		if (lhs == null) {
			return null;
		}
		operator.addLHValue(lhs);
		operator.addRHValue(rhValue);
		return operator;
	}

	/**
	 * One hid is used directly. Several hids become a variadic concatenation with a "{" limit as
	 * its left value and the hids as right values, in list order, so [a, b] reads as a
	 * concatenation of a and b.
	 */
	private static final IHidObject makeStandInOperatorSide(List<IHid> hids, GoToInfo goToInfo) {
		if (hids == null || hids.isEmpty() || goToInfo == null) {
			return null;
		}
		if (hids.size() == 1) {
			return hids.get(0);
		}
		LanguageKind languageKind = goToInfo.languageKind;
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(goToInfo.offset,
				goToInfo.virtualOffset, goToInfo.line, HidQualifierCache.IS_CONCATENATION_QUALIFIER,
				null);
		HidOperator concatOperator = HidUtils.StandInOperator.create(OperatorType.NO_TYPE.id,
				IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "{", occurrence, languageKind);
		concatOperator.addLHValue(new HidUtils.StandInHidImplicit("{",
				IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id));
		for (IHid hid : hids) {
			concatOperator.addRHValue(hid);
		}
		return concatOperator;
	}

	/**
	 * True as soon as one hid from any expression resolves, in the enclosing design with
	 * components resolved, to a signal or VHDL variable. With includeImplicitHids set, a named
	 * implicit hid counts at once without resolution. Null expressions, or expressions that
	 * flatten to no hids, give false.
	 */
	private static final boolean checkHasValidSignalAsMember(Collection<IHidObject> expressions,
			IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance, boolean includeImplicitHids) {
		if (expressions == null) {
			return false;
		}
		for (IHidObject expression : expressions) {
			Set<IHid> hids = HidUtils.flattenToHids(expression, includeImplicitHids ?
					HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : VARIABLE_SELECT_FLATTENING);
			if (hids.isEmpty()) {
				continue;
			}
			// The request resolves VHDL components to their bound design, so hids inside a
			// component instance resolve against real signals.
			DesignRequest request = DesignRequest.of(enclosingDesignOrInstance, true);
			for (IHid hid : hids) {
				if(includeImplicitHids && hid instanceof HidImplicit &&
						!hid.getName().isEmpty()) {
					return true;
				}
				IRfNamedElement resolved = resolveSignal(hid, request, closestAncestorInstance, null);
				if(isValidBlockSignalCandidate(resolved)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static final boolean checkHasValidSignalAsMember(Collection<IHidObject> expressions,
			IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {
		return checkHasValidSignalAsMember(expressions,
				enclosingDesignOrInstance, closestAncestorInstance, false);
	}

	/**
	 * Returns the given logic for every context.
	 */
	public static final SupplierInDesign<TCLogic> getLogicSupplier(TCLogic logic) {
		if (logic == null) {
			return null;
		}
		return new SupplierInDesign<TCLogic>() {
			@Override
			public TCLogic get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				return logic;
			}

		};
	}

	/**
	 * Builds the TCLogic for the first connection's enclosing operator on demand and caches the
	 * first non-null result. Later context arguments are ignored once the cache is set.
	 */
	public static final SupplierInDesign<TCLogic> getLogicSupplier(Set<TCConnSignal> conns,
			boolean fromOutputPort) {
		if (conns == null || conns.isEmpty()) {
			return null;
		}
		return new SupplierInDesign<TCLogic>() {
			private TCLogic cache;

			@Override
			public TCLogic get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				if (cache != null) {
					return cache;
				}
				cache = makeStandInLogic(conns, enclosingDesignOrInstance, closestAncestorInstance,
						fromOutputPort);
				return cache;
			}
		};
	}
	
	/**
	 * LogicForm counterpart of getLogicSupplier(TCLogic): the same value is returned for every
	 * context.
	 */
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(LogicForm logic) {
		if (logic == null) {
			return null;
		}
		return new SupplierInDesign<LogicForm>() {
			@Override
			public LogicForm get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				return logic;
			}

		};
	}

	/**
	 * Builds the LogicForm lazily through makeStandInLogic2 and keeps the first non-null result.
	 * schematicShowConstants makes named implicit hids count as valid signals in that check.
	 */
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(Set<TCConnSignal> conns,
			boolean fromOutputPort, boolean schematicShowConstants) {
		if (conns == null || conns.isEmpty()) {
			return null;
		}
		return new SupplierInDesign<LogicForm>() {
			private LogicForm cache;

			@Override
			public LogicForm get(IRfNamedElement enclosingDesignOrInstance,
					ELInstance closestAncestorInstance) {
				if (cache != null) {
					return cache;
				}
				cache = makeStandInLogic2(conns, enclosingDesignOrInstance,
						closestAncestorInstance, fromOutputPort, schematicShowConstants);
				return cache;
			}
		};
	}

	/**
	 * Shorthand with schematicShowConstants false.
	 */
	public static final SupplierInDesign<LogicForm> getLogicSupplier2(Set<TCConnSignal> conns,
			boolean fromOutputPort) {
		return getLogicSupplier2(conns, fromOutputPort, false);
	}

	/**
	 * A resolved design answers through its own prefix lookup with the language's match mode.
	 * Otherwise, for example for an unresolved instance, the DummyPorts from getPorts are compared
	 * by name, ignoring case when either side is VHDL, so "CLK" finds "clk" there. A null design
	 * with a non-instance request leaves the scan empty and gives null.
	 */
	public static final IRfPortElement getPortByName(String portName, DesignRequest request,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
		if (portName == null || portName.isEmpty() || request == null) {
			return null;
		}
		IRfNamedElement design = getDesign(request);
		boolean ignoreCaseCondition = isVHDLDesign(request.instanceOrDesign)
				|| isVHDLDesign(design);
		if (design instanceof IRfDesignElement) {
			return ((IRfDesignElement) design).getPortWithPrefix(portName,
					ignoreCaseCondition ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
		}
		for (IRfPortElement port : getPorts(request, false, dummyPortMap)) {
			if (!(ignoreCaseCondition ? port.getName().equalsIgnoreCase(portName)
					: port.getName().equals(portName))) {
				continue;
			}
			return port;
		}
		return null;
	}

	/**
	 * Looks for a signal first and falls back to an instance of that name, both with the
	 * language's match mode. An unresolved design gives null.
	 */
	public static final IRfNamedElement getFieldOrInstanceByName(String fieldOrInstanceName,
			DesignRequest request) {
		if (fieldOrInstanceName == null || fieldOrInstanceName.isEmpty() || request == null) {
			return null;
		}
		IRfNamedElement design = getDesign(request);
		if (design == null) {
			return null;
		}
		boolean ignoreCaseCondition = isVHDLDesign(request.instanceOrDesign)
				|| isVHDLDesign(design);
		IRfNamedElement field = design.getSignalWithPrefix(fieldOrInstanceName,
				ignoreCaseCondition ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
		if (field != null) {
			return field;
		}
		return design.getInstanceWithPrefix(fieldOrInstanceName,
				ignoreCaseCondition ? VHDL_MATCH_SIGNAL : VLOG_MATCH_SIGNAL);
	}

	/**
	 * Passes the ALWAYS and ALWAYS_COMB bits as one mask to hasBlockQualifier; the ALWAYS bit is
	 * part of the sequential mask as well.
	 */
	public static final boolean isVLOGConcurrentActionBlock(IRfActionBlockElement block) {
		return (block.hasBlockQualifier(
				IRfActionBlockElement.BlockQualifier.ALWAYS.value()
						| IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value()));
	}

	/**
	 * Mask of ALWAYS, ALWAYS_FF, ALWAYS_LATCH, FINAL and INITIAL, tested in one hasBlockQualifier
	 * call.
	 */
	public static final boolean isVLOGSequentialActionBlock(IRfActionBlockElement blockType) {
		return (blockType.hasBlockQualifier(
				IRfActionBlockElement.BlockQualifier.ALWAYS.value()
						| IRfActionBlockElement.BlockQualifier.ALWAYS_FF.value()
						| IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value()
						| IRfActionBlockElement.BlockQualifier.FINAL.value()
						| IRfActionBlockElement.BlockQualifier.INITIAL.value()));
	}

	public static final boolean isVLOGActionBlock(IRfActionBlockElement blockType) {
		return isVLOGConcurrentActionBlock(blockType) || isVLOGSequentialActionBlock(blockType);
	}

	/**
	 * The three VHDL tests check the same PROCESS qualifier, so every process reports true for
	 * each of them. collectConcurrentBlocksWithOperators therefore takes every VHDL process
	 * through its concurrent branch.
	 */
	public static final boolean isVHDLConcurrentActionBlock(IRfActionBlockElement block) {
		return (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.PROCESS));
	}

	public static final boolean isVHDLSequentialActionBlock(IRfActionBlockElement block) {
		return (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.PROCESS));
	}

	public static final boolean isVHDLActionBlock(IRfActionBlockElement block) {
		return (block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.PROCESS));
	}

	/**
	 * Appends the qualifying operators of the element, together with their paths, to the caller's
	 * list. For a VHDL architecture the operators of its entity are appended too. A null list or a
	 * null qualifier array leaves the list unchanged.
	 */
	public static final void collectLocalOperatorsWithPaths(
			List<HidOperatorWrapper> assignsAndPortExpressionsLogic,
			IRfNamedElement searchElementType, HidOperatorQualifier[] assignAndPortExpressionQualifiers) {

		if (assignsAndPortExpressionsLogic == null || assignAndPortExpressionQualifiers == null) {
			return;
		}
		List<HidOperatorWrapper> operators = HidOperatorVisitorWithPaths
				.getHidOperators(searchElementType, assignAndPortExpressionQualifiers, true, false);
		if (operators != null) {
			assignsAndPortExpressionsLogic.addAll(operators);
		}
		// include entity instance connections
		if (DesignUtils.getDesignKind(searchElementType) == ElementKind.VHDL_ARCHITECTURE) {
			IRfDesignElement searchElementEntity = ((IRfBlockElement) searchElementType)
					.getEntity();
			if (searchElementEntity != null) {
				List<HidOperatorWrapper> entityOperators = HidOperatorVisitorWithPaths
						.getHidOperators(searchElementEntity, assignAndPortExpressionQualifiers, true,
								false);
				if (entityOperators != null) {
					assignsAndPortExpressionsLogic.addAll(entityOperators);
				}
			}
		}
	}
	
	/**
	 * Same collection as collectLocalOperatorsWithPaths without paths. It calls getHidOperators on
	 * the element directly, so the element must not be null.
	 */
	public static final void collectLocalOperators(
			List<IHidOperator> assignsAndPortExpressionsLogic,
			IRfNamedElement searchElementType, HidOperatorQualifier[] assignAndPortExpressionQualifiers) {

		if (assignsAndPortExpressionsLogic == null || assignAndPortExpressionQualifiers == null) {
			return;
		}
		List<IHidOperator> operators = searchElementType
				.getHidOperators(assignAndPortExpressionQualifiers, true, false);
		if (operators != null) {
			assignsAndPortExpressionsLogic.addAll(operators);
		}
		// include entity instance connections
		if (DesignUtils.getDesignKind(searchElementType) == ElementKind.VHDL_ARCHITECTURE) {
			IRfDesignElement searchElementEntity = ((IRfBlockElement) searchElementType)
					.getEntity();
			if (searchElementEntity != null) {
				List<IHidOperator> entityOperators = searchElementEntity
						.getHidOperators(assignAndPortExpressionQualifiers, true, false);
				if (entityOperators != null) {
					assignsAndPortExpressionsLogic.addAll(entityOperators);
				}
			}
		}
	}

	/**
	 * Converts each unencrypted concurrent action block of a design into a normalised LogicForm
	 * keyed by the block. Cancellation is checked before the loop and before each block, so a
	 * cancelled run leaves the forms already stored. Verilog blocks pass only the program
	 * predicate; VHDL processes also pass the formula predicate. Blocks of neither kind, and null
	 * conversions, are left out.
	 */
	public static final void collectConcurrentBlocksWithOperators(IRfNamedElement namedElemType,
			Map<IRfNamedElement, LogicForm> logicForms,
			Set<LFConverterOptions> converterOptions, Set<HidFlatteningOption> flatteningOptions, 
			IProgressMonitor monitor) {
		
		if(monitor != null && monitor.isCanceled()) {
			return;
		}
		
		if(logicForms == null) {
			return;
		}
		for(IRfActionBlockElement block : getActionBlocks(namedElemType)) {
			
			if(monitor != null && monitor.isCanceled()) {
				return;
			}
			
			if(block.isInsideEncrypted()) {
				continue;
			}
			if(isVLOGConcurrentActionBlock(block)) {
				LogicForm form = LFConverter.INSTANCE.convertElementAndNormalize(block, null, converterOptions, 
						flatteningOptions, FAIL_PROGRAM_WHEN_CLOCK_FOUND, null, monitor);
				if(form != null) {
					logicForms.put(block, form);
				}
			} else if(isVHDLConcurrentActionBlock(block)) {
				LogicForm form = LFConverter.INSTANCE.convertElementAndNormalize(block, null, converterOptions,
						flatteningOptions, FAIL_PROGRAM_WHEN_CLOCK_FOUND, FAIL_FORMULA_WHEN_CLOCK_FOUND, monitor);
				if(form != null) {
					logicForms.put(block, form);
				}
			}
		
		}
	}

	/**
	 * Converts the action blocks that are not already in concurrentBlocks, typically the keys
	 * filled by collectConcurrentBlocksWithOperators, without any clock predicates.
	 * concurrentBlocks must be non-null, and cancellation is only observed inside the converter.
	 */
	public static final void collectSequentialBlocksWithOperators2(IRfNamedElement namedElemType,
			Map<IRfNamedElement, LogicForm> logicForms, Set<IRfNamedElement> concurrentBlocks, 
			Set<LFConverterOptions> converterOptions, Set<HidFlatteningOption> flatteningOptions, 
			IProgressMonitor monitor) {
		
		if(logicForms == null) {
			return;
		}
		for(IRfActionBlockElement block : getActionBlocks(namedElemType)) {
			if(concurrentBlocks.contains(block)) {
				continue;
			}
			if(block != null && block.isInsideEncrypted()) {
				continue;
			}
			LogicForm form = LFConverter.INSTANCE.convertElementAndNormalize(block, null, converterOptions, 
					flatteningOptions, monitor);
			if(form != null) {
				logicForms.put(block, form);
			}
		}
	}
	
	/**
	 * Converts every unencrypted action block, with no clock predicates and no earlier pass to
	 * skip.
	 */
	public static final void collectActionBlocksWithOperators2(IRfNamedElement namedElemType,
			Map<IRfNamedElement, LogicForm> logicForms, 
			Set<LFConverterOptions> converterOptions, Set<HidFlatteningOption> flatteningOptions, 
			IProgressMonitor monitor) {
		
		if(logicForms == null) {
			return;
		}
		for(IRfActionBlockElement block : getActionBlocks(namedElemType)) {
			if(block != null && block.isInsideEncrypted()) {
				continue;
			}
			LogicForm form = LFConverter.INSTANCE.convertElementAndNormalize(block, null, converterOptions, 
					flatteningOptions, monitor);
			if(form != null) {
				logicForms.put(block, form);
			}
		}
	}

	/**
	 * Only design elements own action blocks; anything else, or a null list, gives an empty
	 * collection.
	 */
	@NotNull
	private static final Collection<? extends IRfActionBlockElement> getActionBlocks(
			IRfNamedElement namedElemType) {
		Collection<? extends IRfActionBlockElement> actionBlocks = null;
		if(namedElemType instanceof IRfDesignElement) {
			actionBlocks = ((IRfDesignElement)namedElemType).getLocalActionBlocks();
		}
		return actionBlocks == null ? Collections.emptyList() : actionBlocks;
	}

	/**
	 * Runs collectVLOGClockEventHids over each operator into one ordered set. With
	 * exitWhenClockFound set, the scan stops after the first operator that adds a hid.
	 */
	@NotNull
	public static final Set<IHid> getVLOGClockEventHids(List<IHidOperator> operators,
			boolean exitWhenClockFound) {
		if(operators == null) {
			return Collections.emptySet();
		}
		Set<IHid> result = new LinkedHashSet<>(4);
		for (IHidOperator operator : operators) {
			collectVLOGClockEventHids(operator, result, exitWhenClockFound);
			if (exitWhenClockFound && !result.isEmpty()) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Considers only event-control operators, and first unwraps a repeat so its first right value
	 * is examined. A single operator that reports isAnyEdgeEvent contributes the hids of its
	 * operand. Otherwise each flattened sub-operator that reports isAnyEdgeEvent contributes its
	 * hids. For an event list with edge terms on clk and rst, both hids are added, or only clk
	 * with exitWhenClockFound. Hids bound to instances are never added.
	 */
	public static final void collectVLOGClockEventHids(IHidOperator operator,
			Set<IHid> result, boolean exitWhenClockFound) {
		if(operator == null || result == null) {
			return;
		}
		
		if (!operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
			return ;
		}
		IHidObject lhValue = operator.getLHValue();
		if (HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isRepeat()) {
			lhValue = ((IHidOperator) lhValue).getFirstRHValue();
		}
		if (!HidUtils.isOperator(lhValue)) {
			return;
		}

		IHidOperator eventOperator = (IHidOperator) lhValue;
		if (eventOperator.isAnyEdgeEvent()) {
			Set<IHid> hids = HidUtils.flattenToHids(eventOperator.getLHValue(), PROCESS_HID_FLATTENING);
			for (IHid hid : hids) {
				if (hid.getElement() instanceof IRfInstanceElement) {
					continue;
				}
				result.add(hid);
			}
			return;
		}
		Set<IHidOperator> flattened = HidUtils.flattenToOperators(eventOperator);
		for (IHidOperator partOperator : flattened) {
			if (partOperator.isAnyEdgeEvent()) {
				Set<IHid> hids = HidUtils.flattenToHids(partOperator.getLHValue(),
						PROCESS_HID_FLATTENING);
				for (IHid hid : hids) {
					if (hid.getElement() instanceof IRfInstanceElement) {
						continue;
					}
					result.add(hid);
				}
			}
			if(exitWhenClockFound && !result.isEmpty()) {
				return;
			}
		}
	}
	
	/**
	 * Fills sensitivityList with the external signals of the block's event controls, keyed by
	 * their name as written. Bit-select accesses go into sensitivitySelectsList, which must be
	 * non-null whenever one occurs. Wait event controls are skipped. Clock hids are gathered
	 * first, and with exitWhenClockFound the first operator that yields one ends the scan before
	 * its other operands are read.
	 */
	@NotNull
	public static final void getVLOGSensitivityListDrivers(IRfNamedElement alwaysBlock, Map<String, IHid> sensitivityList, 
			Collection<HidAccess> sensitivitySelectsList,
			boolean exitWhenClockFound) {
		if(alwaysBlock == null) {
			return;
		}
		
		List<IHidOperator> sensitivityLists = alwaysBlock.getHidOperators(EVENT_CONTROL_QUALIFIERS, false, false);
		if (sensitivityLists == null || sensitivityLists.isEmpty()) {
			return;
		}
		Set<IHid> result = new LinkedHashSet<>();
		for (IHidOperator sensitivityListOperator : sensitivityLists) {
			if (sensitivityListOperator.isWaitEventControl()) {
				continue;
			}
			Set<IHid> hids = new LinkedHashSet<>();
			collectVLOGClockEventHids(sensitivityListOperator, hids, exitWhenClockFound);
			if (!hids.isEmpty()) {
				result.addAll(hids);
				if (exitWhenClockFound) {
					break;
				}
			}
			IHidObject lhValue = sensitivityListOperator.getLHValue();
			if(HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isRepeat()) {
				lhValue = ((IHidOperator) lhValue).getFirstRHValue();
			}
			
			// Gathers plain hids and the hids behind range-select accesses. It returns true for
			// every element visited.
			Predicate<IHidObject> predicate = element -> {
				IHid hid = HidUtils.getHidFrom(element);
				if (hid != null && (element instanceof IHid || (element instanceof HidAccess && ((HidAccess) element).isRangeSelect()))) {
					hids.add(hid);
				}
				return true;
			};
			HidUtils.flattenToObjects(predicate, lhValue, PROCESS_HID_FLATTENING);
			
			if (hids != null && !hids.isEmpty()) {
				result.addAll(hids);
			}
			
			Collection<HidAccess> hidAccesses = new ArrayList<>();
			// Bit selects are gathered as accesses, not as hids, so callers keep the selected
			// index as well.
			predicate = element -> {
				if(element instanceof HidAccess && ((HidAccess) element).isBitSelect()) {
					hidAccesses.add((HidAccess) element);
				}
				return true;
			};
			HidUtils.flattenToObjects(predicate, lhValue, PROCESS_HID_FLATTENING);

			if (hidAccesses != null && !hidAccesses.isEmpty()) {
				sensitivitySelectsList.addAll(hidAccesses);
			}
		}
		if (result.isEmpty()) {
			return ;
		}
		// Names keep their case, and the first hid seen for a name wins; signals local to the
		// block are dropped by collectProcessDriver.
		for(IHid sensitivityHid : result) {
			collectProcessDriver(alwaysBlock, sensitivityList, sensitivityHid, false);
		}
	}

	/**
	 * Runs collectVHDLClockEventHids over each operator into one ordered set, stopping after the
	 * first operator that adds a hid when exitWhenClockFound is set.
	 */
	@NotNull
	public static final Set<IHid> getVHDLClockEventHids(List<IHidOperator> operators,
			boolean exitWhenClockFound) {
		if(operators == null) {
			return Collections.emptySet();
		}
		
		Set<IHid> result = new LinkedHashSet<>(4);
		for (IHidOperator operator : operators) {
			collectVHDLClockEventHids(operator, result, exitWhenClockFound);
			if (exitWhenClockFound && !result.isEmpty()) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Only conditional expressions and wait event controls are searched, and their hids outside
	 * time expressions are compared by upper-cased name. A hid named EVENT under an attribute
	 * access adds its prefix signal. A rising_edge or falling_edge call with exactly one argument
	 * adds the hids of that argument. Both "if rising_edge(clk)" and "clk'event" add clk. With
	 * exitWhenClockFound the search stops at the first addition.
	 */
	public static final void collectVHDLClockEventHids(IHidOperator operator, Set<IHid> result, 
			boolean exitWhenClockFound) {
		if(operator == null || result == null) {
			return;
		}
		
		if (operator.hasOccurrence(HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION)
				|| operator.isWaitEventControl()) {
			for (IHid hidObject : HidUtils
					.flattenToHids(operator, PROCESS_HID_FLATTENING)) {
				if (!HidUtils.isHid(hidObject)) {
					continue;
				}
				Hid hid = (Hid) hidObject;
				if (hid.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER)) {
					continue;
				}
				String hidName = hid.getName().toUpperCase();
				HidAccess parentAccess = hid.getParentAccess();
				// the 'EVENT attribute marks the prefix signal as a clock
				if (parentAccess != null
						&& parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS
						&& "EVENT".equals(hidName)) {
					result.add(hid.getParentHid());
					if (exitWhenClockFound && !result.isEmpty()) {
						return;
					}
				}
				if (parentAccess == null && hid.isMethodCall(false)
						&& ("RISING_EDGE".equals(hidName)
								|| "FALLING_EDGE".equals(hidName))) {
					if (hid.hasAccesses()) {
						ListContainer<HidAccess> accesses = hid.getAccesses();
						for (HidAccess access : accesses) {
							if (!(access instanceof IHidAccessArgs)) {
								continue;
							}
							List<? extends IHidObject> argumentValues = ((IHidAccessArgs) access)
									.getArgumentValues();
							if (argumentValues != null && argumentValues.size() == 1) {
								result.addAll(MethodCallUtils.getValueHids(argumentValues.get(0), PROCESS_HID_FLATTENING));
								if (exitWhenClockFound && !result.isEmpty()) {
									return;
								}
							}
						}
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Map from upper-cased signal name to its first hid for a VHDL process. Clock hids of each
	 * event control come first, followed by all of its flattened hids. Unlike the Verilog variant,
	 * wait event controls are not skipped. Processes without event controls give an empty map.
	 */
	@NotNull
	public static final Map<String, IHid> getVHDLSensitivityListDrivers(IRfNamedElement process, boolean exitWhenClockFound) {
		if(process == null) {
			return Collections.emptyMap();
		}
		
		List<IHidOperator> sensitivityLists = process.getHidOperators(EVENT_CONTROL_QUALIFIERS, false, false);
		if (sensitivityLists == null || sensitivityLists.isEmpty()) {
			return Collections.emptyMap();
		}
		
		Set<IHid> result = new LinkedHashSet<>();
		for (IHidOperator sensitivityList : sensitivityLists) {
			Set<IHid> hids = new LinkedHashSet<>();
			collectVHDLClockEventHids(sensitivityList, hids, exitWhenClockFound);
			if (!hids.isEmpty()) {
				result.addAll(hids);
				if (exitWhenClockFound) {
					break;
				}
			}
			hids = HidUtils.flattenToHids(sensitivityList, PROCESS_HID_FLATTENING);
			if (hids != null && !hids.isEmpty()) {
				result.addAll(hids);
			}
		}
		if(result.isEmpty()) {
			return Collections.emptyMap();
		}
		
		Map<String, IHid> resultMap = new LinkedHashMap<>(result.size());
		for(IHid sensitivityHid : result) {
			collectProcessDriver(process, resultMap, sensitivityHid, true);
		}
		return resultMap;
	}

	/**
	 * Builds a hid for the element at the operator's position. With fromOutputPort, that hid is a
	 * common driver and each expression hid is a load with no drivers; an empty list then gives
	 * null. Otherwise the element hid becomes a load driven by all expression hids.
	 * hidOperatorOccurrence must be non-null.
	 */
	@Deprecated
	private static final TCLogic makeStandInLogic(IRfNamedElement signalExprElement,
			List<IHid> signalExprHids, boolean fromOutputPort,
			HidOperatorOccurrence hidOperatorOccurrence) {
		if (signalExprElement == null || signalExprHids == null) {
			return null;
		}
		HidOccurrence occurrence = new HidOccurrence(hidOperatorOccurrence.getOffset(),
				hidOperatorOccurrence.getVirtualOffset(), hidOperatorOccurrence.getLine(), 0, null);
		Hid loadHid = HidUtils.makeStandInHid(signalExprElement.getName(), signalExprElement,
				occurrence, 0);
		TCLogic logic = new TCLogic();
		if (fromOutputPort) {
			if (signalExprHids.isEmpty()) {
				return null;
			}
			logic.addCommonDrivers(Collections.singletonList(loadHid));
			for (IHid signalExprHid : signalExprHids) {
				logic.addLoad(signalExprHid, Collections.emptyList());
			}
			return logic;
		}
		logic.addLoad(loadHid, signalExprHids);
		return logic;
	}

	/**
	 * LogicForm version of makeStandInLogic. For element E and hids [a, b], with fromOutputPort
	 * false the result is one program, the fan-in of E bordered by a and b. With fromOutputPort
	 * true it is two programs, the fan-ins of a and of b, each bordered by E. Hids that LFFanIn.of
	 * rejects are skipped, so an output-side result can hold no programs.
	 */
	static final LogicForm makeStandInLogic2(IRfNamedElement signalExprElement,
			List<IHid> signalExprHids, boolean fromOutputPort,
			HidOperatorOccurrence hidOperatorOccurrence) {
		if (signalExprElement == null || signalExprHids == null) {
			return null;
		}
		HidOccurrence occurrence = new HidOccurrence(hidOperatorOccurrence.getOffset(),
				hidOperatorOccurrence.getVirtualOffset(), hidOperatorOccurrence.getLine(), 0, null);
		Hid loadHid = HidUtils.makeStandInHid(signalExprElement.getName(), signalExprElement,
				occurrence, 0);
		if (fromOutputPort) {
			List<LFProgram> progs = new ArrayList<>(signalExprHids.size());
			for (IHid signalExpr : signalExprHids) {
				LFFanIn fanIn = LFFanIn.of(signalExpr);
				if (fanIn == null) {
					continue;
				}
				fanIn.addAllToBorder(Collections.singleton(loadHid));
				progs.add(LFProgram.p(fanIn));
			}
			return LogicForm.of(progs);
		}
		LFFanIn fanIn = LFFanIn.of(loadHid);
		if (fanIn == null) {
			return null;
		}
		fanIn.addAllToBorder(signalExprHids);
		return LogicForm.of(LFProgram.p(fanIn));
	}

	/**
	 * Represents the enclosing operator of the first connection as an output DummyPort and builds
	 * its logic from the connections' signal hids. Only that first connection's statement and
	 * operator are consulted. The result is null without a design context, or when the operator
	 * has no hid that resolves to a valid signal.
	 */
	private static final LogicForm makeStandInLogic2(Set<TCConnSignal> conns,
			IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance,
			boolean fromOutputPort, boolean schematicShowConstants) {

		if (enclosingDesignOrInstance == null || conns == null || conns.isEmpty()) {
			return null;
		}
		TCConnSignal firstConn = conns.iterator().next();
		TCStatement statement = firstConn.statement;
		if (statement == null) {
			return null;
		}

		IHidOperator operator = firstConn.getEnclosingOperator(enclosingDesignOrInstance,
				closestAncestorInstance);
		if (operator == null) {
			return null;
		}
		
		boolean hasValidSignals = checkHasValidSignalAsMember(
				Collections.singleton(operator), enclosingDesignOrInstance,
				closestAncestorInstance, schematicShowConstants);
		if (!hasValidSignals) {
			return null;
		}
		
		// The shared statement's GoToInfo text is cleared before toString, so the port name
		// depends on the statement without its signal text.
		statement.goToInfo.text = "";
		HidOperatorOccurrence occurrence = operator.getOccurrence();
		int offset = occurrence != null ? occurrence.getOffset() : -1;
		// Appending the operator offset, or -1 when there is no occurrence, keeps the names of two
		// operators with the same statement text distinct.
		String dummyUniqueName = statement.toString() + "@" + offset;
		DummyPort dummy = new DummyPort(dummyUniqueName, HidUtils.toNiceString(operator),
				DummyPort.DummyPortDirection.OUTPUT, enclosingDesignOrInstance,
				DVTImages.OUTLINE_OUTPUT_PORT);
		// When implicit hids are to be ignored, implicit connection hids are dropped from the
		// drivers so that only real signals feed the logic.
		boolean ignoreImplicits = shouldIgnoreImplicits(Collections.singleton(operator));
		List<IHid> driverHids = conns.stream()
				.filter(c -> c.getSignalHid() != null)
				.filter(c -> !ignoreImplicits || !(c.getSignalHid() instanceof HidImplicit))
				.map(TCConnSignal::getSignalHid)
				.collect(Collectors.toList());
		
		return makeStandInLogic2(dummy, driverHids, fromOutputPort, operator.getOccurrence());
	}
	
	/**
	 * Decides on the first expression that flattens to any hid. With no implicit hid the search
	 * moves on to the next expression. A mix of implicit and other hids, or two or more implicit
	 * hids alone, gives true. A single implicit hid on its own gives false, so that lone hid still
	 * appears as a driver.
	 */
	private static boolean shouldIgnoreImplicits(Collection<IHidObject> expressions) {
		if (expressions == null) {
			return false;
		}
		for (IHidObject expr : expressions) {
			Set<IHid> hids = HidUtils.flattenToHids(expr, HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED);
			if (hids.isEmpty()) {
				continue;
			}
			long implicitHidsCount = hids.stream()
					.filter(hid -> hid instanceof HidImplicit)
					.count();
			long otherHidsCount = hids.size() - implicitHidsCount;
			if (implicitHidsCount == 0) {
				continue;
			} 
			if(otherHidsCount == 0) {
				if(implicitHidsCount > 1) {
					return true;
				}
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Older TCLogic variant of makeStandInLogic2. The port name has no offset suffix and implicit
	 * hids are never filtered.
	 */
	@Deprecated
	private static final TCLogic makeStandInLogic(Set<TCConnSignal> conns,
			IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance,
			boolean fromOutputPort) {

		if (enclosingDesignOrInstance == null || conns == null || conns.isEmpty()) {
			return null;
		}
		TCConnSignal firstConn = conns.iterator().next();
		TCStatement statement = firstConn.statement;
		if (statement == null) {
			return null;
		}

		IHidOperator operator = firstConn.getEnclosingOperator(enclosingDesignOrInstance,
				closestAncestorInstance);
		if (operator == null) {
			return null;
		}
		
		boolean hasVariablesInOperator = checkHasValidSignalAsMember(
				Collections.singleton(operator), enclosingDesignOrInstance,
				closestAncestorInstance);
		if (!hasVariablesInOperator) {
			return null;
		}
		
		statement.goToInfo.text = "";
		String dummyUniqueName = statement.toString();
		DummyPort dummy = new DummyPort(dummyUniqueName, HidUtils.toNiceString(operator),
				DummyPort.DummyPortDirection.OUTPUT, enclosingDesignOrInstance,
				DVTImages.OUTLINE_OUTPUT_PORT);
		List<IHid> driverHids = conns.stream()
				.filter(c -> c.getSignalHid() != null)
				.map(TCConnSignal::getSignalHid)
				.collect(Collectors.toList());
		
		return makeStandInLogic(dummy, driverHids, fromOutputPort, operator.getOccurrence());
	}
	
	/**
	 * Records the drivers and loads of one operator in loadDrivers. The first matching qualifier
	 * decides the treatment, so the order of the checks matters. Conditional expressions
	 * contribute their left side as common drivers, case items both sides. Declarations make left
	 * hids loads of right hids. Simple assigns and aliases go through
	 * internalCollectConcurrentDriversAndLoads, and increments drive themselves. Select assigns
	 * add their left side as drivers and record the single nested assignment.
	 */
	@Deprecated
	public static final void collectConcurrentDriversAndLoads(IHidOperator operator,
			TCLogic loadDrivers, Set<HidFlatteningOption> options) {
		if(operator == null || loadDrivers == null) {
			return;
		}
		if (operator.hasOccurrence(HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER)) {
			// We treat conditional expressions as drivers
			loadDrivers.addCommonDrivers(getLHHids(operator, options));
			return;
		}
		if (operator.hasOccurrence(HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION)) {
			// We treat case statements as driver and load
			loadDrivers.addCommonDrivers(getLHHids(operator, options));
			loadDrivers.addCommonDrivers(getRHHids(operator, options));
			return;
		}
		if (operator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS)) {
			// Clocking output and inout assigns are recorded in reverse first: every right hid
			// becomes a load driven by each left hid. Output assigns stop there; inout assigns
			// continue with the normal declaration direction.
			if (operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_INOUT_ASSIGN) 
					|| operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN)) {
				Collection<IHid> rhHids = getRHHids(operator, options);
				List<IHid> lhHids = getLHHids(operator, options);
				for (IHid load : lhHids) {
					for (IHid driver : rhHids) {
						loadDrivers.addLoad(driver, Collections.singleton(load));
					}
				}
				if (operator.hasOccurrence(HidOperatorQualifier.IS_CLOCKING_OUTPUT_ASSIGN)) {
					return;
				}
			}
			Collection<IHid> rhHids = getRHHids(operator, options);
			for (IHid load : getLHHids(operator, options)) {
				loadDrivers.addLoad(load, rhHids);
			}
			return;
		}
		if (operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)) {
			internalCollectConcurrentDriversAndLoads(operator.getLHValue(),
					OptimizedUtils.asList(operator.getRHValues(), false), loadDrivers, options);
			return;
		}
		// Each aliased value is a load of all the others. For values a, b and c this records a
		// from b and c, b from a and c, and c from a and b.
		if (operator.hasOccurrence(HidQualifierCache.IS_ALIAS_QUALIFIER)) {
			List<IHidObject> aValues = OptimizedUtils.asList(operator.getRHValues(), false);
			for (IHidObject aValue : aValues) {
				List<IHidObject> other = new ArrayList<>(aValues);
				other.remove(aValue);
				internalCollectConcurrentDriversAndLoads(aValue, other, loadDrivers, options);
			}
			return;
		}
		if (operator.isIncrementOrDecrement()) {
			internalCollectConcurrentDriversAndLoads(operator.getLHValue(),
					Collections.singletonList(operator.getLHValue()), loadDrivers, options);
			return;
		}
		// A select assign whose right side is not exactly one operator contributes only its left
		// hids as drivers.
		if (!operator.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS)) {
			return;
		}

		loadDrivers.addCommonDrivers(getLHHids(operator, options));
		List<IHidObject> rhValues = OptimizedUtils.asList(operator.getRHValues(), false);
		if (rhValues.size() != 1) {
			return;
		}
		IHidObject rfHidObject = rhValues.get(0);
		if (rfHidObject.getHidKind() != IHidObject.HidKind.OPERATOR) {
			return;
		}
		IHidOperator assignment = (IHidOperator) rfHidObject;
		internalCollectConcurrentDriversAndLoads(assignment.getLHValue(),
				OptimizedUtils.asList(assignment.getRHValues(), false), loadDrivers, options);
	}
	
	/**
	 * Collects every hid reachable from the left side in traversal order, keeping duplicates and
	 * skipping hids bound to instances. The predicate returns true for every element visited.
	 */
	private static List<IHid> getLHHids(IHidOperator operator,
			Set<HidFlatteningOption> options) {
		List<IHid> hids = new ArrayList<>();
		Predicate<IHidObject> result = element -> {
			IHid hid = HidUtils.getHidFrom(element);
			if(hid != null && !(hid.getElement() instanceof IRfInstanceElement)) {
				hids.add(hid);
			}
			return true;
		};
		HidUtils.flattenToObjects(result, operator.getLHValue(), options);
		return hids;
	}

	/**
	 * Right-side counterpart of getLHHids, flattening all right values together with the same
	 * instance filter.
	 */
	private static List<IHid> getRHHids(IHidOperator operator,
			Set<HidFlatteningOption> options) {
		List<IHid> hids = new ArrayList<>();
		Predicate<IHidObject> result = element -> {
			IHid hid = HidUtils.getHidFrom(element);
			if(hid != null && !(hid.getElement() instanceof IRfInstanceElement)) {
				hids.add(hid);
			}
			return true;
		};
		HidUtils.flattenToObjects(result, OptimizedUtils.asList(operator.getRHValues(), false), options);
		return hids;
	}

	/**
	 * Records each left hid as a load driven by the right hids. When the options do not already
	 * ignore select contents, hids that appear only inside left-side selects become extra drivers:
	 * for mem[addr] = d, mem is the load and both d and addr drive it. options must be non-null.
	 */
	private static final void internalCollectConcurrentDriversAndLoads(IHidObject lhValue,
			List<IHidObject> rhValues, TCLogic loadDrivers, Set<HidFlatteningOption> options) {
		if (!options.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
			// A copy keeps the caller's set unchanged. EnumSet.copyOf throws on an empty
			// collection that is not an EnumSet, so the empty case starts from noneOf.
			Set<HidFlatteningOption> noSelectOptions = options.isEmpty()
					? EnumSet.noneOf(HidFlatteningOption.class)
					: EnumSet.copyOf(options);
			noSelectOptions.add(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
			Collection<IHid> lhHidsNoSelects = HidUtils.flattenToHids(lhValue, noSelectOptions);
			Collection<IHid> result = new ArrayList<>();
			Predicate<IHidObject> predicate = element -> {
				IHid hid = HidUtils.getHidFrom(element);
				if(hid != null && !(hid.getElement() instanceof IRfInstanceElement)) {
					result.add(hid);
				}
				return true;
			};
			HidUtils.flattenToObjects(predicate, rhValues, options);
			Collection<IHid> rhHids = result;
			Collection<IHid> lhHidsSelects = HidUtils.flattenToHids(lhValue, options);
			// Different sizes mean some left hids sit only inside selects; after removeAll only
			// those select hids remain and join the drivers.
			if (lhHidsSelects.size() != lhHidsNoSelects.size()) {
				lhHidsSelects.removeAll(lhHidsNoSelects);
				Set<IHid> temp = new LinkedHashSet<>(rhHids);
				temp.addAll(lhHidsSelects);
				rhHids = temp;
			}
			for (IHid load : lhHidsNoSelects) {
				loadDrivers.addLoad(load, rhHids);
			}
			return;
		}
		Collection<IHid> lhHidsNoSelects = HidUtils.flattenToHids(lhValue, options);
		Collection<IHid> rhHids = HidUtils.flattenToHids(rhValues, options);
		for (IHid load : lhHidsNoSelects) {
			loadDrivers.addLoad(load, rhHids);
		}
		return;
	}

	/**
	 * Ports win over fields and instances of the same name; an empty or null name gives null.
	 */
	public static final IRfNamedElement resolveSignalByName(String signalName,
			DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache) {

		if (signalName == null || signalName.isEmpty()) {
			return null;
		}

		IRfNamedElement signal = getPortByName(signalName, request, dummyPortCache);
		if (signal != null) {
			return signal;
		}
		return getFieldOrInstanceByName(signalName, request);
	}

	/**
	 * Strings and named ID implicits are resolved by name. A Hid bound to a DummyField is resolved
	 * through its parent hid, and any other Hid resolves itself through getDesignSignal. Every
	 * other input gives null.
	 */
	public static final IRfNamedElement resolveSignal(Object signal, DesignRequest request,
			ELInstance closestAncestorInstance,
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {

		if (signal instanceof String) {
			return resolveSignalByName((String) signal, request, dummyPortMap);
		}
		if (signal instanceof HidImplicit && ((HidImplicit) signal).isID()) {
			return resolveSignalByName(((HidImplicit) signal).getName(), request, dummyPortMap);
		}
		if (signal instanceof Hid) {
			Hid signalHid = (Hid) signal;
			if ((signalHid.getElement() instanceof DummyField) && signalHid.getParentHid() != null) {
				signalHid = signalHid.getParentHid();
			}
			return signalHid.getDesignSignal(request, closestAncestorInstance, dummyPortMap);
		}
		return null;
	}

	public static final boolean isVHDLDesign(IRfNamedElement element) {
		if (element != null && LanguageKind.VHDL == element.getLanguageKind()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the VLOG_FIELD and VHDL_SIGNAL kinds count as signals; other field kinds, such as
	 * variables, do not.
	 */
	public static final boolean isFieldSignal(Object element) {
		if (!(element instanceof IRfFieldElement)) {
			return false;
		}
		switch (((IRfFieldElement) element).getFieldKind()) {
		case IRfFieldElement.VLOG_FIELD:
		case IRfFieldElement.VHDL_SIGNAL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Ports are excluded here, so a port never counts as a VHDL variable even if its field kind
	 * matches. Non-fields map to kind 0.
	 */
	public static final boolean isVHDLVariable(Object element) {
		int kind = (element instanceof IRfFieldElement && !(element instanceof IRfPortElement))
				? ((IRfFieldElement) element).getFieldKind()
				: 0;
		if (kind == IRfFieldElement.VHDL_VARIABLE) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isVHDLVariable, ports are not excluded.
	 */
	public static final boolean isVLOGVariable(Object element) {
		int kind = (element instanceof IRfFieldElement) ? ((IRfFieldElement) element).getFieldKind()
				: 0;
		if (kind == IRfFieldElement.VLOG_VARIABLE) {
			return true;
		}
		return false;
	}

	/**
	 * Diagram wrappers are checked through their binding. Instances with an associated type are
	 * checked through getDesign with no instance path, which gives the generic design. Only a
	 * design of kind VLOG_INTERFACE counts.
	 */
	public static final boolean isInterfaceInstance(Object element) {
		if (element instanceof DiagramInstanceWrapper) {
			IRfNamedElement design = ((DiagramInstanceWrapper) element).getBinding(false);
			if (design instanceof IRfDesignElement
					&& ((IRfDesignElement) design)
							.getKind() == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
				return true;
			}
			return false;
		}

		if (element instanceof IRfInstanceElement && element instanceof IRfAssociatedTypeElement) {
			IRfNamedElement design = DesignUtils
					.getDesign(DesignRequest.of((IRfInstanceElement) element));
			if (design instanceof IRfDesignElement
					&& ((IRfDesignElement) design)
							.getKind() == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True for fields whose enclosing scope is a struct; non-fields and fields without a scope
	 * give false.
	 */
	public static final boolean isMemberOfComposite(Object element) {
		IRfScopeElement enclosingScope = (element instanceof IRfFieldElement)
				? ((IRfFieldElement) element).getEnclosingScope()
				: null;
		return isCompositeType(enclosingScope);
	}

	public static final boolean isCompositeSignal(Object element) {
		IRfNamedElement resolvedType = getResolvedType(element);
		return isCompositeType(resolvedType);
	}

	/**
	 * Unwraps list types and type aliases, which may alternate, until neither remains. With a
	 * nested alias of a list of an alias, the loop ends at the innermost translated type.
	 * Non-fields give null.
	 */
	public static IRfNamedElement getResolvedType(Object element) {
		IRfNamedElement resolvedType = (element instanceof IRfFieldElement)
				? ((IRfFieldElement) element).getResolvedType(true)
				: null;
		int count = 0;
		while (resolvedType instanceof IRfListType
				|| resolvedType instanceof IRfTypeAliasElement) {
			if (count++ >= 50) {
				break; // dead-loop prevention
			}
			if (resolvedType instanceof IRfListType) {
				resolvedType = ((IRfListType) resolvedType).getResolvedType(true);
			}
			if (resolvedType instanceof IRfTypeAliasElement) {
				resolvedType = ((IRfTypeAliasElement) resolvedType).getTranslatedType();
			}
		}
		return resolvedType;
	}

	/**
	 * Only composites that report isStruct count; other composite kinds give false.
	 */
	private static final boolean isCompositeType(Object element) {
		if (element instanceof IRfCompositeTypeElement
				&& ((IRfCompositeTypeElement) element).isStruct()) {
			return true;
		}
		return false;
	}

	public static final boolean isInterfacePort(Object port) {
		if (port instanceof IRfPortElement && ((IRfPortElement) port).isInterfacePort()) {
			return true;
		}
		return false;
	}

	/**
	 * True for DummyPorts without a label, which includes the positional "<port_N>" ports created
	 * for instances whose design is unknown.
	 */
	public static final boolean isUnknownDesignPort(Object port) {
		if (port instanceof DummyPort) {
			String label = ((DummyPort) port).getLabel();
			if (label == null || label.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Widens isValidSignalCandidate so that VHDL variables, which have no instance path to check,
	 * also count.
	 */
	public static final boolean isValidBlockSignalCandidate(IRfNamedElement candidate) {
		if(!isValidSignalCandidate(candidate, null) && !isVHDLVariable(candidate)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Hierarchical references are valid when their first segment is valid at instancePath and
	 * their last segment is valid or a modport. Aliases are checked through their translated type.
	 * Instances count when they are interfaces or elaborated instance arrays. Everything else must
	 * be a port, a signal field or a struct member.
	 */
	public static final boolean isValidSignalCandidate(IRfNamedElement candidate, ElementPath instancePath) {
		if (candidate == null) {
			return false;
		}
		if(candidate instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalSignal = (HierarchicalElement) candidate;
			IRfNamedElement firstSegment = hierarchicalSignal.getFirstSegment();
			if(!isValidSignalCandidate(firstSegment, instancePath)) {
				return false;
			}
			IRfNamedElement lastSegment = hierarchicalSignal.getLastSegment();
			if(!isValidSignalCandidate(lastSegment, null) && !(lastSegment instanceof IRfModportElement)) {
				return false;
			}
			return true;
		}
		if (candidate instanceof IRfTypeAliasElement) {
			candidate = ((IRfTypeAliasElement) candidate).getTranslatedType();
		}
		if (candidate instanceof IRfInstanceElement) {
			// The path is extended with the instance's own name so that the array check searches
			// below that instance. Without a path no array check can succeed.
			ElementPath adjustedInstancePath = instancePath != null ? ElementPath.join(instancePath, candidate.getName()) : null;
			IRfNamedElement design = ((IRfInstanceElement) candidate).getGenericDesign(adjustedInstancePath);
			if (design instanceof IRfDesignElement
					&& ((IRfDesignElement) design)
							.getKind() == IRfNamedElement.ElementKind.VLOG_INTERFACE) {
				return true;
			}
			// also allow array of instances
			return internalCheckArrayOfInstances(adjustedInstancePath, (IRfInstanceElement)candidate);
		}

		if (!(candidate instanceof IRfPortElement) && !isFieldSignal(candidate)
				&& !DesignUtils.isMemberOfComposite(candidate)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Only instances declared as arrays, with an instance path and an elaboration manager,
	 * qualify. The instance has elaborated elements when the memory holds any entry from the
	 * instance path (inclusive) up to a bound formed by appending "{" to its last segment
	 * (exclusive).
	 */
	private static final boolean internalCheckArrayOfInstances(ElementPath instancePath,
			IRfInstanceElement instance) {
		if (instancePath == null || !instance.isArray()) {
			return false;
		}
		IRfSingleLangProject rfProject = instance.getRfProject();
		if(rfProject == null) {
			return false;
		}
		ELManager elManager = rfProject.getELManager();
		if(elManager == null) {
			return false;
		}
		
		ElementPath endPath = instancePath.removeLastSegment();
		endPath = ElementPath.join(endPath, instancePath.lastSegment() + "{");
		Map<ElementPath, ELInstance> subMap = elManager.getMemory().subMap(instancePath, true, endPath, false, false);
		if (subMap == null || subMap.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Null and every element that is neither a design nor an instance give UNKNOWN.
	 */
	public static final ElementKind getDesignKind(Object element) {
		if (element instanceof IRfDesignElement) {
			return ((IRfDesignElement) element).getKind();
		}
		if (element instanceof IRfInstanceElement) {
			return ((IRfInstanceElement) element).getKind();
		}
		return ElementKind.UNKNOWN;
	}

	public static boolean isVHDLEntity(IRfNamedElement design) {
		if (DesignUtils.getDesignKind(design) == ElementKind.VHDL_ENTITY)	{
			return true;
		}
		return false;
	}
	
	/**
	 * Configurations, programs, checkers, primitives and UNKNOWN give false.
	 */
	public static final boolean isValidDesignKind(ElementKind elementKind) {
		if(elementKind == ElementKind.VLOG_MODULE ||
				elementKind == ElementKind.VLOG_INTERFACE ||
				elementKind == ElementKind.VLOG_GENERATE ||
				elementKind == ElementKind.VHDL_ARCHITECTURE ||
				elementKind == ElementKind.VHDL_ENTITY ||
				elementKind == ElementKind.VHDL_BLOCK ||
				elementKind == ElementKind.VHDL_COMPONENT) {
			return true;
		}
		return false;
	}

	/**
	 * Anything that is not a design, and every kind not listed, is described as "type".
	 * Architectures share "entity" with entities.
	 */
	public static final String getDesignKindInstanceText(IRfScopeElement design) {
		if (!(design instanceof IRfDesignElement)) {
			return "type";
		}
		switch (((IRfDesignElement) design).getKind()) {
		case VHDL_ARCHITECTURE:
		case VHDL_ENTITY:
			return "entity";
		case VHDL_COMPONENT:
			return "component";
		case VHDL_CONFIGURATION:
			return "configuration";
		case VLOG_MODULE:
			return "module";
		case VLOG_PROGRAM:
			return "program";
		case VLOG_INTERFACE:
			return "interface";
		case VLOG_CHECKER:
			return "checker";
		case VLOG_PRIMITIVE:
			return "primitive";
		default:
			return "type";
		}
	}

	/**
	 * Lists, in order, the external drivers of an action block: common drivers first, then the
	 * drivers of each load. The list may repeat a hid that drives several loads.
	 */
	public static final List<IHid> mapProcessDriversVLOG(IRfNamedElement actionBlock, TCLogic logic, 
		boolean vhdlNotVerilog) {
		if (logic == null) {
			return Collections.emptyList();
		}
		List<IHid> driverNamesList = new ArrayList<>();
		Collection<IHid> commonDrivers = logic.getCommonDrivers();
		if (!commonDrivers.isEmpty()) {
			for (IHid commonDriver : commonDrivers) {
				collectProcessDriver(actionBlock, driverNamesList, commonDriver);
			}
		}
		Map<IHid, Collection<IHid>> loadDriversMap = logic.getLoadDrivers();
		if (!loadDriversMap.isEmpty()) {
			for (Entry<IHid, Collection<IHid>> loadDrivers : loadDriversMap
					.entrySet()) {
				for (IHid loadDriver : loadDrivers.getValue()) {
					collectProcessDriver(actionBlock, driverNamesList, loadDriver);
				}
			}
			return driverNamesList;
		}
		return driverNamesList;
	}
	
	/**
	 * Map from driver name to its first hid. Common driver names are always upper-cased, while
	 * load driver names are upper-cased only when vhdlNotVerilog is true. For common driver "clk"
	 * and load drivers "Clk" and "d" with the flag false, the keys are CLK, Clk and d.
	 */
	public static final Map<String, IHid> mapProcessDriversVHDL(IRfNamedElement actionBlock, TCLogic logic, 
			boolean vhdlNotVerilog) {
			if (logic == null) {
				return Collections.emptyMap();
			}
			Map<String, IHid> driverNamesMap = new LinkedHashMap<>();
			Collection<IHid> commonDrivers = logic.getCommonDrivers();
			if (!commonDrivers.isEmpty()) {
				for (IHid commonDriver : commonDrivers) {
					collectProcessDriver(actionBlock, driverNamesMap, commonDriver, true);
				}
			}
			Map<IHid, Collection<IHid>> loadDriversMap = logic.getLoadDrivers();
			if (!loadDriversMap.isEmpty()) {
				for (Entry<IHid, Collection<IHid>> loadDrivers : loadDriversMap
						.entrySet()) {
					for (IHid loadDriver : loadDrivers.getValue()) {
						collectProcessDriver(actionBlock, driverNamesMap, loadDriver, vhdlNotVerilog);
					}
				}
				return driverNamesMap;
			}
			return driverNamesMap;
		}

	/**
	 * Adds the hid returned by getAncestorHid for driver, skipping attribute accesses, time
	 * expressions, pattern keys and anything that is not a valid signal. A signal whose enclosing
	 * scope of the block's class is the block itself is local and is skipped. enclosingBlock must
	 * be non-null.
	 */
	public static final void collectProcessDriver(IRfNamedElement enclosingBlock, Collection<IHid> driverNames,
			IHid driver) {
		if (!(driver instanceof Hid)) {
			return;
		}
		Hid driverHid = (Hid) driver;
		HidAccess parentAccess = driverHid.getParentAccess();
		// skip 'EVENT attribute accesses
		if (parentAccess != null
				&& parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS) {
			return;
		}
		if (driverHid.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER)) {
			return;
		}
		if (driverHid.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER)) {
			return;
		}
		Hid ancestorDriver = driverHid.getAncestorHid();
		IRfNamedElement element = ancestorDriver.getElement();
		if (!isValidSignalCandidate(element, null)) {
			return;
		}
		IRfNamedElement enclosingScope = element.getEnclosingScope(enclosingBlock.getClass());
		if (enclosingScope == enclosingBlock) {
			return;
		}
		
		driverNames.add(ancestorDriver);
	}

	/**
	 * Map variant of collectProcessDriver with the same filters. The key is the ancestor's name,
	 * upper-cased when ignoreLetterCase is set, and an existing key is never overwritten.
	 * Ancestors without a name are skipped.
	 */
	public static final void collectProcessDriver(IRfNamedElement enclosingBlock, Map<String, IHid> driverNames,
			IHid driver, boolean ignoreLetterCase) {
		if (!(driver instanceof Hid)) {
			return;
		}
		Hid driverHid = (Hid) driver;
		HidAccess parentAccess = driverHid.getParentAccess();
		// skip 'EVENT attribute accesses
		if (parentAccess != null
				&& parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS) {
			return;
		}
		if (driverHid.hasOccurrence(HidQualifierCache.TIME_EXPR_QUALIFIER)) {
			return;
		}
		if (driverHid.hasOccurrence(HidQualifierCache.PATTERN_KEY_QUALIFIER)) {
			return;
		}
		Hid ancestorDriver = driverHid.getAncestorHid();
		IRfNamedElement element = ancestorDriver.getElement();
		if (!isValidSignalCandidate(element, null)) {
			return;
		}
		IRfNamedElement enclosingScope = element.getEnclosingScope(enclosingBlock.getClass());
		if (enclosingScope == enclosingBlock) {
			return;
		}
		String driverName = ancestorDriver.getName();
		if(driverName == null) {
			return;
		}
		if(ignoreLetterCase) {
			driverName = driverName.toUpperCase();
		}
		if (!driverNames.containsKey(driverName)) {
			driverNames.put(driverName, ancestorDriver);
		}
	}


	/**
	 * Sentinel designs are matched by identity before the kind switch, and null shares the warning
	 * icon of an unresolved type. VHDL vunits and Verilog checkers share one icon, as do VHDL
	 * blocks and Verilog generate blocks. Unlisted kinds get the generic design icon.
	 */
	public static final Image getDesignImage(IRfNamedElement design) {
		if (design == null) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
		}
		if (design == ELConstants.UNRESOLVED_INSTANCE_TYPE) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
		}
		if (design == ELConstants.RECURRENCE_INSTANCE_TYPE) {
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		}
		if (design == ELConstants.BLACK_BOX_INSTANCE_TYPE) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_BBOX_INSTANCE);
		}
		if (design instanceof RootDesignElement) {
			return DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY_TOP);
		}
		
		switch (DesignUtils.getDesignKind(design)) {
			case VHDL_BLOCK:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
			case VHDL_ARCHITECTURE:
			case VHDL_ENTITY:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY_INSTANCE);
			case VHDL_COMPONENT:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT_INSTANCE);
			case VHDL_CONFIGURATION:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION_INSTANCE);
			case VHDL_VUNIT:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER_INSTANCE);
			case VLOG_MODULE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE);
			case VLOG_PROGRAM:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM_INSTANCE);
			case VLOG_INTERFACE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_INSTANCE);
			case VLOG_CHECKER:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER_INSTANCE);
			case VLOG_GENERATE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
			case VLOG_PRIMITIVE:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE_INSTANCE);
			default:
				break;
		}
	
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE);
	}

	/**
	 * Builds a continuous-assign operator for an instance of a combinational predefined gate. For
	 * each connected port it creates a hid at goToInfo's position and puts it on the left if the
	 * port is an output, on the right if it is an input, and on both sides if it is inout. A gate
	 * whose ports report y as output and a, b as inputs gives y assigned from the concatenation of
	 * a and b. Other gate names, no connections or no input-side hid give null.
	 */
	public static final IHidOperator makeOperatorForPredefinedGateInstance(
			IRfPredefinedGate gateType, IRfInstanceElement instance, GoToInfo goToInfo, 
			Map<IRfInstanceElement, Set<DummyPort>> dummyPortCache, 
			Map<IRfPortElement, Set<TCConnSignal>> instancePortConnectionsCache,
			Set<HidFlatteningOption> portConnectionsFlattening) {
		if(gateType == null || instance == null || goToInfo == null) {
			return null;
		}
		
		if(!COMBINATIONAL_PREDEFINED_GATES.contains(gateType.getName())) {
			return null;
		}
		
		List<IHid> lhs = new ArrayList<>();
		List<IHid> rhs = new ArrayList<>();
		if(instancePortConnectionsCache == null) {
			// Without a supplied cache the connections are computed with the default options;
			// ports that no connection reached are left out, so they add no hid.
			instancePortConnectionsCache = mapInstancePortConnections(
					DesignRequest.of(instance), dummyPortCache, portConnectionsFlattening);
		}
		
		if(instancePortConnectionsCache.isEmpty()) {
			return null;
		}
		
		for(Entry<IRfPortElement, Set<TCConnSignal>> entry : instancePortConnectionsCache.entrySet()) {
			IRfPortElement dummyPort = entry.getKey();
			HidOccurrence occurrence = new HidOccurrence(goToInfo.offset, 
					goToInfo.virtualOffset, goToInfo.line, 0, null);
			Hid hid = HidUtils.makeStandInHid(dummyPort.getName(), dummyPort, occurrence, 0);
			
			if(dummyPort.isInput()) {
				rhs.add(hid);
			} else if(dummyPort.isOutput()) {
				lhs.add(hid);
			} else if(dummyPort.isInout()) {
				lhs.add(hid);
				rhs.add(hid);
			}
		}
		
		return makeStandInOperator(lhs, rhs, goToInfo);
	}

	/**
	 * Null for a null element, a missing declaration or a missing parser path.
	 */
	public static final String getFilePath(IRfNamedElement element) {
		IRfDefElement declaration = (element != null) ? element.getDeclaration() : null;
		ParserPath fileParserPath = (declaration != null) ? declaration.getParserPath() : null;
		return (fileParserPath != null) ? fileParserPath.path : null;
	}

	/**
	 * Atomic formulas whose expression is an operator are sequential when that operator yields a
	 * clock hid, checked first with the Verilog rules and then with the VHDL rules. All other
	 * formulas give false.
	 */
	public static boolean isSequentialAtomicFormula(LFFormula formula) {
		if(!(formula instanceof LFAtomicFormula)) {
			return false;
		}
		IHidObject expr = ((LFAtomicFormula)formula).getExpr();
		IHidOperator operator = HidUtils.isOperator(expr) ? (IHidOperator)expr : null;
		if(operator == null) {
			return false;
		}
		
		Set<IHid> hids = new LinkedHashSet<>();
		DesignUtils.collectVLOGClockEventHids(operator, hids, true);
		if(!hids.isEmpty()) {
			return true;
		}
		DesignUtils.collectVHDLClockEventHids(operator, hids, true);
		if(!hids.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * True when LFUtils.flattenFormula finds any atomic part that isSequentialAtomicFormula
	 * accepts.
	 */
	public static boolean isSequentialFormula(LFFormula startFormula) {
		List<LFFormula> sequentialParts = LFUtils.flattenFormula(startFormula, formula -> isSequentialAtomicFormula(formula));
		return !sequentialParts.isEmpty();
	}
	
	/**
	 * Entities are searched through all their architectures when includeAllArchitectures is set,
	 * and otherwise through getArchitecture only. A missing default architecture reaches the
	 * recursive helper as null and adds nothing. Other designs are searched directly.
	 */
	public static void getInstancesIncludingGenerate(Collection<IRfInstanceElement> result, IRfDesignElement design, boolean includeAllArchitectures) {
		if(isVHDLEntity(design)) {
			List<? extends IRfBlockElement> architectures = includeAllArchitectures 
					? design.getArchitectures() : Collections.singletonList((IRfBlockElement)design.getArchitecture());
			if(architectures == null || architectures.isEmpty()) {
				return;
			}
			
			for(IRfBlockElement architecture : architectures) {
				internalGetInstancesIncludingGenerates(result, architecture);
			}
		} else {
			internalGetInstancesIncludingGenerates(result, design);
		}
		
	}


	/**
	 * Adds the local instances of the element, then recurses into each local generate block, so
	 * nested generates are searched to any depth. Results are appended to the caller's collection
	 * without removing duplicates.
	 */
	private static void internalGetInstancesIncludingGenerates(Collection<IRfInstanceElement> result,
			IRfDesignElement element) {
		if(element == null) {
			return;
		}
		Collection<? extends IRfInstanceElement> instances = element.getLocalInstances();
		if(instances != null && !instances.isEmpty()) {
			for (IRfInstanceElement instance : instances) {
				result.add(instance);
			}
		}
		
		Collection<? extends IRfBlockElement> generates = element.getLocalGenerateBlocks();
		if(generates != null && !generates.isEmpty()) {
			for(IRfBlockElement generate : generates) {
				internalGetInstancesIncludingGenerates(result, generate);
			}
		}
	}

	/**
	 * Joins the names of enclosing blocks and instances from the outside in. A VHDL architecture
	 * or an element that is neither block nor instance contributes an empty path. For u1 inside
	 * generate g inside an architecture, the architecture contributes nothing and the result is
	 * g.u1.
	 */
	public static ElementPath computeInstanceFullName(IRfNamedElement namedElement) {
		if(!(namedElement instanceof IRfBlockElement) && !(namedElement instanceof IRfInstanceElement)) {
			return ElementPath.EMPTY_PATH;
		}
		if(getDesignKind(namedElement) == ElementKind.VHDL_ARCHITECTURE) {
			return ElementPath.EMPTY_PATH;
		}
		
		String name = namedElement.getName();
		IRfScopeElement enclosing = namedElement.getEnclosingScope();
		return ElementPath.join(enclosing instanceof IRfNamedElement ? 
				computeInstanceFullName((IRfNamedElement)enclosing) : null, name);
	}
	
	/**
	 * Only Verilog generate blocks and VHDL blocks count.
	 */
	public static boolean isBlock(Object element) {
		if((element instanceof IRfBlockElement)
				&& (((IRfBlockElement)element).getKind() == ElementKind.VLOG_GENERATE || 
				((IRfBlockElement)element).getKind() == ElementKind.VHDL_BLOCK)) {
			return true;
		}
		return false;
	}
	
	public static boolean isNullOrEmpty(Collection<?> collection) {
		if(collection == null || collection.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Null counts as unelaborated. Otherwise the instance counts as unelaborated when its
	 * enclosing design reports the raw semantic-enable value ELAB_NO_CHECKS.
	 */
	public static boolean isUnelaboratedBindInstance(IRfInstanceElement instance) {
		if(instance == null) {
			return true;
		}
		IRfScopeElement enclosingScope = instance.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		if((enclosingScope instanceof IRfDesignElement) && 
				(((IRfDesignElement)enclosingScope).getSemanticEnableRaw()) == IRfDesignElement.ELAB_NO_CHECKS) {
			return true;
		}
		return false;
	}
}
