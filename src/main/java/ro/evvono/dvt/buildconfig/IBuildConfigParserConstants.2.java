package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;

/**
 * Constants of the build-config parser: the language syntax and library enums, plus string
 * constants for build-config attributes, command-line switches, environment variables and
 * library home locations.
 */
public interface IBuildConfigParserConstants {
	/**
	 * Each constant maps to a language kind, a canonical id, and one or more user-facing names
	 * that are accepted when parsing.
	 */
	public static enum LanguageSyntax {
		VERILOG_AMS_23(LanguageKind.VLOG, "VAMS-2.3", "Verilog_AMS_23"), 		
		SYSTEMVERILOG_AMS(LanguageKind.VLOG, "SVAMS", "SystemVerilog_AMS"), 
		VERILOG_1364_1995_IUS(LanguageKind.VLOG, "1364-1995-ius", "Verilog_95_IUS"), 
		VERILOG_1364_1995(LanguageKind.VLOG, "1364-1995", "Verilog_95"),
		VERILOG_1364_2001_noconfig(LanguageKind.VLOG,"1364-2001-noconfig", "Verilog_2001_noconfig"),
		VERILOG_1364_2001(LanguageKind.VLOG,"1364-2001", "Verilog_2001"), 
		VERILOG_1364_2005(LanguageKind.VLOG,"1364-2005", "Verilog_2005"), 
		SYSTEMVERILOG_1800_2005(LanguageKind.VLOG, "1800-2005", "SystemVerilog_2005"), 
		SYSTEMVERILOG_1800_2009(LanguageKind.VLOG, "1800-2009", "SystemVerilog_2009"), 
		SYSTEMVERILOG_1800_2012(LanguageKind.VLOG, "1800-2012", "SystemVerilog_2012", "SystemVerilog"),
		SYSTEMVERILOG_1800_2023(LanguageKind.VLOG, "1800-2023", "SystemVerilog_2023", "SystemVerilog"),
		E_1647_2011(LanguageKind.E, "1647-2011", "e_2011", "e"),
		SLN(LanguageKind.SLN, "sln", "SLN"), 
		MSDL(LanguageKind.MSDL, "sdl", "MSDL", "M-SDL"), 
		PSS(LanguageKind.PSS, "pss", "PSS"),
		VHDL_1076_1987(LanguageKind.VHDL,"1076-1987", "VHDL_87"),
		VHDL_1076_1993(LanguageKind.VHDL,"1076-1993", "VHDL_93"),
		VHDL_1076_1_1999(LanguageKind.VHDL,"1076.1-1999", "VHDL_AMS_99"),
		VHDL_1076_2000(LanguageKind.VHDL,"1076-2000", "VHDL_2000"),
		VHDL_1076_2002(LanguageKind.VHDL,"1076-2002", "VHDL_2002"),
		VHDL_1076_1_2007(LanguageKind.VHDL,"1076.1-2007", "VHDL_AMS_2007"),
		VHDL_1076_2008(LanguageKind.VHDL,"1076-2008", "VHDL_2008", "VHDL"),
		C(LanguageKind.CPP, "cpp", "c", "cpp"), 
		SO(LanguageKind.SO, "so", "shared object"), 
		/**
		 * SKIP and SYNTAX_FOR_UNMAPPED have no language kind, so callers must handle a null
		 * languageKind.
		 */
		SKIP(null, "skip", "Skip"),//provided if user wants to skip file
		SYNTAX_FOR_UNMAPPED(null, "syntax for unmapped", "Language Syntax for unmapped extensions"),
		;
		
		/**
		 * The names are ordered, and a name may be shared across constants; see from, getName and
		 * getFirstName.
		 */
		public final Set<String> names;
		public final String id;
		public final LanguageKind languageKind;
		LanguageSyntax(LanguageKind languageKind, String id, String... names){
			this.id = id;
			// LinkedHashSet keeps the declaration order that getName and getFirstName rely on. It
			// also silently drops a repeated alias, as in C, where "cpp" stays only once.
			this.names = new LinkedHashSet<String>(Arrays.asList(names));
			this.languageKind = languageKind;
		}
		
