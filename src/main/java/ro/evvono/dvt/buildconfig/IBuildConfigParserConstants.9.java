package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IBuildConfigParserConstants {

	/**
	 * Default language set for a directive; isDvtLevelDirective compares against its size, so
	 * adding a kind here changes which directives count as DVT-level.
	 */
	public static final List<LanguageKind> ALL_LANGS = Arrays.asList(LanguageKind.E, LanguageKind.VLOG,
			LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL);

	public static enum XilinxLibName {
		UNISIM, UNIMACRO, UNIFAST, XILINXCORELIB, CPLD, SIMPRIM, SECUREIP_VER, UNISIMS_VER, UNIFAST_VER, UNIMACRO_VER, SIMPRIMS_VER,
		XILINXCORELIB_VER, UNI9000_VER, CPLD_VER, RETARGET, XPM
	};

	public static enum XilinxHomeType {
		VIVADO, ISE
	}

	/**
	 * Key of XILINX_LIBRARIES: a library name paired with the installation type, since the same
	 * library compiles differently per type.
	 */
	public static class XilinxLib {
		private XilinxLibName fName;
		private XilinxHomeType fHomeType;

		public XilinxLib(XilinxLibName name, XilinxHomeType homeType) {
			fName = name;
			fHomeType = homeType;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof XilinxLib)) {
				return false;
			}
			XilinxLib lib = (XilinxLib) obj;
			if (fHomeType != lib.fHomeType) {
				return false;
			}
			if (fName != lib.fName) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Stays consistent with equals because both fields take part; a null field would throw
			// NullPointerException here.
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
	 * Verbosity levels; an environment override is matched by valueOf after upper-casing, e.g.
	 * "low" gives LOW.
	 */
	public static enum PrecompiledDbDebugVerbosity {
		DISABLED, LOW, MEDIUM, HIGH
	}

	public static enum PathType {
		FILE, DIR
	}

	public static enum MultipleOccurencesStrategy {
		TAKE_LAST, TAKE_FIRST, ERROR, NONE;
	}

	/**
	 * One build-config directive with its default value, repeat policy and language scope. The
	 * default value also tells the value type.
	 */
	public static class Directive {

		protected String fDirective;
		protected Object fDefaultValue; // it's used also to store type information
		/**
		 * By default a directive given more than once is an error.
		 */
		protected MultipleOccurencesStrategy fMultipleOccurencesStrategy = MultipleOccurencesStrategy.ERROR;
		protected PathType fLocationType; // for paths, figure out whether paths point to directories or files.
		protected List<LanguageKind> fAvailableForLanguageKinds = ALL_LANGS; // default: each language kind

		protected boolean fCheckSysvars;
		protected boolean fDeprecated; // if the directive is deprecated
		protected boolean fDeprecatedIgnored; // if the directive should be ignored
		/** Hidden directives are listed only in debug mode. */
		protected boolean fHidden;

		/**
		 * Registry of all directives, in registration order; lookups and listings go through it.
		 */
		private static List<Directive> values = new ArrayList<Directive>();

		protected String getDefaultValueString() {
			// Integer.MIN_VALUE, like null and the empty string, marks "no default", so nothing is
			// shown for it.
			if (fDefaultValue == null || fDefaultValue.equals("") || fDefaultValue.equals(Integer.MIN_VALUE)) {
				return null;
			}
			// Empty additive lists also count as having no default to show.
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
		 * Returns null for directives whose default is not an enumeration; an IBuildConfigEnum is
		 * checked before plain Enum so that its own getEnums(false) listing wins.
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
		 * Additive string-list directives appear as two entries, "+name_add+" and "+name_clear",
		 * instead of the single "+name".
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
		 * Linear scan with an exact, case-sensitive name match; the first registered directive
		 * with that name wins and null means unknown.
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

		public static boolean isDirectiveFor(Directive d, LanguageKind kind) {
			List<LanguageKind> kinds = d.getAvailableForLanguageKinds();
			// A directive with an empty language list matches no language.
			if (!kinds.isEmpty() && kinds.contains(kind)) {
				return true;
			}
			return false;
		}

		/**
		 * Only the list size is compared, so any directive listing as many kinds as ALL_LANGS
		 * counts as DVT-level.
		 */
		public static boolean isDvtLevelDirective(Directive d) {
			List<LanguageKind> kinds = d.getAvailableForLanguageKinds();
			if (kinds.size() == ALL_LANGS.size()) {
				return true;
			}
			return false;
		}

		/**
		 * Builds a new list on each call; hidden directives are included only while the logger is
		 * in debug mode.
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
		 * Returns the shared registry itself, so a caller that changes the list changes it for
		 * every lookup.
		 */
		public static List<Directive> values() {
			return values;
		}

		/**
		 * Returns an empty string, not null, for a directive that is not deprecated.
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

		@SuppressWarnings("unchecked")
		public <T> T getEnvVarOverride() {
			// The variable name is the directive name in upper case, e.g. directive "foo_bar"
			// reads DVT_BUILD_CONFIG_OVERRIDE_FOO_BAR. A null return means no override is set, or
			// an Integer value failed to parse.
			String envString = System.getenv("DVT_BUILD_CONFIG_OVERRIDE_" + fDirective.toUpperCase());
			if (envString == null) {
				return null;
			}

			// The class of the default value picks the parse; every directive that calls this
			// needs a non-null default, or this line throws NullPointerException.
			if (fDefaultValue.getClass() == Integer.class) {
				try {
					return (T) Integer.valueOf(envString);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (fDefaultValue.getClass() == String.class) {
				return (T) envString;
			}
			if (fDefaultValue.getClass() == Boolean.class) {
				// Any text other than "true" in any letter case gives false, so a misspelled value
				// turns the directive off instead of failing.
				return (T) new Boolean(envString);
			} else if (fDefaultValue instanceof AdditiveValueEnumList
					&& ((AdditiveValueEnumList) fDefaultValue).getType() == ElaborationDebugZone.class) {
				Set<ElaborationDebugZone> result = new LinkedHashSet<ElaborationDebugZone>();
				// List overrides are '+'-separated, e.g. "a+b+a" gives two entries in first-seen
				// order; unknown names are dropped and repeats collapse through the LinkedHashSet.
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
				// Unlike the list cases, an unknown name here throws IllegalArgumentException from
				// valueOf instead of returning null.
				return (T) UnelaboratedChecksKind.valueOf(envString.toUpperCase());
			} else if (fDefaultValue instanceof IncrementalElaborationKind) {
				return (T) IncrementalElaborationKind.valueOf(envString.toUpperCase());
			} else if (fDefaultValue instanceof PrecompiledDbDebugVerbosity) {
				return (T) PrecompiledDbDebugVerbosity.valueOf(envString.toUpperCase());
			}
			// Reached for default types with no branch above, e.g. a Long or an
			// AdditiveValueStringList default.
			throw new IllegalArgumentException("EnvVarOverride not supported for " + fDirective);
		}

		/**
		 * Returns a non-null error message, if not valid.
		 */
		public String validate(Object value) {
			// Only two directives are checked; every other directive, and any non-String value,
			// passes with a null result.
			if (this == EXTRACT_COMMENT_HEADER_IGNORE_PATTERN) {
				if (!(value instanceof String)) {
					return null;
				}
				String s = (String) value;
				// A value without the "regex+" prefix is not a regular expression and is not
				// compiled. For example "regex+^//.*" compiles "^//.*".
				if (!s.startsWith("regex+")) {
					return null;
				}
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

				// Only the text "?<args>" is searched for, so "(?<args>.*)" passes and a pattern
				// with no named group "args" is rejected before compiling.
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
		 * Names come with a leading '+', matching the form used on the command line.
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
}
