package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.LanguageKind;

public interface IBuildConfigParserConstants {
	public static class Directive {
		
		public static final String TOKEN_KEY_SUFFIX = "_TOKEN_KEY";
		public static final String REPARSE_TEXT_KEY_SUFFIX = "_REPARSE_TEXT_KEY";
		private static final Map<String, Directive> DIRECTIVE_MAP = new HashMap<>();
		
		protected String fDirective;
		protected Object fDefaultValue;
		protected boolean fResolveAsPath;
		protected String fDescription;
		/**
		 * New directives default to ERROR, so a second occurrence is rejected unless a builder
		 * call picks another strategy.
		 */
		protected MultipleOccurencesStrategy fMultipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		protected PathType fLocationType;
		/**
		 * By default a directive applies to every language in ALL_LANGS. That list comes from
		 * Arrays.asList, so it has a fixed size and is shared by every directive that keeps the
		 * default.
		 */
		protected List<LanguageKind> fAvailableForLanguageKinds = ALL_LANGS;
		protected boolean fCheckSysvars;
		protected boolean fDeprecated;
		protected boolean fDeprecatedIgnored;
		protected boolean fHidden;
		protected boolean fFirstInvocationOnly;
		
		/**
		 * Sets the directive name.
		 * @param directive Directive name.
		 * @return The current instance.
		 */
		public Directive setDirective(final String directive) { fDirective = directive; return this; }
		
		/**
		 * Sets the default value for this directive
		 * @param defaultValue Default value.
		 * @return The current instance.
		 */
		public Directive setDefaultValue(final Object defaultValue) { fDefaultValue = defaultValue; return this; }
		
		/**
		 * Sets how string arguments should be resolved.
		 * @param resolveAsPath <code>true</code> if resolving directive's string arguments as paths, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setResolveAsPath(final boolean resolveAsPath) { fResolveAsPath = resolveAsPath; return this; }
		
		/**
		 * @param description Directive description.
		 * @return The current instance.
		 */
		public Directive setDescription(final String description) { fDescription = description; return this; }
		
		/**
		 * Sets how multiple occurrence of the same directive should be handled.
		 * @param multipleOccurencesStrategy The strategy.
		 * @return The current instance.
		 */
		public Directive setMultipleOccurencesStrategy(final MultipleOccurencesStrategy multipleOccurencesStrategy) { fMultipleOccurencesStrategy = multipleOccurencesStrategy; return this; }
		
		/**
		 * Sets how resolved string arguments should be considered (as directories or files).
		 * @param locationType The policy for resolving string arguments.
		 * @return The current instance.
		 */
		public Directive setLocationType(final PathType locationType) { fLocationType = locationType; return this; }
		
		/**
		 * Limit the availability of this directive to the language kinds specified.
		 * @param availableForLanguageKinds The language kinds that have access to this directive.
		 * @return The current instance.
		 */
		public Directive setAvailableForLanguageKinds(List<LanguageKind> availableForLanguageKinds) {
			// The caller's list is stored as given, not copied. Later changes to that list show
			// through this directive.
			fAvailableForLanguageKinds = availableForLanguageKinds;
			return this;
		}
		
		/**
		 * Sets whether to check resolved string arguments for system variable tags.
		 * @param checkSysvars <code>true</code> if resolved string arguments should be checked for system variable tags, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setCheckSysvars(final boolean checkSysvars) { fCheckSysvars = checkSysvars; return this; }
		
		/**
		 * Sets this directive as deprecated.
		 * @param deprecated <code>true</code> if this directive is deprecated, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setDeprecated(final boolean deprecated) { fDeprecated = deprecated; return this; }
		
		/**
		 * Sets whether a deprecated directive should have no effect.
		 * @param deprecatedIgnored <code>true</code> if a deprecated directive should have no effect, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setDeprecatedIgnored(boolean deprecatedIgnored) {
			fDeprecatedIgnored = deprecatedIgnored;
			return this;
		}
		
		/**
		 * Sets this directive as hidden.
		 * @param hidden <code>true</code> if this directive should be hidden, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setHidden(final boolean hidden) { fHidden = hidden; return this; }
		
		/**
		 * Sets this directive to be accepted for the first invocation only.
		 * @param firstInvocationOnly <code>true</code> if this directive should be handled only once, <code>false</code> otherwise.
		 * @return The current instance.
		 */
		public Directive setFirstInvocationOnly(final boolean firstInvocationOnly) {
			fFirstInvocationOnly = firstInvocationOnly;
			return this;
		}
		