		/**
		 * Matches the id first, then every alias, ignoring case, and scans the constants in
		 * declaration order. If an alias is shared, as "SystemVerilog" is by the 2012 and 2023
		 * entries, the earlier constant wins. Reordering the constants therefore changes which
		 * syntax a generic name resolves to. Returns null for null or unknown input.
		 */
		public static LanguageSyntax from(String syntaxName) {
			if (syntaxName == null)
				return null;
			for (LanguageSyntax ls : LanguageSyntax.values()) {
				if (ls.id.equalsIgnoreCase(syntaxName))
					return ls;
				for (String name: ls.names) {
					if (name.equalsIgnoreCase(syntaxName))
						return ls;
				}
			}
			return null;
		}
		
		/**
		 * @return name to display for user
		 */
		public String getName() {
			// Returns the last entry of the ordered name set, so the extra generic alias wins the
			// display. For example, SYSTEMVERILOG_1800_2012 shows "SystemVerilog" and not
			// "SystemVerilog_2012". The set is never empty because every constant passes at least
			// one name.
			return (String) names.toArray()[names.size()-1];
		}
		
		/**
		 * @return first name used
		 */
		public String getFirstName() {
			// Returns the first name in declaration order. For constants with a single name, this
			// is the same value that getName returns.
			return (String) names.toArray()[0];
		}
	}
	
	public static enum DisableXilinxAlteraPrecompilation {
		XILINX,
		ALTERA,
	}
	
	/**
	 * Associates each C/C++ file type with its Eclipse CDT content-type preference key.
	 */
	public static enum CdtFileType {
		C_SOURCE("org.eclipse.cdt.core.cSource"), 
		C_HEADER("org.eclipse.cdt.core.cHeader"), 
		CPP_SOURCE("org.eclipse.cdt.core.cxxSource"), 
		CPP_HEADER("org.eclipse.cdt.core.cxxHeader");
		
		public final String PREF_KEY;
		
		CdtFileType (String prefKey){
			PREF_KEY = prefKey;
		}
		
		/**
		 * Takes the exact enum constant name, such as "C_SOURCE", and not the preference key.
		 * Unknown names yield null instead of an exception, and so does a null name, because
		 * valueOf throws on null and the catch swallows it.
		 */
		public static CdtFileType from(String name) {
			try {
				return CdtFileType.valueOf(name);
			}
			catch (Exception ex) {
				return null;
			}
		}
	}
	
	public static enum AlteraLibName {
		ALTERA_MF,
		ALTERA,
		ALTERA_LNSIM,
		LPM,
		MAX,
		MAXII,
		MAXV,
		STRATIX,
		STRATIXII,
		STRATIXIIGX,
		HARDCOPYII,
		HARDCOPYIII,
		HARDCOPYIV,
		CYCLONE,
		CYCLONEII,
		CYCLONEIII,
		CYCLONEIIILS,
		SGATE,
		STRATIXGX,
		ALTGXB,
		STRATIXGX_GXB,
		STRATIXIIGX_HSSI,
		ARRIAGX_HSSI,
		ARRIAII,
		ARRIAII_HSSI,
		ARRIAII_PCIE_HIP,
		ARRIAIIGZ,
		ARRIAIIGZ_HSSI,
		ARRIAIIGZ_PCIE_HIP,
		ARRIAGX,
		STRATIXIII,
		STRATIXIV,
		STRATIXIV_HSSI,
		STRATIXIV_PCIE_HIP,
		CYCLONEIV,
		CYCLONEIV_HSSI,
		CYCLONEIV_PCIE_HIP,
		CYCLONEIVE,
		HARDCOPYIV_HSSI,
		HARDCOPYIV_PCIE_HIP,
		STRATIXV,
		STRATIXV_HSSI,
		STRATIXV_PCIE_HIP,
		ARRIAVGZ,
		ARRIAVGZ_HSSI,
		ARRIAVGZ_PCIE_HIP,
		ARRIAV,
		CYCLONEV,
		ALTERA_MF_VER,
		ALTERA_VER,
		ALTERA_LNSIM_VER,
		LPM_VER,
		MAX_VER,
		MAXII_VER,
		MAXV_VER,
		STRATIX_VER,
		STRATIXII_VER,
		STRATIXIIGX_VER,
		ARRIAGX_VER,
		HARDCOPYII_VER,
		HARDCOPYIII_VER,
		HARDCOPYIV_VER,
		CYCLONE_VER,
		CYCLONEII_VER,
		CYCLONEIII_VER,
		CYCLONEIIILS_VER,
		SGATE_VER,
		STRATIXGX_VER,
		ALTGXB_VER,
		STRATIXGX_GXB_VER,
		STRATIXIIGX_HSSI_VER,
		ARRIAGX_HSSI_VER,
		ARRIAII_VER,
		ARRIAII_HSSI_VER,
		ARRIAII_PCIE_HIP_VER,
		ARRIAIIGZ_VER,
		ARRIAIIGZ_HSSI_VER,
		ARRIAIIGZ_PCIE_HIP_VER,
		STRATIXIII_VER,
		STRATIXIV_VER,
		STRATIXIV_HSSI_VER,
		STRATIXIV_PCIE_HIP_VER,
		STRATIXV_VER,
		STRATIXV_HSSI_VER,
		STRATIXV_PCIE_HIP_VER,
		ARRIAVGZ_VER,
		ARRIAVGZ_HSSI_VER,
		ARRIAVGZ_PCIE_HIP_VER,
		ARRIAV_VER,
		ARRIAV_HSSI_VER,
		ARRIAV_PCIE_HIP_VER,
		CYCLONEV_VER,
		CYCLONEV_HSSI_VER,
		CYCLONEV_PCIE_HIP_VER,
		CYCLONEIV_VER,
		CYCLONEIV_HSSI_VER,
		CYCLONEIV_PCIE_HIP_VER,
		CYCLONEIVE_VER,
		HARDCOPYIV_HSSI_VER,
		HARDCOPYIV_PCIE_HIP_VER
	}
	
