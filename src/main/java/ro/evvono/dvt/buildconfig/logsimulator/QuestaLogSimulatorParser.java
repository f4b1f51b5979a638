/*
 * Extracts Questa vcom and vlog compile arguments. parseLogFile hands the two static extraction
 * patterns, with the size limit and full-parsing flag from the parameters, to the interface's
 * shared search routine and then reports cancellation. The getters expose the same patterns and an
 * empty replacement map.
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

/**
 * Parser class for mixed command line Questa log files.
 * Matches the vlog and vcom commands
 */
public enum QuestaLogSimulatorParser implements LogSimulatorParser
{
	/**
	 * The only instance, bound by SimulatorType.QUESTA, which is chosen for the QUESTA_VCOM or
	 * QUESTA_VLOG tool modes or for a log word vcom or vlog.
	 */
	INSTANCE;

	// ----------------------------------------------------------------------------------------------
	// -- STATIC VARIABLES
	// ----------------------------------------------------------------------------------------------
	private static final List<Pattern> QUESTA_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("vcom(?<args>.+?)\n", Pattern.DOTALL),
			Pattern.compile("vlog(?<args>.+?)\n", Pattern.DOTALL)));

	/**
	 * There are currently no Questa specific replacements needed
	 */
	private static final Map<Pattern, String> QUESTA_REPLACE_MAP = ImmutableMap.of();


	// ----------------------------------------------------------------------------------------------
	// -- LOG PARSING
	// ----------------------------------------------------------------------------------------------
	@Override
	public LogSimulatorResult parseLogFile(final LogSimulatorResult result, final Path logFileCandidate, final BuildConfigParser.SimLogConfigParameters simLogParameters, IProgressMonitor monitor)
	{
		// Search for compile commands in simulation log
		parseLogFileSearchingPattern(result, logFileCandidate, monitor,
				QUESTA_PATTERNS, simLogParameters.maxSizeBuffer, simLogParameters.fullParsing);

		// Checked after the search, so a cancel, or an elapsed limit when the monitor is a
		// TimeoutProgressMonitor, returns CANCELED instead of result.
		if (monitor.isCanceled())
			return LogSimulatorResult.CANCELED;

		return result;
	}

	// ----------------------------------------------------------------------------------------------
	// -- GETTERS/SETTERS
	// ----------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorParser#getExtractionPatterns()
	 */
	@Override
	public List<Pattern> getExtractionPatterns()
	{
		// Each pattern takes args lazily up to the first newline: "vlog -sv top.sv\n" gives " -sv
		// top.sv", while "vcom\nx\n" gives "\nx" because at least one character is required.
		return QUESTA_PATTERNS;
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorParser#getReplacementPatterns()
	 */
	@Override
	public Map<Pattern, String> getReplacementPatterns()
	{
		// Empty, so no argument rewriting is defined for Questa.
		return QUESTA_REPLACE_MAP;
	}
}