		/**
		 * @return <code>true</code> if this directive can be handled only once, <code>false</code> otherwise.
		 */
		public boolean isFirstInvocationOnly() {
			return fFirstInvocationOnly;
		}
		
		
		/**
		 * This list must stay declared above the directive constants below. Static fields
		 * initialize in text order, so a Directive built before this line would call add on a null
		 * list and fail class initialization.
		 */
		private static List<Directive> values = new ArrayList<>();

		/**
		 * Registers every created directive in the list of known directives.
		 */
		public Directive() {
			// Every instance is recorded here, including throwaway ones. Each built Directive
			// stays reachable for the life of the class and is never removed.
			values.add(this);
		}

		/**
		 * Gets a build console directive based on its name.
		 * @param directiveName Name of the directive to be fetched.
		 * @return The corresponding directive.
		 */
		public static Directive getDirectiveByName(String directiveName) {
			return Directive.DIRECTIVE_MAP.get(directiveName);
		}
		
		/**
		 * Extracts a Directive name from the input directive string.
		 * @param directiveString Input directive string.
		 * @return The name of the directive, <code>null</code> if no directive is found.
		 */
		public static String extractDirectiveName(String directiveString) {
			// Only strings starting with '+' hold a directive. Null, empty or any other first
			// character gives null.
			if (directiveString != null && !directiveString.isEmpty() && directiveString.charAt(0) == '+') {
				int	start	= 1,
					end		= directiveString.length();
				// The name ends at the first '+', ' ' or '=' after the leading '+'. For example,
				// "+dvt_init+foo" gives "dvt_init" and "+dvt_pf_debug=1" gives "dvt_pf_debug".
				for (int i = start; i < end; ++i) {
					char c = directiveString.charAt(i);
					if (c == '+' || c == ' ' || c == '=') {
						end = i;
						break;
					}
				}
				// A separator right after the leading '+', as in "++x", or a lone "+", leaves an
				// empty name, which is reported as null.
				if (end == start) return null;
				return directiveString.substring(start, end);
			} else {
				return null;
			}
		}
		
		/**
		 * Checks if the input directive is properly formated. This should be called only with directives extracted with {@link Directive#extractDirectiveName(String)}.
		 * @param directiveString Input directive string.
		 * @param nameEndIndex Index within input directive string which, together with the input directive string, denotes the directive in question.
		 * @return <code>true</code> if the directive substring of the input string is properly formated, <code>false</code> otherwise.
		 */
		public static boolean isValidDirectiveArg(final String directiveString, final int nameEndIndex) {
			// nameEndIndex must lie between 0 and the string length, or substring throws. Using
			// the index just past the extracted name keeps it in range.
			final String rest = directiveString.substring(nameEndIndex);
			// Valid tails are: nothing, "=...", "+...", "_add+..." or exactly "_clear". For
			// "+dvt_x_clear", with the index after "dvt_x", the tail "_clear" passes. "_clearx"
			// fails because only an exact match is accepted.
			if (	!rest.isEmpty()
					&&
					!rest.startsWith("=")
					&&
					!rest.startsWith("+")
					&&
					!rest.startsWith("_add+")
					&&
					!rest.equals("_clear")) {
				return false;
			} else {
				return true;
			}
		}
		
		
		