	/**
	 * Platform line separator, so it is "\r\n" on Windows and "\n" elsewhere.
	 */
	public final static String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * ${DATETIME}, ${LINE} and ${FILE} are placeholders left in the text for substitution when the
	 * header is written. The banner lines end with "\n", while the trailing separator follows the
	 * platform.
	 */
	public static String GENERATED_BUILD_CONFIG_WARN_HEADER = "" +
			"################################################################################\n" +
			"#                    DO NOT MANUALLY EDIT THIS FILE!                           #\n" +
			"################################################################################\n" +
			"# This file contains the automatically generated build configuration (${DATETIME})\n" +
			"# requested at line ${LINE} in ${FILE}\n" +
			NEWLINE;
	
	public static String AUTOCONFIG_EXTENSION = ".auto";
	public static String FROM_SIMLOG_CONFIG_EXTENSION = ".from_simlog";
	public static String PLUS_DVT = "+dvt";
	
	public static String UNKNOWN_DIRECTIVE = "Unknown directive: ";
	
	public static String TAG_BC = "[BUILD CONFIG] ";
	public static String TAG_PARSING = "[BUILD CONFIG] parsing ";
	public static String TAG_FSACCESS = "[BUILD CONFIG] filesystem access ";
	public static String TAG_NT = "[BUILD CONFIG] lexing ";
	
	public static String LIBFILE_SUFFIX = ".libfile";
	public static String TOPFILE_PREFIX = "__vlog__";
	public static String TOPFILE_SUFFIX = "__top.sv";
	
	public static String DEFAULT_PROJECT_SETTINGS_PREFIX = ".dvt_";
	
	/**
	 * Platform path-list separator, ":" on Unix and ";" on Windows. Split results therefore depend
	 * on the host OS.
	 */
	public static String DEFAULT_PATH_SPLIT_SEPARATOR = System.getProperty("path.separator");
	public static String DEFAULT_LIBRARY_NAME = "work";
	public static String DEFAULT_LIBRARY_NAME_UPPERCASE = "WORK";
	public static String DEFAULT_LIBRARY_NAME_IUS = "worklib";
	
	public static String BUILD_CONFIG_PROBLEM_PREFIX = "BUILD_CONFIG: ";
		
	public static String PROBLEM_MESSAGE_PREFIX_AUTO = "[AUTO] ";
	public static String PROBLEM_MESSAGE_PREFIX_SIMLOG = "[SIMLOG] ";
	public static String IUS_INSTALL_LOCATION = "<IUS_install_location>";
	
