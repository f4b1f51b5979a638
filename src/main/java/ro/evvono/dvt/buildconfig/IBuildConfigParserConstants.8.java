package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;

public interface IBuildConfigParserConstants {

    public static enum PrecompiledDbDebugVerbosity {
        DISABLED, LOW, MEDIUM, HIGH
    };

    public static enum PathType {
        FILE, DIR
    }

    public static enum MultipleOccurencesStrategy {
        TAKE_LAST, TAKE_FIRST, ERROR, NONE
    }
    public static enum DisableXilinxAlteraPrecompilation {
        XILINX, ALTERA
    }

    
    /**
     * A named build-configuration directive with its default value, path handling and help text.
     * Each constant is built through chained setters. The static block below indexes it by name in
     * DIRECTIVE_MAP.
     */
    public static class Directive {
        /**
         * Filled only by the static block, after every constant has been constructed.
         */
        private static final Map<String, Directive> DIRECTIVE_MAP = new HashMap<>();

        protected String fDirective;
        protected Object fDefaultValue;
        protected boolean fResolveAsPath;
        protected String fDescription;

        /**
         * Must stay declared before the Directive constants; see the static block for why.
         */
        private static List<Directive> values = new ArrayList<>();

        public static final Directive DVTX_BREAK_LAST_EXECUTED_STATEMENT = new Directive()
                .setDirective("dvtx_break_last_executed_statement")
                .setDefaultValue(false)
                .setDescription(
                        "Automatically break on the last executed statement if the last run was stopped by a forced termination or error."
                                + " The last executed statement resets when running a different test, building the project or when switching between projects.");

        public static final Directive DVTX_IGNORE_FINISH = new Directive().setDirective("dvtx_ignore_finish")
                .setDefaultValue(false).setDescription("Continue execution after $finish.");

        public static final Directive DVTX_TIMEOUT_FINISH = new Directive().setDirective("dvtx_timeout_finish")
                .setDefaultValue(0)
                .setDescription("Invoke $finish after the timeout (in seconds) expires.");

        public static final Directive DVTX_MAX_DYNAMIC_ARRAY_LIMIT = new Directive()
                .setDirective("dvtx_solver_max_array_size").setDefaultValue(4096)
                .setDescription(
                        "Specifies the largest allowable size for randomization of dynamic arrays (default: 4096).");

        public static final Directive DVTX_RUNTIME_ELAB_MAX_DEPTH = new Directive()
                .setDirective("dvtx_runtime_elab_max_depth").setDefaultValue(20)
                .setDescription(
                        "Maximum design hierarchy depth to analyze when performing the UVM runtime elaboration. When set to zero the UVM runtime elaboration optimizations are disabled.");

        public static final Directive DVTX_VCD_DUMP_MAX_ARRAY_SIZE = new Directive()
                .setDirective("dvtx_vcd_dump_max_array_size")
                .setDefaultValue(256)
                .setDescription("Maximum array size for VCD dump, arrays above this limit are skipped (default: 256).");

        public static final Directive DVTX_DEMOTE_USER_ERRORS = new Directive()
                .setDirective("dvtx_demote_user_errors").setDefaultValue(false)
                .setDescription(
                        "Demote all user-reported errors and warnings as info messages to ensure that only internal evaluation errors are displayed as errors.");

        public static final Directive DVTX_DISABLE_PORT_OPTIMIZATIONS = new Directive()
                .setDirective("dvtx_disable_port_optimizations")
                .setDefaultValue(false)
                .setDescription("Disable port-connection related optimizations.");

        public static final Directive DVTX_RUNTIME_ELAB_UNIQUE_ISSUES_TERMINATE_THRESHOLD = new Directive()
                .setDirective("dvtx_runtime_elab_unique_issues_terminate_threshold")
                .setDefaultValue(500)
                .setDescription(
                        "Automatically terminate UVM Runtime Elaboration after throwing a specified number of UNIQUE ISSUES (errors + warnings).");

