/*
 * Defines the shared vocabulary of the build-configuration parser. ToolCompat profiles pair file
 * extensions with LanguageSyntax values and carry predefined SV and C defines and C include
 * directories. Directive is a self-registering catalog of "+name" build directives, each with a
 * default, a duplicate-handling strategy and a language scope. Option strings, regex patterns and
 * canned invocation text for prebuilt libraries complete the set. Each Directive adds itself to a
 * static list as it is constructed, and a static block placed after all of them builds the name
 * index and the set of global directives, so declaration order inside Directive matters. Static
 * helpers resolve an install directory from the environment and the per-project data directory
 * from the active build configuration.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTStringUtil;


/*
 * Constant strings and enums that describe build tools, their file extensions,
 * their predefined defines and include directories.
 */
public interface IBuildConfigParserConstants {

	/** variables */
	public static final String DVT_DATA_ENV_VAR = "DVT_DATA";
	/**
	 * Subdirectory name that getDVTDataPath appends to the project location when no DVT_DATA value
	 * is found. That method writes the literal "dvt.data" rather than reading this constant, so a
	 * change here must also be made there.
	 */
	public static final String DVT_DATA = "dvt.data";
	/**
	 * Same variable name that QuestaHome.get reads literally when it scans the search path for the
	 * vlog executable.
	 */
	public static final String PATH_ENV_VAR = "PATH";
	/**
	 * QuestaHome.get reads this variable first. When it is set, its value is returned and cached
	 * without scanning PATH.
	 */
	public static final String MTI_HOME_ENV_VAR = "MTI_HOME";
	/**
	 * Variable name, not a value. The VERISSIMO_WAIVERS default writes it as
	 * "$DVT_PROJECT_LOC/..." and PVERILOG_SCAN_LOCATION_ADD uses it bare as its default entry.
	 */
	public static final String DVT_PROJECT_LOC = "DVT_PROJECT_LOC";
	public static final String DVT_PROJECT_PARENT_LOC = "DVT_PROJECT_PARENT_LOC";
	/**
	 * The additive defaults of AUTOCONFIG_SCAN_ROOT and DVT_AUTOCONFIG_QUARTUS_QIP_SEARCH_PATH use
	 * the shorter token "COMPILATION_ROOT", without the DVT_ prefix, so the two spellings are not
	 * interchangeable in string comparisons.
	 */
	public static final String DVT_COMPILATION_ROOT = "DVT_COMPILATION_ROOT";
	public static final String XRUNROOT = "_XRUNROOT_";

	/** compat */
	public static enum ToolCompat {
		
		/**
		 * Profile whose default syntax is SKIP and the only one built with includedObeysExtension
		 * set to true. Its table maps .v and .vh to VERILOG_1364_2001 but .vp, .vs, .vsh, .v95 and
		 * .v95p to SYSTEMVERILOG_1800_2012. C sources and headers map to C, and .so/.a/.o map to
		 * SO. The C defines hold only "DVT" with an empty value, and the three C include dirs
		 * start with the unexpanded $DVT_PREDEFINED_PROJECTS.
		 */
		DVT(
			LanguageSyntax.SKIP, true, 
			new ImmutableMap.Builder<String, LanguageSyntax>()
				.put(".vams",		LanguageSyntax.VERILOG_AMS_23)
				.put(".svams",		LanguageSyntax.SYSTEMVERILOG_AMS)
				.put(".v",			LanguageSyntax.VERILOG_1364_2001)
				.put(".vh",			LanguageSyntax.VERILOG_1364_2001)
				.put(".vp",			LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".vs",			LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".vsh",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".v95",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".v95p",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".sv",			LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".svh",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".svp",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".svi",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".sva",		LanguageSyntax.SYSTEMVERILOG_1800_2012)
				.put(".vhd",		LanguageSyntax.VHDL_1076_2008)
				.put(".vhdl",		LanguageSyntax.VHDL_1076_2008)
				.put(".pslvhdl",	LanguageSyntax.VHDL_1076_2008)
				.put(".e",			LanguageSyntax.E_1647_2011)
				.put(".sln",		LanguageSyntax.SLN)
				.put(".sdl",		LanguageSyntax.MSDL)
				.put(".pss",		LanguageSyntax.PSS)
				.put(".c",			LanguageSyntax.C)
				.put(".h",			LanguageSyntax.C)
				.put(".cpp",		LanguageSyntax.C)
				.put(".hpp",		LanguageSyntax.C)
				.put(".cc",			LanguageSyntax.C)
				.put(".cxx",		LanguageSyntax.C)			
				.put(".so",			LanguageSyntax.SO)
				.put(".a",			LanguageSyntax.SO)
				.put(".o",			LanguageSyntax.SO)
				.build(),
				new ImmutableMap.Builder<String, String>()
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")
					.build(),
				ImmutableMap.of("DVT", ""),
				Arrays.asList(
						"$DVT_PREDEFINED_PROJECTS/libs/IEEE_1364-2001/include",
						"$DVT_PREDEFINED_PROJECTS/libs/IEEE_1364-2005/include",
						"$DVT_PREDEFINED_PROJECTS/libs/IEEE_1800-2012/include"
				)),
		
		/**
		 * Default syntax VERILOG_1364_1995. The extension table lists only C-family sources and
		 * .so/.a/.o objects. Its SV defines add "VCS" with an empty value next to the two wreal
		 * entries set to "0". VCS_VHDLAN reads its C defines map and C incdir list directly.
		 */
		VCS_VLOGAN(
				LanguageSyntax.VERILOG_1364_1995, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".c",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".so",					LanguageSyntax.SO)
					.put(".a",					LanguageSyntax.SO)
					.put(".o",					LanguageSyntax.SO)
					.build(),
				new ImmutableMap.Builder<String, String>()
					.put("VCS", "")
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")
					.build(),
				ImmutableMap.of("VCS", ""),
				Arrays.asList("$VCS_HOME/include")
			),
		