	/**
	 * IUS_INSTALL_LOCATION is a placeholder prefix to be replaced with the real install directory.
	 * The list order is the order in which entries appear to the caller.
	 */
	public static List<String> PREDEFINED_VIP_SEARCH_PATHS = Arrays.asList(
			"/",
			IUS_INSTALL_LOCATION + "/specman/linux/",
			IUS_INSTALL_LOCATION + "/specman/src/",
			IUS_INSTALL_LOCATION + "/specman/docs/",
			IUS_INSTALL_LOCATION + "/specman/tcl/specman/",
			IUS_INSTALL_LOCATION + "/specman/linux/",
			IUS_INSTALL_LOCATION + "/specman/src/",
			IUS_INSTALL_LOCATION + "/specman/docs/",
			IUS_INSTALL_LOCATION + "/specman/tcl/specman/",
			IUS_INSTALL_LOCATION + "/specman/erm_lib/",
			IUS_INSTALL_LOCATION + "/specman/sn_lib/",
			IUS_INSTALL_LOCATION + "/specman/packages/",
			IUS_INSTALL_LOCATION + "/specman/uvm/uvm_lib/",
			IUS_INSTALL_LOCATION + "/specman/ovm/ovm_lib/",
			IUS_INSTALL_LOCATION + "/specman/erm_lib/",
			IUS_INSTALL_LOCATION + "/specman/sn_lib/",
			IUS_INSTALL_LOCATION + "/specman/packages/",
			IUS_INSTALL_LOCATION + "/specman/uvm/uvm_lib/",
			IUS_INSTALL_LOCATION + "/specman/ovm/ovm_lib/"
			);
	
	/**
	 * The path is relative to the IUS_INSTALL_LOCATION placeholder, not absolute.
	 */
	public static String XRUN_VAMS_INCDIR_RELATIVE_LOCATION = IUS_INSTALL_LOCATION + "/tools/spectre/etc/ahdl";
	
	public static String ATTRIBUTE_DPI = "ATTRIBUTE_DPI";
	public static String ATTRIBUTE_TOKEN = "ATTRIBUTE_TOKEN";
	public static String ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE = "ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE";
	public static String ATTRIBUTE_CALL_DEPTH = "ATTRIBUTE_CALL_DEPTH";
	public static String ATTRIBUTE_DVTKWSET = "ATTRIBUTE_DVTKWSET";
	public static String ATTRIBUTE_INCLUDED_OBEYS_EXTENSION = "ATTRIBUTE_INCLUDED_OBEYS_EXTENSION";
	public static String ATTRIBUTE_EXTENSION_KEYWORDSET_MAP = "ATTRIBUTE_EXTENSION_KEYWORDSET_MAP"; 
	public static String ATTRIBUTE_DEFAULT_KEYWORDSET = "ATTRIBUTE_DEFAULT_KEYWORDSET";
	public static String ATTRIBUTE_AMS_MODE = "ATTRIBUTE_AMS_MODE";
	public static String ATTRIBUTE_CUNAME_START = "ATTRIBUTE_CUNAME_START";
	public static String ATTRIBUTE_CUNAME_END = "ATTRIBUTE_CUNAME_END";
	public static String ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS = "ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS";
	public static String ATTRIBUTE_LANGUAGE_SYNTAX = "ATTRIBUTE_LANGUAGE_SYNTAX";
	public static String ATTRIBUTE_TEST_FILE = "ATTRIBUTE_TEST_FILE";
	public static String ATTRIBUTE_SKIP_COMPILE = "ATTRIBUTE_SKIP_COMPILE";
	public static String ATTRIBUTE_OVERRIDE_PARAMETERS = "ATTRIBUTE_OVERRIDE_PARAMETERS";
	public static String ATTRIBUTE_SHALLOW_COMPILE = "ATTRIBUTE_SHALLOW_COMPILE";
	public static String ATTRIBUTE_SHALLOW_COMPILE_MODE = "ATTRIBUTE_SHALLOW_COMPILE_MODE";
	public static String ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE";
	public static String ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE";
	public static String ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME = "ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME";
	public static String ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME = "ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME";
	public static String ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME = "ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME";
	public static String ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME = "ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME";
	public static String ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME = "ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME";
	public static String ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME = "ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME";
	public static String ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME = "ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME";
	public static String ATTRIBUTE_INCREMENTAL_PROFILE = "ATTRIBUTE_INCREMENTAL_PROFILE";
	public static String ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS = "ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS";
	public static String ATTRIBUTE_WILDCARD_FILE = "ATTRIBUTE_WILDCARD_FILE";
	public static String ATTRIBUTE_CSV_SHEET = "ATTRIBUTE_CSV_SHEET";
	@Deprecated
	public static String ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD = "ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD";
	public static String ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE = "ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE";
	public static String ATTRIBUTE_DISABLE_INCREMENTAL_DB_SAVE = "ATTRIBUTE_DISABLE_INCREMENTAL_DB_SAVE";
	public static String ATTRIBUTE_COMMENT_LINES_LIST = "ATTRIBUTE_COMMENT_LINES_LIST";
	public static String ATTRIBUTE_AS_COMPUTED_AUTO_TRANSLATE_METHOD_DISABLE = "ATTRIBUTE_AS_COMPUTED_AUTO_TRANSLATE_METHOD_DISABLE";
	public static String ATTRIBUTE_INVOCATION_LIBRARY = "ATTRIBUTE_INVOCATION_LIBRARY";
	public static String ATTRIBUTE_AMSCOMPILEFILE_LIB = "ATTRIBUTE_AMSCOMPILEFILE_LIB";
	public static String ATTRIBUTE_IGNORE_TOP = "ATTRIBUTE_IGNORE_TOP";
	public static String ATTRIBUTE_LINE = "ATTRIBUTE_LINE";
	public static String ATTRIBUTE_FILE = "ATTRIBUTE_FILE";
	public static String ATTRIBUTE_UVM_TOP_SPECIFICATION = "ATTRIBUTE_UVM_TOP_SPECIFICATION";
	
