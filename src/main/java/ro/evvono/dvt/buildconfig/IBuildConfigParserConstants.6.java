package ro.evvono.dvt.buildconfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;

/**
 * Central registry of build-configuration constants: the language subsets a directive can be
 * limited to, the enums that describe how a directive value is scoped, resolved and merged, and
 * the catalogue of directives themselves. Everything here is a compile-time constant or is built
 * once during class initialization, so an edit takes effect only after the class is reloaded.
 */
public interface IBuildConfigParserConstants {

  public static final String VLOG = "vlog";

  /**
   * Declaration order runs from the narrowest scope to the widest: NONE, FILE, INVOCATION, ALL.
   * DEF_BEFORE_USE_CHECK uses INVOCATION as its default. Reordering the constants changes their
   * ordinals, which matters to any code that compares or stores them by position.
   */
  public enum UsageBeforeDeclarationScope {
    NONE, FILE, INVOCATION, ALL
  }

  /**
   * Tells a path-valued directive whether its argument names a file or a directory. UPF and CPF
   * use FILE, while AUTOCONFIG_SCAN_ROOT and E_AS_COMPUTED_DUMP_PATH use DIR. It is set only
   * together with setResolveAsPath(true) in the directives below.
   */
  public static enum PathType {
    FILE, DIR;
  }

  /**
   * Chooses how repeated occurrences of one directive are merged. The two directives that select
   * ERROR, DEF_BEFORE_USE_CHECK and ELABORATION_LIBLIST, hold a single choice, and the first of
   * them is the only one whose enum default is a plain value. Directives that collect repeated
   * values into lists or maps, such as DVT_SIMLOG_REPLACE and CPREPROC_DEFINE, use NONE.
   */
  public static enum MultipleOccurencesStrategy {
    TAKE_LAST, TAKE_FIRST, ERROR, NONE;
  }

  /**
   * Arrays.asList returns a fixed-size list backed by the given array: set succeeds, but add and
   * remove throw. These shared lists are passed directly to several directives, so changing one of
   * them would change every directive that uses it.
   */
  public static final List<LanguageKind> ALL_LANGS = Arrays.asList(
      new LanguageKind[] { LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS,
          LanguageKind.SLN, LanguageKind.MSDL });
  /**
   * Shared by CACHE_INCDIRS_CONTENT and ENABLE_INCLUDE_ENV_VAR_EXPANSION. The encrypted-code
   * directives below build their own single-element lists instead, so editing this list does not
   * affect them.
   */
  public static final List<LanguageKind> VLOG_ONLY = Arrays.asList(new LanguageKind[] {
      LanguageKind.VLOG });
  public static final List<LanguageKind> E_ONLY = Arrays.asList(new LanguageKind[] {
      LanguageKind.E });

  /**
   * Catalogue of recognized build directives. Each public constant is built with a fluent chain of
   * setters on a fresh instance, and each setter's result is assigned to the field, so every
   * setter in the chain must hand back the same Directive for the field to see all of the
   * settings. Static fields are initialized in textual order. A constant that reads another
   * constant's fDirective, as ENABLE_DEF_BEFORE_USE_CHECK and NATURAL_DOCS_IMAGE_LOCATIONS do,
   * must therefore stay below the constant it reads, or it would dereference a null field while
   * the class is being initialized.
   */
  public static class Directive {
    /**
     * Declared before every directive constant on purpose. Static initializers run top to bottom,
     * so this list already exists when the first new Directive() below runs. Moving it lower would
     * leave it null at that point.
     */
    private static List<Directive> values = new ArrayList<Directive>();

