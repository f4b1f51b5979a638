package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.DisableXilinxAlteraPrecompilation;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PathType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PrecompiledDbDebugVerbosity;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils.SplitInvocationArg;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public abstract class BuildConfigManagerCommon {
	
	
	/**
	 * Helper function for gathering information regarding the location from where things should be loaded
	 * @return location from where Invocation precompiled data should be loaded
	 */
	public static String getPrecompiledDbLoadLocation(IProject project, Invocation invocation) {
		// A null invocation means there is nothing to load from.
		if(invocation == null)
			return null;
		
		if(!isPrecompiledDbLoadInvocation(invocation))
			return null;
		
		// this should always come before DVT_PRECOMPILED_DB_LOCATION
		// we first look to see if we have DVT_PRECOMPILED_DB_LOCATION_STRICT
		if(hasDirective(project, invocation.getProperties(), Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT)) {
			String precompiledDbPathFromDVTConfig = (String)  getDVTConfig(project, invocation, Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT);
			return precompiledDbPathFromDVTConfig;
		}
		
		// check to see if we have DVT_PRECOMPILED_DB_LOCATION
		if(!hasDirective(project, invocation.getProperties(), Directive.DVT_PRECOMPILED_DB_LOCATION))
			return null;
		// if we do we use it
		String precompiledDbPathFromDVTConfig = (String)  getDVTConfig(project, invocation, Directive.DVT_PRECOMPILED_DB_LOCATION);
		if(precompiledDbPathFromDVTConfig == null)
			return null;
		
		// The DVT version becomes the last path segment, so each version keeps its own precompiled
		// data; with an empty version there is no location at all.
		String versionOfDVT = DVTPlugin.getDefault().getVersion();
		if(versionOfDVT.isEmpty())
			return null;
		// e.g. "/pre" with version "X" gives "/pre/X".
		return Paths.get(precompiledDbPathFromDVTConfig, versionOfDVT).toString();
	}
	
	public static boolean isPrecompiledDbLoadInvocation(Invocation invocation) {
		return invocation.getState().isPrecompiledDBInit();
	}
	
	public static boolean projectHasPrecompiledLoadInvocation(IProject project) {
		List<Invocation> invocations = getInvocations(project);
		if(invocations != null && !invocations.isEmpty()) {
			for(Invocation invoc : invocations) {
				// True as soon as any invocation of the project is in precompiled-DB-init state; a
				// null or empty invocation list gives false.
				if(isPrecompiledDbLoadInvocation(invoc))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Helper function for gathering information regarding the location of where things should be saved
	 * @return location where Save Invocation precompiled data should be saved
	 */
	public static String getPrecompiledDbSaveLocation(IProject project) {
		// special case for auto precompilation
		PrecompileGlobalMode mode = getPrecompiledDbMode(project, true);
		// In AUTO modes the auto location replaces DVT_PRECOMPILED_DB_SAVE entirely, even when
		// that directive is also set.
		if(mode == PrecompileGlobalMode.AUTO_SAVE || mode == PrecompileGlobalMode.AUTO_LOAD)
			return getPrecompiledDbAutoLocation(project);
		
		// special case for XILINX_ALTERA_SAVE on top level
		if(mode == PrecompileGlobalMode.XILINX_ALTERA_SAVE)
			return getPrecompiledDbDVTDataLocation(project);
		
		
		String precompiledDbPrefixFromDVTConfig = (String)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_SAVE);
		if(precompiledDbPrefixFromDVTConfig == null)
			return null;
		
		// if path is relative we prefix here the current project
		if(!Paths.get(precompiledDbPrefixFromDVTConfig).isAbsolute())
			precompiledDbPrefixFromDVTConfig = project.getLocation().append(precompiledDbPrefixFromDVTConfig).toOSString();
			
		String versionOfDVT = DVTPlugin.getDefault().getVersion();
		if(versionOfDVT.isEmpty())
			return null;
		
		return Paths.get(precompiledDbPrefixFromDVTConfig, versionOfDVT).toString();
	}
	
	/**
	 * Return the auto location for a project or null if one is not specified
	 */
	public static String getPrecompiledDbAutoLocation(IProject project) {
		// special case for auto precompilation
		String precompiledDbPrefixFromDVTConfig = (String)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_AUTO);
		if(precompiledDbPrefixFromDVTConfig == null)
			return null;
		
		// if path is relative we prefix here the current project
		if(!Paths.get(precompiledDbPrefixFromDVTConfig).isAbsolute())
			precompiledDbPrefixFromDVTConfig = project.getLocation().append(precompiledDbPrefixFromDVTConfig).toOSString();
			
		String versionOfDVT = DVTPlugin.getDefault().getVersion();
		if(versionOfDVT.isEmpty())
			return null;
		
		return Paths.get(precompiledDbPrefixFromDVTConfig, versionOfDVT).toString();
	}
	
	/**
	 * Return the DVT Data location for a project
	 */
	public static String getPrecompiledDbDVTDataLocation(IProject project) {
		String dvtDataPath = IBuildConfigParserConstants.getDVTDataPath(project).toString();
		
		String versionOfDVT = DVTPlugin.getDefault().getVersion();
		if(versionOfDVT.isEmpty())
			return null;
		
		// Always under <dvt data path>/precompiled_libraries/<version>; null only when the version
		// is empty.
		return Paths.get(dvtDataPath, "precompiled_libraries", versionOfDVT).toString();
	}
	
	public static enum PrecompileGlobalMode {
		NO_GLOBAL_PRECOMPILE,
		MANUAL_SAVE,
		AUTO_SAVE,
		AUTO_LOAD, 
		XILINX_ALTERA_SAVE,
		XILINX_ALTERA_LOAD;
		
		/**
		 * Plain identity check against the given modes; with no modes given it returns false.
		 */
		public boolean isAny(PrecompileGlobalMode ... modes) {
			for(PrecompileGlobalMode mode : modes)
				if(this == mode)
					return true;
			return false;
		}
		
		public boolean isAuto() {
			return isAny(AUTO_SAVE, AUTO_LOAD);
		}
		
		public boolean isXilinxAltera() {
			return isAny(XILINX_ALTERA_SAVE, XILINX_ALTERA_LOAD);
		}
	}
	
	public static boolean isPrecompiledDbMD5ChecksumDisabled(IProject project, Invocation invocation) {
		// Unboxed straight to boolean, so a null from the lookup throws NullPointerException.
		return (boolean) (getDVTConfig(project, invocation, Directive.DVT_PRECOMPILED_DB_DISABLE_MD5_CHANGE_DETECTION));
	}
	
	public static List<String> getPrecompiledDbAutoExcludedLibraries(IProject project) {
		List<String> result = new ArrayList<>();
		AdditiveValueStringList autoExcludedLibs = (AdditiveValueStringList) getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_AUTO_EXCLUDE_LIBRARY);
		// Returns an empty mutable list when the directive is absent or has no entries; each entry
		// is trimmed.
		if(autoExcludedLibs == null || autoExcludedLibs.length() == 0)
			return result;
		
		for(String libName : autoExcludedLibs) {
			result.add(libName.trim());
		}
		return result;
	}
	
	public static List<String> getPrecompiledDbAutoExcludedPaths(IProject project) {
		List<String> result = new ArrayList<>();
		AdditiveValueStringList autoExcludedLibs = (AdditiveValueStringList) getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_AUTO_EXCLUDE_PATH);
		if(autoExcludedLibs == null || autoExcludedLibs.length() == 0)
			return result;
		
		for(String excludedPath : autoExcludedLibs) {
			result.add(excludedPath.trim());
		}
		return result;
	}
	
	public static Boolean isPrecompiledDbAutoExcluded(IProject project, Invocation invocation) {
		return (Boolean) (getDVTConfig(project, invocation, Directive.DVT_PRECOMPILED_DB_AUTO_EXCLUDE));
	}
	
	public static String getPrecompiledDbBuildCmd(IProject project, Invocation invocation) {
		return (String)  getDVTConfig(project, invocation.getProperties(), Directive.DVT_PRECOMPILED_DB_BUILD_CMD);
	}
	
	public static int getPrecompiledDbBuildCmdMaxJobs(IProject project) {
		// Unboxed to int; a null config value throws NullPointerException.
		return (int)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS);
	}
	
	public static int getPrecompiledDbMaxNofThreads(IProject project) {
		return (int)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_MAX_NOF_THREADS);
	}
	
	public static PrecompiledDbDebugVerbosity getPrecompiledDbDebugModeVerbosity(IProject project) {
		// first check for an environment variable
		PrecompiledDbDebugVerbosity override = (PrecompiledDbDebugVerbosity) Directive.DVT_PRECOMPILED_DB_DEBUG.getEnvVarOverride();
		if (override != null) {
			return override;
		}
		
		// check in other available sources according to priority
		PrecompiledDbDebugVerbosity precompiledDbDebugVerbosity = (PrecompiledDbDebugVerbosity)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_DEBUG);
		return precompiledDbDebugVerbosity;
	}
	
	/**
	 * This will return a map where the keys which have the greatest common prefix precede any other key
	 * that is contained within it. For example:
	 * /home/projectA/src is greater than /home/projectA
	 *
	 * Note: this is required because we iterate over the keys of the returned map
	 * @param project
	 * @return
	 */
	public static  Map<String, String> getPrecompiledSrcMap(IProject project) {
		Map<String, String> map = (Map<String, String>)  getDVTConfig(project, Directive.PRECOMPILED_DB_SRC_MAP);
		if(map != null) {
			// we have to sort it so that the largest prefix is iterated first
			// as we may have nested paths
			return map.entrySet().
					stream().
					sorted((e1,e2) -> Integer.compare(e2.getKey().length(), e1.getKey().length())).
					collect(Collectors.toMap(Entry::getKey, Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
		}
		// The empty map returned here is immutable.
		return Collections.emptyMap();
	}
	
	public static List<DisableXilinxAlteraPrecompilation> getDisableLibraryPrecompilation(IProject project, List<BuildConfigProperty> properties) {
		AdditiveValueEnumList<DisableXilinxAlteraPrecompilation> disabledPrecompilationLibraries = (AdditiveValueEnumList<DisableXilinxAlteraPrecompilation>) getDVTConfig(project, properties, Directive.DVT_DISABLE_LIBRARY_PRECOMPILATION);
		// Returns a fresh empty list when the directive is absent or has no entries.
		if(disabledPrecompilationLibraries == null || disabledPrecompilationLibraries.length() == 0)
			return new ArrayList<DisableXilinxAlteraPrecompilation>();
		
		return disabledPrecompilationLibraries.getData();
	}
	
	/**
	 * Returns the DVT Search DB location configured for the project
	 * @param project A valid project
	 * @return The path to the DbLocation, or null if the directive is not present
	 */
	public static String getDbLocation(IProject project) {
		// Checks for the directive first, so an unset DVT_DB_LOCATION gives null instead of the
		// directive's default value.
		if (!hasDirective(project, Directive.DVT_DB_LOCATION))
			return null;
		return (String)  getDVTConfig(project, Directive.DVT_DB_LOCATION);
	}
	
	protected static String getActiveBuildConfigPrefix(IProject project) {
		String activeBuildConfigPrefix = getActiveBuildConfigName(project);
		// The "default" build config, or no active one, maps to an empty prefix. Any other name
		// becomes "bc_<name>", e.g. "sim" gives "bc_sim".
		if(activeBuildConfigPrefix == null || activeBuildConfigPrefix.equals("default"))
			activeBuildConfigPrefix = "";
		else
			activeBuildConfigPrefix = DVTStringUtil.appendString("bc_", activeBuildConfigPrefix);
		return activeBuildConfigPrefix;
	}
	
	protected static File getDefaultModelPersistenceFile(IProject project) {
		if(project == null)
			return null;
		
		String activeBuildConfigPrefix = getActiveBuildConfigPrefix(project);
		IPath workingLocation = project.getWorkingLocation("dict");
		if(workingLocation == null)
			return null;
		
		// With the empty prefix the result is the "dict" working location itself.
		File defaultLocation = (workingLocation.append(activeBuildConfigPrefix).toFile());		
		return defaultLocation;
	}
	
	// this function is a helper function for post processing calls to the model persistence location in various scenarios
	protected static String postProcessModelPersistenceLocation(String subpathToFile, File location) {
		IPath result = (IPath)new Path(location.getAbsolutePath()).append(subpathToFile);
		// we also have to create the folder
		result.removeLastSegments(1).toFile().mkdirs();
		return result.toOSString();
	}
	
	public static Object getDVTConfig(IProject project, Directive directive) {
		if(project == null)
			return directive.getDefaultValue();

		return getDVTConfig(project, getActiveBuildConfigCompactedCachedInfo(project), directive);
	}
	
	public static boolean hasDirective(IProject project, Directive directive) {
		if(project == null)
			return false;
		
		return hasDirective(project, getActiveBuildConfigCompactedCachedInfo(project), directive);
	}
	
	private static Object getDVTConfig(IProject project, Directive directive, int fileLine) {
		List<Invocation> invocations = getInvocations(project);
		if(invocations == null)
			return null;
		
		// Picks the invocation with the greatest line number not past fileLine; the loop stops at
		// the first invocation past fileLine, so this relies on the list being ordered by line. No
		// match (every invocation after fileLine) or a null list gives null rather than the
		// directive default.
		Invocation relevantInvocation = null;
		for(Invocation invocation : invocations) {
			if(invocation.getLine() > fileLine)
				break;
			
			// An invocation on the same line as, or earlier than, the one already chosen never
			// replaces it, so on equal line numbers the first one listed wins.
			if(relevantInvocation != null && (invocation.getLine() <= relevantInvocation.getLine() || invocation.getLine() > fileLine))
				continue;
			
			relevantInvocation = invocation;
		}
		
		if(relevantInvocation == null)
			return null;
		
		return getDVTConfig(project, relevantInvocation.getProperties(), directive);
	}
	
	public static Object getDVTConfig(IProject project, Invocation invocation, Directive directive) {
		if(invocation == null)
			return directive.getDefaultValue();

		String projectLocation = invocation.getState().getProjectLocation();
		// When the invocation state names its own project location, paths resolve against that
		// location and the IProject is not consulted at all.
		if(projectLocation != null)
			return getDVTConfig(invocation.getProperties(), directive, projectLocation);
		
		return getDVTConfig(project, invocation.getProperties(), directive);
	}
	
	/**
	 * Pass to this the path to the project for which this invocation actually works
	 * @param properties
	 * @param directive
	 * @param projectPath
	 * @return
	 */
	private static Object getDVTConfig(List<BuildConfigProperty> properties, Directive directive, String projectPath) {
		Object result = directive.getDefaultValue();
		// A directive whose default is null is never looked up in the properties, so this overload
		// always returns null for it.
		if(result == null)
			return result;
		
		if(properties != null) {
			for (BuildConfigProperty p : properties) {
				// Only properties of kind 11 carry directives, and the first property holding the
				// attribute wins; later duplicates of the same directive are ignored.
				if (p.getKind() == 11 && p.hasAttribute(directive.toString())) {
					result = p.getAttribute(directive.toString());
					break;
				}
			}
		}
		
		if(directive.resolveAsPath() && result instanceof String) {
			// if the type is a file and it is empty we just consider that OK
			if(((String)result).isEmpty() && directive.fLocationType == PathType.FILE)
				return result;
			
			// first we check to see whether it's relative or absolute
			if(!new File((String)result).isAbsolute()) {
				// A relative path is resolved against the invocation's own project location rather
				// than the IProject, so e.g. "db" with "/work/p2" gives "/work/p2/db".
				return Paths.get(projectPath + "/" + (String)result).toString();
			}
		}
		return result;
	}
	
	
	private static Object getDVTConfig(IProject project, List<BuildConfigProperty> properties, Directive directive) {
		Object result = directive.getDefaultValue();
		// A directive with a null default, or a project that is missing, has no location or is not
		// accessible, yields the default without reading the properties.
		if(project == null || result == null || project.getLocation() == null || ! project.isAccessible())
			return result;
		
		if(properties != null) {
			for (BuildConfigProperty p : properties) {
				if (p.getKind() == 11 && p.hasAttribute(directive.toString())) {
					result = p.getAttribute(directive.toString());
					break;
				}
			}
		}
		
		if(directive.resolveAsPath() && result instanceof String) {
			// if the type is a file and it is empty we just consider that OK
			if(((String)result).isEmpty() && directive.fLocationType == PathType.FILE)
				return result;

			// first we check to see whether it's relative or absolute
			if(!new File((String)result).isAbsolute()) {
				// A relative path is resolved against the IProject location, e.g. "db" in project
				// "/work/p1" gives "/work/p1/db" in OS form.
				return project.getLocation().append((String)result).toOSString();
			}
		}
		return result;
	}
	
	public static boolean hasDirective(IProject project, List<BuildConfigProperty> properties, Directive directive) {
		// With no properties or no project the directive counts as absent, even if it has a
		// default.
		if (properties == null || project == null)
			return false;
		for (BuildConfigProperty p : properties) {
			if (p.getKind() == 11 && p.hasAttribute(directive.toString())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Searches in the DVT_CONFIG for the DISABLE_MD5_CHANGE_DETECTION
	 * @param project A valid project, not null
	 * @return if the DISABLE_MD5_CHANGE_DETECTION attribute is present it returns "true", otherwise it returns "false".
	 */
	public static boolean isDisableMD5ChangeDetection(IProject project) {
		return (boolean) getDVTConfig(project, Directive.DISABLE_MD5_CHANGE_DETECTION);
	}
	
	public static boolean isDisableNewHyperlinkTooltipEngine(IProject project) {
		boolean internalPreferenceOverride = Utils.isInternalPreferenceDisableNewHyperlinkTooltipEngine();
		// The internal preference can only disable the engine; when it is off the directive
		// decides.
		if(internalPreferenceOverride)
			return true;
		return (boolean)  getDVTConfig(project, Directive.DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE);
	}
	
	/**
	 * Debug information for hyperlink run time
	 */
	public static boolean isDebugHyperlinkRunTimeInfo(IProject project) {
		return (boolean) getDVTConfig(project, Directive.DEBUG_HYPERLINK_RUN_TIME_INFO);
	}
	
	/**
	 * 
	 * @param project
	 * @return if the AUTO_LINK directive is present it returns "true", otherwise it returns "false".
	 */
	public static boolean isAutoLinkedResources(IProject project) {
		return (boolean)  getDVTConfig(project, Directive.AUTO_LINK);
	}
	
	public static SplitInvocationConfig getAutoSplitInvocation(IProject project) {
		Map<SplitInvocationArg, String> splitInvocationArgs = (Map<SplitInvocationArg, String>)getDVTConfig(project, Directive.AUTO_SPLIT_INVOCATION);
		// A missing or empty argument map means no split config at all (null), not a config with
		// every option off.
		if (splitInvocationArgs == null || splitInvocationArgs.isEmpty()) {
			return null;
		}
		
		boolean splitDesignVerification = false;
		boolean splitLineCount = false;
		Long lineCount = 0L;
		boolean splitLibraries = false;
		for (Entry<SplitInvocationArg, String> splitInvocationArg : splitInvocationArgs.entrySet()) {
			SplitInvocationArg splitArg = splitInvocationArg.getKey();
			String splitArgValue = splitInvocationArg.getValue();
			if (splitArg == SplitInvocationArg.DV) {
				splitDesignVerification = true;
			} else if (splitArg == SplitInvocationArg.NOF_LINES) {
				splitLineCount = true;
				// The NOF_LINES value must parse as a long, or NumberFormatException propagates.
				// The other arguments are flags whose values are ignored.
				lineCount = Long.parseLong(splitArgValue);
			} else if (splitArg == SplitInvocationArg.LIBRARIES) {
				splitLibraries = true;
			}
		}
		
		return new SplitInvocationConfig(splitDesignVerification, splitLineCount, lineCount, splitLibraries);
	}
	
	/**
	 * search in the DVT_CONFIG for the HIDE_DUPLICATE_TYPES_VIEW
	 * @param project A valid project, not null
	 * @return if the HIDE_DUPLICATE_TYPES_VIEW attribute is present it returns "true", otherwise it returns "false".
	 */
	public static boolean isHideDuplicateTypesView(IProject project) {
		return (boolean) getDVTConfig(project, Directive.HIDE_DUPLICATE_TYPES_VIEW);
	}
	
	public static int getDisableIncrementalBuildNumberOfLines(IProject project) {
		// When this preference is on, the line limit is 0, no matter what
		// INCREMENTAL_COMPILE_MAX_LINES says.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}
		
		return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.INCREMENTAL_COMPILE_MAX_LINES);
	}
	
	public static int getMaxNofSemanticProblemsPerFile(IProject project) {
		// first check for an environment variable
		Integer override = (Integer) Directive.SEMANTIC_PROBLEMS_PER_FILE.getEnvVarOverride();
		if (override != null) {
			return override;
		}
		
		// else check in other available sources according to priority
		return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.SEMANTIC_PROBLEMS_PER_FILE);
	}
	
	public static int getMaxNofSyntacticProblemsPerFile(IProject project) {
		// first check for an environment variable
		Integer override = (Integer) Directive.SYNTACTIC_PROBLEMS_PER_FILE.getEnvVarOverride();
		if (override != null) {
			return override;
		}
		
		// else check in other available sources according to priority
		return (int) getDVTConfig(project, IBuildConfigParserConstants.Directive.SYNTACTIC_PROBLEMS_PER_FILE);
	}
	
	/**
	 * Returns a list of VIP modules for a given Invocation
	 * @param invocation
	 * @return A {@link AdditiveValueStringList} containing all VIP modules for an INVOCATION
	 */
	public static AdditiveValueStringList getVipsFor(IProject project, Invocation invocation) {
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project, invocation, Directive.E_SN_WHICH);
		// Never returns null; callers get an empty list when nothing is configured.
		if(stringList == null)
			return new AdditiveValueStringList();
		
		return stringList;
	}
	
	public static Set<String> getGlobalPseudomethods(IProject project) {
		AdditiveValueStringList pseudomethods = (AdditiveValueStringList) getDVTConfig(project, Directive.E_GLOBAL_PSEUDO_METHOD);
		if(pseudomethods == null || pseudomethods.length() == 0)
			return Collections.emptySet();
		return new HashSet<String>(pseudomethods.getData());
	}
	
	public static boolean isAddSnVersionDefs(IProject project) {
		return (boolean) getDVTConfig(project, Directive.E_SN_EXTRACT_DEFINES);
	}
	
	public static boolean isStrictCheckingEnabled(IProject project) {
		return (boolean) getDVTConfig(project, Directive.E_MACRO_STRICT_EXP_CHECKING);
	}
	
	public static boolean isAsComputedAutoMethodsTranslateDisable(IProject project) {
		return (boolean) getDVTConfig(project, Directive.E_AUTO_AS_COMPUTED_METHODS_TRANSLATE_DISABLE);
	}
	
	public static boolean isBackTrackingEnabled(IProject project) {
		return (boolean) getDVTConfig(project, Directive.E_MACRO_EXP_BACK_TRACKING);
	}
	
	public static Set<String> getWavedromFileExtensions(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList)getDVTConfig(project, Directive.WAVEDROM_FILE_EXTENSION);
		// Returns a LinkedHashSet so extensions keep their configured order with duplicates
		// removed.
		if(stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}
	
	public static Set<String> getWavedromFilesLocations(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList)getDVTConfig(project, Directive.WAVEDROM_FILES_LOCATION);
		if(stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}
	
	
}
