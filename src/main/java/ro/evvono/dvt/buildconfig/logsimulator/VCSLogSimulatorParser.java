/*
 * Extracts the compile arguments that follow a vcs or vlogan command in a VCS log. parseLogFile
 * hands the single static pattern, with the size limit and full-parsing flag from the parameters,
 * to the interface's shared search routine. The getters expose that pattern list and an empty
 * replacement map.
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
 * Parser class for mixed command line VCS log files.
 * Matches the vcs and vlogan command
 */
public enum VCSLogSimulatorParser implements LogSimulatorParser
{
	/**
	 * The only instance, bound by SimulatorType.VCS, which is also the default simulator and the
	 * type chosen for the VCS_VHDLAN and VCS_VLOGAN tool modes.
	 */
	INSTANCE;

	// ----------------------------------------------------------------------------------------------
	// -- STATIC VARIABLES
	// ----------------------------------------------------------------------------------------------
	private static final List<Pattern> VCS_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("(vcs|vlogan)(?<args>.*?)(?=(\\*\\*\\*|Chronologic VCS))",
					Pattern.DOTALL)));

	/**
	 * There are currently no specific VCS replacements needed
	 */
	private static final Map<Pattern, String> VCS_REPLACE_MAP = ImmutableMap.of();


	// ----------------------------------------------------------------------------------------------
	// -- LOG PARSING
	// ----------------------------------------------------------------------------------------------
	@Override
	public LogSimulatorResult parseLogFile(final LogSimulatorResult result, final Path logFileCandidate, final BuildConfigParser.SimLogConfigParameters simLogParameters, IProgressMonitor monitor)
	{
		// Search for compile commands in simulation log
		parseLogFileSearchingPattern(result, logFileCandidate, monitor,
				VCS_PATTERNS, simLogParameters.maxSizeBuffer, simLogParameters.fullParsing);

		// A cancel or timeout seen after the search returns CANCELED rather than result.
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
		// With DOTALL the args span lines and end just before the first "***" or "Chronologic
		// VCS", which the lookahead leaves unconsumed: "vlogan -sverilog a.sv\n***" gives "
		// -sverilog a.sv\n". An occurrence with neither marker after it does not match.
		return VCS_PATTERNS;
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorParser#getReplacementPatterns()
	 */
	@Override
	public Map<Pattern, String> getReplacementPatterns()
	{
		// Empty, so no argument rewriting is defined for VCS.
		return VCS_REPLACE_MAP;
	}
}
