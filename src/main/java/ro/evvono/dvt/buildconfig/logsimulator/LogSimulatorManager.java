/*
 * Drives the simulator-log scenario for a project: it detects the simulator type, runs that type's
 * parser over each configured log file to collect invocations, rewrites each invocation's text
 * with replacement patterns, and then prepends a directive header to each. All steps share one
 * LogSimulatorResult and one timeout-aware progress monitor. Cancellation arrives either as a
 * CANCELED status from a step or as a CharSequenceCancelledException thrown inside regex matching,
 * and getResult turns both into CANCELED or TIMEOUT. Progress and timings for detection, scanning
 * and processing are printed to the project's build console.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Manages everything that has to do with simulator log related operations. This main class knows what exactly these
 * operations are, states the order in which they are executed and centralizes the result in a
 * {@linkplain LogSimulatorResult}.
 *
 */
public final class LogSimulatorManager {

	private static final String ERROR_MSG_CUSTOM_PATTERN_COMPAT_MODE = "# Automatic " +
			"simulator type detection is disabled when using custom patterns! Please explicitly specify the compatibility mode.";
	private static final String ERROR_MSG_SIMULATOR_NOT_DETECTED = "# The simulator type could not be detected "
			+ "automatically! Please explicitly specify it.";
	private static final String NEWLINE = System.lineSeparator();
	/**
	 * These prefixes mark which pattern source a console line lists: the user's patterns or the
	 * parser's predefined ones.
	 */
	private static final String PREFIX_USER_PATTERN = "[USRDEF] ";
	private static final String PREFIX_PREDEFINED_PATTERN = "[PREDEF] ";
	public static final String CONSOLE_PREFIX = "SimLog-Config - ";

	// No instantiation available
	private LogSimulatorManager() {
	}

	/**
	 * Analyzes the simulator log file in order to resolve the compatibility mode depending on the scenario.
	 * In order for this to happen, the order of the operations done is the following:
	 *
	 * <ul>
	 * <li>resolving the simulator type (using the invocation contents)</li>
	 * <li>extracting data from the simulator log file using the patterns points to by <code>simLogParameters</code>,
	 * using the parser specific to the current resolved simulator type</li>
	 * <li>remove the noise from the extracted contents using the replace patterns given by <code>simLogParameters</code>
	 * or the
	 * replace patterns of the resolved simulator type</li>
	 * <li>prepending the invocation header to each extracted invocation</li>
	 * </ul>
	 *
	 * @param project
	 *            the current project
	 * @param invocation
	 *            the invocation object given by <code>project</code>
	 * @param simLogParameters
	 *            the user configuration of the parameters for the scenario
	 * @return a {@linkplain LogSimulatorResult} containing the results of applying the scenario
	 */
	public static LogSimulatorResult getResult(IProject project, Invocation invocation,
			BuildConfigParser.SimLogConfigParameters simLogParameters) {
		// The wrapper built here is what isTimeout is later asked about, to tell a timeout apart
		// from a plain cancellation.
		TimeoutProgressMonitor monitor = new TimeoutProgressMonitor(BuildConfigManager.getProgressMonitor(project),
				simLogParameters.timeoutSeconds);
		LogSimulatorResult result = new LogSimulatorResult();
		DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(project);
		// Any non-null list, even an empty one, switches both detection and extraction to the
		// user-pattern path.
		boolean hasUserSpecifiedPatterns = simLogParameters.userSpecifiedPatterns != null;

		SimulatorType simulator = findSimulatorType(invocation, simLogParameters, monitor, result, buildConsole,
				hasUserSpecifiedPatterns);
		// findSimulatorType has already set CANCELED or an error status on result.
		if (simulator == null) {
			return result;
		}
		try {
			// Every log file appends its invocations to the same result, so later steps see all of
			// them in file order.
			for (Path path : simLogParameters.simLogFiles) {
				extractDataFromLogFile(path, simLogParameters, monitor, result, simulator, buildConsole,
						hasUserSpecifiedPatterns);
				if (result.getStatus() == LogSimulatorResult.Status.CANCELED) {
					// The parser step only reports CANCELED; the wrapped monitor decides whether
					// that cancellation was a timeout.
					if (monitor.isTimeout()) {
						result.setStatus(LogSimulatorResult.Status.TIMEOUT);
					}
					return result;
				}
			}
			// Replacement must run before createInvocations, which resolves the status from the
			// processed text and then prepends the headers.
			processDataFromLogFile(simLogParameters, monitor, result, simulator, buildConsole);
			createInvocations(project, invocation, simLogParameters, result, simulator);
		} catch (CancellableCharSequence.CharSequenceCancelledException e) {
			if (monitor.isTimeout()) {
				result.setStatus(LogSimulatorResult.Status.TIMEOUT);
			} else {
				result.setStatus(LogSimulatorResult.Status.CANCELED);
			}
		}
		return result;
	}

