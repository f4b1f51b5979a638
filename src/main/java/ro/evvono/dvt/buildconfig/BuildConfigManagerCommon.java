package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.CdtFileType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.DisableXilinxAlteraPrecompilation;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PathType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PrecompiledDbDebugVerbosity;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.UsageBeforeDeclarationScope;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils.SplitInvocationArg;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaStoreUtil;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon.ReplaceSysvarsPolicy;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;


/**
 * Keeps track of all parsed files (.build-configs) from all projects
 */
public abstract class BuildConfigManagerCommon {

	/**
	 * Names of environment variables that hold path lists. internalGetSpecmanPath reads variables
	 * with these same names through its environment provider and splits each value with
	 * conditionSpecmanPath.
	 */
	public static final String SPECMAN_PATH = "SPECMAN_PATH"; //$NON-NLS-1$
	public static final String DVT_SPECMAN_PATH = "DVT_SPECMAN_PATH"; //$NON-NLS-1$
	public static final String PERSPEC_PATH = "PERSPEC_PATH"; //$NON-NLS-1$
	public static final String SVR_PATH = "SVR_PATH"; //$NON-NLS-1$

	private static final String SPECMAN_H = "specman.h"; //$NON-NLS-1$

	public static final String BUILD_CONFIG_DICT = ".build_config_dict"; //$NON-NLS-1$
	/**
	 * Suffix of build-config files in the project's .dvt folder. getAvailableBuildConfigs strips
	 * it to get a config name, and computeActiveBuildConfig appends it to test whether the file
	 * exists; e.g. the name rtl maps to .dvt/rtl.build.
	 */
	public static final String DOT_BUILD = ".build"; //$NON-NLS-1$
	/**
	 * Fallback active config name, used when no saved name points at an existing file.
	 * getActiveBuildConfigPrefix gives it an empty prefix, so its model store sits directly in the
	 * working location with no bc_ segment.
	 */
	public static final String DEFAULT = "default"; //$NON-NLS-1$
	public static final String DEFAULT_BUILD = DEFAULT + DOT_BUILD;
	public static final String DOT_PROJECT = ".project"; //$NON-NLS-1$

	/**
	 * Splits path-list variables on the platform separator, which is ':' on Unix-like systems and
	 * ';' on Windows. Neither character is special in a regular expression, so compiling the
	 * separator directly matches it literally.
	 */
	private static final Pattern PATHSEPARATOR_PATTERN = Pattern.compile(File.pathSeparator);
    /**
     * Placeholder used in the predefined VIP search paths and in the VAMS include path. Only its
     * first occurrence is replaced with the install location printed by the external location
     * command.
     */
    private static final Pattern IUS_INSTALL_LOCATION_PATTERN = Pattern.compile("<IUS_install_location>");

    /**
     * Project -> active build config map.
     */
    private static Map<IProject, ActiveBuildConfig> fBuildConfigMap = new ConcurrentHashMap<>();

    /**
     * Contains the projects mapped to their progress monitors.
     * It is used to know only if an operation is cancelled
     */
    private static Map<IProject, IProgressMonitor> fProgressMonitorMap = new HashMap<>();

    /**
     * Per project, maps a parser path to its skip flag as combined by skip(). clean() drops a
     * project's entry only for full and clean builds, so incremental builds keep earlier skip
     * decisions.
     */
    private static HashMap<IProject, HashMap<ParserPath, Boolean>> fSkipCompileMap =
            new HashMap<IProject, HashMap<ParserPath, Boolean>>();
	private static HashMap<IProject, List<CustomPragma>> fCustomPragmaMap = new HashMap<>();
	private static HashMap<IProject, Set<String>> fTranslatePragmaMap = new HashMap<IProject, Set<String>>();

	/**
	 * Memoized filters built from the compacted cached info, one per project. Each getter fills
	 * its map on first use, and clean() empties the whole map, for every project at once, not only
	 * the one being cleaned.
	 */
	private static Map<IProject, SkipCompileFilter> fSkipCompileFilters = new HashMap<IProject, SkipCompileFilter>();
	private static Map<IProject, Map<String, ELBuildConfigOverriddenParameter>> fOverriddenParameters = new HashMap<IProject, Map<String, ELBuildConfigOverriddenParameter>>();
	private static Map<IProject, EncryptedCodeAutoFilter> fEncryptedCodeAutoCloseFilters = new HashMap<IProject, EncryptedCodeAutoFilter>();
	private static Map<IProject, EncryptedCodeAutoFilter> fEncryptedCodeAutoDefineFilters = new HashMap<IProject, EncryptedCodeAutoFilter>();
	private static Map<IProject, EncryptedCodeAutoDefineByNameFilter> fEncryptedCodeAutoDefineNameFilters = new HashMap<IProject, EncryptedCodeAutoDefineByNameFilter>();
	// elaboration filters
	private static Map<IProject, ElaborationSkipModuleFilter> fElaborationSkipModuleFilters = new HashMap<IProject, ElaborationSkipModuleFilter>();
	private static Map<IProject, ElaborationSkipPathFilter> fElaborationSkipPathFilters = new HashMap<IProject, ElaborationSkipPathFilter>();
	private static Map<IProject, ElaborationSkipInstanceFilter> fElaborationSkipInstanceFilters = new HashMap<IProject, ElaborationSkipInstanceFilter>();
	// bbox filters
	private static Map<IProject, ElaborationSkipModuleFilter> fElaborationBBoxModuleFilters = new HashMap<IProject, ElaborationSkipModuleFilter>();
	/**
	 * Black-box filters reuse the skip filter types, but they are built from the BBOX attributes
	 * rather than the SKIP ones.
	 */
	private static Map<IProject, ElaborationSkipPathFilter> fElaborationBBoxPathFilters = new HashMap<IProject, ElaborationSkipPathFilter>();
	private static Map<IProject, ElaborationSkipInstanceFilter> fElaborationBBoxInstanceFilters = new HashMap<IProject, ElaborationSkipInstanceFilter>();
	// code profiling
	private static Map<IProject, IncrementalProfilingWrapper> fIncrementalProfilingWrappers = new HashMap<IProject, IncrementalProfilingWrapper>();
	/**
	 * Cached result of getPrecompiledDbMode per project. clean() clears it for all projects, and
	 * any computation with the cache disabled overwrites the stored value.
	 */
	private static Map<IProject, PrecompileGlobalMode> fPrecompileMode = new HashMap<IProject, PrecompileGlobalMode>();
	/**
	 * Directives resolved for each project, appended through addDirectiveToList. A null entry, as
	 * set by clean(), makes getDirectiveList start a fresh empty list.
	 */
	private static Map<IProject, List<ResolvedDirective>> fDirectiveMap = new HashMap<IProject, List<ResolvedDirective>>();
	// property kinds that can be hyperlinked
	private static Set<Integer> hyperlinkableKinds = new HashSet<Integer>(Arrays.asList(BuildConfigProperty.ATTRIBUTE_HOLDER, BuildConfigProperty.PATH, BuildConfigProperty.CMD_FILE_CALL, BuildConfigProperty.POWER_FORMAT_FILE, BuildConfigProperty.COMPILE_WAIVERS_FILE));

	/**
	 * Listeners notified by updateActiveBuildConfig after the map already holds the new config.
	 * Being a plain list, registration order is notification order, and duplicates are kept.
	 */
	private static List<IBuildConfigChangeListener> fBuildConfigChangeListeners = new ArrayList<>();
	/**
	 * Set once by setBatchMode; none of the methods here ever sets it back to false.
	 */
	private static boolean fBatchMode;

	// caches canonical file paths so repeated library paths are resolved only once
	private static final Map<String, String> canonicalPathCache = new HashMap<>();

    /**
     * Global precompiled-database mode of a project as decided by getPrecompiledDbMode.
     * isPrecompiledDbSaveMode treats the three SAVE constants as saving.
     * getPrecompiledDbSaveLocation and getPrecompiledDbLoadPersistenceLocation route the AUTO and
     * XILINX_ALTERA constants to fixed locations rather than to directive-given ones.
     */
    public static enum PrecompileGlobalMode {
        NO_GLOBAL_PRECOMPILE,
        MANUAL_SAVE,
        AUTO_SAVE,
        AUTO_LOAD,
        XILINX_ALTERA_SAVE,
        XILINX_ALTERA_LOAD;

        /**
         * Identity test against each argument in turn. With no arguments it returns false; e.g.
         * AUTO_LOAD.isAny(AUTO_SAVE, AUTO_LOAD) is true, and AUTO_LOAD.isAny(MANUAL_SAVE) is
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

        /**
         * True for both AUTO constants, which getPrecompiledDbMode picks only when the
         * DVT_PRECOMPILED_DB_AUTO directive is present.
         */
        public boolean isAuto() {
            return isAny(AUTO_SAVE, AUTO_LOAD);
        }

        /**
         * True for both XILINX_ALTERA constants, which getPrecompiledDbMode picks only when
         * PrecompiledDBManager reports a non-empty library-homes map and neither the save nor the
         * auto directive is present.
         */
        public boolean isXilinxAltera() {
            return isAny(XILINX_ALTERA_SAVE, XILINX_ALTERA_LOAD);
        }
	}

    /**
     * Chooses which invocation's environment cache getUserDefinedEnvVar consults first: the first
     * invocation, the last invocation, or none. NO_INVOCATION means the process environment alone
     * is used.
     */
    public static enum EnvVarReplacementPriorityPolicy {
        FIRST_INVOCATION,
		LAST_INVOCATION,
		NO_INVOCATION;
	}

	/**
	 * Clears the cached build-config data and the filters
	 * 
	 * @param project
	 * @param kind
	 */
	public static void clean(IProject project, int kind) {
		// Only a null project returns here, because getBuildConfig creates and registers a config
		// for any non-null project on demand.
		ActiveBuildConfig activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null) {
			return;
		}
		// Drops the config's cached parse results, which the compacted-info and invocation getters
		// in this class read.
		activeBuildConfig.setCache(null);
		// The filter caches below are emptied for all projects, not just this one. Each filter
		// getter then rebuilds its entry lazily from the current cached info the next time it is
		// asked.
		fSkipCompileFilters.clear();
		fOverriddenParameters.clear();
		fEncryptedCodeAutoCloseFilters.clear();
		fEncryptedCodeAutoDefineFilters.clear();
		fEncryptedCodeAutoDefineNameFilters.clear();
		fElaborationSkipModuleFilters.clear();
		fElaborationSkipPathFilters.clear();
		fElaborationSkipInstanceFilters.clear();
		fElaborationBBoxModuleFilters.clear();
		fElaborationBBoxPathFilters.clear();
		fElaborationBBoxInstanceFilters.clear();
		fIncrementalProfilingWrappers.clear();
		
		// Storing null rather than removing the key still makes the lazy getters reload, because
		// they treat a null value as missing.
		fCustomPragmaMap.put(project, null);
		fTranslatePragmaMap.put(project, null);
		// Skip decisions survive incremental builds because skip() combines new values with the
		// recorded ones. Only a full or clean build discards them and starts over.
		if (kind == IncrementalProjectBuilder.FULL_BUILD || kind == IncrementalProjectBuilder.CLEAN_BUILD) {
			fSkipCompileMap.remove(project);
		}
		
