package ro.evvono.dvt.elaboration.core;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XGlobalCache;

/**
 * Entry point to the chip elaboration.
 * <p>
 * This class is used to launch the chip elaboration build.
 */
public class ELManager {
    
    private final ELManagerConfiguration config;
    
    private final RootDesignElement $root;
    
    private final RfMixedLangProject mixedLangProject;
    
    private boolean isSinglePass;
    
    private boolean allowSubInstanceCopies;
    
    private long timestamp;
    
    public final ELLogger logger;
    
    /**
     * Automatically detects the top designs. Returns an empty list or a single dummy implicit configuration
     * containing the detected tops.
     * 
     * @return
     *         List of IRfConfiguration objects representing the top configurations
     */
    @NotNull
    private List<IRfConfiguration> computeNoTopImplicitConfiguration() {
        // No libraries, no designs, or no uninstantiated design all give an empty list, which the
        // caller reports as UNSPECIFIED_TOP.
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
        
        Set<String> instantiatedNames = new LinkedHashSet<>();
        for (IRfDesignElement design : allDesign) {
            // Extract the module/entity/component instances.
            Collection<IRfInstanceElement> localInstances = new ArrayList<>();
            DesignUtils.getInstancesIncludingGenerate(localInstances, design, true);
            if (localInstances.isEmpty()) {
                // With empty tops disabled, a design with no instances and no generate blocks is
                // treated as instantiated so it never becomes a top. A design with no instances
                // but with generate blocks is skipped here and can still be chosen.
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
                    // Verilog modules resolve the instance type through the "logic" overload.
                    // Other design kinds use the plain associated type name.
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
        // Modules targeted by bind instances count as instantiated, so a bound module is never
        // picked as an implicit top.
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
            if (isVHDLDesign) {
                // VHDL identifiers are case-insensitive, so a VHDL design counts as instantiated
                // if any collected name matches ignoring case. Other languages need an exact,
                // case-sensitive match.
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
        // Every candidate comes from a non-vendor library of this project; the dummy configuration
        // reports the project of the first candidate as its own.
        final IRfSingleLangProject firstRfProject = topCandidates.iterator().next().getRfProject();
        
        StringJoiner topsText = new StringJoiner(", ");
        for (int i = 0; i < topCandidates.size(); i++) {
            // The check runs before the add, so the log lists up to 12 names (indices 0 to 11) and
            // then "...". For example, 15 candidates print 12 names followed by "...".
            if (i > 10) {
                topsText.add("...");
                break;
            }
            
            topsText.add(topCandidates.get(i).getName());
        }
        logger.debug(ElaborationDebugZone.STATS, "Found top design candidates: ", topsText.toString());
        
        // The configuration reports itself as a dummy. Its default liblist is all project
        // libraries, and it is set only when init() is called.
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
            if (lib.isVendorLibrary()) {
                continue;
            }
            // Vendor libraries are skipped, so their designs can never become implicit tops and
            // never add to the instantiated-name set.
            List<? extends IRfDesignElement> locals = lib.getDesignsWithPrefix("", 2);
            if (locals == null || locals.isEmpty()) {
                continue;
            }
            
            for (IRfDesignElement local : locals) {
                ElementKind designKind = DesignUtils.getDesignKind(local);
                // Because && binds tighter than ||, the architecture check applies only to VHDL
                // entities. Entities with an architecture stay as candidates.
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
        
        // returnValue is cleared only on the no-configuration path, and it is used to skip the
        // memory and stats printing in finally. Every other path, including errors, still prints
        // them.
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
                // Returns 0 when no configuration could be computed; all other outcomes return 1,
                // including logged failures and elaboration cancel.
                return 0;
            }
            // When only marking elaboration HID objects, the method stops after configurations are
            // computed. It still returns 0, but returnValue stays 1, so stats are printed.
            if (config.markElabHidObjects) {
                return 0;
            }
            // The warning is also issued when tops were detected automatically, because no
            // explicit -top directive exists.
            boolean hasNoMinusTopDirective = buildConfigTopProperties == null || buildConfigTopProperties.isEmpty();
            if (!hideImplicitTopsWarning && hasNoMinusTopDirective) {
                logger.forceWarning("UNSPECIFIED_TOP: Please specify a -top module/entity/configuration in the project build file",
                        -1, null, null);
            }
            
            List<ELInstanceInContext> tops = new ArrayList<>(topConfigs.size());
            Set<String> visitedTopNames = new LinkedHashSet<>();
            List<String> topsAndEnclosing = new ArrayList<>(topConfigs.size());
            List<DVTPackageConfiguration> packageConfigurations = new ArrayList<>(topConfigs.size());
            // Identity-based set, so libraries are deduplicated by reference rather than by
            // equals().
            Set<IRfLibraryElement> visitedLibraries = Collections.newSetFromMap(new IdentityHashMap<>());
            List<IRfLibraryElement> uniqueBindLibraries = new ArrayList<>(2);
            boolean hasExplicitDesignTopConfigs = false;
            for (IRfConfiguration topConfig : topConfigs) {
                checkBuildCanceled();
                
                if (topConfig instanceof DVTPackageConfiguration) {
                    packageConfigurations.add((DVTPackageConfiguration) topConfig);
                    continue;
                }
                // Any configuration that is not implicit forces multi-pass when the kind is
                // ADAPTIVE. Package configurations are excluded because they continue above.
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
                collectUniqueLibraries(uniqueBindLibraries, liblist, visitedLibraries);
                
                for (IRfDesignElement topDesign : topDesigns) {
                    checkBuildCanceled();
                    
                    String topName = topDesign.getName();
                    // Top names are unique across all configurations; a later top with a repeated
                    // name is reported and skipped, and the first one wins.
                    if (visitedTopNames.contains(topName)) {
                        reportProblemForElement(ElaborationDebugZone.FIRST_PASS, true,
                                "DUPLICATE_TOP_NAME: Another top with the same name ''{0}'' has been elaborated", topDesign, null,
                                topName);
                        continue;
                    }
                    visitedTopNames.add(topName);
                    
                    // initialize topsAndEnclosing
                    topsAndEnclosing.add(topDesign.isInsideEncrypted() ? "<encrypted element>" : topDesign.getNameAndEnclosing());
                    
                    IRfDesignElement binding = ELUtils.computeBindingFromConfig(topConfig, topDesign, null);
                    // Only bindings that are IELDesign can be elaborated; anything else, including
                    // null, is reported as INVALID_TOP.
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
            // Build-config defparams and all binds are pre-elaborated before the defparam check
            // below. That check decides single-pass versus multi-pass, so the order matters.
            preElaborateBuildConfigDefparams(project);
            
            preElaborateAllBinds(uniqueBindLibraries);
            
            // Single pass needs no defparams (or skipDefparams set) and no explicit design
            // configurations, unless SINGLE_PASS is forced. For example, ADAPTIVE with one
            // implicit top and no defparams runs single pass.
            boolean hasNoDefparams = config.skipDefparams || (!internalFindAnyDefparam() && !hasDefparams());
            boolean isSinglePassCompatible = hasNoDefparams && !hasExplicitDesignTopConfigs;
            
            isSinglePass = (config.elaborationKind == ElaborationKind.SINGLE_PASS)
                    || (isSinglePassCompatible && config.elaborationKind == ElaborationKind.ADAPTIVE);
            // Sub-instance copies only exist in single-pass mode and can be disabled through
            // NO_SUBINSTANCE_COPIES.
            allowSubInstanceCopies = isSinglePass && !config.controlSet.contains(ElaborationControl.NO_SUBINSTANCE_COPIES);
            
            internalPrintConfigControl();
            logger.debug(ElaborationDebugZone.STATS, "Setup DONE", (System.currentTimeMillis() - time) + " ms");
            time = System.currentTimeMillis();
            
            internalReportTopsToConsole(reportToConsole, hasNoMinusTopDirective, topsAndEnclosing);
            
            // The executor is always waited on, even if resolve throws, so no worker tasks outlive
            // this phase.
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
            // A build cancel is rethrown to the caller. An elaboration cancel or any other
            // exception is only logged, and the method returns 1.
            throw e;
        } catch (ElaborationCancelException e) {
            DVTLogger.INSTANCE.logError("Canceled elaboration");
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            sanitizePhase();
            
            if (returnValue != 0) {
                printMemory();
                printStats();
            }
            
            // The finally block always clears the global cache and working data and moves the
            // phase to POST_ELABORATION, whatever the outcome.
            XGlobalCache.INSTANCE.clearCache();
            
            cleanWorking();
            cleanInstanceSupplierIncremental();
            setBuildPhase(ELBuildPhase.POST_ELABORATION);
            logger.debug(ElaborationDebugZone.STATS, "Cleaning DONE", (System.currentTimeMillis() - time) + " ms");
            logger.debug(ElaborationDebugZone.STATS, "Elaboration DONE\n");
        }
        
        return 1;
    }
    
    /**
     * Dispatches to the one-pass or the multi-pass resolver, based on the mode chosen in
     * elaborate().
     */
    private void resolve(Collection<ELInstanceInContext> tops, ELManager manager) {
        if (isSinglePass) {
            ELResolver.INSTANCE.resolveOnePass(tops, manager);
        } else {
            ELResolver.INSTANCE.resolve(tops, manager);
        }
    }
}
