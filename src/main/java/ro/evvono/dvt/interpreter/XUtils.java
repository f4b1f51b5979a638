/*
 * Static helpers for the hardware-description interpreter. They cover name normalisation,
 * port-direction and block-kind tests, driver and sensitivity collection over Hid expression
 * trees, value unwrapping, time-unit and delay conversion, debug statistics, and small string and
 * collection utilities. Most methods are stateless walks that recurse through Hid, HidAccess and
 * HidOperator nodes, following LH values, RH values, selects and parent links down to plain
 * identifiers. The shared mutable state is the static statistic maps, the instance counters and
 * the verbosity flag: startSimulation resets them, start, end and the increment methods fill them
 * while DVT_DEBUG_MODE is set, and endSimulation prints and clears them. InitialBlockVisitor and
 * isIgnoreInitialBlock work as a pair: they decide whether an initial block can be skipped and
 * record which elaborated instance paths it reaches.
 */
package ro.evvono.dvt.interpreter;

import static ro.evvono.dvt.utils.DVTStringUtil.appendString;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.PackedStructMember;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ParamValueNumber_Tristate;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHid;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHidOperator;
import ro.evvono.dvt.interpreter.XInstValueHolder.XSelectOperator;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DeclarationStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedContinuousAssign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ForLoopStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ForkJoinStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.IInitialValueDeclarationStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallPlaceholder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.RegionNonBlockingAssign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator.XEventControl;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator.XEventControlKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.TestHelperCommon;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.dvt.utils.XGlobalCache.TimeScale;

public class XUtils {
	
	/**
	 * Edge classes chosen by getTransitionKind from bit 0 of a new value; getTransitionKind never
	 * returns NONE.
	 */
	public static enum TransitionKind {
		FALLING(),
		RISING(),
		TURN_OFF(),
		MINIMUM(),
		NONE(),
		;
	}
	
	public static enum PortDirection {
		NONE,
		INPUT,
		INOUT,
		OUTPUT,
		;
	}
	
	/**
	 * Visitor helper to detect initial blocks which do not have to be executed.
	 */
	static class InitialBlockVisitor implements IHidVisitor<IHid> {

		/**
		 * Shared result flag, true until the visit finds a reason to run the block. It is only
		 * ever cleared and never set back to true, so one finding is final for the whole walk.
		 */
		private AtomicBoolean isIgnoreInitialBlock;
		private IRfScopeElement enclosingModule;
		/**
		 * Elaborated instance map that collectInstancesFor queries by exact path and by key range.
		 */
		private IELMemory elMemory;
		/**
		 * Instance the block belongs to; its hierarchy path and each ancestor of it are tried as
		 * prefixes when a reference is relative.
		 */
		private ELInstance elInstance;
		/**
		 * Receives every elaborated instance path the block refers to; isIgnoreInitialBlock reads
		 * it after the visit when the block is not ignored.
		 */
		private Set<ElementPath> elementPaths;
		/**
		 * Method hids already entered, shared with nested visitors so that recursive or repeated
		 * calls are walked only once.
		 */
		private Set<IHid> visitedMethods;
		
		/**
		 * The flag and all collections are stored by reference, so a visitor created for a called
		 * method writes into the same result as the visitor of its caller.
		 */
		private InitialBlockVisitor(AtomicBoolean isIgnoreInitialBlock, IRfScopeElement enclosingModule,
				IELMemory elMemory,	ELInstance elInstance, Set<ElementPath> elementPaths, Set<IHid> visitedMethods) {
			this.isIgnoreInitialBlock = isIgnoreInitialBlock;
			this.enclosingModule = enclosingModule;
			this.elMemory = elMemory;
			this.elInstance = elInstance;
			this.elementPaths = elementPaths;
			this.visitedMethods = visitedMethods;
		}

		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}

		@Override
		public boolean visit(IHid hid) {
			if (hid == null) {
				return true;
			}
			IRfNamedElement element = hid.getElement();
			if (element == null) {
				return true;
			}
			boolean isMethod = element instanceof IRfMethodElement;
			// A method hid seen before is skipped whole, which ends recursion when methods call
			// each other.
			if (isMethod) {
				if (visitedMethods.contains(hid)) {
					return true;
				}
				visitedMethods.add(hid);
			}
			// Walks from the hid toward its root and stops at the first hid that names an
			// instance; only that one instance is resolved. Its path is its hierarchical name plus
			// its own name, and it is tried as is first.
			IHid parentHid = hid;
			do {
				IRfNamedElement tempElement = parentHid.getElement();
				if (tempElement instanceof IRfInstanceElement) {
					ElementPath hierarchicalPath = parentHid.getHierarchicalName();
					hierarchicalPath = ElementPath.join(hierarchicalPath, parentHid.getName());
					if (!collectInstancesFor(hierarchicalPath)) {
						// If the path is not found as is, it is treated as relative and joined to
						// the block's instance path and then to each shorter ancestor, stopping at
						// the first match. For instance top.a.b and reference u1, the tries are
						// top.a.b.u1, then top.a.u1, then top.u1.
						ElementPath parentPath = elInstance.getHierarchyPath();
						ElementPath absolutePath;
						do {
							absolutePath = ElementPath.join(parentPath, hierarchicalPath);
							if (collectInstancesFor(absolutePath)) {
								break;
							}
						} while (((parentPath = ElementPath.upperPathOf(parentPath)) != null) && !parentPath.isEmpty());
					}
					break;
				}
			} while ((parentHid = parentHid.getParentHid()) != null);
			// For a non-method reference, a variable whose data type is a virtual interface clears
			// the flag, so the block has to run.
			if (!isMethod) {
				boolean hasVirtualDataType = (element instanceof IRfAssociatedTypeElement) &&
						((IRfAssociatedTypeElement) element).getDataType() != null &&
						((IRfAssociatedTypeElement) element).getDataType().isVirtualInterface();
				isIgnoreInitialBlock.set(isIgnoreInitialBlock.get() & !hasVirtualDataType);
				return true;
			}
			// A method declared outside a class or package has its body walked by a fresh visitor
			// sharing this one's state, so the references in that body count as the block's own.
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if (!(enclosingScope instanceof IRfClassElement) && !(enclosingScope instanceof IRfPackageElement)) {
				IHidVisitor<IHid> functionCallsVisitor = new InitialBlockVisitor(isIgnoreInitialBlock,
						enclosingModule, elMemory, elInstance, elementPaths, visitedMethods);
				element.visitHidObject(null, functionCallsVisitor);
				return true;
			}
			// A call to a class or package method always marks the block as needed.
			isIgnoreInitialBlock.set(false);
			return true;
		}

		/**
		 * Adds the path if it names an elaborated instance. Otherwise it takes the entries between
		 * name+"[" and name+"]" under the same parent, which picks up instance-array elements such
		 * as u[0] and u[1]. Keys whose length() exceeds the path's are skipped, which drops deeper
		 * entries under an element. Returns whether anything was added.
		 */
		private boolean collectInstancesFor(ElementPath absolutePath) {
			ELInstance instanceFor = elMemory.instanceFor(absolutePath);
			if (instanceFor != null) {
				elementPaths.add(absolutePath);
				return true;
			}
			String lastSegment = absolutePath.lastSegment();
			ElementPath low = ElementPath.join(ElementPath.upperPathOf(absolutePath),
					lastSegment + "[");
			ElementPath high = ElementPath.join(ElementPath.upperPathOf(absolutePath),
					lastSegment + "]");
			Map<ElementPath, ELInstance> subMemory = elMemory.subMap(low, true, high, true, false);
			boolean collected = false;
			for (Map.Entry<ElementPath, ELInstance> instanceEntry : subMemory.entrySet()) {
				if (instanceEntry.getKey().length() > absolutePath.length()) {
					continue;
				}
				elementPaths.add(instanceEntry.getKey());
				collected = true;
			}
			return collected;
		}

