package ro.evvono.dvt.buildconfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragma;

/**
 * Keeps track of all parsed files (.build-configs) from all projects
 */
public abstract class BuildConfigManagerCommon {

	public static final String SPECMAN_PATH = "SPECMAN_PATH"; //$NON-NLS-1$
	public static final String DVT_SPECMAN_PATH = "DVT_SPECMAN_PATH"; //$NON-NLS-1$
	public static final String PERSPEC_PATH = "PERSPEC_PATH"; //$NON-NLS-1$
	public static final String SVR_PATH = "SVR_PATH"; //$NON-NLS-1$

	private static final String SPECMAN_H = "specman.h"; //$NON-NLS-1$

	public static final String BUILD_CONFIG_DICT = ".build_config_dict"; //$NON-NLS-1$
	public static final String DOT_BUILD = ".build"; //$NON-NLS-1$
	public static final String DEFAULT = "default"; //$NON-NLS-1$
	public static final String DEFAULT_BUILD = DEFAULT + DOT_BUILD;
	public static final String DOT_PROJECT = ".project"; //$NON-NLS-1$

	private static final Pattern PATHSEPARATOR_PATTERN = Pattern.compile(File.pathSeparator);
	private static final Pattern IUS_INSTALL_LOCATION_PATTERN = Pattern.compile("<IUS_install_location>");

	private static Map<IProject, ActiveBuildConfig> fBuildConfigMap = new ConcurrentHashMap<IProject, ActiveBuildConfig>();
	private static Map<IProject, IProgressMonitor> fProgressMonitorMap = new HashMap<IProject, IProgressMonitor>();
	private static HashMap<IProject, HashMap<ParserPath, Boolean>> fSkipCompileMap = new HashMap<IProject, HashMap<ParserPath, Boolean>>();
	private static HashMap<IProject, List<CustomPragma>> fCustomPragmaMap = new HashMap<IProject, List<CustomPragma>>();
	private static HashMap<IProject, Set<String>> fTranslatePragmaMap = new HashMap<IProject, Set<String>>();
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
	private static Map<IProject, ElaborationSkipPathFilter> fElaborationBBoxPathFilters = new HashMap<IProject, ElaborationSkipPathFilter>();
	private static Map<IProject, ElaborationSkipInstanceFilter> fElaborationBBoxInstanceFilters = new HashMap<IProject, ElaborationSkipInstanceFilter>();
	// code profiling
	private static Map<IProject, IncrementalProfilingWrapper> fIncrementalProfilingWrappers = new HashMap<IProject, IncrementalProfilingWrapper>();
	private static Map<IProject, PrecompileGlobalMode> fPrecompileMode = new HashMap<IProject, PrecompileGlobalMode>();
	private static Map<IProject, List<ResolvedDirective>> fDirectiveMap = new HashMap<IProject, List<ResolvedDirective>>();
	// property kinds that can be hyperlinked
	private static Set<Integer> hyperlinkableKinds = new HashSet<Integer>(Arrays.asList(17, 0, 12, 19, 23));

	private static List<IBuildConfigChangeListener> fBuildConfigChangeListeners = new ArrayList<>();
	private static boolean fBatchMode;
	private static final Map<String, String> canonicalPathCache = new HashMap<String, String>();

	public static enum PrecompileGlobalMode {
		NO_GLOBAL_PRECOMPILE,
		MANUAL_SAVE,
		AUTO_SAVE,
		AUTO_LOAD,
		XILINX_ALTERA_SAVE,
		XILINX_ALTERA_LOAD;
		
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

	public static enum EnvVarReplacementPriorityPolicy {
		FIRST_INVOCATION,
		LAST_INVOCATION,
		NO_INVOCATION
	}

	/**
	 * Clears the cached build-config data and the filters
	 * 
	 * @param project
	 * @param kind
	 */
	public static void clean(IProject project, int kind) {
		ActiveBuildConfig activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null) {
			return;
		}
		// Only the cache of this project's build-config is reset, but every filter map below is
		// cleared for all projects, so each project rebuilds its filters on next use.
		activeBuildConfig.setCache(null);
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
		
