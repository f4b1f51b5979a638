package ro.evvono.dvt.buildconfig;

import antlr.Token;

import com.google.common.collect.ImmutableMap;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorManager;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorResult;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
		IBuildConfigLexerListener {

	public static class ReparseArgs {
		String filename;
		String reparseMessage;
		Token parentToken;
		boolean reportProblemsToLog;

		public ReparseArgs(String filename, Token parentToken, String reparseMessage,
                           boolean reportProblemsToLog) {
			super();
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}
	}
	
	/**
	 * Token which started last directive
	 */
	private DirTok fDirTok;

	/**
	 * Stack of current properties files
	 */
	private Deque<PathLine> fPathStack = new ArrayDeque<>();
	
	/**
	 * State of the current invocation
	 */
	private InvocationState fInvocationState;
	
	/**
	 * Handler for makelib directives
	 */
	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	
	/**
	 * The project which this parser is part of
	 */
	private IProject fProject;
	
	/**
	 * full rebuild requested?
	 */
	private boolean fFull;

	/**
	 * Generates a simlog-config build file from the simulator log(s) and reparses it as if it came
	 * from a "-f" include. nextDvtInit is the following simlog init directive, if any; its text is
	 * cut from the reused text.
	 */
	private void doInitFromSimLog(Invocation invocation, DvtInit nextDvtInit) {
        try {
			InvocationState state = invocation.getState();
			SimLogConfigParameters simLogParameters = state.fSimLogParameters;
			DvtInit dvtInit = state.fDvtInit;
			// The file name may hold system variables. A null result after substitution ends the
			// init without generating anything.
			dvtInit.simLogFilename = replaceSysVars(dvtInit.simLogFilename, false, true, dvtInit.token);

			if(dvtInit.simLogFilename == null) {
				return;
			}

			List<String> simLogPaths = new ArrayList<>();

			// A name containing "*" may match several log files. Without a wildcard exactly one
			// existing file is required. Either way, finding nothing ends the init silently here.
			if(dvtInit.simLogFilename.contains("*")) {
				List<String> foundPaths = getWildcardPathsFromString(state.fCompilationRoot, dvtInit.simLogFilename,
						PathType.FILE, 1, dvtInit.token, false);
				if(foundPaths == null || foundPaths.isEmpty()){
					return;
				}
				simLogPaths.addAll(foundPaths);
			} else {
				String foundPath = getPathFromString(state.fCompilationRoot, dvtInit.simLogFilename,
						PathType.FILE, false, true, 1, dvtInit.token);
				if(foundPath == null){
					return;
				}
				simLogPaths.add(foundPath);
			}

			simLogParameters.simLogFiles = simLogPaths.stream()
					.map(x -> new org.eclipse.core.runtime.Path(x))
					.collect(Collectors.toList());
			simLogParameters.reuseText = simLogParameters.lexer.getInputBuffer().getMarkedChars().trim();
			simLogParameters.timeoutSeconds = (Integer) BuildConfigManager.getDVTConfig(fProject, invocation, Directive.DVT_SIMLOG_TIMEOUT);

			// Drops the next directive's text from the tail of reuseText. This assumes the marked
			// chars end with exactly that token's text; if the token text were longer than the
			// buffer, the index would be negative and substring would throw.
			if(nextDvtInit != null) {
				// the simLogParameters.reuseText shouldn't contain the next +dvt_init_simlog directive text
				int index = simLogParameters.reuseText.length() - nextDvtInit.token.getText().length();
				simLogParameters.reuseText = simLogParameters.reuseText.substring(0, index);
			}

			// The mark is released only after reuseText has been read from the marked chars. Doing
			// it earlier would lose the captured text.
			simLogParameters.lexer.getInputBuffer().release(simLogParameters.lexerMark);

			simLogParameters.maxSizeBuffer = BuildConfigManager.getSimLogBufferMaxSize(fProject, invocation);
			simLogParameters.fullParsing = (Boolean) BuildConfigManager
							.getDVTConfig(fProject, invocation, Directive.DVT_SIMLOG_FULL_SCAN);
			simLogParameters.userSpecifiedPatterns = BuildConfigManager.getSimLogUserSpecifiedPatterns(fProject, invocation);
			simLogParameters.replaceMap = BuildConfigManager.getSimLogReplaceMap(fProject, invocation);

			// create empty build config file
			File resultDefaultBuild = makeSimLogConfigFile();
			// fill in content of the build config file
			StringBuilder content = new StringBuilder();
			String header = GENERATED_BUILD_CONFIG_WARN_HEADER;
			header = StrSubstitutor.replace(header, ImmutableMap.of("FILE", invocation.getFilename(), "LINE", ""
					+ invocation.getLine(), "DATETIME", DVTUtilsCommon.INSTANCE.getCurrentTime()));
			content.append(header);
			// Only a full rebuild runs the log simulator and rewrites the file. Otherwise an
			// existing generated file is kept as is, and a header-only file is written when none
			// exists, so the "-f" reparse below always has a file to read.
			if(fFull) {
				// get result object
				LogSimulatorResult result = LogSimulatorManager.getResult(fProject, invocation, simLogParameters);
				switch(result.getStatus()) {
					case EMPTY: {
						String emptyMessage = "### Init from log simulator is empty!";
						// "#" marks comment lines in the generated file. It is stripped from the
						// text reported as a problem, but kept in the file content.
						reportProblem(1, "[SIMLOG] " + emptyMessage.replace("#", ""), dvtInit.token);
						content.append(emptyMessage).append(NEWLINE);
						break;
					}
					case OK: {
						String gen_file = result.getEntireContent();
						content.append(gen_file);
						break;
					}
					case ERROR: {
						String errorMessage = "### Init from log simulator contains errors!";
						// The summary line is put first so it precedes the individual errors, both
						// in the reports and in the file.
						List<String> errors = new ArrayList<>(result.getErrors());
						errors.add(0, errorMessage);
						for(String error : errors) {
							reportProblem(1, "[SIMLOG] " + error.replace("#", ""), dvtInit.token);
							content.append(error).append(NEWLINE);
						}
						break;
					}
					case CANCELED: {
						String canceledMessage = "### Init from log simulator was cancelled!";
						reportProblem(1, "[SIMLOG] " + canceledMessage.replace("#", ""), dvtInit.token);
						content.append(canceledMessage).append(NEWLINE);
						break;
					}
					case TIMEOUT: {
						String timeoutError = "### Init from log simulator timed out";
						String timeoutMessage = "### Consider using +dvt_simlog_timeout build configuration directive " +
								"to adjust the timeout value which is currently set to " +
								simLogParameters.timeoutSeconds + " seconds.";
						reportProblem(1, "[SIMLOG] " + timeoutError.replace("#", ""), dvtInit.token);
						content.append(timeoutError + "\n" + timeoutMessage).append(NEWLINE);
						break;
					}
				}

				// write content to build config file
				if(!DVTFileUtils.getInstance().writeStringToFile(resultDefaultBuild, content.toString(), false)) {
					reportProblem(1, "[SIMLOG] Unable to write simlog-config file: " + resultDefaultBuild.getAbsolutePath(), dvtInit.token);
					return;
				}
				DVTBuildConsoleRegistry.getConsole(fProject).print("SimLog-Config - Wrote:\n    " + resultDefaultBuild);
			} else {
				// full rebuild was not requested
				if(!resultDefaultBuild.exists()) {
					DVTFileUtils.getInstance().writeStringToFile(resultDefaultBuild, content.toString(), false);
				}
				reportProblem(2, "[SIMLOG] Rebuild the project to update the simlog-config", dvtInit.token);
			}

			simLogParameters.simLogBuildConfigFile = resultDefaultBuild.getAbsolutePath();
			// The state is copied back into the parser's current invocation state before the
			// reparse, so the directives read from the generated file see the same simlog
			// settings.
			fInvocationState.fDvtInit = dvtInit;
			fInvocationState.fSimLogParameters = simLogParameters;
			// reparse the default build config generated
			ReparseArgs reparseArgs = new ReparseArgs(fPathStack.peek().fPath, dvtInit.token, null, false);
			getPropertiesRecursively("-f \"" + resultDefaultBuild.getAbsolutePath() + "\"", reparseArgs);
        } finally {
        	//create new invocation for next invocations
			Invocation lastInvocation = createInvocation(fDirTok);
			doMakelib(lastInvocation, fMakelibHandler);
	    	addInvocation(lastInvocation);
        }
	}

	/**
	 * Expands +dvt_init_osvvm into a +dvt_init of the OSVVM sources in library "osvvm" and
	 * reparses it. OSVVM_HOME takes precedence; DVT_OSVVM_HOME is the fallback. A missing value
	 * for both is reported as an error, and nothing is reparsed.
	 */
	private void doOsvvm(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

                /*
        check for $OSVVM_HOME
        if it not exists, try to fall back to $DVT_OSVVM_HOME
         */
            String osvvmHome = BuildConfigManager.getenv(invocation, "OSVVM_HOME");
            if(osvvmHome == null || osvvmHome.isEmpty()) {
                reportProblem(2, "$OSVVM_HOME environment variable not set, falling back to $DVT_OSVVM_HOME", dvtInit.token);
                osvvmHome = getDistroLibEnvVarValue("DVT_OSVVM_HOME", dvtInit.token);
                if(osvvmHome == null || osvvmHome.isEmpty()) {
                    reportProblem(1, "Unable to locate the library, neither $OSVVM_HOME nor $DVT_OSVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
        calculate path relative from build config filename
        $OSVVM_HOME
         */

            osvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), osvvmHome, PathType.DIR, false, true, 1, dvtInit.token);
            if(osvvmHome == null) {
                return;
            }

            String reparseMessage = "Inside directive +dvt_init_osvvm @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in osvvm library
            Map<String, String> valueMap = new HashMap<>();
            osvvmHome = org.eclipse.core.runtime.Path.fromOSString(osvvmHome).toOSString();
            valueMap.put("OSVVM_HOME", osvvmHome);

            // The Aldec coverage API package is matched by the *.vhd wildcard but excluded from
            // compilation.
            String replacement = StrSubstitutor.replace("+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd +dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd", valueMap);

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
	}

	/**
	 * Expands +dvt_init_uvvm into two +dvt_init+dvt invocations, for uvvm_util and
	 * uvvm_vvc_framework, using UVVM_HOME with DVT_UVVM_HOME as fallback.
	 */
	private void doUvvm(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

            String uvvmHome = BuildConfigManager.getenv(invocation, "UVVM_HOME");
            if(uvvmHome == null || uvvmHome.isEmpty()) {
                reportProblem(2, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
                uvvmHome = getDistroLibEnvVarValue("DVT_UVVM_HOME", dvtInit.token);
                if(uvvmHome == null || uvvmHome.isEmpty()) {
                    reportProblem(1, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
        	calculate path relative from build config filename
        	$UVVM_HOME
        	 */
            uvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), uvvmHome, PathType.DIR, false, true, 1, dvtInit.token);
            if(uvvmHome == null) {
                return;
            }

        	/*
        	 * create replacement text
        	 */
            String reparseMessage = "Inside directive +dvt_init_uvvm @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in uvvm library
            Map<String, String> valueMap = new HashMap<>();
            uvvmHome = org.eclipse.core.runtime.Path.fromOSString(uvvmHome).toOSString();
            valueMap.put("UVVM_HOME", uvvmHome);

            // uvvm_util comes first in the text, ahead of uvvm_vvc_framework.
            String replacement = StrSubstitutor.replace("+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* +dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*", valueMap);

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
        	//create new invocation for next invocations
			Invocation lastInvocation = createInvocation(fDirTok);
	    	addInvocation(lastInvocation);
        }
	}

    /**
     * Expands +dvt_init_uvvm_vvc over the target-dependent framework sources. Unlike doUvvm, no
     * library is fixed here; the invocation's own library is appended when one was given.
     */
    private void doUvvmVvc(Invocation invocation) {
        try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null) {
                return;
            }

            String uvvmHome = BuildConfigManager.getenv(invocation, "UVVM_HOME");
            if(uvvmHome == null || uvvmHome.isEmpty()) {
                reportProblem(2, "$UVVM_HOME environment variable not set, falling back to $DVT_UVVM_HOME", dvtInit.token);
                uvvmHome = getDistroLibEnvVarValue("DVT_UVVM_HOME", dvtInit.token);
                if(uvvmHome == null || uvvmHome.isEmpty()) {
                    reportProblem(1, "Unable to locate the library, neither $UVVM_HOME nor $DVT_UVVM_HOME environment variables are set", dvtInit.token);
                    return;
                }
            }

                /*
                calculate path relative from build config filename
                $UVVM_HOME
                 */
            uvvmHome = getPathFromString(getCompilationRootConsideringMinusF(), uvvmHome, PathType.DIR, false, true, 1, dvtInit.token);
            if(uvvmHome == null) {
                return;
            }

            /*
             * create replacement text
             */
            String reparseMessage = "Inside directive +dvt_init_uvvm_vvc @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            // replace reparse text with contents of properties in uvvm_vvc library
            Map<String, String> valueMap = new HashMap<>();
            uvvmHome = org.eclipse.core.runtime.Path.fromOSString(uvvmHome).toOSString();
            valueMap.put("UVVM_HOME", uvvmHome);

            String replacement = StrSubstitutor.replace("+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*", valueMap);

            // Also add the -work libname if one was specified
            if(invocation.getState() != null && invocation.getState().fLibrary != null)
                replacement += " -work " + invocation.getState().fLibrary;

            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(replacement, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + replacement);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
    }

	/**
	 * Expands +dvt_init_questa_libs into the build text of each requested Questa library and
	 * reparses all of it at once. A missing or empty library list does nothing beyond starting the
	 * next invocation.
	 */
	private void doQuesta(Invocation invocation) {
		try {
            DvtInit dvtInit = invocation.getState().fDvtInit;
            if(dvtInit == null || dvtInit.questaLibs == null || dvtInit.questaLibs.isEmpty()) {
                return;
            }

            // check $MTI_HOME and get replacements
            String questaHome = BuildConfigManager.getUserDefinedEnvVar(invocation, "MTI_HOME");
            if(questaHome == null || questaHome.isEmpty()) {
                questaHome = IBuildConfigParserConstants.QuestaHome.get();
            }
            if(questaHome == null || questaHome.isEmpty()) {
                reportProblem(1, "Unable to locate the library, $MTI_HOME environment variable is not set.", dvtInit.token);
                return;
            }

            // make questaHome relative
            questaHome = getPathFromString(getCompilationRootConsideringMinusF(), questaHome, PathType.DIR, false, true, 1, dvtInit.token);
            if(questaHome == null) {
                return;
            }

            /*
            	 * create replacement text with libraries identified by the user
            	 */
            Map<String, String> valueMap = new HashMap<>();
            questaHome = org.eclipse.core.runtime.Path.fromOSString(questaHome).toOSString();
            valueMap.put("MTI_HOME", questaHome);

            // A LinkedHashSet keeps the first-seen order and drops lines shared between libraries.
            // This way a common dependency line is emitted only once when several libraries need
            // it.
            Set<String> reparseText = new LinkedHashSet<>();
            for(QuestaLibName questaLib : dvtInit.questaLibs) {
                String replacement = StrSubstitutor.replace(QUESTA_LIBRARIES.get(questaLib), valueMap);
                // A library with no entry in QUESTA_LIBRARIES gives null from the lookup and is
                // reported. The other libraries are still expanded.
                if(replacement == null) {
                    reportProblem(1, "Unsupported library: " + questaLib.name() + ".", dvtInit.token);
                    continue;
                }
                reparseText.addAll(Arrays.asList(replacement.split("\n")));
            }

            String reparseMessage = "Inside directive +dvt_init_questa_libs @" + dvtInit.token.getLine() + " in "
                    + dvtInit.token.getFilename() + "\n";

            String reparseTextString = DVTStringUtil.join(reparseText, "\n");
            ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);
            getPropertiesRecursively(reparseTextString, reparseArgs);

            DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + reparseTextString);

        } finally {
            //create new invocation for next invocations
            Invocation lastInvocation = createInvocation(fDirTok);
            addInvocation(lastInvocation);
        }
	}

}
