package ro.evvono.dvt.buildconfig;

import antlr.Token;

import com.google.common.collect.ImmutableMap;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
        IBuildConfigLexerListener {
    private DirTok fDirTok;
    private ResolvedDirective fResolvedDirective;
    private Deque<PathLine> fPathStack = new ArrayDeque<>();
    private InvocationState fInvocationState;
    private IProject fProject;
    private boolean fFull;
    private boolean hasParsedXilinxLibsInvocation;
    private final Set<String> fSimUserArgs = new LinkedHashSet<>();
    private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();
    private Map<String, String> fFileSubstitutes;

    public static class ReparseArgs {
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;
		public ReparseArgs(final String filename, final Token parentToken, final String reparseMessage,
				final boolean reportProblemsToLog) {
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}
	}

    /**
     * Thrown only to leave the current directive's handling early, never as an error; the stack
     * trace is suppressed so frequent throws stay cheap.
     */
    private static class ContinueParsingException extends RuntimeException {
		@Override
    	public synchronized Throwable fillInStackTrace() {
    		// we don't need the full stacktrace 
    		return null;
    	}
    };

	/**
	 * Returns the substitute mapped to the canonical form of filePath, or filePath itself when
	 * there is no mapping; null input gives null.
	 */
	private String getFileSubstitute(final String filePath) {
		if (filePath == null)
			return null;
		String result = null;
		if (fFileSubstitutes != null && !fFileSubstitutes.isEmpty())
			result = fFileSubstitutes.get(Utils.canonicPath(filePath));
		if (result == null)
			result = filePath;
		return result;
    }

    public Set<String> getfSimUserArgs() {
        return fSimUserArgs;
    }

    public void cleanfSimUserArgs() {
        fSimUserArgs.clear();
    }

    /**
     * Expects upArgs to be topSpecifier followed by "+<config_name>" with a non-empty name, e.g.
     * "-top+cfg" gives the config "cfg"; a bare "+" is reported as a problem.
     */
    private void parseXmNcTop(final String topSpecifier, final Token parentToken, final String upArgs) {
        String config_name = upArgs.substring (topSpecifier.length()).trim();
        if (config_name.length() >= 2 && config_name.startsWith("+")) {
            config_name = config_name.substring (1);
            BuildConfigProperty prop = new BuildConfigProperty (15, null, config_name);
            prop.setAttribute("ATTRIBUTE_LINE",     parentToken.getLine());
            prop.setAttribute("ATTRIBUTE_FILE",     parentToken.getFilename());
            fInvocationState.fProperties.add(prop);
        } else {
            reportProblem(1, "Invalid config name specification, must be " + topSpecifier + "+<config_name>");
        }
    }

    /**
     * Collects the trimmed, non-empty lines of the list file that do not start with '#'. A read
     * failure is only logged, and whatever was read up to that point is returned.
     */
    private List<String> getSoNamesFromLiblist(final String liblistPathString) {
        final List<String> result = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(new File(liblistPathString)));) {
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
                    result.add(line.trim());
                }
            }
        } catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    private void getUpfInfo (final Token parentToken, final String upfArgs) {
		int upfArgLength = -1;
		boolean isCPF = false;
		switch (fInvocationState.fToolCompat) {
		case VCS_VLOGAN:
		case VCS_VHDLAN:
			if (upfArgs.startsWith("-upf")) {
				// The extra 1 skips the separator after the option, e.g. "-upf top.upf" gives
				// length 5 and the path starts at "top.upf".
				upfArgLength = "-upf".length() + 1;
			}
			break;
		case IUS_IRUN:
		case XCELIUM_XRUN:
			if (upfArgs.startsWith("-lps_1801")) {
				upfArgLength = "-lps_1801".length() + 1;
			}
			else if (upfArgs.startsWith("-lps_cpf")) {
				upfArgLength = "-lps_cpf".length() + 1;
				isCPF = true;
			}
			break;
		case QUESTA_VLOG:
		case QUESTA_VCOM:
		case QUESTA_QRUN:
			if (upfArgs.startsWith("-pa_upf")) {
				// -pa_upf file
				upfArgLength = "-pa_upf".length() + 1;
			}
			break;
		default:
			break;
		}
		// Only the tool-specific option names above are recognized; any other text, or an unknown
		// tool compat mode, leaves upfArgLength at -1 and the argument is ignored.
		if (upfArgLength <= 0) {
			return; // unknown UPF argument format so we do nothing
		}

		final String aFile = getCompilationRootConsideringMinusF();
		// The path is resolved against the compilation root that honors -f nesting, not the plain
		// compilation root.
		final String aPathString = getPathFromString(aFile, upfArgs.substring(upfArgLength), PathType.FILE, false, true, 1, parentToken);
		fResolvedDirective.addFullPath(upfArgs.substring(upfArgLength), aPathString);
		fInvocationState.fProperties.add(new BuildConfigProperty(19, aPathString).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) parentToken));
		// At most one power format file is kept per invocation.
		if (fInvocationState.fPowerFormatBCInfo != null && fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() != null) {
			reportProblem(2, "Power Format file '" + fInvocationState.fPowerFormatBCInfo.getPowerFormatFilePath() + "' already specified.");
			// Throwing ContinueParsingException here skips the rest of this directive's handling,
			// so a second power format file is reported and dropped and the first one stays in
			// effect.
			throw new ContinueParsingException();
		}

		fInvocationState.fPowerFormatBCInfo = new DVTPowerFormatBCInfo(aPathString, isCPF ? DVTPowerFormatKind.CPF : DVTPowerFormatKind.UPF);
		// Every recognized UPF/CPF argument ends by throwing ContinueParsingException; callers
		// must catch it and go on with the next directive rather than treat it as a failure.
		throw new ContinueParsingException();
	}

    /**
     * The package file is looked up under the predefined upf_std_defs directory, in a subdirectory
     * named by the configured UPF standard version. Nothing is added if that directory or the
     * resolved path cannot be determined.
     */
    private void addUpfPackageFile (final String packageFileName, final LanguageSyntax langSyntax, final BuildConfigToken parentToken) {
		final String version = (String) BuildConfigManager.getDVTConfig(fProject, new DummyInvocation(fInvocationState), Directive.UPF_STD_DEFS);

		final String upfPackageDefaultDirectory = replaceSysVars("$DVT_PREDEFINED_PROJECTS/libs/upf_std_defs", false,
				false);

		if (upfPackageDefaultDirectory == null)
			return;

		final String fileName = org.eclipse.core.runtime.Path.fromOSString(upfPackageDefaultDirectory).append(version).append(packageFileName).toOSString();
		String relDir = getPathFromString(null, fileName, PathType.FILE, false, true, 1, parentToken);
		if (relDir == null) {
			return;
		}
		
		fInvocationState.fProperties.add(new BuildConfigProperty(0, relDir).setAttribute("ATTRIBUTE_TOKEN", parentToken)
				.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", langSyntax));
	}

    private boolean hasMinusFCompilationRoot() {
    	// True when the root that honors -f nesting differs from the plain compilation root.
    	return !fInvocationState.fCompilationRoot.equals(fInvocationState.fCompilationRootConsideringMinusF);
    }
    /**
     * Returns the argument that follows prefix, or null when there is none. For prefix "-x", "-x
     * foo bar" gives "foo bar" and "-xfoo" gives "foo". Content equal to prefix gives null. A
     * glued form like "-xfoo" is rejected when the prefix is known to take separate arguments,
     * either built in or user specified.
     */
    private String computePrefixDirective(final String prefix, final String content) {
		if (content.startsWith(prefix)) {
			if (content.length() == prefix.length()) {
				return null;
			}
			if (content.charAt(prefix.length()) == ' ') {
				return content.substring(prefix.length() + 1);
			}
			else if (content.indexOf(' ') == -1) {
				if (MinusArgsCompatiblity.contains(prefix) || fUserSpecifiedDirectiveNofArgs.containsKey(prefix)) {
					return null;
				}
				return content.substring(prefix.length());
			}
		}
		return null;
	}

    /**
     * Classifies a +dvt_init family directive. Problems are returned in errorMessage rather than
     * thrown, and the flags stay false for text that is not recognized.
     */
    private DvtInit getDvtInit(final String line) {
		final DvtInit result = new DvtInit();
		if (line.equals("+dvt_prepend_init")) {
			result.isPrependInit = true;
		} else if (line.startsWith("+dvt_include_config+")) {
			result.isIncludeConfig = true;
		} else {
			Matcher m = DVT_INIT_PATTERN.matcher(line);
			if (!m.matches()) {
				result.errorMessage = "Unrecognized +dvt_init directive, should be one of:"
						+ "+dvt_init[+<compat_mode>], +dvt_init_auto[+<compat_mode>], +dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>, +dvt_init_xilinx+<lib1>+<lib2>+..., +dvt_init_altera+<lib1>+<lib2>+..., +dvt_init_questa_libs+<lib1>+<lib2>+..., "
						+ "+dvt_init_uvvm, +dvt_init_uvvm_vvc or +dvt_init_osvvm";
				return result;
			}
			if ("_auto".equals(m.group(1))) {
				result.isAuto = true;
			}
			else if ("_from_simlog".equals(m.group(1))) {
				result.isFromSimLog = true;
			}
			else if ("_xilinx".equals(m.group(1))) {
				result.isXilinx = true;
			}
			else if ("_questa_libs".equals(m.group(1))) {
				result.isQuesta = true;
			}
			else if ("_altera".equals(m.group(1))) {
				result.isAltera = true;
			}
			else if ("_uvvm".equals(m.group(1))) {
				result.isUvvm = true;
			}
			else if ("_uvvm_vvc".equals(m.group(1))) {
				result.isUvvmVvc = true;
			}
			else if ("_osvvm".equals(m.group(1))) {
				result.isOsvvm = true;
			}
			else if ("_precompiled_db_load".equals(m.group(1))) {
				result.isPrecompiledDbLoad = true;
			}
			final String tmpArg = m.group(2);
			if (result.isXilinx) {
				try {
					result.xilinxLibs = new LinkedHashSet<>();
					// Library names are matched case-insensitively by upper-casing before valueOf.
					// Any unknown name, or a missing argument (null tmpArg), fails the whole list
					// and sets the error message.
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.xilinxLibs.add(XilinxLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_xilinx directive should be followed by a + separated list of "
							+ DVTStringUtil.join(XilinxLibName.values(), ", ");
				}
			} else if (result.isQuesta) {
				try {
					result.questaLibs = new LinkedHashSet<>();
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.questaLibs.add(QuestaLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_questa_libs directive should be followed by a + separated list of "
							+ DVTStringUtil.join(QuestaLibName.values(), ", ");
				}
			} else if (result.isAltera) {
				try {
					result.alteraLibs = new LinkedHashSet<>();
					for (String xLib : tmpArg.toUpperCase().split("\\+")) {
						result.alteraLibs.add(AlteraLibName.valueOf(xLib));
					}
				} catch (Exception e) {
					result.errorMessage = "+dvt_init_altera directive should be followed by a + separated list of "
							+ DVTStringUtil.join(AlteraLibName.values(), ", ");
				}
			} else if (result.isFromSimLog) {
				// The argument is either "<log>" or "<compat>+<log>". A single token that parses
				// as a compat mode means the log file is missing.
				if (tmpArg != null && !tmpArg.isEmpty()) {
					String[] split = tmpArg.split("\\+");
					result.toolCompat = ToolCompat.from(split[0]);
					if (split.length == 1) { // only the simLog
						if (result.toolCompat != null) {
							result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' "
									+ "has argument simulator_log_file mandatory.";
						} else {
							result.simLogFilename = split[0];
						}
					}
					if (split.length == 2) {
						if (result.toolCompat == null || (!INIT_FROM_SIMLOG_TOOLS.contains(result.toolCompat))) {
							result.errorMessage = "Invalid compatibility mode " + split[0] + ". Valid are: "
									+ "ius.irun, vcs.vlogan, vcs.vhdlan, xcelium.xrun, questa.vlog, questa.vcom, questa.qrun";
						} else {
							result.simLogFilename = split[1];
						}
					}
				} else {
					result.errorMessage = "Invalid usage! The directive '+dvt_init_from_simlog[+<compat_mode>]+<simulator_log_file>' "
							+ "has argument simulator_log_file mandatory.";
				}
			} else {
				// An absent compat argument is allowed and leaves toolCompat null.
				if (tmpArg != null) {
					result.toolCompat = ToolCompat.from(tmpArg);
					if (result.toolCompat == null) {
						result.errorMessage = "Invalid compatibility mode " + tmpArg + ". Valid are: "
								+ "dvt, ius.irun, xcelium.xrun, vcs.vlogan, vcs.vhdlan, questa.vlog, questa.vcom, questa.qrun";
					}
				}
			}
		}
		return result;
	}

    /**
     * Completes the auto-config parameters from the invocation that holds +dvt_init, writes the
     * generated file, and then parses it as a -f file. The finally block always starts a new
     * invocation, even on an early return or an exception, so later directives never land in the
     * auto-config invocation.
     */
    private void doAutoconfig(final Invocation autoconfInvocation, final DvtInit endingDvtInit) {
		try {
			final InvocationState autoconfInvocationState = autoconfInvocation.getState();
			// first, finish building the AutoConfigParameters
			final AutoConfigParameters acParameters = autoconfInvocationState.fACParameters;
			final DvtInit dvtInit = autoconfInvocationState.fDvtInit;
			acParameters.invocation = autoconfInvocation;
			// drop the ending +dvt_init token from the reused text
			acParameters.reuseText = acParameters.lexer.getInputBuffer().getMarkedChars();
			// The ending +dvt_init token is cut off the reused text only when the text ends with
			// exactly that token.
			if (endingDvtInit != null && acParameters.reuseText.endsWith(endingDvtInit.token.getText())) {
				int lengthToKeep = acParameters.reuseText.length() - endingDvtInit.token.getText().length();
				acParameters.reuseText = acParameters.reuseText.substring(0, lengthToKeep);	
			}
			acParameters.defines = getDefines(autoconfInvocation);
			acParameters.autoconfigDebugKind = BuildConfigManager.getAutoconfigDebugKind(fProject,
					acParameters.invocation);
			// The lexer mark is released only after the marked text has been captured above;
			// releasing it earlier would lose that text.
			acParameters.lexer.getInputBuffer().release(acParameters.lexerMark);
			acParameters.extensionsMap = getExtensionsMapForAutoconfig(
					autoconfInvocationState.fSyntaxForUnmapped, autoconfInvocationState.fExtensionSyntax);
			acParameters.timeoutSeconds = (Integer) BuildConfigManager.getDVTConfig(fProject, autoconfInvocation,
					Directive.AUTOCONFIG_TIMEOUT);
			// A timeout of 0 is treated as no limit.
			if (acParameters.timeoutSeconds == 0) { // we assume 0 timeout to mean no timeout
				acParameters.timeoutSeconds = Integer.MAX_VALUE;
			}
			final String tmpCompilationRoot = (String) BuildConfigManager.getDVTConfig(fProject, autoconfInvocation,
					Directive.COMPILATION_ROOT);
			if (tmpCompilationRoot == null) {
				reportProblem(1,
						"[AUTO] Unable to perform auto-configuration because compilation root could not be determined.",
						dvtInit.token);
				return;
			}
			acParameters.compilationRoot = org.eclipse.core.runtime.Path.fromOSString(tmpCompilationRoot);
			acParameters.hasPreviousInitXilinxInvocation = hasParsedXilinxLibsInvocation;
			final AdditiveValueStringList autoconfigScanDirs = BuildConfigManager.getAutoconfigScanDirs(fProject,
					acParameters.invocation);
			if (autoconfigScanDirs != null) {
				acParameters.autoconfigScanDirs = autoconfigScanDirs.getData();
				acParameters.autoconfigScanDirs = acParameters.autoconfigScanDirs.stream()
						.map(x -> "COMPILATION_ROOT".equals(x) ? acParameters.compilationRoot.toOSString()
								: x)
						.collect(Collectors.toList());
			}

			final File autoConfigFile = makeAutoconfigFile();
			// The session property is read and cleared, so skipping auto-config affects one build
			// only.
			if (!DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(fProject, DVTStartupConstants.QN_DVT_DONT_RUN_AUTOCONFIG)) {

				StringBuilder fileWriteStream = new StringBuilder();
				String guideline = StrSubstitutor.replace(GENERATED_BUILD_CONFIG_WARN_HEADER,
											ImmutableMap.<String, String>of(
													"FILE", autoconfInvocation.getFilename(),
													"LINE", autoconfInvocation.getLine() + "",
													"DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime()));
				fileWriteStream.append(guideline).append(NEWLINE);
				// Only a full build runs auto-config. An incremental build writes just the header
				// when no file exists yet, keeps any existing file and asks for a rebuild.
				if (fFull) {
					AutoConfigResult acResult = AutoConfig.getAutoConfigResult(fProject, acParameters);
					switch (acResult.getResultKind()) {
					case NO_FILES:
						String anotherMessage = new StringBuilder(
								"# Auto-config did not find any files suitable for compilation. \n")
										.append("# The following directory was scanned:\n# ")
										.append(acParameters.compilationRoot).toString();
						String autoConfigHowToChangeCompilationRoot = "# To change compilation root use +dvt_compilation_root. To change file extension mapping use +dvt_ext_map.";
						fileWriteStream.append(anotherMessage).append(NEWLINE);
						fileWriteStream.append(autoConfigHowToChangeCompilationRoot).append(NEWLINE);
						reportProblem(1,
								"[AUTO] " + anotherMessage.replace("#", ""),
								dvtInit.token);
						break;
					case OK:
						fileWriteStream.append(acResult.getDirectives());
						break;
					case FATAL_ERROR:
						List<String> errorMessages = acResult.getErrorMessages();
						if (errorMessages.isEmpty()) {
							errorMessages = Arrays.asList("An error has occured during auto-configuration.");
						}
						for (String msg : errorMessages) {
							reportProblem(1, "[AUTO] " + msg, dvtInit.token);
							fileWriteStream.append(msg.replaceAll("(?m:^)", "# ")).append(NEWLINE);
						}
						fileWriteStream.append(acResult.getDirectives());
						break;
					case CANCELED:
						String acCanceledMessage = "# Auto-config was canceled!";
						reportProblem(1,
								"[AUTO] " + acCanceledMessage.replace("#", ""),
								dvtInit.token);
						fileWriteStream.append(acCanceledMessage);
						break;
					case TIMEOUT:
						// The suggested timeout doubles the current one, e.g. 60 becomes 120.
						String acTimeoutMessage = new StringBuilder(
								"# Auto-config timeout, try to increase timeout threshold using +dvt_autoconfig_timeout+")
										.append(acParameters.timeoutSeconds * 2).append("!").toString();
						reportProblem(1,
								"[AUTO] " + acTimeoutMessage,
								dvtInit.token);
						fileWriteStream.append(acResult.getDirectives());
						break;
						
					}
					// If the file cannot be written, parsing of it is skipped; the finally block
					// still opens a new invocation.
					if (!DVTFileUtils.getInstance().writeStringToFile(autoConfigFile, fileWriteStream.toString(), false)) {
						reportProblem(1,
								"[AUTO] Unable to write auto-config file: " + autoConfigFile.getAbsolutePath(),
								dvtInit.token);
						return;
					}
					DVTBuildConsoleRegistry.getConsole(fProject).print(AutoConfig.AUTO_CONFIG_MSG_PREFIX + "Wrote:\n    " + autoConfigFile);
				} else {
					// incremental build
					if (!autoConfigFile.exists()){
						DVTFileUtils.getInstance().writeStringToFile(autoConfigFile, fileWriteStream.toString(), false);
					}
					reportProblem(2, "[AUTO] Rebuild the project to update the auto-config", dvtInit.token);	
				}
			}

			// The active state takes over the auto-config parameters and dvt_init, so the reparsed
			// directives are attributed to them.
			acParameters.autoConfigFile = autoConfigFile.getAbsolutePath();
			fInvocationState.fACParameters = acParameters;
			fInvocationState.fDvtInit = dvtInit;

			// parse the auto-config file as a -f file, relative to the current path
			final ReparseArgs reparseArgs = new ReparseArgs(fPathStack.peek().fPath, dvtInit.token, null,
					false);
			getPropertiesRecursively("-f \"" + autoConfigFile.getAbsolutePath() + "\"", reparseArgs);
		} finally {
			// create a new invocation, so that succeeding directives
			// can be added to this new one
			final Invocation newActive = createInvocation(fDirTok);
			addInvocation(newActive);
		}
	}
}
