package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Central registry of build-config directives. Each constant in Directive pairs the directive name
 * used in build files with its default value, how repeated occurrences are handled, and how the
 * value is described to users.
 */
public interface IBuildConfigParserConstants {

	/**
	 * FILE or DIR tells path-valued directives (those with setResolveAsPath(true)) which kind of
	 * filesystem location the resolved value must be.
	 */
	public enum PathType {
		FILE, DIR
	}

	/**
	 * In this file, ERROR is paired with single-valued settings such as flags, paths and timeouts.
	 * NONE is paired with directives whose default is a list or map, where every occurrence
	 * contributes a value.
	 */
	public enum MultipleOccurencesStrategy {
		TAKE_LAST, TAKE_FIRST, ERROR, NONE
	}

	/**
	 * Arrays.asList returns a fixed-size list, and this instance is shared by every VLOG-only
	 * directive, so it must not be modified through any one of them.
	 */
	public static final List<LanguageKind> VLOG_ONLY = Arrays.asList(LanguageKind.VLOG);
	public static final List<LanguageKind> E_ONLY = Arrays.asList(LanguageKind.E);

	/**
	 * Every constant is built once during class initialization with chained setters and is shared
	 * by all users, so these objects act as read-only descriptors. Per-build values must not be
	 * stored in them.
	 */
	public static class Directive {

