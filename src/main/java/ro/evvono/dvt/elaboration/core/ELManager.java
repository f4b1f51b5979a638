/*
 * Drives design elaboration for a mixed-language project: it picks top configurations, builds an
 * IELMemory that maps hierarchy paths to ELInstance objects, resolves bind directives and
 * sub-instance copies, then resolves HIDs and operators once per design specialization. A full
 * build goes through elaborate. elaborateIncrementalStart and elaborateIncrementalEnd are called
 * as a pair to patch an existing memory, re-elaborating changed regions with short-lived child
 * managers that share this manager's constants manager and specialization maps and read the parent
 * memory through an instance supplier. Working maps live for one run and are reset at its start
 * and in finally blocks, and the build phase decides whether problems are reported.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELMemoryStandard;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.XGlobalCache;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import java.util.StringJoiner;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationKind;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import java.util.Deque;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;
import java.util.Objects;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.model.reflection.semantic.extension.DisabledMethodEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.OverflowDimensionEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownScopeEvaluationException;


/**
 * Holds the elaboration memory, a root whose local instances are the elaborated tops, and per-run
 * working maps that cleanWorking resets; the public query methods read whatever the last run left
 * in memory and in the root.
 */
public class ELManager {

	/**
	 * Immutable record of one elaborated bind target: the target hierarchy path, how the target
	 * was written, and the origin path the bind was found under; instances are created only
	 * through of.
	 */
	static class ElaboratedTargetPathWithOrigin {
        
    	
        public final ElementPath targetPath;
        public final ELBindElementPath.ELBindElementPathKind kind;
        public final ElementPath origin;

		private ElaboratedTargetPathWithOrigin(ElementPath targetPath, ELBindElementPath.ELBindElementPathKind kind, ElementPath origin) {
			this.targetPath = targetPath;
			this.kind = kind;
			this.origin = origin;
		}
        
        
        