	public static String MINUS_UPPERCASE_F = "-F";
	public static String MINUS_LOWERCASE_F = "-f";
    public static String MINUS_FILE = "-file";
	public static String MINUS_SVR = "-svr";
	public static String MINUS_PSF = "-psf";
	public static String MINUS_SLN = "-sln";
	public static String MINUS_PSS = "-pss";
	
	public static String DVT_INCLUDE_BUILD = "+dvt_include_build+";
	
	public static String DVT_XILINX_HOME = "DVT_XILINX_HOME";
	public static String QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";
	public static String PERSPEC_HOME = "PERSPEC_HOME";
	
	/**
	 * Maps each DVT_*_HOME variable name to a distribution-relative library folder. ImmutableMap
	 * keeps insertion order and rejects duplicate keys at build time, so adding an existing key
	 * fails during class initialization.
	 */
	public static Map<String,String> DVT_DISTRO_LIB_HOMES = new ImmutableMap.Builder<String, String>()
			.put("DVT_OVM_HOME", "/predefined_projects/libs/ovm-2.1.2")
			.put("DVT_UVM_HOME", "/predefined_projects/libs/uvm-1.2")
			.put("DVT_VMM_HOME", "/predefined_projects/libs/vmm-1.2.2b")
			.put("DVT_VAMS_HOME", "/predefined_projects/libs/vlog_ams_std_defs/2.4.0")
			.put("DVT_OSVVM_HOME", "/predefined_projects/libs/osvvm_2017.05")
			.put("DVT_UVVM_HOME", "/predefined_projects/libs/uvvm_v2017.12.20")
			.put("DVT_SYSTEMC_HOME", "/predefined_projects/libs/systemc-2.3.1a")
			.put("DVT_PSS_CPP_HOME", "/predefined_projects/libs/pss-cpp_v2018.05.16")
			.build();
	
	public static String DVT_HOME = "DVT_HOME";
	
	public static String MINUS_OVM = "-ovm";
	public static String OVM_HOME = "OVM_HOME";
	public static String DVT_OVM_HOME = "DVT_OVM_HOME";
	
	public static String MINUS_UVM = "-uvm";
	public static String UVM_HOME = "UVM_HOME";
	public static String DVT_UVM_HOME = "DVT_UVM_HOME";
	