		/**
		 * Reads VCS_VLOGAN.fCDefines and VCS_VLOGAN.fCIncdirs, so both profiles hold the very same
		 * instances. This works only because VCS_VLOGAN is declared, and therefore constructed,
		 * earlier in the enum; reordering them would read the fields of an unconstructed constant
		 * during class initialization. Its SV defines are an immutable empty map and its default
		 * is VHDL_1076_1993.
		 */
		VCS_VHDLAN(
				LanguageSyntax.VHDL_1076_1993, false,
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".c",					LanguageSyntax.C)
					.put(".h",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)				
					.put(".so",					LanguageSyntax.SO)
					.put(".a",					LanguageSyntax.SO)
					.put(".o",					LanguageSyntax.SO)
					.build(),
				Collections.<String, String>emptyMap(),
				VCS_VLOGAN.fCDefines,
				VCS_VLOGAN.fCIncdirs
			),
		
		/**
		 * Multi-language table with default SKIP. Plain VHDL extensions map to VHDL_1076_1987,
		 * .vhcfg and .pslvhdl to VHDL_1076_2008, and the AMS VHDL extensions to VHDL_1076_1_1999.
		 * Some extensions (.pslvlog, .s, .scs, .sp) are listed but set to SKIP. SV defines add
		 * INCA, the C define is NCSC, and every include dir is rooted at the unexpanded $CDSROOT.
		 */
		IUS_IRUN(
				LanguageSyntax.SKIP, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".v",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vp",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vs",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vh",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vcfg",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".v95",				LanguageSyntax.VERILOG_1364_1995)
					.put(".v95p",				LanguageSyntax.VERILOG_1364_1995)
					.put(".sv",					LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svp",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svi",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svh",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vlib",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vhd",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdl",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdp",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdlp",				LanguageSyntax.VHDL_1076_1987)					
					.put(".vhcfg",				LanguageSyntax.VHDL_1076_2008)
					.put(".e",					LanguageSyntax.E_1647_2011)
					.put(".sln",				LanguageSyntax.SLN)
					.put(".vams",				LanguageSyntax.VERILOG_AMS_23)
					.put(".svams",				LanguageSyntax.SYSTEMVERILOG_AMS)
					.put(".vha",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".vhams",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".vhms",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".pslvhdl", 			LanguageSyntax.VHDL_1076_2008) 
					.put(".c",					LanguageSyntax.C)
					.put(".h",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".pslsc",				LanguageSyntax.C)
					.put(".pslvlog",			LanguageSyntax.SKIP)
					.put(".s",					LanguageSyntax.SKIP)
					.put(".o",					LanguageSyntax.SO)
					.put(".a",					LanguageSyntax.SO)
					.put(".so",					LanguageSyntax.SO)
					.put(".sl",					LanguageSyntax.SO)
					.put(".scs",				LanguageSyntax.SKIP)
					.put(".sp",					LanguageSyntax.SKIP)
					.build(),
				new ImmutableMap.Builder<String, String>()
					.put("INCA",				"")
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")
					.build(),
				ImmutableMap.of("NCSC", ""),
				Arrays.asList(
					"$CDSROOT/tools/inca/include", 
					"$CDSROOT/tools/include", 
					"$CDSROOT/tools/systemc/include/cci", 
					"$CDSROOT/tools/systemc/include/factory", 
					"$CDSROOT/tools/systemc/include_pch", 
					"$CDSROOT/tools/systemc/include/tlm2", 
					"$CDSROOT/tools/tbsc/include",
					"$CDSROOT/tools/vic/include",
					"$CDSROOT/tools/methodology/UVM/CDNS-1.1d/sc/sc",
					"$CDSROOT/tools/methodology/UVM/CDNS-1.1d/ml/sc"
					)),		
		
		/**
		 * Maps only .e and .sln (both to SLN) and .pss, and has no defines or include dirs.
		 * ToolCompat.from also turns the inputs "sln" and "ius.perspec" into this constant. Note
		 * that .e maps here to SLN, whereas the other profiles map it to E_1647_2011.
		 */
		SVR(
			LanguageSyntax.SKIP, false,
			new ImmutableMap.Builder<String, LanguageSyntax>()
				.put(".e",					LanguageSyntax.SLN)
				.put(".sln",				LanguageSyntax.SLN)
				.put(".pss",				LanguageSyntax.PSS)
				.build(),
			Collections.<String, String>emptyMap(),
			Collections.<String, String>emptyMap(),
			Collections.<String>emptyList()
			),
		
		/**
		 * Its extension table matches IUS_IRUN entry for entry, but it is a separately built map,
		 * so editing one profile does not change the other. Its SV defines add XCELIUM beside
		 * INCA, and its include dirs are rooted at $CDSXROOT with four further paths appended at
		 * the end.
		 */
		XCELIUM_XRUN(
				LanguageSyntax.SKIP, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".v",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vp",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vs",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vh",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vcfg",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".v95",				LanguageSyntax.VERILOG_1364_1995)
					.put(".v95p",				LanguageSyntax.VERILOG_1364_1995)
					.put(".sv",					LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svp",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svi",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svh",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vlib",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vhd",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdl",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdp",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdlp",				LanguageSyntax.VHDL_1076_1987)					
					.put(".vhcfg",				LanguageSyntax.VHDL_1076_2008)				
					.put(".e",					LanguageSyntax.E_1647_2011)
					.put(".sln",				LanguageSyntax.SLN)
					.put(".vams",				LanguageSyntax.VERILOG_AMS_23)
					.put(".svams",				LanguageSyntax.SYSTEMVERILOG_AMS)
					.put(".vha",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".vhams",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".vhms",				LanguageSyntax.VHDL_1076_1_1999)
					.put(".pslvhdl", 			LanguageSyntax.VHDL_1076_2008) 
					.put(".c",					LanguageSyntax.C)
					.put(".h",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".pslsc",				LanguageSyntax.C)
					.put(".pslvlog",			LanguageSyntax.SKIP)
					.put(".s",					LanguageSyntax.SKIP)
					.put(".o",					LanguageSyntax.SO)
					.put(".a",					LanguageSyntax.SO)
					.put(".so",					LanguageSyntax.SO)
					.put(".sl",					LanguageSyntax.SO)
					.put(".scs",				LanguageSyntax.SKIP)
					.put(".sp",					LanguageSyntax.SKIP)					
					.build(),
				new ImmutableMap.Builder<String, String>()
					.put("INCA",				"")
					.put("XCELIUM",				"")
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")					
					.build(),
				ImmutableMap.of("NCSC", ""),
				Arrays.asList(
						"$CDSXROOT/tools/inca/include", 
						"$CDSXROOT/tools/include", 
						"$CDSXROOT/tools/systemc/include/cci", 
						"$CDSXROOT/tools/systemc/include/factory", 
						"$CDSXROOT/tools/systemc/include_pch", 
						"$CDSXROOT/tools/systemc/include/tlm2", 
						"$CDSXROOT/tools/tbsc/include",
						"$CDSXROOT/tools/vic/include",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.1d/sc/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.1d/ml/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2-ML/sc/sc",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2-ML/ml",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2/sv",
						"$CDSXROOT/tools/methodology/UVM/CDNS-1.2/additions/sv"						
						)),
		
		/**
		 * Default VERILOG_1364_2001, with only C sources and .sv/.svp/.svh in its table. SV
		 * defines are QUESTA and MODEL_TECH plus the wreal pair. QUESTA_VCOM shares its C define
		 * map and its single "$MTI_HOME/include" dir.
		 */
		QUESTA_VLOG(
				LanguageSyntax.VERILOG_1364_2001, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".c",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".sv",					LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svp",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svh",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.build(),
				new ImmutableMap.Builder<String, String>()
					.put("QUESTA",				"")
					.put("MODEL_TECH",			"")
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")					
					.build(),
				ImmutableMap.of("QUESTA", ""),
				Arrays.asList("$MTI_HOME/include")
				),
		
		/**
		 * Empty extension table and no SV defines, so only its default VHDL_1076_2002 and the C
		 * settings read from QUESTA_VLOG apply. QUESTA_VLOG must stay declared above this constant
		 * for that field read to see initialized values.
		 */
		QUESTA_VCOM(
			LanguageSyntax.VHDL_1076_2002, false, 
			Collections.<String, LanguageSyntax>emptyMap(),
			Collections.<String, String>emptyMap(),
			QUESTA_VLOG.fCDefines,
			QUESTA_VLOG.fCIncdirs
			),
		
		/**
		 * Builds its own copies of the QUESTA_VLOG defines and include list rather than sharing
		 * the instances. It maps .pslvlog to SYSTEMVERILOG_1800_2012, where IUS_IRUN and
		 * XCELIUM_XRUN use SKIP, and it lists no .vh, .h, .e or AMS extensions.
		 */
		QUESTA_QRUN(
				LanguageSyntax.SKIP, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".v",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vp",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vs",					LanguageSyntax.VERILOG_1364_2001)
					.put(".vcfg",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".v95",				LanguageSyntax.VERILOG_1364_1995)
					.put(".v95p",				LanguageSyntax.VERILOG_1364_1995)
					.put(".sv",					LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svp",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svh",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".svi",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vlib",				LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.put(".vhd",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdl",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdp",				LanguageSyntax.VHDL_1076_1987)
					.put(".vhdlp",				LanguageSyntax.VHDL_1076_1987)					
					.put(".vhcfg",				LanguageSyntax.VHDL_1076_2008)
					.put(".pslvhdl", 			LanguageSyntax.VHDL_1076_2008)
					.put(".c",					LanguageSyntax.C)
					.put(".cc",					LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".pslvlog",			LanguageSyntax.SYSTEMVERILOG_1800_2012)
					.build(),
				new ImmutableMap.Builder<String, String>()
					.put("QUESTA",				"")
					.put("MODEL_TECH",			"")
					.put("wrealZState",			"0")
					.put("wrealXState",			"0")					
					.build(),
				ImmutableMap.of("QUESTA", ""),
				Arrays.asList("$MTI_HOME/include")
				),
		
		/**
		 * C/C++-only profile: every entry maps to C. Map keys are case-sensitive, so ".C", ".H",
		 * ".CPP" and ".HPP" are separate entries from their lowercase forms. A repeated key in any
		 * ImmutableMap.Builder here would make build() throw IllegalArgumentException and fail
		 * class initialization.
		 */
		GCC(
				LanguageSyntax.SKIP, false, 
				new ImmutableMap.Builder<String, LanguageSyntax>()
					.put(".c",					LanguageSyntax.C)
					.put(".i",					LanguageSyntax.C)
					.put(".ii",					LanguageSyntax.C)
					.put(".h",					LanguageSyntax.C)				
					.put(".cc",					LanguageSyntax.C)
					.put(".cp",					LanguageSyntax.C)
					.put(".cxx",				LanguageSyntax.C)
					.put(".cpp",				LanguageSyntax.C)
					.put(".CPP",				LanguageSyntax.C)
					.put(".c++",				LanguageSyntax.C)
					.put(".C",					LanguageSyntax.C)
					.put(".hh",					LanguageSyntax.C)
					.put(".H",					LanguageSyntax.C)
					.put(".hp",					LanguageSyntax.C)
					.put(".hxx",				LanguageSyntax.C)
					.put(".hpp",				LanguageSyntax.C)
					.put(".HPP",				LanguageSyntax.C)
					.put(".h++",				LanguageSyntax.C)
					.put(".tcc",				LanguageSyntax.C)
					.build(),
				Collections.<String, String>emptyMap(),
				Collections.<String, String>emptyMap(),
				Collections.<String>emptyList()
				);
		
		/**
		 * Extension strings include the leading dot. For every constant this is an ImmutableMap or
		 * an immutable empty map, which is why it is only handed out as a copy through
		 * getExtensionSyntaxCopy.
		 */
		private final Map<String, LanguageSyntax> fExtensionSyntax;
		/**
		 * Set from the first constructor argument. It is SKIP for DVT, IUS_IRUN, SVR,
		 * XCELIUM_XRUN, QUESTA_QRUN and GCC, and a specific Verilog or VHDL standard for the
		 * single-language profiles.
		 */
		private final LanguageSyntax fDefaultSyntax;
		/**
		 * True only for the DVT constant; it is read back through isIncludedObeysExtension.
		 */
		private final boolean fIncludedObeysExtension;
		/**
		 * Predefined SV macro names with their values. An empty string value is stored as-is, and
		 * the wreal entries carry "0". The map is copied on every getSVDefines call.
		 */
		private final Map<String, String> fSVDefines;
		/**
		 * For VCS_VHDLAN and QUESTA_VCOM this is the same instance owned by another constant, and
		 * it is returned without copying.
		 */
		private final Map<String, String> fCDefines;
		/**
		 * Include directory strings still holding $VARIABLE prefixes. They are returned without
		 * copying; the Arrays.asList instances reject size changes and the empty lists reject all
		 * writes.
		 */
		private final List<String> fCIncdirs;
		/**
		 * Arguments come in the order default syntax, included flag, extension map, SV defines, C
		 * defines, C incdirs, which differs from the field order above. Swapping the two define
		 * maps would still compile because both are Map<String, String>.
		 */
		private ToolCompat(
				final LanguageSyntax defaultSyntax, 
				final boolean includedObeysExtension,
				final Map<String, LanguageSyntax> languageSyntax,
				final Map<String, String> builtInSVDefines,
				final Map<String, String> cDefines,
				final List<String> cIncdirs
				) { 
			fExtensionSyntax = languageSyntax;
			fDefaultSyntax = defaultSyntax;
			fIncludedObeysExtension = includedObeysExtension;
			fSVDefines = builtInSVDefines; 
			fCDefines = cDefines;
			fCIncdirs = cIncdirs;
		}
		
		/**
		 * User-facing form: underscores become dots and the text is lower-cased, so XCELIUM_XRUN
		 * prints as "xcelium.xrun" and DVT as "dvt". from reverses this mapping, so the two
		 * methods must change together.
		 */
		@Override
		public String toString() { return super.toString().replace('_', '.').toLowerCase(); }
		/**
		 * Resolves user text to a constant, for example "Questa.Vlog" to QUESTA_VLOG, since the
		 * value is upper-cased before valueOf. Every failure is swallowed and yields null: null
		 * input fails inside replace, and an unknown name fails inside valueOf. Callers must
		 * therefore check for null.
		 */
		public static ToolCompat from(final String toolCompat) {
			try {
				// Working copy, so the aliases below can rewrite the value before the lookup.
				String s = toolCompat;
				// both names map to the svr compat
				if ("sln".equals(s))
					s = "svr";
				// Alias checks are exact and case-sensitive, unlike the upper-cased valueOf path.
				// "SLN" is therefore not aliased, matches no constant, and returns null.
				if ("ius.perspec".equals(s))
					s = "svr";
				// Dots become underscores before upper-casing. Underscores already present pass
				// through, so "vcs_vlogan" is accepted as well as "vcs.vlogan".
				return ToolCompat.valueOf(
						s
						.replace('.', '_')
						.toUpperCase()
						);
			} catch (final Exception e) { return null; }
		}
		/**
		 * Lists every constant in declaration order in its toString form and passes the list to
		 * DVTStringUtil.join with ", ". The output begins "dvt, vcs.vlogan, vcs.vhdlan, ius.irun,
		 * svr".
		 */
		public static String userValues() {
			final List<String> userValues = new ArrayList<String>();
			for (final ToolCompat value : ToolCompat.values()) {
				userValues.add(value.toString().toLowerCase().replaceAll("_", "."));
			}
			return DVTStringUtil.join(userValues, ", ");
		}
		
		public LanguageSyntax getDefaultSyntax() { return fDefaultSyntax; }
		/**
		 * Returns a fresh mutable HashMap, so a caller can add or remove mappings for one build
		 * without touching the shared profile.
		 */
		public Map<String, LanguageSyntax> getExtensionSyntaxCopy() { 
			return new HashMap<>(fExtensionSyntax);
		}
		public boolean isIncludedObeysExtension() { return fIncludedObeysExtension; }
		/**
		 * Copied like the extension map, so additions made for one build never reach the enum
		 * constant.
		 */
		public Map<String, String> getSVDefines() { return new HashMap<>(fSVDefines); }
		/**
		 * Returned as-is. The maps are ImmutableMap or emptyMap instances, so writes throw
		 * UnsupportedOperationException, and for VCS_VHDLAN and QUESTA_VCOM the instance belongs
		 * to another profile.
		 */
		public Map<String, String> getCDefines() { return fCDefines; }
		/**
		 * Returned as-is. Arrays.asList lists allow set but reject add and remove, and the
		 * emptyList used by SVR and GCC rejects every write.
		 */
		public List<String> getCIncdirs() { return fCIncdirs; }
	}
	/**
	 * Same text as PROPFILE_VLOG and as the executable name QuestaHome.get looks for; that method
	 * uses its own literal.
	 */
	public static final String VLOG = "vlog";
	
	
	
	/**
	 * This enum defines the strategy of finding the appropriate solution when a directive appears multiple times in one build configuration.
	 */
	public enum MultipleOccurencesStrategy {
		/**
		 * The last specified value will be kept.
		 */
		TAKE_LAST,		/** <Take into account only the value of the last occurrence of the directive. */
		/**
		 * Keeps the first value and ignores later ones. Directives such as UVM_TESTNAME,
		 * OVM_TESTNAME, PVERILOG_RUN_ON_SAVE and the VERISSIMO_* directives use it.
		 */
		TAKE_FIRST,
		/**
		 * An ERROR will be logged showing current and previous values. The first encountered value will yield.
		 */
		ERROR,			/** <Do not accept any modifications and log an error saying the last declaration of this directive has been ignored. */
		/**
		 * Declares no single-value resolution. In this file it is paired with many list, set, map
		 * and additive-list defaults whose descriptions speak of giving the directive several
		 * times. Directives that never choose a strategy get ERROR, not this value.
		 */
		NONE;
	}

  /**
   * Selected per directive with Directive.setLocationType. Directives that never call it keep a
   * null location type, and getLocationType returns that null.
   */
  public static enum PathType {
		FILE,	/** <The path represents a file location. */
		DIR;
	}
	/**
	 * Key type of QUESTA_LIBRARIES, which has an entry for its single constant.
	 */
	public static enum QuestaLibName {
			MODELSIM_LIB;
	}

	/**
	 * Value type of DVT_PRECOMPILED_DB_DEBUG, whose default is DISABLED.
	 * Directive.getEnvVarOverride parses it with valueOf after upper-casing, so "low" works but
	 * unknown text throws IllegalArgumentException. getDescription lists the four constants as
	 * possible values in this order.
	 */
	public static enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH
	}
	public static enum SpecmanPathSource {
		SPECMAN_PATH,
		DVT_SPECMAN_PATH,
		DVT_SN_WHICH,
		COMPILATION_ROOT,
		PERSPEC_PATH,
		SVR_PATH
	}

  /**
   * Value type of DEF_BEFORE_USE_CHECK, whose default is INVOCATION and whose description explains
   * each constant. Because this enum implements nothing, getDescription lists possible values from
   * this declaration order: NONE, FILE, INVOCATION, ALL.
   */
  public enum UsageBeforeDeclarationScope {
    NONE,
		FILE,
		INVOCATION,
		ALL;
	}
	/**
	 * Second half of a XilinxLib key. The same library name can map to different invocation text
	 * for VIVADO and for ISE in XILINX_LIBRARIES.
	 */
	public static enum XilinxHomeType {
			VIVADO,
		ISE;
	}
	/**
	 * First half of a XilinxLib key. Not every name has an entry for both home types: RETARGET,
	 * UNIFAST and XPM appear only with VIVADO, and XILINXCORELIB, CPLD and SIMPRIM only with ISE.
	 * Lookups for the missing pairs return null.
	 */
	public static enum XilinxLibName {
			UNISIM,
		UNIMACRO,
		UNIFAST,
		XILINXCORELIB,
		CPLD,
		SIMPRIM,
			SECUREIP_VER,
		UNISIMS_VER,
		UNIFAST_VER,
		UNIMACRO_VER,
		SIMPRIMS_VER,
		XILINXCORELIB_VER,
		UNI9000_VER,
		CPLD_VER,
			RETARGET,
		XPM;
	}

	/** options */
	public static final String MINUS_DEFINEALL = "-defineall";
	/**
	 * "-define" is a prefix of "-defineall" just above, so a startsWith test against this constant
	 * also accepts the longer option. Test the longer one first when both matter.
	 */
	public static final String MINUS_DEFINE = "-define";
	/**
	 * These option spellings are case-sensitive: "-I" and "-D" here, and "-l" and "-L" below,
	 * differ from their other-case forms.
	 */
	public static final String MINUS_I = "-I";
	public static final String MINUS_D = "-D";
	public static final String MINUS_CFLAGS = "-cflags";
	public static final String MINUS_CCFLAGS = "-ccflags";
	public static final String MINUS_CCARGS = "-ccargs";
	/**
	 * Lowercase "-l". MINUS_L_TOOL_ARGS lists, per tool, the longer options that also begin with
	 * these two characters.
	 */
	public static final String MINUS_l = "-l";
	public static final String MINUS_L = "-L";
	public static final String MINUS_IMACROS = "-imacros";
	public static final String MINUS_INCLUDE = "-include";
	public static final String MINUS_CSV = "-csv";

	// other
	public static final String SNPS_VIP_MACROS_SVH = "auto_snps_vip_macros.svh";
	public static final String SNPS_VIP_WAIVERS_XML = "auto_snps_vip_waivers.xml";
	/**
	 * Still carries the unexpanded $DVT_PREDEFINED_PROJECTS prefix, the same root used by the DVT
	 * profile's C include dirs.
	 */
	public static final String DVT_UPF_STD_DEFS_DEFAULT_LOCATION = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs";
	/**
	 * Each constant carries a LanguageKind, which is null for SKIP and SYNTAX_FOR_UNMAPPED, a
	 * short id, and one or more names. from matches a string against the id and every name.
	 * getFirstName and getName return the first and last name. Declaration order decides which
	 * constant wins when names are shared.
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
		/**
		 * Shares the name "SystemVerilog" with SYSTEMVERILOG_1800_2023. Because from scans in
		 * declaration order, from("SystemVerilog") returns this constant, and getName of both
		 * constants is "SystemVerilog".
		 */
		SYSTEMVERILOG_1800_2012(LanguageKind.VLOG, "1800-2012", "SystemVerilog_2012", "SystemVerilog"),
		/**
		 * from reaches this constant only through its id "1800-2023" or its name
		 * "SystemVerilog_2023". The shared name resolves to the 2012 constant declared just above.
		 */
		SYSTEMVERILOG_1800_2023(LanguageKind.VLOG, "1800-2023", "SystemVerilog_2023", "SystemVerilog"),
		/**
		 * getFirstName is "e_2011" and getName is "e". Most profiles map .e here, but SVR maps .e
		 * to SLN instead.
		 */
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
		/**
		 * Its "VHDL" name makes from("vhdl") return this constant, since matching ignores case,
		 * and getName shows "VHDL".
		 */
		VHDL_1076_2008(LanguageKind.VHDL,"1076-2008", "VHDL_2008", "VHDL"),
		/**
		 * Id "cpp" with names "c" and "cpp": from("c") and from("CPP") both return this constant,
		 * getFirstName is "c" and getName is "cpp". Every profile uses it for C and C++ sources
		 * and headers.
		 */
		C(LanguageKind.CPP, "cpp", "c", "cpp"), 
		/**
		 * Profiles map only .so, .a, .o and .sl to this syntax.
		 */
		SO(LanguageKind.SO, "so", "shared object"), 
		/**
		 * Profiles use it both as a default syntax and for extensions they list only to exclude.
		 * It has no LanguageKind.
		 */
		SKIP(null, "skip", "Skip"),//provided if user wants to skip file
		/**
		 * Also has no LanguageKind, and no ToolCompat profile refers to it. Its id and names
		 * contain spaces, so from needs the whole phrase, in any case, to find it.
		 */
		SYNTAX_FOR_UNMAPPED(null, "syntax for unmapped", "Language Syntax for unmapped extensions"),
		;
		
		/**
		 * Public mutable LinkedHashSet. Insertion order decides getFirstName and getName,
		 * duplicate names passed to the constructor collapse into one, and adding to it at runtime
		 * would change getName.
		 */
		public final Set<String> names;
		/**
		 * Compared case-insensitively by from before any of the names.
		 */
		public final String id;
		/**
		 * CPP and SO appear here but not in ALL_LANGS, and no directive's language list in this
		 * file contains them, so isDirectiveFor is false for those kinds.
		 */
		public final LanguageKind languageKind;
		/**
		 * At least one name is required. With none, getName would index -1 and getFirstName index
		 * 0 of an empty array, and both would throw.
		 */
		LanguageSyntax(LanguageKind languageKind, String id, String... names){
			this.id = id;
			this.names = new LinkedHashSet<String>(Arrays.asList(names));
			this.languageKind = languageKind;
		}
		
		/**
		 * Null returns null. Otherwise the constants are tried in declaration order, each first by
		 * id and then by each name, all ignoring case, and the first hit wins. For example
		 * "1076-1993" and "vhdl_93" both give VHDL_1076_1993, and an unknown string gives null.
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
			// Last inserted name: "SystemVerilog" for SYSTEMVERILOG_1800_2012, and "Verilog_2001"
			// for VERILOG_1364_2001, which has only that name.
			return (String) names.toArray()[names.size()-1];
		}
		
		/**
		 * @return first name used
		 */
		public String getFirstName() {
			// First inserted name, for example "SystemVerilog_2012" for SYSTEMVERILOG_1800_2012.
			// It equals getName when there is only one name.
			return (String) names.toArray()[0];
		}
	}
    /**
     * Element type of the additive enum list that DVT_DISABLE_LIBRARY_PRECOMPILATION uses as its
     * default. That directive's description is built from these constant names.
     */
    public static enum DisableXilinxAlteraPrecompilation {
        XILINX,
		ALTERA;
	}
	
	/**
	 * Each constant stores a content-type id string in PREF_KEY.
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
		 * Needs the exact constant name, such as "CPP_HEADER". Null, lowercase or unknown names
		 * make valueOf throw, and the exception is caught and turned into null.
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
	
	/**
	 * Key type of ALTERA_LIBRARIES. In those invocations the non-_VER names map .vhd and .vhdl to
	 * VHDL_93. Most _VER names map .v to Verilog_2001; ALTERA_LNSIM_VER maps .sv to SystemVerilog
	 * instead.
	 */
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
	 * Platform line separator, read once at class initialization.
	 * GENERATED_BUILD_CONFIG_WARN_HEADER ends with it, while its own lines use "\n".
	 */
	public final static String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Interface fields are implicitly public, static and final even without the keyword, so this
	 * and the other "public static String" fields below cannot be reassigned. The ${DATETIME},
	 * ${LINE} and ${FILE} placeholders are left literal in this text.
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
	/**
	 * Name fragments; the suffix already contains the ".sv" extension.
	 */
	public static String TOPFILE_PREFIX = "__vlog__";
	public static String TOPFILE_SUFFIX = "__top.sv";
	
	public static String DEFAULT_PROJECT_SETTINGS_PREFIX = ".dvt_";
	
	/**
	 * Same value as File.pathSeparator, which QuestaHome.get uses directly: ":" on Unix-like
	 * systems and ";" on Windows.
	 */
	public static String DEFAULT_PATH_SPLIT_SEPARATOR = System.getProperty("path.separator");
	/**
	 * Default library names. The upper-case form is a separate literal, not derived from this one,
	 * and IUS_TOOLS-style invocations use "worklib" below instead.
	 */
	public static String DEFAULT_LIBRARY_NAME = "work";
	public static String DEFAULT_LIBRARY_NAME_UPPERCASE = "WORK";
	public static String DEFAULT_LIBRARY_NAME_IUS = "worklib";
	
	public static String BUILD_CONFIG_PROBLEM_PREFIX = "BUILD_CONFIG: ";
		
	public static String PROBLEM_MESSAGE_PREFIX_AUTO = "[AUTO] ";
	public static String PROBLEM_MESSAGE_PREFIX_SIMLOG = "[SIMLOG] ";
	/**
	 * Angle-bracket placeholder, not a real path. It prefixes PREDEFINED_VIP_SEARCH_PATHS and
	 * XRUN_VAMS_INCDIR_RELATIVE_LOCATION, so those strings are unusable as paths until the
	 * placeholder is replaced.
	 */
	public static String IUS_INSTALL_LOCATION = "<IUS_install_location>";
	
	/**
	 * Fixed-size Arrays.asList list: "/" first, then subdirectories under the placeholder
	 * location. E_SN_WHICH_EMULATION joins it with U+2028 separators into its description when
	 * Directive initializes, so edits here change that help text.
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
	
	public static String XRUN_VAMS_INCDIR_RELATIVE_LOCATION = IUS_INSTALL_LOCATION + "/tools/spectre/etc/ahdl";
	
	/**
	 * Attribute key strings, each equal to its own constant name. That keeps every key unique as
	 * long as the constant names are unique.
	 */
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
	
	/**
	 * "-F" and "-f" differ only in case. isFileIncludingDirective accepts exactly these two and
	 * "-file", by exact comparison.
	 */
	public static String MINUS_UPPERCASE_F = "-F";
	public static String MINUS_LOWERCASE_F = "-f";
    public static String MINUS_FILE = "-file";
	public static String MINUS_SVR = "-svr";
	public static String MINUS_PSF = "-psf";
	public static String MINUS_SLN = "-sln";
	public static String MINUS_PSS = "-pss";
	
	/**
	 * The trailing "+" means the argument is appended directly after it.
	 */
	public static String DVT_INCLUDE_BUILD = "+dvt_include_build+";
	
	public static String DVT_XILINX_HOME = "DVT_XILINX_HOME";
	/**
	 * Environment variable names, not values. The ALTERA_LIBRARIES invocations refer to the second
	 * one as ${QUARTUS_ROOTDIR} and ${DVT_SETENV_QUARTUS_ROOTDIR}.
	 */
	public static String QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";
	public static String PERSPEC_HOME = "PERSPEC_HOME";
	
	/**
	 * Maps each DVT_*_HOME variable name to a path under "/predefined_projects/libs". The keys
	 * have the same text as the DVT_OVM_HOME, DVT_UVM_HOME, DVT_VMM_HOME, DVT_VAMS_HOME,
	 * DVT_OSVVM_HOME, DVT_UVVM_HOME, DVT_SYSTEMC_HOME and DVT_PSS_CPP_HOME constants below.
	 * ImmutableMap keeps insertion order and rejects writes.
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
	/**
	 * The SYSTEMC directive's description says $SYSTEMC_HOME is tried first and this variable is
	 * the fallback. PSS_CPP_HOME and DVT_PSS_CPP_HOME follow the same rule for the PSS_CPP
	 * directive.
	 */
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
	
	/**
	 * Neither constant has a trailing "+", so each is also a prefix of its longer forms, such as
	 * "+dvt_env_no_override+" and "+dvt_setenv+", which DVT_ENV_PATTERN matches.
	 */
	public static String DVT_ENV = "+dvt_env";
	public static String DVT_SETENV = "+dvt_setenv";
	public static String DVT_SETENV_DIRECTIVE = DVT_SETENV+"+";
	/**
	 * Group 1 is the prefix: "-setenv " or "+dvt_env+" / "+dvt_setenv+", optionally with
	 * "_no_override". Group 2 is "_no_override" when present, group 3 the variable name, and group
	 * 4 the value after "=". "+dvt_env_no_override+MY_VAR=/x" gives group 3 "MY_VAR" and group 4
	 * "/x"; "-setenv FOO" gives group 4 null. Names may contain "$", "{" and "}" after the first
	 * character.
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
	
	/**
	 * Same text as the ELABORATION_LIBLIST directive name with a "+" prefix.
	 */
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
	 * Ends with a space, unlike the other option constants, so a comparison with it needs the
	 * following separator too.
	 */
	public static String MINUS_LIBLIST = "-liblist ";
	public static String MINUS_REFLIB = "-reflib";
	
	public static String MINUS_SV_LIB = "-sv_lib";
	public static String MINUS_SV_LIBLIST = "-sv_liblist";
	public static String MINUS_SV_ROOT = "-sv_root";
	
	public static String VERILOG2001EXT = "+verilog2001ext+";
	public static String VERILOG1995EXT = "+verilog1995ext+";

    
    /**
     * Describes one "+name" build directive through chained setters that each return this. Every
     * instance adds itself to the static values list in its constructor, and the static block near
     * the end of the class indexes them by name. Fields keep Java defaults (false or null) unless
     * a setter runs, except the strategy, which starts as ERROR, and the language list, which
     * starts as ALL_LANGS.
     */
    public static class Directive {
		
		/**
		 * Equal to the literals that tokenKey and reparseTextKey append. Those methods do not read
		 * these constants, so a change has to be made in both places.
		 */
		public static final String TOKEN_KEY_SUFFIX = "_TOKEN_KEY";
		public static final String REPARSE_TEXT_KEY_SUFFIX = "_REPARSE_TEXT_KEY";
        /**
         * Name-to-directive index, filled only by the static block. It also holds "<name>_add" and
         * "<name>_clear" for directives whose default is an AdditiveValueStringList. It is
         * declared before any instance, so it exists when the block runs.
         */
        private static final Map<String, Directive> DIRECTIVE_MAP = new HashMap<>();

        /**
         * Bare name without the leading "+", for example "dvt_gcc". toString returns it and every
         * lookup compares it exactly, so case matters.
         */
        protected String fDirective;
        /**
         * Also fixes the value's type. getEnvVarOverride dispatches on its class,
         * getPossibleValues on its kind, and an AdditiveValueStringList default adds the _add and
         * _clear aliases.
         */
        protected Object fDefaultValue;
        protected boolean fResolveAsPath;
        protected String fDescription;
		/**
		 * Directives that never call setMultipleOccurencesStrategy report ERROR.
		 */
		protected MultipleOccurencesStrategy fMultipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		protected PathType fLocationType;
		/**
		 * Holds the shared ALL_LANGS list instance, not a copy. isDvtLevelDirective compares only
		 * its size.
		 */
		protected List<LanguageKind> fAvailableForLanguageKinds = ALL_LANGS; // default: each language kind

		protected boolean fCheckSysvars;
		protected boolean fDeprecated; // if the directive is deprecated
		protected boolean fDeprecatedIgnored; // if the directive should be ignored
		/** Hidden directives are listed only in debug mode. */
		protected boolean fHidden;
		/**
		 * getFirstInvocationOnlyDirectives reads this flag to seed GLOBAL_DIRECTIVES.
		 */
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
			// Stores the caller's list as given. An empty list makes isDirectiveFor false for
			// every kind.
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
     * Registry of every instance in construction order, appended to by the constructor. It must be
     * initialized above the first static final Directive, because static initializers run in
     * textual order and the first construction would otherwise throw NullPointerException.
     * Instances created later still land here but miss DIRECTIVE_MAP.
     */
    private static List<Directive> values = new ArrayList<Directive>();

		/**
		 * Registers every created directive in the list of known directives.
		 */
		public Directive() {
			// Registration happens before any setter runs, so the list briefly holds an instance
			// whose name is still null. That is why indexing by name waits for the static block.
			values.add(this);
		}

		/**
		 * Gets a build console directive based on its name.
		 * @param directiveName Name of the directive to be fetched.
		 * @return The corresponding directive.
		 */
		public static Directive getDirectiveByName(String directiveName) {
			// Exact, case-sensitive lookup of the bare name. It also resolves the "_add" and
			// "_clear" aliases of additive string-list directives, which from does not. It returns
			// null for unknown names.
			return Directive.DIRECTIVE_MAP.get(directiveName);
		}
		
		/**
		 * Extracts a Directive name from the input directive string.
		 * @param directiveString Input directive string.
		 * @return The name of the directive, <code>null</code> if no directive is found.
		 */
		public static String extractDirectiveName(String directiveString) {
			// Requires a leading "+"; the name runs until the next "+", space or "=".
			// "+dvt_gcc+/usr/bin/gcc" gives "dvt_gcc" and "+dvt_x=1" gives "dvt_x". "+" and "++a"
			// give null because the name is empty, and null, "" or "dvt_gcc" give null because
			// there is no "+".
			if (directiveString != null && !directiveString.isEmpty() && directiveString.charAt(0) == '+') {
				int	start	= 1,
					end		= directiveString.length();
				for (int i = start; i < end; ++i) {
					char c = directiveString.charAt(i);
					if (c == '+' || c == ' ' || c == '=') {
						end = i;
						break;
					}
				}
				// end equals start when the character right after "+" is a separator or the string
				// ends there.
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
			// nameEndIndex is the index just after the name. For "+dvt_x_add+a" with the name
			// "dvt_x" it is 6 and the rest is "_add+a", which is valid. A valid rest is empty,
			// starts with "=", "+" or "_add+", or is exactly "_clear". For "+dvt_xy" with index 6
			// the rest is "y", which is rejected. An index beyond the length throws
			// StringIndexOutOfBoundsException.
			final String rest = directiveString.substring(nameEndIndex);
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

		/**
		 * Collects every occurrence (NONE, empty-list default) and is not first-invocation-only or
		 * listed in GLOBAL_DIRECTIVES. getDescription adds "Default value: []", because an empty
		 * List is neither "" nor an additive list.
		 */
		public static final Directive PRE_FULL_BUILD_CMD = new Directive()
				.setDirective("dvt_pre_full_build_cmd").setDefaultValue(Collections.emptyList())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription("Execute a shell command before the full build starts. "
						+ "The command is run using **cmd.exe** on Windows and **/bin/sh** on "
						+ "Linux/macOS, with the working directory set to the current project location.");
		/**
		 * First-invocation-only with the ERROR strategy, so it enters GLOBAL_DIRECTIVES through
		 * getFirstInvocationOnlyDirectives. getDescription appends "Default value: false", because
		 * false is not suppressed.
		 */
		public static final Directive SYSTEMC = new Directive().setDirective("dvt_systemc")
				.setDefaultValue(false).setFirstInvocationOnly(true)
				.setDescription(
						"Add $SYSTEMC_HOME/src as C include dir. Falls back to $DVT_SYSTEMC_HOME if $SYSTEMC_HOME is not defined.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		/**
		 * Same settings as SYSTEMC; only the variable and subdirectory named in the description
		 * differ.
		 */
		public static final Directive PSS_CPP = new Directive().setDirective("dvt_pss_cpp")
				.setDefaultValue(false).setFirstInvocationOnly(true)
				.setDescription(
						"Add $PSS_CPP_HOME/include as C include dir. Falls back to $DVT_PSS_CPP_HOME if $PSS_CPP_HOME is not defined.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		/**
		 * Limited to VLOG_ONLY, so getDirectivesForLanguage offers it only for VLOG and
		 * isDvtLevelDirective returns false for it. It is first-invocation-only and also listed
		 * explicitly in GLOBAL_DIRECTIVES.
		 */
		public static final Directive SKIP_PROTECTED_CODE = new Directive()
				.setDirective("dvt_skip_protected_code").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Do not analyze code enclosed in `protect ... `endprotect pragmas.").setFirstInvocationOnly(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		/**
		 * Each argument is resolved as a file path and occurrences accumulate under NONE. Its
		 * empty-list default prints as "Default value: []".
		 */
		public static final Directive AUTO_LINK_FILE = new Directive()
				.setDirective("dvt_auto_link_file").setDefaultValue(Collections.emptyList())
				.setFirstInvocationOnly(true).setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Auto-link the specified file.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		/**
		 * The file named in the description has the same name as SNPS_VIP_MACROS_SVH. VLOG only,
		 * first-invocation-only, and kept at the ERROR strategy.
		 */
		public static final Directive SNPS_VIP_MACROS = new Directive()
				.setDirective("dvt_auto_snps_vip_macros").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY).setFirstInvocationOnly(true)
				.setDescription(
						"Generate and load in each invocation .dvt/auto_snps_vip_macros.svh file. "
								+ "It contains dummy definitions for macros which are commonly "
								+ "used but not defined or encrypted in Synopsis VIPs.");
		/**
		 * The XML name in the description has the same name as SNPS_VIP_WAIVERS_XML. VLOG only and
		 * first-invocation-only.
		 */
		public static final Directive SNPS_VIP_WAIVERS = new Directive()
				.setDirective("dvt_auto_snps_vip_waivers").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY).setFirstInvocationOnly(true)
				.setDescription("Generate and load .dvt/auto_snps_vip_waivers.xml file. "
						+ "It contains waivers for problems commonly encountered when working with "
						+ "encrypted Synopsis VIPs.");
		/**
		 * VLOG only and not first-invocation-only, so it counts as global only because
		 * "+dvt_disable_uvm_reuse" is written into the GLOBAL_DIRECTIVES literals.
		 */
		public static final Directive DISABLE_UVM_REUSE = new Directive()
				.setDirective("dvt_disable_uvm_reuse").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Compile the UVM package in every invocation which specifies -uvm / "
						+ "-ntb_opts uvm. By de.fault UVM is compiled only in the first "
						+ "invocation, and subsequent -uvm / -ntb_opts uvm only provide the "
						+ "UVM incdir.");
		/**
		 * Hidden, so visibleValues and the listing methods skip it unless debug mode is on. It is
		 * still resolvable by name and appears in GLOBAL_DIRECTIVES as "+dvt_hdtv".
		 */
		public static final Directive HIDE_DUPLICATE_TYPES_VIEW = new Directive()
				.setDirective("dvt_hdtv").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Hide duplicate elements in types view. By default all "
						+ "definitions of a duplicate element are visible.")
				.setHidden(true);
		/**
		 * Empty description, so getDescription returns only "\nDefault value: false".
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
		 * Empty String default, so getDescription adds no default line. Arguments are resolved as
		 * file paths and only the first invocation counts. DVT_BUILD_CONFIG_OVERRIDE_DVT_GCC is
		 * returned raw by getEnvVarOverride because the default is a String.
		 */
		public static final Directive GCC = new Directive().setDirective("dvt_gcc")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Specify location of GNU C compiler executable.");

		/**
		 * Same settings as GCC. It is not among the GLOBAL_DIRECTIVES literals but still becomes
		 * global through its first-invocation-only flag.
		 */
		public static final Directive GPP = new Directive().setDirective("dvt_gpp")
				.setDefaultValue("").setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true)
				.setResolveAsPath(true).setLocationType(PathType.FILE)
				.setDescription("Specify location of GNU C++ compiler executable.");

		/**
		 * Not path-resolved; its arguments stay as plain text. The empty String default suppresses
		 * the default line.
		 */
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
		 * Integer default 40. DVT_BUILD_CONFIG_OVERRIDE_DVT_GCC_TIMEOUT set to "60" yields 60, and
		 * a non-number yields null. The description gives 0 as "no timeout".
		 */
		public static final Directive GCC_TIMEOUT = new Directive().setDirective("dvt_gcc_timeout")
				.setDescription("Timeout in seconds when running GCC. Set 0 to disable timeout.").setDefaultValue(40)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR).setFirstInvocationOnly(true);
		/**
		 * Integer default 4 seconds, with the same override rules as GCC_TIMEOUT.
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
		 * setDefaultValue is called twice and the later call replaces the first, so the default
		 * seen by getDescription and getEnvVarOverride is CdtFileTypeAutoMapKind.ALL, not true.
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

		/**
		 * Boolean default false; it is neither first-invocation-only nor listed in
		 * GLOBAL_DIRECTIVES.
		 */
		public static final Directive SKIP_DUPLICATE_F_FILE = new Directive()
				.setDirective("dvt_skip_duplicate_f_file").setDefaultValue(false)
				.setDescription("Skip compilation of argument files specified multiple times.");

		/**
		 * Both logging switches default to true and appear in the GLOBAL_DIRECTIVES literals.
		 */
		public static final Directive BUILD_LOG_TO_CONSOLE = new Directive()
				.setDirective("dvt_build_log_to_console").setDefaultValue(true)
				.setDescription("Enable/disable internal builder logging to console.");
		public static final Directive BUILD_LOG_TO_FILE = new Directive()
				.setDirective("dvt_build_log_to_file").setDefaultValue(true)
				.setDescription("Enable/disable internal builder logging to file.");

		/**
		 * Resolved as a directory. The empty default prints no default line.
		 */
		public static final Directive BUILD_LOG_FILE_LOCATION = new Directive()
				.setDirective("dvt_build_log_file_location").setDefaultValue("")
				.setResolveAsPath(true).setLocationType(PathType.DIR)
				.setDescription("Specify location of internal builder log file.");

		/**
		 * Integer default 15000 lines, which getDescription prints. The description gives 0 as "no
		 * limit".
		 */
		public static final Directive INCREMENTAL_COMPILE_MAX_LINES = new Directive()
				.setDirective("dvt_incremental_compile_max_lines").setDefaultValue(15000)
				.setDescription("Files with more than max lines will not be incrementally compiled. "
						+ "Set 0 for infinite limit.");

		/**
		 * First-invocation-only limits with defaults of 100 here and 50 for the syntactic variant
		 * below.
		 */
		public static final Directive SEMANTIC_PROBLEMS_PER_FILE = new Directive()
				.setDirective("dvt_max_nof_semantic_problems_per_file").setDefaultValue(100)
				.setFirstInvocationOnly(true).setDescription("Maximum number of semantic errors/warnings per file.");

		public static final Directive SYNTACTIC_PROBLEMS_PER_FILE = new Directive()
				.setDirective("dvt_max_nof_syntactic_problems_per_file").setDefaultValue(50)
				.setFirstInvocationOnly(true).setDescription("Maximum number of syntactic errors/warnings per file.");

		/**
		 * Hidden with default 0, which getDescription still prints because only Integer.MIN_VALUE
		 * is suppressed.
		 */
		public static final Directive PSS_SCENARIO_DEBUG_LEVEL = new Directive()
				.setDirective("dvt_pss_debug_level").setDefaultValue(0)
				.setDescription("1 - Scenario debug (no constraints), 2 - Scenario debug (constraints).")
				.setHidden(true);
		/**
		 * Hidden solver limits; this one and the next two default to 100.
		 */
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
		/**
		 * Hidden boolean, default false.
		 */
		public static final Directive PSS_USE_ENUM_IN_EXPRESSIONS = new Directive()
				.setDirective("dvt_pss_use_enum_in_expr").setDefaultValue(false)
				.setDescription(
						"Allows using enum items in" + " expressions (implicit cast to int)," + " e.g: my_cmd = CMD_WRITE + 1")
				.setHidden(true);
		/**
		 * Visible String settings with empty defaults, so none of the three prints a default line.
		 */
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
		 * Default "SV", printed as "Default value: SV".
		 */
		public static final Directive PSS_TARGET_LANG = new Directive()
				.setDirective("dvt_pss_target_lang")
				.setDefaultValue("SV")
				.setDescription("Solver target code language (default SV).")
				.setHidden(false);
		/**
		 * Default PSSPrintRadix.DEC. If PSSPrintRadix is a plain enum, getDescription lists all
		 * its constants as possible values.
		 */
		public static final Directive PSS_PRINT_RADIX = new Directive()
				.setDirective("dvt_pss_print_radix")
				.setDefaultValue(PSSPrintRadix.DEC)
				.setDescription("Radix of variables printed in solver console, available options are HEX, DEC, and BIN (default DEC).")
				.setHidden(false);
		/**
		 * Hidden boolean, default false.
		 */
		public static final Directive PSS_ENABLE_COVERAGE = new Directive()
				.setDirective("dvt_pss_enable_coverage").setDefaultValue(false)
				.setDescription("false - Coverage collection is disabled. true - Collects the coverage samples.")
				.setHidden(true);

		/**
		 * Default true and listed in GLOBAL_DIRECTIVES.
		 */
		public static final Directive AUTO_LINK = new Directive().setDirective("dvt_auto_link")
				.setDefaultValue(true).setDescription("Enable automatic linking of resources located outside the project location.");
		/**
		 * Integer nesting limit, default 0; the description gives 0 as "do not descend into
		 * symlinks".
		 */
		public static final Directive FOLLOW_SYMLINKS = new Directive()
				.setDirective("dvt_autoconfig_follow_symlinks").setDefaultValue(0)
				.setDescription("+dvt_autoconfig_follow_symlinks+<max_nested>\n"
						+ "Auto-config scan will descend into symlinks, up to the specified max number of nested symlinks. Set 0 to not descend into symlinks.");

		/**
		 * Hidden switches, defaults false; this one and the next two.
		 */
		public static final Directive DISABLE_MD5_CHANGE_DETECTION = new Directive()
				.setDirective("dvt_disable_md5_change_detection").setDefaultValue(false)
				.setDescription("Disable detection of changed files based on MD5 checksum.").setHidden(true);

		public static final Directive DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE = new Directive()
				.setDirective("dvt_disable_new_hyperlink_tooltip_engine")
				.setDefaultValue(false).setDescription("Disable new hyperlink/tooltip engine.").setHidden(true);
		public static final Directive DEBUG_HYPERLINK_RUN_TIME_INFO = new Directive()
				.setDirective("dvt_debug_hyperlink_run_time_info")
				.setDefaultValue(false).setDescription("Debug hyperlink run_time_info").setHidden(true);
		/**
		 * Hidden additive enum list. getEnvVarOverride has no branch for its element type and
		 * throws IllegalArgumentException when the override variable is set.
		 */
		public static final Directive DEBUG_MEMORY_CONSUMPTION = new Directive()
				.setDirective("dvt_debug_memory_consumption")
				.setDefaultValue(new AdditiveValueEnumList<>(MemoryConsumptionDebugKind.class))
				.setDescription("Debug memory consumption").setHidden(true);
		/**
		 * Alias=path pairs accumulate under NONE and are resolved as directories with
		 * system-variable checks. getDefaultValue returns this one HashMap, so a write to it would
		 * be seen by every later reader.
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
		 * The description calls PredefinedOverrideEditor.names() while Directive initializes, so
		 * that class is initialized along with this one.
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
		 * Resolved as files, with system-variable checks; pairs accumulate under NONE. The
		 * description says it takes precedence over DIRECTORY_SUBSTITUTE.
		 */
		public static final Directive FILE_SUBSTITUTE = new Directive()
				.setDirective("dvt_file_substitute").setDefaultValue(new HashMap<>())
				.setResolveAsPath(true).setCheckSysvars(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE).setLocationType(PathType.FILE)
				.setDescription("+dvt_file_substitute+<file_path>=<substitute_file_path>\n"
						+ "During compilation, the <file_path> file will be substituted with the <substitute_file_path> file. "
						+ "Has precedence over +dvt_directory_substitute.");
		/**
		 * Same settings as FILE_SUBSTITUTE except that the location type is DIR.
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

		/**
		 * E_ONLY, so it is offered only for E and is not DVT-level. Default false.
		 */
		public static final Directive E_MACRO_STRICT_EXP_CHECKING = new Directive()
				.setDirective("dvt_e_macro_strict_exp_checking").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("If true, the <exp> match expression will match only valid expressions. "
						+ "If false, <exp> is equivalent with the <any> match expression that matches any "
						+ "non-empty sequence of characters.");

		/**
		 * E_ONLY boolean, default true.
		 */
		public static final Directive E_MACRO_EXP_BACK_TRACKING = new Directive()
				.setDirective("dvt_e_macro_exp_back_tracking").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("If true, the parser will reject a user defined expression match if the result of the reparse is not a valid expression.");

		/**
		 * Its default is an additive string list of three names, so "dvt_e_sn_which_add" and
		 * "dvt_e_sn_which_clear" are registered aliases. getDirectivesForLanguage(E) lists those
		 * two forms instead of the bare name.
		 */
		public static final Directive E_SN_WHICH = new Directive().setDirective("dvt_e_sn_which")
				.setDefaultValue(new AdditiveValueStringList("evc_util", "vr_ad", "uvm_e"))
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setDescription(
						"By default, the following VIPs are located using sn_which.sh, and their locations are added to the $SPECMAN_PATH: "
								+ "evc_util, vr_ad, ovm_e, uvm_e. " + "Use +dvt_sn_which_add+<vip1>+<vip2>+... to add to this list and +dvt_sn_which_clear to clear it.");

		/**
		 * Its description embeds PREDEFINED_VIP_SEARCH_PATHS joined with U+2028, built when the
		 * class initializes.
		 */
		public static final Directive E_SN_WHICH_EMULATION = new Directive()
				.setDirective("dvt_e_sn_which_emulation").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Use the following set of search paths to locate VIPs\n instead of sn_which.sh:\n"
						+ DVTStringUtil.join(IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS, "\u2028"));

		/**
		 * E_ONLY boolean, default true.
		 */
		public static final Directive E_SN_EXTRACT_DEFINES = new Directive()
				.setDirective("dvt_e_sn_extract_defines").setDefaultValue(true)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Automatically extract and define the Specman version defines.");

		/**
		 * E_ONLY, default false, and listed in GLOBAL_DIRECTIVES.
		 */
		public static final Directive E_ENABLE_NON_STANDARD_CHECKS = new Directive()
				.setDirective("dvt_e_enable_non_standard_checks").setDefaultValue(false)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.E_ONLY)
				.setDescription("Enable/disable non-standard syntax and semantic checks.");

		/**
		 * Integer default 1 empty line, printed by getDescription.
		 */
		public static final Directive EXTRACT_COMMENT_ABOVE_MAX_EMPTY_LINES = new Directive()
				.setDirective("dvt_extract_comment_above_max_empty_lines").setDefaultValue(1)
				.setDescription("Extract comment if located at no more than specified number"
						+ " of empy lines above element declaration");

		/**
		 * Comment extraction switches; this one and EXTRACT_COMMENT_ABOVE default to true,
		 * EXTRACT_COMMENT_HEADER to false.
		 */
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
		 * ERROR strategy with an empty String default.
		 */
		public static final Directive DVT_AUTOCONFIG_QUARTUS_PROJECT_REVISION = new Directive()
				.setDirective("dvt_autoconfig_quartus_project_revision").setDefaultValue("")
				.setDescription("+dvt_autoconfig_quartus_project_revision+<revision_name>\n"
						+ "Use <revision_name>.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
		/**
		 * NONE strategy, boolean default false.
		 */
		public static final Directive DVT_AUTOCONFIG_DISABLE_QUARTUS = new Directive()
				.setDirective("dvt_autoconfig_disable_quartus").setDefaultValue(false)
				.setDescription("+dvt_autoconfig_disable_quartus\n"
						+ "Ignore Quartus project configuration files and fallback to default auto-config.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
		/**
		 * ArrayList default accumulated under NONE; the description allows several qip files.
		 */
		public static final Directive DVT_AUTOCONFIG_QUARTUS_QIP = new Directive()
				.setDirective("dvt_autoconfig_quartus_qip").setDefaultValue(new ArrayList<>())
				.setDescription("+dvt_autoconfig_quartus_qip+<qip_file_path>\n"
						+ "Analyze the specified Quartus project configuration file in "
						+ "addition to any automatically detected ones. May be specified multiple times.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	/**
    	 * Its additive default starts with the token "COMPILATION_ROOT" rather than a path, and
    	 * the aliases "_add" and "_clear" are registered. Arguments are resolved as directories
    	 * with system-variable checks.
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
    	 * ERROR strategy, default false.
    	 */
    	public static final Directive QUARTUS_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_quartus_debug")
				.setDefaultValue(false)
				.setDescription("Print debug info in build console during Quartus build.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	/**
    	 * ERROR strategy, default false.
    	 */
    	public static final Directive DVT_AUTOCONFIG_FORCE_QUARTUS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_force_quartus")
				.setDefaultValue(false)
				.setDescription("Force quartus auto-config using the *.qip files specified within the +dvt_init_auto section.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	/**
    	 * ERROR strategy with an empty String default.
    	 */
    	public static final Directive DVT_AUTOCONFIG_VIVADO_SIM_FILESET = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_vivado_sim_fileset")
				.setDefaultValue("")
				.setDescription("+dvt_autoconfig_vivado_sim_fileset+<fileset_name>\nAutoconfig from Vivado project using <fileset_name> fileset.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	/**
    	 * ERROR strategy with an empty String default.
    	 */
    	public static final Directive DVT_AUTOCONFIG_ISE_XISE_FILE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_ise_xise")
				.setDefaultValue("")
				.setDescription("+dvt_autoconfig_ise_xise+<xise_file_name>\nAutoconfig from ISE project using <xise_file_name> file.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);
    	
    	/**
    	 * NONE strategy, default false.
    	 */
    	public static final Directive DVT_AUTOCONFIG_DISABLE_XILINX = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_disable_xilinx")
				.setDefaultValue(false)
				.setDescription("+dvt_autoconfig_disable_xilinx\nDisables auto-config from Xilinx ISE/Vivado project. Fallback to default auto-config.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * Hidden; NONE strategy, default false.
    	 */
    	public static final Directive DVT_AUTOCONFIG_DISABLE_BFS_SCAN = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_disable_bfs_scan")
				.setDefaultValue(false)
				.setHidden(true)
				.setDescription("+dvt_autoconfig_disable_bfs_scan\nDisables Breadth-first scanning during auto-config, use Depth-first scanning instead.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * validate compiles arguments that start with "regex+" and returns the
    	 * PatternSyntaxException message on failure. Other String arguments pass unchecked.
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
    	 * VLOG-only additive string list, so "dvt_define_system_function_add" and "_clear" aliases
    	 * exist. The same holds for DEFINE_SYSTEM_TASK below.
    	 */
    	public static final Directive DEFINE_SYSTEM_FUNCTION = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_define_system_function")
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("+dvt_define_system_function+function1_name[+function2_name+...]\nDefine System Verilog system functions with the provided names.\n")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(VLOG_ONLY);
    	
    	/**
    	 * VLOG-only additive string list with NONE strategy.
    	 */
    	public static final Directive DEFINE_SYSTEM_TASK = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_define_system_task")
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("+dvt_define_system_task+task1_name[+task2_name+...]\nDefine System Verilog system tasks with the provided names.\n")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(VLOG_ONLY);
    	
    	/**
    	 * Comment-form switches; this one and the two below all default to true.
    	 */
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
    	 * TAKE_LAST and E_ONLY; the argument is resolved as a file path.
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
    	 * Resolved as a directory. It is neither first-invocation-only nor in GLOBAL_DIRECTIVES,
    	 * so it is not treated as global.
    	 */
    	public static final Directive COMPILATION_ROOT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_compilation_root")
				.setDefaultValue("")
				.setResolveAsPath(true)
				.setLocationType(PathType.DIR)
				.setDescription("Specify the compilation root. Relative paths specified in default.build will be resolved as relative to this location, "
						+ "except for the special cases that rise when including other argument files (-f and -F).");
    	
    	/**
    	 * VLOG only, default false, and listed in GLOBAL_DIRECTIVES.
    	 */
    	public static final Directive DISABLE_PREPROC_OPTIMIZE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_preproc_optimize")
				.setDefaultValue(false)
				.setAvailableForLanguageKinds(VLOG_ONLY)
				.setDescription("Disable DVT preprocessing optimizations.");
    	
    	/**
    	 * Sets ALL_LANGS explicitly, the same as the field default. The canned library invocations
    	 * below all pass "+dvt_path_pattern_sorting_timeout+0", except QUESTA_LIBRARIES and the
    	 * UVVM and OSVVM strings.
    	 */
    	public static final Directive PATH_PATTERN_SORTING_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_path_pattern_sorting_timeout")
				.setDefaultValue(5) // in seconds
				.setDescription("Timeout in seconds when sorting files specified using path pattern wildcards.")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(ALL_LANGS);
    	
    	/**
    	 * Integer default 5 seconds.
    	 */
    	public static final Directive PATH_PATTERN_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_path_pattern_timeout")
				.setDefaultValue(5) // in seconds
				.setDescription("Timeout in seconds when scanning path patterns (like for example /**/*.v).");
    	
    	/**
    	 * Boolean default false.
    	 */
    	public static final Directive CLEAN_LPPM = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_clean_lppm")
				.setDefaultValue(false)
				.setDescription("Clear path cache (internal).");
    	
    	/**
    	 * Hidden, default false.
    	 */
    	public static final Directive ENABLE_SVX_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_sv_svx")
				.setDefaultValue(false)
				.setDescription("Enable support for SVX mode.")
				.setHidden(true);
    	
    	
    	/**
    	 * Default false; listed in GLOBAL_DIRECTIVES.
    	 */
    	public static final Directive ENABLE_UNKNOWN_DIRECTIVE_WARNINGS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_unknown_directive_warnings")
				.setDefaultValue(false)
				.setDescription("Trigger warnings for unknown build directives.");   	
    	/**
    	 * Boolean default false.
    	 */
    	public static final Directive ENABLE_AOP_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_sv_aop")
				.setDefaultValue(false)
				.setDescription("Enable support for Aspect Oriented Programming mode."); 
    	
    	/**
    	 * Hidden, default false.
    	 */
    	public static final Directive ENABLE_INCREMENTAL_DB_SAVE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_incremental_db_save")
				.setDefaultValue(false)
				.setDescription("Enable dictionary save on incremental build.")
				.setHidden(true);     	
    	
    	/**
    	 * TAKE_FIRST and first-invocation-only with an empty String default.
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
    	 * Its default is PreprocMode.COMPILE_PREPROC.toString(), a String rather than the enum.
    	 * getEnvVarOverride therefore treats it as text, and getDescription lists no possible
    	 * values.
    	 */
    	public static final Directive PVERILOG_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_mode")
				.setDefaultValue(PreprocMode.COMPILE_PREPROC.toString())
				.setDescription(
						new StringBuilder("Choose between compiling preprocessed or generated files. \n")
						.append("Possible values: " + PreprocMode.COMPILE_PREPROC.toString()+ ", " )
						.append(PreprocMode.COMPILE_GENERATED.toString())
						.toString());
    	
    	/**
    	 * Hidden; its default is a PVlogCompilePreprocDebugKind instance, for which
    	 * getEnvVarOverride has no branch.
    	 */
    	public static final Directive PVERILOG_COMPILE_PREPROC_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_compile_preproc_debug")
				.setDefaultValue(new PVlogCompilePreprocDebugKind(false))
				.setHidden(true)
				.setDescription("Debug Verilog/SystemVerilog compilation in preprocessing files.");
    	
    	/**
    	 * Default Svp2SvCommentMap(null), accumulated under NONE.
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
    	 * Empty String default under NONE.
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
    	
    	/**
    	 * Svp2SvExtMap default under NONE; this and the next three follow the same pattern.
    	 */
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
    	 * Shares PVERILOG_SCAN_LOCATION_DESCRIPTION, an interface field declared later in the
    	 * file. It is usable here because its initializer is a compile-time constant string.
    	 * Arguments are resolved as directories.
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
    	 * Empty String default; not an additive list, so no "_add" or "_clear" aliases are
    	 * registered for it.
    	 */
    	public static final Directive PVERILOG_SCAN_LOCATION_CLEAR = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_pverilog_scan_location_clear")
				.setDefaultValue("")
				.setDescription(PVERILOG_SCAN_LOCATION_DESCRIPTION);
    	 
    	/**
    	 * Boolean default false; listed in GLOBAL_DIRECTIVES.
    	 */
    	public static final Directive DISABLE_PARALLEL_LEX_PARSE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_parallel_lex_parse")
				.setDefaultValue(false)
				.setDescription("Disable lexing-parsing parallelization.");
    
    	/**
    	 * LinkedHashSet default, which keeps insertion order and drops repeated paths.
    	 */
    	public static final Directive COMPILE_WAIVERS_FILE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_compile_waivers_file")
				.setDefaultValue(new LinkedHashSet<String>(5))
				.setDescription("Allows you to import a waiver file")
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * Memory-starvation switches, all default false; the parameter directive below takes its
    	 * settings as "+key=value" pieces.
    	 */
    	public static final Directive DISABLE_MEM_STARVATION_HANDLING = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_disable_memory_starvation_handling")
				.setDefaultValue(false)
				.setDescription("Disables memory starvation handling");
    
    	public static final Directive ENABLE_MEM_STARVATION_HANDLING_DEBUG = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_memory_starvation_handling_debug")
				.setDefaultValue(false)
				.setDescription("Enables memory starvation handling debug mode");
    	
    	/**
    	 * Default false even though its description shows key=value arguments.
    	 */
    	public static final Directive SET_MEM_STARVATION_HANDLING_PARAMETERS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_set_memory_starvation_handling_parameters")
				.setDefaultValue(false)
				.setDescription("Set memory starvation handling parameters.\nExample: +dvt_set_memory_starvation_handling_parameters+start_delay=<time_in_ms>+gc_time=<gc_percent_time>+warning_th=<used_mem_percent>+time_window=<build_time_percent>+stop_operation_th=<stop_operation_percentage>+ignore_warning");   	
    	
    	/**
    	 * Boolean default false.
    	 */
    	public static final Directive ENABLE_MEM_STARVATION_HEAP_HISTOGRAM = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_memory_starvation_heap_histo")
				.setDefaultValue(false)
				.setDescription("Enables automatic histogram collection when memory starvation handling is active");	
    	
    	/**
    	 * Default false; the description names "proactive" as an argument.
    	 */
    	public static final Directive ENABLE_MEM_STARVATION_PROACTIVE_MODE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_memory_starvation_handling")
				.setDefaultValue(false)
				.setDescription("By default, when memory usage exceeds 80% a warning is issued, and when significant performance degradation is observed due to excessive GC, the monitored operation is stopped.\n"
						+ "Use +dvt_memory_starvation_handling to select a different memory starvation handling strategy. Available are:\n"
						+ "proactive - warnings disabled, stops the monitored operation when it detects mem usage above 80%\n"
						+ "Example: +dvt_memory_starvation_handling+proactive");   	
    	
    	/**
    	 * Integer default 40; 0 disables the timeout.
    	 */
    	public static final Directive FILE_COMPILE_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_file_compile_timeout")
				.setDefaultValue(40) // in seconds
				.setDescription("During full build, skip parsing the entire invocation if a file takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
    	
    	/**
    	 * Integer default 40; 0 disables the timeout.
    	 */
    	public static final Directive AUTOCONFIG_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_autoconfig_timeout")
				.setDefaultValue(40) // in seconds
				.setDescription("Interrupt build if project autoconfiguration takes more than the specified threshold (in seconds). Set 0 to disable timeout.");
    	
    	/**
    	 * The description adds 1 second per 2 files, so with 10 files the semantic timeout grows
    	 * by 5 seconds. Integer default 4.
    	 */
    	public static final Directive INCREMENTAL_COMPILE_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_incremental_compile_timeout")
				.setDefaultValue(4) // in seconds
				.setDescription("During incremental build, stops compiling the file if parsing or semantic checking takes more than the specified threshold (in seconds). "
						+ "When incremental build is performed on multiple files, the semantic checking timeout is increased proportionally (1 second for every 2 files). "
						+ "Set 0 to disable timeout.");
    	
    	/**
    	 * Integer default 8, printed by getDescription.
    	 */
    	public static final Directive MAX_NOF_THREADS = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_max_nof_threads")
				.setDefaultValue(8)
				.setDescription("Configure the maximum number of threads to use during different phases of intensive computation (e.g. semantic checking, etc.).");
    	
    	/**
    	 * Integer default 1, which the description defines as parallel parsing disabled;
    	 * first-invocation-only with ERROR.
    	 */
    	public static final Directive ENABLE_PARALLEL_PARSE = new IBuildConfigParserConstants.Directive()
				.setDirective("dvt_enable_parallel_parse")
				.setDefaultValue(1)
				.setFirstInvocationOnly(true)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
				.setDescription("Enable parallel parsing. Specify the number of threads to use for parsing (using 1 thread means that parallel parse is disabled).");
    	
    	/**
    	 * The name has no "dvt_" prefix, so it is written "+UVM_TESTNAME" and its override
    	 * variable is DVT_BUILD_CONFIG_OVERRIDE_UVM_TESTNAME. TAKE_FIRST keeps the first name.
    	 */
    	public static final Directive UVM_TESTNAME = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_TESTNAME")
				.setDefaultValue("")
				.setDescription("UVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.")  
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST); 
    	
    	/**
    	 * Same shape as UVM_TESTNAME.
    	 */
    	public static final Directive OVM_TESTNAME = new IBuildConfigParserConstants.Directive()
				.setDirective("OVM_TESTNAME")
				.setDefaultValue("")
				.setDescription("OVM test name. If multiple test names are specified, only the first one is taken into account. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	/**
    	 * Default is an IXSim.XUvmVerbosity value. getEnvVarOverride has no branch for that type
    	 * and throws.
    	 */
    	public static final Directive UVM_VERBOSITY = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_VERBOSITY")
				.setDefaultValue(IXSim.XUvmVerbosity.UVM_MEDIUM)
				.setDescription("This directive sets the global verbosity of the UVM framework. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * Integer default 1, accumulated under NONE.
    	 */
    	public static final Directive SEED = new IBuildConfigParserConstants.Directive()
				.setDirective("SEED")
				.setDefaultValue(1)
				.setDescription("This directive sets the random seed for the verification environment. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);
    	
    	/**
    	 * TAKE_FIRST with an empty String default.
    	 */
    	public static final Directive UVM_TIMEOUT = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_TIMEOUT")
				.setDefaultValue("")
				.setDescription("This directive sets the global timeout of the UVM framework. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	/**
    	 * TAKE_FIRST with an empty String default.
    	 */
    	public static final Directive UVM_MAX_QUIT_COUNT = new IBuildConfigParserConstants.Directive()
				.setDirective("UVM_MAX_QUIT_COUNT")
				.setDefaultValue("")
				.setDescription("This directive allows users to change the max quit count for the report server. Global directive.") 
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST);
    	
    	/**
    	 * The description is assembled from IncrementalChecksKind.ON and OFF when the class
    	 * initializes.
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
    	 * Resolved as a file path with system-variable checks. DVT_INCLUDE_CONFIG gives the
    	 * "+dvt_include_config+" spelling.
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
        .setDescription("+dvt_upf+<file_path>Sets the path for the UPF configuration file.");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive CPF = new Directive()
        .setDirective("dvt_cpf")
        .setDefaultValue("")
        .setResolveAsPath(true)
        .setCheckSysvars(true)
        .setLocationType(PathType.FILE)
        .setDescription("+dvt_cpf+<file_path>Sets the path for the CPF configuration file");

    /////////////////////////////////////////////////////////////////////////
    public static final Directive UPF_STD_DEFS = new Directive()
        .setDirective("dvt_upf_std_defs")
        .setDefaultValue("3.0")
        .setDescription(
            "+dvt_upf_std_defs+<version>Compile HDL UPF packages for the specified version. Available versions are: 3.0 and 2.2.");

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
                + "When encountering -directive_name, the following nof_args tokens are considered arguments of the directive.");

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
		/**
		 * Additive string list, so the aliases "dvt_profile_parser_add" and "_clear" exist, and
		 * all three forms are GLOBAL_DIRECTIVES literals. It sets location type FILE but not
		 * resolveAsPath.
		 */
		public static final Directive PROFILE_PARSER = new Directive().setDirective("dvt_profile_parser") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueStringList())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setLocationType(PathType.FILE)
				.setDescription("" //$NON-NLS-1$
						+ "+dvt_profile_parser+<simple_pattern>.\n" //$NON-NLS-1$
						+ "Collect thread dumps during parsing for file full paths that match the specified pattern.\n" //$NON-NLS-1$
						+ "Use +dvt_profile_parser_add+<simple_pattern> to specify additional file paths.\n" //$NON-NLS-1$
						+ "Use +dvt_profile_parser_clear to clear the list of file paths.\n" //$NON-NLS-1$
						+ "A pattern can use the wildcards * (any character sequence) and ? (any character)." //$NON-NLS-1$
						);
		/**
		 * No description, so getDescription yields only the default line.
		 */
		public static final Directive DISABLE_PROFILE_ELAB = new Directive().setDirective("dvt_disable_profile_elab") //$NON-NLS-1$
				.setDefaultValue(false)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));
		/**
		 * Default ADAPTIVE. getEnvVarOverride upper-cases the text and uses valueOf, so "full"
		 * becomes FULL and an unknown name throws.
		 */
		public static final Directive ENABLE_ELABORATION_INCREMENTAL = new Directive().setDirective("dvt_enable_elaboration_incremental") //$NON-NLS-1$
				.setDefaultValue(IncrementalElaborationKind.ADAPTIVE)
				.setDescription(
						"Configure the type of elaboration performed after an incremental build.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.NONE + //$NON-NLS-1$
								" - no elaboration is performed. The design hierarchy and design problems can become obsolete.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.ADAPTIVE + //$NON-NLS-1$
								" - based on the incremental delta, only relevant parts of the design hierarchy are reevaluated. If the changes are too great, a notification appears that asks for FULL elaboration.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.FULL + //$NON-NLS-1$
								" - the full elaboration of the design is performed. To be used only when the increase in the incremental duration is acceptable.\n" //$NON-NLS-1$
								)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * The default is computed once, when Directive initializes: true in test mode or debug
		 * mode. Switching debug mode later does not change it.
		 */
		public static final Directive ENABLE_ELABORATION_EMPTY_TOPS = new Directive().setDirective("dvt_enable_elaboration_empty_tops") //$NON-NLS-1$
				.setDefaultValue(TestHelper.isTestMode() || DVTLogger.INSTANCE.isDebugMode())
				.setDescription("Enable elaboration of a top module without any local instances or generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * VLOG only. getEnvVarOverride upper-cases the text and uses valueOf, so an unknown name
		 * throws IllegalArgumentException.
		 */
		public static final Directive UNELABORATED_COMPILE_CHECKS = new Directive().setDirective("dvt_unelaborated_compile_checks") //$NON-NLS-1$
				.setDefaultValue(UnelaboratedChecksKind.DISCRETE)
				.setDescription("In order to speed-up full compilation, you can choose to restrict functionality and checking in the unelaborated part of the design.\n" + //$NON-NLS-1$
						"This directive controls the scope of the unelaborated design build checks and functionality:\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.NONE + //$NON-NLS-1$
						" - functionality and checking in the unelaborated modules and unelaborated local generate blocks is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.GENERATE_BLOCKS + //$NON-NLS-1$
						" - functionality and checking in all unelaborated modules is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.DISCRETE + //$NON-NLS-1$
						" - functionality and checking in the unelaborated modules found in library files is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.FULL + //$NON-NLS-1$
						" - functionality and checking is not limited in the unelaborated code.\n" //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG))
				.setHidden(false);
		/**
		 * Default false; listed in GLOBAL_DIRECTIVES.
		 */
		public static final Directive UNELABORATED_DISABLE_PACKAGE_CONSTANTS = new Directive().setDirective("dvt_unelaborated_disable_package_constants") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Disable unelaborated package checking.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Keeps the default ERROR strategy, while the _PATHS and _INSTANCES variants use NONE. The
		 * "+not" form appears separately in GLOBAL_DIRECTIVES.
		 */
		public static final Directive ELABORATION_SKIP_MODULES = new Directive().setDirective("dvt_elaboration_skip_modules") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on design name.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_modules+<simple_pattern>     - the design name matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_modules+not+<simple_pattern> - the design name does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE strategy; matching is against the design file's absolute path.
		 */
		public static final Directive ELABORATION_SKIP_PATHS = new Directive().setDirective("dvt_elaboration_skip_paths") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on design file absolute path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_paths+<simple_pattern>     - the file path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_paths+not+<simple_pattern> - the file path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE strategy; matching is against the hierarchical path.
		 */
		public static final Directive ELABORATION_SKIP_INSTANCES = new Directive().setDirective("dvt_elaboration_skip_instances") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on hierarchical path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_instances+<simple_pattern>     - the hierarchical path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Like the skip variant, the module-name black box keeps ERROR while its path and instance
		 * siblings use NONE.
		 */
		public static final Directive ELABORATION_BBOX_MODULES = new Directive().setDirective("dvt_elaboration_bbox_modules") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on design name.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_modules+<simple_pattern>     - the design name matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_modules+not+<simple_pattern> - the design name does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE strategy.
		 */
		public static final Directive ELABORATION_BBOX_PATHS = new Directive().setDirective("dvt_elaboration_bbox_paths") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on design file absolute path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_paths+<simple_pattern>     - the file path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_paths+not+<simple_pattern> - the file path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE strategy.
		 */
		public static final Directive ELABORATION_BBOX_INSTANCES = new Directive().setDirective("dvt_elaboration_bbox_instances") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on hierarchical path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_instances+<simple_pattern>     - the hierarchical path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Hidden, default false.
		 */
		public static final Directive ELABORATION_SKIP_LONG_EXPRESSIONS = new Directive().setDirective("dvt_elaboration_skip_long_expressions") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Skip evaluation of long expressions during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * VLOG only, default true.
		 */
		public static final Directive ELABORATION_FILTER_WIDTH_MISMATCH = new Directive().setDirective("dvt_elaboration_filter_width_mismatch") //$NON-NLS-1$
				.setDefaultValue(true)
				.setDescription("Filter width mismatch warnings in the following cases: right-hand side assignment operators, " //$NON-NLS-1$
						+ "UVM/OVM field automation macros, UVM/OVM bitvector typedefs (e.g. 'uvm_bitstream_t') operands, " //$NON-NLS-1$
						+ "truncation and padding safe decimal numbers." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG))
				.setHidden(false);
		/**
		 * Default false; listed in GLOBAL_DIRECTIVES.
		 */
		public static final Directive ELABORATION_SKIP_DEFPARAMS = new Directive().setDirective("dvt_elaboration_skip_defparams") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Skip defparam assignments during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * getEnvVarOverride splits the variable on "+", maps each part through
		 * ElaborationDebugZone.from, drops parts that give null, and returns an array without
		 * repeats.
		 */
		public static final Directive ELABORATION_DEBUG = new Directive().setDirective("dvt_elaboration_debug") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationDebugZone>(ElaborationDebugZone.class))
				.setDescription("Enable elaboration debugging.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Same override handling as ELABORATION_DEBUG, using ElaborationControl.from. The
		 * description concatenates the constant names.
		 */
		public static final Directive ELABORATION_CONTROL = new Directive().setDirective("dvt_elaboration_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationControl>(ElaborationControl.class))
				.setDescription("Disable or change steps in the elaboration.\n" + //$NON-NLS-1$
						"Use " + ElaborationControl.EACH_GENERATE_BLOCK_ONCE //$NON-NLS-1$
						+ " to elaborate each generate block, whether active or inactive, only once.\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.EACH_SPEC_ONCE //$NON-NLS-1$
						+ " to stop the SINGLE_PASS elaboration of an instance whose design specialization has already been elaborated (the instance is BBOX-ed).\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_GENERATE_BLOCKS //$NON-NLS-1$
						+ " to not elaborate generate blocks.\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_PARAM_EVAL //$NON-NLS-1$
						+ " to disable parameter evaluation." //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_SUBINSTANCE_COPIES //$NON-NLS-1$
						+ " to not optimize the SINGLE_PASS elaboration through copies of identical sub-instances." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * getEnvVarOverride has no branch for ElaborationKind, so a set override variable makes it
		 * throw.
		 */
		public static final Directive ELABORATION_KIND = new Directive().setDirective("dvt_elaboration_kind") //$NON-NLS-1$
				.setDefaultValue(ElaborationKind.ADAPTIVE)
				.setDescription("Configure the kind of elaboration performed at full build.\n" + //$NON-NLS-1$
						"Use " + ElaborationKind.ADAPTIVE + " to let the tool determine the kind based on multiple criteria such as the design tops specified, any usage of defparam assignments or configurations.\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "Use " + ElaborationKind.SINGLE_PASS + " to perform the elaboration in one pass. \n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "Use " + ElaborationKind.MULTI_PASS + " to perform the elaboration in multiple passes.") //$NON-NLS-1$ //$NON-NLS-2$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Hidden and deprecated; still has its own override branch in getEnvVarOverride.
		 */
		public static final Directive ELABORATION_EXPRESSION_CONTROL = new Directive().setDirective("dvt_elaboration_expression_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationExpressionControl>(ElaborationExpressionControl.class))
				.setDescription("Disable expression categories from being evaluated during elaboration.\n" //$NON-NLS-1$
						+ "Use OPERATORS, HIDS, ACCESS, LITERALS to disable evaluation of all operators, hierarchical identifiers and literals, respectively.\n" //$NON-NLS-1$
						+ "Use TERNARY_OP, VARIADIC_OP, BINARY_OP, UNARY_OP to explicitly disable operators by their kind.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true)
				.setDeprecated(true);
		/**
		 * Deprecated but visible. Its additive string-list default registers "_add" and "_clear"
		 * aliases.
		 */
		public static final Directive ELABORATION_EXPRESSION_OPERATOR_CONTROL = new Directive().setDirective("dvt_elaboration_expression_operator_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("Specify textually operators to be skipped during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false)
				.setDeprecated(true);
		/**
		 * Integer default 5.
		 */
		public static final Directive ELABORATION_MAX_RECURRENCE_DEPTH = new Directive().setDirective("dvt_elaboration_max_recurrence_depth") //$NON-NLS-1$
				.setDefaultValue(5)
				.setDescription("Configure the maximum recurrence depth for instances under generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Integer default 5.
		 */
		public static final Directive ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES = new Directive().setDirective("dvt_elaboration_max_nof_resolve_binds_passes") //$NON-NLS-1$
				.setDefaultValue(5)
				.setDescription("Configure the maximum number of passes allowed when resolving bind directives.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Default Integer.MAX_VALUE, printed as 2147483647 because only MIN_VALUE is suppressed.
		 */
		public static final Directive ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE = new Directive().setDirective("dvt_elaboration_max_nof_problems_per_zone") //$NON-NLS-1$
				.setDefaultValue(Integer.MAX_VALUE)
				.setDescription("Configure the maximum number of errors/warnings triggered in an elaboration zone.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * Integer default 200.
		 */
		public static final Directive ELABORATION_LOOP_BLOCK_CUTOFF = new Directive().setDirective("dvt_elaboration_loop_block_cutoff") //$NON-NLS-1$
				.setDefaultValue(200)
				.setDescription("Configure the cut-off number for elaborated loop generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Integer default 1000.
		 */
		public static final Directive ELABORATION_LOOP_STATEMENT_CUTOFF = new Directive().setDirective("dvt_elaboration_loop_statement_cutoff") //$NON-NLS-1$
				.setDefaultValue(1000)
				.setDescription("Configure the cut-off number for elaborated function loop statements.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Hidden, default false.
		 */
		public static final Directive ELABORATION_DISABLE_METHOD_EVAL = new Directive().setDirective("dvt_elaboration_disable_method_eval") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Disable function call evaluation in elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * Available for every kind in ALL_LANGS, so it counts as DVT-level.
		 */
		public static final Directive STRICT_NON_STANDARD_CHECKS = new Directive().setDirective("dvt_strict_non_standard_checks") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable all the non-standard checks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.ALL_LANGS);
		/**
		 * TAKE_FIRST and VLOG only. Its default is a VerissimoCompilationChecks(null) instance.
		 */
		public static final Directive VERISSIMO_CHECKS = new Directive().setDirective("dvt_verissimo_lint_on") //$NON-NLS-1$
				.setDefaultValue(new VerissimoCompilationChecks(null))
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Enable Verissimo checks to run after project is built. "//$NON-NLS-1$
						+ "Available values: "//$NON-NLS-1$
						+ "FULL_BUILD, INCREMENTAL_BUILD. " //$NON-NLS-1$
						+ "You can specify multiple values, separated by separated by '+'.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_lint_on+FULL_BUILD+INCREMENTAL_BUILD"); //$NON-NLS-1$

		/**
		 * TAKE_FIRST, VLOG only, with an empty String default.
		 */
		public static final Directive VERISSIMO_BASELINE_REPORT = new Directive().setDirective("dvt_verissimo_use_baseline_report") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the path of the Verissimo baseline HTML report, "
						+ "that will be used to compare current failures against.\n"
						+ "For example:\n"
						+ "+dvt_verissimo_use_baseline_report"
						+ "+$DVT_PROJECT_LOC/baseline_report"); //$NON-NLS-1$

		/**
		 * TAKE_FIRST, VLOG only, with an empty String default.
		 */
		public static final Directive VERISSIMO_RULESET = new Directive().setDirective("dvt_verissimo_ruleset") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the Verissimo custom ruleset file path that runs after compilation.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_ruleset"
						+ "+$DVT_PROJECT_LOC/.dvt/verissimo_ruleset.xml"); //$NON-NLS-1$

		/**
		 * The default keeps the unexpanded $DVT_PROJECT_LOC prefix and is printed verbatim by
		 * getDescription.
		 */
		public static final Directive VERISSIMO_WAIVERS = new Directive().setDirective("dvt_verissimo_waivers") //$NON-NLS-1$
				.setDefaultValue("$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the Verissimo waivers that are used when linting after compilation.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_waivers" //$NON-NLS-1$
						+ "+$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml"); //$NON-NLS-1$

		/**
		 * The names in this group start with "dvtx_" rather than "dvt_"; every one has a boolean
		 * default of false.
		 */
		public static final Directive DVTX_STEP_INTO_INITIALIZATION = new Directive().setDirective("dvtx_step_into_initialization") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into variables initialization phase (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_STEP_INTO_NEW_THREADS = new Directive().setDirective("dvtx_step_into_new_threads") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into the statements of a new created thread (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_LOG_EXECUTED_STATEMENT = new Directive().setDirective("dvtx_log_executed_statement") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable executed statement print for debugging purposes (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_ADD_EXTRA_DEBUG_INFO = new Directive().setDirective("dvtx_add_extra_debug_info") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable logging extra internal debug info."); //$NON-NLS-1$

		public static final Directive DVTX_STEP_INTO_ASSIGNS = new Directive().setDirective("dvtx_step_into_assigns") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into assignments and port connection evaluation (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_SHOW_ONLY_CURRENT_THREAD = new Directive().setDirective("dvtx_show_only_current_thread") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable debug view to show only the current thread.");

        /**
         * Boolean default false.
         */
        public static final Directive DVTX_BREAK_LAST_EXECUTED_STATEMENT = new Directive()
                .setDirective("dvtx_break_last_executed_statement")
                .setDefaultValue(false)
                .setDescription(
                        "Automatically break on the last executed statement if the last run was stopped by a forced termination or error."
                                + " The last executed statement resets when running a different test, building the project or when switching between projects.");

        /**
         * Boolean default false.
         */
        public static final Directive DVTX_IGNORE_FINISH = new Directive().setDirective("dvtx_ignore_finish")
                .setDefaultValue(false).setDescription("Continue execution after $finish.");

        /**
         * Integer default 0.
         */
        public static final Directive DVTX_TIMEOUT_FINISH = new Directive().setDirective("dvtx_timeout_finish")
                .setDefaultValue(0)
                .setDescription("Invoke $finish after the timeout (in seconds) expires.");

        /**
         * Integer default 4096.
         */
        public static final Directive DVTX_MAX_DYNAMIC_ARRAY_LIMIT = new Directive()
                .setDirective("dvtx_solver_max_array_size").setDefaultValue(4096)
                .setDescription(
                        "Specifies the largest allowable size for randomization of dynamic arrays (default: 4096).");

        /**
         * Integer default 20; the description gives 0 as disabling the optimizations.
         */
        public static final Directive DVTX_RUNTIME_ELAB_MAX_DEPTH = new Directive()
                .setDirective("dvtx_runtime_elab_max_depth").setDefaultValue(20)
                .setDescription(
                        "Maximum design hierarchy depth to analyze when performing the UVM runtime elaboration. When set to zero the UVM runtime elaboration optimizations are disabled.");

        /**
         * Integer default 256.
         */
        public static final Directive DVTX_VCD_DUMP_MAX_ARRAY_SIZE = new Directive()
                .setDirective("dvtx_vcd_dump_max_array_size")
                .setDefaultValue(256)
                .setDescription("Maximum array size for VCD dump, arrays above this limit are skipped (default: 256).");

        /**
         * Boolean default false.
         */
        public static final Directive DVTX_DEMOTE_USER_ERRORS = new Directive()
                .setDirective("dvtx_demote_user_errors").setDefaultValue(false)
                .setDescription(
                        "Demote all user-reported errors and warnings as info messages to ensure that only internal evaluation errors are displayed as errors.");

        /**
         * Boolean default false.
         */
        public static final Directive DVTX_DISABLE_PORT_OPTIMIZATIONS = new Directive()
                .setDirective("dvtx_disable_port_optimizations")
                .setDefaultValue(false)
                .setDescription("Disable port-connection related optimizations.");

        /**
         * Integer default 500.
         */
        public static final Directive DVTX_RUNTIME_ELAB_UNIQUE_ISSUES_TERMINATE_THRESHOLD = new Directive()
                .setDirective("dvtx_runtime_elab_unique_issues_terminate_threshold")
                .setDefaultValue(500)
                .setDescription(
                        "Automatically terminate UVM Runtime Elaboration after throwing a specified number of UNIQUE ISSUES (errors + warnings).");

        /**
         * ArrayList default under NONE. setCheckSysvars(false) repeats the field's default.
         */
        public static final Directive DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX = new Directive()
                .setDirective("dvtx_runtime_elab_issue_filter_regex")
                .setDefaultValue(new ArrayList<>())
                .setDescription(
                        "Filter out from Console issues (errors or warnings) that match the given regex.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .setCheckSysvars(false);

        /**
         * ArrayList default under NONE; paths use "." as the delimiter.
         */
        public static final Directive DVTX_RUNTIME_ELAB_BBOX_INSTANCE_PREFIX = new Directive()
                .setDirective("dvtx_runtime_elab_bbox_instance_prefix")
                .setDefaultValue(new ArrayList<>())
                .setDescription(
                        "Remove design sub-tree prefixed by the specified path from design hierarchy when performing the UVM runtime elaboration. The specified path must use '.' as path delimiter (e.g. top.u_sub_1.u_sub_10). This directive is available when UVM runtime elaboration optimizations are not disabled.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * Integer default 100000; the description gives 0 as disabling the limit.
         */
        public static final Directive DVTX_RUNTIME_ELAB_MAX_LOOP_ITERATIONS = new Directive()
                .setDirective("dvtx_runtime_elab_max_loop_iterations")
                .setDefaultValue(100000)
                .setDescription(
                        "Maximum number of loop iterations. When set to zero the UVM runtime elaboration loop limit is disabled.");

        /**
         * TAKE_LAST keeps the last directory given.
         */
        public static final Directive DVTX_RUNTIME_NATIVE_DIR = new Directive()
                .setDirective("dvtx_native_runtime_dir")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_LAST)
                .setDescription("+dvtx_native_runtime_dir+<path>\n"
                        + "Instructs DVT to set the working directory of native runtime executable. Default value: project root");

        /**
         * NONE strategy, default false.
         */
        public static final Directive DVTX_INHERIT_BUILD_ENV_VARS = new Directive()
                .setDirective("dvtx_inherit_build_env_vars")
                .setDefaultValue(false)
                .setDescription(
                        "Inherit environment variable definitions from the build configuration. If an environment variable is defined in multiple invocations, the last definition will be considered.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE);

        /**
         * First-invocation-only, ERROR strategy, and resolved as a directory with system-variable
         * checks.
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

        /**
         * First-invocation-only with ERROR strategy.
         */
        public static final Directive DVT_PRECOMPILED_DB_SAVE = new Directive()
                .setDirective("dvt_precompiled_db_save")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setFirstInvocationOnly(true)
                .setDescription(
                        "+dvt_precompiled_db_save+<path>\n" +
                                "Instructs DVT to save the compilation dictionary as a precompiled database in the specified directory.");

        /**
         * Same settings as DVT_PRECOMPILED_DB_SAVE.
         */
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
         * Additive string list under ERROR, so the "_add" and "_clear" aliases are registered, and
         * all three forms are GLOBAL_DIRECTIVES literals.
         */
        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE_LIBRARY = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude_library")
                .setDefaultValue(new AdditiveValueStringList())
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription(
                        "+dvt_precompiled_db_auto_exclude_library+<lib1>[+<lib2>]\n" +
                                "Exclude specified -work libraries from being automatically precompiled.");

        /**
         * Additive enum list of DisableXilinxAlteraPrecompilation, first-invocation-only.
         * getDescription appends the list's possible values.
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

        /**
         * Boolean default false.
         */
        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude")
                .setDefaultValue(false)
                .setDescription(
                        "Exclude the current invocation from being automatically precompiled.");

        /**
         * Additive string list under NONE, with aliases; all three forms are GLOBAL_DIRECTIVES
         * literals.
         */
        public static final Directive DVT_PRECOMPILED_DB_AUTO_EXCLUDE_PATH = new Directive()
                .setDirective("dvt_precompiled_db_auto_exclude_path")
                .setDefaultValue(new AdditiveValueStringList())
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
                .setDescription(
                        "+dvt_precompiled_db_auto_exclude_path+<simple_pattern>\n" +
                                "Exclude the libraries that contain that contain the files " +
                                "whose absolute path matches the specified <simple_pattern> from being automatically precompiled");

        /**
         * ERROR strategy; possible values DISABLED, LOW, MEDIUM, HIGH.
         */
        public static final Directive DVT_PRECOMPILED_DB_DEBUG = new Directive()
                .setDirective("dvt_precompiled_db_debug")
                .setDefaultValue(PrecompiledDbDebugVerbosity.DISABLED)
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription("Print precompilation related debug information.");

        /**
         * ERROR strategy with an empty String default.
         */
        public static final Directive DVT_PRECOMPILED_DB_LOCATION = new Directive()
                .setDirective("dvt_precompiled_db_location")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setDescription("+dvt_precompiled_db_location+<path>\n" +
                        "Specify the directory where the precompiled database should be loaded from.");

        /**
         * Hidden; ERROR strategy.
         */
        public static final Directive DVT_PRECOMPILED_DB_LOCATION_STRICT = new Directive()
                .setDirective("dvt_precompiled_db_location_strict")
                .setDefaultValue("")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR)
                .setHidden(true)
                .setDescription("+dvt_precompiled_db_location_strict+<directory>\n" +
                        "Specify the directory where the precompiled database should be loaded from. " +
                        "Has priority over +dvt_precompiled_db_location");

        /**
         * ERROR strategy with an empty String default.
         */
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

        /**
         * Integer default 1, first-invocation-only.
         */
        public static final Directive DVT_PRECOMPILED_DB_BUILD_CMD_MAX_JOBS = new Directive()
                .setDirective("dvt_precompiled_db_build_cmd_max_jobs")
                .setDefaultValue(1)
                .setFirstInvocationOnly(true)
                .setDescription("Sets the maximum number of precompiled database rebuild processes that can be run in parallel.")
                .setMultipleOccurencesStrategy(MultipleOccurencesStrategy.ERROR);

        /**
         * Integer default 8, first-invocation-only.
         */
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

        /**
         * TAKE_LAST; resolved as a directory with system-variable checks.
         */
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

        /**
         * setFirstInvocationOnly(false) repeats the field default. ERROR strategy.
         */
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
         * HashMap default, first-invocation-only. The description is built from the
         * SplitInvocationUtils.SplitInvocationArg names.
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

        /**
         * Assigned once in the static block. Its entries carry the leading "+", and a few include
         * suffixes such as "+not".
         */
        public static final Set<String> GLOBAL_DIRECTIVES;

        // Registers every directive by name, plus _add/_clear aliases for additive string list directives
        static {
            // Runs after every static final Directive above has been constructed, since static
            // initializers run in textual order. A Directive declared below this block would be in
            // values but absent from DIRECTIVE_MAP and GLOBAL_DIRECTIVES. Two directives with the
            // same name would leave the later one in the map.
            for (Directive d : values) {
                DIRECTIVE_MAP.put(d.fDirective, d);
                // Only AdditiveValueStringList defaults get aliases; additive enum lists do not.
                // For example, WAVEDROM_FILE_EXTENSION registers "dvt_wavedrom_file_ext",
                // "dvt_wavedrom_file_ext_add" and "dvt_wavedrom_file_ext_clear", all pointing to
                // the same instance.
                if (d.fDefaultValue instanceof AdditiveValueStringList) {
                    DIRECTIVE_MAP.put(d.toString() + "_add", d);
                    DIRECTIVE_MAP.put(d.toString() + "_clear", d);
                }
            }
            // Set.of throws IllegalArgumentException on a repeated element, which would fail class
            // initialization, so each literal below must appear once. Overlap with the
            // first-invocation names is allowed because Collectors.toSet merges the two streams.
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
         * Returns the bare name without "+". Code that builds user text adds the prefix itself, as
         * getDirectivesForLanguage does.
         */
        @Override
        public String toString() {
            return fDirective;
        }

        /**
         * For GCC this gives "dvt_gcc_REPARSE_TEXT_KEY".
         */
        public String reparseTextKey() {
            return toString() + "_REPARSE_TEXT_KEY";
        }

        /**
         * For GCC this gives "dvt_gcc_TOKEN_KEY"; keys stay unique as long as names do.
         */
        public String tokenKey() {
            return toString() + "_TOKEN_KEY";
        }

        /**
         * Returns the default object itself. Mutable defaults such as the HashMap and ArrayList
         * instances are not copied.
         */
        public Object getDefaultValue() {
            return fDefaultValue;
        }

        public boolean resolveAsPath() {
            return fResolveAsPath;
        }

        /**
         * Builds help text from the stored description, replacing a null one with "" for good. It
         * then appends "\nDefault value: X" and "\nPossible values: Y" when the helpers return
         * non-null. DEF_BEFORE_USE_CHECK, for example, gets "\nDefault value: INVOCATION" and then
         * its four enum constants.
         */
        public String getDescription() {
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

		/**
		 * Returns null, and so suppresses the line, for null, "", Integer.MIN_VALUE and empty
		 * additive lists. false, 0 and empty collections of other types are still printed, as
		 * "false", "0", "[]" or "{}".
		 */
		protected String getDefaultValueString() {
			if (fDefaultValue == null || fDefaultValue.equals("") || fDefaultValue.equals(Integer.MIN_VALUE)) {
				return null;
			}
			// Only a zero length suppresses the line; a non-empty additive list prints its
			// toString.
			if (fDefaultValue instanceof AdditiveValueStringList
					&& ((AdditiveValueStringList) fDefaultValue).length() == 0) {
				return null;
			}
			if (fDefaultValue instanceof AdditiveValueEnumList
					&& ((AdditiveValueEnumList) fDefaultValue).length() == 0) {
				return null;
			}

			return fDefaultValue.toString();
		}

		/**
		 * Order matters: IBuildConfigEnum is checked before the generic Enum case, so an enum
		 * implementing it shows getEnums(false) instead of all its constants. Non-enum defaults
		 * return null and add no line.
		 */
		private String getPossibleValues() {
			if (fDefaultValue instanceof IBuildConfigEnum) {
				return DVTStringUtil.join(((IBuildConfigEnum) fDefaultValue).getEnums(false), ", ");
			} else if (fDefaultValue instanceof Enum<?>) {
				return DVTStringUtil.join(fDefaultValue.getClass().getEnumConstants(), ", ");
			} else if (fDefaultValue instanceof AdditiveValueEnumList) {
				return ((AdditiveValueEnumList) fDefaultValue).getPossibleValues();

			}

			return null;
		}

		public MultipleOccurencesStrategy getMultipleOccurencesStrategy() {
			return fMultipleOccurencesStrategy;
		}

		public boolean isCheckSysvars() {
			return fCheckSysvars;
		}

		/**
		 * Hidden directives are dropped first unless debug mode is on. The rest, if available for
		 * the kind, are listed in registration order as "+name", or as "+name_add+" and
		 * "+name_clear" for additive string lists; E gives "+dvt_e_sn_which_add+" this way.
		 */
		public static List<String> getDirectivesForLanguage(LanguageKind kind) {
			ArrayList<String> result = new ArrayList<String>();
			for (Directive d : visibleValues()) {
				if (isDirectiveFor(d, kind)) {
					if (d.fDefaultValue instanceof AdditiveValueStringList) {
						result.add("+" + d.toString() + "_add+");
						result.add("+" + d.toString() + "_clear");
					} else {
						result.add("+" + d.toString());
					}
				}
			}

			return result;
		}

		/**
		 * Same output shape, but keeps only directives whose language list has the size of
		 * ALL_LANGS. VLOG-only and VLOG+VHDL directives are left out.
		 */
		public static List<String> getDVTLevelDirectives() {
			ArrayList<String> result = new ArrayList<String>();
			for (Directive d : visibleValues()) {
				if (isDvtLevelDirective(d)) {
					if (d.fDefaultValue instanceof AdditiveValueStringList) {
						result.add("+" + d.toString() + "_add+");
						result.add("+" + d.toString() + "_clear");
					} else {
						result.add("+" + d.toString());
					}
				}
			}

			return result;
		}

		/**
		 * Linear search by exact bare name over the registry. Unlike getDirectiveByName it knows
		 * no "_add" or "_clear" aliases, but it also finds instances created after the static
		 * block. Returns null when nothing matches.
		 */
		public static Directive from(String s) {
			for (Directive d : values) {
				if (d.fDirective.equals(s)) {
					return d;
				}
			}
			return null;
		}

		public PathType getLocationType() {
			return fLocationType;
		}

		public List<LanguageKind> getAvailableForLanguageKinds() {
			return fAvailableForLanguageKinds;
		}

		/**
		 * An empty list means the directive is available for no kind.
		 */
		public static boolean isDirectiveFor(Directive d, LanguageKind kind) {
			List<LanguageKind> kinds = d.getAvailableForLanguageKinds();
			if (!kinds.isEmpty() && kinds.contains(kind)) {
				return true;
			}
			return false;
		}

		/**
		 * Compares sizes only, so any six-element list would count. The lists in this file are
		 * ALL_LANGS itself or lists of one or two kinds.
		 */
		public static boolean isDvtLevelDirective(Directive d) {
			List<LanguageKind> kinds = d.getAvailableForLanguageKinds();
			if (kinds.size() == ALL_LANGS.size()) {
				return true;
			}
			return false;
		}

		/**
		 * Debug mode is checked on every call, so the result can change at runtime; a new list is
		 * returned each time.
		 */
		public static List<Directive> visibleValues() {
			List<Directive> result = new ArrayList<Directive>();
			for (Directive value : values) {
				if (value.fHidden && !DVTLogger.INSTANCE.isDebugMode()) {
					continue;
				}
				result.add(value);
			}
			return result;
		}

		/**
		 * Returns the live registry, not a copy. Adding or removing through it changes from,
		 * visibleValues and every later listing.
		 */
		public static List<Directive> values() {
			return values;
		}

		/**
		 * Empty string when the directive is not deprecated. ENABLE_DEF_BEFORE_USE_CHECK gives
		 * "Directive +dvt_enable_def_before_use_check is deprecated."; with
		 * setDeprecatedIgnored(true) the ending would be " and will be ignored.".
		 */
		public String getDeprecationMessage() {
			if (!fDeprecated) {
				return "";
			}

			return "Directive +" + fDirective + " is deprecated" + (fDeprecatedIgnored ? " and will be ignored." : ".");
		}

		public boolean isDeprecated() {
			return fDeprecated;
		}

		public boolean isDeprecatedIgnored() {
			return fDeprecatedIgnored;
		}

		/**
		 * Reads DVT_BUILD_CONFIG_OVERRIDE_<NAME> with the name upper-cased, for example
		 * DVT_BUILD_CONFIG_OVERRIDE_DVT_MAX_NOF_THREADS, and converts it to the default's type. An
		 * unset variable returns null. T is unchecked, so the caller must request the type that
		 * matches the default; when the variable is set, defaults of unsupported types throw
		 * IllegalArgumentException.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getEnvVarOverride() {
			String envString = System.getenv("DVT_BUILD_CONFIG_OVERRIDE_" + fDirective.toUpperCase());
			if (envString == null) {
				return null;
			}

			// Exact class tests: the default must be an Integer, not another Number. "12" gives
			// 12; "12s" gives null rather than an error.
			if (fDefaultValue.getClass() == Integer.class) {
				try {
					return (T) Integer.valueOf(envString);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			// String defaults return the variable's text unchanged, including an empty value.
			if (fDefaultValue.getClass() == String.class) {
				return (T) envString;
			}
			// Boolean(String) is true only for "true" in any case; "yes" or "1" give false.
			if (fDefaultValue.getClass() == Boolean.class) {
				return (T) new Boolean(envString);
			} else if (fDefaultValue instanceof AdditiveValueEnumList
					&& ((AdditiveValueEnumList) fDefaultValue).getType() == ElaborationDebugZone.class) {
				// Splits on "+", drops names that from maps to null, and removes repeats while
				// keeping first-seen order, so "A+B+A" yields [A, B]. The result is an array, not
				// the additive list type of the default.
				Set<ElaborationDebugZone> result = new LinkedHashSet<ElaborationDebugZone>();
				String[] segs = envString.split("\\+");
				if (segs == null) {
					return null;
				}
				for (String seg : segs) {
					ElaborationDebugZone zone = ElaborationDebugZone.from(seg);
					if (zone != null) {
						result.add(zone);
					}
				}
				return (T) result.toArray(new ElaborationDebugZone[result.size()]);
			} else if (fDefaultValue instanceof AdditiveValueEnumList
					&& ((AdditiveValueEnumList) fDefaultValue).getType() == ElaborationControl.class) {
				// Same steps as the ElaborationDebugZone branch, using ElaborationControl.from.
				Set<ElaborationControl> result = new LinkedHashSet<ElaborationControl>();
				String[] segs = envString.split("\\+");
				if (segs == null) {
					return null;
				}
				for (String seg : segs) {
					ElaborationControl control = ElaborationControl.from(seg);
					if (control != null) {
						result.add(control);
					}
				}
				return (T) result.toArray(new ElaborationControl[result.size()]);
			} else if (fDefaultValue instanceof AdditiveValueEnumList
					&& ((AdditiveValueEnumList) fDefaultValue).getType() == ElaborationExpressionControl.class) {
				// Same steps again, using ElaborationExpressionControl.from.
				Set<ElaborationExpressionControl> result = new LinkedHashSet<ElaborationExpressionControl>();
				String[] segs = envString.split("\\+");
				if (segs == null) {
					return null;
				}
				for (String seg : segs) {
					ElaborationExpressionControl control = ElaborationExpressionControl.from(seg);
					if (control != null) {
						result.add(control);
					}
				}
				return (T) result.toArray(new ElaborationExpressionControl[result.size()]);
			} else if (fDefaultValue instanceof UnelaboratedChecksKind) {
				// valueOf after upper-casing: "adaptive" works, but an unknown name throws
				// IllegalArgumentException instead of returning null. The two branches below
				// behave the same way.
				return (T) UnelaboratedChecksKind.valueOf(envString.toUpperCase());
			} else if (fDefaultValue instanceof IncrementalElaborationKind) {
				return (T) IncrementalElaborationKind.valueOf(envString.toUpperCase());
			} else if (fDefaultValue instanceof PrecompiledDbDebugVerbosity) {
				return (T) PrecompiledDbDebugVerbosity.valueOf(envString.toUpperCase());
			}
			throw new IllegalArgumentException("EnvVarOverride not supported for " + fDirective);
		}

		/**
		 * Returns a non-null error message, if not valid.
		 */
		public String validate(Object value) {
			// Only two directives are checked. Every other directive, and any non-String value,
			// gets null, which means valid.
			if (this == EXTRACT_COMMENT_HEADER_IGNORE_PATTERN) {
				if (!(value instanceof String)) {
					return null;
				}
				String s = (String) value;
				// Arguments without the "regex+" prefix are wildcard patterns and are not compiled
				// here.
				if (!s.startsWith("regex+")) {
					return null;
				}
				// "regex+a(b" compiles "a(b" and returns the syntax error message.
				String pattern = s.substring("regex+".length());
				try {
					Pattern.compile(pattern);
				} catch (PatternSyntaxException e) {
					return e.getMessage();
				}
			} else if (this == DVT_SIMLOG_PATTERN) {
				if (!(value instanceof String)) {
					return null;
				}
				String pattern = (String) value;

				// Tests for the literal text "?<args>", so "(?<args>.*)" passes while "(.*)" gets
				// the hint message before any compilation.
				String groupName = "?<args>";
				if (!pattern.contains(groupName)) {
					return "The RegEx '" + pattern + "' should contain a capture group name named 'args'"
							+ ", for example '(?<args>.*)'.";
				}

				try {
					Pattern.compile(pattern);
				} catch (PatternSyntaxException e) {
					return e.getMessage();
				}
			}

			return null;
		}

		/**
		 * Adds the "+" prefix so entries match the GLOBAL_DIRECTIVES literals. It is called from
		 * the static block once every constant is registered.
		 */
		private static Set<String> getFirstInvocationOnlyDirectives() {
			Set<String> result = new HashSet<>();

			for (Directive directive : values()) {
				if (!directive.isFirstInvocationOnly()) {
					continue;
				}

				result.add("+" + directive.toString());
			}

			return result;
		}
	}
	
	
	
	/**
	 * Same text as the prefix validate strips from EXTRACT_COMMENT_HEADER_IGNORE_PATTERN
	 * arguments; validate uses its own literal.
	 */
	String REGEX_PLUS = "regex+";
			
	/**
	 * The form without the trailing "+", "+dvt_defparam", is a GLOBAL_DIRECTIVES literal.
	 */
	String DVT_DEFPARAM = "+dvt_defparam+";
			
	String MINUS_G = "-G";
			
	String MINUS_PVALUE = "-pvalue+";
			
	String MINUS_DEFPARAM = "-defparam";

			
	String SYSTEMVERILOGEXT = "+systemverilogext+";
			
	String MINUS_SVERILOG = "-sverilog";
			
	String MINUS_EXTINCLUDE = "-extinclude";
			
	String V2K = "+v2k";
			
	String MINUS_UPF = "-upf";
			
	String MINUS_PA_UPF = "-pa_upf";
			
	String MINUS_LPS_1801 = "-lps_1801";
			
	String MINUS_LPS_CPF = "-lps_cpf";
			
	String DVT_PREPROCESS_TRANSLATE_PRAGMAS = "+dvt_preprocess_translate_pragmas";
			
			
	String MINUS_SVFILESUFFIX = "-svfilesuffix";
			
	String MINUS_VLOG95COMPAT = "-vlog95compat";
			
	String MINUS_VLOG01COMPAT = "-vlog01compat";
			
	String MINUS_SV05COMPAT = "-sv05compat";
			
	String MINUS_SV09COMPAT = "-sv09compat";
			
	String MINUS_SV12COMPAT = "-sv12compat";
			
	String MINUS_87 = "-87";
			
	String MINUS_93 = "-93";
			
	String MINUS_2002 = "-2002";
			
	String MINUS_2008 = "-2008";
			
			
	String MINUS_MAKELIB = "-makelib";
			
	String MINUS_MAKELIBPOST = "-makelibpost";
			
	String MINUS_ENDLIB		 = "-endlib";
			
	String MINUS_END				 = "-end";
			
	String MINUS_CPOST         = "-cpost";
			
	String MINUS_SNSTAGE = "-snstage";
			
			
	/**
	 * Includes the "=", so the value follows directly in the same token.
	 */
	String MINUS_DEFAULT_HDL_COMPILER   = "-defaultHDLCompiler=";
			
			
	String MINUS_DEFAULT_EXT = "-default_ext";
			
			
	String MINUS_SV = "-sv";
			
	String PLUS_SV = "+sv";
			
	String MINUS_V93 = "-v93";
			
	String MINUS_V95 = "-v95";
			
	String MINUS_V1995 = "-v1995";
			
	String MINUS_V200X = "-v200x";
			
	String MINUS_AMS = "-ams";
			
	String MINUS_SVAMS = "-svams_2019";
			
	String MINUS_WREAL = "-wreal";	//-wreal real_wires.v
			
	String MINUS_REALPORT = "-realport";	//-realport real_ports.v
			
			// Cadence
			
	String MINUS_SNLOAD = "-snload";				// -snload proj_name%library%config%arch%synth.v
			
	String MINUS_SNPATH = "-snpath";				// -snpath = file
			
	String MINUS_SNDEFINE = "-sndefine";			// -sndefine macro
			
	String MINUS_PROPFILE = "-propfile";
			
	/**
	 * These three language keys are also what group 1 of IUS_PROPFILE_SPECIFIER_PATTERN can
	 * capture.
	 */
	String PROPFILE_VLOG = "vlog";
			
	String PROPFILE_VHDL = "vhdl";
			
	String PROPFILE_SC = "sc"; // SystemC file extension
			
	String MINUS_SYSC = "-sysc";
			
			
	String MINDELAYS = "+mindelays";
			
	String MAXDELAYS = "+maxdelays";
			
	String TYPDELAYS = "+typdelays";
			
			
	String MINUS_AMSCOMPILEFILE = "-amscompilefile";
			
			
	/**
	 * Variable names; SpecmanPathSource has constants spelled the same way.
	 */
	String SPECMAN_PATH = "SPECMAN_PATH";
			
	String DVT_SPECMAN_PATH = "DVT_SPECMAN_PATH";

			
	/**
	 * Directive prefixes ending in "+" take "+"-separated arguments. The canned invocations below
	 * use "+dvt_ext_map+VHDL_93+.vhd+.vhdl", where "VHDL_93" is a name that LanguageSyntax.from
	 * resolves to VHDL_1076_1993.
	 */
	String DVT_EXT_MAP = "+dvt_ext_map+";
			
	String DVT_EXT_UNMAP = "+dvt_ext_unmap+";
			
	String DVT_EXT_UNMAPPED_SYNTAX = "+dvt_ext_unmapped_syntax+";
			
	String DVT_EXT_UNMAP_ALL = "+dvt_ext_unmap_all";
			
	/**
	 * Its two argument words are DVT_EXT_INCLUDED_BY_EXT and DVT_EXT_INCLUDED_BY_PARENT just
	 * below.
	 */
	String DVT_EXT_INCLUDED = "+dvt_ext_included+";
				
	String DVT_EXT_INCLUDED_BY_EXT = "by_ext";
				
	String DVT_EXT_INCLUDED_BY_PARENT = "by_parent";
			
	String DVT_CDT_FILE_TYPE_MAP = "+dvt_cdt_file_type_map+";

			
	String MINUS_CUNAME				= "-cuname";
			
			
	/**
	 * Every canned invocation below starts with this text, most as "+dvt_init+dvt".
	 */
	String DVT_INIT = "+dvt_init";

			
	/**
	 * Listed in GLOBAL_DIRECTIVES with the same spelling.
	 */
	String DVT_PREPEND_INIT = "+dvt_prepend_init";

			
	/**
	 * Same name as the INCLUDE_CONFIG directive, written with a leading and a trailing "+".
	 */
	String DVT_INCLUDE_CONFIG = "+dvt_include_config+";

			
	String DVT_SKIP_EXT = "+dvt_skip_ext";
			
			
	String DVT_ENABLE_WILDCARD_SORTING = "+dvt_enable_wildcard_file_sorting+";

			
	String DVT_SKIP_COMPILE = "+dvt_skip_compile+";


			
	String DVT_SHALLOW_COMPILE = "+dvt_shallow_compile+";

			
	/**
	 * PROFILE_INCREMENTAL's name with the "+" prefix.
	 */
	String DVT_PROFILE_INCREMENTAL = "+dvt_profile_incremental";

	/**
	 * Equals the first element (threshold, in ms) of PROFILE_INCREMENTAL's default List.of(2000,
	 * 500); the next constant equals the second (interval).
	 */
	int DVT_PROFILE_INCREMENTAL_DEFAULT_DELAY = 2000;
			
	int DVT_PROFILE_INCREMENTAL_DEFAULT_PERIOD = 500;

	String DVT_ENCRYPTED_CODE_AUTO_CLOSE = "+dvt_encrypted_code_auto_close+";
			
	/**
	 * Concatenation gives "+dvt_encrypted_code_auto_close+not" with no trailing "+", while the
	 * AUTO_DEFINE variant below ends in "not+".
	 */
	String DVT_ENCRYPTED_CODE_AUTO_CLOSE_NOT = DVT_ENCRYPTED_CODE_AUTO_CLOSE+"not";
			
			//Identify vendor specific pragmas which are related to API definitions inside the
			//current selection of files.
			
	String DVT_ENCRYPTED_CODE_AUTO_DEFINE = "+dvt_encrypted_code_auto_api+";
			
	/**
	 * Concatenation gives "+dvt_encrypted_code_auto_api+not+".
	 */
	String DVT_ENCRYPTED_CODE_AUTO_DEFINE_NOT = DVT_ENCRYPTED_CODE_AUTO_DEFINE+"not"+'+';
			
			//Creates a vendor specific macro if the string set for this option is not empty.
			//Usually, specific pragmas are translated into a definition. This works fine, but it is possible to re-name the definition using
			//this option.
			
	String DVT_ENCRYPTED_CODE_AUTO_DEFINE_NAME = "+dvt_encrypted_code_auto_macro+";
			
			//
			// can be both folders and files regex expressions that will be skipped by the elaboration step
			//
			
	String DVT_ELABORATION_SKIP_MODULES_NAME = "+dvt_elaboration_skip_modules+";
			
	/**
	 * Gives "+dvt_elaboration_skip_modules+not+". Every *_NOT_NAME constant in this group ends
	 * with "not+".
	 */
	String DVT_ELABORATION_SKIP_MODULES_NOT_NAME = DVT_ELABORATION_SKIP_MODULES_NAME + "not+";
			
	String DVT_ELABORATION_SKIP_PATHS_NAME = "+dvt_elaboration_skip_paths+";
			
	String DVT_ELABORATION_SKIP_PATHS_NOT_NAME = DVT_ELABORATION_SKIP_PATHS_NAME + "not+";
			
	String DVT_ELABORATION_SKIP_INSTANCES_NAME = "+dvt_elaboration_skip_instances+";
			
	String DVT_ELABORATION_SKIP_INSTANCES_NOT_NAME = DVT_ELABORATION_SKIP_INSTANCES_NAME + "not+";

			//
			// can be modules, paths or instance names regex expressions that will be blackboxed by the elaboration step
			//
			
	String DVT_ELABORATION_BBOX_MODULES_NAME = "+dvt_elaboration_bbox_modules+";
			
	String DVT_ELABORATION_BBOX_MODULES_NOT_NAME = DVT_ELABORATION_BBOX_MODULES_NAME + "not+";
			
	String DVT_ELABORATION_BBOX_PATHS_NAME = "+dvt_elaboration_bbox_paths+";
			
	String DVT_ELABORATION_BBOX_PATHS_NOT_NAME = DVT_ELABORATION_BBOX_PATHS_NAME + "not+";
			
	String DVT_ELABORATION_BBOX_INSTANCES_NAME = "+dvt_elaboration_bbox_instances+";
			
	String DVT_ELABORATION_BBOX_INSTANCES_NOT_NAME = DVT_ELABORATION_BBOX_INSTANCES_NAME + "not+";

			// +regex+
			
	String DVT_SKIP_COMPILE_REGEX = DVT_SKIP_COMPILE + "regex+";
			// +not+
			
	String DVT_SKIP_COMPILE_ALL_EXCEPT = DVT_SKIP_COMPILE + "not+";
			// +not+regex+
			
	String DVT_SKIP_COMPILE_ALL_EXCEPT_REGEX = DVT_SKIP_COMPILE_ALL_EXCEPT + "regex+"; 
			// +regex+not+
			
	String DVT_SKIP_COMPILE_REGEX_ALL_EXCEPT = DVT_SKIP_COMPILE_REGEX + "not+"; 
			
			// +regex+
			
	String DVT_SHALLOW_COMPILE_REGEX = "+regex+";
			// +not+
			
	String DVT_SHALLOW_COMPILE_ALL_EXCEPT = "+not+";
			// +not+regex+
			
	String DVT_SHALLOW_COMPILE_ALL_EXCEPT_REGEX = DVT_SHALLOW_COMPILE_ALL_EXCEPT + "regex+";
			// +regex+not+
			
	String DVT_SHALLOW_COMPILE_REGEX_ALL_EXCEPT = DVT_SHALLOW_COMPILE_REGEX + "not+"; 
			
			
	/**
	 * The deprecated constants below keep the older spellings of the translate-method directive.
	 */
	String DVT_E_AS_COMPUTED_TRANSLATE_METHOD_DISABLE = "+dvt_e_as_computed_translate_method_disable";

	@Deprecated
	String DVT_E_AS_COMPUTED_TRANSLATE_METHOD = "+dvt_e_as_computed_translate_method";
	@Deprecated
	String DVT_AS_COMPUTED_TRANSLATE_METHOD = "+dvt_as_computed_translate_method";




	/**
	 * Group 1 is the tool key, group 2 an optional "+", and group 3 a comma list of extensions.
	 * "-sv.ext=+.svx,.svy" gives "sv", "+" and ".svx,.svy". The "." before "ext" is unescaped and
	 * so matches any single character.
	 */
	Pattern QRUN_KWSET_SPECIFIER_PATTERN = Pattern.compile("-([a-zA-Z0-9]+).ext=(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
		
	/**
	 * Groups are the key, an optional "_", an optional "+" and the comma list. "-vlog_ext
	 * +.vx,.vy" gives "vlog", "_", "+" and ".vx,.vy"; "-vlogext .v" gives "vlog", null, null and
	 * ".v".
	 */
	Pattern IUS_KWSET_SPECIFIER_PATTERN = Pattern.compile("-([a-zA-Z0-9]+)(_)?ext\\s+(\\+)?(\\.?[a-zA-Z0-9_.]+(?:,\\.?[a-zA-Z0-9_.]+)*)");
		// Pattern of propfile arguments
		
	Pattern IUS_PROPFILE_SPECIFIER_PATTERN = Pattern.compile("-propfile_(vlog|vhdl|sc)\\s+(.+)");
		
	/**
	 * Group 1 is the file after "file:", group 3 the library after "lib:". When "lib:" repeats,
	 * group 3 keeps only the last one: "file:a.va lib:x lib:y" gives "a.va" and "y".
	 */
	Pattern IUS_AMSCOMPILEFILE_SPECIFIER_PATTERN = Pattern.compile("\\bfile:(\\S+)\\s*(lib:(\\S+)\\s*)*");
		// Optional package, then type and method: [pkg::]type.method
		
	Pattern DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN = Pattern.compile("(?:([a-zA-Z0-9_]+)::)?([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)");
		// An escaped comment sign: \#
		
	Pattern ESCAPED_COMMENT_PATTERN = Pattern.compile("\\\\#");
	
	
	
	
	/** Arguments that finish a current -makelib/-endlib, -makelibpost/-end (Xcelium) block and possibly start a new one.*/
	Set<String> MAKELIB_ENDERS = new HashSet<>(Arrays.asList(new String[] {
		MINUS_ENDLIB,
		MINUS_END,
		MINUS_CPOST,
		MINUS_SNSTAGE
	}));
	
	
	
	
	/**
	 * EnumSet fields are final references, but the sets themselves stay mutable.
	 */
	EnumSet<ToolCompat> VCS_TOOLS = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN);
		
	EnumSet<ToolCompat> IUS_TOOLS = EnumSet.of(ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
		
	EnumSet<ToolCompat> QUESTA_TOOLS = EnumSet.of(ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN);
		
	EnumSet<ToolCompat> DVT_TOOLS = EnumSet.of(ToolCompat.DVT);
		
	/**
	 * Every ToolCompat profile except DVT, SVR and GCC.
	 */
	EnumSet<ToolCompat> INIT_FROM_SIMLOG_TOOLS = EnumSet.of(ToolCompat.VCS_VLOGAN, ToolCompat.VCS_VHDLAN, ToolCompat.QUESTA_VLOG, ToolCompat.QUESTA_VCOM, ToolCompat.QUESTA_QRUN, ToolCompat.IUS_IRUN, ToolCompat.XCELIUM_XRUN);
	
	
	
	
	/**
	 * Specifies directive option for getting the Regular Expression symbol.
	 * Can be used independently or combined with other <code>+<directive></code>.
	 */
	String PLUS_REGEX = "\\+";
	
	/**
	 * PLUS_REGEX is the escaped regex source for a plus sign, not a literal "+". Splitting "a+b+c"
	 * with this compiled pattern gives "a", "b", "c".
	 */
	Pattern PLUS_REGEX_PATTERN = Pattern.compile(PLUS_REGEX);
	
	/**
	 * Forms with a leading "/" are for appending to a directory path; the "src/..." and "sv/..."
	 * forms below are relative.
	 */
	String OVM_PKG_SV = "/ovm_pkg.sv";
		/** Path location of the <code>uvm_pkg.sv</code> file. */
		
	String UVM_PKG_SV = "/uvm_pkg.sv";
		/** Path location of the <code>ml_uvm_pkg.sv</code> file. */
		
	String ML_UVM_PKG_SV = "/ml_uvm_pkg.sv";
		/** Path location of the <code>uvm_dpi.cc</code> file. */
		
	String UVM_DPI_CC = "/uvm_dpi.cc";
		/** Path location of the <code>uvm_macros.svh</code> file. */
		
	String UVM_MACROS_SVH = "/uvm_macros.svh";
		/** Path location of the <code>ovm_pkg.sv</code> file. */
		
	String SRC_OVM_PKG_SV = "src/ovm_pkg.sv";
		/** Path location of the <code>uvm_pkg.sv</code> file. */
		
	String SRC_UVM_PKG_SV = "src/uvm_pkg.sv";
		/** Path location of the <code>uvm_dpi.cc</code> file. */
		
	String SRC_UVM_DPI_CC = "src/dpi/uvm_dpi.cc";
		
	String SV_CDNS_UVM_PKG_SV = "sv/cdns_uvm_pkg.sv";
		/** Path location of the <code>ml_uvm_pkg.sv</code> file. */
		
	String SV_ML_UVM_PKG_SV = "sv/ml_uvm_pkg.sv";
		/** Path location of the <code>questa_uvm_pkg.sv</code> file. */
		
	String SRC_QUESTA_UVM_PKG_SV = "src/questa_uvm_pkg.sv";
	
	/**
	 * Mutable HashSet holding both OVM package locations.
	 */
	public
		Set<String> ALL_OVM_PKG_SV = new HashSet<String>(Arrays.asList(new String[] {
								OVM_PKG_SV,
								SRC_OVM_PKG_SV,
							}));
			
	/**
	 * Six UVM package locations, mixing root-relative and subdirectory forms.
	 */
	public
		Set<String> ALL_UVM_PKG_SV = new HashSet<String>(Arrays.asList(new String[] {
								UVM_PKG_SV,
								SRC_UVM_PKG_SV,
								SV_CDNS_UVM_PKG_SV,
								SRC_QUESTA_UVM_PKG_SV,
								ML_UVM_PKG_SV,
								SV_ML_UVM_PKG_SV,
							}));
	

	/**
	 * A compile-time constant, so the Directive constants above can read it even though it is
	 * declared later. The embedded directive names match the dvt_pverilog_scan_location_* and map
	 * directives.
	 */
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
	






	/**
	 * Accepted values after "-ntb_opts"; NTB_UVM_OPTS and NTB_VMM_OPTS group them.
	 */
	public static final String NTB_OPT_UVM = "uvm";
	
	public static final String NTB_OPT_UVM_1_0 = "uvm-1.0";
	
	public static final String NTB_OPT_UVM_1_1 = "uvm-1.1";
	
	public static final String NTB_OPT_UVM_1_2 = "uvm-1.2";
	
	public static final String NTB_OPT_UVM_IEEE_2020_2_0 = "uvm-ieee-2020-2.0";
	
	public static final String NTB_OPT_RVM = "rvm";
	
	public static final String NTB_OPT_VMM = "vmm";
	
	public static final String VCS_HOME = "VCS_HOME";
	
	public static final String VCS_UVM_HOME = "VCS_UVM_HOME";
	
	/**
	 * LinkedHashSet keeps declaration order, so the bare "uvm" comes first.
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
	/**
	 * "-w" is a separate short spelling next to "-work".
	 */
	String MINUS_W = "-w";
	String MINUS_VHDL87 = "-vhdl87";
	String MINUS_NTB_OPTS = "-ntb_opts";


	int REPORT_NONE = 0;
		
	int REPORT_ERROR = 1;
		
	int REPORT_WARNING = 2;


	/**
	 * Defines the file extensions that can be handled by the verilog parser.
	 */
	String[] VERILOG_EXTENSIONS = new String[]{".v", ".vh", ".vp", ".vs", ".vsh", ".v95", ".v95p", ".sv", ".svh", ".svp", ".svi", ".sva"};
	String[] VERILOG_AMS_EXTENSION = new String[]{".vams"};
	String[] SYSTEMVERILOG_AMS_EXTENSION = new String[]{".svams"};
	/**
	 * Sixteen entries: the twelve Verilog extensions, ".vams", ".svams", then ".vlib" and ".vcfg",
	 * in that order. Collectors.toList gives a list that can be modified.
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


	/**
	 * The four SystemVerilog standards. No AMS syntax is in this set or in the two below.
	 */
	EnumSet<LanguageSyntax> SYSTEM_VERILOGS = EnumSet.of(LanguageSyntax.SYSTEMVERILOG_1800_2005, LanguageSyntax.SYSTEMVERILOG_1800_2009, LanguageSyntax.SYSTEMVERILOG_1800_2012, LanguageSyntax.SYSTEMVERILOG_1800_2023);
		
	/**
	 * Five Verilog standards, including the _IUS and _noconfig variants.
	 */
	EnumSet<LanguageSyntax> VERILOGS = EnumSet.of(LanguageSyntax.VERILOG_1364_1995_IUS, LanguageSyntax.VERILOG_1364_1995, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2005);
		
	/**
	 * Leaves out the AMS VHDL syntaxes VHDL_1076_1_1999 and VHDL_1076_1_2007.
	 */
	EnumSet<LanguageSyntax> VHDLS = EnumSet.of(LanguageSyntax.VHDL_1076_1987, LanguageSyntax.VHDL_1076_1993, LanguageSyntax.VHDL_1076_2000, LanguageSyntax.VHDL_1076_2002, LanguageSyntax.VHDL_1076_2008);

  /**
   * Six kinds, without CPP and SO. It is every Directive's default language list, and
   * isDvtLevelDirective compares a directive's list size with this size, so adding a kind changes
   * which directives count as DVT-level.
   */
  public static final List<LanguageKind> ALL_LANGS = Arrays.asList(
      new LanguageKind[] { LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS,
          LanguageKind.SLN, LanguageKind.MSDL });
  /**
   * Fixed-size list shared by many directives, as are VHDL_ONLY and E_ONLY below.
   */
  public static final List<LanguageKind> VLOG_ONLY = Arrays.asList(new LanguageKind[] {
      LanguageKind.VLOG });
		
	List<LanguageKind> VHDL_ONLY = Arrays.asList(LanguageKind.VHDL);

	List<LanguageKind> E_ONLY = Arrays.asList(LanguageKind.E);

	/**
	 * Key type for XILINX_LIBRARIES. equals and hashCode use both fields, so a new XilinxLib with
	 * the same name and home type finds the existing map entry.
	 */
	public static class XilinxLib {
			private XilinxLibName fName;
			private XilinxHomeType fHomeType;

			public XilinxLib(XilinxLibName name, XilinxHomeType homeType){
				fName = name;
				fHomeType = homeType;
			}
			/**
			 * Enum fields compare by identity, and the pattern-matching instanceof also rejects
			 * null.
			 */
			@Override
			public boolean equals(Object obj){
				if(!(obj instanceof XilinxLib lib)){
					return false;
				}
				if(fHomeType != lib.fHomeType){
					return false;
				}
				if(fName != lib.fName){
					return false;
				}
				return true;
			}

		/**
		 * Sum of the two enum hash codes, consistent with equals. Both fields must be non-null, or
		 * this throws NullPointerException.
		 */
		@Override
		public int hashCode() {
			return fHomeType.hashCode() + fName.hashCode();
		}
	}

	/**
	 * Build-config invocations used to compile each Xilinx library, per Xilinx installation type.
	 */
	public static final Map<XilinxLib, String> XILINX_LIBRARIES = new ImmutableMap.Builder<XilinxLib, String>()
			// Vivado
			.put(new XilinxLib(XilinxLibName.UNISIM, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisim" + //
							"\t\t\t"
							+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl"
							+
							" +dvt_compilation_root+${XILINX_HOME} "
							+
							"vhdl/src/unisims/unisim_retarget_VCOMP.vhd vhdl/src/unisims/unisim_VPKG.vhd vhdl/src/unisims/primitive/*.vhd "
							+ "vhdl/src/unisims/retarget/*.vhd\n" + //
							"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} " + //
							"+dvt_compilation_root+${XILINX_HOME} -work secureip vhdl/src/unisims/secureip/*.vhd")
			.put(new XilinxLib(XilinxLibName.UNIMACRO, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} " + //
							"-work unimacro" + //
							"\t\t\t"
							+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl"
							+ " +dvt_compilation_root+${XILINX_HOME} vhdl/src/unimacro/*.vhd")
			.put(new XilinxLib(XilinxLibName.UNIFAST, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} " + //
							"-work unifast \t\t\t"
							+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl"
							+ " +dvt_compilation_root+${XILINX_HOME} "
							+ "vhdl/src/unifast/primitive/*.vhd\n" + //
							"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} "//
							+ "+dvt_compilation_root+${XILINX_HOME} -work secureip vhdl/src/unifast/secureip/*.vhd")
			.put(new XilinxLib(XilinxLibName.SECUREIP_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip "
							+ "\t\t\t+dvt_setenv+XILINX_VIVADO=${XILINX_HOME}/.. -f ${XILINX_HOME}/secureip/secureip_cell.list.f -f "
							+ "${XILINX_HOME}/secureip/axi_bfm/axi_bfm_cell.list.f")
			.put(new XilinxLib(XilinxLibName.UNISIMS_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisims_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v ${XILINX_HOME}/verilog/src/retarget/*.v")
			.put(new XilinxLib(XilinxLibName.UNIFAST_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unifast_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unifast/*.v")
			.put(new XilinxLib(XilinxLibName.SIMPRIMS_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprims_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v")
			.put(new XilinxLib(XilinxLibName.UNIMACRO_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/unimacro/*.v")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB_VER, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib_ver" + //
							"\t${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/xeclib/*.v")
			.put(new XilinxLib(XilinxLibName.RETARGET, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work retarget " + //
							"\t\t\t${XILINX_HOME}/verilog/src/retarget/*.v")
			.put(new XilinxLib(XilinxLibName.XPM, XilinxHomeType.VIVADO), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xpm "
							+ "\t\t\t\t\t${XILINX_HOME}/ip/xpm/xpm_VCOMP.vhd")
			// ISE
			.put(new XilinxLib(XilinxLibName.SECUREIP_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip " + //
							"\t\t\t+dvt_setenv+XILINX=${XILINX_HOME} -f ${XILINX_HOME}/secureip/mti/mti_secureip_cell.list.f")
			.put(new XilinxLib(XilinxLibName.UNISIMS_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisims_ver " + //
							"\t\t    ${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/unisims/*.v")
			.put(new XilinxLib(XilinxLibName.SIMPRIMS_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprims_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/simprims/*.v")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib_ver " + //
							"\t${XILINX_HOME}/verilog/src/XilinxCoreLib/*.v")
			.put(new XilinxLib(XilinxLibName.UNIMACRO_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro_ver " + //
							"\t\t${XILINX_HOME}/verilog/src/unimacro/*.v")
			.put(new XilinxLib(XilinxLibName.UNI9000_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work uni9000_ver " + //
							"\t\t    ${XILINX_HOME}/verilog/src/glbl.v ${XILINX_HOME}/verilog/src/uni9000/*.v")
			.put(new XilinxLib(XilinxLibName.CPLD_VER, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work cpld_ver " + //
							"\t\t\t${XILINX_HOME}/verilog/src/iSE/cpld/cpld_det_sim.v")
			.put(new XilinxLib(XilinxLibName.CPLD, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work cpld " + //
							"\t\t\t    ${XILINX_HOME}/vhdl/src/iSE/cpld/cpld_det_sim.vhd ${XILINX_HOME}/vhdl/src/iSE/cpld/cpld_det.vhd")
			.put(new XilinxLib(XilinxLibName.UNISIM, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unisim " + //
							" \t\t\t    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/unisims/unisim_VCOMP.vhd ${XILINX_HOME}/vhdl/src/unisims/unisim_VPKG.vhd "
							+ "${XILINX_HOME}/vhdl/src/unisims/primitive/*.vhd\n"
							+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 -work secureip ${XILINX_HOME}/vhdl/src/unisims/secureip/*.vhd ")
			.put(new XilinxLib(XilinxLibName.UNIMACRO, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work unimacro     " + //
							"\t\t${XILINX_HOME}/vhdl/src/unimacro/*.vhd")
			.put(new XilinxLib(XilinxLibName.SIMPRIM, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work simprim     " + //
							"\t\t    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/simprims/simprim_Vcomponents_mti.vhd "
							+ "${XILINX_HOME}/vhdl/src/simprims/simprim_Vpackage_mti.vhd "

							+ "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work secureip"
							+ "\t\t\t    +dvt_ext_map+VHDL_93+.vhd+.vhdl ${XILINX_HOME}/vhdl/src/simprims/primitive/mti/*.vhd "
							+ "${XILINX_HOME}/vhdl/src/simprims/secureip/mti/*.vhd ")
			.put(new XilinxLib(XilinxLibName.XILINXCORELIB, XilinxHomeType.ISE), //
					"+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_XILINX_HOME} -work xilinxcorelib    " + //
							"\t${XILINX_HOME}/vhdl/src/XilinxCoreLib/*.vhd")
			.build();

	 /**
	  * Each value is build-configuration text: a "+dvt_init+dvt" line naming the -work library, a
	  * newline, then extension mapping, "+dvt_compilation_root+${QUARTUS_ROOTDIR}" and
	  * root-relative source files separated by spaces or tabs. The ${...} parts stay unexpanded. A
	  * repeated key would make build() throw during initialization, and get returns null for a
	  * name without an entry.
	  */
	 Map<AlteraLibName, String> ALTERA_LIBRARIES =
			  new ImmutableMap.Builder<AlteraLibName,String>()
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_syn_attributes.vhd"
						+ "\t\t\teda/sim_lib/altera_standard_functions.vhd\teda/sim_lib/alt_dspbuilder_package.vhd\teda/sim_lib/altera_europa_support_lib.vhd\teda/sim_lib/altera_primitives_components.vhd\teda/sim_lib/altera_primitives.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.LPM, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220pack.vhd \t\t\t\t\t\teda/sim_lib/220model.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.SGATE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate_pack.vhd\t\t\t\t\teda/sim_lib/sgate.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_MF, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf_components.vhd \t\t\teda/sim_lib/altera_mf.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_LNSIM, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\teda/sim_lib/*/altera_lnsim_for_vhdl.sv\teda/sim_lib/altera_lnsim_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.vhd \t\t\t\teda/sim_lib/arriagx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTGXB, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.vhd\t\t\t\t\teda/sim_lib/stratixgx_mf_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_components.vhd\t\teda/sim_lib/arriagx_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_components.vhd\t\teda/sim_lib/arriaii_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip\n"
						+ " +dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_components.vhd\teda/sim_lib/arriaii_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.vhd\t\t\t\t\teda/sim_lib/arriaii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_components.vhd\t\teda/sim_lib/arriaiigz_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_components.vhd\teda/sim_lib/arriaiigz_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.vhd\t\t\t\teda/sim_lib/arriaiigz_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriav_atoms.vhd\t\t\teda/sim_lib/arriav_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_atoms.vhd\t\t\teda/sim_lib/arriavgz_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_hssi_components.vhd\teda/sim_lib/arriavgz_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_pcie_hip_components.vhd\teda/sim_lib/arriavgz_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.vhd\t\t\t\t\teda/sim_lib/cyclone_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.vhd\t\t\t\teda/sim_lib/cycloneii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.vhd\t\t\t\teda/sim_lib/cycloneiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIIILS, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.vhd\t\t\teda/sim_lib/cycloneiiils_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIVE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.vhd\t\t\t\teda/sim_lib/cycloneive_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_components.vhd\t\teda/sim_lib/cycloneiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_components.vhd\teda/sim_lib/cycloneiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.vhd\t\t\t\teda/sim_lib/cycloneiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/cyclonev_atoms.vhd\teda/sim_lib/cyclonev_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_components.vhd\teda/sim_lib/hardcopyiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_components.vhd\teda/sim_lib/hardcopyiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.vhd\t\t\t\t\t\teda/sim_lib/max_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.vhd\t\t\t\t\teda/sim_lib/maxii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.vhd\t\t\t\t\teda/sim_lib/maxv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.vhd\t\t\t\t\teda/sim_lib/stratix_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.vhd\t\t\t\teda/sim_lib/stratixgx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_GXB, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.vhd\t\t\teda/sim_lib/stratixgx_hssi_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.vhd\t\t\t\teda/sim_lib/stratixii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_components.vhd\teda/sim_lib/stratixiigx_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.vhd\t\t\t\teda/sim_lib/stratixiigx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.vhd\t\t\t\teda/sim_lib/stratixiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_components.vhd\t\teda/sim_lib/stratixiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_components.vhd\teda/sim_lib/stratixiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.vhd\t\t\t\teda/sim_lib/stratixiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_atoms.vhd\teda/sim_lib/stratixv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_hssi_components.vhd\teda/sim_lib/stratixv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\t\teda/sim_lib/stratixv_pcie_hip_components.vhd\teda/sim_lib/stratixv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_primitives.v")
				.put(IBuildConfigParserConstants.AlteraLibName.LPM_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220model.v")
				.put(IBuildConfigParserConstants.AlteraLibName.SGATE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_MF_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_LNSIM_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim_ver\n"
						+ "+dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_lnsim.sv")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTGXB_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIIILS_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIVE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_GXB_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_pcie_hip_atoms.v")
				.build();
		/**
		 * One entry only. Its ${DVT_SETENV_MTI_HOME} and ${MTI_HOME} placeholders stay unexpanded,
		 * and unlike most canned invocations it sets no path-pattern sorting timeout.
		 */
		static final Map<QuestaLibName, String> QUESTA_LIBRARIES = ImmutableMap.of(QuestaLibName.MODELSIM_LIB,
		"+dvt_init+dvt -work modelsim_lib +dvt_ext_map+VHDL_93+.vhd "
				+ "${DVT_SETENV_MTI_HOME} "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/mti_util.vhd "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/recording.vhd "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/transactions.vhd");

		/**
		 * Immutable List.of of "-l..." option names for the XCELIUM_XRUN profile, reached through
		 * MINUS_L_TOOL_ARGS.
		 */
		static final List<String> XRUN_L_ARGS = List.of(new String[]{"-largest_path_delay", "-layout", "-level",
				"-lexpragma", "-lib_binding", "-libcache", "-libcache_retention_time", "-libcell", "-libext", "-libmap",
				"-libname", "-liborder", "-librescan", "-libverbose", "-lic_used", "-license_order", "-licinfo",
				"-licqueue", "-limitinfo", "-linedebug", "-linksysc", "-lint_classify_file", "-lint_filter_file",
				"-lint_postprocess", "-lintpragma", "-list", "-load_refinement", "-loadcfc", "-loadfmi", "-loadpli1",
				"-loadpli1sim", "-loadsc", "-loadvhpi", "-loadvpi", "-location", "-log_amsspice", "-log_hal",
				"-log_ifv", "-log_ixcom", "-log_mcebuild", "-log_vhan", "-log_vlan", "-log_xedebug", "-log_xmelab",
				"-log_xmelab_ske", "-log_xmprotect", "-log_xmsc_run", "-log_xmsim", "-log_xmvhdl", "-log_xmvlog",
				"-log_xmvlog_ske", "-loop_unroll_size", "-lp_sim_cmd", "-lp_sim_info", "-lpf_off", "-lps_1801",
				"-lps_1801_msg", "-lps_ack_override", "-lps_alt_lp", "-lps_alt_srr", "-lps_ams_avref",
				"-lps_ams_connect_supply", "-lps_ams_lsr", "-lps_ams_relax_pdchk", "-lps_ams_sim", "-lps_ams_uca",
				"-lps_analyze", "-lps_assign_ft_buf", "-lps_atime", "-lps_auto_aon_module", "-lps_aux_floating_pgaon",
				"-lps_blackboxmm", "-lps_cellrtn_off", "-lps_common_options", "-lps_const_aon",
				"-lps_corrupt_time0", "-lps_cov", "-lps_cpf", "-lps_dbc", "-lps_delayvar_corrupt",
				"-lps_dtrn_min", "-lps_dut_top", "-lps_enable_assertion_ctrl", "-lps_enum_rand_corrupt",
				"-lps_enum_right", "-lps_expr_force_reapply", "-lps_find_in_cell", "-lps_force_reapply",
				"-lps_ft_graph", "-lps_gen_wildcard_style", "-lps_hier_cov", "-lps_icdb", "-lps_idss",
				"-lps_implicit_pso", "-lps_implicitpso_char", "-lps_implicitpso_nonchar", "-lps_int_index_nocorrupt",
				"-lps_int_nocorrupt", "-lps_iso_check_only", "-lps_iso_hybrid", "-lps_iso_nci", "-lps_iso_netsplit",
				"-lps_iso_off", "-lps_iso_supply_aon", "-lps_iso_verbose", "-lps_isofilter_verbose",
				"-lps_isoruleopt_warn", "-lps_isotgt_source", "-lps_lib_mfile", "-lps_lib_supply_detail",
				"-lps_lib_verbose", "-lps_libinlib_pgpin_check", "-lps_librtl_nocheck", "-lps_log_verbose",
				"-lps_logfile", "-lps_model_verbose", "-lps_module_load", "-lps_modules_wildcard", "-lps_mtrn_min",
				"-lps_mvs", "-lps_no_dbc", "-lps_no_xzshutoff", "-lps_nonstd_1801", "-lps_notlp", "-lps_off",
				"-lps_pa_model_on", "-lps_pacell_disable_ic", "-lps_pam_verbose", "-lps_pmcheck_only", "-lps_pmode",
				"-lps_power_tchecks", "-lps_psn_verbose", "-lps_pso_force_check", "-lps_pst_verbose",
				"-lps_query_cmd_alt", "-lps_query_cmd_file", "-lps_real_nocorrupt", "-lps_relax_1801",
				"-lps_relax_hierarchy", "-lps_resolution_no_message", "-lps_restore_level",
				"-lps_revert_errors2warnings", "-lps_rpr_off", "-lps_rtn_check_only", "-lps_rtn_full_lock",
				"-lps_rtn_hybrid", "-lps_rtn_lock", "-lps_rtn_off", "-lps_rtn_prec_rule", "-lps_rtn_save_lock",
				"-lps_sda_upf_dont_touch_on", "-lps_sim_verbose", "-lps_simctrl_on", "-lps_smartlog_db",
				"-lps_smartlog_enable", "-lps_snstate_hierfind", "-lps_spa_override", "-lps_srfilter_verbose",
				"-lps_srruleopt_warn", "-lps_srsn_override", "-lps_stdby_nowarn", "-lps_stime", "-lps_stl_off",
				"-lps_supply_full_on", "-lps_syntax_check", "-lps_termb_chkpst_off", "-lps_termb_chkscp_off",
				"-lps_termb_pmodel", "-lps_upcase", "-lps_v10_ack", "-lps_v10iso", "-lps_verbose", "-lps_verify",
				"-lps_vhdl_reg_opt", "-lps_vplan", "-lps_wreal_bport_corruption", "-lps_wreal_corrupt_value",
				"-lps_wreal_nocorrupt", "-lwbbox", "-lwd_complete", "-lwd_prepare", "-lwdgen"});
		/**
		 * Shared by both VCS profiles in MINUS_L_TOOL_ARGS.
		 */
		static final List<String> VSC_L_ARGS = List.of("-ld", "-lmc-swift", "-lmc-swift-template", "-load");

		/**
		 * Shared by all three QUESTA profiles in MINUS_L_TOOL_ARGS.
		 */
		static final List<String> QUESTA_L_ARGS = List.of("-lint", "-load_elab", "-log", "-logfile");

		/**
		 * Map of arguments that start with '-l' for respective tool.
		 */
		static final Map<ToolCompat, List<String>> MINUS_L_TOOL_ARGS = new ImmutableMap.Builder<ToolCompat, List<String>>()
				.put(ToolCompat.XCELIUM_XRUN, XRUN_L_ARGS)
				.put(ToolCompat.VCS_VLOGAN, VSC_L_ARGS)
				.put(ToolCompat.VCS_VHDLAN, VSC_L_ARGS)
				.put(ToolCompat.QUESTA_QRUN, QUESTA_L_ARGS)
				.put(ToolCompat.QUESTA_VCOM, QUESTA_L_ARGS)
				.put(ToolCompat.QUESTA_VLOG, QUESTA_L_ARGS)
				.build();

		/**
		 * Looks up a directory once and caches it in static fields. The cache is set on the first
		 * call even when the result is null, so later environment changes are not seen. There is
		 * no synchronization around the two fields.
		 */
		@SuppressWarnings("nls")
		class QuestaHome{
			private static String path = null;
			private static boolean computed = false;

			/**
			 * Returns MTI_HOME when that variable is set. Otherwise it returns the directory that
			 * really holds an executable named "vlog" found through PATH, or null when neither
			 * exists.
			 */
			public static String get(){
				if(computed){
					return path;
				}
				// Marked as computed before the lookups run, so a failed search is never repeated.
				computed = true;
				path = System.getenv("MTI_HOME");
				if(path != null){
					return path;
				}
				String pathVarValue = System.getenv("PATH");
				if(pathVarValue == null){
					return null;
				}
				// Split on File.pathSeparator, the same value as DEFAULT_PATH_SPLIT_SEPARATOR.
				String[] paths = pathVarValue.split(File.pathSeparator);
				// The loop has no break, so when several PATH entries hold vlog the last one wins.
				// With PATH "/a/bin:/b/bin" and vlog in both, the parent of /b/bin/vlog's
				// canonical path is returned.
				for(String pathEntry : paths){
					File vlog = new File(pathEntry, "vlog");
					if(vlog.exists()){
						try{
							// The canonical path resolves symbolic links, so a linked PATH entry
							// yields the directory that actually contains the file.
							File vlogCanonicalFile = new File(vlog.getCanonicalPath());
							path = vlogCanonicalFile.getParent();
						}
						catch(IOException e){
							// The error is logged and the loop goes on; path keeps its previous
							// value.
							DVTLogger.INSTANCE.logError("Unexpected error while trying to detect Questa install dir:", e);
						}
					}
				}

				return path;
			}
		}

		static String UVVM_LIBRARIES = "+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* " +
				"+dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*";
		static String UVVM_VVC_LIBRARIES = "+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*";

		/**
		 * Uses "+dvt_init" without "+dvt", and excludes one file of the same folder with
		 * "+dvt_skip_compile+".
		 */
		static String OSVVM_LIBRARIES = "+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd +dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd";

		/**
		 * Exact, case-sensitive match against "-file", "-f" and "-F", written as literals rather
		 * than through MINUS_FILE, MINUS_LOWERCASE_F and MINUS_UPPERCASE_F. Null returns false.
		 */
		static boolean isFileIncludingDirective(String directive){
			if("-file".equals(directive)
					|| "-f".equals(directive)
					|| "-F".equals(directive)){
				return true;
			}
			else{
				return false;
			}
		}

		/*
		 * Returns the path to the directory where DVT will store its data for the given project.
		 */
		static Path getDVTDataPath(IProject project){
			// With an active build configuration, returns the DVT_DATA definition from the first
			// cached invocation that has one. The process variable DVT_DATA is read only when
			// there is no active configuration. Without either, the result is the project location
			// plus "dvt.data", for example /work/proj/dvt.data.
			ActiveBuildConfig buildConfig = BuildConfigManager.getActiveBuildConfig(project);
			if(buildConfig != null){
				List<Invocation> cachedInfo = buildConfig.getCachedInfo();
				// A null cache is treated as empty, which falls through to the project default.
				if(cachedInfo == null){
					cachedInfo = new ArrayList<>();
				}
				for(Invocation invocation : cachedInfo){
					BuildConfigParser.InvocationState state = invocation.getState();
					// Invocations without state are skipped rather than ending the search.
					if(state == null){
						continue;
					}
					Map<String, BuildConfigParser.Definition> fDVTDefinedEnvVariablesMap = state.fDVTDefinedEnvVariablesMap;
					if(fDVTDefinedEnvVariablesMap != null && !fDVTDefinedEnvVariablesMap.isEmpty()){
						// The key is the literal "DVT_DATA", the same text as DVT_DATA_ENV_VAR.
						// The first invocation in cache order that defines it wins.
						BuildConfigParser.Definition definition = fDVTDefinedEnvVariablesMap.get("DVT_DATA");
						if(definition != null){
							return Paths.get(definition.value);
						}
					}
				}
			}
			else{
				String dvtDataEnvVar = System.getenv("DVT_DATA");
				// An empty variable counts as unset.
				if(dvtDataEnvVar != null && !dvtDataEnvVar.isEmpty()){
					return Paths.get(dvtDataEnvVar);
				}
			}
			// Joins the OS form of the project location with "dvt.data", the text of the DVT_DATA
			// constant.
			return Paths.get(project.getLocation().toOSString()).resolve("dvt.data");
		}
}
