/*
 * Creates, caches and tears down the value holders the interpreter evaluates against, and keeps
 * the bookkeeping those holders share during a simulation. Static holders are stored once per
 * XNamedElement in staticHoldersMap and instance holders once per hierarchy path in
 * instanceValueHolders. newValueHolder builds all other holders by element kind, and
 * language-specific work goes to the optional Verilog and VHDL contributors. Instances must be
 * created parent first, then initInstancesMembers1 and initInstancesMembers2 run to wire ports,
 * find multiple drivers and run initial assignments. At runtime the factory tracks waiting
 * threads, force drivers, changed variables, preponed values, randc domains, seeds, plusargs and
 * assertion results, and terminate runs clearCache to empty most of these maps and counters.
 */
package ro.evvono.dvt.interpreter;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.PackedStructMember;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.ParamValueNumber_Tristate;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder.XBBoxValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XClockingValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHid;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHidOperator;
import ro.evvono.dvt.interpreter.XInstValueHolder.XSelectOperator;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XResumeThreadEvent;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTM.AssertResult;
import ro.evvono.dvt.model.reflection.assertion.AssertTM.AssertResultHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.optimized.collections.fast.LinkedHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ucis.UCISDBWriter;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Pair;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.dvt.utils.XGlobalCache.TimeScale;

@SuppressWarnings("unchecked")
public class XValueHolderFactory {
	
	/**
	 * Custom toggle for native simulator instruction tracing
	 */
	public static final String DVTX_NATIVE_TRACE = "+dvtx_native_trace";
	/**
	 * Custom toggle for native simulator verbose output
	 */
	public static final String DVTX_NATIVE_VERBOSITY = "+dvtx_native_verbosity";
	/**
	 * Custom toggle for disabling native output file generation
	 */
	public static final String DVTX_NATIVE_NO_GEN = "+dvtx_native_no_gen";
	/**
	 * Custom toggle for disabling native compilation
	 */
	public static final String DVTX_DISABLE_NATIVE_COMPILATION = "+dvtx_disable_native_compilation";
	/**
	 * Custom toggle for the Java implementation of some UVM functionalities in the native simulator
	 */
	public static final String DVTX_NATIVE_JIMPL_UVM = "+dvtx_native_jimpl_uvm";
	/**
	 * Custom toggle for enabling 32bit arithmetic
	 */
	public static final String DVTX_32BIT = "+dvtx_32bit";
	/**
	 * Custom toggle for enabling UCIS coverage
	 */
	public static final String DVTX_UCIS = "+dvtx_ucis";
	/**
	 * Custom toggle for enabling coverage
	 */
	public static final String DVTX_COVERAGE = "+dvtx_coverage";
	/**
	 * Custom toggle for enabling assertions support
	 */
	public static final String DVTX_ASSERTIONS = "+dvtx_assertions";
	/**
	 * All custom toggles
	 */
	@SuppressWarnings("boxing")
	public static final List<String> DVTX_TOGGLES = List.of(
		DVTX_NATIVE_TRACE,
		DVTX_NATIVE_VERBOSITY,
		DVTX_NATIVE_NO_GEN,
		DVTX_DISABLE_NATIVE_COMPILATION,
		DVTX_NATIVE_JIMPL_UVM,
		DVTX_32BIT,
		DVTX_COVERAGE,
		DVTX_UCIS,
		DVTX_ASSERTIONS);
	/**
	 * Simulation flag to disable optimizations (e.g.: {@code +dvt_disable_opt=true})
	 */
	public static final String DVT_DISABLE_OPT = "+dvt_disable_opt=";
	/**
	 * Simulation flag to set the top module (e.g.: {@code +dvt_top=top})
	 */
	public static final String DVT_TOP_MODULE = "+dvt_top=";
	/**
	 * Simulation flag to enable test mode
	 */
	public static final String DVT_TEST_MODE = "+dvt_test_mode";
	/**
	 * Pattern to recognize UVM_VERBOSITY/OVM_VERBOSITY SIM_ARGs
	 */
	public static final Pattern XVM_VERBOSITY_PATTERN = Pattern.compile("\\+[UO]VM_VERBOSITY=.*");
	
	/**
	 * Created lazily by initUcisDBWriter. terminate writes it out and sets it back to null, so it
	 * is null whenever UCIS output is off or already written.
	 */
	private UCISDBWriter ucisDBWriter;
	
	private final ELManager manager;
	/**
	 * One static holder per XNamedElement, kept in insertion order. createInstanceValueHolder also
	 * stores each instance holder here under its associated type, so getStaticValueHolder can
	 * return instance holders too.
	 */
	private final Map<XNamedElement, XValueHolder> staticHoldersMap;
	/**
	 * Member names collected by hasMember for each enclosing element. The identity wrapper makes
	 * lookup by object identity, not equals. The LRU bound is 2048 entries, and prepareHotSwap and
	 * clearCache empty it.
	 */
	private final Map<LRUCache.IdentityWrapper<IRfNamedElement>, Set<String>> memberNamesCache;
	private final Map<IRfMethodElement, Boolean> virtualMethodsCache;
	/**
	 * Maps an enclosing holder's uniqueValuesId to the next seed getNextSeed will hand to methods
	 * of that holder.
	 */
	private final Map<Integer, Integer> nextRandomSeeds;
	/**
	 * One instance holder per hierarchy path. getParentInstanceValueHolder requires the parent
	 * path to be present before a child is created.
	 */
	private final Map<ElementPath, XInstValueHolder> instanceValueHolders;
	/**
	 * rand_mode overrides, first by holder id and then by member name. Missing entries fall back
	 * to the caller's default in getRandMode.
	 */
	private final Map<Integer, Map<String, Boolean>> randModeOverrides;
	/**
	 * Events that terminateEvalEvents runs. Both that method and clearCache reach it under this
	 * list's own monitor.
	 */
	private final List<IXSimEvent> terminateEvalEvents;
	/**
	 * Drivers grouped per instance holder and then per net name, filled by setDrivers. Only needed
	 * during initInstancesMembers1, which clears it once computeMultipleDrivers has consumed each
	 * entry.
	 */
	private final Map<XInstValueHolder, Map<String, List<Driver>>> multipleDriversMap;
	/**
	 * Caches xGetAssociatedType results for non-predefined members, keyed by the member together
	 * with its evaluator context. Bounded to 2048 entries.
	 */
	private final LRUCache<XNamedElement, IRfNamedElement> associatedTypeCache;
	/**
	 * Threads waiting on another thread, keyed by that thread's id. resumeAwaitingThreads removes
	 * the whole list when it resumes them.
	 */
	private final Map<Integer, List<WaitingThread>> awaitingThreadsMap;
	/**
	 * Last seed given to a holder seen for the first time. -1 means it has not yet been
	 * initialised from getInitialSeed.
	 */
	private int nextSeedCounter;
	/**
	 * Time passed to startOfTimeSlot. It may be null before the first slot or negative;
	 * getCurrentSimTime maps both cases to zero, internalCurrentSimTime does not.
	 */
	private BigDecimal currentSimTime;
	
	private boolean isSimTerminated;
	/**
	 * Command-line arguments. setCommandLineArguments replaces them as a whole, and the plusarg
	 * helpers below scan them in order.
	 */
	public final List<String> argv;
	public int nextArgIndex;
	
	public IXSim xSim;
	/**
	 * Threads blocked on a value, keyed by the value's unique id from getUniqueId.
	 * scheduleWaitingThreads and resumeWaitingThreads look ids up here.
	 */
	private final Int2ObjectMap<Set<WaitingThread>> waitingThreadsMap;	
	
	/**
	 * Type used for gate ports (DummyPort members), resolved once in the constructor.
	 */
	private IRfNamedElement predefinedGatePortType;
	
	/**
	 * Flag used to prevent the creation of new instances while resolving
	 * static / dynamic elements after the instances were initialized
	 */
	protected boolean isInstanceAllowed;
	
	private IXValueHolderFactoryContributor vlogFactoryContributor;
	private IXValueHolderFactoryContributor vhdlFactoryContributor;
	/**
	 * Counter behind getUniqueId. Ids start at 1 after construction or clearCache.
	 */
	private int uniqueId;
	/**
	 * The first top-level holder created with a global thread. Black boxes and clocking blocks are
	 * never chosen.
	 */
	private XInstValueHolder topInstanceValueHolder;
	private boolean isStepIntoAssignEnable;
	private boolean isEnableEncryptedCodeAutoDefine;
	private boolean isDemoteUserErrorsAndWarnings;
	
	private final List<XInstValueHolder.XClockingValueHolder> clockingValueHolders;
	private boolean isPortOptDisabled;
	private boolean runTestCall;
	/**
	 * Both randomizers are created on first use from the initial seed and dropped by clearCache,
	 * so the next use reseeds them.
	 */
	private Random randcaseRandom;
	private Random shuffleRandom;
	/**
	 * Time scale with the lowest precision value among Verilog instances. It stays null until
	 * updateTimeFormat sees one, and getTimeFormat then returns the default.
	 */
	private TimeScale timeFormat;
	/**
	 * -1 until getInitialSeed has parsed argv; from then on that method returns this cached value.
	 */
	private int initialSeed;
	private boolean isAddExtraDebugInfo;

	/**
	 * Identity maps keyed by ElementPath objects, so a lookup must pass the same path object that
	 * was stored, not merely an equal one.
	 */
	private final Map<ElementPath, Set<AssertTM>> assertTMs;
	private final Map<ElementPath, Map<IRfAssertExpectElement, AssertTM.AssertResultHolder>> assertResults;
	/**
	 * Environment values that getenv checks before falling back to the process environment.
	 */
	public final Map<String, BuildConfigParser.Definition> runtimeEnvironmentVars;
	
	private final Map<IRfEnumElement, ELEnumTypeWrapper> enumTypesCache;
	private final LRUCache<Pair<XNamedElement, IHidObject>, BitVectorContext> hidObjectResolutionsPerScopeCache;
	private String printUvmVerbosity = "UVM_MEDIUM";
	/**
	 * Created by startRegisterChangedVars. While it is null, scheduleWaitingThreads records
	 * nothing. Bits are variable unique ids and are cleared at each startOfTimeSlot.
	 */
	private BitSet changedVars;
	
	/**
	 * Force drivers keyed by the unique id of each forced target and of each right-hand side
	 * signal it reads; see addForceOperator.
	 */
	private final Map<Integer, ForceValue> forceAssignOperatorsMap;
	/**
	 * Same layout as forceAssignOperatorsMap, but for procedural assign/deassign.
	 */
	private final Map<Integer, ForceValue> proceduralAssignOperatorsMap;
	/**
	 * Values each randc variable may still take, keyed by full name. addRandcVariable narrows
	 * solving with it and updateRandcVariable removes each chosen value.
	 */
	private final Map<String, IDomain> randcVariableDomains;
	/**
	 * Holders and member keys whose values resetPreponedValues snapshots at the start of each time
	 * slot.
	 */
	private final Map<XValueHolder, Set<String>> preponedValuesHolders;
	/**
	 * Assignment operators per target unique id. computeMultipleDrivers fills it and
	 * propagateInitAssignOperators evaluates its contents.
	 */
	private final Map<Integer, Set<XInstValueHolder.XEvalOverrideHidOperator>> assignOperatorsMap;
	private final Map<Integer, List<XInstValueHolder.XEvalOverrideHidOperator>> releaseOperatorsMap;
	private final List<XInstValueHolder.XEvalOverrideHidOperator> initAssignOperators;
	/**
	 * Values produced by declaration assignments, keyed by the target's unique id, and returned
	 * first by getInitValue.
	 */
	private final Map<Integer, IELParamValue> initAssignValues;
	/**
	 * Shared port values keyed by input unique id. This map and sharedPortReferenceMap are only
	 * kept until initInstancesMembers1 finishes.
	 */
	private final Map<Integer, ParamValueNumber> sharedPortValueMap;
	/**
	 * Identity-keyed: every holder and member name that shares a given port value object, so
	 * computeMultipleDrivers can swap in the tri-state replacement everywhere.
	 */
	private final Map<ParamValueNumber, List<SharedPortReference>> sharedPortReferenceMap;
	/**
	 * Per unique id change counters. The default return of -1 marks ids that were never registered
	 * with putChangedVariableCount.
	 */
	private final Int2IntOpenHashMap changedVariableCounters;
	private boolean isCoverage;
	private boolean isUCIS;
	private boolean isAssertions;
	/**
	 * Cached result of isTestMode: -1 unknown, 0 false, 1 true.
	 */
	private int isTestMode;
	private int maxDynamicArrayLimit;

	/**
	 * xSim is assigned before getPredefinedGatePortType runs because that lookup goes through it.
	 * The build configuration flags are read once here from the project, and the factory registers
	 * its xSim in XGlobalCache last.
	 */
	public XValueHolderFactory(final ELManager manager, IXSim xSim, boolean isCaseSensitive) {
		
		this.manager = manager;
		this.xSim = xSim;
		this.uniqueId = 0;
		this.nextSeedCounter = -1;
		this.isTestMode = -1;
		this.initialSeed = -1;
		this.timeFormat = null;
		this.argv = new LinkedList<>();
		this.isInstanceAllowed = true;		
		this.staticHoldersMap = new LinkedHashMap<>();
		this.memberNamesCache = new LRUCache<>(2048);
		this.virtualMethodsCache = new IdentityHashMap<>();
		this.nextRandomSeeds = new HashMap<>();
		this.randModeOverrides = new HashMap<>();
		this.instanceValueHolders = new LinkedHashMap<>();
		this.terminateEvalEvents = new ArrayList<>();
		this.predefinedGatePortType = getPredefinedGatePortType();
		this.multipleDriversMap = new IdentityHashMap<>();
		this.associatedTypeCache = new LRUCache<>(2048);
		this.waitingThreadsMap = new Int2ObjectOpenHashMap<>();
		this.awaitingThreadsMap = new HashMap<>();
		this.assignOperatorsMap = new LinkedHashMap<>();
		this.releaseOperatorsMap = new LinkedHashMap<>();
		this.initAssignOperators = new ArrayList<>();
		this.forceAssignOperatorsMap = new HashMap<>();
		this.proceduralAssignOperatorsMap = new HashMap<>();
		this.sharedPortValueMap = new HashMap<>();
		this.sharedPortReferenceMap = new IdentityHashMap<>();
		this.randcVariableDomains = new HashMap<>();
		this.runtimeEnvironmentVars = new HashMap<>();
		this.clockingValueHolders = new ArrayList<>();
		this.enumTypesCache = new HashMap<>();
		this.changedVariableCounters = new Int2IntOpenHashMap();
		// With -1 as the default, a registered counter at zero can be told apart from an id that
		// was never registered.
		this.changedVariableCounters.defaultReturnValue(-1);
		this.initAssignValues = new HashMap<>();
		IProject project = getProject();
		this.isStepIntoAssignEnable = BuildConfigManager.getXStepIntoAssigns(project);
		this.isEnableEncryptedCodeAutoDefine = BuildConfigManager.isEnableEncryptedCodeAutoDefine(project);
		this.isDemoteUserErrorsAndWarnings = BuildConfigManager.getXDemoteUserErrors(project);
		this.isPortOptDisabled = BuildConfigManager.getXDisablePortOptimizations(project);
		this.isAddExtraDebugInfo = BuildConfigManager.getXAddExtraDebugInfo(project);
		this.maxDynamicArrayLimit = BuildConfigManager.getXMaxDynamicArrayLimit(project);
		this.preponedValuesHolders = new HashMap<>();
		this.assertTMs = new IdentityHashMap<>(16);
		this.assertResults = new IdentityHashMap<>();
		this.hidObjectResolutionsPerScopeCache = new LRUCache<>(16384);
		XGlobalCache.INSTANCE.setXSim(project, xSim);
	}
	
	/**
	 * Looks up the member named logic in the Verilog single-language project. The cast assumes
	 * that project is an IRfNamedElement.
	 */
	protected IRfNamedElement getPredefinedGatePortType() {
		RfMixedLangProject rfMixedLangProject = xSim.getRfMixedLangProject();
		IRfNamedElement rfProject = (IRfNamedElement) rfMixedLangProject.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
		return rfProject.semanticGetMember("logic", null, null, rfProject, rfProject, true, true, false);
	}
	
	/**
	 * DVT unique IDs (1...i)
	 */
	public int getUniqueId() {
		// Pre-increments, so the first id is 1. Reaching Integer.MAX_VALUE logs an error and
		// cancels the build instead of returning, so returned ids stay between 1 and MAX_VALUE -
		// 1.
		uniqueId++;
		if( uniqueId == Integer.MAX_VALUE ){
			logError("Internal unique ID issue");
			throw new BuildCancelException();
		}
		return uniqueId;
	}
	
	public boolean isStepIntoAssignEnable() {
		return isStepIntoAssignEnable;		
	}

	public ELManager getManager() {
		return manager;
	}
	
	public IHidEvaluationGuardian getEvaluationGuardian(boolean createCopy) {
		return xSim.getEvaluationGuardian(createCopy);
	}
	
