package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.utils.DVTStringUtil;

/*
 * Constant strings and enums that describe build tools, their file extensions,
 * their predefined defines and include directories.
 */
public interface IBuildConfigParserConstants {

	/** variables */
	public static final String DVT_DATA_ENV_VAR = "DVT_DATA";
	public static final String DVT_DATA = "dvt.data";
	public static final String PATH_ENV_VAR = "PATH";
	public static final String MTI_HOME_ENV_VAR = "MTI_HOME";
	public static final String DVT_PROJECT_LOC = "DVT_PROJECT_LOC";
	public static final String DVT_PROJECT_PARENT_LOC = "DVT_PROJECT_PARENT_LOC";
	public static final String DVT_COMPILATION_ROOT = "DVT_COMPILATION_ROOT";
	/**
	 * Placeholder token, delimited by underscores, for the xrun root directory.
	 */
	public static final String XRUNROOT = "_XRUNROOT_";

	/** compat */
	public static enum ToolCompat {
		
		/**
		 * Catch-all compat with the broadest extension map. Its SV define map holds only the wreal
		 * state defines and no tool-identifying macro, unlike the simulator entries that add VCS,
		 * INCA or QUESTA.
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
		 * ImmutableMap.Builder.build throws on a duplicate key, so each extension may appear only
		 * once per map.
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
		 * Reads VCS_VLOGAN's C defines and include dirs directly. An enum constant can refer to
		 * the fields of an earlier constant because that one is already constructed. Moving this
		 * constant above VCS_VLOGAN would fail to compile as an illegal forward reference.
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
		 * Target of the "sln" and "ius.perspec" aliases in from(). Here ".e" maps to SLN, not to
		 * the e language syntax used by the other compats.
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
		 * The same extension table as IUS_IRUN, but the include paths are rooted at $CDSXROOT and
		 * the list adds the UVM 1.2 directories. It also defines XCELIUM alongside INCA.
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
		 * Shares QUESTA_VLOG's C defines and include dirs, so it must stay declared after
		 * QUESTA_VLOG. It has no extension map, so every file falls back to the VHDL 1076-2002
		 * default.
		 */
		QUESTA_VCOM(
			LanguageSyntax.VHDL_1076_2002, false, 
			Collections.<String, LanguageSyntax>emptyMap(),
			Collections.<String, String>emptyMap(),
			QUESTA_VLOG.fCDefines,
			QUESTA_VLOG.fCIncdirs
			),
		
		/**
		 * Unlike QUESTA_VLOG, this entry covers the VHDL extensions too. Its ".pslvlog" maps to
		 * SystemVerilog, whereas the Cadence compats map it to SKIP.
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
		 * C/C++ only, with no SV defines, C defines or include dirs. The map separates
		 * case-distinct keys such as ".C" and ".c", so lookups must be case-sensitive for ".C" and
		 * ".H" to match.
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
		
		private final Map<String, LanguageSyntax> fExtensionSyntax;
		/**
		 * Syntax used for a file whose extension is not in fExtensionSyntax. SKIP means a tool
		 * with no default relies only on its extension map.
		 */
		private final LanguageSyntax fDefaultSyntax;
		/**
		 * Only DVT sets this flag true.
		 */
		private final boolean fIncludedObeysExtension;
		private final Map<String, String> fSVDefines;
		private final Map<String, String> fCDefines;
		private final List<String> fCIncdirs;
		/**
		 * Parameter order differs from field order: the default syntax and the include flag come
		 * first, then the extension map, SV defines, C defines and C include dirs.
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
		 * User-facing form of the constant: underscores become dots and the name is lower-cased,
		 * e.g. QUESTA_VLOG prints as "questa.vlog". from() depends on this shape to round-trip, so
		 * renaming a constant changes the accepted user value.
		 */
		@Override
		public String toString() { return super.toString().replace('_', '.').toLowerCase(); }
		/**
		 * Parses a user-facing compat name, which is the inverse of toString. Dots become
		 * underscores before the upper-case lookup, so the input must match exactly apart from
		 * case. Surrounding whitespace is not trimmed.
		 */
		public static ToolCompat from(final String toolCompat) {
			try {
				String s = toolCompat;
				// both names map to the svr compat
				if ("sln".equals(s))
					s = "svr";
				if ("ius.perspec".equals(s))
					s = "svr";
				// ToolCompat.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException for a null input. The catch turns both into a null return,
				// so callers must null-check the result. Example: "xcelium.xrun" becomes
				// "XCELIUM_XRUN", while "foo" returns null.
				return ToolCompat.valueOf(
						s
						.replace('.', '_')
						.toUpperCase()
						);
			} catch (final Exception e) { return null; }
		}
		public static String userValues() {
			final List<String> userValues = new ArrayList<String>();
			for (final ToolCompat value : ToolCompat.values()) {
				// toString already yields the lower-case dotted form, so the extra lowerCase and
				// replaceAll calls leave it unchanged. The result lists every constant, e.g. "dvt,
				// vcs.vlogan, ...", in declaration order.
				userValues.add(value.toString().toLowerCase().replaceAll("_", "."));
			}
			return DVTStringUtil.join(userValues, ", ");
		}
		
