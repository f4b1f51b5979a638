package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {

    /** property file that we parse */
    private BuildConfigFile fPropertyFile;

    /** list of found compile invocations */
    private List<Invocation> fInvocations = new ArrayList<>();

    /** current state of the invocation */
    private InvocationState fInvocationState;

    /** stack of "parent" invocation for invocations inside auto/glue/questa/etc blocks */
    private Deque<Invocation> fParentInvocationStack = new ArrayDeque<>();

    /** xrun location */
    public String fXrunLocation;

    /** current project */
    private IProject fProject;

    /** True if UVM reuse is disabled */
    private boolean fDisableUvmReuse;

    /** number of arguments the user specified for a directive */
    private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

    /** the xilinx altera libraries that should be precompiled */
    private Map<String, String> fXilinxAlteraLibrariesToBePrecompiled = new HashMap<>();

    /***
     * This class represents the top specification when you do -uvm or -ml_uvm or .... Used for UVM reuse  
     */
    private static class MinusXVMSpecification implements Serializable {

        private static final long serialVersionUID = 1L;
        String string;
        BuildConfigToken token;

        public MinusXVMSpecification(String string, Token token) {
            this.string = string;
            this.token = (BuildConfigToken) token;
        }

        /**
         * Equality uses both the string and the token, so the same option at two source positions
         * counts as two different entries.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((string == null) ? 0 : string.hashCode());
            result = prime * result + ((token == null) ? 0 : token.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof MinusXVMSpecification)) {
                return false;
            }
            MinusXVMSpecification other = (MinusXVMSpecification) obj;
            if (string == null) {
                if (other.string != null)
                    return false;
            } else if (!string.equals(other.string))
                return false;
            if (token == null) {
                if (other.token != null)
                    return false;
            } else if (!token.equals(other.token))
                return false;
            return true;
        }
    }

    public enum InvocationPrecompiledState {
        AUTO_LOAD, MOCK, IGNORE;

        /**
         * Returns false when no states are given.
         */
        public static boolean isAny(InvocationPrecompiledState instance, InvocationPrecompiledState... states) {
            for (InvocationPrecompiledState state : states) {
                if (instance == state) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum InvocationKind {
        REGULAR,
        AUTO,
        AUTO_GLUE,
        QUESTA,
        QUESTA_GLUE,
        XILINX,
        XILINX_GLUE,
        ALTERA,
        ALTERA_GLUE,
        MAKELIB,
        MAKELIB_UVM,
        MAKELIBPOST,
        PREPEND,
        UVVM,
        UVVM_GLUE,
        UVVM_VVC,
        UVVM_VVC_GLUE,
        OSVVM,
        OSVVM_GLUE,
        FROM_SIMLOG,
        FROM_SIMLOG_GLUE,
        PRECOMPILED_DB_LOAD,
        PRECOMPILED_DB_LOAD_GLUE,
        REUSE_CONFIG,
    }

    /**
     * Numbers each library's invocations in order: the first keeps the adjusted library name and
     * later ones get "__dvt_inv_<n>", so three invocations of "work" map to "work",
     * "work__dvt_inv_2" and "work__dvt_inv_3". Precompiled DB load, MOCK and IGNORE invocations
     * are not renamed and do not advance the count. Returns the invocations whose precompiled
     * library cannot be reused.
     */
    private Set<Invocation> postProcessAutoPrecompile() {
        Map<String, Integer> libraryInvocationsCount = new HashMap<>();
        for (Invocation invocation : fInvocations) {

            if (!BuildConfigManager.isPrecompiledDbLoadInvocation(invocation)
                    && invocation.getState().fPrecompiledState != InvocationPrecompiledState.MOCK
                    && invocation.getState().fPrecompiledState != InvocationPrecompiledState.IGNORE) {
                String libName = PrecompiledDBUtils.adjustLibraryName(invocation.getLibName(), invocation.getToolCompat());
                Integer invCount = libraryInvocationsCount.get(libName);
                if (invCount != null) {
                    invCount = invCount + 1;
                    invocation.getState().fPrecompiledLibrary = libName + "__dvt_inv_" + invCount;
                    invocation.getState().fLibrary = libName + "__dvt_inv_" + invCount;
                }
                else {
                    invCount = 1;
                    invocation.getState().fPrecompiledLibrary = libName;
                    invocation.getState().fLibrary = libName;
                }
                libraryInvocationsCount.put(libName, invCount);
            }
        }

        Path precompiledDbPath = Paths.get(BuildConfigManager.getPrecompiledDbAutoLocation(fProject));

        // Retrieve the irrelevant libraries and add the excluded ones
        Set<String> irelevantLibraries = PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries();
        // This adds to the set returned by the manager, so the excluded libraries also land in the
        // manager's irrelevant set.
        irelevantLibraries.addAll(BuildConfigManager.getPrecompiledDbAutoExcludedLibraries(fProject));

        Set<String> autoExcludedLibraries = new HashSet<>(BuildConfigManager.getPrecompiledDbAutoExcludedLibraries(fProject));

        // Discover precompiled libraries, if any
        Map<String, String> availablePrecompiledLibrariesNamesToPaths = PrecompiledDBUtils.discoverPrecompiledLibraries(precompiledDbPath);

        // Try to load the cached configuration file
        Map<String, List<Invocation>> deserializedInvocationsMap = new HashMap<>();
        ActiveBuildConfig activeBuildConfig = (ActiveBuildConfig) BuildConfigManager.getBuildConfigMap().get(fProject);
        List<BuildConfigProperty> deserializedCompactedCachedInfo = null;

        // Any failure while loading the cached build config leaves the map empty and the compacted
        // info null, so every invocation then fails the integrity check and is rebuilt.
        try {
            ActiveBuildConfig deserializedBC = BuildConfigManager.loadBuildConfig(
                    (org.eclipse.core.runtime.Path) org.eclipse.core.runtime.Path.fromPortableString(precompiledDbPath.toString()),
                    activeBuildConfig.getName(), fProject);

            // Get the initial list of invocations and the compacted cached info
            for (Invocation deserializedInvocation : deserializedBC.getCachedInfo()) {
                String libName = deserializedInvocation.getLibName();
                deserializedInvocationsMap.putIfAbsent(libName, new ArrayList<>());
                deserializedInvocationsMap.get(libName).add(deserializedInvocation);
            }
            deserializedCompactedCachedInfo = deserializedBC.getCompactedCachedInfo();

        }
        catch (Exception e) {
            // Something happened while trying to deserialize the object, therefore all libraries will be loaded from scratch
        }

        // Create the invocation to md5 check map
        Map<Integer, Boolean> invocationToMd5CheckMap = PrecompiledDBUtils.getInvocationToMd5CheckMap(fProject, fInvocations,
                BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE);

        // Clean the last load libraries
        PrecompiledDBManager.getInstance().clearLibrariesToBeLoaded();

        // Keep track of the invocations irrelevant for the precompiled database
        int numOfInvocations = fInvocations.size();
        int irelevantLibrariesInvocationsCount = 0;

        Set<Invocation> failedIntegrityInvocations = new HashSet<>();

        // Check if the global directives have changed
        boolean globalDirectivesChanged = PrecompiledDBUtils.checkIfGlobalDirectivesChanged(deserializedCompactedCachedInfo,
                activeBuildConfig.getCompactedCachedInfo());

        for (int invocNumber = 0; invocNumber < numOfInvocations; invocNumber++) {
            Invocation invocation = fInvocations.get(invocNumber);
            // Deserialized invocations are consumed in list order per library name, so the n-th
            // current invocation of a library is compared with the n-th cached one; a library
            // invoked more often now than when cached gets null here and fails the check.
            Invocation deserializedInvocation = getAndRemoveNextInvocationForIntegrityCheck(invocation, deserializedInvocationsMap);
            String libNameWithoutSuffix = PrecompiledDBUtils.getLibNameWithoutInvocationSuffix(invocation.getPrecompiledLibName());

            // Compared by the name with the "__dvt_inv_" suffix stripped, so excluding a library
            // also excludes all of its numbered invocations.
            if (autoExcludedLibraries.contains(libNameWithoutSuffix)) {
                // Invocation becomes irrelevant
                irelevantLibrariesInvocationsCount++;
                irelevantLibraries.add(invocation.getPrecompiledLibName());
                continue;
            }
            else if (BuildConfigManager.getTopFiles(invocation, LanguageKind.VLOG).isEmpty()
                    || BuildConfigManager.isPrecompiledDbAutoExcluded(fProject, invocation)) {
                // Invocation becomes irrelevant
                irelevantLibrariesInvocationsCount++;
                irelevantLibraries.add(invocation.getPrecompiledLibName());
                continue;
            }

            // Any one of these sends the invocation to be precompiled again: changed global
            // directives, no precompiled library on disk under its numbered name, a failed or
            // missing md5 check for its index, no cached counterpart, or a state different from
            // the cached one.
            if (globalDirectivesChanged || !availablePrecompiledLibrariesNamesToPaths.containsKey(invocation.getPrecompiledLibName())
                    || !Boolean.TRUE.equals(invocationToMd5CheckMap.get(invocNumber)) || deserializedInvocation == null
                    || !invocation.getState().equals(deserializedInvocation.getState())) {
                // Integrity check failed
                failedIntegrityInvocations.add(invocation);
            }
            else {
                // Add the library to be loaded
                String invocationPath = availablePrecompiledLibrariesNamesToPaths.get(invocation.getPrecompiledLibName());

                boolean isExcludedByPath = PrecompiledDBManager.getInstance().getPrecompiledDBSaveConfig(invocationPath)
                        .getExcludedByPath();

                if (isExcludedByPath) {
                    irelevantLibrariesInvocationsCount++;
                    PrecompiledDBManager.getInstance().addLibraryExcludedByPath(invocation.getPrecompiledLibName());
                }
                else {
                    PrecompiledDBManager.getInstance().addLibraryToBeLoaded(invocNumber,
                            availablePrecompiledLibrariesNamesToPaths.get(invocation.getPrecompiledLibName()));
                }
            }
        }

        // Check if all auto invocations can be loaded
        boolean allAutoLibsAvailable = (numOfInvocations
                == PrecompiledDBManager.getInstance().getLibrariesToBeLoaded().size() + irelevantLibrariesInvocationsCount);
        PrecompiledDBManager.getInstance().setAllLibrariesAvailable(allAutoLibsAvailable);

        return failedIntegrityInvocations;
    }

    /**
     * Groups the Xilinx/Altera invocations by library name and checks each library as a whole: if
     * any invocation of it fails, all of its invocations are returned for precompilation. Reads
     * the disable setting from the first invocation's properties, so the invocation list must not
     * be empty.
     */
    private Set<Invocation> postProcessXilinxAlteraPrecompile() {

        // Get the vendors whose library precompilation is disabled
        List<DisableXilinxAlteraPrecompilation> disableLibraryPrecompilation = BuildConfigManager
                .getDisableLibraryPrecompilation(fProject, fInvocations.get(0).getProperties());

        boolean isAlteraPrecompilationDisabled = disableLibraryPrecompilation.contains(DisableXilinxAlteraPrecompilation.ALTERA);
        boolean isXilinxPrecompilationDisabled = disableLibraryPrecompilation.contains(DisableXilinxAlteraPrecompilation.XILINX);

        // Store all relevant invocations based on library name
        int irelevantLibrariesInvocationsCount = 0;
        Map<String, Set<Invocation>> librariesToBePrecompiled = new HashMap<>();

        for (Invocation invocation : fInvocations) {
            String libName = invocation.getLibName();

            if (PrecompiledDBUtils.xilinxAlteraLibraryShouldBePrecompiled(libName, fXilinxAlteraLibrariesToBePrecompiled,
                    isAlteraPrecompilationDisabled, isXilinxPrecompilationDisabled)) {

                Set<Invocation> workInvocations = librariesToBePrecompiled.get(libName);

                if (workInvocations == null) {
                    // Identity-based set, so two invocations with equal state stay as separate
                    // entries.
                    workInvocations = Collections.newSetFromMap(new IdentityHashMap<>());
                    librariesToBePrecompiled.put(libName, workInvocations);
                }

                workInvocations.add(invocation);
            }
            else {
                PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries().add(libName);
                irelevantLibrariesInvocationsCount++;
            }
        }

        Path precompiledLibrariesPath = Paths.get(BuildConfigManager.getPrecompiledDbDVTDataLocation(fProject));
        // create invocation to md5 check map
        Map<Integer, Boolean> invocationToMd5CheckMap = PrecompiledDBUtils.getInvocationToMd5CheckMap(fProject,
                librariesToBePrecompiled.values().stream().flatMap(Set::stream).collect(Collectors.toList()),
                BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE);

        Set<Invocation> failedIntegrityInvocations = new HashSet<>();
        Map<String, String> discoveredPrecompiledLibraries = PrecompiledDBUtils.discoverPrecompiledLibraries(precompiledLibrariesPath);

        // Check each invocation of each library and its precompiled version
        for (Map.Entry<String, Set<Invocation>> workInvocationsToBePrecompiled : librariesToBePrecompiled.entrySet()) {
            String requiredLibrary = workInvocationsToBePrecompiled.getKey();
            Set<Invocation> workInvocations = workInvocationsToBePrecompiled.getValue();

            if (!discoveredPrecompiledLibraries.containsKey(requiredLibrary)
                    || !PrecompiledDBUtils.checkMd5ForInvocations(invocationToMd5CheckMap, workInvocations)
                    || PrecompiledDBUtils.checkMacrosOrPathChanged(fProject, requiredLibrary, precompiledLibrariesPath,
                            workInvocations)) {
                // Failed integrity, the whole library should be precompiled
                failedIntegrityInvocations.addAll(workInvocations);
            }
            else {
                // Add all invocations from the library
                for (Invocation invocation : workInvocations) {
                    // Loaded under each invocation's own number, since the manager keys libraries
                    // by invocation number.
                    PrecompiledDBManager.getInstance().addLibraryToBeLoaded(invocation.getState().invocationNumber,
                            discoveredPrecompiledLibraries.get(requiredLibrary));
                }
            }
        }

        // Check if all libraries can be loaded
        boolean allLibrariesAvailable = (fInvocations.size() == irelevantLibrariesInvocationsCount
                + PrecompiledDBManager.getInstance().getLibrariesToBeLoaded().size());
        PrecompiledDBManager.getInstance().setAllLibrariesAvailable(allLibrariesAvailable);

        return failedIntegrityInvocations;
    }

    /***
     * Removes one invocation with the same name so we could check for multiple with same name
     * @param invocationToCheck whose name will be used to find the correct list
     * @param deserializedInvocations map with all invocations
     * @return invocation that has the same name
     */
    private Invocation getAndRemoveNextInvocationForIntegrityCheck(Invocation invocationToCheck,
            Map<String, List<Invocation>> deserializedInvocations) {
        String invocationToCheckLibName = invocationToCheck.getLibName();

        List<Invocation> deserializedInvocationsToCheck = deserializedInvocations.get(invocationToCheckLibName);

        // Returns null when the library has no cached invocations left; callers treat null as a
        // failed integrity check.
        if (deserializedInvocationsToCheck == null || deserializedInvocationsToCheck.isEmpty()) {
            // Integrity test failed as there aren't any more invocations
            return null;
        }

        // Remove the next invocation and return it
        return deserializedInvocationsToCheck.remove(0);
    }

    /**
     * When auto-linked roots are not realized as links, each root's path is replaced by its
     * expanded file system path.
     */
    private void postProcessAutoLinkRootsNolinks() {
        Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(fProject);
        if (autoLinkedRoots == null || autoLinkedRoots.isEmpty()) {
            return;
        }
        if (BuildConfigManager.autolinkUsingLinks(fProject)) {
            return;
        }

        for (AutoLinkRoot autoLinkRoot : autoLinkedRoots.values()) {
            autoLinkRoot.setPath(autoLinkRoot.getExpandedPath().toOSString());
        }
    }

    /**
     * When the precompiled DB is saved and the project uses UVM/OVM, prepends an invocation that
     * holds the -uvm style settings of all invocations. Afterwards, only the first top file of
     * each UVM flavor is kept and later duplicates are removed.
     */
    private void postProcessUVMReuse() {
        // check whether the precompiled database is saved
        boolean precompiledDbSave = BuildConfigManager.hasDirective(fProject, fInvocations.get(0).getProperties(),
                Directive.DVT_PRECOMPILED_DB_SAVE);

        if (precompiledDbSave && projectHasUvm()) {
            // create the precompiled invocation with dvt_init and add it at the beginning with index 0

            InvocationState precompiledUvmInvocationState = new InvocationState(this, fInvocations.get(0).getToolCompat(), null, null,
                    fParentInvocationStack, fInvocations, fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
            precompiledUvmInvocationState.invocationString = "[UVM] +dvt_init";
            precompiledUvmInvocationState.invocationNumber = 0;
            precompiledUvmInvocationState.fLibrary = "dvt_uvm_library";
            precompiledUvmInvocationState.fStartFile = fPropertyFile.getPath();
            precompiledUvmInvocationState.fStartLine = 0;
            precompiledUvmInvocationState.fStartOffset = 0;
            // Copies from every invocation, so if several tool compats have settings, the last one
            // copied decides dest.fToolCompat.
            for (Invocation inv : fInvocations) {
                copyMinusXVMInfo(inv.getState(), precompiledUvmInvocationState);
            }

            // createInvocation works on the current invocation state, so set it temporarily
            this.fInvocationState = precompiledUvmInvocationState;
            Invocation uvmInv = this.createInvocation(null);
            uvmInv.setIndex(0);
            this.fInvocationState = null;

            fInvocations.add(0, uvmInv);
            // Starts at 1 because index 0 was set just above; both the index and invocationNumber
            // must match the position in the list, since precompiled libraries are looked up by
            // invocation number.
            for (int i = 1; i < fInvocations.size(); ++i) {
                Invocation inv = fInvocations.get(i);
                inv.setIndex(i);
                inv.getState().invocationNumber = i;
            }
        }

        //end precompiledDbSave related stuff

        // then do UVM reuse
        Set<UvmReuseEnum> uvmReuse = fPropertyFile.getUVMReuse();
        for (Invocation invocation : fInvocations) {
            InvocationState invocationState = invocation.getState();
            for (Iterator<BuildConfigProperty> iterator = invocation.getProperties().iterator(); iterator.hasNext();) {
                BuildConfigProperty bcProperty = iterator.next();
                if (!bcProperty.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")) {
                    continue;
                }
                String topSegment = bcProperty
                        .getValue();
                if (topSegment == null) {
                    continue;
                }
                // The first non-AUTO invocation that has a given package records its flavor, and
                // later occurrences are then removed. AUTO invocations never record a flavor, so
                // their copy is kept unless another invocation recorded it first. Disabling UVM
                // reuse keeps every occurrence.
                if (topSegment.endsWith("/uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM);
                    }
                }
                else if (topSegment.endsWith("/ovm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.OVM)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.OVM);
                    }
                }
                else if (topSegment.endsWith("sv/cdns_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_CDNS)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_CDNS);
                    }
                }
                else if (topSegment.endsWith("sv/ml_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_ML)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_ML);
                    }
                }
                else if (topSegment.endsWith("src/questa_uvm_pkg.sv") && !fDisableUvmReuse) {
                    if (uvmReuse.contains(UvmReuseEnum.UVM_QUESTA)) {
                        removeUvmTop(precompiledDbSave, invocation, iterator, bcProperty, topSegment);
                    }
                    else if (invocationState.fKind != InvocationKind.AUTO) {
                        uvmReuse.add(UvmReuseEnum.UVM_QUESTA);
                    }
                }
            }
        }
    }

    /**
     * The project counts as UVM if any invocation, under any tool compat, has one of -uvm,
     * -uvmhome, -ovm or -ml_uvm.
     */
    private boolean projectHasUvm() {
        // If any invocation has -ml_uvm or -uvm or -ovm or -uvmhome set the project has uvm
        for (Invocation invoc : fInvocations) {
            for (HashMap<String, MinusXVMSpecification> minusXVMSpecifications : invoc.getState().fMinusXvmSpecifications.values()) {
                if (minusXVMSpecifications.containsKey("-uvm") || minusXVMSpecifications.containsKey("-uvmhome")
                        || minusXVMSpecifications.containsKey("-ovm") || minusXVMSpecifications.containsKey("-ml_uvm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only tool compats with settings are copied. dest must already have a map for each such tool
     * compat, otherwise get returns null.
     */
    private void copyMinusXVMInfo(InvocationState src, InvocationState dest) {
        for (Map.Entry<ToolCompat, HashMap<String, MinusXVMSpecification>> toolCompatXVMSpecifications : src.fMinusXvmSpecifications
                .entrySet()) {
            ToolCompat toolCompat = toolCompatXVMSpecifications.getKey();
            HashMap<String, MinusXVMSpecification> minusXVM = toolCompatXVMSpecifications.getValue();
            if (!minusXVM.isEmpty()) {
                dest.fToolCompat = toolCompat;
                dest.fMinusXvmSpecifications.get(toolCompat).putAll(minusXVM);
                dest.fDVTDefinedEnvVariablesMap.putAll(src.fDVTDefinedEnvVariablesMap);
            }
        }
    }

    private void removeUvmTop(boolean precompiledDbSave, Invocation invocation, Iterator<BuildConfigProperty> iterator,
            BuildConfigProperty bcProperty, String topSegment) {
        // With the DB saved and other kind-0 properties in the invocation, the duplicate
        // uvm_pkg.sv top is turned into uvm_macros.svh from the same directory instead of being
        // removed, so the macros stay available. For example, "/x/src/uvm_pkg.sv" becomes
        // "/x/src/uvm_macros.svh".
        if (precompiledDbSave && topSegment.endsWith("/uvm_pkg.sv") &&
                invocation.getProperties().stream()
                        .anyMatch(
                                prop -> prop.getKind() == 0
                                        && !prop.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION")

                        )) {
            String uvmMacrosPath = Paths.get(topSegment.substring(0, topSegment.lastIndexOf('/')), "/uvm_macros.svh").toString();
            LanguageSyntax langSyntax = (LanguageSyntax) bcProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
            BuildConfigToken tokenAttribute = (BuildConfigToken) bcProperty.getAttribute("ATTRIBUTE_TOKEN");
            // Only the syntax and token attributes are put back, so the top-specification marker
            // is dropped and the property is no longer treated as a UVM top.
            bcProperty.getAttributes().clear();
            bcProperty.setValue(uvmMacrosPath);
            bcProperty.setKind(0);

            bcProperty.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", langSyntax);
            bcProperty.setAttribute("ATTRIBUTE_TOKEN", tokenAttribute);
        }
        else {
            // Uses the caller's iterator so the property can be removed while the caller loops
            // over the list.
            iterator.remove();
        }
    }
}
