package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Contains all the information collected over a project.</p> It also contains the memory where all the instances
 * and the actual values of parameters are stored.
 */
public class ELManager {
	
	/** the project corresponding to this elaboration manager */
    private final RfMixedLangProject mixedLangProject;
    
    
    
    /** a record for bind elements and their elaborated paths */
    static class ElaboratedTargetPathWithOrigin {
        
    	
        public final ElementPath targetPath;
        public final ELBindElementPath.ELBindElementPathKind kind;
        public final ElementPath origin;
        
        
        
        private ElaboratedTargetPathWithOrigin(final ElementPath targetPath, final ELBindElementPath.ELBindElementPathKind kind, final ElementPath origin) {
            this.targetPath = targetPath;
            this.kind = kind;
            this.origin = origin;
        }
        
        
        
        /**
         * Returns null when any part is missing, so callers such as addElaboratedBind must accept
         * and ignore a null record.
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
            // Formats as origin#kind#targetPath.
            sb.append(origin).append("#").append(kind).append("#").append(targetPath);
            return sb.toString();
        }
        
    }
    
    
    
    /**
     * Structure which provides fast access in order to do elaborated paths for binds
     */
    static class BindWithElaboratedPaths {
        
    	
        /** the content of this structure  */
        Map<IRfInstanceElement, List<ElementPath>> content = new IdentityHashMap<IRfInstanceElement, List<ElementPath>>();
        
        
        
        private BindWithElaboratedPaths() {
        }
        
        

        void addPreElaboratedBind(final IRfInstanceElement bind, final List<ElementPath> paths) {
            this.content.put(bind, paths);
        }
        
        
        
        /**
         * Appends the same hierarchy path to every bind recorded for the scope; entries whose list
         * is null are left as they are.
         */
        void updateAllBindsWithPath(final ElementPath hierarchyPath) {
            for (Map.Entry<IRfInstanceElement, List<ElementPath>> e : this.content.entrySet()) {
                final List<ElementPath> value = e.getValue();
                if (value == null) {
                    /* no potential data so we got nothing to update */
                    continue;
                }
                value.add(hierarchyPath);
            }
        }
        
        
        
