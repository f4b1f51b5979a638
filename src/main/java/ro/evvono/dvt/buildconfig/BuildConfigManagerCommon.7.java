package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaStoreUtil;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Static helpers that read build-config directives and invocations per project; all state lives in
 * static maps keyed by project, with no synchronization in this class.
 */
public abstract class BuildConfigManagerCommon {
    private static final Pattern IUS_INSTALL_LOCATION_PATTERN = Pattern.compile("<IUS_install_location>");

    /**
     * Contains the projects mapped to their progress monitors.
     * It is used to know only if an operation is cancelled
     */
    private static Map<IProject, IProgressMonitor> fProgressMonitorMap = new HashMap<>();

    private static HashMap<IProject, HashMap<ParserPath, Boolean>> fSkipCompileMap =
            new HashMap<IProject, HashMap<ParserPath, Boolean>>();

    private static HashMap<IProject, List<CustomPragma>> fCustomPragmaMap =
            new HashMap<IProject, List<CustomPragma>>();

    public static void loadCustomPragmas(IProject project) {
        List<CustomPragma> customPragmas = CustomPragmaStoreUtil.load(project);

        // Replaces any list loaded earlier for the project.
        fCustomPragmaMap.put(project, customPragmas);
    }

    /**
     * Get list of user defined system functions specified in build config files using the DEFINE_SYSTEM_FUNCTION directive.
     *
     * @param project the current project
     * @return a list of user defined system functions
     */
    public static List<String> getUserDefinedSystemFunctions(IProject project) {
        List<String> result = new ArrayList<String>();
        AdditiveValueStringList userDefinedSystemTasks =
                (AdditiveValueStringList) getDVTConfig(project, IBuildConfigParserConstants.Directive.DEFINE_SYSTEM_FUNCTION);
        if (userDefinedSystemTasks == null) {
            return result;
        }
        // Each non-null entry gets the "$" prefix, so a configured name like foo becomes $foo;
        // null entries are skipped.
        for (String userDefinedSystemTask : userDefinedSystemTasks) {
            if (userDefinedSystemTask != null) {
                result.add("$".concat(userDefinedSystemTask));
            }
        }
        return result;
    }

    /**
     * Get list of user defined system tasks specified in build config files using the DEFINE_SYSTEM_TASK directive.
     *
     * @param project the current project
     * @return a list of user defined system tasks
     */
    public static List<String> getUserDefinedSystemTasks(IProject project) {
        List<String> result = new ArrayList<String>();
        AdditiveValueStringList userDefinedSystemTasks = (AdditiveValueStringList) getDVTConfig(project,
                IBuildConfigParserConstants.Directive.DEFINE_SYSTEM_TASK);
        if (userDefinedSystemTasks == null) {
            return result;
        }
        // Same "$" prefixing as for system functions; null entries are dropped.
        for (String userDefinedSystemTask : userDefinedSystemTasks) {
            if (userDefinedSystemTask != null) {
                result.add("$".concat(userDefinedSystemTask));
            }
        }
        return result;
    }