	/**
	 * Returns the detected type, or null after setting CANCELED or an error status on result. With
	 * user patterns the type is resolved from the invocation alone, so a missing type gives the
	 * compatibility-mode error. Otherwise detection takes the monitor and may be canceled. The
	 * timing line is printed only on success.
	 */
	private static SimulatorType findSimulatorType(
			Invocation invocation,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor,
			LogSimulatorResult result,
			DVTBuildConsole buildConsole,
			boolean existsUserSpecifiedPatterns) {
		SimulatorType simulator = null;
		long startTime = 0, endTime = 0;
		buildConsole.print(CONSOLE_PREFIX + "Detecting simulator type...");
		startTime = System.currentTimeMillis();
		if (existsUserSpecifiedPatterns) {
			simulator = SimulatorDetection.INSTANCE.getUserSpecifiedSimulatorType(invocation);
		} else {
			simulator = SimulatorDetection.INSTANCE.getSimulator(invocation, simLogParameters, monitor);
			if (monitor.isCanceled()) {
				result.setStatus(LogSimulatorResult.Status.CANCELED);
				return null;
			}
		}
		if (existsUserSpecifiedPatterns && simulator == null) {
			result.addError(ERROR_MSG_CUSTOM_PATTERN_COMPAT_MODE);
			// Because an error is now present, resolveStatus sets ERROR.
			result.resolveStatus();
			return null;
		} else if (simulator == null || result.hasErrors()) {
			result.addError(ERROR_MSG_SIMULATOR_NOT_DETECTED);
			result.resolveStatus();
			return null;
		}
		endTime = System.currentTimeMillis();
		buildConsole.print(CONSOLE_PREFIX + "Done detecting, simulator is " + simulator.name() + " [" + (endTime -
				startTime) + "ms]");
		return simulator;
	}

	/**
	 * Does nothing once canceled. The status is resolved before any header is inserted: headers
	 * make every invocation non-empty, so resolving afterwards would report OK even when
	 * extraction produced only empty text. With zero invocations and no errors the status becomes
	 * EMPTY.
	 */
	private static void createInvocations(IProject project, Invocation invocation,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			LogSimulatorResult result, SimulatorType simulator) {
		if (result.getStatus() == LogSimulatorResult.Status.CANCELED) {
			return;
		}
		result.resolveStatus();

		for (int i = 0; i < result.getNoInvocations(); i++) {
			IPath path = result.getFile(i);
			String invocationHeader = createInvocationHeader(path, simulator, project, invocation, simLogParameters);
			// appendHeader inserts at position 0, so the header lines come before the extracted
			// arguments.
			result.appendHeader(i, invocationHeader);
		}
	}

	private static void extractDataFromLogFile(Path path, BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor,
			LogSimulatorResult result, SimulatorType simulator,
			DVTBuildConsole buildConsole,
			boolean withUserSpecifiedPatterns) {
		long startTime = 0, endTime = 0;
		buildConsole.print(CONSOLE_PREFIX + "Scanning logfile:\n\t" + path);
		startTime = System.currentTimeMillis();
		// A CANCELED status returned by the parser is copied onto the caller's result object,
		// which stays in use.
		LogSimulatorParser parser = simulator.getParser();
		LogSimulatorResult parsedResult;
		if (withUserSpecifiedPatterns) {
			parsedResult = parser.parseLogFileWithUserSpecifiedPattern(result, path, simLogParameters, monitor);
		} else {
			parsedResult = parser.parseLogFile(result, path, simLogParameters, monitor);
		}
		if (parsedResult.getStatus() == LogSimulatorResult.Status.CANCELED) {
			result.setStatus(LogSimulatorResult.Status.CANCELED);
		}
		// The end time is taken before the patterns are printed, so the reported milliseconds
		// cover parsing only.
		endTime = System.currentTimeMillis();
		buildConsole.print(CONSOLE_PREFIX + "Using the following patterns:");
		if (withUserSpecifiedPatterns) {
			buildConsole.print(createPatternsString(PREFIX_USER_PATTERN, simLogParameters.userSpecifiedPatterns));
		} else {
			buildConsole.print(createPatternsString(PREFIX_PREDEFINED_PATTERN,
					simulator.getParser().getExtractionPatterns()));
		}
		buildConsole.print(CONSOLE_PREFIX + "Done scanning [" + (endTime - startTime) + "ms]");
	}

