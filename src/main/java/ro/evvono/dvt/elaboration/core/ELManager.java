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
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.XGlobalCache;

public class ELManager {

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
		 * Returns null instead of an object when any part is missing, so callers must null-check
		 * the result.
		 */
		static ElaboratedTargetPathWithOrigin of(ElementPath targetPath, ELBindElementPath.ELBindElementPathKind kind, ElementPath origin) {
			if (targetPath == null || kind == null || origin == null) {
				return null;
			}

			return new ElaboratedTargetPathWithOrigin(targetPath, kind, origin);
		}

		@Override
		public String toString() {
			// Renders as origin#kind#targetPath.
			return origin + "#" + kind + "#" + targetPath;
		}
	}

	static class BindWithElaboratedPaths {
		/**
		 * Identity map: binds are told apart by object identity, not by equals.
		 */
		Map<IRfInstanceElement, List<ElementPath>> content = new IdentityHashMap<>();

		private BindWithElaboratedPaths() {
		}

		void addPreElaboratedBind(IRfInstanceElement bind, List<ElementPath> paths) {
			content.put(bind, paths);
		}

		/**
		 * Appends the path to every bind's list in place; binds stored with a null list are
		 * skipped and get no paths.
		 */
		void updateAllBindsWithPath(ElementPath hierarchyPath) {
			for (Map.Entry<IRfInstanceElement, List<ElementPath>> entry : content.entrySet()) {
				List<ElementPath> value = entry.getValue();
				if (value == null) {
					continue;
				}
				// Mutates the list passed to addPreElaboratedBind, so that list must be
				// modifiable.
				value.add(hierarchyPath);
			}
		}

		List<ElementPath> getPathsForBind(IRfInstanceElement bind) {
			return content.get(bind);
		}
	}

	/////////////////
	// Main memory //
	/////////////////
	private IELMemory mem;

	private final RootDesignElement $root;
	private final RfMixedLangProject mixedLangProject;

	private IRfSingleLangProject vlogRfProjectCache;
	private IRfSingleLangProject vhdlRfProjectCache;

	//////////////////////////////////////////////
	// Elaboration progress info, cleared after //
	//////////////////////////////////////////////
	private ELParamValues.BuildConfigDefparams buildConfigDefparamValues;
	/** Elaborated target paths per bind {@link IRfInstanceElement} */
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
	/** A case-sensitive set of cached default parameter values */
	private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseSensitiveParameterDefaultValuesCache;
	/** A not case-sensitive set of cached default parameter values */
	private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseInsensitiveParameterDefaultValuesCache;
	/** A set of cached defparams, per element */
	private ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> defparamsCache;
	/** List of per instance sub-instance copies to be defined in memory */
	private List<ElementPath> subInstanceCopiesCache;
	/** a cache of all already created specializations for a {@link IRfNamedElement} */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;
	/** a cache of all already created specializations for a IELDescription */
	private ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance;
	/** A map of various data type bit vector contexts */
	private Map<Thread, Map<IDataType, BitVectorContext>> dataTypeContexts;

	/** A cache of method bodies per method */
	private ConcurrentHashMap<IRfMethodElement, IHidOperator> methodBodiesCache;

	/** Cached method call results */
	private ConcurrentHashMap<MethodWithArguments, IELParamValue> methodCallResultCache;

	/** A cache of all currently used enum type wrappers */
	private ConcurrentHashMap<IRfNamedElement, ELEnumTypeWrapper> enumTypeWrapperCache;

	/** A queue of param value paths that decide to draw their value from deferred resolution */
	private ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues;
	/** A scope of all elements where {@link IRfNamedElement#resolveHidsAndOperators(ELManager)} is performed deferred */
	private Set<IRfNamedElement> defferedResolutionScopes;
	private Function<ElementPath, ELInstance> instanceSupplierIncremental;
	public final ELLogger logger;
	public final ELManagerState state;
	private final ELManagerConfiguration config;
	/**
	 * Hold already retrieved constants.
	 */
	private ELConstantsManager constantsManager;
	private ELBuildPhase buildPhase;
	private IProgressMonitor progressMonitor;
	/**
	 * Just a local variable that would cache the result of {@link #isBuildCanceled()} during
	 * certain processes.
	 *
	 * @see #nofBuildCanceledQueries
	 */
	private boolean cachedBuildCanceled;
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
	 * Timestamp reset on each cleanup of the elaboration working data
	 */
	private long timestamp;
	private AbstractExecutorService executor;
	private final Object SYNC_MONITOR_INSTANCE = new Object();
	private final Object SYNC_MONITOR_PT_DEFPARAMS = new Object();
	private final Object SYNC_MONITOR_BINDS = new Object();
	private final Object SYNC_MONITOR_BIND_SCOPES = new Object();

	public static ELManager createNonElabManager(RfMixedLangProject mixedLangProject) {
		ELManager nonElabManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE,
				ELManagerConfiguration.newXVlogConfig(mixedLangProject.getProject()), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class)) {

			// never canceled
			@Override
			public void checkBuildCanceled() throws BuildCancelException {
			}
		};
		// The global cache is cleared before working data is reset so the new manager does not
		// start from values cached by an earlier build.
		XGlobalCache.INSTANCE.clearCache();
		// Needed because the constructor does not create the working caches; without this call
		// they would stay null.
		nonElabManager.cleanWorking();
		return nonElabManager;
	}

	public ELManager(RfMixedLangProject mixedLangProject, IELMemory.ELMemoryType memType, ELBuildPhase buildPhase,
			ELManagerConfiguration config, ELConstantsManager constantsManager, Set<ElaborationDebugZone> zones) {
		this.mixedLangProject = mixedLangProject;
		this.mem = newMemory(memType);
		this.$root = new RootDesignElement();
		this.buildPhase = buildPhase;
		this.state = new ELManagerState(zones);
		this.logger = new ELLogger(DVTBuildConsoleRegistry.getConsole(mixedLangProject.getProject()), state);
		this.config = config;
		// Loop cutoffs are read from the configuration, so config must be assigned before this
		// call.
		state.setLoopCutoffs(getLoopBlockCutoff(), getLoopStatementCutoff());
		// A null constants manager is replaced by a new empty one, so the field is never null.
		this.constantsManager = (constantsManager != null) ? constantsManager : new ELConstantsManager();

		// Set up here as well as in cleaning, so deferred scopes can be recorded before the first
		// clean.
		this.defferedResolutionScopes = Collections.newSetFromMap(new ConcurrentHashMap<IRfNamedElement, Boolean>());
	}

	public void setMemory(IELMemory mem) {
		this.mem = mem;
	}

	public void resetMemory(IELMemory.ELMemoryType memType) {
		this.mem = newMemory(memType);
	}

	private void initExecutor() {
		// With fewer than two recursion threads, no pool is created and executor stays null, so
		// callers must handle a null executor.
		this.executor = (config.maxNofRecursionThreads < 2) ? null : (AbstractExecutorService) Executors.newFixedThreadPool(config.maxNofRecursionThreads);
	}

	private IELMemory newMemory(IELMemory.ELMemoryType memType) {
		// All supported memory types currently create the same standard memory; any other type
		// throws.
		switch (memType) {
		case STANDARD:
		case PURGE:
		case SNAPSHOT:
		case CALL_EXEC:
			return new ELMemoryStandard();
		default:
			throw new IllegalArgumentException();
		}
	}

	public void addToMemory(IELMemory memory) {
		// Null or empty memory is ignored, so the current memory is not touched.
		if (memory == null || memory.isEmpty()) {
			return;
		}
		mem.putAll(memory);
	}

	/**
	 * Resets the cancel-query counter and cached cancel flag so a new monitor starts out not
	 * canceled.
	 */
	private void initMonitor(IProgressMonitor buildProgressMonitor) {
		this.progressMonitor = buildProgressMonitor;
		this.nofBuildCanceledQueries = 0;
		this.cachedBuildCanceled = false;
	}

	/**
	 * Lookup caches are replaced by fresh maps while bind and defparam structures are set to null,
	 * so code using the latter must handle null until they are rebuilt.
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

		// A synchronized list because sub-instance copies may be recorded from several recursion
		// threads.
		subInstanceCopiesCache = Collections.synchronizedList(new ArrayList<>());

		isSinglePass = false;
		allowSubInstanceCopies = false;

		// Marks the start of a new round of elaboration working data.
		timestamp = System.currentTimeMillis();
	}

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

	/**
	 * Clears both the elaboration caches and the hid/operator resolution caches; every entry point
	 * that starts a new elaboration calls this first.
	 */
	private void cleanWorking() {
		cleanElabWorking();
		cleanHidsAndOperatorsWorking();
	}

	/**
	 * Returns early when there is no memory or no bindings; otherwise every bound instance is
	 * deep-cleaned, and the visitor returns true to keep visiting.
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
		setBuildPhase(ELBuildPhase.ELABORATION_SANITIZE);
		// Instances are sanitized even when memory has no bindings; the deferred steps below run
		// only when bindings exist.
		sanitizeInstances();
		if (!mem.hasBindings()) {
			return;
		}
		// Deferred parameter values are re-computed before deferred scopes are resolved, so scope
		// resolution sees the updated specializations.
		sanitizeDeferredParamValues();
		sanitizeDefferedResolutionScopes();
	}

	/**
	 * Optimize memory by removing unused data
	 */
	private void sanitizeInstances() {
		// We cache all the previous specialization spaces for the blocks, so equal ones get reused
		Map<IRfNamedElement, Map<ELSpecialization, ELSpecialization>> blockSpecs = new LinkedHashMap<>();
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				instance.storeDependencies();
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
		state.incrementNofBlocks();
		IRfInstanceElement description = blockInstance.getDescription();
		if (description instanceof DummyInstance) {
			DummyInstance blockDummyInstance = (DummyInstance) description;
			blockDummyInstance.cleanParamValues();
		}
		IRfDesignElement block = (IRfDesignElement) blockInstance.getBinding(false);
		// keep only constants that are evaluated independent from context, always valid:
		ELSpecialization newSpec = null;
		// Keeps only parameters whose names appear in the constants map, since those are evaluated
		// independently of context and stay valid after the working data is cleared.
		Map<String, IRfNamedElement> workingParamMap = ELUtils.internalComputeConstantsMap(block, blockInstance.getDescription());
		// With no context-independent constants, the block keeps no parameter values at all, only
		// its inner scopes with constants.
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
		// putIfAbsent returns the earlier equal specialization if one exists, so all equal
		// specializations of the same block end up sharing one object.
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
		// Iterates over a snapshot of the keys, so entries added to the concurrent map while
		// parameters are re-computed are not visited in this pass.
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
			// Only grows a specialization when re-resolution produced more parameters than the
			// instance already holds; an equal or smaller result leaves the existing
			// specialization untouched.
			if (newValues.size() > existingValues.size()) {
				// Existing values take precedence: they are copied first and new values are only
				// added for keys still absent, so re-resolution can add parameters but never
				// overwrite one already set.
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
			return;
		}
		// Working caches are reset and the monitor initialized before any phase work, so no cached
		// data from an earlier run is reused.
		cleanWorking();
		initMonitor(monitor);

		// step B: Begin elaboration
		setBuildPhase(ELBuildPhase.ELABORATION_MAIN);

		// step C: Initialize
		Set<IRfInstanceElement> remainingDescriptions = Collections.newSetFromMap(new IdentityHashMap<>());
		remainingDescriptions.addAll(changedDescriptions);
		Set<IRfDesignElement> remainingDesigns = Collections.newSetFromMap(new IdentityHashMap<>());
		remainingDesigns.addAll(changedDesigns);
		Set<String> changedDesignNames = new LinkedHashSet<>();
		for (IRfDesignElement changedDesign : changedDesigns) {
			if (changedDesign instanceof IELDesign) {
				((IELDesign) changedDesign).cleanElaborationInfo();
			}
			// A VHDL architecture is recorded under its entity's name, so obsolete-element cleanup
			// matches it by entity and not by architecture name.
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
		List<IELMemory> updatedMemorySegments = updateIncrementalDelta(delta, changedDesigns, changedDescriptions,
				remainingDesigns, remainingDescriptions, updatedElaboratedPaths, unelaboratedCandidates,
				elaboratedCandidates, monitor);

		// Obsolete cleanup runs after the update and receives its memory segments together with
		// the remaining designs and descriptions.
		cleanIncrementalObsolete(changedDesignNames, remainingDesigns, remainingDescriptions, hasRemovedDescriptions,
				updatedMemorySegments, unelaboratedCandidates, elaboratedCandidates, monitor);

		// step G: Resolve bound instances as well in this region
		resolveBoundInstancesIncremental(changedDescriptions, updatedElaboratedPaths, unelaboratedCandidates,
				elaboratedCandidates, monitor);

		validateCandidates(unelaboratedCandidates);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "\nUnelaborated changed designs:", unelaboratedCandidates);
		if (hasRemovedDescriptions) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Removed descriptions");
		}

		logger.debug(ElaborationDebugZone.INCREMENTAL, "Remaining designs:", remainingDesigns);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Remaining descriptions:", remainingDescriptions, "\n");
	}

}
