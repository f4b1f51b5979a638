/*
 * Formats elaboration errors, warnings and debug text and routes them to the build console or the
 * product log; it also drives named stop watches that time elaboration phases. Debug output is
 * gated by the shared manager state: it prints only when `allowAny` is set and the zone is
 * enabled. Console messages longer than 1200 characters are truncated. Warnings and errors are
 * built with `MessageFormat` and tagged with the hierarchy path, and formatting failures are
 * logged instead of thrown.
 */
package ro.evvono.dvt.elaboration.core;

import java.text.MessageFormat;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon.MessageSink;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class ELLogger {

	/**
	 * Placeholders: {0} is the message, {1} the line number and {2} the file path; the NO_LINE
	 * forms use only {0}.
	 */
	public static final String ELABORATION_ERROR_MESSAGE_FORMAT = "*** Error: {0}\n    at line {1} in {2}";
	public static final String ELABORATION_ERROR_MESSAGE_FORMAT_NO_LINE = "*** Error: {0}";
	public static final String ELABORATION_WARNING_MESSAGE_FORMAT = "*** Warning: {0}\n    at line {1} in {2}";
	public static final String ELABORATION_WARNING_MESSAGE_FORMAT_NO_LINE = "*** Warning: {0}";

	private DVTBuildConsole console;
	private ELManagerState state;

	/**
	 * Each constant's `name()` is the key of a global stop watch, so renaming a constant changes
	 * which watch it drives.
	 */
	public static enum STOP_WATCH {
		FP_TOTAL,
		FP_COMPUTE_BINDING,

		FP_RESOLVE_LOCAL_HIDS,
		FP_ASSIGNS_IMPLICITS,
		FP_ASSIGNS_IMPLICITS_2,
		FP_INSTANCE_IMPLICITS,
		FP_INSTANCE_IMPLICITS_2,
		FP_DEFPARAMS,
		FP_SUBINSTANCES,
	}


	public ELLogger(DVTBuildConsole console, ELManagerState state) {
		this.console = console;
		this.state = state;
	}

	/**
	 * Print the message from the param to console.
	 */
	private void printToConsole(String message, MessageSink ms) {
		// Truncate very long messages
		if (message.length() > 1200) {
			// A 1500-character message prints as its first 1200 characters plus "...", 1203 in
			// total.
			message = message.substring(0, 1200) + "...";
		}

		console.print(message, ms);
	}

	void printToConsole(String message) {
		this.printToConsole(message, MessageSink.REPORT);
	}

	/**
	 * Print the debug message in the console.
	 *
	 * @param message the {@link String} message
	 * @param ms {@link MessageSink}
	 * @param args extra values appended to the message
	 */
	private void forceDebug(String message, MessageSink ms, Object... args) {
		// An explicitly passed null array appends nothing; otherwise a space and the arguments
		// joined by single spaces are appended.
		this.printToConsole(
			message + (args != null ? " " + DVTStringUtil.join(args, " ") : ""), ms);
	}

	/**
	 * Package-private variant that lets the caller pick the sink; the public overload always uses
	 * CONSOLE.
	 */
	void debug(ElaborationDebugZone zone, String message, MessageSink ms, Object... args) {
		if (state.allowAny && state.debugZones.contains(zone)) {
			forceDebug(message, ms, args);
		}
	}

	public void debug(ElaborationDebugZone zone, String message, Object... args) {
		if (state.allowAny && state.debugZones.contains(zone)) {
			forceDebug(message, MessageSink.CONSOLE, args);
		}
	}

	public void debugToLog(ElaborationDebugZone zone, String message, Object... args) {
		if (state.allowAny && state.debugZones.contains(zone)) {
			// Debug text goes to the product log through its error channel, gated by the same zone
			// check as console debug.
			DVTLogger.INSTANCE.logError(
				message + (args != null ? " " + DVTStringUtil.join(args, " ") : ""));
		}
	}

	public void stopWatchResetAll() {
		for (ELLogger.STOP_WATCH val : ELLogger.STOP_WATCH.values()) {
			// Watches are looked up by constant name, so only watches named after the enum values
			// are reset or printed.
			StopWatch.get(val.name()).reset();
		}
	}

	public void stopWatchPrintAll() {
		for (ELLogger.STOP_WATCH val : ELLogger.STOP_WATCH.values()) {
			StopWatch.get(val.name()).print(val.name());
		}
	}

	public void stopWatchStart(ELLogger.STOP_WATCH stopWatch) {
		StopWatch.get(stopWatch.name()).start();
	}

	public void stopWatchStop(ELLogger.STOP_WATCH stopWatch) {
		StopWatch.get(stopWatch.name()).stop();
	}

	/**
	 * Print the error message from the parameter in the console.
	 *
	 * @param message the message
	 * @param line the line
	 * @param filePath the file path
	 */
	private void printErrorToConsole(String message, int line, String filePath) {
		String messageAtLine = MessageFormat.format(
			line == -1 ? ELABORATION_ERROR_MESSAGE_FORMAT_NO_LINE : ELABORATION_ERROR_MESSAGE_FORMAT,
			message, line == -1 ? "" : Integer.toString(line), filePath, "", "");

		this.printToConsole(messageAtLine, MessageSink.REPORT);
	}

	/**
	 * Print the warning message to console.
	 *
	 * @param message the message
	 * @param line the line
	 * @param filePath the file path
	 */
	private void printWarningToConsole(String message, int line, String filePath) {
		String messageAtLine = MessageFormat.format(
			line == -1 ? ELABORATION_WARNING_MESSAGE_FORMAT_NO_LINE : ELABORATION_WARNING_MESSAGE_FORMAT,
			message, line == -1 ? "" : Integer.toString(line), filePath, "", "");

		this.printToConsole(messageAtLine, MessageSink.REPORT);
	}

	void forceWarning(String pattern, int line, String filePath, ElementPath hierarchyPath,
			Object... arguments) {
		String message;
		try {
			// A malformed pattern makes `MessageFormat` throw; the catch below logs it, so the
			// message is lost but elaboration continues.
			message = MessageFormat.format(pattern, arguments);
			// The hierarchy path is appended in brackets, e.g. "msg [top.u1]", before the line and
			// file are added.
			message += hierarchyPath != null ? " [" + hierarchyPath.toString() + "]" : "";
			this.printWarningToConsole(message, line, filePath);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	void forceError(String pattern, int line, String filePath, ElementPath hierarchyPath,
			Object... arguments) {
		String message;
		try {
			message = MessageFormat.format(pattern, arguments);
			message += hierarchyPath != null ? " [" + hierarchyPath.toString() + "]" : "";
			this.printErrorToConsole(message, line, filePath);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
}
