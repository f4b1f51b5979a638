package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import org.apache.tools.ant.DirectoryScanner;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.TimeoutUtils;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
		IBuildConfigLexerListener {
	private DirTok fDirTok;
	private ResolvedDirective fResolvedDirective;


	private Deque<PathLine> fPathStack = new ArrayDeque<>();


	private BuildConfigFile fPropertyFile;
	private List<Invocation> fInvocations = new ArrayList<>();
	private InvocationState fInvocationState;
	private IProject fProject;
	private boolean fBatchMode;
	private boolean fFull;


	private static class SetEnvVarDirInfo {
		private String definition;
		private boolean isAppendOrPrepend;


		private SetEnvVarDirInfo(String definition, boolean appendedOrPrepended) {
			this.definition = definition;
			this.isAppendOrPrepend = appendedOrPrepended;
		}


		private String getDefinition() {
			return definition;
		}


		private boolean getAppendedOrPrepended() {
			return isAppendOrPrepend;
		}
	}

	public static class ReparseArgs {
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;


		public ReparseArgs(String filename, Token parentToken, String reparseMessage, boolean reportProblemsToLog) {
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}


	}

	private Deque<ReparseArgs> fReparseArgsStack = new ArrayDeque<>();


	private boolean isLibFile(String lineText) {
		// Requires a whitespace right after "-v", so options such as "-vlog" are not taken as
		// library files.
		if (lineText.length() > 2 && lineText.startsWith("-v") && Character.isWhitespace(lineText.charAt(2)))
			return true;
		return false;
	}

	private DVTProblem reportProblem(int reportKind, String message) {
		// Without a directive token a synthetic one is built from the innermost path on the stack,
		// which must not be empty here.
		Token token = fDirTok == null ? null : fDirTok.token;
		if (token == null) {
			token = new BuildConfigToken();
			token.setLine(fPathStack.getLast().fLine);
			token.setFilename(fPathStack.getLast().fPath);
		}
		return reportProblem(reportKind, message, token);
	}

	public DVTProblem reportProblem(int reportKind, String message, Token token) {
		if (token != null) {
			// Problems are always reported at the outermost parent token, so errors inside
			// expanded text point at the line that produced it.
			while (((BuildConfigToken) token).getParentToken() != null)
				token = ((BuildConfigToken) token).getParentToken();
			return reportProblem(reportKind, message, token.getFilename(), token.getLine());
		}
		return reportProblem(reportKind, message, "N/A", 0);
	}

	@Override
	public DVTProblem reportProblem(int reportKind, String message, String file, int line) {
		return reportProblem(reportKind, message, file, line, -1, -1);
	}

	public DVTProblem reportProblem(int reportKind, String message, String file, int startOffset, int endOffset) {
		return reportProblem(reportKind, message, file, -1, startOffset, endOffset);
	}

	public DVTProblem reportProblem(int reportKind, String message, String file, int line, int startOffset,
			int endOffset) {
		// A reportKind of 0 suppresses the report, which lets callers probe paths silently; 1 is
		// an error, 2 a warning, any other value gives a null kind.
		if (reportKind == 0)
			return null;

		if (message == null)
			message = "Internal error"; //$NON-NLS-1$

		// Only the innermost reparse on the stack decides the message prefix and whether the
		// problem goes to the log instead of a marker.
		ReparseArgs reparseArgs = fReparseArgsStack.isEmpty() ? null : fReparseArgsStack.peek();
		String reparseMessage = reparseArgs == null ? "" : reparseArgs.reparseMessage;

		String printMessage = ""; // $NON-NLS-1$
		if (fBatchMode)
			printMessage = (reparseMessage != null ? reparseMessage : "").concat(message); //$NON-NLS-1$
		message = "BUILD_CONFIG: ".concat(reparseMessage != null ? reparseMessage : "").concat(message); //$NON-NLS-1$ //$NON-NLS-2$

		if (reparseArgs != null && reparseArgs.reportProblemsToLog) {
			DVTLogger.INSTANCE.logError(fBatchMode ? printMessage : message);
			return null;
		}

		DVTProblemKind kind = null;
		if (reportKind == 1) {
			kind = DVTProblemKinds.BUILDCONFIG_ERROR;
		} else if (reportKind == 2) {
			kind = DVTProblemKinds.BUILDCONFIG_WARNING;
		}

		Invocation invocation = null;
		InvocationState invocationState = null;
		// The current invocation state wins; otherwise the problem goes to the first invocation,
		// and with neither it is only logged as an internal error.
		if (fInvocationState != null) {
			invocationState = fInvocationState;
		}
		else {
			if (!fInvocations.isEmpty()) {
				invocation = fInvocations.get(0);
				invocationState = invocation.getState();
			}
		}

		DVTProblem dvtProblem = new DVTProblem(fProject, kind, file, true, line, invocationState != null ? invocationState.invocationNumber : -1,
				message);
		// Character offsets are attached only for a non-empty range, so the -1 defaults leave the
		// marker line-based.
		if (endOffset > startOffset) {
			dvtProblem.setAttribute(IMarker.CHAR_START, startOffset);
			dvtProblem.setAttribute(IMarker.CHAR_END, endOffset);
		}

		if (invocationState != null) {
			invocationState.fProblems.add(dvtProblem);
		}
		else {
			DVTLogger.INSTANCE.logError(new Exception("An error was reported, but an invocation state is not available!!"));
		}
		return dvtProblem;
	}

	public String getPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, Token token) {
		return getPathFromString(relativeToPath, path, pathKind, noCrossPlatform, checkExists, reportKind, false,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, boolean isRecursiveBuildFile, Token token) {
		return getPathFromString(relativeToPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, reportKind,
				isRecursiveBuildFile, token);
	}

	private String getSVRPathFromString(String relativeToPath, String path, PathType pathKind, boolean noCrossPlatform,
			boolean checkExists, int reportKind, Token token) {
		LinkedHashSet<String> rootPaths = new LinkedHashSet<String>();
		// Specman-style roots are tried in order with reporting off; only the final fallback
		// against relativeToPath reports a missing path.
		rootPaths.addAll(BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this,
				SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
		for (String rootPath : rootPaths) {
			String tryPath = getPathFromString(rootPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, 0,
					token);
			if (tryPath != null)
				return tryPath;
		}
		return getPathFromString(relativeToPath, path, EnumSet.of(pathKind), noCrossPlatform, checkExists, reportKind,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, EnumSet<PathType> pathKinds,
			boolean noCrossPlatform, boolean checkExists, int reportKind, Token token) {
		return getPathFromString(relativeToPath, path, pathKinds, noCrossPlatform, checkExists, reportKind, false,
				token);
	}

	private String getPathFromString(String relativeToPath, String path, EnumSet<PathType> pathKinds,
			boolean noCrossPlatform, boolean checkExists, int reportKind, boolean isRecursiveBuildFile, Token token) {
		String result = noCrossPlatform ? path : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		if (pathKinds == null || pathKinds.isEmpty()) {
			return result;
		}
		// A relative path with no relativeToPath is kept as given, so existence is then checked
		// against the process working directory.
		boolean isAbsolutePath = new File(result).isAbsolute();

		if (!isAbsolutePath) {
			if (relativeToPath != null) {
				path = new File(relativeToPath, result).getAbsolutePath();
			}
			result = noCrossPlatform ? path : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		}

		if (checkExists) {
			IFileInfo fileInfo = fetchFileInfo(result);

			// A path that is not found is retried in canonical form, which resolves links and '..'
			// segments before giving up.
			if (!fileInfo.exists()) {
				try {
					result = new File(result).getCanonicalFile().getAbsolutePath();
					fileInfo = fetchFileInfo(result);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			} else {
				result = org.eclipse.core.runtime.Path.fromOSString(result).toOSString();
			}

			if (!fileInfo.exists()) {
				// The quick-fix attributes record the missing location and, for relative paths,
				// the roots it was resolved against.
				DVTProblem problem = reportProblem(reportKind, "The specified location does not exist: " //$NON-NLS-1$
						+ result.replace("/", File.separator), token); //$NON-NLS-1$
				if (problem != null) {
					problem.setAttribute("QUICKFIX_ELEMENT_NAME", result);
					problem.setAttribute("QUICKFIX_KIND", 39);
					problem.setAttribute("LANGUAGE_SYNTAX_INFO", isRecursiveBuildFile ?
							"BUILD_CONFIG_FILE" : getLanguageSyntaxForFilename(path).id);
					if (!isAbsolutePath)
						problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", relativeToPath);
				}
				return null;
			}

			// The type checks only apply when exactly one kind is asked for; a set of several
			// kinds accepts either.
			if (pathKinds.equals(EnumSet.of(PathType.DIR)) && fileInfo.exists() && !fileInfo.isDirectory()) {
				reportProblem(reportKind, "Expected a directory but found a file: " + result.replace("/", File.separator), //$NON-NLS-1$ //$NON-NLS-2$
						token);
				return null;
			}

			if (pathKinds.equals(EnumSet.of(PathType.FILE)) && fileInfo.exists() && fileInfo.isDirectory()) {
				reportProblem(reportKind, "Expected a file but found a directory: " + result.replace("/", File.separator), //$NON-NLS-1$ //$NON-NLS-2$
						token);
				return null;
			}
		}

		return result;
	}

	private List<String> getWildcardPathsFromString(String relativeToPath, String path, PathType pathKind,
			int reportKind, Token token, boolean sortPaths) {
		// Only one trailing separator is removed.
		if (path.endsWith(File.separator)) // Remove trailing file separator
			path = path.substring(0, path.length() - 1);


		ArrayList<String> result = new ArrayList<String>();

		// A relative pattern is resolved against relativeToPath; the scan then starts
		// from the last directory before the first wildcard segment
		DirectoryScanner ds = new DirectoryScanner();
		IPath absolutePath = null;

		if ((new org.eclipse.core.runtime.Path(path)).isAbsolute()) {
			absolutePath = org.eclipse.core.runtime.Path.fromOSString(path);
		} else {
			absolutePath = org.eclipse.core.runtime.Path.fromOSString(relativeToPath).append(path);
		}

		// The loop has no exit condition of its own; every path through the body returns on the
		// first wildcard segment or past the last segment.
		for (int i = 0; ; i++) {
			if (i >= absolutePath.segmentCount() || absolutePath.segment(i).contains("*")
					|| absolutePath.segment(i).contains("?")) {
				String basedir = absolutePath.removeLastSegments(absolutePath.segmentCount() - i).toOSString();

				// A missing or non-directory base reports through reportKind and yields an empty
				// list rather than null.
				if (getPathFromString(null, basedir, PathType.DIR, false, true, reportKind, token) == null)
					return result;


				ds.setBasedir(basedir);

				IPath patternPiece = absolutePath.removeFirstSegments(i);
				// The device is dropped so a Windows drive letter does not end up inside the
				// scanner's include pattern.
				patternPiece = patternPiece.setDevice(null);

				ds.setIncludes(new String[] { patternPiece.toOSString() });

				// The scan runs under a timeout given in seconds, so it is scaled to milliseconds;
				// exceptions inside it are only logged, so a failed scan can still count as
				// finished.
				boolean didFinishScanning = TimeoutUtils.INSTANCE.runWithTimeout(getPathPatternTimeout() * 1000L, null,
						() -> {
							try {
								ds.scan();
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
							}
						});

				if (!didFinishScanning) {
					reportProblem(1,
							"Timed out after " + getPathPatternTimeout() + " seconds while scanning wildcard path '" //$NON-NLS-1$ //$NON-NLS-2$
									+ path + "'.\n" //$NON-NLS-1$
									+ "Use +" + Directive.PATH_PATTERN_TIMEOUT.toString() //$NON-NLS-1$
									+ " directive to set timeout value."); //$NON-NLS-1$
					return result;
				}

				// Without sorting, files are returned and directories are never listed, whatever
				// pathKind is.
				if (sortPaths == false) {
					for (String included : ds.getIncludedFiles()) {
						result.add(new File(basedir, included).getAbsolutePath());
					}
					return result;
				}

				if (pathKind == PathType.FILE) {

					int wildcardTimeout = getWildcardSortingTimeout();
					// Sorting only happens on a full build with a positive timeout; a timeout of 0
					// keeps the scanner order.
					if (fFull && wildcardTimeout > 0) {
						DVTBuildConsoleRegistry.getConsole(fProject).print("Sorting wildcard files: '" + absolutePath + "' ..."); //$NON-NLS-1$ //$NON-NLS-2$
						List<IPath> includedFiles = Arrays.asList(ds.getIncludedFiles()).stream().map(str -> {
							return new org.eclipse.core.runtime.Path(new File(basedir, str).getAbsolutePath());
						}).collect(Collectors.toList());

						boolean didFinish = TimeoutUtils.INSTANCE.runWithTimeout(wildcardTimeout * 1000L, null,
								() -> {
									try {
										AutoConfigParameters parameters = new AutoConfigParameters();
										parameters.invocation = fInvocationState != null ? fInvocationState.fParentInvocation : null;
										parameters.compilationRoot = new org.eclipse.core.runtime.Path(basedir);
										parameters.extensionsMap = fInvocationState != null ? getExtensionsMapForAutoconfig(fInvocationState.fSyntaxForUnmapped,
												fInvocationState.fExtensionSyntax) : null;
										parameters.autoconfigDebugKind = EnumSet.of(AutoconfigDebugKind.SCAN);
										parameters.isWildcardSortingAutoconfig = true;
										AutoConfig.scanAndSortFilePaths(fProject, parameters, includedFiles);
									} catch (Exception e) {
										DVTLogger.INSTANCE.logError(e);
									}
								});

						// The sorted list is used only if sorting finished; on timeout a warning
						// is raised and the unsorted scanner order is used instead.
						if (didFinish) {
							for (IPath included : includedFiles) {
								result.add(included.toOSString());
							}
						}
						else {
							reportProblem(2,
									"Timed out after " + wildcardTimeout + " seconds while sorting wildcard files: " //$NON-NLS-1$ //$NON-NLS-2$
											+ "'" + absolutePath + "'\n" //$NON-NLS-1$ //$NON-NLS-2$
											+ "Use +" + Directive.PATH_PATTERN_SORTING_TIMEOUT.toString() //$NON-NLS-1$
											+ " directive to set timeout value in seconds (0 to disable sorting)."); //$NON-NLS-1$
							for (String included : ds.getIncludedFiles()) {
								result.add(new File(basedir, included).getAbsolutePath());
							}
						}
					}
					else {
						for (String included : ds.getIncludedFiles()) {
							result.add(new File(basedir, included).getAbsolutePath());
						}
					}
				}
				if (pathKind == PathType.DIR) {
					for (String included : ds.getIncludedDirectories()) {

						result.add(new File(basedir, included).getAbsolutePath());
					}
					return result;
				}

				return result;
			}
		}
	}


	/**
	 * Returns null when there is no project or it has no location on disk.
	 */
	protected String makeAbsolutePath(String pathFilePath) {
		if (fProject != null && fProject.getLocation() != null)
			return fProject.getLocation().append(pathFilePath).toOSString();
		return null;
	}

	private String replaceSysVars(String input, boolean silentFail, boolean replaceWithEmptyString) {
		return replaceSysVars(input, silentFail, replaceWithEmptyString, null);
	}

	private String replaceSysVars(String input, boolean silentFail, boolean replaceWithEmptyString, Token token) {

		SetEnvVarDirInfo tmpEnvVarResult = searchAndReplaceEnvVars(input, "", silentFail, replaceWithEmptyString,
				token);
		if (tmpEnvVarResult != null)
			return tmpEnvVarResult.getDefinition();
		else
			return null;
	}


	/**
	 * Returns null only when a variable is unresolved and silentFail is off; the flag is set when
	 * searchedEnvVar itself is referenced, as in a self-append.
	 */
	private SetEnvVarDirInfo searchAndReplaceEnvVars(String input, String searchedEnvVar, boolean silentFail,
			boolean replaceWithEmptyString, Token token) {

		Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(input);
		boolean appendedOrPrepended = false;

		boolean result = matcher.find();
		if (result) {
			StringBuffer sb = new StringBuffer();
			do {

				String sysVarName = null;
				// Find first non-null group.
				for (int i = 1; i <= matcher.groupCount(); i++) {
					sysVarName = matcher.group(i);
					if (sysVarName != null) {
						break;
					}
				}

				if ((sysVarName != null) && (sysVarName.equals(searchedEnvVar))) {
					appendedOrPrepended = true;
				}

				String sysVarValue = getenv(sysVarName);
				// A silent failure without replaceWithEmptyString leaves the reference untouched,
				// because appendTail later copies the skipped text back in.
				if (sysVarValue == null) {
					if (silentFail) {
						if (replaceWithEmptyString)
							matcher.appendReplacement(sb, "");
					} else {
						if (token == null) {
							reportProblem(1, "System variable " + sysVarName + " could not be resolved..."); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							reportProblem(1, "System variable " + sysVarName + " could not be resolved...",
									token); //$NON-NLS-1$ //$NON-NLS-2$
						}
						return null;
					}
				} else {
					// The value is quoted so that '$' and '\' in it are taken literally by the
					// matcher.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(sysVarValue));
				}
			} while ((result = matcher.find()) != false);

			matcher.appendTail(sb);
			input = sb.toString();
		}

		return new SetEnvVarDirInfo(input, appendedOrPrepended);
	}

	@Override
	public String getenv(String sysVarName) {
		return getenv(sysVarName, true);
	}

	/**
	 * Variables defined by directives shadow the process environment; with checkSystemEnv off an
	 * unknown name yields an empty string, not null. Needs a current invocation state.
	 */
	public String getenv(String sysVarName, boolean checkSystemEnv) {
		if (fInvocationState.fDVTDefinedEnvVariablesMap
				.get(sysVarName) != null)
			return fInvocationState.fDVTDefinedEnvVariablesMap
					.get(sysVarName).value;
		else
			return checkSystemEnv ? System.getenv(sysVarName) : ""; //$NON-NLS-1$

	}


	private CommandFileCall getCommandFileCall(String line, Token token) {
		for (String recur : fPropertyFile.getRecursives()) {
			// A recursive directive ending in '+' may be followed directly by its argument,
			// any other one needs a whitespace after it.
			if (line.startsWith(recur) && line.length() > recur.length()
					&& (Character.isWhitespace(line.charAt(recur.length())) || recur.endsWith("+"))) { //$NON-NLS-1$
				return new CommandFileCall(recur, line.substring(recur.length()).trim(), token,
						fInvocationState.fToolCompat);
			}
		}
		return null;
	}


	// Check if library is a Questa compiled uvm library and return its resolved path
	private String checkAndGetQuestaCompiledUvmLib(String libString, Token token) {
		if (libString == null) {
			return null;
		}


		// Unresolved variables are kept as written, so the path check below reports them as a
		// missing location.
		libString = replaceSysVars(libString, true, false);
		if (libString == null) {
			return null;
		}


		String initLibString = libString;
		libString = getPathFromString(getCompilationRootConsideringMinusF(), libString, PathType.DIR, false, true,
				2, token);
		// The resolved path is recorded even when it is null, pairing the written text with its
		// result.
		fResolvedDirective.addFullPath(initLibString, libString);


		if (libString == null) {
			return null;
		}


		IPath libPath = org.eclipse.core.runtime.Path.fromOSString(libString);

		String libName = libPath.lastSegment();
		// Only a resolved directory whose last segment starts with "uvm" counts as a compiled UVM
		// library.
		if (!libName.startsWith("uvm")) //$NON-NLS-1$
			return null;

		return libPath.toOSString();
	}


	private String getCompilationRootConsideringMinusF() {
		return fInvocationState.fCompilationRootConsideringMinusF;
	}

	private String getCompilationRoot() {
		return fInvocationState.fCompilationRoot;
	}

	// Timeout in seconds for scanning wildcard paths
	private int getPathPatternTimeout() {
		if (!fInvocationState.fDVTConfigsProperty.hasAttribute(Directive.PATH_PATTERN_TIMEOUT.toString()))
			return (Integer) Directive.PATH_PATTERN_TIMEOUT.fDefaultValue;
		return (Integer) fInvocationState.fDVTConfigsProperty.getAttribute(Directive.PATH_PATTERN_TIMEOUT.toString());
	}

	// Timeout in seconds for sorting wildcard files, 0 disables sorting
	private int getWildcardSortingTimeout() {
		return (Integer) BuildConfigManager.getDVTConfig(fProject, new DummyInvocation(fInvocationState),
				Directive.PATH_PATTERN_SORTING_TIMEOUT);
	}

	ToolCompat getToolCompat() {
		return fInvocationState.fToolCompat;
	}

}