	/**
	 * Picks one replacement map, the user's if it is non-null and non-empty and otherwise the
	 * parser's; the two are never merged. Entries run in map iteration order on every invocation,
	 * each one on the output of the previous.
	 */
	private static void processDataFromLogFile(BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor,
			LogSimulatorResult result, SimulatorType simulator, DVTBuildConsole buildConsole) {
		// LinkedHashMap keeps the source map's iteration order, which decides the order in which
		// replacements run.
		Map<Pattern, String> postProcessingReplaceMap = new LinkedHashMap<>();
		Map<Pattern, String> userReplacementPatterns = simLogParameters.replaceMap;

		if (userReplacementPatterns != null && !userReplacementPatterns.isEmpty()) {
			postProcessingReplaceMap.putAll(userReplacementPatterns);
		} else {
			postProcessingReplaceMap.putAll(simulator.getParser().getReplacementPatterns());
		}
		long startTime = 0, endTime = 0;
		buildConsole.print(CONSOLE_PREFIX + "Processing result using ... :");
		for (Map.Entry<Pattern, String> entry : postProcessingReplaceMap.entrySet()) {
			// Patterns are Java-escaped so that tabs and newlines inside them show as \t and \n on
			// the console.
			buildConsole.print("\tReplace '" + StringEscapeUtils.escapeJava(entry.getKey().toString()) + "' with '"
					+ entry.getValue() + "'");
		}

		startTime = System.currentTimeMillis();
		for (int i = 0; i < result.getNoInvocations(); i++) {
			for (Map.Entry<Pattern, String> entry : postProcessingReplaceMap.entrySet()) {
				// Checked once per entry and invocation; a cancel that comes during matching
				// throws from the wrapped sequence instead.
				if (monitor.isCanceled()) {
					result.setStatus(LogSimulatorResult.Status.CANCELED);
					return;
				}
				// Wrapping makes every character access during matching check the monitor, so a
				// long scan stops with CharSequenceCancelledException.
				CancellableCharSequence content = new CancellableCharSequence(result.getContent(i), monitor);
				StringBuffer newContent = new StringBuffer();
				Matcher matcher = entry.getKey().matcher(content);
				while (matcher.find()) {
					String group = matcher.group();
					// Zero-length matches are skipped without appendReplacement, so their
					// surrounding text is carried over unchanged by the next appendReplacement or
					// by appendTail.
					if (group == null || group.isEmpty()) {
						continue;
					}
					// The value is a Matcher replacement string: $n refers to a group and a
					// backslash escapes the next character.
					matcher.appendReplacement(newContent, entry.getValue());
				}
				// Copies the text after the last replaced match; with no matches it copies the
				// whole content.
				matcher.appendTail(newContent);

				// Replaces the invocation's buffer, so the next entry matches against the already
				// rewritten text.
				result.setContent(i, newContent);
			}
		}
		endTime = System.currentTimeMillis();
		buildConsole.print(CONSOLE_PREFIX + "Done processing [" + (endTime - startTime) + "ms]");
	}

	/**
	 * Formats the patterns one per console line, each indented by a tab and prefixed. For prefix
	 * "[PREDEF] " and patterns a and b it gives "\t[PREDEF] a", a line separator, then "\t[PREDEF]
	 * b". A null argument yields an empty string, and an empty list yields a lone tab.
	 */
	private static String createPatternsString(String prefix, List<Pattern> patterns) {
		if (prefix == null || patterns == null) {
			return "";
		}
		return "\t" + patterns.stream().map(x -> prefix + x.toString()).collect(
				Collectors.joining(NEWLINE + "\t"));
	}

	/**
	 * Builds the lines prepended to an invocation: a +dvt_init+ line with the compatibility mode,
	 * an optional +dvt_compilation_root+ line, and then the user's reuseText.
	 */
	private static String createInvocationHeader(IPath path, SimulatorType simulator, IProject project,
			Invocation invocation, BuildConfigParser.SimLogConfigParameters simLogParameters) {
		StringBuilder invocationDirectives = new StringBuilder();
		// A DVT mode on the invocation is replaced by the detected simulator's mode; any other
		// explicit mode is kept.
		String compatMode = invocation.getState().fToolCompat == IBuildConfigParserConstants.ToolCompat.DVT
				? simulator.getToolCompat().toString()
				: invocation.getState().fToolCompat.toString();
		invocationDirectives.append("+dvt_init+" + compatMode + NEWLINE);

		boolean addCompilationRootDirective = LogSimulatorManager.isCompilationRootEqualToProjectPath(project,
				invocation);
		if (addCompilationRootDirective) {
			// if the <compilation_root> is equal to the <project_root>
			String compilationRoot = LogSimulatorManager.getCompilationRootForInitFromSimLog(project.getLocation(),
					path);
			// The root is null when the log file sits directly in the project folder, and then no
			// root line is written.
			if (compilationRoot != null) {
				invocationDirectives.append("+dvt_compilation_root+" + compilationRoot + NEWLINE);
			}
		}
		invocationDirectives.append(simLogParameters.reuseText + NEWLINE);
		return invocationDirectives.toString();
	}

	/**
	 * Files.isSameFile can throw IOException, for instance when two textually different paths do
	 * not exist. The error is logged and false is returned, so no root line is added.
	 */
	private static boolean isCompilationRootEqualToProjectPath(IProject project,
			Invocation invocation) {
		boolean result = false;
		try {
			result = Files.isSameFile(project.getLocation().toFile().toPath(),
					Paths.get(invocation.getState().fCompilationRoot));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Gives the log file's folder relative to the project: project /w/p and log /w/p/sim/run.log
	 * give sim/run.log, whose parent is sim. A log directly under the project has a null parent,
	 * and a null log path yields the project's own OS path.
	 */
	private static String getCompilationRootForInitFromSimLog(IPath projectPath, IPath logPath) {
		if (logPath == null) {
			return projectPath.toOSString();
		} else {
			return logPath.makeRelativeTo(projectPath).toFile().getParent();
		}
	}
}