		fCustomPragmaMap.put(project, null);
		fTranslatePragmaMap.put(project, null);
		// The skip-compile map is dropped only on a full or clean build, so incremental builds
		// keep the per-file skip decisions gathered so far.
		if (kind == IncrementalProjectBuilder.FULL_BUILD || kind == IncrementalProjectBuilder.CLEAN_BUILD) {
			fSkipCompileMap.remove(project);
		}
		
		// The precompile mode is cleared for all projects and the precompiled DB manager is
		// cleared too, so the next call to getPrecompiledDbMode recomputes the mode from the
		// current directives and library availability.
		fPrecompileMode.clear();
		PrecompiledDBManager.getInstance().clear();
		// Mapping to null makes the next getDirectiveList call create a fresh empty list for this
		// project.
		fDirectiveMap.put(project, null);
	}

	/**
	 * Get the list of directives in this project
	 * 
	 * @param project
	 * @return the directive list
	 */
	public static List<ResolvedDirective> getDirectiveList(final IProject project) {
		if (project == null) {
			return null;
		}

		// A missing or null entry is replaced by a new empty list that is stored in the map, so
		// directives added later through addDirectiveToList go into the list the map holds.
		List<ResolvedDirective> directiveList = fDirectiveMap.get(project);
		if (directiveList != null) {
			return directiveList;
		} else {
			directiveList = new ArrayList<ResolvedDirective>();
			fDirectiveMap.put(project, directiveList);
			return directiveList;
		}
	}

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
		if (project == null) {
			return null;
		}

		// The build-config is created lazily once per project and then reused until
		// updateActiveBuildConfig replaces it or initBatch has already put one in.
		ActiveBuildConfig activeBuildConfig = fBuildConfigMap.get(project);
		if (activeBuildConfig != null) {
			return activeBuildConfig;
		}

		// These are the options whose argument names another file to read, so the parser follows
		// them recursively; for example "-f cmd.f" pulls in the contents of cmd.f. Batch mode in
		// initBatch uses only the first three.
		String recursives = "-f,-F,-file";
		recursives += ",-svr,-psf";
		recursives += ",+dvt_include_build+";
		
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
		if (buildConfig == null) {
			return result;
		}
		if (buildConfig.getCompactedCachedInfo() == null) {
			return result;
		}
		for (BuildConfigProperty p : buildConfig.getCompactedCachedInfo()) {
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

	public static List<BuildConfigProperty> getIncludeProperties(final IProject project) {
		final List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		if (getActiveBuildConfigCompactedCachedInfo(project) == null) {
			return result;
		}
		for (BuildConfigProperty p : getActiveBuildConfigCompactedCachedInfo(project)) {
			if (p.getKind() != 12) {
				continue;
			}
			result.add(p);
		}
		return result;
	}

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
		// If a build-config is already registered for this project, the batch setup runs only once
		// and later calls keep the first command file.
		if (fBuildConfigMap.containsKey(dummyProject)) {
			return;
		}
		DVTExternalProgramOutputCache.batchInit(languageKinds);
		String recursives = "-f,-F,-file";
		ActiveBuildConfig batchActiveBuildConfig = new ActiveBuildConfig(dummyProject,
				IBuildConfigParserConstants.ToolCompat.DVT, DEFAULT, recursives) {
			{
				// The instance initializer runs after the superclass constructor, so the path set
				// there is overwritten with the absolute path of the command file.
				fPath = new File(commandFile).getAbsolutePath();
			}

			@Override
			protected void setName(String name) {
				// does nothing for now
			}

			@Override
			public String getName() {
				// The name is taken from the command file itself; for example "/work/run.f" gives
				// "run".
				IPath path = Path.fromOSString(fPath);
				return path.removeFileExtension().lastSegment();
			}
		};
		fBuildConfigMap.put(dummyProject, batchActiveBuildConfig);
	}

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

	public static ActiveBuildConfig getActiveBuildConfig(IProject project) {
		return getBuildConfig(project);
	}

