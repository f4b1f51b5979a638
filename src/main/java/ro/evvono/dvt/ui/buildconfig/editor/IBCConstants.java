/*
 * Collects the vocabulary of the build-configuration editor: semicolon-separated strings of
 * directives for e, Verilog, VHDL and DVT-level use, strings of compatibility modes, syntax
 * identifiers and included-file options, and two maps from bare directive keyword to help text.
 * Each directive string ends with a ';', so ALL_DVT_DIRECTIVES can concatenate the four lists and
 * still keep one separator between every pair of items. Part of each list comes from Directive
 * lookups joined with DVTStringUtil.join, so the lists grow when Directive grows. The full help
 * map is built from hand-written entries, then three MinTypMax entries, then the generated entries
 * of initDirectiveKeywords, in that order.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Serves as a holder of shared constants; every field is implicitly public static final. Fields
 * whose initializers only concatenate literals, such as COMPAT_MODES, SYNTAX_INDENTIFIERS and
 * INCLUDED_OPTIONS, are compile-time constants that the Java compiler copies into the classes
 * reading them, so an edit to them reaches a caller only when that caller is recompiled. The
 * directive strings and both maps call methods, so they are computed once, in the order written,
 * when the interface is initialized, and reading any of them triggers that initialization.
 */
public interface IBCConstants {

	//***************** BUILD CONFIG EVALUATORS CONSTANTS ***************/
	/*** Keywords for e_directive, vlogdt_directive and vhdldt_directive and their description ***/

	/**
	 * <p>
	 * This field stores the e directives in a String so that each directive can be easily processed
	 * <ul>
	 * <li>E_AS_COMPUTED_TRANSLATE_METHOD = dvt_e_as_computed_translate_method</li>
	 * <li>E_AS_COMPUTED_TRANSLATE_METHOD_DISABLE = dvt_e_as_computed_translate_method_disable</li>
	 * <li>TEST = +dvt_test+<top_file></li>
	 * <li>E_DIRECTIVES from {@link IBuildConfigParserConstants}</li>
	 * <ul>
	 */
	public static final String EDT_DIRECTIVES = "+dvt_e_as_computed_translate_method+;" 
			+ "+dvt_e_as_computed_translate_method_disable+;"
			+ "+dvt_test+;" 
			+ DVTStringUtil.join(Directive.getDirectivesForLanguage(LanguageKind.E), ";") + ";";

	/**
	 * <p>
	 * This field stores the verilog/systemverilog directives in a String so that each directive can
	 * be easily processed:
	 * <ul>
	 * <li>Other DVT related directives from {@link IBuildConfigParserConstants}</li>
	 * <li>VLOG_DIRECTIVES from {@link IBuildConfigParserConstants}</li>
	 * </ul>
	 */
	public static final String VLOGDT_DIRECTIVES = "+mindelays;+typdelays;+maxdelays;-sv_lib;-sv_liblist;-sv_root;-pkgsearch;-liblist;-G;-sv05compat;-sv09compat;-sv12compat;-vlog95compat;-vlog01compat;-svfilesuffix;"
			+ "+dvt_preprocess_translate_pragmas+;"
			+ DVTStringUtil.join(Directive.getDirectivesForLanguage(LanguageKind.VLOG), ";") + ";";

	/**
	 * <p>
	 * This field stores the vhdl directives in a String so that each directive can be easily
	 * processed
	 * <ul>
	 * <li>-87 = the file will be parsed using the VHDL87 syntax.</li>
	 * <li>-93 = the file will be parsed using the VHDL93 syntax.</li>
	 * <li>VHDL_DIRECTIVES from {@link IBuildConfigParserConstants}</li>
	 * <ul>
	 */
	public static final String VHDLDT_DIRECTIVES = "-87;-93;-2002;-2008;-w;-vhdl87;"
			+ DVTStringUtil.join(Directive.getDirectivesForLanguage(LanguageKind.VHDL), ";") + ";";


	/**
	 * <p>
	 * This field stores the dvt directives in a String so that each directive can be easily
	 * processed:
	 * <ul>
	 * <li>DVT level directives from {@link IBuildConfigParserConstants}</li>
	 * <ul>
	 */
	public static final String DVT_DIRECTIVES = "-amscompilefile;"
			+ "-CFLAGS;"
			+ "-ccflags;"
			+ "-ccargs;"
			+ "-I;-D;-L;-l;-imacros;-include;"