	/**
	 * Each XNamedElement gets at most one static holder. Building the enclosing holder can recurse
	 * back into this same element, which is why the map is checked a second time before
	 * construction.
	 */
	public XValueHolder createStaticValueHolder(XNamedElement xAssociatedType) {
		XValueHolder result = getStaticValueHolder(xAssociatedType);
		if (result != null) {
			return result;
		}
		XValueHolder enclosing = createEnclosingStaticValueHolder(xAssociatedType);
		result = getStaticValueHolder(xAssociatedType);
		if (result != null) {
			return result;
		}
		
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		// Only warns and still builds the holder. A package counts as elaborated when its raw
		// semantic-enable value is ELAB_FULL_CHECKS or when it is predefined.
		if (isAddExtraDebugInfo) {
			IRfPackageElement pkg;
			// This only warns: a package used at runtime without being elaborated still gets a
			// holder. ELAB_FULL_CHECKS and predefined packages are treated as elaborated.
			if( namedElement instanceof IRfPackageElement && (pkg = (IRfPackageElement)namedElement) == namedElement && pkg.getSemanticEnableRaw() != IRfDesignElement.ELAB_FULL_CHECKS && ! pkg.isPredefined() ){
				logWarning("Package '" + pkg.getName() + "' is used but was not elaborated.");
			}
		}
		
		// Modports get a modport holder. Covergroups, when coverage is on, get a covergroup holder
		// linked both ways with the statement converted from the covergroup. Everything else gets
		// a plain static XValueHolder.
		if (namedElement instanceof IRfModportElement) {
			result = new XInstValueHolder.XModportValueHolder(this, xAssociatedType, enclosing);
		} else if (isCoverage() && namedElement instanceof IRfCovergroup) {
			HidEvalCenter.CovergroupStatement cgStatement = (HidEvalCenter.CovergroupStatement) HidEvalConverter.INSTANCE.convertCovergroup(
					xAssociatedType.getNamedElement(), getEvaluationGuardian(true), enclosing);
			XInstValueHolder instanceScope = null;
			// The covergroup's instance scope is the enclosing holder only when that enclosing
			// holder is itself an instance holder; otherwise it is null.
			if (enclosing instanceof XInstValueHolder) {
				instanceScope = (XInstValueHolder) enclosing;
			}
			result = new XCGroupValueHolder(this, xAssociatedType, enclosing, instanceScope, cgStatement, true);
			result.setElement(namedElement);
			cgStatement.setValueHolder((XCGroupValueHolder) result);
		} else {
			result = new XValueHolder(this, xAssociatedType, enclosing, null, true, false);
		}
		
		// Registered before the parent, local variables and referred holders are built. Any
		// recursive request for this element during those steps then gets this holder instead of a
		// second one.
		staticHoldersMap.put(xAssociatedType, result);		
		XNamedElement parent = result.xGetParent();
		if (parent != null) {
			createStaticValueHolder(parent);			
		}
		// Runs after the parent holder exists, so local initialisers can reach enclosing static
		// state.
		result.initLocalVariables(true);
		
		createReferredStaticHolders(result);
		
		return result;
	}
	
