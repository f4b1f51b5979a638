package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

/**
 * Static accessors over the project's build configuration. Most getters unbox the directive's
 * value directly, so a directive that yields null throws a NullPointerException in any getter
 * returning a primitive boolean or int.
 */
public abstract class BuildConfigManagerCommon {

	public static Set<String> getNaturalDocsImagesLocations(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.NATURAL_DOCS_IMAGE_LOCATIONS);
		// An absent directive gives an empty set. The LinkedHashSet keeps list order and drops
		// duplicates.
		if (stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}

	public static Set<String> getDocumentationResourceLocations(IProject project) {
		AdditiveValueStringList stringList = (AdditiveValueStringList) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.DOCUMENTATION_RESOURCE_LOCATIONS);
		// An absent directive gives an empty set. The LinkedHashSet keeps list order and drops
		// duplicates.
		if (stringList == null)
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(stringList.getData());
	}

	public static DVTThreadDumpCollectorAttributes getProfilingAttributes(IProject project) {
		return (DVTThreadDumpCollectorAttributes) getDVTConfig(project,
				IBuildConfigParserConstants.Directive.PROFILE);
	}

	public static boolean isNamingConventionChecksDisabled(IProject project) {
        // An environment variable override, when present, wins over the build config value.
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
		// This loop assumes the directive yields a non-null list. Null entries inside it are
		// skipped.
		for (String pattern : extractHeaderIgnorePatterns) {
			if (pattern == null) {
				continue;
			}
			// A "regex+" prefix marks a regular expression. The prefix is stripped, so "regex+^//"
			// registers the regex "^//", and any other text is added as a plain ignore pattern.
			if (pattern.startsWith("regex+")) {
				result.addExtractHeaderCommentIgnoreRegex(pattern.substring(("regex+").length()));
			} else {
				result.addExtractHeaderCommentIgnorePattern(pattern);
			}
		}

		// Negative values are clamped to 0 lines below. Unboxing throws if the directive yields
		// null.
		int skipMaxEmptyLinesAbove = (Integer) getDVTConfig(project,
				Directive.EXTRACT_COMMENT_ABOVE_MAX_EMPTY_LINES);
		result.setEmptyLinesAboveToSkip(skipMaxEmptyLinesAbove < 0 ? 0 : skipMaxEmptyLinesAbove);

		return result;
	}


	public static boolean isDisableParallelLexParse(IProject project) {
        // DVT_DISABLE_PARALLEL_LEX_PARSE=false enables parallel lex&parse regardless of the build config
        String envDisableParallelLexParseVal = System.getenv("DVT_DISABLE_PARALLEL_LEX_PARSE");
        if (envDisableParallelLexParseVal != null) {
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

		ParserPath result = new ParserPath((String) getDVTConfig(project, invocation,
				Directive.ACTIVE_TEST));

		// A config with no active test becomes null rather than an empty ParserPath.
		if (result.path == null || result.isEmpty()) {
			return null;
		}
		return result;
	}

	public static String getCompilationRoot(IProject project, Invocation invocation) {
		return (String) getDVTConfig(project, invocation, Directive.COMPILATION_ROOT);
	}

	public static String getCompilationRoot(IProject project, int fileLine) {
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
		// A null path yields null without reading the config.
		if (filePath == null)
			return null;
		Map<String, String> map = (Map<String, String>) getDVTConfig(project, properties,
				Directive.FILE_SUBSTITUTE);

		String result = null;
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

		// Callers never receive null; a missing map becomes an immutable empty map.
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

		// The entries are sorted by key length, shortest first, and collected into a LinkedHashMap
		// to keep that order. Keys of equal length keep the map's iteration order. The merge
		// function only runs on duplicate keys, which cannot occur when copying from a map.
		if (map != null)
			return map.entrySet()
					.stream()
					.sorted(Map.Entry.comparingByKey(Comparator.comparingInt(String::length)))
					.collect(
							Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1,
									LinkedHashMap::new));
		// An immutable empty map is returned instead of null.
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
		// The directive enables saving, so the result is its negation. The Boolean is unboxed for
		// the comparison, so a null value throws.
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

		// An environment override, when present, has priority over the build config.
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

		// An environment override, when present, has priority over the build config.
		Integer override = (Integer) Directive.SEMANTIC_CHECKS_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;

		return (Integer) getDVTConfig(project,
				Directive.SEMANTIC_CHECKS_TIMEOUT);
	}

	public static Integer getIncrementalCompileTimeout(IProject project) {

		// The preference takes priority over both the environment override and the build config.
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

		// When cancelling an ongoing incremental build is enabled in the preferences, 0 is
		// returned before the environment override or the build config is read.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}
		
		// The environment override is returned as is, without the per-file scaling applied below.
		Integer override = (Integer) Directive.INCREMENTAL_COMPILE_TIMEOUT.getEnvVarOverride();
        if (override != null)
            return override;
		
		Integer result = (Integer) getDVTConfig(project,
				Directive.INCREMENTAL_COMPILE_TIMEOUT);
		// A configured timeout of 0 is returned unchanged and not scaled by the file count, so 0
		// keeps whatever meaning it has for the caller instead of becoming noFiles / 2.
		if (result == 0) {
			return result;
		}

		// Each file adds half a unit, with integer division. For example, a configured 10 with 7
		// files gives 10 + 3 = 13.
		return result + noFiles / 2;
	}
	

	public static Integer getMaxNofThreads(IProject project) {

		return (Integer) getDVTConfig(project, Directive.MAX_NOF_THREADS);
	}
	

	public static IncrementalChecksKind getIncrementalCompileChecks(IProject project, boolean isLintingEnabled) {
		// Linting always forces incremental checks ON, whatever the directive says.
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
		EnumSet<CheckIdKind> result = EnumSet.noneOf(CheckIdKind.class);
		@SuppressWarnings("unchecked")
		AdditiveValueEnumList<CheckIdKind> debugKinds = (AdditiveValueEnumList<CheckIdKind>) BuildConfigManager
				.getDVTConfig(project, Directive.DISABLE_CHECKS);
		// An absent directive gives an empty set, not null.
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
		// An absent directive gives a new empty list. Otherwise the directive's own data list is
		// returned.
		if (runCodan == null)
			return new ArrayList<>();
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
		// This value is read from the build config XML file and not through the directive lookup.
		String top = BuildConfigXml.load(project).getDesignHierarchyTop();
		return top;
	}

	public static String getVerificationHierarchyTop(IProject project) {
		String top = BuildConfigXml.load(project).getVerificationHierarchyTop();
		return top;
	}

	public static LanguageKind getVerificationHierarchyTopLanguage(IProject project) {
		// A null value, or a name that is not a LanguageKind constant, gives null. Any exception
		// raised while loading the XML also gives null.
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
		// A null value, or a name that is not a LanguageKind constant, gives null. Any exception
		// raised while loading the XML also gives null.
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

	/**
	 * isElab is not read here. languageKind must be non-null, because toString is called on it.
	 * The top and the language are set before a single save.
	 */
	public static boolean setDesignHierarchyTop(IProject project, String topString, boolean isElab, LanguageKind languageKind) {
		return BuildConfigXml.load(project).setDesignHierarchyTop(topString).setDesignHierarchyTopLanguage(languageKind.toString()).save();
	}

	public static boolean removeDesignHierarchyTop(IProject project, boolean isElab) {
		// isElab selects which XML element is removed.
		return BuildConfigXml.load(project).removeElement(project, (isElab)?"design-hierarchy-top-elab":"design-hierarchy-top");
	}

	public static boolean setVerificationHierarchyTop(IProject project, String topString, LanguageKind languageKind) {
		// languageKind must be non-null, because toString is called on it.
		return BuildConfigXml.load(project).setVerificationHierarchyTop(topString).setVerificationHierarchyTopLanguage(languageKind.toString()).save();
	}

	public static boolean isCpreprocEnabled(IProject project) {
		return (Boolean) getDVTConfig(project, Directive.CPREPROC_ENABLE);
	}
	
	public static boolean isBenchmarkSerdes(IProject project) {
		// An environment override, when present, has priority over the build config.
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
		// The directive disables evaluation, so both the override and the configured value are
		// negated to answer whether checks are enabled.
		Boolean override = (Boolean) Directive.DISABLE_EXPR_EVALUATE_E.getEnvVarOverride();
		if (override != null)
			return !override;
		
		return !(Boolean) getDVTConfig(project, Directive.DISABLE_EXPR_EVALUATE_E);
	}

	public static boolean isElaborationSkipLongExpressions(IProject project) {
		// An environment override, when present, has priority over the build config.
		Boolean override = (Boolean) Directive.ELABORATION_SKIP_LONG_EXPRESSIONS.getEnvVarOverride();
		if (override != null)
			return override;

		return (Boolean) getDVTConfig(project, Directive.ELABORATION_SKIP_LONG_EXPRESSIONS);
	}

	public static boolean isElaborationFilterWidthMismatch(IProject project) {
		// An environment override, when present, has priority over the build config.
		Boolean override = (Boolean) Directive.ELABORATION_FILTER_WIDTH_MISMATCH.getEnvVarOverride();
		if (override != null)
			return override;

		return (Boolean) getDVTConfig(project, Directive.ELABORATION_FILTER_WIDTH_MISMATCH);
	}

}