	public static Object getActiveBuildConfigLastCacheUpdate(IProject project) {
		final BuildConfigFile buildConfig = getBuildConfig(project);
		if (buildConfig == null) {
			return null;
		}
		return buildConfig.getLastCacheUpdate();
	}

	public static List<String> getAvailableBuildConfigs(IProject project) {
		List<String> result = new ArrayList<>();
		IPath projectLocation = project.getLocation();
		if (projectLocation == null)
			return result;
		File dotDVT = new File(projectLocation.toFile(), ".dvt");
		// When the .dvt folder is missing and still reports as readable, the method returns early.
		// In the other cases listFiles runs, and it returns null for a missing folder; that null
		// result is never used.
		if (!dotDVT.exists() && dotDVT.canRead())
			return result;
		// The filter is used only for its side effect of collecting names; it always returns
		// false, so listFiles itself selects nothing. For example "default.build" adds "default".
		dotDVT.listFiles((pathname) -> {
			String name = pathname.getName();
			if (name.endsWith(DOT_BUILD)) {
				result.add(name.substring(0, name.length() - DOT_BUILD.length()));
			}
			return false;
		});
		// The names are sorted so that computeActiveBuildConfig falls back to the alphabetically
		// first one when there is no "default".
		Collections.sort(result);
		return result;
	}

