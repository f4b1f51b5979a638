package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Picks the simulator whose log format the parsers should expect; a user preference always wins
 * over log content.
 */
public enum SimulatorDetection
{
	/**
	 * Singleton instance
	 */
	INSTANCE;


	// ----------------------------------------------------------------------------------------------
	// -- GETTERS/SETTERS
	// ----------------------------------------------------------------------------------------------
	
	public SimulatorType getDefaultSimulator()
	{
		return SimulatorType.VCS;
	}

	/**
	 * Detects the supported simulator used based on:
	 * <br> <ul>
	 * <li> User's preference, if set
	 * <li> Log file, if available
	 * </ul>
	 * @param parameters 
	 * @param monitor 
	 * 
	 * @return
	 * {@link SimulatorType} for supported predefined enum values, <code>null</code> if none is found.
	 */
	public SimulatorType getSimulator(Invocation invocation, BuildConfigParser.SimLogConfigParameters parameters, IProgressMonitor monitor)
	{
		// Null falls through both checks and is returned when neither source yields a type.
		SimulatorType simType = null;

		// First check user preference
		if((simType = getUserSpecifiedSimulatorType(invocation)) != null)
			return simType;

		// If nothing is available detect simulator from log files, if any available
		if ((simType = detectSimulatorUsed(parameters, monitor)) != null)
			return simType;

		// If nothing is found, no simulator is reported
		return null;
	}

	/**
	 * Gets the simulator based on the what user has previously specified as simulator type
	 * 
	 * @return
	 * Simulator tool used null if none is specified
	 */
	public SimulatorType getUserSpecifiedSimulatorType(Invocation invocation)
	{
		// Only the tool compat modes tested below map to a simulator; any other mode returns null
		// so detection falls back to the log file.
		IBuildConfigParserConstants.ToolCompat toolCompat = invocation.getState().fToolCompat;

		if (toolCompat == IBuildConfigParserConstants.ToolCompat.IUS_IRUN)
			return SimulatorType.IRUN;

		if (toolCompat == IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN)
			return SimulatorType.XRUN;

		if (toolCompat == IBuildConfigParserConstants.ToolCompat.VCS_VHDLAN || toolCompat == IBuildConfigParserConstants.ToolCompat.VCS_VLOGAN)
			return SimulatorType.VCS;

		if (toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN)
			return SimulatorType.QRUN;

		if (toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_VCOM || toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_VLOG)
			return SimulatorType.QUESTA;

		return null;
	}


	// ----------------------------------------------------------------------------------------------
	// -- UTILITY METHODS
	// ----------------------------------------------------------------------------------------------
	/**
	 * Detects which supported simulator is being used based on the first log file
	 * of the selected invocation.
	 * 
	 * If log file is null, no simulator is detected.
	 * @param monitor 
	 * 
	 * @return
	 * {@link SimulatorType} for supported predefined enum values. 
	 */
	private SimulatorType detectSimulatorUsed(BuildConfigParser.SimLogConfigParameters simLogParameters, IProgressMonitor monitor)
	{
		// Only the first log file is inspected. get(0) throws on an empty list, so callers must
		// supply at least one entry; a null entry means no detection.
		Path logFileCandidate = simLogParameters.simLogFiles.get(0);
		if (logFileCandidate == null)
			return null;

		String logFile = logFileCandidate.toOSString();

		// Order matters: values() follows declaration order, so the first pattern that hits wins.
		// A log mentioning both "vcs" and "vlog" is reported as VCS, never QUESTA.
		for (SimulatorType simulatorType : SimulatorType.values())
		{
			// Each type rereads the file from the start, so a miss can cost up to five full
			// passes.
			if (readFile(logFile, monitor, simulatorType.getDetectionPattern(), simLogParameters.maxSizeBuffer, simLogParameters.fullParsing))
			{
				return simulatorType;
			}
		}
		return null;
	}


	/**
	 * Returns true on the first line containing the pattern; false on cancel, on reaching the size
	 * limit, on a read error or at end of file.
	 */
	private boolean readFile(String fileName, IProgressMonitor monitor, Pattern pattern, long maxBufferSize, boolean fullLogParsing)
	{
		long currentBufferSize = 0;

		try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
		{
			String line = null;
			
			while ((line = br.readLine()) != null)
			{
				// Handle cancel
				if (monitor.isCanceled())
					return false;
					
				// Counts characters without line terminators, so the limit is approximate; for
				// example, with maxBufferSize 100, the line that brings the total to 100 or more
				// stops the scan before it is matched.
				currentBufferSize += line.length();
				if (!fullLogParsing && currentBufferSize >= maxBufferSize)
				{
					return false;
				}

				// Wrapping the line lets a long regex match notice the monitor being canceled.
				Matcher m = pattern.matcher(new CancellableCharSequence(line, monitor));
				if (m.find())
				{
					return true;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing file is logged and treated as no match, not as an error returned to the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
}