    /**
     * Returns list of command files called for current project
     */
    public static List<BuildConfigProperty> getCmdFileCalls(IProject project) {
        List<BuildConfigProperty> result = new ArrayList<>();
        for (BuildConfigProperty property : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
            // Only properties of kind 12 are returned, in the order of the compacted cached info.
            if (property.getKind() == 12) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Get incremental build commands called in the current project
     *
     * @param project
     *            Current project
     * @return List of incremental build commands
     */
    public static List<String> getIncrBuildCommands(IProject project) {
        List<String> result = new ArrayList<String>();
        // Errors while reading the cached info are logged and whatever was gathered so far is
        // returned, so callers may get a partial list.
        try {
            List<BuildConfigProperty> properties = BuildConfigManager
                    .getActiveBuildConfigCompactedCachedInfo(project);
            for (BuildConfigProperty property : properties) {
                if (property.getKind() == 8) {
                    result.add(property.getValue());
                }
            }
            return result;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    /**
     *
     * @param project
     * @return first invocation found
     */
    public static Invocation getFirstInvocation(IProject project) {
        // Null for a null project or when there are no invocations, so callers must check the
        // result.
        if (project == null) {
            return null;
        }
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null || invocations.isEmpty()) {
            return null;
        }
        return invocations.get(0);
    }

    public static String getVamsIncdir(Invocation invocation) {
        // For xrun or irun compatibility the install location is looked up first, and the spectre
        // ahdl directory under it is used only if it exists on disk; otherwise the lookup falls
        // through to the environment.
        if (invocation.getToolCompat() == IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN || invocation.getToolCompat() == IBuildConfigParserConstants.ToolCompat.IUS_IRUN) {
            DVTExternalProgramOutputCache.DVTExternalProgram xrunLocation = DVTExternalProgramOutputCache.getInstance().get("xrun -location -nolog -nohistory");
            DVTExternalProgramOutputCache.DVTExternalProgram.Result xrunLocationResult = xrunLocation.getResult(true);
            if (xrunLocationResult.isValid()) {
                // Puts the location reported by the external program in place of the placeholder
                // in the template path, then converts it to the OS path form.
                String result = Path.fromOSString(DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN,
                        "<IUS_install_location>/tools/spectre/etc/ahdl", xrunLocationResult.value)).toOSString();
                if (new File(result).exists()) {
                    return result;
                }
            }
        }
        // Next preference is DVT_VAMS_HOME as seen by the invocation, then the distribution's
        // relative path under the DVT_HOME system variable; null if either of those is absent.
        String result = getenv(invocation, "DVT_VAMS_HOME");
        if (result != null) {
            return result;
        }
        String distroRelPath = IBuildConfigParserConstants.DVT_DISTRO_LIB_HOMES.get("DVT_VAMS_HOME");
        if (distroRelPath == null) {
            return null;
        }
        String dvtHome = System.getenv("DVT_HOME");
        if (dvtHome == null) {
            return null;
        }
        return Path.fromOSString(dvtHome).append(distroRelPath).toOSString();
    }

    /**
     * Checks if a progress monitor associated with a project has been canceled
     *
     * @param project
     *            the project associated with the monitor
     * @return true if the monitor was canceled false otherwise
     */
    public static boolean isProgressMonitorCanceled(IProject project) {
        // Never null, because getProgressMonitor inserts a default monitor when none is mapped.
        return getProgressMonitor(project).isCanceled();
    }

    /**
     * Sets a project to a mapped progress monitor.
     *
     * @param project
     *            the project
     * @param monitor
     *            the progress monitor
     */
    public static void setProgressMonitor(IProject project,
            IProgressMonitor monitor) {
        fProgressMonitorMap.put(project, monitor);
    }

    /**
     * Removes a project from the progress monitor map
     *
     * @param project
     *            the project to be removed
     */
    public static void removeProgressMonitor(IProject project) {
        fProgressMonitorMap.remove(project);
    }

    /**
     * Gets the progress monitor used for the current build
     *
     * @param project
     *            the current project
     * @return the progress monitor or a null progress monitor if no progress
     *         monitor was found
     */
    public static IProgressMonitor getProgressMonitor(IProject project) {
        // A project with no registered monitor gets a NullProgressMonitor stored for it, so later
        // calls see the same instance and isProgressMonitorCanceled returns false until
        // setProgressMonitor replaces it.
        if (!fProgressMonitorMap.containsKey(project)) {
            fProgressMonitorMap.put(project, new NullProgressMonitor());
        }
        return fProgressMonitorMap.get(project);
    }

    /**
     * Returns the environment variables of the invocation closest to the given location,
     * optionally including the system environment
     */
    public static Map<String, String> getenv(IProject project, String file, int line,
            int column, boolean includingSystem) {
        // With includingSystem the system environment is copied first, so the invocation's cached
        // variables override system values of the same name.
        Map<String, String> result = (includingSystem) ? new HashMap<String, String>(
                System.getenv()) : new HashMap<String, String>();
        Invocation invocation = BuildConfigManager.getInvocation(project, file,
                line, column);
        if (invocation == null) {
            return result;
        }
        result.putAll(invocation.getEnvVarCache());
        return result;
    }

    /**
     * Searches in all invocations for invocation that is closer to the specified coordinates
     *
     */
    public static Invocation getInvocation(IProject project, String file, int line,
            int column) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        Token bestToken = null;
        Invocation bestInvocation = null;
        for (Invocation invocation : invocations) {
            for (BuildConfigProperty property : invocation.getProperties()) {
                Token token = (Token) property
                        .getAttribute("ATTRIBUTE_TOKEN");
                if (token == null) {
                    continue;
                }
                // Only tokens from the same file can win; ties keep the earlier match, so the
                // first invocation scanned wins among equally close properties.
                if (isCloser(file, line, column, token, bestToken)) {
                    bestToken = token;
                    bestInvocation = invocation;
                }
            }
        }
        // No property in the given file has a token, so the first invocation is returned; an empty
        // invocation list makes this get(0) throw.
        if (bestInvocation == null) {
            return invocations.get(0);
        }
        return bestInvocation;
    }

    /**
     * Ranks by absolute line distance, then absolute column distance; an exact tie returns false
     * so the current best stays. Example for line 10: a token on line 12 beats one on line 7,
     * since 2 is less than 3.
     */
    private static boolean isCloser(String file, int line, int column,
            Token candidate, Token best) {
        // The candidate filename must equal the requested file exactly, with no path
        // normalization.
        if (!candidate.getFilename().equals(file)) {
            return false;
        }
        if (best == null) {
            return true;
        }
        if (Math.abs(candidate.getLine() - line) < Math.abs(best.getLine()
                - line)) {
            return true;
        }
        if (Math.abs(candidate.getLine() - line) > Math.abs(best.getLine()
                - line)) {
            return false;
        }
        if (Math.abs(candidate.getColumn() - column) < Math.abs(best.getColumn()
                - column)) {
            return true;
        }
        if (Math.abs(candidate.getColumn() - column) > Math.abs(best.getColumn()
                - column)) {
            return false;
        }
        return false;
    }

    /**
     * Adds the specified parser path to a skip list
     */
    public static void skip(IProject project, ParserPath path, boolean skipped) {
        // The per-project map is created lazily on first use, so isSkip on a project never passed
        // here reports false.
        HashMap<ParserPath, Boolean> map = fSkipCompileMap.get(project);
        if (map == null) {
            map = new HashMap<ParserPath, Boolean>();
            fSkipCompileMap.put(project, map);
        }
        Boolean wasSkipped = map.get(path);
        // First report for a path records the flag as given; later reports AND with the stored
        // value, so one report of false keeps the path compiled for good, e.g. true then false
        // then true stays false.
        if (wasSkipped == null) {
            map.put(path, skipped);
        } else {
            map.put(path, skipped && wasSkipped);
        }
    }

    /**
     * Returns {@code true} if the specified resource is from skip list
     */
    public static boolean isSkip(IResource resource) {
        IProject project = resource.getProject();
        if (project == null) {
            return false;
        }
        ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(
                resource);
        return isSkip(project, parserPath);
    }

    public static boolean isSkip(IProject project, ParserPath path) {
        HashMap<ParserPath, Boolean> map = fSkipCompileMap.get(project);
        if (map == null) {
            return false;
        }
        Boolean result = map.get(path);
        if (result == null) {
            return false;
        }
        return result;
    }

    /**
     * Get all Cflags of a given project
     */
    public static Cflags getCflags(IProject project) {
        Cflags result = new Cflags();
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return result;
        }
        // The invocation list is fetched again here instead of reusing the checked one, so the
        // loop relies on a second call giving a non-null list.
        for (Invocation i : getInvocations(project)) {
            result.merge(i.getState().fCflags);
        }
        return result;
    }

