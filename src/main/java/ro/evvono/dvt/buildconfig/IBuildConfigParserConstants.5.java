package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.preproc.PreprocMode;

public interface IBuildConfigParserConstants {

	/**
	 * Tells a path-valued directive whether its resolved value names a file or a directory; it is
	 * passed to setLocationType.
	 */
	public static enum PathType {
    	FILE,
    	DIR;
    }
    
	/**
	 * Possible actions to be applied when a parameter is set at multiple levels or multiple times its value hass to be
	 * checked if is inherited or not.
	 */
	public enum MultipleOccurencesStrategy {
		/**
		 * The last specified value will be kept.
		 */
		TAKE_LAST,
		/**
		 * The first specified value will be kept.
		 */
		TAKE_FIRST,
		/**
		 * An ERROR will be logged showing current and previous values. The first encountered value will yield.
		 */
		ERROR,
		/**
		 * Always inherit.
		 */
		NONE;		
	}

	/**
	 * Arrays.asList returns a fixed-size list, so calling add or remove on this shared constant
	 * throws UnsupportedOperationException. Directives that take this list all share the same
	 * instance.
	 */
	List<LanguageKind> ALL_LANGS = Arrays.asList(LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL,
			LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL);

	/**
	 * A fixed-size, single-element list shared by every Verilog-only directive.
	 */
	List<LanguageKind> VLOG_ONLY = Arrays.asList(LanguageKind.VLOG);

	/**
	 * A fixed-size, single-element list shared by every e-only directive.
	 */
	List<LanguageKind> E_ONLY = Arrays.asList(LanguageKind.E);

    /**
     * Holds an instance of a build directive, with all attributes.
     */
    public static class Directive{
    	/**
    	 * The search roots default to the single entry COMPILATION_ROOT and are checked for system
    	 * variables and resolved as directory paths. With NONE, values given at several levels are
    	 * all inherited rather than one winning, which is what lets roots be searched in the order
    	 * they were given.
    	 */
    	public static final Directive DVT_AUTOCONFIG_QUARTUS_QIP_SEARCH_PATH = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_quartus_qip_search_path")
				.setDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT"))
				.setResolveAsPath(true)
				.setCheckSysvars(true)
				.setHidden(false)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setLocationType(PathType.DIR)
				.setDescription("+dvt_autoconfig_quartus_qip_search_path+<qip_dir_path>\n"
						+ "Specify root paths in which a deep search will be performed for *.qip files corresponding to *.ip files referenced in Quartus project configuration. "
						+ "Multiple roots will be searched in the order in which they were specified."
						+ "Use +dvt_autoconfig_quartus_qip_search_path_clear to clear the list of scan roots.");
    	
