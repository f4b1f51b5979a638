/*
 * Keeps the simulation values of one elaborated design instance and wires it into the rest of the
 * design. The constructor seeds parameter values from the ELInstance. setParentInstanceScope makes
 * the holder reachable from its parent under the last hierarchy path segment.
 * declareLocalVariables then creates the remaining field members. Name lookups try local fields,
 * then sub-instances, then the parent instance scope, then the superclass. The collect methods
 * wrap port connections, port expressions and declaration or continuous assigns in override
 * operators that evaluate in a fixed holder. They record these in the factory's driver, assign,
 * init and release maps, keyed by unique ids of original values.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Nested subclasses cover black boxes and clocking blocks; the other nested types are a modport
 * holder and operator and hid wrappers that fix which holder an expression is evaluated in.
 */
public class XInstValueHolder extends XValueHolder {

	/*
	 * Hierarchy path to this instance. 
	 */
	protected ElementPath path;
	/*
	 * The associated ELInstance model object
	 */
	protected ELInstance instance;

	/*
	 * (keys are instance names as they are specified inside the enclosing scope) 
	 */
	private Map<String, XValueHolder> subInstances;

	/**
	 * Clocking block output and inout ports registered by clocking holders whose parent is this
	 * instance, keyed by port name; each entry names the output eq port inside its clocking
	 * holder. Created on the first addCbOutputPort call, so null means nothing was registered.
	 */
	private Map<String, List<XUtils.NameScope>> cbOutputPorts;

	/*
	 * Collects the declaration assigns, continuous assigns and port expressions of a design element.
	 */
	private static class XLocalAssignsVisitor implements IHidVisitor<HidOperator> {

		/**
		 * Destination lists owned by the caller and filled in place: declaration and continuous
		 * assigns go to operators, visible port expressions to portExpressionOperators.
		 */
		private List<IHidOperator> operators;
		private List<IHidOperator> portExpressionOperators;
		/**
		 * Scope used to turn implicit left-hand hids of declaration assigns into real hids.
		 */
		private IRfNamedElement currentScope;
		/**
		 * Receives error messages for declaration assigns whose left side cannot be resolved.
		 */
		private IHidEvaluationGuardian guardian;

		// delay control and drive strength preceding the currently visited assign
		private HidOperator currentDelayControl;
		private HidOperator currentDriveStrength;

		/**
		 * When true only declaration assigns are collected; continuous assigns and port
		 * expressions are skipped.
		 */
		private boolean isRuntimeElabOptimizedMode;

		/**
		 * The caller reads the results through its own list references after the holder has been
		 * visited.
		 */
		public XLocalAssignsVisitor(List<IHidOperator> operators, List<IHidOperator> portExpressionOperators,
				IRfNamedElement currentScope, boolean isRuntimeElabOptimizedMode, IHidEvaluationGuardian guardian) {

			this.operators = operators;
			this.portExpressionOperators = portExpressionOperators;
			this.currentScope = currentScope;
			this.isRuntimeElabOptimizedMode = isRuntimeElabOptimizedMode;
			this.guardian = guardian;
		}

		@Override
		public boolean visit(HidOperator operator) {

			boolean isComplete = operator.isComplete();

			// Incomplete operators are ignored, but returning true keeps the traversal going.
			if(!isComplete) {
				return true;
			}

			// A drive strength or delay control is remembered rather than collected; it is applied
			// to the next assign that carries the matching qualifier.
			if(operator.isDriveStrength()) {
				currentDriveStrength = operator;
				return true;
			}

			if(operator.isVlogDelayControlStatement()) {
				currentDelayControl = operator;
				return true;
			}

			// Declaration assigns and declaration expressions follow one path.
			boolean isDeclarationAssign = operator.hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)
					|| operator.hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER);

			if(isDeclarationAssign) {

				if(HidUtils.isHidImplicit(operator.getLHValue())) {

					// The operator is shallow-copied before its left side is replaced, so the
					// implicit hid in the shared operator is left unchanged.
					operator = operator.shallowCopy();

					IHid hid = ((HidImplicit) operator.getLHValue()).xToHid(currentScope, operator.getOccurrence());
					operator.setLHValue(hid);
				}

				if(!HidUtils.isHid(operator.getLHValue())) {
					guardian.logError("Fail to evaluate declaration assign (id: 0002)");
				}

				IRfNamedElement element = ((Hid) operator.getLHValue()).getElement();

				if(element == null) {
					guardian.logError("Fail to evaluate declaration assign (id: 0003)");
				}

				// parameters, genvars and VHDL constants are not collected
				if(element instanceof IRfFieldElement && (((IRfFieldElement) element).isAnyParameter()
						|| ((IRfFieldElement) element).isGenvar() || ELUtils.isVHDLConstantVariable(element))) {
					return true;
				}

				// The pending delay control wraps the assign only when the assign has the control
				// qualifier; otherwise it is dropped so it cannot attach to a later assign.
				if(operator.hasQualifier(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER) && currentDelayControl != null) {

					operator = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(currentDelayControl, operator, operator.getOccurrence());

				} else {
					currentDelayControl = null;
				}

				// Drive strength is handled the same way after the delay wrapper, so the collected
				// operator may wrap both.
				if(operator.hasQualifier(HidQualifierCache.IS_WITH_DRIVE_STRENGTH_QUALIFIER) && currentDriveStrength != null) {

					operator = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(currentDriveStrength, operator, operator.getOccurrence());

				} else {
					currentDriveStrength = null;
				}

				// The possibly wrapped declaration assign is collected and the method returns
				// before the continuous assign and port expression checks.
				operators.add(operator);

				return true;
			}

			// Optimized mode stops here, so only declaration assigns are gathered.
			if(isRuntimeElabOptimizedMode) {
				return true;
			}

			boolean isContinuousAssign = operator.hasQualifier(HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER);

			// Continuous assigns get the same delay control and drive strength treatment as
			// declaration assigns.
			if(isContinuousAssign) {

				if(operator.hasQualifier(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER) && currentDelayControl != null) {

					operator = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(currentDelayControl, operator, operator.getOccurrence());

				} else {
					currentDelayControl = null;
				}

				if(operator.hasQualifier(HidQualifierCache.IS_WITH_DRIVE_STRENGTH_QUALIFIER) && currentDriveStrength != null) {

					operator = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(currentDriveStrength, operator, operator.getOccurrence());

				} else {
					currentDriveStrength = null;
				}

				operators.add(operator);
			}

