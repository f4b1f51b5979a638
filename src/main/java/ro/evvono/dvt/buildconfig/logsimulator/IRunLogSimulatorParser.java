/*
 * Extracts the arguments of irun command lines from a log file through the shared chunked search
 * of LogSimulatorParser. It also supplies one cleanup rule, which the manager applies to every
 * extracted invocation when the user gives no replacement map. The single enum instance holds no
 * mutable state.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;

public enum IRunLogSimulatorParser implements LogSimulatorParser {
	INSTANCE;

	private static final String TIMEZONE_IRUN = " ([A-Z]{3,4})";
	/**
	 * Matches a space, three or four capital letters, whitespace and irun, then lazily captures
	 * into args everything up to the first whitespace followed by User or The; DOTALL lets that
	 * capture span line breaks.
	 */
	private static final List<Pattern> IRUN_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("(" + TIMEZONE_IRUN + "\\s+irun)(?<args>.*?)(\\s+(User|The))",
					Pattern.DOTALL)));

	/**
	 * Removes each run of two or more tabs, the rest of that line and the line breaks after it, so
	 * "a\t\tfoo\nb" becomes "ab".
	 */
	private static final Map<Pattern, String> IRUN_REPLACE_MAP = ImmutableMap.of(
			Pattern.compile("\t\t+.*[\n\r]+"), "");

	@Override
	public LogSimulatorResult parseLogFile(LogSimulatorResult result, Path path,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor) {
		parseLogFileSearchingPattern(result, path, monitor, IRUN_PATTERNS, simLogParameters.maxSizeBuffer,
				simLogParameters.fullParsing);
		// On cancellation the shared CANCELED constant is returned instead of result; the caller
		// reads only its status.
		if (monitor.isCanceled()) {
			return LogSimulatorResult.CANCELED;
		}
		return result;
	}

	@Override
	public List<Pattern> getExtractionPatterns() {
		return IRUN_PATTERNS;
	}

	@Override
	public Map<Pattern, String> getReplacementPatterns() {
		return IRUN_REPLACE_MAP;
	}

}