    protected String fDirective;
    /////////////////////////////////////////////////////////////////////////
    public static final Directive AUTOCONFIG_DEBUG_KIND = new Directive()
        .setDirective("dvt_autoconfig_debug")
        .setDefaultValue(new AdditiveValueEnumList<AutoconfigDebugKind>(AutoconfigDebugKind.class))
        .setDescription(
            "Enables printing of debug information. Use +dvt_autoconfig_debug+SCAN to see detailed scanning progress reported in the Console View.\n"
                + " Use +" + "dvt_autoconfig_debug+SORT to see detailed information about file ordering in Console View.");
    /////////////////////////////////////////////////////////////////////////
    public static final Directive AUTOCONFIG_SCAN_ROOT = new Directive()
        .setDirective("dvt_autoconfig_scan_root")
        .setDefaultValue(new AdditiveValueStringList("COMPILATION_ROOT"))
        .setResolveAsPath(true)
        .setCheckSysvars(true)
        .setHidden(false)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setLocationType(PathType.DIR)
        .setDescription(
            "By default, all source files in the compilation root directory are scanned, recursively."
                +
                "Use +dvt_autoconfig_scan_root_add to specify additional directories to be scanned. "
                + "Specify +dvt_autoconfig_scan_root_clear to clear the list of scan dirs.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SIMLOG_PATTERN = new Directive()
        .setDirective("dvt_simlog_pattern")
        .setDefaultValue(new ArrayList<String>())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "Specify a regular expressions pattern to be searched in the simulator log. "
                + "Must contain a capturing group with the name 'args'. The string matched by this group will be copied to the resulting +dvt_init section.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SIMLOG_REPLACE = new Directive()
        .setDirective("dvt_simlog_replace")
        .setDefaultValue(new HashMap<String, String>())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "Specify a regular expressions pattern to be searched and replaced with another string in the generated simulator log result. "
                + "May be specified multiple times. Replacements will be done in order."
                + "Example: +dvt_simlog_replace+\"START.*END\"+with+\"section\"");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SIMLOG_BUFFER_MAX_SIZE = new Directive()
        .setDirective("dvt_simlog_buffer_max_size")
        .setDefaultValue(10)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription("Specify the maximum size of the buffer that will be read from "
            + "the simulator log file, in MB.");
    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SIMLOG_TIMEOUT = new Directive()
        .setDirective("dvt_simlog_timeout")
        .setDefaultValue(10)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "Interrupt build if project configuration from simulator log takes more than the specified threshold (in seconds). "
                + "Set 0 to disable timeout.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SIMLOG_FULL_SCAN = new Directive()
        .setDirective("dvt_simlog_full_scan")
        .setDefaultValue(false)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "Specify if the entire simulator log file should be scanned and all invocations "
                + "should be extracted.");
    /////////////////////////////////////////////////////////////////////////
    public static final Directive DISABLE_RTL_CHECKS = new Directive()
        .setDirective("dvt_disable_rtl_checks")
        .setDefaultValue(false)
        .setDescription(
            "Disable the RTL specific semantic checks: SENSITIVITY_MISSING/SENSITIVITY_UNUSED"
                + " and SIGNAL_NEVER_READ/SIGNAL_NEVER_WRITTEN/SIGNAL_NEVER_USED");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive FULL_COMPILE_CHECKS = new Directive()
        .setDirective("dvt_full_compile_checks")
        .setDefaultValue(new FullChecksAndLibs(FullChecksKind.FULL, null))
        .setDescription(
            new StringBuilder(
                "In order to speed-up full compilation, you can choose to fully check "
                    + "only a relevant subset of your source code.\n")
                .append("This directive controls the scope of the full build checks:\n")
                .append("+dvt_full_compile_checks+").append(FullChecksKind.FULL).append(
                    " - all of the code is checked\n")
                .append("+dvt_full_compile_checks+").append(FullChecksKind.LIBS).append(
                    " - only the specified libraries are checked, some basic checks are still performed for the rest of the code\n")
                .append("+dvt_full_compile_checks+").append(FullChecksKind.PKGS).append(
                    " - only the specified packages are checked, some basic checks are still performed for the rest of the code\n")
                .append("+dvt_full_compile_checks+").append(FullChecksKind.OFF).append(
                    " - only some basic checks are performed").toString());

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DISABLE_CHECKS = new Directive()
        .setDirective("dvt_disable_checks")
        .setDefaultValue(new AdditiveValueEnumList<CheckIdKind>(CheckIdKind.class))
        .setDescription(
            "Disable a set of semantic checks by id.\nFor example: "
                + "+dvt_disable_checks+REDUNDANT_OTHERS_CHOICE");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive SEMANTIC_CHECKS_TIMEOUT = new Directive()
        .setDirective("dvt_semantic_checks_timeout")
        .setDefaultValue(30)
        .setDescription(
            "Popup semantic checking dialog asking to continue or stop when full "
                + "compilation semantic checking takes more than the specified timeout (in seconds).");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive CPREPROC_DEFINE = new Directive()
        .setDirective("dvt_cpreproc_define")
        .setDefaultValue(new HashMap<String, String>())
        .setDescription("Define a C preprocessing symbol +dvt_cpreproc_define+<name>=<value>")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_PSS_STATIC_CONST_OVERRIDE = new Directive()
        .setDirective("dvt_pss_override")
        .setDefaultValue(new HashMap<String, String>())
        .setDescription(
            "Override a value of a static PSS variable +dvt_pss_override+<static_ref_path>=<value>")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive CPREPROC_ENABLE = new Directive()
        .setDirective("dvt_cpreproc_enable")
        .setDefaultValue(false)
        .setDescription("Enable C preprocessing")
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive CACHE_INCDIRS_CONTENT = new Directive()
        .setDirective("dvt_cache_incdirs_content")
        .setDefaultValue(true)
        .setDescription("Cache the content of the incdirs while parsing.")
        .setAvailableForLanguageKinds(VLOG_ONLY);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DEF_BEFORE_USE_CHECK = new Directive()
        .setDirective("dvt_usage_before_declaration_check")
        .setDefaultValue(UsageBeforeDeclarationScope.INVOCATION)
        .setDescription(
            "Control the context in which USAGE_BEFORE_DECLARATION errors are being thrown. \n"
                + "As a general rule, files compiled with wildcards or auto-configured via +dvt_init_auto will not "
                + "generate any of these errors. "
                + "Valid options are \n"
                + "ALL = errors thrown everywhere)\n"
                + "INVOCATION (default) = errors thrown only if usage and declaration are in the same invocation (marked by a +dvt_init);\n"
                + "FILE = errors thrown only if usage and declaration are in the same file;\n"
                + "NONE = errors are never thrown;")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
        .setAvailableForLanguageKinds(ALL_LANGS);
   

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ENABLE_DEF_BEFORE_USE_CHECK = new Directive()
        .setDirective("dvt_enable_def_before_use_check")
        .setDefaultValue(true)
        .setDescription(new StringBuilder("DEPRECATED - use ")
            .append(DEF_BEFORE_USE_CHECK.fDirective).append(" instead.").toString())
        .setDeprecated(true)
        .setHidden(true)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
        .setAvailableForLanguageKinds(ALL_LANGS);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_AS_COMPUTED_DISABLE = new Directive()
        .setDirective("dvt_e_as_computed_disable")
        .setDefaultValue(false)
        .setDescription("Disable e Language as computed macros execution.")
        .setAvailableForLanguageKinds(E_ONLY);
    
    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_AUTO_AS_COMPUTED_METHODS_TRANSLATE_DISABLE = new Directive()
      .setDirective("dvt_e_as_computed_auto_translate_method_disable")      
      .setDefaultValue(false)
      .setDescription("Disable automatic translation of all 'e Language' methods "
          + "used by 'as computed' execution, and use +dvt_e_as_computed_translate_method to specify each method to translate.")
      .setAvailableForLanguageKinds(E_ONLY);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_AS_COMPUTED_ENABLE_LOG = new Directive()
        .setDirective("dvt_e_as_computed_enable_log")
        .setDefaultValue(false)
        .setDescription("Enable extensive logging for execution of e Language as computed macros.")
        .setAvailableForLanguageKinds(E_ONLY);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_AS_COMPUTED_DUMP_PATH = new Directive()
        .setDirective("dvt_e_as_computed_dump_path")
        .setDefaultValue("")
        .setResolveAsPath(true)
        .setLocationType(PathType.DIR)
        .setAvailableForLanguageKinds(E_ONLY)
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_SKIP_INCR_DEP = new Directive()
        .setDirective("dvt_e_skip_incr_dep")
        .setDefaultValue(new ArrayList<String>())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(E_ONLY)
        .setFirstInvocationOnly(true)
        .setDescription("+dvt_e_skip_incr_dep+<pattern> " +
            "During incremental build, semantic checks are performed in the changed file and in" +
            " all files that depend on it. Use this directive to skip " +
            "analysis of dependent files that match the specified pattern. " +
            "Use multiple times to specify multiple patterns. " +
            "A pattern can use the wildcards * (any character sequence) " +
            "and ? (any character).");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DISABLE_EXPR_EVALUATE_E = new Directive()
        .setDirective("dvt_disable_expr_eval_e")
        .setDefaultValue(false)
        .setDescription("Disable assignment type checking and number of method arguments.")
        .setAvailableForLanguageKinds(E_ONLY)
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive E_GLOBAL_PSEUDO_METHOD = new Directive()
        .setDirective("dvt_e_global_pseudo_method")
        .setDefaultValue(new AdditiveValueStringList("pack", "unpack", "get_config"))
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(E_ONLY);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive BENCHMARK_SERDES = new Directive()
        .setDirective("dvt_benchmark_serdes")
        .setDefaultValue(false)
        .setDescription("Enable serialization / deserialization benchmarking.")
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive BENCHMARK_BUILD_CONFIG = new Directive()
        .setDirective("dvt_benchmark_build_config")
        .setDefaultValue(false)
        .setDescription("Enable build configuration benchmarking.")
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ENABLE_INCLUDE_ENV_VAR_EXPANSION = new Directive()
        .setDirective("dvt_enable_include_env_var_expansion")
        .setDefaultValue(false)
        .setAvailableForLanguageKinds(VLOG_ONLY)
        .setDescription("Enable environment variable expansion in `includes.")
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DISABLE_NAMING_CONVENTIONS = new Directive()
        .setDirective("dvt_disable_naming_convention_checks")
        .setDefaultValue(false)
        .setDescription("Disable naming convention checks");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive WAVEDROM_FILE_EXTENSION = new Directive()
        .setDirective("dvt_wavedrom_file_ext")
        .setDefaultValue(new AdditiveValueStringList("json",
            "json5"))
        .setDescription(
            "By default, the content of files with json or json5 extensions is rendered in the Inspect View using Wavedrom. \n"
                +
                "Use +dvt_wavedrom_file_ext_add+<ext> to specify additional extensions. "
                + "Use +dvt_wavedrom_file_ext_clear to clear the extensions list.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive WAVEDROM_FILES_LOCATION = new Directive()
        .setDirective("dvt_wavedrom_files_location")
        .setDefaultValue(new AdditiveValueStringList())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "By default, the '@WAVEDROM_FILE' pragma searches for Wavedrom description files relatively to the current editor. \n"
                +
                "Use +dvt_wavedrom_files_location_add+<path> to specify additional search locations. "
                +
                "The specified locations take precedence over the current editor." +
                "Use +dvt_wavedrom_files_location_clear to clear the locations list.");
    /////////////////////////////////////////////////////////////////////////
    public static final Directive DOCUMENTATION_RESOURCE_LOCATIONS = new Directive()
        .setDirective("dvt_documentation_resource_locations")
        .setDefaultValue(new AdditiveValueStringList())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "When hovering an element in the editor, tooltips will create hyperlinks to other elements or resources, specified in the associated comment. \n"
                +
                "To specify a link, you need to use NaturalDocs(e.g. <label: link>) or JavaDoc(@link, @see) tags. \n"
                +
                "By default, a link will be resolved relative to the current project, if an absolute path is not specified. " +
                "Use +dvt_documentation_resource_locations_add+<path> to specify additional search locations. "
                + "The specified locations take precedence. "
                + "Use +dvt_documentation_resource_locations_clear to clear the locations list.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive NATURAL_DOCS_IMAGE_LOCATIONS = new Directive()
        .setDirective("dvt_natural_docs_image_locations")
        .setDefaultValue(new AdditiveValueStringList())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDeprecated(true)
        .setDescription(
            new StringBuilder("DEPRECATED - use ")
                .append(DOCUMENTATION_RESOURCE_LOCATIONS.fDirective).append(" instead. \n")
                .append("By default, the NaturalDocs 'see' statement searches for the specified image relatively to "
                    + "the current editor. \n")
                .append(
                    "Use +dvt_natural_docs_image_locations_add+<path> to specify additional search locations. "
                        + "The specified locations take precedence over the current editor.")
                .append("Use +dvt_natural_docs_image_locations_clear to clear the locations list.")
                .toString());
    /////////////////////////////////////////////////////////////////////////
    public static final Directive UPF = new Directive()
        .setDirective("dvt_upf")
        .setDefaultValue("")
        .setResolveAsPath(true)
        .setCheckSysvars(true)
        .setLocationType(PathType.FILE)
        .setDescription("+dvt_upf+<file_path>Sets the path for the UPF configuration file."); ;