	public static String MINUS_VMM = "-vmm";
	public static String VMM_HOME = "VMM_HOME";
	public static String DVT_VMM_HOME = "DVT_VMM_HOME";

	public static String UVVM_HOME = "UVVM_HOME";
	public static String DVT_UVVM_HOME = "DVT_UVVM_HOME";
	
	public static String OSVVM_HOME = "OSVVM_HOME";
	public static String DVT_OSVVM_HOME = "DVT_OSVVM_HOME";
	
	/** System C **/
	public static String SYSTEMC_HOME = "SYSTEMC_HOME";
	public static String DVT_SYSTEMC_HOME = "DVT_SYSTEMC_HOME";
	
	/** PSS CPP **/
	public static String PSS_CPP_HOME = "PSS_CPP_HOME";
	public static String DVT_PSS_CPP_HOME = "DVT_PSS_CPP_HOME";
	
	public static String DVT_VAMS_HOME = "DVT_VAMS_HOME";

	
	public static String MINUS_OVMHOME = "-ovmhome";
	public static String MINUS_UVMHOME = "-uvmhome";
	public static String MINUS_VMMHOME = "-vmmhome";
	public static String MINUS_ML_UVM = "-ml_uvm";
	public static String MINUS_UVMEXTHOME = "-uvmexthome";
	public static String MINUS_LIBEXT = "-libext";
	public static String PLUS_LIBEXT = "+libext";
	
	public static String DVT_DISABLE_COLLECT_PORTCONNECTIONS = "+dvt_disable_collect_portconnections";
	
	public static String DVT_ENV = "+dvt_env";
	public static String DVT_SETENV = "+dvt_setenv";
	/**
	 * Appends "+" to give "+dvt_setenv+", the form that carries a NAME=value argument.
	 */
	public static String DVT_SETENV_DIRECTIVE = DVT_SETENV+"+";
	/**
	 * Group 1 is the prefix ("-setenv " or "+dvt_env+" / "+dvt_setenv+"), and group 2 is set only
	 * for the "_no_override" form. Group 3 is the variable name, which may also contain "$", "{"
	 * and "}". Group 4 is the value after "=", or null when there is no "=". For example,
	 * "+dvt_setenv+A=b" gives name "A" and value "b".
	 */
	public static Pattern DVT_ENV_PATTERN = Pattern.compile("(:?-setenv |\\+dvt_(?:set)?env(_no_override)?\\+)([a-zA-Z_][a-zA-Z0-9_${}]*)(?:=(.*))?");
	
	public static String DVT_TEST = "+dvt_test+";
	public static String DVT_WREAL = "+dvt_wreal";
	
    /** Verilog Keyword Set Options **/
	public static String DVTKWSET = "+dvt_keyword_set+";

	public static String PLUS_LIBRESCAN = "+librescan";
	public static String MINUS_LIBRESCAN = "-librescan";
	public static String MINUS_TOP = "-top";
	
	public static String MINUS_TIMESCALE = "-timescale";
	public static String MINUS_OVERRIDE_TIMESCALE = "-override_timescale";
	
	public static String PLUS_ELABORATION_LIBLIST = "+dvt_elaboration_liblist";
	
	public static String PLUS_NCTOP = "+nctop";
	public static String PLUS_XMTOP = "+xmtop";
	public static String VTOP = "+dvt_e_vtop+";
	
	public static String MINUS_LIBMAP = "-libmap";
	public static String MINUS_PKGSEARCH = "-pkgsearch";
	public static String MINUS_RNM_TECH = "-rnm_tech";
	public static String MINUS_RNM_COERCE = "-rnm_coerce";
	public static String MINUS_RNM_COERCE_NONE_VALUE = "none";
	/**
	 * Unlike the other switches, this one carries a trailing space, so it matches only when an
	 * argument follows.
	 */
	public static String MINUS_LIBLIST = "-liblist ";
	public static String MINUS_REFLIB = "-reflib";
	
	public static String MINUS_SV_LIB = "-sv_lib";
	public static String MINUS_SV_LIBLIST = "-sv_liblist";
	public static String MINUS_SV_ROOT = "-sv_root";
	
	public static String VERILOG2001EXT = "+verilog2001ext+";
	public static String VERILOG1995EXT = "+verilog1995ext+";
	
}