		/*
		 *	[+dvt_ref_scripts_debug]
		 *	Print debug info in build console when applying refactoring scripts.
		 */
		/**
		 * [+dvt_ref_scripts_debug] Print debug info in build console when applying refactoring scripts.
		 */
		public static final Directive REF_SCRIPTS_DEBUG =	new Directive()
															.setDirective("dvt_ref_scripts_debug")
															.setDefaultValue(false)
															.setFirstInvocationOnly(true)
															.setDescription("Print debug info in build console when applying refactoring scripts.")
															.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
															.setHidden(true);
		
		
		/*
		 *	[+dvt_auto_link_using_links]
		 *	Define whether auto-linking of files outside the project root directory is done using links or using simple file paths.
		 */
		/**
		 * [+dvt_auto_link_using_links] Define whether auto-linking of files outside the project root directory is done using links or using simple file paths.
		 */
		public static final Directive AUTOLINK_USING_LINKS =	new Directive()
																.setDirective("dvt_auto_link_using_links")
																.setDefaultValue(true)
																.setFirstInvocationOnly(true)
																.setDescription("If set to false, an alternative mechanism is used for auto-linking files outside the project and paths won't be serialized inside the '.project' file. Requires a full build to take effect. (Experimental)")
																.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
																.setHidden(false);
		
		
		/*
		 *	[+dvt_pf_debug]
		 *	Print debug info in build console during CPF/UPF build.
		 */
		/**
		 * [+dvt_pf_debug] Print debug info in build console during CPF/UPF build.
		 */
		public static final Directive PF_DEBUG =	new Directive()
													.setDirective("dvt_pf_debug")
													.setDefaultValue(false)
													.setFirstInvocationOnly(true)
													.setDescription("Print debug info in build console during CPF/UPF build.")
													.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
	}
	
	
	
	/**
	 * This enum defines the strategy of finding the appropriate solution when a directive appears multiple times in one build configuration.
	 */
	public enum MultipleOccurencesStrategy {
		TAKE_LAST,		/** <Take into account only the value of the last occurrence of the directive. */
		TAKE_FIRST,		/** <Take into account only the value of the first occurrence of the directive. */
		ERROR,			/** <Do not accept any modifications and log an error saying the last declaration of this directive has been ignored. */
		NONE			/** <Handle directive every time it is found. This is the strategy that should be used by directives like "-F" and "-f" which can appear multiple times and must be handled every time they are found. */
	}
	
	
	/**
	 * Interprets a path as being a file or a directory.
	 */
	public enum PathType {
		FILE,	/** <The path represents a file location. */
		DIR		/** <The path represents a directory location. */
	}
	
	
	
	String
			REGEX_PLUS = "regex+",
			DVT_DEFPARAM = "+dvt_defparam+",
			MINUS_G = "-G",
			MINUS_PVALUE = "-pvalue+",
			MINUS_DEFPARAM = "-defparam",

			SYSTEMVERILOGEXT = "+systemverilogext+",
			MINUS_SVERILOG = "-sverilog",
			MINUS_EXTINCLUDE = "-extinclude",
			V2K = "+v2k",
			MINUS_UPF = "-upf",
			MINUS_PA_UPF = "-pa_upf",
			MINUS_LPS_1801 = "-lps_1801",
			MINUS_LPS_CPF = "-lps_cpf",
			DVT_PREPROCESS_TRANSLATE_PRAGMAS = "+dvt_preprocess_translate_pragmas",
			
			MINUS_SVFILESUFFIX = "-svfilesuffix",
			MINUS_VLOG95COMPAT = "-vlog95compat",
			MINUS_VLOG01COMPAT = "-vlog01compat",
			MINUS_SV05COMPAT = "-sv05compat",
			MINUS_SV09COMPAT = "-sv09compat",
			MINUS_SV12COMPAT = "-sv12compat",
			MINUS_87 = "-87",
			MINUS_93 = "-93",
			MINUS_2002 = "-2002",
			MINUS_2008 = "-2008",
			
			MINUS_MAKELIB = "-makelib",
			MINUS_MAKELIBPOST = "-makelibpost",
			MINUS_ENDLIB		 = "-endlib",
			MINUS_END				 = "-end",
			MINUS_CPOST         = "-cpost",
			MINUS_SNSTAGE = "-snstage",
			
			MINUS_DEFAULT_HDL_COMPILER   = "-defaultHDLCompiler=",
			