        /**
         * Returns null instead of an object when any of the three parts is null, and
         * addElaboratedBind ignores a null argument, so an incomplete target never reaches
         * elaboratedBinds.
         */
        static ElaboratedTargetPathWithOrigin of(final ElementPath targetPath, final ELBindElementPath.ELBindElementPathKind kind, final ElementPath origin) {
            final ElaboratedTargetPathWithOrigin result;
            if (targetPath == null || kind == null || origin == null) {
                result = null;
            }
            else {
                result = new ElaboratedTargetPathWithOrigin(targetPath, kind, origin);
            }
            return result;
        }
        
        
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Renders origin#kind#target, the form printed by the bind debug log in
            // preElaborateBind.
            sb.append(origin).append("#").append(kind).append("#").append(targetPath);
            return sb.toString();
        }
	}

	/**
	 * For one declaring scope, maps each bind instance, compared by identity, to the hierarchy
	 * paths where that scope has been elaborated; the lists grow as updateElaboratedBindScopePath
	 * reports each new elaboration of the scope.
	 */
	static class BindWithElaboratedPaths {
        
    	
        /** the content of this structure  */
        Map<IRfInstanceElement, List<ElementPath>> content = new IdentityHashMap<IRfInstanceElement, List<ElementPath>>();
        
        
        
        private BindWithElaboratedPaths() {
        }
        
        

        /**
         * Stores the list by reference, so later updateAllBindsWithPath calls append to the very
         * list the caller handed in; a second call for the same bind replaces the earlier list.
         */
        void addPreElaboratedBind(final IRfInstanceElement bind, final List<ElementPath> paths) {
            this.content.put(bind, paths);
        }

		/**
		 * Appends the same path to the list of every bind of this scope; a bind stored with a null
		 * list is skipped rather than given a new list.
		 */
		void updateAllBindsWithPath(ElementPath hierarchyPath) {
			for (Map.Entry<IRfInstanceElement, List<ElementPath>> entry : content.entrySet()) {
				List<ElementPath> value = entry.getValue();
				if (value == null) {
					continue;
				}
				value.add(hierarchyPath);
			}
		}

		/**
		 * Identity lookup, so it returns null for a bind that was never added to this scope, even
		 * if an equal element was.
		 */
		List<ElementPath> getPathsForBind(IRfInstanceElement bind) {
			return content.get(bind);
		}
	}
    
    
    
    /** the memory where all the instances and parameter values are stored */
    private IELMemory mem;

	/**
	 * Synthetic root whose local instances are the DummyInstance tops added by computeTop;
	 * cleanIncrementalObsolete removes obsolete tops from it, and the top-design queries near the
	 * end of the class read it.
	 */
	private final RootDesignElement $root;
	/**
	 * The project whose libraries, configurations and cancel state every run consults; fixed for
	 * the manager's lifetime and handed to every child manager.
	 */
	private final RfMixedLangProject mixedLangProject;

	private IRfSingleLangProject vlogRfProjectCache;
	private IRfSingleLangProject vhdlRfProjectCache;

	//////////////////////////////////////////////
	// Elaboration progress info, cleared after //
	//////////////////////////////////////////////
	private ELParamValues.BuildConfigDefparams buildConfigDefparamValues;
    
    /** stores the information for elaborated binds, if any */
    private Map<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> elaboratedBinds;
	/** To be able to choose elaborated {@linkplain IRfInstanceElement binds} per element */
	private Map<IRfNamedElement, List<PreElaboratedBindInstance>> potentialBindsByElement;
	/** To be able to choose elaborated {@linkplain IRfInstanceElement binds} per element name */
	private Map<String, List<PreElaboratedBindInstance>> potentialBindsByName;
	/** To be able to attach all the paths of an elaborated {@link IRfInstanceElement} to a {@link IRfScopeElement} */
	private Map<IRfScopeElement, BindWithElaboratedPaths> elaboratedBindScopePaths;

	/** A set of cached port connections, per instance that prevents hitting the memory too much */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> portConnectionsCache;
	/** A set of cached parameter overrides, per instance that prevents hitting the memory too much */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> parameterOverridesCache;
    
    /** provides a bi-level cache for default parameter values (case-sensitive map) */
    private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseSensitiveParameterDefaultValuesCache;
    
    /** provides a bi-level cache for default parameter values (case-insensitive map) */
    private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseInsensitiveParameterDefaultValuesCache;
    
    /** provides a list of all defparams for a single design element */
    private ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> defparamsCache;

	/**
	 * Paths of the sub-instance copies that need special treatment.
	 */
	private List<ElementPath> subInstanceCopiesCache;
	/** a cache of all already created specializations for a {@link IRfNamedElement} */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;
	/** a cache of all already created specializations for a IELDescription */
	private ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance;
    
    /** the data type contexts of the IDataType, per thread */
    private Map<Thread, Map<IDataType, BitVectorContext>> dataTypeContexts;
    
    /** cache for resolved method bodies */
    private ConcurrentHashMap<IRfMethodElement, IHidOperator> methodBodiesCache;
    
    /** cache for results of method type methods. The key is a tuple of method and resolved arguments */
    private ConcurrentHashMap<MethodWithArguments, IELParamValue> methodCallResultCache;

	/** A cache of all currently used enum type wrappers */
	private ConcurrentHashMap<IRfNamedElement, ELEnumTypeWrapper> enumTypeWrapperCache;

	/** A queue of param value paths that decide to draw their value from deferred resolution */
	private ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues;
	/** A scope of all elements where {@link IRfNamedElement#resolveHidsAndOperators(ELManager)} is performed deferred */
	private Set<IRfNamedElement> defferedResolutionScopes;
    
    /**
     * When set, lookups that miss in mem fall back to this function. Incremental child managers
     * get the parent memory's lookup, and resolveSubInstanceCopies points it at its pending change
     * map; cleanInstanceSupplierIncremental resets it to null at the end of each run.
     */
    private Function<ElementPath, ELInstance> instanceSupplierIncremental;
    
    /** the logger for this elaboration manager */ 
    public final ELLogger logger;
    
    /**
     * Counters, debug zones and recorded cancel flags; worker threads record their failures here
     * and the wait loops read them back to rethrow on the calling thread.
     */
    public final ELManagerState state;
	/**
	 * Settings fixed at construction; child managers receive a copy made by
	 * ELManagerConfiguration.newUpdateConfig with a different depth.
	 */
	private final ELManagerConfiguration config;
    
    /** manages the potential defparam values */
    private ELConstantsManager constantsManager;
	/**
	 * Decides what the is*Phase queries report; problems are added only while it is
	 * ELABORATION_MAIN or ELABORATION_SANITIZE.
	 */
	private ELBuildPhase buildPhase;
	/**
	 * Set by initMonitor at the start of each run; checkBuildCanceled polls it only when it is not
	 * null.
	 */
	private IProgressMonitor progressMonitor;
	/**
	 * Just a local variable that would cache the result of {@link #isBuildCanceled()} during
	 * certain processes.
	 *
	 * @see #nofBuildCanceledQueries
	 */
	private boolean cachedBuildCanceled;
	
	
	
	
	/**
	 * Only ever turned on: setDirtyMemory ORs its argument in, so passing false never clears it.
	 */
	private boolean hasDirtyMemory;
	/**
	 * Whether the single pass mode was used to elaborate memory
	 */
	private boolean isSinglePass;
	/**
	 * Whether sub instance copies are allowed in memory on the fly
	 */
	private boolean allowSubInstanceCopies;
	/**
	 * Number of build-canceled queries made to the {@link #progressMonitor}.
	 */
	private int nofBuildCanceledQueries;
	
	/**
	 * Timestamp passed down when collecting the bind instances of libraries.
	 */
	private long timestamp;

	/**
	 * Executor used for the multi-threaded HID and operator checks.
	 */
	private AbstractExecutorService executor;
    
    /**
     * Guards puts into mem and the lookups that must see them consistently, namely
     * safeMemInstanceFor and maxGenerateRecurrenceDepthReached.
     */
    private final Object SYNC_MONITOR_INSTANCE = new Object();
    
    /**
     * Guards the defparam tables written by addBuildConfigDefparamValue and
     * addPotentialDefparamValue.
     */
    private final Object SYNC_MONITOR_PT_DEFPARAMS = new Object();
    
    /**
     * Guards the lazy creation of elaboratedBinds and the appends to its per-bind lists.
     */
    private final Object SYNC_MONITOR_BINDS = new Object();
    
    /**
     * Guards updates of the path lists kept in elaboratedBindScopePaths; the map itself is only
     * created inside preElaborateBind.
     */
    private final Object SYNC_MONITOR_BIND_SCOPES = new Object();

	/**
	 * Builds a manager in phase NONE, so isLocalElaboration is true and no problems are added,
	 * with a configuration from ELManagerConfiguration.newXVlogConfig and no debug zones. Only the
	 * no-argument checkBuildCanceled is overridden to do nothing; the two-argument overload still
	 * polls the monitor and the memory state.
	 */
	public static ELManager createNonElabManager(RfMixedLangProject mixedLangProject) {
		ELManager nonElabManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
				ELManagerConfiguration.newXVlogConfig(mixedLangProject.getProject()), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class)) {

			// never canceled
			@Override
			public void checkBuildCanceled() throws BuildCancelException {
			}
		};
		XGlobalCache.INSTANCE.clearCache();
		// Creates the working maps right away; several of them stay null until a clean runs, and
		// getters such as getPortConnectionsCache would otherwise return null.
		nonElabManager.cleanWorking();
		return nonElabManager;
	}

	/**
	 * Starts with fresh memory of the requested type and a new root; a null constants manager is
	 * replaced by a new one, so callers may share one constants manager between a parent and its
	 * children or pass none.
	 */
	public ELManager(RfMixedLangProject mixedLangProject, IELMemory.ELMemoryType memType, ELBuildPhase buildPhase,
			ELManagerConfiguration config, ELConstantsManager constantsManager, Set<ElaborationDebugZone> zones) {
		this.mixedLangProject = mixedLangProject;
		this.mem = newMemory(memType);
		this.$root = new RootDesignElement();
		this.buildPhase = buildPhase;
		this.state = new ELManagerState(zones);
		this.logger = new ELLogger(DVTBuildConsoleRegistry.getConsole(mixedLangProject.getProject()), state);
		this.config = config;
		// Must run after config is assigned, because both cutoffs are read from it.
		state.setLoopCutoffs(getLoopBlockCutoff(), getLoopStatementCutoff());
		this.constantsManager = (constantsManager != null) ? constantsManager : new ELConstantsManager();

		// Created here as well as in cleanHidsAndOperatorsWorking, so addDeferredResolutionScope
		// works before the first clean.
		this.defferedResolutionScopes = Collections.newSetFromMap(new ConcurrentHashMap<IRfNamedElement, Boolean>());
	}

	/**
	 * Swaps the memory by reference; later runs and queries use the given object.
	 */
	public void setMemory(IELMemory mem) {
		this.mem = mem;
	}

	public void resetMemory(IELMemory.ELMemoryType memType) {
		this.mem = newMemory(memType);
	}

	/**
	 * With fewer than two configured threads no executor is made, so recursion and the HID passes
	 * run on the calling thread. Example: maxNofRecursionThreads 4 gives a pool of four threads;
	 * each wait method sets the field back to null when done.
	 */
	private void initExecutor() {
		this.executor = (config.maxNofRecursionThreads < 2) ? null : (AbstractExecutorService) Executors.newFixedThreadPool(config.maxNofRecursionThreads);
	}

	private IELMemory newMemory(IELMemory.ELMemoryType memType) {
		// All memory types currently create the same standard memory.
		switch (memType) {
		case STANDARD:
		case FAST_UTILS:
		case FST:
		case MAPDB:
			return new ELMemoryStandard();
		// Any type value other than the four above throws, so a new memory type has to be added to
		// this switch.
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Copies all bindings of another memory into this one; a null or empty memory leaves this one
	 * untouched.
	 */
	public void addToMemory(IELMemory memory) {
		if (memory == null || memory.isEmpty()) {
			return;
		}
		mem.putAll(memory);
	}

	/**
	 * Resets the poll counter and the sticky cancel flag, so a cancel seen in a previous run does
	 * not carry over into this one.
	 */
	private void initMonitor(IProgressMonitor buildProgressMonitor) {
		this.progressMonitor = buildProgressMonitor;
		this.nofBuildCanceledQueries = 0;
		this.cachedBuildCanceled = false;
	}

	/**
	 * Resets the per-run elaboration data. Bind and defparam tables go back to null and are
	 * created lazily by their add methods, while caches that callers fetch and fill directly are
	 * replaced by fresh empty maps, so their getters never return null after a clean. Existing
	 * maps are cleared before being dropped, which also empties any reference a caller still
	 * holds.
	 */
	private void cleanElabWorking() {
		if (buildConfigDefparamValues != null) {
			buildConfigDefparamValues.clear();
		}
		buildConfigDefparamValues = null;
		if (caseSensitiveParameterDefaultValuesCache != null) {
			caseSensitiveParameterDefaultValuesCache.clear();
		}
		caseSensitiveParameterDefaultValuesCache = new ConcurrentHashMap<>();
		if (caseInsensitiveParameterDefaultValuesCache != null) {
			caseInsensitiveParameterDefaultValuesCache.clear();
		}
		caseInsensitiveParameterDefaultValuesCache = new ConcurrentHashMap<>();
		if (elaboratedBinds != null) {
			elaboratedBinds.clear();
		}
		elaboratedBinds = null;
		if (potentialBindsByElement != null) {
			potentialBindsByElement.clear();
		}
		potentialBindsByElement = null;
		if (potentialBindsByName != null) {
			potentialBindsByName.clear();
		}
		potentialBindsByName = null;
		if (elaboratedBindScopePaths != null) {
			elaboratedBindScopePaths.clear();
		}
		elaboratedBindScopePaths = null;
		if (methodBodiesCache != null) {
			methodBodiesCache.clear();
		}
		methodBodiesCache = new ConcurrentHashMap<>();
		if (methodCallResultCache != null) {
			methodCallResultCache.clear();
		}
		methodCallResultCache = new ConcurrentHashMap<>();
		if (portConnectionsCache != null) {
			portConnectionsCache.clear();
		}
		portConnectionsCache = new ConcurrentHashMap<>();
		if (parameterOverridesCache != null) {
			parameterOverridesCache.clear();
		}
		parameterOverridesCache = new ConcurrentHashMap<>();
		if (defparamsCache != null) {
			defparamsCache.clear();
		}
		defparamsCache = new ConcurrentHashMap<>();
		if (enumTypeWrapperCache != null) {
			enumTypeWrapperCache.clear();
		}
		enumTypeWrapperCache = new ConcurrentHashMap<>();

		// Synchronized so that appends through addSubInstanceCopyPath may come from several
		// resolution threads.
		subInstanceCopiesCache = Collections.synchronizedList(new ArrayList<>());

		// Both flags are decided again by elaborate for each run and switched off by
		// resolveBoundInstances.
		isSinglePass = false;
		allowSubInstanceCopies = false;

		// Fresh timestamp passed to collectAllBindInstances in computeNoTopImplicitConfiguration
		// and preElaborateAllBinds.
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Resets the specialization maps and deferred data used by the HID and operator pass. If these
	 * maps were handed in through setAccumulatingIncremental, clear empties the owner's maps too
	 * before this manager switches to new ones; dataTypeContexts stays null until
	 * initDataTypeCache.
	 */
	private void cleanHidsAndOperatorsWorking() {
		if (specsPerElement != null) {
			specsPerElement.clear();
		}
		specsPerElement = new ConcurrentHashMap<>();
		if (specsPerInstance != null) {
			specsPerInstance.clear();
		}
		specsPerInstance = new ConcurrentHashMap<>();
		if (dataTypeContexts != null) {
			dataTypeContexts.clear();
		}
		dataTypeContexts = null;
		if (deferredParamValues != null) {
			deferredParamValues.clear();
		}
		deferredParamValues = new ConcurrentHashMap<>();
		if (defferedResolutionScopes != null) {
			defferedResolutionScopes.clear();
		}
		defferedResolutionScopes = Collections.newSetFromMap(new ConcurrentHashMap<IRfNamedElement, Boolean>());
	}

	private void cleanWorking() {
		cleanElabWorking();
		cleanHidsAndOperatorsWorking();
	}

	/**
	 * Calls deepClean on every stored instance; does nothing when there is no memory or it holds
	 * no bindings.
	 */
	public void deepCleanMemory() {
		if (mem == null) {
			return;
		}
		if (!mem.hasBindings()) {
			return;
		}

		mem.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				instance.deepClean();
				return true;
			}
		});
	}

	private void sanitizePhase() {
		// The phase is switched first, so code called from here counts as permanent elaboration
		// and may report problems; the deferred steps are skipped when the memory is empty.
		setBuildPhase(ELBuildPhase.ELABORATION_SANITIZE);
		sanitizeInstances();
		if (!mem.hasBindings()) {
			return;
		}
		sanitizeDeferredParamValues();
		sanitizeDefferedResolutionScopes();
	}

	/**
	 * Optimize memory by removing unused data
	 */
	private void sanitizeInstances() {
		// We cache all the previous specialization spaces for the blocks, so equal ones get reused
		Map<IRfNamedElement, Map<ELSpecialization, ELSpecialization>> blockSpecs = new LinkedHashMap<>();
		// blockSpecs lives only for this visit, so equal block specializations are shared within
		// one sanitize but not across runs.
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				instance.storeDependencies();
				// Every instance stores its dependencies and loses its elaboration liblist; only
				// blocks also get their parameter values reduced.
				if (DesignUtils.isBlock(instance.getBinding(false))) {
					sanitizeBlockParamValues(instance, blockSpecs);
				}
				instance.setElaborationLiblist(null);
				return true;
			}
		});
		logger.debug(ElaborationDebugZone.MEMORY, "Cleaned " + state.getNofBlocks() + " blocks of values.");
	}

	/**
	 * Remove not needed param values of block instances
	 *
	 * @param blockInstance
	 * @param existingBlockSpecs
	 */
	private void sanitizeBlockParamValues(ELInstance blockInstance,
			Map<IRfNamedElement, Map<ELSpecialization, ELSpecialization>> existingBlockSpecs) {
		// Each call bumps the block counter that sanitizeInstances reports after its visit.
		state.incrementNofBlocks();
		IRfInstanceElement description = blockInstance.getDescription();
		// Parameter values held on a DummyInstance description are cleaned before the
		// specialization is rebuilt.
		if (description instanceof DummyInstance) {
			DummyInstance blockDummyInstance = (DummyInstance) description;
			blockDummyInstance.cleanParamValues();
		}
		IRfDesignElement block = (IRfDesignElement) blockInstance.getBinding(false);
		// keep only constants that are evaluated independent from context, always valid:
		ELSpecialization newSpec = null;
		// Only parameters whose names are keys of this map are kept. With an empty map the
		// specialization is built from ELUtils.getValidParamValues(null) instead; both branches
		// keep the inner scopes with constants of the old specialization.
		Map<String, IRfNamedElement> workingParamMap = ELUtils.internalComputeConstantsMap(block, blockInstance.getDescription());
		if (workingParamMap.isEmpty()) {
			newSpec = ELSpecialization.packedOf((IELDesign) block, ELUtils.getValidParamValues(null), null,
					blockInstance.getSpecialization().getInnerScopesWithConstants());
		} else {
			newSpec = ELSpecialization.packedOf((IELDesign) block,
					blockInstance.getParamValuesWithKeyFilter(paramName -> workingParamMap.containsKey(paramName)), null,
					blockInstance.getSpecialization().getInnerScopesWithConstants());
		}

		// reuse an equal specialization already created for the same block
		Map<ELSpecialization, ELSpecialization> specs = existingBlockSpecs.computeIfAbsent(block, key -> new LinkedHashMap<>());
		// putIfAbsent returns the earlier equal specialization, which then replaces the new one.
		// Example: two instances of block g whose kept values are equal end with the same
		// ELSpecialization object, and the optimized-blocks counter goes up by one.
		ELSpecialization prevSpec = specs.putIfAbsent(newSpec, newSpec);
		if (prevSpec != null) {
			newSpec = prevSpec;
			state.increaseNofOptimizedBlocks();
		}
		blockInstance.setSpecialization(newSpec);
	}

	/**
	 * Sanitize the deferred param values path by re-computing the param values of each deferred instance in its context
	 */
	private void sanitizeDeferredParamValues() {
		if (deferredParamValues == null || deferredParamValues.isEmpty()) {
			return;
		}
		// Iterates over a snapshot of the keys, so paths added while values are recomputed are not
		// visited in this pass.
		for (ElementPath hierarchyPath : new LinkedHashSet<>(deferredParamValues.keySet())) {
			ELInstance instance = mem.instanceFor(hierarchyPath);
			if (instance == null) {
				continue;
			}
			// We get the context instance to which this deffered param values path belongs to
			ELInstance contextInstance = hierarchyPath.length() == 1 ? ELInstance.rootFor(getRoot(),
					instance.getElaborationLiblist(), instance.getElaborationConfig()) : mem.instanceFor(hierarchyPath.removeLastSegment());
			if (contextInstance == null) {
				continue;
			}

			// And we re-elaborate in this context any remaining params that by now have value data that is covered
			ELInstanceInContext instanceInContext = ELInstanceInContext.ofTop(instance, contextInstance);
			ELParamValues newValues = ELResolver.computeParamValuesAndInterfacePortConnectionsExtended(instanceInContext, false, this);
			ELParamValues existingValues = instance.getParamValues();
			// The specialization is replaced only when the recomputed values hold more entries;
			// stored values win on conflicts because they are put first and the new ones only fill
			// missing keys. Example: 2 stored values and 3 recomputed ones give a specialization
			// with 3 entries, the two stored keeping their values.
			if (newValues.size() > existingValues.size()) {
				ELParamValues working = existingValues.copy();
				working.putAll(existingValues);
				working.putAllIfAbsent(newValues);
				ELSpecialization newSpec = ELSpecialization.packedOf((IELDesign) instance.getBinding(false), ELUtils.getValidParamValues(working));
				instance.setSpecialization(newSpec);
			}
		}
	}

	/**
	 * Attempt to finish all deffered resolutions that scopes might have collected.
	 */
	private void sanitizeDefferedResolutionScopes() {
		if (defferedResolutionScopes == null || defferedResolutionScopes.isEmpty()) {
			return;
		}
		// Each scope resolves with this manager in its current phase, which is
		// ELABORATION_SANITIZE when called from sanitizePhase.
		for (IRfNamedElement defferedResolutionScope : defferedResolutionScopes) {
			defferedResolutionScope.resolveHidsAndOperators(this);
		}
	}

	/**
	 * Start incremental elaboration.
	 *
	 * @param changedDesigns
	 * @param changedDescriptions
	 * @param changedPackages
	 * @param changedNonDesignElements
	 * @param hasRemovedDescriptions
	 * @param unelaboratedCandidates
	 * @param elaboratedCandidates
	 * @param updatedElaboratedPaths
	 * @param monitor
	 */
	public void elaborateIncrementalStart(List<IRfDesignElement> changedDesigns,
			List<IRfInstanceElement> changedDescriptions, Set<IRfPackageElement> changedPackages,
			Set<IRfNamedElement> changedNonDesignElements, boolean hasRemovedDescriptions,
			Set<IRfNamedElement> unelaboratedCandidates, List<ELInstance> elaboratedCandidates,
			List<ElementPath> updatedElaboratedPaths,
			IProgressMonitor monitor) {
		// step A: Check input and initialize progress monitor
		if (changedDesigns == null || changedDescriptions == null || changedNonDesignElements == null) {
			// A null design, description or non-design list aborts before the working maps are
			// reset.
			return;
		}
		// Working maps are reset and the monitor set before anything reads them;
		// elaborateIncrementalEnd resets them again in its finally block.
		cleanWorking();
		initMonitor(monitor);

		// step B: Begin elaboration
		setBuildPhase(ELBuildPhase.ELABORATION_MAIN);

		// step C: Initialize
		Set<IRfInstanceElement> remainingDescriptions = Collections.newSetFromMap(new IdentityHashMap<>());
		// Identity sets, so distinct but equal elements are tracked separately; the delta and
		// obsolete steps remove entries as they find matching instances, and what is left counts
		// as remaining.
		remainingDescriptions.addAll(changedDescriptions);
		Set<IRfDesignElement> remainingDesigns = Collections.newSetFromMap(new IdentityHashMap<>());
		remainingDesigns.addAll(changedDesigns);
		Set<String> changedDesignNames = new LinkedHashSet<>();
		for (IRfDesignElement changedDesign : changedDesigns) {
			if (changedDesign instanceof IELDesign) {
				((IELDesign) changedDesign).cleanElaborationInfo();
			}
			// An architecture is recorded under its entity's name, the name later compared with
			// associated type names of unresolved instances in cleanIncrementalObsolete.
			String changedDesignName = DesignUtils.getDesignKind(changedDesign) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
					? ((IRfEntityComplement) changedDesign).getEntityName()
					: changedDesign.getName();
			changedDesignNames.add(changedDesignName);
		}

		// step D: Early return if elaboration memory is empty
		if (!mem.hasBindings()) {
			cleanIncrementalPackages(changedPackages);
			changedNonDesignElements.clear();
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Changed packages:",
					changedPackages.stream().map(IRfNamedElement::getNameAndEnclosing).collect(Collectors.toList()));
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Elaboration memory is empty");
			return;
		}

		// step E: Compute the set of directly and indirectly changed instances
		List<ELInstance> delta = computeIncrementalDelta(mem, changedDesigns, changedDescriptions, remainingDesigns,
				remainingDescriptions);

		logger.debug(ElaborationDebugZone.INCREMENTAL, "\nChanged designs:",
				changedDesigns.stream().map(IRfNamedElement::getNameAndEnclosing).collect(Collectors.toList()));
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Changed instances:",
				changedDescriptions.stream().map(IRfNamedElement::getNameAndEnclosing).collect(Collectors.toList()));
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Changed packages:",
				changedPackages.stream().map(IRfNamedElement::getNameAndEnclosing).collect(Collectors.toList()));
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Changed non-design elements:",
				changedNonDesignElements.stream().map(IRfNamedElement::getNameAndEnclosing).collect(Collectors.toList()),
				"\n");
		internalPrintConfigControl();

		// step F: Update the elaborated memory: changed packages, the delta and obsolete elements
		cleanIncrementalPackages(changedPackages);
		// Returns the segments it produced, so cleanIncrementalObsolete can skip bindings those
		// segments already replaced.
		List<IELMemory> updatedMemorySegments = updateIncrementalDelta(delta, changedDesigns, changedDescriptions,
				remainingDesigns, remainingDescriptions, updatedElaboratedPaths, unelaboratedCandidates,
				elaboratedCandidates, monitor);

		cleanIncrementalObsolete(changedDesignNames, remainingDesigns, remainingDescriptions, hasRemovedDescriptions,
				updatedMemorySegments, unelaboratedCandidates, elaboratedCandidates, monitor);

		// step G: Resolve bound instances as well in this region
		resolveBoundInstancesIncremental(changedDescriptions, updatedElaboratedPaths, unelaboratedCandidates,
				elaboratedCandidates, monitor);

		// Candidates still bound somewhere in memory are dropped from the set; the rest have their
		// elaboration info cleaned.
		validateCandidates(unelaboratedCandidates);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "\nUnelaborated changed designs:", unelaboratedCandidates);
		if (hasRemovedDescriptions) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Removed descriptions");
		}

		logger.debug(ElaborationDebugZone.INCREMENTAL, "Remaining designs:", remainingDesigns);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Remaining descriptions:", remainingDescriptions, "\n");
	}

	private void cleanIncrementalPackages(Set<IRfPackageElement> changedPackages) {
		if (changedPackages == null || changedPackages.isEmpty())
			return;
		
		// packages with ELAB_FULL_CHECKS also get their constants elaborated again
		
		for (IRfPackageElement elem : changedPackages) {
			// Both branches clean the package; only packages whose raw semantic enable equals
			// ELAB_FULL_CHECKS re-elaborate their constants right away.
			if (elem.getSemanticEnableRaw() == IRfDesignElement.ELAB_FULL_CHECKS) {
				cleanPackageInfo(elem);
				elem.elaborateConstants(this);
			} else {
				cleanPackageInfo(elem);
			}
		}
	}

	/**
	 * Resolves each changed element in the scope recorded for it, with that scope's unique
	 * specializations; scopes absent from specsGroupedByScope, such as non-design scopes, pass
	 * null.
	 */
	public void resolveChangedNonDesignsHidsAndOperators(Map<IRfNamedElement, IRfNamedElement> changedNonDesignElementScope,
			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> specsGroupedByScope) {
		if (changedNonDesignElementScope == null || changedNonDesignElementScope.isEmpty()
				|| specsGroupedByScope == null)
			return;
		for (Map.Entry<IRfNamedElement, IRfNamedElement> changedNonDesignEntry : changedNonDesignElementScope
				.entrySet()) {
			IRfNamedElement changedNondesignElement = changedNonDesignEntry.getKey();
			IRfNamedElement elaboratedScope = changedNonDesignEntry.getValue();
			changedNondesignElement.resolveHidsAndOperatorsAtIncremental(this, elaboratedScope,
					specsGroupedByScope.get(elaboratedScope));
		}
	}

	/**
	 * Drops the external constants registered for the package in the constants manager, then the
	 * package's own elaboration info.
	 */
	private void cleanPackageInfo(IRfPackageElement elem) {
		removeExternalConstants(elem);
		elem.cleanElaborationInfo();
	}
	
	/**
	 * Ends the incremental elaboration.
	 *
	 * Elaborated candidates that were not yet updated are updated in their
	 * context, then hids and operators are resolved for the changed designs
	 * and for the scopes of the changed non-design elements.
	 * 
	 * @param changedDesigns - relevant initial changed designs
	 * @param unelaboratedCandidates - relevant unelaborated instance candidates
	 * @param elaboratedCandidates - relevant elaborated instance candidates
	 * @param changedNonDesignElements - all changed non-design elements
	 * @param updatedElaboratedPaths - paths that were already updated
	 * @param monitor - progress monitor
	 */
	public void elaborateIncrementalEnd(List<IRfDesignElement> changedDesigns, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, Set<IRfNamedElement> changedNonDesignElements,
			List<ElementPath> updatedElaboratedPaths, IProgressMonitor monitor) {
		if (changedDesigns == null) {
			return;
		}
		if (!mem.hasBindings()) {
			return;
		}
		try {
			Set<IRfDesignElement> changedElaborated = Collections.newSetFromMap(new IdentityHashMap<>());
			// Starts with every changed design; elaborated candidates are added as they are
			// handled, and the whole set then has its HIDs and operators resolved.
			changedElaborated.addAll(changedDesigns);
			
			for (ELInstance candidate : elaboratedCandidates) {
				checkBuildCanceled();
				IRfDesignElement candidateDesign = (IRfDesignElement) candidate.getBinding(false);
				if (candidateDesign == null) {
					continue;
				}
				ElementPath candidateHierarchyPath = candidate.getHierarchyPath();
				if (unelaboratedCandidates.contains(candidateDesign)) {
					continue; // design was not yet elaborated
				}
				// Paths updated by the start step are not elaborated again, but their design still
				// joins the set to resolve.
				if (updatedElaboratedPaths.contains(candidateHierarchyPath)) {
					changedElaborated.add(candidateDesign); // design was just updated
					continue;
				}
				byte semanticEnable = candidateDesign.getSemanticEnableRaw();
				// ELAB_FULL_CHECKS skips both the in-context update and hid and operator
				// resolution for this candidate.
				if (semanticEnable == IRfDesignElement.ELAB_FULL_CHECKS) {
					continue;
				}

				changedElaborated.add(candidateDesign);
				// Candidates not yet updated are re-elaborated in a context rebuilt from their
				// parent; failures only log, and a non-null segment marks the memory dirty.
				ELInstance context = internalComputeIncrementalContext(candidate);
				if (context == null) {
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:",
							candidateHierarchyPath);
					continue;
				}
				
				IELMemory memorySegment = incrementalUpdateDesign(candidate, context, monitor);
				if (memorySegment == null) {
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for:",
							candidateHierarchyPath);
					continue;
				}
				
				setDirtyMemory(true);
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Incremental design without update:", candidateDesign,
						"@", candidateHierarchyPath);
			}
			
			resolveChangedDesignsHidsAndOperators(changedElaborated);

			// Maps each changed non-design element to the scope found by
			// ELUtils.computeElaboratedScope; elements whose scope is not a named element are
			// collected and removed from the caller's set.
			Map<IRfNamedElement, IRfNamedElement> changedNonDesignElementScope = new HashMap<>();
			Set<IRfScopeElement> visitedFieldScopes = new HashSet<>();
			Set<IRfDesignElement> changedElaboratedForNonDesignElements = new HashSet<>();
			List<IRfNamedElement> ignoredNonDesignElements = new ArrayList<>(); // elements without a named elaborated scope
			// calculating the affected entities
			for (IRfNamedElement changedNonDesignElement : changedNonDesignElements) {
				IRfScopeElement enclosingScope = changedNonDesignElement.getEnclosingScope();
				// skip fields whose enclosing scope was already handled
				if (changedNonDesignElement instanceof IRfFieldElement && visitedFieldScopes.contains(enclosingScope))
					continue;
				IRfScopeElement elaboratedScope = ELUtils.computeElaboratedScope(changedNonDesignElement);
				if (!(elaboratedScope instanceof IRfNamedElement)) {
					ignoredNonDesignElements.add(changedNonDesignElement);
					continue;
				}
				changedNonDesignElementScope.put(changedNonDesignElement, (IRfNamedElement) elaboratedScope);
				// Design scopes other than libraries have their specializations gathered by
				// computeUniqueSpecs; other scopes resolve with a null specialization map.
				if (elaboratedScope instanceof IRfDesignElement && !(elaboratedScope instanceof IRfLibraryElement)) {
					changedElaboratedForNonDesignElements.add((IRfDesignElement) elaboratedScope);
				} else if (changedNonDesignElement instanceof IRfFieldElement) {
					visitedFieldScopes.add(enclosingScope);
				}
			}

			changedNonDesignElements.removeAll(ignoredNonDesignElements);

			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> changedInstances = computeUniqueSpecs(
					changedElaboratedForNonDesignElements);
			resolveChangedNonDesignsHidsAndOperators(changedNonDesignElementScope, changedInstances);
		} finally {
			// Runs even after a cancel: the global cache, working maps and incremental supplier
			// are reset and the phase becomes POST_ELABORATION.
			XGlobalCache.INSTANCE.clearCache();

			cleanWorking();
			cleanInstanceSupplierIncremental();
			
			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	private void validateCandidates(Set<IRfNamedElement> unelaboratedCandidates) {
		if (unelaboratedCandidates.isEmpty()) {
			return;
		}
		// Stops the visit early once every candidate has been found bound in memory.
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				if (unelaboratedCandidates.isEmpty()) {
					return false;
				}
				IRfNamedElement binding = instance.getBinding(false);
				unelaboratedCandidates.remove(binding);
				return true;
			}
		});

		// validate remaining unelaborated design instances
		for (IRfNamedElement unelaboratedDesign : unelaboratedCandidates) {
			if (unelaboratedDesign instanceof IELDesign) {
				((IELDesign) unelaboratedDesign).cleanElaborationInfo();
			}
		}
	}
	
	private void resolveChangedDesignsHidsAndOperators(Collection<IRfDesignElement> changedDesigns) {
		if (changedDesigns == null || changedDesigns.isEmpty()) {
			return;
		}
		for (IRfDesignElement changedDesign : changedDesigns) {
			// Each design goes through resolveHidsAndOperatorsStep, which also recurses into its
			// generate blocks and does nothing outside a permanent phase.
			resolveHidsAndOperatorsStep(changedDesign, mixedLangProject.isLinting());
		}
	}

	/**
	 * Pre-elaborates the binds of the changed descriptions and updates the
	 * instances found through the elaborated binds.
	 * 
	 * @param changedDescriptions - changed descriptions
	 */
	private void resolveBoundInstancesIncremental(List<IRfInstanceElement> changedDescriptions,
			List<ElementPath> updatedElaboratedPaths, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, IProgressMonitor monitor) {

		// limit counts changed bind instances; the check fires on the 201st, so at most 200 are
		// pre-elaborated before the memory is marked dirty and the rest are left.
		int limit = 1;
		// past the limit the memory is marked dirty instead
		for (IRfInstanceElement changedDescription : changedDescriptions) {
			if (changedDescription.isInstanceToBind()) {
				if (limit++ > 200) {
					setDirtyMemory(true);
					break;
				}
				// The bind's own enclosing scope is passed as its definition scope.
				IRfNamedElement enclosingScope = (IRfNamedElement) changedDescription.getEnclosingScope();
				preElaborateBind(changedDescription, enclosingScope);
			}
		}
		/*
		 * Follow this path only if hasElaboratedBinds() || hasPotentialBinds()
		 */
		if (hasPotentialBinds() || hasElaboratedBinds()) {
			// Every stored instance is passed to ELResolver.computeElaboratedBinds with this
			// manager before newly bound tops are searched.
			mem.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					ELResolver.computeElaboratedBinds(instance, null, ELManager.this);
					return true;
				}
			});

			// update each of the new bound tops
			List<ELInstanceInContext> newTops = new ArrayList<>(4);
			// incremental is true here, unlike the bind passes of the full build.
			ELResolver.findBoundInstancesNew(newTops, true, this);
			for (ELInstanceInContext instanceInContext : newTops) {
				internalResolveBoundInstancesIncremental(instanceInContext, updatedElaboratedPaths, unelaboratedCandidates, elaboratedCandidates, monitor);
			}
		}
	}

	private void internalResolveBoundInstancesIncremental(ELInstanceInContext instanceInContext,
			List<ElementPath> updatedElaboratedPaths, Set<IRfNamedElement> unelaboratedCandidates, List<ELInstance> elaboratedCandidates,
			IProgressMonitor monitor) {
		// Re-elaborates one bound top in its context. A path new to memory is added instance by
		// instance, collecting design instances as elaborated candidates; an existing path is
		// merged through overrideMemory and then pruned of generate blocks the new segment lacks.
		ELInstance boundInstance = instanceInContext.instance;
		ElementPath boundPath = boundInstance.getHierarchyPath();
		IELMemory memorySegment = incrementalUpdateDesign(boundInstance, instanceInContext.context, monitor);
		if (memorySegment == null) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for bound instance:", boundPath);
			return;
		}
		updatedElaboratedPaths.add(boundPath);
		ELInstance originalBound = mem.instanceFor(boundPath);
		if (originalBound == null) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Added bound instance:", boundPath);
			memorySegment.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					internalCollectCandidateInstance(elaboratedCandidates, instance);
					mem.put(path, instance);
					return true;
				}
			});
		} else {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Overridden bound instance:", boundPath);
			overrideMemory(mem, memorySegment, unelaboratedCandidates, elaboratedCandidates);
			// remove instances from 'old' generates that are not present in 'mem'
			pruneObsoleteGenerates(mem, memorySegment, unelaboratedCandidates);
		}
	}

	/**
	 * Updates the delta incrementally.
	 * Past the update limit the memory is marked dirty and the update stops.
	 * 
	 * @param delta - elements to be updated
	 * @param changedDesigns - changed designs (original)
	 * @param changedDescriptions - changed descriptions (original)
	 * @param remainingDesigns - remaining designs (used to minimize possible duplications)
	 * @param remainingDescriptions - remaining descriptions (used to minimize possible duplications)
	 */
	private List<IELMemory> updateIncrementalDelta(List<ELInstance> delta, List<IRfDesignElement> changedDesigns,
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns,
			Set<IRfInstanceElement> remainingDescriptions, List<ElementPath> updatedElaboratedPaths,
			Set<IRfNamedElement> unelaboratedCandidates, List<ELInstance> elaboratedCandidates,
			IProgressMonitor monitor) {
		if (delta.isEmpty()) {
			return Collections.emptyList();
		}
		List<IELMemory> updatedMemorySegments = new ArrayList<>(delta.size());
		// Work is breadth-first: each updated segment can add new delta instances at the tail, and
		// visitedPaths keeps a path from being handled twice.
		Set<ElementPath> visitedPaths = new HashSet<>();
		Queue<ELInstance> work = new ArrayDeque<>(delta);
		int limit = 1;
		while (!work.isEmpty()) {
			checkBuildCanceled();
			ELInstance original = work.poll();
			ElementPath originalPath = original.getHierarchyPath();
			
			// do not proceed if this path was already traversed
			if (visitedPaths.contains(originalPath)) {
				continue;
			}
			visitedPaths.add(originalPath);
			
			// limit the number of total updates
			if (limit++ > 200) {
				setDirtyMemory(true);
				break;
			}
			
			// check if there is an instance existing under the above path
			ELInstance existing = mem.instanceFor(originalPath);
			// The queued instance may be stale. If memory holds a different instance at that path
			// bound to a changed design, that one is used instead; otherwise the path is skipped.
			if (existing != original) {
				// a different instance exists under this path
				if (existing != null) {
					IRfNamedElement existingBinding = existing.getBinding(false);
					for (IRfDesignElement changedDesign : changedDesigns) {
						if (changedDesign == existingBinding) {
							// prefer the one in the elaborated tree for the deltas
							original = existing;
							remainingDesigns.remove(existingBinding);
							remainingDescriptions.remove(existingBinding);
							break;
						}
					}
				}
				if (existing != original) {
					// the instance is not in the elaborated tree, so its update is skipped
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not find design:", originalPath);
					continue;
				}
			}
			
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Incremental design:", original.getBinding(false), "@",
					originalPath);
			
			// obtain the correct context
			ELInstance context = internalComputeIncrementalContext(original);
			// Without a context the update cannot run, so the memory is marked dirty to flag it as
			// out of date.
			if (context == null) {
				setDirtyMemory(true);
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:", originalPath);
				continue;
			}
			
			IELMemory memorySegment = incrementalUpdateDesign(original, context, monitor);
			if (memorySegment == null) {
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for:", originalPath);
				continue;
			}

			updatedElaboratedPaths.add(originalPath);
			updatedMemorySegments.add(memorySegment);
			// The segment is merged, generates missing from it are pruned, and its own instances
			// bound to changed designs join the queue.
			overrideMemory(mem, memorySegment, unelaboratedCandidates, elaboratedCandidates);
			// remove instances from 'old' generates that are not present in 'mem'
			pruneObsoleteGenerates(mem, memorySegment, unelaboratedCandidates);
			List<ELInstance> newDelta = computeIncrementalDelta(memorySegment, changedDesigns, changedDescriptions,
					remainingDesigns, remainingDescriptions);
			work.addAll(newDelta);
		}
		return updatedMemorySegments;
	}
	
	/**
	 * Removes obsolete top level dummy instances and instances with obsolete
	 * descriptions, and updates obsolete or unresolved bindings that were not
	 * covered by the updated memory segments.
	 * 
	 * @param changedDesignNames - name of the changed designs
	 * @param remainingDesigns - designs that were not yet referenced
	 * @param remainingDescriptions - descriptions that were not yet referenced
	 * @param hasRemovedDescriptions flag describing if removed descriptions where computed
	 * @param updatedMemorySegments - memory segments that were already updated
	 * @param unelaboratedCandidates - candidates to be elaborated
	 * @param elaboratedCandidates - elaborated instance candidates
	 * @param monitor - progress monitor
	 */
	private void cleanIncrementalObsolete(Set<String> changedDesignNames, Set<IRfDesignElement> remainingDesigns, 
			Set<IRfInstanceElement> remainingDescriptions, boolean hasRemovedDescriptions,
			List<IELMemory> updatedMemorySegments, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, IProgressMonitor monitor) {
		
		// First pass: tops made from a DummyInstance whose description has no definitions are
		// removed, with their subtree, from both memory and the root.
		if ($root != null && $root.getLocalInstances() != null) {
			/*
			 * Handle elimination of dummy top level elements that became obsolete.
			 */
			for (IRfInstanceElement topInstance : $root.getLocalInstances()) {
				if (topInstance instanceof DummyInstance && isObsoleteDescription(topInstance)) {
					ElementPath obsoletePath = ELUtils.appendToPath(null, topInstance.getName());
					internalRemoveSubTreeInclusive(mem, mem.instanceFor(obsoletePath), obsoletePath, unelaboratedCandidates);
					setDirtyMemory(true);
					$root.removeTopInstance((DummyInstance) topInstance);
				}
			}
		}

		/*
		 * Nothing left to handle
		 */
		if (remainingDesigns.isEmpty() && remainingDescriptions.isEmpty() && !hasRemovedDescriptions) {
			return;
		}

		Set<ELInstance> obsoleteDescriptions = new LinkedHashSet<>();
		Set<ELInstance> obsoleteBindings = new LinkedHashSet<>();
		Set<ELInstance> unresolvedBindings = new LinkedHashSet<>();
		final boolean hasRemainingDesigns = !remainingDesigns.isEmpty();
		final boolean hasRemainingDescriptions = !remainingDescriptions.isEmpty();

		/*
		 * Collect obsolete descriptions, obsolete bindings and unresolved bindings.
		 */
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				ELManager.this.checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				IRfNamedElement originalBinding = original.getBinding(false);
				if (hasRemovedDescriptions && !(originalDescription instanceof DummyInstance)
						&& isObsoleteDescription(originalDescription)) {
					obsoleteDescriptions.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found obsolete description:",
							original.getHierarchyPath());
					return true;
				}
				if (hasRemainingDescriptions && !(originalDescription instanceof DummyInstance)
						&& !(originalBinding instanceof ErrorDesignElement) && isObsoleteBinding(originalBinding)) {
					obsoleteBindings.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found obsolete binding:",
							original.getHierarchyPath());
					return true;
				}
				// An unresolved instance is revisited only when a changed design carries the name
				// its description asks for, so adding a missing module lets instances that named
				// it be updated.
				if (hasRemainingDesigns && originalBinding == ELConstants.UNRESOLVED_INSTANCE_TYPE
						&& changedDesignNames.contains(originalDescription.getAssociatedTypeName())) {
					obsoleteBindings.add(original);
					unresolvedBindings.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found unresolved binding:",
							original.getHierarchyPath());
					return true;
				}
				return true;
			}
		});
		// Obsolete descriptions lose their whole subtree, and the designs bound there become
		// unelaborated candidates.
		for (ELInstance obsolete : obsoleteDescriptions) {
			checkBuildCanceled();
			ElementPath obsoletePath = obsolete.getHierarchyPath();
			setDirtyMemory(true);
			internalRemoveSubTreeInclusive(mem, obsolete, obsoletePath, unelaboratedCandidates);
		}
		for (ELInstance existing : obsoleteBindings) {
			checkBuildCanceled();
			ElementPath obsoletePath = existing.getHierarchyPath();
			// skip bindings already covered by an updated memory segment
			boolean isAlreadyUpdated = false;
			for (IELMemory updatedMemory : updatedMemorySegments) {
				if (updatedMemory.instanceFor(obsoletePath) != null) {
					isAlreadyUpdated = true;
					break;
				}
			}
			if (isAlreadyUpdated) {
				continue;
			}
			ELInstance context = internalComputeIncrementalContext(existing);
			if (context == null) {
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:", obsoletePath);
				continue;
			}
			// Re-resolves the binding from the description with binding, rule and liblist cleared.
			// Only formerly unresolved instances feed elaboratedCandidates; other merges pass null
			// so nothing is collected.
			IELMemory memorySegment = incrementalUpdateDescription(existing, context, monitor);
			if (memorySegment != null) {
				overrideMemory(mem, memorySegment, unelaboratedCandidates,
						unresolvedBindings.contains(existing) ? elaboratedCandidates : null);
			}
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Updated binding:", obsoletePath);
		}
	}

	public void cleanPotentialDefParams(ElementPath hierarchyPath) {
		// Drops the potential defparam values recorded for this path in the constants manager
		// shared with child managers.
		constantsManager.cleanPotentialDefparam(hierarchyPath);
	}

	private static boolean isObsoleteDescription(IRfInstanceElement description) {
		// a description without definitions is obsolete
		return description.hasNoDefs(true);
	}

	private static boolean isObsoleteBinding(IRfNamedElement binding) {
		// a non-predefined binding without definitions is obsolete
		if (binding.hasNoDefs(true) && !binding.isPredefined()) {
			return true;
		}
		return false;
	}

	/**
	 * Groups stored instances of the given designs by equal specialization wrapper; when a wrapper
	 * equal to an earlier one appears, its paths are merged into the first. Example: three
	 * instances of design D where two share parameters give two wrappers, one of them carrying two
	 * paths.
	 */
	private Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> computeUniqueSpecs(Set<IRfDesignElement> changedDesigns) {
		if (changedDesigns.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> uniqueSpecsPerDesign = new LinkedHashMap<>();

		mem.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				ELManager.this.checkBuildCanceled();
				IRfNamedElement originalBinding = original.getBinding(false);
				if (changedDesigns.contains(originalBinding)) {
					ELSpecializationWrapper spec = ELSpecializationWrapper.of(original.getSpecialization(), original.getDescription(),
							ELUtils.isVHDL(original.getDescription()), original.getHierarchyPath());
					Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = uniqueSpecsPerDesign.computeIfAbsent(originalBinding, key -> new LinkedHashMap<>());
					ELSpecializationWrapper	existingOrNull = specs.putIfAbsent(spec, spec);
					if (existingOrNull != null) {
						existingOrNull.addPaths(spec.paths);
					}
				}
				return true;
			}
		});
		return uniqueSpecsPerDesign;

	}

	
	private List<ELInstance> computeIncrementalDelta(IELMemory source, List<IRfDesignElement> changedDesigns, 
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns, Set<IRfInstanceElement> remainingDescriptions) {
		// With one changed design the single-design scan is used; with several, one visit groups
		// all stored instances by binding and the groups of the changed designs are taken, so
		// memory is visited once either way.
		if (changedDesigns.isEmpty()) {
			return Collections.emptyList();
		}
		if (changedDesigns.size() == 1) {
			return computeIncrementalDeltaForDesign(source, changedDesigns.get(0),
					changedDescriptions, remainingDesigns, remainingDescriptions);
		}
		List<ELInstance> result = new ArrayList<>(changedDesigns.size());
		Map<IRfNamedElement, List<ELInstance>> originalBindingMap = new IdentityHashMap<>();

		// first collect all original bindings that may be put in the delta
		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				// Bind instances whose description is itself changed are left out;
				// resolveBoundInstancesIncremental pre-elaborates those.
				if (originalDescription.isInstanceToBind()) {
					// skip instances whose description has changed
					if (changedDescriptions.contains(originalDescription)) {
						return true;
					}
				}
				IRfNamedElement originalBinding = original.getBinding(false);
				List< ELInstance> instances = originalBindingMap.computeIfAbsent(originalBinding, key -> new ArrayList<>(4));
				instances.add(original);
				return true;
			}
		});

		if (originalBindingMap.isEmpty()) {
			return result;
		}

		for (IRfDesignElement changedDesign : changedDesigns) {
			List<ELInstance> instances = originalBindingMap.get(changedDesign);
			if (instances == null) {
				continue;
			}
			for (ELInstance instance : instances) {
				remainingDesigns.remove(changedDesign);
				remainingDescriptions.remove(instance.getDescription());
				result.add(instance);
			}
		}

		// Sorted by hierarchy path, so the processing order follows ElementPath.compareTo rather
		// than the memory's visit order.
		if (result.size() > 1) {
			Collections.sort(result, (me, other) -> me.getHierarchyPath().compareTo(other.getHierarchyPath()));
		}
		return result;
	}
	
	/**
	 * Single-design form of computeIncrementalDelta: returns every stored instance bound to
	 * changedDesign in visit order, unsorted, and removes the design and matched descriptions from
	 * the remaining sets.
	 */
	private List<ELInstance> computeIncrementalDeltaForDesign(IELMemory source, IRfDesignElement changedDesign,
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns,
			Set<IRfInstanceElement> remainingDescriptions) {
		List<ELInstance> result = new ArrayList<>(4);

		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				if (originalDescription.isInstanceToBind()) {
					// skip instances whose description has changed
					if (changedDescriptions.contains(originalDescription)) {
						return true;
					}
				}
				IRfNamedElement originalBinding = original.getBinding(false);
				if (changedDesign == originalBinding) {
					// keep visiting: other instances may bind the same design
					remainingDesigns.remove(originalBinding);
					remainingDescriptions.remove(originalDescription);
					result.add(original);
					return true;
				}
				return true;
			}
		});
		return result;
	}

	/**
	 * Builds an incremental problem for the provided instance and elaborates it with a new incremental manager.
	 */
	private IELMemory incrementalUpdateDescription(ELInstance original, ELInstance context, IProgressMonitor monitor) {

		ElementPath originalHierarchyPath = original.getHierarchyPath();
		ELInstance copy = ELInstance.copyOf(original, originalHierarchyPath, false);
		// following fields must be cleared to mark that still not computed in this context

		copy.setBinding(null);
		copy.setElaborationRule(null);
		copy.setElaborationLiblist(null);

		int[] depth = {-1};
		Set<IRfNamedElement> visited = new OptimizedIdentityHashSet<>();
		// visited and depth are filled from the memory entries along the original path and passed
		// into the instance context of the copy.
		ELUtils.computeVisitedAndDepthFromElementPath(originalHierarchyPath, visited, depth, mem);

		ELInstanceInContext copyInContext = ELInstanceInContext.of(copy, context, visited, depth[0], false);

		// The child's configuration is derived from this one using the context depth;
		// incrementalUpdateDesign passes depth + 1 instead.
		ELManagerConfiguration updateConfig = ELManagerConfiguration.newUpdateConfig(config, copyInContext.depth);

		EnumSet<ElaborationDebugZone> debugZones = state.debugZones != null && state.debugZones.contains(ElaborationDebugZone.EVAL)
				? EnumSet.of(ElaborationDebugZone.EVAL) : EnumSet.noneOf(ElaborationDebugZone.class);
		// The child has its own standard memory, shares the constants manager, sees this memory
		// through mem::instanceFor for paths it has not built, and writes specializations and
		// deferred data into this manager's maps. The EVAL debug zone is kept only if this manager
		// has it.
		ELManager manager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.ELABORATION_MAIN, 
				updateConfig, constantsManager, debugZones);
		manager.setInstanceSupplierIncremental(mem::instanceFor);
		manager.setAccumulatingIncremental(specsPerElement, specsPerInstance, deferredParamValues, defferedResolutionScopes);
		// elaborateStep returns the child's memory as the update segment, or null if elaboration
		// failed or was cancelled at the elaboration level.
		return manager.elaborateStep(copyInContext, monitor);
	}

	/**
	 * Like incrementalUpdateDescription but keeps the stored binding, recomputing the liblist from
	 * the context and the children rules: from the configuration for a top, from the elaboration
	 * rule otherwise.
	 */
	private IELMemory incrementalUpdateDesign(ELInstance original, ELInstance context, IProgressMonitor monitor) {

		ElementPath originalHierarchyPath = original.getHierarchyPath();
		ELInstance copy = ELInstance.copyOf(original, originalHierarchyPath, false);

		copy.setElaborationLiblist(ELUtils.computeLiblist(context, original.getElaborationConfig()));
		copy.setElaborationChildrenRules(original.isTop()
				? ELUtils.computeChildrenRulesFromConfig(original.getElaborationConfig(), null)
				: ELUtils.computeChildrenRulesFromConfigRule(original.getElaborationRule()));
		// Precondition: the copied binding is an IELDesign; the cast throws otherwise.
		copy.setBinding((IELDesign) copy.getBinding(false));

		int[] parentDepth = {-1};
		Set<IRfNamedElement> visited = new OptimizedIdentityHashSet<>();
		ELUtils.computeVisitedAndDepthFromElementPath(originalHierarchyPath, visited, parentDepth, mem);

		ELInstanceInContext copyInContext = ELInstanceInContext.of(copy, context, visited, parentDepth[0], false);

		ELManagerConfiguration updateConfig = ELManagerConfiguration.newUpdateConfig(config, copyInContext.depth + 1);

		EnumSet<ElaborationDebugZone> debugZones = state.debugZones != null && state.debugZones.contains(ElaborationDebugZone.EVAL)
				? EnumSet.of(ElaborationDebugZone.EVAL) : EnumSet.noneOf(ElaborationDebugZone.class);		
		ELManager manager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.ELABORATION_MAIN, 
				updateConfig, constantsManager, debugZones);
		manager.setInstanceSupplierIncremental(mem::instanceFor);
		manager.setAccumulatingIncremental(specsPerElement, specsPerInstance, deferredParamValues, defferedResolutionScopes);

		return manager.elaborateStep(copyInContext, monitor);
	}

	private ELInstance internalComputeIncrementalContext(ELInstance original) {

		// Rebuilds the context an instance was elaborated in. Null comes back when the instance
		// has no configuration, an empty path, no computable liblist, or a parent known neither to
		// memory nor to the supplier.
		IRfConfiguration config = original.getElaborationConfig();
		if (config == null) {
			return null;
		}
		ElementPath hierarchyPath = original.getHierarchyPath();
		if (hierarchyPath.length() <= 0) {
			return null;
		}
		ELLiblist liblist = ELUtils.computeLiblist(config, getMixedLangProjectParent());
		if (liblist == null) {
			return null;
		}

		// Example: path top gives a new root instance; path top.u1 uses a copy of the instance at
		// top, so the stored parent is not modified.
		if (hierarchyPath.length() == 1) {
			// the original is a top instance: prepare the root
			ELInstance rootInstance = ELInstance.rootFor(getRoot(), null, config);
			rootInstance.setElaborationLiblist(liblist);
			rootInstance.setElaborationChildrenRules(ELUtils.computeChildrenRulesFromConfig(config, null));
			return rootInstance;
		}

		ElementPath parentPath = ElementPath.upperPathOf(hierarchyPath);
		ELInstance parentInstance = memInstanceFor(parentPath);
		if (parentInstance == null) {
			return null;
		}
		// The parent's specialization is rebuilt from the parameter values collected along its
		// block ancestors.
		ELParamValues parentParamValues = ELUtils.collectParamValuesFromBlockAncestors(parentPath, this);

		ELInstance parentCopy = ELInstance.copyOf(parentInstance, parentInstance.getHierarchyPath(), false);
		ELSpecialization parentSpec = ELSpecialization.packedOf((IELDesign) parentInstance.getBinding(false), parentParamValues);
		parentCopy.setSpecialization(parentSpec);
		parentCopy.setElaborationLiblist(liblist);
		parentCopy.setElaborationChildrenRules(ELUtils
				.computeChildrenRulesFromConfigRule(original.getElaborationRule()));
		return parentCopy;
	}
	
	/**
	 * Incremental update of 'destination' from 'source'.
	 * @param destination
	 * @param source
	 * @param unelaboratedCandidates
	 * @param elaboratedCandidates
	 */
	private void overrideMemory(final IELMemory destination, final IELMemory source, 
			final Set<IRfNamedElement> unelaboratedCandidates, final List<ELInstance> elaboratedCandidates) {
		if (destination == null || source == null || ! source.hasBindings()) {
			return;
		}
		//
		// If prev and next are not the same, then:
		// remove prev instance subtree and insert next instance recursively 
		// if there is a 'design element' it must be added to unelaboratedCandidates
		// if there is an 'elaboratable instance' it must be added to elaboratedCandidates
		//
		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				// Full equality leaves the entry untouched. When they differ but
				// isEqualsOnlyValues holds, only the entry is replaced; when both comparisons
				// fail, the old subtree is removed first, its designs become unelaborated
				// candidates and memory is marked dirty. In both replacing cases the new instance
				// may join elaboratedCandidates.
				ELInstance prev = destination.instanceFor(path);
				boolean isEquals = instance.deepEquals(prev, false);
				if (isEquals) {
					// instances are equal. No action.
					return true;
				}
				
				// two instances are different then remove subtree from prev and insert new subtree at same position
				// and collect all elements having a binding in the elaboration database;
				boolean isEqualsOnlyValues = instance.deepEquals(prev, true);
				if (! isEqualsOnlyValues) {
					internalRemoveSubTreeInclusive(destination, prev, path, unelaboratedCandidates);
					setDirtyMemory(true);
				}

				destination.put(path, instance);
				internalCollectCandidateInstance(elaboratedCandidates, instance);
				return true;
			}
		});
	}

	private void pruneObsoleteGenerates(final IELMemory destination, final IELMemory source,
			final Set<IRfNamedElement> unelaboratedCandidates) {

		// The first instance of the segment is taken as the parent whose old subtree is checked.
		ELInstance parentInstance = source.getFirstInstance();
		if (parentInstance == null) {
			return;
		}
		ElementPath parentPath = parentInstance.getHierarchyPath();
		Map<ElementPath, ELInstance> subtree = destination.subtreeOf(parentPath, false);
		if (subtree == null) {
			return;
		}
		int parentPathLength = parentPath.length();
		List<ElementPath> obsoleteGenerates = new ArrayList<>(2);
		Set<IRfNamedElement> prevGenerates = Collections.newSetFromMap(new IdentityHashMap<>());

		// check all 2nd level prev instances, if the corresponding generate instances are still present in next
		for (Map.Entry<ElementPath, ELInstance> subTreeEntry : subtree.entrySet()) {
			ELInstance subInstance = subTreeEntry.getValue();
			IRfNamedElement subInstanceBinding = subInstance.getBinding(false);
			if (! DesignUtils.isBlock(subInstanceBinding)) {
				// we are interested only in block
				continue;
			}
			ElementPath subInstancePath = subTreeEntry.getKey();
			IRfInstanceElement subInstanceDescription = subInstance.getDescription();
			IRfScopeElement subInstanceEnclosing = subInstanceDescription.getEnclosingScope();
			if (subInstancePath.length() != parentPathLength + 1) {
				if (! prevGenerates.contains(subInstanceEnclosing)) {
					continue;
				}
			}
			
			// is a 2nd level generate or has as parent a 2nd level generate
			if (source.instanceFor(subInstancePath) == null) {
				// the 2 level generate is no more found in 'next'
				obsoleteGenerates.add(subInstancePath);
			} else {
				prevGenerates.add(subInstanceBinding);
			}
		}

		// Removals run after the scan, so the subtree map is not changed while it is being
		// iterated.
		for (ElementPath obsoletePath : obsoleteGenerates) {
			internalRemoveSubTreeInclusive(destination, destination.instanceFor(obsoletePath), obsoletePath, unelaboratedCandidates);
		}
	}

	private void internalRemoveSubTreeInclusive(IELMemory destination, ELInstance obsolete, ElementPath obsoletePath, 
			Set<IRfNamedElement> unelaboratedCandidates) {
		// Removes an instance and everything below it, recording the designs bound there as
		// unelaborated candidates first; a null instance makes this a no-op even if descendants
		// exist at that path.
		if (obsolete == null) {
			return;
		}
		Map<ElementPath, ELInstance> obsoleteSubTree = destination.subtreeOf(obsoletePath, false);
		for (ELInstance subInstance : obsoleteSubTree.values()) {
			internalCollectCandidateDesign(unelaboratedCandidates, subInstance);
		}
		obsoleteSubTree.clear();
		internalCollectCandidateDesign(unelaboratedCandidates, obsolete);
		destination.remove(obsoletePath);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Removed instance and subtree:", obsoletePath);		
	}

	/**
	 * Collects the designs bound by the given non-block instance.
	 */
	private void internalCollectCandidateDesign(Collection<IRfNamedElement> candidates, ELInstance instance) {
		// Block instances, error designs and non-IELDesign bindings never become candidates.
		if ((candidates == null) || (instance == null) || instance.isBlock()) {
			return;
		}
		IRfNamedElement binding = instance.getBinding(false);
		if ((binding instanceof IELDesign) && ! (binding instanceof ErrorDesignElement)) {
			candidates.add(binding);
		}
	}

	/**
	 * Collects the instance itself, not its design, when it is bound to an IELDesign that is
	 * neither an error design nor a block; a null list turns collection off, as
	 * cleanIncrementalObsolete uses for most bindings.
	 */
	private void internalCollectCandidateInstance(Collection<ELInstance> candidates, ELInstance instance) {
		if ((candidates == null) || (instance == null)) {
			return;
		}
		IRfNamedElement binding = instance.getBinding(false);
		if ((binding instanceof IELDesign) && !(binding instanceof ErrorDesignElement) && !DesignUtils.isBlock(binding)) {
			candidates.add(instance);
		}
	}

	public Set<ElaborationExpressionControl> getExpressionControl() {
		return config.expressionControl;
	}

	public Set<String> getExpressionOperatorControl() {
		return config.expressionOperatorControl;
	}

	public boolean isMethodEvalDisabled() {
		return config.methodEvalDisabled;
	}

	public boolean skipLongExpressions() {
		return config.skipLongExpressions;
	}

	public boolean isElabWidthCheckDisabled() {
		return config.elabWidthCheckDisabled;
	}

	public boolean isElabWidthCheckFiltered() {
		return config.elabWidthCheckFiltered;
	}

	public boolean markElabHidObjects() {
		return config.markElabHidObjects;
	}

	/**
	 * When a module-name filter is set it alone decides and the path filter is never consulted;
	 * otherwise the path filter is applied to the declaration's parser path, and a binding without
	 * a declaration is not black-boxed.
	 */
	boolean bboxBinding(IRfNamedElement binding) {
		if (binding == null) {
			return false;
		}
		if (config.bboxModulesFilter != null) {
			return config.bboxModulesFilter.apply(binding.getName());
		}
		if (config.bboxPathsFilter != null) {
			IRfDefElement declaration = binding.getDeclaration();
			if (declaration == null) {
				return false;
			}
			return config.bboxPathsFilter.apply(declaration.getParserPath());
		}
		return false;
	}

	/**
	 * Black-boxes by hierarchy path; with no instance filter configured nothing matches.
	 */
	boolean bboxHierarchyPath(ElementPath hierarchicalPath) {
		if (config.bboxInstancesFilter != null) {
			if (config.bboxInstancesFilter.apply(hierarchicalPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same precedence as bboxBinding: the module-name filter, when present, hides the path filter.
	 */
	boolean skipBinding(IRfNamedElement binding) {
		if (binding == null) {
			return false;
		}
		if (config.skipModulesFilter != null) {
			return config.skipModulesFilter.apply(binding.getName());
		}
		if (config.skipPathsFilter != null) {
			IRfDefElement declaration = binding.getDeclaration();
			if (declaration == null) {
				return false;
			}
			return config.skipPathsFilter.apply(declaration.getParserPath());
		}
		return false;
	}

	boolean skipHierarchyPath(ElementPath hierarchicalPath) {
		if (config.skipInstancesFilter != null) {
			if (config.skipInstancesFilter.apply(hierarchicalPath)) {
				return true;
			}
		}
		return false;
	}

	boolean skipDefparams() {
		return config.skipDefparams;
	}

	public boolean isLocalElaboration() {
		// True only in phase NONE, the phase of managers made by createNonElabManager.
		if (buildPhase == ELBuildPhase.NONE) {
			return true;
		}
		return false;
	}

	/**
	 * Elaboration performed in a build scenario (main or sanitize phase).
	 * @see #isPermanentAfterElaboration()
	 */
	public boolean isPermanentElaboration() {
		if (buildPhase == ELBuildPhase.ELABORATION_MAIN || buildPhase == ELBuildPhase.ELABORATION_SANITIZE) {
			return true;
		}
		return false;
	}

	public boolean isSanitizePhase() {
		if (buildPhase == ELBuildPhase.ELABORATION_SANITIZE) {
			return true;
		}
		return false;
	}

	/**
	 * Post elaboration phase, performed after the elaboration.
	 * @see #isPermanentElaboration()
	 */
	public boolean isPermanentAfterElaboration() {
		if (buildPhase == ELBuildPhase.POST_ELABORATION) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the build phase of this manager.
	 *
	 * @param phase
	 */
	void setBuildPhase(ELBuildPhase phase) {
		buildPhase = phase;
	}

	public boolean isControlEachGenerateBlockOnce() {
		return config.controlSet.contains(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
	}

	boolean isControlNoGenerateBlocks() {
		return config.controlSet.contains(ElaborationControl.NO_GENERATE_BLOCKS);
	}

	public boolean isControlNoParamEval() {
		return config.controlSet.contains(ElaborationControl.NO_PARAM_EVAL);
	}

	boolean isControlEachSpecOnce() {
		return config.controlSet.contains(ElaborationControl.EACH_SPEC_ONCE);
	}

	public MinTypMax getMinTypMaxSelection() {
		return config.minTypMaxSelection;
	}

	boolean allowSubInstanceCopies() {
		return allowSubInstanceCopies;
	}

	public FullChecksAndLibs getFullChecksAndLibs() {
		return config.fullChecksKind;
	}

	public RootDesignElement getRoot() {
		return $root;
	}

	/**
	 * The elaboration memory.
	 */
	@NotNull
	public IELMemory getMemory() {
		return mem;
	}

	/**
	 * Keeps configurations that ELUtils accepts as tops and that name at least one design top; a
	 * null list gives an empty list.
	 */
	private static List<IRfConfiguration> getValidDesignTopConfigurations(List<IRfConfiguration> candidates) {
		if (candidates == null) {
			return Collections.emptyList();
		}
		List<IRfConfiguration> result = new ArrayList<>();
		for (IRfConfiguration configuration : candidates) {
			if (! ELUtils.isValidTopConfig(configuration)) {
				continue;
			}
			Collection<IRfDesignElement> topDesigns = configuration.getDesignTops();
			if (topDesigns == null || topDesigns.isEmpty()) {
				continue;
			}
			result.add(configuration);
		}
		return result;
	}

	/**
	 * Keeps valid package configurations; resolveTopPackages elaborates their constants instead of
	 * building a hierarchy.
	 */
	private static List<IRfConfiguration> getValidPackageTopConfigurations(List<IRfConfiguration> candidates) {
		if (candidates == null) {
			return Collections.emptyList();
		}
		List<IRfConfiguration> result = new ArrayList<>();
		for (IRfConfiguration configuration : candidates) {
			if (! ELUtils.isValidTopConfig(configuration)) {
				continue;
			}
			if (! (configuration instanceof DVTPackageConfiguration)) {
				continue;
			}
			result.add(configuration);
		}
		return result;
	}

	/**
	 * Computes the top configurations for the given top properties.
	 */
	@NotNull
	public List<IRfConfiguration> computeConfigurations(List<BuildConfigProperty> topProperties,
			boolean reportToConsole, boolean computeImplicitConfig) {

		// Without -top properties the result is either empty or the single implicit configuration
		// of detected tops.
		if ((topProperties == null) || topProperties.isEmpty()) {
			if (!computeImplicitConfig) {
				return Collections.emptyList();
			}
			List<IRfConfiguration> implicitConfigurations = computeNoTopImplicitConfiguration();
			return implicitConfigurations;
		}
		List<IRfConfiguration> topConfigurations = mixedLangProject.resolveBuildConfigTopProperties(topProperties, reportToConsole);

		List<IRfConfiguration> validTopConfigurations = getValidDesignTopConfigurations(topConfigurations);
		// Example: a -top naming only a package yields no design configuration; with
		// computeImplicitConfig true the detected tops are used, and the package configuration is
		// appended below.
		if ((validTopConfigurations == null) || validTopConfigurations.isEmpty()) {
			// invalid design tops are ignored and, if allowed, replaced with an implicit configuration
			validTopConfigurations = ! computeImplicitConfig ? Collections.<IRfConfiguration>emptyList() :
				computeNoTopImplicitConfiguration();
		}

		List<IRfConfiguration> validPackageTopConfigurations = getValidPackageTopConfigurations(topConfigurations);
		if ((validPackageTopConfigurations != null) && !validPackageTopConfigurations.isEmpty()) {
			// Copied first, because the list may be the unmodifiable empty or singleton list
			// returned above.
			validTopConfigurations = new ArrayList<>(validTopConfigurations);
			validTopConfigurations.addAll(validPackageTopConfigurations);
		}
		return validTopConfigurations;
	}
    
    /**
     * Automatically detects the top designs. Returns an empty list or a single dummy implicit configuration
     * containing the detected tops.
     * 
     * @return
     *         List of IRfConfiguration objects representing the top configurations
     */
    @NotNull
    private List<IRfConfiguration> computeNoTopImplicitConfiguration() {
        List<IRfLibraryElement> libs = mixedLangProject.getAllLibraries();
        if (libs == null || libs.isEmpty()) {
            return Collections.emptyList();
        }
        
        List<IRfDesignElement> allDesign = new ArrayList<>();
        collectDesign(allDesign, libs);
        
        if (allDesign == null || allDesign.isEmpty()) {
            return Collections.emptyList();
        }
        
        boolean allowEmptyTops = BuildConfigManager.isEnableElaborationEmptyTops(mixedLangProject.getProject());
        
        // Collects every name used as an instantiated type, plus names of designs that cannot be
        // tops; any design whose name lands in this set is not a top candidate.
        Set<String> instantiatedNames = new LinkedHashSet<>();
        for (IRfDesignElement design : allDesign) {
            // Extract the module/entity/component instances.
            Collection<IRfInstanceElement> localInstances = new ArrayList<>();
            DesignUtils.getInstancesIncludingGenerate(localInstances, design, true);
            // A design with no instances: when empty tops are not allowed it stays a candidate
            // only if it has generate blocks, otherwise its own name is added so it is excluded.
            // Example: a module with neither instances nor generate blocks is not a top unless
            // empty tops are enabled.
            if (localInstances.isEmpty()) {
                if (!allowEmptyTops) {
                    Collection<? extends IRfBlockElement> localBlocks = design.getLocalGenerateBlocks();
                    if (localBlocks != null && !localBlocks.isEmpty()) {
                        continue;
                    }
                    instantiatedNames.add(design.getName());
                }
            } else {
                ElementKind designKind = DesignUtils.getDesignKind(design);
                for (IRfInstanceElement instance : localInstances) {
                    String instantiatedName;
                    // Verilog module instances are asked for their type name with the arguments
                    // "logic" and null; other designs use the plain associated type name.
                    if (designKind == ElementKind.VLOG_MODULE) {
                        instantiatedName = instance.getAssociatedTypeName("logic", null);
                    } else {
                        instantiatedName = instance.getAssociatedTypeName();
                    }
                    if (instantiatedName != null && !instantiatedName.isEmpty()) {
                        instantiatedNames.add(instantiatedName);
                    }
                }
            }
            
        }
        // Modules instantiated through bind directives also count as instantiated, so they are not
        // picked as tops.
        for (IRfLibraryElement lib : libs) {
            Map<IRfNamedElement, List<IRfInstanceElement>> binds = lib.collectAllBindInstances(timestamp);
            if (binds == null || binds.isEmpty()) {
                continue;
            }
            for (Map.Entry<IRfNamedElement, List<IRfInstanceElement>> entry : binds.entrySet()) {
                for (IRfInstanceElement potential : entry.getValue()) {
                    String moduleName = potential.getAssociatedTypeName();
                    instantiatedNames.add(moduleName);
                }
            }
        }
        
        List<IRfDesignElement> topCandidates = new ArrayList<>(10);
        for (IRfDesignElement design : allDesign) {
            boolean isVHDLDesign = design.getLanguageKind() == LanguageKind.VHDL;
            
            String designName = design.getName();
            // VHDL names are compared ignoring case, so an instance naming Foo excludes an entity
            // named FOO; other languages need an exact match.
            if (isVHDLDesign) {
                boolean duplicateName = false;
                for (String instantiatedName : instantiatedNames) {
                    if (instantiatedName.equalsIgnoreCase(designName)) {
                        duplicateName = true;
                        break;
                    }
                }
                if (duplicateName) {
                    continue;
                }
            } else {
                if (instantiatedNames.contains(designName)) {
                    continue;
                }
            }
            
            topCandidates.add(design);
        }
        if (topCandidates.isEmpty()) {
            return Collections.emptyList();
        }
        // The implicit configuration reports the project of the first candidate as its own.
        final IRfSingleLangProject firstRfProject = topCandidates.iterator().next().getRfProject();
        
        StringJoiner topsText = new StringJoiner(", ");
        for (int i = 0; i < topCandidates.size(); i++) {
            // i > 10 lets indexes 0 to 10 through, so at most eleven names are listed before the
            // ellipsis.
            if (i > 10) {
                topsText.add("...");
                break;
            }
            
            topsText.add(topCandidates.get(i).getName());
        }
        logger.debug(ElaborationDebugZone.STATS, "Found top design candidates: ", topsText.toString());
        
        // Dummy configuration over the candidates; init sets its default liblist to all project
        // libraries found above, and setDefaultLiblist can replace it.
        IRfConfiguration implicitConfig = new DVTImplicitConfiguration("DEFAULT_CONFIG", null, topCandidates) {
            private static final long serialVersionUID = 1L;
            
            private List<IRfLibraryElement> defaultLibList;
            
            @Override
            public List<IRfLibraryElement> getDefaultLiblist() {
                return defaultLibList;
            }
            
            @Override
            public void setDefaultLiblist(List<IRfLibraryElement> libList) {
                this.defaultLibList = libList;
            }
            
            @Override
            public void init() {
                this.defaultLibList = libs;
            }
            
            @Override
            public IRfSingleLangProject getRfProject() {
                return firstRfProject;
            }
            
            @Override
            public boolean isDummyConfig() {
                return true;
            }
        };
        
        return Collections.singletonList(implicitConfig);
    }
    
    private void collectDesign(List<IRfDesignElement> allDesign, Collection<? extends IRfLibraryElement> libs) {
        for (IRfLibraryElement lib : libs) {
            // Vendor libraries never contribute top candidates.
            if (lib.isVendorLibrary()) {
                continue;
            }
            List<? extends IRfDesignElement> locals = lib.getDesignsWithPrefix("", 2);
            if (locals == null || locals.isEmpty()) {
                continue;
            }
            
            for (IRfDesignElement local : locals) {
                ElementKind designKind = DesignUtils.getDesignKind(local);
                if (designKind == ElementKind.VHDL_CONFIGURATION || designKind == ElementKind.VLOG_CHECKER
                        || designKind == ElementKind.VLOG_INTERFACE
                        || designKind == ElementKind.VHDL_ENTITY && local.getArchitecture() == null) {
                    // Configurations are not considered as valid top modules.
                    // Checkers and interfaces are not considered as valid top modules. They can only be instantiated from within a module.
                    // Do not consider VHDL entities as valid tops if they do not have ARCHITECTURES
                    continue;
                }
                allDesign.add(local);
            }
        }
    }
    
    /** Performs the elaboration build. */
    public int elaborate(IProject project, boolean reportToConsole, boolean hideImplicitTopsWarning,
            IProgressMonitor progressMonitor) {
        long time = System.currentTimeMillis();
        
        // Stays 1 unless no configuration is found; when it is 0 the finally skips printing memory
        // and statistics. The method returns 1 also after a logged cancellation or exception; only
        // BuildCancelException leaves it.
        int returnValue = 1;
        
        try {
            cleanWorking();
            
            // Init
            initMonitor(progressMonitor);
            
            logger.debug(ElaborationDebugZone.STATS, "\nElaboration START");
            
            // Check if the build is cancelled
            checkBuildCanceled(true, 20);
            
            mixedLangProject.resolveConfigurations();
            
            List<BuildConfigProperty> buildConfigTopProperties = BuildConfigManager.getTopConfigurationProperties(project);
            List<IRfConfiguration> topConfigs = computeConfigurations(buildConfigTopProperties, reportToConsole, true);
            if (topConfigs == null || topConfigs.isEmpty()) {
                // No valid configurations.
                if (!hideImplicitTopsWarning) {
                    logger.forceWarning("UNSPECIFIED_TOP: Please specify a -top module/entity/configuration in the project build file",
                            -1, null, null);
                }
                returnValue = 0;
                return 0;
            }
            // With HID marking enabled the method returns 0 here, before any hierarchy is built;
            // the finally still sanitizes and, since returnValue is still 1, prints memory and
            // statistics.
            if (config.markElabHidObjects) {
                return 0;
            }
            boolean hasNoMinusTopDirective = buildConfigTopProperties == null || buildConfigTopProperties.isEmpty();
            // Even when implicit tops were found, the missing -top warning is issued unless
            // hidden.
            if (!hideImplicitTopsWarning && hasNoMinusTopDirective) {
                logger.forceWarning("UNSPECIFIED_TOP: Please specify a -top module/entity/configuration in the project build file",
                        -1, null, null);
            }
            
            List<ELInstanceInContext> tops = new ArrayList<>(topConfigs.size());
            Set<String> visitedTopNames = new LinkedHashSet<>();
            List<String> topsAndEnclosing = new ArrayList<>(topConfigs.size());
            List<DVTPackageConfiguration> packageConfigurations = new ArrayList<>(topConfigs.size());
            Set<IRfLibraryElement> visitedLibraries = Collections.newSetFromMap(new IdentityHashMap<>());
            List<IRfLibraryElement> uniqueBindLibraries = new ArrayList<>(2);
            boolean hasExplicitDesignTopConfigs = false;
            for (IRfConfiguration topConfig : topConfigs) {
                checkBuildCanceled();
                
                // Package configurations are kept aside for resolveTopPackages after the hierarchy
                // is built.
                if (topConfig instanceof DVTPackageConfiguration) {
                    packageConfigurations.add((DVTPackageConfiguration) topConfig);
                    continue;
                }
                // Any configuration that is not implicit rules out adaptive single-pass below.
                hasExplicitDesignTopConfigs |= !(topConfig instanceof DVTImplicitConfiguration);
                
                List<IRfDesignElement> topDesigns = topConfig.getDesignTops();
                if (topDesigns == null || topDesigns.isEmpty()) {
                    logger.forceError("INVALID_TOP_CONFIGURATION: Configuration ''{0}'' has no valid tops",
                            -1, null, null, topConfig.getNameAndEnclosing());
                    continue;
                }
                
                ELUtils.adjustNonCustomLiblist(topConfig, mixedLangProject);
                
                ELLiblist liblist = ELUtils.computeLiblist(topConfig, mixedLangProject);
                
                ELInstance rootInstance = ELInstance.rootFor($root, liblist, topConfig);
                ELInstance topContext = rootInstance;
                // Libraries of all liblists are gathered once each, in first-seen order, to
                // pre-elaborate their binds.
                collectUniqueLibraries(uniqueBindLibraries, liblist, visitedLibraries);
                
                for (IRfDesignElement topDesign : topDesigns) {
                    checkBuildCanceled();
                    
                    String topName = topDesign.getName();
                    // Top names must be unique across configurations; a later duplicate is
                    // reported and skipped, keeping the first.
                    if (visitedTopNames.contains(topName)) {
                        reportProblemForElement(ElaborationDebugZone.FIRST_PASS, true,
                                "DUPLICATE_TOP_NAME: Another top with the same name ''{0}'' has been elaborated", topDesign, null,
                                topName);
                        continue;
                    }
                    visitedTopNames.add(topName);
                    
                    // initialize topsAndEnclosing
                    topsAndEnclosing.add(topDesign.isInsideEncrypted() ? "<encrypted element>" : topDesign.getNameAndEnclosing());
                    
                    // A top whose configured binding is not an IELDesign is reported and skipped.
                    IRfDesignElement binding = ELUtils.computeBindingFromConfig(topConfig, topDesign, null);
                    if (!(binding instanceof IELDesign)) {
                        reportProblemForElement(ElaborationDebugZone.FIRST_PASS, true, "INVALID_TOP: Top ''{0}'' cannot be instantiated",
                                topDesign, null, topName);
                        continue;
                    }
                    ELInstanceInContext top = computeTop(topName, binding, $root, topConfig, topContext, liblist, this);
                    tops.add(top);
                    DVTLogger.INSTANCE.logDebug("[ELABORATION] Found top '" + topName + "'");
                }
            }
            // Build-config defparams are recorded before hasDefparams is consulted below, so they
            // count against single-pass.
            preElaborateBuildConfigDefparams(project);
            
            // Binds from every library of the liblists are pre-elaborated before the hierarchy is
            // resolved.
            preElaborateAllBinds(uniqueBindLibraries);
            
            boolean hasNoDefparams = config.skipDefparams || (!internalFindAnyDefparam() && !hasDefparams());
            boolean isSinglePassCompatible = hasNoDefparams && !hasExplicitDesignTopConfigs;
            
            // Example: ADAPTIVE with no defparams and only an implicit configuration gives
            // single-pass; ADAPTIVE with one defparam gives multi-pass; SINGLE_PASS is single-pass
            // regardless. Sub-instance copies are allowed only in single-pass mode without the
            // NO_SUBINSTANCE_COPIES control.
            isSinglePass = (config.elaborationKind == ElaborationKind.SINGLE_PASS)
                    || (isSinglePassCompatible && config.elaborationKind == ElaborationKind.ADAPTIVE);
            allowSubInstanceCopies = isSinglePass && !config.controlSet.contains(ElaborationControl.NO_SUBINSTANCE_COPIES);
            
            internalPrintConfigControl();
            logger.debug(ElaborationDebugZone.STATS, "Setup DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            internalReportTopsToConsole(reportToConsole, hasNoMinusTopDirective, topsAndEnclosing);
            
            // The executor is shut down, waited for and cleared in the finally block even when
            // resolution throws.
            try {
                initExecutor();
                resolve(tops, this);
            } finally {
                waitForExecutor();
            }
            logger.debug(ElaborationDebugZone.STATS, "Hierarchy (" + (isSinglePass ? "Single-Pass" : "Multi-Pass") + ") DONE",
                    (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            // Resolve the copies of SubInstances in new instance contexts (single pass only).
            resolveSubInstanceCopies();
            if (allowSubInstanceCopies) {
                logger.debug(ElaborationDebugZone.STATS, "SubInstance Copies DONE", (System.currentTimeMillis() - time) + " ms");
                
            }
            time = System.currentTimeMillis();
            
            // Resolve the binds.
            resolveBoundInstances(tops, false);
            logger.debug(ElaborationDebugZone.STATS, "Binds DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            // Clean the elaboration working data.
            cleanElabWorking();
            logger.debug(ElaborationDebugZone.STATS, "Clean Elab Working DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            // Resolve the elaboration top packages.
            resolveTopPackages(packageConfigurations);
            logger.debug(ElaborationDebugZone.STATS, "Top Packages DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            // Resolve the hids and operators for all contexts
            resolveHidsAndOperators();
            logger.debug(ElaborationDebugZone.STATS, "Hids and Operators DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            return 1;
        } catch (BuildCancelException e) {
            throw e;
        } catch (ElaborationCancelException e) {
            DVTLogger.INSTANCE.logError("Canceled elaboration");
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Order matters here: sanitize reads the deferred maps, which cleanWorking resets
            // right after.
            sanitizePhase();
            
            if (returnValue != 0) {
                printMemory();
                printStats();
            }
            
            XGlobalCache.INSTANCE.clearCache();
            
            cleanWorking();
            cleanInstanceSupplierIncremental();
            setBuildPhase(ELBuildPhase.POST_ELABORATION);
            logger.debug(ElaborationDebugZone.STATS, "Cleaning DONE", (System.currentTimeMillis() - time) + " ms");
            logger.debug(ElaborationDebugZone.STATS, "Elaboration DONE\n");
        }
        
        return 1;
    }
    
    private void resolve(Collection<ELInstanceInContext> tops, ELManager manager) {
        // Chosen by isSinglePass, which resolveBoundInstances resets to false before its passes.
        if (isSinglePass) {
            ELResolver.INSTANCE.resolveOnePass(tops, manager);
        } else {
            ELResolver.INSTANCE.resolve(tops, manager);
        }
    }

	/**
	 * Detect failed copies of Sub-Instances.
	 * If detected, try to elaborate the sub-instance tree without resolving the binding.
	 * If other copies are detected, then recurrence, else remove the copies in specializations.
	 */
	private void resolveSubInstanceCopies() {

		checkBuildCanceled(true, 20);

		// no mem
		if (mem == null || !mem.hasBindings()) {
			return;
		}

		// no copies
		if (subInstanceCopiesCache == null || subInstanceCopiesCache.isEmpty()) {
			return;
		}

		// Check subinstance copies: they need special treatment
		// if you find a copy of sub-instance, take digest from original source
		Deque<ElementPath> work = new ArrayDeque<>(subInstanceCopiesCache);

		while (!work.isEmpty()) {
			checkBuildCanceled();
			ElementPath copyPath = work.pop();

			// not found
			ELInstance copyInstance = mem.instanceFor(copyPath);
			if (copyInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Copy target path not found:", copyPath);
				continue;
			}

			// original binding not found
			IRfNamedElement copyBinding = copyInstance.getBinding(false);
			// Only instances bound to a SubInstanceCopyDesignElement carry the path of the
			// original they copy.
			if (!(copyBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement)) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Could not retrieve original path of:", copyPath);
				continue;
			}

			// try to retrieve original binding
			ElementPath originalPath = ((ErrorDesignElement.SubInstanceCopyDesignElement) copyBinding).getOriginalPath();
			ELInstance originalInstance = mem.instanceFor(originalPath);
			if (originalInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target path not found:", originalPath);
				continue;
			}

			IRfInstanceElement newInstanceDescription = copyInstance.getDescription();
			// Copies the original instance to the copy path but with the copy's own description.
			ELInstance newInstance = ELInstance.copyOf(originalInstance, newInstanceDescription, copyPath, true);

			// Get the changes
			Map<ElementPath, ELInstance> changes = new HashMap<>();

			// Set the instance supplier
			setInstanceSupplierIncremental(changes::get);

			if (ELUtils.hasValidBinding(newInstance)) {
				ELResolver.computeElaboratedBinds(newInstance, null, this);
			}

			// get subhierarchy - need relative paths
			Map<ElementPath, ELInstance> originalSubtree = mem.subtreeOf(originalPath, false);

			// Each entry of the original subtree is recreated under the copy path and counted as
			// created, optimized and complete.
			if (originalSubtree != null && !originalSubtree.isEmpty()) {

				// new root has binding of the new instance
				IRfNamedElement newTopBinding = newInstance.getBinding(false);
				int originalPathLength = originalPath.length();

				for (Map.Entry<ElementPath, ELInstance> entry : originalSubtree.entrySet()) {
					ElementPath subInstancePath = entry.getKey();
					ELInstance subInstance = entry.getValue();

					// update statistics
					// initialized and computed
					state.increaseNofInstances();
					state.increaseNofOptimizedInstances();
					state.increaseNofCompleteInstances();

					ElementPath newSubInstancePath = ElementPath.usePrefix(copyPath, subInstancePath,
							originalPathLength);
					ELInstance newSubInstance = ELInstance.copyOf(subInstance, newSubInstancePath, true);

					// need to decide if new one is recurrence
					// (same binding & number of instances it contains > max recurrence)
					if (isSubInstanceCopyRecurrence(newSubInstance, newTopBinding)) {
						// set the instance binding as recurrence
						newInstance.setBinding(ELUtils.getValidDesign(ELConstants.RECURRENCE_INSTANCE_TYPE));
						changes.clear();

						// report message in the case declaration exists
						IRfDefElement declaration = newInstanceDescription.getDeclaration();
						if (declaration != null) {
							String assocTypeName = newInstanceDescription.getAssociatedTypeName();
							IDataType dataType = newInstanceDescription.getDataType();
							// The problem spans the associated type name, starting at the data
							// type offset when there is one, else at the declaration start.
							// Example: offset 120 and type name fifo give the range 120 to 124.
							int offsetStart = dataType != null ? dataType.getOffset() : declaration.getStartOffset();
							int offsetEnd = offsetStart + assocTypeName.length();
							int line = declaration.getStartLine();

							Map<String, Object> attributes = new HashMap<>(4);
							attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
							attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_RECURRENCE_DETECTED);

							// report problem
							reportProblem(ElaborationDebugZone.FIRST_PASS, true,
									"RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''",
									newInstanceDescription, declaration, offsetStart, offsetEnd, line, attributes,
									newSubInstancePath,
									assocTypeName);
						}
						break;
					}

					// need to decide if is a copy of new sub-instance
					IELDesign newSubInstanceBinding = (IELDesign) newSubInstance.getBinding(false);
					// A nested copy is queued for its own pass and stored now with its copy
					// binding; binds are computed only from its original.
					if (newSubInstanceBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
						// add the newSubInstance Path in work
						// but proceed with the algorithm for the real subinstance
						logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "SubInstance copy detected:",
								newSubInstancePath);

						// added in change
						changes.put(newSubInstancePath, newSubInstance);
						work.add(newSubInstancePath);

						ElementPath originalSubInstancePath = ((ErrorDesignElement.SubInstanceCopyDesignElement) newSubInstanceBinding).getOriginalPath();
						ELInstance originalSubInstance = mem.instanceFor(originalSubInstancePath);
						if (originalSubInstance == null) {
							logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target path not found:",
									originalSubInstancePath);
							continue;
						}

						// compute bind if valid
						if (ELUtils.hasValidBinding(originalSubInstance)) {
							IRfInstanceElement newSubInstanceDescription = newSubInstance.getDescription();
							ELInstance validNewSubInstance = ELInstance.copyOf(originalSubInstance, newSubInstanceDescription,
									newSubInstancePath, true);
							ELResolver.computeElaboratedBinds(validNewSubInstance, null, this);
						}
						continue;
					}

					// else is new sub-instance (not copy)
					// check bind directive
					if (ELUtils.hasValidBinding(newSubInstance)) {
						// update statistics
						state.increaseNofResolvedInstances();
						ELResolver.computeElaboratedBinds(newSubInstance, null, this);
					}
					changes.put(newSubInstancePath, newSubInstance);
				}
			}

			// The copy takes the specialization of the rebuilt instance, so its parameters follow
			// the original's.
			copyInstance.setSpecialization(newInstance.getSpecialization());

			// update changes in the memory
			for (ELInstance newSubInstance : changes.values()) {
				storeInstanceAndParamValues(newSubInstance);
			}
		}
	}

	/**
	 * Checks if a subinstance that is part of a copied element will produce a recurrence or not.
	 * 
	 * @param newSubInstance copy of the original instance (with the copy path)
	 * @param newTopBinding design element of the new copied subtree
	 * @return <code>true</code> if will produce a recurrence, <code>false</code> otherwise
	 */
	private boolean isSubInstanceCopyRecurrence(ELInstance newSubInstance, IRfNamedElement newTopBinding) {
		// For a nested copy the binding of its original is used; a missing original counts as
		// recurrence, so the copy is cut.
		IELDesign newSubInstanceBinding = (IELDesign) newSubInstance.getBinding(false);
		if (newSubInstanceBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
			// take binding from original instance that is copied
			ElementPath originalSubInstancePath = ((ErrorDesignElement.SubInstanceCopyDesignElement) newSubInstanceBinding).getOriginalPath();
			ELInstance originalSubInstance = mem.instanceFor(originalSubInstancePath);
			if (originalSubInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target subpath not found:",
						originalSubInstancePath);
				return true;
			}
			newSubInstanceBinding = (IELDesign) originalSubInstance.getBinding(false);
		}

		ElementPath newSubInstancePath = newSubInstance.getHierarchyPath();
		if (newSubInstanceBinding == newTopBinding
				&& ELCore.testRecurrenceDepth(newSubInstance.getDescription(), newSubInstanceBinding,
						newSubInstancePath, this)) {
			logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Recurrence detected:", newSubInstancePath);
			return true;
		}
		return false;
	}

	/**
	 * The bind directive needs a second pass for entire design. After we try to resolve the lower hierarchy.
	 * 
	 * @param tops the top
	 * @param incremental if is incremental or not
	 */
	private void resolveBoundInstances(List<ELInstanceInContext> tops, boolean incremental) {

		checkBuildCanceled(true, 20);

		// no need for binds
		if (!hasElaboratedBinds()) {
			return;
		}

		// A limit of zero or less turns bind resolution off, leaving only a debug note.
		final int maxNofBindsPasses = getMaxNofBindsPasses();
		if (maxNofBindsPasses <= 0) {
			logger.debug(ElaborationDebugZone.BINDS_PASS,
					new StringBuilder().append("\nBind directives are not resolved for +").append(
							IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.toString()).append(
									"+").append(maxNofBindsPasses).toString());
			return;
		}

		// no mem
		if (mem == null || !mem.hasBindings()) {
			return;
		}

		int passCount = 0;
		// From here on resolution is multi-pass without sub-instance copies.
		isSinglePass = false;
		allowSubInstanceCopies = false;

		// Each pass finds tops newly bound in memory and resolves each one; the loop ends early
		// when a pass finds none. Example: with a limit of 3 and new tops found in every pass,
		// passCount reaches 3 and the failure is reported on the first top's binding.
		for (; passCount < maxNofBindsPasses; passCount++) {

			checkBuildCanceled(true, 20);

			logger.debug(ElaborationDebugZone.BINDS_PASS, "\nSTART BIND PASS", passCount);

			// needed to fill the specializations 
			List<ELInstanceInContext> newTops = new ArrayList<>(4);
			ELResolver.findBoundInstancesNew(newTops, incremental, this);

			logger.debug(ElaborationDebugZone.BINDS_PASS, "\nEND BIND PASS", passCount);

			if (newTops.isEmpty()) {
				break;
			}

			for (ELInstanceInContext newTop : newTops) {
				resolve(Collections.singleton(newTop), this);
			}
		}

		if (passCount >= maxNofBindsPasses) {
			reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true,
					"INVALID_BINDS: Failed to resolve all the bind directives in {0} tries",
					tops.iterator().next().instance.getBinding(false), null, config.maxNofBindsPasses);
		}
	}

	/**
	 * Elaborates the constants from the top packages in the project
	 * 
	 * @param packageConfigurations
	 */
	private void resolveTopPackages(List<DVTPackageConfiguration> packageConfigurations) {
		if ((packageConfigurations == null) || packageConfigurations.isEmpty()) {
			return;
		}

		for (DVTPackageConfiguration packageConfiguration : packageConfigurations) {
			IRfPackageElement pkg = packageConfiguration.getPackage();
			if (pkg == null) {
				continue;
			}

			// Only the package's constants are elaborated; no hierarchy is built for it.
			pkg.elaborateConstants(this);
		}
	}

	/**
	 * Search if the project has any defparam that affect the hierarchy
	 * 
	 * @return true if any defparam is found, else false
	 */
	private boolean internalFindAnyDefparam() {
		List<IRfLibraryElement> libs = mixedLangProject.getAllLibraries();
		if ((libs == null) || libs.isEmpty()) {
			return false;
		}

		for (IRfLibraryElement lib : libs) {
			// search only on Verilog libraries
			if (lib.getLanguageKind() != LanguageKind.VLOG) {
				continue;
			}

			List<? extends IRfDesignElement> locals = lib.getDesignsWithPrefix("", 2);
			if ((locals == null) || locals.isEmpty()) {
				continue;
			}

			for (IRfDesignElement local : locals) {
				// Returns on the first Verilog design with a defparam; VHDL libraries are not
				// searched.
				if (local instanceof IELDesign && ((IELDesign) local).hasDefparams()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Prints used control set in debug console
	 */
	private void internalPrintConfigControl() {
		if (config.controlSet.isEmpty()) {
			return;
		}

		StringJoiner sj = new StringJoiner(", ");
		for (ElaborationControl control : config.controlSet) {
			sj.add(control.toString());
		}

		logger.debug(ElaborationDebugZone.STATS, "Control:", sj.toString());
	}



	/**
	 * Resolve the HIDs and Operators if necessary
	 */
	private void resolveHidsAndOperators() {

		// for statistics
		state.increaseDesignSpecsCount(specsPerElement);
		// Counts design and instance specializations for the statistics, then frees the
		// per-instance map, which this pass does not read.
		state.increaseInstanceSpecsCount(specsPerInstance);

		// free memory
		specsPerInstance.clear();

		if (!isPermanentElaboration()) {
			return;
		}

		checkBuildCanceled(true, 20);

		boolean isLinting = mixedLangProject.isLinting();
		FullChecksKind kind = config.fullChecksKind.getFullChecksKind(isLinting);
		// check for manual corner cases to avoid the loop
		if (kind == FullChecksKind.OFF) {
			return;
		}
		// Sets how many designs the wait loop expects: every entry of specsPerElement must be
		// marked complete once, by a worker or by a skip path, or waitForHidOpsExecutor keeps
		// polling until a cancel is recorded.
		state.increaseNofDesignHidOps(specsPerElement.size());
		state.resetNofCompleteDesignsHidOps();
		Map<String, Set<String>> onlyLibAndPkgNames = config.fullChecksKind.getLibraryAndPackageNames(isLinting);

		try {
			// init
			initExecutor();
			// With fewer than two threads initExecutor leaves the executor null, the workers run
			// inline, and the wait returns at once.
			resolveHidsAndOperators(config.maxNofRecursionThreads, kind, onlyLibAndPkgNames);

		} finally {

			// shutdown and wait
			waitForHidOpsExecutor(false);
		}
	}

	/**
	 * Resolve all the HIDs with specializations
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveHids(int nofThreads, FullChecksKind kind, Map<String, Set<String>> onlyLibAndPkgNames) {

		// HID-only counterpart of the combined pass below, with the same skip and counting rules.
		initDataTypeCache();

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : specsPerElement.entrySet()) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}


			// do the check
			final Runnable worker = () -> resolveHidsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}

	/**
	 * Resolve all the Operators with constant specializations
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveOperators(int nofThreads, FullChecksKind kind, Map<String, Set<String>> onlyLibAndPkgNames) {

		// Operator-only counterpart of resolveHids, with the same skip and counting rules.
		initDataTypeCache();

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : specsPerElement.entrySet()) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}


			// do the check
			final Runnable worker = () -> resolveOperatorsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}


	/**
	 * Resolve the HIDs Operators and inside LHANs
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveHidsAndOperators(int nofThreads, FullChecksKind kind,
			Map<String, Set<String>> onlyLibAndPkgNames) {

		// A fresh per-thread data type map is created before workers start; each worker then
		// resets its own entry.
		initDataTypeCache();

		Collection<Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>>> entrySet = specsPerElement.entrySet();
		// In non-performance test mode designs are processed in name order, so problems come out
		// in a repeatable order.
		if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
			entrySet = new ArrayList<>(entrySet);
			Collections.sort((List<Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>>>) entrySet, (me, other) -> {
				IRfNamedElement mKey = me.getKey();
				IRfNamedElement otherKey = other.getKey();
				return mKey.getName().compareTo(otherKey.getName());
			});
		}

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : entrySet) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			// Designs with no specializations are marked complete along with their generate
			// blocks, so the completion count still reaches the total.
			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				// Generate entries are not counted here; they are counted when the recursion from
				// their enclosing design reaches them.
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}

			final Runnable worker = () -> resolveHidsAndOperatorsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}

	/**
	 * Recursively increase number of complete design HIDs per design, include generate blocks.
	 * 
	 * @param design the design or block element
	 */
	private void recusiveIncreaseNofCompletePerDesign(IELDesign design) {
		// Counts only elements present in specsPerElement, matching how the total was computed,
		// and recurses through every generate level. Example: a skipped module with one generate
		// block, both in the map, adds two completions.
		if (specsPerElement.containsKey(design)) {
			state.increaseNofCompleteDesignsHidOps();
		}

		Collection<? extends IRfBlockElement> firstLevelGenerates = ((IRfDesignElement) design).getLocalGenerateBlocks();
		if (firstLevelGenerates == null) {
			return;
		}

		for (IRfBlockElement firstLevelGenerate : firstLevelGenerates) {
			recusiveIncreaseNofCompletePerDesign(firstLevelGenerate);
		}
	}

	/**
	 * Resolve the HID and the Operator for current design
	 * 
	 * @param design the top design to process
	 * @param isLintingEnabled
	 */
	private void resolveHidsAndOperatorsStep(IRfNamedElement design, boolean isLintingEnabled) {

		// for statistics
		state.increaseDesignSpecsCount(specsPerElement);
		state.increaseInstanceSpecsCount(specsPerInstance);

		// free memory
		specsPerInstance.clear();

		if (!isPermanentElaboration()) {
			return;
		}

		checkBuildCanceled(false, 20);

		// Only designs with recorded specializations are processed; nothing waits on the
		// completion counter on this path.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = specsPerElement.get(design);
		if (specs != null && !specs.isEmpty()) {
			FullChecksKind kind = config.fullChecksKind.getFullChecksKind(isLintingEnabled);
			if (kind == FullChecksKind.OFF) {
				return;
			}

			final Map<String, Set<String>> onlyLibAndPkgNames = config.fullChecksKind.getLibraryAndPackageNames(
					isLintingEnabled);
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library == null) {
					return;
				}

				String libraryName = library.getName();
				if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
					return;
				}
				if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
					return;
				}
			}

			// The data type map is recreated for every step, discarding the contexts of earlier
			// designs.
			initDataTypeCache();
			resolveHidsAndOperatorsPerDesign((IELDesign) design);
		}
	}

	private void recusiveResolveHidsPerDesign (IELDesign des, Thread currentThread) {
		// With HID marking, the empty map makes internalResolveHids run no specialization but
		// still count completion; otherwise each generate block uses its own entry in
		// specsPerElement.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				? Collections.emptyMap()
				: specsPerElement.get(des);
		internalResolveHids(des, specs, currentThread);
		
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recusiveResolveHidsPerDesign(item, currentThread);
	}
	
	private void recursiveResolveOperatorsPerDesign (IELDesign des, Thread currentThread) {
		// Operator-only counterpart of recusiveResolveHidsPerDesign with the same recursion
		// through generate blocks.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				? Collections.emptyMap()
				: specsPerElement.get(des);
		internalResolveOperators(des, specs, currentThread);
		
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recursiveResolveOperatorsPerDesign(item, currentThread);
	}
	
	private void recursiveResolveHidsAndOperatorsPerDesign (IELDesign des, Thread currentThread) {
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				// a single empty specialization so that the HIDs still get resolved once
				? Collections.singletonMap(ELSpecializationWrapper.EMPTY, ELSpecializationWrapper.EMPTY)
				: specsPerElement.get(des);
		// A block with no entry in specsPerElement gets null and is neither resolved nor counted,
		// while its own generate blocks are still visited.
		internalResolveHidsAndOperators(des, specs, currentThread);
		
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recursiveResolveHidsAndOperatorsPerDesign(item, currentThread);
	}
	
	private void internalResolveHids (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		if (specs == null)
			return;
		try {
			// Each specialization starts from a clean data type map for this thread; firstSpec is
			// true only on the first iteration.
			final byte semanticEnable = getSemanticEnableRaw();
			boolean firstSpec = true;
			for (ELSpecializationWrapper spec : specs.keySet()) {
				resetDataTypeCache(currentThread);
				des.resolveHidsFromElaboration(spec.getElabContext(this), true, firstSpec,
						semanticEnable);
				firstSpec = false;
			}
		} finally {
			// Completion is counted in finally, so a failing design still lets the wait loop
			// finish.
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void internalResolveOperators (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		if (specs == null)
			return;
		try {
			final byte semanticEnable = getSemanticEnableRaw();
			for (ELSpecializationWrapper spec : specs.keySet()) {
				resetDataTypeCache(currentThread);
				des.resolveOperatorsFromElaboration(config.elabWidthCheckDisabled,
						config.elabWidthCheckFiltered,
						spec.getElabContext(this), true, semanticEnable);
			}
		} finally {
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void internalResolveHidsAndOperators (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		if (specs == null)
			return;
		try {
			// A set whose iteration is random is not good for test comparisons.
			// So if we run in test mode we'll sort the set to have it in predictable order:
			Collection<ELSpecializationWrapper> keySet = specs.keySet();
			if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
				keySet = new ArrayList<>(keySet);
				// The compare is not complete but it should be good enough.
				Collections.sort((List<ELSpecializationWrapper>)keySet, (left, right) -> {
					int elabCtxCmp = left.spec.compareTo(right.spec);
					if (elabCtxCmp != 0)
						return elabCtxCmp;

					// The elaboration context may be the same while the paths differ,
					// so order by the lowest path of each context.

					ElementPath firstLeft = left.paths.stream().min(ElementPath::compareTo)
							.orElse(ElementPath.EMPTY_PATH);
					ElementPath firstRight = right.paths.stream().min(ElementPath::compareTo)
							.orElse(ElementPath.EMPTY_PATH);

					return firstLeft.compareTo(firstRight);
				});
			}
			// For each specialization the HIDs are resolved before the operators with the same
			// width-check context; operators are skipped when HID marking is on.
			final byte semanticEnable = getSemanticEnableRaw();
			boolean firstSpec = true;
			for (ELSpecializationWrapper spec : keySet) {
				resetDataTypeCache(currentThread);
				ELWidthCheckContext elabContext = spec.getElabContext(this);
				des.resolveHidsFromElaboration(elabContext, true, firstSpec, semanticEnable);

				if (!config.markElabHidObjects) {
					des.resolveOperatorsFromElaboration(config.elabWidthCheckDisabled,
							config.elabWidthCheckFiltered,
							elabContext, true, semanticEnable);
				}
				firstSpec = false;
			}
		} finally {
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void resolveHidsPerDesign (IELDesign des) {
		// Worker entry: exceptions become flags in state instead of escaping the thread, and the
		// wait loop rethrows them on the calling thread; an unexpected exception is logged and
		// recorded as an elaboration cancel.
		try {
			Thread currentThread = Thread.currentThread();
			resetDataTypeCache(currentThread);
			recusiveResolveHidsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	private void resolveOperatorsPerDesign (IELDesign des) {
		// Same exception handling as resolveHidsPerDesign, for the operator-only pass.
		try {
			Thread currentThread = Thread.currentThread();
			resetDataTypeCache(currentThread);
			recursiveResolveOperatorsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	private void resolveHidsAndOperatorsPerDesign (IELDesign des) {
		// Same exception handling as resolveHidsPerDesign, for the combined pass.
		try {
			Thread currentThread = Thread.currentThread();
			resetDataTypeCache(currentThread);
			recursiveResolveHidsAndOperatorsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Builds the memory for the given design elaborated as a top.
	 *
	 * @param topEntity
	 *            The design to elaborate as top.
	 */
	public IELMemory elaborateLocal (IRfDesignElement topEntity, IProgressMonitor progressMonitor) {
		if (topEntity == null) {
			return null;
		}
		// Dummy configuration with the single design as top; its default liblist is all project
		// libraries, set by init.
		IRfConfiguration dummyConfig = new DVTImplicitConfiguration("DEFAULT_CONFIG", null,
				Collections.singletonList(topEntity)) {
			private static final long serialVersionUID = 1L;

			private List<IRfLibraryElement> defaultLiblist;

			@Override
			public void init() {
				defaultLiblist = mixedLangProject.getAllLibraries();
			}

			@Override
			public List<IRfLibraryElement> getDefaultLiblist() {
				return defaultLiblist;
			}
			
			@Override
			public IRfSingleLangProject getRfProject() {
				return topEntity.getRfProject();
			}

			@Override
			public boolean isDummyConfig() {
				return true;
			}
		};
		
		final IRfDesignElement parentOrThis = ELUtils.computeBindingFromConfig(dummyConfig, topEntity, null);
		if (!(parentOrThis instanceof IELDesign))
			return null;
		ELLiblist liblist = ELUtils.computeLiblist(dummyConfig, mixedLangProject);
		final ELInstance topContext = ELInstance.rootFor($root, liblist, dummyConfig);
		// The top is added to the root before the working maps are reset; cleanWorking does not
		// touch the root.
		ELInstanceInContext top = ELManager.computeTop(topEntity.getName(), parentOrThis, $root,
				dummyConfig, topContext, liblist, this);
		try {
			cleanWorking();
			
			initMonitor(progressMonitor);

			try {
				initExecutor();
				resolve(Collections.singletonList(top), this);
			} finally {
				waitForExecutor();
			}
			
			// HIDs and operators are resolved only for this design and its generate blocks, and
			// only in a permanent phase; the whole memory is returned, or null on cancel or error,
			// while build cancellation is rethrown.
			resolveHidsAndOperatorsStep(parentOrThis, mixedLangProject.isLinting());
			return getMemory();
		} catch (BuildCancelException ex) {
			throw ex;
		} catch (ElaborationCancelException e) {
			DVTLogger.INSTANCE.logError("Canceled elaboration");
			return null;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		} finally {
			sanitizePhase();
			// Make sure no IRfInstanceElement instances are left accumulated inside the cache.
			XGlobalCache.INSTANCE.clearCache();

			cleanWorking();
			
			cleanInstanceSupplierIncremental();
			
			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	/**
	 * Builds the memory by elaborating the given instance.
	 *
	 * @param instance
	 *            The instance in context to elaborate.
	 */
	private IELMemory elaborateStep (ELInstanceInContext instance, IProgressMonitor progressMonitor) {
		try {
			// Used by child managers for incremental updates; only the elaboration caches are
			// reset, so specialization maps shared through setAccumulatingIncremental keep what
			// the parent passed in and what this run adds.
			cleanElabWorking();

			initMonitor(progressMonitor);

			try {
				initExecutor();
				resolve(Collections.singletonList(instance), this);
			} finally {
				waitForExecutor();
			}

			return getMemory();
		} catch (BuildCancelException ex) {
			throw ex;
		} catch (ElaborationCancelException e) {
			DVTLogger.INSTANCE.logError("Canceled elaboration");
			return null;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		} finally {
			sanitizePhase();
			// Make sure no IRfInstanceElement instances are left accumulated inside the cache.
			XGlobalCache.INSTANCE.clearCache();

			cleanElabWorking();

			cleanInstanceSupplierIncremental();

			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	private void internalReportTopsToConsole (boolean reportTops, boolean hasNoMinusTopDirective,
			List<String> topsAndEnclosing)
	{
		if (!reportTops || topsAndEnclosing.isEmpty())
			return;

		StringJoiner sj = new StringJoiner(", ");

		// Same eleven-name limit as the top candidate debug line.
		for (int i = 0; i < topsAndEnclosing.size(); i++) {
			if (i > 10) {
				// limit the listed modules, too many would overload the console
				sj.add("...");
				break;
			}
			sj.add(topsAndEnclosing.get(i));
		}

		// The label tells whether the tops were detected or given with -top.
		String res = hasNoMinusTopDirective
				? "*** Top design candidates: "
				: "*** Top designs: ";

		logger.printToConsole(res + sj.toString());
	}

	/**
	 * Add a top instance for {@code binding} under the root.
	 *
	 * @param name
	 *            The name of the top instance
	 * @param binding
	 *            The design bound to the top instance
	 * @param topContext
	 *            The top-most context
	 */
	private static ELInstanceInContext computeTop (String name, IRfDesignElement binding,
			RootDesignElement root, IRfConfiguration dummyConfig, ELInstance topContext,
			ELLiblist liblist, ELManager manager)
	{
		// The DummyInstance is added to the root so top queries find it; the elaborated instance
		// sits at a one-segment path named after the top, with children rules from the
		// configuration.
		DummyInstance topDesign = DummyInstance.of(name, binding);
		root.addTopInstance(topDesign);
		ELInstance top = ELInstance.of(topDesign,
				ELUtils.appendToPath(null, name),
				ELUtils.getValidDesign(binding),
				dummyConfig, liblist, null,
				ELUtils.computeChildrenRulesFromConfig(dummyConfig, null),
				manager);
		return ELInstanceInContext.ofTop(top, topContext);
	}

	private void collectUniqueLibraries (List<IRfLibraryElement> collect,
			ELLiblist liblist, Set<IRfLibraryElement> visitedLibs)
	{
		if (liblist == null || liblist.content == null)
			return;

		// The identity set of visited libraries keeps each library once, in first-seen order.
		for (IRfLibraryElement liblistItem : liblist.content) {
			if (visitedLibs.contains(liblistItem))
				continue;
			visitedLibs.add(liblistItem);
			collect.add(liblistItem);
		}
	}

	private void preElaborateBuildConfigDefparams (IProject project) {
		Map<ElementPath, ELBuildConfigOverriddenParameter> bcDefparams
				= BuildConfigManager.getBuildConfigOverriddenParameters(project);

		for (Map.Entry<ElementPath, ELBuildConfigOverriddenParameter> defparamEntry : bcDefparams.entrySet()) {
			ElementPath absolutePath = defparamEntry.getKey();
			ELBuildConfigOverriddenParameter overriddenParameter = defparamEntry.getValue();

			// The last segment is the parameter name and the rest the instance path the value
			// applies to. Example: top.u_core.WIDTH is stored under top.u_core with name WIDTH.
			String paramName = absolutePath.lastSegment();
			ElementPath absolutePathNoLastSegment = absolutePath.removeLastSegment();

			addBuildConfigDefparamValue(absolutePathNoLastSegment,
					new ELParamValues.BuildConfigParamKeyValueLocationTuple(paramName, overriddenParameter.value,
							absolutePath, overriddenParameter.offset, overriddenParameter.parserPath));
		}
	}

	private void preElaborateAllBinds (Collection<IRfLibraryElement> uniqueLibraries) {
		if (uniqueLibraries == null || uniqueLibraries.isEmpty())
			return;
		
		// The bind declarations reside in the enclosing library, while the bound
		// instances are pre-elaborated from there.
		for (IRfLibraryElement lib : uniqueLibraries) {
			// Each library reports its bind instances grouped by declaring scope, using this run's
			// timestamp.
			Map<IRfNamedElement, List<IRfInstanceElement>> allBinds = lib.collectAllBindInstances(timestamp);
			if (allBinds == null || allBinds.isEmpty())
				continue;
			for (Map.Entry<IRfNamedElement, List<IRfInstanceElement>> bindEntry : allBinds.entrySet()) {
				IRfNamedElement definitionScope = bindEntry.getKey();
				for (IRfInstanceElement potential : bindEntry.getValue()) {
					logger.debug(ElaborationDebugZone.BINDS_PASS, "Found bound instance:", potential.getNameAndEnclosing());
					preElaborateBind(potential, definitionScope);
					// Clear the dependencies so that they get reconstructed during elaboration.
					potential.setDependencies(null, null);
				}
			}
		}
	}
    
    
    
    /** 
     * Pre-elaborates the target paths of a bind and records them either as elaborated binds or as potential binds
     * (keyed by definition scope or by target name).
     */
    private void preElaborateBind(final IRfInstanceElement potential, final IRfNamedElement definitionScope) {
        final List<ELBindElementPath> preElaborations = potential.preElaborateBindTargetPaths();
        if (preElaborations == null || preElaborations.isEmpty()) {
            return;
        }
        for (ELBindElementPath preElaboration : preElaborations) {
            // A bind yields one pre-elaboration per target, and each counts as a potential bind.
            state.incrementNofPotentialBinds();
            final IRfScopeElement potentialEnclosingScope = potential.getEnclosingScope();
            switch (preElaboration.getKind()) {
                case BY_ABSOLUTE_PATH:
                case BY_RELATIVE_PATH: {
                    /* here we can have elaborated paths, but we will add like a binding. This mean, the path will be deployed
                     * in definition scopes */
                    if (definitionScope instanceof IRfLibraryElement) {
                        /* we have a bind in a library scope with complete elaborated path, a well formed hierarchy */
                        final IHidObject hidObject = preElaboration.getTarget();
                        // The target HID is printed and split on dots into a path; a path that
                        // cannot be built is dropped without a message.
                        final ElementPath newPath = ElementPath.from(HidUtils.toNiceString(hidObject), ".");
                        if (newPath != null) {
                            // Library-level binds get LIBRARY_PATH as their origin.
                            final ElaboratedTargetPathWithOrigin newPathWithOrigin = ElaboratedTargetPathWithOrigin.of(newPath, preElaboration.getKind(), ELConstants.LIBRARY_PATH);
                            this.addElaboratedBind(potential, newPathWithOrigin);
                            this.logger.debug(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", newPathWithOrigin);
                        } /* else : ignore ill formed paths */
                    } else {
                        // Binds declared inside a named scope are kept by definition scope for
                        // getPotentialBindsByElement.
                        if (this.potentialBindsByElement == null) {
                            this.potentialBindsByElement = new OptimizedLinkedHashMap<IRfNamedElement, List<PreElaboratedBindInstance>>();
                        }
                        final List<PreElaboratedBindInstance> bindsByElement = this.potentialBindsByElement.computeIfAbsent(
                                definitionScope, key -> new ArrayList<PreElaboratedBindInstance>(4));
                        bindsByElement.add(PreElaboratedBindInstance.of(potential, preElaboration));
                    }
                    break;
                }
                case BY_TYPE_NAME: {
                    final IHidObject hidObject = preElaboration.getTarget();
                    if (hidObject == null) {
                        break;
                    }
                    final Hid hid;
                    // Only a plain HID or the parent of an access is used as target name; any
                    // other kind skips this target, because continue here goes to the outer loop.
                    switch (hidObject.getHidKind()) {
                        case HID: {
                            hid = (Hid) hidObject;
                            break;
                        }
                        case ACCESS: {
                            hid = ((HidAccess) hidObject).getParentHid();
                            break;
                        }
                        default: /* skip; */
                            continue;
                    }
                    /* only targets without a parent access are handled here */
                    if (hid.getParentAccess() != null) {
                        continue;
                    }
                    if (this.potentialBindsByName == null) {
                        this.potentialBindsByName = new OptimizedLinkedHashMap<String, List<PreElaboratedBindInstance>>();
                    }
                    /* here we have a partial path that is resolved  in the context of the enclosing scope of the potentialBind */
                    final String targetScope = hid.getName();
                    final List<PreElaboratedBindInstance> bindsByName = this.potentialBindsByName.computeIfAbsent(targetScope,
                            key -> new ArrayList<PreElaboratedBindInstance>(4));
                    bindsByName.add(PreElaboratedBindInstance.of(potential, preElaboration));
                    if (this.elaboratedBindScopePaths == null) {
                        this.elaboratedBindScopePaths = new IdentityHashMap<IRfScopeElement, BindWithElaboratedPaths>();
                    }
                    final BindWithElaboratedPaths bindsWithPathByTypeName = this.elaboratedBindScopePaths
                            .computeIfAbsent(potentialEnclosingScope, key -> new BindWithElaboratedPaths());
                    final List<ElementPath> prevPathsByTypeName = new ArrayList<ElementPath>(2);
                    if (potentialEnclosingScope instanceof IRfLibraryElement) {
                        prevPathsByTypeName.add(ELConstants.LIBRARY_PATH);
                    }
                    bindsWithPathByTypeName.addPreElaboratedBind(potential, prevPathsByTypeName);
                    break;
                }
                case BY_TYPE_NAME_AND_INSTANCE_NAME: {
                    final String targetScope = potential.getTargetScope();
                    // This case resolves by the bind's explicit target scope rather than by the
                    // target's identifier name, but otherwise records the bind the same way as
                    // the by-type-name case.
                    if (targetScope == null) { /* we have some ill formed syntax */
                        break;
                    }
                    /* so we have a partial path, but the target scope is explicitly stored inside the binds scope not as a type name
                     * The hierarchy path has to be updated with the elaboration paths of the scope where the bind is declared*/
                    if (this.potentialBindsByName == null) {
                        this.potentialBindsByName = new OptimizedLinkedHashMap<String, List<PreElaboratedBindInstance>>();
                    }
                    final List<PreElaboratedBindInstance> bindsByName = this.potentialBindsByName.computeIfAbsent(targetScope,
                            key -> new ArrayList<PreElaboratedBindInstance>(4));
                    bindsByName.add(PreElaboratedBindInstance.of(potential, preElaboration));
                    if (this.elaboratedBindScopePaths == null) {
                        this.elaboratedBindScopePaths = new IdentityHashMap<IRfScopeElement, BindWithElaboratedPaths>();
                    }
                    final BindWithElaboratedPaths bindsWithPathByInstanceName = this.elaboratedBindScopePaths
                            .computeIfAbsent(potentialEnclosingScope, key -> new BindWithElaboratedPaths());
                    final List<ElementPath> prevPathsByInstanceName = new ArrayList<ElementPath>(2);
                    if (potentialEnclosingScope instanceof IRfLibraryElement) {
                        prevPathsByInstanceName.add(ELConstants.LIBRARY_PATH);
                    }
                    bindsWithPathByInstanceName.addPreElaboratedBind(potential, prevPathsByInstanceName);
                    break;
                }
                default:
                    /* SKIP */
            }
        }
    }
    
    
    
    void storeInstanceAndParamValues(final ELInstance instance) {
        // Puts an instance into memory under SYNC_MONITOR_INSTANCE so concurrent resolution
        // threads do not interleave writes; array-of-instances blocks and skipped instances are
        // never stored.
        if (instance.isArrayOfInstancesBlock()) {
            return;
        }
        if (instance.isSkipped()) {
            return;
        }
        final ElementPath currentPath = instance.getHierarchyPath();
        synchronized (SYNC_MONITOR_INSTANCE) {
            this.mem.put(currentPath, instance);
        }
        this.logger.debug(ElaborationDebugZone.FIRST_PASS, "* Stored instance and param values for :", currentPath);
    }
    
    
    
    public ELInstance safeMemInstanceFor(final ElementPath path) {
        // Memory first, then the incremental supplier, both under the instance lock; null means
        // neither knows the path.
        synchronized (SYNC_MONITOR_INSTANCE) {
            final ELInstance instance = this.mem.instanceFor(path);
            if (instance != null || this.instanceSupplierIncremental == null) {
                return instance;
            }
            return this.instanceSupplierIncremental.apply(path);
        }
    }
    
    
    
    public ELInstance memInstanceFor(final ElementPath path) {
        // Same lookup order as safeMemInstanceFor but without taking the lock.
        final ELInstance instance = this.mem.instanceFor(path);
        if (instance == null && this.instanceSupplierIncremental != null) {
            return this.instanceSupplierIncremental.apply(path);
        }
        return instance;
    }
    
    
    
    public ELInterfacePortInstance getInterfacePortInstance(final ElementPath instancePath, final IRfPortElement port) {
        final ELInstance instance = safeMemInstanceFor(instancePath);
        // Looks the port up by name on the instance at the path; null when no instance is found
        // there.
        return instance != null ? instance.getInterfacePortInstance(port.getName()) : null;
    }
    
    
    
    public RfMixedLangProject getMixedLangProjectParent() {
        return this.mixedLangProject;
    }
    
    
    
    IRfSingleLangProject getSingleLangProjectParent(final LanguageKind languageKind) {
        // Languages other than VLOG and VHDL yield null.
        return languageKind == LanguageKind.VLOG ? this.mixedLangProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID)
                : languageKind == LanguageKind.VHDL ? this.mixedLangProject.getSingleLangProject(LanguageKind.VHDL.NATURE_ID)
                : null;
    }
    
    
    
    ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> getParameterDefaultValuesCache(final boolean isCaseSensitive) {
        return isCaseSensitive ? this.caseSensitiveParameterDefaultValuesCache : this.caseInsensitiveParameterDefaultValuesCache;
    }
    
    
    
    void addBuildConfigDefparamValue(final ElementPath newKey, final ELParamValues.BuildConfigParamKeyValueLocationTuple value) {
        synchronized (SYNC_MONITOR_PT_DEFPARAMS) {
            // The table is created on first use; a non-null previous value means the same
            // parameter was set more than once, which is logged and counted.
            if (this.buildConfigDefparamValues == null) {
                this.buildConfigDefparamValues = new ELParamValues.BuildConfigDefparams();
            }
            final ELParamValues.BuildConfigParamKeyValueLocationTuple prevDefparam = this.buildConfigDefparamValues.addDefparam(newKey,
                    value);
            if (prevDefparam != null) {
                this.logger.debug(ElaborationDebugZone.FIRST_PASS, "Additional potential defparam value for:", value);
                this.state.incrementNofPotentialDefparams();
            }
        }
    }
    
    
    
    public Map<String, ELParamValues.BuildConfigParamKeyValueLocationTuple> getBuildConfigDefparamValues(final ElementPath key,
            final boolean caseSensitive) {
        // Null when no build-config defparam was recorded in this run.
        return this.buildConfigDefparamValues != null ? this.buildConfigDefparamValues.getDefparams(key, caseSensitive) : null;
    }
    
    
    
    void addPotentialDefparamValue(final ElementPath newKey, final ELParamValues.ParamKeyValueLocationTuple value) {
        synchronized (SYNC_MONITOR_PT_DEFPARAMS) {
            final List<ELParamValues.ParamKeyValueLocationTuple> defparams = this.constantsManager.addPotentialDefparamValue(newKey,
                    value);
            // Every call counts a potential defparam; only when the returned list holds more than
            // one value is it logged.
            if (defparams.size() > 1) {
                this.logger.debug(ElaborationDebugZone.FIRST_PASS, "Additional potential defparam value for:", value);
            }
            this.state.incrementNofPotentialDefparams();
        }
    }
    
    
    
    public Map<String, List<ELParamValues.ParamKeyValueLocationTuple>> getPotentialDefparamValues(final ElementPath key) {
        return this.constantsManager.getPotentialDefparamValues(key);
    }
    
    
    
    /**
     * Walks up the hierarchy starting from the grandparent of the given path and counts how many ancestors are bound
     * to the same element; unknown ancestors are treated as reaching the limit.
     */
    boolean maxGenerateRecurrenceDepthReached(final IRfNamedElement binding, final ElementPath elementPath) {
        // count starts at 1 for the element itself, so a limit of 1 or less is reached at once.
        int count = 1;
        if (count >= this.config.maxReccurenceDepth) {
            return true;
        }
        // The walk starts two levels up, at the grandparent; a path too short to have one counts
        // as reached.
        ElementPath parent = ElementPath.upperPathOf(ElementPath.upperPathOf(elementPath));
        if (parent == null) {
            return true;
        }
        synchronized (SYNC_MONITOR_INSTANCE) {
            // Each ancestor bound to the same element adds one, and an ancestor known neither to
            // memory nor to the supplier stops the walk as reached. Example: limit 3 and binding G
            // at a.b.c.d, with G bound at a.b and at a, gives count 3 and true.
            for (; parent != null && parent.length() > 0; parent = ElementPath.upperPathOf(parent)) {
                IRfNamedElement parentBinding = this.mem.bindingFor(parent, false);
                if (parentBinding == null && this.instanceSupplierIncremental != null) {
                    final ELInstance instance = this.instanceSupplierIncremental.apply(parent);
                    if (instance != null) {
                        parentBinding = instance.getBinding(false);
                    }
                }
                if (parentBinding == null) {
                    return true;
                }
                if (parentBinding == binding) {
                    count++;
                }
                if (count >= this.config.maxReccurenceDepth) {
                    return true;
                }
            }
            return count >= this.config.maxReccurenceDepth;
        }
    }
    
    
    
    boolean hasDefparams() {
        // True when any build-config defparam or potential defparam has been recorded.
        if (this.buildConfigDefparamValues == null && !this.constantsManager.hasPotentialDefparamValues()) {
            return false;
        }
        return true;
    }
    
    
    
    void addElaboratedBind(final IRfInstanceElement description, final ElaboratedTargetPathWithOrigin elabPathWithOrigin) {
        if (elabPathWithOrigin == null) {
            return;
        }
        synchronized (SYNC_MONITOR_BINDS) {
            if (this.elaboratedBinds == null) {
                this.elaboratedBinds = new OptimizedLinkedHashMap<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>>();
            }
            // Each bind gets a small list on first use; every added target counts as one bind in
            // the statistics.
            final List<ElaboratedTargetPathWithOrigin> values = this.elaboratedBinds.computeIfAbsent(description,
                    key -> OptimizedUtils.listCreate(1));
            values.add(elabPathWithOrigin);
            this.state.incrementNofBinds();
        }
    }
    
    
    
    void addDeferredParamValues(final ElementPath hierarchyPath) {
        // Used as a concurrent set: the path maps to itself and repeated adds keep one entry.
        this.deferredParamValues.computeIfAbsent(hierarchyPath, key -> hierarchyPath);
    }
    
    
    
    public void addDeferredResolutionScope(final IRfNamedElement defferedResolutionScope) {
        this.defferedResolutionScopes.add(defferedResolutionScope);
    }
    
    
    
    public Set<IRfNamedElement> getDeferredResolutionScope() {
        // Returns the live set, not a copy; it may be a set shared in through
        // setAccumulatingIncremental.
        return this.defferedResolutionScopes;
    }
    
    
    
    boolean hasElaboratedBinds() {
        if (this.elaboratedBinds != null && !this.elaboratedBinds.isEmpty()) {
            return true;
        }
        return false;
    }
    
    
    
    Map<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> getElaboratedBinds() {
        // The live map, or null before the first bind of the run.
        return this.elaboratedBinds;
    }
    
    
    
    void updateElaboratedBindScopePath(final IRfScopeElement scope, final ElementPath hierarchyPath) {
        // Appends the path to every bind list of the scope; scopes without binds, or runs with no
        // by-name bind at all, are ignored.
        if (this.elaboratedBindScopePaths != null && scope != null) {
            synchronized (SYNC_MONITOR_BIND_SCOPES) {
                final BindWithElaboratedPaths bindsWithPaths = this.elaboratedBindScopePaths.get(scope);
                if (bindsWithPaths == null) {
                    return;
                }
                bindsWithPaths.updateAllBindsWithPath(hierarchyPath);
                return;
            }
        }
    }
    
    
    
    List<ElementPath> getElaboratedBindScopePaths(final IRfScopeElement scope, final IRfInstanceElement bind) {
        // Null when the scope, the bind or the table is missing, or the bind was never recorded
        // for that scope.
        if (this.elaboratedBindScopePaths != null && scope != null && bind != null) {
            final BindWithElaboratedPaths bindsWithPaths = this.elaboratedBindScopePaths.get(scope);
            if (bindsWithPaths == null) {
                return null;
            }
            return bindsWithPaths.getPathsForBind(bind);
        }
        return null;
    }
    
    
    
    private boolean hasPotentialBinds() {
        if (this.potentialBindsByName != null && !this.potentialBindsByName.isEmpty()
                || this.potentialBindsByElement != null && !this.potentialBindsByElement.isEmpty()) {
            return true;
        }
        return false;
    }
    
    
    
    List<PreElaboratedBindInstance> getPotentialBindsByName(final String name) {
        // An empty list when no by-name bind exists at all, but null when some exist and none
        // under this name, so callers must handle both.
        if (this.potentialBindsByName != null && !this.potentialBindsByName.isEmpty()) {
            return this.potentialBindsByName.get(name);
        }
        return Collections.emptyList();
    }
    
    
    
    List<PreElaboratedBindInstance> getPotentialBindsByElement(final IRfNamedElement binding) {
        // Same empty-versus-null behaviour as getPotentialBindsByName, keyed by definition scope.
        if (this.potentialBindsByElement != null && !this.potentialBindsByElement.isEmpty()) {
            return this.potentialBindsByElement.get(binding);
        }
        return Collections.emptyList();
    }
    
    
    
    public IHidOperator computeIfAbsentResolvedMethodBody(final IRfMethodElement methodElement,
            final IHidEvaluationGuardian guardian, final IHidEvaluator methodEvaluator) {
        // Converts a method body once per run and caches it. In a permanent phase the method's
        // HIDs are resolved first with this configuration's semantic enable; the converter gets a
        // copy of the guardian. Null when any input or the cache is missing.
        if (methodElement != null && guardian != null && methodEvaluator != null && this.methodBodiesCache != null) {
            return this.methodBodiesCache.computeIfAbsent(methodElement, key -> {
                if (isPermanentElaboration()) {
                    methodElement.resolveHidsForElaboration(this, this.config.semanticEnable);
                }
                return HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(), methodEvaluator);
            });
        }
        return null;
    }
    
    
    
    public void prepareHotSwap() {
        // Drops cached bodies so the next call converts methods again.
        if (this.methodBodiesCache != null) {
            this.methodBodiesCache.clear();
        }
    }
    
    
    
    public void addMethodCallResult(final IRfMethodElement method, final ELParamValues argValues, final IELParamValue result) {
        if (this.methodCallResultCache == null) {
            return;
        }
        /* bound the size of the cache */
        if (this.methodCallResultCache.size() < 10000) {
            this.methodCallResultCache.putIfAbsent(new MethodWithArguments(method, argValues), result);
        }
    }
    
    
    
    public IELParamValue getMethodCallResult(final IRfMethodElement method, final ELParamValues argValues) {
        if (this.methodCallResultCache == null) {
            return null;
        }
        // Counts every lookup and every hit for the statistics; the key compares argument values
        // through internalEquals.
        this.state.incrementMethodTypeCacheCounts();
        final IELParamValue result = this.methodCallResultCache.get(new MethodWithArguments(method, argValues));
        if (result != null) {
            this.state.incrementMethodTypeCacheHits();
            return result;
        }
        return null;
    }
    
    
    
    void cleanInstanceSupplierIncremental() {
        this.instanceSupplierIncremental = null;
    }
    
    
    
    ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> getPortConnectionsCache() {
        return this.portConnectionsCache;
    }
    
    
    
    ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> getParameterOverridesCache() {
        return this.parameterOverridesCache;
    }
    
    
    
    ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> getDefparamsCache() {
        return this.defparamsCache;
    }
    
    
    
    void addSubInstanceCopyPath(final ElementPath elementPath) {
        // Recorded paths are revisited by resolveSubInstanceCopies after the main pass; the list
        // is recreated by each clean.
        this.subInstanceCopiesCache.add(elementPath);
    }
    
    
    
    private void initDataTypeCache() {
        // Called before each HID pass; any contexts from an earlier pass are dropped with the old
        // map.
        this.dataTypeContexts = new ConcurrentHashMap<Thread, Map<IDataType, BitVectorContext>>();
    }
    
    
    
    public Map<IDataType, BitVectorContext> getDataTypeCache(final Thread thread) {
        // Null before initDataTypeCache and for threads that never called resetDataTypeCache.
        if (this.dataTypeContexts == null) {
            return null;
        }
        return this.dataTypeContexts.get(thread);
    }
    
    
    
    public void resetDataTypeCache(final Thread thread) {
        // Gives the thread an empty identity map; ignored until initDataTypeCache has run.
        if (this.dataTypeContexts == null) {
            return;
        }
        this.dataTypeContexts.put(thread, new IdentityHashMap<IDataType, BitVectorContext>());
    }
	
	/****************************************************************
	 *************************** CORE STUFF **************************
	 ****************************************************************/

	/*
	Asteapta sa termine toate thread-urile executorului pentru operatori si hid-uri.
	*/

	private void waitForHidOpsExecutor(boolean resolveHids) {
		// Polls every 50 ms until all designs counted by increaseNofDesignHidOps are complete or a
		// cancel is recorded, then shuts the pool down and waits for termination, forcing
		// shutdownNow on a cancel. Recorded cancels are rethrown and the field is cleared in
		// finally; the flag only picks the label in the log lines.
		try {

			if (executor == null)
				return; // ??? how can that happen? some buildcancel things?

			
			String nofThreadsText = config.maxNofRecursionThreads + " " + (config.maxNofRecursionThreads == 1 ? "thread" : "threads");
			logger.debug(ElaborationDebugZone.STATS, (resolveHids ? "Hids" : "Operators") + " executor is working on " + nofThreadsText + "...");
			// Passed to checkBuildCanceled, so the monitor is polled whenever the shared call
			// counter is a multiple of twenty.
			int nofCheck = 20;
			while (hidOpsExecutorIsWorking()) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
				}
				delay(50);
			}
			executor.shutdown();
			
			// astept ca toate thread-urile sa se termine
			while (executor.isTerminated() == false) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
					executor.shutdownNow();
				}
				delay(50);
			}
			logger.debug(ElaborationDebugZone.STATS, (resolveHids ? "Hids" : "Operators") + " executor has finished.");
			
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
		} finally {
			// curat dupa mine
			executor = null;
		}
	}

	private boolean hidOpsExecutorIsWorking() {
		// True while no cancel is recorded and fewer designs are complete than were counted at the
		// start of the pass.
		if (state.hasElaborationCancelException() == false && state.hasBuildCancelException() == false) { // hmmm state.sunt foarte multe chestii denumite canceled. avem building-canceled, buildcancelexception, cancelException

			if (state.getNofDesignsHidOps() > state.getNofCompleteDesignsHidOps()) {
				return true;
			}
		}
		return false;
	}
	

	ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper> > getCachedSpecsPerElement() {
		return this.specsPerElement;
	}

	ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> getCachedSpecsPerInstance() {
		return this.specsPerInstance;
	}

	
	public void checkBuildCanceled() throws ro.evvono.dvt.model.BuildCancelException {
		// Polls the progress monitor only when the shared call counter is a multiple of 5000; use
		// the two-argument form with force where a cancel must be seen at once.
		checkBuildCanceled(false, 5000);
	}

	void checkBuildCanceled(boolean force, int nofCheck) throws ro.evvono.dvt.model.BuildCancelException {
		
		// The monitor is asked when forced or when the counter is a multiple of nofCheck, and the
		// answer is cached. Example: with nofCheck 20 the counter values 0, 20 and 40 poll;
		// between polls the last result stands.
		if((force || nofBuildCanceledQueries % nofCheck == 0) && progressMonitor != null) {
			cachedBuildCanceled = progressMonitor.isCanceled();
			if(FIncrementalNotificationTracker.INSTANCE.isUpdating(mixedLangProject.getProject()) && FIncrementalNotificationFixer.INSTANCE.isCanceled()) {
				cachedBuildCanceled = true;
			}
		}
		
		// A canceled GUI timer cancels regardless of the poll schedule.
		if (mixedLangProject.hasCanceledGUITimer()) {
			cachedBuildCanceled = true;
		}
		
		nofBuildCanceledQueries++;
		

	
		// Memory in the ERROR state cancels on every call without waiting for a poll.
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
			throw new BuildCancelException();
		}
		
		// The cached flag is sticky: once true, every later call throws until initMonitor resets
		// it.
		if (cachedBuildCanceled) {
			throw new ro.evvono.dvt.model.BuildCancelException();
		}
	}

	public void getTopDesignsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		// Adds top designs whose names match the prefix under matchType, or all of them when
		// prefix is null; throws MaxSizeReachedException right after the result reaches the
		// filter's maximum size, keeping what was added.
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if (topDesign != null &&
						topDesign instanceof IRfDesignElement &&
						(prefix == null || DVTStringUtil.regionMatches(topDesign.getName(), prefix,
						matchType))) {
					result.add(topDesign);
					if (elementFilter.resultMaxSize() == result.size()) {
						throw new MaxSizeReachedException();
					}
				}
			}
		}
	}
	

	public IRfDesignElement getTopDesign(String id) {
		// Case-sensitive exact match on the design name; null when no top matches.
		if (null == id) {
			return null;
		}
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if (topDesign != null &&
						topDesign instanceof IRfDesignElement &&
						id.equals(topDesign.getName())) {
					return (IRfDesignElement) topDesign;
				}
			}
		}
		return null;
	}
	
	
	public List<IRfDesignElement> getTopDesigns(boolean allowEncrypted) {
		// Null when there are no tops, not an empty list; encrypted designs are left out unless
		// allowed.
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			List<IRfDesignElement> topDesigns = new ArrayList<IRfDesignElement>(topInstances.size());
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if(topDesign != null && topDesign instanceof IRfDesignElement && (allowEncrypted || !topDesign.isInsideEncrypted())) {
					topDesigns.add((IRfDesignElement) topDesign);
				}
			}
			return topDesigns;
		}
		return null;
	}
	
	
	int getMaxNofBindsPasses() {
		return config.maxNofBindsPasses;
	}

	public int getLoopBlockCutoff() {
		return config.loopBlockCutoff;
	}

	public int getLoopStatementCutoff() {
		return config.loopStatementCutoff;
	}

	int getMaxDepth() {
		return config.maxDepth;
	}
	
	boolean shouldTriggerElabError() {
		return config.triggerElabError;
	}
	
	public byte getSemanticEnableRaw() {
		return config.semanticEnable;
	}
	
	public boolean getSemanticShowAliasName() {
		return config.semanticShowAliasName;
	}
	
	public void setDirtyMemory(boolean value) {
		hasDirtyMemory |= value;
	}
	
	public boolean hasDirtyMemory() {
		return hasDirtyMemory;
	}
	
	public boolean hasSimRelevantProblems() {
		return state.hasSimRelevantProblems();
	}
	
	public void addExternalConstants(IRfNamedElement scope, ELParamValues values) {
		constantsManager.addExternalConstants(scope, values);
	}
	
	public void removeExternalConstants(IRfNamedElement scope) {
		constantsManager.removeExternalConstants(scope);
	}
	
	public ELParamValues getExternalConstants(IRfNamedElement scope) {
		return constantsManager.getExternalConstants(scope);
	}
	
	public void addEnumTypeWrapper(IRfNamedElement element, ELEnumTypeWrapper enumType) {
		enumTypeWrapperCache.putIfAbsent(element, enumType);
	}
	
	public ELEnumTypeWrapper getEnumTypeWrapper(IRfNamedElement element) {
		return enumTypeWrapperCache.get(element);
	}
	
	void setInstanceSupplierIncremental(Function<ElementPath, ELInstance> supplier) {
		instanceSupplierIncremental = supplier;
	}
	
	boolean hasInstanceSupplierIncremental() {
		if (instanceSupplierIncremental != null) {
			return true;
		} else {
			return false;
		}
	}
	
	void setAccumulatingIncremental(ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement,
									ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance,
									ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues,
									Set<IRfNamedElement> defferedResolutionScopes) {
		// Makes this manager write into the given maps instead of its own, so a child's
		// specializations and deferred data land in the parent's maps; a later
		// cleanHidsAndOperatorsWorking here would clear those shared maps.
		this.specsPerElement = specsPerElement;
		this.specsPerInstance = specsPerInstance;
		this.deferredParamValues = deferredParamValues;
		this.defferedResolutionScopes = defferedResolutionScopes;
	}
	
	private static void delay(long waitTimeMillis) {
		// Sleeps the given time; an interrupt ends the sleep early and is ignored.
		try {
			java.lang.Thread.sleep(waitTimeMillis);
		} catch (InterruptedException e) {
			//
		}
	}

	/*
	 * Asteapta toate instantele sa se termine.
	 */
	private void waitForExecutor() {
		// Same protocol as waitForHidOpsExecutor, but completion is measured by instances: it
		// waits until the complete-instance count catches up with the instance count.
		try {

			if (executor == null)
				return; // ??? how can that happen? some buildcancel things?

			
			String nofThreadsText = config.maxNofRecursionThreads + " " + (config.maxNofRecursionThreads == 1 ? "thread" : "threads");
			logger.debug(ElaborationDebugZone.STATS, "Main executor is working on " + nofThreadsText + "...");
			int nofCheck = 20;
			while (executorIsWorking()) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
				}
				delay(50);
			}
			executor.shutdown();
			
			// astept ca toate thread-urile sa se termine
			while (executor.isTerminated() == false) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
					executor.shutdownNow();
				}
				delay(50);
			}
			logger.debug(ElaborationDebugZone.STATS, "Main executor has finished.");
			
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
		} finally {
			// curat dupa mine
			executor = null;
		}
	}

	private boolean executorIsWorking() {
		if (state.hasElaborationCancelException() == false && state.hasBuildCancelException() == false) { // hmmm state.sunt foarte multe chestii denumite canceled. avem building-canceled, buildcancelexception, cancelException

			if (state.getNofInstances() > state.getNofCompleteInstances()) {
				return true;
			}
		}
		return false;
	}

	boolean recursion(List<ELInstanceInContext> newTopInstances) {

		// recursive pe noii copii
		final int workSize = newTopInstances != null ? newTopInstances.size() : 0;
		if (workSize == 0)
			return false;

		if (config.maxNofRecursionThreads < 2 || (executor == null) || workSize == 1) {
			checkBuildCanceled();
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
			
			// rulez in thread-ul curent
			logger.debug(ElaborationDebugZone.STATS, "Resolving", workSize, "generate(s) in chunks of", workSize, "on", config.maxNofRecursionThreads, "thread(s)");
			resolve(newTopInstances, this);
			return true;
		}

		// altfel, daca am mai multe instante, fac chunks si le dau pe rand thread-urilor
		int chunkSize = workSize / config.maxNofRecursionThreads;
		if (workSize % config.maxNofRecursionThreads > 0)
			chunkSize++;
		int finalChunkSize = chunkSize;
		logger.debug(ElaborationDebugZone.STATS, "Resolving", workSize, "generate(s) in chunks of", finalChunkSize, "on", config.maxNofRecursionThreads, "thread(s)");

		for (int i = 0; i < workSize; i += chunkSize) {
			checkBuildCanceled();
			// abort...
			if(state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();

			// note: i < workSize anyway
			final int index = i;
			Runnable worker = () -> {
				// The sublist is a view of the caller's list, so that list must not be
				// structurally changed while workers run.
				List<ELInstanceInContext> sublist = newTopInstances.subList(index, Math.min(index + finalChunkSize, workSize));
				resolve(sublist, this);
			};
			executor.execute(worker);
		}
		return true;
	}

	
	/**
	 * @return the VLOG rf-project that is directly under verification.
	 */
	public IRfSingleLangProject getStartingVLOGProject() {
	
		return getSingleLangProjectParent(LanguageKind.VLOG);
		
	}

	/**
	 * @return the VHDL rf-project that is directly under verification.
	 */
	public IRfSingleLangProject getStartingVHDLProject() {
	
		return getSingleLangProjectParent(LanguageKind.VHDL);
		
	}
	
	public void reportProblemForElement(ElaborationDebugZone zone, boolean isSimRelevant, String pattern,
			IRfNamedElement source, ElementPath hierarchyPath, Object... arguments) {

		// Reports on the label of the element's declaration. Nothing is added when errors are off,
		// outside a permanent phase, past the per-zone limit, or for nameless, undeclared or
		// encrypted elements, yet the sim-relevant flag is still set in finally. A null zone
		// throws inside the try and is only logged.
		try {
			
			if (zone == null) {
				throw new IllegalArgumentException("Elaboration debug zone cannot be null");
			}

			if (!shouldTriggerElabError()) {
				return;
			}
			if (!isPermanentElaboration()) {
				return;
			}
			if (state.checkNofProblemsLimit(zone, config.maxNofProblemsPerZone)){
				return;
			}
			
			if (source == null || source.getName() == null) {
				return;
			}
					
			IRfDefElement declaration = source.getDeclaration();
			if (declaration == null || declaration.isInsideEncrypted()) {
				return;
			}
			
			IRfSingleLangProject rfProject = source.getRfProject();
			if (rfProject == null) {
				return;
			}
			
			int offsetStart = declaration.getLabelStartOffset();
			// The range spans the element's name from the label start. Example: label at 300 and
			// name u_fifo give 300 to 306.
			int offsetEnd = offsetStart + source.getName().length();
			int line = declaration.getLabelStartLine();
			
			StringBuilder mb = new StringBuilder();
			mb.append(pattern);
			// The hierarchy path is appended in brackets only when the configuration asks for it.
			if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
				mb.append("[").append(hierarchyPath.toString()).append("]");
			}
			
			rfProject.addSemanticError(getElaborationProblemSeverity(), mb.toString(), source.getLibPkgScope(), offsetStart, offsetEnd, null, line, declaration.getParserPath(), arguments);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			if (isSimRelevant) {
				state.setHasSimRelevantProblems();
			}
		}
		
	}
	
	public void reportProblem(ElaborationDebugZone zone, boolean isSimRelevant, String pattern, IRfNamedElement source,
		IRfDefElement declaration, int offsetStart, int offsetEnd, int line, Map<String, Object> attributes, ElementPath hierarchyPath, Object... arguments) {
		
		// Uses the severity from getElaborationProblemSeverity.
		reportProblem(getElaborationProblemSeverity(), zone, isSimRelevant, pattern, source, declaration, offsetStart, offsetEnd, line, attributes, hierarchyPath, arguments); 
	
	}

	public void reportProblem(int problemType, ElaborationDebugZone zone, boolean isSimRelevant, String pattern, IRfNamedElement source,
			IRfDefElement declaration, int offsetStart, int offsetEnd, int line, Map<String, Object> attributes, ElementPath hierarchyPath, Object... arguments) {
		// Like reportProblemForElement but with a caller-given severity, range, line and
		// attributes, such as the quick-fix data of the recurrence report; it requires an explicit
		// declaration instead of the element's own.
		try {
			
			if (zone == null) {
				throw new IllegalArgumentException("Elaboration debug zone cannot be null");
			}
			
		
			if (!shouldTriggerElabError()) {
				return;
			}
			if (!isPermanentElaboration()) {
				return;
			}
			if (state.checkNofProblemsLimit(zone, config.maxNofProblemsPerZone)){
				return;
			}
			if (source == null || declaration == null) {
				return;
			}
			
			if (declaration.isInsideEncrypted()) {
				return;
			}
			
			IRfSingleLangProject rfProject = source.getRfProject();
			if (rfProject == null) {
				return;
			}
			
			StringBuilder mb = new StringBuilder();
			mb.append(pattern);
			if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
				mb.append("[").append(hierarchyPath.toString()).append("]");
			}
			
			rfProject.addSemanticError(problemType, mb.toString(), source.getLibPkgScope(), offsetStart, offsetEnd, attributes, line, declaration.getParserPath(), arguments);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			if (isSimRelevant) {
				state.setHasSimRelevantProblems();
			}
		}
		
	}

	public void reportEvalProblem(UnknownEvaluationException evalEx, ELConstants.EvalExceptionZone evalZone, IRfNamedElement element, ElementPath hierarchyPath) {
		// Reports with severity 1. Scope failures mark one character at the reported offset; HID
		// failures use the cause's occurrence, falling back to the declaration's line and start
		// and to a one-character range. Overflow failures get their own message with the range
		// text; the rest choose their message by exception type.
		try {
			if (!state.allowEval)
				return;

			if (!shouldTriggerElabError())
				return;

			// don't report elaboration problems on anything other than a real permanent elaboration
			if (!isPermanentElaboration())
				return;

			// don't report too many elaboration problems
			if (state.checkNofProblemsLimit(ElaborationDebugZone.EVAL, config.maxNofProblemsPerZone))
				return;

			// don't report on eval exceptions without an element
			if (element == null)
				return;

			IRfDefElement declaration = element.getDeclaration();
			// don't report on elements without a declaration nor on encrypted ones
			if (declaration == null || declaration.isInsideEncrypted())
				return;

			IRfSingleLangProject rfProject = element.getRfProject();
			if (rfProject == null)
				return;

			if (evalEx instanceof UnknownScopeEvaluationException) {
				UnknownScopeEvaluationException scopeEx = (UnknownScopeEvaluationException) evalEx;
				int line = scopeEx.getLine();
				int offsetStart = scopeEx.getOffset();
				int offsetEnd = offsetStart + 1;
				StringBuilder mb = new StringBuilder("UNKNOWN_EXPRESSION: Could not determine expression: {0} [{1}]");
				if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
					mb.append("[").append(hierarchyPath.toString()).append("]");
				}
				rfProject.addSemanticError(1, mb.toString(), element.getLibPkgScope(), //
						offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
						evalEx.getMessage(), evalZone);
			} else if (evalEx instanceof UnknownHidObjectEvaluationException) {
				UnknownHidObjectEvaluationException hidEx = (UnknownHidObjectEvaluationException) evalEx;
				IHidObject causeObject = hidEx.getCauseObject();
				if (HidUtils.isHidAccess(causeObject))
					causeObject = ((HidAccess) causeObject).getParentHid(); // report error on path of destination
				
				HidOccurrence occurrence = (causeObject instanceof IHidOccurrenceHolder) 
						? ((IHidOccurrenceHolder) causeObject).getOccurrence() : null;
				int line = HidUtils.getLine(occurrence);
				if (line < 0)
					// invalid line: fall back to the declaration's start line
					line = declaration.getStartLine();
				
				int offsetStart = HidUtils.getStartOffset(occurrence);
				if (offsetStart < 0)
					offsetStart = declaration.getStartOffset();
				
				// A negative end means the cause gave no usable extent, so a single character is
				// marked.
				int offsetEnd = HidUtils.getEndOffset(causeObject, offsetStart, occurrence);
				if (offsetEnd < 0)
					offsetEnd = offsetStart + 1;

				if (evalEx instanceof OverflowDimensionEvaluationException) {
					String problematicRangeString = HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false, element.getLanguageKind()).toString();
					String elementName = evalEx.getMessage();
					rfProject.addSemanticError(1, "ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range",
							element.getLibPkgScope(), //
							offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
							problematicRangeString, elementName);
				} else {
					StringBuilder mb = new StringBuilder(evalEx instanceof DisabledMethodEvaluationException ? "DISABLED_METHOD_CALL_EVAL: Disabled method call ''{0}'' [{1}]" 
							: evalEx instanceof MaxLoopCountEvaluationException ? "MAX_COUNT_LOOP_STATEMENT: Max loop count ''{0}'' exceeded (increase limit with directive +dvt_elaboration_loop_statement_cutoff) [{1}]" : "UNKNOWN_EXPRESSION: Could not determine expression: {0} [{1}]");
					if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
						mb.append("[").append(hierarchyPath.toString()).append("]");
					}
					rfProject.addSemanticError(1, mb.toString(), element.getLibPkgScope(), //
							offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
							evalEx.getMessage(), evalZone);
				}
			}
		} catch (Exception e) {
			// On a failure while reporting, both the original evaluation exception and the new one
			// are logged.
			DVTLogger.INSTANCE.logError(evalEx);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// these problems are flagged whether or not they were reported
			if (evalEx instanceof DisabledMethodEvaluationException || evalEx instanceof MaxLoopCountEvaluationException
					|| evalEx instanceof OverflowDimensionEvaluationException) {
				state.setHasSimRelevantProblems();
			}
		}
	}

	public void printMemory() {
		if (!state.debugZones.contains(ElaborationDebugZone.MEMORY))
			return;
		logger.debug(ElaborationDebugZone.MEMORY, getMemoryString(true));
	}

	private void printStats() {
		if (!state.allowStats)
			return;

		// Counts specializations here only if the HID pass did not already, so figures are not
		// added twice.
		if (state.getNofDesignSpecs() == 0) {
			state.increaseDesignSpecsCount(specsPerElement);
		}

		if (state.getNofInstanceSpecs() == 0) {
			state.increaseInstanceSpecsCount(specsPerInstance);
		}

		logger.debug(ElaborationDebugZone.STATS, state.toString(), DVTBuildConsoleCommon.MessageSink.REPORT);
	}
	
	public String getMemoryString(boolean addLeadingNewline) {
		// Dumps bindings, then memory parameters, then the constants manager's parameters, between
		// banner lines.
		StringBuilder result = new StringBuilder();
		result.append(addLeadingNewline ? "\n" : "");
		result.append("********************* Binding Memory *********************\n");
		mem.bindingMemoryToString(result);
		result.append("\n******************** Parameter Memory ********************\n");
		mem.parameterMemoryToString(result, this, -1);
		result.append('\n');
		constantsManager.parameterMemoryToString(result, this, -1);
		result.append("\n**********************************************************");
		return result.toString();
	}

	/**
	 * Severity for elaboration problems: 1 while evaluation is allowed, 2 otherwise.
	 */
	private int getElaborationProblemSeverity() {
		return state.allowEval ? 1 : 2;
	}

	/**
	 * Pairs a bind instance with one of its pre-elaborated targets; two pairs are equal when both
	 * parts are equal.
	 */
	static class PreElaboratedBindInstance {

		public final IRfInstanceElement description;
		public final ELBindElementPath preElab;

		private PreElaboratedBindInstance(IRfInstanceElement description, ELBindElementPath targetPathWithKind) {
			this.description = description;
			this.preElab = targetPathWithKind;
		}

		/**
		 * Null instead of an object when either part is missing; preElaborateBind adds the result
		 * to its lists without checking.
		 */
		public static PreElaboratedBindInstance of(IRfInstanceElement description, ELBindElementPath targetPathWithKind) {
			if (description == null || targetPathWithKind == null)
				return null;
			return new PreElaboratedBindInstance(description, targetPathWithKind);
		}

		@Override
		public String toString() {
			return preElab + " -> " + description;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
			result = prime * result + ((this.preElab == null) ? 0 : this.preElab.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PreElaboratedBindInstance other = (PreElaboratedBindInstance) obj;
			if (this.description == null) {
				if (other.description != null) {
					return false;
				}
			} else if (!this.description.equals(other.description)) {
				return false;
			}
			if (this.preElab == null) {
				if (other.preElab != null) {
					return false;
				}
			} else if (!this.preElab.equals(other.preElab)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Key of methodCallResultCache: hashing and equality use ELParamValues.internalHashCode and
	 * internalEquals, so two calls with equal argument values share one entry.
	 */
	static class MethodWithArguments {

		public final IRfNamedElement method;
		public final ELParamValues argValues;

		private MethodWithArguments(IRfNamedElement method, ELParamValues argValues) {
			this.method = method;
			this.argValues = argValues;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((method == null) ? 0 : method.hashCode());
			result = prime * result + ((argValues == null) ? 0 : argValues.internalHashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			MethodWithArguments other = (MethodWithArguments) obj;
			if (!Objects.equals(method, other.method)) {
				return false;
			}
			if (argValues == null) {
				if (other.argValues != null) {
					return false;
				}
			} else if (!argValues.internalEquals(other.argValues)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "" + (method != null ? method.toString() : "null") + " - " + (argValues != null ? argValues.toString() : "null");
		}
	}

	/**
	 * Bind instance with the origin path and the pass number it was found in; equality includes
	 * the pass, so the same bind at the same origin in two passes gives two distinct keys.
	 */
	static class BindWithOrigin {

		public final IRfInstanceElement bind;
		public final ElementPath origin;
		public final int passCount;

		private BindWithOrigin(IRfInstanceElement bind, ElementPath origin, int masterCount) {
			this.bind = bind;
			this.origin = origin;
			this.passCount = masterCount;
		}

		public static BindWithOrigin of(IRfInstanceElement bind, ElementPath origin, int masterCount) {
			// Null when the bind or the origin is missing.
			if (bind == null || origin == null)
				return null;
			return new BindWithOrigin(bind, origin, masterCount);
		}

		@Override
		public String toString() {
			return //
			"" + origin + " -> " + bind;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.bind == null) ? 0 : this.bind.hashCode());
			result = prime * result + ((this.origin == null) ? 0 : this.origin.hashCode());
			result = prime * result + this.passCount;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			BindWithOrigin other = (BindWithOrigin) obj;
			if (this.bind == null) {
				if (other.bind != null) {
					return false;
				}
			} else if (!this.bind.equals(other.bind)) {
				return false;
			}
			if (this.origin == null) {
				if (other.origin != null) {
					return false;
				}
			} else if (!this.origin.equals(other.origin)) {
				return false;
			}
			if (this.passCount != other.passCount) {
				return false;
			}
			return true;
		}
	}

}