		/**
		 * Collections.emptyList() is immutable. Accumulating occurrences of this directive has to
		 * build a new list rather than add to the default.
		 */
		public static final Directive PRE_FULL_BUILD_CMD = new Directive()
				.setDirective("dvt_pre_full_build_cmd").setDefaultValue(Collections.emptyList())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription("Execute a shell command before the full build starts. "
						+ "The command is run using **cmd.exe** on Windows and **/bin/sh** on "
						+ "Linux/macOS, with the working directory set to the current project location.");
		/**
		 * Only the first invocation is honored, and a second occurrence is reported as an error
		 * rather than overriding the first.
		 */
		public static final Directive SYSTEMC = new Directive().setDirective("dvt_systemc")
				.setDefaultValue(false).setFirstInvocationOnly(true)
				.setDescription(
						"Add $SYSTEMC_HOME/src as C include dir. Falls back to $DVT_SYSTEMC_HOME if $SYSTEMC_HOME is not defined.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		public static final Directive PSS_CPP = new Directive().setDirective("dvt_pss_cpp")
				.setDefaultValue(false).setFirstInvocationOnly(true)
				.setDescription(
						"Add $PSS_CPP_HOME/include as C include dir. Falls back to $DVT_PSS_CPP_HOME if $PSS_CPP_HOME is not defined.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		public static final Directive SKIP_PROTECTED_CODE = new Directive()
				.setDirective("dvt_skip_protected_code").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Do not analyze code enclosed in `protect ... `endprotect pragmas.").setFirstInvocationOnly(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		/**
		 * Paths are resolved as files. Multiple occurrences accumulate because the strategy is
		 * NONE.
		 */
		public static final Directive AUTO_LINK_FILE = new Directive()
				.setDirective("dvt_auto_link_file").setDefaultValue(Collections.emptyList())
				.setFirstInvocationOnly(true).setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Auto-link the specified file.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		public static final Directive SNPS_VIP_MACROS = new Directive()
				.setDirective("dvt_auto_snps_vip_macros").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY).setFirstInvocationOnly(true)
				.setDescription(
						"Generate and load in each invocation .dvt/auto_snps_vip_macros.svh file. "
								+ "It contains dummy definitions for macros which are commonly "
								+ "used but not defined or encrypted in Synopsis VIPs.");
		public static final Directive SNPS_VIP_WAIVERS = new Directive()
				.setDirective("dvt_auto_snps_vip_waivers").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY).setFirstInvocationOnly(true)
				.setDescription("Generate and load .dvt/auto_snps_vip_waivers.xml file. "
						+ "It contains waivers for problems commonly encountered when working with "
						+ "encrypted Synopsis VIPs.");
		public static final Directive DISABLE_UVM_REUSE = new Directive()
				.setDirective("dvt_disable_uvm_reuse").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Compile the UVM package in every invocation which specifies -uvm / "
						+ "-ntb_opts uvm. By de.fault UVM is compiled only in the first "
						+ "invocation, and subsequent -uvm / -ntb_opts uvm only provide the "
						+ "UVM incdir.");
		public static final Directive HIDE_DUPLICATE_TYPES_VIEW = new Directive()
				.setDirective("dvt_hdtv").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Hide duplicate elements in types view. By default all "
						+ "definitions of a duplicate element are visible.")
				.setHidden(true);
		/**
		 * The description is empty, so nothing meaningful is shown to users for this directive.
		 */
		public static final Directive PRINT_INCREMENTAL_DELTA_DEBUG = new Directive()
				.setDirective("dvt_print_incremental_delta_debug").setDefaultValue(false)
				.setDescription("");
		public static final Directive DISABLE_DPIC_CHECKS = new Directive()
				.setDirective("dvt_disable_dpic_checks").setDefaultValue(false)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.setDescription("Disable DPI-C checks. "
						+ "For example: DPIC_REDECLARATION_MISMATCH, DPIC_NOF_ARGS_MISMATCH, DPIC_ARGUMENT_MISMATCH, DPIC_RETURN_MISMATCH. By default no checks are disabled.");

		/**
		 * An empty string default means no compiler path is configured. A value, when given, is
		 * resolved as a file path, and specifying it twice is an error.
		 */
		public static final Directive GCC = new Directive().setDirective("dvt_gcc")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Specify location of GNU C compiler executable.");

		public static final Directive GPP = new Directive().setDirective("dvt_gpp")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Specify location of GNU C++ compiler executable.");

		public static final Directive GCC_ARGS = new Directive().setDirective("dvt_gcc_args")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setDescription("Specify extra arguments for the GNU C compiler executable (used "
						+ "when scanning for included C/C++ files and injected in the "
						+ "CDT project configuration).");

		public static final Directive GPP_ARGS = new Directive().setDirective("dvt_gpp_args")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setDescription("Specify extra arguments for the GNU C++ compiler executable (used "
						+ "when building C++ files for UVM Runtime Elab).");

		/**
		 * A value of 0 disables the timeout entirely. The unit is seconds, so the default of 40
		 * allows a 40-second run.
		 */
		public static final Directive GCC_TIMEOUT = new Directive().setDirective("dvt_gcc_timeout")
				.setDescription("Timeout in seconds when running GCC. Set 0 to disable timeout.").setDefaultValue(40)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true);
		/**
		 * Same rules as dvt_gcc_timeout, with a shorter default of 4 seconds.
		 */
		public static final Directive READELF_TIMEOUT = new Directive()
				.setDirective("dvt_readelf_timeout")
				.setDescription("Timeout in seconds when running readelf. Set 0 to disable timeout.")
				.setDefaultValue(4).setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true);

		// CODAN
		public static final Directive RUN_CODAN = new Directive().setDirective("dvt_run_codan")
				.setDefaultValue(new AdditiveValueEnumList<>(CdtBuildKind.class))
				.setDescription("Specify when CDT Codan analysis should be performed: "
						+ "FULL - at full build, INCR - at incremental build (for example when saving a file). "
						+ "By default Codan is disabled.");

		/**
		 * setDefaultValue is called twice here, first with true and then with
		 * CdtFileTypeAutoMapKind.ALL. The second call operates on the object returned by the
		 * first.
		 */
		public static final Directive CDT_FILE_TYPE_AUTO_MAP = new Directive()
				.setDirective("dvt_cdt_file_type_auto_map").setDefaultValue(true)
				.setDescription("By default DVT automatically configures top files as C++ source files "
						+ "and included files as C++ header files.\n"
						+ "Using +dvt_cdt_file_type_auto_map+SYSTEM_HEADERS instructs DVT to "
						+ "configure only included system headers as C++ header files.\n"
						+ "Using +dvt_cdt_file_type_auto_map+DISABLE instructs DVT to use "
						+ "the default CDT file types.\n")
				.setDefaultValue(CdtFileTypeAutoMapKind.ALL);

		public static final Directive SKIP_DUPLICATE_F_FILE = new Directive()
				.setDirective("dvt_skip_duplicate_f_file").setDefaultValue(false)
				.setDescription("Skip compilation of argument files specified multiple times.");

		public static final Directive BUILD_LOG_TO_CONSOLE = new Directive()
				.setDirective("dvt_build_log_to_console").setDefaultValue(true)
				.setDescription("Enable/disable internal builder logging to console.");
		public static final Directive BUILD_LOG_TO_FILE = new Directive()
				.setDirective("dvt_build_log_to_file").setDefaultValue(true)
				.setDescription("Enable/disable internal builder logging to file.");

		public static final Directive BUILD_LOG_FILE_LOCATION = new Directive()
				.setDirective("dvt_build_log_file_location").setDefaultValue("")
				.setResolveAsPath(true).setLocationType(PathType.DIR)
				.setDescription("Specify location of internal builder log file.");

		/**
		 * A value of 0 removes the limit. Otherwise a file longer than the value, for example
		 * 15001 lines against the default of 15000, is skipped by incremental compilation.
		 */
		public static final Directive INCREMENTAL_COMPILE_MAX_LINES = new Directive()
				.setDirective("dvt_incremental_compile_max_lines").setDefaultValue(15000)
				.setDescription("Files with more than max lines will not be incrementally compiled. "
						+ "Set 0 for infinite limit.");

		/**
		 * This limit and the syntactic one below are read only from the first invocation.
		 */
		public static final Directive SEMANTIC_PROBLEMS_PER_FILE = new Directive()
				.setDirective("dvt_max_nof_semantic_problems_per_file").setDefaultValue(100)
				.setFirstInvocationOnly(true).setDescription("Maximum number of semantic errors/warnings per file.");

		public static final Directive SYNTACTIC_PROBLEMS_PER_FILE = new Directive()
				.setDirective("dvt_max_nof_syntactic_problems_per_file").setDefaultValue(50)
				.setFirstInvocationOnly(true).setDescription("Maximum number of syntactic errors/warnings per file.");

		/**
		 * The default of 0 selects neither of the two described debug levels.
		 */
		public static final Directive PSS_SCENARIO_DEBUG_LEVEL = new Directive()
				.setDirective("dvt_pss_debug_level").setDefaultValue(0)
				.setDescription("1 - Scenario debug (no constraints), 2 - Scenario debug (constraints).")
				.setHidden(true);
		public static final Directive PSS_MAX_INFERENCE_LIMIT = new Directive()
				.setDirective("dvt_pss_max_inference_limit").setDefaultValue(100)
				.setDescription("Solver maximum inference limit.").setHidden(true);
		public static final Directive PSS_MAX_REPEAT_LIMIT = new Directive()
				.setDirective("dvt_pss_max_repeat_limit").setDefaultValue(100)
				.setDescription("Solver maximum 'repeat/while' limit.").setHidden(true);
		public static final Directive PSS_SOLUTION_COST = new Directive()
				.setDirective("dvt_pss_solution_cost").setDefaultValue(100)
				.setDescription("Solver backtraking when solution cost exceeds the cost value. If this value is "
						+ "bigger finding a solution may take longer. If this value is smaller solver may "
						+ "not find the solution for a complex scenario")
				.setHidden(true);
		public static final Directive PSS_USE_ENUM_IN_EXPRESSIONS = new Directive()
				.setDirective("dvt_pss_use_enum_in_expr").setDefaultValue(false)
				.setDescription(
						"Allows using enum items in" + " expressions (implicit cast to int)," + " e.g: my_cmd = CMD_WRITE + 1")
				.setHidden(true);
		public static final Directive PSS_TARGET_FILE_PREFIX = new Directive()
				.setDirective("dvt_pss_target_file_prefix").setDefaultValue("")
				.setDescription("Solver target code generated file prefix.")
				.setHidden(false);
		public static final Directive PSS_TARGET_FILE_DIR = new Directive()
				.setDirective("dvt_pss_target_file_dir").setDefaultValue("")
				.setDescription("Solver target code generated file output directory.")
				.setHidden(false);
		public static final Directive PSS_TARGET_TEMPLATE_DIR = new Directive()
				.setDirective("dvt_pss_target_template_dir").setDefaultValue("")
				.setDescription("Solver target template files external directory location.")
				.setHidden(false);
		/**
		 * The default "SV" matches the language named in the description. Change both together.
		 */
		public static final Directive PSS_TARGET_LANG = new Directive()
				.setDirective("dvt_pss_target_lang")
				.setDefaultValue("SV")
				.setDescription("Solver target code language (default SV).")
				.setHidden(false);
		/**
		 * The enum default PSSPrintRadix.DEC must stay in line with the "(default DEC)" text in
		 * the description.
		 */
		public static final Directive PSS_PRINT_RADIX = new Directive()
				.setDirective("dvt_pss_print_radix")
				.setDefaultValue(PSSPrintRadix.DEC)
				.setDescription("Radix of variables printed in solver console, available options are HEX, DEC, and BIN (default DEC).")
				.setHidden(false);
		public static final Directive PSS_ENABLE_COVERAGE = new Directive()
				.setDirective("dvt_pss_enable_coverage").setDefaultValue(false)
				.setDescription("false - Coverage collection is disabled. true - Collects the coverage samples.")
				.setHidden(true);

		public static final Directive AUTO_LINK = new Directive().setDirective("dvt_auto_link")
				.setDefaultValue(true).setDescription("Enable automatic linking of resources located outside the project location.");
		/**
		 * The value is a nesting depth. With 0, symlinks are not entered at all. With 2, at most
		 * two symlinks nested inside each other are followed.
		 */
		public static final Directive FOLLOW_SYMLINKS = new Directive()
				.setDirective("dvt_autoconfig_follow_symlinks").setDefaultValue(0)
				.setDescription("+dvt_autoconfig_follow_symlinks+<max_nested>\n"
						+ "Auto-config scan will descend into symlinks, up to the specified max number of nested symlinks. Set 0 to not descend into symlinks.");

		public static final Directive DISABLE_MD5_CHANGE_DETECTION = new Directive()
				.setDirective("dvt_disable_md5_change_detection").setDefaultValue(false)
				.setDescription("Disable detection of changed files based on MD5 checksum.").setHidden(true);

		public static final Directive DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE = new Directive()
				.setDirective("dvt_disable_new_hyperlink_tooltip_engine")
				.setDefaultValue(false).setDescription("Disable new hyperlink/tooltip engine.").setHidden(true);
		public static final Directive DEBUG_HYPERLINK_RUN_TIME_INFO = new Directive()
				.setDirective("dvt_debug_hyperlink_run_time_info")
				.setDefaultValue(false).setDescription("Debug hyperlink run_time_info").setHidden(true);
		public static final Directive DEBUG_MEMORY_CONSUMPTION = new Directive()
				.setDirective("dvt_debug_memory_consumption")
				.setDefaultValue(new AdditiveValueEnumList<>(MemoryConsumptionDebugKind.class))
				.setDescription("Debug memory consumption").setHidden(true);
		/**
		 * The default is a fresh HashMap owned by this single shared constant. Occurrences are
		 * alias=path pairs with sysvars expanded and paths resolved as directories. Per the
		 * description, only the first occurrence of an alias or root is kept.
		 */
		public static final Directive AUTO_LINK_ROOT = new Directive()
				.setDirective("dvt_auto_link_root").setDefaultValue(new HashMap<>())
				.setResolveAsPath(true).setCheckSysvars(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).setLocationType(PathType.DIR)
				.setDescription(
						"+dvt_auto_link_root+<alias>=<root_path>\n"
								+ "When Auto-Linking <root_path>/subpath/to/file, link it as DVT Auto-Linked/<alias>/subpath/to/file. "
								+ "This directive helps to reduce the depth of the virtual filesystem hierarchy under DVT Auto-Linked, "
								+ "because the <root_path> sequence of virtual folders is compacted to <alias> virtual folder. "
								+ "The <root_paths> and <aliases> specified like this must be unique, and therefore only the first "
								+ "occurrence is considered. This is a global directive. "
								+ "Aliases may not be names of directories located directly under the filesystem root (like for example '''etc''' or '''bin''').");

		/**
		 * The editor list in the description is computed once, when the class initializes, from
		 * PredefinedOverrideEditor.names(), so it reflects the names available at load time.
		 */
		public static final Directive EDITOR_ASSOCIATION_OVERRIDE = new Directive()
				.setDirective("dvt_editor_association_override").setDefaultValue(new HashMap<>())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription("+dvt_editor_association_override+<pattern>=<editor> "
						+ "Open files matching <pattern> with specified <editor>. "
						+ "This directive overrides editor association preferences. "
						+ "The <editor> is either one of (" + String.join(", ", PredefinedOverrideEditor.names()) + "), " + "the full path to an executable, " + "the name of executable found in $PATH, " + "or a valid Eclipse editor ID. "
						+ "The <pattern> is matched against the file's full path and can use "
						+ "'*' (any char sequence) and '?' (any character) wildcards.");
		/**
		 * Keys and values are file paths with sysvars expanded. Per the description, this
		 * directive wins over dvt_directory_substitute for the same file.
		 */
		public static final Directive FILE_SUBSTITUTE = new Directive()
				.setDirective("dvt_file_substitute").setDefaultValue(new HashMap<>())
				.setResolveAsPath(true).setCheckSysvars(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).setLocationType(PathType.FILE)
				.setDescription("+dvt_file_substitute+<file_path>=<substitute_file_path>\n"
						+ "During compilation, the <file_path> file will be substituted with the <substitute_file_path> file. "
						+ "Has precedence over +dvt_directory_substitute.");
		/**
		 * When several directory mappings overlap, the most specific directory applies. A
		 * substitute is used only if the corresponding file exists under the substitute directory.
		 */
		public static final Directive DIRECTORY_SUBSTITUTE = new Directive()
				.setDirective("dvt_directory_substitute").setDefaultValue(new HashMap<>())
				.setResolveAsPath(true).setCheckSysvars(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).setLocationType(PathType.DIR)
				.setDescription("+dvt_directory_substitute+<directory_path>=<substitute_directory_path>\n"
						+ "During compilation, <directory_path>/file/to/be/compiled.ext will be substituted "
						+ "with the <substitute_directory_path>/file/to/be/compiled.ext if it exists.\n"
						+ "In case of multiple overlapping +dvt_directory_substitute directives, "
						+ "the most specific one wins."
						+ "Substitution via +dvt_file_substitute has precedence over +dvt_directory_substitute. ");

		public static final Directive E_MACRO_STRICT_EXP_CHECKING = new Directive()
				.setDirective("dvt_e_macro_strict_exp_checking").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("If true, the <exp> match expression will match only valid expressions. "
						+ "If false, <exp> is equivalent with the <any> match expression that matches any "
						+ "non-empty sequence of characters.");

		public static final Directive E_MACRO_EXP_BACK_TRACKING = new Directive()
				.setDirective("dvt_e_macro_exp_back_tracking").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("If true, the parser will reject a user defined expression match if the result of the reparse is not a valid expression.");

		/**
		 * The default list is additive, so later +dvt_sn_which_add entries extend it and
		 * +dvt_sn_which_clear empties it, as the description explains.
		 */
		public static final Directive E_SN_WHICH = new Directive().setDirective("dvt_e_sn_which")
				.setDefaultValue(new AdditiveValueStringList("evc_util", "vr_ad", "uvm_e"))
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription(
						"By default, the following VIPs are located using sn_which.sh, and their locations are added to the $SPECMAN_PATH: "
								+ "evc_util, vr_ad, ovm_e, uvm_e. " + "Use +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list and +dvt_sn_which_clear to clear it.");

		/**
		 * Search paths are joined with U+2028, a Unicode line separator, so each path shows on its
		 * own line inside a single description string. PREDEFINED_VIP_SEARCH_PATHS must be
		 * initialized before this class, since it is read here during static initialization.
		 */
		public static final Directive E_SN_WHICH_EMULATION = new Directive()
				.setDirective("dvt_e_sn_which_emulation").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Use the following set of search paths to locate VIPs\n instead of sn_which.sh:\n"
						+ DVTStringUtil.join(IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS, "\u2028"));

		public static final Directive E_SN_EXTRACT_DEFINES = new Directive()
				.setDirective("dvt_e_sn_extract_defines").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Automatically extract and define the Specman version defines.");

		public static final Directive E_ENABLE_NON_STANDARD_CHECKS = new Directive()
				.setDirective("dvt_e_enable_non_standard_checks").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Enable/disable non-standard syntax and semantic checks.");

		/**
		 * This value counts empty lines. With the default of 1, a comment separated from its
		 * declaration by a single blank line is still extracted, but one separated by two blank
		 * lines is not.
		 */
		public static final Directive EXTRACT_COMMENT_ABOVE_MAX_EMPTY_LINES = new Directive()
				.setDirective("dvt_extract_comment_above_max_empty_lines").setDefaultValue(1)
				.setDescription("Extract comment if located at no more than specified number"
						+ " of empy lines above element declaration");

		public static final Directive EXTRACT_COMMENT_INLINE = new Directive()
				.setDirective("dvt_extract_comment_inline").setDefaultValue(true)
				.setDescription("Exctract comments inline with elements");
		public static final Directive EXTRACT_COMMENT_ABOVE = new Directive()
				.setDirective("dvt_extract_comment_above").setDefaultValue(true)
				.setDescription("Extract comments above elements");
		public static final Directive EXTRACT_COMMENT_HEADER = new Directive()
				.setDirective("dvt_extract_comment_header").setDefaultValue(false)
				.setDescription("Extract header comments and associate with first element");
		/**
		 * Only one revision name may be given. A second occurrence is an error.
		 */
		public static final Directive DVT_AUTOCONFIG_QUARTUS_PROJECT_REVISION = new Directive()
				.setDirective("dvt_autoconfig_quartus_project_revision").setDefaultValue("")
				.setDescription("+dvt_autoconfig_quartus_project_revision+<revision_name>\n"
						+ "Use <revision_name>.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		public static final Directive DVT_AUTOCONFIG_DISABLE_QUARTUS = new Directive()
				.setDirective("dvt_autoconfig_disable_quartus").setDefaultValue(false)
				.setDescription("+dvt_autoconfig_disable_quartus\n"
						+ "Ignore Quartus project configuration files and fallback to default auto-config.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		/**
		 * Unlike the other list directives, which default to Collections.emptyList(), this one
		 * defaults to a mutable ArrayList. Occurrences accumulate under NONE.
		 */
		public static final Directive DVT_AUTOCONFIG_QUARTUS_QIP = new Directive()
				.setDirective("dvt_autoconfig_quartus_qip").setDefaultValue(new ArrayList<>())
				.setDescription("+dvt_autoconfig_quartus_qip+<qip_file_path>\n"
						+ "Analyze the specified Quartus project configuration file in "
						+ "addition to any automatically detected ones. May be specified multiple times.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

	}
}