			MINUS_DEFAULT_EXT = "-default_ext",
			
			MINUS_SV = "-sv",
			PLUS_SV = "+sv",
			MINUS_V93 = "-v93",
			MINUS_V95 = "-v95",
			MINUS_V1995 = "-v1995",
			MINUS_V200X = "-v200x",
			MINUS_AMS = "-ams",
			MINUS_SVAMS = "-svams_2019",
			MINUS_WREAL = "-wreal",	//-wreal real_wires.v
			MINUS_REALPORT = "-realport",	//-realport real_ports.v
			
			// Cadence
			MINUS_SNLOAD = "-snload",				// -snload proj_name%library%config%arch%synth.v
			MINUS_SNPATH = "-snpath",				// -snpath = file
			MINUS_SNDEFINE = "-sndefine",			// -sndefine macro
			MINUS_PROPFILE = "-propfile",
			PROPFILE_VLOG = "vlog",
			PROPFILE_VHDL = "vhdl",
			PROPFILE_SC = "sc", // SystemC file extension
			MINUS_SYSC = "-sysc",
			
			MINDELAYS = "+mindelays",
			MAXDELAYS = "+maxdelays",
			TYPDELAYS = "+typdelays",
			
			MINUS_AMSCOMPILEFILE = "-amscompilefile",
			
			SPECMAN_PATH = "SPECMAN_PATH",
			DVT_SPECMAN_PATH = "DVT_SPECMAN_PATH",

			DVT_EXT_MAP = "+dvt_ext_map+",
			DVT_EXT_UNMAP = "+dvt_ext_unmap+",
			DVT_EXT_UNMAPPED_SYNTAX = "+dvt_ext_unmapped_syntax+",
			DVT_EXT_UNMAP_ALL = "+dvt_ext_unmap_all",
			DVT_EXT_INCLUDED = "+dvt_ext_included+",
				DVT_EXT_INCLUDED_BY_EXT = "by_ext",
				DVT_EXT_INCLUDED_BY_PARENT = "by_parent",
			DVT_CDT_FILE_TYPE_MAP = "+dvt_cdt_file_type_map+",

			MINUS_CUNAME				= "-cuname",
			
			DVT_INIT = "+dvt_init",

			DVT_PREPEND_INIT = "+dvt_prepend_init",

			DVT_INCLUDE_CONFIG = "+dvt_include_config+",

			DVT_SKIP_EXT = "+dvt_skip_ext",
			
			DVT_ENABLE_WILDCARD_SORTING = "+dvt_enable_wildcard_file_sorting+",

			DVT_SKIP_COMPILE = "+dvt_skip_compile+",


			DVT_SHALLOW_COMPILE = "+dvt_shallow_compile+",

			DVT_PROFILE_INCREMENTAL = "+dvt_profile_incremental"
	;

	/**
	 * These are the default delay and period values paired with DVT_PROFILE_INCREMENTAL.
	 */
	int
			DVT_PROFILE_INCREMENTAL_DEFAULT_DELAY = 2000,
			DVT_PROFILE_INCREMENTAL_DEFAULT_PERIOD = 500
	;

	/**
	 * The _NOT suffixes do not all end the same way. The auto-close one ends in "not" with no
	 * trailing '+', while the others end in "not+". Matching by prefix must account for this.
	 */
	String
			//Instructs DVT if there are encrypted code chunks in the base project directory. It
			//will prevent some of DVT editor functionalities to work in project files(i.e. find
			//references),but it will help performance for large project configurations that
			//are split in multiple directories.
			DVT_ENCRYPTED_CODE_AUTO_CLOSE = "+dvt_encrypted_code_auto_close+",
			DVT_ENCRYPTED_CODE_AUTO_CLOSE_NOT = DVT_ENCRYPTED_CODE_AUTO_CLOSE+"not",
			