    /////////////////////////////////////////////////////////////////////////
    public static final Directive CPF = new Directive()
        .setDirective("dvt_cpf")
        .setDefaultValue("")
        .setResolveAsPath(true)
        .setCheckSysvars(true)
        .setLocationType(PathType.FILE)
        .setDescription("+dvt_cpf+<file_path>Sets the path for the CPF configuration file"); ;

    /////////////////////////////////////////////////////////////////////////
    public static final Directive UPF_STD_DEFS = new Directive()
        .setDirective("dvt_upf_std_defs")
        .setDefaultValue("3.0")
        .setDescription(
            "+dvt_upf_std_defs+<version>Compile HDL UPF packages for the specified version. Available versions are: 3.0 and 2.2."); ;

    /////////////////////////////////////////////////////////////////////////
    public static final Directive SKIP_DIRECTIVE = new Directive()
        .setDirective("dvt_skip_directive")
        .setDefaultValue("")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "+dvt_skip_directive+\"simple_pattern\"\n"
                + " Skip subsequent directives matching the specified pattern. " +
                "You can specify this directive multiple times. " +
                "A pattern can use the wildcards * (any character sequence) " +
                "and ? (any character). The directive has effect for all subsequent directives "
                + "in the same invocation.\n"
                + " Note: Does not apply to the +dvt_init directive.\n"
                + " Note: Any whitespace within directives is compacted to a single space "
                + "character.\n");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive DVT_SET_DIRECTIVE_NOFARGS = new Directive()
        .setDirective("dvt_set_directive_nof_args")
        .setDefaultValue("")
        .setFirstInvocationOnly(true)
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            "dvt_set_directive_nof_args+<directive_name>=<nof_args>\n"
                + "When encountering -directive_name, the following nof_args tokens are considered arguments of the directive."); ;

    /////////////////////////////////////////////////////////////////////////

    public static final Directive ENABLE_ENCRYPTED_CODE_DEBUG = new Directive()
        .setDirective("dvt_encrypted_code_debug")
        .setDefaultValue(false)
        .setDescription("+dvt_encrypted_code_debug\nPrint " +
            "+dvt_encrypted_code_auto_api debug information.")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(Arrays.asList(new LanguageKind[] { LanguageKind.VLOG }));

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ENABLE_ENCRYPTED_CODE_AUTO_CLOSE = new Directive()
        .setDirective("dvt_encrypted_code_auto_close")
        .setDefaultValue("")
        .setDescription("+dvt_encrypted_code_auto_close+<pattern>\n"
            + "Automatically close asymmetrically encrypted scopes such as missing endfunction/endtask, endclass, endpackage etc. "
            + "in files matching the specified pattern. To disable automatic scope closing for particular files, use "
            + "+dvt_encrypted_code_auto_close+not+<pattern>."
            + "Exclusion patterns are applied on top of inclusion patterns, regardless of specification order.")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(Arrays.asList(new LanguageKind[] { LanguageKind.VLOG }));

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ENABLE_ENCRYPTED_CODE_AUTO_DEFINE = new Directive()
        .setDirective("dvt_encrypted_code_auto_api")
        .setDefaultValue("")
        .setDescription("Automatically define missing API such as functions and fields referenced "
            + "in files matching the specified pattern. "
            + "API is defined in the closest eligible scope which has encrypted areas within its "
            + "definition, for example the first class parent containing a `protected ... "
            + "`endprotected section."
            + "If no such scope exists, auto-definition is not performed. "
            + "To disable automatic definition of API referenced in particular files, use "
            + "+dvt_encrypted_code_auto_api+not+<pattern>."
            + "Exclusion patterns are applied on top of inclusion patterns, regardless of "
            + "specification order.")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(Arrays.asList(new LanguageKind[] { LanguageKind.VLOG }));

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ENABLE_ENCRYPTED_CODE_AUTO_DEFINE_NAME = new Directive()
        .setDirective("dvt_encrypted_code_auto_macro")
        .setDefaultValue("")
        .setDescription(
            "Automatically define missing macros if the macro name matches the specified pattern.")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setAvailableForLanguageKinds(Arrays.asList(new LanguageKind[] { LanguageKind.VLOG }));

    /////////////////////////////////////////////////////////////////////////
    public static final Directive ELABORATION_LIBLIST = new Directive()
        .setDirective("dvt_elaboration_liblist")
        .setDefaultValue(new ElabLiblist())
        .setFirstInvocationOnly(true)
        .setDescription("+dvt_elaboration_liblist+<lib1>[+<lib2>+...]\n"
            + "When solving references to modules or entities which are not defined in the "
            + "current library,"
            + "DVT tries to resolve them in other compiled libraries according to:\n"
            + "- the order specified by liblist clauses of verilog configurations\n"
            + "- the order specified by this directive\n"
            + "- compilation order")
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
        .setAvailableForLanguageKinds(Arrays.asList(new LanguageKind[] { LanguageKind.VLOG, LanguageKind.VHDL }));

    /////////////////////////////////////////////////////////////////////////
    public static final Directive PRINT_LIB_SCAN_DEBUG = new Directive()
        .setDirective("dvt_lib_scan_debug")
        .setDefaultValue(false)
        .setHidden(true);

    /////////////////////////////////////////////////////////////////////////
    public static final Directive COMPACT_MACROS = new Directive()
      .setDirective("dvt_compact_sv_text_macros")
      .setDefaultValue(false)
      .setHidden(true)
      .setDescription("Use compact representation of defined text macros.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive PROFILE = new Directive()
        .setDirective("dvt_profile")
        .setDefaultValue(new DVTThreadDumpCollectorAttributes())
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            new StringBuilder(
                "Use +dvt_profile+<name>[+<name>...][+<period_ms>] to collect thread " + 
                    "dumps for specific named actions that the tool performs.\n" +
                    "The interval between thread dumps (period) can also be specified as the last argument of the " + 
                    "directive, in milliseconds. " + 
                    "If not specified, the period defaults to 500ms.\n" +
                    "For example, to profile ELAB phase at 200ms period and UNEL at 300ms use " + 
                    "+dvt_profile+ELAB+200 +dvt_profile+UNEL+300.\n" +
                    "Possible values:")
                .append(Arrays.asList(DVTThreadDumpCollectorAttributes.DVTProfileAttribute.values())
                    .stream().map(Enum::toString).collect(Collectors.joining(", ")))
                .append(". ")
                .toString());
    /////////////////////////////////////////////////////////////////////////
    public static final Directive PROFILE_INCREMENTAL = new Directive()
        .setDirective("dvt_profile_incremental")
        .setDefaultValue(List.of(2000, 500))
        .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
        .setDescription(
            """
            +dvt_profile_incremental+<threshold>+<interval>.\s

            Collect thread dumps if incremental compilation takes more than <threshold> milliseconds.\s

            The interval between thread dumps is <interval> milliseconds.\s

            If not specifed, the interval defaults to 500ms, and the threshold to 2 seconds.""");

  }

}