			// This is not an else branch: an operator that is both a continuous assign and a port
			// expression lands in both lists. Hidden port expressions are left out.
			boolean isPortExpression = operator.hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER)
					&& !operator.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER);

			if(isPortExpression) {
				portExpressionOperators.add(operator);
			}

			return true;
		}

		/**
		 * Each new holder clears the pending delay control and drive strength, so neither carries
		 * over from one holder to the next.
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			currentDelayControl = null;
			currentDriveStrength = null;
		}

		@Override
		public Class<HidOperator> getType() {
			return HidOperator.class;
		}

		/**
		 * Returning true makes the visitor walk encrypted holders too, so their assigns are
		 * collected as well.
		 */
		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}
	}

	/*
	 * Value holder for black box instances.
	 * Returns the black box value for everything.
	 */
	public static class XBBoxValueHolder extends XInstValueHolder {
		/**
		 * Every lookup on a black box instance returns BLACK_BOX_VALUE, and the declare and
		 * collect steps below do nothing, so no values or operators are created inside it.
		 */
		public XBBoxValueHolder(XValueHolderFactory factory, IELParamValue enclosing, ELInstance instance) {
			super(factory, enclosing, instance);
		}

		@Override
		public ELParamValueScope getValue(IHid hid, BitVectorContext context, IHidEvaluationGuardian guardian) {
			return ELParamValueScope.of(BLACK_BOX_VALUE);
		}

		@Override
		public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess, boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {
			return ELParamValueScope.of(BLACK_BOX_VALUE);
		}

		@Override
		public IELParamValue getValueDirectly(String name) {
			return BLACK_BOX_VALUE;
		}
		
		@Override
		public IELParamValue getInstanceValue(String name) {
			return BLACK_BOX_VALUE;
		}

		@Override
		public void initLocalVariables(boolean onlyStaticMembers) {}

		@Override
		public void declareLocalVariables() {}
		
		@Override
		public void collectAssignOperators(List<Runnable> constantAssigns, boolean isRuntimeElabOptimizedMode) {}
		
		@Override
		public void collectPortConnections(List<Runnable> constantAssigns) {}
		
		@Override
		public void collectInterfacePortConnections() {}
	}
	
	/**
	 * Holder for a clocking block instance; it is built only through create, so the factory always
	 * knows about it.
	 */
	public static final class XClockingValueHolder extends XInstValueHolder {

		/**
		 * Maps a port name to the first right-hand value of its port expression; stays null when
		 * the clocking block has no port expressions.
		 */
		private Map<String, IHidObject> portOperators;
		
		/**
		 * Eq port names recorded by setDriven; isDriven reads them and resetDriven clears them.
		 */
		private Set<String> drivenCbPorts = new HashSet<>();

		/*
		 * Whether the driven ports cache (drivenCbPorts) has to be cleared on the next reset.
		 */
		private boolean isResetDrivenCbPorts;

		/**
		 * The constructor is private, so this is the only way to build the holder, and each one is
		 * registered through factory.addClockingBlock.
		 */
		public static XInstValueHolder.XClockingValueHolder create(
				XValueHolderFactory factory, IELParamValue enclosing, ELInstance instance) {

			XInstValueHolder.XClockingValueHolder clockingBlock = new XInstValueHolder.XClockingValueHolder(
					factory, enclosing, instance);

			factory.addClockingBlock(clockingBlock);

			return clockingBlock;
		}

		private XClockingValueHolder(XValueHolderFactory factory, IELParamValue enclosing, ELInstance instance) {
			super(factory, enclosing, instance);
		}

		/**
		 * The parent scope must be set first, because declarePorts registers output eq ports in
		 * instanceScope.
		 */
		@Override
		protected void setParentInstanceScope(XInstValueHolder instanceValueHolder) {
			super.setParentInstanceScope(instanceValueHolder);

			IRfNamedElement namedElement = instance.getBinding(false);

			declarePorts(namedElement);

			setPortOperators(namedElement);
		}

		/**
		 * Each port expression's left hid name maps to its first right-hand value, which the
		 * lookups evaluate on demand in this scope.
		 */
		private void setPortOperators(IRfNamedElement namedElement) {

			List<IHidOperator> operators =
					namedElement.getHidOperators(ELConstants.PORT_EXPRESSIONS_QUALIFIERS_ARRAY, true, true);

			// With no port expressions portOperators stays null, which both lookups check for.
			if(operators == null || operators.isEmpty()) {
				return;
			}

			portOperators = new HashMap<String, IHidObject>();

			for (IHidOperator operator : operators) {

				String portName = XUtils.getName((IHid) operator.getLHValue());
				portOperators.put(portName, operator.getFirstRHValue());
			}
		}

		/*
		 * Declares the clocking block ports and their eq ports in this scope
		 * and registers the output eq ports in the parent instance scope.
		 */		
		private void declarePorts(IRfNamedElement namedElement) {

			// Only field members get values. An input gets one value under its name. An output or
			// inout stores one value under both its name and its input eq name, and a copy under
			// its output eq name, so the output eq value is a separate object.
			Collection<? extends IRfNamedElement> ports = namedElement.xGetLocalMembers();

			if(ports == null || ports.isEmpty()) {
				return;
			}

			for (IRfNamedElement port : ports) {

				if(!(port instanceof IRfFieldElement)) {
					continue;
				}

				IELParamValue value = createValue(port);

				String portName = port.getName();

				if(((IRfFieldElement) port).isInput()) {

					putValueDirectly(portName, value);
					
				} else if(((IRfFieldElement) port).isOutput()){

					putValueDirectly(portName, value);

					String cbInputEqPortName = XUtils.inputEqPortName(portName);
					putValueDirectly(cbInputEqPortName, value);

					String cbOutputEqPortName = XUtils.outputEqPortName(portName);
					putValueDirectly(cbOutputEqPortName, value.copy());

					// The parent instance can then find this output eq port by the plain port name
					// through getCbOutputPorts.
					instanceScope.addCbOutputPort(portName, XUtils.NameScope.create(this, port, cbOutputEqPortName));

				} else if(((IRfFieldElement) port).isInout()){

					putValueDirectly(portName, value);

					String cbInputEqPortName = XUtils.inputEqPortName(portName);
					putValueDirectly(cbInputEqPortName, value);

					String cbOutputEqPortName = XUtils.outputEqPortName(portName);
					putValueDirectly(cbOutputEqPortName, value.copy());
					
					instanceScope.addCbOutputPort(portName, XUtils.NameScope.create(this, port, cbOutputEqPortName));
				}
			}
		}

		/**
		 * Clocking ports resolve to the eq port that fits the access: inputs read their own value;
		 * outputs on the left side use the output eq port; outputs read outside an assignment read
		 * the parent's signal; outputs read inside an assignment use the input eq port. Inout
		 * ports never read the parent. Other names try port expressions, then the parent scope.
		 */
		@Override
		public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess, 
				boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {

			IRfNamedElement namedElement = getNamedElement();

			if (element instanceof IRfPortElement && element.getEnclosingScope() instanceof IRfClockingBlockElement) {

				if(((IRfPortElement) element).isInput()) {

					return ELParamValueScope.of(getValueDirectly(name), this);

				} else if(((IRfPortElement) element).isOutput()) {

					String eqPortName = name;

					// A name that already begins with '<' is used unchanged rather than mapped to
					// an eq port name.
					if(name.charAt(0) == '<') {
						eqPortName = name;

					} else if(guardian.isLHS()) {

						eqPortName = XUtils.outputEqPortName(name);

					} else if(!guardian.isAssignment()){

						// The value comes from the parent instance under the name
						// XUtils.getCbPortName builds from the clocking block element and port
						// name, and is scoped to the parent.
						return ELParamValueScope.of(instanceScope.getValueDirectly(XUtils.getCbPortName(false, namedElement, name)), instanceScope);

					} else {

						eqPortName = XUtils.inputEqPortName(name);
					}

					return ELParamValueScope.of(getValueDirectly(eqPortName), this);

				} else if(((IRfPortElement) element).isInout()) {

					String eqPortName = name;

					if(name.charAt(0) == '<') {
						eqPortName = name;

					} else if(guardian.isLHS()) {

						eqPortName = XUtils.outputEqPortName(name);

					} else {

						eqPortName = XUtils.inputEqPortName(name);
					}

					return ELParamValueScope.of(getValueDirectly(eqPortName), this);
				}
			}

			// Non-port names with a port expression are evaluated in this scope with a fresh
			// guardian from the factory rather than the caller's guardian.
			IHidObject hidObject = portOperators == null ? null : portOperators.get(name);

			if(hidObject != null) {

				return ELUtils.evaluate(hidObject, this, null, factory.getEvaluationGuardian(true));
			}

			// All remaining names are delegated to the parent instance, so plain identifiers
			// inside a clocking block resolve as in its enclosing instance.
			return this.instanceScope.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
		}

		/**
		 * Uses the same eq port selection as getValueImpl, based on the hid's name and element;
		 * port expressions here are evaluated with a copy of the caller's guardian.
		 */
		@Override
		public ELParamValueScope getValue(IHid hid, IHidEvaluator hidInitialScope,
				BitVectorContext context, boolean isMethod, IHidEvaluationGuardian guardian) {

			IRfNamedElement namedElement = getNamedElement();

			String name = XUtils.getName(hid);

			IRfNamedElement element = hid.getElement();

			if (element instanceof IRfPortElement && element.getEnclosingScope() instanceof IRfClockingBlockElement) {

				if(((IRfPortElement) element).isInput()) {

					return ELParamValueScope.of(getValueDirectly(name), this);

				} else if(((IRfPortElement) element).isOutput()) {

					String eqPortName = name;

					if(name.charAt(0) == '<') {
						eqPortName = name;

					} else if(guardian.isLHS()) {

						eqPortName = XUtils.outputEqPortName(name);

					} else if(!guardian.isAssignment()){

						return ELParamValueScope.of(instanceScope.getValueDirectly(XUtils.getCbPortName(false, namedElement, name)), instanceScope);

					} else {

						eqPortName = XUtils.inputEqPortName(name);
					}

					return ELParamValueScope.of(getValueDirectly(eqPortName), this);

				} else if(((IRfPortElement) element).isInout()) {

					String eqPortName = name;

					if(name.charAt(0) == '<') {
						eqPortName = name;

					} else if(guardian.isLHS()) {

						eqPortName = XUtils.outputEqPortName(name);

					} else {

						eqPortName = XUtils.inputEqPortName(name);
					}

					return ELParamValueScope.of(getValueDirectly(eqPortName), this);
				}
			}

			IHidObject hidObject = portOperators == null ? null : portOperators.get(name);

			if(hidObject != null) {

				return ELUtils.evaluate(hidObject, this, null, guardian.copy());
			}

			return this.instanceScope.getValue(hid, hidInitialScope, context, isMethod, guardian);
		}

		/**
		 * A plain port name is mapped to its output eq name before being recorded. Example:
		 * setDriven(p) followed by isDriven(p, false) returns true.
		 */
		public void setDriven(String name) {

			String eqPortName = name.charAt(0) == '<' ? name : XUtils.outputEqPortName(name);

			drivenCbPorts.add(eqPortName);
		}

		/**
		 * An inout port counts as driven through either its output or its input eq name. A true
		 * result arms isResetDrivenCbPorts, so the next resetDriven clears the set; if no query
		 * found a driven port since the last reset, resetDriven leaves the set untouched.
		 */
		public boolean isDriven(String name, boolean isInout) {

			boolean isDriven = false;

			if(name.charAt(0) == '<') {

				isDriven = drivenCbPorts.contains(name);
			} else {
				isDriven = drivenCbPorts.contains(XUtils.outputEqPortName(name));

				if(isInout) {
					isDriven |= drivenCbPorts.contains(XUtils.inputEqPortName(name));
				}
			}

			if(isDriven) {
				isResetDrivenCbPorts = true;
			}

			return isDriven;
		}

		public void resetDriven() {

			if(!isResetDrivenCbPorts) {
				return;
			}

			isResetDrivenCbPorts = false;

			drivenCbPorts.clear();			
		}
	}

	/**
	 * Modport holder: names with a port expression are evaluated through it, and every other name
	 * goes to the enclosing holder, which must be an XValueHolder for the casts below.
	 */
	public static class XModportValueHolder extends XValueHolder {

		private Map<String, IHidObject> portOperators;

		public XModportValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue enclosing) {

			super(factory, element, enclosing, null, true, false);

			IRfNamedElement namedElement = element.getNamedElement();

			List<IHidOperator> operators =
					namedElement.getHidOperators(ELConstants.PORT_EXPRESSIONS_QUALIFIERS_ARRAY, true, true);

			if(operators == null || operators.isEmpty()) {
				return;
			}

			portOperators = new HashMap<String, IHidObject>();

			for (IHidOperator operator : operators) {

				String portName = XUtils.getName((IHid) operator.getLHValue());
				portOperators.put(portName, operator.getFirstRHValue());
			}	
		}

		@Override
		public ELParamValueScope getValueImpl(String name, IRfNamedElement element, boolean isSuperAccess, 
				boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {

			// Uses a fresh factory guardian, unlike getValue, which copies the caller's guardian.
			IHidObject hidObject = portOperators == null ? null : portOperators.get(name);

			if(hidObject != null) {

				return ELUtils.evaluate(hidObject, this, null, factory.getEvaluationGuardian(true));
			}

			return ((XValueHolder) this.enclosing).getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
		}

		@Override
		public ELParamValueScope getValue(IHid hid, IHidEvaluator hidInitialScope, BitVectorContext context, boolean isMethod,
				IHidEvaluationGuardian guardian) {

			String name = XUtils.getName(hid);
			IHidObject hidObject = portOperators == null ? null : portOperators.get(name);

			// A port expression that is a plain hid is looked up directly in this holder by that
			// hid's name; when nothing is stored there, the lookup falls through to the enclosing
			// holder instead of evaluating the expression.
			if(hidObject != null) {

				if(!HidUtils.isHid(hidObject)) {

					return ELUtils.evaluate(hidObject, this, null, guardian.copy());
				}

				IELParamValue valueDirectly = getValueDirectly(((Hid) hidObject).getName());

				if(valueDirectly != null) {

					return ELParamValueScope.of(valueDirectly, this);
				}
			}

			return ((XValueHolder) this.enclosing).getValue(hid, hidInitialScope, context, isMethod, guardian);
		}
	}

	/**
	 * Override HidOperator evaluation logic used for release operators.
	 */
	public static class XEvalReleaseOverrideHidOperator extends XEvalOverrideHidOperator {

		private static final long serialVersionUID = 1L;

		/**
		 * Calls the superclass constructor, which also resolves the parser path, falling back to
		 * the evaluator's path when it is null.
		 */
		public XEvalReleaseOverrideHidOperator(XValueHolder evaluator, HidOperator operator, ParserPath parserPath) {
			super(evaluator, operator, parserPath);

			lhValue = operator.getLHValue();
			rhValues = operator.getRHValues();
			overrideEvaluator = evaluator;

			this.operator = operator;
		}

	}

	/**
	 * Override HidOperator evaluation logic.
	 */
	public static class XEvalOverrideHidOperator extends HidOperator {

		private static final long serialVersionUID = 1L;

		/**
		 * Holder in whose scope the wrapped operator is evaluated, whatever evaluator the caller
		 * passes to evaluate.
		 */
		protected XValueHolder overrideEvaluator;
		protected HidOperator operator;

		/**
		 * Pushed onto the guardian together with the operator's line before each evaluation, so
		 * messages point to this operator's source.
		 */
		private ParserPath parserPath;

		/**
		 * An operator that is already a wrapper is returned as is, so create never nests wrappers;
		 * the constructor does not make this check.
		 */
		public static XEvalOverrideHidOperator create(XValueHolder evaluator, HidOperator operator, ParserPath parserPath) {
			if (operator instanceof XEvalOverrideHidOperator)
				return (XEvalOverrideHidOperator) operator;
			return new XEvalOverrideHidOperator(evaluator, operator, parserPath);
		}

		public XEvalOverrideHidOperator(XValueHolder evaluator, HidOperator operator, ParserPath parserPath) {
			// Copies type, kind, text, position and qualifiers from the wrapped operator, and
			// shares its left and right values.
			super(operator.getOperatorType(), operator.getOperatorKind(), operator.getOperatorText(), operator.getOffset(), operator.getLine(), operator.getOpenBoundary(), operator.getCloseBoundary(), operator.getQualifiers());

			lhValue = operator.getLHValue();
			rhValues = operator.getRHValues();
			overrideEvaluator = evaluator;

			this.operator = operator;
			this.parserPath = parserPath == null ? evaluator.getParserPath() : parserPath;
		}

		/**
		 * The evaluator argument is ignored: path and line are set on the caller's guardian, then
		 * ELUtils evaluates the wrapped operator in overrideEvaluator with a copy of that
		 * guardian.
		 */
		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian) {

			guardian.setParserPath(parserPath);
			guardian.setLineNumber(operator.getLine());

			return ELUtils.evaluate(operator, overrideEvaluator, context, guardian.copy());
		}

		@Override
		public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin, IHidEvaluationGuardian guardian) {

			guardian.setParserPath(parserPath);
			guardian.setLineNumber(operator.getLine());

			return ELUtils.evaluateForSize(operator, overrideEvaluator, origin, guardian.copy());
		}

		/**
		 * The event control methods and the qualifier, occurrence, offset, usage index and text
		 * queries below forward to the wrapped operator, so the wrapper answers those checks as
		 * the operator itself would.
		 */
		@Override
		public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> eventControls, IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian) {
			return operator.xEventControlValues(eventControls, evaluator, context, guardian);
		}

		@Override
		public boolean xEventTriggered(List<IHidOperator.XEventControlValue> prevValues, List<IHidOperator.XEventControlValue> currValues,
				IHidEvaluationGuardian guardian) {
			return operator.xEventTriggered(prevValues, currValues, guardian);
		}

		@Override
		public LanguageKind getLanguageKind() {
			return operator.getLanguageKind();
		}

		public XValueHolder getOverrideEvaluator() {
			return overrideEvaluator;
		}

		@Override
		public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
			return operator.xEventControls(guardian);
		}

		public IHidOperator getOverrideOperator() {
			return operator;
		}

		public ParserPath getParserPath() {
			return parserPath;
		}

		@Override
		public boolean hasQualifier(long qualifier) {
			return operator.hasQualifier(qualifier);
		}

		@Override
		public boolean hasOccurrence(long qualifiers) {
			return operator.hasOccurrence(qualifiers);
		}

		@Override
		public boolean hasOccurrence(HidOperatorQualifier qualifier) {
			return operator.hasOccurrence(qualifier);
		}

		@Override
		public int getVirtualOffset() {
			return operator.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			return operator.getUsageIndex();
		}

		@Override
		public String toString() {
			return operator.toString();
		}
		
		/**
		 * Uses the identity of the wrapped operator and evaluator, except that a wrapped
		 * XIndexedCopyConcatOperator contributes its own value-based hash, in line with equals.
		 */
		@Override
		public int hashCode() {
			 final int prime = 31;
			 int result = super.hashCode();
			 boolean isIndexedOp = operator instanceof XIndexedCopyConcatOperator;
			 result = prime * result + ((operator == null) ? 0 : isIndexedOp ? operator.hashCode() : System.identityHashCode(operator));
			 result = prime * result + ((overrideEvaluator == null) ? 0 : System.identityHashCode(overrideEvaluator));
			 return result;
		}

		/**
		 * Equal only for the same class, the same evaluator instance and either the same operator
		 * instance or two equal XIndexedCopyConcatOperator objects, so a set filled through
		 * addToSetInMap keeps one wrapper per operator and evaluator pair.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			XEvalOverrideHidOperator other = (XEvalOverrideHidOperator) obj;
			
			if (overrideEvaluator != other.overrideEvaluator) {
				return false;
			}
			if (operator instanceof XIndexedCopyConcatOperator && other.operator instanceof XIndexedCopyConcatOperator) {
				return operator.equals((XIndexedCopyConcatOperator) other.operator);
			} else if (operator == other.operator) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Reads the wrapped operator's qualifiers; setReleaseOperators uses the result to skip
		 * declaration assigns to non-net variables.
		 */
		public boolean isDeclarationAssign() {
			if (!operator.hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER) &&
					!operator.hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER)) {
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Used for array copy-concatenation optimization 
	 */
	public static class XIndexedCopyConcatOperator extends HidOperator {

		private static final long serialVersionUID = 1L;
		
		/**
		 * The wrapped operator is evaluated with the caller's evaluator and guardian, unlike
		 * XEvalOverrideHidOperator, which substitutes its own holder.
		 */
		protected HidOperator operator;
		/**
		 * Distinguishes copies made from one operator; equals compares it before the superclass
		 * check.
		 */
		protected int index;
		
		public XIndexedCopyConcatOperator(HidOperator operator, int index) {
			super(operator.getOperatorType(), operator.getOperatorKind(), operator.getOperatorText(), operator.getOffset(), operator.getLine(), operator.getOpenBoundary(), operator.getCloseBoundary(), operator.getQualifiers());
			
			lhValue = operator.getLHValue();
			rhValues = operator.getRHValues();
			
			this.operator = operator;
			this.index = index;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluate(operator, evaluator, context, guardian);
		}

		@Override
		public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluateForSize(operator, evaluator, origin, guardian);
		}

		@Override
		public LanguageKind getLanguageKind() {
			return operator.getLanguageKind();
		}

		public IHidOperator getOverrideOperator() {
			return operator;
		}

		@Override
		public boolean hasQualifier(long qualifier) {
			return operator.hasQualifier(qualifier);
		}

		@Override
		public boolean hasOccurrence(long qualifiers) {
			return operator.hasOccurrence(qualifiers);
		}

		@Override
		public boolean hasOccurrence(HidOperatorQualifier qualifier) {
			return operator.hasOccurrence(qualifier);
		}

		@Override
		public int getVirtualOffset() {
			return operator.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			return operator.getUsageIndex();
		}

		@Override
		public String toString() {
			return operator.toString();
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + index;
			result = prime * result + super.hashCode();
			return result;
		}

		/**
		 * Instances with different index values are never equal, even when they wrap the same
		 * operator.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof XIndexedCopyConcatOperator)) {
				return false;
			}
			XIndexedCopyConcatOperator other = (XIndexedCopyConcatOperator) obj;
			if (index != other.index) {
				return false;
			}
			return super.equals(obj);
		}
	}

	/*
	 * Support class evaluating port expressions in the proper scope.
	 */
	public static class XEvalOverrideHid extends Hid {

		private static final long serialVersionUID = 1L;
		
		// this is an instance's value holder where port expression next
		// to this HId is located
		private XValueHolder overrideEvaluator; 
		/**
		 * The wrapped hid, always evaluated in overrideEvaluator; getElement returns its element.
		 */
		private Hid hid;

		public XEvalOverrideHid(XValueHolder evaluator, Hid hid) {
			// Name, secondary scope, position and qualifiers are taken from the wrapped hid, so
			// name-based code sees the wrapper as that hid.
			super(XUtils.getName(hid), hid.getSecondaryScope(), hid.getOffset(), hid.getLine(), hid.getQualifiers());

			overrideEvaluator = evaluator;
			this.hid = hid;
		}

		/**
		 * The evaluator argument is ignored and the lookup always runs in overrideEvaluator, so a
		 * port hid resolves inside its instance even when the surrounding connection is evaluated
		 * in the parent.
		 */
		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluate(hid, overrideEvaluator, context, guardian);
		}

		@Override
		public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluateForSize(hid, overrideEvaluator, origin, guardian);
		}

		public XValueHolder getOverrideEvaluator() {
			return overrideEvaluator;
		}

		public IHid getOverrideHid() {
			return hid;
		}

		@Override
		public IRfNamedElement getElement() {
			return hid.getElement();
		}
		
		/**
		 * hashCode and equals add the evaluator's identity to the superclass fields, so the same
		 * hid used in two instances gives two distinct wrappers; equals also requires the very
		 * same wrapped hid.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + ((hid == null) ? 0 : hid.hashCode());
			result = prime * result + ((overrideEvaluator == null) ? 0 : System.identityHashCode(overrideEvaluator));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!super.equals(obj)) {
				return false;
			}
			if (!(obj instanceof XEvalOverrideHid)) {
				return false;
			}
			XEvalOverrideHid other = (XEvalOverrideHid) obj;
			if (overrideEvaluator != other.overrideEvaluator) {
				return false;
			} else if (hid == other.hid) { 
				return true;
			} else {
				return false;
			}
		}

	}
	
	/**
	 * Stores each parameter value from the ELInstance under its name; with no parameter values the
	 * holder starts with nothing stored.
	 */
	public XInstValueHolder(XValueHolderFactory factory, IELParamValue enclosing, ELInstance instance) {
		super(factory, XNamedElement.create(instance), enclosing, null, true, false);
		this.instance = instance;

		// The last segment of this path is the key in the parent's sub-instance map, and the full
		// path names the instance in parser paths and warnings.
		path = instance.getHierarchyPath();

		IRfNamedElement namedElement = getNamedElement();

		ELParamValues paramValues = instance.getParamValues();

		if(paramValues == null)
			return;

		// fill instance parameter values
		for(Iterator<? extends Map.Entry<String, IELParamValue>> it = paramValues.getEntriesIterator(); it.hasNext();) {

			Map.Entry<String, IELParamValue> entry = it.next();

			String key = entry.getKey();
			
			IELParamValue value = entry.getValue();

			DVTNumber number = value.getDVTNumber();

			// translate unpacked parameter value
			if(!(value instanceof ELParamValues.ParamValueType) && (number instanceof DVTUnpackedArray || number instanceof DVTUnpackedStruct)) {

				// ParamValueType entries were excluded by the condition above; when no local
				// parameter of that name exists, translateUnpackedValue returns the value
				// unchanged.
				IRfNamedElement parameter = namedElement.xGetLocalParameter(key);

				value = translateUnpackedValue(entry.getValue(), parameter, this);
			}

			putValueDirectly(key, value);
		}
	}

	/*
	 * Translate runtime DVTNumber to backend IELParamValue.
	 */
	private IELParamValue translateUnpackedValue(IELParamValue parameterValue, IRfNamedElement namedElement, XValueHolder enclosing) {

		// Without a declaration to shape the result, the raw value is returned.
		if(namedElement == null) {
			return parameterValue;
		}

		int lineNumber = namedElement.getLine(); 
		// The guardian's line is set to the declaration, so errors raised during translation point
		// to it.
		factory.getEvaluationGuardian(false).setLineNumber(lineNumber);

		try {

			DVTNumber parameterNumber = parameterValue.getDVTNumber(); 

			if(parameterNumber instanceof DVTUnpackedArray) {

				// Inside an array holder the element comes from createElementValueHolder,
				// otherwise from the enclosing holder's createValue. The array is cleared, then
				// each item is translated with the array's item field and pushed in order.
				// Example: three numbers give three push_back calls, and nested arrays or structs
				// recurse.
				IELParamValue arrayValue = 
						enclosing instanceof XArrayValueHolder
						? ((XArrayValueHolder) enclosing).createElementValueHolder()
								: enclosing.createValue(namedElement);

						DVTNumber [] arrayItemValues = ((DVTUnpackedArray) parameterNumber).getValues();

						((XArrayValueHolder)arrayValue).clear();

						for (int i = 0; i < arrayItemValues.length; i++) {

							IRfFieldElement itemElementField = 
									((XArrayValueHolder)arrayValue).getItemElementField((String)null);

							IELParamValue arrayItemValue = 
									translateUnpackedValue(ELParamValues.ParamValueNumber.of(arrayItemValues[i]), itemElementField, ((XArrayValueHolder)arrayValue));

							((XArrayValueHolder)arrayValue).push_back(arrayItemValue);
						}

						return arrayValue;
			}

			if(parameterNumber instanceof DVTUnpackedStruct) {

				// Members are walked through the member info map; each name is resolved in the
				// struct's named element, its number translated recursively, and the result stored
				// under that name. A missing info map or member logs an error and returns null.
				Map<String, DVTNumber> membersByName = ((DVTUnpackedStruct) parameterNumber).getMembersByName();

				IELParamValue structValue = enclosing.createValue(namedElement);

				Map<String, StructMemberContextInfo> membersInfoByName = ((DVTUnpackedStruct) parameterNumber).getMembersInfoByName();

				if(membersInfoByName == null) {

					factory.logError("Fail to get the unpacked struct parameter item values");
					return null;
				}

				for (Map.Entry<String, StructMemberContextInfo> structEntry : membersInfoByName.entrySet()) {

					String structItemName = structEntry.getKey();

					IRfNamedElement structType = structValue.getNamedElement(); 
					IRfNamedElement structItemNamedElement = structType.getLocalMember(null, structItemName, null);

					if(structItemNamedElement == null) {

						factory.logError("Fail to get the unpacked struct item value '" + structItemName + "'");
						return null;
					}

					IELParamValue structItemValue = 
							translateUnpackedValue(ELParamValues.ParamValueNumber.of(membersByName.get(structItemName)), structItemNamedElement, (XValueHolder) structValue); 

					structValue.putValueDirectly(structItemName, structItemValue);
				}

				return structValue;
			}

			// Numbers that are neither unpacked arrays nor unpacked structs pass through
			// unchanged.
			return parameterValue;

		} catch (Exception e) {

			// Any exception is logged and the untranslated value is kept.
			DVTLogger.INSTANCE.logError(e);
			return parameterValue;
		} 
	}	

	/**
	 * Base-class hook for the owning instance scope; for an instance holder that is the holder
	 * itself.
	 */
	@Override
	protected XInstValueHolder internalGetInstanceScope() {
		return this;
	}

	/**
	 * Interfaces expose themselves under the name self.
	 */
	public void initAssignOperators() {

		if(isInterface()) {
			putValueDirectly("self", this);
		}
	}

	/**
	 * With a parent, this holder becomes reachable from it by the last path segment; a later
	 * sibling with the same segment replaces the earlier entry. A null parent leaves it
	 * unregistered.
	 */
	protected void setParentInstanceScope(XInstValueHolder instanceValueHolder) {

		// instanceValueHolder may be null
		this.instanceScope = instanceValueHolder;

		if(instanceValueHolder != null) {

			instanceValueHolder.getSubInstances().put(path.lastSegment(), this);
		}
	}

	public XInstValueHolder getParentInstance() {
		return instanceScope;
	}

	@Override
	public XInstValueHolder getInstanceScope() {
		return this;
	}

	@Override
	public ELInstance getElInstance() {
		return instance;
	}

	/**
	 * Created on first use; LinkedHashMap keeps insertion order, which the debugger listing
	 * follows.
	 */
	public Map<String, XValueHolder> getSubInstances() {

		if(subInstances == null) {

			subInstances = new LinkedHashMap<>();
		}

		return subInstances;
	}

	/**
	 * Checks this holder's values and sub-instances, then each ancestor in turn through
	 * instanceScope; returns null when no level knows the name.
	 */
	@Override
	public IELParamValue getInstanceValue(String name) {

		IELParamValue subInstance = getValueDirectly(name);

		if(subInstance != null) {

			return subInstance;
		}

		if(instanceScope != null) {

			return instanceScope.getInstanceValue(name);
		}

		return null;
	}

	/**
	 * Adds sub-instances to the superclass lookup; a stored value wins over a sub-instance with
	 * the same name.
	 */
	@Override
	public IELParamValue getValueDirectly(String name) {

		IELParamValue value = super.getValueDirectly(name);

		if(value != null) {

			return value;
		}

		if(subInstances != null) {

			XValueHolder instValueHolder = subInstances.get(name);

			if(instValueHolder != null) {

				return instValueHolder;
			}
		}

		return null;
	}

	/**
	 * Field values stored here are returned scoped to this holder. During assertion evaluation the
	 * preponed value is used instead, and during default value sampling the init value, each
	 * falling back to the current value when null.
	 */
	@Override
	public ELParamValueScope getValue(IHid hid, IHidEvaluator hidInitialScope, BitVectorContext context, boolean isMethod, IHidEvaluationGuardian guardian) {

		String name = XUtils.getName(hid);

		IRfNamedElement element = hid.getElement();

		IELParamValue valueDirectly = super.getValueDirectly(name);

		// field members declared directly in this instance
		if(valueDirectly != null && element instanceof IRfFieldElement) {

			ELParamValueScope valueScope = ELParamValueScope.of(valueDirectly, this);

			if(guardian != null && (guardian.isEvalAssert() || guardian.isDefaultValueSampling())) {

				IELParamValue preponedValue = 
						guardian.isEvalAssert() 
						? super.getPreponedValueDirectly(name) 
								: factory.getInitValue(valueDirectly);

						return preponedValue != null ? ELParamValueScope.of(preponedValue, this) : valueScope; 
			} else {

				return valueScope;
			}
		}

		// A bare reference to a design element resolves to the nearest holder, starting at this
		// one and walking up instanceScope, whose named element is that element; with no match the
		// superclass lookup runs.
		if(hid.getParentHid() == null && element instanceof IRfDesignElement) {

			XInstValueHolder scope = this;

			do {

				IRfNamedElement namedElement = scope.getNamedElement();

				if(namedElement == element) {

					return ELParamValueScope.of(scope);
				}

			} while((scope = scope.instanceScope) != null);
		}

		return super.getValue(hid, hidInitialScope, context, isMethod, guardian);

	}

	/**
	 * Resolution order: local fields with the same preponed and init value cases as getValue, then
	 * sub-instances, then several cases that defer to the parent instance, and finally the
	 * superclass.
	 */
	@Override
	public ELParamValueScope getValueImpl(String name, IRfNamedElement element, 
			boolean isSuperAccess, boolean isMethod, boolean isDeclareMissingVariable, IHidEvaluationGuardian guardian) {

		IELParamValue valueDirectly = super.getValueDirectly(name);

		// field members declared directly in this instance
		if(valueDirectly != null && element instanceof IRfFieldElement) {

			ELParamValueScope valueScope = ELParamValueScope.of(valueDirectly, this);

			if(guardian != null && (guardian.isEvalAssert() || guardian.isDefaultValueSampling())) {

				IELParamValue preponedValue = 
						guardian.isEvalAssert() 
						? super.getPreponedValueDirectly(name) 
								: factory.getInitValue(valueDirectly);

						return preponedValue != null ? ELParamValueScope.of(preponedValue, this) : valueScope; 
			} else {

				return valueScope;
			}
		}

		if(subInstances != null) {

			XValueHolder instValueHolder = subInstances.get(name);

			if(instValueHolder != null) {

				return ELParamValueScope.of(instValueHolder, this);
			}
		}

		if(instanceScope != null) {

			// Names declared directly in the parent's element are resolved by the parent.
			if(element != null && element.getEnclosingScope() == instanceScope.getNamedElement()) {

				return instanceScope.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
			}

			// A reference to the parent's own element returns the parent holder.
			if(element == instanceScope.getNamedElement()) {

				return ELParamValueScope.of(instanceScope, this);
			}

			// When the parent is a generate block, genvars and parameters are resolved in the
			// parent.
			boolean isInstanceScopeGenerateBlock = isGenerateBlockInstance(instanceScope);

			if(isInstanceScopeGenerateBlock && element instanceof IRfFieldElement) {

				IRfFieldElement fieldElement = (IRfFieldElement) element;

				if(fieldElement.isGenvar() || fieldElement.isAnyParameter()) {

					return instanceScope.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
				}
			}

			// Instance and design references, and any name looked up from a generate block, climb
			// to the parent when the factory reports that this element has no member of that name.
			boolean isInstanceOrDesign = 
					element instanceof IRfInstanceElement 
					|| element instanceof IRfDesignElement
					|| isGenerateBlockInstance(this);

			if(isInstanceOrDesign && !factory.hasMember(getNamedElement(), name)) {

				return instanceScope.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
			}
		}

		return super.getValueImpl(name, element, isSuperAccess, isMethod, isDeclareMissingVariable, guardian);
	}

	/**
	 * Returns the named sub-instance scoped to this holder, or null when there are no
	 * sub-instances or no match.
	 */
	protected ELParamValueScope getSubInstance(String name) {

		if(subInstances == null) {
			return null;
		}

		XValueHolder instValueHolder = subInstances.get(name);

		if(instValueHolder != null) {

			return ELParamValueScope.of(instValueHolder, this);	
		}

		return null;
	}

	/**
	 * True only when the holder has an ELInstance whose isBlock returns true.
	 */
	private boolean isGenerateBlockInstance(XInstValueHolder instanceHolder) {

		if(instanceHolder == null || instanceHolder.instance == null) {
			return false;
		}

		if(instanceHolder.instance.isBlock()) {
			return true;

		}

		return false;
	}

	@Override
	public ElementPath getInstancePath() {
		return path;
	}

	/**
	 * Adds the parent first, tagged PARENT, then the sub-instances in insertion order, each name
	 * prefixed with a running counter. With isBreakOnFirst the map is returned right after the
	 * first entry added here.
	 */
	@Override
	public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean isFirstStackFrame, boolean isBreakOnFirst) {

		Map<DVTXVariableInfo, IELParamValue> variables = super.debuggerGetVariables(isFirstStackFrame, isBreakOnFirst);

		int instCount = 0;

		if(instanceScope != null) {

			variables.put(new DVTXVariableInfo(XUtils.prefix(instanceScope.path.lastSegment(), instCount++), DVTXVariableType.PARENT), instanceScope);

			if(isBreakOnFirst) {
				return variables;	
			}
		}

		if(subInstances != null && !subInstances.isEmpty()) {

			for (Map.Entry<String, XValueHolder> subInstanceEntry : subInstances.entrySet()) {

				variables.put(new DVTXVariableInfo(XUtils.prefix(subInstanceEntry.getKey(), instCount++), DVTXVariableType.NO_TYPE), subInstanceEntry.getValue());

				if(isBreakOnFirst) {
					return variables;
				}
			}
		}

		return variables;
	}

	/**
	 * True when the superclass reports variables or there is at least one sub-instance.
	 */
	@Override
	public boolean debuggerHasVariables(boolean isFirstStackFrame) {

		if(super.debuggerHasVariables(isFirstStackFrame) || (subInstances != null && !subInstances.isEmpty())) {

			return true;
		}

		return false;
	}	

	/**
	 * Creates values for field members that have none yet. Predefined gates take dummy ports from
	 * the instance description in place of local members.
	 */
	public void declareLocalVariables() {

		IRfNamedElement module = getNamedElement();

		Collection<? extends IRfNamedElement> members = null;

		if(module instanceof IRfPredefinedGate) {

			members = DesignUtils.getDummyPorts(instance.getDescription(), true);

		} else {

			members = module.xGetLocalMembers();
		}

		if(members == null || members.isEmpty()) {
			return;
		}

		for (IRfNamedElement member : members) {

			if(member instanceof IRfInstanceElement) {
				// instance elements are dealt with elsewhere, separate subInstances Map
				continue;
			}

			if((member instanceof IRfFieldElement && (((IRfFieldElement)member).isTypeParameter() || ((IRfFieldElement) member).isParameter()))) {
				// parameters had been declared already
				continue;
			}

			if(!(member instanceof IRfFieldElement)) {
				continue;
			}

			// Names that already hold a value, such as parameters stored by the constructor or
			// clocking block ports stored by declarePorts, are kept as they are.
			if(getValueDirectly(member.getName()) != null) {
				// was already declared
				continue;
			}

			// Sets path and line on the simulator, so messages raised while creating the value
			// name this member.
			XUtils.setPathAndLine(factory.xSim, member);

			// createMemberValue stores the new value; struct and union members then get their own
			// fields initialised.
			IELParamValue memberValue = XUtils.getValue(createMemberValue(member));

			if(memberValue instanceof XValueHolder && XUtils.isStructOrUnion(memberValue.getNamedElement())) {

				((XValueHolder)memberValue).initLocalVariables(false);
			}
		}	
	}

	/*
	 * HidOperator used to select a signal to connect array of instances ports.
	 */
	public static class XSelectOperator extends HidOperator {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Select bounds, where a negative value means the bound is absent. Two non-negative bounds
		 * form a range select; otherwise it is a single-index select on whichever bound is set.
		 */
		private int left, right;

		/**
		 * Built for array of instances port connections, with no source position and no
		 * qualifiers.
		 */
		public XSelectOperator(IHidObject hidObject, int left, int right) {
			super(
					IHidOperatorConstants.OperatorType.ARRAY_OF_INSTANCES_PORT_CONNECTION_SELECT.id, 
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "", -1, -1, -1, -1, 0L);

			setLHValue(hidObject);

			this.left = left;
			this.right = right;
		}

		@Override
		public boolean isRangeOrPartSelect() {

			if(left >= 0 && right >= 0) {
				return true;
			}

			return false;
		}

		@Override
		public boolean isExprOrBitSelect() {

			if(left >= 0 && right >= 0) {
				return false;
			}

			return true;
		}

		/**
		 * Example: left 7 and right 0 print name[7:0]; left 3 and right -1 print name[3].
		 */
		@Override
		public String toString() {

			if(left >= 0 && right >= 0) {

				return DVTStringUtil.appendString(getLHValue().toString(), "[", left, ":", right, "]");
			}

			if(left >= 0) {

				return DVTStringUtil.appendString(getLHValue().toString(), "[", left, "]");
			}

			return DVTStringUtil.appendString(getLHValue().toString(), "[", right, "]");
		}

		public int getLeft() {
			return left;
		}

		public int getRight() {
			return right;
		}

		/**
		 * Each bound that is set becomes a 32-bit vector with bits 31 down to 0; they are combined
		 * with this operator in an XComputedSelect and applied to the value through an
		 * XSelectProxy.
		 */
		private XSelectProxy createSelectProxy(int left, int right, IELParamValue value, BitVectorContext context,
				IHidEvaluationGuardian guardian) {

			IELParamValue[] computedValues;

			if(left >= 0 && right >= 0) {
				computedValues = new IELParamValue[] { 

						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))),
						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(right))) 
				};
			} else if(left >= 0) {
				computedValues = new IELParamValue[] { 

						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))) 
				};
			} else {
				computedValues = new IELParamValue[] { 

						ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(right))) 
				};
			}

			XComputedSelect computedSelects = new XComputedSelect(this, computedValues);

			return new XSelectProxy(value, computedSelects, context, guardian);
		}

		/**
		 * Throws SkippedHidObjectEvaluationException when the guardian asks to skip. The base is
		 * sized with a copy of the guardian; an unsuccessful result gives UNDEFINED_VALUE,
		 * otherwise a select proxy value scoped like the base.
		 */
		@Override
		public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin, IHidEvaluationGuardian guardian) {

			if(guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}

			ELParamValueScope valueToSelectRawScope = ELUtils.evaluateForSize(getLHValue(), evaluator, origin, guardian.copy());
			IELParamValue valueToSelectRaw = XUtils.getValue(valueToSelectRawScope);
			IELParamValue valueToSelectScope = (IELParamValue) XUtils.getScope(valueToSelectRawScope);

			if(ELUtils.isUnsuccessfulEval(valueToSelectRaw)) {
				return ELParamValueScope.UNDEFINED_VALUE;
			}

			XSelectProxy selectProxy = createSelectProxy(left, right, valueToSelectRaw, BitVectorContext.of(origin, false), guardian);

			IELParamValue value = XValueHolderFactory.createSelectProxyValue(valueToSelectRaw, selectProxy, true, false, LanguageKind.VLOG);

			return ELParamValueScope.of(value, valueToSelectScope);
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {

			if(guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}

			IHidObject lhValue = getLHValue();

			// The base keeps the caller's origin but not its context flag; the caller's full
			// context goes to the select proxy instead.
			BitVectorContext noContext = BitVectorContext.of(context == null ? null : context.getOrigin(), false);
			ELParamValueScope valueToSelectRawScope = ELUtils.evaluate(lhValue, evaluator, noContext, guardian.copy());
			IELParamValue valueToSelectRaw = XUtils.getValue(valueToSelectRawScope);
			IHidEvaluator valueToSelectScope = XUtils.getScope(valueToSelectRawScope);

			// A null base throws UnknownHidObjectEvaluationException, while an unsuccessful one
			// returns UNDEFINED_VALUE.
			if(valueToSelectRaw == null) {

				throw new UnknownHidObjectEvaluationException(this);

			} else if(ELUtils.isUnsuccessfulEval(valueToSelectRaw)) {

				return ELParamValueScope.UNDEFINED_VALUE;
			}

			XSelectProxy selectProxy = createSelectProxy(left, right, valueToSelectRaw, context, guardian);

			IELParamValue value = XValueHolderFactory.createSelectProxyValue(valueToSelectRaw, selectProxy, false, false, LanguageKind.VLOG);

			return ELParamValueScope.of(value, valueToSelectScope);
		}

		/**
		 * This synthetic operator reports no source position, usage index or language kind.
		 */
		@Override
		public int getVirtualOffset() {
			return -1;
		}

		@Override
		public int getUsageIndex() {
			return -1;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return null;
		}

		/**
		 * Builds a two-bound select from left and right on an implicit hid created from the text
		 * of left.
		 */
		public ListContainer<XComputedSelect> getComputedSelects() {

			IELParamValue[] computedValues = { 

					ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))),
					ELParamValues.ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(right))) 
			};

			XComputedSelect computedSelects = new XComputedSelect(HidUtils.makeStandInImplicit(Integer.toString(left), 0), computedValues);

			return computedSelects; 
		}
	}

	/**
	 * Connects only interface ports; any constant assign runnables created are put in a list
	 * nobody keeps.
	 */
	public void collectInterfacePortConnections() {

		collectPortConnections(new ArrayList<Runnable>(), true);
	}

	/**
	 * Connects every non-interface port; constant assign runnables are appended to the caller's
	 * list for later execution.
	 */
	public void collectPortConnections(List<Runnable> constantAssigns) {

		collectPortConnections(constantAssigns, false);
	}
	
	/**
	 * Interfaces first compute their own inout coercion. Then, for each connected non-interface
	 * port that is coerced to inout and whose signal allows coercion, input and output port
	 * elements found in that signal are marked coerce-inout too.
	 */
	public void computePortCoercion() {
		IRfNamedElement namedElement = getNamedElement();
		IRfInstanceElement instanceElement = instance.getDescription();

		List<IHidOperator> operators = instanceElement.xGetPortConnections((IRfDesignElement) namedElement);
		
		if (isInterface()) {
			((IRfInterface)namedElement).xComputeCoerceInout();
		}

		for(IHidOperator operator : operators) {

			IHidObject signalOperator = operator.getFirstRHValue();

			if(XUtils.isUnconnected(signalOperator)) {
				continue;
			}

			IHid portHid = (IHid) operator.getLHValue();

			if(XUtils.isInterfacePort(portHid)) {
				continue;
			}

			IRfNamedElement hidElement = portHid.getElement();

			boolean isPortCoerced = 
					hidElement instanceof IRfPortElement
					&& ((IRfPortElement) hidElement).isCoerceInout()
					&& XUtils.isAllowPortCoerce(signalOperator);
			
			if(isPortCoerced) {
				Set<IHid> flattened = HidUtils.flattenToHids(signalOperator, HidFlatteningOption.IMPLICITS_EXCLUDED);
				for (IHid hid : flattened) {
					if (hid.getElement() instanceof IRfPortElement) {
						if (((IRfPortElement) hid.getElement()).isInput()) {
							((IRfPortElement)hid.getElement()).setCoerceInout();
						} else if (((IRfPortElement) hid.getElement()).isOutput()) {
							((IRfPortElement)hid.getElement()).setCoerceInout();
						}
					}
				}
			}
		}
	}

	/**
	 * For each connected port of the requested kind, builds override operators that evaluate the
	 * connection in the parent scope and registers them as drivers and in the assign, init and
	 * release maps. Output wrappers are keyed by the port's unique id, input wrappers by the
	 * unique ids of the signal's driver values.
	 */
	private void collectPortConnections(List<Runnable> constantAssigns, boolean isInterfacePortEnable) {

		IRfNamedElement namedElement = getNamedElement();
		IRfInstanceElement instanceElement = instance.getDescription();

		List<IHidOperator> operators = instanceElement.xGetPortConnections((IRfDesignElement) namedElement);
		
		// Messages use the instance element's parser path, with '@' plus the hierarchy path as the
		// default.
		ParserPath parserPath = XUtils.getParserPath(instanceElement, new ParserPath("@"+path.toString()));

		boolean isArrayOfInstances = instanceElement.isArray();

		int arrayItemIndex = -1;
		int arraySize = -1;
		boolean isAscending = false;
		
		// For an array of instances, the index in brackets is cut from the last path segment.
		// Example: range [3:0] and segment u[2] give lowerIndex 0, arrayItemIndex 2, arraySize 4
		// and isAscending false.
		if(isArrayOfInstances) {

			String lastSegment = path.lastSegment();

			// getting the instance index
			String indexesText = lastSegment.substring(instanceElement.getName().length() + 1, lastSegment.length() - 1);

			// Only one array dimension is handled; more log an error and leave this instance
			// without any port connections.
			if(indexesText.contains("][")) {

				factory.logError("Multiple-dimensional arrays of instances are not supported");
				return;
			}

			int [] indexes = instanceElement.xGetUnpackedIndexes(this, factory.getEvaluationGuardian(true));

			int lowerIndex = Math.min(indexes[0], indexes[1]);

			arrayItemIndex = Integer.parseInt(indexesText) - lowerIndex;
			arraySize = Math.abs(indexes[0] - indexes[1]) + 1;
			isAscending = indexes[1] >= indexes[0];

		}

		for(IHidOperator operator : operators) {

			IHidObject signalOperator = operator.getFirstRHValue();

			if(XUtils.isUnconnected(signalOperator)) {
				continue;
			}

			IHid portHid = (IHid) operator.getLHValue();

			String portName = XUtils.getName(portHid);
			boolean isInterfacePort = XUtils.isInterfacePort(portHid);

			// Interface ports and ordinary ports are handled in separate passes, chosen by
			// isInterfacePortEnable.
			if(isInterfacePortEnable && !isInterfacePort) {
				continue;

			} else if(!isInterfacePortEnable && isInterfacePort) {
				continue;
			}

			IRfNamedElement hidElement = portHid.getElement();

			boolean isPortCoerced = 
					hidElement instanceof IRfPortElement
					&& ((IRfPortElement) hidElement).isCoerceInout()
					&& XUtils.isAllowPortCoerce(signalOperator);

			// A coerced port is treated as inout whatever direction it was declared with.
			boolean isInputPort = isPortCoerced ? false : XUtils.isInputPort(portHid, signalOperator);
			boolean isOutputPort = isPortCoerced ? false : XUtils.isOutputPort(portHid, signalOperator);
			boolean isInoutPort = isPortCoerced ? true : XUtils.isInoutPort(portHid, signalOperator);

			if(isPortCoerced) {
				factory.logWarning("Coerced port '" + hidElement.getNameAndEnclosing() + "' to inout when resolving instance '" + instance.getHierarchyPath() + "'", instanceElement.getDeclaration(), operator.getLine());
			}

			// Two shallow copies share one port wrapper; the second can become the inout driver
			// copy, so input and output directions get separate operators.
			HidOperator operatorCopy1 = operator.shallowCopy();
			HidOperator operatorCopy2 = operator.shallowCopy();

			// XEvalOverrideHid makes the port side evaluate in this instance, while the whole
			// connection is evaluated in the parent.
			XEvalOverrideHid overridePortHid = new XEvalOverrideHid(this, (Hid) portHid);

			operatorCopy1.setLHValue(overridePortHid);
			operatorCopy2.setLHValue(overridePortHid);

			factory.setCurrentParserPath(parserPath);
			factory.setCurrentLineNumber(operator.getLine());

			IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);

			// In an array of instances, a signal exactly arraySize times the port size is split so
			// that each instance connects only its own slice; any other size leaves the connection
			// whole.
			if(isArrayOfInstances && signalOperator != null) {


				try {

					IELParamValue signalValue = XUtils.getValue(ELUtils.evaluate(signalOperator, instanceScope, null, guardian.copy()));

					if(ELUtils.isUnsuccessfulEval(signalValue)) {
						guardian.logError("Fail to evaluate signal '" + signalOperator + "' size in port connection!");
						continue;
					}

					IELParamValue portValue = XUtils.getValue(ELUtils.evaluate(portHid, this, null, guardian.copy()));

					if(ELUtils.isUnsuccessfulEval(portValue)) {
						guardian.logError("Fail to evaluate port '" + portHid + "' size in port connection!");
						continue;
					}

					int portSize = portValue.getSize();
					int signalSize = signalValue.getSize();

					if(arraySize > 0 && signalSize == arraySize * portSize) {

						if(signalValue instanceof XArrayValueHolder) {

							XArrayValueHolder array = (XArrayValueHolder) signalValue;

							// The slice index is mirrored when the instance range and the array
							// run in different directions; the array's index offset then moves it
							// into the array's own numbering. Example: arraySize 4, item 1,
							// opposite directions give index 2.
							int index = isAscending ^ array.isAscending() ? arraySize - arrayItemIndex - 1 : arrayItemIndex;
							int indexOffset = array.getIndexOffset();

							XSelectOperator selectOperator = new XSelectOperator(signalOperator, index + indexOffset, -1);

							operatorCopy1.setRHValues(selectOperator);
							operatorCopy2.setRHValues(selectOperator);

						} else {

							// For a vector signal the slice is the index times the port size plus
							// the port's own bounds. Example: port [7:0] and index 2 give bits 23
							// down to 16.
							int [] packed = signalValue.getDVTNumber().getPacked();

							boolean isAscendingSignal = packed != null && packed[0] < packed[1];

							int index = isAscending ^ isAscendingSignal ? arraySize - arrayItemIndex - 1 : arrayItemIndex;

							int selectLeft = index * portSize + ((VlogBitVector) portValue.getDVTNumber()).getLeft();
							int selectRight = index * portSize + ((VlogBitVector) portValue.getDVTNumber()).getRight();

							// A signal that already has selects is rebuilt by the factory as a
							// part select of width portSize. A minus part select counts the index
							// from the other end, and any other select uses the lower bound of its
							// computed indexes as base.
							if(signalOperator instanceof HidAccess && ((HidAccess) signalOperator).getSelectsContainer() != null) {

								// signal refers to array items through a select

								HidAccess signalHidAccess = (HidAccess) signalOperator;

								ListContainer<IHidObject> selects = signalHidAccess.getSelectsContainer();
								IHidObject lastSelect = XUtils.last(selects);

								HidAccess selectHidAccess;

								if((lastSelect instanceof HidOperator) && ((HidOperator) lastSelect).isPlusIndexPartSelect()) {

									HidOperator selectOperator = (HidOperator) lastSelect;

									IHidObject base = selectOperator.getLHValue(); // we just need the name and indexesPartSelect right now

									selectHidAccess = factory.createSelectHidAccess(base, portSize, index, true, signalHidAccess.getLanguageKind());

								} else if((lastSelect instanceof HidOperator) && ((HidOperator) lastSelect).isMinusIndexPartSelect()) {

									HidOperator selectOperator = (HidOperator) lastSelect;

									// reversing the part select interval startIndex
									index = arraySize - index - 1;

									IHidObject base = selectOperator.getLHValue(); // we just need the name and indexesPartSelect right now

									selectHidAccess = factory.createSelectHidAccess(base, portSize, index, false, signalHidAccess.getLanguageKind());

								} else {

									ListContainer<XComputedSelect> computedSelects = XValueHolderFactory.computeSelects(lastSelect, null, this, false, guardian, null);
									XComputedSelect computedSelect = XUtils.last(computedSelects);

									int [] indexes = computedSelect.getIndexes(true);

									int base = Math.min(indexes[0], indexes[1]);

									selectHidAccess = factory.createSelectHidAccess(base, portSize, index, true, signalHidAccess.getLanguageKind());
								}

								selectHidAccess.setParentHid(signalHidAccess.getParentHid());

								operatorCopy1.setRHValues(selectHidAccess);
								operatorCopy2.setRHValues(selectHidAccess);

							} else {

								if((isOutputPort || isInoutPort) && signalOperator instanceof IHidOperator && ((IHidOperator) signalOperator).isVLOGConcatenation(true)) {

									guardian.logError("Array of instances output ports connected to a concatenation is unsupported");
								}

								// For an ascending signal the bounds are swapped, and an access is
								// replaced by its parent hid before the select is applied.
								if(isAscendingSignal) {

									int temp = selectLeft;

									selectLeft = selectRight;
									selectRight = temp;
								}

								signalOperator = signalOperator instanceof HidAccess 
										? ((HidAccess) signalOperator).getParentHid() : signalOperator;

										XSelectOperator selectOperator = new XSelectOperator(signalOperator, selectLeft, selectRight);

										operatorCopy1.setRHValues(selectOperator);
										operatorCopy2.setRHValues(selectOperator);	
							}

						} 
					}

				} catch (IELParamValue.BBoxEvaluationException e) {
					// A black box value skips this port entirely.
					continue;
				} 
			}

			// Re-reads the right side, since the slicing above may have replaced it in the copies.
			signalOperator = operatorCopy1.getFirstRHValue();

			XEvalOverrideHidOperator inputOverrideOperator;
			XEvalOverrideHidOperator outputOverrideOperator;

			// An inout port gets two wrappers over separate copies, the output one marked as the
			// inout left-side driver; other ports share one wrapper for both roles. Both evaluate
			// in the parent scope.
			if (isInoutPort) {
				inputOverrideOperator = new XEvalOverrideHidOperator(instanceScope, operatorCopy1, parserPath);

				operatorCopy2.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
				outputOverrideOperator = new XEvalOverrideHidOperator(instanceScope, operatorCopy2, parserPath);

			} else {
				inputOverrideOperator = new XEvalOverrideHidOperator(instanceScope, operatorCopy1, parserPath);
				outputOverrideOperator = inputOverrideOperator;
			}

			// Every path below needs the port value; when it cannot be evaluated an error is
			// logged and the port skipped.
			IELParamValue portValue = XUtils.getValue(ELUtils.evaluate(portHid, this, null, guardian.copy()));

			if(ELUtils.isUnsuccessfulEval(portValue)) {

				guardian.logError("Port connection LHS (" + portName + ") evaluation fail!");
				continue;
			}

			// Interface ports are linked to the signal's holder and get no assign operators.
			if(isInterfacePort) {
				//connect interface port

				try {

					IELParamValue signalValue = XUtils.getValue(ELUtils.evaluate(signalOperator, instanceScope, null, guardian.copy()));

					if(ELUtils.isUnsuccessfulEval(signalValue)) {
						guardian.logError("Interface port connection RHS (" + signalOperator + ") evaluation fail");
						continue;
					}

					connectInterfacePort(portValue, signalValue);

				} catch (IELParamValue.BBoxEvaluationException e) {
					continue;
				} 

				continue;
			}

			// Map keys are unique ids of original values, as in the other collect methods, so
			// operators collected by different methods for the same value share an entry.
			IELParamValue portOriginal = XUtils.getOriginal(portValue, true);

			// LHS assign operator
			if(isOutputPort || isInoutPort) {

				int portUniqueId = factory.getUniqueId(portOriginal, true);

				XUtils.addToSetInMap(portUniqueId, outputOverrideOperator, factory.getAssignOperatorsMap());
			}

			// RHS assign operators
			boolean isConstantInit = true;

			// Any real hid among the drivers marks the connection non-constant; only inputs and
			// inouts then key the input wrapper under that driver value's unique id.
			Set<IHid> rhHids = XUtils.getDrivers(operatorCopy1, XUtils.ASSIGN_HID_FLATTENING, this, guardian);

			for(IHid hid : rhHids) {

				try {

					if(!HidUtils.isHid(hid)) {
						continue;
					}

					isConstantInit = false;

					if(!isInputPort && !isInoutPort) {
						continue;
					}

					IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, instanceScope, null, guardian.copy()));

					if(ELUtils.isUnsuccessfulEval(value)) {
						guardian.logError("Port connection RHS (" + XUtils.getName(hid) + ") evaluation fail");
						continue;
					}

					// Drivers that evaluate to whole instance holders are not used as keys.
					if(value instanceof XInstValueHolder) {
						continue;
					}

					IELParamValue original = XUtils.getOriginal(value, true);

					int inputUniqueId = factory.getUniqueId(original, true);

					boolean isSignalHid = hid == signalOperator;

					// Port sharing: when the signal itself is a plain non-struct number feeding an
					// input, the first port on that signal records its value as shared and
					// registers its operator. A later port whose value has no unique id yet and
					// matches the type reuses the shared value object instead of getting an
					// operator.
					if(!factory.disablePortSharing() && isInputPort && isSignalHid 
							&& portOriginal instanceof ELParamValues.ParamValueNumber && original instanceof ELParamValues.ParamValueNumber && !original.isStruct(true)) {

						ELParamValues.ParamValueNumber sharedPortValue = factory.getSharedPortValue(inputUniqueId);

						if(sharedPortValue != null) {

							int portUniqueId = factory.getUniqueId(portOriginal, false);

							if(portUniqueId < 0 && XUtils.isSameType((ELParamValues.ParamValueNumber) portOriginal, sharedPortValue)) {

								putValueDirectly(portName, sharedPortValue);

								XUtils.increment("port shared");

								// The shared reference is recorded with the port name and this
								// holder.
								factory.setSharedPortReference(portName, sharedPortValue, this);

							} else {

								XUtils.addToSetInMap(inputUniqueId, inputOverrideOperator, factory.getAssignOperatorsMap());
							}

						} else {

							factory.setSharedPortValue(inputUniqueId, (ELParamValues.ParamValueNumber) portOriginal);

							XUtils.addToSetInMap(inputUniqueId, inputOverrideOperator, factory.getAssignOperatorsMap());
							factory.setSharedPortReference(portName, (ELParamValues.ParamValueNumber) portOriginal, this);
						}

					} else {

						XUtils.addToSetInMap(inputUniqueId, inputOverrideOperator, factory.getAssignOperatorsMap());
					}

				} catch (IELParamValue.BBoxEvaluationException e) {
					// if black box, even  original value will be black box value 
					continue;
				} 
			}

			// With no hid driver, the input is flagged as driven by a constant and recorded as an
			// init assign; it joins the assign map only when the caller runs the queued runnable.
			if(isConstantInit && (isInputPort || isInoutPort)) {

				inputOverrideOperator.operator.addQualifier(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());

				int portUniqueId = factory.getUniqueId(portOriginal, true);

				factory.addInitAssignOperator(portUniqueId, inputOverrideOperator);

				// Runnable lambda to add only right before running, after all interfaces and modules creation was completed
				constantAssigns.add(() -> {
					XUtils.addToSetInMap(portUniqueId, inputOverrideOperator, factory.getAssignOperatorsMap());
				});
			}

			// Outputs and inouts drive the signal's left-side objects from the parent scope;
			// inputs and inouts drive the port, wrapped so it resolves in this instance. Release
			// operators are registered for the same targets.
			if(isOutputPort || isInoutPort) {

				List<IHidObject> hidObjects = XUtils.getLHObjects(signalOperator);

				factory.setDrivers(instanceScope, hidObjects, outputOverrideOperator);

				setReleaseOperators(guardian, outputOverrideOperator, hidObjects);
			}

			if(isInputPort || isInoutPort) {

				List<IHidObject> hidObjects = Collections.<IHidObject>singletonList(new XEvalOverrideHid(this, (Hid) portHid));

				factory.setDrivers(this, hidObjects, inputOverrideOperator);

				setReleaseOperators(guardian, inputOverrideOperator, hidObjects);
			}
		}
	}

	/**
	 * Array ports are linked element by element, each side indexed from its own offset; other
	 * ports take the signal through updateValue. Example: port offset 0 and signal offset 2 pair
	 * port element 1 with signal element 3. Exceptions are logged and end the linking.
	 */
	private void connectInterfacePort(IELParamValue portValue, IELParamValue signalValue) {
		try {
			if(portValue instanceof XArrayValueHolder) {

				int size = ((XArrayValueHolder)portValue).size();
				for (int i = 0; i < size; i++) {

					int portOffset = ((XArrayValueHolder)portValue).getIndexOffset();
					int signalOffset = ((XArrayValueHolder)signalValue).getIndexOffset();

					connectInterfacePort(((XArrayValueHolder)portValue).getZValue(i + portOffset), ((XArrayValueHolder)signalValue).getZValue(i + signalOffset));
				}

			} else {
				((XValueHolder)portValue).updateValue(signalValue, true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Predefined gates get assign operators built from their port connections, drive strength and
	 * delay, or none in optimized mode. Other designs collect theirs with XLocalAssignsVisitor
	 * plus clocking eq assigns. Each operator is registered in order, followed by the port
	 * expressions.
	 */
	public void collectAssignOperators(List<Runnable> constantAssigns, boolean isRuntimeElabOptimizedMode) {

		IRfNamedElement design = getNamedElement();
		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(false);
		
		List<IHidOperator> operators;
		List<IHidOperator> portExpressionOperators;
		
		ParserPath parserPath;
		
		if(design.isPredefined()) {

			if(isRuntimeElabOptimizedMode) {

				operators = Collections.emptyList();
			} else {

				IRfInstanceElement instanceElement = instance.getDescription();
				IRfInstanceElement description = instance.getDescription();
				HidOperator driveStrength = XUtils.getInstanceDriveStrength(description);
				HidOperator delayControl = XUtils.getInstanceDelayControl(description);
				List<IHidOperator> portConnections = instanceElement.xGetPortConnections((IRfDesignElement) design);							
				operators = design.xGetPredefGateAssignOperators(driveStrength, delayControl, portConnections, HidOperatorOccurrence.DUMMY_OCCURRENCE, guardian);
			}

			portExpressionOperators = null;
			parserPath = new ParserPath("<predefined gate>");

		} else {

			// Module, interface, etc.

			operators = new ArrayList<>();
			portExpressionOperators = new ArrayList<>();

			XLocalAssignsVisitor visitor = new XLocalAssignsVisitor(operators, portExpressionOperators, design, isRuntimeElabOptimizedMode, guardian);
			IHidHolder hidHolder = design.getHidHolder();

			if (hidHolder != null) {
				hidHolder.visitHidObject(null, visitor);
			}

			if (design instanceof IRfDesignElement) {
				((IRfDesignElement)design).xCollectClockingEqAssigns(operators, this, guardian);
			}

			parserPath = XUtils.getParserPath(design, new ParserPath("@"+path.toString()));
		}

		for (IHidOperator operator : operators) {
			// Path and line are set before each operator, so messages from collectAssignOperator
			// point to it.
			factory.setCurrentParserPath(parserPath);
			factory.setCurrentLineNumber(operator.getLine());
			collectAssignOperator(operator, constantAssigns, parserPath);
		}

		if (portExpressionOperators != null) {

			for (IHidOperator operator : portExpressionOperators) {
				factory.setCurrentLineNumber(operator.getLine());
				collectPortExpressionOperator(operator, isRuntimeElabOptimizedMode, parserPath);
			}
		}
	}

	/**
	 * Wraps the operator to evaluate in this holder, makes it the driver of its left-side objects,
	 * registers release operators, and keys it in the assign map under the unique id of each
	 * right-side hid value.
	 */
	private void collectAssignOperator(IHidOperator operator, List<Runnable> constantAssigns, ParserPath parserPath) {

		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(true);

		XEvalOverrideHidOperator overrideOperator = new XEvalOverrideHidOperator(this, (HidOperator) operator, parserPath);

		boolean isDeclarationAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) || operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);

		IHidObject leftOperand = operator.xGetAssignmentLHS();

		List<IHidObject> hidObjects = XUtils.getLHObjects(leftOperand);

		// hidden declaration assigns of clocking blocks are skipped
		if(isDeclarationAssign && this instanceof XClockingValueHolder && operator.hasOccurrence(HidOperatorQualifier.IS_HIDDEN)) {
			return;
		}

		factory.setDrivers(this, hidObjects, overrideOperator);

		setReleaseOperators(guardian, overrideOperator, hidObjects);

		boolean isConstantInit = true;

		Set<IHid> rhHids = XUtils.getDrivers(operator, XUtils.ASSIGN_HID_FLATTENING, this, guardian);

		for(IHid hid : rhHids) {

			try {

				if(!HidUtils.isHid(hid)) {
					continue;
				}

				IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, this, null, guardian.copy()));

				if(ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate '" + hid + "' in scope of '" + this + "' (id:0004)");
					continue;
				}

				if(value instanceof XInstValueHolder) {
					continue;
				}

				// Any right-side hid with a usable value other than an instance holder makes the
				// assign non-constant.
				isConstantInit = false;

				IELParamValue original = XUtils.getOriginal(value, true);

				int uniqueId = factory.getUniqueId(original, true);

				XUtils.addToSetInMap(uniqueId, overrideOperator, factory.getAssignOperatorsMap());

			} catch (IELParamValue.BBoxEvaluationException e) {
				// if black box, even  original value will be black box value 
				continue;
			} 
		}

		Collection<IHidObject> lhHidObjects = XUtils.getLHObjects(leftOperand);

		// A constant assign is flagged and stored as an init assign for each left-side target;
		// except for declaration assigns to non-net variables, it is also queued as a runnable for
		// the assign map.
		if(isConstantInit) {

			((HidOperator) operator).addQualifier(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());

			for(IHidObject hidObject : lhHidObjects) {

				IHid hid = XUtils.getParentHid(hidObject);

				IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, this, null, guardian.copy()));

				if(ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Fail to evaluate '" + hid + "' in scope of '" + this + "' (id:0005)");
					continue;
				}

				IELParamValue original = XUtils.getOriginal(value, true);

				int uniqueId = factory.getUniqueId(original, true);

				factory.addInitAssignOperator(uniqueId, overrideOperator);

				if(isDeclarationAssign && XUtils.netType(hid) == IRfNamedElement.NetType.NONE) {
					continue;
				}

				// Runnable lambda to add only right before running, after all interfaces and modules creation was completed
				constantAssigns.add(() -> {
					XUtils.addToSetInMap(uniqueId, overrideOperator, factory.getAssignOperatorsMap());	
				});
			}
		}

		// Non-constant or delayed assigns outside declarations start their targets as all X: a
		// 4-state vector target that is not an input or inout port is overwritten with an X mask
		// of its size. Array results are left alone. Example: an 8-bit logic target becomes 8'bx.
		boolean isUnknownValueInit = !isConstantInit || operator instanceof HidEvalCenter.DelayedContinuousAssign;

		if(!isDeclarationAssign && isUnknownValueInit) {

			IELParamValue value = XUtils.getValue(ELUtils.evaluate(leftOperand, this, null, guardian.copy()));

			if(ELUtils.isUnsuccessfulEval(value)) {
				return;
			}

			if(value instanceof XArrayValueHolder) {
				return;
			}

			for(IHidObject hidObject : lhHidObjects) {

				IHid hid = XUtils.getParentHid(hidObject);

				if(XUtils.isInoutPort(hid, null) || XUtils.isInputPort(hid, null)) {
					continue;
				}

				if (!(value instanceof ELParamValues.ParamValueNumber)) {
					continue;
				}

				DVTNumber number = value.getDVTNumber();

				if(DVTNumber.isUndefined(number) || !number.is4State() || !(number instanceof VlogBitVector)) {
					continue;
				}

				VlogBitVector newValue = VlogBitVector.copy((VlogBitVector)number, VlogBitVector.createMaskOfType(MaskType.X, number.getSize()));
				value.updateValue(ELParamValues.ParamValueNumber.of(newValue, value.getElement(), value.getEnumTypeWrapper()), guardian);
			}
		}
	}

	/**
	 * Adds the wrapper to the release list under the unique id of each left-side hid, evaluated in
	 * the wrapper's own scope; non-net declaration assign targets and hids that fail to evaluate
	 * are skipped.
	 */
	private void setReleaseOperators(IHidEvaluationGuardian guardian, XEvalOverrideHidOperator overrideOperator, List<IHidObject> hidObjects) {

		XValueHolder evaluator = overrideOperator.getOverrideEvaluator();

		for (IHidObject hidObject : hidObjects) {

			Hid hid = XUtils.getParentHid(hidObject);

			if(hid == null) {
				continue;
			}

			boolean isDeclarationAssign = overrideOperator.isDeclarationAssign();
			
			if (isDeclarationAssign && XUtils.netType(hid) == IRfNamedElement.NetType.NONE) {
				// declaration assigns of non-net variables get no release operator
				continue;
			}

			IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, evaluator, null, guardian.copy()));

			if(ELUtils.isUnsuccessfulEval(value)) {
				guardian.logError("Fail to evaluate '" + hid + "' in scope of '" + evaluator + "' (id:0006)");
				continue;
			}

			IELParamValue original = XUtils.getOriginal(value, true);

			XUtils.addToListInMap(factory.getUniqueId(original, true), overrideOperator, factory.getReleaseOperatorsMap());
		}
	}

	/**
	 * Handles one port expression of this design element; unconnected associations are ignored,
	 * and an implicit port hid is converted to a real hid first.
	 */
	private void collectPortExpressionOperator(IHidOperator operator, boolean isRuntimeElabOptimizedMode, ParserPath parserPath) {

		IHidObject signalOperator = operator.getFirstRHValue();

		if(signalOperator != null && HidUtils.isHidImplicit(signalOperator) && ((IHidImplicit) signalOperator).isUnconnectedAssociation()) {
			// unconnected port
			return;
		}

		IHid portHid = (IHid) operator.getLHValue();
		String portName = XUtils.getName(portHid);

		if(portHid instanceof IHidImplicit) {
			portHid = ((IHidImplicit) portHid).xToHid(getNamedElement(), operator.getOccurrence());
		}

		boolean isInterfacePort = XUtils.isInterfacePort(portHid);

		if(isRuntimeElabOptimizedMode && !isInterfacePort) {
			// skip port expressions except interface ports in optimized mode
			return;
		}

		// As for port connections, both copies share one port wrapper, and an inout port gets a
		// second wrapper marked as the inout left-side driver; here both wrappers evaluate in this
		// holder.
		HidOperator operatorCopy1 = operator.shallowCopy();
		HidOperator operatorCopy2 = operator.shallowCopy();

		XEvalOverrideHid overridePortHid = new XEvalOverrideHid(this, (Hid) portHid);

		operatorCopy1.setLHValue(overridePortHid);
		operatorCopy2.setLHValue(operatorCopy1.getLHValue());

		IHidEvaluationGuardian guardian = factory.getEvaluationGuardian(true);

		boolean isInputPort = XUtils.isOutputPort(portHid, signalOperator);
		boolean isInoutPort = XUtils.isInoutPort(portHid, signalOperator);
		boolean isOutputPort = XUtils.isInputPort(portHid, signalOperator);

		XEvalOverrideHidOperator inputOverrideOperator = new XEvalOverrideHidOperator(this, operatorCopy1, parserPath);

		XEvalOverrideHidOperator outputOverrideOperator;

		if (isInoutPort) {
			operatorCopy2.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
			outputOverrideOperator = new XEvalOverrideHidOperator(this, operatorCopy2, parserPath);

		} else {
			outputOverrideOperator = inputOverrideOperator;
		}

		if(isOutputPort || isInoutPort) {

			List<IHidObject> hidObjects = XUtils.getLHObjects(signalOperator);

			factory.setDrivers(this, hidObjects, outputOverrideOperator);

			setReleaseOperators(guardian, outputOverrideOperator, hidObjects);
		}

		if(isInputPort || isInoutPort) {

			List<IHidObject> hidObjects = Collections.<IHidObject>singletonList(new XEvalOverrideHid(this, (Hid) portHid));

			factory.setDrivers(this, hidObjects, inputOverrideOperator);

			setReleaseOperators(guardian, inputOverrideOperator, hidObjects);
		}

		// LHS assign operator
		if(isOutputPort || isInoutPort) {

			IELParamValue value = XUtils.getValue(ELUtils.evaluate(portHid, this, null, guardian.copy()));

			if(ELUtils.isUnsuccessfulEval(value)) {
				guardian.logError("Port connection LHS (" + portName + ") evaluation fail!");
				return;
			}

			IELParamValue original = XUtils.getOriginal(value, true);

			XUtils.addToSetInMap(factory.getUniqueId(original, true), outputOverrideOperator, factory.getAssignOperatorsMap());
		}

		// Interface port expressions link the port to the signal's holder, evaluated in the parent
		// scope, and return without assign operators.
		if(isInterfacePort) {

			//connect interface port

			try {

				IELParamValue portValue = XUtils.getValue(ELUtils.evaluate(portHid, this, null, guardian.copy()));

				if(ELUtils.isUnsuccessfulEval(portValue)) {
					guardian.logError("Interface port connection LHS (" + portName + ") evaluation fail!");
					return;
				}

				IELParamValue signalValue = XUtils.getValue(ELUtils.evaluate(signalOperator, instanceScope, null, guardian.copy()));

				if(ELUtils.isUnsuccessfulEval(signalValue)) {
					guardian.logError("Interface port connection RHS (" + signalOperator + ") evaluation fail!");
					return;
				}

				connectInterfacePort(portValue, signalValue);

			} catch (IELParamValue.BBoxEvaluationException e) {
				// do nothing
			} 

			return;
		}

		// RHS assign operators
		Set<IHid> rhHids = XUtils.getDrivers(operatorCopy1, XUtils.ASSIGN_HID_FLATTENING, this, guardian);

		// Driver hids of the copy key the input wrapper in the assign map; this method adds no
		// init assigns and no constant runnables.
		for(IHid hid : rhHids) {

			try {

				if(!HidUtils.isHid(hid)) {
					continue;
				}

				if(!isInputPort && !isInoutPort) {
					continue;
				}

				IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, this, null, guardian.copy()));

				if(ELUtils.isUnsuccessfulEval(value)) {
					guardian.logError("Port connection RHS (" + hid + ") evaluation fail!");
					continue;
				}

				if(value instanceof XInstValueHolder) {
					continue;
				}

				IELParamValue original = XUtils.getOriginal(value, true);

				XUtils.addToSetInMap(factory.getUniqueId(original, true), inputOverrideOperator, factory.getAssignOperatorsMap());

			} catch (IELParamValue.BBoxEvaluationException e) {
				// if black box, even  original value will be black box value 
				continue;
			} 
		}
	}

	/**
	 * Groups clocking output eq ports by signal name; several clocking blocks may register the
	 * same name.
	 */
	public void addCbOutputPort(String intfSignalName, XUtils.NameScope cbOutputPort) {
		if (cbOutputPorts == null) {
			cbOutputPorts = new HashMap<>();
		}
		List<XUtils.NameScope> cbOutputs = cbOutputPorts.get(intfSignalName);
		if (cbOutputs == null) {
			cbOutputs = new ArrayList<>();
			cbOutputPorts.put(intfSignalName, cbOutputs);
		}
		cbOutputs.add(cbOutputPort);
	}
	
	/**
	 * Returns null when nothing is registered for the name, otherwise a new list of hids built by
	 * NameScope.toHid with the given offset and line.
	 */
	public List<XEvalOverrideHid> getCbOutputPorts(String intfSignalName, int offset, int line) {
		if (cbOutputPorts == null) return null;
		List<XUtils.NameScope> cbOutputs = cbOutputPorts.get(intfSignalName);
		if (cbOutputs == null) return null;
		return cbOutputs.stream().map(out -> out.toHid(offset, line)).collect(Collectors.toList());
	}

	public boolean isInterface() {
		IRfNamedElement namedElement = getNamedElement();

		return namedElement instanceof IRfInterface;
	}

	@Override
	public String toStringConfigDB() {
		return path.toString();
	}

}