    	/**
    	 * ERROR logs both values when the flag is set more than once, and the first value takes
    	 * effect.
    	 */
    	public static final Directive QUARTUS_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_quartus_debug")
				.setDefaultValue(false)
				.setDescription("Print debug info in build console during Quartus build.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	public static final Directive DVT_AUTOCONFIG_FORCE_QUARTUS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_force_quartus")
				.setDefaultValue(false)
				.setDescription("Force quartus auto-config using the *.qip files specified within the +dvt_init_auto section.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	public static final Directive DVT_AUTOCONFIG_VIVADO_SIM_FILESET = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_vivado_sim_fileset")
				.setDefaultValue("")
				.setDescription("+dvt_autoconfig_vivado_sim_fileset+<fileset_name>\nAutoconfig from Vivado project using <fileset_name> fileset.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	public static final Directive DVT_AUTOCONFIG_ISE_XISE_FILE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_ise_xise")
				.setDefaultValue("")
				.setDescription("+dvt_autoconfig_ise_xise+<xise_file_name>\nAutoconfig from ISE project using <xise_file_name> file.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	public static final Directive DVT_AUTOCONFIG_DISABLE_XILINX = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_disable_xilinx")
				.setDefaultValue(false)
				.setDescription("+dvt_autoconfig_disable_xilinx\nDisables auto-config from Xilinx ISE/Vivado project. Fallback to default auto-config.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * Hidden directive. It takes effect only when it is given explicitly.
    	 */
    	public static final Directive DVT_AUTOCONFIG_DISABLE_BFS_SCAN = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_disable_bfs_scan")
				.setDefaultValue(false)
				.setHidden(true)
				.setDescription("+dvt_autoconfig_disable_bfs_scan\nDisables Breadth-first scanning during auto-config, use Depth-first scanning instead.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * This default list is one instance held for the lifetime of the class, so any change made
    	 * to it is seen by every later reader of the default.
    	 */
    	public static final Directive EXTRACT_COMMENT_HEADER_IGNORE_PATTERN = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_extract_comment_header_ignore_pattern")
				.setDefaultValue(new ArrayList<>())
				.setDescription("+dvt_extract_comment_header_ignore_pattern[+regex]+<pattern>\n"
						+ "Skip header that matches <pattern> for +dvt_extract_comment_header.\n"
						+ "When specified without +regex+ you can use wildcards such as '*' (any string) and '?' (any character). "
						+ "When specified with +regex+ you can use any Perl-like regular expression.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * Restricted to Verilog. NONE means names given at several levels are all inherited.
    	 */
    	public static final Directive DEFINE_SYSTEM_FUNCTION = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_define_system_function")
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("+dvt_define_system_function+function1_name[+function2_name+...]\nDefine System Verilog system functions with the provided names.\n")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(VLOG_ONLY);
    	
    	public static final Directive DEFINE_SYSTEM_TASK = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_define_system_task")
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("+dvt_define_system_task+task1_name[+task2_name+...]\nDefine System Verilog system tasks with the provided names.\n")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(VLOG_ONLY);
    	
    	public static final Directive EXTRACT_COMMENT_SL = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_extract_comment_sl")
				.setDefaultValue(true)
				.setDescription("Extract single line comments //");
    	
    	public static final Directive EXTRACT_COMMENT_ML = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_extract_comment_ml")
				.setDefaultValue(true)
				.setDescription("Extract multi line comments /*");
    	
    	public static final Directive EXTRACT_COMMENT_BCD = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_extract_comment_bcd")
				.setDefaultValue(true)
				.setDescription("Extract begin comment delimiter comments /**");
    	
    	/**
    	 * Only offered for e. TAKE_LAST lets the most recently specified active test file replace
    	 * any earlier one.
    	 */
    	public static final Directive ACTIVE_TEST = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_active_test")
				.setDefaultValue("")
				.setResolveAsPath(true)
				.setLocationType(PathType.FILE)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
				.setAvailableForLanguageKinds(E_ONLY)
				.setDescription("The definition of structs/units/types which are declared in several Test Files is considered to be the one in the Active Test File.");
    	
    	/**
    	 * Resolved as a directory. Other relative paths in the build file depend on it, except
    	 * those inside files included through -f and -F.
    	 */
    	public static final Directive COMPILATION_ROOT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_compilation_root")
				.setDefaultValue("")
				.setResolveAsPath(true)
				.setLocationType(PathType.DIR)
				.setDescription("Specify the compilation root. Relative paths specified in default.build will be resolved as relative to this location, "
						+ "except for the special cases that rise when including other argument files (-f and -F).");
    	
    	public static final Directive DISABLE_PREPROC_OPTIMIZE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_preproc_optimize")
				.setDefaultValue(false)
				.setAvailableForLanguageKinds(VLOG_ONLY)
				.setDescription("Disable DVT preprocessing optimizations.");
    	
    	/**
    	 * Counted in seconds. Unlike most directives here, it is available for every language kind
    	 * and inherits across occurrences.
    	 */
    	public static final Directive PATH_PATTERN_SORTING_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_path_pattern_sorting_timeout")
				.setDefaultValue(5) // in seconds
				.setDescription("Timeout in seconds when sorting files specified using path pattern wildcards.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(ALL_LANGS);
    	
    	/**
    	 * Counted in seconds. It bounds the scan of wildcard path patterns, whereas the separate
    	 * sorting timeout bounds the ordering of the files found.
    	 */
    	public static final Directive PATH_PATTERN_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_path_pattern_timeout")
				.setDefaultValue(5) // in seconds
				.setDescription("Timeout in seconds when scanning path patterns (like for example /**/*.v).");
    	
    	public static final Directive CLEAN_LPPM = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_clean_lppm")
				.setDefaultValue(false)
				.setDescription("Clear path cache (internal).");
    	
    	/**
    	 * Hidden directive. It is off unless it is enabled explicitly.
    	 */
    	public static final Directive ENABLE_SVX_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_sv_svx")
				.setDefaultValue(false)
				.setDescription("Enable support for SVX mode.")
				.setHidden(true);
    	
    	
    	public static final Directive ENABLE_UNKNOWN_DIRECTIVE_WARNINGS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_unknown_directive_warnings")
				.setDefaultValue(false)
				.setDescription("Trigger warnings for unknown build directives.");   	
    	public static final Directive ENABLE_AOP_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_sv_aop")
				.setDefaultValue(false)
				.setDescription("Enable support for Aspect Oriented Programming mode."); 
    	
    	public static final Directive ENABLE_INCREMENTAL_DB_SAVE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_incremental_db_save")
				.setDefaultValue(false)
				.setDescription("Enable dictionary save on incremental build.")
				.setHidden(true);     	
    	
    	/**
    	 * TAKE_FIRST together with first-invocation-only means that only the earliest run
    	 * configuration name is used; later occurrences never replace it.
    	 */
    	public static final Directive PVERILOG_RUN_ON_SAVE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_run_on_save")
				.setDefaultValue("")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setFirstInvocationOnly(true)
				.setDescription(
						new StringBuilder("+dvt_pverilog_run_on_save+\"RUN_CONFIG_NAME\"\n")
						.append("Specify the name of the run configuration to be executed when you save the PVerilog file")
						.append(" in the PVerilog editor [p] or [c] tabs.\n")
						.append("Within the run configuration, use $DVT_PVERILOG_P_FILE to refer to the path of the")
						.append(" PVerilog preprocessing [p] file and $DVT_PVERILOG_G_FILE to refer to the path of the")
						.append(" PVerilog generated [g] file.").toString()
						);
  	
    	/**
    	 * The default is stored as the enum's string form rather than the enum itself. Values read
    	 * for this directive are therefore compared as text against PreprocMode names.
    	 */
    	public static final Directive PVERILOG_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_mode")
				.setDefaultValue(PreprocMode.COMPILE_PREPROC.toString())
				.setDescription(
						new StringBuilder("Choose between compiling preprocessed or generated files. \n")
						.append("Possible values: " + PreprocMode.COMPILE_PREPROC.toString()+ ", " )
						.append(PreprocMode.COMPILE_GENERATED.toString())
						.toString());
    	
    	public static final Directive PVERILOG_COMPILE_PREPROC_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_compile_preproc_debug")
				.setDefaultValue(new PVlogCompilePreprocDebugKind(false))
				.setHidden(true)
				.setDescription("Debug Verilog/SystemVerilog compilation in preprocessing files.");
    	
    	/**
    	 * NONE lets patterns from several levels all be inherited. Per the description, the
    	 * pattern must contain a named group called PFILE.
    	 */
    	public static final Directive PVERILOG_COMMENT_MAP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_comment_map")
				.setDefaultValue(new Svp2SvCommentMap(null))
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription(
						new StringBuilder()
						.append("Infer mapping from generated files, assuming they contain a comment pointing to ")
						.append("the corresponding PVerilog source file. ")
						.append("Specify a regular expression pattern containing a named capturing group called ")
						.append("PFILE. The pattern is applied to all comments at full build time.\n")
						.append("For example:\n")
						.append("+dvt_pverilog_comment_map+\"Source file: (?<PFILE>\\S+)\"\n")
						.append("To debug use:\n\n+dvt_pverilog_comment_map_debug").toString());
    	
    	/**
    	 * An empty value is the default. Per the description, a non-empty value is a sample string
    	 * that the patterns are tested against.
    	 */
    	public static final Directive PVERILOG_COMMENT_MAP_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_comment_map_debug")
				.setDefaultValue("")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription(new StringBuilder()
						.append("Turn on debugging for +dvt_pverilog_comment_map. Pattern match information ")
						.append("will be printed in the build console. You can also specify a string to test ")
						.append("the patterns against.\n")
						.append("For example:\n")
						.append("+dvt_pverilog_comment_map_debug+\"Source file: /path/to/file.vp\"").toString());
    	
    	public static final Directive PVERILOG_EXT_MAP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_ext_map")
				.setDefaultValue(new Svp2SvExtMap())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription("Map extensions of PVerilog files to extensions of generated Verilog files. "
						+ "For example:\n +dvt_pverilog_ext_map+.svp=.sv");
    	
    	public static final Directive PVERILOG_DIRECT_MAP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_map")
				.setDefaultValue(new Svp2SvDirectMap())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription("Map PVerilog files generated Verilog files. "
						+ "For example:\n +dvt_pverilog_map+$SOURCE/preproc.sv=$TARGET/generated.sv");
    	
    	public static final Directive PVERILOG_PATH_MAP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_path_map")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDefaultValue(new Svp2SvPathMap())
				.setDescription("Map root path of PVerilog files to root path of generated Verilog files. For example:\n"
						+ " +dvt_pverilog_path_map+${PREPROCESS_SOURCE}=${PREPROCESS_TARGET}");
    	
    	public static final Directive PVERILOG_PATTERN_TAG_MAP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_pattern_tag_map")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDefaultValue(new Svp2SvPatternTagMap())
				.setDescription("Map a pattern of PVerilog files to another pattern of generated Verilog files. "
						+ "For example:\n +dvt_pverilog_pattern_tag_map+<tag>.svp=<tag>_suffix.sv");
    	
    	/**
    	 * Specify a PVERILOG Scan location
    	 */
    	public static final Directive PVERILOG_SCAN_LOCATION_ADD = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_scan_location_add")
				.setResolveAsPath(true)
				.setCheckSysvars(true)
				.setDefaultValue(Collections.singleton("DVT_PROJECT_LOC"))
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setLocationType(PathType.DIR)
				.setDescription(PVERILOG_SCAN_LOCATION_DESCRIPTION);

    	/**
    	 * The skip set starts empty. Because it is a HashSet, it drops duplicate paths and keeps
    	 * no order, so the order in which skips are applied must not matter.
    	 */
    	public static final Directive PVERILOG_SCAN_LOCATION_SKIP = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_scan_location_skip")
				.setResolveAsPath(true)
				.setCheckSysvars(true)
				.setDefaultValue(new HashSet<String>(1))
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setLocationType(PathType.DIR)
				.setDescription(PVERILOG_SCAN_LOCATION_DESCRIPTION);

    	/**
    	 * This directive shares its help text with the add and skip directives, so the three are
    	 * documented together.
    	 */
    	public static final Directive PVERILOG_SCAN_LOCATION_CLEAR = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_scan_location_clear")
				.setDefaultValue("")
				.setDescription(PVERILOG_SCAN_LOCATION_DESCRIPTION);
    	 
    	public static final Directive DISABLE_PARALLEL_LEX_PARSE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_parallel_lex_parse")
				.setDefaultValue(false)
				.setDescription("Disable lexing-parsing parallelization.");
    
    	/**
    	 * A LinkedHashSet keeps the waiver files in the order they were given and drops duplicate
    	 * paths. It is sized for 5 entries and grows beyond that.
    	 */
    	public static final Directive COMPILE_WAIVERS_FILE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_compile_waivers_file")
				.setDefaultValue(new LinkedHashSet<String>(5))
				.setDescription("Allows you to import a waiver file")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	public static final Directive DISABLE_MEM_STARVATION_HANDLING = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_memory_starvation_handling")
				.setDefaultValue(false)
				.setDescription("Disables memory starvation handling");
    
    	public static final Directive ENABLE_MEM_STARVATION_HANDLING_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_memory_starvation_handling_debug")
				.setDefaultValue(false)
				.setDescription("Enables memory starvation handling debug mode");
    	
    	public static final Directive SET_MEM_STARVATION_HANDLING_PARAMETERS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_set_memory_starvation_handling_parameters")
				.setDefaultValue(false)
				.setDescription("Set memory starvation handling parameters.\nExample: +dvt_set_memory_starvation_handling_parameters+start_delay=<time_in_ms>+gc_time=<gc_percent_time>+warning_th=<used_mem_percent>+time_window=<build_time_percent>+stop_operation_th=<stop_operation_percentage>+ignore_warning");   	
    	
    	public static final Directive ENABLE_MEM_STARVATION_HEAP_HISTOGRAM = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_memory_starvation_heap_histo")
				.setDefaultValue(false)
				.setDescription("Enables automatic histogram collection when memory starvation handling is active");	
    	
    	public static final Directive ENABLE_MEM_STARVATION_PROACTIVE_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_memory_starvation_handling")
				.setDefaultValue(false)
				.setDescription("By default, when memory usage exceeds 80% a warning is issued, and when significant performance degradation is observed due to excessive GC, the monitored operation is stopped.\n"
						+ "Use +dvt_memory_starvation_handling to select a different memory starvation handling strategy. Available are:\n"
						+ "proactive - warnings disabled, stops the monitored operation when it detects mem usage above 80%\n"
						+ "Example: +dvt_memory_starvation_handling+proactive");   	
    	
    	/**
    	 * Counted in seconds. A value of 0 disables the timeout, so callers must not treat 0 as an
    	 * immediate expiry.
    	 */
    	public static final Directive FILE_COMPILE_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_file_compile_timeout")
				.setDefaultValue(40) // in seconds
				.setDescription("During full build, skip parsing the entire invocation if a file takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
    	
    	/**
    	 * Counted in seconds, and 0 disables the timeout, the same rule as the file compile
    	 * timeout.
    	 */
    	public static final Directive AUTOCONFIG_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_timeout")
				.setDefaultValue(40) // in seconds
				.setDescription("Interrupt build if project autoconfiguration takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
    	
    	/**
    	 * Per the description, the semantic checking threshold grows with the number of files. For
    	 * example, an incremental build over 10 files adds 5 seconds to the threshold. A value of
    	 * 0 disables the timeout.
    	 */
    	public static final Directive INCREMENTAL_COMPILE_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_incremental_compile_timeout")
				.setDefaultValue(4) // in seconds
				.setDescription("During incremental build, stops compiling the file if parsing or semantic checking takes more than the specified threshold (in seconds). "
						+ "When incremental build is performed on multiple files, the semantic checking timeout is increased proportionally (1 second for every 2 files). "
						+ "Set 0 to disable timeout.");
    	
    	/**
    	 * An upper bound on worker threads for the heavy build phases; 8 when nothing is
    	 * specified.
    	 */
    	public static final Directive MAX_NOF_THREADS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_max_nof_threads")
				.setDefaultValue(8)
				.setDescription("Configure the maximum number of threads to use during different phases of intensive computation (e.g. semantic checking, etc.).");
    	
    	/**
    	 * A value of 1 means one parsing thread, which the description treats as parallel parsing
    	 * being disabled. ERROR keeps the first value seen and logs any conflicting later one, and
    	 * the setting is read from the first invocation only, so a later invocation cannot change
    	 * the thread count.
    	 */
    	public static final Directive ENABLE_PARALLEL_PARSE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_parallel_parse")
				.setDefaultValue(1)
				.setFirstInvocationOnly(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.setDescription("Enable parallel parsing. Specify the number of threads to use for parsing (using 1 thread means that parallel parse is disabled).");
    	
    	/**
    	 * TAKE_FIRST enforces the documented rule that only the first test name counts.
    	 */
    	public static final Directive UVM_TESTNAME = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_TESTNAME")
				.setDefaultValue("")
				.setDescription("UVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.")  
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST); 
    	
    	/**
    	 * TAKE_FIRST enforces the documented rule that only the first test name counts.
    	 */
    	public static final Directive OVM_TESTNAME = new IBuildConfigParserConstants.Directive()
				.setDirective("OVM_TESTNAME")
				.setDefaultValue("")
				.setDescription("OVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	public static final Directive UVM_VERBOSITY = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_VERBOSITY")
				.setDefaultValue(IXSim.XUvmVerbosity.UVM_MEDIUM)
				.setDescription("This directive sets the global verbosity of the UVM framework. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * The default seed is 1. NONE means the value is inherited across levels.
    	 */
    	public static final Directive SEED = new IBuildConfigParserConstants.Directive()
				.setDirective("SEED")
				.setDefaultValue(1)
				.setDescription("This directive sets the random seed for the verification environment. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	public static final Directive UVM_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_TIMEOUT")
				.setDefaultValue("")
				.setDescription("This directive sets the global timeout of the UVM framework. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	public static final Directive UVM_MAX_QUIT_COUNT = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_MAX_QUIT_COUNT")
				.setDefaultValue("")
				.setDescription("This directive allows users to change the max quit count for the report server. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	/**
    	 * The help text is built from IncrementalChecksKind.toString(), so renaming those
    	 * constants changes the documented option values.
    	 */
    	public static final Directive INCREMENTAL_COMPILE_CHECKS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_incremental_compile_checks")
				.setDefaultValue(IncrementalChecksKind.ON)
				.setDescription(new StringBuilder("In order to speed-up incremental compilation, you may chose to turn off advanced checking.\n")
						.append("+dvt_incremental_compile_checks+").append(IncrementalChecksKind.OFF).append(" - only some basic checks are performed all over the code\n")
						.append("+dvt_incremental_compile_checks+").append(IncrementalChecksKind.ON).append(" - checks are performed in all affected areas of your code that are also checked at full build (see +dvt_full_compile_checks)\n")
						.append("Note: if +dvt_full_compile_checks is set to OFF this flag has no effect.")
						.toString());
    	
    	/**
    	 * Resolved as a file path after system variables are checked. NONE lets every included
    	 * build file be inherited, so several can be given.
    	 */
    	public static final Directive INCLUDE_CONFIG = new IBuildConfigParserConstants.Directive()
    			.setDirective("dvt_include_config")
    			.setDefaultValue("")
    			.setResolveAsPath(true)
    			.setCheckSysvars(true)
    			.setHidden(false)
    			.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
    			.setLocationType(PathType.FILE)
    			.setDescription("Use +dvt_include_config to specify a build file you want to reuse in this project.");
    }

}
