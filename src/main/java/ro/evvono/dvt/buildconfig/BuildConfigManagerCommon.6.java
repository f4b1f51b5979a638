package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

public abstract class BuildConfigManagerCommon {
	/**
	 * Caches keyed by project, each filled on first request and kept until the entry is removed.
	 * Plain HashMaps with no locking, so concurrent callers can compute the same value twice.
	 */
	private static HashMap<IProject, List<CustomPragma>> fCustomPragmaMap = new HashMap<>();
	private static HashMap<IProject, Set<String>> fTranslatePragmaMap = new HashMap<>();

	private static Map<IProject, EncryptedCodeAutoFilter> fEncryptedCodeAutoCloseFilters = new HashMap<>();
	private static Map<IProject, EncryptedCodeAutoFilter> fEncryptedCodeAutoDefineFilters = new HashMap<>();
	private static Map<IProject, EncryptedCodeAutoDefineByNameFilter> fEncryptedCodeAutoDefineNameFilters = new HashMap<>();

	private static Map<IProject, ElaborationSkipModuleFilter> fElaborationSkipModuleFilters = new HashMap<>();
	private static Map<IProject, ElaborationSkipPathFilter> fElaborationSkipPathFilters = new HashMap<>();
	private static Map<IProject, ElaborationSkipInstanceFilter> fElaborationSkipInstanceFilters = new HashMap<>();

	private static Map<IProject, ElaborationSkipModuleFilter> fElaborationBBoxModuleFilters = new HashMap<>();
	private static Map<IProject, ElaborationSkipPathFilter> fElaborationBBoxPathFilters = new HashMap<>();
	private static Map<IProject, ElaborationSkipInstanceFilter> fElaborationBBoxInstanceFilters = new HashMap<>();

	private static Map<IProject, IncrementalProfilingWrapper> fIncrementalProfilingWrappers = new HashMap<>();

	// caches canonical file paths so repeated library paths are resolved only once
	private static final Map<String, String> canonicalPathCache = new HashMap<>();

