package ro.evvono.dvt.buildconfig;

import antlr.Token;

import com.google.common.collect.ImmutableMap;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
		IBuildConfigLexerListener {

	private DirTok fDirTok;
	private ResolvedDirective fResolvedDirective;
	/**
	 * Command files currently being parsed, innermost on top. Used for recursion detection and
	 * relative-path rules.
	 */
	private Deque<PathLine> fPathStack = new ArrayDeque<PathLine>();
	private BuildConfigFile fPropertyFile;

	// List of invocations (each keeping track of its own specific parameters)
	private List<Invocation> fInvocations = new ArrayList<>();
	// Most recent InvocationState
	private InvocationState fInvocationState;

	// -------------------------------------- Makelib stuff ----------------------------------------------------

	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<Invocation>();

	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	public MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);

	// -------------------------------------- includeConfig stuff ----------------------------------------------------

	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();

	public String fXrunLocation;
	public String fXrunLocationOverwrite;
	public MinusXVMSpecification fUvmHomeOverride;
	private IProject fProject;
	private final boolean fSimMode;
	private final boolean fBatchRunCmdMode;
	private boolean fDisableUvmReuse;
	public List<String> fGlobalExtraTopFiles = new ArrayList<>();
	/**
	 * Insertion-ordered, so simulation arguments keep the order of the directives.
	 */
	private final Set<String> fSimUserArgs = new LinkedHashSet<>();
	private boolean fBenchmark;
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

	/**
	 * Holds an expanded environment-variable value and whether it was built by appending or
	 * prepending to an existing one.
	 */
	private static class SetEnvVarDirInfo {
		private String definition;
		private boolean isAppendOrPrepend;

		private SetEnvVarDirInfo(String definition, boolean appendedOrPrepended) {
			this.definition = definition;
			isAppendOrPrepend = appendedOrPrepended;
		}

		private String getDefinition() {
			return definition;
		}

		private boolean getAppendedOrPrepended() {
			return isAppendOrPrepend;
		}
	}

	/**
	 * Arguments for parsing a text fragment again as directives: the file and token it came from,
	 * the prefix for its messages, and whether problems go to the log.
	 */
	public static class ReparseArgs{
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;

		public ReparseArgs(String filename,Token parentToken, String reparseMessage,boolean reportProblemsToLog) {
			this.filename=filename;
			this.parentToken=parentToken;
			this.reparseMessage=reparseMessage;
			this.reportProblemsToLog=reportProblemsToLog;
		}
	}

	/**
	 * A UVM, OVM or VMM library choice together with the token that requested it. Equality uses
	 * both the text and the token.
	 */
	private static class MinusXVMSpecification implements Serializable {

		private static final long serialVersionUID = 1L;
		String string;
		BuildConfigToken token;

		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			this.token = (BuildConfigToken) token;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof MinusXVMSpecification))
				return false;
			MinusXVMSpecification other = (MinusXVMSpecification) obj;
			if (string == null) {
				if (other.string != null)
					return false;
			} else if (!string.equals(other.string))
				return false;
			if (token == null) {
				if (other.token != null)
					return false;
			} else if (!token.equals(other.token))
				return false;
			return true;
		}
	}

	public enum InvocationKind {
		REGULAR,
		AUTO,
		AUTO_GLUE,
		QUESTA,
		QUESTA_GLUE,
		XILINX,
		XILINX_GLUE,
		ALTERA,
		ALTERA_GLUE,
		MAKELIB,
		MAKELIB_UVM,
		MAKELIBPOST,
		PREPEND,
		UVVM,
		UVVM_GLUE,
		UVVM_VVC,
		UVVM_VVC_GLUE,
		OSVVM,
		OSVVM_GLUE,
		FROM_SIMLOG,
		FROM_SIMLOG_GLUE,
		PRECOMPILED_DB_LOAD,
		PRECOMPILED_DB_LOAD_GLUE,
		REUSE_CONFIG;
	}

	private enum ExtensionOperation {
		ADD,
		REMOVE,
		OVERRIDE,
	}

	/**
	 * An environment-variable value with the file and line where it was defined. Equality ignores
	 * the line, but the hash includes it.
	 */
	public static class Definition implements Serializable {

		private static final long serialVersionUID = 1L;
		public String value;
		public String file;
		public int line;

		public Definition(String value, String file, int line) {
			super();
			this.value = value;
			this.file = file;
			this.line = line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			result = prime * result + line;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Definition))
				return false;
			Definition other = (Definition) obj;
			if (file == null) {
				if (other.file != null)
					return false;
			} else if (!file.equals(other.file))
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}

	}

	/**
	 * Handles one build-config directive for the current invocation. Checks run in a fixed order,
	 * and most branches return after handling. Specific prefixes must stay above the general
	 * prefixes that would also match them, for example "+not+" forms before plain forms, and
	 * "+dvt..." handlers before the generic "+" fallback. Later blocks that do not return let a
	 * directive reach further handlers.
	 */
	private void collect(DirTok dirTok, boolean isFromPrepend) {

		// The current directive and its resolved record are stored before any filtering, so every
		// directive, even a skipped one, is registered with the build config manager.
		fDirTok = dirTok;
		fResolvedDirective = new ResolvedDirective(dirTok.directive, isFromPrepend);
		BuildConfigManager.addDirectiveToList(fProject, fResolvedDirective);

		// The resolved record holds the variable-expanded text when expansion succeeds. The raw
		// text stays in directiveString for the prefix checks below.
		String dirPathString = dirTok.directive;
		if ((dirPathString = replaceSysVars(dirPathString, true, false)) != null) {
			fResolvedDirective.setDirective(dirPathString);
		}

		BuildConfigToken token = (BuildConfigToken) dirTok.token;
		String directiveString = dirTok.directive;
		// Precompiled-database skipping happens after registration but before any state change.
		if (shouldSkipTokenPrecompiled(dirTok)) {
			return;
		}

		if (directiveString.startsWith("+disable_ext")) {
			reportProblem(2,
					"The +disable_ext directive has been deprecated in DVT v3.2 and support has been removed in DVT v16.1.5." + "\n"
							+ "Use +dvt_ext_unmapped_syntax+<syntax> directive instead.");
			return;
		}
		if (directiveString.startsWith("+dvt_skip_ext")) {
			updateExtensionKeywordsetMap(ExtensionOperation.ADD, directiveString.substring("+dvt_skip_ext".length()), "\\+",
					LanguageSyntax.SKIP);
			return;
		}
		// The syntax name is the text before the first '+'. The rest, including its leading '+',
		// is passed on as the '+'-separated extension list.
		if (directiveString.startsWith("+dvt_ext_map+")) {
			directiveString = directiveString.substring("+dvt_ext_map+".length());
			if (directiveString.indexOf("+") == -1) {
				reportProblem(1, "+dvt_ext_map+ should be followed by <syntax>+<ext>.");
				return;
			}
			LanguageSyntax syntax = LanguageSyntax.from(directiveString.substring(0, directiveString.indexOf("+")));
			if (syntax == null) {
				reportProblem(1,
						"Unknown Language Syntax '" + directiveString.substring(0, directiveString.indexOf("+")) + "'.");
				return;
			}
			updateExtensionKeywordsetMap(ExtensionOperation.ADD, directiveString.substring(directiveString.indexOf("+")), "\\+",
					syntax);
			return;
		}
		if (directiveString.startsWith("+dvt_cdt_file_type_map+")) {
			directiveString = directiveString.substring("+dvt_cdt_file_type_map+".length());
			if (directiveString.indexOf("+") == -1) {
				reportProblem(1,
						"+dvt_cdt_file_type_map+ should be followed by <file_type>+.<file_extension> or <file_type>+<file_name>.");
				return;
			}

			CdtFileType type = CdtFileType.from(directiveString.substring(0, directiveString.indexOf("+")));
			if (type == null) {
				reportProblem(1, "Unknown CDT file type '" + directiveString.substring(0, directiveString.indexOf("+")) + "'.");
				return;
			}

			// The map is created lazily, so it stays null when no mapping directive was seen.
			if (fInvocationState.fCdtFileTypeMap == null) {
				fInvocationState.fCdtFileTypeMap = new HashMap<String, CdtFileType>();
			}

			// The key keeps everything after the first '+', so it may be an extension starting
			// with '.' or a bare file name. Remapping the same key replaces the old type and
			// warns.
			String nameOrExtension = directiveString.substring(directiveString.indexOf("+") + 1);
			CdtFileType prevFileType = fInvocationState.fCdtFileTypeMap.put(nameOrExtension, type);
			if (prevFileType != null) {
				reportProblem(2, "'" + nameOrExtension + "' was previously mapped to " + prevFileType.toString() + ".");
			}
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmap+")) {
			updateExtensionKeywordsetMap(ExtensionOperation.REMOVE, directiveString.substring("+dvt_ext_unmap+".length()), "\\+",
					null);
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmap_all")) {
			fInvocationState.fExtensionSyntax.clear();
			return;
		}
		if (directiveString.startsWith("+dvt_ext_unmapped_syntax+")) {
			String syntaxName = directiveString.substring("+dvt_ext_unmapped_syntax+".length());
			LanguageSyntax syntax = LanguageSyntax.from(syntaxName);
			if (syntax == null) {
				reportProblem(1, "Unknown Language Syntax '" + syntaxName + "'.");
				return;
			}
			fInvocationState.fSyntaxForUnmapped = syntax;
			return;
		}
		if (directiveString.startsWith("+dvt_ext_included+")) {
			String mode = directiveString.substring("+dvt_ext_included+".length());
			if ("by_ext".equals(mode)) {
				fInvocationState.fIncludedObeysExtension = true;
			} else if ("by_parent".equals(mode)) {
				fInvocationState.fIncludedObeysExtension = false;
			} else {
				reportProblem(1, "Unknown mode '" + mode + "' for " + "+dvt_ext_included+"
						+ ", allowed are 'by_ext' and 'by_parent'");
			}
			return;
		}
		// The "+not+" variants must be tested before their plain prefixes, because the plain
		// prefix also matches them and would treat "not" as part of the pattern.
		if (directiveString.startsWith("+dvt_encrypted_code_auto_api+not+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_api+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_api+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_api+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_close+not+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_close+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoCloseFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_close+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_close+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoCloseFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_encrypted_code_auto_macro+")) {
			directiveString = directiveString.substring("+dvt_encrypted_code_auto_macro+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fEncryptedCodeAutoDefineByNameFilter.add(directiveString);
			return;
		}

		// The same ordering rule holds for every skip and bbox filter pair below: the negated form
		// is tested first.
		if (directiveString.startsWith("+dvt_elaboration_skip_modules+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_modules+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipModuleFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_modules+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_modules+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipModuleFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_paths+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_paths+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipPathFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_paths+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_paths+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipPathFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_instances+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_instances+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipInstanceFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_skip_instances+")) {
			directiveString = directiveString.substring("+dvt_elaboration_skip_instances+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationSkipInstanceFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_modules+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_modules+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxModuleFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_modules+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_modules+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxModuleFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_paths+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_paths+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxPathFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_paths+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_paths+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxPathFilter.add(directiveString, false);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_instances+not+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_instances+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxInstanceFilter.add(directiveString, true);
			return;
		}
		if (directiveString.startsWith("+dvt_elaboration_bbox_instances+")) {
			directiveString = directiveString.substring("+dvt_elaboration_bbox_instances+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fElaborationBBoxInstanceFilter.add(directiveString, false);
			return;
		}

		// directive for profiling feature
		if (directiveString.startsWith("+dvt_profile_incremental")) {

			// With no arguments the profile gets its defaults. Two tokens with "disable" as the
			// second turn it off. Three tokens set delay and period and enable it; any other count
			// is ignored. The index-1 access suggests the split keeps a leading element before the
			// first separator.
			String dvtProfileIncrementalArguments = directiveString.substring("+dvt_profile_incremental".length());
			if (dvtProfileIncrementalArguments.trim().isEmpty()) {
				fInvocationState.fIncrementalProfileWrapper.setDefaultValues();
			} else {

				String[] argumentsList = DVTStringUtil.split(DVTStringUtil.BUILD_CONFIG_ARGS_SPLIT_PATTERN, dvtProfileIncrementalArguments);
				if (argumentsList == null) {
					return;
				}

				if (argumentsList.length == 2) {
					if ("disable".equals(argumentsList[1])) {
						fInvocationState.fIncrementalProfileWrapper.disable();
					}
					return;
				}
				if (argumentsList.length != 3) {
					return;
				}

				String delayString = argumentsList[1];
				String periodString = argumentsList[2];

				try {
					int delayTime = Integer.parseInt(delayString);
					int periodTime = Integer.parseInt(periodString);

					fInvocationState.fIncrementalProfileWrapper.setDelayTime(delayTime);
					fInvocationState.fIncrementalProfileWrapper.setPeriod(periodTime);
					fInvocationState.fIncrementalProfileWrapper.enable();
				} catch (NumberFormatException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			return;
		}

		// -ams picks an AMS mode for the current tool and then returns. IUS tools fall through, so
		// the VHDL and Verilog force-syntax handling further down also records -ams.
		if ("-ams".equals(directiveString)) {
			fInvocationState.fUsesAms = true;
			if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG
					|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
				fInvocationState.fAmsMode = AmsMode.WREAL;
			} else if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN
					|| fInvocationState.fToolCompat == ToolCompat.DVT) {
				fInvocationState.fAmsMode = AmsMode.FULL_AMS;
			}

			// only IUS tools continue processing -ams
			if (!IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
				return;
			}
		}
		// Like -ams, -svams_2019 continues only for IUS tools, where it is recorded as a forced
		// Verilog syntax below.
		if ("-svams_2019".equals(directiveString)) {
			fInvocationState.fUsesAms = true;
			if (fInvocationState.fToolCompat == ToolCompat.DVT) {
				fInvocationState.fAmsMode = AmsMode.SV_AMS;
			}

			if (!IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
				return;
			}
		}
		// The "-wreal " check includes the trailing space, so only the argument-taking form
		// matches. It applies only to vlogan.
		if ((directiveString.startsWith("-wreal ") || directiveString.equals("-realport"))
				&& fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
			fInvocationState.fAmsMode = AmsMode.WREAL;
			return;
		}

		// --------------------------------- Typical simulator arguments ----------------------------------------

		MinTypMax minTypMax = MinTypMax.from(directiveString);
		// The first min/typ/max delay selection wins and later ones are reported. There is no
		// return after storing it, so the directive still goes through the remaining handlers.
		if (minTypMax != null) {
			if (fInvocationState.fMinTypMax != null) {
				reportProblem(1, "Ignoring '" + directiveString
						+ "' timing delay, already specified as '" + fInvocationState.fMinTypMax.toString().toLowerCase() + "'");
				return;
			}
			fInvocationState.fMinTypMax = minTypMax;
		}

		if (directiveString.equals("+dvt_wreal")) {
			fInvocationState.fAmsMode = AmsMode.WREAL;
			return;
		}
		// For qrun -sysc, SYSTEMC_HOME is tried before the distribution's DVT_SYSTEMC_HOME. The
		// include dir is <home>/src.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN && directiveString.equals("-sysc")) {
			String systemCHome = getenv("SYSTEMC_HOME");
			if (systemCHome == null) {
				systemCHome = getDistroLibEnvVarValue("DVT_SYSTEMC_HOME", token);
			}

			if (systemCHome == null) {
				reportProblem(1,
						"Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
			} else {
				fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(systemCHome).append("src").toOSString());
			}
			return;
		}

		String directiveName = IBuildConfigParserConstants.Directive.extractDirectiveName(directiveString);
		if (directiveName != null) {
			Directive directive = Directive.getDirectiveByName(directiveName);
			// A known directive is handled here only when its argument is valid and
			// parseSimpleDVTConfig accepts it. Otherwise the directive falls through to the
			// handlers below.
			if (directive != null && Directive.isValidDirectiveArg(directiveString, directiveName.length() + 1)
					&& parseSimpleDVTConfig(token, directiveString, directive)) {
				if (directive == Directive.COMPILATION_ROOT) {
					// The compilation root is also exported as DVT_COMPILATION_ROOT, and it resets
					// the -f relative root to the same value.
					String compilationRoot = (String) fInvocationState.fDVTConfigsProperty.getAttribute(IBuildConfigParserConstants.Directive.COMPILATION_ROOT.toString());
					if (compilationRoot != null) {
						fInvocationState.fDVTDefinedEnvVariablesMap.put("DVT_COMPILATION_ROOT", new Definition(compilationRoot, token.getFilename(), token.getLine()));
						fInvocationState.fCompilationRoot = compilationRoot;
						fInvocationState.fCompilationRootConsideringMinusF = fInvocationState.fCompilationRoot;
					}
				}
				else if (directive == Directive.DISABLE_UVM_REUSE) {
					fDisableUvmReuse = true;
				}
				else if (directive == Directive.BENCHMARK_BUILD_CONFIG) {
					fBenchmark = true;
				}
				else if (directive == Directive.SNPS_VIP_MACROS) {
					File topFile = genSnpsVipFile("auto_snps_vip_macros.svh");
					if (topFile != null) {
						fGlobalExtraTopFiles.add(topFile.getAbsolutePath());
					}
				} else if (directive == Directive.SNPS_VIP_WAIVERS) {
					File waiverFile = genSnpsVipFile("auto_snps_vip_waivers.xml");
					if (waiverFile != null) {
						fInvocationState.fExtraWaivers.add(waiverFile);
					}
				} else if (directive == Directive.SYSTEMC) {
					// The SystemC include dir is added only when the directive's stored value is
					// true. This mirrors the qrun -sysc lookup order.
					if ((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.SYSTEMC.toString())) {
						String systemCHome = getenv("SYSTEMC_HOME");
						if (systemCHome == null) {
							systemCHome = getDistroLibEnvVarValue("DVT_SYSTEMC_HOME", token);
						}

						if (systemCHome == null) {
							reportProblem(1,
									"Unable to infer SystemC libray location, none of $SYSTEMC_HOME or $DVT_SYSTEMC_HOME is defined.");
						} else {
							fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(systemCHome).append("src").toOSString());
						}
					}
				} else if (directive == Directive.PSS_CPP) {
					if ((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PSS_CPP.toString())) {
						String pssCppHome = getenv("PSS_CPP_HOME");
						if (pssCppHome == null) {
							pssCppHome = getDistroLibEnvVarValue("DVT_PSS_CPP_HOME", token);
						}

						if (pssCppHome == null) {
							reportProblem(1,
									"Unable to infer PSS CPP libray location, none of $PSS_CPP_HOME or $DVT_PSS_CPP_HOME is defined.");
						} else {
							fInvocationState.fCflags.incdirs.add(org.eclipse.core.runtime.Path.fromOSString(pssCppHome).append("include").toOSString());
						}
					}
				}
				else if (directive == Directive.BUILD_LOG_FILE_LOCATION) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogFileLocation((String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_FILE_LOCATION.toString()));
				}
				else if (directive == Directive.BUILD_LOG_TO_CONSOLE) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogToConsole((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_CONSOLE.toString()));
				}
				else if (directive == Directive.BUILD_LOG_TO_FILE) {
					DVTBuildConsoleRegistry.getConsole(fProject).setBuildLogToFile((Boolean) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.BUILD_LOG_TO_FILE.toString()));
				}
				else if (directive == Directive.PVERILOG_RUN_ON_SAVE) {
					String runConfigOnSave = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PVERILOG_RUN_ON_SAVE.toString());
					try {
						PreprocUtils.getInstance().resolveRunOnSaveTool(runConfigOnSave);
					} catch (Exception e) {
						reportProblem(2, e.getMessage());
					}
				}
				else if (directive == Directive.UPF) {
					String powerFormatPath = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.UPF.toString());

					// UPF and CPF share one power-format slot per invocation. The property is
					// always added, but only the first file is kept as the power-format info;
					// later ones are reported.
					fInvocationState.fProperties.add(new BuildConfigProperty(19, powerFormatPath).setAttribute("ATTRIBUTE_TOKEN", token));
					if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
						reportProblem(1, "UPF file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
					} else {
						fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatPath, DVTPowerFormatKind.UPF);
					}
				}
				else if (directive == Directive.CPF) {
					String powerFormatPath = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.CPF.toString());

					fInvocationState.fProperties.add(new BuildConfigProperty(19, powerFormatPath).setAttribute("ATTRIBUTE_TOKEN", token));
					if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
						reportProblem(1, "CPF file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
					} else {
						fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(powerFormatPath, DVTPowerFormatKind.CPF);
					}
				}
				else if (directive == Directive.UPF_STD_DEFS) {
					addUpfPackageFile("upf.sv", LanguageSyntax.SYSTEMVERILOG_1800_2012, token);
					addUpfPackageFile("upf.vhd", LanguageSyntax.VHDL_1076_2008, token);
				}
				else if (directive == Directive.SKIP_DIRECTIVE) {
					String value = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.SKIP_DIRECTIVE.toString());
					if (value != null) {
						fInvocationState.fSkippedDirectiveFilters.add(new StringMatcher(value, false, false));
					}
				} else if (directive == Directive.DVT_SET_DIRECTIVE_NOFARGS) {
					String value = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_SET_DIRECTIVE_NOFARGS.toString());
					if (value != null) {
						// The value is "<name>=<count>", split at the first '='. For example
						// "-foo=2" gives the name "-foo" and the count 2. A count of 2 for a
						// predefined directive that already takes 2 yields the "already set"
						// message instead of the override one.
						int indexOfEquals = value.indexOf("=");
						if (indexOfEquals == -1) {
							reportProblem(1, Directive.DVT_SET_DIRECTIVE_NOFARGS.fDirective + " must be followed by <directive_name>=<nof_args>");
							return;
						}

						String innerDirectiveName = value.substring(0, indexOfEquals);
						String nofArgsString = value.substring(indexOfEquals + 1);
						try {
							int nofArgs = Integer.parseInt(nofArgsString);

							if (MinusArgsCompatiblity.contains(innerDirectiveName)) {
								int predefNofArgs = MinusArgsCompatiblity.getNofArgsFor(innerDirectiveName, fInvocationState.fToolCompat);
								String message = "Overriding number of arguments for directive '" + innerDirectiveName + "' from '" + predefNofArgs + "' to '" + nofArgs + "'";
								if (predefNofArgs == nofArgs) {
									message = "Number of arguments for directive '" + innerDirectiveName + "' already set to '" + predefNofArgs + "'";
								}
								reportProblem(2, message);
							}
							// A user count is stored even for directives that have no predefined
							// count, and it applies to every invocation of this parser.
							fUserSpecifiedDirectiveNofArgs.put(innerDirectiveName, nofArgs);
						} catch (NumberFormatException e) {
							reportProblem(1, Directive.DVT_SET_DIRECTIVE_NOFARGS.fDirective + " must be followed by <directive_name>=<nof_args> but '" + nofArgsString + "' is not a positive integer");
							return;
						}
					}
				}
				else if (directive == Directive.DVT_UVMHOME_OVERRIDE) {
					String location = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_UVMHOME_OVERRIDE.toString());
					fUvmHomeOverride = new MinusXVMSpecification(location, token);
				}
				else if (directive == Directive.INCLUDE_CONFIG) {
					// The path is expanded and resolved against the -f relative root. An
					// unresolvable path stops processing after the resolved record notes the
					// failure.
					String directivePath = directiveString.substring("+dvt_include_config+".length());
					// support env var
					directivePath = replaceSysVars(directivePath, false, false);
					if (directivePath == null) {
						return;
					}

					String buildFile = getPathFromString(getCompilationRootConsideringMinusF(),
							directivePath, PathType.FILE, false, true, 2, token);

					fResolvedDirective.addFullPath(directivePath, buildFile);

					if (buildFile == null) {
						return;
					}
					// The generating flag is set only while the included config and its invocation
					// state are being set up. Command files found at depth one during generation
					// are then labelled as include-config calls.
					fIncludeConfigHandler.setGenerating(true);
					String newRelativeToPath = Utils
							.getProjectDirectoryPathFromBuildConfigPath(buildFile);
					fIncludeConfigHandler.addConfig(dirTok, token.getText(), buildFile, newRelativeToPath);
					// The included config gets its own REUSE_CONFIG invocation state, starting at
					// the top of the build file. It uses the included project's location when one
					// is known, and the current one otherwise.
					InvocationState invocationState = new InvocationState(this,
							fInvocationState.fToolCompat, null, token, fParentInvocationStack, fInvocations,
							fProject, fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
					invocationState.fKind = InvocationKind.REUSE_CONFIG;
					invocationState.projectLocation = fIncludeConfigHandler.getProjectPath() != null
							? fIncludeConfigHandler.getProjectPath()
							: fInvocationState.getProjectLocation();
					invocationState.fStartFile = buildFile;
					invocationState.fStartLine = 0;
					invocationState.fStartOffset = 0;
					// The token's text is replaced by the unexpanded path so that the included
					// config refers to the path as written.
					token.setText(directivePath);
					fIncludeConfigHandler.getCurrentIncludedConfig().token = token;
					fIncludeConfigHandler.getCurrentIncludedConfig().setInvocationState(invocationState);
					fIncludeConfigHandler.setGenerating(false);
					return;
				}

				// These two checks run after every accepted simple directive. In sim mode each
				// distinct directive is passed to the simulation once.
				if (directive == Directive.DVT_XRUN_LOCATION) {
					fXrunLocationOverwrite = (String) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.DVT_XRUN_LOCATION.toString());
				}

				if (fSimMode && !fSimUserArgs.contains(directiveString)) {
					fSimUserArgs.add(directiveString);
				}
				return;
			}
		}

		if (directiveString.startsWith("+dvt_disable_collect_portconnections")) {
			fInvocationState.fProperties.add(new BuildConfigProperty(11, null, null).setAttribute(
					"ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS", Boolean.valueOf(true)));
			return;
		}

		if (directiveString.startsWith("+dvt_skip_compile+not+regex+")
				|| directiveString.startsWith("+dvt_skip_compile+regex+not+")) {
			// Both "+not+regex+" and "+regex+not+" have the same length, so one substring length
			// strips either.
			directiveString = directiveString.substring("+dvt_skip_compile+not+regex+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, true, true);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+not+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+not+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, false, true);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+regex+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+regex+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, true, false);
			return;
		}
		if (directiveString.startsWith("+dvt_skip_compile+")) {
			directiveString = directiveString.substring("+dvt_skip_compile+".length());
			directiveString = replaceSysVars(directiveString, false, true);
			fInvocationState.fSkipCompileFilter.add(directiveString, false, false);
			return;
		}
		if (directiveString.startsWith("+dvt_shallow_compile+")) {
			String workingDirective = directiveString.substring("+dvt_shallow_compile+".length());
			String[] shallowArguments = DVTStringUtil.split(DVTStringUtil.PLUS, workingDirective);
			if (shallowArguments.length < 2) {
				reportProblem(1, "Shallow compilation mode and pattern are mandatory.");
				return;
			}

			ShallowCompileMode shallowCompileMode = null;
			try {
				shallowCompileMode = ShallowCompileMode.valueOf(shallowArguments[0]);
			} catch (Exception e) {
				reportProblem(1, "Shallow compilation mode not recognized. The modes are: "
						+ EnumSet.allOf(ShallowCompileMode.class).stream().map(Object::toString).collect(Collectors.joining(",")));
				return;
			}

			boolean isRegex = false;
			boolean isNot = false;
			// The mode name is cut off by its length, which leaves the text starting at the '+'
			// that follows it. For example "+dvt_shallow_compile+SKIP+not+x" leaves "+not+x", and
			// then "x".
			workingDirective = workingDirective.substring(shallowCompileMode.toString().length());

			if (workingDirective.startsWith("+not+regex+") || workingDirective.startsWith("+regex+not+")) {
				isRegex = true;
				isNot = true;
				workingDirective = workingDirective.substring("+not+regex+".length());
			} else if (workingDirective.startsWith("+not+")) {
				isNot = true;
				workingDirective = workingDirective.substring("+not+".length());
			} else if (workingDirective.startsWith("+regex+")) {
				isRegex = true;
				workingDirective = workingDirective.substring("+regex+".length());
			} else {
				// means we have no matcher type, just the plus in front
				workingDirective = workingDirective.substring(1);
			}
			workingDirective = replaceSysVars(workingDirective, false, true);
			fInvocationState.fShallowCompileFilter.add(workingDirective, isRegex, isNot, shallowCompileMode);
			return;
		}
		if (directiveString.startsWith("+dvt_defparam+")) {
			String association = directiveString.substring("+dvt_defparam+".length());
			int separatorIndex = association.indexOf('=');
			// Check if " ' *IDENT* (.*IDENT)* ' '=' ' *EXPRESSION* "
			if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)) {
				reportProblem(1,
						"Directive +dvt_defparam+ should be followed by <path_to_parameter>=<value>");
				return;
			}
			String value = association.substring(separatorIndex + 1);
			// A '+' in the value is taken as a second directive argument and rejected, since only
			// one parameter can be overridden per directive.
			if (value.indexOf('+') >= 0) {
				reportProblem(1,
						"+dvt_defparam+<top>.<instance1>.[...].<instanceN>.<PARAM_NAME>=<expression> overrides one parameter at a time! (no expressions allowed, only simple values)");
				return;
			}

			String rawPath = association.substring(0, separatorIndex);
			// A path containing '/' is split on '/', otherwise on '.'.
			ElementPath absolutePath = rawPath.contains("/") ? ElementPath.from(rawPath, "/")
					: ElementPath.from(rawPath, ".");

			ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
			ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, dirTok.token.getOffset() , value);
			fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
			return;
		}
		if (directiveString.startsWith("+dvt_e_as_computed_translate_method_disable")) {
			String trimmed = null;
			String directiveText1 = "+dvt_e_as_computed_translate_method_disable+";
			// Without the trailing '+', trimmed stays null and the usage error is reported.
			if (directiveString.startsWith(directiveText1)) {
				trimmed = directiveString.substring(directiveText1.length()).trim();
			}

			if ((trimmed != null) && DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN.matcher(trimmed).matches()) {

				@SuppressWarnings("unchecked")
				ArrayList<Token> current = (ArrayList<Token>) fInvocationState.fDVTConfigsProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE");
				if (current == null) {
					current = new ArrayList<>();
					fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD_DISABLE", current);
				}

				((BuildConfigToken) token).setText(trimmed);
				current.add(token);
				return;
			}
			reportProblem(1,
					"+dvt_e_as_computed_translate_method_disable must be followed by [<package_name>::]<struct_name>.<method_name>");
			return;
		}
		// The disable variant is tested above, because this broader prefix also matches it.
		if (directiveString.startsWith("+dvt_e_as_computed_translate_method")
				|| directiveString.startsWith("+dvt_as_computed_translate_method")) {

			String trimmed = null;
			String directiveText1 = "+dvt_e_as_computed_translate_method+";
			String directiveText2 = "+dvt_as_computed_translate_method+";
			if (directiveString.startsWith(directiveText1)) {
				trimmed = directiveString.substring(directiveText1.length()).trim();
			} else if (directiveString.startsWith(directiveText2)) {
				trimmed = directiveString.substring(directiveText2.length()).trim();
			}
			if ((trimmed != null) && DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN.matcher(trimmed).matches()) {

				@SuppressWarnings("unchecked")
				ArrayList<Token> current = (ArrayList<Token>) fInvocationState.fDVTConfigsProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");
				if (current == null) {
					current = new ArrayList<>();
					fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD", current);
				}

				((BuildConfigToken) token).setText(trimmed);
				current.add(token);
				return;
			}
			reportProblem(1,
					"+dvt_e_as_computed_translate_method must be followed by [<package_name>::]<struct_name>.<method_name>");
			return;
		}
		if (directiveString.startsWith("-cuname")) {
			String cuname = directiveString.substring("-cuname".length()).trim();
			if (!cuname.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
				reportProblem(1, "Compilation unit name '" + cuname
						+ "' is not a valid identifier. This directive will be ignored.");
			} else {
				fInvocationState.fCuname = cuname;
			}
			return;
		}
		if (directiveString.startsWith("+dvt_env") || directiveString.startsWith("+dvt_setenv")
				|| directiveString.startsWith("-setenv")) {
			Matcher dvtEnvMatcher = DVT_ENV_PATTERN.matcher(directiveString);

			if (dvtEnvMatcher.matches()) {
				// A missing group 2 means overriding is allowed. When it is present, an existing
				// definition is not replaced.
				boolean override = dvtEnvMatcher.group(2) == null;

				String envvarName = dvtEnvMatcher.group(3);
				if (envvarName == null) {
					return;
				}

				envvarName = replaceSysVars(envvarName, true, true);

				// A missing value defines the variable as empty. References to other variables in
				// the value are expanded, and append or prepend forms skip the redefinition
				// warning.
				String envvarValue = dvtEnvMatcher.group(4);
				envvarValue = envvarValue == null ? "" : envvarValue;
				SetEnvVarDirInfo tmpEnvResult = searchAndReplaceEnvVars(envvarValue, envvarName, true, true, null);
				envvarValue = tmpEnvResult.getDefinition();

				if (!isEnvvarRedefined(envvarName, envvarValue) || override) {
					if (!tmpEnvResult.getAppendedOrPrepended()) {
						warnEnvvarRedefinition(envvarName, envvarValue);
					}
					fInvocationState.fDVTDefinedEnvVariablesMap.put(envvarName, new Definition(envvarValue, token.getFilename(), token.getLine()));
				}
				return;
			}
		}

		// ------------------------------------------ Common directives parsing
		// ------------------------------------------------

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("-ovm", token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("-uvm", token));
				return;
			}

		} else if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {

			if (directiveString.startsWith("-ovmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-ovmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.startsWith("-uvmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("-ovm", token));
				return;
			}

			if (directiveString.startsWith("-uvmexthome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmexthome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmexthome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("-uvm", token));
				return;
			}

		} else if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {

			if (directiveString.startsWith("-ovmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-ovmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.startsWith("-uvmhome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmhome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmhome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			// For IUS tools, plain -ovm, -uvm and -ml_uvm are not limited to once per invocation.
			// A repeat simply replaces the stored "default" spec.
			if (directiveString.equals("-ovm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.startsWith("-uvmexthome")) {
				checkOncePerInvocation(directiveString);
				String replaced = replaceSysVars(directiveString.substring("-uvmexthome".length() + 1), false, false);
				if (replaced == null) {
					return;
				}
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvmexthome",
						new MinusXVMSpecification(replaced, token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.startsWith("-ml_uvm")) {
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ml_uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

		} else {

			if (directiveString.equals("-ovm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-ovm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.equals("-uvm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-uvm",
						new MinusXVMSpecification("default", token));
				return;
			}

			if (directiveString.equals("-vmm")) {
				checkOncePerInvocation(directiveString);
				fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("-vmm",
						new MinusXVMSpecification("default", token));
				return;
			}

		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {

			if (directiveString.startsWith("+verilog1995ext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+verilog1995ext+".length()), "\\+",
						LanguageSyntax.VERILOG_1364_1995);
				return;
			}
			if (directiveString.startsWith("+verilog2001ext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+verilog2001ext+".length()), "\\+",
						LanguageSyntax.VERILOG_1364_2001);
				return;
			}
			if (directiveString.startsWith("+systemverilogext+")) {
				updateExtensionKeywordsetMap(ExtensionOperation.ADD,
						directiveString.substring("+systemverilogext+".length()), "\\+",
						LanguageSyntax.SYSTEMVERILOG_1800_2012);
				return;
			}
			if (directiveString.equals("-sverilog")) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				return;
			}
			if (directiveString.equals("+v2k")
					&& fInvocationState.fSyntaxForUnmapped != LanguageSyntax.SYSTEMVERILOG_1800_2012) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				return;
			}
			if (directiveString.equals("-extinclude")) {
				fInvocationState.fIncludedObeysExtension = true;
				return;
			}
		}

		if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-G")) {
				String association = directiveString.substring("-G".length()).trim();
				int separatorIndex = association.indexOf('=');

				// A -G path must contain '/'. Empty segments from repeated slashes are dropped, so
				// "top//u1/P" becomes "top/u1/P".
				if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)
						|| association.indexOf('/') == -1) {
					reportProblem(1,
							"Directive -G should be followed by <path>/to/param>=<value>");
					return;
				}
				String rawPath = association.substring(0, separatorIndex);

				// drop empty segments produced by repeated slashes
				StringJoiner sj = new StringJoiner("/");
				for (String segment : DVTStringUtil.split(DVTStringUtil.SLASHES, rawPath)) {
					if (!segment.isEmpty()) {
						sj.add(segment);
					}
				}
				String path = sj.toString();
				String value = association.substring(separatorIndex + 1);

				ElementPath absolutePath = ElementPath.from(path, "/");
				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());

				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, dirTok.token.getOffset() , value);
				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}

		} else if (VCS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-pvalue+")) {
				String association = directiveString.substring("-pvalue+".length());
				int separatorIndex = association.indexOf('=');
				// Check if " ' *IDENT* (.*IDENT)* ' '=' ' *EXPRESSION* "
				if ((separatorIndex <= 0) || (separatorIndex == association.length() - 1)) {
					reportProblem(1,
							"Directive -pvalue+ should be followed by <path.to.param>=<value>");
					return;
				}
				String value = association.substring(separatorIndex + 1);
				String rawPath = association.substring(0, separatorIndex);

				ElementPath absolutePath = rawPath.contains("/") ? ElementPath.from(rawPath, "/")
						: ElementPath.from(rawPath, ".");

				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, dirTok.token.getOffset() , value);

				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}
			if (directiveString.startsWith("-ntb_opts")) {
				String ntbOtsString = directiveString.substring("-ntb_opts".length()).trim();
				String[] ntbOpts = ntbOtsString.split("\\+");
				for (String ntbOpt : ntbOpts) {
					// Each '+'-separated option is handled separately. VCS_UVM_HOME wins over
					// VCS_HOME/etc/<opt>/src, which wins over DVT_UVM_HOME/src. With none of them
					// set the option is skipped.
					if (NTB_UVM_OPTS.contains(ntbOpt)) {
						// Only one UVM spec is kept per invocation. Later UVM options are reported
						// and ignored.
						if (fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat)
								.containsKey("uvm")) {
							reportProblem(2, "-ntb_opts [" + DVTStringUtil.join(NTB_UVM_OPTS, "|")
									+ "] can only be specified once per invocation. This directive will be ignored.");
						} else {
							MinusXVMSpecification minusXVMSpecification = null;
							if (getenv("VCS_UVM_HOME") != null) {
								reportProblem(2, "$VCS_UVM_HOME is defined as "
										+ getenv("VCS_UVM_HOME") + ", overriding default UVM location.");
								minusXVMSpecification = new MinusXVMSpecification(getenv("VCS_UVM_HOME"), token);
							} else if (getenv("VCS_HOME") != null) {
								minusXVMSpecification = new MinusXVMSpecification(
										getenv("VCS_HOME") + "/etc/" + ntbOpt + "/src", token);
							} else if (getDistroLibEnvVarValue("DVT_UVM_HOME", token) != null) {
								reportProblem(2,
										"$VCS_HOME is not defined, falling back to $DVT_UVM_HOME");
								minusXVMSpecification = new MinusXVMSpecification(
										getDistroLibEnvVarValue("DVT_UVM_HOME", token) + "/src", token);
							} else {
								reportProblem(1,
										"Unable to infer UVM library location, none of $VCS_UVM_HOME $VCS_HOME $DVT_UVM_HOME is defined");
								continue;
							}
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
							fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("uvm",
									minusXVMSpecification);
						}

					} else if (NTB_VMM_OPTS.contains(ntbOpt)) {

						if (fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat)
								.containsKey("vmm")) {
							reportProblem(2, "-ntb_opts [" + DVTStringUtil.join(NTB_VMM_OPTS, "|")
									+ "] can only be specified once per invocation. This directive will be ignored.");
						} else {
							MinusXVMSpecification minusXVMSpecification = null;
							if (getenv("VCS_HOME") != null) {
								minusXVMSpecification = new MinusXVMSpecification(
										getenv("VCS_HOME") + "/etc/" + ntbOpt, token);
							} else if (getDistroLibEnvVarValue("DVT_VMM_HOME", token) != null) {
								reportProblem(2,
										"$VCS_HOME is not defined, falling back to $DVT_VMM_HOME");
								minusXVMSpecification = new MinusXVMSpecification(
										getDistroLibEnvVarValue("DVT_VMM_HOME", token) + "/sv", token);
							} else {
								reportProblem(1,
										"Unable to infer " + ntbOpt.toUpperCase() + " library location, none of $"
												+ "VCS_HOME" + " $" + "DVT_VMM_HOME" + " is defined");
								continue;
							}
							// Only "vmm" forces SystemVerilog as the unmapped syntax. Other VMM
							// options keep the current setting.
							if ("vmm".equals(ntbOpt)) {
								fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
							}

							fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).put("vmm",
									minusXVMSpecification);
						}
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
			if (directiveString.startsWith("-vhdl87")) {
				fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG
				|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.equals("-vlog95compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, LanguageSyntax.VERILOG_1364_1995);
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.VERILOG_1364_1995);
				return;
			}
			if (directiveString.equals("-vlog01compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VERILOGS, LanguageSyntax.VERILOG_1364_2001);
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.VERILOG_1364_2001);
				return;
			}
			if (directiveString.equals("-sv05compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2005);
				return;
			}
			if (directiveString.equals("-sv09compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2009);
				return;
			}
			if (directiveString.equals("-sv12compat")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(SYSTEM_VERILOGS, LanguageSyntax.SYSTEMVERILOG_1800_2012);
				return;
			}
			if (directiveString.equals("-sv")) {
				fInvocationState.fQuestaSvFlagSpecified = true;
				return;
			}
			if (directiveString.startsWith("-svfilesuffix")) {
				String svExtensionsString = directiveString.substring("-svfilesuffix".length()).trim();
				if (!svExtensionsString.startsWith("=")) {
					reportProblem(1, "-svfilesuffix directive must be followed by =<ext1>[,<ext2>, ...]");
					return;
				}
				svExtensionsString = svExtensionsString.substring(1);

				// Empty entries from repeated commas are skipped, and a missing leading '.' is
				// added. For example "=sv,,.svh" maps ".sv" and ".svh".
				String[] svExtensions = svExtensionsString.split(",");
				for (String svExtension : svExtensions) {
					if ((svExtension != null) && (!svExtension.isEmpty())) {
						if (!svExtension.startsWith(".")) {
							svExtension = "." + svExtension;
						}

						fInvocationState.fExtensionSyntax.put(svExtension, LanguageSyntax.SYSTEMVERILOG_1800_2012);
					}
				}
			} else if (directiveString.startsWith("-L ")) {
				fInvocationState.fQuestaCompiledUvmLib = checkAndGetQuestaCompiledUvmLib(
						directiveString.substring("-L".length() + 1), token);
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VCOM
				|| fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.equals("-87")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_1987);
				return;
			}
			if (directiveString.equals("-93")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_1993);
				return;
			}
			if (directiveString.equals("-2002")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_2002);
				return;
			}
			if (directiveString.equals("-2008")) {
				fInvocationState.fQuestaForceSyntaxForLanguage.put(VHDLS, LanguageSyntax.VHDL_1076_2008);
				return;
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			if (directiveString.startsWith("-defaultHDLCompiler=")) {
				checkOncePerInvocation(directiveString);
				String defaultSyntaxName = directiveString.substring("-defaultHDLCompiler=".length()).trim();
				if ("vlog".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				} else if ("vcom".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
				} else {
					reportProblem(1, "Unknown language: " + defaultSyntaxName);
				}
				return;
			}
			Matcher qrunKwsetSpecifierMatcher = QRUN_KWSET_SPECIFIER_PATTERN.matcher(directiveString);
			if (qrunKwsetSpecifierMatcher.matches()) {
				ExtensionOperation operation = ExtensionOperation.ADD;
				// The first plain mapping for an extension group in an invocation replaces the
				// defaults. Later ones, and "+"-prefixed ones, add to them.
				if (qrunKwsetSpecifierMatcher.group(2) == null && !fInvocationState.fQuestaExtensionOverrides.contains(qrunKwsetSpecifierMatcher.group(3))) {
					fInvocationState.fQuestaExtensionOverrides.add(qrunKwsetSpecifierMatcher.group(3));
					operation = ExtensionOperation.OVERRIDE;
				}

				LanguageSyntax syntax = null;
				if ("vlog".equals(qrunKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_2001;
				}
				else if ("vcom".equals(qrunKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1987;
				}
				else {
					reportProblem(1, "Unknown extension mapping directive " + directiveString);
					return;
				}

				updateExtensionKeywordsetMap(operation, qrunKwsetSpecifierMatcher.group(3), ",", syntax);
				return;
			}
		}

		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-defparam")) {
				String association = directiveString.substring("-defparam".length()).trim();
				int separatorIndex = association.indexOf('=');
				// The value may be empty, in which case it becomes "0". The path must contain '.'
				// and is always split on '.'.
				if ((separatorIndex <= 0) || (association.indexOf('.') == -1)) {
					reportProblem(1,
							"Directive -defparam should be followed by <path.to.param>=<value>");
					return;
				}
				String value = association.substring(separatorIndex + 1);
				if (value.isEmpty()) {
					value = "0";
				}

				String rawPath = association.substring(0, separatorIndex);
				ElementPath absolutePath = ElementPath.from(rawPath, ".");

				ParserPath parserPath = new ParserPath(dirTok.token.getFilename());
				ELBuildConfigOverriddenParameter overriddenParam = new ELBuildConfigOverriddenParameter(parserPath, dirTok.token.getOffset() , value);
				fInvocationState.fBuildConfigOverriddenParameters.put(absolutePath, overriddenParam);
				return;
			}

			if (directiveString.startsWith("-default_ext")) {
				checkOncePerInvocation(directiveString);
				String defaultSyntaxName = directiveString.substring("-default_ext".length()).trim();
				if ("verilog".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_2001;
				} else if (Arrays.asList("vcnf", "systemverilog").contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				} else if ("verilog95".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995;
				} else if (Arrays.asList("vhdl", "vhcfg").contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1987;
				} else if ("e".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.E_1647_2011;
				} else if ("vhdl-ams".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;
				} else if ("psl_vhdl".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;
				} else if ("verilog-ams".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;
				} else if ("c".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.C;
				} else if ("cpp".equals(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.C;
				} else if (Arrays.asList("psl_vlog", "psl_sc", "assembly", "o", "a", "so", "scs")
						.contains(defaultSyntaxName)) {
					fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SKIP;
				} else {
					reportProblem(1, "Unknown language: " + defaultSyntaxName);
				}
				return;
			}

			Matcher iusKwsetSpecifierMatcher = IUS_KWSET_SPECIFIER_PATTERN.matcher(directiveString);
			if (!directiveString.startsWith("-libext") && iusKwsetSpecifierMatcher.matches()) {
				ExtensionOperation operation = ExtensionOperation.ADD;
				// An IUS mapping that uses the override form and is the first one for its language
				// replaces that language's extensions. Every other mapping adds.
				if (iusKwsetSpecifierMatcher.group(2) != null && iusKwsetSpecifierMatcher.group(3) == null && !fInvocationState.fIusExtensionOverrides.contains(iusKwsetSpecifierMatcher.group(1))) {
					fInvocationState.fIusExtensionOverrides.add(iusKwsetSpecifierMatcher.group(1));
					operation = ExtensionOperation.OVERRIDE;
				}

				LanguageSyntax syntax = null;
				if ("vlog".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_2001;
				} else if (Arrays.asList("vcfg", "sysv").contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.SYSTEMVERILOG_1800_2012;
				} else if ("vlog95".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_1364_1995;
				} else if (Arrays.asList("vhdl", "vhcfg").contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1987;
				} else if ("e".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.E_1647_2011;
				} else if ("amsvhdl".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_1_1999;
				} else if ("propvhdl".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VHDL_1076_2008;
				} else if ("amsvlog".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.VERILOG_AMS_23;
				} else if ("c".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cc".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cpp".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if ("cxx".equals(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.C;
				} else if (Arrays.asList("propvlog", "propsc", "as", "o", "obj", "a", "dynlib", "spice")
						.contains(iusKwsetSpecifierMatcher.group(1))) {
					syntax = LanguageSyntax.SKIP;
				} else {
					reportProblem(1, "Unknown extension mapping directive " + directiveString);
					return;
				}

				updateExtensionKeywordsetMap(operation, iusKwsetSpecifierMatcher.group(4), ",", syntax);
				return;
			}

			if (directiveString.equals("-sv")) {
				if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(2,
							"-v95 or -v1995 already specified in this invocation, will be overridden");
				}
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-sv");
				return;
			}
			if (directiveString.equals("+sv")) {
				if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(2,
							"-v95 or -v1995 already specified in this invocation, will be overridden");
				}
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "+sv");
				return;
			}
			// -sv and +sv take precedence over -v1995. A Verilog 1995 request made after either of
			// them is ignored, and one made before them is overridden.
			if (directiveString.equals("-v1995") || directiveString.equals("-v95")) {
				if ("-sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(2,
							"-sv already specified in this invocation, this directive will be ignored");
				} else if ("+sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VLOG))) {
					reportProblem(2,
							"+sv already specified in this invocation, this directive will be ignored");
				} else {
					fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-v1995");
				}
				return;
			}
			if (directiveString.equals("-v200x")) {
				if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(2,
							"-ams already specified in this invocation, this directive will be ignored");
				}
				if ("-v93".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(2,
							"-v93 already specified in this invocation, will be overridden");
				}
				reportProblem(2, "-v200x directive will enforce VHDL 1076-2008 syntax");
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v200x");
				return;
			}
			if (directiveString.equals("-v93")) {
				if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(2,
							"-ams already specified in this invocation, this directive will be ignored");
				}
				// -v200x takes precedence over -v93 regardless of order.
				if ("-v200x".equals(fInvocationState.fIusForceSyntaxForLanguage.get(LanguageKind.VHDL))) {
					reportProblem(2,
							"-v200x already specified in this invocation, this directive will be ignored");
				} else {
					fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-v93");
				}
				return;
			}
			if (directiveString.equals("-ams")) {
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VHDL, "-ams");
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-ams");
				return;
			}
			if (directiveString.equals("-svams_2019")) {
				fInvocationState.fIusForceSyntaxForLanguage.put(LanguageKind.VLOG, "-svams_2019");
				return;
			}
			if (directiveString.startsWith("-snpath")) {
				String value = directiveString.substring("-snpath".length()).trim();
				warnEnvvarRedefinition("SPECMAN_PATH", value);
				// Repeated -snpath values are joined with ':' onto the existing definition, in
				// directive order.
				Definition specmanPathDefinition = fInvocationState.fDVTDefinedEnvVariablesMap.get("SPECMAN_PATH");
				if (specmanPathDefinition == null) {
					specmanPathDefinition = new Definition(value, token.getFilename(), token.getLine());
					fInvocationState.fDVTDefinedEnvVariablesMap.put("SPECMAN_PATH", specmanPathDefinition);
				} else {
					specmanPathDefinition.value += ":" + value;
				}
				return;
			}
			if (directiveString.startsWith("-sndefine")) {
				// (-sndefine <name>[=<value>])
				String macroDefinition = DVTStringUtil.unquote(directiveString.substring("-sndefine".length()).trim());
				// The name ends at '=' if one is present, otherwise at the first space. A split at
				// index 0 keeps the whole text as the name with no value.
				int splitIndex = macroDefinition.contains("=") ? macroDefinition.indexOf("=")
						: (macroDefinition.contains(" ") ? macroDefinition.indexOf(" ") : -1);

				String name = splitIndex > 0 && splitIndex < macroDefinition.length() ? macroDefinition.substring(0, splitIndex) : macroDefinition;
				String value = splitIndex > 0 && splitIndex < macroDefinition.length() ? macroDefinition.substring(splitIndex + 1, macroDefinition.length()).trim() : null;

				fInvocationState.fProperties.add(new BuildConfigProperty(1, name, value));
				return;
			}
		}

		if (directiveString.startsWith("+dvt_preprocess_translate_pragmas")) {
			HashSet<String> pragmas = new HashSet<>();
			String[] split = directiveString.substring("+dvt_preprocess_translate_pragmas".length()).split("\\+");
			for (String s : split) {
				if (s.length() == 0) {
					continue;
				}
				pragmas.add(s);
			}

			fInvocationState.fProperties
					.add(new BuildConfigProperty(17, null, null)
							.setAttribute("ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS", pragmas));
			return;
		}
		if (directiveString.equals("+librescan") || directiveString.equals("-librescan")) {
			fInvocationState.fProperties.add(new BuildConfigProperty(10, null, null));
			return;
		}

		// Defines are detected on the text with system variables expanded. The path-style
		// expansion that follows replaces the stored directive text for all later handlers; when
		// it fails, the directive is dropped.
		String replacedSysVars = replaceSysVars(directiveString, true, false);
		if ((replacedSysVars != null) && isDefine(replacedSysVars)) {
			getDefinesFromString(replacedSysVars);
			return;
		}
		if ((directiveString = replaceSysVars(directiveString, false, false)) == null) {
			return;
		}
		dirTok.directive = directiveString;
		fResolvedDirective.setDirective(directiveString);
		if (directiveString.startsWith("+dvt_test+")) {
			fMakelibHandler.ignore(dirTok);
			fMakelibpostHandler.ignore(dirTok);
			getTopFiles(token, directiveString.substring("+dvt_test+".length()), null,
					ImmutableMap.of("ATTRIBUTE_TEST_FILE", ""));
			return;
		}
		if (isIncdir(directiveString)) {
			// +incdir+<path1>+<path2>+<path3>...
			String compilationRootConsideringMinusF = getCompilationRootConsideringMinusF();
			getIncdirsFromString(compilationRootConsideringMinusF, dirTok, 2);
			return;
		}
		if ((IUS_TOOLS.contains(fInvocationState.fToolCompat)
				|| DVT_TOOLS.contains(fInvocationState.fToolCompat))
				&& directiveString.startsWith("-pkgsearch")) {
			String libName = directiveString.substring("-pkgsearch".length()).trim();
			fInvocationState.fVlogIrunPkgSearches.add(libName);
			return;
		}
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			if (directiveString.startsWith("-rnm_tech")) {
				fInvocationState.fIrunRnmTech = true;
				return;
			}
			if (directiveString.startsWith("-rnm_coerce")) {
				String value = directiveString.substring("-rnm_coerce".length()).trim();
				fInvocationState.fIrunRnmTech = !"none".equals(value);
				return;
			}
		}

		if ((VCS_TOOLS.contains(fInvocationState.fToolCompat)
				|| DVT_TOOLS.contains(fInvocationState.fToolCompat))
				&& directiveString.startsWith("-liblist ")) {
			String libNamesStr = directiveString.substring("-liblist ".length()).trim();
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (!libName.isEmpty()) {
					fInvocationState.fVlogLiblists.add(libName);
				}
			}
			return;
		}
		// qrun -reflib libraries are stored in the same liblist as the vlogan -liblist entries.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN && directiveString.startsWith("-reflib")) {
			String libNamesStr = directiveString.substring("-reflib".length()).trim();
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (!libName.isEmpty()) {
					fInvocationState.fVlogLiblists.add(libName);
				}
			}
			return;
		}
		if (directiveString.startsWith("-sv_root")) {
			String rootString = directiveString.substring("-sv_root".length()).trim();

			String rootPathString = getPathFromString(getCompilationRootConsideringMinusF(),
					rootString, PathType.DIR, false, true, 1, token);
			fResolvedDirective.addFullPath(rootString, rootPathString);
			if (rootPathString == null) {
				return;
			}
			fInvocationState.fSvRootForSo = rootPathString;
			return;
		}
		if (directiveString.startsWith("-sv_liblist")) {
			String liblistString = directiveString.substring("-sv_liblist".length()).trim();
			// Shared libraries resolve against the -sv_root directory when one was given, and
			// otherwise against the -f relative root. "<name>.so" is tried before the bare name,
			// and finding only the bare name gives a warning instead of an error.
			String root = fInvocationState.fSvRootForSo != null
					? fInvocationState.fSvRootForSo
					: getCompilationRootConsideringMinusF();
			String liblistPathString = getPathFromString(root,
					liblistString, PathType.FILE, false, true, 1, token);

			fResolvedDirective.addFullPath(liblistString, liblistPathString);
			if (liblistPathString == null) {
				return;
			}
			fInvocationState.fProperties
					.add(new BuildConfigProperty(17, liblistPathString).setAttribute("ATTRIBUTE_TOKEN", token));

			List<String> soNames = getSoNamesFromLiblist(liblistPathString);
			if (soNames == null) {
				return;
			}
			for (String soName : soNames) {
				String soPathString = getPathFromString(root, soName + ".so", PathType.FILE, false, true, 0, token);
				if (soPathString == null) {
					soPathString = getPathFromString(root, soName, PathType.FILE, false, true, 0, token);

					String message = "The specified location does not exist: "
							+ new File(root, soName + ".so").getAbsolutePath();
					if (soPathString == null) {
						reportProblem(1, message + "\n and neither: "
								+ new File(root, soName).getAbsolutePath());
						continue;
					}
					reportProblem(2, message + "\n but found: "
							+ new File(root, soName).getAbsolutePath());
				}

				StringBuilder directivePathNormalized = new StringBuilder("-sv_lib").append(" ").append(soPathString);
				if (fSimMode) {
					fSimUserArgs.add(directivePathNormalized.toString());
				}

				fInvocationState.fProperties
						.add(new BuildConfigProperty(0, soPathString).setAttribute("ATTRIBUTE_TOKEN", token)
								.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SO));
			}
			return;
		}
		// In sim mode the DVTX toggles become properties and are passed on only in batch
		// run-command mode.
		if (fSimMode) {
			for (String dvtxDirective : XValueHolderFactory.DVTX_TOGGLES) {
				if (directiveString.equals(dvtxDirective)) {
					fInvocationState.fProperties.add(new BuildConfigProperty(11, dvtxDirective,
							String.valueOf(true)));

					if (fBatchRunCmdMode) {
						fSimUserArgs.add(directiveString);
					}
					return;
				}
			}
		}

		if (directiveString.startsWith("-sv_lib")) {
			String libString = directiveString.substring("-sv_lib".length()).trim();
			String root = fInvocationState.fSvRootForSo != null
					? fInvocationState.fSvRootForSo
					: getCompilationRootConsideringMinusF();
			String soPathString = getPathFromString(root,
					libString + ".so", PathType.FILE, false, true, 0, token);
			if (soPathString == null) {
				soPathString = getPathFromString(root, libString, PathType.FILE, false, true, 0, token);

				String message = "The specified location does not exist: " + new File(root, libString + ".so").getAbsolutePath();
				if (soPathString == null) {
					fResolvedDirective.addFullPath(libString, soPathString);
					reportProblem(1,
							message + "\n and neither: " + new File(root, libString).getAbsolutePath());
					return;
				}
				reportProblem(2,
						message + "\n but found: " + new File(root, libString).getAbsolutePath());
			}

			fResolvedDirective.addFullPath(libString, soPathString);
			if (fSimMode) {
				fSimUserArgs.add("-sv_lib " + soPathString);
			}

			fInvocationState.fProperties
					.add(new BuildConfigProperty(0, soPathString).setAttribute("ATTRIBUTE_TOKEN", token)
							.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SO));
			return;
		}

		// --------------------------------------- LIBMAP ------------------------------------------------------

		if (directiveString.startsWith("-libmap")) {
			// -libmap <filespec mapping file>
			String substring = directiveString.substring("-libmap".length());
			// -libmap needs whitespace after it, so longer options starting with "-libmap" fall
			// through.
			if ((substring.length() > 0) && Character.isWhitespace(substring.charAt(0))) {
				String libmapPath = getPathFromString(getCompilationRootConsideringMinusF(),
						substring.trim(), PathType.FILE, false, true, 1, token);
				fResolvedDirective.addFullPath(substring.trim(), libmapPath);
				if (libmapPath == null) {
					return;
				}
				fInvocationState.fProperties
						.add(new BuildConfigProperty(14, libmapPath).setAttribute("ATTRIBUTE_TOKEN", token));
				return;
			}
		}

		// --------------------------------------- TIMESCALE ------------------------------------------------------

		if (directiveString.startsWith("-timescale")) {
			String configName = directiveString.substring("-timescale".length()).trim();

			if (configName.startsWith("=")) {
				configName = configName.substring(1);
			}
			BuildConfigProperty directive = new BuildConfigProperty(24, null, configName);
			directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
			directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
			fInvocationState.fProperties.add(directive);
		}
		if (directiveString.startsWith("-override_timescale")) {
			String configName = directiveString.substring("-override_timescale".length()).trim();

			if (configName.startsWith("=")) {
				configName = configName.substring(1);
			}
			BuildConfigProperty directive = new BuildConfigProperty(25, null, configName);
			directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
			directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
			fInvocationState.fProperties.add(directive);
		}

		// --------------------------------------- TOP ------------------------------------------------------

		if (directiveString.startsWith("-top")) {
			String[] configNames = directiveString.substring("-top".length()).trim().split("\\+");
			for (String configName : configNames) {
				if (!configName.isEmpty()) {
					BuildConfigProperty directive = new BuildConfigProperty(15, null, configName);
					directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
					directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
					fInvocationState.fProperties.add(directive);
				}
			}
			return;
		}
		if (directiveString.startsWith("+nctop")) {
			parseXmNcTop("+nctop", token, directiveString);
			return;
		}
		if (directiveString.startsWith("+xmtop")) {
			parseXmNcTop("+xmtop", token, directiveString);
			return;
		}
		if (directiveString.startsWith("+dvt_e_vtop+")) {
			final String[] configNames = directiveString.substring("+dvt_e_vtop+".length()).trim()
					.split("\\+");
			for (final String configName : configNames) {
				if (!configName.isEmpty()) {
					BuildConfigProperty directive = new BuildConfigProperty(22, null, configName);
					directive.setAttribute("ATTRIBUTE_LINE", token.getLine());
					directive.setAttribute("ATTRIBUTE_FILE", token.getFilename());
					fInvocationState.fProperties.add(directive);
				}
			}
			return;
		}
		if (isLibExt(directiveString)) {
			getLibExtsFromString(directiveString);
			return;
		}

		String directive = null;
		// "-w" counts as a work library only for the VHDL analyzer, since other tools have
		// different options starting with "-w".
		if (directiveString.startsWith("-work")) {
			directive = "-work";
		} else if (directiveString.startsWith("-w")
				&& fInvocationState.fToolCompat == ToolCompat.VCS_VHDLAN) {
			directive = "-w";
		}
		if (directive != null) {
			fInvocationState.fMinusWorkSpecifications.add(
					new MinusWorkSpecification(directive, directiveString.substring(directive.length()).trim(), token));
			return;
		}

		if (directiveString.startsWith("+lib_read+")) {
			getLibraryPath(directiveString);
			return;
		}
		if (directiveString.startsWith("+pre_incr_build_cmd+")) {
			fInvocationState.fProperties
					.add(new BuildConfigProperty(8, null,
							directiveString.substring("+pre_incr_build_cmd+".length())));
			return;
		}
		// Any remaining '+' directive, except +dvt_include_build+, ends here. Unknown "+dvt"
		// directives are always reported, others only when unknown-directive warnings are on.
		if ((directiveString.startsWith("+"))
				&& !directiveString.startsWith("+dvt_include_build+")) {
			if (directiveString.startsWith("+dvt") || fInvocationState.fEnableUnknownDirectiveWarnings) {
				reportProblem(2, "Unknown directive: " + directiveString);
			}
			if (fSimMode && !fSimUserArgs.contains(directiveString)) {
				fSimUserArgs.add(directiveString);
			}
			return;
		}

		if (isLibDir(directiveString)) {
			// Under IUS inside an -f file, the -f root is tried and then the compilation root,
			// silently. A warning is given only when both fail.
			if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && hasMinusFCompilationRoot()) {
				/*
				 * if we are in -f case, search -libdir first relative to -f's location, then
				 * relative to manually set compilation root
				 */
				if (!getLibDirsFromString(getCompilationRootConsideringMinusF(), dirTok, 0)
						&& !getLibDirsFromString(getCompilationRoot(), dirTok, 0)) {
					reportProblem(2,
							"Unable to solve '" + directiveString + "'. " + "Tried '"
									+ getCompilationRootConsideringMinusF() + "' " + "and '"
									+ getCompilationRoot() + "'.");
				}
			} else {
				getLibDirsFromString(getCompilationRootConsideringMinusF(), dirTok, 2);
			}
			return;
		}
		if (isLibFile(directiveString)) {
			if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && hasMinusFCompilationRoot()) {
				/*
				 * if we are in -f case, search -libfile first relative to -f's location, then
				 * relative to manually set compilation root
				 */
				if (!getLibFilesFromString(getCompilationRootConsideringMinusF(), dirTok, 0)
						&& !getLibFilesFromString(getCompilationRoot(), dirTok, 0)) {
					reportProblem(2,
							"Unable to solve '" + directiveString + "'. " + "Tried '"
									+ getCompilationRootConsideringMinusF() + "' " + "and '"
									+ getCompilationRoot() + "'.");
				}
			} else {
				getLibFilesFromString(getCompilationRootConsideringMinusF(), dirTok, 2);
			}
			return;
		}

		CommandFileCall cmdFileCall = getCommandFileCall(directiveString, token);
		if ((cmdFileCall != null) && cmdFileCall.isCompatible()) {
			fMakelibHandler.ignore(dirTok);
			fMakelibpostHandler.ignore(dirTok);

			String cmdFilePath = null;
			// SVR resolves command files with its own path rules. A -f there also records the
			// file's directory in fDashfPaths, once per directory.
			if (fInvocationState.fToolCompat == ToolCompat.SVR) {
				cmdFilePath = getSVRPathFromString(
						getCompilationRootConsideringMinusF(),
						cmdFileCall.path,
						PathType.FILE, false, true, 1,
						token);

				if ((cmdFilePath != null) && "-f".equals(cmdFileCall.recur)) {
					String newPath = new File(cmdFilePath).getParent();
					if ((newPath != null)
							&& !fInvocationState.fDashfPaths.contains(newPath)) {
						fInvocationState.fDashfPaths.add(newPath);
					}
				}
			} else {
				// For IUS tools and qrun, a nested -f (any enclosing file with a parent set) is
				// resolved against the plain compilation root first. When that fails it falls back
				// to the -f relative root below.
				if ((IUS_TOOLS.contains(fInvocationState.fToolCompat)
						|| (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN))
						&& "-f".equals(cmdFileCall.recur)) {
					// nested -f files are resolved relative to the compilation root
					for (PathLine prev : fPathStack) {
						if (prev.fFileParent != null) {
							cmdFilePath = getPathFromString(getCompilationRoot(),
									cmdFileCall.path, PathType.FILE, false, true, 1, true, token);
							break;
						}
					}
				}
			}

			if (cmdFilePath == null) {
				cmdFilePath = getPathFromString(getCompilationRootConsideringMinusF(),
						cmdFileCall.path,
						PathType.FILE, false, true, 1, true, token);
			}

			fResolvedDirective.addFullPath(cmdFileCall.path, cmdFilePath);

			if (cmdFilePath == null) {
				return;
			}
			// The substitute file is applied after resolution and the empty check, so the
			// duplicate and recursion checks see the substituted path.
			cmdFilePath = getFileSubstitute(cmdFilePath);
			// Duplicates are keyed by canonical path, so the same file reached through different
			// relative paths or links counts once. A failure to canonicalize is only logged, and
			// the file is still parsed.
			try {
				String cannonicCmdFilePath = new File(cmdFilePath).getCanonicalPath();
				if (!fInvocationState.fCommandFiles.containsKey(cannonicCmdFilePath)) {
					fInvocationState.fCommandFiles.put(cannonicCmdFilePath, cmdFileCall);
				} else {
					boolean skip = fInvocationState.fDVTConfigsProperty.hasAttribute(
							IBuildConfigParserConstants.Directive.SKIP_DUPLICATE_F_FILE.toString());
					CommandFileCall duplicatedCmdFileCall = fInvocationState.fCommandFiles
							.get(cannonicCmdFilePath);
					String pattern = (skip ? "Skipping argument" : "Argument")
							+ " file {0} already specified at line {1} in file {2}";

					reportProblem(2,
							MessageFormat.format(pattern,
									duplicatedCmdFileCall.path,
									duplicatedCmdFileCall.token.getLine(),
									duplicatedCmdFileCall.token.getFilename()),
							token.getFilename(), token.getLine());
					// When SKIP_DUPLICATE_F_FILE is set, a repeated argument file is dropped after
					// the warning. Otherwise it is parsed again.
					if (skip) {
						return;
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// The check uses the resolved path, not the canonical one. A file already on the
			// current chain of command files is rejected before recursing into it again.
			for (PathLine pathLine : fPathStack) {
				if (pathLine.fPath.equals(cmdFilePath)) {
					reportProblem(1, "Infinite Recursion Detected");
					return;
				}
			}
			// The "+dvt_include_config+" label is used only for a top-level command file reached
			// while an include config is being generated, and never for AUTO_GLUE invocations.
			boolean generating = fIncludeConfigHandler.isGenerating() && fPathStack.size() == 1 && fInvocationState.fKind != InvocationKind.AUTO_GLUE;

			BuildConfigProperty cmdFileCallProperty = null;
			cmdFileCallProperty = new BuildConfigProperty(12, cmdFilePath).setAttribute("ATTRIBUTE_TOKEN", token)
					.setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE",
							generating ? "+dvt_include_config+" : cmdFileCall.recur)
					.setAttribute("ATTRIBUTE_CALL_DEPTH", fPathStack.size());

			fInvocationState.fProperties.add(cmdFileCallProperty);

			// Glue invocations point the property at the init token and at the auto-config or
			// simlog file, so navigation leads to the user-facing source rather than the generated
			// one.
			if (fInvocationState.fKind == InvocationKind.AUTO_GLUE) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_TOKEN", fInvocationState.fDvtInit.token);
				cmdFileCallProperty.setValue(fInvocationState.fACParameters.autoConfigFile);
			}

			if (fInvocationState.fKind == InvocationKind.FROM_SIMLOG_GLUE) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_TOKEN", fInvocationState.fDvtInit.token);
				cmdFileCallProperty.setValue(fInvocationState.fSimLogParameters.simLogBuildConfigFile);
			}

			String newRelativeToPath = null;

			// The relative root for the nested file depends on the directive and the tool.
			// +dvt_include_build+ uses the included project's directory; -F (and -svr/-psf/-f
			// under SVR) uses the file's own directory. IUS -f under another file falls back to
			// the compilation root, and the user is warned.
			if (cmdFileCall.recur.equals("+dvt_include_build+")) {
				newRelativeToPath = Utils
						.getProjectDirectoryPathFromBuildConfigPath(cmdFilePath);
			} else {
				if (fInvocationState.fToolCompat == ToolCompat.SVR) {
					if (cmdFileCall.recur.equals("-svr") || cmdFileCall.recur.equals("-psf")
							|| cmdFileCall.recur.equals("-f")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					}
				} else if (DVT_TOOLS.contains(fInvocationState.fToolCompat)
						|| VCS_TOOLS.contains(fInvocationState.fToolCompat)
						|| QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
					if (cmdFileCall.recur.equals("-F")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					}
				} else if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
					if (cmdFileCall.recur.equals("-F")) {
						newRelativeToPath = Utils.getFileDirectoryPath(cmdFilePath);
					} else if (cmdFileCall.recur.equals("-f")) {
						// Only the first enclosing file with a parent triggers the warning, and
						// the loop stops there.
						for (PathLine prev : fPathStack) {
							if (prev.fFileParent != null) {
								reportProblem(2,
										"The arguments from " + directiveString
												+ " will be processed as relative to the compilation"
												+ " root. They will not be taken relative to the parent "
												+ prev.fCommandFileCall.recur + " file ("
												+ prev.fFileParent + ").");

								newRelativeToPath = getCompilationRoot();
								break;
							}
						}
					}
				}
			}

			// The parsing stopwatch is paused while the nested file is parsed and restarted
			// afterwards, so time is not counted twice across recursion levels.
			StopWatch.get(bmTag("[BUILD CONFIG] parsing ")).stop();
			// Both roots are saved before the nested parse, because the nested file may overwrite
			// them with its own compilation root directives.
			String compilationRootBefore = fInvocationState.fCompilationRoot;
			String compilationRootConsideringMinusFToRestore = fInvocationState.fCompilationRootConsideringMinusF;

			if (newRelativeToPath != null) {
				fInvocationState.fCompilationRootConsideringMinusF = newRelativeToPath;
			}

			// The open makelib blocks get the new relative root too, so paths inside them resolve
			// the same way as in the nested file.
			MakelibHandler.Makelib currentMakelibpost = fMakelibpostHandler.getCurrentMakelib();
			if (currentMakelibpost != null) {
				currentMakelibpost.updateCompilationRootConsideringMinusF(newRelativeToPath);
			}
			MakelibHandler.Makelib currentMakelib = fMakelibHandler.getCurrentMakelib();
			if (currentMakelib != null) {
				currentMakelib.updateCompilationRootConsideringMinusF(newRelativeToPath);
			}

			// The path stack is pushed before recursing so that nested calls can detect recursion
			// and see their parent's relative root. It is popped right after the recursive parse
			// returns.
			fPathStack.push(new PathLine(cmdFilePath, newRelativeToPath,
					token.getLine(), cmdFileCall));
			getPropertiesRecursively(cmdFilePath);

			PathLine pathLine = null;
			// The stack is checked for emptiness before popping, so an unbalanced stack skips
			// attaching comment lines instead of throwing.
			if (!fPathStack.isEmpty()) {
				pathLine = fPathStack.pop();
			}
			if (pathLine != null) {
				cmdFileCallProperty
						.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", pathLine.commentLines);
			}

			// An included build restores both roots, so a compilation root set inside it never
			// leaks back to the including file.
			if (cmdFileCall.recur.equals("+dvt_include_build+")) {
				// the included build restores both compilation roots
				fInvocationState.fCompilationRootConsideringMinusF = compilationRootConsideringMinusFToRestore;
				fInvocationState.fCompilationRoot = compilationRootBefore;
			} else {
				// A nested file that changed the compilation root makes that new root the base for
				// relative paths; otherwise the caller's -f relative root comes back unchanged.
				if (compilationRootBefore.equals(fInvocationState.fCompilationRoot)) {
					fInvocationState.fCompilationRootConsideringMinusF = compilationRootConsideringMinusFToRestore;
				} else {
					fInvocationState.fCompilationRootConsideringMinusF = fInvocationState.fCompilationRoot;
				}
			}

			StopWatch.get(bmTag("[BUILD CONFIG] parsing ")).start();
			return;
		}

		if (((fInvocationState.fToolCompat == ToolCompat.IUS_IRUN)
				|| (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN))
				&& directiveString.startsWith("-propfile")) {
			Matcher matcher = IUS_PROPFILE_SPECIFIER_PATTERN.matcher(directiveString);
			if (matcher.matches()) {
				// For -propfile, vlog maps to SystemVerilog 2012, vhdl to VHDL 2008 and sc to C.
				// Other kinds fall through.
				LanguageSyntax syntax = "vlog".equals(matcher.group(1))
						? LanguageSyntax.SYSTEMVERILOG_1800_2012
						: "vhdl".equals(matcher.group(1)) ? LanguageSyntax.VHDL_1076_2008
								: "sc".equals(matcher.group(1)) ? LanguageSyntax.C : null;
				if (syntax != null) {
					getTopFiles(token, matcher.group(2), syntax, null);
					return;
				}
			}
		}
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)
				&& directiveString.startsWith("-amscompilefile")) {
			// -amscompilefile "file:<file_path>[ file:<file_path> ... ][ library:<library_name>]"
			Matcher matcher = IUS_AMSCOMPILEFILE_SPECIFIER_PATTERN.matcher(directiveString);
			if (!matcher.find()) {
				reportProblem(1, "Unrecognized format for " + directiveString
						+ " expecting -amscompilefile \"file:<file_path>[ ...]\"");
				return;
			}

			String file = matcher.group(1);
			if (file == null || file.isEmpty()) {
				reportProblem(1, "Unrecognized format for " + directiveString
						+ " expecting -amscompilefile \"file:<file_path>[ ...]\"");
				return;
			}
			// A library makes the file compile outside the current makelib blocks, tagged with
			// that library.
			String library = matcher.group(3);
			if (library == null || library.isEmpty()) {
				getTopFiles(token, file, null, null);
			} else {
				fMakelibHandler.ignore(dirTok);
				fMakelibpostHandler.ignore(dirTok);
				getTopFiles(token, file, null, ImmutableMap.of("ATTRIBUTE_AMSCOMPILEFILE_LIB", library));
			}
			return;
		}
		if (((fInvocationState.fToolCompat == ToolCompat.IUS_IRUN)
				|| (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN))
				&& directiveString.startsWith("-snload")) {

			getTopFiles(token, directiveString.substring("-snload".length()).trim(),
					LanguageSyntax.E_1647_2011, null);
			return;
		}

		getUpfInfo(token, directiveString);

		String prefixDirective = null;
		if ((prefixDirective = computePrefixDirective("-I", directiveString)) != null) {
			String incdir = getPathFromString(getCompilationRootConsideringMinusF(),
					prefixDirective, PathType.DIR, false, true, 2, token);
			fResolvedDirective.addFullPath(prefixDirective, incdir);
			if (incdir == null) {
				return;
			}
			fInvocationState.fCflags.incdirs.add(incdir);
			return;
		}
		if ((prefixDirective = computePrefixDirective("-D", directiveString)) != null) {
			int indexOfEq = prefixDirective.indexOf('=');
			if (indexOfEq == -1) {
				fInvocationState.fCflags.defines.put(prefixDirective, null);
			} else {
				fInvocationState.fCflags.defines.put(prefixDirective.substring(0, indexOfEq),
						prefixDirective.substring(indexOfEq + 1));
			}
			return;
		}
		// A -l argument that the current tool treats as its own option is not taken as a link
		// library.
		if (directiveString.startsWith("-l")) {
			List<String> args = MINUS_L_TOOL_ARGS.get(fInvocationState.fToolCompat);
			if (((args == null) || !args.contains(directiveString))
					&& (prefixDirective = computePrefixDirective("-l", directiveString)) != null) {
				fInvocationState.fCflags.libs.add(prefixDirective);
				return;
			}
		}
		if ((prefixDirective = computePrefixDirective("-L", directiveString)) != null) {
			// -L library directories are used only for DVT, GCC and IUS tools, and ignored for the
			// rest.
			if (!((fInvocationState.fToolCompat == ToolCompat.DVT)
					|| (fInvocationState.fToolCompat == ToolCompat.GCC)
					|| (IBuildConfigParserConstants.IUS_TOOLS
							.contains(fInvocationState.fToolCompat)))) {
				return;
			}
			String libdir = getPathFromString(getCompilationRootConsideringMinusF(),
					prefixDirective, PathType.DIR, false, true, 2, token);

			fResolvedDirective.addFullPath(prefixDirective, libdir);
			if (libdir == null) {
				return;
			}
			fInvocationState.fCflags.libdirs.add(libdir);
			return;
		}
		if (directiveString.startsWith("-imacros")) {
			String imacros = getPathFromString(getCompilationRootConsideringMinusF(),
					directiveString.substring("-imacros".length() + 1), PathType.FILE,
					false, true, 2, token);

			fResolvedDirective.addFullPath(
					directiveString.substring("-imacros".length() + 1), imacros);

			if (imacros != null) {
				fInvocationState.fCflags.imacros.add(imacros);
			}
			return;
		}
		if (directiveString.startsWith("-include")) {
			String include = getPathFromString(getCompilationRootConsideringMinusF(),
					directiveString.substring("-imacros".length() + 1), PathType.FILE,
					false, true, 2, token);

			fResolvedDirective.addFullPath(
					directiveString.substring("-imacros".length() + 1), include);

			if (include != null) {
				fInvocationState.fCflags.includes.add(include);
			}
			return;
		}
		if (directiveString.startsWith("-csv")) {
			String csvFileName = directiveString.substring("-csv".length() + 1);
			csvFileName = csvFileName.trim();
			if (csvFileName.length() > 1 && csvFileName.startsWith("\"")
					&& csvFileName.endsWith("\"")) {
				csvFileName = csvFileName.substring(1, csvFileName.length() - 1);
			}
			// <file>::<sheet> selects a sheet of the file
			String csvSheetName = null;
			int indexof = csvFileName.indexOf("::");
			if (indexof != -1) {
				csvSheetName = csvFileName.substring(indexof + 2);
				csvFileName = csvFileName.substring(0, indexof);
			}

			String initCsvFileName = directiveString.substring("-csv".length() + 1).trim();
			csvFileName = getPathFromString(getCompilationRootConsideringMinusF(),
					csvFileName, PathType.FILE, false, true, 1, token);

			fResolvedDirective.addFullPath(initCsvFileName, csvFileName);
			if (csvFileName == null) {
				return;
			}
			BuildConfigProperty topFileProperty = new BuildConfigProperty(0, csvFileName)
					.setAttribute("ATTRIBUTE_TOKEN", token)
					.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.PSS)
					.setAttribute("ATTRIBUTE_CSV_SHEET", csvSheetName);
			fInvocationState.fProperties.add(topFileProperty);
			return;
		}
		// -ccflags, -cflags and -ccargs are matched without regard to case. Their text is parsed
		// again as directives, and problems are not sent to the log.
		if (directiveString.toLowerCase().startsWith("-ccflags")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -ccflags] ",false);
			getPropertiesRecursively(directiveString.substring("-ccflags".length()),reparseArgs);
		} else if (directiveString.toLowerCase().startsWith("-cflags")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -cflags] ",false);
			getPropertiesRecursively(directiveString.substring("-cflags".length()),reparseArgs);
		} else if (directiveString.toLowerCase().startsWith("-ccargs")) {
			ReparseArgs reparseArgs=new ReparseArgs(token.getFilename(),token, "[inside -ccargs] ",false);
			getPropertiesRecursively(directiveString.substring("-ccargs".length()),reparseArgs);
		}
		// Leftover '-' options are never treated as files.
		if (directiveString.startsWith("-")) {
			if (fInvocationState.fEnableUnknownDirectiveWarnings) {
				reportProblem(2, "Unknown directive: " + directiveString);
			}
			return;
		}
		// Any other text is a source file. It is excluded from makelib blocks and added as a top
		// file with the syntax taken from its extension.
		fMakelibHandler.ignore(dirTok);
		fMakelibpostHandler.ignore(dirTok);

		getTopFiles(token, directiveString, null, null);
	}
}