	public void createStaticHoldersForPackages(@NotNull IRfSingleLangProject project) {
		
		// Each library gets its own static holder, which then encloses the holders of its packages
		// and package bodies.
		for (IRfLibraryElement lib : project.getLibraries()) {
			XValueHolder libXVH = createStaticValueHolder(XNamedElement.create(lib, null, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
			List<? extends IRfPackageElement> pkgs = lib.getLocalPackages();
			// A library without local packages still keeps its own holder.
			if( pkgs == null ){
				continue;
			}
			for (IRfPackageElement pkg : pkgs) {
				// Skips packages whose raw semantic-enable value is not ELAB_FULL_CHECKS, unless
				// the package is predefined.
				if (pkg.getSemanticEnableRaw() != IRfDesignElement.ELAB_FULL_CHECKS && !pkg.isPredefined()) {
					continue;
				}
				createStaticValueHolder(XNamedElement.create(pkg, libXVH, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
				if (pkg.getPackageBody() != null) {
					createStaticValueHolder(XNamedElement.create(pkg.getPackageBody(), libXVH, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
				}
			}
		}
	}
	
	public void createReferredStaticHolders(XValueHolder staticHolder) {
		
		// Pre-creates static holders for a holder's members that need their own static scope.
		// Nothing is done when the element reports no local members.
		Collection<? extends IRfNamedElement> localMembers = staticHolder.getNamedElement().xGetLocalMembers();
		if( localMembers == null ){
			return;
		}
		for (IRfNamedElement localMember : localMembers) {
			// && binds tighter than ||, so action blocks always qualify but methods only when they
			// are not predefined.
			if( localMember instanceof IRfActionBlockElement || localMember instanceof IRfMethodElement && ! localMember.isPredefined() ){
				createStaticValueHolder(XNamedElement.create(localMember, staticHolder, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
				continue;
			}
			// Aliases are resolved in the context of staticHolder, so a typedef of a class is
			// treated like the class itself.
			localMember = unwrapTypeAlias(localMember, staticHolder);
			// Classes that are complete, or that have no port-list parameters, get a static
			// holder. Other classes are left alone.
			if( localMember instanceof IRfClassElement && (((IRfClassElement)localMember).isComplete() || ! ((IRfClassElement)localMember).hasPortListParameters())){
				createStaticValueHolder(XNamedElement.create(localMember, staticHolder, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
			}
		}
	}
	
	/**
	 * Returns null for non-enums. Otherwise one wrapper is built per enum element and cached;
	 * getEnumType only reads this cache and never creates an entry.
	 */
	public ELEnumTypeWrapper createEnumType(IRfNamedElement element) {
		if (!(element instanceof IRfEnumElement)) {
			return null;
		}
		ELEnumTypeWrapper enumType = enumTypesCache.get(element);
		if (enumType != null) {
			return enumType;
		}
		enumType = ELEnumTypeWrapper.create((IRfEnumElement) element);
		enumTypesCache.put((IRfEnumElement) element, enumType);
		return enumType;
	}

	public ELEnumTypeWrapper getEnumType(IRfNamedElement element) {
		if (element instanceof IRfEnumElement) {
			return enumTypesCache.get(element);
		}
		return null;
	}

	public static IRfNamedElement unwrapTypeAlias(IRfNamedElement namedElement) {
		// Follows alias chains up to 1000 steps: i is checked before each unwrap, so a longer
		// chain or a cycle stops with an element that may still be an alias.
		for (int i = 0; namedElement instanceof IRfTypeAliasElement && i++ < 1000; namedElement = ((IRfTypeAliasElement) namedElement).getAssociatedType());
		return namedElement;
	}

	public IRfNamedElement unwrapTypeAlias(IRfNamedElement namedElement, XValueHolder enclosingHolder) {
		// Same bounded walk, but each step resolves the alias type through xGetAssociatedType in
		// the enclosing holder's context, so the cache and context-dependent types apply.
		for (int i = 0; namedElement instanceof IRfTypeAliasElement && i++ < 1000; namedElement = xGetAssociatedType((IRfTypeAliasElement) namedElement, enclosingHolder));
		return namedElement;
	}

	public XValueHolder getStaticValueHolder(XNamedElement xAssociatedType) {
		return staticHoldersMap.get(xAssociatedType);
	}
	
	public XValueHolder createEnclosingStaticValueHolder(XNamedElement xNamedElement) {
		if( xNamedElement == null ){
			return null;
		}
		// Walks outward and returns the static holder of the first enclosing scope that is not a
		// composite type. Returns null when every enclosing scope is composite or none exists.
		for (XNamedElement xEnclosingScope = xNamedElement.getEnclosing(); xEnclosingScope != null; xEnclosingScope
				= xEnclosingScope.getEnclosing()) {
			// skip composite types when looking for the enclosing value scope
			if (!(xEnclosingScope.getNamedElement() instanceof IRfCompositeTypeElement)) {
				return createStaticValueHolder(xEnclosingScope);
			}
		}
		return null;
	}
	
	public IELParamValue createValueHolder(IRfNamedElement namedElement, IELParamValue enclosing, XInstValueHolder instanceScope) {
		return createValueHolder(XNamedElement.create(namedElement, enclosing, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()), enclosing, instanceScope);
	}
	
	/**
	 * Returns UNDEFINED_VALUE for a null element. Elements that are static holders are served by
	 * createStaticValueHolder; all others get a new holder from newValueHolder.
	 */
	public IELParamValue createValueHolder(XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope) {
		if( xAssociatedType == null ){
			return IELParamValue.UNDEFINED_VALUE;
		}
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if( namedElement == null ){
			return IELParamValue.UNDEFINED_VALUE;
		}
		// NOTE: return static instance if AssociatedType is static value holder
		if( namedElement.xIsStaticValueHolder(this) ){
			return createStaticValueHolder(xAssociatedType);
		}
		// An instance holder passed as enclosing also overrides whatever instance scope the caller
		// gave.
		if (enclosing instanceof XInstValueHolder) {
			// NOTE: an XInstValueHolder enclosing is also the instance scope
			instanceScope = (XInstValueHolder)enclosing;
		}
		// With no enclosing holder given, one is derived through createEnclosingValueHolder, which
		// may recurse back here for outer scopes.
		if (enclosing == null) {
			enclosing = createEnclosingValueHolder(xAssociatedType, instanceScope);
		}
		IELParamValue result = newValueHolder(xAssociatedType, enclosing, instanceScope, false);
		// Class instances also ensure the class's static holder exists next to the new instance
		// holder.
		if( xIsClass(namedElement) ){
			createStaticValueHolder(xAssociatedType);
		}
		return result;
	}
	
	/**
	 * The checks run in order and the first match wins: list types, coverpoints (cross or simple),
	 * covergroups, predefined mailbox/semaphore/event/chandle by name, specialized mailboxes,
	 * non-static property sequences, module references, and finally a plain XValueHolder.
	 */
	private IELParamValue newValueHolder(XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
		IRfNamedElement namedElement = xAssociatedType.getNamedElement();
		if( namedElement instanceof IRfListType ){
			return new XArrayValueHolder(this, xAssociatedType, enclosing, instanceScope);
		}
		if (namedElement instanceof IRfCoverpoint) {
			if (((IRfCoverpoint) namedElement).isCross()) {
				return new XCPointCrossValueHolder(this, xAssociatedType, enclosing, instanceScope);
			} else {
				return new XCPointSimpleValueHolder(this, xAssociatedType, enclosing, instanceScope);
			}
		} else if( namedElement instanceof IRfCovergroup){
			// Without coverage the covergroup holder gets no converted statement, so no coverage
			// is collected for it.
			if(!isCoverage()){
				// don't collect coverage
				return new XCGroupValueHolder(this, xAssociatedType, enclosing, instanceScope, null, false);
			}
			HidEvalCenter.CovergroupStatement cgStatement = (HidEvalCenter.CovergroupStatement) HidEvalConverter.INSTANCE.convertCovergroup(
					xAssociatedType.getNamedElement(), getEvaluationGuardian(true), instanceScope);
			XCGroupValueHolder xcGroupValueHolder = new XCGroupValueHolder(this, xAssociatedType, enclosing,
					instanceScope, cgStatement, false);
			// The statement needs a back reference to its holder, so the two are linked right
			// after construction.
			cgStatement.setValueHolder(xcGroupValueHolder);
			return xcGroupValueHolder;
		}
		boolean isPredefined = namedElement.isPredefined();
		String name = namedElement.getName();
		// Name checks apply only to predefined elements, so a user type that happens to be called
		// mailbox gets a plain holder.
		if( isPredefined && "mailbox".equals(name) ){
			return new XMailboxValueHolder(this, xAssociatedType, enclosing, instanceScope, isStaticHolder, namedElement.xIsNullableXValueHolder());
		}
		IRfSpecializedTypeElement ste;
		// The identity comparison only assigns ste inside the condition and is always true. The
		// real test is that the generic element is named mailbox, so specializations of mailbox
		// also get a mailbox holder.
		if( namedElement instanceof IRfSpecializedTypeElement && (ste = (IRfSpecializedTypeElement)namedElement) == namedElement && "mailbox".equals(ste.getGenericElement().getName()) ){
			return new XMailboxValueHolder(this, xAssociatedType, enclosing, instanceScope, isStaticHolder, namedElement.xIsNullableXValueHolder());
		}
		if( isPredefined && "semaphore".equals(name) ){
			return new XSemaphoreValueHolder(this, xAssociatedType, enclosing, instanceScope, isStaticHolder, namedElement.xIsNullableXValueHolder());
		}
		if( isPredefined && "event".equals(name) ){
			return new XValueHolder.XEventValueHolder(this, xAssociatedType, enclosing, instanceScope);
		}
		if( isPredefined && "chandle".equals(name) ){
			// A chandle starts at 0L.
			return new XChandleValueHolder(this, xAssociatedType, enclosing, instanceScope, isStaticHolder, 0L);
		}
		if( namedElement instanceof IRfPropertySequence && ! isStaticHolder ){
			return new XPropertySequenceCallValueHolder(this, xAssociatedType, enclosing, instanceScope);
		}
		// Module references are recognised by the implementation class name ending in .RfModule.
		// This applies outside linter static analysis and STANDALONE_FUNCTION mode; only SIMULATOR
		// mode also logs the error.
		if( namedElement.getClass().getName().endsWith(".RfModule") && !getEvaluationGuardian(false).isLinterStaticAnalysisMode() && simulatorMode() != IXSim.XSimMode.STANDALONE_FUNCTION) { // module references get a black box value
			if( getEvaluationGuardian(false).simulatorMode() == IXSim.XSimMode.SIMULATOR ){
				String errorMessage = "Internal error evaluating design '" + name + "' reference (see error log for thrown exceptions)";
				logError(namedElement.isInsideEncrypted() ? "Runtime problem in encrypted code" : errorMessage);
				DVTLogger.INSTANCE.logError(new Exception(errorMessage));
			}
			return IELParamValue.BLACK_BOX_VALUE;
		}
		return new XValueHolder(this, xAssociatedType, enclosing, instanceScope, isStaticHolder, namedElement.xIsNullableXValueHolder());
	}
	
	private IELParamValue createEnclosingValueHolder(XNamedElement xNamedElement, XInstValueHolder instanceScope) {
		IRfNamedElement namedElement = xNamedElement.getNamedElement();		
		// Arrays without computed bounds whose occurrence is an instance or a port are enclosed by
		// the instance scope, not by their declaring scope.
		if( instanceScope != null && namedElement instanceof IRfListType && ((IRfListType)namedElement).xGetComputedBounds() == null ){
			IRfNamedElement occurence = ((IRfListType) namedElement).getOccurrence();
			if (occurence instanceof IRfInstanceElement || occurence instanceof IRfPortElement) {
				// NOTE: arrays originating from instance arrays or ports are
				// enclosed by the instance scope where they are created
				return instanceScope;
			}
		}
		XNamedElement xEnclosingScope = xNamedElement.getEnclosing();
		if (xEnclosingScope == null) {
			return null;
		}
		
		// For a design-element scope, the instance scope is used when it is that very element;
		// otherwise an existing static holder is used. Failing both, the code falls through to
		// creating a holder.
		if (xEnclosingScope.getNamedElement() instanceof IRfDesignElement) {
			if( instanceScope != null && instanceScope.getNamedElement() == xEnclosingScope.getNamedElement() ){
				return instanceScope;
			}
			XValueHolder enclosingValue = getStaticValueHolder(xEnclosingScope);
			if (enclosingValue != null) {
				return enclosingValue;
			}
		}
		
		// Recursive: createValueHolder may call back here for the next outer scope until one of
		// the earlier returns applies.
		return createValueHolder(xEnclosingScope, null, instanceScope);
	}
	
	/**
	 * Return method scope value, and enclosing scope value
	 */
	public ELParamValueScope createMethodValueHolder(XNamedElement xMethodMember, XValueHolder refValueHolder, XInstValueHolder instanceScope) {		
		// A method without an enclosing scope yields UNDEFINED_VALUE.
		XNamedElement xEnclosingScope = xMethodMember.getEnclosing();
		if( xEnclosingScope == null ){
			return ELParamValueScope.UNDEFINED_VALUE;
		}
		IELParamValue enclosing;
		IRfNamedElement namedElement = xMethodMember.getNamedElement();
		// Static methods run in the enclosing scope's static holder. Instance methods get an
		// enclosing holder built, and then updated from refValueHolder through updateValue.
		if (namedElement.xIsStaticMember() ) {
			enclosing = createStaticValueHolder(xEnclosingScope);
		} else {
			// When the referenced holder sits inside an instance holder, that instance replaces
			// the given instance scope.
			if( refValueHolder != null && refValueHolder.enclosing instanceof XInstValueHolder ){
				instanceScope = (XInstValueHolder)refValueHolder.enclosing;
			}
			// Passing the instance scope as enclosing makes createValueHolder treat it as both
			// enclosing and instance scope. The cast that follows requires the created enclosing
			// value to be an XValueHolder.
			if( instanceScope != null && instanceScope.getNamedElement() == xEnclosingScope.getNamedElement() ){
				enclosing = createValueHolder(xEnclosingScope, instanceScope, instanceScope);
			} else {
				enclosing = createValueHolder(xEnclosingScope, null, instanceScope);
			}
			((XValueHolder)enclosing).updateValue(refValueHolder, true);
		}
		XValueHolder result = createCustomMethodValueHolder(xMethodMember, enclosing, instanceScope, false);
		return ELParamValueScope.of(result, enclosing);
	}
	
	/**
	 * The contributor for the method's language builds the holder when one is registered. Without
	 * one, a plain XMethodValueHolder is used.
	 */
	protected XValueHolder createCustomMethodValueHolder(XNamedElement method, IELParamValue enclosing, XInstValueHolder instanceScope, boolean staticHolder) {
		IRfNamedElement namedElement = method.getNamedElement();
		if (vlogFactoryContributor != null && namedElement.getLanguageKind() == LanguageKind.VLOG) {
			return vlogFactoryContributor.createContributorCustomMethodValueHolder(method, enclosing, instanceScope, staticHolder);
		} else if (vhdlFactoryContributor != null && namedElement.getLanguageKind() == LanguageKind.VHDL) {
			return vhdlFactoryContributor.createContributorCustomMethodValueHolder(method, enclosing, instanceScope, staticHolder);
		}
		return new XMethodValueHolder(this, method, enclosing, instanceScope, staticHolder);
	}
	
	/**
	 * Returns null when there is no access or it has no selects. Otherwise each select is
	 * evaluated once by computeSelects and wrapped with the value being selected.
	 */
	public static XSelectProxy createSelectProxy(HidAccess hidAccess, IELParamValue value, BitVectorContext context, IHidEvaluator evaluator, boolean evaluateForSize, IHidEvaluationGuardian guardian, LanguageKind languageKind) {
		if( hidAccess == null ){
			return null;
		}
		ListContainer<IHidObject> hidSelects = hidAccess.getSelectsContainer();
		if (hidSelects == null) {
			return null;
		}
		// Only array holders are passed as select source; for numbers the selects are evaluated
		// without one.
		XArrayValueHolder arrayHolder = (value instanceof XArrayValueHolder ? (XArrayValueHolder)value : null);
		ListContainer<XComputedSelect> computedSelects = computeSelects(hidSelects, context, evaluator, evaluateForSize, guardian, arrayHolder);
		XSelectProxy selectProxy = new XSelectProxy(value, computedSelects, context, guardian); 
		return selectProxy;
	}
	
	public static IELParamValue createSelectProxyValue(HidAccess hidAccess, IELParamValue value, BitVectorContext context, IHidEvaluator evaluator, boolean evaluateForSize, boolean isConstraint, IHidEvaluationGuardian guardian, LanguageKind languageKind) {
		XSelectProxy selectProxy = createSelectProxy(hidAccess, value, context, evaluator, evaluateForSize, guardian, languageKind);
		if( selectProxy == null ){
			return IELParamValue.UNDEFINED_VALUE;
		}
		return createSelectProxyValue(value, selectProxy, evaluateForSize, isConstraint, languageKind);
	}
	
	public static IELParamValue createSelectProxyValue(int left, int right, IELParamValue value, BitVectorContext context, boolean evaluateForSize, boolean isConstraint, IHidEvaluationGuardian guardian, LanguageKind languageKind) {
		
		// Builds a select [left:right] without source text. Both bounds become signed 32-bit
		// constants; for left=7 and right=0 the operator text is "[7: 0]".
		IELParamValue[] computedValues = new IELParamValue[] {
				ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(left))),
				ParamValueNumber.of(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(right)))};
		// Anonymous operator that reports itself as a Verilog range/part select, so the
		// range-select paths treat it like a parsed a[7:0].
		HidOperator rangeOp = new HidOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, DVTStringUtil.appendString("[", left , ": " , right, "]"), -1, -1, -1,
				-1, 0L) {
			@Override
			public boolean isRangeOrPartSelect() {
				return true;
			}
			@Override
			public LanguageKind getLanguageKind() {
				return LanguageKind.VLOG;
			}
		};
		XComputedSelect computedSelects = new XComputedSelect(rangeOp, computedValues);		 
		XSelectProxy selectProxy = new XSelectProxy(value, computedSelects, context, guardian);
		return createSelectProxyValue(value, selectProxy, evaluateForSize, isConstraint, languageKind);
	}
	
	/**
	 * Numbers are selected through computeNumber and array holders through their own select-proxy
	 * factory. Any other value yields UNDEFINED_VALUE.
	 */
	public static IELParamValue createSelectProxyValue(IELParamValue value, XSelectProxy selectProxy, boolean evaluateForSize, boolean isConstraint, LanguageKind languageKind) {
		if( value instanceof ParamValueNumber ){
			return createParamValueNumberSelectProxy(selectProxy, evaluateForSize, languageKind);
		} else if( value instanceof XArrayValueHolder ){
			return ((XArrayValueHolder)value).createXValueHolderSelectProxy(selectProxy, evaluateForSize, isConstraint, false, languageKind);
		}
		return IELParamValue.UNDEFINED_VALUE;
	}
	
	/**
	 * Returns an empty container for null input. For an empty list the result stays null, because
	 * listContainerAdd is only called inside the loop.
	 */
	public static ListContainer<XComputedSelect> computeSelects(ListContainer<IHidObject> hidObjectSelects, BitVectorContext context, IHidEvaluator evaluator, boolean evaluateForSize, IHidEvaluationGuardian guardian, XArrayValueHolder arrayHolder) {
		if( hidObjectSelects == null ){
			return ListContainer.emptyContainer();
		}		
		ListContainer<XComputedSelect> result = null;
		
		for( IHidObject hidObjectSelect : hidObjectSelects ){
			// A select list such as a[{1, 2, 3}] expands into one computed select per listed
			// value, using a context built only from the original context's origin.
			if (hidObjectSelect instanceof IHidOperator && ((IHidOperator) hidObjectSelect).isSelectList()) {
				// e.g.: a[{1, 2, 3}];
				IHidOperator op = (IHidOperator) hidObjectSelect;
				BitVectorContext defaultContext = BitVectorContext.of(context != null ? context.getOrigin() : null, true);
				ListContainer<IHidObject> rhValues = op.getRHValues();
				// The listed values are walked from last to first. Each evaluation gets its own
				// guardian copy.
				for (int i = rhValues.size() - 1; i >= 0; i--) {
					IHidObject select = op.getRHValues().get(i);
					ELParamValueScope valueScope = ELUtils.evaluate(select, evaluator, defaultContext, guardian.copy());
					IELParamValue selectValue = XUtils.getValue(valueScope);
					if (ELUtils.isUnsuccessfulEval(selectValue)) { // e.g.: a['h2]
						result = OptimizedUtils.listContainerAdd(result, new XComputedSelect(select));
					}
					result = OptimizedUtils.listContainerAdd(result, new XComputedSelect(select, selectValue));
				}
				// Returns as soon as a select list is processed, so selects after it in the access
				// are not computed.
				return result;
			}
			// Every other select is computed on its own with the origin of the context, which may
			// be null.
			result = OptimizedUtils.listContainerAdd(result, computeSelect(hidObjectSelect, evaluator, guardian, evaluateForSize, context != null ? context.getOrigin() : null, arrayHolder));
		}
		return result;
	}
	
	/**
	 * Evaluates one select into its bound values. Failed evaluations give a value-less
	 * XComputedSelect; size-only evaluation often substitutes zero so that only widths matter.
	 */
	public static XComputedSelect computeSelect(IHidObject select, IHidEvaluator evaluator, IHidEvaluationGuardian guardian, boolean evaluateForSize, IRfNamedElement origin, XArrayValueHolder arrayHolder) {
		BitVectorContext defaultContext = BitVectorContext.of(origin, true);
		defaultContext.setArraySelectSource(arrayHolder);
		IHidEvaluationGuardian newGuardian = guardian.isEvaluateForSize() ? 
			ELUtils.getEvalGuardian(ELConstants.EvalExceptionZone.RANGE, origin, null, false, evaluator.getManager()) : guardian; // NOTE: size evaluation uses a separate range guardian
		IELParamValue[] selectValues = null;
		ELParamValueScope value = null;
		// HID and ACCESS fall through into IMPLICIT when the select is not a RANGE attribute and
		// size evaluation is off. Hid kinds not listed end with null selectValues.
		switch( select.getHidKind() ){
			case HID:
			case ACCESS:{
				// A 'RANGE attribute select becomes a two-value select from the first dimension of
				// the evaluated value. For bounds 7 and 0 that is the pair of constants 7 and 0.
				if( select instanceof Hid && ((Hid)select).getParentAccess() != null && ((Hid)select).getParentAccess().isAttributeAccess() && "RANGE".equalsIgnoreCase(((Hid)select).getName()) ){
					value = ELUtils.evaluate(select, evaluator, defaultContext, newGuardian);
					if (ELUtils.isUnsuccessfulEval(value)) { // e.g.: a['h2]
						return new XComputedSelect(select);
					}
					if (value.getDVTNumber() instanceof IDVTRangeSelectable) {
						int[] firstDimension = ((IDVTRangeSelectable) value.getDVTNumber()).getFirstDimension();
						selectValues = new IELParamValue[] { ParamValueNumber.of(VlogBitVector.createConstant(firstDimension[0])),
								ParamValueNumber.of(VlogBitVector.createConstant(firstDimension[1])) };
					}
					break;
				}
				// In size mode a named select stands for index zero, since only the width of the
				// result matters.
				if( evaluateForSize ){
					return new XComputedSelect(select, ParamValueNumber.of(VlogBitVector.ZERO));
				}
			}
			case IMPLICIT:{
				value = ELUtils.evaluate(select, evaluator, defaultContext, newGuardian);
				if (ELUtils.isUnsuccessfulEval(value)) { // e.g.: a['h2]
					if( evaluateForSize ){ // Note: do not show the error during size evaluation
						return new XComputedSelect(select, ParamValueNumber.of(VlogBitVector.ZERO));
					}
					return new XComputedSelect(select);
				}			
				selectValues = new IELParamValue[] { XUtils.getValue(value) };
				break;
			}
			
			case OPERATOR:{
				HidOperator op = (HidOperator) select;
				// In size mode an indexed part select a[i +: w] keeps only its width: the start
				// becomes 0 and the width value is still evaluated.
				if( evaluateForSize && (op.isPlusIndexPartSelect() || op.isMinusIndexPartSelect()) ){ //NOTE: the selected slice is not known, so a start of 0 is used
					IHidObject rh = op.getFirstRHValue();             
					if( rh == null ){ // incorrect construct handling
						return new XComputedSelect(select);
					}
					ELParamValueScope rhValue = ELUtils.evaluate(rh, evaluator, defaultContext, newGuardian);   
					if (ELUtils.isUnsuccessfulEval(rhValue)) { // e.g.: a[A +: 'h2]
						return new XComputedSelect(select);
					}			
					return new XComputedSelect(select, ParamValueNumber.of(VlogBitVector.ZERO), XUtils.getValue(rhValue));
				}
				// A range or part select needs both sides to evaluate. If either fails, the whole
				// select is returned without values.
				if( op.isRangeOrPartSelect() ){
					if( op.getRHValues() == null || op.getRHValues().isEmpty() ){ // incorrect construct handling
						return new XComputedSelect(select);
					}
					IHidObject lh = op.getLHValue();
					IHidObject rh = op.getFirstRHValue();
					ELParamValueScope lhValue = ELUtils.evaluate(lh, evaluator, defaultContext, newGuardian);
					ELParamValueScope rhValue = ELUtils.evaluate(rh, evaluator, defaultContext, newGuardian);							
					// Note: non-constants are also included here
					if (ELUtils.isUnsuccessfulEval(rhValue) || ELUtils.isUnsuccessfulEval(lhValue)) { // e.g.: a[1'bx : 2], a[A +: 'h2]
						return new XComputedSelect(select);
					}			
					selectValues = new IELParamValue[]{XUtils.getValue(lhValue), XUtils.getValue(rhValue)};
					break;
				}
				// Any other operator is evaluated as a whole and used as a single index.
				if( value == null ){
					value = ELUtils.evaluate(op, evaluator, defaultContext, newGuardian);
				}
				if (ELUtils.isUnsuccessfulEval(value)) { // e.g.: a[2'b1x]
					if( evaluateForSize ){
						return new XComputedSelect(select, ParamValueNumber.of(VlogBitVector.ZERO));
					}
					return new XComputedSelect(select);
				}			
				selectValues = new IELParamValue[] { XUtils.getValue(value) };
				break;
			}
		}	
		return new XComputedSelect(select, selectValues);
	}
	
	/**
	 * Applies each computed select in turn to the value's number, using member selects for named
	 * selects and range selects for the rest. The result is passed through the proxy's context
	 * when it has one.
	 */
	private static DVTNumber computeNumber(XSelectProxy selectProxy, boolean evaluateForSize, LanguageKind languageKind) {
		if( selectProxy == null ){
			return DVTNumber.UNDEFINED;
		}
		IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelect();
		DVTNumber beforeSelectNumber = valueBeforeSelect.getDVTNumber();
		if (DVTNumber.isUndefined(beforeSelectNumber)) {
			return DVTNumber.UNDEFINED;
		}
		// numbers, unpacked arrays and unpacked structs
		DVTNumber valueToSelect;
		valueToSelect = beforeSelectNumber;
    	for( int i = 0; i < selectProxy.computedSelects.size(); i++ ){			
			// A value that cannot be range-selected, or a select that has no values, makes the
			// whole result UNDEFINED instead of raising an error.
			if( ! (valueToSelect instanceof IDVTRangeSelectable) ){
				// incorrect range select on value holder:
				return DVTNumber.UNDEFINED;
			}
			XComputedSelect select = selectProxy.computedSelects.get(i);
			if( select == null || select.computedValues == null ){ // incorrect/not compatible range select on value holder
				return DVTNumber.UNDEFINED;
			}
			if( select instanceof XNamedComputedSelect ){
				// A named member select on a value that has no members throws instead of returning
				// UNDEFINED.
				if( ! (valueToSelect instanceof IDVTMemberSelectable) ){
					throw new UnknownHidObjectEvaluationException(select.getSelectObject());
				}
				valueToSelect = ((IDVTMemberSelectable)valueToSelect).getMemberSelect((IHid)select.getSelectObject(), evaluateForSize);
			} else {
				valueToSelect = ((IDVTRangeSelectable)valueToSelect).getRangeSelect(select, evaluateForSize, languageKind);
			}
		}
    	
    	return (selectProxy.context != null ? selectProxy.context.transform(valueToSelect) : valueToSelect);
	}
	
	/**
	 * The resulting number keeps the element of the value before selection and carries the select
	 * proxy, so later code can tell which part was selected.
	 */
	public static IELParamValue createParamValueNumberSelectProxy(XSelectProxy selectProxy, boolean evaluateForSize, LanguageKind languageKind) {		
		DVTNumber selectNumber = computeNumber(selectProxy, evaluateForSize, languageKind);
		if( DVTNumber.isUndefined(selectNumber) ){
			return IELParamValue.UNDEFINED_VALUE;
		}
		IRfNamedElement element = selectProxy.getValueBeforeSelect().getElement();		
		IELParamValue result = ParamValueNumber.of(selectNumber, element, null);
		result.setSelectProxy(selectProxy);
		return result;
	}

	/**
	 * Copies the given list, or leaves argv empty for null, then resets the argument cursor.
	 * getInitialSeed returns its cached value once it is non-negative, so +SEED= is only parsed
	 * here if no seed was computed before.
	 */
	public void setCommandLineArguments(List<String> argv) {
		this.argv.clear();
		if( argv != null ){
			this.argv.addAll(argv);
		}
		initialSeed = getInitialSeed();
		nextArgIndex = 0;
	}
	
	public UCISDBWriter getUcisDBWriter() {
		return ucisDBWriter;
	}
	
	/**
	 * Calling it again does nothing. The database path is coverage.db under the project location.
	 */
	public void initUcisDBWriter() {
		if( ucisDBWriter != null ) {
			return;
		}
		IProject project = getProject();
		String projectPath = project.getLocation().toOSString();
		ucisDBWriter = new UCISDBWriter(projectPath + "/" + "coverage.db");
	}

	public String getWorkingDir() {
		return BuildConfigManager.getCompilationRoot(getProject(), Integer.MAX_VALUE);
	}
	
	/**
	 * Only the contributor matching the method's language runs it. Null means no contributor
	 * handled the call.
	 */
	public IELParamValue executeMethodCall(IHidObject hidObject, IRfMethodElement methodElement, IHidEvaluator methodEnclosingEvaluator, IHidEvaluator methodEvaluator, IHidEvaluator argumentsEvaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues,
			IHidEvaluationGuardian guardian) {
		if( vlogFactoryContributor != null && methodElement.getLanguageKind() == LanguageKind.VLOG ){
			return vlogFactoryContributor.executeMethodCall(hidObject, methodElement, methodEnclosingEvaluator, methodEvaluator, argumentsEvaluator, specifiedArgumentValues, guardian);
		} else if( vhdlFactoryContributor != null && methodElement.getLanguageKind() == LanguageKind.VHDL ){
			return vhdlFactoryContributor.executeMethodCall(hidObject, methodElement, methodEnclosingEvaluator, methodEvaluator, argumentsEvaluator, specifiedArgumentValues, guardian);
		}
		return null;
	}
	
	public boolean isVlogSystemCallExecuted(String name) {
		if (vlogFactoryContributor != null) {
			return vlogFactoryContributor.isVlogSystemCallExecuted(name);
		}
		return false;
	}
	
	/**
	 * A null XNamedElement counts as case-insensitive here, while the overload below treats a null
	 * element as case-sensitive.
	 */
	public static boolean isCaseSensitive(XNamedElement xAssociatedType) {
		if( xAssociatedType == null ){
			return false;
		}
		return isCaseSensitive(xAssociatedType.getNamedElement());
	}
	
	public static boolean isCaseSensitive(IRfNamedElement namedElement) {
		// NOTE: only VHDL elements are case insensitive
        return namedElement == null || namedElement.getLanguageKind() != LanguageKind.VHDL;
	}
	
	/**
	 * Context with no origin and no left-hand operand.
	 */
	public static BitVectorContext getNoContext() {
		return BitVectorContext.of(null, false);
	}

	/**
	 * Picks the context a right-hand value is evaluated in from the left value, trying parameters
	 * without explicit packed type, unpacked arrays, unpacked struct types, assignment patterns,
	 * and finally the left value's number. With no number it falls back to the origin alone.
	 */
	@SuppressWarnings("null")
	@NotNull
	public static BitVectorContext getRightOpContext(IELParamValue leftValue, IHidObject rightValue, IRfNamedElement contextOrigin, XValueHolderFactory factory) {
		IRfFieldElement fieldOrigin;
		// The identity comparison only assigns fieldOrigin and is always true. A parameter with no
		// data type, or an implicit type without packed dimensions, evaluates its value without a
		// sized left context.
		if( contextOrigin instanceof IRfFieldElement && (fieldOrigin = (IRfFieldElement)contextOrigin) == contextOrigin ){
			IDataType dataType = fieldOrigin.getDataType();
			if( fieldOrigin.isParameter() && (dataType == null || dataType.hasImplicitType() && ! dataType.hasPackedDimension()) ){
				return BitVectorContext.of(contextOrigin, false);
			}
		}
		// Follows the first right-hand value of each conditional ternary, as many levels deep as
		// there are, before the pattern checks below look at the operator.
		for( ; rightValue instanceof IHidOperator && ((IHidOperator)rightValue).isConditionalTernary(); rightValue = ((IHidOperator)rightValue).getRHValues().get(0) ); // e.g.: b = a == 0 ? ((aBV>0) || (aBV<0)) : a;
		IRfNamedElement namedElement = leftValue.getNamedElement();
		if( factory != null ){
		    // Unpacked arrays, dynamic arrays included, need a factory to build their context.
		    // Whether the size is still unknown is only asked of array holders.
		    if (namedElement instanceof IRfListType && !((IRfListType)namedElement).isPacked()) { // unpacked array fixed size or dynamic array
	            boolean hasUnknownSize = leftValue instanceof XArrayValueHolder ? ((XArrayValueHolder)leftValue).hasUnknownSize() : false;
	            return new UnpackedArrayContext(factory, namedElement, contextOrigin, hasUnknownSize);
		    } else if (leftValue instanceof ParamValueType) {
		        DVTNumber dvtNumber = leftValue.getDVTNumber();
		        DVTUnpackedStruct unpackedStruct;
		        if (dvtNumber instanceof DVTUnpackedStruct && (unpackedStruct = (DVTUnpackedStruct) dvtNumber) == dvtNumber) {
		            return unpackedStruct.getContext();
		        }
		    }
		}
		// Struct holders assigned from an assignment pattern, an aggregate or a non-standard
		// pattern that has right-hand values get a struct context.
		if (isStructValueHolderAssignmentPatternValues(leftValue, rightValue)) {
			boolean hasUnknownSize = ((XValueHolder)leftValue).hasUnknownSize();
			return new UnpackedStructContext(factory, namedElement, contextOrigin, hasUnknownSize);
		}
		if (isArrayValueHolderAssignmentPatternValues(leftValue, rightValue)) {
			boolean hasUnknownSize = ((XArrayValueHolder)leftValue).hasUnknownSize();
			return new UnpackedArrayContext(factory, namedElement, contextOrigin, hasUnknownSize);
		}
		
		// XValueHolder values have no number to size against, so they take the origin-only
		// context.
		DVTNumber leftNumber = (leftValue instanceof XValueHolder ? DVTNumber.UNDEFINED : leftValue.getDVTNumber());
		if( ! DVTNumber.isUndefined(leftNumber) ){	
            if (leftNumber instanceof DVTUnpackedArray) {
                return ((DVTUnpackedArray)leftNumber).getContext();
            } else if (leftNumber instanceof DVTUnpackedStruct) {
                return ((DVTUnpackedStruct)leftNumber).getContext();
            }
			return BitVectorContext.of(leftNumber, contextOrigin);
		} else {		
			return BitVectorContext.of(contextOrigin, false);
		}
	}
	
	/**
	 * True only for a HidOperator that is some form of assignment pattern with right-hand values,
	 * assigned to an XValueHolder whose isStruct(true) holds.
	 */
	private static boolean isStructValueHolderAssignmentPatternValues(IELParamValue value, IHidObject operator) {
		if( ! (operator instanceof HidOperator )){
			return false;
		}
		if( ! ((HidOperator)operator).isAssignmentPattern() && ! ((HidOperator)operator).isAggregate() && ! ((HidOperator)operator).isNonStandardAssignmentPattern() ){
			return false;
		}
		if( ! (value instanceof XValueHolder && ((XValueHolder)value).isStruct(true) && ((HidOperator)operator).getRHValues() != null) ){
			return false;
		}
		return true;
	}
	
	/**
	 * True for an array holder whose right side is a hid, an operator with right-hand values, or
	 * an empty queue literal when the holder is a dynamic or queue array.
	 */
	private static boolean isArrayValueHolderAssignmentPatternValues(IELParamValue value, IHidObject rhValue) {
		if( ! (value instanceof XArrayValueHolder) ){
			return false;
		}
		if( HidUtils.isHid(rhValue) ){
			return true;
		}
		if( HidUtils.isOperator(rhValue) && ((HidOperator)rhValue).getRHValues() != null ){
			return true;
		}
		if( rhValue instanceof IHidImplicit && ((IHidImplicit)rhValue).isEmptyQueue() && (((XArrayValueHolder)value).isDynamicArray() || ((XArrayValueHolder)value).isQueueArray()) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Walks outward until it reaches an instance holder or a holder whose element is a specialized
	 * type. Returns null when the enclosing chain ends first.
	 */
	public static XValueHolder getSpecializedOrInstanceScope(XValueHolder scope) {
		for( ; ! (scope instanceof XInstValueHolder); scope = (XValueHolder)scope.getEnclosingValue() ){
			if( scope == null ){
				return null;
			}
			if( scope.xAssociatedType.getNamedElement() instanceof IRfSpecializedTypeElement ){
				return scope;
			}
		}
		return scope;
	}
	
	/**
	 * A null enclosing element and enums always answer true. VHDL names are lowercased first, and
	 * aliases are checked through their associated type.
	 */
	public boolean hasMember(IRfNamedElement enclosing, String memberName) {
		if (enclosing == null) {
			return true;
		}
		if (!isCaseSensitive(enclosing)) {
			memberName = memberName.toLowerCase();
		}
		if (enclosing instanceof IRfTypeAliasElement) {
			return hasMember(((IRfTypeAliasElement) enclosing).getAssociatedType(), memberName);
		}
		if (XValueHolder.isEnum(enclosing)) {
			return true;
		}
		LRUCache.IdentityWrapper<IRfNamedElement> enclosingWrapper = LRUCache.IdentityWrapper.of(enclosing);
		// The name set is collected once per enclosing element and reused until the cache evicts
		// it or a hot swap clears it.
		Set<String> memberNames = memberNamesCache.get(enclosingWrapper);
        if (memberNames != null) {
			return memberNames.contains(memberName);
		}
		memberNames = new HashSet<>();
		enclosing.xCollectMemberNames(memberNames, true);
		memberNamesCache.put(enclosingWrapper, memberNames);
		return memberNames.contains(memberName);
	}
	
	public void prepareHotSwap() {
		memberNamesCache.clear();
	}

	/**
	 * Resets the factory: contributor caches, counters, randomizers, the time format and most maps
	 * are emptied, and the manager prepares for a hot swap.
	 */
	private void clearCache() {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.clearContributorCache();
		}
		if (vhdlFactoryContributor != null) {
			vhdlFactoryContributor.clearContributorCache();
		}
		topInstanceValueHolder = null;

		// initialSeed is not reset first, so getInitialSeed returns the already cached seed here.
		initialSeed = getInitialSeed();
		timeFormat = null;
		randcaseRandom = null;
		shuffleRandom = null;
		uniqueId = 0;
		nextSeedCounter = -1;
		memberNamesCache.clear();
		virtualMethodsCache.clear();
		nextRandomSeeds.clear();
		randModeOverrides.clear();
		staticHoldersMap.clear();
		instanceValueHolders.clear();
		multipleDriversMap.clear();
		associatedTypeCache.clear();
		waitingThreadsMap.clear();
		awaitingThreadsMap.clear();
		assignOperatorsMap.clear();
		releaseOperatorsMap.clear();
		initAssignOperators.clear();
		initAssignValues.clear();
		forceAssignOperatorsMap.clear();
		proceduralAssignOperatorsMap.clear();
		sharedPortValueMap.clear();
		sharedPortReferenceMap.clear();
		randcVariableDomains.clear();
		runtimeEnvironmentVars.clear();
		clockingValueHolders.clear();
		enumTypesCache.clear();
		assertTMs.clear();
		assertResults.clear();
		hidObjectResolutionsPerScopeCache.clear();
		// Cleared under the same monitor that terminateEvalEvents holds while it iterates.
		synchronized (terminateEvalEvents) {
			terminateEvalEvents.clear();
		}
		if (manager != null) {
			manager.prepareHotSwap();
		}
	}

	/**
	 * Gate ports return the predefined logic type and void methods return null. Otherwise the fast
	 * type is tried first, then predefined members are resolved directly, and everything else goes
	 * through the context-keyed cache.
	 */
	public IRfNamedElement xGetAssociatedType(IRfAssociatedTypeElement member, IHidEvaluator memberEnclosingOrDescendant) {
		if( member instanceof DummyPort ){ // gate ports use the predefined logic type
			return predefinedGatePortType;
		}
		if (member instanceof IRfMethodElement && ((IRfMethodElement) member).isVoid()) {
			return null;
		}
		IRfNamedElement associatedType = member.xGetFastAssocType();
		if (associatedType != null) {
			return associatedType;
		}
		IRfFieldElement field;
		// An implicit function-result field resolves through its enclosing method, so the result
		// has the function's return type.
		if( member instanceof IRfFieldElement && (field = (IRfFieldElement)member).isFunctionResultImplicit() ){
			member = (IRfAssociatedTypeElement)field.getEnclosingScope();
		}
		if( member.isPredefined() ){
			// Note: predefined members cannot have context dependent associated
			// types, so no need to go all the way computing associated types,
			// let the RF hierarchy solve them
			return member.xGetAssociatedType(memberEnclosingOrDescendant);
		}
		// The cache key combines the member with the evaluator context, because the same member
		// can resolve to different types in different specializations.
		XNamedElement xMember = XNamedElement.create(member, memberEnclosingOrDescendant, false, getEvaluationGuardian(false).isLinterStaticAnalysisMode());
		associatedType = associatedTypeCache.get(xMember);
		if (associatedType != null) {
			return associatedType;
		}
		// A null result is stored too, but get returns null for it as well, so such members are
		// resolved again on every call.
		associatedType = member.xGetAssociatedType(memberEnclosingOrDescendant);
		associatedTypeCache.put(xMember, associatedType);
		return associatedType;
	}
	
	/**
	 * Null-safe wrappers. Only the first overload lets the caller choose whether type aliases are
	 * resolved; the other two pass false.
	 */
	public static boolean xIsClass(IRfNamedElement element, boolean resolveTypeAlias) {
		if( element != null && element.xIsClass(resolveTypeAlias) ) {
			return true;
		}
		return false;
	}
	
	public static boolean xIsClass(IRfNamedElement element) {
		if( element != null && element.xIsClass(false) ) {
			return true;
		}
		return false;
	}
	
	public static boolean xIsClass(XNamedElement element) {
		if( element != null && xIsClass(element.getNamedElement(), false) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method-call tracking exists only through the Verilog contributor; without it tracking is off
	 * and the start/end calls below do nothing.
	 */
	public boolean xvhIsMethodCallTrackingEnabled() {
		if( vlogFactoryContributor != null ){
			return vlogFactoryContributor.xvhIsMethodCallTrackingEnabled();
		}
		return false;
	}

	public void xvhStartMethodCall(IHidEvaluator methodEvaluator, IRfMethodElement methodElement, MethodCall methodCall, boolean fromExpression) {
		if( vlogFactoryContributor != null ){
			vlogFactoryContributor.xvhStartMethodCall(methodEvaluator, methodElement, methodCall, fromExpression);
		}
		
	}
	
	public void xvhEndMethodCall() {
		if( vlogFactoryContributor != null ){
			vlogFactoryContributor.xvhEndMethodCall();
		}
	}

	/**
	 * The first call for a holder takes the next counter value; later calls continue from the seed
	 * stored for that holder. With initial seed 5, holder A gets 6, holder B then gets 7, and A's
	 * next call also gets 7.
	 */
	public long getNextSeed(XValueHolder methodValueHolder) {
		nextSeedCounter = (nextSeedCounter >= 0 ? nextSeedCounter : getInitialSeed());
		Integer seed;
		// The cast requires the method holder's enclosing value to be an XValueHolder.
		int uniqueHolderId = ((XValueHolder)methodValueHolder.enclosing).uniqueValuesId;
		seed = nextRandomSeeds.get(uniqueHolderId);
		if (seed == null) {
			seed = ++nextSeedCounter;
		}
		nextRandomSeeds.put(uniqueHolderId, seed + 1);
		return seed;
	}

	/**
	 * @return may return null
	 */
	public List<ElementPath> getTopModulePaths() {
		// a list of top modules
		if (argv == null || argv.isEmpty()) {
			return null;
		}
		// Returns an empty list when no +dvt_top= argument has a value. Arguments are matched
		// case-insensitively but the module name keeps its original case.
		List<ElementPath> topModulePaths = new ArrayList<>();
		try {
			for (String arg : argv) {
				if (!arg.toLowerCase().startsWith(DVT_TOP_MODULE)) {
					continue;
				}
				String topModuleName = arg.substring(DVT_TOP_MODULE.length());
				if (topModuleName.isEmpty()) {
					continue;
				}
				topModulePaths.add(ElementPath.join(null, topModuleName));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return topModulePaths;
	}

	/**
	 * Emulates $test$plusargs. "+name" alone matches; for name "foo", the argument "+foo" returns
	 * true through the exact-length branch.
	 */
	@SuppressWarnings("all")
	public boolean getTestPlusarg(String name) {
		// emulate $test$plusargs
		if (argv == null || argv.isEmpty()) {
			return false;
		}
		try {
			for (String arg : argv) {
				if (arg.length() < name.length() + 1) {
					continue;
				}
				if (arg.length() == name.length() + 1 && 
					arg.charAt(0) == '+' && 
					arg.regionMatches(1, name, 0, name.length())) {
					return true;
				}
				// Arguments that start with "+name" match when one of the two positions checked
				// holds '='. Exceptions raised while scanning are logged and give false.
				if (arg.charAt(0) == '+' && 
					arg.regionMatches(1, name, 0, name.length()) && 
					(arg.charAt(name.length()) == '=' || arg.charAt(name.length() + 1) == '=')) {
					return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * The first argument starting with +dvt_disable_opt= decides the result. Only the value true,
	 * in any case, enables it.
	 */
	public boolean getRuntimeElabDisableOpt() {
		if (argv == null || argv.isEmpty()) {
			return false;
		}
		try {
			for (String arg : argv) {
				if( ! arg.toLowerCase().startsWith(DVT_DISABLE_OPT)) {
					continue;
				}
				String value = arg.substring(DVT_DISABLE_OPT.length());
				return "true".equalsIgnoreCase(value);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	/**
	 * Empty argv returns false without caching. Otherwise the first scan caches whether
	 * +dvt_test_mode appeared in any case, and later calls do not look at argv again.
	 */
	public boolean isTestMode() {
		if (argv == null || argv.isEmpty()) {
			return false;
		}

		if( isTestMode >= 0 ){
			return isTestMode == 1;
		}

		try {
			for (String arg : argv) {
				if (arg.equalsIgnoreCase(DVT_TEST_MODE)) {
					isTestMode = 1;
					return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		isTestMode = 0;
		return false;
	}
	
	/**
	 * Creates the per-holder map on first use, so setting one member's mode leaves all other
	 * members at their defaults.
	 */
	public void setRandMode(int uniqueHolderId, String name, boolean isRand) {
		Map<String, Boolean> randModes = randModeOverrides.get(uniqueHolderId);
		if (randModes == null) {
			randModes = new HashMap<>();
			randModeOverrides.put(uniqueHolderId, randModes);
		}
		randModes.put(name, isRand);
	}
	
	/**
	 * Returns the override when one exists, else the caller's isRand.
	 */
	public boolean getRandMode(int uniqueHolderId, String name, boolean isRand) {
		Map<String, Boolean> randModes = randModeOverrides.get(uniqueHolderId);
		if (randModes == null) {
			return isRand;
		}
		if (randModes.containsKey(name)) {
			return randModes.get(name);
		}
		return isRand;
	}
	
	/**
	 * Two-level copy: the outer map and each inner map are new, so later setRandMode calls do not
	 * change the snapshot.
	 */
	public Map<Integer, Map<String, Boolean>> getRandModesCopy() {
		Map<Integer, Map<String, Boolean>> randModeOverridesCopy = new HashMap<>();
		for( Entry<Integer, Map<String, Boolean>> randModeOverridesEntry : this.randModeOverrides.entrySet() ){
			Map<String, Boolean> randModeOverridesPerClass = randModeOverridesEntry.getValue();
			Map<String, Boolean> randModeOverridesPerClassCopy = new HashMap<>(randModeOverridesPerClass);
			randModeOverridesCopy.put(randModeOverridesEntry.getKey(), randModeOverridesPerClassCopy);
		}
		return randModeOverridesCopy;
	}
	
	/**
	 * Installs the given inner maps themselves, not copies.
	 */
	public void setRandModesCopy(Map<Integer, Map<String, Boolean>> randModeOverridesCopy) {
		randModeOverrides.clear();
		randModeOverrides.putAll(randModeOverridesCopy);
	}
	
	/**
	 * Order matters: UCIS coverage is written first and a pending model build is run, then
	 * contributors shut down, termination events run, caches are cleared, and the global cache
	 * entry is removed. Any exception is logged and stops the remaining steps.
	 */
	public void terminate() {
		try {
			if( ucisDBWriter != null ) {
				ucisDBWriter.writeCoverGroupInstances();
				ucisDBWriter = null;
			}
			IXModel xModel = (vlogFactoryContributor != null ? vlogFactoryContributor.getXModel() : null);
			if( xModel != null && ! xModel.isAlreadyComputed() && xModel.getRunBuildPhaseHandler() != null ){
				xModel.build(true);
			}
			if (vlogFactoryContributor != null) {
				vlogFactoryContributor.terminateContributor();
			}
			if (vhdlFactoryContributor != null) {
				vhdlFactoryContributor.terminateContributor();
			}		
			terminateEvalEvents();
			clearCache();
			IProject project = getProject();
			XGlobalCache.INSTANCE.removeXSim(project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the existing holder for a path already seen. A new holder gets its parent from the
	 * path, which must already exist, and is recorded both by path and as a static holder.
	 */
	public XInstValueHolder createInstanceValueHolder(ELInstance instance, XThread xGlobalThread) {
		// NOTE: the same instance must not get 2 XInstValueHolders
		XInstValueHolder instanceValueHolder = instanceValueHolders.get(instance.getHierarchyPath());
		if (instanceValueHolder != null) {
			return instanceValueHolder;
		}
		
		ElementPath path = instance.getHierarchyPath();
		// Top-level paths have no parent and give null here. For deeper paths a missing parent
		// throws.
		XInstValueHolder parentInstanceValueHolder = getParentInstanceValueHolder(path); // in this case null value returned is fine
		
		IRfScopeElement enclosingScopeElement = instance.getBinding(false).getEnclosingScope();
		XValueHolder enclosingValueHolder = null;
		// The parent instance is the enclosing holder only when it is the binding's enclosing
		// scope. Otherwise the scope's static holder is used.
		if( parentInstanceValueHolder != null && enclosingScopeElement == parentInstanceValueHolder.getNamedElement() ){
			enclosingValueHolder = parentInstanceValueHolder;
		} else if (enclosingScopeElement instanceof IRfNamedElement) {
			enclosingValueHolder = createStaticValueHolder(XNamedElement.create((IRfNamedElement)enclosingScopeElement, null, true, getEvaluationGuardian(false).isLinterStaticAnalysisMode()));
		}
		// Black-box instances and clocking-block bindings get specialised holder types; all other
		// instances get a plain XInstValueHolder.
		if (instance.getDescription() == XSimEventScheduler.BBOX_INSTANCE) {
			instanceValueHolder = new XBBoxValueHolder(this, enclosingValueHolder, instance);
		} else if( instance.getBinding(false) instanceof IRfClockingBlockElement ){
            instanceValueHolder = XClockingValueHolder.create(this, enclosingValueHolder, instance);			 
		} else {
			instanceValueHolder = new XInstValueHolder(this, enclosingValueHolder, instance);
		}
		instanceValueHolder.setParentInstanceScope(parentInstanceValueHolder);
		instanceValueHolders.put(path, instanceValueHolder);
		staticHoldersMap.put(instanceValueHolder.xAssociatedType, instanceValueHolder);
		
		updateTimeFormat(instance);
		
		// The first top-level instance created with a global thread becomes the top holder and the
		// global thread's instance scope. Black boxes and clocking blocks never take this role.
		if (path.length() <= 1 && xGlobalThread != null && ! (instanceValueHolder instanceof XBBoxValueHolder ) && ! (instanceValueHolder instanceof XClockingValueHolder ) ) {
			topInstanceValueHolder  = instanceValueHolder;
			xGlobalThread.setInstanceScope(instanceValueHolder);
		}
		
		return instanceValueHolder;
	}
	
	/**
	 * Returns null for top-level paths. A child created before its parent is treated as an
	 * internal error and throws.
	 */
	private XInstValueHolder getParentInstanceValueHolder(ElementPath path) {
		ElementPath parentPath = ElementPath.upperPathOf(path);
		if( parentPath == null || parentPath.isEmpty() ) {
			return null;
		}
		XInstValueHolder parentInstanceValueHolder = instanceValueHolders.get(parentPath);
		if( parentInstanceValueHolder != null ){
			return parentInstanceValueHolder;
		}
		logError("Child instance created before parent instance for path '" + path + "' (internal error)");
		throw new UnsupportedOperationException();
	}
	
	public IProject getProject() {
		return xSim.getProject();
	}
	
	public XInstValueHolder getInstValueHolder(ElementPath path){
		return this.instanceValueHolders.get(path);
	}
	
	/**
	 * Recording starts only after this call; a second call keeps the existing set.
	 */
	public void startRegisterChangedVars() {
		if( this.changedVars == null ){
			this.changedVars = new BitSet();
		}
	}
	
	public BitSet getChangedVars(){
		return changedVars;
	}
	
	/**
	 * Clears the changed-variable bits, snapshots preponed values, and then sets the new time.
	 */
	public void startOfTimeSlot(BigDecimal currentSimTime) {
		if (this.changedVars != null) {
			this.changedVars.clear();
		}
		resetPreponedValues();
		this.currentSimTime = currentSimTime;
	}
	
	/**
	 * Clocking blocks forget what they drove once each time slot ends.
	 */
	public void endOfTimeSlot(BigDecimal currentSimTime) {
		resetClockingBlocks();
	}
	
	public BigDecimal internalCurrentSimTime() {
		return currentSimTime;	
	}

	/**
	 * Incremented by incDeltaCycleCount; nothing in this class ever resets it.
	 */
	private long deltaCycleCount;
	
	public long getDeltaCycleCount() {
		return deltaCycleCount;
	}

	public void incDeltaCycleCount() {
		deltaCycleCount++;
	}

	/**
	 * Maps a null or negative time to zero for callers.
	 */
	public BigDecimal getCurrentSimTime() {
		if( currentSimTime == null || currentSimTime.signum() < 0 ){
			return BigDecimal.ZERO;
		}
		return currentSimTime;
	}
			
	public void setSimTerminated(boolean isSimTerminated) {
		this.isSimTerminated = isSimTerminated;		
	}
	
	public boolean isSimTerminated() {
		return isSimTerminated;		
	}
	
	/**
	 * Phases run in a fixed order over all instances: port coercion (leaves first), interface port
	 * connections, local variable initialisation, instance-array registration, declarations, port
	 * and assignment collection, and multiple-driver resolution. The debug context names the
	 * instance being processed.
	 */
	public void initInstancesMembers1(List<Runnable> constantAssigns, boolean isRuntimeElabOptimizedMode, IHidEvaluationGuardian guardian) {
		try {
			if ( ! isRuntimeElabOptimizedMode ) {
				// Sorting by descending path length coerces a child's ports before its parent's.
				// Instances at equal depth keep map order because the sort is stable.
				List<XInstValueHolder> leafsToTopOrder = new ArrayList<XInstValueHolder>(this.instanceValueHolders.values());
				Collections.sort(leafsToTopOrder, (XInstValueHolder ivh1, XInstValueHolder ivh2) -> {
					ElementPath e1 = ivh1.getInstancePath();
					ElementPath e2 = ivh2.getInstancePath();
					return e2.length() - e1.length();
				});
				for (XInstValueHolder instanceValueHolder : leafsToTopOrder) {
					setInstanceScopeDebugContext(instanceValueHolder);
					instanceValueHolder.computePortCoercion();
				}
			}
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				instanceValueHolder.collectInterfacePortConnections();
			}
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				instanceValueHolder.initLocalVariables(true);
			}
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				ELInstance instance = instanceValueHolder.getElInstance();
				IRfInstanceElement description = instance.getDescription();
				if( description == null ){
					continue;
				}
				xSim.setCurrentLineNumber(description);
				IRfNamedElement associatedType = description.xGetAssociatedType(instanceValueHolder.getEnclosingValue());
				// For an instance array, the array holder read from the parent instance is
				// registered under the array name as a sub-instance.
				if( associatedType instanceof IRfListType ){
					XInstValueHolder instanceScope = instanceValueHolder.getParentInstance();
					IELParamValue instancesArray = XUtils.getValue(instanceScope.getValueImpl(description.getName(), description, false, false, true, guardian));
					if( instancesArray instanceof XArrayValueHolder ){
						instanceScope.getSubInstances().put(description.getName(), (XArrayValueHolder)instancesArray);
					}
				}
			}
			
			// From here on no new instance may be created while the remaining phases resolve
			// elements.
			this.isInstanceAllowed = false;
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				instanceValueHolder.declareLocalVariables();
			}
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				// Port connections are collected only outside the optimized runtime elaboration
				// mode. Assignment operators are collected in both modes.
				if( ! isRuntimeElabOptimizedMode ){
					instanceValueHolder.collectPortConnections(constantAssigns);
				}
				instanceValueHolder.collectAssignOperators(constantAssigns, isRuntimeElabOptimizedMode);
			}
			// Runs after every instance has added its drivers through setDrivers, so each instance
			// sees its complete driver lists.
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				computeMultipleDrivers(instanceValueHolder);				
			}

			// NOTE: the drivers and shared port bookkeeping is no longer needed
			multipleDriversMap.clear();
			sharedPortReferenceMap.clear();
			sharedPortValueMap.clear();
		} finally {
			// The debug context is cleared even when a phase throws.
			setInstanceScopeDebugContext(null);
		}
	}

	/**
	 * Runs the initial assignments per instance and then globally, propagates continuous
	 * assignments top-down, creates referred static holders, and finally runs the constant
	 * assignments collected in the first phase.
	 */
	public void initInstancesMembers2(List<Runnable> constantAssigns) {
		try {
			this.isInstanceAllowed = false;
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				instanceValueHolder.initAssignOperators();
			}
			
			// Declaration assignments must run before propagation, because propagation may read
			// the values they store.
			initAssignOperators();
			propagateInitAssignOperators();
		
			for (XInstValueHolder instanceValueHolder : this.instanceValueHolders.values()) {
				setInstanceScopeDebugContext(instanceValueHolder);
				createReferredStaticHolders(instanceValueHolder);
			}
			
			for( Runnable constantAssign : constantAssigns ){
				constantAssign.run();
			}
		} finally {
			setInstanceScopeDebugContext(null);
		}	
	}

	/**
	 * Only Verilog bindings take part. The scale with the lowest precision value seen so far is
	 * kept.
	 */
	private void updateTimeFormat(ELInstance instance) {
		IRfNamedElement binding = instance.getBinding(true);
		if( binding == null || binding.getLanguageKind() != LanguageKind.VLOG ){
			return;
		}
		TimeScale timeScale = XUtils.getTimescaleFromElement(binding);
		if (timeFormat == null || timeScale.getPrecision() < timeFormat.getPrecision()) {
			timeFormat = timeScale;
		}
	}
	
	/**
	 * Runs the events in insertion order without removing them; clearCache empties the list.
	 */
	public void terminateEvalEvents() {
		synchronized (terminateEvalEvents) {
			Iterator<IXSimEvent> iterator = terminateEvalEvents.iterator();
			while (iterator.hasNext()) {
				IXSimEvent evalEvent = iterator.next();
				evalEvent.execute();
			}
		}
	}
	
	/**
	 * The monitor is scheduled in the Postponed region with no context and the current guardian.
	 */
	public void addMonitor(final IHidOperator monitorOperator) {
		addEvent(XRegionKind.Postponed, new XMonitorEvent(monitorOperator, getNoContext(), getEvaluationGuardian(false)));
	}

	/**
	 * Persistent event that evaluates a monitor operator again on each run.
	 */
	public static class XMonitorEvent implements IXSimEvent {

		private IHidOperator monitorOperator;
		private BitVectorContext context;
		private IHidEvaluationGuardian guardian;

		public XMonitorEvent(IHidOperator monitorOperator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			this.monitorOperator = monitorOperator;
			this.context = context;
			this.guardian = guardian;
		}

		/**
		 * A guardian copy is used each time, so one run cannot leave state in the stored guardian.
		 */
		@Override
		public void execute() {
			ELUtils.evaluate(monitorOperator, null, this.context, this.guardian.copy());
		}

		@Override
		public boolean isPersistent() {
			return true;
		}
	}
	
	public void addTerminateEvent(IXSimEvent runnable) {
		terminateEvalEvents.add(runnable);
	}
	
	public XThread getActiveThread() {
		IXThreadScheduler xThreadScheduler = xSim.getXThreadScheduler();
		return xThreadScheduler.getActiveThread();
	}
	
	public Map<ElementPath, XInstValueHolder> getInstanceValueHolders() {
		return instanceValueHolders;
	}

	public void logMessage(String message) {
		xSim.logMessage(message);
	}
	
	public void logError(String errorMessage) {
		xSim.logError(errorMessage, true);
	}
	
	public void logError(String errorMessage, IRfDefElement declaration) {
		xSim.logError(errorMessage, declaration);
	}
	
	public void logWarning(String warningMessage) {
		xSim.logWarning(warningMessage, true);
	}	
	
	public void logWarning(String warningMessage, IRfDefElement declaration) {
		xSim.logWarning(warningMessage, declaration);
	}
	
	public void logWarning(String warningMessage, IRfDefElement declaration, int line) {
		xSim.logWarning(warningMessage, declaration, line);
	}

	public void setInstanceScopeDebugContext(XInstValueHolder instanceScope) {
		xSim.setInstanceScopeDebugContext(instanceScope);
	}

	public void xInternalProcessXVMConfigDBSet(HidEvalCenter.MethodCallStatement methodCallStatement, XThread xThread) {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.xInternalProcessXVMConfigDBSet(methodCallStatement, xThread);
		}
	}

	public void xInternalProcessXVMConfigDBGet(HidEvalCenter.MethodCallStatement methodCallStatement, XThread xThread, boolean foundResource) {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.xInternalProcessXVMConfigDBGet(methodCallStatement, xThread, foundResource);
		}
	}
	
	/**
	 * Takes and removes this instance's drivers. Names whose drivers overlap are switched to
	 * tri-state values so that the several drivers can resolve, and their assignment operators are
	 * recorded for propagation.
	 */
	private void computeMultipleDrivers(XInstValueHolder instValueHolder) {		
		Map<String, List<Driver>> multipleDrivers = multipleDriversMap.remove(instValueHolder);
		if( multipleDrivers == null || multipleDrivers.isEmpty() ){
			return;
		}
		setCurrentParserPath(instValueHolder.getParserPath());
		Iterator<List<Driver>> iterator = multipleDrivers.values().iterator();
		List<List<Driver>> computedMultipleDrivers = new ArrayList<>();
		multipleDriver: while (iterator.hasNext()) {
			List<Driver> drivers = iterator.next();
			// A single driver cannot conflict, so that name is dropped.
			if (drivers.size() < 2) {
				iterator.remove();
				continue;
			}
			
			for( int i = 0; i < drivers.size(); i++ ){	
				Driver driver1 = drivers.get(i);
				setCurrentLineNumber(driver1.operator.getLine());
				nextDriver: for (int j = i + 1; j < drivers.size(); j++) {
					Driver driver2 = drivers.get(j);
					// Two drivers conflict when either drives the whole net, or when their selects
					// intersect in every compared dimension. For example a[3:0] and a[7:4] do not
					// conflict, while a[3:0] and a[2:1] do.
					if (driver1.computedSelects == null || driver2.computedSelects == null) {
						computedMultipleDrivers.add(drivers);
						continue multipleDriver;
					} else {
						// Only as many dimensions as the shorter select list has are compared.
						for (int m = 0, length = Math.min(driver1.computedSelects.size(),
								driver2.computedSelects.size()); m < length; m++) {
							if (driver1.computedSelects.get(m).intersect(driver2.computedSelects.get(m)) == null) {
								continue nextDriver;
							}
						}
						computedMultipleDrivers.add(drivers);
						continue multipleDriver;
					}
				}
			}			
		}
		if( computedMultipleDrivers.isEmpty() ){
			return;
		}
		IHidEvaluationGuardian guardian = getEvaluationGuardian(false);
		for( List<Driver> drivers : computedMultipleDrivers ){
			for (Driver driver : drivers) {
				ELParamValueScope hidValue = ELUtils.evaluate(driver.hid, null, null, guardian.copy());
				if (ELUtils.isUnsuccessfulEval(hidValue)) {
					logError("Fail to evaluate '" + driver.hid + "' in scope of '" + driver.hid.getOverrideEvaluator() + "' (id:0010).");
					continue;
				}
				IELParamValue existingValue = hidValue.value;
				// Dynamic arrays are left unchanged and the loop over that name's drivers stops.
				if (existingValue instanceof XArrayValueHolder && ((XArrayValueHolder) existingValue).isDynamicArray()) {
					break;
				}
				// For a fixed array every element becomes tri-state once, shared port references
				// included. The break then stops this name's driver loop, since the whole array is
				// already converted.
				if (existingValue instanceof XArrayValueHolder) {
					List<IELParamValue> zValues = ((XArrayValueHolder) existingValue).getZValues();
					for (int i = 0; i < zValues.size(); i++) {
						IELParamValue itemExistingValue = zValues.get(i);
						if( itemExistingValue instanceof ParamValueNumber_Tristate ){ // already tristate
							continue;
						}
						IELParamValue tristateValue = ParamValueNumber.tristate(itemExistingValue);
						zValues.set(i, tristateValue);
						List<SharedPortReference> references = sharedPortReferenceMap.get(itemExistingValue);
						if( references != null && ! references.isEmpty() ){
							for( SharedPortReference reference : references ){
								reference.valueHolder.putValueDirectly(reference.name, tristateValue);
							}
						}
					}
					break;
				} else if (existingValue instanceof XValueHolder) {
					// Other holders are not converted.
					break;
				}
				// Each driver's operator is recorded under the target's unique id, even after the
				// value has already become tri-state through an earlier driver.
				IELParamValue original = XUtils.getOriginal(hidValue.value, true);
				int uniqueId = getUniqueId(original, true);
				XUtils.addToSetInMap(uniqueId, driver.operator, assignOperatorsMap);
				if( existingValue instanceof ParamValueNumber_Tristate ){ // already tristate
					continue;
				}
				// The tri-state wrapper replaces the value in its own scope and in every holder
				// that shares the same port value object.
				IELParamValue tristateValue = ParamValueNumber.tristate(existingValue);
				String name = XUtils.getName(driver.hid);
				hidValue.scope.putValueDirectly(name, tristateValue);
				List<SharedPortReference> references = sharedPortReferenceMap.get(existingValue);
				if( references != null && ! references.isEmpty() ){
					for( SharedPortReference reference : references ){
						reference.valueHolder.putValueDirectly(reference.name, tristateValue);
					}
				}
			}
		}
	}
	

	/**
	 * Records, per instance and net name, each driver of the given left-hand objects. Struct or
	 * union member writes count as drivers of the whole struct, and non-net targets are ignored.
	 */
	public void setDrivers(XInstValueHolder instValueHolder, List<IHidObject> hidObjects, XEvalOverrideHidOperator operator) {
		for( IHidObject hidObject : hidObjects ){
			Hid hid = XUtils.getParentHid(hidObject);
			if( hid == null ){
				continue;
			}
			HidAccess parentAccess = hid.getParentAccess();			
			if( parentAccess != null && XUtils.isStructOrUnion(parentAccess.getAssociatedType()) ){
				hid = parentAccess.getParentHid();
			}
			if( XUtils.netType(hid) == NetType.NONE ){
				continue;
			}
			// Plain hids are wrapped with this instance holder so that later evaluation uses this
			// instance's scope.
			if( ! (hid instanceof XEvalOverrideHid) ){
				hid = new XEvalOverrideHid(instValueHolder, hid);
			}
			IHidEvaluationGuardian guardian = getEvaluationGuardian(true);
			ELParamValueScope valueScope = ELUtils.evaluate(hidObject, instValueHolder, null, guardian.copy());
			if( ELUtils.isUnsuccessfulEval(valueScope) ){
				logError("Fail to evaluate '" + hidObject + "' in scope of '" + instValueHolder + "' (id:0013)");
				continue;
			}
			IHidEvaluator scope = valueScope.scope;
			XInstValueHolder scopeInstance;
			XInstValueHolder nonGenBlockParent;
			// The identity comparison only assigns inside the condition. Drivers are grouped under
			// the owning instance, which is found through the evaluated scope's instance scope
			// when the scope is not itself an instance.
			if( scope instanceof XInstValueHolder && (scopeInstance = (XInstValueHolder)scope) == scope ){
				nonGenBlockParent = scopeInstance;
			} else {
				XValueHolder scopeHolder;
				if (!(scope instanceof XValueHolder && (scopeHolder = (XValueHolder) scope) == scope)) {
					continue;
				}
				nonGenBlockParent = scopeHolder.getInstanceScope();
			}			
			Map<String, List<Driver>> multipleDrivers = multipleDriversMap.get(nonGenBlockParent);
			if (multipleDrivers == null) {
				multipleDrivers = new HashMap<>();
				multipleDriversMap.put(nonGenBlockParent, multipleDrivers);
			}
			String name = XUtils.getName(hid);
			List<Driver> drivers = multipleDrivers.get(name);
			if (drivers == null) {
				drivers = new LinkedList<>();
				multipleDrivers.put(name, drivers);
			}
			Driver driver = new Driver((XEvalOverrideHid) hid, operator);
			// The select comes from the select operator itself, from the select proxy of an
			// access, or from that of a packed struct member. Otherwise it stays null, meaning the
			// whole net is driven.
			if (hidObject instanceof XSelectOperator) {
				driver.computedSelects = ((XSelectOperator) hidObject).getComputedSelects();
			} else if (hidObject instanceof HidAccess) {				
				XSelectProxy selectProxy = valueScope.value.getSelectProxy();		
				driver.computedSelects = selectProxy.computedSelects;
			} else if (valueScope.value instanceof PackedStructMember) {
				XSelectProxy selectProxy = valueScope.value.getSelectProxy();		
				driver.computedSelects = selectProxy.computedSelects;
			}
			drivers.add(driver);
		}
	}

	/**
	 * Returns null when nothing drives the name, and all drivers when no select is asked for or
	 * some driver covers the whole net. Otherwise it returns only the drivers linked to the first
	 * requested select through a chain of intersecting selects.
	 */
	public List<Driver> getDrivers(XInstValueHolder instValueHolder, String name, ListContainer<XComputedSelect> computedSelects) {
		Map<String, List<Driver>> multipleDrivers = multipleDriversMap.get(instValueHolder);
		if (multipleDrivers == null) {
			return null;
		}
		List<Driver> drivers = multipleDrivers.get(name);
		if (drivers == null) {
			return null;
		} else if (computedSelects == null) {
			return drivers;
		}
		for( Driver driver : drivers ){
			if( driver.computedSelects != null ){
				continue;
			}
			return drivers;
		}
		// The set is compared by identity; it starts with the requested select and grows by every
		// driver select that intersects any member.
		Set<XComputedSelect> concurrentSelects = Collections.newSetFromMap(new IdentityHashMap<>());
		concurrentSelects.add(computedSelects.get(0));
		List<Driver> result = new ArrayList<Driver>();
		// repeat until no new intersecting select is found
		restart: while( true) {
			// Each restart rescans all drivers with the larger set, until a full pass adds
			// nothing. With query [0:3] and drivers [2:5], [5:7] and [9:9], the first two are
			// returned and [9:9] is not.
			result.clear();
			for( Driver driver : drivers ){
				XComputedSelect driverSelect = driver.computedSelects.get(0);
				if( concurrentSelects.contains(driverSelect) ){
					result.add(driver);
					continue;
				}
				for( XComputedSelect concurrentSelect : concurrentSelects ){
					if( driverSelect.intersect(concurrentSelect) != null ){
						concurrentSelects.add(driverSelect);
						continue restart;
					}
				}
			}
			return result;
		}
	}

	public IXSim.XSimMode simulatorMode() {
		return xSim.simulatorMode();
	}
	
	public boolean isRunInBatch() {
		return xSim.isRunInBatch();
	}

	public void setCurrentParserPath(ParserPath parserPath) {
		xSim.setCurrentParserPath(parserPath);
	}

	public void setCurrentLineNumber(int lineNumber) {
		xSim.setCurrentLineNumber(lineNumber);
	}

	public ParserPath getCurrentParserPath() {
		return xSim.getCurrentParserPath();
	}

	public int getCurrentLineNumber() {
		return xSim.getCurrentLineNumber();
	}

	public int getNoInstances() {
		return instanceValueHolders.size();
	}

	public void addEvent(XRegionKind kind, IXSimEvent event) {
		IXThreadScheduler xThreadScheduler = xSim.getXThreadScheduler();
		xThreadScheduler.addEvent(kind, event);
	}

	public void addEvent0(IXSimEvent event) {
		IXThreadScheduler xThreadScheduler = xSim.getXThreadScheduler();
		xThreadScheduler.addEvent0(event);
	}
	
	public void prepareBeginSimulation() {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.prepareContributorBeginSimulation();
		}
		if (vhdlFactoryContributor != null) {
			vhdlFactoryContributor.prepareContributorBeginSimulation();
		}
	}
	
	public void prepareEndSimulation() {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.prepareContributorEndSimulation();
		}
		if (vhdlFactoryContributor != null) {
			vhdlFactoryContributor.prepareContributorEndSimulation();
		}
	}
	
	public IXValueHolderFactoryContributor getVlogContributor() {
		return vlogFactoryContributor;
	}

	public IXValueHolderFactoryContributor getVhdlContributor() {
		return vhdlFactoryContributor;
	}

	public void setVlogContributor(IXValueHolderFactoryContributor vlogFactoryContributor) {
		this.vlogFactoryContributor = vlogFactoryContributor;
	}

	public void setVhdlContributor(IXValueHolderFactoryContributor vhdlFactoryContributor) {
		this.vhdlFactoryContributor = vhdlFactoryContributor;
	}
	
	/**
	 * The whole list is removed before resuming, so each waiting thread is resumed at most once
	 * for a given thread id.
	 */
	public void resumeAwaitingThreads(int threadId) {
		if( this.awaitingThreadsMap.isEmpty() ){
			return;
		}
		List<WaitingThread> awaitingThreads = this.awaitingThreadsMap.remove(threadId);		
		if( awaitingThreads == null ){
			return;
		}
		for( WaitingThread awaitingThread : awaitingThreads ){
			awaitingThread.resumeThread();
		}
	}
	
	public void addAwaitingThread(int threadId, WaitingThread waitingThread) {
		List<WaitingThread> awaitingThreads = this.awaitingThreadsMap.get(threadId);
		if( awaitingThreads == null ){
			awaitingThreads = new ArrayList<>();
			this.awaitingThreadsMap.put(threadId, awaitingThreads);
		}
		awaitingThreads.add(waitingThread);
	}
	
	/**
	 * Negative ids are ignored. Otherwise the change is recorded when registration is on, and a
	 * resume event is queued in the given region only when some thread waits on this id.
	 */
	public void scheduleWaitingThreads(int id, XRegionKind regionKind) {
		if (id < 0) {
			return;
		}
		if (this.changedVars != null) {
			this.changedVars.set(id);
		}
		if (this.waitingThreadsMap.isEmpty()) {
			return;
		}
		if (!this.waitingThreadsMap.containsKey(id)) {
			return;
		}
		addEvent(regionKind, new XResumeThreadEvent(id, this));
	}
	
	/**
	 * Terminated concurrent assertion threads are dropped from the set. The other waiters stay
	 * registered, and WaitingThread.resumeThread lets each consumed entry resume only once.
	 */
	public void resumeWaitingThreads(int id) {
		if( id < 0 ){
			return;
		}

		Set<WaitingThread> waitingThreads = this.waitingThreadsMap.get(id);
		if( waitingThreads == null ) {
			return;
		}
		Iterator<WaitingThread> iterator = waitingThreads.iterator();
		while( iterator.hasNext() ){
			WaitingThread waitingThread = iterator.next();
			XThread xThread = waitingThread.xThread;
			XConcurrentAssertThread assertThread;
			if ( xThread instanceof XConcurrentAssertThread && (assertThread = ((XConcurrentAssertThread)xThread)) == xThread && assertThread.isTerminated() ) {
				iterator.remove();
				continue;
			}
			waitingThread.resumeThread();
		}
	}

	/**
	 * The id is created on demand, so waiting on a value always gives it a unique id.
	 */
	public void addWaitingThread(IELParamValue value, WaitingThread waitingThread) {
		int uniqueId = getUniqueId(value, true);
		Set<WaitingThread> waitingThreads = this.waitingThreadsMap.get(uniqueId);
		if (waitingThreads == null) {
			waitingThreads = new LinkedHSet<WaitingThread>(16);
			waitingThreadsMap.put(uniqueId, waitingThreads);
		}
		// Removing first replaces an equal entry (same thread, same isWait) with this new object,
		// since under the Set contract add keeps an existing equal element.
		waitingThreads.remove(waitingThread);
		waitingThreads.add(waitingThread);
	}
	
	/**
	 * Holders use their own id. Numbers and types use the id stored in their DVTNumber, optionally
	 * creating one. Black-box values give -1, and any other kind throws.
	 */
	public int getUniqueId(IELParamValue value, boolean createUniqueId) {
		if( value instanceof XValueHolder ){
			return ((XValueHolder)value).uniqueId();
		} else if( value instanceof ParamValueNumber || value instanceof ParamValueType ){
			return uniqueId(value, createUniqueId);
		} else if( value instanceof IELParamValue.BBoxValue ){
			return -1;
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * A number without an id (negative) gets a fresh one only when creation is requested. The
	 * updated number is written back only into a ParamValueNumber; for a type value the id is
	 * returned without being stored in it.
	 */
	private int uniqueId(IELParamValue value, boolean createUniqueId) {
		DVTNumber number = value.getDVTNumber();
		int uniqueId = number.getUniqueId();
		if (uniqueId < 0 && createUniqueId) {
			uniqueId = getUniqueId();
			number = number.setUniqueId(uniqueId, (value instanceof ParamValueNumber));
			if ((value instanceof ParamValueNumber)) {
				((ParamValueNumber) value).setDVTNumber(number);
			}
		}
		return uniqueId;
	}
	
	public Collection<XEvalOverrideHidOperator> getAssignOperators(int uniqueId) {
		return assignOperatorsMap.get(uniqueId);
		
	}
	
	public Map<Integer, Set<XEvalOverrideHidOperator>> getAssignOperatorsMap() {
		return assignOperatorsMap;
	}
	
	public void addInitAssignOperator(int uniqueId, XEvalOverrideHidOperator operator) {
		initAssignOperators.add(operator);
	}
	
	public List<XEvalOverrideHidOperator> getInitAssignOperators() {
		return initAssignOperators;
	}
	
	public Map<Integer, List<XEvalOverrideHidOperator>> getReleaseOperatorsMap() {
		return releaseOperatorsMap;
	}
	
	/**
	 * Declaration assignments are evaluated now and their values stored by target id for
	 * getInitValue. All other assignments are deferred through the guardian into the Inactive
	 * region, with the parser path captured here.
	 */
	public void initAssignOperators() {
		if( initAssignOperators == null ){
			return;
		}
		IHidEvaluationGuardian guardian = getEvaluationGuardian(false);
		for( XEvalOverrideHidOperator operator : initAssignOperators ){
			try {
				boolean isDeclarationAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) || operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
				if( isDeclarationAssign ){
					ELParamValueScope valueAssign = evaluateAssignOperator(operator);
					if( ELUtils.isUnsuccessfulEval(valueAssign) ){
						continue;
					}
					IELParamValue value = XUtils.getValue(valueAssign);
					IELParamValue original = XUtils.getOriginal(value, false);
					int uniqueId = getUniqueId(original, false);
					initAssignValues.put(uniqueId, value);
				} else {
					ParserPath parserPath = getCurrentParserPath();
					// The deferred callback restores the parser path and line first, so messages
					// point at the assignment.
					guardian.callbackDelayedAssign(XUtils.MINUS_ONE_DECIMAL, XRegionKind.Inactive, () -> {
						this.setCurrentParserPath(parserPath);
						this.setCurrentLineNumber(operator.getLine());
						evaluateAssignOperator(operator);
					});
				}
			} catch( IELParamValue.BBoxEvaluationException e ){
				// ignore
			} catch( Exception e ){
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	/**
	 * Evaluates each distinct assignment operator once, ordered by the depth of its instance path,
	 * shallow instances first. Hidden-qualified operators are not propagated.
	 */
	public void propagateInitAssignOperators() {
		if( assignOperatorsMap == null ){
			return;
		}
		Set<XEvalOverrideHidOperator> uniqueOperators = new LinkedHashSet<>();
		for( Set<XEvalOverrideHidOperator> operators : assignOperatorsMap.values() ){
			for( XEvalOverrideHidOperator operator : operators ){
				boolean isInitPropagateSkip = operator.hasOccurrence(HidQualifierCache.IS_HIDDEN_QUALIFIER);
				if( isInitPropagateSkip ){
					continue;
				}
				uniqueOperators.add(operator);
			}
		}
		List<XEvalOverrideHidOperator> topToBottomList = new ArrayList<>(uniqueOperators);
		// Sorted by path length only, so operators at equal depth keep their insertion order.
		Collections.sort(topToBottomList, (o1, o2) -> {
			XValueHolder overrideEvaluator1 = o1.getOverrideEvaluator();
			XValueHolder overrideEvaluator2 = o2.getOverrideEvaluator();
			return overrideEvaluator1.getInstancePath().length() - overrideEvaluator2.getInstancePath().length();
		});
		for( XEvalOverrideHidOperator operator : topToBottomList ){
			IHidOperator overrideOperator = operator.getOverrideOperator();
			// Assignments wrapped in a delayed continuous assign whose right side is a
			// clocking-block output are skipped here.
			if (overrideOperator instanceof HidEvalCenter.DelayedContinuousAssign) { // skip clocking block output drivers
				HidOperator assignOperator = (HidOperator) overrideOperator.getFirstRHValue();
				IHidObject assignRHSide = assignOperator.getFirstRHValue();
				if (HidUtils.isHid(assignRHSide)) {
					boolean isClockingOutputDriver = XUtils.isClockingOutputDriver(((Hid)assignRHSide).getElement());
					if (isClockingOutputDriver) {
						continue;
					}
				}
			}
			evaluateAssignOperator(operator);
		}
	}
	
	/**
	 * Evaluates one operator in its override scope with the current parser path and line set to
	 * the operator. Returns null when evaluation throws or the thread suspends; build cancellation
	 * is rethrown.
	 */
	private ELParamValueScope evaluateAssignOperator(XEvalOverrideHidOperator operator) {
		boolean isPortConnection = operator.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value());				
		String additionalInfo = (isPortConnection ? "port connection" : "assign");
		IHidEvaluationGuardian guardian = getEvaluationGuardian(true);
		ParserPath operatorParserPath = operator.getParserPath();
		int operatorLine = operator.getLine();
		setCurrentParserPath(operatorParserPath);
		setCurrentLineNumber(operatorLine);
		XEvalScope xEvalScope = new XFrameBlockEvalScope(null, operator.getOverrideEvaluator(), null, guardian, null, operator.getParserPath(), additionalInfo, true); 
		try {
			// An evaluation scope is opened only when step-into-assign is on, so the debugger can
			// stop inside it; the finally block closes it under the same condition.
			if( isStepIntoAssignEnable() ) {				
				guardian.startEvalScope(xEvalScope);
			}
			XThread activeThread = guardian.getActiveThread();
			// When the active thread has an interpreter stack frame, the frame is moved to the
			// operator and the statement callbacks bracket the evaluation.
			IntrpStackFrame intrpStackFrame = (activeThread != null ? getTopStackFrame(activeThread) : null);
			try {
				if( intrpStackFrame != null ){
					intrpStackFrame.setParserPath(operatorParserPath);
					intrpStackFrame.setInitialParserPath(operatorParserPath);
					intrpStackFrame.currLine = operatorLine;
					guardian.checkBuildCanceled();
					guardian.callbackStartStatement(activeThread, operator);
				}
				return ELUtils.evaluate(operator, null, null, guardian.copy());
			} finally {
				if( intrpStackFrame != null ){
					guardian.callbackEndStatement(activeThread, operator);
				}
			}
		} catch( XThread.XSuspendThreadException e ){
			// simulation thread suspended; no value is returned
		} catch( BuildCancelException e ){
			throw e;
		} catch( Exception e ){
			DVTLogger.INSTANCE.logError(e);		
		} finally {
			if( isStepIntoAssignEnable() ) {
				guardian.endEvalScope(xEvalScope);
			}
		}
		return null; 
	}
	
	/**
	 * Null when the thread has no enclosing scope or its frame is not an interpreter frame.
	 */
	private IntrpStackFrame getTopStackFrame(XThread xThread) {
		XEvalScope enclosingScope = xThread.getEnclosingScope(false);
		if( enclosingScope == null ){
			return null;
		}
		IStackFrame stackFrame = enclosingScope.getStackFrame();
		if( !  (stackFrame instanceof IntrpStackFrame )){
			return null;
		}
		return (IntrpStackFrame)stackFrame;					
	}

	/**
	 * The procedural value is applied before the force value, so the force assignment is evaluated
	 * last.
	 */
	public void applyForceOperators(ForceValue forceValue, ForceValue proceduralValue, IELParamValue releaseValue, IHidEvaluationGuardian guardian) {
		if( forceValue == null && proceduralValue == null ){
			return;
		}
		if (proceduralValue != null) {
			proceduralValue.applyForce(releaseValue, guardian);
		}
		if (forceValue != null) {
			forceValue.applyForce(releaseValue, guardian);
		}
	}
	
	/**
	 * The emptiness checks avoid boxing the id for a lookup when nothing is forced or released.
	 */
	public ForceValue removeForceValue(int uniqueId) {
		if( this.forceAssignOperatorsMap.isEmpty() ){
			return null;
		}
		return this.forceAssignOperatorsMap.remove(uniqueId);
	}

	public ForceValue removeProceduralValue(int uniqueId) {
		if( this.proceduralAssignOperatorsMap.isEmpty() ){
			return null;
		}
		return this.proceduralAssignOperatorsMap.remove(uniqueId);
	}
	
	public List<XEvalOverrideHidOperator> getReleaseOperators(int uniqueId) {
		if( this.releaseOperatorsMap.isEmpty() ){
			return null;
		}
		return this.releaseOperatorsMap.get(uniqueId);
	}
	
	public void addForceValue(int uniqueId, ForceValue value) {
		if( value == null ){
			return;
		}
		forceAssignOperatorsMap.put(uniqueId, value);
	}
	
	public void addProceduralValue(int uniqueId, ForceValue value) {
		if( value == null ){
			return;
		}
		proceduralAssignOperatorsMap.put(uniqueId, value);
	}
	
	public void addForceOperator(XEvalOverrideHidOperator operator) {
		addForceOperator(operator, false, forceAssignOperatorsMap);
	}
	
	public void addReleaseOperator(XEvalOverrideHidOperator operator) {
		addForceOperator(operator, true, forceAssignOperatorsMap);
	}
	
	public void addProceduralAssignOperator(XEvalOverrideHidOperator operator) {
		addForceOperator(operator, false, proceduralAssignOperatorsMap);
	}
	
	public void addProceduralDeassignOperator(XEvalOverrideHidOperator operator) {
		addForceOperator(operator, true, proceduralAssignOperatorsMap);
	}
	
	/**
	 * Registers one force, release, assign or deassign in the given map under each left-hand
	 * target's unique id. For force and assign it is also registered under every right-hand hid
	 * read by the statement.
	 */
	public void addForceOperator(XEvalOverrideHidOperator forceOperator, boolean isRelease, Map<Integer, ForceValue> forceOperators) {
		IHidEvaluationGuardian guardian = getEvaluationGuardian(false);
		IHidObject leftOperand = forceOperator.getLHValue();
		XValueHolder evaluator = forceOperator.getOverrideEvaluator();
		List<IHidObject> lhObjects = XUtils.getLHObjects(leftOperand);
		Set<IHid> rhHids;
		// A release has no right-hand side to track.
		if( isRelease ){
			rhHids = Collections.emptySet();
		} else {
			rhHids = XUtils.getDrivers(forceOperator.operator, XUtils.ASSIGN_HID_FLATTENING, evaluator, guardian.copy());
		}
		int offset = 0;
		for( IHidObject lhObject : lhObjects ){
			Hid hid = XUtils.getParentHid(lhObject);
			if( hid == null ){
				continue;
			}
			ELParamValueScope hidValueScope = ELUtils.evaluate(lhObject, evaluator, null, guardian.copy());
			IELParamValue hidValue = XUtils.getValue(hidValueScope);
			if( ELUtils.isUnsuccessfulEval(hidValue) ){
				continue;
			}
			IELParamValue original = XUtils.getOriginal(hidValue, true);
			int uniqueId = getUniqueId(original, true);
			// A driver without a select covers the whole variable. A select through a proxy or a
			// select operator makes it partial.
			boolean isOverride = true;
			ForceValue.ForceDriver forceDriver = new ForceValue.ForceDriver(new XEvalOverrideHid((XValueHolder)XUtils.getScope(hidValueScope), hid), forceOperator, isRelease);
			XSelectProxy selectProxy = hidValue.getSelectProxy();
			if( selectProxy != null ){
				forceDriver.computedSelects = selectProxy.computedSelects;
				isOverride = false;
			}
			if( lhObject instanceof XSelectOperator ){
				forceDriver.computedSelects = ((XSelectOperator)lhObject).getComputedSelects();
				isOverride = false;
			}
			// A concatenated left side gets one driver per member, each reading its own slice of
			// the right side. For sizes 4 then 2 the first member reads rhs[3:0] and the second
			// rhs[5:4].
			if( lhObjects.size() > 1 ){
				// split a concatenated left side into per-member chunks of the right side
				ELParamValueScope sizeValue = ELUtils.evaluateForSize(lhObject, evaluator, null, guardian.copy());
				int size = XUtils.getValue(sizeValue).getDVTNumber().getSize();
				HidOperator operatorChunk = forceOperator.operator.shallowCopy();
				operatorChunk.setLHValue(lhObject);
				operatorChunk.setRHValues(new XSelectOperator(forceOperator.operator.getFirstRHValue(), size - 1 + offset, offset));
				forceDriver.operator = new XEvalOverrideHidOperator(forceOperator.getOverrideEvaluator(), operatorChunk, forceOperator.getParserPath());
				offset += size;
			}
			// Each driver records every id it is registered under, so removeForceValue can later
			// drop all of them together.
			addForceValue(uniqueId, isRelease, isOverride, forceDriver, forceOperators, guardian);
			for( IHid rhHid : rhHids ){
				hidValue = XUtils.getValue(ELUtils.evaluate(rhHid, evaluator, null, guardian.copy()));
				// Instance holders among the right-hand hids are not tracked.
				if( hidValue instanceof XInstValueHolder ){
					continue;
				}
				original = XUtils.getOriginal(hidValue, false);
				uniqueId = getUniqueId(original, true);
				addForceValue(uniqueId, isRelease, isOverride, forceDriver, forceOperators, guardian);
			}
		}
	}
	
	/**
	 * A whole-variable release removes the entry outright. A partial release needs an existing
	 * entry and is merged into it. A force either starts a new entry or adds a driver to the
	 * existing one.
	 */
	private void addForceValue(int uniqueId, boolean isRelease, boolean isOverride, ForceValue.ForceDriver forceDriver, Map<Integer, ForceValue> forceOperators, IHidEvaluationGuardian guardian) {
		if( isRelease && isOverride ){
			removeForceValue(uniqueId, forceOperators);
			return;
		}
		ForceValue existingForceValue = forceOperators.get(uniqueId);
		if( isRelease ){
			if( existingForceValue == null ){
				return;
			}
			existingForceValue.addReleaseValue(uniqueId, forceDriver, existingForceValue, guardian);
			// When the release leaves no drivers, the entry is removed together with every id
			// those drivers were registered under.
			if( existingForceValue.drivers.isEmpty() ){
				removeForceValue(uniqueId, forceOperators);
			}
			return;
		}
		if( existingForceValue == null ){
			forceOperators.put(uniqueId, new ForceValue().addDriver(forceDriver, uniqueId));
			return;
		}
		existingForceValue.addDriver(forceDriver, uniqueId);
	}
	
	/**
	 * Removes the entry and every other id recorded on its drivers, so a force registered under
	 * target and source ids disappears from the map under all of them.
	 */
	private void removeForceValue(int uniqueId, Map<Integer, ForceValue> forceOperators) {
		ForceValue forceValue = forceOperators.remove(uniqueId);
		if( forceValue == null ){
			return;
		}
		for( ForceValue.ForceDriver driver : forceValue.drivers ){
			for( Integer removeUniqueId : driver.uniqueIds ){
				forceOperators.remove(removeUniqueId);
			}
		}
	}
	
	public XInstValueHolder getTopInstanceValueHolder() {
		return topInstanceValueHolder;
	}
	
	/**
	 * One holder slot (holder plus member name) that shares a port value.
	 */
	static class SharedPortReference {
		String name;
		XInstValueHolder valueHolder;

		public SharedPortReference(String name, XInstValueHolder valueHolder) {
			this.name = name;
			this.valueHolder = valueHolder;
		}
	}
	
	/**
	 * The force or procedural drivers currently active on one variable, applied in the order they
	 * were added.
	 */
	public static class ForceValue {
		
		static class ForceDriver extends Driver {
			
			private boolean isRelease;
			/**
			 * Every unique id this driver was registered under, used when the whole entry is
			 * removed.
			 */
			private List<Integer> uniqueIds;

			public ForceDriver(XEvalOverrideHid hid, XEvalOverrideHidOperator operator, boolean isRelease) {
				super(hid, operator);
				this.isRelease = isRelease;
				this.uniqueIds = new ArrayList<>();
			}
		}
		
		private List<ForceDriver> drivers = new ArrayList<>();
		
		/**
		 * The id is always recorded on the driver, but a driver whose operator is already present
		 * is not added again, so the same assignment runs once per value.
		 */
		public ForceValue addDriver(ForceDriver forceDriver, int uniqueId) {
			forceDriver.uniqueIds.add(uniqueId);
			for (ForceDriver driver : drivers) {
				if (driver.operator == forceDriver.operator) { // same assign is applied once for the same range (e.g.: a[0 : 1] = 0;)
					return this;
				}
			}
			this.drivers.add(forceDriver);
			return this;
		}

		/**
		 * A release matching an earlier release for the same first-dimension select is ignored. A
		 * release matching a force removes that force driver. Otherwise the release is kept as a
		 * driver of its own.
		 */
		public void addReleaseValue(int uniqueId, ForceDriver releaseDriver, ForceValue existingForceValue, IHidEvaluationGuardian guardian) {
			ListContainer<XComputedSelect> releaseSelects = releaseDriver.computedSelects;
			for (final Iterator<ForceDriver> iterator = drivers.iterator(); iterator.hasNext(); ) {
				ForceDriver driver = iterator.next();
				ListContainer<XComputedSelect> selects = driver.computedSelects;
				if (selects == null) {
					continue;
				}
				if( driver.isRelease ){
					XComputedSelect[] diff = selects.get(0).diff(releaseSelects.get(0));
					if( diff == null ){ // selects equal for previous release, so equal for current release
						return; // release was already applied
					}
				} else {
					XComputedSelect[] diff = selects.get(0).diff(releaseSelects.get(0));
					if( diff == null ){ // selects equal for force, so equal for release
						iterator.remove();
						return;
					}
				}
			}
			existingForceValue.addDriver(releaseDriver, uniqueId);
		}

		/**
		 * Release drivers get their operator's right side replaced, in place, by a hid that
		 * evaluates to releaseValue. Each driver's operator is then evaluated in its override
		 * scope.
		 */
		public void applyForce(IELParamValue releaseValue, IHidEvaluationGuardian guardian) {
			for (ForceDriver driver : this.drivers) {
				if (driver.isRelease){
					// right hand side that evaluates to the release value
					driver.operator.operator.setRHValues(new Hid("", null, -1, -1, 0L) {
						@Override
						public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evalGuardian) {
							return ELParamValueScope.of(releaseValue, null);
						}
					});
				}
				ELUtils.evaluate(driver.operator, driver.operator.getOverrideEvaluator(), null, guardian.copy());
			}
		}
	}
	
	/**
	 * Driver of a net found during elaboration. A null computedSelects means the whole net is
	 * driven.
	 */
	public static class Driver {
		public XEvalOverrideHid hid;
		public ListContainer<XComputedSelect> computedSelects;
		public XEvalOverrideHidOperator operator;

		public Driver(XEvalOverrideHid hid, XEvalOverrideHidOperator operator) {
			this.hid = hid;
			this.operator = operator;
		}

		/**
		 * Shows the name and up to two selects, for example 'a[3:0]': operator.
		 */
		@Override
		public String toString() {
			StringBuilder resultText = new StringBuilder();
			resultText.append("'").append(hid.getName());
			if (computedSelects != null && ! computedSelects.isEmpty()) {
				resultText.append("[");
				resultText.append(computedSelects.get(0).toString());
				if (computedSelects.size() == 2) {
					resultText.append(":");
					resultText.append(computedSelects.get(1).toString());
				}
				resultText.append("]");
			}
			resultText.append("': ");
			resultText.append(operator.toString());			
			return resultText.toString();
		}
		
	}
	
	/**
	 * Cached per method by identity. Predefined pre_randomize and post_randomize count as virtual
	 * even when not declared so.
	 */
	public boolean isVirtual(IRfMethodElement methodElement) {
		if( methodElement == null ){
			return false;
		}
		Boolean isVirtual = virtualMethodsCache.get(methodElement);
		if( isVirtual == null ){
			isVirtual = methodElement.isVirtual();
			if( ! isVirtual && methodElement.isPredefined() ){
				String methodName = methodElement.getName();
				if( "pre_randomize".equals(methodName) || "post_randomize".equals(methodName)){
					isVirtual = true;
				}
			}
			virtualMethodsCache.put(methodElement, isVirtual);
		}
		return isVirtual;
	}

	public RfMixedLangProject getRfMixedLangProject() {
		RfMixedLangProject rfMixedLangProject = xSim.getRfMixedLangProject();
		return rfMixedLangProject;
	}
	
	public boolean hasEncryptedCode(IRfScopeElement element) {
		RfMixedLangProject rfMixedLangProject = xSim.getRfMixedLangProject();
		if (rfMixedLangProject != null && rfMixedLangProject.xHasEncryptedCode(element)) {
			return true;
		}
		return false;	
	}

	public boolean isEnableEncryptedCodeAutoDefine() {
		return isEnableEncryptedCodeAutoDefine;
	}
	
	public boolean isDemoteUserErrorsAndWarnings() {
		return this.isDemoteUserErrorsAndWarnings;
	}

	public ParamValueNumber getSharedPortValue(int inputUniqueId) {
		return sharedPortValueMap.get(inputUniqueId);
	}

	public void setSharedPortValue(int inputUniqueId, ParamValueNumber portValue) {
		sharedPortValueMap.put(inputUniqueId, portValue);		
	}

	public void setSharedPortReference(String name, ParamValueNumber value, XInstValueHolder valueHolder) {
		XUtils.addToListInMap(value, new SharedPortReference(name, valueHolder), sharedPortReferenceMap);
	}
	
	public void flushWriterVCD() {
		if (vlogFactoryContributor != null) {
			vlogFactoryContributor.flushWriterVCD();
		}
	}

	/**
	 * Only ever set to true in this class.
	 */
	public void setRunTestCall() {
		this.runTestCall = true;
	}

	public boolean isRunTestCall() {
		return this.runTestCall;
	}

	public HidOperator createInsideOperator(IHidObject expression, IHidObject insideRange) {
		if (vlogFactoryContributor == null) {
			throw new UnsupportedOperationException();
		} 
		return vlogFactoryContributor.createInsideOperator(expression, insideRange);
	}

	/**
	 * Both randomizers are seeded with the same initial seed, so they produce the same sequence
	 * independently of each other.
	 */
	public Random getRandcaseRandom() {
		if (this.randcaseRandom == null) {
			this.randcaseRandom = new Random(getInitialSeed());
		}
		return this.randcaseRandom;
	}

	public Random getShuffleRandom() {
		if (this.shuffleRandom == null) {
			this.shuffleRandom = new Random(getInitialSeed());
		}
		return this.shuffleRandom;
	}

	public boolean isUCIS() {
		return this.isUCIS;
	}

	/**
	 * Turning UCIS on creates the writer right away. Turning it off leaves an existing writer in
	 * place.
	 */
	public void setUCIS(boolean isUCIS) {
		this.isUCIS = isUCIS;
		if(isUCIS) {
			initUcisDBWriter();
		}
	}
	
	public boolean isCoverage() {
		return this.isCoverage;
	}

	public void setCoverage(boolean isCoverage) {
		this.isCoverage = isCoverage;
	}
	
	/**
	 * The last non-empty +UVM_VERBOSITY= or +OVM_VERBOSITY= value wins; UVM_MEDIUM is used when
	 * none is given.
	 */
	public String getInitialVerbosity() {
		String verbosity = "UVM_MEDIUM";
		if (argv == null || argv.isEmpty()) {
			return verbosity;
		}
		try {
			for (String arg : argv) {
				if( (arg.startsWith("+UVM_VERBOSITY=") || arg.startsWith("+OVM_VERBOSITY=")) ){
					// Both prefixes have the same length, so one substring offset serves UVM and
					// OVM.
					String verbosityText = arg.substring("+UVM_VERBOSITY=".length());
					if (verbosityText.isEmpty()) {
						continue;
					}
					verbosity = verbosityText;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return verbosity;
	}
	
	/**
	 * Parsed once and cached. The first +SEED= with a value decides; random uses the clock, and a
	 * value that fails to parse is logged and leaves the seed at 0.
	 */
	public int getInitialSeed() {
		if( initialSeed >= 0 ){
			return initialSeed;
		}
		initialSeed = 0;
		if (argv == null || argv.isEmpty()) {
			return initialSeed;
		}
		try {
			for (String arg : argv) {
				if( arg.startsWith("+SEED=") ){
					String seedText = arg.substring("+SEED=".length());
					if (seedText.isEmpty()) {
						continue;
					} else if( seedText.equalsIgnoreCase("random") ) {
						initialSeed = Math.abs((int)System.currentTimeMillis());
						break;
					}
					initialSeed = Integer.parseInt(seedText);
					break;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return initialSeed;
	}

	/**
	 * Never null: without a recorded scale the default time scale is returned.
	 */
	@NotNull
	public TimeScale getTimeFormat() {
		return (timeFormat == null ? TimeScale.DEFAULT_TIME_SCALE : timeFormat);
	}

	/**
	 * A negative start time omits the elapsed part. The message is logged as a warning.
	 */
	public void printExtraDebugMessage(boolean isAddExtraDebugInfo, String message, long startTime) {
		if( ! isAddExtraDebugInfo ){
			return;
		}
		String debugMessage = null;
		if( startTime < 0 ){
			debugMessage = DVTStringUtil.appendString("DEBUG: ", message);
		} else {
			debugMessage = DVTStringUtil.appendString("DEBUG: ", message, " (done after ", System.currentTimeMillis() - startTime, " ms)");
		}
		xSim.logWarning(debugMessage, false);
	}
	
	public boolean disablePortSharing() {
		return isPortOptDisabled;
	}
	
	public boolean isAddExtraDebugInfo() {
		return this.isAddExtraDebugInfo;
	}

	public HidOperator transformEdgeControl(HidOperator eventControl, IHidObject statement, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if( vlogFactoryContributor == null ){
			return null;
		}
		return vlogFactoryContributor.transformEdgeControl(eventControl, statement, evaluator, guardian);
	}
	
	/**
	 * The first time a variable is seen, its full domain is recorded. Later, while values remain,
	 * a soft constraint asks the solver that the variable equal a fresh variable restricted to the
	 * remaining domain, i.e. that the reified equality differ from zero.
	 */
	public void addRandcVariable(String fullName, XCModel model, XCValue xcValue) {
		xcValue.setRandcName(fullName);
		IDomain existingDomain = this.randcVariableDomains.get(fullName);
		if( existingDomain != null && ! existingDomain.isEmpty() ){
			IntVariable intVar = xcValue.getIntVar();
			IntVariable dummyIntVar = new IntVariable(model, intVar.isSigned(), intVar.nofBits());
			dummyIntVar.setDomain(existingDomain.copy());
			intVar.eq(dummyIntVar).reify().soft().ne(model.getCachedConstant(true, 32, BigInteger.ZERO));
		} else {
			existingDomain = xcValue.getIntVar().getDomain().copy();
			this.randcVariableDomains.put(fullName, existingDomain);
		}
	}
	
	/**
	 * Removes the value just chosen from the remaining domain. This requires addRandcVariable to
	 * have recorded fullName first.
	 */
	public void updateRandcVariable(String fullName, IELParamValue value) {
		if( fullName == null ){
			return;
		}
		IDomain domain = this.randcVariableDomains.remove(fullName);
		domain = domain.remove(value.bigIntegerValue());
		this.randcVariableDomains.put(fullName, domain);
	}
	
	/**
	 * Replaces each system-variable match using the first non-null group as the name. If any name
	 * cannot be resolved, an error is logged and the input is returned entirely unchanged.
	 */
	@NotNull
	public String replaceSysVars(String input) {
		try {
			Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(input);
			boolean result = matcher.find();
			if (!result) {
				return input;
			}
			StringBuffer sb = new StringBuffer();
			do {
				String sysVarName = null;
		    	for (int i = 1; i <= matcher.groupCount(); i++) {
		    		sysVarName = matcher.group(i);
		    		if( sysVarName != null) {
		    			break;
		    		}
		    	}
		    	String sysVarValue = getenv(sysVarName);
		    	
		    	if (sysVarValue == null) {
		    		xSim.logError(DVTStringUtil.appendString("System variable ", sysVarName, " could not be resolved."), true);
					return input;
		    	}
		    	
		    	// quoteReplacement makes $ and \ in the value literal text instead of group
		    	// references.
		    	matcher.appendReplacement(sb, Matcher.quoteReplacement(sysVarValue));
		    	result = matcher.find();
			} while (result);
			
			matcher.appendTail(sb);
			input = sb.toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
    	}
		return input;
	}
	
	/**
	 * Values from the build configuration override the process environment.
	 */
	private String getenv(String sysVarName) {
		BuildConfigParser.Definition definition = runtimeEnvironmentVars.get(sysVarName);
		if( definition != null ){
			return definition.value;
		}
		return System.getenv(sysVarName);
	}

	public void addClockingBlock(XClockingValueHolder clockingValueHolder) {
		this.clockingValueHolders.add(clockingValueHolder);
	}

	public void resetClockingBlocks() {
		for (XClockingValueHolder clockingValueHolder : this.clockingValueHolders) {
			clockingValueHolder.resetDriven();
		}
	}

	public void setPrintVerbosity(String verbosity) {
		 this.printUvmVerbosity  = verbosity;
	}

	public String getPrintVerbosity() {
		return this.printUvmVerbosity;
	}
	
	/**
	 * The first UVM or OVM test name with a non-empty value is returned; null when there is none.
	 */
	public String getTestName() {
		if( argv == null ){
			return null;
		}
		for( String arg : argv ){
			boolean startsWithUVM = arg.startsWith("+UVM_TESTNAME");
			boolean startsWithOVM = arg.startsWith("+OVM_TESTNAME");
			if ( (! startsWithUVM && ! startsWithOVM) ){
				continue;
			}
			String testText = (startsWithUVM ? arg.substring("+UVM_TESTNAME=".length()) : arg.substring("+OVM_TESTNAME=".length()));
			if (! testText.isEmpty()) {
				return testText;
			}
		}
		return null;
	}
	
	/**
	 * Registers or resets the counter to 0. Only registered ids are counted afterwards: after
	 * putChangedVariableCount(7) and two increments, id 7 reads 2, while an unregistered id reads
	 * -1.
	 */
	public void putChangedVariableCount(int uniqueId) {
		changedVariableCounters.put(uniqueId, 0);
	}

	public int getChangedVariableCount(int uniqueId) {
		return changedVariableCounters.get(uniqueId);
	}
	
	public void incrementChangedVariableCount(int uniqueId) {
		int count = changedVariableCounters.get(uniqueId);
		if( count < 0 ){
			return;
		}
		changedVariableCounters.put(uniqueId, ++count);
	}

	/**
	 * A value stored by a declaration assignment comes first. Otherwise bit vectors give their
	 * default value and anything else is UNDEFINED. The id is not created here, so a value without
	 * one simply gives no stored match.
	 */
	public IELParamValue getInitValue(IELParamValue value) {
		IELParamValue original = XUtils.getOriginal(value, true);
		int uniqueId = getUniqueId(original, false);
		IELParamValue preponedVarValue = this.initAssignValues.get(uniqueId);
		if( preponedVarValue != null ){
			return preponedVarValue;
		}
		VlogBitVector bitVector;
		DVTNumber dvtNumber = original.getDVTNumber();
		if (dvtNumber instanceof VlogBitVector && (bitVector = ((VlogBitVector) dvtNumber)) == dvtNumber) {
			IELParamValue defaultValue = ParamValueNumber.of(bitVector.getDefaultValue(false));
			return defaultValue;
		}
		return IELParamValue.UNDEFINED_VALUE;
	}
	
	/**
	 * Resolutions are cached per scope and hid object pair, in an LRU bounded to 16384 entries.
	 */
	public BitVectorContext getCachedHidObjectResolution(XNamedElement scope, IHidObject hidObject) {
		return hidObjectResolutionsPerScopeCache.get(new Pair<XNamedElement, IHidObject>(scope, hidObject));
	}

	public void cacheHidObjectResolution(XNamedElement scope, IHidObject hidObject, BitVectorContext resolution) {
		this.hidObjectResolutionsPerScopeCache.put(new Pair<XNamedElement, IHidObject>(scope, hidObject), resolution);
	}

	/**
	 * Creating a result holder at registration means an assertion that never reports appears in
	 * the report with all counts at zero.
	 */
	public void registerAssertTM(XInstValueHolder instanceHolder, IRfAssertExpectElement assertElement, AssertTM assertTM) {
		ElementPath instancePath = instanceHolder.getInstancePath();
		Set<AssertTM> assertTMs = this.assertTMs.get(instancePath);
		if( assertTMs == null ){
			assertTMs = new IdentityHSet<>(16);
			this.assertTMs.put(instancePath, assertTMs);
		}
		assertTMs.add(assertTM);
		Map<IRfAssertExpectElement, AssertResultHolder> instanceAssertionsResult = this.assertResults.get(instancePath);
		if( instanceAssertionsResult == null ){
			instanceAssertionsResult = new LinkedHashMap<>();
			this.assertResults.put(instancePath, instanceAssertionsResult);
		}
		AssertResultHolder assertResultHolder = instanceAssertionsResult.get(assertElement);
		if( assertResultHolder == null ){
			assertResultHolder = new AssertResultHolder();
			instanceAssertionsResult.put(assertElement, assertResultHolder);
		}
	}

	/**
	 * Prints one row per instance and assertion, sorted by path and then by assertion text,
	 * followed by totals. Nothing is printed unless both assertion maps are non-empty; exceptions
	 * are logged.
	 */
	public void printAssertionReport() {
		try {
			boolean isPrinting = (this.assertTMs != null && ! this.assertTMs.isEmpty() && this.assertResults != null && ! this.assertResults.isEmpty());
			if( ! isPrinting ){
				return;
			}
			StringBuilder sb = new StringBuilder(System.lineSeparator());

			TimeScale timeScale = XUtils.getTimeScale(getTopInstanceValueHolder());
			// Simulation time is expressed in the top instance's time unit and rounded half-up to
			// a whole number.
			BigDecimal simTime = this.currentSimTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP);
			String precisionText = XUtils.reverseTimeUnitExponent(timeScale.getPrecision(), false);
			
			sb.append(String.format("%8s %8s %8s %8s   %s%n", "Kind", "Disabled", "Finish", "Failed", "Assertion Name"));

			// These sets hold assertion elements by identity, so an assertion failing in several
			// instances counts once, while the total counts every row.
			Set<IRfAssertExpectElement> failingAssertions = new IdentityHSet<>(16);
			Set<IRfAssertExpectElement> uncheckedAssertions = new IdentityHSet<>(16);
			Set<IRfAssertExpectElement> errorAssertions = new IdentityHSet<>(16);
			AtomicInteger noCounts = new AtomicInteger();
			this.assertResults.entrySet().stream().sorted(Entry.<ElementPath, Map<IRfAssertExpectElement, AssertResultHolder>> comparingByKey()).forEach(entry -> {
				Map<IRfAssertExpectElement, AssertResultHolder> instanceAssertionsResult = entry.getValue();
				ElementPath path = entry.getKey();
				instanceAssertionsResult.entrySet().stream().sorted(Comparator.<Entry<IRfAssertExpectElement, AssertResultHolder>, String> comparing(e -> e.toString())).forEach(entry2 -> {
					IRfAssertExpectElement assertElement = entry2.getKey();
					AssertResultHolder resultHolder = entry2.getValue();
					sb.append(String.format("%8s %8d %8d %8d   %s%n", assertElement.getAssertionKindName(), resultHolder.disabledCount, resultHolder.finishedCount,
							resultHolder.failedCount, path.toString(".") + "." + assertElement.getName()));
					noCounts.incrementAndGet();
					if (resultHolder.failedCount > 0) {
						failingAssertions.add(assertElement);
					}
					// An assertion with no disabled, finished or failed results is reported as
					// unchecked.
					if (resultHolder.disabledCount == 0 && resultHolder.finishedCount == 0 && resultHolder.failedCount == 0) {
						uncheckedAssertions.add(assertElement);
					}
					if (resultHolder.errorCount > 0) {
						errorAssertions.add(assertElement);
					}
				});
			});
			sb.append("Assertion summary at time " + simTime + precisionText.toUpperCase()).append(System.lineSeparator());
			sb.append(String.format("Total Assertions = %d, Failing Assertions = %d, Unchecked Assertions = %d", noCounts.get(), failingAssertions.size(), uncheckedAssertions.size()));
			if( ! errorAssertions.isEmpty() ){
				sb.append(String.format(", Internal Errors Assertions = %d", errorAssertions.size()));
			}
			sb.append(System.lineSeparator());
			logMessage(sb.toString());
		} catch( Exception e ){
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Creates the per-instance map and result holder on demand. Each result increments exactly one
	 * counter, and any other result kind throws.
	 */
	public void registerAssertResult(ElementPath instancePath, IRfAssertExpectElement assertElement, AssertResult result) {
		Map<IRfAssertExpectElement, AssertResultHolder> instanceAssertionsResult = this.assertResults.get(instancePath);
		if( instanceAssertionsResult == null ){
			instanceAssertionsResult = new LinkedHashMap<>();
			this.assertResults.put(instancePath, instanceAssertionsResult);
		}
		AssertResultHolder assertResultHolder = instanceAssertionsResult.get(assertElement);
		if( assertResultHolder == null ){
			assertResultHolder = new AssertResultHolder();
			instanceAssertionsResult.put(assertElement, assertResultHolder);
		}		
		if( result == AssertResult.DISABLED ){
			assertResultHolder.disabledCount ++;
		} else if( result == AssertResult.FINISH ){
			assertResultHolder.finishedCount ++;
		} else if( result == AssertResult.FAILED ){
			assertResultHolder.failedCount ++;
		} else if( result == AssertResult.ERROR ){
			assertResultHolder.errorCount ++;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public Map<ElementPath, Set<AssertTM>> getAssertTMs() {
		return this.assertTMs;
	}

	/**
	 * Only holder evaluators can have registered assertion trackers; any other evaluator answers
	 * false.
	 */
	public boolean hasAssertTMRegistered(IHidEvaluator evaluator, AssertTM assertTM) {
		if( this.assertTMs == null || this.assertTMs.isEmpty() ){
			return false;
		}
		XValueHolder valueHolder;
		if( ! (evaluator instanceof XValueHolder && (valueHolder = (XValueHolder)evaluator) == evaluator) ){
			return false;
		}
		ElementPath instancePath = valueHolder.getInstancePath();
		Set<AssertTM> asserts = this.assertTMs.get(instancePath);
		if( asserts == null || asserts.isEmpty() ){
			return false;
		}
		return asserts.contains(assertTM);
	}

	/**
	 * Does nothing unless the evaluator is a holder with trackers registered at its instance path.
	 */
	public void removeAssertTM(IHidEvaluator evaluator, AssertTM assertTM) {
		if( this.assertTMs == null || this.assertTMs.isEmpty() ){
			return;
		}
		XValueHolder valueHolder;
		if( ! (evaluator instanceof XValueHolder && (valueHolder = (XValueHolder)evaluator) == evaluator) ){
			return;
		}
		ElementPath instancePath = valueHolder.getInstancePath();
		Set<AssertTM> asserts = this.assertTMs.get(instancePath);
		if( asserts == null || asserts.isEmpty() ){
			return;
		}
		asserts.remove(assertTM);
	}

	public void triggerVPICallbackEvents(int eventType) {
		if (vlogFactoryContributor == null) {
			return;
		}
		vlogFactoryContributor.triggerVPICallbackEvents(eventType);
	}
	
	/**
	 * Requires both the Verilog contributor and its SystemC factory; otherwise nothing is
	 * registered.
	 */
	public void registerVPICallbackEvents() {
		if (vlogFactoryContributor == null) {
			return;
		}
		IXSystemCFactory systemCFactory = vlogFactoryContributor.getSystemCFactory();
		if( systemCFactory == null ){
			return;
		}
		systemCFactory.registerVPICallbackEvents();
	}

	/**
	 * A thread registered as waiting, with isWait kept as part of its identity. The consumed flag
	 * makes resumption one-shot until setConsumed resets it.
	 */
	public static class WaitingThread {
		
		private final XThread xThread;
		private final boolean isWait;
		private boolean isConsumed;
		
		public WaitingThread(XThread xThread, boolean isWait) {
			this.xThread = xThread;
			this.isWait = isWait;
		}

		/**
		 * The flag is set before resuming, so a nested path reaching this waiter again does not
		 * resume the thread twice.
		 */
		public void resumeThread() {
			if( isConsumed ){ // NOTE: a consumed waiting thread is resumed only once
				return;
			}
			isConsumed = true;
			xThread.resumeThread();
		}

		public boolean isConsumed() {
			return isConsumed;
		}

		public XThread getThread() {
			return xThread;
		}

		public boolean isWait() {
			return isWait;
		}

		public void setConsumed(boolean isConsumed) {
			this.isConsumed = isConsumed;
		}
		
		/**
		 * Uses the thread id and isWait but not isConsumed, so changing the consumed flag does not
		 * move the entry within hashed sets. 1231 and 1237 are the values Boolean.hashCode uses.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (isWait ? 1231 : 1237);
			result = prime * result + (xThread == null ? 0 : xThread.getId());
			return result;
		}

		/**
		 * Threads are compared by identity, consistent with hashCode as long as equal threads
		 * share an id.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof WaitingThread)) {
				return false;
			}
			WaitingThread other = (WaitingThread) obj;
			if (isWait != other.isWait) {
				return false;
			}
			if (xThread != other.xThread) {
				return false;
			}
			return true;
		}
		
	}

	public void setAssertions(boolean isAssertions) {
		this.isAssertions = isAssertions;
	}

	public boolean isAssertions() {
		return this.isAssertions;
	}

	public int getMaxDynamicArrayLimit() {
		return maxDynamicArrayLimit;
	}

	/**
	 * Only Verilog is supported through the contributor. VHDL logs an error, and both VHDL and
	 * other kinds return null.
	 */
	public HidAccess createSelectHidAccess(IHidObject base, int width, int index, boolean isPlusIndex, LanguageKind languageKind) {
		if( languageKind == LanguageKind.VLOG ){
			return vlogFactoryContributor.createSelectHidAccess(base, width, index, isPlusIndex);
		} else if( languageKind == LanguageKind.VHDL ){
			logError("Create of port select access not implemented for VHDL");
		}
		return null;
	}
	
	public HidAccess createSelectHidAccess(int base, int width, int index, boolean isPlusIndex, LanguageKind languageKind) {
		if( languageKind == LanguageKind.VLOG ){
			return vlogFactoryContributor.createSelectHidAccess(base, width, index, isPlusIndex);
		} else if( languageKind == LanguageKind.VHDL ){
			logError("Create of port select access not implemented for VHDL");
		}
		return null;
	}
	
	public enum XTestHelperCheckDisable {
		DISABLE_NULL_CHECK
	}
	
	/**
	 * Copies each registered member's current value into its preponed slot, so reads of the
	 * preponed value during the slot see the value from its start.
	 */
	private void resetPreponedValues() {
		try {
			if( this.preponedValuesHolders == null || this.preponedValuesHolders.isEmpty() ){
				return;
			}
			for( Entry<XValueHolder, Set<String>> preponedHolderEntry : this.preponedValuesHolders.entrySet() ){
				XValueHolder valueHolder = preponedHolderEntry.getKey();
				Set<String> keys = preponedHolderEntry.getValue();
				for( String key : keys ){
					IELParamValue valueDirectly = valueHolder.getValueDirectly(key);
					valueHolder.putPreponedValueDirectly(key, valueDirectly.copy());
				}
			}
		} catch( Exception e ){
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Registers a member of a holder for preponed snapshots at every following time slot start.
	 */
	public void registerPreponedVar(XValueHolder enclosingValue, String key) {
		Set<String> keys = this.preponedValuesHolders.get(enclosingValue);
		if( keys == null ){
			keys = new HashSet<>();
			this.preponedValuesHolders.put(enclosingValue, keys);
		}	
		keys.add(key);
	}
}