		public LanguageSyntax getDefaultSyntax() { return fDefaultSyntax; }
		/**
		 * Returns a fresh mutable HashMap on each call, so callers may add or override extensions
		 * without touching the shared ImmutableMap held by the constant.
		 */
		public Map<String, LanguageSyntax> getExtensionSyntaxCopy() { 
			return new HashMap<>(fExtensionSyntax);
		}
		public boolean isIncludedObeysExtension() { return fIncludedObeysExtension; }
		/**
		 * SV defines are copied for the same reason, so callers can add to them. The constant's
		 * own map is never changed.
		 */
		public Map<String, String> getSVDefines() { return new HashMap<>(fSVDefines); }
		/**
		 * Unlike the SV defines, the C defines and include dirs are returned as the stored
		 * instances. These are ImmutableMap/emptyMap and the fixed-size Arrays.asList or
		 * emptyList, so writes either throw or would be visible to every user of this constant.
		 */
		public Map<String, String> getCDefines() { return fCDefines; }
		public List<String> getCIncdirs() { return fCIncdirs; }
	}

	/** constants */
	public static final String VLOG = "vlog";

	/** enums */
	public static enum MultipleOccurencesStrategy {
		TAKE_LAST,
		TAKE_FIRST,
		ERROR,
		NONE
	}
	public static enum PathType {
		FILE,
		DIR
	}
	public static enum QuestaLibName {
		MODELSIM_LIB
	};
	public static enum PrecompiledDbDebugVerbosity {
		DISABLED,
		LOW,
		MEDIUM,
		HIGH
	}
	public static enum SpecmanPathSource {
		SPECMAN_PATH,
		DVT_SPECMAN_PATH,
		DVT_SN_WHICH,
		COMPILATION_ROOT,
		PERSPEC_PATH,
		SVR_PATH
	}
	public static enum UsageBeforeDeclarationScope {
		NONE,
		FILE,
		INVOCATION,
		ALL
	}
	public static enum XilinxHomeType {
		VIVADO,
		ISE
	}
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
		XPM
	}

	/** options */
	public static final String MINUS_DEFINEALL = "-defineall";
	public static final String MINUS_DEFINE = "-define";
	public static final String MINUS_I = "-I";
	public static final String MINUS_D = "-D";
	public static final String MINUS_CFLAGS = "-cflags";
	public static final String MINUS_CCFLAGS = "-ccflags";
	public static final String MINUS_CCARGS = "-ccargs";
	public static final String MINUS_l = "-l";
	public static final String MINUS_L = "-L";
	public static final String MINUS_IMACROS = "-imacros";
	public static final String MINUS_INCLUDE = "-include";
	public static final String MINUS_CSV = "-csv";

	// other
	public static final String SNPS_VIP_MACROS_SVH = "auto_snps_vip_macros.svh";
	public static final String SNPS_VIP_WAIVERS_XML = "auto_snps_vip_waivers.xml";
	public static final String DVT_UPF_STD_DEFS_DEFAULT_LOCATION = "$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs";
}
