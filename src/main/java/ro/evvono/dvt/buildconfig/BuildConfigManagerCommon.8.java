package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.CdtFileType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.UsageBeforeDeclarationScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.DVTUtilsCommon.ReplaceSysvarsPolicy;

public abstract class BuildConfigManagerCommon {

    /**
     * Project -> active build config map.
     */
    private static Map<IProject, ActiveBuildConfig> fBuildConfigMap = new ConcurrentHashMap<>();

    public static boolean isPssCpp(IProject project){
        // Unboxing the casted value throws if the directive yields null. The same holds for every
        // primitive-returning getter below.
        return (boolean) getDVTConfig(project, Directive.PSS_CPP);
    }

    public static boolean isPrintDebugDeltaInfo(IProject project) {
        return (boolean) getDVTConfig(project, Directive.PRINT_INCREMENTAL_DELTA_DEBUG);
    }

    public static CdtFileTypeAutoMapKind getCdtFileTypeAutoMapKind(IProject project) {
        return (CdtFileTypeAutoMapKind) getDVTConfig(project, Directive.CDT_FILE_TYPE_AUTO_MAP);
    }

    public static Map<String, CdtFileType> getCdtFileTypeMap(IProject project) {
        List<Invocation> invocation = getInvocations(project);
        if (invocation == null) {
            return null;
        }
        // The first invocation that defines a file type map wins, and later invocations are not
        // consulted. Null means no invocation defines one.
        for (Invocation inv : invocation) {
            if (inv.getState().fCdtFileTypeMap != null) {
                return inv.getState().fCdtFileTypeMap;
            }
        }
        return null;
    }

    public static AdditiveValueStringList getAutoconfigScanDirs(IProject project, Invocation invocation) {
        AdditiveValueStringList scanDirs = (AdditiveValueStringList) BuildConfigManager.getDVTConfig(project, invocation, Directive.AUTOCONFIG_SCAN_ROOT);
        if (scanDirs == null) {
            scanDirs = new AdditiveValueStringList();
        }
        return scanDirs;
    }