			//Identify vendor specific pragmas which are related to API definitions inside the
			//current selection of files.
			DVT_ENCRYPTED_CODE_AUTO_DEFINE = "+dvt_encrypted_code_auto_api+",
			DVT_ENCRYPTED_CODE_AUTO_DEFINE_NOT = DVT_ENCRYPTED_CODE_AUTO_DEFINE+"not"+'+',
			
			//Creates a vendor specific macro if the string set for this option is not empty.
			//Usually, specific pragmas are translated into a definition. This works fine, but it is possible to re-name the definition using
			//this option.
			DVT_ENCRYPTED_CODE_AUTO_DEFINE_NAME = "+dvt_encrypted_code_auto_macro+",
			
			//
			// can be both folders and files regex expressions that will be skipped by the elaboration step
			//
			DVT_ELABORATION_SKIP_MODULES_NAME = "+dvt_elaboration_skip_modules+",
			DVT_ELABORATION_SKIP_MODULES_NOT_NAME = DVT_ELABORATION_SKIP_MODULES_NAME + "not+",
			DVT_ELABORATION_SKIP_PATHS_NAME = "+dvt_elaboration_skip_paths+",
			DVT_ELABORATION_SKIP_PATHS_NOT_NAME = DVT_ELABORATION_SKIP_PATHS_NAME + "not+",
			DVT_ELABORATION_SKIP_INSTANCES_NAME = "+dvt_elaboration_skip_instances+",
			DVT_ELABORATION_SKIP_INSTANCES_NOT_NAME = DVT_ELABORATION_SKIP_INSTANCES_NAME + "not+",

			//
			// can be modules, paths or instance names regex expressions that will be blackboxed by the elaboration step
			//
			DVT_ELABORATION_BBOX_MODULES_NAME = "+dvt_elaboration_bbox_modules+",
			DVT_ELABORATION_BBOX_MODULES_NOT_NAME = DVT_ELABORATION_BBOX_MODULES_NAME + "not+",
			DVT_ELABORATION_BBOX_PATHS_NAME = "+dvt_elaboration_bbox_paths+",
			DVT_ELABORATION_BBOX_PATHS_NOT_NAME = DVT_ELABORATION_BBOX_PATHS_NAME + "not+",
			DVT_ELABORATION_BBOX_INSTANCES_NAME = "+dvt_elaboration_bbox_instances+",
			DVT_ELABORATION_BBOX_INSTANCES_NOT_NAME = DVT_ELABORATION_BBOX_INSTANCES_NAME + "not+",

			// +regex+
			DVT_SKIP_COMPILE_REGEX = DVT_SKIP_COMPILE + "regex+",
			// +not+
			DVT_SKIP_COMPILE_ALL_EXCEPT = DVT_SKIP_COMPILE + "not+",
			// +not+regex+
			DVT_SKIP_COMPILE_ALL_EXCEPT_REGEX = DVT_SKIP_COMPILE_ALL_EXCEPT + "regex+", 
			// +regex+not+
			DVT_SKIP_COMPILE_REGEX_ALL_EXCEPT = DVT_SKIP_COMPILE_REGEX + "not+", 
			
			// +regex+
			DVT_SHALLOW_COMPILE_REGEX = "+regex+",
			// +not+
			DVT_SHALLOW_COMPILE_ALL_EXCEPT = "+not+",
			// +not+regex+
			DVT_SHALLOW_COMPILE_ALL_EXCEPT_REGEX = DVT_SHALLOW_COMPILE_ALL_EXCEPT + "regex+",
			// +regex+not+
			DVT_SHALLOW_COMPILE_REGEX_ALL_EXCEPT = DVT_SHALLOW_COMPILE_REGEX + "not+", 
			
			DVT_E_AS_COMPUTED_TRANSLATE_METHOD_DISABLE = "+dvt_e_as_computed_translate_method_disable"
	;

	@Deprecated
	String DVT_E_AS_COMPUTED_TRANSLATE_METHOD = "+dvt_e_as_computed_translate_method";
	@Deprecated
	String DVT_AS_COMPUTED_TRANSLATE_METHOD = "+dvt_as_computed_translate_method";