        List<ElementPath> getPathsForBind(final IRfInstanceElement bind) {
            return this.content.get(bind);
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
            // The counter is bumped once per pre-elaborated path, not once per bind, so a bind
            // with several target paths counts several times.
            state.incrementNofPotentialBinds();
            // Read once per path but identical for all of them; it keys elaboratedBindScopePaths
            // in the partial-path cases below.
            final IRfScopeElement potentialEnclosingScope = potential.getEnclosingScope();
            // The lookup table maps each enum constant to a case number, so case 1 to 4 follow the
            // enum's declaration order; reordering the enum constants without rebuilding the table
            // would send kinds to the wrong branch.
            switch ($SWITCH_TABLE$ro$amiq$dvt$elaboration$model$ELBindElementPath$ELBindElementPathKind()[preElaboration.getKind()
                    .ordinal()]) {
                case 1:
                case 2: {
                    /* here we can have elaborated paths, but we will add like a binding. This mean, the path will be deployed
                     * in definition scopes */
                    if (definitionScope instanceof IRfLibraryElement) {
                        /* we have a bind in a library scope with complete elaborated path, a well formed hierarchy */
                        final IHidObject hidObject = preElaboration.getTarget();
                        final ElementPath newPath = ElementPath.from(HidUtils.toNiceString(hidObject), ".");
                        if (newPath != null) {
                            final ElaboratedTargetPathWithOrigin newPathWithOrigin = ElaboratedTargetPathWithOrigin.of(newPath, preElaboration.getKind(), ELConstants.LIBRARY_PATH);
                            this.addElaboratedBind(potential, newPathWithOrigin);
                            this.logger.debug(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", newPathWithOrigin);
                        } /* else : ignore ill formed paths */
                    } else {
                        // The map is created lazily so projects without binds never allocate it;
                        // every reader must therefore accept a null map.
                        if (this.potentialBindsByElement == null) {
                            this.potentialBindsByElement = new OptimizedLinkedHashMap<IRfNamedElement, List<PreElaboratedBindInstance>>();
                        }
                        final List<PreElaboratedBindInstance> bindsByElement = this.potentialBindsByElement.computeIfAbsent(
                                definitionScope, key -> new ArrayList<PreElaboratedBindInstance>(4));
                        bindsByElement.add(PreElaboratedBindInstance.of(potential, preElaboration));
                    }
                    break;
                }
                case 3: {
                    final IHidObject hidObject = preElaboration.getTarget();
                    if (hidObject == null) {
                        break;
                    }
                    final Hid hid;
                    // Only plain identifiers and accesses are accepted; for an access the parent
                    // identifier is used, so the first path segment names the target scope.
                    switch ($SWITCH_TABLE$ro$amiq$dvt$model$reflection$semantic$extension$IHidObject$HidKind()[hidObject.getHidKind()
                            .ordinal()]) {
                        case 1: {
                            hid = (Hid) hidObject;
                            break;
                        }
                        case 3: {
                            hid = ((HidAccess) hidObject).getParentHid();
                            break;
                        }
                        default: /* skip; */
                            // The continue skips this pre-elaboration and moves to the next one;
                            // it does not leave the method.
                            continue;
                    }
                    /* only targets without a parent access are handled here */
                    if (hid.getParentAccess() != null) {
                        // A target that is itself reached through another access cannot be keyed
                        // by a single name, so it is dropped here.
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
                    // Each bind gets its own path list per enclosing scope; a second
                    // pre-elaboration of the same bind in the same scope replaces the earlier
                    // list, since the map put overwrites.
                    final BindWithElaboratedPaths bindsWithPathByTypeName = this.elaboratedBindScopePaths
                            .computeIfAbsent(potentialEnclosingScope, key -> new BindWithElaboratedPaths());
                    final List<ElementPath> prevPathsByTypeName = new ArrayList<ElementPath>(2);
                    // Binds declared in a library scope start with the library path, so they match
                    // even before any hierarchy path is added by updateElaboratedBindScopePath.
                    if (potentialEnclosingScope instanceof IRfLibraryElement) {
                        prevPathsByTypeName.add(ELConstants.LIBRARY_PATH);
                    }
                    bindsWithPathByTypeName.addPreElaboratedBind(potential, prevPathsByTypeName);
                    break;
                }
                case 4: {
                    final String targetScope = potential.getTargetScope();
                    // Case 4 resolves by the bind's explicit target scope rather than by the
                    // target's identifier name, but otherwise records the bind the same way as
                    // case 3.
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
    
    
    
    /** the memory where all the instances and parameter values are stored */
    private IELMemory mem;
    
    /** stores the parameter value of defparams, if any */
    private ELParamValues.BuildConfigDefparams buildConfigDefparamValues;
    
    /** stores the information for elaborated binds, if any */
    private Map<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> elaboratedBinds;
    
    /** stores for each scope, all the binds that are needed in that scope */
    private Map<IRfNamedElement, List<PreElaboratedBindInstance>> potentialBindsByElement;
    
    /** store all partially evaluated binds, keyed by target name */
    private Map<String, List<PreElaboratedBindInstance>> potentialBindsByName;
    
    /** store partially elaborated paths for binds , if any, keyed by the scope where the binds occur */
    private Map<IRfScopeElement, BindWithElaboratedPaths> elaboratedBindScopePaths;
    
    /** provides a bi-level cache for port connections */
    private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> portConnectionsCache;
    
    /** provides a bi-level cache for instance overriden param values */
    private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> parameterOverridesCache;
    
    /** provides a bi-level cache for default parameter values (case-sensitive map) */
    private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseSensitiveParameterDefaultValuesCache;
    
    /** provides a bi-level cache for default parameter values (case-insensitive map) */
    private ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> caseInsensitiveParameterDefaultValuesCache;
    
    /** provides a list of all defparams for a single design element */
    private ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> defparamsCache;
    
    /** stores the hierarchical paths of sub-instance copies */
    private List<ElementPath> subInstanceCopiesCache;
    
    /** the data type contexts of the IDataType, per thread */
    private Map<Thread, Map<IDataType, BitVectorContext>> dataTypeContexts;
    
    /** cache for resolved method bodies */
    private ConcurrentHashMap<IRfMethodElement, IHidOperator> methodBodiesCache;
    
    /** cache for results of method type methods. The key is a tuple of method and resolved arguments */
    private ConcurrentHashMap<MethodWithArguments, IELParamValue> methodCallResultCache;
    
    private ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues;
    
    private Set<IRfNamedElement> defferedResolutionScopes;
    
    private Function<ElementPath, ELInstance> instanceSupplierIncremental;
    
    /** the logger for this elaboration manager */ 
    public final ELLogger logger;
    
    public final ELManagerState state;
    
    /** the read configuration for this elaboration manager */
    private final ELManagerConfiguration config;
    
    /** manages the potential defparam values */
    private ELConstantsManager constantsManager;
    
    private final Object SYNC_MONITOR_INSTANCE = new Object();
    
    private final Object SYNC_MONITOR_PT_DEFPARAMS = new Object();
    
    private final Object SYNC_MONITOR_BINDS = new Object();
    
    private final Object SYNC_MONITOR_BIND_SCOPES = new Object();
    
    private static volatile int[] $SWITCH_TABLE$ro$amiq$dvt$model$reflection$semantic$extension$IHidObject$HidKind;
    
    private static volatile int[] $SWITCH_TABLE$ro$amiq$dvt$elaboration$model$ELBindElementPath$ELBindElementPathKind;
    
    
    
    void storeInstanceAndParamValues(final ELInstance instance) {
        if (instance.isArrayOfInstancesBlock()) {
            return;
        }
        if (instance.isSkipped()) {
            return;
        }
        final ElementPath currentPath = instance.getHierarchyPath();
        // Instances may be stored from several threads; the same monitor guards reads in
        // safeMemInstanceFor and maxGenerateRecurrenceDepthReached.
        synchronized (SYNC_MONITOR_INSTANCE) {
            this.mem.put(currentPath, instance);
        }
        this.logger.debug(ElaborationDebugZone.FIRST_PASS, "* Stored instance and param values for :", currentPath);
    }
    
    
    
    public ELInstance safeMemInstanceFor(final ElementPath path) {
        synchronized (SYNC_MONITOR_INSTANCE) {
            final ELInstance instance = this.mem.instanceFor(path);
            // When the memory has no instance, the incremental supplier, if set, builds it on
            // demand inside the lock, so callers never see a half-filled lookup.
            if (instance != null || this.instanceSupplierIncremental == null) {
                return instance;
            }
            return this.instanceSupplierIncremental.apply(path);
        }
    }
    
    
    
    /**
     * Unsynchronized variant; only for callers that already hold SYNC_MONITOR_INSTANCE or run
     * single-threaded.
     */
    public ELInstance memInstanceFor(final ElementPath path) {
        final ELInstance instance = this.mem.instanceFor(path);
        if (instance == null && this.instanceSupplierIncremental != null) {
            return this.instanceSupplierIncremental.apply(path);
        }
        return instance;
    }
    
    
    
    public ELInterfacePortInstance getInterfacePortInstance(final ElementPath instancePath, final IRfPortElement port) {
        final ELInstance instance = safeMemInstanceFor(instancePath);
        // Returns null when no instance exists for the path; port must not be null when an
        // instance is found.
        return instance != null ? instance.getInterfacePortInstance(port.getName()) : null;
    }
    
    
    
    public RfMixedLangProject getMixedLangProjectParent() {
        return this.mixedLangProject;
    }
    
    
    
    IRfSingleLangProject getSingleLangProjectParent(final LanguageKind languageKind) {
        // Only VLOG and VHDL map to a project; any other kind yields null.
        return languageKind == LanguageKind.VLOG ? this.mixedLangProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID)
                : languageKind == LanguageKind.VHDL ? this.mixedLangProject.getSingleLangProject(LanguageKind.VHDL.NATURE_ID)
                : null;
    }
    
    
    
    ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> getParameterDefaultValuesCache(final boolean isCaseSensitive) {
        return isCaseSensitive ? this.caseSensitiveParameterDefaultValuesCache : this.caseInsensitiveParameterDefaultValuesCache;
    }
    
    
    
    void addBuildConfigDefparamValue(final ElementPath newKey, final ELParamValues.BuildConfigParamKeyValueLocationTuple value) {
        synchronized (SYNC_MONITOR_PT_DEFPARAMS) {
            if (this.buildConfigDefparamValues == null) {
                this.buildConfigDefparamValues = new ELParamValues.BuildConfigDefparams();
            }
            final ELParamValues.BuildConfigParamKeyValueLocationTuple prevDefparam = this.buildConfigDefparamValues.addDefparam(newKey,
                    value);
            // A non-null previous value means the key already had a defparam, which is logged as
            // an additional value; the counter only counts such repeats here, while
            // addPotentialDefparamValue counts every call.
            if (prevDefparam != null) {
                this.logger.debug(ElaborationDebugZone.FIRST_PASS, "Additional potential defparam value for:", value);
                this.state.incrementNofPotentialDefparams();
            }
        }
    }
    
    
    
    public Map<String, ELParamValues.BuildConfigParamKeyValueLocationTuple> getBuildConfigDefparamValues(final ElementPath key,
            final boolean caseSensitive) {
        return this.buildConfigDefparamValues != null ? this.buildConfigDefparamValues.getDefparams(key, caseSensitive) : null;
    }
    
    
    
    void addPotentialDefparamValue(final ElementPath newKey, final ELParamValues.ParamKeyValueLocationTuple value) {
        synchronized (SYNC_MONITOR_PT_DEFPARAMS) {
            final List<ELParamValues.ParamKeyValueLocationTuple> defparams = this.constantsManager.addPotentialDefparamValue(newKey,
                    value);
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
        // Starts at 1 because the element itself is one occurrence of the binding; with a limit of
        // 1 or less the check is always reached.
        int count = 1;
        if (count >= this.config.maxReccurenceDepth) {
            return true;
        }
        // The grandparent is taken because the immediate parent is the generate scope holding the
        // element. Example: for top.g.u the walk starts at top; a path too short to have a
        // grandparent counts as reached.
        ElementPath parent = ElementPath.upperPathOf(ElementPath.upperPathOf(elementPath));
        if (parent == null) {
            return true;
        }
        synchronized (SYNC_MONITOR_INSTANCE) {
            for (; parent != null && parent.length() > 0; parent = ElementPath.upperPathOf(parent)) {
                IRfNamedElement parentBinding = this.mem.bindingFor(parent, false);
                if (parentBinding == null && this.instanceSupplierIncremental != null) {
                    final ELInstance instance = this.instanceSupplierIncremental.apply(parent);
                    if (instance != null) {
                        parentBinding = instance.getBinding(false);
                    }
                }
                // An ancestor whose binding is unknown, even after the incremental supplier, stops
                // elaboration by reporting the limit as reached.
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
            final List<ElaboratedTargetPathWithOrigin> values = this.elaboratedBinds.computeIfAbsent(description,
                    key -> OptimizedUtils.listCreate(1));
            values.add(elabPathWithOrigin);
            this.state.incrementNofBinds();
        }
    }
    
    
    
    void addDeferredParamValues(final ElementPath hierarchyPath) {
        // Used as a concurrent set; keeps the first key instance for equal paths.
        this.deferredParamValues.computeIfAbsent(hierarchyPath, key -> hierarchyPath);
    }
    
    
    
    public void addDeferredResolutionScope(final IRfNamedElement defferedResolutionScope) {
        this.defferedResolutionScopes.add(defferedResolutionScope);
    }
    
    
    
    public Set<IRfNamedElement> getDeferredResolutionScope() {
        return this.defferedResolutionScopes;
    }
    
    
    
    boolean hasElaboratedBinds() {
        if (this.elaboratedBinds != null && !this.elaboratedBinds.isEmpty()) {
            return true;
        }
        return false;
    }
    
    
    
    Map<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> getElaboratedBinds() {
        return this.elaboratedBinds;
    }
    
    
    
    void updateElaboratedBindScopePath(final IRfScopeElement scope, final ElementPath hierarchyPath) {
        // Scopes without recorded binds are ignored; the lock keeps path appends from racing with
        // each other.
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
        // Returns null when any argument or the map is missing, or when the scope or bind has no
        // recorded paths.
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
        // An empty or missing map gives an empty list, but a missing name in a non-empty map gives
        // null, so callers must handle both.
        if (this.potentialBindsByName != null && !this.potentialBindsByName.isEmpty()) {
            return this.potentialBindsByName.get(name);
        }
        return Collections.emptyList();
    }
    
    
    
    List<PreElaboratedBindInstance> getPotentialBindsByElement(final IRfNamedElement binding) {
        // Same contract as getPotentialBindsByName: empty list when there are no binds at all,
        // null for an unknown binding.
        if (this.potentialBindsByElement != null && !this.potentialBindsByElement.isEmpty()) {
            return this.potentialBindsByElement.get(binding);
        }
        return Collections.emptyList();
    }
    
    
    
    public IHidOperator computeIfAbsentResolvedMethodBody(final IRfMethodElement methodElement,
            final IHidEvaluationGuardian guardian, final IHidEvaluator methodEvaluator) {
        // Returns null when the cache is not set or any argument is missing, so callers must
        // handle a null body.
        if (methodElement != null && guardian != null && methodEvaluator != null && this.methodBodiesCache != null) {
            return this.methodBodiesCache.computeIfAbsent(methodElement, key -> {
                // Hid resolution runs inside computeIfAbsent, so for a given method it happens at
                // most once per cache lifetime; prepareHotSwap clears the cache to force it again.
                if (isPermanentElaboration()) {
                    methodElement.resolveHidsForElaboration(this, this.config.semanticEnable);
                }
                // The guardian is copied so the conversion does not change the caller's guardian
                // state.
                return HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(), methodEvaluator);
            });
        }
        return null;
    }
    
    
    
    public void prepareHotSwap() {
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
            // putIfAbsent keeps the first result stored for a method and argument tuple.
            this.methodCallResultCache.putIfAbsent(new MethodWithArguments(method, argValues), result);
        }
    }
    
    
    
    public IELParamValue getMethodCallResult(final IRfMethodElement method, final ELParamValues argValues) {
        if (this.methodCallResultCache == null) {
            return null;
        }
        // Every lookup counts, even misses, so hits divided by counts gives the hit ratio.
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
        this.subInstanceCopiesCache.add(elementPath);
    }
    
    
    
    private void initDataTypeCache() {
        this.dataTypeContexts = new ConcurrentHashMap<Thread, Map<IDataType, BitVectorContext>>();
    }
    
    
    
    public Map<IDataType, BitVectorContext> getDataTypeCache(final Thread thread) {
        if (this.dataTypeContexts == null) {
            return null;
        }
        // Returns null until resetDataTypeCache has been called for this thread.
        return this.dataTypeContexts.get(thread);
    }
    
    
    
    public void resetDataTypeCache(final Thread thread) {
        if (this.dataTypeContexts == null) {
            return;
        }
        // Each thread gets a fresh identity map, so type contexts are keyed by object identity and
        // never shared across threads.
        this.dataTypeContexts.put(thread, new IdentityHashMap<IDataType, BitVectorContext>());
    }


}