    public static long getSimLogBufferMaxSize(IProject project, Invocation invocation) {
        int maxSize = (int) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_BUFFER_MAX_SIZE);
        // The directive is expressed in millions, so a configured 5 yields a 5000000 limit. The
        // multiplication is done in long so large settings do not overflow int.
        return 1000000L * maxSize;
    }

    public static List<Pattern> getSimLogUserSpecifiedPatterns(IProject project, Invocation invocation) {
        List<String> userSpecifiedRegexList = (List<String>) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_PATTERN);
        if (userSpecifiedRegexList == null || userSpecifiedRegexList.isEmpty()) {
            return null;
        }

        List<Pattern> userSpecifiedPatterns = userSpecifiedRegexList.stream()
                .map((String x) -> Pattern.compile(x, Pattern.DOTALL))
                .collect(Collectors.toList());
        // Never true after the emptiness check above, because the stream keeps one pattern per
        // regex. Any regex that does not compile makes Pattern.compile throw before this point.
        if (userSpecifiedPatterns == null || userSpecifiedPatterns.isEmpty()) {
            return null;
        }
        return Collections.unmodifiableList(userSpecifiedPatterns);
    }

    public static Map<Pattern, String> getSimLogReplaceMap(IProject project, Invocation invocation) {
        Map<String,String> replaceStringMap = (Map<String, String>) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_REPLACE);
        if (replaceStringMap == null) {
            return Collections.emptyMap();
        }
        // LinkedHashMap keeps the configured order, so the replacements are applied in a
        // predictable order. Returns an empty map rather than null when the directive is missing.
        Map<Pattern, String> replaceMap = new LinkedHashMap<>();
        replaceStringMap.forEach((regex, replaceString) -> {
            replaceMap.put(Pattern.compile(regex), replaceString);
        });
        return replaceMap;
    }

    public static EnumSet<AutoconfigDebugKind> getAutoconfigDebugKind(IProject project, Invocation invocation) {
        EnumSet<AutoconfigDebugKind> result = EnumSet.noneOf(AutoconfigDebugKind.class);

        @SuppressWarnings("unchecked")
        AdditiveValueEnumList<AutoconfigDebugKind> debugKinds = (AdditiveValueEnumList<AutoconfigDebugKind>) BuildConfigManager.getDVTConfig(project, invocation, Directive.AUTOCONFIG_DEBUG_KIND);
        if (debugKinds == null) {
            return result;
        }

        // Duplicate kinds collapse into a single entry in the EnumSet.
        debugKinds.forEach(e -> result.add(e));
        return result;
    }

    public static List<String> getSkipIncrementalCompileDeps(IProject project) {
        return (List<String>) BuildConfigManager.getDVTConfig(project, Directive.E_SKIP_INCR_DEP);
    }

    public static List<String> getAlteraAutoconfigQipFiles(IProject project, Invocation invocation) {
        return (List<String>) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_AUTOCONFIG_QUARTUS_QIP);
    }

    public static List<String> getAlteraAutoconfigQipSearchPaths(IProject project, Invocation invocation) {
        AdditiveValueStringList scanDirs = (AdditiveValueStringList) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_AUTOCONFIG_QUARTUS_QIP_SEARCH_PATH);
        if (scanDirs == null) {
            return new ArrayList<>();
        } else {
            // This hands back the list's own data rather than a copy. The empty fallback list is a
            // fresh ArrayList on every call.
            return scanDirs.getData();
        }
    }

    public static UsageBeforeDeclarationScope getUsageBeforeDeclarationScope(IProject project) {
        // When the directive is absent, or present with a null value, the scope falls back to
        // INVOCATION.
        boolean hasDirective = hasDirective(project, Directive.DEF_BEFORE_USE_CHECK);
        if (!hasDirective) {
            return UsageBeforeDeclarationScope.INVOCATION;
        } else {
            UsageBeforeDeclarationScope value = (UsageBeforeDeclarationScope) getDVTConfig(project, Directive.DEF_BEFORE_USE_CHECK);
            if (value == null) {
                return UsageBeforeDeclarationScope.INVOCATION;
            } else {
                return value;
            }
        }
    }

    public static boolean getXStepIntoInitialization(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_STEP_INTO_INITIALIZATION);
    }

    public static boolean getXStepIntoNewThreads(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_STEP_INTO_NEW_THREADS);
    }

    public static boolean getXLogExecutedStatement(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_LOG_EXECUTED_STATEMENT);
    }

    public static boolean getXAddExtraDebugInfo(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_ADD_EXTRA_DEBUG_INFO);
    }

    public static int getXMaxDynamicArrayLimit(IProject project) {
        return (Integer) getDVTConfig(project, Directive.DVTX_MAX_DYNAMIC_ARRAY_LIMIT);
    }

    public static boolean getXStepIntoAssigns(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_STEP_INTO_ASSIGNS);
    }

    public static boolean getXShowOnlyCurrentThread(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_SHOW_ONLY_CURRENT_THREAD);
    }

    public static boolean getXBreakLastExecutedStatement(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_BREAK_LAST_EXECUTED_STATEMENT);
    }

    public static boolean getXIgnoreFinish(IProject project) {
        return (Boolean) getDVTConfig(project, Directive.DVTX_IGNORE_FINISH);
    }

    public static int getXTimeoutFinish(IProject project) {
        return (int) getDVTConfig(project, Directive.DVTX_TIMEOUT_FINISH);
    }
    
    public static int getXVcdDumpMaxMemSize(IProject project) {
        return (int) getDVTConfig(project, Directive.DVTX_VCD_DUMP_MAX_ARRAY_SIZE);
    }
    
    public static int getXRuntimeElabMaxDepth(IProject project) {
        return (int) getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_MAX_DEPTH);
    }

    public static boolean getXDemoteUserErrors(IProject project) {
        return (boolean)getDVTConfig(project, Directive.DVTX_DEMOTE_USER_ERRORS);
    }
    
    public static int getXRuntimeElabUniqueIssuesTerminateThreshold(IProject project) {
        return (Integer)getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_UNIQUE_ISSUES_TERMINATE_THRESHOLD);
    }

    public static List<Pattern> getXRuntimeElabIssueFilterPatterns(IProject project) {        
        List<Pattern> issueFilterPatterns = new ArrayList<Pattern>();

        // addAll throws if the directive yields null. The result is a new mutable list, so callers
        // can change it without touching the config value.
        issueFilterPatterns.addAll((List<Pattern>)getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX));

        return issueFilterPatterns;
    }
    
    public static List<ElementPath> getXRuntimeElabBBoxFilterPrefixes(IProject project) {        
        List<ElementPath> prefixPaths = new ArrayList<ElementPath>();

        // The config value is copied into a new list here as well, and the same null rule applies.
        prefixPaths.addAll((List<ElementPath>)getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_BBOX_INSTANCE_PREFIX));

        return prefixPaths;
    }

    public static int getXRuntimeElabMaxLoopIterations(IProject project) {
        return (Integer)getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_MAX_LOOP_ITERATIONS);
    }
    
    public static boolean getXInheritBuildEnvVars(IProject project) {
        return (boolean)getDVTConfig(project, Directive.DVTX_INHERIT_BUILD_ENV_VARS);
    }

    public static String getXRuntimeNativeDir(IProject project) {
        return (String)getDVTConfig(project, Directive.DVTX_RUNTIME_NATIVE_DIR);
    }

    public static boolean getXDisablePortOptimizations(IProject project) {
        return (boolean)getDVTConfig(project, Directive.DVTX_DISABLE_PORT_OPTIMIZATIONS);
    }

    public static VerissimoCompilationChecks getVerissimoChecks(IProject project) {
        return (VerissimoCompilationChecks) getDVTConfig(project, Directive.VERISSIMO_CHECKS);
    }

    public static String getVerissimoBaselineReport(IProject project) {
        String xmlReportPath = (String) getDVTConfig(project, Directive.VERISSIMO_BASELINE_REPORT);
        // System variables that cannot be resolved are left as written. User-defined environment
        // variables are taken from the last invocation that defines them.
        return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(xmlReportPath, ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                envVarName -> BuildConfigManager.getUserDefinedEnvVar(project, envVarName, EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
    }

    public static String getVerissimoRulesetPath(IProject project) {
        return (String) getDVTConfig(project, Directive.VERISSIMO_RULESET);
    }

    public static String getVerissimoWaiversPath(IProject project) {
        return (String) getDVTConfig(project, Directive.VERISSIMO_WAIVERS);
    }

    public static AdditiveValueStringList getParserProfile(IProject project) {
        AdditiveValueStringList list = (AdditiveValueStringList)getDVTConfig(project, Directive.PROFILE_PARSER);
        if (list == null) {
            list = new AdditiveValueStringList();
        }
        return list;
    }

    /**
     * Removes the dummy project from the build config map.
     */
    public static void removeProject(IProject dummyProject) {
        // Drops the project's active build config entry. Later lookups for that project find no
        // entry.
        fBuildConfigMap.remove(dummyProject);
    }
    
    // +dvtx_disable_native_compilation
    public static boolean getXDisableNativeCompilation(IProject project) {
        // Environment override first: when the variable is set, the flag is on whatever the build
        // config says. Otherwise the flag is on if any invocation declares the property,
        // regardless of its value.
        if (getDvtxEnvVarOverride("+dvtx_disable_native_compilation")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_disable_native_compilation") != null) {
                return true;
            }
        }        
        return false;
    }

    // +dvtx_native_trace
    public static boolean getXNativeTrace(IProject project) {
        if (getDvtxEnvVarOverride("+dvtx_native_trace")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_native_trace") != null) {
                return true;
            }
        }        
        return false;
    }

    // +dvtx_native_verbosity
    public static boolean getXNativeVerbosity(IProject project) {
        if (getDvtxEnvVarOverride("+dvtx_native_verbosity")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_native_verbosity") != null) {
                return true;
            }
        }        
        return false;
    }

    // +dvtx_native_no_gen
    public static boolean getXNativeNoGen(IProject project) {
        if (getDvtxEnvVarOverride("+dvtx_native_no_gen")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_native_no_gen") != null) {
                return true;
            }
        }        
        return false;
    }

   // +dvtx_native_jimpl_uvm
    public static boolean getXNativeJimplUvm(IProject project) {
        if (getDvtxEnvVarOverride("+dvtx_native_jimpl_uvm")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_native_jimpl_uvm") != null) {
                return true;
            }
        }        
        return false;
    }
   
    // +dvtx_32bit
    public static boolean getXNative32Bit(IProject project) {        
        if (getDvtxEnvVarOverride("+dvtx_32bit")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_32bit") != null) {
                return true;
            }
        }        
        return false;
    }
    
    // +dvtx_assertions
    public static boolean getXAssertions(IProject project) {
        if (getDvtxEnvVarOverride("+dvtx_assertions")){
            return true;
        } else {
            if (nativeFindProperty(project, "+dvtx_assertions") != null) {
                return true;
            }
        }        
        return false;
    }
    
    // +dvtx_ucis
    public static boolean getXUCIS(IProject project) {
        // Unlike the other native flags, this one has no environment override and is read only
        // from the build config.
        if (nativeFindProperty(project, "+dvtx_ucis") != null) {
            return true;
        }        
        return false;
    }

    // +dvtx_coverage
    public static boolean getXCoverage(IProject project) {
        if (nativeFindProperty(project, "+dvtx_coverage") != null) {
            return true;
        }        
        return false;
    }

    // Try to find a dvtx native boolean property in any invocation
    public static String nativeFindProperty(IProject project, String propertyName) {
        // Returns null both when the project has no invocations and when no invocation declares
        // the property, so callers cannot tell these cases apart.
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        for (Invocation invocation : invocations) {
            for (BuildConfigProperty bcProp : invocation.getProperties()) {        
                // Only properties of kind 11 are matched, and the first matching invocation in
                // list order wins. The property's value is returned, which may be null even when
                // the property exists.
                if ((bcProp.getKind() == 11) && propertyName.equals(bcProp.getName())) {
                    return bcProp.getValue();
                }
            }
        }
        return null;
    }

    private static boolean getDvtxEnvVarOverride(String propertyName) {
        // The lookup key drops the leading character and upper-cases the rest, so
        // "+dvtx_native_trace" is read from DVT_RUN_CONFIG_OVERRIDE_DVTX_NATIVE_TRACE. Only the
        // variable's presence counts: any value, including an empty one, turns the flag on.
        String envString = System.getenv("DVT_RUN_CONFIG_OVERRIDE_"+ propertyName.substring(1).toUpperCase());
        if (envString != null) {
            return true;
        }        
        return false;
    }
    
    public static MinTypMax getMinTypMaxSelection(IProject project){
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return MinTypMax.TYP;
        }
        // The first invocation that sets a selection wins. TYP is the default when no invocations
        // exist or none sets one.
        for (Invocation inv : invocations) {
            if (inv.getState().fMinTypMax != null) {
                return inv.getState().fMinTypMax;
            }
        }
        return MinTypMax.TYP;        
    }

    /**
     * Returns the live concurrent map, not a copy, so changes made through it affect every caller.
     */
    public static Map<IProject, ActiveBuildConfig> getBuildConfigMap() {
        return fBuildConfigMap;
    }

    public static boolean isParallelParsingEnabled(IProject project) {
        // An environment override replaces the build config value completely. Parallel parsing
        // needs more than one thread, so a value of 1 (or less) means sequential parsing.
        Integer value = (Integer)Directive.ENABLE_PARALLEL_PARSE.getEnvVarOverride();
        if (value != null) {            
            return value > 1;
        }
        return (int) BuildConfigManager.getDVTConfig(project, Directive.ENABLE_PARALLEL_PARSE) > 1;
    }

    public static int getParseNofThreads(IProject project) {
        // Returns the raw directive value, even when it is 1 or less and isParallelParsingEnabled
        // would report false.
        return (int) BuildConfigManager.getDVTConfig(project, Directive.ENABLE_PARALLEL_PARSE);
    }

    /**
     * Says which invocation's user-defined environment variables take priority when resolving
     * variable references.
     */
    public static enum EnvVarReplacementPriorityPolicy {
        FIRST_INVOCATION, LAST_INVOCATION, NO_INVOCATION,
    }

    /**
     * Says how the database is persisted. For loads it also records the invocation to load from,
     * and for precompiled modes an optional library name, where null means the manual variant.
     * Instances are created only through the factory methods.
     */
    public static class PersistenceModeWrapper {
        public PersistenceMode persistenceMode;
        public Invocation invocation;
        public String libraryName;

        private PersistenceModeWrapper() {
        }

        public static PersistenceModeWrapper regular() {
            PersistenceModeWrapper result = new PersistenceModeWrapper();
            result.persistenceMode = PersistenceMode.REGULAR;
            return result;
        }

        public static PersistenceModeWrapper precompiledDbManualSave() {
            return precompiledDbSave(null);
        }

        public static PersistenceModeWrapper precompiledDbSave(String libName) {
            PersistenceModeWrapper result = new PersistenceModeWrapper();
            result.persistenceMode = PersistenceMode.PRECOMPILED_DB_SAVE;
            result.libraryName = libName;
            return result;
        }

        public static PersistenceModeWrapper precompiledDbManualLoad(Invocation invocation) {
            return precompiledDbLoad(invocation, null);
        }

        public static PersistenceModeWrapper precompiledDbLoad(Invocation invocation, String libName) {
            PersistenceModeWrapper result = new PersistenceModeWrapper();
            result.persistenceMode = PersistenceMode.PRECOMPILED_DB_LOAD;
            result.invocation = invocation;
            result.libraryName = libName;
            return result;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses the same three fields as equals, so wrappers that are equal produce the same
            // hash when used as keys.
            result = prime * result + ((invocation == null) ? 0 : invocation.hashCode());
            result = prime * result + ((libraryName == null) ? 0 : libraryName.hashCode());
            result = prime * result + ((persistenceMode == null) ? 0 : persistenceMode.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PersistenceModeWrapper)) return false;
            PersistenceModeWrapper other = (PersistenceModeWrapper) obj;
            if (invocation == null) {
                if (other.invocation != null) return false;
            } else if (!invocation.equals(other.invocation)) return false;
            if (libraryName == null) {
                if (other.libraryName != null) return false;
            } else if (!libraryName.equals(other.libraryName)) return false;
            // The enum constants are singletons, so comparing by identity is enough here.
            if (persistenceMode != other.persistenceMode) return false;
            return true;
        }

        @Override
        public String toString() {
            // toString throws if persistenceMode is null. A null invocation is passed as a null
            // argument, which %d prints as "null".
            return String.format("[Persistence mode %s, Invocation %d, library name \"%s\"]", persistenceMode.toString(),
                    invocation == null ? null : invocation.getState().invocationNumber, libraryName);
        }
    }

    public static enum PrecompileGlobalMode {
        NO_GLOBAL_PRECOMPILE,
        MANUAL_SAVE,
        AUTO_SAVE,
        AUTO_LOAD,
        XILINX_ALTERA_SAVE,
        XILINX_ALTERA_LOAD;

        /**
         * Returns true if this mode matches any of the given modes. An empty argument list gives
         * false.
         */
        public boolean isAny(PrecompileGlobalMode... modes) {
            for (PrecompileGlobalMode mode : modes) {
                if (this == mode) {
                    return true;
                }
            }
            return false;
        }

        public boolean isAuto() {
            return isAny(AUTO_SAVE, AUTO_LOAD);
        }

        public boolean isXilinxAltera() {
            return isAny(XILINX_ALTERA_SAVE, XILINX_ALTERA_LOAD);
        }
    }

    public static enum PersistenceMode {
        REGULAR,
        PRECOMPILED_DB_SAVE,
        PRECOMPILED_DB_LOAD;
    }

}
