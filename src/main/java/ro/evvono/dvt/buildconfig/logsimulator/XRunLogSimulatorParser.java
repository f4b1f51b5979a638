/*
 * Extracts xrun command arguments from an Xcelium log. parseLogFile hands the static pattern, with
 * the size limit and full-parsing flag, to the interface's shared search routine and checks for
 * cancellation. The getters expose that pattern and a map of three rewrites for the extracted
 * text.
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
 * Parser class for Xrun log files.
 */
public enum XRunLogSimulatorParser implements LogSimulatorParser
{
	/**
	 * The only instance, bound by SimulatorType.XRUN, which is chosen for the XCELIUM_XRUN tool
	 * mode or for a log word xrun.
	 */
	INSTANCE;

	// ----------------------------------------------------------------------------------------------
	// -- STATIC VARIABLES
	// ----------------------------------------------------------------------------------------------
	private static final String TIMEZONE_XRUN = " ([A-Z]{3,4})";
	/**
	 * This text is joined into the regex without escaping, so its dots match any character.
	 */
	private static final String COMPANY_TEXT = "Design Systems, Inc.";
	/**
	 * xrun must follow either a space plus three or four capitals or the text above, and then
	 * whitespace. The args run lazily up to the whitespace before "xrun:", "User" or "The". For
	 * example, " EST\nxrun -f run.f\nxrun: *W" gives "-f run.f".
	 */
	private static final List<Pattern> XRUN_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("((" + TIMEZONE_XRUN + "|" + COMPANY_TEXT + ")\\s+xrun\\s)"
					+ "(?<args>.*?)(\\s+(xrun:|User|The))",
					Pattern.DOTALL)
	));

	/**
	 * The first rewrite strips everything from two or more tabs to the end of the line, including
	 * the line breaks. The other two turn -define X="a b" into -define X=\"a b\", and do the same
	 * for +define+. ImmutableMap keeps this insertion order.
	 */
	private static final Map<Pattern, String> XRUN_REPLACE_MAP = ImmutableMap.of(
			Pattern.compile("\t\t+.*[\n\r]+"), "",
			Pattern.compile("(-define\\s*\\w+=)\"(.*?)\""), "$1\\\\\"$2\\\\\"", //add escapes for the -define value
			Pattern.compile("(\\+define\\+\\w+=)\"(.*?)\""), "$1\\\\\"$2\\\\\"" //add escapes for the +define+ value
	);


	// ----------------------------------------------------------------------------------------------
	// -- LOG PARSING
	// ----------------------------------------------------------------------------------------------
	@Override
	public LogSimulatorResult parseLogFile(final LogSimulatorResult result, final Path logFileCandidate, final BuildConfigParser.SimLogConfigParameters simLogParameters, IProgressMonitor monitor)
	{
		// Search for compile commands in simulation log
		parseLogFileSearchingPattern(result, logFileCandidate, monitor,
				XRUN_PATTERNS, simLogParameters.maxSizeBuffer, simLogParameters.fullParsing);

		// As in the other parsers, a cancel or timeout seen after the search returns CANCELED.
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
		return XRUN_PATTERNS;
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorParser#getReplacementPatterns()
	 */
	@Override
	public Map<Pattern, String> getReplacementPatterns()
	{
		return XRUN_REPLACE_MAP;
	}
}