	/**
	 * @param project
	 * @return The autoclose preprocess filter merged from the compacted cached
	 *         info of current BuildConfig
	 */
	public static EncryptedCodeAutoFilter getEncryptedCodeAutoCloseFilter(IProject project) {
        // A missing build config returns before anything is cached, so a later call retries once a
        // config exists. When the compacted info is null, a null is stored, and get still yields
        // null, so the lookup runs again on every call.
        EncryptedCodeAutoFilter result = fEncryptedCodeAutoCloseFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getEncryptedCodeFilter(project, buildConfig.getCompactedCachedInfo());
			}
            fEncryptedCodeAutoCloseFilters.put(project, result);
        }
		return result;
	}

	/**
	 * @param project
	 * @return The autodefine preprocess filter merged from the compacted cached
	 *         info of current BuildConfig
	 */
	public static EncryptedCodeAutoFilter getEncryptedCodeAutoDefineFilter(IProject project) {
        EncryptedCodeAutoFilter result = fEncryptedCodeAutoDefineFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getEncryptedCodeAutoDefineFilter(project, buildConfig.getCompactedCachedInfo());
			}
            fEncryptedCodeAutoDefineFilters.put(project, result);
        }
		return result;
	}

	/**
	 * @param project
	 * @return The autodefine-by-name preprocess filter merged from the compacted
	 *         cached info of current BuildConfig
	 */
	public static EncryptedCodeAutoDefineByNameFilter getEncryptedCodeAutoDefineByNameFilter(IProject project) {
        EncryptedCodeAutoDefineByNameFilter result = fEncryptedCodeAutoDefineNameFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getEncryptedCodeNameFilter(project, buildConfig.getCompactedCachedInfo());
			}
            fEncryptedCodeAutoDefineNameFilters.put(project, result);
        }
		return result;
	}

	/**
	 * @param project
	 * @return An object containing all elaboration liblist directives for current
	 *         BuildConfig
	 */
	public static ElabLiblist getElabLiblist(IProject project) {
		return (ElabLiblist) getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_LIBLIST);
	}

	/**
	 * @param project
	 * @return The enabled skip modules filter of current BuildConfig, or null
	 */
	public static ElaborationSkipModuleFilter getElaborationSkipModulesFilter(IProject project) {
        // The filter is cached whether or not it is enabled. A disabled filter is kept in the map
        // but reported to callers as null.
        ElaborationSkipModuleFilter result = fElaborationSkipModuleFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationSkipModulesFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationSkipModuleFilters.put(project, result);
        }
		// Callers get null both when there is no filter and when the merged filter is disabled.
		// They cannot tell the two cases apart.
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The enabled skip paths filter of current BuildConfig, or null
	 */
	public static ElaborationSkipPathFilter getElaborationSkipPathsFilter(IProject project) {
        ElaborationSkipPathFilter result = fElaborationSkipPathFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationSkipPathsFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationSkipPathFilters.put(project, result);
        }
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The enabled skip instances filter of current BuildConfig, or null
	 */
	public static ElaborationSkipInstanceFilter getElaborationSkipInstancesFilter(IProject project) {
        ElaborationSkipInstanceFilter result = fElaborationSkipInstanceFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationSkipInstancesFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationSkipInstanceFilters.put(project, result);
        }
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The enabled black box modules filter of current BuildConfig, or null
	 */
	public static ElaborationSkipModuleFilter getElaborationBBoxModulesFilter(IProject project) {
		ElaborationSkipModuleFilter result = fElaborationBBoxModuleFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationBBoxModulesFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationBBoxModuleFilters.put(project, result);
        }
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The enabled black box paths filter of current BuildConfig, or null
	 */
	public static ElaborationSkipPathFilter getElaborationBBoxPathsFilter(IProject project) {
		ElaborationSkipPathFilter result = fElaborationBBoxPathFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationBBoxPathsFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationBBoxPathFilters.put(project, result);
        }
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The enabled black box instances filter of current BuildConfig, or
	 *         null
	 */
	public static ElaborationSkipInstanceFilter getElaborationBBoxInstancesFilter(IProject project) {
		ElaborationSkipInstanceFilter result = fElaborationBBoxInstanceFilters.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getElaborationBBoxInstancesFilter(buildConfig.getCompactedCachedInfo());
			}
            fElaborationBBoxInstanceFilters.put(project, result);
        }
		return result != null && result.isEnabled() ? result : null;
	}

	/**
	 * @param project
	 * @return The incremental profiling settings of current BuildConfig, or null if
	 *         incremental profiling is not enabled
	 */
	public static IncrementalProfilingWrapper getIncrementalProfilingWrapper(IProject project) {
		// Checked before the cache, so in JVM debug mode this always returns null, even if a
		// wrapper was cached earlier.
		if (DVTLogger.INSTANCE.isJVMDebugMode())
			return null; // during Debug INCREMENTAL_PROFILE is not taken into consideration
		IncrementalProfilingWrapper result = fIncrementalProfilingWrappers.get(project);
		if (result == null) {
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}
			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getIncrementalProfilingWrapper(buildConfig.getCompactedCachedInfo());
			}
			// A null result is never cached, so projects without the profile attribute re-read the
			// build config on each call.
			if (result == null) {
				return null; // means incremental profiling was NOT enabled
			}
            fIncrementalProfilingWrappers.put(project, result);
        }
		// an enabled dummy profile gets its default values when the preference asks for it
		if (result.isEnabled() && result.isDummy()
				&& PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE"))
			result.setDefaultValues();
		return result;
	}

	/**
	 * @return The autoclose preprocess filter merged from the properties given as
	 *         input
	 *
	 */
	private static EncryptedCodeAutoFilter getEncryptedCodeFilter(IProject project,
			List<BuildConfigProperty> properties) {
		// A null property list yields an empty filter, never null. The public getter relies on
		// this to cache a non-null value.
		EncryptedCodeAutoFilter result = new EncryptedCodeAutoFilter(project);

		if (properties == null)
			return result;

		// Every matching property is merged in list order, so several auto-close directives add up
		// rather than replace each other.
		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE")) {
				result.addEncryptedCodeAutoFilter(
						(EncryptedCodeAutoFilter) p.getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE"));
			}
		}
		return result;
	}

	/**
	 * @return The autodefine preprocess filter merged from the properties given as
	 *         input
	 *
	 */
	private static EncryptedCodeAutoFilter getEncryptedCodeAutoDefineFilter(IProject project,
			List<BuildConfigProperty> properties) {
		EncryptedCodeAutoFilter result = new EncryptedCodeAutoFilter(project);

		if (properties == null)
			return result;
		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE")) {
				result.addEncryptedCodeAutoFilter(
						(EncryptedCodeAutoFilter) p.getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE"));
			}
		}
		return result;
	}

	private static EncryptedCodeAutoDefineByNameFilter getEncryptedCodeNameFilter(IProject project,
			List<BuildConfigProperty> properties) {
		EncryptedCodeAutoDefineByNameFilter result = new EncryptedCodeAutoDefineByNameFilter(project);
        if (properties == null)
            return result;
        for (BuildConfigProperty p : properties) {
            if (p.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME")) {
                result.addEncryptedCodeAutoFilter((EncryptedCodeAutoDefineByNameFilter) p
                        .getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME"));
            }
        }
        return result;
    }

    /**
     * @return The skip modules filter merged from the properties given as input
     *
     */
    private static ElaborationSkipModuleFilter getElaborationSkipModulesFilter(List<BuildConfigProperty> properties) {
        ElaborationSkipModuleFilter result = new ElaborationSkipModuleFilter();

        if (properties == null)
            return result;

        for (BuildConfigProperty p : properties) {
            if (p.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME")) {
                result.mergeFilter((ElaborationSkipModuleFilter) p
                        .getAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME"));
            }
        }
        return result;
	}

	/**
	 * @return The skip paths filter merged from the properties given as input
	 *
	 */
	private static ElaborationSkipPathFilter getElaborationSkipPathsFilter(List<BuildConfigProperty> properties) {
		ElaborationSkipPathFilter result = new ElaborationSkipPathFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME")) {
				result.mergeFilter(
						(ElaborationSkipPathFilter) p.getAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME"));
			}
		}
		return result;
	}

	/**
	 * @return The skip instances filter merged from the properties given as input
	 *
	 */
	private static ElaborationSkipInstanceFilter getElaborationSkipInstancesFilter(List<BuildConfigProperty> properties) {
		ElaborationSkipInstanceFilter result = new ElaborationSkipInstanceFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME")) {
				result.mergeFilter((ElaborationSkipInstanceFilter) p
						.getAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME"));
			}
		}
		return result;
	}

	/**
	 * @return The black box modules filter merged from the properties given as
	 *         input
	 */
	private static ElaborationSkipModuleFilter getElaborationBBoxModulesFilter(List<BuildConfigProperty> properties) {
		ElaborationSkipModuleFilter result = new ElaborationSkipModuleFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME")) {
				result.mergeFilter(
						(ElaborationSkipModuleFilter) p.getAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME"));
			}
		}
		return result;
	}

	/**
	 * @return The black box paths filter merged from the properties given as input
	 */
	private static ElaborationSkipPathFilter getElaborationBBoxPathsFilter(List<BuildConfigProperty> properties) {
		ElaborationSkipPathFilter result = new ElaborationSkipPathFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME")) {
				result.mergeFilter(
						(ElaborationSkipPathFilter) p.getAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME"));
			}
		}
		return result;
	}

	/**
	 * @return The black box instances filter merged from the properties given as
	 *         input
	 */
	private static ElaborationSkipInstanceFilter getElaborationBBoxInstancesFilter(List<BuildConfigProperty> properties) {
		ElaborationSkipInstanceFilter result = new ElaborationSkipInstanceFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME")) {
				result.mergeFilter((ElaborationSkipInstanceFilter) p
						.getAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME"));
			}
		}
		return result;
	}

	/**
	 * @return The incremental profiling settings merged from the properties given
	 *         as input, or null if none of them holds any
	 */
	private static IncrementalProfilingWrapper getIncrementalProfilingWrapper(List<BuildConfigProperty> properties) {
		// Stays null until a property carries the attribute, which lets the caller tell "not
		// enabled" from "enabled with defaults".
		IncrementalProfilingWrapper result = null;

		if (properties == null)
			return null;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_INCREMENTAL_PROFILE")) {

				IncrementalProfilingWrapper attribute = (IncrementalProfilingWrapper) p
						.getAttribute("ATTRIBUTE_INCREMENTAL_PROFILE");
				// One wrapper receives the values of each matching property in turn. Values set by
				// later properties overwrite earlier ones, so the last directive wins for any
				// field it sets.
				if (result == null) {
					result = new IncrementalProfilingWrapper();
				}
				result.copyValuesFrom(attribute);
			}
		}
		return result;
	}

	/**
	 * @param project
	 * @return The names of paths or name of source files for which we skip compile
	 *         in current BuildConfig.
	 */
	private static SkipCompileFilter getSkipCompileFilter(IProject project, List<BuildConfigProperty> properties) {
		SkipCompileFilter result = new SkipCompileFilter(project);

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_SKIP_COMPILE")) {
				result.add((SkipCompileFilter) p.getAttribute("ATTRIBUTE_SKIP_COMPILE"));
			}
		}
		return result;
	}

	/**
	 * @return The names of paths or name of source files for which we perform a
	 *         shallow compile.
	 */
	private static ShallowCompileFilter getShallowCompileFilter(List<BuildConfigProperty> properties) {
		ShallowCompileFilter result = new ShallowCompileFilter();

		if (properties == null)
			return result;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_SHALLOW_COMPILE")) {
				result.add((ShallowCompileFilter) p.getAttribute("ATTRIBUTE_SHALLOW_COMPILE"));
			}
		}
		return result;
	}

	/**
	 * Method for checking the ShallowCompileMode. Under this mode we perform a
	 * shallow compile.
	 */
	private static Set<ShallowCompileMode> getShallowCompileModes(List<BuildConfigProperty> properties) {
		// Unlike the filters above, this is not merged. Each matching property replaces the
		// result, so only the last one counts. The set returned is the attribute's own object, not
		// a copy.
		Set<ShallowCompileMode> result = EnumSet.noneOf(ShallowCompileMode.class);
		if (properties == null)
			return result;
		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE")) {
				result = (Set<ShallowCompileMode>) p.getAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE");
			}
		}
		return result;
	}

	/**
	 * True if any property of this kind is present; no attribute is checked.
	 */
	public static boolean isLibRescan(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == 10)
				return true;
		}
		return false;
	}

	/**
	 * Needs both the kind and the attribute. A property of this kind without the attribute does
	 * not count.
	 */
	public static boolean isDisableCollectPortconnections(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == 11
					&& buildConfigProperty.hasAttribute("ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS"))
				return true;
		}
		return false;
	}

	/**
	 * Must be called when paths may resolve differently, for example after links or directories
	 * change, because getLibs otherwise reuses stale results.
	 */
	public static void clearCanonicalPathCache() {
		canonicalPathCache.clear();
	}

	public static List<BuildConfigProperty> getLibs(Invocation invocation) {
		List<BuildConfigProperty> result = new ArrayList<>();
		// Shared by both library kinds, so a path listed once under each kind is returned only for
		// its first occurrence, whatever its kind.
		Set<String> checkDuplicates = new HashSet<>();
		try {
			// Order of the result follows the invocation's property order, and the first property
			// for a given canonical path is the one kept.
			for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
				String path = buildConfigProperty.getValue();
				if (path != null) {
					String canonicalPath = canonicalPathCache.get(path);
					if (canonicalPath == null) {
						// getCanonicalPath resolves "." and ".." and symbolic links, so "a/../lib"
						// and "lib" collapse to one entry. It touches the file system, hence the
						// cache.
						canonicalPath = new File(path).getCanonicalPath();
						canonicalPathCache.put(path, canonicalPath);
					}
					if (buildConfigProperty.getKind() == 4
							&& !checkDuplicates.contains(canonicalPath)) {
						checkDuplicates.add(canonicalPath);
						result.add(buildConfigProperty);
					}
					if (buildConfigProperty.getKind() == 5
							&& !checkDuplicates.contains(canonicalPath)) {
						checkDuplicates.add(canonicalPath);
						result.add(buildConfigProperty);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	public static List<BuildConfigProperty> getLibmapProperties(Invocation invocation) {
		// LinkedHashSet keeps first-seen order and drops properties that are equal by their equals
		// method.
		Set<BuildConfigProperty> result = new LinkedHashSet<>();
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == 14) {
				result.add(buildConfigProperty);
			}
		}
		return new ArrayList<>(result);
	}

	public static List<String> getLibExts(Invocation invocation) {
		// Duplicate extensions are dropped while keeping first-seen order. A null value is kept as
		// one entry.
		Set<String> result = new LinkedHashSet<>();
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == 3) {
				result.add(buildConfigProperty.getValue());
			}
		}
		return new ArrayList<>(result);
	}

	public static boolean getIncludedObeysExtension(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// The first property of this kind decides, even if a later one of the same kind
			// exists.
			if (buildConfigProperty.getKind() == 16)
				return (Boolean) buildConfigProperty.getAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION");
		}
		return false;
	}

	public static Map<String, String> getExtensionKeywordSetMap(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// Returns the attribute of the first property of this kind, which may be null even
			// when a later property has a value.
			if (buildConfigProperty.getKind() == 16)
				return (Map<String, String>) buildConfigProperty.getAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP");
		}
		return null;
	}

	public static String getDefaultKeywordSet(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == 16)
				return (String) buildConfigProperty.getAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET");
		}
		return null;
	}

	public static AmsMode getAmsMode(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// Unlike the sibling getters, properties of this kind without the attribute are
			// skipped, so the first non-null mode wins.
			if (buildConfigProperty.getKind() == 16) {
				Object result = buildConfigProperty.getAttribute("ATTRIBUTE_AMS_MODE");
				if (result != null) {
					return (AmsMode) result;
				}
			}
		}
		return null;
	}

	public static Set<String> getPreprocessTranslatePragmas(IProject project) {
		Set<String> result;
		// The cached set itself is returned, so a caller that modifies it changes what every later
		// caller sees for this project.
		Set<String> translatePragmas = fTranslatePragmaMap.get(project);
		if (translatePragmas != null) {
			return translatePragmas;
		}
		result = new HashSet<>();
		String attr = "ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS";
		for (BuildConfigProperty p : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
			if (p.getKind() == 17 && p.hasAttribute(attr)) {
				result.addAll((Collection<String>) p.getAttribute(attr));
			}
		}
		// An empty set is cached too, so the properties are read only once per project until the
		// entry is removed.
		fTranslatePragmaMap.put(project, result);
		return result;
	}

	public static List<CustomPragma> getCustomPragmas(IProject project) {
		List<CustomPragma> customPramgas = fCustomPragmaMap.get(project);
		if (customPramgas == null) {
			// Expected to fill fCustomPragmaMap for this project. If it does not, the second
			// lookup returns null.
			loadCustomPragmas(project);
		}
		return fCustomPragmaMap.get(project);
	}

}