			+ "+define+;"
			+ "-cuname;"
			+ "-define;"
			+ "-defineall;"
			+ "+disable_ext;"
			+ "+disable_ext+all;"
			+ "+dvt_prepend_init;"
			+ "+dvt_init;"
			+ "+dvt_init_auto;"
			+ "+dvt_init_from_simlog;"
			+ "+dvt_init_xilinx;"
			+ "+dvt_init_altera;"
			+ "+dvt_init_questa_libs;"
			+ "+dvt_init_uvvm;"
			+ "+dvt_init_uvvm_vvc;"
			+ "+dvt_init_precompiled_db_load;"
			+ "+dvt_init_osvvm;"
			+ "+dvt_env+;"
			+ "+dvt_setenv+;"
			+ "+dvt_env_no_override+;"
			+ "+dvt_setenv_no_override+;"
			+ "+dvt_ext_included+;"
			+ "+dvt_defparam+;"
			+ "+dvt_ext_map+;"
			+ "+dvt_cdt_file_type_map+;"
			+ "+dvt_ext_unmap+;"
			+ "+dvt_ext_unmapped_syntax+;"
			+ "+dvt_ext_unmap_all;"
			+ "+dvt_keyword_set+;"
			+ "+dvt_skip_compile+;"
			+ "+dvt_skip_compile+not+;"
			+ "+dvt_skip_compile+regex+;"
			+ "+dvt_skip_compile+regex+not+;"
			+ "+dvt_shallow_compile+;"
			+ "+dvt_skip_ext+;"
			+ "+dvtcompat+;"
			+ "+dvt_undefine+;"
			+ "-extinclude;"
			+ "+incdir+;"
			+ "-incdir;"
			+ "+libext+;"
			+ "-libmap;"
			+ "+librescan;"
			+ "-librescan;"
			+ "-ovmhome;"
			+ "-uvmhome;"
			+ "-uvmexthome;"
			+ "-ml_uvm;"
			+ "-ovm;"
			+ "-top;"
			+ "-timescale;"
			+ "-override_timescale;"
			+ "+dvt_e_vtop+;"
			+ "-uvm;"
			+ "-vmm;"
			+ "-pvalue+;"
			+ "-sverilog;"
			+ "+systemverilogext+;"
			+ "-v;"
			+ "+v2k;"
			+ "+verilog1995ext+;"
			+ "+verilog2001ext+;" +
			"-y;-f;-F;+dvt_include_build;-work;-defparam;-vlogext;-vlog_ext;-default_ext;-v1995;-v95;-sv;-v200x;-v93;" +
			"-vlog95_ext;-e_ext;-vhdl_ext;-vhdlext;-sndefine;-snpath;-snload;" +
			"-ams;-amsvhdl_ext;-amsvlog_ext;-svams_2019;-sysv_ext;" +
			"-asext;-ccext;-cxxext;-objext;"+
			"-a_ext;-as_ext;-c_ext;-cpp_ext;-dynlib_ext;-o_ext;-spice_ext;" +
			DVTStringUtil.join(Directive.getDVTLevelDirectives(), ";") + ";";


	/**
	 * <p>
	 * All the build config directives available:<br>
	 * {@link IBCConstants#DVT_DIRECTIVES}, {@link IBCConstants#EDT_DIRECTIVES},
	 * {@link IBCConstants#VLOGDT_DIRECTIVES}, {@link IBCConstants#VHDLDT_DIRECTIVES}.
	 */
	public static final String ALL_DVT_DIRECTIVES = DVT_DIRECTIVES + EDT_DIRECTIVES + VLOGDT_DIRECTIVES + VHDLDT_DIRECTIVES;



	/**
	 * String containing all the possible compatibility modes. Please make sure that if you add or
	 * remove a compatibility mode to update this list too.
	 */
	public static final String COMPAT_MODES = "+dvt;+vcs.vlogan;+vcs.vhdlan;+ius.irun;+xcelium.xrun;+questa.vlog;+questa.vcom;+questa.qrun;+gcc;+ius.perspec";

	/**
	 * A String containing the built in Syntax Identifiers.
	 */
	public static final String SYNTAX_INDENTIFIERS = "Verilog_95;Verilog_2001_noconfig;Verilog_2001;Verilog_2005;Verilog_AMS_23;" +
			"SystemVerilog_2005;SystemVerilog_2009;SystemVerilog_2012;SystemVerilog_2023;SystemVerilog;SystemVerilog_AMS;"
			+ "e_2011;e;VHDL_87;VHDL_93;VHDL_AMS_99;VHDL_2000;VHDL_2002;VHDL_AMS_2007;VHDL_2008;VHDL;SKIP;C;SDL";

	/**
	 * Representing the options for included files
	 */
	public static final String INCLUDED_OPTIONS = "by_ext;by_parent";