    public static String getGccPath(IProject project) {
        String result = (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GCC);
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static String getGppPath(IProject project) {
        String result = (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GPP);
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static String getGccArgs(IProject project) {
        String result = (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GCC_ARGS);
        // For PSS C++ projects the standard flag is prepended; if the GCC_ARGS value is null the
        // result becomes the flag followed by the text "null".
        if (BuildConfigManager.isPssCpp(project)) {
            result = "--std=c++11 " + result;
        }
        return result;
    }

    public static String getGppArgs(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GPP_ARGS);
    }

    public static boolean isDisableDPICChecks(IProject project) {
        // The unboxing casts in these accessors assume getDVTConfig returns a non-null value of
        // the matching type; a null would throw NullPointerException.
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.DISABLE_DPIC_CHECKS);
    }

    public static boolean isEnableEncryptedCodeAutoDefine(IProject project) {
        EncryptedCodeAutoFilter filter = getEncryptedCodeAutoDefineFilter(project);
        if (filter != null && filter.hasEnabledEncryptedCodeAuto()) {
            return true;
        } else {
            return false;
        }
    }

    public static int getGccTimeout(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.GCC_TIMEOUT);
    }

    public static int getReadelfTimeout(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.READELF_TIMEOUT);
    }

    /**
     * Returns null when the project has no invocations, but an empty list when invocations exist
     * and none declare extra waivers.
     */
    public static List<File> getExtraWaiverFiles(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<File>();
        for (Invocation invocation : invocations) {
            if (invocation.getExtraWaivers() == null) {
                continue;
            }
            result.addAll(invocation.getExtraWaivers());
        }
        return result;
    }

    public static List<String> getAutoLinkFiles(IProject project) {
        return (List<String>) getDVTConfig(project, IBuildConfigParserConstants.Directive.AUTO_LINK_FILE);
    }

    public static boolean isSkipProtectedCode(IProject project) {
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.SKIP_PROTECTED_CODE);
    }

    public static boolean isPfDebug(IProject project) {
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.PF_DEBUG);
    }

    public static List<PreFullBuildCommandValue> getPreFullBuildCommands(IProject project) {
        IBuildConfigParserConstants.Directive directive = IBuildConfigParserConstants.Directive.PRE_FULL_BUILD_CMD;
        // A null, location-less or inaccessible project yields the directive's default value
        // instead of an empty list.
        if (project == null || project.getLocation() == null || !project.isAccessible()) {
            return  (List<PreFullBuildCommandValue>) directive.getDefaultValue();
        }
        List<BuildConfigProperty> properties = getActiveBuildConfigCompactedCachedInfo(project);
        if (properties == null) {
            return (List<PreFullBuildCommandValue>) directive.getDefaultValue();
        }
        List<PreFullBuildCommandValue> result = new LinkedList<PreFullBuildCommandValue>();
        for (BuildConfigProperty p : properties) {
            // Only kind 11 properties carrying the directive's attribute contribute; their lists
            // are appended in property order.
            if (p.getKind() == 11) {
                if (p.hasAttribute(directive.toString())) {
                    result.addAll((List<PreFullBuildCommandValue>) p.getAttribute(directive.toString()));
                }
            }
        }
        return result;
    }

    public static boolean isTagMemoryConsumptionDebug(IProject project) {
        AdditiveValueEnumList<MemoryConsumptionDebugKind> debugKinds = (AdditiveValueEnumList<MemoryConsumptionDebugKind>) BuildConfigManager
                .getDVTConfig(project, IBuildConfigParserConstants.Directive.DEBUG_MEMORY_CONSUMPTION);

        if ((debugKinds != null) && (debugKinds.getData().contains(MemoryConsumptionDebugKind.TAGS))) {
            return true;
        }

        return false;
    }

    public static boolean isCommentMemoryConsumptionDebug(IProject project) {
        AdditiveValueEnumList<MemoryConsumptionDebugKind> debugKinds =
                (AdditiveValueEnumList<MemoryConsumptionDebugKind>) BuildConfigManager
                        .getDVTConfig(project, IBuildConfigParserConstants.Directive.DEBUG_MEMORY_CONSUMPTION);

        if ((debugKinds != null) && (debugKinds.getData().contains(MemoryConsumptionDebugKind.COMMENTS))) {
            return true;
        }

        return false;
    }

    public static boolean isWarningMemoryConsumptionDebug(IProject project) {
        AdditiveValueEnumList<MemoryConsumptionDebugKind> debugKinds =
                (AdditiveValueEnumList<MemoryConsumptionDebugKind>) BuildConfigManager
                        .getDVTConfig(project, IBuildConfigParserConstants.Directive.DEBUG_MEMORY_CONSUMPTION);

        if ((debugKinds != null) && (debugKinds.getData().contains(MemoryConsumptionDebugKind.WARNINGS))) {
            return true;
        }

        return false;
    }

    public static Invocation getPowerFormatInvocation(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        for (Invocation invocation : invocations) {
            // Invocations without state are skipped; the first one with power-format info is
            // returned.
            if (invocation.getState() == null) {
                continue;
            }

            if (invocation.getState().fPowerFormatBCInfo != null) {
                return invocation;
            }
        }
        return null;
    }

    /**
     * Check whether one file in project has VHDL-AMS syntax or not.
     *
     */
    public static boolean isVhdlAms(IProject project) {
        List<IBuildConfigParserConstants.LanguageSyntax> amsSyntaxes = Arrays.asList(
                IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999,
                IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_2007);
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return false;
        }
        for (Invocation invocation : invocations) {
            List<BuildConfigProperty> topFiles = BuildConfigManager.getTopFiles(invocation, LanguageKind.VHDL);
            IBuildConfigParserConstants.LanguageSyntax languageSyntax = null;
            for (BuildConfigProperty topProperty : topFiles) {
                // Only kind 0 top-file properties carry a language syntax; any other kind is
                // skipped.
                if (topProperty.getKind() != 0) {
                    continue;
                }
                languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) topProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
                // True as soon as any VHDL top file in any invocation uses one of the two AMS
                // syntaxes.
                if (amsSyntaxes.contains(languageSyntax)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether one file in project has VHDL syntax version 08 or not.
     *
     */
    public static boolean isVhdl08(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return false;
        }
        for (Invocation invocation : invocations) {
            List<BuildConfigProperty> topFiles = BuildConfigManager.getTopFiles(invocation, LanguageKind.VHDL);
            IBuildConfigParserConstants.LanguageSyntax languageSyntax = null;
            for (BuildConfigProperty topProperty : topFiles) {
                if (topProperty.getKind() != 0) {
                    continue;
                }
                languageSyntax = (IBuildConfigParserConstants.LanguageSyntax)
                        topProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
                if (IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008.equals(languageSyntax)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether one file in project has VHDL syntax version earlier than 08
     * or not.
     *
     */
    public static boolean isNonVhdl08(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return false;
        }
        for (Invocation invocation : invocations) {
            List<BuildConfigProperty> topFiles = BuildConfigManager.getTopFiles(invocation, LanguageKind.VHDL);
            IBuildConfigParserConstants.LanguageSyntax languageSyntax = null;
            for (BuildConfigProperty topProperty : topFiles) {
                if (topProperty.getKind() != 0) {
                    continue;
                }
                languageSyntax = (IBuildConfigParserConstants.LanguageSyntax)
                        topProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
                // Any pre-2008 VHDL syntax counts, so a project can be both isVhdl08 and
                // isNonVhdl08 when its files mix versions.
                if (IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1987.equals(languageSyntax)
                        || IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1993.equals(languageSyntax)
                        || IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999.equals(languageSyntax)
                        || IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_2007.equals(languageSyntax)
                        || IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2000.equals(languageSyntax)
                        || IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2002.equals(languageSyntax)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects kind 20 values in first-seen order with duplicates dropped; unlike
     * getLibListLibraries, the requested library is not added itself.
     */
    public static Set<String> getPkgSearchLibraries(IProject project, String libraryName) {
        Set<String> result = new LinkedHashSet<>();
        for (BuildConfigProperty p : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
            int kind = p.getKind();
            if (kind != 20) {
                continue;
            }
            Object invocationLibrary = p.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");
            // Properties without an invocation library apply to every library; those tied to
            // another library are skipped.
            if (invocationLibrary != null && !invocationLibrary.equals(libraryName)) {
                continue;
            }
            result.add(p.getValue());
        }
        return result;
    }

    public static Set<String> getLibListLibraries(IProject project, String libraryName) {
        Set<String> result = new LinkedHashSet<>();
        result.add(libraryName);
        boolean found = false;
        for (BuildConfigProperty p : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
            int kind = p.getKind();
            if (kind != 21) {
                continue;
            }
            Object invocationLibrary = p.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");
            // Same library filter as getPkgSearchLibraries: untagged properties match any library.
            if (invocationLibrary != null && !invocationLibrary.equals(libraryName)) {
                continue;
            }
            result.add(p.getValue());
            found = true;
        }
        // Returns an empty set unless at least one matching kind 21 property exists; when one
        // does, the requested library itself comes first in the ordered result.
        return found ? result : Collections.<String>emptySet();
    }

    /**
     * Computes the set of shared object top files from specified project
     *
     * @param project
     *            the current project
     */
    public static Set<String> getSoTopFiles(IProject project) {
        // Null when there are no invocations; otherwise shared-object top-file values in
        // first-seen order with duplicates removed.
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        Set<String> result = new LinkedHashSet<String>();
        for (Invocation invocation : invocations) {
            for (BuildConfigProperty property : getTopFiles(invocation,
                    LanguageKind.SO)) {
                result.add(property.getValue());
            }
        }
        return result;
    }

    // PSS Directives

    public static int getPssSolverMaxInferenceLimit(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_MAX_INFERENCE_LIMIT);
    }

    public static int getPssSolverMaxRepeatLimit(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_MAX_REPEAT_LIMIT);
    }

    public static int getPssSolverSolutionCost(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_SOLUTION_COST);
    }

    public static int getPssSolverDebugLevel(IProject project) {
        return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_SCENARIO_DEBUG_LEVEL);
    }

    public static boolean getPssUseEnumInExpressions(IProject project) {
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_USE_ENUM_IN_EXPRESSIONS);
    }

    public static boolean getPssEnableCoverage(IProject project) {
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_ENABLE_COVERAGE);
    }

    public static String getPssSolverTargetFilePrefix(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_TARGET_FILE_PREFIX);
    }

    public static String getPssSolverTargetFileDir(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_TARGET_FILE_DIR);
    }

    public static String getPssSolverTargetTemplateDir(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_TARGET_TEMPLATE_DIR);
    }

    public static String getPssSolverTargetLanguage(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_TARGET_LANG);
    }

    public static int getPssSolverPrintRadix(IProject project) {
        PSSPrintRadix pssPrintRadix = (PSSPrintRadix) getDVTConfig(project, IBuildConfigParserConstants.Directive.PSS_PRINT_RADIX);
        // Falls back to decimal when no radix is configured.
        return pssPrintRadix == null ? PSSPrintRadix.DEC.value() : pssPrintRadix.value();
    }

    /**
     * Determines if specified project uses irun with RNM technology
     */
    public static boolean isIrunRNMTech(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return false;
        }
        for (Invocation invocation : invocations) {
            // Unlike getPowerFormatInvocation, this reads the state without a null check.
            if (invocation.getState().fIrunRnmTech) {
                return true;
            }
        }
        return false;
    }

}