        /**
         * NONE is used here so that multiple occurrences are not reduced to a single one, which
         * suits a list of regexes. Sysvar checking is turned off, so regex text is not treated as
         * variable references.
         */
        public static final Directive DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX = new Directive()
                .setDirective("dvtx_runtime_elab_issue_filter_regex")
                .setDefaultValue(new ArrayList<>())
                .setDescription(
                        "Filter out from Console issues (errors or warnings) that match the given regex.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .setCheckSysvars(false);

        public static final Directive DVTX_RUNTIME_ELAB_BBOX_INSTANCE_PREFIX = new Directive()
                .setDirective("dvtx_runtime_elab_bbox_instance_prefix")
                .setDefaultValue(new ArrayList<>())
                .setDescription(
                        "Remove design sub-tree prefixed by the specified path from design hierarchy when performing the UVM runtime elaboration. The specified path must use '.' as path delimiter (e.g. top.u_sub_1.u_sub_10). This directive is available when UVM runtime elaboration optimizations are not disabled.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        public static final Directive DVTX_RUNTIME_ELAB_MAX_LOOP_ITERATIONS = new Directive()
                .setDirective("dvtx_runtime_elab_max_loop_iterations")
                .setDefaultValue(100000)
                .setDescription(
                        "Maximum number of loop iterations. When set to zero the UVM runtime elaboration loop limit is disabled.");

        public static final Directive DVTX_RUNTIME_NATIVE_DIR = new Directive()
                .setDirective("dvtx_native_runtime_dir")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
                .setDescription("+dvtx_native_runtime_dir+<path>\n"
                        + "Instructs DVT to set the working directory of native runtime executable. Default value: project root");

        public static final Directive DVTX_INHERIT_BUILD_ENV_VARS = new Directive()
                .setDirective("dvtx_inherit_build_env_vars")
                .setDefaultValue(false)
                .setDescription(
                        "Inherit environment variable definitions from the build configuration. If an environment variable is defined in multiple invocations, the last definition will be considered.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * ERROR plus first-invocation-only: the location may be given once, in the first
         * invocation. It is resolved as a directory path after sysvar checking.
         */
        public static final Directive DVT_XRUN_LOCATION = new Directive()
                .setDirective("dvt_xrun_location")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setFirstInvocationOnly(true)
                .setResolveAsPath(true)
                .setCheckSysvars(true)
                .setLocationType(PathType.DIR)
                .setDescription("Specify the location of the Xcelium installation, as returned by 'xrun -location'. " +
                		"DVT runs 'xrun -location' to determine the path to the Xcelium installation, which is " +
                		"subsequently used to compute paths to various buit-in libraries, such as the UVM. " +
                		"Use this flag when 'xrun' is not available in $PATH or when you want to enforce " +
                		"a particular Xcelium version regardless of $PATH."
                );

        public static final Directive DVT_PRECOMPILED_DB_SAVE = new Directive()
                .setDirective("dvt_precompiled_db_save")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setFirstInvocationOnly(true)
                .setDescription(
                        "+dvt_precompiled_db_save+<path>\n" +
                                "Instructs DVT to save the compilation dictionary as a precompiled database in the specified directory.");

        public static final Directive DVT_PRECOMPILED_DB_AUTO = new Directive()
                .setDirective("dvt_precompiled_db_auto")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setFirstInvocationOnly(true)
                .setDescription(
                        "+dvt_precompiled_db_auto+<path>\n" +
                                "Speed-up compilation by saving and reusing precompiled database fragments in the specified location.\n" +
                                "The compilation is automatically partitioned into fragments, typically libraries, " +
                                "which are saved once and subsequently loaded or updated.");

        /**
         * Its AdditiveValueStringList default makes the static block also register "_add" and
         * "_clear" aliases for this name.
         */
        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE_LIBRARY = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude_library")
                .setDefaultValue(new AdditiveValueStringList())
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription(
                        "+dvt_precompiled_db_auto_exclude_library+<lib1>[+<lib2>]\n" +
                                "Exclude specified -work libraries from being automatically precompiled.");

        /**
         * The default is an enum list over XILINX and ALTERA, so valid arguments are exactly those
         * constant names.
         */
        public static final Directive DVT_DISABLE_LIBRARY_PRECOMPILATION = new Directive()
                .setDirective("dvt_disable_library_precompilation")
                .setDefaultValue(new AdditiveValueEnumList<>(DisableXilinxAlteraPrecompilation.class))
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setFirstInvocationOnly(true)
                .setDescription(
                        new StringBuilder()
                                .append("Disable the default precompilation.\nUse").append(DisableXilinxAlteraPrecompilation.XILINX)
                                .append(" to disable the default precompilation of Xilinx libraries.\n")
                                .append("Use").append(DisableXilinxAlteraPrecompilation.ALTERA)
                                .append(" to disable the default precompilation of Intel(Altera) Quartus libraries.").toString());

        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude")
                .setDefaultValue(false)
                .setDescription(
                        "Exclude the current invocation from being automatically precompiled.");

        /**
         * The default is an AdditiveValueStringList, so this name also gets "_add" and "_clear"
         * aliases. NONE keeps every occurrence's patterns.
         */
        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE_PATH = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude_path")
                .setDefaultValue(new AdditiveValueStringList())
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .setDescription(
                        "+dvt_precompiled_db_auto_exclude_path+<simple_pattern>\n" +
                                "Exclude the libraries that contain that contain the files " +
                                "whose absolute path matches the specified <simple_pattern> from being automatically precompiled");

        public static final Directive DVT_PRECOMPILED_DB_DEBUG = new Directive()
                .setDirective("dvt_precompiled_db_debug")
                .setDefaultValue(PrecompiledDbDebugVerbosity.DISABLED)
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription("Print precompilation related debug information.");

        public static final Directive DVT_PRECOMPILED_DB_LOCATION = new Directive()
                .setDirective("dvt_precompiled_db_location")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription("+dvt_precompiled_db_location+<path>\n" +
                        "Specify the directory where the precompiled database should be loaded from.");

        public static final Directive DVT_PRECOMPILED_DB_LOCATION_STRICT = new Directive()
                .setDirective("dvt_precompiled_db_location_strict")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setHidden(true)
                .setDescription("+dvt_precompiled_db_location_strict+<directory>\n" +
                        "Specify the directory where the precompiled database should be loaded from. " +
                        "Has priority over +dvt_precompiled_db_location");

        public static final Directive DVT_PRECOMPILED_DB_BUILD_CMD = new Directive()
                .setDirective("dvt_precompiled_db_build_cmd")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription("+dvt_precompiled_db_build_cmd+\"cmd\"\n" +
                        "Specify the build command to use when re-build of the precompiled database is required (DVT version change, precompiled files changed, etc.).");

        /**
         * Disables md5 checksum change detection for precompiled files.
         */
        public static final Directive DVT_PRECOMPILED_DB_DISABLE_MD5_CHANGE_DETECTION = new Directive()
                .setDirective("dvt_precompiled_db_disable_md5_change_detection")
                .setDefaultValue(false)
                .setDescription("Disables MD5 checksum change detection for precompiled files.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS = new Directive()
                .setDirective("dvt_precompiled_db_build_cmd_max_jobs")
                .setDefaultValue(1)
                .setFirstInvocationOnly(true)
                .setDescription("Sets the maximum number of precompiled database rebuild processes that can be run in parallel.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        public static final Directive DVT_PRECOMPILED_DB_MAX_NOF_THREADS = new Directive()
                .setDirective("dvt_precompiled_db_max_nof_threads")
                .setDefaultValue(8)
                .setFirstInvocationOnly(true)
                .setDescription("Sets the maximum number of parallel threads used for loading precompiled databases.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * +dvt_precompiled_db_src_map+<save_path>=<load_path>
         *
         * Remaps paths of precompiled source files when loading a precompiled
         * database.
         * Useful when save and load locations of source code are not the same.
         * In case of overlapping +dvt_precompiled_db_src_map directives, the most
         * specific one takes precedence.
         */
        public static final Directive PRECOMPILED_DB_SRC_MAP = new Directive()
                .setDirective("dvt_precompiled_db_src_map")
                .setDefaultValue(new HashMap<>())
                .setCheckSysvars(true)
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .setLocationType(PathType.DIR)
                .setDescription(
                        "+dvt_precompiled_db_src_map+<save_path>=<load_path>\n" +
                                "Remap paths of precompiled source files when loading a precompiled database.\n" +
                                "Useful when save and load locations of source code are not the same.\n" +
                                "In case of overlapping +dvt_precompiled_db_src_map directives, the most specific one takes precedence.");

        /**
         * +dvt_disable_nontop_files_compilation – global setting
         *
         * Disable compilation of non-top files.
         * Non-top files are files which are not part of the full compilation.
         */
        public static final Directive DVT_DISABLE_NONTOP_FILE_COMPILATION = new Directive()
                .setDirective("dvt_disable_nontop_files_compilation")
                .setDefaultValue(false)
                .setDescription(
                        "Disable compilation of non-top files. Non-top files are files which are not part of the full compilation.");

        public static final Directive DVT_DB_LOCATION = new Directive()
                .setDirective("dvt_db_location")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
                .setResolveAsPath(true)
                .setCheckSysvars(true)
                .setLocationType(PathType.DIR)
                .setDescription(
                        "+dvt_db_location+<path> \n" +
                                "Save the project database files under: <path>/dvt_db/<project_name> directory. \n" +
                                "The <path>/dvt_db/<project_name> directory will be created if needed. \n" +
                                "It may be overwritten at each full/incremental project build. \n" +
                                "In certain situations (for example if write access for <path>/dvt_db/<project_name> is denied \n" +
                                "or the directory is in use by another DVT instance) DVT falls back to the default location: \n" +
                                "<dvt_workspace>/.metadata/.plugins/org.eclipse.core.resources/.projects/<project_name>.");

        public static final Directive DVT_UVMHOME_OVERRIDE = new Directive()
                .setDirective("dvt_uvmhome_override")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setResolveAsPath(true)
                .setCheckSysvars(true)
                .setLocationType(PathType.DIR)
                .setFirstInvocationOnly(false)
                .setDescription("+dvt_uvmhome_override+<path> \n"
                        + "Overrides the UVM library location. Has precedence over -uvmhome.");

        /**
         * The description text is built from SplitInvocationUtils.SplitInvocationArg constants, so
         * renaming those constants changes the help text.
         */
        public static final Directive AUTO_SPLIT_INVOCATION = new Directive()
                .setDirective("dvt_auto_split_invocation")
                .setFirstInvocationOnly(true)
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDefaultValue(new HashMap<>())
                .setDescription(
                        new StringBuilder()
                                .append("+dvt_auto_split_invocation[+DV][+NOF_LINES=<LINE_COUNT_NUMBER>][+LIBRARIES] \n")
                                .append("Splits build configuration into multiple invocations. \n")
                                .append("Use ").append(SplitInvocationUtils.SplitInvocationArg.DV).append(" to split design and verification in separate invocations. \n")
                                .append("Use ").append(SplitInvocationUtils.SplitInvocationArg.NOF_LINES).append(" to split invocations according to the number of lines specified. \n")
                                .append("Use ").append(SplitInvocationUtils.SplitInvocationArg.LIBRARIES)
                                .append(" to split compiled elements from library files and folders in a separate invocation. \n")
                                .append("Using the directive with no arguments is equivalent to +dvt_auto_split_invocation")
                                .append("+DV+NOF_LINES=100000+LIBRARIES.").toString());

        public static final Set<String> GLOBAL_DIRECTIVES;

        // Registers every directive by name, plus _add/_clear aliases for additive string list directives
        static {
            // The loop sees only directives already in values when this block runs. Static fields
            // initialize in textual order, so values (declared above the constants) exists before
            // any constant is built; moving its declaration below them would reset the list after
            // the constants are created.
            for (Directive d : values) {
                // Keys are the bare directive names without a leading '+', e.g. "dvt_db_location".
                // If two directives share a name, HashMap.put keeps the one registered last.
                DIRECTIVE_MAP.put(d.fDirective, d);
                // Only AdditiveValueStringList defaults get the aliases. An AdditiveValueEnumList
                // default, such as the one on dvt_disable_library_precompilation, gets none.
                if (d.fDefaultValue instanceof AdditiveValueStringList) {
                    // The alias points to the same Directive, so looking up
                    // "dvt_precompiled_db_auto_exclude_library_add" returns the same instance as
                    // "dvt_precompiled_db_auto_exclude_library". The caller must tell add from
                    // clear by the name it used.
                    DIRECTIVE_MAP.put(d.toString() + "_add", d);
                    DIRECTIVE_MAP.put(d.toString() + "_clear", d);
                }
            }
            // GLOBAL_DIRECTIVES merges the first-invocation-only directives with a fixed list of
            // '+'-prefixed names. Set.of throws IllegalArgumentException on duplicate elements, so
            // repeating a name in this literal makes class initialization fail. Overlaps between
            // the two streams are harmless, because Collectors.toSet collapses them.
            GLOBAL_DIRECTIVES = Stream.concat(getFirstInvocationOnlyDirectives().stream(),
                    Set.of(new String[]{"+dvt_auto_link", "+dvt_auto_snps_vip_macros", "+dvt_auto_snps_vip_waivers",
                    "+dvt_encrypted_code_auto_close", "+dvt_encrypted_code_auto_api", "+dvt_encrypted_code_auto_macro",
                    "+dvt_auto_link_file", "+dvt_auto_link_root", "+dvt_auto_link_using_links", "+dvt_autoconfig_debug",
                    "+dvt_autoconfig_follow_symlinks", "+dvt_build_log_file_location", "+dvt_build_log_to_console",
                    "+dvt_build_log_to_file", "+dvt_compile_waivers_file", "+dvt_db_location",
                    "+dvt_usage_before_declaration_check", "+dvt_disable_parallel_lex_parse",
                    "+dvt_disable_preproc_optimize", "+dvt_disable_rtl_checks", "+dvt_disable_checks",
                    "+dvt_disable_uvm_reuse", "+dvt_disable_naming_convention_checks",
                    "+dvt_disable_nontop_files_compilation", "+dvt_disable_library_precompilation",
                    "+dvt_e_enable_non_standard_checks", "+dvt_strict_non_standard_checks", "+dvt_e_skip_incr_dep",
                    "+dvt_e_sn_which_emulation", "+dvt_e_macro_strict_exp_checking", "+dvt_e_macro_exp_back_tracking",
                    "+dvt_e_sn_extract_defines", "+dvt_e_sn_which", "+dvt_e_sn_which_add", "+dvt_e_sn_which_clear",
                    "+dvt_editor_association_override", "+dvt_enable_elaboration_incremental",
                    "+dvt_enable_elaboration_empty_tops", "+dvt_elaboration_skip_modules",
                    "+dvt_elaboration_skip_modules+not", "+dvt_elaboration_skip_paths",
                    "+dvt_elaboration_skip_paths+not", "+dvt_elaboration_skip_instances",
                    "+dvt_elaboration_skip_instances+not", "+dvt_elaboration_skip_defparams",
                    "+dvt_elaboration_filter_width_mismatch", "+dvt_elaboration_control+",
                    "+dvt_elaboration_max_recurrence_depth", "+dvt_elaboration_max_nof_resolve_binds_passes",
                    "+dvt_elaboration_loop_block_cutoff", "+dvt_elaboration_loop_statement_cutoff",
                    "+dvt_elaboration_liblist", "+dvt_unelaborated_compile_checks",
                    "+dvt_unelaborated_disable_package_constants", "+dvt_defparam",
                    "+dvt_enable_unknown_directive_warnings", "+dvt_extract_comment_above",
                    "+dvt_extract_comment_above_max_empty_lines", "+dvt_extract_comment_bcd",
                    "+dvt_extract_comment_header", "+dvt_extract_comment_inline", "+dvt_extract_comment_ml",
                    "+dvt_extract_comment_sl", "+dvt_file_compile_timeout", "+dvt_file_substitute",
                    "+dvt_full_compile_checks", "+dvt_gcc", "+dvt_gcc_args", "+dvt_gcc_timeout", "+dvt_hdtv",
                    "+dvt_incremental_compile_checks", "+dvt_incremental_compile_max_lines",
                    "+dvt_incremental_compile_timeout", "+dvt_max_nof_threads", "+dvt_documentation_resource_locations",
                    "+dvt_documentation_resource_locations_add", "+dvt_precompiled_db_auto_exclude_library",
                    "+dvt_precompiled_db_auto_exclude_library_add", "+dvt_precompiled_db_auto_exclude_library_clear",
                    "+dvt_precompiled_db_auto_exclude_path", "+dvt_precompiled_db_auto_exclude_path_add",
                    "+dvt_precompiled_db_auto_exclude_path_clear", "+dvt_precompiled_db_src_map", "+dvt_prepend_init",
                    "+dvt_pverilog_comment_map", "+dvt_pverilog_comment_map_debug", "+dvt_pverilog_compile_preproc",
                    "+dvt_pverilog_ext_map", "+dvt_pverilog_map", "+dvt_pverilog_path_map",
                    "+dvt_pverilog_pattern_tag_map", "+dvt_pverilog_run_on_save", "+dvt_pverilog_scan_location_add",
                    "+dvt_pverilog_scan_location_skip", "+dvt_pverilog_scan_location_clear", "+dvt_run_codan",
                    "+dvt_set_directive_nof_args", "+dvt_semantic_checks_timeout", "+dvt_skip_protected_code",
                    "+dvt_wavedrom_file_ext", "+dvt_wavedrom_file_ext_add", "+dvt_wavedrom_file_ext_clear",
                    "+dvt_wavedrom_files_location", "+dvt_wavedrom_files_location_add",
                    "+dvt_wavedrom_files_location_clear", "+dvt_include_config", "+dvt_profile_parser",
                    "+dvt_profile_parser_add", "+dvt_profile_parser_clear"}).stream()).collect(Collectors.toSet());
        }

        /**
         * Returns the bare directive name. DIRECTIVE_MAP keys and the derived keys below depend on
         * it, so changing it changes every lookup.
         */
        @Override
        public String toString() {
            return fDirective;
        }

        /**
         * For dvt_db_location this yields "dvt_db_location_REPARSE_TEXT_KEY".
         */
        public String reparseTextKey() {
            return toString() + "_REPARSE_TEXT_KEY";
        }

        /**
         * For dvt_db_location this yields "dvt_db_location_TOKEN_KEY".
         */
        public String tokenKey() {
            return toString() + "_TOKEN_KEY";
        }

        public Object getDefaultValue() {
            return fDefaultValue;
        }

        public boolean resolveAsPath() {
            return fResolveAsPath;
        }

        /**
         * Builds help text as the description, then an optional default-value line, then an
         * optional possible-values line. Each extra line is omitted when its string is null.
         */
        public String getDescription() {
            // A null description is replaced permanently by "", so later calls start from an empty
            // description.
            if (fDescription == null) {
                fDescription = "";
            }

            String defaultValue = getDefaultValueString();
            String possibleValues = getPossibleValues();

            StringBuilder sb = new StringBuilder(fDescription);

            if (defaultValue != null) {
                sb.append("\nDefault value: " + defaultValue);
            }
            if (possibleValues != null) {
                sb.append("\nPossible values: " + possibleValues);
            }
            return sb.toString();
        }

    }
}