		// The precompiled-mode cache and the PrecompiledDBManager state are reset globally, so the
		// next getPrecompiledDbMode call recomputes from the directives and library availability.
		fPrecompileMode.clear();
		PrecompiledDBManager.getInstance().clear();
		// A null entry makes getDirectiveList hand out a fresh list, so directives resolved after
		// this clean do not pile onto old ones.
		fDirectiveMap.put(project, null);
	}

	/**
	 * Get the list of directives in this project
	 * 
	 * @param project
	 * @return the directive list
	 */
	public static List<ResolvedDirective> getDirectiveList(final IProject project) {
		// A null project yields null rather than a list; addDirectiveToList checks for a null
		// project before calling this.
		if (project == null) {
			return null;
		}

		// Lazily creates and stores an empty list, so callers can append to the returned list
		// directly and the additions are kept in the map.
		List<ResolvedDirective> directiveList = fDirectiveMap.get(project);
		if (directiveList != null) {
			return directiveList;
		} else {
			directiveList = new ArrayList<ResolvedDirective>();
			fDirectiveMap.put(project, directiveList);
			return directiveList;
		}
	}

	/**
	 * Appends to the list owned by fDirectiveMap, creating it on first use. A null project is
	 * ignored, and duplicate directives are kept in insertion order.
	 */
	public static void addDirectiveToList(final IProject project, final ResolvedDirective directive) {
		if (project == null) {
			return;
		}
		List<ResolvedDirective> directiveList = getDirectiveList(project);
		directiveList.add(directive);
	}

	/**
	 * @return the active build-config for the given IProject
	 */
	public static ActiveBuildConfig getBuildConfig(IProject project) {
		// Null is returned only for a null project; every other project gets a config created and
		// registered on first request.
		if (project == null) {
			return null;
		}

		// Fast path: returns the instance already registered, which updateActiveBuildConfig or
		// initBatch may have put there instead of the lazily created one.
		ActiveBuildConfig activeBuildConfig = fBuildConfigMap.get(project);
		if (activeBuildConfig != null) {
			return activeBuildConfig;
		}

		// Comma-separated option list passed to ActiveBuildConfig as its recursive options.
		// Regular projects get six entries here, while initBatch passes only -f, -F and -file.
		String recursives = "-f,-F,-file";
		recursives += ",-svr,-psf";
		recursives += ",+dvt_include_build+";
		
		// The config name comes from computeActiveBuildConfig, so it follows the saved selection
		// or the default and first-available fallbacks.
		activeBuildConfig = new ActiveBuildConfig(project, IBuildConfigParserConstants.ToolCompat.DVT,
				computeActiveBuildConfig(project), recursives);

		fBuildConfigMap.put(project, activeBuildConfig);
		return activeBuildConfig;
	}

	/**
	 * 
	 * @param project
	 * @return
	 *         A list with all build-config properties for the given project that are hyper-linkable
	 */
	public static List<BuildConfigProperty> getHyperlinkedProperties(final IProject project) {
		final List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		final BuildConfigFile buildConfig = getBuildConfig(project);
		// getBuildConfig returns null only for a null project. A config without compacted info
		// also yields the empty list.
		if (buildConfig == null) {
			return result;
		}
		if (buildConfig.getCompactedCachedInfo() == null) {
			return result;
		}
		for (BuildConfigProperty p : buildConfig.getCompactedCachedInfo()) {
			// Only properties that carry an ATTRIBUTE_TOKEN and whose kind is in
			// hyperlinkableKinds are kept, in compacted-info order. A property passing one test
			// but not the other is dropped.
			if (!p.hasAttribute("ATTRIBUTE_TOKEN")) {
				continue;
			}
			if (!hyperlinkableKinds.contains(p.getKind())) {
				continue;
			}
			result.add(p);
		}
		return result;
	}

	/**
	 * Same selection as getCmdFileCalls: the CMD_FILE_CALL properties of the compacted cached
	 * info, in order. The result is an empty list when there is no existing config file or no
	 * cached info.
	 */
	public static List<BuildConfigProperty> getIncludeProperties(final IProject project) {
		final List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		if (getActiveBuildConfigCompactedCachedInfo(project) == null) {
			return result;
		}
		for (BuildConfigProperty p : getActiveBuildConfigCompactedCachedInfo(project)) {
			if (p.getKind() != BuildConfigProperty.CMD_FILE_CALL) {
				continue;
			}
			result.add(p);
		}
		return result;
	}

	/**
	 * Returns the cached invocation list of the active config. It returns null for a null project
	 * or for a config whose file does not exist, and callers throughout this class treat null as
	 * having no invocations.
	 */
	public static List<Invocation> getInvocations(final IProject project) {
		final BuildConfigFile activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null) {
			return null;
		}
		if (activeBuildConfig.exists()) {
			return activeBuildConfig.getCachedInfo();
		} else {
			return null;
		}
	}

	/**
	 * Initializies a dummy project used in batch mode from erun with command file and a set of known
	 * LanguageKinds
	 * 
	 * @param dummyProject
	 * @param commandFile
	 * @param languageKinds
	 */
	public static void initBatch(IProject dummyProject, final String commandFile, final Set<LanguageKind> languageKinds) {
		// Idempotent per dummy project: a second call, even with another command file or language
		// set, keeps the first config and initializes nothing.
		if (fBuildConfigMap.containsKey(dummyProject)) {
			return;
		}
		// Prepares the external program output cache for the given languages before any config is
		// built.
		DVTExternalProgramOutputCache.batchInit(languageKinds);
		// Batch configs use only -f, -F and -file as recursive options, fewer than getBuildConfig
		// registers for regular projects.
		String recursives = "-f,-F,-file";
		ActiveBuildConfig batchActiveBuildConfig = new ActiveBuildConfig(dummyProject,
				IBuildConfigParserConstants.ToolCompat.DVT, DEFAULT, recursives) {
			{
				// The instance initializer runs after the ActiveBuildConfig constructor returns,
				// so this absolute command-file path replaces any path the constructor stored.
				fPath = new File(commandFile).getAbsolutePath();
			}

			// Ignoring names keeps the reported name tied to the command file whatever the
			// superclass tries to set.
			@Override
			protected void setName(String name) {
				// does nothing for now
			}

			@Override
			public String getName() {
				// The name is the command file's last segment without its extension; e.g.
				// /work/run.f gives run.
				IPath path = Path.fromOSString(fPath);
				return path.removeFileExtension().lastSegment();
			}
		};
		fBuildConfigMap.put(dummyProject, batchActiveBuildConfig);
	}

	/**
	 * Never returns null. A null project, a missing config file or absent compacted info each
	 * yield an immutable empty list, so callers may iterate without checks but must not add to the
	 * result.
	 */
	public static List<BuildConfigProperty> getActiveBuildConfigCompactedCachedInfo(IProject project) {
		final BuildConfigFile activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null) {
			return Collections.<BuildConfigProperty> emptyList();
		}
		if (!activeBuildConfig.exists()) {
			return Collections.<BuildConfigProperty> emptyList();
		}
		final List<BuildConfigProperty> compactedCachedInfo = activeBuildConfig.getCompactedCachedInfo();
		if (compactedCachedInfo == null) {
			return Collections.<BuildConfigProperty> emptyList();
		}
		return compactedCachedInfo;
	}

	/**
	 * Alias of getBuildConfig, so it also creates and registers the config on first use.
	 */
	public static ActiveBuildConfig getActiveBuildConfig(IProject project) {
		return getBuildConfig(project);
	}

	/**
	 * Returns the config's last-cache-update token. setDeserializationInfo sets it to a fresh
	 * Object whenever a config is loaded from disk.
	 */
	public static Object getActiveBuildConfigLastCacheUpdate(IProject project) {
		final BuildConfigFile buildConfig = getBuildConfig(project);
		if (buildConfig == null) {
			return null;
		}
		return buildConfig.getLastCacheUpdate();
	}

	public static List<String> getAvailableBuildConfigs(IProject project) {
		List<String> result = new ArrayList<>();
		// Projects without a local file-system location report no configs.
		IPath projectLocation = project.getLocation();
		if (projectLocation == null)
			return result;
		File dotDVT = new File(projectLocation.toFile(), ".dvt");
		if (!dotDVT.exists() && dotDVT.canRead())
			return result;
		// The filter is used only for its side effect of collecting names. It always answers
		// false, so the array that listFiles returns is discarded.
		dotDVT.listFiles((pathname) -> {
			String name = pathname.getName();
			// e.g. rtl.build yields rtl. Names are sorted afterwards, so
			// computeActiveBuildConfig's fallback picks the alphabetically first when default is
			// absent.
			if (name.endsWith(DOT_BUILD)) {
				result.add(name.substring(0, name.length() - DOT_BUILD.length()));
			}
			return false;
		});
		Collections.sort(result);
		return result;
	}

	public static boolean updateActiveBuildConfig(IProject project) {
		// Null only for a null project.
		ActiveBuildConfig activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null)
			return false;

		String oldName = activeBuildConfig.getName();
		String newName = computeActiveBuildConfig(project);
		// Compares by name only, so a changed file under the same name is not treated as a switch,
		// and no listener is notified.
		if (newName.equals(oldName)) {
			// the active build config did not change
			ObjectionManager.getInstance().clear(Objection.ACTIVE_BUILD_CONFIG);
			return false;
		}
		// The replacement is built from the old config plus the new name, and it is registered
		// before listeners run, so a listener calling getBuildConfig already sees the new one.
		ActiveBuildConfig newBuildConfig = new ActiveBuildConfig(activeBuildConfig, newName);
		fBuildConfigMap.put(project, newBuildConfig);
		for (IBuildConfigChangeListener l : fBuildConfigChangeListeners) {
			l.buildConfigListenerChanged(project, oldName, newName);
		}
		// The ACTIVE_BUILD_CONFIG objection is cleared on both outcomes, changed or not.
		ObjectionManager.getInstance().clear(Objection.ACTIVE_BUILD_CONFIG);
		return true;
	}

	/**
	 * Listeners are kept in registration order and duplicates are allowed, so registering twice
	 * means two notifications. Unregistering removes only the first occurrence.
	 */
	public static void registerBuildConfigChangeListener(IBuildConfigChangeListener listener) {
		fBuildConfigChangeListeners.add(listener);
	}

	public static void unregisterBuildConfigChangeListener(IBuildConfigChangeListener listener) {
		fBuildConfigChangeListeners.remove(listener);
	}

	public static String getActiveBuildConfigName(IProject project) {
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		return buildConfig == null ? null : buildConfig.getName();
	}

	/**
	 * @param project
	 *            the IProject for which to return the path to the active build config
	 *            file
	 * @return the resource path to the active build config file for the given project, or {@code null}
	 */
	public static String getActiveBuildConfigRelPath(IProject project) {
		// The returned path is relative to the project; getActiveBuildConfigIFile resolves it with
		// project.getFile.
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		return buildConfig == null ? null : buildConfig.getPath();
	}

	public static IFile getActiveBuildConfigIFile(IProject project) {
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		// Resolves the config's project-relative path to a workspace file handle. An Eclipse file
		// handle can be created whether or not the file exists.
		return buildConfig == null ? null : project.getFile(buildConfig.getPath());
	}

	public static String computeActiveBuildConfig(IProject project) {
		// The saved selection in the project's build-config XML wins only if its .build file still
		// exists under .dvt. e.g. a saved name rtl without .dvt/rtl.build falls through to the
		// fallbacks.
		final String name = BuildConfigXml.load(project).getActiveBuildConfigName();
		if (name != null && !name.isEmpty()) {
			if (new File(project.getLocation().toFile(), ".dvt/" + name + DOT_BUILD).exists()) {
				return name;
			}
		}

		// Fallback order: default when present, else the alphabetically first available name, else
		// default even though no such file exists. e.g. [b, default] gives default, and [b, c]
		// gives b.
		List<String> availableBuildConfigs = getAvailableBuildConfigs(project);
		if (availableBuildConfigs.contains(DEFAULT)) {
			return DEFAULT;
		} else if (!availableBuildConfigs.isEmpty()) {
			return availableBuildConfigs.get(0);
		} else {
			return DEFAULT;
		}
	}

	/**
	 * True only if a config is registered and its file exists. Because getBuildConfig registers
	 * one on demand, calling this also creates the map entry as a side effect.
	 */
	public static boolean hasActiveBuildConfig(IProject project) {
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		if (buildConfig != null && buildConfig.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static Map<String, String> getUserDefinedEnvVars(IProject project) {
		// The result is wrapped as unmodifiable on every exit, so callers must copy before
		// changing it.
		final Map<String, String> result = new HashMap<String, String>();

		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);
		if (allProperties == null)
			return Collections.unmodifiableMap(result);

		for (BuildConfigProperty property : allProperties) {
			// Every attribute of an ENV_VAR_DEFS property is taken as an env var; when the same key
			// appears more than once, the later property overwrites the earlier one.
			if (property.getKind() == BuildConfigProperty.ENV_VAR_DEFS) {
				for (String key : property.getAttributes().keySet()) {
					result.put(key, (String) property.getAttribute(key));
				}
			}
		}

		return Collections.unmodifiableMap(result);
	}

	/**
	 * Gets the user-defined environment variable for the given invocation for the given name
	 * 
	 * @param invocation
	 * @param name
	 * @return the property string or null
	 */
	public static String getUserDefinedEnvVar(final Invocation invocation, final String name) {
		// Reads only the invocation's environment cache, with no fallback to the process
		// environment; getenv(Invocation, String) adds that fallback.
		return invocation.getEnvVarCache().get(name);
	}

	/**
	 * Looks for an already defined environment variable among the invocations inside the ActiveBuildConfig.
	 * If nothing is found defaults to the original system environment variable that was read when the plugin
	 * was initially started.
	 * 
	 * @param project
	 * @param name
	 * @param policy
	 *            use {@link EnvVarReplacementPriorityPolicy#FIRST_INVOCATION} to emulate how Specman builds its
	 *            env var replacement list
	 * @return
	 *         the value of the environment variable or null if never defined
	 */
	public static String getUserDefinedEnvVar(IProject project, String name, EnvVarReplacementPriorityPolicy policy) {
		// NO_INVOCATION skips the build config entirely and reads only the process environment.
		if (policy == EnvVarReplacementPriorityPolicy.NO_INVOCATION) {
			return System.getenv(name);
		}
		// With no invocations, every policy ends at the process environment.
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		if (invocations != null && !invocations.isEmpty()) {
			// last invocation is the most important
			if (policy == EnvVarReplacementPriorityPolicy.LAST_INVOCATION) {
				// Walks from the last invocation back to the first and returns the first non-null
				// value. e.g. with A=1 in invocation 0 and A=2 in invocation 2, LAST_INVOCATION
				// gives 2 and FIRST_INVOCATION gives 1.
				for (int i = invocations.size() - 1; i > -1; i--) {
					String result = BuildConfigManager.getUserDefinedEnvVar(invocations.get(i), name);
					if (result != null) {
						return result;
					}
				}
			} else {
				// FIRST_INVOCATION order: the lowest index that defines the variable wins.
				for (int i = 0; i < invocations.size(); i++) {
					String result = BuildConfigManager.getUserDefinedEnvVar(invocations.get(i), name);
					if (result != null) {
						return result;
					}
				}
			}
			// No invocation defines the name, so the process environment decides; the result is
			// null if that is unset too.
			return System.getenv(name);
		} else {
			return System.getenv(name);
		}
	}

	/**
	 * The build-config aware version of the {@link System#getenv(String)}
	 * 
	 * @param invocation
	 * @param name
	 * @return the user defined env var or the OS one if the user one is not defined
	 * @see #getUserDefinedEnvVar(Invocation, String)
	 */
	public static String getenv(Invocation invocation, String name) {
		// The invocation's value wins; the OS value is used only when the invocation cache has
		// none.
		String result = getUserDefinedEnvVar(invocation, name);
		if (result == null) {
			result = System.getenv(name);
		}
		return result;
	}

	/**
	 * Gets all environment variables, including the user defined ones and the ones defined in build-config
	 * 
	 * @param project
	 */
	public static Map<String, String> getenv(final IProject project) {
		// Starts from a mutable copy of the process environment. Compacted ENV_VAR_DEFS values
		// then overwrite same-named system variables; e.g. PATH from a build config replaces the
		// system PATH in the result.
		Map<String, String> result = new HashMap<String, String>(System.getenv());
		final Map<String, String> userDefindedEnvVars = getUserDefinedEnvVars(project);
		for (Map.Entry<String, String> entry : userDefindedEnvVars.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public static HashMap<ParserPath, Boolean> getfSkipCompileMapForProject(IProject project) {
		// Returns the stored inner map itself. It is null when skip() has never run for the
		// project, or after clean() removed it for a full or clean build.
		return fSkipCompileMap.get(project);
	}

	public static PrecompileGlobalMode getPrecompiledDbMode(final IProject project) {
		return getPrecompiledDbMode(project, false);
	}

	public static PrecompileGlobalMode getPrecompiledDbMode(final IProject project, final boolean disableCache) {
		// The cached mode is reused unless disableCache is set, and a recomputation also refreshes
		// the cache for later callers.
		PrecompileGlobalMode mode = fPrecompileMode.get(project);
		if (mode != null && !disableCache) {
			return mode;
		}

		PrecompiledDBManager precompiledDBManager = PrecompiledDBManager.getInstance();
		// Checks run in priority order and stop at the first match. The manual save directive
		// comes first. The auto directive follows, split by whether PrecompiledDBManager has every
		// library available. A non-empty library-homes map comes last, with the same split.
		mode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;

		// e.g. a project with both the SAVE and AUTO directives gets MANUAL_SAVE, because this
		// branch is tested first.
		if (hasDirective(project, IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_SAVE)) {
			mode = PrecompileGlobalMode.MANUAL_SAVE;
		} else if (hasDirective(project, IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_AUTO) && !precompiledDBManager.areAllLibrariesAvailable()) {
			mode = PrecompileGlobalMode.AUTO_SAVE;
		} else if (hasDirective(project, IBuildConfigParserConstants.Directive.DVT_PRECOMPILED_DB_AUTO) && precompiledDBManager.areAllLibrariesAvailable()) {
			mode = PrecompileGlobalMode.AUTO_LOAD;
		} else if (!PrecompiledDBManager.getInstance().getLibraryHomesMap().isEmpty() && !precompiledDBManager.areAllLibrariesAvailable()) {
			mode = PrecompileGlobalMode.XILINX_ALTERA_SAVE;
		} else if (!PrecompiledDBManager.getInstance().getLibraryHomesMap().isEmpty() && precompiledDBManager.areAllLibrariesAvailable()) {
			mode = PrecompileGlobalMode.XILINX_ALTERA_LOAD;
		}

		// maybe do not precompile db if split invocation should be computed
		if (mode == PrecompileGlobalMode.AUTO_SAVE && hasDirective(project, IBuildConfigParserConstants.Directive.AUTO_SPLIT_INVOCATION)
				&& SplitInvocationUtils.shouldGenerateSplitBuildConfiguration(project)) {
			// An AUTO_SAVE project that has the split-invocation directive and should generate a
			// split build configuration is demoted, so no global database is saved in that state.
			mode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;
		}

		// Stays cached per project until clean() or a later call with the cache disabled.
		fPrecompileMode.put(project, mode);
		return mode;
	}

	/**
	 * @param project
	 * @return true if a this project was configured to save its file position data base
	 */
	public static boolean isPrecompiledDbSaveMode(final IProject project) {
		// The mode is computed and cached before the nature check, so even projects without the
		// VlogNature populate fPrecompileMode.
		PrecompileGlobalMode precompiledDbMode = BuildConfigManager.getPrecompiledDbMode(project);
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) {
			return false;
		}
		// MANUAL_SAVE, AUTO_SAVE and XILINX_ALTERA_SAVE count as saving; the LOAD modes and
		// NO_GLOBAL_PRECOMPILE do not.
		return precompiledDbMode.isAny(PrecompileGlobalMode.MANUAL_SAVE, PrecompileGlobalMode.AUTO_SAVE, PrecompileGlobalMode.XILINX_ALTERA_SAVE);
	}

	/**
	 * This should be true only if the current project uses {@link IBuildConfigParserConstants.Directive#DVT_PRECOMPILED_DB_AUTO}. In
	 * this case, pre-compilation is auto-triggered at each build. Information
	 * saved is enough to ensure language elaboration is also
	 * auto-triggered.
	 * <p>
	 * Additionally, this returns true also for projects where Xilinx/Altera libraries are defined,
	 * and their database was not generated yet
	 * 
	 * @param project
	 * @return true if the precompiled DB mode is {@link PrecompileGlobalMode#AUTO_SAVE} or
	 *         {@link PrecompileGlobalMode#XILINX_ALTERA_SAVE}
	 */
	public static boolean needsPrecompiledLoadAutoTrigger(final IProject project) {
		// Uses the cached mode, unlike getPrecompiledDbSaveLocation, which always recomputes it.
		PrecompileGlobalMode mode = getPrecompiledDbMode(project);
		return mode.isAny(PrecompileGlobalMode.AUTO_SAVE, PrecompileGlobalMode.XILINX_ALTERA_SAVE);
	}

	/**
	 * Same as {@link #getPrecompiledDbSaveLocation(IProject)}, but the path is decided based on the
	 * invocation that we try to get the info for
	 * 
	 * @param project
	 * @param invocation
	 * @param subpathToFile
	 */
	protected static String getPrecompiledDbLoadPersistenceLocation(final IProject project, final Invocation invocation, final String subpathToFile) {
		if (project == null) {
			// should never happen
			return null;
		}
		String precompiledDbPath = null;
		// An invocation flagged as a precompiled-DB init takes precedence over the global mode.
		// Otherwise AUTO_LOAD maps to the auto location and both XILINX_ALTERA modes map to the
		// DVT data location, while any other mode gives null.
		PrecompileGlobalMode precompiledMode = getPrecompiledDbMode(project);
		if (isPrecompiledDbLoadInvocation(invocation)) {
			precompiledDbPath = getPrecompiledDbLoadLocation(project, invocation);
		} else if (precompiledMode == PrecompileGlobalMode.AUTO_LOAD) {
			precompiledDbPath = getPrecompiledDbAutoLocation(project);
		} else if (precompiledMode.isAny(PrecompileGlobalMode.XILINX_ALTERA_SAVE, PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
			precompiledDbPath = getPrecompiledDbDVTDataLocation(project);
		}
		if (precompiledDbPath == null) {
			return null;
		}
		// Appends the subpath and creates its parent folders as a side effect, so loading a
		// missing database still creates directories.
		String result = postProcessModelPersistenceLocation(subpathToFile, new File(precompiledDbPath));
		return result;
	}

	/**
	 * Returns the location of a model store for this build config, or {@code null},
	 * in case of an invalid or empty build-config.
	 * <p>
	 * This location is imposed by the precompiled DB save location path directive.
	 * 
	 * @param project
	 * @param subpathToFile
	 *            The subpath in the directory
	 * @return the path of the model file, or {@code null}
	 */
	protected static String getPrecompiledDbSavePersistenceLocation(final IProject project, final String subpathToFile) {
		if (project == null) {
			// should never happen
			return null;
		}
		// The save location is computed with the mode cache disabled, which also refreshes
		// fPrecompileMode.
		String precompiledDbPath = getPrecompiledDbSaveLocation(project);
		if (precompiledDbPath == null) {
			return null;
		}
		File precompiledDbDirectory = new File(precompiledDbPath);
		// The directory must already exist, so a missing folder gives null here, whereas the load
		// variant creates folders through postProcessModelPersistenceLocation.
		if (!precompiledDbDirectory.isDirectory()) {
			// probably not possible
			return null;
		}
		String result = postProcessModelPersistenceLocation(subpathToFile, new File(precompiledDbPath));
		return result;
	}
	
	
	/**
	 * Helper function for gathering information regarding the location from where things should be loaded
	 * @return location from where Invocation precompiled data should be loaded
	 */
	public static String getPrecompiledDbLoadLocation(IProject project, Invocation invocation) {
		// Null for a null invocation or for one not flagged as a precompiled-DB init.
		if(invocation == null)
			return null;
		
		if(!isPrecompiledDbLoadInvocation(invocation))
			return null;
		
		// this should always come before DVT_PRECOMPILED_DB_LOCATION
		// we first look to see if we have DVT_PRECOMPILED_DB_LOCATION_STRICT
		if(hasDirective(project, invocation.getProperties(), Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT)) {
			// The STRICT location is returned as getDVTConfig resolved it, without any version
			// subfolder.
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
		
		// The non-strict location gets a per-version subfolder; e.g. /db becomes /db/<version>. An
		// empty plugin version string gives null.
		String versionOfDVT = DVTPlugin.getDefault().getVersion();
		if(versionOfDVT.isEmpty())
			return null;
		return Paths.get(precompiledDbPathFromDVTConfig, versionOfDVT).toString();
	}
	
	public static boolean isPrecompiledDbLoadInvocation(Invocation invocation) {
		// Reads the flag from the invocation's state, so the invocation must be non-null.
		return invocation.getState().isPrecompiledDBInit();
	}
	
	/**
	 * True if any invocation is a precompiled-DB init; false when there are none or the list is
	 * null.
	 */
	public static boolean projectHasPrecompiledLoadInvocation(IProject project) {
		List<Invocation> invocations = getInvocations(project);
		if(invocations != null && !invocations.isEmpty()) {
			for(Invocation invoc : invocations) {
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
		// Both AUTO modes share the auto location, chosen from a freshly evaluated mode rather
		// than the cache.
		if(mode == PrecompileGlobalMode.AUTO_SAVE || mode == PrecompileGlobalMode.AUTO_LOAD)
			return getPrecompiledDbAutoLocation(project);
		
		// special case for XILINX_ALTERA_SAVE on top level
		if(mode == PrecompileGlobalMode.XILINX_ALTERA_SAVE)
			return getPrecompiledDbDVTDataLocation(project);
		
		
		// Manual save: the directive value is a prefix. A relative prefix is made absolute under
		// the project location, then a version folder is appended; e.g. pdb in a project at /p
		// gives /p/pdb/<version>.
		String precompiledDbPrefixFromDVTConfig = (String)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_SAVE);
		if(precompiledDbPrefixFromDVTConfig == null)
			return null;
		
		// if path is relative we prefix here the current project
		if(!Paths.get(precompiledDbPrefixFromDVTConfig).isAbsolute())
			precompiledDbPrefixFromDVTConfig = project.getLocation().append(precompiledDbPrefixFromDVTConfig).toOSString();
			
		// An empty plugin version disables the location, and null is returned.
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
		// No directive value means no auto location.
		if(precompiledDbPrefixFromDVTConfig == null)
			return null;
		
		// if path is relative we prefix here the current project
		if(!Paths.get(precompiledDbPrefixFromDVTConfig).isAbsolute())
			precompiledDbPrefixFromDVTConfig = project.getLocation().append(precompiledDbPrefixFromDVTConfig).toOSString();
			
		// Same layout as the manual save location, <prefix>/<version>, with relative prefixes
		// placed under the project location.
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
		
		// Layout is <DVT data path>/precompiled_libraries/<version>. Unlike the directive-based
		// locations it needs no configuration, only a non-empty plugin version.
		return Paths.get(dvtDataPath, "precompiled_libraries", versionOfDVT).toString();
	}
	
	public static boolean isPrecompiledDbMD5ChecksumDisabled(IProject project, Invocation invocation) {
		// Reads the flag with the invocation's own properties, resolved against that invocation's
		// project location when it records one.
		return (boolean) (getDVTConfig(project, invocation, Directive.DVT_PRECOMPILED_DB_DISABLE_MD5_CHANGE_DETECTION));
	}
	
	/**
	 * Each configured entry is trimmed. An absent or empty list gives an empty, modifiable list.
	 */
	public static List<String> getPrecompiledDbAutoExcludedLibraries(IProject project) {
		List<String> result = new ArrayList<>();
		AdditiveValueStringList autoExcludedLibs = (AdditiveValueStringList) getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_AUTO_EXCLUDE_LIBRARY);
		if(autoExcludedLibs == null || autoExcludedLibs.length() == 0)
			return result;
		
		for(String libName : autoExcludedLibs) {
			result.add(libName.trim());
		}
		return result;
	}
	
	/**
	 * Same as the library variant, but for excluded paths; e.g. " src/gen " becomes "src/gen".
	 */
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
		// Looks only at this invocation's properties, but resolves relative paths against the
		// given project's location rather than the invocation's own one.
		return (String)  getDVTConfig(project, invocation.getProperties(), Directive.DVT_PRECOMPILED_DB_BUILD_CMD);
	}
	
	public static int getPrecompiledDbBuildCmdMaxJobs(IProject project) {
		return (int)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS);
	}
	
	public static int getPrecompiledDbMaxNofThreads(IProject project) {
		return (int)  getDVTConfig(project, Directive.DVT_PRECOMPILED_DB_MAX_NOF_THREADS);
	}
	
	public static PrecompiledDbDebugVerbosity getPrecompiledDbDebugModeVerbosity(IProject project) {
		// first check for an environment variable
		PrecompiledDbDebugVerbosity override = (PrecompiledDbDebugVerbosity) Directive.DVT_PRECOMPILED_DB_DEBUG.getEnvVarOverride();
		// An environment override beats the build-config value, the same priority the other
		// getEnvVarOverride getters use.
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
		// Sorts by key length, longest first, into a LinkedHashMap so iteration keeps that order.
		// e.g. keys /home/a and /home/a/src come out as /home/a/src, then /home/a. An absent
		// directive gives an immutable empty map.
		if(map != null) {
			// we have to sort it so that the largest prefix is iterated first
			// as we may have nested paths
			return map.entrySet().
					stream().
					sorted((e1,e2) -> Integer.compare(e2.getKey().length(), e1.getKey().length())).
					collect(Collectors.toMap(Entry::getKey, Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
		}
		return Collections.emptyMap();
	}
	
	public static List<DisableXilinxAlteraPrecompilation> getDisableLibraryPrecompilation(IProject project, List<BuildConfigProperty> properties) {
		// An absent or empty list gives a new, modifiable empty list; otherwise the list's data is
		// returned.
		AdditiveValueEnumList<DisableXilinxAlteraPrecompilation> disabledPrecompilationLibraries = (AdditiveValueEnumList<DisableXilinxAlteraPrecompilation>) getDVTConfig(project, properties, Directive.DVT_DISABLE_LIBRARY_PRECOMPILATION);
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
		// Presence is checked first, so a directive default is never reported as a configured
		// location.
		if (!hasDirective(project, Directive.DVT_DB_LOCATION))
			return null;
		return (String)  getDVTConfig(project, Directive.DVT_DB_LOCATION);
	}
	
	protected static String getActiveBuildConfigPrefix(IProject project) {
		// Named configs get a bc_ prefix through DVTStringUtil.appendString. Default or no name
		// gives an empty prefix, so the default config's store sits directly under the working
		// location.
		String activeBuildConfigPrefix = getActiveBuildConfigName(project);
		if(activeBuildConfigPrefix == null || activeBuildConfigPrefix.equals("default"))
			activeBuildConfigPrefix = "";
		else
			activeBuildConfigPrefix = DVTStringUtil.appendString("bc_", activeBuildConfigPrefix);
		return activeBuildConfigPrefix;
	}
	
	/**
	 * Returns null when the project is null or the platform provides no working location for the
	 * dict id.
	 */
	protected static File getDefaultModelPersistenceFile(IProject project) {
		if(project == null)
			return null;
		
		String activeBuildConfigPrefix = getActiveBuildConfigPrefix(project);
		IPath workingLocation = project.getWorkingLocation("dict");
		if(workingLocation == null)
			return null;
		
		// The prefix is appended as a path segment; with an empty prefix the result is the working
		// location itself.
		File defaultLocation = (workingLocation.append(activeBuildConfigPrefix).toFile());		
		return defaultLocation;
	}
	
	// this function is a helper function for post processing calls to the model persistence location in various scenarios
	protected static String postProcessModelPersistenceLocation(String subpathToFile, File location) {
		// Joins the absolute location and the subpath, then creates every missing parent folder of
		// the result. The path is returned even when mkdirs creates nothing.
		IPath result = new Path(location.getAbsolutePath()).append(subpathToFile);
		// we also have to create the folder
		result.removeLastSegments(1).toFile().mkdirs();
		return result.toOSString();
	}
	
	/**
	 * A null project returns the directive default. Otherwise the active config's compacted info
	 * is searched, where the first DVT_CONFIG property holding the directive wins.
	 */
	public static Object getDVTConfig(IProject project, Directive directive) {
		if(project == null)
			return directive.getDefaultValue();

		return getDVTConfig(project, getActiveBuildConfigCompactedCachedInfo(project), directive);
	}
	
	/**
	 * False for a null project; else true if any DVT_CONFIG property in the compacted info carries
	 * the directive's attribute, whatever its value.
	 */
	public static boolean hasDirective(IProject project, Directive directive) {
		if(project == null)
			return false;
		
		return hasDirective(project, getActiveBuildConfigCompactedCachedInfo(project), directive);
	}
	
	/**
	 * Reads a directive from the invocation in effect at a given line of the config file, meaning
	 * the latest one starting at or before fileLine.
	 */
	private static Object getDVTConfig(IProject project, Directive directive, int fileLine) {
		List<Invocation> invocations = getInvocations(project);
		if(invocations == null)
			return null;
		
		Invocation relevantInvocation = null;
		for(Invocation invocation : invocations) {
			// Stops at the first invocation starting after fileLine. With invocations in ascending
			// line order, e.g. starts 10, 40 and 80 with fileLine 50, the loop keeps 10, then 40,
			// and breaks at 80.
			if(invocation.getLine() > fileLine)
				break;
			
			if(relevantInvocation != null && (invocation.getLine() <= relevantInvocation.getLine() || invocation.getLine() > fileLine))
				continue;
			
			relevantInvocation = invocation;
		}
		
		// When fileLine precedes every invocation, the result is null, not the directive default.
		if(relevantInvocation == null)
			return null;
		
		return getDVTConfig(project, relevantInvocation.getProperties(), directive);
	}
	
	public static Object getDVTConfig(IProject project, Invocation invocation, Directive directive) {
		// A null invocation gets the directive default without any properties being consulted.
		if(invocation == null)
			return directive.getDefaultValue();

		// When the invocation records its own project location, relative path values resolve
		// against that location instead of the given project's.
		String projectLocation = invocation.getState().getProjectLocation();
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
		// A null default short-circuits everything, so directives without a default always read as
		// null here, whatever the properties say.
		Object result = directive.getDefaultValue();
		if(result == null)
			return result;
		
		if(properties != null) {
			for (BuildConfigProperty p : properties) {
				// Only DVT_CONFIG properties carry directives, and the first property holding the
				// attribute wins; later duplicates of the same directive are ignored.
				if (p.getKind() == BuildConfigProperty.DVT_CONFIG && p.hasAttribute(directive.toString())) {
					result = p.getAttribute(directive.toString());
					break;
				}
			}
		}
		
		// Only path-typed directives with string values are resolved; lists and other value types
		// come back unchanged.
		if(directive.resolveAsPath() && result instanceof String) {
			// if the type is a file and it is empty we just consider that OK
			if(((String)result).isEmpty() && directive.fLocationType == PathType.FILE)
				return result;
			
			// first we check to see whether it's relative or absolute
			if(!new File((String)result).isAbsolute()) {
				// Relative paths are joined with '/' and normalized by Paths.get; e.g. out with
				// projectPath /p gives /p/out. An empty value for a non-FILE directive resolves to
				// the project path itself.
				return Paths.get(projectPath + "/" + (String)result).toString();
			}
		}
		return result;
	}
	
	
	/**
	 * Same lookup as the projectPath overload, but relative path values resolve against the
	 * project's location.
	 */
	private static Object getDVTConfig(IProject project, List<BuildConfigProperty> properties, Directive directive) {
		Object result = directive.getDefaultValue();
		// A null project, a null default, a project without a location or an inaccessible project
		// each return the default untouched.
		if(project == null || result == null || project.getLocation() == null || ! project.isAccessible())
			return result;
		
		if(properties != null) {
			for (BuildConfigProperty p : properties) {
				// The first DVT_CONFIG property holding the attribute wins, the same rule the
				// projectPath overload uses.
				if (p.getKind() == BuildConfigProperty.DVT_CONFIG && p.hasAttribute(directive.toString())) {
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
				// Relative values resolve against the project location; e.g. out in a project at
				// /p gives /p/out.
				return project.getLocation().append((String)result).toOSString();
			}
		}
		return result;
	}
	
	public static boolean hasDirective(IProject project, List<BuildConfigProperty> properties, Directive directive) {
		// Any DVT_CONFIG property carrying the directive counts, whatever its value. This lets
		// callers tell an explicit setting from the default that getDVTConfig would return.
		if (properties == null || project == null)
			return false;
		for (BuildConfigProperty p : properties) {
			if (p.getKind() == BuildConfigProperty.DVT_CONFIG && p.hasAttribute(directive.toString())) {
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
		// The internal preference forces true regardless of the build config.
		boolean internalPreferenceOverride = Utils.isInternalPreferenceDisableNewHyperlinkTooltipEngine();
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
		// A null or empty argument map means splitting is off, and no config is built.
		if (splitInvocationArgs == null || splitInvocationArgs.isEmpty()) {
			return null;
		}
		
		boolean splitDesignVerification = false;
		boolean splitLineCount = false;
		Long lineCount = 0L;
		boolean splitLibraries = false;
		// Each argument only switches its own mode on. NOF_LINES also carries the line count,
		// parsed as a long, so a non-numeric value throws NumberFormatException out of this
		// method. e.g. {DV, NOF_LINES=5000} gives design/verification splitting, line splitting at
		// 5000, and no library splitting.
		for (Entry<SplitInvocationArg, String> splitInvocationArg : splitInvocationArgs.entrySet()) {
			SplitInvocationArg splitArg = splitInvocationArg.getKey();
			String splitArgValue = splitInvocationArg.getValue();
			if (splitArg == SplitInvocationArg.DV) {
				splitDesignVerification = true;
			} else if (splitArg == SplitInvocationArg.NOF_LINES) {
				splitLineCount = true;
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
		// The cancel-ongoing-incremental preference returns 0 before the build config is
		// consulted.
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
		// Resolved with the invocation's properties. A null value becomes an empty list, so
		// callers can iterate without a check.
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project, invocation, Directive.E_SN_WHICH);
		if(stringList == null)
			return new AdditiveValueStringList();
		
		return stringList;
	}
	
	public static Set<String> getGlobalPseudomethods(IProject project) {
		// An empty or absent list gives an immutable empty set. Otherwise the result is a mutable
		// HashSet copy with duplicates dropped.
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
		// A LinkedHashSet keeps the directive's order and drops duplicates; the location and
		// documentation getters below follow the same pattern.
		AdditiveValueStringList stringList = (AdditiveValueStringList)getDVTConfig(project, Directive.WAVEDROM_FILE_EXTENSION);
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

	public static Set<String> getNaturalDocsImagesLocations(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.NATURAL_DOCS_IMAGE_LOCATIONS);
		if (stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}

	public static Set<String> getDocumentationResourceLocations(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.DOCUMENTATION_RESOURCE_LOCATIONS);
		if (stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}

	public static DVTThreadDumpCollectorAttributes getProfilingAttributes(IProject project) {
		return (DVTThreadDumpCollectorAttributes) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.PROFILE);
	}

	public static boolean isNamingConventionChecksDisabled(IProject project) {
        Boolean override = (Boolean) Directive.DISABLE_NAMING_CONVENTIONS.getEnvVarOverride();
        if (override != null)
            return override;

		return (Boolean) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.DISABLE_NAMING_CONVENTIONS);
	}
	
	public static boolean isNonStandardCheckEnabled(IProject project) {
		return (Boolean) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.E_ENABLE_NON_STANDARD_CHECKS);
	}

	public static DVTCodeCommentsPreferences getCommentsPreferences(IProject project) {

		// Built fresh on each call from six boolean directives, the header ignore patterns and the
		// empty-lines limit.
		DVTCodeCommentsPreferences result = new DVTCodeCommentsPreferences();

		result.setAddMulti2LineComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_BCD));
		result.setAddMultiLineComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_ML));
		result.setAddSingleLineComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_SL));

		result.setUseInlineComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_INLINE));
		result.setUseAboveComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_ABOVE));
		result.setUseHeaderComment((Boolean) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_HEADER));

		@SuppressWarnings("unchecked")
		List<String> extractHeaderIgnorePatterns = (List<String>) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_HEADER_IGNORE_PATTERN);
		for (String pattern : extractHeaderIgnorePatterns) {
			if (pattern == null) {
				continue;
			}
			if (pattern.startsWith("regex+")) {
				result.addExtractHeaderCommentIgnoreRegex(pattern.substring(("regex+").length()));
			} else {
				result.addExtractHeaderCommentIgnorePattern(pattern);
			}
		}

		int skipMaxEmptyLinesAbove = (Integer) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_ABOVE_MAX_EMPTY_LINES);
		// Negative limits are clamped to 0; e.g. -3 becomes 0, while 2 passes unchanged.
		result.setEmptyLinesAboveToSkip(skipMaxEmptyLinesAbove < 0 ? 0 : skipMaxEmptyLinesAbove);

		return result;
	}


	public static boolean isDisableParallelLexParse(IProject project) {
        // DVT_DISABLE_PARALLEL_LEX_PARSE=false enables parallel lex&parse regardless of the build config
        String envDisableParallelLexParseVal = System.getenv("DVT_DISABLE_PARALLEL_LEX_PARSE");
        if (envDisableParallelLexParseVal != null) {
            // Only the value false, in any letter case, matters here. Any other value, such as
            // true, falls through to the build config instead of forcing the disable.
            if ("false".equalsIgnoreCase(envDisableParallelLexParseVal))
                return false;
        }
		return (Boolean) getDVTConfig(project, Directive.DISABLE_PARALLEL_LEX_PARSE);		
	}
	
	public static boolean isRefScriptsDebug(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.REF_SCRIPTS_DEBUG);
	}

	public static Boolean autolinkUsingLinks(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.AUTOLINK_USING_LINKS);
	}

	/*
	 * get active test. if none, return null 
	 */
	public static ParserPath getActiveTest(IProject project, Invocation invocation) {

		// The value is wrapped in a ParserPath first. A null path or an empty ParserPath means no
		// active test, and null is returned.
		ParserPath result = new ParserPath((String) getDVTConfig(project, invocation,
				Directive.ACTIVE_TEST));

		if (result.path == null || result.isEmpty()) {
			return null;
		}
		return result;
	}

	public static String getCompilationRoot(IProject project, Invocation invocation) {
		return (String) getDVTConfig(project, invocation, Directive.COMPILATION_ROOT);
	}

	public static String getCompilationRoot(IProject project, int fileLine) {
		// Uses the invocation in effect at fileLine of the config file; the result is null when
		// fileLine precedes every invocation.
		return (String) getDVTConfig(project, Directive.COMPILATION_ROOT, fileLine);
	}

	public static boolean isDisablePreprocOptimize(IProject project, Invocation invocation) {
		return (Boolean) getDVTConfig(project, invocation.getProperties(),
				Directive.DISABLE_PREPROC_OPTIMIZE);
	}

	public static boolean getAOPSupport(IProject project, Invocation invocation) {
		return (Boolean) getDVTConfig(project, invocation.getProperties(),
				Directive.ENABLE_AOP_MODE);
	}

	public static Map<String, AutoLinkRoot> getAutoLinkedRoots(IProject project) {
		@SuppressWarnings("unchecked")
		Map<String, AutoLinkRoot> result = (Map<String, AutoLinkRoot>) getDVTConfig(project,
				Directive.AUTO_LINK_ROOT);

		return result;
	}

	@SuppressWarnings("unchecked")
	public static Map<StringMatcher, OverrideEditor> getEditorAssociationOverrides(IProject project) {
		Map<StringMatcher, OverrideEditor> result = (Map<StringMatcher, OverrideEditor>) getDVTConfig(project,
				Directive.EDITOR_ASSOCIATION_OVERRIDE);

		return result;
	}

	@SuppressWarnings("unchecked")
	public static String getFileSubstitute(IProject project, String filePath) {
		return getFileSubstitute(project, getActiveBuildConfigCompactedCachedInfo(project),
				filePath);
	}

	@SuppressWarnings("unchecked")
	public static String getFileSubstitute(IProject project, List<BuildConfigProperty> properties, String filePath) {
		// A null path in gives null out, without the map being read.
		if (filePath == null)
			return null;
		Map<String, String> map = (Map<String, String>) getDVTConfig(project, properties,
				Directive.FILE_SUBSTITUTE);

		String result = null;
		// Keys are looked up by Utils.canonicPath of the input, so the map must use the same
		// canonical form. An unmatched path comes back unchanged.
		if (map != null)
			result = map.get(Utils.canonicPath(filePath));

		if (result == null)
			result = filePath;
		return result;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getFileSubstituteMap(IProject project) {
		Map<String, String> map = (Map<String, String>) getDVTConfig(project,
				Directive.FILE_SUBSTITUTE);

		if (map != null)
			return map;

		return Collections.<String, String> emptyMap();
	}

	/*
	 * Entries are ordered by the length of the source directory, shortest first.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getDirectorySubstituteMap(IProject project) {
		Map<String, String> map = (Map<String, String>) getDVTConfig(project,
				Directive.DIRECTORY_SUBSTITUTE);

		// Sorted by key length ascending, e.g. /a before /a/b, into a LinkedHashMap that keeps
		// that order; this is the opposite order to getPrecompiledSrcMap.
		if (map != null)
			return map.entrySet()
					.stream()
					.sorted(Map.Entry.comparingByKey(Comparator.comparingInt(String::length)))
					.collect(
							Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1,
									LinkedHashMap::new));
		return Collections.<String, String> emptyMap();
	}

	public static Boolean isMemoryMonitorDisabled(IProject project) {
		return (Boolean) getDVTConfig(project,
				Directive.DISABLE_MEM_STARVATION_HANDLING);
	}

	public static Boolean isMemoryMonitorDebugMode(IProject project) {
		return (Boolean) getDVTConfig(project,
				Directive.ENABLE_MEM_STARVATION_HANDLING_DEBUG);
	}

	public static Boolean isMemoryMonitorProactiveMode(IProject project) {
		return (Boolean) getDVTConfig(project,
				Directive.ENABLE_MEM_STARVATION_PROACTIVE_MODE);
	}

	public static Boolean isMemoryMonitorHeapHistogramEnabled(IProject project) {
		return (Boolean) getDVTConfig(project,
				Directive.ENABLE_MEM_STARVATION_HEAP_HISTOGRAM);
	}

	/*
	 * PVERILOG RELATED
	 */
	public static Svp2SvExtMap getSvp2SvExtMap(IProject project) {
		return (Svp2SvExtMap) getDVTConfig(project, Directive.PVERILOG_EXT_MAP);
	}

	@SuppressWarnings("unchecked")
	public static Set<File> getCompileWaiversFiles(IProject project) {
		return (Set<File>) getDVTConfig(project, Directive.COMPILE_WAIVERS_FILE);
	}

	public static Svp2SvPathMap getSvp2SvPathMap(IProject project) {
		return (Svp2SvPathMap) getDVTConfig(project, Directive.PVERILOG_PATH_MAP);
	}

	public static Svp2SvCommentMap getSvp2SvCommentMap(IProject project) {
		return (Svp2SvCommentMap) getDVTConfig(project, Directive.PVERILOG_COMMENT_MAP);
	}

	public static Svp2SvDirectMap getSvp2SvDirectMap(IProject project) {
		return (Svp2SvDirectMap) getDVTConfig(project, Directive.PVERILOG_DIRECT_MAP);
	}

	public static Svp2SvPatternTagMap getSvp2SvPatternTagMap(IProject project) {
		return (Svp2SvPatternTagMap) getDVTConfig(project,
				Directive.PVERILOG_PATTERN_TAG_MAP);
	}

	public static PVlogCompilePreprocDebugKind getPVerilogCompilePreprocDebugKind(IProject project) {
		return (PVlogCompilePreprocDebugKind) getDVTConfig(project,
				Directive.PVERILOG_COMPILE_PREPROC_DEBUG);
	}

	public static String getPVerilogRunConfigOnSave(IProject project) {
		return (String) getDVTConfig(project, Directive.PVERILOG_RUN_ON_SAVE);
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getPVerilogScanLocations(IProject project) {
		return (Set<String>) getDVTConfig(project,
				Directive.PVERILOG_SCAN_LOCATION_ADD);
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getPVerilogSkippedScanLocations(IProject project) {
		return (Set<String>) getDVTConfig(project,
				Directive.PVERILOG_SCAN_LOCATION_SKIP);
	}

	public static boolean shouldFlushLPPM(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.CLEAN_LPPM);
	}

	public static boolean isSvxMode(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.ENABLE_SVX_MODE);
	}

	public static boolean isDisableIncrementalSave(IProject project) {
		// Inverts ENABLE_INCREMENTAL_DB_SAVE: true when saving is not enabled.
		return ((Boolean) getDVTConfig(project, Directive.ENABLE_INCREMENTAL_DB_SAVE) == false);
	}

	public static boolean isDisableProfileElab(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.DISABLE_PROFILE_ELAB);
	}

	public static boolean isNonTopFileCompilationDisabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.DVT_DISABLE_NONTOP_FILE_COMPILATION);
	}
	
	/**
	 * @return Effective file compilation timeout from the given project.
	 * Note: the environment variable override has priority over the build config.
	 */
	public static Integer getFileCompileTimeout(IProject project) {

		Integer override = (Integer) Directive.FILE_COMPILE_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;

		return (Integer) getDVTConfig(project,
				Directive.FILE_COMPILE_TIMEOUT);
	}
	
	/**
	 * @return Effective checks timeout from the given project.
	 * Note: the environment variable override has priority over the build config.
	 */
	public static Integer getSemanticChecksTimeout(IProject project) {

		Integer override = (Integer) Directive.SEMANTIC_CHECKS_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;

		return (Integer) getDVTConfig(project,
				Directive.SEMANTIC_CHECKS_TIMEOUT);
	}

	public static Integer getIncrementalCompileTimeout(IProject project) {

		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}
		
		Integer override = (Integer) Directive.INCREMENTAL_COMPILE_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;

		return (Integer) getDVTConfig(project,
						Directive.INCREMENTAL_COMPILE_TIMEOUT);
	}
	
	public static Integer getIncrementalCompileTimeout(IProject project, int noFiles) {

		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}
		
		Integer override = (Integer) Directive.INCREMENTAL_COMPILE_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;
		
		Integer result = (Integer) getDVTConfig(project,
				Directive.INCREMENTAL_COMPILE_TIMEOUT);
		// A configured 0 is returned as is, without any per-file addition.
		if (result == 0) {
			return result;
		}

		// Adds half the file count, using integer division; e.g. 30 with 7 files gives 30 + 3 =
		// 33, and with 1 file stays 30.
		return result + noFiles / 2;
	}
	

	public static Integer getMaxNofThreads(IProject project) {

		return (Integer) getDVTConfig(project, Directive.MAX_NOF_THREADS);
	}
	

	public static IncrementalChecksKind getIncrementalCompileChecks(IProject project, boolean isLintingEnabled) {
		// Linting forces ON without reading the directive.
		return (isLintingEnabled)?IncrementalChecksKind.ON: (IncrementalChecksKind) getDVTConfig(project,
								Directive.INCREMENTAL_COMPILE_CHECKS);
	}

	public static boolean getDisableRTLChecks(IProject project) {
		return (Boolean)getDVTConfig(project, Directive.DISABLE_RTL_CHECKS);
	}

	public static FullChecksAndLibs getFullCompileChecks(IProject project) {
		return (FullChecksAndLibs) getDVTConfig(project, Directive.FULL_COMPILE_CHECKS);
	}

	public static EnumSet<CheckIdKind> getDisabledChecks(IProject project) {		
		// Returns a fresh EnumSet holding every listed kind; an absent directive gives an empty
		// set.
		EnumSet<CheckIdKind> result = EnumSet.noneOf(CheckIdKind.class);
		@SuppressWarnings("unchecked")
		AdditiveValueEnumList<CheckIdKind> debugKinds = (AdditiveValueEnumList<CheckIdKind>) BuildConfigManager
				.getDVTConfig(project, Directive.DISABLE_CHECKS);
		if (debugKinds == null) {
			return result;
		}
		
		debugKinds.forEach(e -> result.add(e));
		return result;
	}

	public static List<CdtBuildKind> getRunCodan(IProject project) {
		@SuppressWarnings("unchecked")
		AdditiveValueEnumList<CdtBuildKind> runCodan = (AdditiveValueEnumList<CdtBuildKind>) getDVTConfig(project,
				Directive.RUN_CODAN);
		if (runCodan == null)
			return new ArrayList<>();
		// Returns the list's data when present, otherwise a new empty list.
		return runCodan.getData();
	}

	public static String getUvmTestname(IProject project) {
		return (String) getDVTConfig(project, Directive.UVM_TESTNAME);
	}

	public static String getOvmTestname(IProject project) {
		return (String) getDVTConfig(project, Directive.OVM_TESTNAME);
	}

	public static IXSim.XUvmVerbosity getUvmVerbosity(IProject project) {
		return (IXSim.XUvmVerbosity) getDVTConfig(project, Directive.UVM_VERBOSITY);
	}

	public static int getSeed(IProject project) {
		return (Integer) getDVTConfig(project, Directive.SEED);
	}

	public static String getUvmTimeout(IProject project) {
		return (String) getDVTConfig(project, Directive.UVM_TIMEOUT);
	}

	public static String getUvmMaxQuitCount(IProject project) {
		return (String) getDVTConfig(project, Directive.UVM_MAX_QUIT_COUNT);
	}

	/*
	 * taken from top-hierarchy xml
	 */
	public static String getDesignHierarchyTop(IProject project) {
		// Read from the project's build-config XML, not from the parsed config.
		String top = BuildConfigXml.load(project).getDesignHierarchyTop();
		return top;
	}

	public static String getVerificationHierarchyTop(IProject project) {
		String top = BuildConfigXml.load(project).getVerificationHierarchyTop();
		return top;
	}

	public static LanguageKind getVerificationHierarchyTopLanguage(IProject project) {
		// A null, unknown or malformed stored name yields null. The exception thrown by valueOf
		// for an unknown name is caught here and not logged.
		try {
			String verificationHierarchyTopLanguage = BuildConfigXml.load(project)
					.getVerificationHierarchyTopLanguage();
			if (verificationHierarchyTopLanguage == null) {
				return null;
			}
			return LanguageKind.valueOf(verificationHierarchyTopLanguage);
		} catch (Exception e) {
			return null;
		}
	}

	public static LanguageKind getDesignHierarchyTopLanguage(IProject project) {
		try {
			String designHierarchyTopLanguage = BuildConfigXml.load(project)
					.getDesignHierarchyTopLanguage();
			if (designHierarchyTopLanguage == null) {
				return null;
			}
			return LanguageKind.valueOf(designHierarchyTopLanguage);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean setDesignHierarchyTop(IProject project, String topString, boolean isElab, LanguageKind languageKind) {
		// Chains both setters on one loaded XML and returns whether the save succeeded.
		return BuildConfigXml.load(project).setDesignHierarchyTop(topString).setDesignHierarchyTopLanguage(languageKind.toString()).save();
	}

	public static boolean removeDesignHierarchyTop(IProject project, boolean isElab) {
		// isElab chooses which XML element is removed: design-hierarchy-top-elab or
		// design-hierarchy-top.
		return BuildConfigXml.load(project).removeElement(project, (isElab)?"design-hierarchy-top-elab":"design-hierarchy-top");
	}

	public static boolean setVerificationHierarchyTop(IProject project, String topString, LanguageKind languageKind) {
		return BuildConfigXml.load(project).setVerificationHierarchyTop(topString).setVerificationHierarchyTopLanguage(languageKind.toString()).save();
	}

	public static boolean isCpreprocEnabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.CPREPROC_ENABLE);
	}
	
	public static boolean isBenchmarkSerdes(IProject project) {
		Boolean override = (Boolean) Directive.BENCHMARK_SERDES.getEnvVarOverride();
		if (override != null)
			return override;

		return (Boolean) getDVTConfig(project, Directive.BENCHMARK_SERDES);
	}

	public static boolean isCacheIncdirsEnabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.CACHE_INCDIRS_CONTENT);
	}
	
	public static boolean isAsComputedDisabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.E_AS_COMPUTED_DISABLE);
	}
	
	public static boolean isAsComputedLogEnabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.E_AS_COMPUTED_ENABLE_LOG);
	}
	
	public static boolean isEnableExtendedSemanticChecks(IProject project) {
		Boolean override = (Boolean) Directive.DISABLE_EXPR_EVALUATE_E.getEnvVarOverride();
		// The directive is phrased as a disable, so both the override and the config value are
		// negated.
		if (override != null)
			return !override;
		
		return !(Boolean) getDVTConfig(project, Directive.DISABLE_EXPR_EVALUATE_E);
	}

	public static boolean isElaborationSkipLongExpressions(IProject project) {
		Boolean override = (Boolean) Directive.ELABORATION_SKIP_LONG_EXPRESSIONS.getEnvVarOverride();
		if (override != null)
			return override;

		return (Boolean) getDVTConfig(project, Directive.ELABORATION_SKIP_LONG_EXPRESSIONS);
	}

	public static boolean isElaborationFilterWidthMismatch(IProject project) {
		Boolean override = (Boolean) Directive.ELABORATION_FILTER_WIDTH_MISMATCH.getEnvVarOverride();
		if (override != null)
			return override;

		return (Boolean) getDVTConfig(project, Directive.ELABORATION_FILTER_WIDTH_MISMATCH);
	}

	public static boolean isEncryptedCodeDebug(IProject project){
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ENABLE_ENCRYPTED_CODE_DEBUG.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ENCRYPTED_CODE_DEBUG);
		}
	}

	public static boolean isElaborationWidthMismatchDisabled(IProject project) {
		// Derived from the DISABLE_CHECKS list, not from a directive of its own.
		Set<CheckIdKind> disabledChecks = BuildConfigManager.getDisabledChecks(project);
		return disabledChecks.contains(CheckIdKind.ELABORATION_WIDTH_MISMATCH);
	}
	public static boolean isElaborationSkipDefparams(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_SKIP_DEFPARAMS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_SKIP_DEFPARAMS);
		}
	}
	public static IncrementalElaborationKind getIncrementalElaborationKind(IProject project) {
		try {
			{
				// The override is used only if it has the right type. A wrong-typed value falls
				// through to the config, and an exception falls back to the directive's field
				// default.
				Object override = IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL.getEnvVarOverride();
				if (override instanceof IncrementalElaborationKind) {
					return (IncrementalElaborationKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL);

			if (value instanceof IncrementalElaborationKind) {
				return  (IncrementalElaborationKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		// Reached when neither the override nor the config produced an IncrementalElaborationKind.
		return (IncrementalElaborationKind) IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_INCREMENTAL.fDefaultValue;

	}

	public static boolean isEnableElaborationEmptyTops(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_EMPTY_TOPS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.ENABLE_ELABORATION_EMPTY_TOPS);
		}
	}

	public static ElaborationKind getElaborationKind(IProject project) {
		try {
			{
				// Same override, config and default chain as getIncrementalElaborationKind, for
				// the elaboration kind.
				Object override = IBuildConfigParserConstants.Directive.ELABORATION_KIND.getEnvVarOverride();
				if (override instanceof ElaborationKind) {
					return (ElaborationKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_KIND);

			if (value instanceof ElaborationKind) {
				return  (ElaborationKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return (ElaborationKind) IBuildConfigParserConstants.Directive.ELABORATION_KIND.fDefaultValue;

	}
	public static boolean shouldPrintLibScanDebug(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.PRINT_LIB_SCAN_DEBUG.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.PRINT_LIB_SCAN_DEBUG);
		}
	}
	public static boolean isCompactMacros(IProject project) {
		return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.COMPACT_MACROS);
	}
	public static UnelaboratedChecksKind getUnelaboratedCompileChecksKind(IProject project) {
		try {
			{
				Object override = IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS.getEnvVarOverride();
				if (override instanceof UnelaboratedChecksKind) {
					return (UnelaboratedChecksKind) override;
				}
			}
			Object value = getDVTConfig(project, IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS);
			// Precompiled save mode forces FULL unelaborated checks. This overrides any configured
			// value, but not the environment override checked above.
			if (BuildConfigManager.isPrecompiledDbSaveMode(project)) {
				value = UnelaboratedChecksKind.FULL;
			}
			if (value instanceof UnelaboratedChecksKind) {
				return  (UnelaboratedChecksKind )value;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return (UnelaboratedChecksKind) IBuildConfigParserConstants.Directive.UNELABORATED_COMPILE_CHECKS.fDefaultValue;
	}

	@NotNull
	public static EnumSet<ElaborationControl> getElaborationControl(IProject project) {
		try {
			{
				// An override array replaces the configured list entirely rather than merging with
				// it.
				ElaborationControl[]  override = (ElaborationControl[] )
						IBuildConfigParserConstants.Directive.ELABORATION_CONTROL.getEnvVarOverride();
				if (override!=null) {
					EnumSet<ElaborationControl> result = EnumSet.noneOf(ElaborationControl.class);
					Collections.addAll(result, override);
					return result;
				}
			}
			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_CONTROL);
			// Any value that is not an additive enum list, including null, means no controls.
			if (value instanceof AdditiveValueEnumList) {
				AdditiveValueEnumList<ElaborationControl> enums =
						(AdditiveValueEnumList<ElaborationControl> ) value;
				EnumSet<ElaborationControl> result = EnumSet.noneOf(ElaborationControl.class);
				for (ElaborationControl e : enums) {
					result.add(e);
				}
				return result;
			} else {
				return EnumSet.noneOf(ElaborationControl.class);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationControl.class);
	}

	@NotNull
	public static Set<String> getElaborationExpressionOperatorControl(IProject project) {
		try {
			String[] controls = null;

			/* no override */

			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_OPERATOR_CONTROL);

			// Accepts either a list or a single string. Anything else, or nothing, gives an
			// immutable empty set.
			if (value instanceof AdditiveValueStringList) {
				controls = ((AdditiveValueStringList)value).toArray();
			} else if (value instanceof String) {
				controls = new String[] { (String)value };
			}

			if (controls==null || controls.length==0) {
				return Collections.emptySet();
			} else {
				Set<String> result = new HashSet<String>();
				Collections.addAll(result, controls);
				return result;

			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return Collections.emptySet();
	}
	@NotNull
	public static Set<ElaborationExpressionControl> getElaborationExpressionControl(IProject project) {
		try {
			{
				ElaborationExpressionControl[]  override = (ElaborationExpressionControl[] )
						IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_CONTROL.getEnvVarOverride();
				if (override!=null) {
					Set<ElaborationExpressionControl> result = EnumSet.noneOf(ElaborationExpressionControl.class);
					Collections.addAll(result, override);
					return result;
				}
			}
			Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_EXPRESSION_CONTROL);
			if (value instanceof AdditiveValueEnumList) {
				AdditiveValueEnumList<ElaborationExpressionControl> enums =
						(AdditiveValueEnumList<ElaborationExpressionControl> ) value;
				Set<ElaborationExpressionControl> result = EnumSet.noneOf(ElaborationExpressionControl.class);
				for (ElaborationExpressionControl e : enums) {
					result.add(e);
				}
				return result;
			} else {
				return EnumSet.noneOf(ElaborationExpressionControl.class);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationExpressionControl.class);
	}

	public static int getElaborationMaxNofBindPasses(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			// Exceptions, e.g. a failed cast, are logged, and the directive's field default is
			// returned.
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.fDefaultValue;
		}
	}

	public static int getElaborationMaxRecurrenceDepth(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_RECURRENCE_DEPTH.fDefaultValue;
		}
	}

	public static int getElaborationMaxNofProblemsPerZone(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE.fDefaultValue;
		}
	}
	public static int getElaborationMaxNofRecursionThreads(IProject project) {
		try {
			{
				// Shares the MAX_NOF_THREADS directive and its override with getMaxNofThreads.
				Integer override = (Integer)IBuildConfigParserConstants.Directive.MAX_NOF_THREADS.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.MAX_NOF_THREADS);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.MAX_NOF_THREADS.fDefaultValue;
		}
	}
	public static int getElaborationLoopBlockCutoff(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_BLOCK_CUTOFF.fDefaultValue;
		}
	}
	public static int getElaborationLoopStatementCutoff(IProject project) {
		try {
			{
				Integer override = (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Integer) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Integer)IBuildConfigParserConstants.Directive.ELABORATION_LOOP_STATEMENT_CUTOFF.fDefaultValue;
		}
	}
	@NotNull
	public static EnumSet<ElaborationDebugZone> getElaborationDebug(IProject project) {
		try {
			{
				ElaborationDebugZone[] debugZones =
						(ElaborationDebugZone[])
								IBuildConfigParserConstants.Directive.ELABORATION_DEBUG.getEnvVarOverride();
				// Without an override, the configured list is copied into an EnumSet; a missing or
				// differently typed value gives an empty set.
				if (debugZones==null) {
					Object value = BuildConfigManager.getDVTConfig(project, IBuildConfigParserConstants.Directive.ELABORATION_DEBUG);
					if (value instanceof AdditiveValueEnumList) {
						AdditiveValueEnumList<ElaborationDebugZone> enums =
								(AdditiveValueEnumList<ElaborationDebugZone>) value;
						EnumSet<ElaborationDebugZone> result =
								EnumSet.noneOf(ElaborationDebugZone.class);
						for (ElaborationDebugZone e : enums) {
							result.add(e);
						}
						return result;
					} else {
						return EnumSet.noneOf(ElaborationDebugZone.class);
					}
				} else {
					EnumSet<ElaborationDebugZone> result =
							EnumSet.noneOf(ElaborationDebugZone.class);
					for (ElaborationDebugZone zone : debugZones) {
						// An ALL zone in the override returns every zone at once; e.g. an override
						// listing two zones and then ALL still yields the full set.
						if (zone== ElaborationDebugZone.ALL) {
							return EnumSet.allOf(ElaborationDebugZone.class);
						} else {
							result.add(zone);
						}
					}
					return result;
				}
			}


		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return EnumSet.noneOf(ElaborationDebugZone.class);
	}


	public static boolean isElabDisabledMethodEvaluation(IProject project) {
		try {
			{
				Boolean override = (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Boolean) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Boolean)IBuildConfigParserConstants.Directive.ELABORATION_DISABLE_METHOD_EVAL.fDefaultValue;
		}
	}

	public static boolean isUnelaboratedDisabledPackageConstants(IProject project) {
		try {
			{
				Boolean override = (Boolean)IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS.getEnvVarOverride();
				if (override!=null) {
					return override;
				}
			}
			return (Boolean) getDVTConfig(project,
					IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return (Boolean)IBuildConfigParserConstants.Directive.UNELABORATED_DISABLE_PACKAGE_CONSTANTS.fDefaultValue;
		}
	}

	public static String getAsComputedDumpPath(IProject project) {
		// Presence is checked first, so the default never counts as a dump path.
		if (hasDirective(project, IBuildConfigParserConstants.Directive.E_AS_COMPUTED_DUMP_PATH)) {
			return (String)getDVTConfig(project, IBuildConfigParserConstants.Directive.E_AS_COMPUTED_DUMP_PATH);
		} else {
			return null;
		}
	}

	public static boolean isEnableIncludeEnvVarExpansion(IProject project) {
		return (Boolean)getDVTConfig(project,
				IBuildConfigParserConstants.Directive.ENABLE_INCLUDE_ENV_VAR_EXPANSION);
	}

	public static boolean isStrictNonStandardChecks(IProject project) {
		Boolean override = (Boolean)IBuildConfigParserConstants.Directive.STRICT_NON_STANDARD_CHECKS.getEnvVarOverride();
		if (override!=null) {
			return override;
		} else {
			return (Boolean)getDVTConfig(project, IBuildConfigParserConstants.Directive.STRICT_NON_STANDARD_CHECKS);
		}
	}

	private static List<String> getVIPSpecmanPath(IProject project, Invocation invocation) {
		// A mutable copy, since VIPs found by emulation are removed while iterating.
		List<String> vipNames = new ArrayList<String>( getVipsFor(project, invocation).getData());
		if (vipNames.isEmpty()) {
			return new ArrayList<String>(0);
		}

		// Ordered and duplicate-free, so two VIPs in one folder add that folder once.
		Set<String> result = new LinkedHashSet<String>();

		Boolean isSnWhichEmulation = (Boolean)getDVTConfig(project, invocation,
				IBuildConfigParserConstants.Directive.E_SN_WHICH_EMULATION);
		// With emulation on, VIPs are first looked up under the predefined search paths of the
		// install location reported by an external location command.
		if (isSnWhichEmulation) {
			// Look up the VIPs in the predefined search paths below the Cadence install location
			DVTExternalProgramOutputCache.DVTExternalProgram cadenceLocation =
					DVTExternalProgramOutputCache.getInstance().get("xrun -location -nolog -nohistory");
			DVTExternalProgramOutputCache.DVTExternalProgram.Result cadenceLocationResult = cadenceLocation.getResult(true);
			// If the first location command fails, its reason is logged and a second location
			// command is tried.
			if (! cadenceLocationResult.isValid()) {
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '"+cadenceLocation.getCommandLine()+
						"' status is: "+ cadenceLocationResult.getInvalidReason());
				cadenceLocation =
						DVTExternalProgramOutputCache.getInstance().get("irun -location -nolog -nohistory");
				cadenceLocationResult = cadenceLocation.getResult(true);
			}
			if (cadenceLocationResult.isValid()) {
				// For each VIP, the first predefined path containing an entry of that name wins.
				// The VIP is then removed through the iterator, so the external per-VIP lookup
				// below skips it.
				for (Iterator<String> vit = vipNames.iterator(); vit.hasNext();) {
					String vipName = vit.next();

					for (String path : IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS) {
						// Only the first placeholder occurrence in each search path is replaced.
						path = DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN, path, cadenceLocationResult.value);

						if (new File(path, vipName).exists()) {
							result.add(path);
							vit.remove();
							break;
						}
					}

				}
			} else {
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '"+cadenceLocation.getCommandLine()+
						"' status is: "+cadenceLocationResult.getInvalidReason());
			}
		}

		// When emulation resolved every VIP, no external per-VIP lookups are run.
		if (vipNames.isEmpty()) {
			return Arrays.asList(result.toArray(new String[result.size()]));
		}

		// Requests every remaining VIP lookup once before reading any result. The second loop then
		// reads each result through the same cache key.
		for (String vipName : vipNames) {
			DVTExternalProgramOutputCache.getInstance().get("sn_which.sh "+vipName);
		}

		for (String vipName : vipNames) {
			DVTExternalProgramOutputCache.DVTExternalProgram p =
					DVTExternalProgramOutputCache.getInstance().get("sn_which.sh "+vipName);
			// A missing program object for the key means the VIP is skipped without logging.
			if (p==null) {
				continue;
			}
			DVTExternalProgramOutputCache.DVTExternalProgram.Result snWhichResult = p.getResult(true);
			if (snWhichResult.isValid() == false) {
				DVTLogger.INSTANCE.logInfo("Could not find location of VIP " + vipName +  " sn_which status is: "+snWhichResult.getInvalidReason());
				continue;
			}

			// The lookup prints the VIP's file path, and that file's parent folder is added; e.g.
			// /opt/vips/x/top.e gives /opt/vips/x.
			String output = Path.fromOSString(snWhichResult.value.trim()).removeLastSegments(1).toOSString();
			DVTLogger.INSTANCE.logInfo("Adding to SPECMAN_PATH "+output+" for VIP "+vipName);
			result.add(output);
		}

		// Order: emulated folders first, then lookup results in VIP order.
		return Arrays.asList(result.toArray(new String[result.size()]));
	}

	protected static List<String> internalGetSpecmanPath(IProject project, Invocation invocation, DVTUtilsCommon.IEnvironmentProvider envProvider, IBuildConfigParserConstants.SpecmanPathSource... sources) {
		List<String> result = new ArrayList<>();
		// Sources are processed in argument order, so the caller's order sets the search order;
		// e.g. COMPILATION_ROOT then SPECMAN_PATH puts the root before every SPECMAN_PATH entry.
		for (IBuildConfigParserConstants.SpecmanPathSource source : sources) {
			switch (source) {
			case COMPILATION_ROOT:
				// Added as returned, even when null.
				result.add(getCompilationRoot(project, invocation));
				break;
			case DVT_SN_WHICH:
				result.addAll(getVIPSpecmanPath(project, invocation));
				break;
			case SPECMAN_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("SPECMAN_PATH")));
				break;
			case PERSPEC_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("PERSPEC_PATH")));
				break;
			case SVR_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("SVR_PATH")));
				break;
			case DVT_SPECMAN_PATH:
				result.addAll(conditionSpecmanPath(project, invocation, envProvider.getenv("DVT_SPECMAN_PATH")));
				break;
			default:
				DVTLogger.INSTANCE.logInfo("Unknown SpecmanPathSource: "+source);
			}
		}
		return result;
	}


	public static List<String> getSpecmanPath(IProject project, Invocation invocation, IBuildConfigParserConstants.SpecmanPathSource ... sources) {
		// Environment lookups use the invocation's cache before the process environment.
		DVTUtilsCommon.IEnvironmentProvider environmentProvider = name -> BuildConfigManager.getenv(invocation, name);

		return internalGetSpecmanPath(project, invocation, environmentProvider, sources);

	}

	/**
	 * @param project
	 *            the current project
	 * @param invocation
	 *            the current invocation
	 * @param aSpecmanPath
	 *            the SPECMAN_PATH string to parse
	 * @return the entries of the SPECMAN_PATH, relative ones resolved against the compilation root
	 */
	private static List<String> conditionSpecmanPath(IProject project, Invocation invocation, String aSpecmanPath) {

		List<String> result = new ArrayList<String>();

		// An unset variable contributes no entries.
		if (aSpecmanPath == null) {
			return result;
		}

		String[] envvarValues = DVTStringUtil.split(PATHSEPARATOR_PATTERN, aSpecmanPath);

		// check if windows
		boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i = 0; i < envvarValues.length; i++) {
			// Empty pieces, from doubled or trailing separators, are skipped.
			if (envvarValues[i].isEmpty()) {
				continue;
			}
			// On Windows, detected by os.name containing win in any case, a one-character piece
			// followed by one starting with a backslash is glued onto the next piece with the
			// separator and not added itself. e.g. pieces C and \tools become one piece,
			// C<sep>\tools, handled on the next iteration.
			if (isWindows && envvarValues[i].length() == 1 && i < envvarValues.length - 1
					&& envvarValues[i + 1].startsWith("\\")) { //$NON-NLS-1$
				// probably a windows path, bind it to next string
				envvarValues[i + 1] = envvarValues[i] + File.pathSeparator + envvarValues[i + 1];
			} else {
				org.eclipse.core.runtime.IPath aPath = org.eclipse.core.runtime.Path.fromOSString(envvarValues[i]);
				// Relative entries resolve against the invocation's compilation root; e.g. lib
				// with root /w gives /w/lib. Absolute entries pass unchanged.
				if (!aPath.isAbsolute()) {
					result.add(new org.eclipse.core.runtime.Path(getCompilationRoot(project, invocation))
							.append(envvarValues[i]).toOSString());
				} else {
					result.add(envvarValues[i]);
				}
			}
		}

		return result;
	}

	public static String getSpecmanVersionDefines(IProject project) {
		// Returns empty unless the directive asks for version defines.
		if (!BuildConfigManager.isAddSnVersionDefs(project)) {
			return ""; //$NON-NLS-1$
		}

		String aSpecmanHPath = null;
		BufferedReader in = null;

		try {
			Boolean aSnWhichEmulation = (Boolean) getDVTConfig(project, getActiveBuildConfigCompactedCachedInfo(project),
					IBuildConfigParserConstants.Directive.E_SN_WHICH_EMULATION);

			// With emulation on, the predefined search paths are tried for the header before the
			// external lookup.
			if (aSnWhichEmulation) {
				DVTExternalProgramOutputCache.DVTExternalProgram aProgram = DVTExternalProgramOutputCache
						.getInstance().get("xrun -location -nolog -nohistory"); //$NON-NLS-1$
				DVTExternalProgramOutputCache.DVTExternalProgram.Result aResult = aProgram.getResult(true);

				if (aResult.isValid() == false) {
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '" //$NON-NLS-1$
							+ aProgram.getCommandLine() + "' status is: " //$NON-NLS-1$
							+ aResult.getInvalidReason());

					aProgram = DVTExternalProgramOutputCache.getInstance().get("irun -location -nolog -nohistory"); //$NON-NLS-1$
					aResult = aProgram.getResult(true);
				}

				if (aResult.isValid() == true) {
					// The first predefined path holding the header wins, and the search stops.
					for (String aSpecmanHCandidatePath : IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS) {
						aSpecmanHCandidatePath = DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN,
								aSpecmanHCandidatePath, aResult.value);

						File aSpecmanHFile = new File(aSpecmanHCandidatePath, "specman.h"); //$NON-NLS-1$

						if (aSpecmanHFile.exists()) {
							aSpecmanHPath = aSpecmanHFile.getAbsolutePath();

							break;
						}
					}
				} else {
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '" //$NON-NLS-1$
							+ aProgram.getCommandLine() + "' status is: " //$NON-NLS-1$
							+ aResult.getInvalidReason());

				}
			}

			// Falls back to the external lookup when emulation is off or found nothing. A failed
			// lookup gives an empty result.
			if (aSpecmanHPath == null) {
				DVTExternalProgramOutputCache.DVTExternalProgram aProgram = DVTExternalProgramOutputCache.getInstance()
						.get("sn_which.sh specman.h"); //$NON-NLS-1$
				DVTExternalProgramOutputCache.DVTExternalProgram.Result aResult = aProgram.getResult(true);

				// we check the result
				if (aResult.isValid() == false) {
					DVTLogger.INSTANCE
							.logInfo("Could not set the SPECMAN_VERSION defines, sn_which specman.h status is: " //$NON-NLS-1$
									+ aResult.getInvalidReason());

					return ""; //$NON-NLS-1$
				}

				aSpecmanHPath = aResult.value.trim();
			}

			// Read the SPECMAN_VERSION defines from specman.h
			in = new BufferedReader(new FileReader(aSpecmanHPath));

			StringBuilder result = new StringBuilder();

			String line;
			while ((line = in.readLine()) != null) {
				// Keeps lines containing both SPECMAN_VERSION_ and "#define ", each followed by
				// ";" and a newline; e.g. "#define SPECMAN_VERSION_X" becomes "#define
				// SPECMAN_VERSION_X;".
				if ((line.indexOf("SPECMAN_VERSION_") >= 0) && (line.indexOf("#define ") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
					result.append(line).append(";\n"); //$NON-NLS-1$
				}
			}

			DVTLogger.INSTANCE.logInfo("Set SPECMAN_VERSION defines."); //$NON-NLS-1$

			in.close();

			return result.toString();
		} catch (Exception aEx) {
			// Any failure, including a missing or unreadable header, yields an empty string. The
			// reader is closed again in finally even after the explicit close.
			return ""; //$NON-NLS-1$
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(in);
		}
	}

	public static boolean saveBuildConfig(ActiveBuildConfig activeBuildConfig, Path buildConfigsDirectoryPath) {
		// Serialized under the config's own name.
		return saveBuildConfig(activeBuildConfig, buildConfigsDirectoryPath, activeBuildConfig.getName());
	}

	public static boolean saveBuildConfig(ActiveBuildConfig activeBuildConfig, Path buildConfigsDirectoryPath,
			String serializedName) {
		// Creates the folder if it is missing; a failing mkdirs gives false.
		if ((!buildConfigsDirectoryPath.toFile().exists()) && (!buildConfigsDirectoryPath.toFile().mkdirs())) {
			return false;
		}

		String activeBuildConfigPath = buildConfigsDirectoryPath.append(serializedName).toOSString();

		// Layering: buffered file, deflate at level 1 (fastest), buffered, then the object stream.
		// try-with-resources closes the object stream first, so the deflater is finished and
		// flushed before the file closes.
		try (OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(new File(activeBuildConfigPath)));
				OutputStream encodedFileOut = new BufferedOutputStream(
						new DeflaterOutputStream(fileOut, new Deflater(1)));
				ObjectOutputStream out = new ObjectOutputStream(encodedFileOut)) {

			out.writeObject(activeBuildConfig);

		} catch (IOException aEx) {
			// Write errors are logged and reported as false.
			DVTLogger.INSTANCE.logError(aEx);

			return false;
		}

		return true;
	}

	public static ActiveBuildConfig loadBuildConfig(Path buildConfigsDirectoryPath, String buildConfigName,
			IProject fProject) throws Exception {
		File serializedBuildConfigFile = new File(buildConfigsDirectoryPath.append(buildConfigName).toOSString());
		// A missing file gives null. Other failures, such as a corrupt stream or an unknown class,
		// propagate to the caller.
		if (!serializedBuildConfigFile.exists()) {
			return null;
		}
		// Mirror of saveBuildConfig's layering, inflating instead of deflating.
		try (InputStream fileIn = new BufferedInputStream(new FileInputStream(serializedBuildConfigFile));
				InputStream decodedFileIn = new BufferedInputStream(new InflaterInputStream(fileIn));
				ObjectInputStream in = new ObjectInputStream(decodedFileIn);) {
			ActiveBuildConfig activeBuildConfig = (ActiveBuildConfig) in.readObject();
			// The project and per-invocation state are reattached before the config is returned.
			setDeserializationInfo(activeBuildConfig, fProject);
			return activeBuildConfig;
		}

	}

	private static void setDeserializationInfo(ActiveBuildConfig activeBuildConfig, IProject fProject) {
		activeBuildConfig.setProject(fProject);
		// A fresh token marks the cache as newly updated for anything that compares tokens.
		activeBuildConfig.setLastCacheUpdate(new Object());
		// With no cached invocations, only the project and the token are set.
		if (activeBuildConfig.getCachedInfo() == null) {
			return;
		}
		for (Invocation i : activeBuildConfig.getCachedInfo()) {
			i.getState().setInfoAfterDeserialization(fProject);
		}
	}

	public static void parseAfterSplit(IProject project, boolean full) {
		// Parses the registered config with the after-split flag set; parse passes false for it.
		BuildConfigParser.parse(getBuildConfig(project), full, true);
	}

	public static void parse(IProject project, boolean full) {
		BuildConfigParser.parse(getBuildConfig(project), full, false);
	}

	public static BuildConfigParser parseSimArgs(IProject project) {
		return parseSimArgs(project, false);
	}

	public static BuildConfigParser parseSimArgs(IProject project, boolean isBatchRunCmdMode) {
		return BuildConfigParser.parseSimArgs(getBuildConfig(project), isBatchRunCmdMode);
	}

	/**
	 * True when the path equals the value of a CMD_FILE_CALL property in the active compacted cached
	 * info; false for a null path or no cached info.
	 */
	public static boolean isBuildConfigFile(IProject project, ParserPath parserPath) {
		if ((parserPath != null) && (parserPath.path != null)) {
			List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

			if (allProperties == null) {
				return false;
			}

			for (BuildConfigProperty p : allProperties) {
				// Uses exact string equality with the property value, with no canonicalization.
				if ((p.getKind() == BuildConfigProperty.CMD_FILE_CALL) && parserPath.path.equals(p.getValue())) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isBatchMode() {
		return fBatchMode;
	}

	public static void setBatchMode() {
		// One-way switch; nothing here clears it.
		BuildConfigManagerCommon.fBatchMode = true;
	}

	public static List<BuildConfigProperty> getVerificationTopConfigurationProperties(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (allProperties == null) {
			return result;
		}

		// Collects all VERIFICATION_TOP properties in compacted order.
		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == BuildConfigProperty.VERIFICATION_TOP) {
				result.add(p);
			}
		}

		return result;
	}

	public static BuildConfigProperty getTimescaleConfigurationProperty(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		if (allProperties == null) {
			return null;
		}

		// The first TIMESCALE property wins, and later ones are ignored; the override getter below
		// follows the same rule.
		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == BuildConfigProperty.TIMESCALE) {
				return p;
			}
		}

		return null;
	}

	public static BuildConfigProperty getOverrideTimescaleConfigurationProperty(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		if (allProperties == null) {
			return null;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == BuildConfigProperty.OVERRIDE_TIMESCALE) {
				return p;
			}
		}

		return null;
	}

	public static List<BuildConfigProperty> getTopConfigurationProperties(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (allProperties == null) {
			return result;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == BuildConfigProperty.ELAB_TOP) {
				result.add(p);
			}
		}

		return result;
	}

	/*
	 * negate selects the inverse: the values of tops for invocations that are NOT in the library are returned
	 */
	public static List<String> getTopConfigurationPropertiesForLib(IProject project, String libName, boolean negate) {
		List<String> result = new ArrayList<String>();

		List<Invocation> invocationsList = getInvocations(project);
		if (invocationsList == null) {
			return result;
		}

		// Keeps invocations whose library equals libName or, with negate, those whose library
		// differs. e.g. libs work and lib1 with libName work give the work invocation, or lib1
		// with negate.
		List<Invocation> filteredInvocations = invocationsList.stream()
				.filter(i -> (negate == false && i.getLibName().equals(libName))
						|| (negate == true && !i.getLibName().equals(libName)))
				.collect(Collectors.toList());

		for (Invocation invocation : filteredInvocations) {
			for (BuildConfigProperty p : invocation.getProperties()) {
				if (p.getKind() == BuildConfigProperty.ELAB_TOP) {
					// Collects ELAB_TOP values in invocation and property order, with duplicates
					// kept.
					result.add(p.getValue());
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when there are no invocations, and an empty list when none of their file
	 * properties (PATH) carries a language syntax.
	 */
	public static List<BuildConfigProperty> getAllTopFiles(IProject project) {
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null) {
				continue;
			}

			for (BuildConfigProperty buildConfigProperty : properties) {
				if (buildConfigProperty.getKind() != BuildConfigProperty.PATH) {
					continue;
				}

				// check if it's a file with a HDL extension
				IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
						.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

				if (languageSyntax == null) {
					continue;
				}

				result.add(buildConfigProperty);
			}
		}

		return result;
	}

	public static List<BuildConfigProperty> getTopFiles(Invocation invocation, LanguageKind languageKind) {
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() != BuildConfigProperty.PATH) {
				continue;
			}

			// Paths marked ATTRIBUTE_IGNORE_TOP are excluded, and a missing attribute counts as
			// false.
			if (buildConfigProperty.getAttribute("ATTRIBUTE_IGNORE_TOP", Boolean.valueOf(false)).booleanValue()) { //$NON-NLS-1$
				continue;
			}

			// check if it's a file with a HDL extension
			IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
					.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

			if (languageSyntax == null) {
				continue;
			}

			// Only the requested language kind is kept.
			if (languageSyntax.languageKind != languageKind) {
				continue;
			}

			result.add(buildConfigProperty);
		}

		return result;
	}

	/**
	 * Collects include folders in insertion order without duplicates: compilation roots first,
	 * then INCDIR properties, then the VAMS include folders. With a null invocation this covers
	 * every invocation and the compacted cached info. Each path is canonical and ends in
	 * File.separator, e.g. "/a/inc" becomes "/a/inc/".
	 */
	public static List<String> getIncdirs(IProject project, Invocation invocation) {
		List<String> result = new ArrayList<String>();
		LinkedHashSet<String> incdirPaths = new LinkedHashSet<String>();
		try {
			List<Invocation> invocations = getInvocations(project);
			// With no invocation given and no invocations in the config, there is nothing to
			// collect.
			if ((invocation == null) && (invocations == null)) {
				return Collections.emptyList();
			}

			// inject the compilation roots for each invocation.
			if (invocation == null) {
				// The check above guarantees invocations is non-null on this branch.
				for (Invocation i : invocations) {
					incdirPaths.add(getCompilationRoot(project, i));
				}
			} else {
				incdirPaths.add(getCompilationRoot(project, invocation));
			}

			List<BuildConfigProperty> properties = null;
			if (invocation != null) {
				properties = invocation.getProperties();
			} else {
				// With a null invocation, INCDIR properties come from the compacted info of the
				// whole config.
				properties = BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project);
			}

			for (BuildConfigProperty buildConfigProperty : properties) {
				if (buildConfigProperty.getKind() != BuildConfigProperty.INCDIR) {
					continue;
				}

				String value = buildConfigProperty.getValue();

				incdirPaths.add(value);
			}

			// add vams libs incdirs
			if (invocation == null) {
				// getVamsIncdir may return null; such entries are dropped when the result is
				// built.
				for (Invocation i : invocations) {
					incdirPaths.add(getVamsIncdir(i));
				}
			} else {
				incdirPaths.add(getVamsIncdir(invocation));
			}

			for (String incdirPath : incdirPaths) {

				if (incdirPath == null) {
					continue;
				}
				// the paths should be canonical
				incdirPath = DVTFileUtils.getInstance().pathOf(incdirPath).toOSString();

				// Exactly one trailing separator is ensured, so callers can append file names
				// directly.
				if (incdirPath.endsWith(File.separator)) {
					result.add(incdirPath);
				} else {
					result.add(incdirPath + File.separator);
				}
			}

		} catch (Exception e) {
			// Any exception is logged, and the paths converted so far are returned, possibly none.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	public static List<LanguageKind> getLanguageKindOfTopFiles(IProject project, Set<LanguageKind> searchedLanguages) {
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}

		List<LanguageKind> result = new ArrayList<LanguageKind>();

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null) {
				continue;
			}

			for (BuildConfigProperty buildConfigProperty : properties) {

				// not a file
				if (buildConfigProperty.getKind() != BuildConfigProperty.PATH) {
					continue;
				}

				// check if it's a file with a HDL extension
				IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
						.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

				if (languageSyntax == null) {
					continue;
				}

				LanguageKind currentLanguageKind = languageSyntax.languageKind;

				if (searchedLanguages.contains(currentLanguageKind) == false) {
					continue;
				}

				// Removes the kind from the caller's set, so each kind is reported once, in
				// discovery order, and the set ends holding the kinds not found. The caller's set
				// must be mutable.
				searchedLanguages.remove(currentLanguageKind);
				result.add(currentLanguageKind);
			}
		}

		return result;
	}

	public static SkipCompileFilter getSkipCompileFilter(IProject project) {
		SkipCompileFilter result = fSkipCompileFilters.get(project);

		// A cached null is treated as missing, so projects without compacted info recompute on
		// every call.
		if (result == null) {
			// get the active build config
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}

			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getSkipCompileFilter(project, buildConfig.getCompactedCachedInfo());
			}

			// The result is stored even when null.
			fSkipCompileFilters.put(project, result);
		}

		return result;
	}

	public static Map<ElementPath, ELBuildConfigOverriddenParameter> getBuildConfigOverriddenParameters(
			IProject project) {
		BuildConfigFile buildConfig = getBuildConfig(project);
		if (buildConfig == null) {
			return Collections.emptyMap();
		}

		List<BuildConfigProperty> properties = buildConfig.getCompactedCachedInfo();
		if (properties != null) {

			Map<ElementPath, ELBuildConfigOverriddenParameter> result = new HashMap<ElementPath, ELBuildConfigOverriddenParameter>();
			for (BuildConfigProperty p : properties) {

				// Maps from every property carrying the attribute are merged; on duplicate element
				// paths the later property wins.
				if (p.hasAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS")) { //$NON-NLS-1$
					result.putAll((Map<ElementPath, ELBuildConfigOverriddenParameter>) p
							.getAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS")); //$NON-NLS-1$
				}
			}
			return result;
		}

		return Collections.emptyMap();
	}

	public static SkipCompileFilter getSkipCompileFilter(IProject project, Invocation invocation) {
		if (invocation == null) {
			// A null invocation gives an empty filter bound to the project, not null.
			return new SkipCompileFilter(project);
		}

		return getSkipCompileFilter(project, invocation.getProperties());
	}

	public static ShallowCompileFilter getShallowCompileFilter(Invocation invocation) {
		if (invocation == null) {
			return new ShallowCompileFilter();
		}

		return getShallowCompileFilter(invocation.getProperties());
	}

	public static Set<ShallowCompileMode> getShallowCompileModes(Invocation invocation) {
		if (invocation == null) {
			return EnumSet.noneOf(ShallowCompileMode.class);
		}

		return getShallowCompileModes(invocation.getProperties());
	}

	/**
	 * @param project
	 * @return The autoclose preprocess filter merged from the compacted cached
	 *         info of current BuildConfig
	 */
	public static EncryptedCodeAutoFilter getEncryptedCodeAutoCloseFilter(IProject project) {
        EncryptedCodeAutoFilter result = fEncryptedCodeAutoCloseFilters.get(project);
		// Same lazy pattern as the skip-compile filter: computed from compacted info, then cached
		// per project until clean().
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
		// The merged filter is cached even when disabled, but callers receive it only when it is
		// enabled; the other skip and black-box getters below follow the same rule.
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
		// Checked before the cache, so in debug mode fIncrementalProfilingWrappers is neither read
		// nor filled.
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
			// A null result is not cached, so it is recomputed on each call while profiling stays
			// off.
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
		// A fresh filter merges every property's auto-close filter in property order; null
		// properties leave it empty.
		EncryptedCodeAutoFilter result = new EncryptedCodeAutoFilter(project);

		if (properties == null)
			return result;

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
		// Same merge as the auto-close filter, using the by-name attribute.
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
        // Starts empty and merges each property's module filter in property order; the path and
        // instance variants below do the same.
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
		IncrementalProfilingWrapper result = null;

		if (properties == null)
			return null;

		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_INCREMENTAL_PROFILE")) {

				IncrementalProfilingWrapper attribute = (IncrementalProfilingWrapper) p
						.getAttribute("ATTRIBUTE_INCREMENTAL_PROFILE");
				// The wrapper is created only when the first attribute appears. Each later
				// attribute copies its values over, so later properties override earlier ones for
				// whatever copyValuesFrom transfers.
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
			// Every property's skip filter is added, in property order, into one filter.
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
		Set<ShallowCompileMode> result = EnumSet.noneOf(ShallowCompileMode.class);
		if (properties == null)
			return result;
		for (BuildConfigProperty p : properties) {
			if (p.hasAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE")) {
				// Unlike the filters, modes are not merged. Each match replaces the result, so the
				// last property's set wins, and that set itself is returned.
				result = (Set<ShallowCompileMode>) p.getAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE");
			}
		}
		return result;
	}

	public static boolean isLibRescan(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// Any LIBRESCAN property in the invocation is enough.
			if (buildConfigProperty.getKind() == BuildConfigProperty.LIBRESCAN)
				return true;
		}
		return false;
	}

	public static boolean isDisableCollectPortconnections(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// Presence of the attribute on any DVT_CONFIG property is enough; its value is not
			// read.
			if (buildConfigProperty.getKind() == BuildConfigProperty.DVT_CONFIG
					&& buildConfigProperty.hasAttribute("ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS"))
				return true;
		}
		return false;
	}

	public static void clearCanonicalPathCache() {
		canonicalPathCache.clear();
	}

	public static List<BuildConfigProperty> getLibs(Invocation invocation) {
		List<BuildConfigProperty> result = new ArrayList<>();
		Set<String> checkDuplicates = new HashSet<>();
		// Keeps LIBDIR and LIBFILE properties in order, deduplicated by canonical path; e.g. lib
		// and ./lib naming the same folder count once.
		try {
			for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
				String path = buildConfigProperty.getValue();
				if (path != null) {
					// Canonical paths are memoized in the shared cache for every property value,
					// not only library ones, until clearCanonicalPathCache runs.
					String canonicalPath = canonicalPathCache.get(path);
					if (canonicalPath == null) {
						canonicalPath = new File(path).getCanonicalPath();
						canonicalPathCache.put(path, canonicalPath);
					}
					if (buildConfigProperty.getKind() == BuildConfigProperty.LIBDIR
							&& !checkDuplicates.contains(canonicalPath)) {
						checkDuplicates.add(canonicalPath);
						result.add(buildConfigProperty);
					}
					if (buildConfigProperty.getKind() == BuildConfigProperty.LIBFILE
							&& !checkDuplicates.contains(canonicalPath)) {
						checkDuplicates.add(canonicalPath);
						result.add(buildConfigProperty);
					}
				}
			}
		} catch (Exception e) {
			// An IOException from getCanonicalPath ends the scan, and the properties collected so
			// far are returned.
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	public static List<BuildConfigProperty> getLibmapProperties(Invocation invocation) {
		// The LinkedHashSet drops properties equal to an earlier one while keeping first-seen
		// order.
		Set<BuildConfigProperty> result = new LinkedHashSet<>();
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.LIBMAP) {
				result.add(buildConfigProperty);
			}
		}
		return new ArrayList<>(result);
	}

	public static List<String> getLibExts(Invocation invocation) {
		// Values are kept in first-seen order; e.g. .v, .sv, .v gives .v, .sv.
		Set<String> result = new LinkedHashSet<>();
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.LIBEXT) {
				result.add(buildConfigProperty.getValue());
			}
		}
		return new ArrayList<>(result);
	}

	public static boolean getIncludedObeysExtension(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			// The first KEYWORDSET_SETTINGS property decides, and later ones are not consulted.
			// With none, the answer is false.
			if (buildConfigProperty.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS)
				return (Boolean) buildConfigProperty.getAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION");
		}
		return false;
	}

	public static Map<String, String> getExtensionKeywordSetMap(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS)
				return (Map<String, String>) buildConfigProperty.getAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP");
		}
		return null;
	}

	public static String getDefaultKeywordSet(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS)
				return (String) buildConfigProperty.getAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET");
		}
		return null;
	}

	public static AmsMode getAmsMode(Invocation invocation) {
		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS) {
				Object result = buildConfigProperty.getAttribute("ATTRIBUTE_AMS_MODE");
				// Unlike the other keyword-set getters, a settings property without an AMS mode
				// does not end the search; the next settings property is tried.
				if (result != null) {
					return (AmsMode) result;
				}
			}
		}
		return null;
	}

	public static Set<String> getPreprocessTranslatePragmas(IProject project) {
		Set<String> result;
		Set<String> translatePragmas = fTranslatePragmaMap.get(project);
		// The cached set itself is returned, so callers share it.
		if (translatePragmas != null) {
			return translatePragmas;
		}
		result = new HashSet<>();
		String attr = "ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS";
		for (BuildConfigProperty p : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
			if (p.getKind() == BuildConfigProperty.ATTRIBUTE_HOLDER && p.hasAttribute(attr)) {
				result.addAll((Collection<String>) p.getAttribute(attr));
			}
		}
		fTranslatePragmaMap.put(project, result);
		return result;
	}

	public static List<CustomPragma> getCustomPragmas(IProject project) {
		// A null entry, set by clean() or never loaded, triggers a reload. Whatever the store
		// returns is then cached and returned.
		List<CustomPragma> customPramgas = fCustomPragmaMap.get(project);
		if (customPramgas == null) {
			loadCustomPragmas(project);
		}
		return fCustomPragmaMap.get(project);
	}

    public static void loadCustomPragmas(IProject project) {
        List<CustomPragma> customPragmas = CustomPragmaStoreUtil.load(project);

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
        for (String userDefinedSystemTask : userDefinedSystemTasks) {
            // Null entries are skipped, and the others get a dollar prefix; e.g. my_func becomes
            // $my_func.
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
        for (String userDefinedSystemTask : userDefinedSystemTasks) {
            // Same prefixing as for system functions; e.g. my_task becomes $my_task.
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
            // Only CMD_FILE_CALL properties are returned, in the order of the compacted cached info.
            if (property.getKind() == BuildConfigProperty.CMD_FILE_CALL) {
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
        try {
            List<BuildConfigProperty> properties = BuildConfigManager
                    .getActiveBuildConfigCompactedCachedInfo(project);
            // Collects INCRBUILD values in compacted order. Any exception is logged and the
            // partial list returned.
            for (BuildConfigProperty property : properties) {
                if (property.getKind() == BuildConfigProperty.INCRBUILD) {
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
        if (project == null) {
            return null;
        }
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null || invocations.isEmpty()) {
            return null;
        }
        // Returns the first invocation in list order, or null when there are none.
        return invocations.get(0);
    }

    public static String getVamsIncdir(Invocation invocation) {
        // Only the two tool-compat modes try the install-derived path, and only when that path
        // exists on disk.
        if (invocation.getToolCompat() == IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN || invocation.getToolCompat() == IBuildConfigParserConstants.ToolCompat.IUS_IRUN) {
            DVTExternalProgramOutputCache.DVTExternalProgram xrunLocation = DVTExternalProgramOutputCache.getInstance().get("xrun -location -nolog -nohistory");
            DVTExternalProgramOutputCache.DVTExternalProgram.Result xrunLocationResult = xrunLocation.getResult(true);
            if (xrunLocationResult.isValid()) {
                String result = Path.fromOSString(DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN,
                        "<IUS_install_location>/tools/spectre/etc/ahdl", xrunLocationResult.value)).toOSString();
                if (new File(result).exists()) {
                    return result;
                }
            }
        }
        // Next comes the DVT_VAMS_HOME variable, with the invocation's value first and then the
        // process environment.
        String result = getenv(invocation, "DVT_VAMS_HOME");
        if (result != null) {
            return result;
        }
        // Last, DVT_HOME joined with the distribution's relative path; the result is null when
        // either is missing.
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
        // Never null: getProgressMonitor registers a NullProgressMonitor for unknown projects,
        // which reports false unless setCanceled was called on it.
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
        // Lazily registers a NullProgressMonitor, so later calls get the same instance until
        // removeProgressMonitor drops it.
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
        // The invocation's environment cache overrides the system copy. With includingSystem
        // false, only the cache entries are returned.
        Map<String, String> result = (includingSystem) ? new HashMap<String, String>(
                System.getenv()) : new HashMap<String, String>();
        Invocation invocation = BuildConfigManager.getInvocation(project, file,
                line, column);
        // getInvocation returns null only when there are no invocations.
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
        if (invocations == null || invocations.isEmpty()) {
            return null;
        }
        Token bestToken = null;
        Invocation bestInvocation = null;
        // Scans every token-bearing property of every invocation and keeps the one nearest the
        // position in the given file.
        for (Invocation invocation : invocations) {
            for (BuildConfigProperty property : invocation.getProperties()) {
                Token token = (Token) property
                        .getAttribute("ATTRIBUTE_TOKEN");
                if (token == null) {
                    continue;
                }
                // Ties keep the earlier candidate, so among equally close tokens the first
                // invocation in list order wins.
                if (isCloser(file, line, column, token, bestToken)) {
                    bestToken = token;
                    bestInvocation = invocation;
                }
            }
        }
        // No property in the given file has a token, so the first invocation is returned; an empty
        // invocation list has already returned null above.
        if (bestInvocation == null) {
            return invocations.get(0);
        }
        return bestInvocation;
    }

    private static boolean isCloser(String file, int line, int column,
            Token candidate, Token best) {
        // Candidates in another file never count, and the first same-file candidate beats having
        // none.
        if (!candidate.getFilename().equals(file)) {
            return false;
        }
        if (best == null) {
            return true;
        }
        // Line distance decides first, and column distance breaks a line tie. e.g. target 20:5,
        // best at 18:1 and candidate at 22:3: both lines are 2 away, columns 4 versus 2, so the
        // candidate wins.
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
        // Equal line and column distance is not closer, so the current best stays.
        return false;
    }

    /**
     * Adds the specified parser path to a skip list
     */
    public static void skip(IProject project, ParserPath path, boolean skipped) {
        // Creates the project's map on first use.
        HashMap<ParserPath, Boolean> map = fSkipCompileMap.get(project);
        if (map == null) {
            map = new HashMap<ParserPath, Boolean>();
            fSkipCompileMap.put(project, map);
        }
        Boolean wasSkipped = map.get(path);
        if (wasSkipped == null) {
            map.put(path, skipped);
        } else {
            // Combines with AND, so a path stays skipped only while every call said true. e.g.
            // true then false gives false, and a later true keeps it false.
            map.put(path, skipped && wasSkipped);
        }
    }

    /**
     * Returns {@code true} if the specified resource is from skip list
     */
    public static boolean isSkip(IResource resource) {
        // Resources outside a project are never skipped.
        IProject project = resource.getProject();
        if (project == null) {
            return false;
        }
        ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(
                resource);
        // Resolves the resource to its parser path before looking up the flag.
        return isSkip(project, parserPath);
    }

    public static boolean isSkip(IProject project, ParserPath path) {
        HashMap<ParserPath, Boolean> map = fSkipCompileMap.get(project);
        if (map == null) {
            return false;
        }
        Boolean result = map.get(path);
        // Unknown paths count as not skipped.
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
        // Each invocation's flags are merged, in list order, into one fresh Cflags.
        for (Invocation i : getInvocations(project)) {
            result.merge(i.getState().fCflags);
        }
        return result;
    }

    public static String getGccPath(IProject project) {
        String result = (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GCC);
        // An empty setting counts as unset and gives null; the g++ getter below does the same.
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
        // For PSS C++ projects the C++11 standard flag is put in front of the configured
        // arguments; e.g. -O2 becomes --std=c++11 -O2.
        if (BuildConfigManager.isPssCpp(project)) {
            result = "--std=c++11 " + result;
        }
        return result;
    }

    public static String getGppArgs(IProject project) {
        return (String) getDVTConfig(project, IBuildConfigParserConstants.Directive.GPP_ARGS);
    }

    public static boolean isDisableDPICChecks(IProject project) {
        return (boolean) getDVTConfig(project, IBuildConfigParserConstants.Directive.DISABLE_DPIC_CHECKS);
    }

    public static boolean isEnableEncryptedCodeAutoDefine(IProject project) {
        EncryptedCodeAutoFilter filter = getEncryptedCodeAutoDefineFilter(project);
        // A null filter, possible only for a null project, means disabled.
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

    public static List<File> getExtraWaiverFiles(IProject project) {
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<File>();
        for (Invocation invocation : invocations) {
            // Invocations without extra waivers are skipped; the others are concatenated in order,
            // with duplicates kept.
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
        // An unusable project or missing info gives the directive default, cast to the list type.
        if (project == null || project.getLocation() == null || !project.isAccessible()) {
            return  (List<PreFullBuildCommandValue>) directive.getDefaultValue();
        }
        List<BuildConfigProperty> properties = getActiveBuildConfigCompactedCachedInfo(project);
        if (properties == null) {
            return (List<PreFullBuildCommandValue>) directive.getDefaultValue();
        }
        // Accumulates across properties instead of taking the first, so every matching property's
        // commands are kept, in property order.
        List<PreFullBuildCommandValue> result = new LinkedList<PreFullBuildCommandValue>();
        for (BuildConfigProperty p : properties) {
            // Only DVT_CONFIG properties carrying the directive's attribute contribute; their lists
            // are appended in property order.
            if (p.getKind() == BuildConfigProperty.DVT_CONFIG) {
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

        // True only when the configured list contains TAGS; the comment and warning getters test
        // COMMENTS and WARNINGS the same way.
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
            // Invocations without state are skipped, and the first one with power-format info is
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
        // AMS means either VHDL_1076_1_1999 or VHDL_1076_1_2007; any top VHDL file with one of
        // them makes the result true.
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
                // Only PATH top-file properties carry a language syntax; any other kind is
                // skipped.
                if (topProperty.getKind() != BuildConfigProperty.PATH) {
                    continue;
                }
                languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) topProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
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
                if (topProperty.getKind() != BuildConfigProperty.PATH) {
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
                if (topProperty.getKind() != BuildConfigProperty.PATH) {
                    continue;
                }
                languageSyntax = (IBuildConfigParserConstants.LanguageSyntax)
                        topProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
                // Any of six pre-2008 syntaxes qualifies, so a project mixing syntaxes can be both
                // isVhdl08 and isNonVhdl08.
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
     * Collects PKGSEARCH values in first-seen order with duplicates dropped; unlike
     * getLibListLibraries, the requested library is not added itself.
     */
    public static Set<String> getPkgSearchLibraries(IProject project, String libraryName) {
        Set<String> result = new LinkedHashSet<>();
        for (BuildConfigProperty p : BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project)) {
            int kind = p.getKind();
            if (kind != BuildConfigProperty.PKGSEARCH) {
                continue;
            }
            Object invocationLibrary = p.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");
            // A property without an invocation library applies to every library; one bound to
            // another library is skipped.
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
            if (kind != BuildConfigProperty.LIBLIST) {
                continue;
            }
            Object invocationLibrary = p.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");
            if (invocationLibrary != null && !invocationLibrary.equals(libraryName)) {
                continue;
            }
            // e.g. for work with matching LIBLIST values a and b the result is {work, a, b}.
            result.add(p.getValue());
            found = true;
        }
        // Returns an empty set unless at least one matching LIBLIST property exists; when one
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
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        Set<String> result = new LinkedHashSet<String>();
        for (Invocation invocation : invocations) {
            // Collects SO-kind top-file values from all invocations in first-seen order, with
            // duplicates dropped.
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
        // An absent value falls back to DEC.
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
            // Any single invocation with the flag is enough.
            if (invocation.getState().fIrunRnmTech) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPssCpp(IProject project){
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
        for (Invocation inv : invocation) {
            // The first invocation holding a map wins; maps are not merged.
            if (inv.getState().fCdtFileTypeMap != null) {
                return inv.getState().fCdtFileTypeMap;
            }
        }
        return null;
    }

    public static AdditiveValueStringList getAutoconfigScanDirs(IProject project, Invocation invocation) {
        AdditiveValueStringList scanDirs = (AdditiveValueStringList) BuildConfigManager.getDVTConfig(project, invocation, Directive.AUTOCONFIG_SCAN_ROOT);
        // Never null: an absent value becomes an empty list.
        if (scanDirs == null) {
            scanDirs = new AdditiveValueStringList();
        }
        return scanDirs;
    }

    public static long getSimLogBufferMaxSize(IProject project, Invocation invocation) {
        int maxSize = (int) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_BUFFER_MAX_SIZE);
        // The setting is scaled by one million, e.g. 5 gives 5,000,000; the long multiplier keeps
        // large settings from overflowing int.
        return 1000000L * maxSize;
    }

    public static List<Pattern> getSimLogUserSpecifiedPatterns(IProject project, Invocation invocation) {
        List<String> userSpecifiedRegexList = (List<String>) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_PATTERN);
        if (userSpecifiedRegexList == null || userSpecifiedRegexList.isEmpty()) {
            return null;
        }

        // Each regex is compiled with DOTALL, so a dot also matches line breaks. An invalid regex
        // throws PatternSyntaxException.
        List<Pattern> userSpecifiedPatterns = userSpecifiedRegexList.stream()
                .map((String x) -> Pattern.compile(x, Pattern.DOTALL))
                .collect(Collectors.toList());
        if (userSpecifiedPatterns == null || userSpecifiedPatterns.isEmpty()) {
            return null;
        }
        // Returns null, not an empty list, when nothing is configured; otherwise the list is
        // unmodifiable.
        return Collections.unmodifiableList(userSpecifiedPatterns);
    }

    public static Map<Pattern, String> getSimLogReplaceMap(IProject project, Invocation invocation) {
        Map<String,String> replaceStringMap = (Map<String, String>) BuildConfigManager.getDVTConfig(project, invocation, Directive.DVT_SIMLOG_REPLACE);
        if (replaceStringMap == null) {
            return Collections.emptyMap();
        }
        // Preserves the source map's iteration order. The regexes are compiled without flags, anew
        // on every call.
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
            return scanDirs.getData();
        }
    }

    public static UsageBeforeDeclarationScope getUsageBeforeDeclarationScope(IProject project) {
        // INVOCATION is used when the directive is absent or holds null.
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
        // Returns a fresh list, so callers can modify it without touching the configured value;
        // the prefix getter below does the same.
        List<Pattern> issueFilterPatterns = new ArrayList<Pattern>();

        issueFilterPatterns.addAll((List<Pattern>)getDVTConfig(project, Directive.DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX));

        return issueFilterPatterns;
    }
    
    public static List<ElementPath> getXRuntimeElabBBoxFilterPrefixes(IProject project) {        
        List<ElementPath> prefixPaths = new ArrayList<ElementPath>();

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
        // Variable references in the configured path are expanded with the last invocation's value
        // taking priority, then the process environment. Unknown names stay as written.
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
        fBuildConfigMap.remove(dummyProject);
    }
    
    // +dvtx_disable_native_compilation
    public static boolean getXDisableNativeCompilation(IProject project) {
        // An environment override named after the option forces true. Otherwise a DVT_CONFIG
        // property of that name with a non-null value does, while a property present with a null
        // value counts as absent; the native getters below work the same way.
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
        // This option has no environment override, unlike the ones above; the coverage getter
        // below is the same.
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
        List<Invocation> invocations = getInvocations(project);
        if (invocations == null) {
            return null;
        }
        for (Invocation invocation : invocations) {
            for (BuildConfigProperty bcProp : invocation.getProperties()) {        
                // Only DVT_CONFIG properties are matched, and the first matching invocation in
                // list order wins. The property's value is returned, which may be null even when
                // the property exists.
                if ((bcProp.getKind() == BuildConfigProperty.DVT_CONFIG) && propertyName.equals(bcProp.getName())) {
                    return bcProp.getValue();
                }
            }
        }
        return null;
    }

    private static boolean getDvtxEnvVarOverride(String propertyName) {
        // Drops the leading plus and upper-cases the rest; e.g. +dvtx_native_trace checks
        // DVT_RUN_CONFIG_OVERRIDE_DVTX_NATIVE_TRACE. Mere presence counts, even with an empty or
        // false value.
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
        // The first invocation with a selection wins. TYP is used when none sets one or there are
        // no invocations.
        for (Invocation inv : invocations) {
            if (inv.getState().fMinTypMax != null) {
                return inv.getState().fMinTypMax;
            }
        }
        return MinTypMax.TYP;        
    }

    public static Map<IProject, ActiveBuildConfig> getBuildConfigMap() {
        // Returns the map itself, so callers see registrations live and can change them.
        return fBuildConfigMap;
    }

    public static boolean isParallelParsingEnabled(IProject project) {
        Integer value = (Integer)Directive.ENABLE_PARALLEL_PARSE.getEnvVarOverride();
        if (value != null) {            
            // The directive is a thread count, and parallel parsing needs more than one; e.g. 1
            // gives false and 4 gives true.
            return value > 1;
        }
        return (int) BuildConfigManager.getDVTConfig(project, Directive.ENABLE_PARALLEL_PARSE) > 1;
    }

    public static int getParseNofThreads(IProject project) {
        // Returns the count from the build config only; the environment override checked by
        // isParallelParsingEnabled is not consulted here.
        return (int) BuildConfigManager.getDVTConfig(project, Directive.ENABLE_PARALLEL_PARSE);
    }

    /**
     * Value object describing how a model is persisted: regular, precompiled save with an optional
     * library, or precompiled load for an invocation with an optional library. Instances come only
     * from the static factories. equals and hashCode cover all three fields, so wrappers can serve
     * as map keys.
     */
    public static class PersistenceModeWrapper {
        public PersistenceMode persistenceMode;
        public Invocation invocation;
        public String libraryName;

        /**
         * Private, so every instance comes from a factory that sets a mode.
         */
        private PersistenceModeWrapper() {
        }

        public static PersistenceModeWrapper regular() {
            PersistenceModeWrapper result = new PersistenceModeWrapper();
            result.persistenceMode = PersistenceMode.REGULAR;
            return result;
        }

        public static PersistenceModeWrapper precompiledDbManualSave() {
            // Manual save has no library name.
            return precompiledDbSave(null);
        }

        public static PersistenceModeWrapper precompiledDbSave(String libName) {
            PersistenceModeWrapper result = new PersistenceModeWrapper();
            result.persistenceMode = PersistenceMode.PRECOMPILED_DB_SAVE;
            result.libraryName = libName;
            return result;
        }

        public static PersistenceModeWrapper precompiledDbManualLoad(Invocation invocation) {
            // Manual load is bound to an invocation but has no library.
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
            // Standard 31-multiplier combination of the three fields, with null counting as 0,
            // consistent with equals.
            final int prime = 31;
            int result = 1;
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
            // Enum constants compare by identity.
            if (persistenceMode != other.persistenceMode) return false;
            return true;
        }

        @Override
        public String toString() {
            // The invocation number is formatted with %d, and a null invocation prints null; e.g.
            // [Persistence mode REGULAR, Invocation null, library name "null"].
            return String.format("[Persistence mode %s, Invocation %d, library name \"%s\"]", persistenceMode.toString(),
                    invocation == null ? null : invocation.getState().invocationNumber, libraryName);
        }
    }

    /**
     * Persistence kinds set by PersistenceModeWrapper's factories: one for the regular factory,
     * one for the save factories and one for the load factories.
     */
    public static enum PersistenceMode {
        REGULAR,
        PRECOMPILED_DB_SAVE,
        PRECOMPILED_DB_LOAD;
    }
}