		@Override
		public Class<IHid> getType() {
			return IHid.class;
		}
	}

	/**
	 * Pairs a value with the list of index values that select it.
	 */
	public static class ItemEntry {
		public List<IELParamValue> indexes;
		public IELParamValue value;

		public ItemEntry(List<IELParamValue> indexes, IELParamValue value) {
			super();
			this.indexes = indexes;
			this.value = value;
		}

		/**
		 * Builds a select proxy that applies each index, in list order, as a computed select on
		 * valueBeforeSelect; an empty index list leaves the select container null.
		 */
		public XSelectProxy toSelectProxy(IELParamValue valueBeforeSelect, BitVectorContext defaultContext,
				IHidEvaluationGuardian guardian) {
			ListContainer<XComputedSelect> computedSelects = null;
			for (IELParamValue index : indexes) {
				computedSelects = OptimizedUtils.listContainerAdd(computedSelects, new XComputedSelect(null, index));
			}
			return new XSelectProxy(valueBeforeSelect, computedSelects, defaultContext, guardian);
		}
	}

	/**
	 * Binds a name to the value holder that owns it, so the variable can be read there or turned
	 * into a Hid evaluated in that holder.
	 */
	public static class NameScope {

		private String name;

		IRfNamedElement element;

		XValueHolder scope;

		public NameScope(XValueHolder scope, IRfNamedElement element, String name) {
			super();
			this.scope = scope;
			this.element = element;
			this.name = name;
		}

		public static NameScope create(XValueHolder scope, IRfNamedElement element, String name) {
			return new NameScope(scope, element, name);
		}

		/**
		 * Looks the name up directly in the scope on each call, so it sees the binding current at
		 * that time.
		 */
		public IELParamValue getValueHolder() {
			return scope.getValueDirectly(name);
		}

		public XValueHolder getScope() {
			return scope;
		}

		/**
		 * Wraps a Hid that carries only the name and the given offset and line in an
		 * XEvalOverrideHid bound to this scope, so the name is evaluated in this scope whatever
		 * evaluator receives it.
		 */
		public XInstValueHolder.XEvalOverrideHid toHid(int offset, int line) {
			return new XInstValueHolder.XEvalOverrideHid(scope,
					new Hid(name, null, offset, line, 0L) {

						private static final long serialVersionUID = 1L;

						public IHid copy() {
							return null;
						}

						@Override
						public LanguageKind getLanguageKind() {

							return null;
						}

						@Override
						public Hid clone() {
							return null;
						}
					});
		}
	}

	/**
	 * Callback that supplies the evaluation for operators built by createOperator. The operand
	 * getters are optional and default to null, and the usage index defaults to -1.
	 */
	public interface IXEvaluateBody {
		ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian);

		default IHidObject getLHValue() {
			return null;
		}

		default ListContainer<IHidObject> getRHValues() {
			return null;
		}

		default int getUsageIndex() {
			return -1;
		}
	}

	/**
	 * Read once from the environment when the class loads. Boolean.parseBoolean accepts "true" in
	 * any letter case; any other text or an unset variable gives false.
	 */
	public static final boolean DVT_ENABLE_SV_INTERP_DEBUG = Boolean
			.parseBoolean(System.getenv("DVT_ENABLE_SV_INTERP_DEBUG"));

	public static final boolean DVT_ENABLE_SV_INTERP_DEBUG_EXTRA = Boolean
			.parseBoolean(System.getenv("DVT_ENABLE_SV_INTERP_DEBUG_EXTRA"));

	public static final String ITERATION_COUNT = "[repeat index @";
	
	/**
	 * Printed form that isRunTest compares a call placeholder against.
	 */
	private static final String RUN_TEST_METHOD_CALL = "run_test()";

	/**
	 * Unlike the two flags above, only the exact lowercase text "true" enables this mode. It gates
	 * all statistics collection and printing and printDebug output.
	 */
	public static final boolean DVT_DEBUG_MODE = "true".equals(System.getenv("DVT_DEBUG_MODE")); //$NON-NLS-1$ //$NON-NLS-2$

	public static final BigDecimal MINUS_ONE_DECIMAL = BigDecimal.valueOf(-1);

	/**
	 * Flattening for event expressions: the widest of the three sets, it also ignores iff
	 * expressions and objects inside selects.
	 */
	public static final Set<HidFlatteningOption> EVENT_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(
			HidFlatteningOption.IGNORE_IFF_EXPRESSION,
			HidFlatteningOption.IGNORE_IMPLICITS,
			HidFlatteningOption.IGNORE_CONSTANTS,
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS
			));
	
	/**
	 * Flattening for assignments keeps objects inside selects, unlike LHS_HID_FLATTENING and
	 * EVENT_HID_FLATTENING.
	 */
	public static final Set<HidFlatteningOption> ASSIGN_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(
			HidFlatteningOption.IGNORE_IMPLICITS,
			HidFlatteningOption.IGNORE_CONSTANTS
			));
	
	/**
	 * Used by getLHObjects and for the for-step targets collected in collectSensitivityAllDrivers.
	 */
	public static final Set<HidFlatteningOption> LHS_HID_FLATTENING = Collections.unmodifiableSet(EnumSet.of(
			HidFlatteningOption.IGNORE_IMPLICITS,
			HidFlatteningOption.IGNORE_CONSTANTS,
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS
			));
	
    public static final boolean enableCbInputDelayed = true;
    public static final boolean enableCbOutputDelayed = true;
    public static final boolean enableCbInoutDelayed = true;
	
    
   public static final int DEFAULT_SKEW_INPUT_INDEX = 0;
   public static final int DEFAULT_SKEW_OUTPUT_INDEX = 1;
    
	/**
	 * Resets every statistic map and both instance counters. It then seeds the inline counters
	 * with zero, so each listed inline kind shows up in the printed table even if it never occurs.
	 */
	public static void startSimulation() {
		statisticCounters.clear();
		statisticTimeCounters.clear();
		statisticStartTimeMap.clear();
		nofInstancesTotal = 0;
		nofInstancesUsed = 0;
		inlineStatisticCounters.put("unsuccessful inline singleton method (null test)", 0);
		inlineStatisticCounters.put("unsuccessful inline singleton method (non-null test)", 0);
		inlineStatisticCounters.put("inline single return statement method", 0);
		inlineStatisticCounters.put("inline single return statement method recursive", 0);
		inlineStatisticCounters.put("inline singleton method (null test)", 0);
		inlineStatisticCounters.put("inline singleton method (non-null test)", 0);
		inlineStatisticCounters.put("inline if-then-else method", 0);
		inlineStatisticCounters.put("changed ternary operator to imply operator", 0);
	}

	/**
	 * Prints the statistics (printStatistic itself returns at once unless DVT_DEBUG_MODE is on)
	 * and then clears the maps. The instance counters are left as they are.
	 */
	public static void endSimulation() {
		printStatistic(TestHelperCommon.out);
		statisticCounters.clear();
		statisticTimeCounters.clear();
		statisticStartTimeMap.clear();
		inlineStatisticCounters.clear();
	}

	/**
	 * VHDL names are lower-cased because VHDL identifiers ignore case. For a hid whose element is
	 * a connected type, the element's declared name replaces the name written at the hid.
	 */
	public static String getName(IHid hid) {
		String name = hid.getName();
		IRfNamedElement element = hid.getElement();
		if (element == null) {
			// Without a resolved element, the hid's own language decides whether to lower-case.
			return ((hid.getLanguageKind() == LanguageKind.VHDL) ? name.toLowerCase() : name);
		}
		if (AssociationUtils.isConnectedType(hid)) {
			name = element.getName();
		}
		return ((element.getLanguageKind() == LanguageKind.VHDL) ? name.toLowerCase() : name);
	}
	
	/**
	 * Composite types answer with their alias name, which is not lower-cased; a null element gives
	 * null.
	 */
	public static String getName(IRfNamedElement element) {
		if (element == null) {
			return null;
		}
		if (element instanceof IRfCompositeTypeElement) {
			return ((IRfCompositeTypeElement) element).getAliasName();
		}
		String name = element.getName();
		return ((element.getLanguageKind() == LanguageKind.VHDL) ? name.toLowerCase() : name);
	}

	/**
	 * Builds an operator placed at the occurrence's offset, line and virtual offset. Its evaluate
	 * method and its operand getters all forward to evaluateBody, and its language is always
	 * reported as VLOG.
	 */
	public static HidOperator createOperator(int operatorType, OperatorKind operatorKind, String operatorText,
			HidOperatorOccurrence occurrence, long qualifiers, IXEvaluateBody evaluateBody) {
		return new HidOperator(operatorType, operatorKind, operatorText, occurrence.getOffset(), occurrence.getLine(), -1, -1, qualifiers) {

			private static final long serialVersionUID = 1L;

			@Override
			public IHidObject getLHValue() {
				return evaluateBody.getLHValue();
			}

			@Override
			public ListContainer<IHidObject> getRHValues() {
				return evaluateBody.getRHValues();
			}

			@Override
			public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
					IHidEvaluationGuardian guardian) {
				return evaluateBody.evaluateBody(this, evaluator, context, guardian);
			}

			@Override
			public LanguageKind getLanguageKind() {
				return LanguageKind.VLOG;
			}

			@Override
			public int getVirtualOffset() {
				return occurrence.getVirtualOffset();
			}
		};
	}

	/**
	 * Returns the bits that are X or Z. For change detection, X bits stay in place and Z bits are
	 * moved up by the value's size, so the two kinds stay apart; otherwise both are ORed in place.
	 * For a 4-bit value with X at bit 1 and Z at bit 2, change detection gives {1,6} and the other
	 * mode gives {1,2}. Arrays, non-bit-vector numbers and 2-state values give an empty set.
	 */
	public static BitSet getMaskXZ(IELParamValue value, boolean isChangeDetection) {
		if (value instanceof XArrayValueHolder) {
			return BitSetUtils.valueOf(0);
		}
		DVTNumber dvtNumber = value.getDVTNumber();
		if (!(dvtNumber instanceof VlogBitVector)) {
			return BitSetUtils.valueOf(0);
		}
		VlogBitVector number = (VlogBitVector) dvtNumber;
		if (!number.is4State()) {
			return BitSetUtils.valueOf(0);
		}
		BitSet result = BitSetUtils.toBitSet(number.getMask(MaskType.X));
		int size = dvtNumber.getSize();
		if (result == null) {
			result = BitSetUtils.toBitSet(number.getMask(MaskType.Z));
			if (result == null) {
				return BitSetUtils.valueOf(0);
			} else if (isChangeDetection) {
				return BitSetUtils.shiftLeft(result, size);
			} else {
				return (BitSet) result.clone();
			}
		}
		// Cloned before the OR below, so the returned set is a separate object from the one
		// toBitSet returned.
		result = (BitSet) result.clone();
		BitSet resultZ = BitSetUtils.toBitSet(number.getMask(MaskType.Z));
		if (resultZ == null) {
			return result;
		} else if (isChangeDetection) {
			result.or(BitSetUtils.shiftLeft(resultZ, size));
		} else {
			result.or(resultZ);
		}
		return result;
	}

	/**
	 * True for an implicit marked as sensitivity-list-all. It is also true for an operator with
	 * exactly one RH operand that has this form, checked recursively through any depth of
	 * single-operand wrappers.
	 */
	public static boolean isSensitiveAll(IHidObject hidObject) {
		if (HidUtils.isHidImplicit(hidObject)) {
			if (((HidImplicit) hidObject).isSensitivityListAll()) {
				return true;
			}
		}
		if (HidUtils.isOperator(hidObject)) {
			ListContainer<IHidObject> hidObjects = ((IHidOperator) hidObject).getRHValues();
			if (hidObjects != null && hidObjects.size() == 1) {
				if (isSensitiveAll(hidObjects.get(0))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only for an operator carrying the event-control qualifier whose LH value has the
	 * sensitivity-all form.
	 */
	public static boolean isSensitiveAllEdgeControl(IHidObject hidObject) {
		if (HidUtils.isOperator(hidObject)) {
			if (((HidOperator) hidObject).hasQualifier(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER)) {
				return isSensitiveAll(((HidOperator) hidObject).getLHValue());
			}
		}
		return false;
	}

	/**
	 * Undoes prefix: it skips leading digits and, if the first other character is '#', returns
	 * what follows. "12#data" gives "data", while "data", "12" and "1a#b" come back unchanged. A
	 * '#' at the very start is also stripped, since zero digits are allowed.
	 */
	public static String removePrefix(String variableName) {
		for (int i = 0; i < variableName.length(); i++) {
			char ch = variableName.charAt(i);
			if (Character.isDigit(ch)) {
				continue;
			}
			if (ch == '#') {
				return variableName.substring(i + 1);
			}
			return variableName;
		}
		return variableName;
	}

	/**
	 * Builds the index#name form; index 3 and "data" give "3#data", which removePrefix turns back
	 * into "data".
	 */
	public static String prefix(String variableName, int index) {
		return Integer.toString(index) + "#" + variableName; //$NON-NLS-1$
	}

	/**
	 * Creates the list the first time a key is used; values keep insertion order and duplicates
	 * are kept.
	 */
	public static <K, V> void addToListInMap(K key, V value, Map<K, List<V>> map) {
		List<V> values = map.get(key);
		if (values == null) {
			values = new ArrayList<>();
			map.put(key, values);
		}
		values.add(value);
	}
	
	/**
	 * Same as addToListInMap but with a LinkedHashSet, so duplicates are dropped and
	 * first-insertion order is kept.
	 */
	public static <K, V> void addToSetInMap(K key, V value, Map<K, Set<V>> map) {
		Set<V> values = map.get(key);
		if (values == null) {
			values = new LinkedHashSet<>();
			map.put(key, values);
		}
		values.add(value);
	}

	/**
	 * True in three cases: the element is declared inout; it is a coerce-inout port with a net
	 * type connected to a signal that allows coercion; or it is any port of a pullup or pulldown
	 * instance, whatever its declared direction.
	 */
	public static boolean isInoutPort(IHid portHid, IHidObject signalHidObject) {
		if (!HidUtils.isHid(portHid)) {
			return false;
		}
		IRfNamedElement element = portHid.getElement();
		if ((element instanceof IRfFieldElement) && ((IRfFieldElement) element).isInout()) {
			return true;
		}
		if ((element instanceof IRfPortElement) && ((IRfPortElement) element).isCoerceInout()) {
			if (netType(element) != NetType.NONE) {
				if (isAllowPortCoerce(signalHidObject)) {
					return true;
				}
			}
		}
		if (element instanceof IRfPortElement) {
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if (enclosingScope instanceof IRfInstanceElement) {
				String associatedTypeName = ((IRfInstanceElement) enclosingScope).getAssociatedTypeName();
				if ("pullup".equals(associatedTypeName) || "pulldown".equals(associatedTypeName)) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isInterfacePort(IHid hid) {
		if (!HidUtils.isHid(hid)) {
			return false;
		}
		IRfNamedElement element = hid.getElement();
		if (element instanceof IRfPortElement) {
			if (((IRfPortElement) element).isInterfacePort()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRefPort(IHid hid) {
		if (!HidUtils.isHid(hid)) {
			return false;
		}
		IRfNamedElement element = hid.getElement();
		if ((element instanceof IRfFieldElement) && ((IRfFieldElement) element).isRef()) {
			return true;
		}
		return false;
	}

	/**
	 * A declared input counts as input unless it is coercible to inout under the same conditions
	 * isInoutPort checks; in that case it is reported as inout instead.
	 */
	public static boolean isInputPort(IHid portHid, IHidObject signalHidObject) {
		if (!HidUtils.isHid(portHid)) {
			return false;
		}
		IRfNamedElement element = portHid.getElement();
		if ((element instanceof IRfFieldElement) && ((IRfFieldElement) element).isInput()) {
			if ((element instanceof IRfPortElement) && ((IRfPortElement) element).isCoerceInout()) {
				if (netType(element) != NetType.NONE) {
					if (isAllowPortCoerce(signalHidObject)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A declared output counts as output unless it is coerced to inout or belongs to a pullup or
	 * pulldown instance; isInoutPort reports both of those cases as inout.
	 */
	public static boolean isOutputPort(IHid hid, IHidObject signalHidObject) {
		if (!HidUtils.isHid(hid)) {
			return false;
		}
		IRfNamedElement element = hid.getElement();
		if ((element instanceof IRfFieldElement) && ((IRfFieldElement) element).isOutput()) {
			if ((element instanceof IRfPortElement) && ((IRfPortElement) element).isCoerceInout()) {
				if (netType(element) != NetType.NONE) {
					if (isAllowPortCoerce(signalHidObject)) {
						return false;
					}
				}
			}
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if ((element instanceof IRfPortElement) && (enclosingScope instanceof IRfInstanceElement)) {
				String associatedTypeName = ((IRfInstanceElement) enclosingScope).getAssociatedTypeName();
				if ("pullup".equals(associatedTypeName) || "pulldown".equals(associatedTypeName)) { //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Steps outward past holders bound to procedural action blocks until it reaches one that is
	 * not, and may end at null if the chain runs out. Evaluators that are not value holders are
	 * returned as given.
	 */
	public static IHidEvaluator getEnclosingNamedScope(IHidEvaluator evaluator) {
		if (evaluator instanceof XValueHolder) {
			while ((evaluator != null) && (evaluator.getNamedElement() instanceof IRfActionBlockElement)) {
				evaluator = ((XValueHolder) evaluator).getEnclosingValue();
			}
		}
		return evaluator;
	}

	public static ELManager getNonElabManager(RfMixedLangProject project) {
		return ELManager.createNonElabManager(project);
	}

	/**
	 * Returns operators unchanged. Other conditions are wrapped in a unary dummy-statement
	 * operator placed at their base identifier, so callers can treat them as operators. A
	 * condition without a base identifier is returned unwrapped.
	 */
	public static IHidObject toOperator(IHidObject condition) {
		if (condition instanceof HidOperator) {
			return condition;
		}
		Hid parentHid = getParentHid(condition);
		if (parentHid == null) {
			return condition;
		}
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(parentHid.getOffset(), parentHid.getVirtualOffset(),
				parentHid.getLine(), 0L, null);
		return HidUtils.makeStandInOperator(condition, Collections.emptyList(),
				OperatorType.INTR_DUMMY_STATEMENT.id, OperatorKind.UNARY_OPERATOR, "<condition wrapper>", //$NON-NLS-1$
				occurrence, 0L);
	}

	/**
	 * Merges the fork label with the labels of the thread's ancestors. It returns null when there
	 * are none of either, and an immutable singleton when only the fork label exists.
	 */
	public static Set<String> getAncestorLabels(String forkLabel, XThread xActiveThread) {
		if (forkLabel == null) {
			if (xActiveThread == null) {
				return null;
			}
			Set<String> labels = new HashSet<>();
			xActiveThread.collectAncestorLabels(labels);
			return labels.isEmpty() ? null : labels;
		}
		if (xActiveThread == null) {
			return Collections.singleton(forkLabel);
		}
		Set<String> labels = new HashSet<>();
		xActiveThread.collectAncestorLabels(labels);
		if (labels == null || labels.isEmpty()) {
			return Collections.singleton(forkLabel);
		}
		labels.add(forkLabel);
		return labels;
	}

	/**
	 * Gives -1 when there is no statement.
	 */
	public static int getLine(IHidObject statement) {
		return (statement != null) ? statement.xGetLine() : -1;
	}

	/**
	 * Reduces an access chain or a select operator to its base Hid, recursing through nested
	 * accesses; any other object gives null.
	 */
	public static Hid getParentHid(IHidObject object) {
		if (HidUtils.isHidAccess(object)) {
			return getParentHid(((HidAccess) object).getParentHid());
		}
		if (HidUtils.isHid(object)) {
			return (Hid) object;
		}
		if (object instanceof XInstValueHolder.XSelectOperator) {
			return getParentHid(((XSelectOperator) object).getLHValue());
		}
		return null;
	}

	public static NetType netType(IHid hid) {
		IRfNamedElement element = hid.getElement();
		return netType(element);
	}
	
	/**
	 * Elements without an associated type have no net type.
	 */
	public static NetType netType(IRfNamedElement element) {
		if (!(element instanceof IRfAssociatedTypeElement)) {
			return NetType.NONE;
		}
		return ((IRfAssociatedTypeElement) element).xGetNetType();
	}

	/**
	 * Requires an always block first, so the ALWAYS_COMB qualifier alone is not enough;
	 * isAlwaysLatch follows the same rule.
	 */
	public static boolean isAlwaysComb(IRfActionBlockElement actionBlock) {
		if (isAlwaysBlock(actionBlock)) {
			if (actionBlock.hasBlockQualifier(BlockQualifier.ALWAYS_COMB)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAlwaysLatch(IRfActionBlockElement actionBlock) {
		if (isAlwaysBlock(actionBlock)) {
			if (actionBlock.hasBlockQualifier(BlockQualifier.ALWAYS_LATCH)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for always blocks and also for blocks carrying the PROCESS qualifier; null gives false.
	 */
	public static boolean isAlwaysBlock(IRfActionBlockElement actionBlock) {
		if (actionBlock != null) {
			if (actionBlock.isAlways() || actionBlock.hasBlockQualifier(BlockQualifier.PROCESS)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInitialBlock(IRfActionBlockElement actionBlock) {
		if (actionBlock != null) {
			if (actionBlock.isInitial()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFinalBlock(IRfActionBlockElement actionBlock) {
		if (actionBlock != null) {
			if (actionBlock.isFinal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only assert or expect elements that are flagged as concurrent assertion statements count.
	 */
	public static boolean isConcurrentAssertion(IRfActionBlockElement actionBlock) {
		if (actionBlock instanceof IRfAssertExpectElement) {
			if (((IRfAssertExpectElement) actionBlock).isConcurrentAssertionStatement()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the identifiers a statement reads, in first-seen order, with local variables
	 * removed. An event-controlled assignment is first replaced by the second RH value of its LH
	 * operator. An operator whose first RH value is an access to "new" yields an empty set.
	 */
	public static Set<IHid> getDrivers(IHidObject operator, Set<HidFlatteningOption> options, IHidEvaluator evaluator,
			IHidEvaluationGuardian guardian) {
		if (operator instanceof EventControlledAssignment) {
			EventControlledAssignment eventControlledAssign = (EventControlledAssignment) operator;
			IHidObject lhValue = eventControlledAssign.getLHValue();
			operator = ((HidOperator) lhValue).getRHValues().get(1);
		}
		if (operator instanceof HidOperator) {
			IHidObject rhValue = ((HidOperator) operator).getFirstRHValue();
			if (rhValue instanceof HidAccess) {
				if ("new".equals(getName(((HidAccess) rhValue).getParentHid()))) { //$NON-NLS-1$
					return Collections.emptySet();
				}
			}
		}
		Set<IHid> driverHids = new LinkedHashSet<>();
		Set<IHid> localValiables = new HashSet<>();
		// The same set serves as both the driver and the select collector, so identifiers used in
		// indexes count as drivers too; only this top-level call reports errors.
		collectDrivers(true, driverHids, driverHids, localValiables, operator, options, null, evaluator, guardian);
		// The locals collected during the walk, such as loop indexes and declared variables, are
		// removed at the end, so a local read before its declaration is still dropped.
		driverHids.removeAll(localValiables);
		return driverHids;
	}

	/**
	 * Recursive worker for getDrivers. driverHids receives identifiers read as values, selectHids
	 * receives identifiers used inside selects, and localValiables gathers names treated as
	 * locals. A true result tells the caller that the object resolved to a local, a loop index or
	 * a static declared member, which lets addHid skip members reached through a local. Null and
	 * implicits give false.
	 */
	private static boolean collectDrivers(boolean reportError, Set<IHid> driverHids, Set<IHid> selectHids,
			Set<IHid> localValiables, IHidObject operator, Set<HidFlatteningOption> options, IRfNamedElement scope,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (operator == null) {
			return false;
		}
		if (operator instanceof IHidImplicit) {
			return false;
		}
		// For a Verilog method call, the called name is added, each actual argument is walked, and
		// the resolved body is scanned for the default values of arguments that were not given.
		if (operator instanceof IHidAccessArgs) {
			if (((HidAccess) operator).getLanguageKind() == LanguageKind.VLOG) {
				MethodCall methodCall = ((IHidAccessArgs) operator).getMethodCall(guardian);
				if (methodCall != null && methodCall.method instanceof IRfMethodElement) {
					boolean useLocalValiable;
					Hid parentHid = ((HidAccess) operator).getParentHid();
					useLocalValiable = addHid(driverHids, driverHids, parentHid, localValiables, options, scope,
							evaluator, guardian);
					// A call made through a local object contributes nothing more.
					if (useLocalValiable) {
						return true;
					}
					if (methodCall.argumentValuesMapRaw != null) {
						IRfMethodElement methodElement = (IRfMethodElement) methodCall.method;
						{
							// Maps each formal name to its actual argument. An omitted argument is
							// recorded with null only for system functions and tasks, so for other
							// methods it counts as not given.
							LinkedHashMap<String, IHidObject> specifiedArguments = new LinkedHashMap<>();
							for (Entry<IRfFieldElement, IHidObject> argValuePair : methodCall.argumentValuesMapRaw
									.entrySet()) {
								IRfFieldElement formalArgument = argValuePair.getKey();
								IHidObject argValueObject = argValuePair.getValue();
								collectDrivers(false, driverHids, driverHids, localValiables, argValueObject, options,
										scope, evaluator, guardian);

								// add if argValueObject is not null
								// or the method is a system function or task
								if (argValueObject != null || isSystemFunctionOrTask(methodElement)) {
									String formalArgName = formalArgument.getName();
									specifiedArguments.put(formalArgName, argValueObject);
								}
							}

							// The method body comes from the manager's cache; without a manager
							// the body is treated as empty.
							ELManager manager = evaluator.getManager();
							IHidOperator methodBody = manager != null
									? manager.computeIfAbsentResolvedMethodBody(methodElement, guardian, evaluator)
									: null;
							List<IHidObject> methodBodyStatements;
							if (methodBody instanceof SeqBlockStatement) {
								methodBodyStatements = OptimizedUtils.asList(methodBody.getRHValues(), false);
							} else if (methodBody != null) {
								methodBodyStatements = Collections.singletonList(methodBody);
							} else {
								methodBodyStatements = Collections.emptyList();
							}
							// OptimizedUtils.asList can give null, and that ends the scan with
							// false.
							if (methodBodyStatements == null) {
								return false;
							}
							Set<IHid> localDeclaredVariables = new LinkedHashSet<>();
							// Only a leading run of declarations and initial-value declarations is
							// scanned; the first statement of any other kind ends the scan with
							// false.
							for (int i = 0; i < methodBodyStatements.size(); i++) {
								IHidObject statement = methodBodyStatements.get(i);
								if (statement == null) {
									continue;
								}
								Hid lhValue;
								if (statement instanceof DeclarationStatement) {
									lhValue = (Hid) ((DeclarationStatement) statement).getLHValue();
									localDeclaredVariables.add(lhValue);
								} else if (!(statement instanceof IInitialValueDeclarationStatement)) {
									return false;
								} else {
									IInitialValueDeclarationStatement initStatement = (IInitialValueDeclarationStatement) statement;
									// A default-value declaration is walked only when its argument
									// was not supplied or is not a valid method argument. Its RH
									// values are scanned with the method's local declarations as
									// the local set, so reads of those locals are not added.
									if (!specifiedArguments.containsKey(initStatement.getFieldName())
											|| !MethodCallUtils.isValidMethodArgument(initStatement.getField())) {
										lhValue = (Hid) initStatement.getLHValue();
										localDeclaredVariables.add(lhValue);
										ListContainer<IHidObject> rhValues = initStatement.getRHValues();
										for (IHidObject rhValue : rhValues) {
											collectDrivers(false, driverHids, driverHids, localDeclaredVariables,
													rhValue, options, scope, evaluator, guardian);
										}
									}
								}
							}
						}
					}
				} else {
					// A Verilog call whose method cannot be resolved logs error 0007 only when
					// reportError is set; nested walks pass false, so only top-level objects log.
					if (reportError) {
						guardian.logError(appendString("Fail to evaluate '", //$NON-NLS-1$
								getName(((HidAccess) operator).getParentHid()), "' in scope of '", evaluator, //$NON-NLS-1$
								"' (id:0007)")); //$NON-NLS-1$
					}
				}
				return false;
			}
		}
		// Delayed continuous assignments and region non-blocking assignments are unwrapped to the
		// assignment they carry.
		if (operator instanceof DelayedContinuousAssign) {
			DelayedContinuousAssign assignOp = (DelayedContinuousAssign) operator;
			return collectDrivers(false, driverHids, driverHids, localValiables, assignOp.getAssignOperator(), options,
					scope, evaluator, guardian);
		}
		if (operator instanceof RegionNonBlockingAssign) {
			RegionNonBlockingAssign nonBlockingAssign = (RegionNonBlockingAssign) operator;
			return collectDrivers(false, driverHids, driverHids, localValiables, nonBlockingAssign.getAssignOperator(),
					options, scope, evaluator, guardian);
		}
		if (operator instanceof IHidOperator) {
			boolean isPortConnection;
			IHidOperator op = (IHidOperator) operator;
			isPortConnection = op.hasOccurrence(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
			boolean isPortExpression = op.hasOccurrence(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER);
			boolean isAssignment = op.isAssignment();
			// For assignments and port connections, the LHS is walked into a throwaway set, so the
			// target itself is not a driver. Identifiers in its selects still reach driverHids
			// through selectHids: for mem[i] = d, i and d are drivers and mem is not.
			if (isAssignment || isPortConnection || isPortExpression) {
				IHidObject lhValue = op.getLHValue();
				boolean isDeclarationAssign = op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
				boolean isContinuousAssign = op.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
				// A continuous-assign target that is the loop index of a for or foreach scope
				// becomes local and ends the walk with true.
				if (isContinuousAssign && (scope instanceof IRfActionBlockElement)) {
					if (HidUtils.isHid(lhValue)) {
						if (((IRfActionBlockElement) scope).isForOrForeach()) {
							if (((IHid) lhValue).hasOccurrence(HidQualifierCache.LOOP_INDEX_VAR_QUALIFIER)) {
								localValiables.add((IHid) lhValue);
								return true;
							}
						}
					}
				}
				// A declaration assignment in a procedural scope makes its target local. For an
				// implicit target the Hid is built in that scope, and a static member ends the
				// walk with true.
				if (isDeclarationAssign && (scope instanceof IRfActionBlockElement)) {
					if (HidUtils.isHidImplicit(lhValue)) {
						IHid hid = ((IHidImplicit) lhValue).xToHid(scope, HidOccurrence.DUMMY_OCCURRENCE);
						localValiables.add(hid);
						if (hid.getElement() != null && hid.getElement().xIsStaticMember()) {
							return true;
						}
					} else if (HidUtils.isHid(lhValue)) {
						localValiables.add((IHid) lhValue);
					}
				}
				collectDrivers(true, new HashSet<>(), driverHids, localValiables, lhValue, options, scope, evaluator,
						guardian);
				ListContainer<IHidObject> rhValues = op.getRHValues();
				for (IHidObject rhValue : rhValues) {
					collectDrivers(true, driverHids, driverHids, localValiables, rhValue, options, scope, evaluator,
							guardian);
				}
				// The assignment as a whole never reports a local result.
				return false;
			}
		}
		if (operator instanceof IHid) {
			return addHid(driverHids, selectHids, (Hid) operator, localValiables, options, scope, evaluator, guardian);
		}
		// For an access, the base goes through addHid and every select is walked into selectHids;
		// the result is true if any part resolved to a local.
		if (operator instanceof HidAccess) {
			boolean useLocalValiable;
			Hid parentHid = ((HidAccess) operator).getParentHid();
			useLocalValiable = addHid(driverHids, selectHids, parentHid, localValiables, options, scope, evaluator,
					guardian);
			ListContainer<IHidObject> selects = ((HidAccess) operator).getSelectsContainer();
			if (selects == null || selects.isEmpty()) {
				return useLocalValiable;
			}
			for (IHidObject select : selects) {
				useLocalValiable |= collectDrivers(false, selectHids, selectHids, localValiables, select, options,
						scope, evaluator, guardian);
			}
			return useLocalValiable;
		}
		// For any other operator, the LH value and every RH value are walked; for a pattern-value
		// operand only its first RH value is walked.
		if (operator instanceof IHidOperator) {
			boolean useLocalValiable;
			IHidOperator hidOperator = (IHidOperator) operator;
			useLocalValiable = collectDrivers(false, driverHids, driverHids, localValiables,
					hidOperator.getLHValue(), options, scope, evaluator, guardian);
			ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return useLocalValiable;
			}
			for (IHidObject rhValue : rhValues) {
				if (HidUtils.isOperator(rhValue)) {
					if (((IHidOperator) rhValue).hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER)) {
						rhValue = ((IHidOperator) rhValue).getFirstRHValue();
					}
				}
				useLocalValiable |= collectDrivers(false, driverHids, driverHids, localValiables, rhValue, options,
						scope, evaluator, guardian);
			}
			return useLocalValiable;
		}
		return false;
	}

	/**
	 * Adds a Hid to driverHids unless it is local, a genvar, a constant, an enum literal or a
	 * method with accesses. A member reached through an access first resolves its parent and the
	 * parent's selects. If any of those is local, the member counts as local and true is returned;
	 * otherwise both parent and member are added. Returns true only in these local cases.
	 */
	private static boolean addHid(Set<IHid> driverHids, Set<IHid> selectHids, Hid hid, Set<IHid> localValiables,
			Set<HidFlatteningOption> options, IRfNamedElement scope, IHidEvaluator evaluator,
			IHidEvaluationGuardian guardian) {
		if (localValiables.contains(hid)) {
			return true;
		}
		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess != null) {
			boolean useLocalValiable;
			useLocalValiable = addHid(driverHids, selectHids, parentAccess.getParentHid(), localValiables, options,
					scope, evaluator, guardian);
			ListContainer<IHidObject> selects = parentAccess.getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				for (IHidObject select : selects) {
					useLocalValiable |= collectDrivers(false, selectHids, selectHids, localValiables, select, options,
							scope, evaluator, guardian);
				}
			}
			if (useLocalValiable) {
				return true;
			}
		}
		IRfNamedElement namedElement = hid.getElement();
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isGenvar()) {
			return false;
		}
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isConst()) {
			return false;
		}
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isEnumElement()) {
			return false;
		}
		if (namedElement instanceof IRfMethodElement && hid.hasAccesses()) {
			return false;
		}
		driverHids.add(hid);
		return false;
	}

	/**
	 * True only for predefined methods whose name starts with '$', such as $display; an empty name
	 * gives false.
	 */
	public static boolean isSystemFunctionOrTask(IRfScopeElement methodCandidate) {
		IRfMethodElement methodElement;
		if ((methodCandidate instanceof IRfMethodElement)
				&& ((methodElement = (IRfMethodElement) methodCandidate) == methodCandidate)) {
			if (!methodElement.isPredefined()) {
				return false;
			}
			String methodName = methodElement.getName();
			if (!methodName.isEmpty() && (methodName.charAt(0) == '$')) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Falls back to "NA.NA" when there is no value holder or no instance path.
	 */
	public static String getInstancePath(IHidEvaluator evaluator) {
		if (evaluator == null) {
			return "NA.NA"; //$NON-NLS-1$
		}
		if (!(evaluator instanceof XValueHolder)) {
			return "NA.NA"; //$NON-NLS-1$
		}
		ElementPath instancePath = ((XValueHolder) evaluator).getInstancePath();
		if (instancePath == null) {
			return "NA.NA"; //$NON-NLS-1$
		}
		return instancePath.toString();
	}

	/**
	 * For an unresolved hid the decision is taken from its parent hid, recursing upward; reaching
	 * null gives false.
	 */
	public static boolean isDesignMemberElement(Hid hid) {
		if (hid == null) {
			return false;
		}
		IRfNamedElement element = hid.getElement();
		if (element == null) {
			return isDesignMemberElement(hid.getParentHid());
		}
		return isDesignMemberElement(element);
	}

	/**
	 * Decides by the kind of the enclosing scope. Members of procedural action blocks are excluded
	 * first, before any other check. Members of libraries, packages, instances, blocks, designs,
	 * modports and clocking blocks are accepted, as are task locals and struct or union members.
	 * Any other scope, such as a function, gives false.
	 */
	public static boolean isDesignMemberElement(IRfNamedElement element) {
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope instanceof IRfActionBlockElement) {
			return false;
		}
		if (enclosingScope instanceof IRfLibraryElement) {
			return true;
		}
		if (enclosingScope instanceof IRfPackageElement) {
			return true;
		}
		if (enclosingScope instanceof IRfInstanceElement) {
			return true;
		}
		if (enclosingScope instanceof IRfBlockElement) {
			return true;
		}
		if (enclosingScope instanceof IRfDesignElement) {
			return true;
		}
		if (enclosingScope instanceof IRfModportElement) {
			return true;
		}
		if (enclosingScope instanceof IRfClockingBlockElement) {
			return true;
		}
		if (enclosingScope instanceof IRfMethodElement) {
			if (((IRfMethodElement) enclosingScope).isTask()) {
				return true;
			}
		}
		if (enclosingScope instanceof IRfCompositeTypeElement) {
			if (((IRfCompositeTypeElement) enclosingScope).isStruct()
					|| ((IRfCompositeTypeElement) enclosingScope).isUnion()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts a delay given in the scope's time units. The delay is multiplied by the time
	 * scale's scale and rounded half-up to an integer, then multiplied by the unit and divided by
	 * the scale again. With scale 10, a delay of 2.75 gives 27.5, which rounds to 28, and the
	 * result is 28 × unit / 10. Zero, NaN and infinite delays give zero; NaN and infinity also log
	 * a warning.
	 */
	public static BigDecimal getDelay(double delay, XValueHolder evaluator, IHidEvaluationGuardian guardian) {
		if (delay == 0) {
			return BigDecimal.ZERO;
		}
		if (Double.isNaN(delay)) {
			guardian.logWarning("NaN delay"); //$NON-NLS-1$
			return BigDecimal.ZERO;
		}
		if (!Double.isFinite(delay)) {
			guardian.logWarning("Infinite delay"); //$NON-NLS-1$
			return BigDecimal.ZERO;
		}
		TimeScale timeScale = getTimeScale(evaluator);
		BigDecimal convertedDelay = BigDecimal.valueOf(delay).multiply(timeScale.scale).setScale(0,
				RoundingMode.HALF_UP);
		convertedDelay = convertedDelay.multiply(timeScale.unit).divide(timeScale.scale);
		return convertedDelay;
	}

	/**
	 * VHDL scopes and holders without an element use the default time scale.
	 */
	public static TimeScale getTimeScale(XValueHolder evaluator) {
		IRfNamedElement module = evaluator.getNamedElement();
		if (module == null || module.getLanguageKind() == LanguageKind.VHDL) {
			return TimeScale.DEFAULT_TIME_SCALE;
		}
		TimeScale timeScale = getTimescaleFromElement(module);
		return timeScale;
	}

	/**
	 * Time scales are cached per element. On a miss, the effective timescale's unit and precision
	 * are evaluated, and the cache stores the unit and the difference unit minus precision. An
	 * element without an effective timescale gets the default, which is not cached.
	 */
	public static TimeScale getTimescaleFromElement(IRfNamedElement designElement) {
		TimeScale timeScale = XGlobalCache.INSTANCE.getTimeScale(designElement);
		if (timeScale != null) {
			return timeScale;
		}
		HidImplicit[] timescale = designElement.getEffectiveTimescale();
		if (timescale == null) {
			return TimeScale.DEFAULT_TIME_SCALE;
		}
		int unitValue = timescale[0].evaluateTimescale();
		int precisionValue = timescale[1].evaluateTimescale();
		return XGlobalCache.INSTANCE.putTimeScale(designElement, unitValue, unitValue - precisionValue);
	}

	/**
	 * Follows links from a value back to the value it derives from, recursing until no link is
	 * left. The order is: a packed-struct-member original, then the value before select when
	 * inSelect is true, then the referenced holder of a value holder, then any other original.
	 * Null gives null.
	 */
	public static IELParamValue getOriginal(IELParamValue value, boolean inSelect) {
		if (value == null) {
			return null;
		}
		IELParamValue original = value.getOriginal();
		if (original instanceof PackedStructMember) {
			return getOriginal(original, inSelect);
		}
		XSelectProxy selectProxy = value.getSelectProxy();
		if (inSelect && selectProxy != null) {
			IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelectRaw();
			return getOriginal(valueBeforeSelect, inSelect);
		} else if (value instanceof XValueHolder) {
			XValueHolder refValueHolder = ((XValueHolder) value).getRefValueHolder();
			if (refValueHolder != null) {
				return getOriginal(refValueHolder, inSelect);
			}
		}
		if (original != null) {
			return getOriginal(original, inSelect);
		}
		return value;
	}

	/**
	 * Returns the first select proxy found on the value or along its chain of originals, or null.
	 */
	public static XSelectProxy getSelectProxy(IELParamValue value) {
		if (value == null) {
			return null;
		}
		XSelectProxy selectProxy = value.getSelectProxy();
		if (selectProxy != null) {
			return selectProxy;
		}
		IELParamValue original = value.getOriginal();
		if (original == null) {
			return null;
		}
		return getSelectProxy(original);
	}
	
	/**
	 * Brings derived values up to date with their originals, innermost first. When the refreshed
	 * original's number differs from this value's, the original is transformed in a context built
	 * from this value's number, stored into this value, and returned. Value holders and values
	 * without an original are returned unchanged.
	 */
	public static IELParamValue refValueUpdate(IELParamValue value) {
		if (value == null) {
			return null;
		}
		IELParamValue original = value.getOriginal();
		if (original == null) {
			return value;
		}
		IELParamValue refValue = refValueUpdate(original);
		if (refValue == value) {
			return value;
		}
		if (value instanceof XValueHolder) {
			return value;
		}
		DVTNumber refNumber = refValue.getDVTNumber();
		DVTNumber dvtNumber = value.getDVTNumber();
		if (!refNumber.equals(dvtNumber)) {
			IELParamValue newValue = BitVectorContext.of(dvtNumber, null).transform(refValue);
			value.updateValue(newValue, null);
			return newValue;
		}
		return value;
	}

	/**
	 * Follows reference holders to the last one in the chain; other values are returned as given.
	 */
	public static IELParamValue getRefValue(IELParamValue value) {
		if (value instanceof XValueHolder) {
			XValueHolder refValueHolder = ((XValueHolder) value).getRefValueHolder();
			if (refValueHolder != null) {
				return getRefValue(refValueHolder);
			}
		}
		return value;
	}

	/**
	 * Walks outward through enclosing value holders and returns the first whose element's runtime
	 * class is in scopes; for classes and specialized types, the generic element's class is tried
	 * as well. Matching uses exact class equality, so a subclass does not match. Returns null once
	 * the chain leaves value holders.
	 */
	public static IHidEvaluator getEnclosingEvaluator(IHidEvaluator evaluator,
			Set<Class<? extends IRfNamedElement>> scopes) {
		if (!(evaluator instanceof XValueHolder)) {
			return null;
		}
		XValueHolder scopeEvaluator = (XValueHolder) evaluator;
		do {
			IRfNamedElement scope = scopeEvaluator.getNamedElement();
			if (scope instanceof IRfClassElement) {
				if (scopes.contains(((IRfClassElement) scope).getGenericClass().getClass())) {
					return scopeEvaluator;
				}
			}
			if (scope instanceof IRfSpecializedTypeElement) {
				if (scopes.contains(((IRfSpecializedTypeElement) scope).getGenericElement().getClass())) {
					return scopeEvaluator;
				}
			}
			if (scopes.contains(scope.getClass())) {
				return scopeEvaluator;
			}
			IELParamValue enclosing = scopeEvaluator.getEnclosingValue();
			if (!(enclosing instanceof XValueHolder)) {
				return null;
			}
			scopeEvaluator = (XValueHolder) enclosing;
		} while (scopeEvaluator != null);
		return null;
	}

	/**
	 * Product divided by the greatest common divisor: 4 and 6 give 24 / 2 = 12.
	 */
	public static BigInteger lcm(BigInteger a, BigInteger b) {
		BigInteger mul = a.multiply(b);
		BigInteger gcd = a.gcd(b);
		BigInteger lcm = mul.divide(gcd);
		return lcm;
	}

	/**
	 * Right-pads with spaces up to size; longer text is returned unchanged.
	 */
	public static String pad(String text, int size) {
		if (text.length() > size) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text);
		for (int i = text.length(); i < size; i++) {
			sb.append(" "); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Collects assignment targets as they are written (identifiers, accesses and select operators)
	 * without descending into them.
	 */
	public static List<IHidObject> getLHObjects(IHidObject operator) {
		List<IHidObject> result = new ArrayList<>();
		getLHObjects(result, operator);
		return result;
	}

	/**
	 * Implicits add nothing, and delayed continuous assignments are unwrapped first.
	 */
	private static void getLHObjects(List<IHidObject> result, IHidObject operator) {
		if (HidUtils.isHidImplicit(operator)) {
			return;
		}
		if (operator instanceof DelayedContinuousAssign) {
			getLHObjects(result, ((DelayedContinuousAssign) operator).getAssignOperator());
			return;
		}
		
		boolean isAssignmentPattern = operator instanceof HidOperator && ((HidOperator) operator).isAssignmentPattern();
		// The predicate returns false to stop flattening below an object it has handled. In an
		// assignment pattern, an association's key is skipped and only its value side is searched
		// for targets.
		Predicate<IHidObject> predicate = hidObject -> {
			if (isAssignmentPattern) {
				if (HidUtils.isOperator(hidObject) && ((HidOperator) hidObject).isAssociation()) {
					getLHObjects(result, ((HidOperator) hidObject).getFirstRHValue());
					return false;
				}
			}
			if (HidUtils.isHid(hidObject) || HidUtils.isHidAccess(hidObject) || hidObject instanceof XSelectOperator) {
				result.add(hidObject);
				return false;
			}
			return true;
		};
		HidUtils.flattenToObjects(predicate, operator, LHS_HID_FLATTENING);
	}

	/**
	 * These accessors all map a null scope to a null result.
	 */
	public static IELParamValue getValue(ELParamValueScope valueScope) {
		return valueScope == null ? null : valueScope.value;
	}

	public static IHidEvaluator getScope(ELParamValueScope valueScope) {
		return valueScope == null ? null : valueScope.scope;
	}

	public static IRfNamedElement getElement(ELParamValueScope valueScope) {
		return valueScope == null ? null : getElement(valueScope.value);
	}
	
	public static IRfNamedElement getElement(IELParamValue value) {
		return value == null ? null : value.getElement();
	}
	
	public static String getElementName(ELParamValueScope valueScope) {
		return valueScope == null ? null : valueScope.getElementName();
	}

	public static IHidObject getHidObject(ELParamValueScope valueScope) {
		return valueScope == null ? null : valueScope.getHidObject();
	}

	/**
	 * Also true for an implicit named "open", compared without regard to case.
	 */
	public static boolean isUnconnected(IHidObject signalOperator) {
		if (signalOperator == null) {
			return true; // .port()
		}
		if (HidUtils.isHidImplicit(signalOperator)) {
			if (((IHidImplicit) signalOperator).isUnconnectedAssociation()) { // .port(.*)
				return true;
			}
		}
		if (HidUtils.isHidImplicit(signalOperator)) {
			if ("open".equalsIgnoreCase(((HidImplicit) signalOperator).getName())) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Both Verilog and VHDL event controls count.
	 */
	public static boolean isEventControl(IHidObject hidObject) {
		if (!(hidObject instanceof HidOperator)) {
			return false;
		}
		if (((HidOperator) hidObject).isVlogEventControl() || ((HidOperator) hidObject).isVhdlEventControl()) {
			return true;
		}
		return false;
	}

	/**
	 * True only when every event control is a posedge or negedge: @(posedge clk or negedge rst_n)
	 * is true and @(clk) is false. No event controls at all gives false.
	 */
	public static boolean isClockResetEventControl(IHidObject hidObject, IHidEvaluationGuardian guardian) {
		if (!isEventControl(hidObject)) {
			return false;
		}
		List<XEventControl> eventControls = ((HidOperator) hidObject).xEventControls(guardian);
		if (eventControls == null || eventControls.isEmpty()) {
			return false;
		}
		for (XEventControl eventControl : eventControls) {
			if (eventControl.eventKind == XEventControlKind.POSEDGE) {
				continue;
			}
			if (eventControl.eventKind == XEventControlKind.NEGEDGE) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Scans statements in order and returns true at the first event trigger, fork-join,
	 * event-controlled or delayed statement, delay or event control, concurrent assert, or task or
	 * function call. It also looks into nested blocks and into for-loop conditions and steps. Null
	 * or empty gives false.
	 */
	public static boolean hasDelayBlockingStatement(ListContainer<IHidObject> statements) {
		if (statements == null || statements.isEmpty()) {
			return false;
		}
		for (IHidObject statement : statements) {
			// Sensitivity lists and non-blocking assignments are tested first, so they are never
			// counted even if a later test would match them.
			if (statement instanceof HidOperator
					&& ((HidOperator) statement).hasOccurrence(HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST)) {
				continue;
			}
			if (statement instanceof HidOperator && ((HidOperator) statement).isNBAssignment()) {
				continue;
			}
			if (statement instanceof HidOperator && ((HidOperator) statement).isVlogEventTrigger()) {
				return true;
			}
			if (statement instanceof ForkJoinStatement) {
				return true;
			}
			if (statement instanceof EventControlledAssignment) {
				return true;
			}
			if (statement instanceof EventControlledTriggerEvent) {
				return true;
			}
			if (statement instanceof DelayedTriggerEvent) {
				return true;
			}
			if (statement instanceof HidOperator
					&& ((HidOperator) statement).hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
				return true;
			}
			if (statement instanceof HidOperator
					&& ((HidOperator) statement).hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
				return true;
			}
			if (statement instanceof HidOperator
					&& ((HidOperator) statement).hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER)) {
				return true;
			}
			if (statement instanceof ConcurrentAssertStatement) {
				return true;
			}
			BlockStatement blockStatement;
			if ((statement instanceof BlockStatement)
					&& ((blockStatement = (BlockStatement) statement) == (BlockStatement) statement)) {
				BlockStatement block = blockStatement;
				ForLoopStatement forLoopStatement;
				if ((block instanceof ForLoopStatement)
						&& ((forLoopStatement = (ForLoopStatement) block) == (ForLoopStatement) block)) {
					IHidObject condition = forLoopStatement.getCondition();
					if (condition != null) {
						if (hasDelayBlockingStatement(condition)) {
							return true;
						}
					}
					IHidObject step = forLoopStatement.getStep();
					if (step != null) {
						if (hasDelayBlockingStatement(step)) {
							return true;
						}
					}
				}
				if (hasDelayBlockingStatement(blockStatement.getRHValues())) {
					return true;
				}
			}
			// Any call counts, because the called body is not inspected here.
			if (hasTaskOrFunctionCalls(statement)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for calls through operator operands and through for-loop conditions and steps,
	 * recursively.
	 */
	private static boolean hasTaskOrFunctionCalls(IHidObject object) {
		if (object instanceof IHidAccessArgs) {
			return true;
		}
		if (object instanceof MethodCallPlaceholder) {
			return true;
		}
		ForLoopStatement forLoopStatement;
		if ((object instanceof ForLoopStatement)
				&& ((forLoopStatement = (ForLoopStatement) object) == (ForLoopStatement) object)) {
			IHidObject condition = forLoopStatement.getCondition();
			if (condition != null) {
				if (hasTaskOrFunctionCalls(condition)) {
					return true;
				}
			}
			IHidObject step = forLoopStatement.getStep();
			if (step != null) {
				if (hasTaskOrFunctionCalls(step)) {
					return true;
				}
			}
		}
		if (object instanceof HidOperator) {
			if (hasTaskOrFunctionCalls(((HidOperator) object).getLHValue())) {
				return true;
			}
			if (((HidOperator) object).hasRHValues()) {
				for (IHidObject hidObject : ((HidOperator) object).getRHValues()) {
					if (hasTaskOrFunctionCalls(hidObject)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When DVT_DEBUG_MODE is on, records a start time under "scope.method" for methods that are
	 * not tasks; a later start for the same name replaces the stored time.
	 */
	public static void start(IRfNamedElement methodElement) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		if ((methodElement instanceof IRfMethodElement) && ((IRfMethodElement) methodElement).isTask()) {
			return;
		}
		String counterName = methodElement.getName();
		{
			IRfScopeElement enclosingScope = methodElement.getEnclosingScope();
			if (enclosingScope != null) {
				counterName = appendString(enclosingScope.getName(), ".", counterName); //$NON-NLS-1$
			}
		}
		statisticStartTimeMap.put(counterName, System.nanoTime());
	}

	/**
	 * Counts one hit under the same key that start uses and adds the time elapsed since the stored
	 * start; without a stored start, only the hit is counted. Needs statisticOn as well as debug
	 * mode, and skips tasks as start does.
	 */
	public static void end(boolean statisticOn, IRfNamedElement methodElement) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		if (!statisticOn) {
			return;
		}
		if ((methodElement instanceof IRfMethodElement) && ((IRfMethodElement) methodElement).isTask()) {
			return;
		}
		String counterName = methodElement.getName();
		{
			IRfScopeElement enclosingScope = methodElement.getEnclosingScope();
			if (enclosingScope != null) {
				counterName = appendString(enclosingScope.getName(), ".", counterName); //$NON-NLS-1$
			}
		}
		increment(statisticCounters, counterName, 0);
		Long startTime = statisticStartTimeMap.get(counterName);
		if (startTime == null) {
			return;
		}
		long time = (System.nanoTime() - startTime);
		Long spentTime = statisticTimeCounters.get(counterName);
		if (spentTime != null) {
			statisticTimeCounters.put(counterName, spentTime + time);
		} else {
			statisticTimeCounters.put(counterName, time);
		}
	}

	/**
	 * Hits per name. Names that also have a time entry are printed in the timing table; the rest
	 * go to the plain list.
	 */
	private static final Map<String, Integer> statisticCounters = new HashMap<>();

	/**
	 * Accumulated nanoseconds per name.
	 */
	private static final Map<String, Long> statisticTimeCounters = new HashMap<>();

	/**
	 * Most recent start time, in nanoseconds, per name.
	 */
	private static final Map<String, Long> statisticStartTimeMap = new HashMap<>();
	
	/**
	 * A linked map, so the inline table keeps the order in which startSimulation seeded it.
	 */
	private static final Map<String, Integer> inlineStatisticCounters = new LinkedHashMap<>();

	public static void increment(String counterName) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		increment(statisticCounters, counterName, 0);
	}
	
	public static void printDebug(String message) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		TestHelperCommon.out.println(message);
	}
	
	public static void inlineIncrement(String counterName) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		increment(inlineStatisticCounters, counterName, 0);
	}

	/**
	 * Adds one to a counter. When a counter reaches Integer.MAX_VALUE, counting moves to a
	 * suffixed key, "name_1", and if that fills too, "name_1_2", so no count overflows.
	 */
	private static void increment(Map<String, Integer> countersMap, String counterName, int index) {
		if (index != 0) {
			counterName = appendString(counterName, "_", index); //$NON-NLS-1$
		}
		Integer count = countersMap.get(counterName);
		if (count == null) {
			countersMap.put(counterName, 1);
			return;
		}
		if (count == Integer.MAX_VALUE) {
			increment(countersMap, counterName, index + 1);
			return;
		}
		countersMap.put(counterName, count + 1);
	}

	/**
	 * When DVT_DEBUG_MODE is on, prints three parts: counters without timing, the
	 * inline-statistics table, and a timing table sorted by time, largest first. The timing table
	 * lists only entries above 500 ms, at most 30 of them, and stops at the first entry at or
	 * below 500 ms, which the sorting makes safe.
	 */
	public static void printStatistic(PrintStream out) {
		if (!DVT_DEBUG_MODE) {
			return;
		}
		if (!statisticCounters.isEmpty()) {
			boolean print = false;
			for (Entry<String, Integer> statisticCounter : statisticCounters.entrySet()) {
				if (statisticTimeCounters.containsKey(statisticCounter.getKey())) {
					continue;
				}
				if (!print) {
					out.println("-----------------------------------------------------------"); //$NON-NLS-1$
					print = true;
				}
				out.println(statisticCounter.getKey() + " = " + statisticCounter.getValue()); //$NON-NLS-1$
			}
			if (print) {
				out.println("-----------------------------------------------------------"); //$NON-NLS-1$
			}
		}
		if (!inlineStatisticCounters.isEmpty()) {
			out.println("|-------------------------------------------------------------------|"); //$NON-NLS-1$
			out.println("|                         Inline Statistics                         |"); //$NON-NLS-1$
			out.println("|-------------------------------------------------------------------|"); //$NON-NLS-1$
			for (Entry<String, Integer> statisticCounter : inlineStatisticCounters.entrySet()) {
				out.println("| " + padRight(statisticCounter.getKey(), 52) + " | " + //$NON-NLS-1$ //$NON-NLS-2$
						padLeft("" + statisticCounter.getValue(), 10) + " |"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			out.println("|-------------------------------------------------------------------|"); //$NON-NLS-1$
		}
		if (!statisticTimeCounters.isEmpty()) {
			List<Entry<String, Long>> entryList = new ArrayList<>(statisticTimeCounters.entrySet());
			entryList.sort(Map.Entry.comparingByValue());
			Collections.reverse(entryList);
			// Widths start at 3 and are measured over exactly the rows printed below, so both
			// loops must apply the same 500 ms and 30-row limits.
			int maxNameLength = 3;
			int maxHitsLength = 3;
			int maxTimeLength = 3;
			{
				int count = 0;
				for (Entry<String, Long> statisticCounter : entryList) {
					Integer hits = statisticCounters.get(statisticCounter.getKey());
					// Nanoseconds to whole milliseconds, truncated.
					long time = statisticCounter.getValue() / 1000000;
					if (time > 500) {
						if (count == 30) {
							break;
						}
						count++;
						maxNameLength = Math.max(maxNameLength, statisticCounter.getKey().length());
						maxHitsLength = Math.max(maxHitsLength, ("" + hits).length()); //$NON-NLS-1$
						maxTimeLength = Math.max(maxTimeLength, ("" + time).length()); //$NON-NLS-1$
					} else {
						break;
					}
				}
			}
			out.println();
			// Border and rows are both name + hits + time widths + 16 characters wide: "| ", two
			// padding spaces per column, the separators and " ms |". That is why the fill is the
			// widths plus 14 between two '|'.
			out.println("|" + fill(maxNameLength + maxHitsLength + maxTimeLength + 14, '-') + "|"); //$NON-NLS-1$ //$NON-NLS-2$
			out.println("| " + padRight("METHOD NAME", maxNameLength + 2) + "|" + //$NON-NLS-1$ //$NON-NLS-2$
					padLeft("HITS", maxHitsLength + 2) + " |" + //$NON-NLS-1$ //$NON-NLS-2$
					padLeft("TIME", maxTimeLength + 2) + "    |"); //$NON-NLS-1$ //$NON-NLS-2$
			out.println("|" + fill(maxNameLength + maxHitsLength + maxTimeLength + 14, '-') + "|"); //$NON-NLS-1$ //$NON-NLS-2$
			{
				int count = 0;
				for (Entry<String, Long> statisticCounter : entryList) {
					Integer hits = statisticCounters.get(statisticCounter.getKey());
					long time = statisticCounter.getValue() / 1000000;
					if (time > 500) {
						if (count == 30) {
							break;
						}
						count++;
						out.println("| " + padRight(statisticCounter.getKey(), maxNameLength + 2) + "|" + //$NON-NLS-1$ //$NON-NLS-2$
								padLeft("" + hits, maxHitsLength + 2) + " |" + //$NON-NLS-1$ //$NON-NLS-2$
								padLeft("" + time, maxTimeLength + 2) + " ms |"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						break;
					}
				}
			}
			out.println("|" + fill(maxNameLength + maxHitsLength + maxTimeLength + 14, '-') + "|"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static String fill(int length, char ch) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length; i++) {
			result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Left-pads with spaces; text longer than length is returned whole, as padRight does on the
	 * other side.
	 */
	private static String padLeft(String text, int length) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length - text.length(); i++) {
			result.append(" "); //$NON-NLS-1$
		}
		result.append(text);
		return result.toString();
	}

	private static String padRight(String text, int length) {
		StringBuilder result = new StringBuilder();
		result.append(text);
		for (int i = 0; i < length - text.length(); i++) {
			result.append(" "); //$NON-NLS-1$
		}
		return result.toString();
	}

	/**
	 * True only if at least one local member is named; anonymous members are ignored.
	 */
	public static boolean hasLocalMembers(IRfNamedElement blockNamedElement) {
		boolean hasLocalMembers = blockNamedElement.hasLocalMembers();
		if (!hasLocalMembers) {
			return false;
		}
		Collection<? extends IRfNamedElement> localMembers = blockNamedElement.xGetLocalMembers();
		for (IRfNamedElement localMember : localMembers) {
			if (localMember.isAnonymous()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the first entry in the map's iteration order, or null for a null or empty map.
	 */
	public static <K, V> Entry<K, V> getFirstEntry(Map<K, V> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		return map.entrySet().iterator().next();
	}

	/**
	 * An argument name missing from the map gives null here and in getArgValue.
	 */
	public static IHidObject getArgHidObject(Map<String, ArgumentInfo> argValues, String argName) {
		ArgumentInfo argumentInfo = argValues.get(argName);
		if (argumentInfo == null) {
			return null;
		}
		return argumentInfo.argHidObject;
	}

	public static IELParamValue getArgValue(Map<String, ArgumentInfo> argValues, String argName) {
		ArgumentInfo argumentInfo = argValues.get(argName);
		if (argumentInfo == null) {
			return null;
		}
		return getValue(argumentInfo.argValueScope);
	}

	/**
	 * Evaluates the hid with a copy of the guardian and gives null when the evaluation is
	 * unsuccessful.
	 */
	public static IELParamValue getMethodValue(IHid hid, IHidEvaluator evaluator,
			IHidEvaluationGuardian guardian) {
		ELParamValueScope methodValue = evaluator.getValue(hid, null, null, true, guardian.copy());
		if (ELUtils.isUnsuccessfulEval(methodValue)) {
			return null;
		}
		return getValue(methodValue);
	}

	/**
	 * Returns the index of the first non-declaration statement if at least nofStatements
	 * statements remain from there, otherwise -1. With five statements and two leading
	 * declarations, nofStatements 3 gives 2 (5 ≥ 2 + 3) and nofStatements 4 gives -1. A list that
	 * is empty or holds only declarations also gives -1.
	 */
	public static int getStatementIndex(ListContainer<IHidObject> statements, int nofStatements) {
		int size = statements.size();
		for (int i = 0; i < size; i++) {
			IHidObject statement = statements.get(i);
			if (statement instanceof DeclarationStatement) {
				continue;
			}
			return size >= i + nofStatements ? i : -1;
		}
		return -1;
	}

	/**
	 * Points the simulator at the element's declaration; without a declaration the path is null
	 * and the line is -1.
	 */
	public static void setPathAndLine(IXSim xSim, IRfNamedElement namedElement) {
		IRfDefElement declaration = namedElement.getDeclaration();
		ParserPath parserPath = declaration == null ? null : declaration.getParserPath();
		int startLineNumber = declaration == null ? -1 : declaration.getStartLine();
		
		xSim.setCurrentParserPath(parserPath);
		xSim.setCurrentLineNumber(startLineNumber);
	}

	/**
	 * Same type means equal sign, size, 4-state, string, struct and union flags and packed
	 * dimensions; a missing number on either side gives false.
	 */
	public static boolean isSameType(ParamValueNumber value1, ParamValueNumber value2) {
		DVTNumber number1 = value1.getDVTNumber();
		DVTNumber number2 = value2.getDVTNumber();
		if (number1 == null || number2 == null) {
			return false;
		}
		if (number1.hasSign() != number2.hasSign()) {
			return false;
		}
		if (number1.getSize() != number2.getSize()) {
			return false;
		}
		if (number1.is4State() != number2.is4State()) {
			return false;
		}
		if (number1.isString() != number2.isString()) {
			return false;
		}
		if (number1.isStruct(false) != number2.isStruct(false)) {
			return false;
		}
		if (number1.isUnion() != number2.isUnion()) {
			return false;
		}
		if (!Arrays.equals(number1.getPacked(), number2.getPacked())) {
			return false;
		}
		return true;
	}

	/**
	 * True for instance holders bound to a block element.
	 */
	public static boolean isGenerateBlockInstance(IHidEvaluator evaluator) {
		if ((evaluator instanceof XInstValueHolder) && (evaluator.getNamedElement() instanceof IRfBlockElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Sorts so that an assignment writing a value comes before one reading it. op1 goes first when
	 * its target equals op2's source, op2 goes first in the opposite case, and otherwise they
	 * compare equal. For a = b and c = a, the target a of the first equals the source a of the
	 * second, so a = b sorts first. Output-direction port connections are read with their sides
	 * swapped.
	 */
	public static void sortAssignments(List<? extends HidOperator> operatorsList) {
		if (operatorsList == null || operatorsList.isEmpty()) {
			return;
		}
		Collections.sort(operatorsList, new Comparator<HidOperator>() {
			@Override
			public int compare(HidOperator op1, HidOperator op2) {
				boolean isOutputPortConnection1 = isOutputPortConnection(op1);
				boolean isOutputPortConnection2 = isOutputPortConnection(op2);
				IHidObject lhs1 = isOutputPortConnection1 ? op1.getFirstRHValue() : op1.getLHValue();
				IHidObject rhs1 = isOutputPortConnection1 ? op1.getLHValue() : op1.getFirstRHValue();
				IHidObject lhs2 = isOutputPortConnection2 ? op2.getFirstRHValue() : op2.getLHValue();
				IHidObject rhs2 = isOutputPortConnection2 ? op2.getLHValue() : op2.getFirstRHValue();
				if (lhs1.equals(rhs2)) {
					return -1;
				}
				if (lhs2.equals(rhs1)) {
					return 1;
				}
				return 0;
			}

			// Covers a port connection to an output port, a port expression to an input port, and
			// an inout driver on an inout port; in each case the first RH value is treated as the
			// target.
			private boolean isOutputPortConnection(HidOperator op) {
				boolean isPortConnection = op.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
				boolean isPortExpression = op.hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER);
				if (!isPortConnection && !isPortExpression) {
					return false;
				}
				boolean isLHSInoutDriver = op.hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
				IHid lhValue = (IHid) op.getLHValue();
				IHidObject firstRHValue = op.getFirstRHValue();
				if ((isPortConnection && isOutputPort(lhValue, firstRHValue))
						|| (isPortExpression && isInputPort(lhValue, firstRHValue))
						|| (isLHSInoutDriver && isInoutPort(lhValue, firstRHValue))) {
					return true;
				}
				return false;
			}
		});
	}

	public static boolean isBBox(IELParamValue value) {
		if (value == null) {
			return false;
		}
		return value.isBBox();
	}

	public static boolean isBBox(ELParamValueScope value) {
		if (value == null) {
			return false;
		}
		return isBBox(value.value);
	}

	/**
	 * Instance counts, reset by startSimulation and shown by getNofInstances as "used/total".
	 */
	private static int nofInstancesTotal;

	private static int nofInstancesUsed;

	public static void incrementNofInstancesTotal() {
		nofInstancesTotal++;
	}

	public static void incrementNofInstancesUsed() {
		nofInstancesUsed++;
	}

	public static String getNofInstances() {
		return Integer.toString(nofInstancesUsed) + "/" + Integer.toString(nofInstancesTotal); //$NON-NLS-1$
	}

	/**
	 * Instance holders and method holders are never class scopes; for other holders the element
	 * decides.
	 */
	public static boolean isClassScope(IHidEvaluator scope) {
		if (scope == null) {
			return false;
		}
		if (scope instanceof XInstValueHolder) {
			return false;
		}
		if (scope instanceof XMethodValueHolder) {
			return false;
		}
		return XValueHolderFactory.xIsClass(scope.getNamedElement());
	}

	/**
	 * Returns the period to append so that a message ends with punctuation: "" if it is empty or
	 * already ends with '.' or '!', "." otherwise.
	 */
	public static String dot(String message) {
		if (message.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		char ch = message.charAt(message.length() - 1);
		return ch != '.' && ch != '!' ? "." : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Instance holders, modports and clocking blocks count as instance references.
	 */
	public static boolean isInstanceRef(XValueHolder valueHolder) {
		if (valueHolder == null) {
			return false;
		}
		if (valueHolder instanceof XInstValueHolder) {
			return true;
		}
		IRfNamedElement namedElement = valueHolder.getNamedElement();
		if (namedElement instanceof IRfModportElement || namedElement instanceof IRfClockingBlockElement) {
			return true;
		}
		return false;
	}

	/**
	 * Source path and current line of the active thread's top interpreter frame; null when the
	 * target, thread, X thread or frame is missing.
	 */
	public static LastExecutedStatementInfo computeLastExecutedStatementOnActiveThreadBeforeFail(
			IntrpDebugTarget debugTarget) {
		if (debugTarget == null) {
			return null;
		}
		IntrpDebugThread activeThread = debugTarget.getActiveThread();
		if (activeThread == null) {
			return null;
		}
		XThread xThread = activeThread.getXThread();
		if (xThread == null) {
			return null;
		}
		IStackFrame topStackFrame = xThread.getTopStackFrame();
		if (!(topStackFrame instanceof IntrpStackFrame)) {
			return null;
		}
		IntrpStackFrame intrpStackFrame = (IntrpStackFrame) topStackFrame;
		ParserPath parserPath = intrpStackFrame.getParserPath();
		String parserPathString = parserPath.toString();
		return new LastExecutedStatementInfo(parserPathString, String.valueOf(intrpStackFrame.currLine));
	}

	/**
	 * Checks terminated threads whose first scope is a sequential block. If the block calls
	 * run_test(), returns the thread's path and the line of the first delay or event control
	 * before that call. Threads without both are skipped, and the result is null when none
	 * qualifies.
	 */
	public static LastExecutedStatementInfo computeLastExecutedStatementNoActiveThreadBeforeFail(
			IntrpDebugTarget debugTarget) {
		List<XThread> threads = debugTarget.getThreadsDuringTerminate();
		for (XThread thread : threads) {
			XEvalScope firstEvalScope = thread.getFirstEvalScope();
			if (!(firstEvalScope instanceof XSeqBlockEvalScope)) {
				continue;
			}
			boolean foundRunTest = false;
			IHidOperator firstDelayControl = null;
			ListContainer<IHidObject> statements = ((XSeqBlockEvalScope) firstEvalScope).getStatements();
			if (statements == null || statements.isEmpty()) {
				continue;
			}
			// The loop breaks at run_test(), so only controls before it are considered;
			// foundRunTest is reassigned for each statement, so it is true after the loop only if
			// that break happened.
			for (IHidObject statement : statements) {
				foundRunTest = isRunTest(statement);
				if (foundRunTest) {
					break;
				}
				if (statement instanceof IHidOperator && firstDelayControl == null) {
					IHidOperator iHidOperator = (IHidOperator) statement;
					if (iHidOperator.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)
							|| iHidOperator.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
						firstDelayControl = iHidOperator;
						continue;
					}
				}
			}
			if (foundRunTest && firstDelayControl != null) {
				ParserPath parserPath = thread.getParserPath();
				int line = firstDelayControl.getLine();
				return new LastExecutedStatementInfo(parserPath.toString(), String.valueOf(line));
			}
		}
		return null;
	}

	/**
	 * Matches a call placeholder whose printed form is exactly "run_test()"; any other printed
	 * form does not match.
	 */
	private static boolean isRunTest(IHidObject statement) {
		if (!(statement instanceof MethodCallPlaceholder)) {
			return false;
		}
		MethodCallPlaceholder methodCallPlaceholder = (MethodCallPlaceholder) statement;
		IHidObject hidOrAccess = methodCallPlaceholder.getHidOrAccess();
		if (hidOrAccess == null) {
			return false;
		}
		String hidOrAccessString = HidUtils.toNiceString(hidOrAccess);
		if (!RUN_TEST_METHOD_CALL.equals(hidOrAccessString)) {
			return false;
		}
		return true;
	}

	/**
	 * True when both operators are port connections with the same LHS and RHS objects (compared by
	 * identity), operator1's LHS is an inout port, and exactly one of them carries the
	 * LHS-inout-driver qualifier.
	 */
	public static boolean isInoutOpositeDriver(IHidOperator operator1, IHidOperator operator2) {
		if (operator1 == null || operator2 == null) {
			return false;
		}
		boolean isPortConnection1 = isPortConnection(operator1);
		boolean isPortConnection2 = isPortConnection(operator2);
		if (!isPortConnection1 || !isPortConnection2) {
			return false;
		}
		boolean isInoutPortConnection = HidUtils.isHid(operator1.getLHValue())
				&& isInoutPort((IHid) operator1.getLHValue(), operator1.getFirstRHValue());
		if (!isInoutPortConnection) {
			return false;
		}
		boolean qualifier1 = operator1.hasOccurrence(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
		boolean qualifier2 = operator2.hasOccurrence(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
		if ((qualifier1 ^ qualifier2) && (operator1.getLHValue() == operator2.getLHValue())
				&& (operator1.getFirstRHValue() == operator2.getFirstRHValue())) {
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the default for null or predefined elements, or when no declaration path is
	 * known.
	 */
	public static ParserPath getParserPath(IRfNamedElement namedElement, ParserPath defaultParserPath) {
		if (namedElement == null) {
			return defaultParserPath;
		}
		if (namedElement.isPredefined()) {
			return defaultParserPath;
		}
		IRfDefElement declaration = namedElement.getDeclaration();
		ParserPath parserPath = declaration == null ? defaultParserPath : declaration.getParserPath();
		if (parserPath != null) {
			return parserPath;
		}
		return defaultParserPath;
	}

	public static <T> T last(List<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	public static <T> T last(ListContainer<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	/**
	 * Returns a reversed copy; null and lists with at most one element are returned as the same
	 * object.
	 */
	public static <T> ListContainer<T> reverse(ListContainer<T> list) {
		if (list == null || list.size() <= 1) {
			return list;
		}
		ArrayListContainer<T> newList = new ArrayListContainer<>(list.size());
		newList.addAll((ArrayListContainer)list);
		Collections.reverse(newList);
		return (ListContainer<T>)newList;

	}

	/**
	 * For a min:typ:max operator, MIN takes the LH value, TYP the second RH value, and any other
	 * choice the first RH value; other objects are returned unchanged.
	 */
	public static IHidObject selectMinTypMax(IHidObject delayHidObject, MinTypMax minTypMax) {
		if (HidUtils.isOperator(delayHidObject) && ((HidOperator) delayHidObject).isMinTypMax()) {
			HidOperator delayOperator = (HidOperator) delayHidObject;
			return minTypMax == MinTypMax.MIN ? delayOperator.getLHValue()
					: minTypMax == MinTypMax.TYP ? delayOperator.getRHValues().get(1)
							: delayOperator.getRHValues().get(0);
		}
		return delayHidObject;
	}

	/**
	 * Classifies by bit 0 of the new value: a known 0 is FALLING, Z is TURN_OFF, X is MINIMUM, and
	 * anything else, such as a known 1, is RISING. A 0 bit on an ambiguous value falls through to
	 * the Z and X checks.
	 */
	public static TransitionKind getTransitionKind(IELParamValue rhValue) {
		BigInteger rhValueInt = rhValue.getDVTNumber().bigIntegerValue();
		if (!rhValueInt.testBit(0)) {
			if (!rhValue.isAmbiguous()) {
				return TransitionKind.FALLING;
			}
		}
		BitSet rhValueZ = BitSetUtils.toBitSet(rhValue.getDVTNumber().getMask(MaskType.Z));
		if (rhValueZ != null) {
			if (rhValueZ.get(0)) {
				return TransitionKind.TURN_OFF;
			}
		}
		BitSet rhValueX = BitSetUtils.toBitSet(rhValue.getDVTNumber().getMask(MaskType.X));
		if (rhValueX != null) {
			if (rhValueX.get(0)) {
				return TransitionKind.MINIMUM;
			}
		}
		return TransitionKind.RISING;
	}

	/**
	 * True for a delay control whose LH value is a comma operator, that is, a delay given as a
	 * list.
	 */
	public static boolean isRisingFallingDelay(HidOperator delayOperator) {
		if (!delayOperator.hasQualifier(HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER)) {
			return false;
		}
		IHidObject lhValue = delayOperator.getLHValue();
		if (!HidUtils.isOperator(lhValue)) {
			return false;
		}
		return ((HidOperator) lhValue).isComma();
	}

	/**
	 * Visits the block with InitialBlockVisitor and returns true when nothing found needs it.
	 * Otherwise every instance path the block reaches is added, with its ancestors, to
	 * runtimeElabPaths under the cause "hierarchical_id", and false is returned.
	 */
	public static boolean isIgnoreInitialBlock(IRfActionBlockElement initialActionBlock, IELMemory elMemory,
			ELInstance elInstance, TreeMap<ElementPath, String> runtimeElabPaths, List<ElementPath> bboxPaths) {
		IRfScopeElement enclosingModule = initialActionBlock.getEnclosingScope();
		AtomicBoolean result = new AtomicBoolean(true);
		InitialBlockVisitor functionCallsVisitor = new InitialBlockVisitor(result,
				enclosingModule, elMemory, elInstance, new LinkedHashSet<>(), new HashSet<>());
		initialActionBlock.visitHidObject(null, functionCallsVisitor);
		boolean isIgnore = result.get();
		if (isIgnore) {
			return true;
		}
		for (ElementPath elementPath : functionCallsVisitor.elementPaths) {
			addRuntimeElabPath(runtimeElabPaths, elementPath, bboxPaths, "hierarchical_id"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Adds the path and each ancestor up to the root under cause. The walk stops at the first path
	 * already in the map, so existing entries keep their causes. A path that has any of bboxPaths
	 * as a prefix is not added, but the walk still continues upward.
	 */
	public static void addRuntimeElabPath(TreeMap<ElementPath, String> runtimeElabPaths, ElementPath path,
			List<ElementPath> bboxPaths, String cause) {
		ElementPath parentPath = path;
		while ((parentPath != null) && !parentPath.isEmpty() && !runtimeElabPaths.containsKey(parentPath)) {
			boolean isBBox = false;
			if (bboxPaths != null && !bboxPaths.isEmpty()) {
				for (ElementPath bboxPath : bboxPaths) {
					if (bboxPath.isPrefixOf(parentPath)) {
						isBBox = true;
						break;
					}
				}
			}
			if (isBBox) {
				parentPath = parentPath.removeLastSegment();
				continue;
			}
			runtimeElabPaths.put(parentPath, cause);
			parentPath = parentPath.removeLastSegment();
		}
	}

	/**
	 * Looks the argument up by name and is true only if its value is the literal-null implicit; an
	 * absent name or a value that is not an implicit gives false.
	 */
	public static boolean isNullArgument(String argumentName, Map<IRfFieldElement, IHidObject> argumentValues) {
		for (Entry<IRfFieldElement, IHidObject> argumentValueEntry : argumentValues.entrySet()) {
			IRfFieldElement argument = argumentValueEntry.getKey();
			if (!argumentName.equals(argument.getName())) {
				continue;
			}
			IHidObject hidObject = argumentValueEntry.getValue();
			if (!HidUtils.isHidImplicit(hidObject)) {
				return false;
			}
			if (((HidImplicit) hidObject).isLiteralNull()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Splits one statement into written targets (loads) and read objects (drivers); for-step
	 * targets go to forLoopVariables. Call placeholders and region non-blocking assignments are
	 * unwrapped first, and wait event controls add nothing. A declaration assignment adds only its
	 * RH reads. Blocking, non-blocking and continuous assignments and aliases add the LHS as a
	 * load. Other complete operators count both sides as reads.
	 */
	public static void collectSensitivityAllDrivers(IHidObject hidObject, Set<IHid> forLoopVariables,
			Set<IHidObject> loads, Set<IHidObject> drivers) {
		MethodCallPlaceholder mc;
		if ((hidObject instanceof MethodCallPlaceholder)
				&& (mc = ((MethodCallPlaceholder) hidObject)) == (MethodCallPlaceholder) hidObject) {
			hidObject = mc.getHidOrAccess();
		}
		RegionNonBlockingAssign assignOp;
		if ((hidObject instanceof RegionNonBlockingAssign)
				&& ((assignOp = (RegionNonBlockingAssign) hidObject) == (RegionNonBlockingAssign) hidObject)) {
			hidObject = assignOp.getAssignOperator();
		}
		// Only complete operators are split; an identifier or access is used only when it is
		// itself marked as a statement.
		if (HidUtils.isOperator(hidObject) && (((HidOperator) hidObject).isComplete())) {
			HidOperator operator = (HidOperator) hidObject;
			if (operator.isWaitEventControl()) {
				return;
			}
			// A for-init operator is replaced by the assignment it holds, so the assignment rules
			// below apply to it.
			if (operator.isForInit()) {
				// for (x = 1;;);
				IHidObject lhValue = operator.getLHValue();
				if (HidUtils.isOperator(lhValue)) {
					operator = (HidOperator) lhValue;
				}
			}
			boolean isDeclarationAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
			boolean isBlockingAssign = operator.hasOccurrence(HidOperatorQualifier.IS_BLOCKING_ASSIGN);
			boolean isContinuousAssign = operator.hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN);
			boolean isNonblockingAssign = operator.hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN);
			boolean isAlias = operator.hasOccurrence(HidOperatorQualifier.IS_ALIAS);
			boolean isForCondition = operator.isForCondition();
			boolean isForStep = operator.isForStep();
			IHidObject lhValue = operator.getLHValue();
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			// A complete operator without an LH value is rejected with
			// UnsupportedOperationException.
			if (lhValue == null) {
				throw new UnsupportedOperationException();
			}
			if (isDeclarationAssign) {
				addDrivers(drivers, rhValues);
			} else if (isBlockingAssign || isNonblockingAssign || isContinuousAssign || isAlias) {
				loads.add(lhValue);
				addDrivers(drivers, rhValues);
			} else if (isForCondition && lhValue instanceof HidOperator) {
				// for (int j = 8;j < 1; j++)
				addDrivers(drivers, ((HidOperator) lhValue).getRHValues());
			} else if (isForStep && lhValue instanceof HidOperator) {
				// for (int j = 8;j < 1; j++)
				forLoopVariables.addAll(((HidOperator) lhValue).getLHHids(LHS_HID_FLATTENING));
				addDrivers(drivers, ((HidOperator) lhValue).getRHValues());
			} else {
				addDrivers(drivers, lhValue);
				addDrivers(drivers, rhValues);
			}
		} else if (HidUtils.isHidAccess(hidObject)
				&& ((HidAccess) hidObject).getParentHid().hasOccurrence(HidQualifier.HID_IS_STATEMENT)) {
			addDrivers(drivers, hidObject);
		} else if (HidUtils.isHid(hidObject) && ((Hid) hidObject).hasOccurrence(HidQualifier.HID_IS_STATEMENT)) {
			addDrivers(drivers, hidObject);
		}
	}

	/**
	 * Adds the reads found in the objects to drivers. Implicits, identifiers that are not
	 * sensitivity-relevant, and association keys in assignment patterns are skipped, and operators
	 * are searched recursively. An access whose base is not relevant contributes only the reads in
	 * its selects. Anything else, including relevant identifiers and accesses, is added as it is.
	 */
	public static void addDrivers(Set<IHidObject> drivers, ListContainer<IHidObject> hidObjects) {
		if (hidObjects == null) {
			return;
		}
		for (IHidObject hidObject : hidObjects) {
			if (HidUtils.isOperator(hidObject) && ((HidOperator) hidObject).isTickCast()) {
				// always_ff @ (posedge clk)
				// o1 <= 32'(bit_rev(din1));
				hidObject = ((HidOperator) hidObject).getFirstRHValue();
			}
			if (hidObject == null) {
				continue;
			}
			if (HidUtils.isHidImplicit(hidObject)) {
				continue;
			}
			if (HidUtils.isHid(hidObject) && !isSensitivityRelevant((Hid) hidObject)) {
				continue;
			}
			if (HidUtils.isHidAccess(hidObject) && !isSensitivityRelevant(((HidAccess) hidObject).getParentHid())) {
				ListContainer<IHidObject> selects = ((HidAccess) hidObject).getSelectsContainer();
				if (selects != null && !selects.isEmpty()) {
					for (IHidObject select : selects) {
						addDrivers(drivers, select);
					}
				}
				continue;
			}
			if (HidUtils.isOperator(hidObject)) {
				addDrivers(drivers, ((HidOperator) hidObject).getLHValue());
				ListContainer<IHidObject> rhValues = ((HidOperator) hidObject).getRHValues();
				if (rhValues != null && !rhValues.isEmpty()) {
					for (IHidObject rhValue : rhValues) {
						if (((IHidOperator) hidObject).isAssignmentPattern()) {
							if (HidUtils.isOperator(rhValue) && (((IHidOperator) rhValue)
									.getOperatorType() == IHidOperatorConstants.OperatorType.ASSOCIATION.id)) {
								rhValue = ((IHidOperator) rhValue).getFirstRHValue();
							}
						}
						addDrivers(drivers, rhValue);
					}
				}
				continue;
			}
			drivers.add(hidObject);
		}
	}

	/**
	 * Parameters, constants, enum literals and unresolved names are never relevant. A root
	 * identifier declared in a method or a procedural block is local and not relevant. Otherwise a
	 * dotted name is decided by its parent, recursively up to the root.
	 */
	public static boolean isSensitivityRelevant(Hid hid) {
		IRfNamedElement namedElement = hid.getElement();
		if (namedElement == null) {
			return false;
		}
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isAnyParameter()) {
			return false;
		}
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isConst()) {
			return false;
		}
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isEnumElement()) {
			return false;
		}
		if (hid.getParentHid() == null && namedElement.getEnclosingScope() instanceof IRfMethodElement) {
			return false;
		}
		if (hid.getParentHid() == null && namedElement.getEnclosingScope() instanceof IRfActionBlockElement) {
			return false;
		}
		if (hid.getParentHid() != null) {
			return isSensitivityRelevant(hid.getParentHid());
		}
		return true;
	}

	/**
	 * Keeps only drivers whose base identifier names a field; an access without selects is
	 * replaced by its bare identifier, and operators and other objects are dropped.
	 */
	public static void filterNonField(Set<IHidObject> drivers) {
		IHidObject[] driversCopy = drivers.toArray(new IHidObject[drivers.size()]);
		drivers.clear();
		for (IHidObject hidObject : driversCopy) {
			Hid hid;
			if (HidUtils.isHid(hidObject)) {
				hid = (Hid) hidObject;
			} else if (HidUtils.isHidAccess(hidObject)) {
				hid = ((HidAccess) hidObject).getParentHid();
				ListContainer<IHidObject> selects = ((HidAccess) hidObject).getSelectsContainer();
				if (selects == null || selects.isEmpty()) {
					hidObject = hid;
				}
			} else {
				continue;
			}
			if ((hid.getElement() instanceof IRfFieldElement)) {
				drivers.add(hidObject);
			}
		}

	}

	/**
	 * Gathers the reads used inside selects anywhere in the objects, not the selected names
	 * themselves. Operators are searched, call accesses contribute their arguments, and plain
	 * accesses pass each select to addDrivers. Each case also follows the base identifier's parent
	 * access outward.
	 */
	public static void collectSelects(Set<IHidObject> result, ListContainer<IHidObject> hidObjects) {
		if (hidObjects == null) {
			return;
		}
		for (IHidObject hidObject : hidObjects) {
			if (hidObject == null || HidUtils.isHidImplicit(hidObject)) {
				continue;
			}
			if (HidUtils.isOperator(hidObject)) {
				collectSelects(result, ((HidOperator) hidObject).getLHValue());
				ListContainer<IHidObject> rhValues = ((HidOperator) hidObject).getRHValues();
				if (rhValues != null && !rhValues.isEmpty()) {
					for (IHidObject rhValue : rhValues) {
						if (((IHidOperator) hidObject).isAssignmentPattern()) {
							if (HidUtils.isOperator(rhValue) && (((IHidOperator) rhValue)
									.getOperatorType() == IHidOperatorConstants.OperatorType.ASSOCIATION.id)) {
								rhValue = ((IHidOperator) rhValue).getFirstRHValue();
							}
						}
						collectSelects(result, rhValue);
					}
				}
				continue;
			}
			if (HidUtils.isHidAccessArgs(hidObject)) {
				List<? extends IHidObject> argHidObjects = ((IHidAccessArgs) hidObject).getArgumentValues();
				if (argHidObjects != null && !argHidObjects.isEmpty()) {
					for (IHidObject argHidObject : argHidObjects) {
						collectSelects(result, argHidObject);
					}
				}
				Hid parentHid = ((HidAccess) hidObject).getParentHid();
				if (parentHid != null) {
					collectSelects(result, parentHid.getParentAccess());
				}
				continue;
			}
			if (HidUtils.isHidAccess(hidObject)) {
				ListContainer<IHidObject> selectsContainer = ((HidAccess) hidObject).getSelectsContainer();
				if (selectsContainer!=null && !selectsContainer.isEmpty()) {
					for (IHidObject selectHidObject : selectsContainer) {
						addDrivers(result, selectHidObject);
					}
				}
				Hid parentHid = ((HidAccess) hidObject).getParentHid();
				if (parentHid != null) {
					collectSelects(result, parentHid.getParentAccess());
				}
				continue;
			}
			if (HidUtils.isHid(hidObject)) {
				collectSelects(result, ((Hid) hidObject).getParentAccess());
			}
		}
	}

	/**
	 * When the context number is unsigned, a signed bit-vector value is converted to unsigned. No
	 * context, a signed context, arrays and struct holders leave the value as it is.
	 */
	public static IELParamValue transform(BitVectorContext context, IELParamValue value) {
		if (context == null || context.getContextNumber() == null) {
			return value;
		}
		if (value instanceof XArrayValueHolder) {
			return value;
		}
		if ((value instanceof XValueHolder) && value.isStruct(true)) {
			return value;
		}
		boolean isSignedContext = context.getContextNumber().hasSign();
		if (isSignedContext) {
			return value;
		}
		DVTNumber dvtNumber = value.getDVTNumber();
		if (dvtNumber instanceof VlogBitVector && dvtNumber.hasSign()) {
			return ParamValueNumber.of(((VlogBitVector) dvtNumber).signedToUnsigned());
		}
		return value;
	}

	/**
	 * This and the next two tests each require a Hid resolved to a port of a clocking block with
	 * the named direction.
	 */
	public static boolean isClockingInputPort(IHidObject rhValue) {
		if (!(rhValue instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid) rhValue).getElement();
		IRfPortElement port;
		if ((element instanceof IRfPortElement) && ((port = (IRfPortElement) element) == element)) {
			if (port.isInput()) {
				return element.getEnclosingScope() instanceof IRfClockingBlockElement;
			}
			return false;
		}
		return false;
	}

	public static boolean isClockingInoutPort(IHidObject rhValue) {
		if (!(rhValue instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid) rhValue).getElement();
		IRfPortElement port;
		if ((element instanceof IRfPortElement) && ((port = (IRfPortElement) element) == element)) {
			if (port.isInout()) {
				return element.getEnclosingScope() instanceof IRfClockingBlockElement;
			}
			return false;
		}
		return false;
	}

	public static boolean isClockingOutputPort(IHidObject rhValue) {
		if (!(rhValue instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid) rhValue).getElement();
		IRfPortElement port;
		if ((element instanceof IRfPortElement) && ((port = (IRfPortElement) element) == element)) {
			if (port.isOutput()) {
				IRfScopeElement enclosingScope = element.getEnclosingScope();
				if (enclosingScope instanceof IRfClockingBlockElement) {
				    return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when the element sits in a function, directly or through nested procedural blocks;
	 * reaching a task ends the search with false.
	 */
	public static boolean isFunctionEnclosing(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return false;
		}
		IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
		if (enclosingScope instanceof IRfMethodElement) {
			if (!((IRfMethodElement) enclosingScope).isTask()) {
				return true;
			}
		}
		if (enclosingScope instanceof IRfActionBlockElement) {
			return isFunctionEnclosing((IRfNamedElement) enclosingScope);
		}
		return false;
	}

	/**
	 * Loop variable of a for step or init: the plain LH identifier of an increment, decrement or
	 * assignment, otherwise null.
	 */
	public static Hid getForIndex(IHidObject hidObject) {
		if (!(hidObject instanceof HidOperator)) {
			return null;
		}
		HidOperator hidOperator = (HidOperator) hidObject;
		IHidObject lhValue = hidOperator.getLHValue();
		if (hidOperator.isIncrementOrDecrement() && (lhValue instanceof Hid)) {
			return (Hid) lhValue;
		}
		if (hidOperator.isAssignment() && (lhValue instanceof Hid)) {
			return (Hid) lhValue;
		}
		return null;
	}

	/**
	 * Internal names are wrapped in angle brackets, which isInternalSignal detects by the leading
	 * '<'; output names start with "<out_", which isClockingOutputDriver checks.
	 */
	public static String inputEqPortName(String portName) {
		return appendString("<in_", portName, ">");
	}
	
	public static String outputEqPortName(String portName) {
		return appendString("<out_", portName, ">");
	}
	
	public static String getEvCtrlName(IRfNamedElement clockingBlock) {
		return appendString("<cb_ev_ctrl@", clockingBlock.getName(), ">");
	}
	
	public static String getCbPortName(boolean inputNotOutput, IRfNamedElement clockingBlock, String portName) {
		return appendString("<", inputNotOutput ? "in_" : "out_", portName, "@", clockingBlock.getName(), ">");
	}

	/**
	 * Unique per argument text, counter and source position; an argument x with counter 2 at
	 * offset 120 and virtual offset 0 gives "<prev_x_2_120_0>".
	 */
	public static String getPrevVarName(IHidObject argHidObject, int counter) {
		return appendString("<prev_", HidUtils.toNiceString(argHidObject), "_", counter, "_", HidUtils.getOffset(argHidObject),
				"_", HidUtils.getVirtualOffset(argHidObject), ">");
	}

	public static boolean isClockingOutputDriver(IRfNamedElement element) {
		if (element != null && element.isPredefined() && element.getName().startsWith("<out_")) //$NON-NLS-1$
			return true;
		return false;
	}
	
	public static boolean isClockingOutputDriver(IHid hid) {
		if (hid != null && getName(hid) != null && getName(hid).startsWith("<out_")) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Appends the number text without leading zeros but keeps the last digit: "0042" gives "42"
	 * and "000" gives "0"; an empty text appends nothing.
	 */
	public static void stripLeadingZeroes(StringBuilder result, String numberText) {
		int length = numberText.length();
		if (length > 0 && numberText.charAt(0) != '0') {
			result.append(numberText);
			return;
		}
		boolean isLeading = true;
		for (int i = 0; i < length; i++) {
			char charAt = numberText.charAt(i);
			if (charAt == '0' && isLeading && i < length - 1) {
				continue;
			}
			result.append(charAt);
			isLeading = false;
		}
	}

	public static boolean isShowInternalSignals() {
		return false;
	}

	public static boolean isInternalSignal(String name) {
		if (name.length() > 0 && name.charAt(0) == '<') {
			return true;
		}
		return false;
	}

	/**
	 * Changed when exactly one side is null or when the current value is not equal to the previous
	 * one; two nulls count as unchanged.
	 */
	public static boolean isModified(IELParamValue prevValue, IELParamValue currValue) {
		if (currValue == null && prevValue != null) {
			return true;
		}
		if (currValue != null && prevValue == null) {
			return true;
		}
		if (currValue != null && !currValue.equals(prevValue)) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the power-of-ten exponent of a time unit relative to femtoseconds, read from the end
	 * of numberName. A final 's' gives 15. When the name has more than two characters, the letter
	 * before the 's' selects f 0, p 3, n 6, u 9 or m 12, so "10ns" gives 6. A name not ending in
	 * 's' gives 0, and an empty name throws.
	 */
	public static int timeUnitExponent(String numberName) {
	    int exponentTime = 0;
	    char ch = numberName.charAt(numberName.length() - 1);
	    if (ch == 's' || ch == 'S') {
	        exponentTime = 15;
	        if (numberName.length() > 2) {
	            ch = numberName.charAt(numberName.length() - 2);
	            switch (ch) {
	            case 'F':
	            case 'f':
	                exponentTime = 0;
	                break;
	            case 'P':
	            case 'p':
	                exponentTime = 3;
	                break;
	            case 'N':
	            case 'n':
	                exponentTime = 6;
	                break;
	            case 'U':
	            case 'u':
	                exponentTime = 9;
	                break;
	            case 'M':
	            case 'm':
	                exponentTime = 12;
	                break;
	            default:
	                break;
	            }
	        }
	    }
	    return exponentTime;
	}
	
	/**
	 * Maps a time exponent (relative to femtoseconds) to its unit name.
	 * @param exponentTime the exponent, as returned by timeUnitExponent
	 * @param upperCase whether to return the unit name in upper case
	 * @return the unit name, or an empty string when out of range
	 */
	public static String reverseTimeUnitExponent(int exponentTime, boolean upperCase) {
        // Exponents are grouped in steps of three, so 0 to 2 map to fs, 3 to 5 to ps, and so on;
        // 15 and above, like negative values, give an empty string.
        if (exponentTime < 0) {
            return "";
        } else if (exponentTime < 3) {
            return upperCase ? "FS" : "fs";
        } else if (exponentTime < 6) {
            return upperCase ? "PS" : "ps";
        } else if (exponentTime < 9) {
            return upperCase ? "NS" : "ns";
        } else if (exponentTime < 12) {
            return upperCase ? "US" : "us";
        } else if (exponentTime < 15) {
            return upperCase ? "MS" : "ms";
        } else {
            return "";
        }
    }

	/**
	 * Returns the root of the parent chain, or null when that root is a connected type.
	 */
	public static IHid getFirstParentHid(IHid hid) {
		IHid parentHid = hid.getParentHid();
		if (parentHid != null) {
			return getFirstParentHid(parentHid);
		}
		if (AssociationUtils.isConnectedType(hid)) {
			return null;
		}
		return hid;
	}

	/**
	 * Type aliases are unwrapped first, so an alias of a struct or union counts.
	 */
	public static boolean isStructOrUnion(IRfScopeElement element) {
		element = XValueHolderFactory.unwrapTypeAlias((IRfNamedElement)element);
		if (element instanceof IRfCompositeTypeElement) {
			if (((IRfCompositeTypeElement) element).isStruct() || ((IRfCompositeTypeElement) element).isUnion()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Target side of a connection: the RH value for an LHS inout driver or an output port
	 * connection, otherwise the LH value. getDriver returns the opposite side in each of these
	 * cases.
	 */
	public static IHidObject getDriven(IHidOperator operator) {
		IHidObject firstRHValue = operator.getFirstRHValue();
		IHidObject lhValue = operator.getLHValue();
		boolean isLhsInoutDriver = operator.hasOccurrence(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
		if (isLhsInoutDriver) {
			return firstRHValue;
		}
		boolean isPortConnection = isPortConnection(operator);
		if (isPortConnection && (lhValue instanceof Hid)) {
			if (isOutputPort((IHid) lhValue, firstRHValue)) {
				return firstRHValue;
			}
		}
		return lhValue;
	}
	
	public static IHidObject getDriver(IHidOperator operator) {
		IHidObject firstRHValue = operator.getFirstRHValue();
		IHidObject lhValue = operator.getLHValue();
		boolean isLhsInoutDriver = operator.hasOccurrence(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
		if (isLhsInoutDriver) {
			return lhValue;
		}
		boolean isPortConnection = isPortConnection(operator);
		if (isPortConnection && (lhValue instanceof Hid)) {
			if (isOutputPort((IHid) lhValue, firstRHValue)) {
				return lhValue;
			}
		}
		return firstRHValue;
	}

	public static boolean isPortConnection(IHidOperator operator) {
		if (operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION) ||
				operator.hasOccurrence(HidOperatorQualifier.IS_PORT_EXPRESSION)) {
			return true;
		}
		return false;
	}

	/**
	 * Unwraps an XEvalOverrideHid on either side to its getOverrideHid before comparing with
	 * equals.
	 */
	public static boolean equals(IHid hid1, IHid hid2) {
		if (hid1 instanceof XEvalOverrideHid) {
			hid1 = ((XEvalOverrideHid) hid1).getOverrideHid();
		}
		if (hid2 instanceof XEvalOverrideHid) {
			hid2 = ((XEvalOverrideHid) hid2).getOverrideHid();
		}
		return hid1.equals(hid2);
	}

	/**
	 * A signal allows coercion when it is an identifier or access whose base has a net type, or a
	 * concatenation whose operands all qualify, checked recursively. Other operators and null give
	 * false; other objects give true.
	 */
	public static boolean isAllowPortCoerce(IHidObject signalHidObject) {
		if (signalHidObject == null) {
			return false;
		}
		if (HidUtils.isOperator(signalHidObject)) {
			if (HidUtils.isOperator(signalHidObject)
					&& ((HidOperator) signalHidObject).isVLOGConcatenation(false)) {
				ListContainer<IHidObject> concatOperands = ((HidOperator) signalHidObject).getRHValues();
				for (IHidObject concatOperand : concatOperands) {
					if (!isAllowPortCoerce(concatOperand)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		if (HidUtils.isHid(signalHidObject)) {
			if (netType((IHid) signalHidObject) == NetType.NONE) {
				return false;
			}
		}
		if (HidUtils.isHidAccess(signalHidObject)) {
			if (netType(((HidAccess) signalHidObject).getParentHid()) == NetType.NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the computed selects of a proxy and of every proxy it was built on, earliest first; a
	 * proxy with no underlying proxy returns its own container.
	 */
	public static ListContainer<XComputedSelect> selects(XSelectProxy selectProxy) {
		if (selectProxy == null) {
			return null;
		}
		XSelectProxy beforeSelectProxy = selectProxy.getSelectProxy();
		if (beforeSelectProxy == null) {
			return selectProxy.computedSelects;
		}
		ArrayListContainer<XComputedSelect> result = new ArrayListContainer<>(10);
		selects(selectProxy, result);
		return result;
	}
	
	/**
	 * Recurses into the underlying proxy before adding this one's selects, which puts earlier
	 * selects first; a container that is a single XComputedSelect is added as one element.
	 */
	private static void selects(XSelectProxy selectProxy, ArrayListContainer<XComputedSelect> result) {
		if (selectProxy == null) {
			return;
		}
		selects(selectProxy.getSelectProxy(), result);
		ListContainer<XComputedSelect> selects = selectProxy.computedSelects;
		if (selects instanceof XComputedSelect) {
			result.add((XComputedSelect)selects);
		} else if (selects instanceof ArrayListContainer<?>) {
			result.addAll((ArrayListContainer<XComputedSelect>) selects);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Global flag, set through setVerbosityChanged and not reset by startSimulation.
	 */
	public static boolean verbosityChanged;

	public static void setVerbosityChanged(boolean value) {
		verbosityChanged = value;
	}

	/**
	 * True if any bit is X; a number without an X mask gives false.
	 */
	public static boolean hasX(IELParamValue value) {
		DVTNumber dvtNumber = value.getDVTNumber();
		BitSet maskX = BitSetUtils.toBitSet(dvtNumber.getMask(MaskType.X));
		if (maskX != null) {
			if (!maskX.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the value's original, or that original's own original, is a tristate number. For a
	 * selected value the test is repeated on the value before select, unless that is the value
	 * itself.
	 */
	public static boolean isMultipleDriver(IELParamValue value) {
		IELParamValue original = value.getOriginal();
		if (original instanceof ParamValueNumber_Tristate) {
			return true;
		}
		if (original != null) {
			if (original.getOriginal() instanceof ParamValueNumber_Tristate) {
				return true;
			}
		}
		if (value.getSelectProxy() != null) {
			IELParamValue rightValueBeforeSelect = value.getValueBeforeSelect();
			if (value != rightValueBeforeSelect) {
				return isMultipleDriver(rightValueBeforeSelect);
			}
		}
		return false;
	}

	public static boolean isDriveStrengthPassthrough(ELParamValueScope valueScope) {
		IHidEvaluator scope = getScope(valueScope);
		if (scope == null) {
			return false;
		}
		IRfNamedElement namedElement = scope.getNamedElement();
		return (namedElement instanceof IRfPredefinedGate);
	}
	
	/**
	 * True only for the predefined gates named exactly tran, tranif0 or tranif1.
	 */
	public static boolean isDriveStrengthReduction(ELParamValueScope valueScope) {
		IHidEvaluator scope = getScope(valueScope);
		if (scope == null) {
			return false;
		}
		IRfNamedElement namedElement = scope.getNamedElement();
		if (namedElement instanceof IRfPredefinedGate) {
			String name = namedElement.getName();
			if ("tranif0".equals(name) || "tranif1".equals(name) || "tran".equals(name)) {
				return true;
			} 
		}
		return false;
	}
	
	public static IHidOperator getOverrideOperator(IHidOperator operator) {
		if (operator instanceof XEvalOverrideHidOperator) {
			return ((XEvalOverrideHidOperator) operator).getOverrideOperator();
		}
		return operator;
	}
	
	/**
	 * Formats "library.element" using the names as getName gives them; no evaluator gives an empty
	 * string.
	 */
	public static String getLibraryBinding(IHidEvaluator evaluator) {
		if (evaluator == null) {
			return ""; //$NON-NLS-1$
		}
		IRfNamedElement namedElement = evaluator.getNamedElement();
		IRfLibraryElement library = namedElement.getEnclosingLibrary();
		return appendString(getName(library), ".", getName(namedElement)); //$NON-NLS-1$
	}
	
	
	/**
	 * Returns the first operator in the instance's hid holder that carries a delay-control
	 * qualifier, or null; getInstanceDriveStrength does the same for the drive-strength operator.
	 */
	public static HidOperator getInstanceDelayControl(IRfInstanceElement description) {
		if (description == null) {
			return null;
		}
		IHidHolder hidHolder = description.getHidHolder();
		if (hidHolder == null) {
			return null;
		}
		HidOperatorVisitor hidOperatorVisitor = new HidOperatorVisitor(ELConstants.DELAY_CONTROL_QUALIFIERS_ARRAY, true);
 		hidHolder.visitHidObject(null, hidOperatorVisitor);
 		List<IHidOperator> results = hidOperatorVisitor.getObjects();
 		return !results.isEmpty() ? (HidOperator) results.get(0) : null;
	}
	
	public static HidOperator getInstanceDriveStrength(IRfInstanceElement description) {
		if (description == null) {
			return null;
		}
		IHidHolder hidHolder = description.getHidHolder();
		if (hidHolder == null) {
			return null;
		}
		HidOperatorVisitor hidOperatorVisitor = new HidOperatorVisitor(OperatorType.DRIVE_STRENGTH.id, true);
 		hidHolder.visitHidObject(null, hidOperatorVisitor);
 		List<IHidOperator> results = hidOperatorVisitor.getObjects();
 		return !results.isEmpty() ? (HidOperator) results.get(0) : null;
	}

	/**
	 * Reads one line and keeps its terminator: "\n", "\r\n" or a lone "\r". After '\r' the next
	 * byte is read and the position restored if it is not '\n'. Each byte becomes one char without
	 * charset decoding. Returns null only at end of file with nothing read; a last line without a
	 * terminator is returned as read.
	 */
	public static final String readLineIncludingNewline(RandomAccessFile raf) throws IOException {
		final StringBuilder input = new StringBuilder();
        int c = -1;
        boolean eol = false;

        while (!eol) {
            switch (c = raf.read()) {
                case -1:
                    eol = true;
                    break;
                case '\n':
                    eol = true;
                    input.append((char) c);
                    break;
                case '\r':
                    eol = true;
                    input.append((char) c);
                    long cur = raf.getFilePointer();
                    if (raf.read() != '\n') {
                        raf.seek(cur);
                    } else {
                        input.append('\n');
                    }
                    break;
                default:
                    input.append((char) c);
                    break;
            }
        }

        if ((c == -1) && (input.length() == 0)) {
            return null;
        }
        return input.toString();
	}

	/**
	 * BitSet.toByteArray is little-endian, so the bytes are reversed into BigInteger's big-endian
	 * order, and signum 1 keeps the result non-negative. With only bit 8 set, the bytes {0x00,
	 * 0x01} become {0x01, 0x00}, which is 256. An empty set gives zero.
	 */
	public static BigInteger toBigInteger(BitSet bits) {
		byte[] little = bits.toByteArray();
        if (little.length == 0) {
        	return BigInteger.ZERO;
        }
        
        int n = little.length;
        byte[] bigEndian = new byte[n];
        for (int i = 0; i < n; i++) { 
            bigEndian[i] = little[n - 1 - i]; 
        }
        return new BigInteger(1, bigEndian);
	}

	/**
	 * The scope itself when it is an instance holder, else the instance holder of a value-holder
	 * scope, else null.
	 */
	public static XInstValueHolder getInstanceScope(ELParamValueScope valueScope) {
		if ((valueScope != null) && (valueScope.scope instanceof XInstValueHolder)) {
			return (XInstValueHolder) valueScope.scope;
		} else if ((valueScope != null) && (valueScope.scope instanceof XValueHolder)) {
			return ((XValueHolder) valueScope.scope).getInstanceScope();
		}
		return null;
	}

	/**
	 * A field whose enclosing scope is a struct; union members do not count.
	 */
	public static boolean isStructMember(IRfNamedElement element) {
		if (element instanceof IRfFieldElement) {
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			IRfCompositeTypeElement cte;
			if (enclosingScope instanceof IRfCompositeTypeElement &&
					(cte = (IRfCompositeTypeElement)enclosingScope) == enclosingScope &&
					cte.isStruct()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the first select identifier that is rand in the model. It starts from the object's
	 * access, or from a struct member's parent access, and checks each select Hid in order. It
	 * then moves outward while the base is itself a struct member. The index returned is within
	 * the access where the match was found; -1 means none.
	 */
	public static int indexOfRandSelect(XCModel model, IHidObject hidOrAccess, IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian guardian) {
		HidAccess hidAccess = null;
		Hid hid;
		if (hidOrAccess instanceof Hid && (hid = (Hid)hidOrAccess) == hidOrAccess && isStructMember(hid.getElement())) {
						hidAccess = hid.getParentAccess();
		} else if (hidOrAccess instanceof HidAccess) {
			hidAccess = (HidAccess) hidOrAccess;
		}
		while (hidAccess != null) {
			ListContainer<IHidObject> selects = hidAccess.getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				for (int i = 0; i < selects .size(); i++) {
					IHidObject select = selects.get(i);
					if (select instanceof Hid) {
						ELParamValueScope selectValue = ELUtils.evaluate(select, evaluator, context, guardian);
						if (((Hid) select).isRand(model, selectValue, evaluator, context, guardian)) {
							return i;
						}
					}
				}
			}
			Hid parentHid = hidAccess.getParentHid();
			if (parentHid != null && isStructMember(parentHid.getElement())) {
				hidAccess = parentHid.getParentAccess();
				continue;
			}
			break;
		}
		return -1;
	}

	/**
	 * Joins segments with '.', except before a segment starting with '[': ["top", "mem", "[3]",
	 * "x"] gives "top.mem[3].x".
	 */
	public static String getName(List<String> nameSegments) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nameSegments.size(); i++) {
			String nameSegment = nameSegments.get(i);
			result.append(nameSegment);
			if (i < nameSegments.size() - 1) {
				if (!nameSegments.get(i + 1).startsWith("[")) {
					result.append(".");
				}
			}
		}
		return result.toString();
	}

	/**
	 * An XEvalOverrideHid carries its own evaluator, which takes precedence over the default.
	 */
	public static IHidEvaluator getEvaluator(Hid hid, IHidEvaluator defaultEvaluator) {
		XEvalOverrideHid overrideHid;
		Hid hidValue = hid;
		if (hidValue instanceof XEvalOverrideHid &&
				(overrideHid = (XEvalOverrideHid)hidValue) == hidValue) {
			return overrideHid.getOverrideEvaluator();
		}
		return defaultEvaluator;
	}
}