	/**
	 * Groups for this pattern: 1 is the tool name before ".ext=", 2 is an optional '+', 3 is a
	 * comma-separated list of extensions.
	 */
	Pattern
		QRUN_KWSET_SPECIFIER_PATTERN = Pattern.compile("-([a-zA-Z0-9]+).ext=(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)"),
		IUS_KWSET_SPECIFIER_PATTERN = Pattern.compile("-([a-zA-Z0-9]+)(_)?ext\\s+(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)"),
		// Pattern of propfile arguments
		IUS_PROPFILE_SPECIFIER_PATTERN = Pattern.compile("-propfile_(vlog|vhdl|sc)\\s+(.+)"),
		IUS_AMSCOMPILEFILE_SPECIFIER_PATTERN = Pattern.compile("\\bfile:(\\S+)\\s*(lib:(\\S+)\\s*)*"),
		// Optional package, then type and method: [pkg::]type.method
		DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN = Pattern.compile("(?:([a-zA-Z0-9_]+)::)?([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)"),
		// An escaped comment sign: \#
		ESCAPED_COMMENT_PATTERN = Pattern.compile("\\\\#")
	;
	
	
	
	
	/** Arguments that finish a current -makelib/-endlib, -makelibpost/-end (Xcelium) block and possibly start a new one.*/
	Set<String> MAKELIB_ENDERS = new HashSet<>(Arrays.asList(new String[] {
		MINUS_ENDLIB,
		MINUS_END,
		MINUS_CPOST,
		MINUS_SNSTAGE
	}));
	
	
	
	
	/**
	 * INIT_FROM_SIMLOG_TOOLS is every tool in the vendor sets above, leaving out DVT alone.
	 */
	EnumSet<ToolCompat>
		VCS_TOOLS = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN),
		IUS_TOOLS = EnumSet.of(ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN),
		QUESTA_TOOLS = EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN),
		DVT_TOOLS = EnumSet.of(ToolCompat.DVT),
		INIT_FROM_SIMLOG_TOOLS = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN, ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN, ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN)
	;
	
	
	
	
	/**
	 * Specifies directive option for getting the Regular Expression symbol.
	 * Can be used independently or combined with other <code>+<directive></code>.
	 */
	String PLUS_REGEX = "\\+";
	
	/**
	 * PLUS_REGEX is a regex for one literal '+', not the text "\\+". Splitting "+a+b" with it
	 * gives "", "a", "b".
	 */
	Pattern PLUS_REGEX_PATTERN = Pattern.compile(PLUS_REGEX);
	
	String
		/** Path location of the <code>ovm_pkg.sv</code> file. */
		OVM_PKG_SV = "/ovm_pkg.sv",
		/** Path location of the <code>uvm_pkg.sv</code> file. */
		UVM_PKG_SV = "/uvm_pkg.sv",
		/** Path location of the <code>ml_uvm_pkg.sv</code> file. */
		ML_UVM_PKG_SV = "/ml_uvm_pkg.sv",
		/** Path location of the <code>uvm_dpi.cc</code> file. */
		UVM_DPI_CC = "/uvm_dpi.cc",
		/** Path location of the <code>uvm_macros.svh</code> file. */
		UVM_MACROS_SVH = "/uvm_macros.svh",
		/** Path location of the <code>ovm_pkg.sv</code> file. */
		SRC_OVM_PKG_SV = "src/ovm_pkg.sv",
		/** Path location of the <code>uvm_pkg.sv</code> file. */
		SRC_UVM_PKG_SV = "src/uvm_pkg.sv",
		/** Path location of the <code>uvm_dpi.cc</code> file. */
		SRC_UVM_DPI_CC = "src/dpi/uvm_dpi.cc",
		SV_CDNS_UVM_PKG_SV = "sv/cdns_uvm_pkg.sv",
		/** Path location of the <code>ml_uvm_pkg.sv</code> file. */
		SV_ML_UVM_PKG_SV = "sv/ml_uvm_pkg.sv",
		/** Path location of the <code>questa_uvm_pkg.sv</code> file. */
		SRC_QUESTA_UVM_PKG_SV = "src/questa_uvm_pkg.sv"
	;
	
	/**
	 * These are hash sets, so iteration order is not the order written. Entries mix rooted names
	 * ("/uvm_pkg.sv") and relative ones ("src/uvm_pkg.sv").
	 */
	public
		Set<String>
			ALL_OVM_PKG_SV = new HashSet<String>(Arrays.asList(new String[] {
								OVM_PKG_SV,
								SRC_OVM_PKG_SV,
							})),
			ALL_UVM_PKG_SV = new HashSet<String>(Arrays.asList(new String[] {
								UVM_PKG_SV,
								SRC_UVM_PKG_SV,
								SV_CDNS_UVM_PKG_SV,
								SRC_QUESTA_UVM_PKG_SV,
								ML_UVM_PKG_SV,
								SV_ML_UVM_PKG_SV,
							}))
	;
	

	String
		PVERILOG_SCAN_LOCATION_DESCRIPTION =	"By default, in order to find the suitable PVerilog files for " +
												"+dvt_pverilog_ext_map" +
												" and " +
												"+dvt_pverilog_pattern_tag_map" +
												", all source files located inside the project are scanned, recursively.\n" +
												"Use " +
												"+dvt_pverilog_scan_location_add+" +
												"<path> to specify additional directories to be scanned.\n" +
												"Use " +
												"+dvt_pverilog_scan_location_skip+" +
												"<path> to specify directories to be skipped from the scanning.\n" +
												"Specify " +
												"+dvt_pverilog_scan_location_clear" +
												" to clear the list of scan locations."
	;
	






	public static final String
	NTB_OPT_UVM = "uvm",
	NTB_OPT_UVM_1_0 = "uvm-1.0",
	NTB_OPT_UVM_1_1 = "uvm-1.1",
	NTB_OPT_UVM_1_2 = "uvm-1.2",
	NTB_OPT_UVM_IEEE_2020_2_0 = "uvm-ieee-2020-2.0",
	NTB_OPT_RVM = "rvm",
	NTB_OPT_VMM = "vmm",
	VCS_HOME = "VCS_HOME",
	VCS_UVM_HOME = "VCS_UVM_HOME"
	;
	
	/**
	 * LinkedHashSet keeps the listed order, so iteration always yields "uvm" first and then the
	 * versioned names oldest to newest.
	 */
	public static final LinkedHashSet<String> NTB_UVM_OPTS = new LinkedHashSet<String>(Arrays.asList(new String[] {
		NTB_OPT_UVM,
		NTB_OPT_UVM_1_0,
		NTB_OPT_UVM_1_1,
		NTB_OPT_UVM_1_2,
		NTB_OPT_UVM_IEEE_2020_2_0
	}));
	
	public static final LinkedHashSet<String> NTB_VMM_OPTS = new LinkedHashSet<String>(Arrays.asList(new String[] {
		NTB_OPT_RVM,
		NTB_OPT_VMM
	}));
	
	/**
	 * For each directive pattern, the groups are:<br/>
	 * 0: The matched text.<br/>
	 * 1: The type of initialization. Can be:<br/>
	 *   1.1: The form <code>_from_simlog</code><br/>
	 *   1.2: The form <code>_auto</code><br/>
	 *   1.3: The form <code>_xilinx</code><br/>
	 * 2: The init file. Can either be:<br/>
	 *   2.1: A .json location<br/>
	 *   2.2: A directory location<br/>
	 */
	java.util.regex.Pattern DVT_INIT_PATTERN = java.util.regex.Pattern.compile("\\+dvt_init(?:("
		+ "_auto" + "|"
		+ "_from_simlog" + "|"
		+ "_xilinx" + "|"
		+ "_questa_libs" + "|"
		+ "_altera" + "|"
		+ "_uvvm" + "|"
		+ "_uvvm_vvc" + "|"
		+ "_osvvm" + "|"
		+ "_precompiled_db_load" + "))?(?:\\+([\\S]+))?");



	String MINUS_WORK = "-work";
	String MINUS_W = "-w";
	String MINUS_VHDL87 = "-vhdl87";
	String MINUS_NTB_OPTS = "-ntb_opts";


	/**
	 * The levels rise with severity: none 0, error 1, warning 2. Code that compares them
	 * numerically relies on these exact values.
	 */
	int
		REPORT_NONE = 0,
		REPORT_ERROR = 1,
		REPORT_WARNING = 2
	;


	/**
	 * Defines the file extensions that can be handled by the verilog parser.
	 */
	String[] VERILOG_EXTENSIONS = new String[]{".v", ".vh", ".vp", ".vs", ".vsh", ".v95", ".v95p", ".sv", ".svh", ".svp", ".svi", ".sva"};
	String[] VERILOG_AMS_EXTENSION = new String[]{".vams"};
	String[] SYSTEMVERILOG_AMS_EXTENSION = new String[]{".svams"};
	/**
	 * The result is in order: the Verilog extensions, then ".vams", ".svams", ".vlib" and ".vcfg".
	 * Collectors.toList gives no guarantee that the list can be changed.
	 */
	List<String> ALL_SV_EXTENSIONS = Stream.of(VERILOG_EXTENSIONS, VERILOG_AMS_EXTENSION, SYSTEMVERILOG_AMS_EXTENSION, new String[] {".vlib", ".vcfg"}).flatMap(ss -> Stream.of(ss)).collect(Collectors.toList());
	/**
	 * Defines the file extensions that can be handled by the VHDL parser.
	 */
	String[] VHDL_EXTENSIONS = new String[]{".vhd", ".vhdl"};
	/**
	 * Defines the file extensions that can be handled by the "e" parser.
	 */
	String[] E_EXTENSIONS = new String[]{".e"};
	/**
	 * Defines the file extensions that will be treated as build files and added to the <code>Build Configuration Files</code> group.
	 * <ul>
	 *   <li>.build</li>
	 *   <li>.f</li>
	 *   <li>.fl</li>
	 *   <li>.flt</li>
	 *   <li>.cmd</li>
	 *   <li>.comp</li>
	 * </ul>
	 */
	List<String> ALL_BUILDCONFIG_EXTENSIONS = Arrays.asList(".build", ".f", ".fl", ".flt", ".cmd", ".comp");
	/**
	 * Defines the file extensions that will be treated as other files and added to the <code>Other Files</code> group. These are specific EDA tool file extensions that can't be handled by the verilog parsers.
	 * <ul>
	 *   <li>.c</li>
	 *   <li>.cpp</li>
	 *   <li>.so</li>
	 *   <li>.a</li>
	 *   <li>.o</li>
	 *   <li>.cc</li>
	 * </ul>
	 */
	String[] OTHER_EXTENSIONS = new String[]{".c", ".cpp", ".so", ".a", ".o", ".cc"};


	EnumSet<LanguageSyntax>
		SYSTEM_VERILOGS = EnumSet.of(LanguageSyntax.SYSTEMVERILOG_1800_2005, LanguageSyntax.SYSTEMVERILOG_1800_2009, LanguageSyntax.SYSTEMVERILOG_1800_2012, LanguageSyntax.SYSTEMVERILOG_1800_2023),
		VERILOGS = EnumSet.of(LanguageSyntax.VERILOG_1364_1995_IUS, LanguageSyntax.VERILOG_1364_1995, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2005),
		VHDLS = EnumSet.of(LanguageSyntax.VHDL_1076_1987, LanguageSyntax.VHDL_1076_1993, LanguageSyntax.VHDL_1076_2000, LanguageSyntax.VHDL_1076_2002, LanguageSyntax.VHDL_1076_2008)
	;


	/**
	 * These lists come from Arrays.asList, so they have a fixed size, and set calls on them write
	 * through to shared constants.
	 */
	List<LanguageKind>
		ALL_LANGS = Arrays.asList(LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL),
		VLOG_ONLY = Arrays.asList(LanguageKind.VLOG),
		VHDL_ONLY = Arrays.asList(LanguageKind.VHDL),
		E_ONLY = Arrays.asList(LanguageKind.E)
	;
}