	/**
	 * Builds a help table for the Directive constants, keyed by each constant's toString() text,
	 * with the text from getDescription() as the value in most cases. Seven constants are handled
	 * as add/clear pairs: the plain key is replaced by two suffixed keys. Every other constant
	 * gets exactly one entry. The result initializes DIRECTIVE_KEYWORDS_HELP_TEXT and is later
	 * copied into ALL_KEYWORDS_HELP_TEXT. Each call walks all constants again and returns a new
	 * map, so a call from elsewhere yields an independent table.
	 */
	public static Map<String, String> initDirectiveKeywords() {
		// A HashMap keeps no insertion order, so the order in which these entries later reach
		// ALL_KEYWORDS_HELP_TEXT through putAll is unspecified. HashMap also accepts null values,
		// so a null description would be stored here without complaint; the error would only
		// surface when the immutable map is built.
		Map<String, String> retVal = new HashMap<String, String>();
		// Directive.values() returns the constants in declaration order, and each constant is
		// visited exactly once. If two constants produced the same key, the one declared later
		// would win, because HashMap.put replaces an existing value.
		for (Directive currentDirective : Directive.values()) {
			// Constants are matched by comparing their toString() text rather than by identity, so
			// a constant takes this branch whenever its text equals that of AUTOCONFIG_SCAN_ROOT.
			// The else-if tests are checked top to bottom and only the first match runs, so no
			// constant ever reaches more than one branch; a constant matching none falls through
			// to the single-key branch at the end.
			if (Directive.AUTOCONFIG_SCAN_ROOT.toString().equals(currentDirective.toString())) {
				// The plain key is not stored for this directive; the suffix '_add' is appended
				// instead, so a toString() text of, say, 'x' yields the key 'x_add'. Any lookup
				// for this help text must therefore use the suffixed form.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				// The '_clear' key receives the same description as '_add', so both forms show one
				// shared text. With the example above the map gains 'x_add' and 'x_clear' but no
				// 'x'.
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else if (Directive.E_SN_WHICH.toString().equals(currentDirective.toString())) {
				// Unlike the other paired directives, this one does not use getDescription(); the
				// add form gets a fixed text naming the VIPs located by default and the syntax for
				// extending the list, so a change to the directive's own description does not show
				// up under this key.
				retVal.put(currentDirective.toString() + "_add", 
						"By default, the following VIPs are located using sn_which.sh,\nand their locations are added to the $SPECMAN_PATH: evc_util, vr_ad, ovm_e, uvm_e.\nUse +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list.");
				// The clear form also gets its own short fixed text, which makes this the only
				// pair whose two keys carry different help.
				retVal.put(currentDirective.toString() + "_clear",
						"Clears the VIPs list.");
			} else if (Directive.WAVEDROM_FILE_EXTENSION.toString().equals(currentDirective.toString())) {
				// Same pairing as for AUTOCONFIG_SCAN_ROOT: the '_add' key holds the directive's
				// own description.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else if (Directive.WAVEDROM_FILES_LOCATION.toString().equals(currentDirective.toString())) {
				// Matched separately from WAVEDROM_FILE_EXTENSION although both branches store the
				// same kind of entries; the test compares the whole toString() text, so the two
				// constants never share a branch.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				// Keys are made by plain concatenation, and the literal suffixes '_add' and
				// '_clear' are the only thing telling the two forms apart; a constant whose own
				// text already ended in one of these suffixes would collide with the generated key
				// of another.
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else if (Directive.NATURAL_DOCS_IMAGE_LOCATIONS.toString().equals(currentDirective.toString())) {
				// NATURAL_DOCS_IMAGE_LOCATIONS follows the same add/clear pairing. Pairing another
				// directive means adding another branch like this one; a directive left out of
				// this chain gets only its plain key.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else if (Directive.DOCUMENTATION_RESOURCE_LOCATIONS.toString().equals(currentDirective.toString())) {
				// For DOCUMENTATION_RESOURCE_LOCATIONS too the plain key is dropped, so a lookup
				// with the bare toString() text finds nothing unless a hand-written entry in
				// ALL_KEYWORDS_HELP_TEXT uses that key.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else if (Directive.PROFILE_PARSER.toString().equals(currentDirective.toString())) {
				// PROFILE_PARSER is the last paired constant in the chain; after this test only
				// the default branch remains.
				retVal.put(currentDirective.toString() + "_add", currentDirective.getDescription());
				retVal.put(currentDirective.toString() + "_clear", currentDirective.getDescription());
			} else {
				// Each constant not matched above gets exactly one entry under its plain
				// toString() text, valued with its own description.
				retVal.put(currentDirective.toString(), currentDirective.getDescription());
			}
		}
		// If all generated keys are distinct, the map holds N + 7 entries for N Directive
		// constants, since each of the seven paired constants contributes two keys instead of one;
		// for N = 40 that is 47. The caller receives the mutable HashMap itself.
		return retVal;
	}

	/**
	 * Filled by the call above during interface initialization. It must stay declared before
	 * ALL_KEYWORDS_HELP_TEXT, whose initializer reads it: interface fields are initialized in
	 * textual order, and Java rejects a forward reference by simple name in an initializer. The
	 * reference is final but the HashMap is mutable; entries changed later are not seen by
	 * ALL_KEYWORDS_HELP_TEXT, which copied them when it was built.
	 */
	public static final Map<String, String> DIRECTIVE_KEYWORDS_HELP_TEXT = initDirectiveKeywords();
	/**
	 * Built once at interface initialization. Keys are mostly bare directive names without the
	 * leading '+' or '-' and trailing '+' seen in the directive strings, so '+incdir+' is looked
	 * up as 'incdir'. The MinTypMax entries drop the first character of getDirective() with
	 * substring(1) to match that form. Guava's ImmutableMap.Builder rejects null keys and values,
	 * and build() throws on duplicate keys, so a hand-written key equal to a generated one from
	 * DIRECTIVE_KEYWORDS_HELP_TEXT would make interface initialization fail. The built map keeps
	 * insertion order and cannot be modified.
	 */
	public static final Map<String, String> ALL_KEYWORDS_HELP_TEXT = new ImmutableMap.Builder<String, String>()


			.put("sv_lib",
					"-sv_lib <file_path_without_extension> " +
							"Specify a shared object C library. Provided that the library contains debug info, " +
							"DVT will Auto-Link the C source files from which the library was compiled. " +
							"The .so extension is automatically appended to the specified path.")

			.put("sv_liblist",
					"-sv_liblist <file_path> " +
							"Specify a shared object bootstrap file. The file contains a list of shared object C library pathnames, " +
							"one per line. For each library in the bootstrap file, provided that the library contains debug info, " +
							"DVT will Auto-Link the C source files from which the library was compiled. " +
							" The .so extension is automatically appended to the paths specified in the bootstrap file.")

			.put("sv_root",
					"-sv root <directory_path> " +
							"The root directory path is prepended to any relative path that has been specified using " +
							"-sv_lib or -sv_liblist or inside the shared object bootstrap file.")

			.put("-liblist",
					"-liblist <lib_name1>[+<lib_name2>+...] " +
							"Specify the library search order for Verilog packages.")

			.put("-pkgsearch",
					"-pkgsearch <lib_name> " +
							"Specify the library search order for Verilog packages. You can specify multiple libraries by using this option multiple times.")

			.put("amscompilefile",
					"-amscompilefile \"file:<file_path>[ ...]\"\nEquivalent with specifying <file_path> as a top file.")

			.put("imacros",
					"GCC argument.")

			.put("include",
					"GCC argument.")

			.put("l",
					"GCC argument.")

			.put("CFLAGS",
					"Specify C compiler arguments.")

			.put("ccflags",
					"Specify C compiler arguments.")

			.put("ccargs",
					"Specify C compiler arguments.")

			.put("define",
					"+define+<var>=<value>\n-define <var>=<value>\n-defineall <var>=<value>\nDeclare a preprocessing define.\nThe value is optional and you may quote it with either \' or \".\nIf a system variable is used in the value, it will be expanded.\nThe define is cleared by the next +dvt_init+ directive.")
			.put("defineall",
					"+define+<var>=<value>\n-define <var>=<value>\n-defineall <var>=<value>\nDeclare a preprocessing define.\nThe value is optional and you may quote it with either \' or \".\nIf a system variable is used in the value, it will be expanded.\nThe define is cleared by the next +dvt_init+ directive.")

			.put("cuname",
					"-cuname <name> files\nCompile the files under the specified package name.\n" +
							"The directive is enforced until either:\n" +
							"another -cuname directive is encountered;\n" +
							"+dvt_init+ directive is encountered;\n" +
							"the end of the default.build file.")

			.put("disable_ext",
					"" +
							"THIS DIRECTIVE IS DEPRECATED!\nYou should use +dvt_ext_unmapped+<syntax> instead.\n" +
							"In dvt.vlog compatibility mode parse all unmapped files using System Verilog 1800-2009.\n" +
							"In dvt.vhdl compatibility mode parse all unmapped files using VHDL 1076-2000.")

			.put("disable_ext+all",
					"" +
							"THIS DIRECTIVE IS DEPRECATED!\nYou should use +dvt_ext_unmap_all instead.\n" +
							"All top files are parsed with the syntax for unmapped extensions, regardless of their extension.\n" +
							"If the syntax for unmapped extensions is SKIP the directive has no effect.\n" +
							"This directive takes precedence over other extension mapping directives.")

			.put("dvt_prepend_init",
					"You can use a +dvt_prepend_init section to specify directives like +define, +dvt_setenv, +incdir etc. " +
							"that are prepended to all +dvt_init sections. All directives between +dvt_prepend_init and the " +
							"next +dvt_init will be \"copied\" in all subsequent +dvt_init sections.")

			.put("dvt_init",
					"+dvt_init[+<compat_mode>]\nThis directive is used to specify a compatibility mode.\nEquivalent with a new invocation.\nIt resets all previous directives! " +
							"Available compatibility modes are: dvt, ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun, gcc, ius.perspec. " +
							"If a compatibility mode is not specified, it defaults to: dvt.")

			.put("dvt_init_auto",
					"+dvt_init_auto[+<compat_mode>]\nAutomatically identify and compile all the source files in the compilation root. " +
							"The compilation root defaults to the project directory and can be changed using +dvt_compilation_root+ directive. " +
							"Available compatibility modes are: dvt, ius.irun, xcelium.xrun, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun, gcc. " +
							"If a compatibility mode is not specified, it defaults to: dvt.")

			.put("dvt_init_xilinx",
					"+dvt_init_xilinx[+<lib1>+<lib2+...>]\nCompile the specified libraries from the $DVT_XILINX_HOME installation.")

			.put("dvt_init_altera",
					"+dvt_init_altera[+<lib1>+<lib2+...>]\nCompile the specified libraries from the $QUARTUS_ROOTDIR installation.")

			.put("dvt_init_questa_libs",
					"+dvt_init_questa_libs[+<lib1>+lib2+...>]\nCompile the specified libraries from the $MTI_HOME installation.")

			.put("dvt_init_uvvm",
					"+dvt_init_uvvm\nCompile the UVVM library sources.")

			.put("dvt_init_uvvm_vvc",
					"+dvt_init_uvvm_vvc\nCompile the UVVM_VVC library sources.\n" +
							"List the source files of your VVC in a new invocation in the same library.")

			.put("dvt_init_osvvm",
					"+dvt_init_osvvm\nCompile the OSVVM library sources.")

			.put("dvt_init_from_simlog",
					"+dvt_init_from_simlog[+<compat_mode>]+<simulation_logfile>" +
							"\nCompile using arguments extracted from the provided simulator log file." +
							"The simulator which generated the logfile is detected from its content, unless a compatibility " +
							"mode is specified: ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vsim and questa.vcom.")

			.put("dvt_init_precompiled_db_load",
					"+dvt_init_precompiled_db_load\n" +
							"This directive is used to specify a precompiled library to load. " +
							"Only one precompiled load invocation is allowed. " +
							"The precompiled load invocation must be specified before any other invocation.")

			.put("dvt_env",
					"+dvt_env+<var>=<value>\nDefine an environment variable.\nThe value is optional.\n" +
							"Its value is visible for subsequent directives and during parsing.\n" +
							"The environment variable is cleared by the next +dvt_init+ directive.\n" +
							"If the variable is already defined in the underlying shell or by previous directives, it will be overridden.")

			.put("dvt_setenv",
					"+dvt_setenv+<var>=<value>\nDefine an environment variable.\nThe value is optional.\n" +
							"Its value is visible for subsequent directives and during parsing.\n" +
							"The environment variable is cleared by the next +dvt_init+ directive.\n" +
							"If the variable is already defined in the underlying shell or by previous directives, it will be overridden.")

			.put("dvt_env_no_override",
					"+dvt_env_no_override+<var>=<value>\nDefine an environment variable.\nThe value is optional.\n" +
							"Its value is visible for subsequent directives and during parsing.\n" +
							"The environment variable is cleared by the next +dvt_init+ directive.\n" +
							"If the variable is already defined in the underlying shell or by previous directives, it will not be overridden.")

			.put("dvt_setenv_no_override",
					"+dvt_setenv_no_override+<var>=<value>\nDefine an environment variable.\nThe value is optional.\n" +
							"Its value is visible for subsequent directives and during parsing.\n" +
							"The environment variable is cleared by the next +dvt_init+ directive.\n" +
							"If the variable is already defined in the underlying shell or by previous directives, it will not be overridden.")

			.put("dvt_ext_included",
					"+dvt_ext_included+by_parent/by_ext\n" +
							"Specify the syntax for included files.\n" +
							"by_parent: parsed with the same syntax as the including file.\n" +
							"by_ext: parsed with the syntax to which the file's extension is currently mapped to.")

			.put("dvt_extended_checks",
					"+dvt_extended_checks+auto\n" +
							"By default, during incremental build DVT performs only a subset of all the semantic checks.\n" +
							"Specify this directive to have all of the checks automatically performed at incremental build.")

			.put("dvt_e_as_computed_translate_method",
					"DEPRECATED: Specify user-defined methods which are used in 'as computed' macros [<package_name>::]<struct_name>.<method_name>." +
							"\nThe <package> is optional and defaults to '''main''' if not specified.")

			.put("dvt_e_as_computed_translate_method_disable",
					"Disable automatic translation of a particular 'e Language' method used by 'as computed' execution [<package_name>::]<struct_name>.<method_name>." +
							"\nThe <package> is optional and defaults to '''main''' if not specified.")

			.put("dvt_defparam",
					"+dvt_defparam+<path.to.param>=<value>\n" +
							"Overrides the parameter at the given hierarchy path with 'value'.\n" +
							"Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. " +
							"Expressions are NOT allowed for override, only simple values!")

			.put("dvt_ext_map",
					"+dvt_ext_map+<syntax>+<ext>\nFiles with extension <ext> will be parsed with <syntax>.")

			.put("dvt_cdt_file_type_map",
					"+dvt_cdt_file_type_map+<CDT_file_type>+<name_or_ext>\n" +
							"Specify the CDT file type for a filename or file extension." +
							"<CDT_file_type> can be one of CPP_SOURCE, CPP_HEADER, C_SOURCE, C_HEADER" +
							"<name_or_ext> is interpreted as file extension if it starts with" +
							"a dot (like .cpp) or a filename otherwise.")

			.put("dvt_ext_unmap",
					"+dvt_ext_unmap+<ext>\nFiles with extension <ext> will be parsed using the Language Syntax for unmapped extensions.")

			.put("dvt_ext_unmapped_syntax",
					"+dvt_ext_unmapped_syntax+<syntax>\nSet the Language Syntax for Unmapped Extensions.")

			.put("dvt_ext_unmap_all",
					"All files are parsed using the Language Syntax for Unmapped Extensions.")

			.put("dvt_keyword_set",
					"+dvt_keyword_set+<kwset>\n" +
							"THIS DIRECTIVE IS DEPRECATED!\n" +
							"All the top files, library files or files in library directories which are specified after a\n" +
							"+dvt_keyword_set+<kwset> directive will be compiled using <kwset> as keyword set (language syntax).")

			.put("dvt_preprocess_translate_pragmas",
					"dvt_preprocess_translate_pragmas+<pragma1>+<pragma2>+...\n" +
							"Instructs DVT to skip analyzing the code between pragmas such as \n\n" +
							"// <pragma> translate_off \n" +
							"<CODE>\n" +
							"// <pragma> translate_on.\n\n" +
							"You can specify any number of pragmas as arguments to this directive, separated by '+';" +
							"for example:\n" +
							"+dvt_preprocess_translate_pragmas+pragma+synopsys+synthesis\n\n" +
							"NOTE: In VHDL, the code background will be highlighted, but it will still be analyzed.")

			.put("dvt_skip_ext",
					"+dvt_skip_ext+<ext>\n" +
							"Do not parse top files with extension <ext>.\n" +
							"The dot (.) for specifying <ext> is optional.")


			.put("dvt_test",
					"+dvt_test+<path>\n" +
							"Specify a top file and mark it as test.")


			.put("dvt_undefine",
					"+dvt_undefine+<DEFINE_NAME>\n" +
							" Undefines <DEFINE_NAME> preprocessing symbol. " +
							"Equivalent with `undef <DEFINE_NAME>. " +
							"The +dvt_undefine directives are applied on top of all other specified +defines. " +
							"Ordering relative to other specified top files is relevant.")

			.put("dvtcompat",
					"THIS DIRECTIVE IS DEPRECATED! Use +dvt_init+<compat_mode> instead")

			.put("extinclude",
					"vcs.vlogan compatibility mode specific.\n\n" +
							"The included files are parsed using the syntax as specified by directives," +
							"\nthat is using by ext syntax (if explicit) or the syntax for unmapped extensions.\n" +
							"It overrides the default behavior.")

			.put("incdir",
					"+incdir+<path/to/directory>\n" +
							"-incdir <path/to/directory>\n" +
							"Indicate search directories for files included with `include preprocessing directive.")

			.put("libext",
					"+libext+<ext1>+<ext2>+...\nSpecify accepted extensions for files in the library directories." +
							"\nNote: there are no default extensions, .v and .sv don't have a special status.")

			.put("librescan",
					"+librescan / -librescan\n" +
							"When DVT finds an unresolved module reference in a library file or directory\n" +
							"it will scan for the unresolved reference starting from the first specified library; by default\n" +
							"(librescan not specified) it starts scanning from the library which introduced the unresolved reference\n" +
							"and continues in the order in which libraries were specified.")

			.put("libmap",
					"-libmap <path>\n" +
							"Specify the Verilog library map file.")

			.put("ovmhome",
					"Equivalent to the default configuration directives for OVM libraries.\n" +
							"i.e.: $OVM_HOME/src/ovm_pkg.sv ,+incdir+$OVM_HOME/src/. OVM_HOME must be set.")

			.put("uvmhome",
					"Equivalent to the default configuration directives for UVM libraries.\n" +
							"i.e.: $UVM_HOME/src/uvm_pkg.sv ,+incdir+$UVM_HOME/src/. UVM_HOME must be set.")

			.put("uvmexthome",
					"Load the UVM extension files from the specified <path>. Should be used in conjunction with '-uvmhome'." +
							" Check out the 'All Build Directives' documentation chapter for a detailed description.")

			.put("top",
					"-top <name> Specify top configuration name.")

			.put("timescale",
					"-timescale <time_unit>/<time_precision> Set default timescale for modules.")

			.put("override_timescale",
					"-override_timescale <time_unit>/<time_precision> Overrides all timescale specifications for modules.")

			.put("dvt_e_vtop",
					"+dvt_e_vtop+\"pkg_name::SUBTYPE unit_name\" Specify a verification top unit.\n" +
							"Subtype and package name are optional. Quotes are mandatory when specifying a subtype.\n" +
							"Multiple top units may be specified.")

			.put("uvm",
					"Load the UVM library. This directive has compatibility mode specific behavior." +
							" Check out the 'All Build Directives' documentation chapter for a detailed description.")

			.put("ml_uvm",
					"Load the UVM_ML library. This directive has compatibility mode specific behavior." +
							" Check out the 'All Build Directives' documentation chapter for a detailed description.")

			.put("ovm",
					"Load the OVM library. This directive has compatibility mode specific behavior." +
							" Check out the 'All Build Directives' documentation chapter for a detailed description.")

			.put("vmm",
					"Load the VMM library. This directive has compatibility mode specific behavior." +
							" Check out the 'All Build Directives' documentation chapter for a detailed description.")

			.put("pvalue",
					"vcs.vlogan, vcs.vhdlan compatibility mode specific.\n" +
							"-pvalue+<path.to.param>=<value>\n" +
							"Overrides the parameter at the given hierarchy path with 'value'.\n" +
							"Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. " +
							"Expressions are NOT allowed for override, only simple values!")

			.put("sverilog",
					"vcs.vlogan compatibility mode specific.\nSets the syntax for unmapped extensions to SystemVerilog." +
							"\nThis directive has precedence over +v2k.")

			.put("systemverilogext",
					"vcs.vlogan compatibility mode specific.\n+systemverilogext+<ext>\nFiles with <ext> extension are parsed using the SystemVerilog syntax.\n" +
							"Multiple extensions may be specified: <ext1>+<ext2>+... \n" +
							"The dot (.) for specifying the extension is optional.")

			.put("v",
					"-v <path>\n Specify a Verilog library file.")

			.put("v2k",
					"vcs.vlogan compatibility mode specific.\nSets the syntax for unmapped extensions to Verilog 2001.")

			.put("verilog1995ext",
					"vcs.vlogan compatibility mode specific.\n+verilog1995ext+<ext>" +
							"\nAll files with <ext> extension are parsed using the Verilog 1995 syntax.\n" +
							"Multiple extensions may be specified: <ext1>+<ext2>+... \n" +
							"The dot (.) for specifying the extension is optional.")

			.put("verilog2001ext",
					"vcs.vlogan compatibility mode specific.\n+verilog2001ext+<ext>" +
							"\nAll files with <ext> extension are parsed using the Verilog 2001 syntax.\n" +
							"Multiple extensions may be specified: <ext1>+<ext2>+... \n" +
							"The dot (.) for specifying the extension is optional.")

			.put("vhdl87",
					"vcs.vhdlan compatibility mode specific.\nSets the syntax for unmapped extensions to VHDL 1076-1987.")

			.put("y", "-y <path>\nSpecify a Verilog library directory.")

			.put("f", "-f <path>\nSpecify an argument file to be included.")

			.put("F", "-F <path>\nSpecify an argument file to be included.\n" +
					"Its behaviour is not consistent across simulators, so DVT treats it according to the compatibility mode:\n" +
					"vcs,dvt: when analyzing the contents of the included argument file,\n" +
					"all relative paths are resolved as relative to the parent directory of the argument file\n" +
					"it is equivalent to changing the compulation root to be the parent directory of the argument file;\n" +
					"\n" +
					"ius: when analyzing the contents of the included argument file, relative paths are\n" + 
					"resolved as relative to the compilation root except for relative top file paths which are resolved as follows:\n" + 
					"\t- first, as relative to the parent directory of the argument file\n" +
					"\t- if not found, as relative to the compilation root")

			.put("dvt_include_build",
					"+dvt_include_build+<path>\nFunctionally identical to -F except that all relative paths are resolved as relative to the grandparent directory of the argument file." +
							"\nTypically used to reuse default.build files of related projects: relative paths specified " +
							"within the included build file will be correctly solved as relative to the referred project\u2019s root directory.")

			.put("work", "-work <lib_name>\nCompile top files into library <lib_name>.")

			.put("w",
					"vcs.vhdlan compatibility mode specific.\n-w <lib_name>\nCompile top files into library <lib_name>")

			.put("defparam",
					"xcelium.xrun compatibility mode specific.\n" +
							"-defparam <path.to.param>=<value>\n" +
							"Overrides the parameter at the given hierarchy path with 'value'.\n" +
							"Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. " +
							"Expressions are NOT allowed for override, only simple values!")

			.put("vlogext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-vlogext <ext>" +
							"\nAppends specified extension to the Verilog2001 mapping.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -vlogext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("vlog_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-vlog_ext <ext>" +
							"\nOverrides the extension mapping for Verilog2001.\n" +
							"If multiple -vlog_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> makes this directive behave the same as -vlogext, i.e.: -vlog_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -vlog_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("vlog95_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-vlog95_ext <ext>" +
							"\nOverrides the extension mapping for Verilog95.\n" +
							"If multiple -vlog95_ext directives are used in the same invocation,\n" +
							"the first one will override the default mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -vlog95_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -vlog95_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("sysv_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-sysv_ext <ext>" +
							"\nOverrides the extension mapping for SystemVerilog.\n" +
							"If multiple -sysv_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -sysv_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -sysv_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("e_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-e_ext <ext>" +
							"\nOverrides the extension mapping for E.\n" +
							"If multiple -e_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -e_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -e_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("vhdlext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-vhdlext <ext>\n" +
							"Appends specified extension to the VHDL mapping.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): " +
							"-vhdlext <ext1>,<ext2>,... .\nThe dot (.) for specifying the extensions is mandatory.")

			.put("vhdl_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-vhdl_ext <ext>\n" +
							"Overrides the extension mapping for VHDL.\n" +
							"If multiple -vhdl_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -vhdl_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -vhdl_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("amsvlog_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n-amsvlog_ext <ext>" +
							"\nOverrides the extension mapping for Verilog-AMS.\n" +
							"If multiple -amsvlog_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -amsvlog_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -amsvlog_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("amsvhdl_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-amsvhdl_ext <ext>\n" +
							"Overrides the extension mapping for VHDL-AMS.\n" +
							"If multiple -amsvhdl_ext directives are used in the same invocation,\n" +
							"the first one will override the mapping and the rest will append the extensions.\n" +
							"Using a '+' in front of <ext> will no longer make this directive override the mapping.\n" +
							"It will simply append to it; i.e.: -amsvhdl_ext +<ext>.\n" +
							"Multiple extensions may be specified, seperated by a comma (,): -amsvhdl_ext <ext1>,<ext2>,... \n" +
							"The dot (.) for specifying the extensions is mandatory.")

			.put("default_ext",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-default_ext <syntax>\n Sets the syntax for unmapped extensions to <syntax>.")

			.put("v1995",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces Verilog95 as default syntax for all Verilog sources. Does not affect SystemVerilog sources.\n" +
							"If both this directive and -sv are used in the same invocation, -sv wins and -v1995 is ignored.")

			.put("v95",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces Verilog95 as default syntax for all Verilog sources. Does not affect SystemVerilog sources.\n" +
							"If both this directive and -sv are used in the same invocation, -sv wins and -v95 is ignored.")

			.put("sv",
					"In ius.irun, xcelium.xrun, questa.vlog and questa.qrun compatibility mode, " +
							"enforces SystemVerilog as default syntax for all Verilog sources.\n" +
							" In ius.irun and xcelium.xrun modes, it has precedence over -v95 or -v1995.")

			.put("v93",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces VHDL-93 as default syntax for all VHDL sources.")

			.put("v200x",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces VHDL-2008 as default syntax for all VHDL sources.")

			.put("ams",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces AMS mode.\nThe language syntax for Verilog is changed to Verilog-AMS-2.3 and for VHDL is changed to VHDL-AMS-99.")

			.put("svams_2019",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"Enforces SV-AMS mode.\nThe language syntax for SystemVerilog is changed to SystemVerilog-AMS.")

			.put("sndefine",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-sndefine <var>\nDeclares a preprocess define.")

			.put("snpath",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-snpath <path>\nAppends the specified path to the SPECMAN_PATH environment variable.")

			.put("snload",
					"ius.irun, xcelium.xrun compatibility mode specific.\n" +
							"-snload <path>\nLoad the specified top file.")

			.put("asext",
					"-asext <ext>[,<ext>]\nEquivalent to -as_ext +<ext>[,<ext>]")

			.put("ccext",
					"-ccext <ext>\nEquivalent to -c_ext +<ext>[,<ext>]")

			.put("cxxext",
					"-cxxext <ext>\nEquivalent to -cpp_ext +<ext>[,<ext>]")

			.put("objext",
					"-objext <ext>\nEquivalent to -o_ext +<ext>[,<ext>]")

			.put("a_ext",
					"-a_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as Assembly files and will be skipped.")

			.put("as_ext",
					"-as_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as Assembly files and will be skipped.")

			.put("c_ext",
					"-c_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as C source files and will be skipped.")

			.put("cpp_ext",
					"-cpp_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will treated as C++ source files and will be be skipped.")

			.put("dynlib_ext",
					"-dynlib_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as Dynalib files and will be skipped.")

			.put("o_ext",
					"-o_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as Object files and will be skipped.")

			.put("spice_ext",
					"-spice_ext [+]<ext>[,<ext>]\n" +
							"Files with <ext> will be treated as SPICE source files and will be skipped.")
			.put("dvt_skip_compile",
					"+dvt_skip_compile+<pattern>[+not|+regex|+regex+not]\n" +
							"Instructs DVT to skip analyzing the files whose absolute path matches the specified <pattern>.\n" +
							"When specified without +regex+ you can use wildcards such as '*' (any string) and '?' (any character).\n" +
							"When specified with +regex+ you can use any Perl-like regular expression.\n" +
							"When prefixed with +not+ the paths which did not match the <pattern> are skipped.")

			.put("dvt_shallow_compile",
					"+dvt_shallow_compile+<mode>[+not|+regex|+regex+not]+<pattern>\n" +
							"Instructs DVT to shallow compile elements or paths, based on the specified <mode>. Available modes are: FILE, MODULE, FUNCTION.\n" +
							"Matching for files is done based on absolute paths. Matching for modules and functions is done based on the fully qualified name.\n" +
							"When specified without +regex+ you can use wildcards such as '*' (any string) and '?' (any character).\n" +
							"When specified with +regex+ you can use any Perl-like regular expression.\n" +
							"When prefixed with +not+ the elements or paths which did not match the <pattern> are shallow compiled.")

			.put("G",
					"questa.vlog, questa.vcom compatibility mode specific.\n" +
							"-G <path/to/param>=<value>\n" +
							"Overrides the parameter at the given hierarchy path with 'value'.\n" +
							"Works similar to SystemVerilog defparam statement, but has a higher priority and can also override localparams. " +
							"Expressions are NOT allowed for override, only simple values!")
			.put("sv05compat",
					"questa.vlog compatibility mode specific.\n" +
							"-sv05compat Use SystemVerilog 2005 syntax flavor")
			.put("sv09compat",
					"questa.vlog compatibility mode specific.\n" +
							"-sv09compat Use SystemVerilog 2009 syntax flavor")
			.put("sv12compat",
					"questa.vlog compatibility mode specific.\n" +
							"-sv12compat Use SystemVerilog 2012 syntax flavor")
			.put("vlog95compat",
					"questa.vlog compatibility mode specific.\n" +
							"-vlog95compat Use Verilog 1995 syntax flavor")
			.put("vlog01compat",
					"questa.vlog compatibility mode specific.\n" +
							"-vlog01compat  Use Verilog 2001 syntax flavor")
			.put("svfilesuffix",
					"questa.vlog compatibility mode specific.\n" +
							"-svfilesuffix=<ext1>[,<ext2>...] All files with <ext1>, <ext2>, ... extensions are parsed as SystemVerilog")
			.put("87",
					"questa.vcom compatibility mode specific.\n" +
							"-87 Enable support for VHDL 87")
			.put("93",
					"questa.vcom compatibility mode specific.\n" +
							"-93 Enable support for VHDL 93")
			.put("2002",
					"questa.vcom compatibility mode specific.\n" +
							"-2002 Enable support for VHDL 2002")
			.put("2008",
					"questa.vcom compatibility mode specific.\n" +
							"-2008 Enable support for VHDL 2008")
			.put(MinTypMax.MIN.getDirective().substring(1), MinTypMax.MIN.getHelp())
			.put(MinTypMax.TYP.getDirective().substring(1), MinTypMax.TYP.getHelp())
			.put(MinTypMax.MAX.getDirective().substring(1), MinTypMax.MAX.getHelp())
			.putAll(DIRECTIVE_KEYWORDS_HELP_TEXT)
			.build();
}