	public static boolean updateActiveBuildConfig(IProject project) {
		ActiveBuildConfig activeBuildConfig = getBuildConfig(project);
		if (activeBuildConfig == null)
			return false;

		String oldName = activeBuildConfig.getName();
		String newName = computeActiveBuildConfig(project);
		// computeActiveBuildConfig never returns null, so the equals call is done on newName.
		if (newName.equals(oldName)) {
			// the active build config did not change
			ObjectionManager.getInstance().clear(Objection.ACTIVE_BUILD_CONFIG);
			return false;
		}
		// A new instance is built from the old one and the map entry is replaced, so callers that
		// hold the old ActiveBuildConfig keep seeing the previous name.
		ActiveBuildConfig newBuildConfig = new ActiveBuildConfig(activeBuildConfig, newName);
		fBuildConfigMap.put(project, newBuildConfig);
		// Listeners are called in the order they registered, after the map has been updated, so
		// getBuildConfig inside a listener already returns the new config.
		for (IBuildConfigChangeListener l : fBuildConfigChangeListeners) {
			l.buildConfigListenerChanged(project, oldName, newName);
		}
		ObjectionManager.getInstance().clear(Objection.ACTIVE_BUILD_CONFIG);
		return true;
	}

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
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		return buildConfig == null ? null : buildConfig.getPath();
	}

	public static IFile getActiveBuildConfigIFile(IProject project) {
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		return buildConfig == null ? null : project.getFile(buildConfig.getPath());
	}

	/**
	 * The order of choice is: the name stored in the project settings, if its .dvt/<name>.build
	 * file exists; then "default" if that file is present; then the first name in sorted order;
	 * and finally "default" even when no such file exists.
	 */
	public static String computeActiveBuildConfig(IProject project) {
		final String name = BuildConfigXml.load(project).getActiveBuildConfigName();
		if (name != null && !name.isEmpty()) {
			// The settings name is used only when its file exists on disk, so a stale name falls
			// back to the files that are actually present.
			if (new File(project.getLocation().toFile(), ".dvt/" + name + DOT_BUILD).exists()) {
				return name;
			}
		}

		List<String> availableBuildConfigs = getAvailableBuildConfigs(project);
		if (availableBuildConfigs.contains(DEFAULT)) {
			return DEFAULT;
		} else if (!availableBuildConfigs.isEmpty()) {
			return availableBuildConfigs.get(0);
		} else {
			return DEFAULT;
		}
	}

	public static boolean hasActiveBuildConfig(IProject project) {
		ActiveBuildConfig buildConfig = getBuildConfig(project);
		if (buildConfig != null && buildConfig.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static Map<String, String> getUserDefinedEnvVars(IProject project) {
		final Map<String, String> result = new HashMap<String, String>();

		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);
		if (allProperties == null)
			return Collections.unmodifiableMap(result);

		for (BuildConfigProperty property : allProperties) {
			// Every attribute of a kind-13 property is taken as an env var; when the same key
			// appears more than once, the later property overwrites the earlier one.
			if (property.getKind() == 13) {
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
		// NO_INVOCATION skips the build-config completely and reads only the OS environment.
		if (policy == EnvVarReplacementPriorityPolicy.NO_INVOCATION) {
			return System.getenv(name);
		}
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		if (invocations != null && !invocations.isEmpty()) {
			// last invocation is the most important
			if (policy == EnvVarReplacementPriorityPolicy.LAST_INVOCATION) {
				// The invocations are searched from last to first, so the most recent definition
				// wins; FIRST_INVOCATION searches the other way, so the first definition wins.
				for (int i = invocations.size() - 1; i > -1; i--) {
					String result = BuildConfigManager.getUserDefinedEnvVar(invocations.get(i), name);
					if (result != null) {
						return result;
					}
				}
			} else {
				for (int i = 0; i < invocations.size(); i++) {
					String result = BuildConfigManager.getUserDefinedEnvVar(invocations.get(i), name);
					if (result != null) {
						return result;
					}
				}
			}
			// If no invocation defines the name, the OS value is used, which may be null.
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
		// The map starts as a copy of the OS environment, and the build-config values then
		// override any OS variables with the same name.
		Map<String, String> result = new HashMap<String, String>(System.getenv());
		final Map<String, String> userDefindedEnvVars = getUserDefinedEnvVars(project);
		for (Map.Entry<String, String> entry : userDefindedEnvVars.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public static HashMap<ParserPath, Boolean> getfSkipCompileMapForProject(IProject project) {
		return fSkipCompileMap.get(project);
	}

	public static PrecompileGlobalMode getPrecompiledDbMode(final IProject project) {
		return getPrecompiledDbMode(project, false);
	}

	/**
	 * The cached mode is used unless disableCache is set. A recompute always overwrites the cache.
	 */
	public static PrecompileGlobalMode getPrecompiledDbMode(final IProject project, final boolean disableCache) {
		PrecompileGlobalMode mode = fPrecompileMode.get(project);
		if (mode != null && !disableCache) {
			return mode;
		}

		PrecompiledDBManager precompiledDBManager = PrecompiledDBManager.getInstance();
		mode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;

		// The checks are ordered by priority: a manual save directive wins over the auto
		// directive, and both win over the Xilinx/Altera library homes. Within each pair, save or
		// load depends on whether all libraries are already available.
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
			mode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;
		}

		fPrecompileMode.put(project, mode);
		return mode;
	}

	/**
	 * @param project
	 * @return true if a this project was configured to save its file position data base
	 */
	public static boolean isPrecompiledDbSaveMode(final IProject project) {
		// The mode is computed and cached before the nature check, even for projects that will
		// return false.
		PrecompileGlobalMode precompiledDbMode = BuildConfigManager.getPrecompiledDbMode(project);
		// Save mode applies only to projects with the Verilog nature; other projects always report
		// false.
		if (!DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) {
			return false;
		}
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
		PrecompileGlobalMode precompiledMode = getPrecompiledDbMode(project);
		// An invocation that loads a precompiled DB takes precedence over the project-wide mode.
		// In the AUTO_SAVE, MANUAL_SAVE and NO_GLOBAL_PRECOMPILE modes the path stays null.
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
		String precompiledDbPath = getPrecompiledDbSaveLocation(project);
		if (precompiledDbPath == null) {
			return null;
		}
		File precompiledDbDirectory = new File(precompiledDbPath);
		// When the configured save location is not an existing directory, null is returned instead
		// of a path under it.
		if (!precompiledDbDirectory.isDirectory()) {
			// probably not possible
			return null;
		}
		String result = postProcessModelPersistenceLocation(subpathToFile, new File(precompiledDbPath));
		return result;
	}
	

}
